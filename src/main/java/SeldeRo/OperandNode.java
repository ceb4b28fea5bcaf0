package SeldeRo;

/**
 * An operand of an expression: a literal, a parameter or a call.
 */
public abstract class OperandNode {
}
