/*
 * Names the kinds a literal value can have, including null.
 */
package SeldeRo;

/**
 * Type of a literal value.
 */
public enum ValueType {
    NULL, NUMBER, BOOLEAN, STRING
}
