/*
 * Runs one of two passes over a statement, over its column list or over its condition. It hands
 * each node to an overridable hook whose return value replaces the node. Each pass first records
 * its kind and the resolver in fields, so hooks can tell which pass they are in and resolve
 * tables. The default hooks return their input, so the base visitor changes nothing.
 */
package SeldeRo;

/**
 * Walks the columns of a statement, or its condition, and lets a subclass replace nodes.
 */
public abstract class ExpressionVisitor {

    protected VisitKind kind;
    protected TableResolver resolver;

    /**
     * The columns pass.
     *
     * @return the columns, each replaced by what visitCall returns.
     */
    public CallNode[] visitColumns(CallNode[] columns, TableResolver resolver) throws Exception {
        this.kind = VisitKind.COLUMNS;
        this.resolver = resolver;
        // A new array is returned and the caller's array is left as it was. An empty input gives
        // an empty result.
        CallNode[] result = new CallNode[columns.length];
        for (int i = 0; i < columns.length; i++) {
            result[i] = visitCall(columns[i]);
        }
        return result;
    }

    /**
     * The condition pass.
     *
     * @return the condition, replaced by what visitExpression returns.
     */
    public ExpressionNode visitCondition(ExpressionNode condition, TableResolver resolver) throws Exception {
        // Only the root node goes to visitExpression. Walking into sub-nodes is up to an override.
        this.kind = VisitKind.EXPRESSIONS;
        this.resolver = resolver;
        return visitExpression(condition);
    }

    protected CallNode visitCall(CallNode call) throws Exception {
        return call;
    }

    protected ExpressionNode visitExpression(ExpressionNode expression) throws Exception {
        return expression;
    }
}
