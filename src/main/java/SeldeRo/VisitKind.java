/*
 * Names the two passes an expression visitor goes through.
 */
package SeldeRo;

/**
 * The pass an expression visitor is in.
 */
public enum VisitKind {
    COLUMNS, EXPRESSIONS
}
