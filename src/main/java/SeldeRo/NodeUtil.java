/*
 * Provides static checks on expression nodes.
 */
package SeldeRo;

/**
 * Helpers for expression nodes.
 */
public final class NodeUtil {

    private NodeUtil() {
    }

    /**
     * @return true for a literal node that is no parameter.
     */
    public static boolean isLiteral(OperandNode node) {
        // Parameter nodes are excluded because their value is bound later. A null node gives
        // false.
        return node instanceof LiteralNode && !((LiteralNode) node).isParameter();
    }
}
