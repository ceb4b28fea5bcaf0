/*
 * Holds an immutable comparison: the two operands, the operator as text and an options integer.
 * Nothing here checks or interprets the operator or the options.
 */
package SeldeRo;

/**
 * Compares two operands, such as price = 1234.5.
 */
public class ComparisonNode extends ExpressionNode {

    private final OperandNode left;
    private final String operator;
    private final int options;
    private final OperandNode right;

    public ComparisonNode(OperandNode left, String operator, int options, OperandNode right) {
        this.left = left;
        this.operator = operator;
        this.options = options;
        this.right = right;
    }

    public OperandNode getLeft() {
        return left;
    }

    public String getOperator() {
        return operator;
    }

    public int getOptions() {
        return options;
    }

    public OperandNode getRight() {
        return right;
    }
}
