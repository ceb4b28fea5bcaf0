package SeldeRo;

/**
 * Negates the result of an inner filter.
 * 
 */
final class NegatedFilter extends FilterNode {

  /**
   * The filter to negate
   */
  private final FilterExpression inner;

  /**
   * Construct a new filter node.
   * 
   * @param inner The inner functor to negate
   */
  public NegatedFilter(FilterExpression inner) {

    this.inner = inner;
  }

  /**
   * Evaluates the inner filter and negates its boolean value; a null value yields false.
   */
  @Override
  public Object evaluate(EvaluationContext context, DataRow row)
      throws Exception {

    // A null inner result yields false rather than true, so negating an unknown value never
    // matches. The conversion falls back to false, so values that cannot be read as boolean negate
    // to true.
    Object value = this.inner.evaluate(context, row);

    if(value == null) {
      return false;
    }

    return !context.getConverter().toBoolean(value, false);
  }

  @Override
  public ResultType getResultType(EvaluationContext context)
      throws Exception {

    return ResultType.BOOLEAN;
  }

  /**
   * Constant exactly when the inner filter is.
   */
  @Override
  public boolean isConstant()
      throws Exception {

    return this.inner.isConstant();
  }
}
