/*
 * Defines a filter that yields a value for a row, a result type and whether its result is
 * constant.
 */
package SeldeRo;

/**
 * A filter evaluated against a row.
 */
public interface FilterExpression {

  Object evaluate(EvaluationContext context, DataRow row) throws Exception;

  ResultType getResultType(EvaluationContext context) throws Exception;

  boolean isConstant() throws Exception;
}
