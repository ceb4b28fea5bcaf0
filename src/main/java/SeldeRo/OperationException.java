/*
 * Carries an error code next to the message. The exception is unchecked, so it passes through
 * methods that do not declare it, and Main prints the code.
 */
package SeldeRo;

/**
 * A failed operation, with its error code.
 */
public class OperationException extends RuntimeException {
	private final String code;

	public OperationException(String code, String message) {
		super(message);
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
