/*
 * Makes OperationException instances whose message is the pattern filled with the arguments.
 */
package SeldeRo;

/**
 * Builds operation errors from a MessageFormat pattern.
 */
public final class ErrorFactory {

	private ErrorFactory() {
	}

	public static OperationException create(String code, String pattern, Object... args) {
		return new OperationException(code, Util.format(pattern, args));
	}
}
