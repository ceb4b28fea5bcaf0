package SeldeRo;

/**
 * Base of the filter nodes of a condition.
 */
public abstract class FilterNode implements FilterExpression {
}
