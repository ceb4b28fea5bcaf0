/*
 * Shows two query features end to end. A numeric literal written in US form is rewritten by
 * NumberCoercionVisitor for a German-locale comparison against a DOUBLE column. A NegatedFilter
 * wraps an inline filter that reads one field of a row.
 */
package SeldeRo;

import java.sql.Types;
import java.util.Locale;
import java.util.Properties;

/**
 * Library example: coerces one comparison for a German locale and negates one filter over a row.
 */
public class QueryExample {

    public static void main(String[] args) throws Exception {
        TableResolver resolver = new TableResolver(new TableInfo("Orders", new ColumnMetadata().addColumn("price", Types.DOUBLE)));
        NumberCoercionVisitor visitor = new NumberCoercionVisitor(new RuntimeSettings(Locale.GERMANY, new Properties()));
        // The cast holds because the visitor returns a ComparisonNode here. The price column
        // resolves to DOUBLE, so the literal is reformatted for the settings locale.
        ComparisonNode condition = (ComparisonNode) visitor.visitCondition(new ComparisonNode(
            new ColumnNode(null, "price", null), "=", 0,
            new LiteralNode(new Literal(ValueType.NUMBER, "1234.5", Locale.US))), resolver);
        System.out.println("price = " + ((LiteralNode) condition.getRight()).getLiteral().getValue());

        DataRow row = new DataRow();
        row.put("shipped", "true");
        // The inner filter reports itself as not constant, so the negation depends on each row.
        NegatedFilter notShipped = new NegatedFilter(new FilterNode() {
            public Object evaluate(EvaluationContext c, DataRow r) {
                return r.get("shipped");
            }

            public ResultType getResultType(EvaluationContext c) {
                return ResultType.STRING;
            }

            public boolean isConstant() {
                return false;
            }
        });
        System.out.println("NOT shipped = " + notShipped.evaluate(new EvaluationContext(), row));
    }
}
