/*
 * Holds either a literal operand or a parameter placeholder. A literal node has parameterIndex -1,
 * and a parameter node has a null literal and an index of 0 or more, so isParameter tells the two
 * apart.
 */
package SeldeRo;

/**
 * A literal operand, or a parameter whose value is bound later.
 */
public class LiteralNode extends OperandNode {

    private final Literal literal;
    private final int parameterIndex;

    public LiteralNode(Literal literal) {
        this.literal = literal;
        this.parameterIndex = -1;
    }

    /**
     * @param type Type of the node, null to keep the literal's own type.
     */
    public LiteralNode(ValueType type, Literal literal) {
        // Retyping builds a new Literal from the old one's value and locale, then keeps its format
        // through withFormat. The given literal is left unchanged.
        this.literal = type == null ? literal : new Literal(type, literal.value, literal.locale).withFormat(literal.format);
        this.parameterIndex = -1;
    }

    /**
     * A parameter, bound to the value at the given index when the statement runs.
     */
    public LiteralNode(int parameterIndex) {
        this.literal = null;
        this.parameterIndex = parameterIndex;
    }

    public Literal getLiteral() {
        return literal;
    }

    public boolean isParameter() {
        return parameterIndex >= 0;
    }
}
