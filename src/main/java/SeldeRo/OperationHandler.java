/*
 * Contract for handlers that read OperationParams, may fail with OperationException, and report
 * text.
 */
package SeldeRo;

/**
 * An operation handler that a host calls once per operation.
 */
public interface OperationHandler {
	void execute(OperationParams params) throws OperationException;

	String getResult();
}
