package SeldeRo;

/**
 * A filter evaluated against a row.
 */
public interface FilterExpression {

  Object evaluate(EvaluationContext c, DataRow row) throws Exception;

  ResultType getResultType(EvaluationContext c) throws Exception;

  boolean isConstant() throws Exception;
}
