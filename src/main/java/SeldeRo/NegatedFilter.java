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
  public Object evaluate(EvaluationContext c, DataRow e)
      throws Exception {

    // A null inner result yields false rather than true, so negating an unknown value never
    // matches. The conversion falls back to false, so values that cannot be read as boolean negate
    // to true.
    Object val = this.inner.evaluate(c, e);

    if(val == null) {
      return false;
    }

    return !c.getConverter().toBoolean(val, false);
  }

  @Override
  public ResultType getResultType(EvaluationContext arg0)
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
