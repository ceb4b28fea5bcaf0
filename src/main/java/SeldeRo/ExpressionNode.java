package SeldeRo;

/**
 * A node of a condition.
 */
public abstract class ExpressionNode {
}
