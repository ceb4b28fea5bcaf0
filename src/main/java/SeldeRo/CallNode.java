package SeldeRo;

/**
 * An operand that is computed, such as a column reference.
 */
public abstract class CallNode extends OperandNode {
}
