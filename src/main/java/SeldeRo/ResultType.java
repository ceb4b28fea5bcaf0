/*
 * Names the three kinds of value a filter can produce.
 */
package SeldeRo;

/**
 * Type of a filter's result.
 */
public enum ResultType {
  BOOLEAN, NUMBER, STRING
}
