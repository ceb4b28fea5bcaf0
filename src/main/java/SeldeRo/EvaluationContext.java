/*
 * Gives filter evaluation one ValueConverter, created with the context and returned on every call.
 */
package SeldeRo;

/**
 * What a filter needs while it is evaluated.
 */
public class EvaluationContext {

  private final ValueConverter converter = new ValueConverter();

  public ValueConverter getConverter() {
    return converter;
  }
}
