/*
 * Tests NumberCoercionVisitor and NegatedFilter. Each coercion test builds a visitor from
 * RuntimeSettings, passes a ComparisonNode or a column list through it against a fixed Orders
 * table, and reads the literal back from the result. Unchanged cases are checked by identity, so
 * the visitor must return the very node it received when it rewrites nothing. The filter tests
 * wrap stub filters whose value and constness are chosen per case.
 */
package SeldeRo;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Types;
import java.util.Locale;
import java.util.Properties;
import org.junit.jupiter.api.Test;

class QueryTest {

    private static final Locale GERMAN = Locale.forLanguageTag("de-DE");

    /**
     * The column types decide coercion: price and amount are numeric, name is text, and any other
     * column is unknown to the resolver.
     */
    private final TableResolver resolver = new TableResolver(new TableInfo("Orders",
        new ColumnMetadata().addColumn("price", Types.DOUBLE).addColumn("amount", Types.DECIMAL).addColumn("name", Types.VARCHAR)));

    /**
     * Literals are always written in US form, so a German-locale visitor has a decimal point to
     * turn into a comma.
     */
    private static LiteralNode number(String text) {
        return new LiteralNode(new Literal(ValueType.NUMBER, text, Locale.US));
    }

    private static ColumnNode column(String name) {
        return new ColumnNode(null, name, null);
    }

    private ExpressionNode visit(NumberCoercionVisitor visitor, ExpressionNode condition) throws Exception {
        return visitor.visitCondition(condition, resolver);
    }

    /**
     * Assumes the visited node is still a comparison with a literal on its right; a
     * ClassCastException here means the rewrite changed the node's shape.
     */
    private static Literal right(ExpressionNode node) {
        return ((LiteralNode) ((ComparisonNode) node).getRight()).getLiteral();
    }

    @Test
    void coercesNumberLiteralsToTheSettingsLocale() throws Exception {
        NumberCoercionVisitor visitor = new NumberCoercionVisitor(new RuntimeSettings(GERMAN, new Properties()));

        Literal price = right(visit(visitor, new ComparisonNode(column("price"), "=", 0, number("1234.5"))));
        assertEquals("1234,5", price.getValue());
        assertEquals("0,12345", right(visit(visitor, new ComparisonNode(column("price"), "=", 0, number("0.12345")))).getValue());
        assertEquals(GERMAN, price.locale);
        // Twenty-one fraction digits exceed what a double can hold, so this DECIMAL case passes
        // only if the value is not routed through double.
        assertEquals("0,123456789012345678901",
            right(visit(visitor, new ComparisonNode(column("amount"), "=", 0, number("0.123456789012345678901")))).getValue());

        // Literal on the left and column on the right: coercion must work from either side of the
        // comparison.
        ComparisonNode reversed = (ComparisonNode) visit(visitor, new ComparisonNode(number("1234.5"), "=", 0, column("price")));
        assertEquals("1234,5", ((LiteralNode) reversed.getLeft()).getLiteral().getValue());

        // A selected column that carries a value keeps its alias while that value is coerced.
        ColumnNode carried = (ColumnNode) visitor.visitColumns(
            new CallNode[] {new ColumnNode(null, "price", "p", number("1234.5"))}, resolver)[0];
        assertEquals("p", carried.getAlias());
        assertEquals("1234,5", ((LiteralNode) carried.getValue()).getLiteral().getValue());
    }

    @Test
    void leavesOtherComparisonsUnchanged() throws Exception {
        NumberCoercionVisitor german = new NumberCoercionVisitor(new RuntimeSettings(GERMAN, new Properties()));
        // Each case lacks one condition for rewriting: a text column, a column the resolver does
        // not know, a non-literal right side, or a null literal.
        ExpressionNode[] unchanged = {
            new ComparisonNode(column("name"), "=", 0, number("1234.5")),
            new ComparisonNode(column("unknown"), "=", 0, number("1234.5")),
            new ComparisonNode(column("price"), "=", 0, new LiteralNode(0)),
            new ComparisonNode(column("price"), "=", 0, new LiteralNode(Literal.nullLiteral()))};
        for (ExpressionNode condition : unchanged) {
            assertSame(condition, visit(german, condition));
        }

        ExpressionNode us = new ComparisonNode(column("price"), "=", 0, number("1234.5"));
        // With US settings the literal already matches the target locale, so no new node is built.
        assertSame(us, visit(new NumberCoercionVisitor(new RuntimeSettings(Locale.US, new Properties())), us));
    }

    @Test
    void normalizesBitToBool() throws Exception {
        Properties options = new Properties();
        // Only with this option is a BOOLEAN function compared with 1 or 0 rewritten to true or
        // false. The value 2 has no boolean meaning and is left alone.
        options.setProperty("AllowNormalizeBitAsBool", "true");
        NumberCoercionVisitor visitor = new NumberCoercionVisitor(new RuntimeSettings(GERMAN, options));
        visitor.setFunctions(new FunctionDefinition[] {new FunctionDefinition("flag", Types.BOOLEAN)});

        assertEquals("true", right(visit(visitor, new ComparisonNode(column("flag"), "=", 0, number("1")))).getValue());
        assertEquals("false", right(visit(visitor, new ComparisonNode(column("flag"), "=", 0, number("0")))).getValue());
        ExpressionNode two = new ComparisonNode(column("flag"), "=", 0, number("2"));
        assertSame(two, visit(visitor, two));
    }

    @Test
    void formatsNumbersWithoutGrouping() {
        // No grouping separator is expected; a grouped US format would give 1,234,567.5.
        assertEquals("1234567.5", NumberCoercionVisitor.formatNumber(1234567.5, Locale.US));
    }

    private static FilterExpression constant(Object value, boolean isConstant) {
        return new FilterNode() {
            public Object evaluate(EvaluationContext c, DataRow row) {
                return value;
            }

            public ResultType getResultType(EvaluationContext c) {
                return ResultType.STRING;
            }

            public boolean isConstant() {
                return isConstant;
            }
        };
    }

    @Test
    void negatesTheInnerFilter() throws Exception {
        EvaluationContext context = new EvaluationContext();
        DataRow row = new DataRow();
        // Boolean true negates to false, the string FALSE to true, and null to false. A string
        // that is neither true nor false negates to true.
        assertEquals(false, new NegatedFilter(constant(true, true)).evaluate(context, row));
        assertEquals(true, new NegatedFilter(constant("FALSE", true)).evaluate(context, row));
        assertEquals(false, new NegatedFilter(constant(null, true)).evaluate(context, row));
        assertEquals(true, new NegatedFilter(constant("maybe", true)).evaluate(context, row));

        // Constness is taken from the inner filter, while the result type is BOOLEAN whatever the
        // inner type is.
        assertTrue(new NegatedFilter(constant(true, true)).isConstant());
        assertFalse(new NegatedFilter(constant(true, false)).isConstant());
        assertEquals(ResultType.BOOLEAN, new NegatedFilter(constant(1, false)).getResultType(context));
    }
}
