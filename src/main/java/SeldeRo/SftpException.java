/*
 * Unchecked error that carries an SFTP status code next to its message, read back through
 * getErrorCode.
 */
package SeldeRo;

/**
 * A failed SFTP request, with its SFTP status code.
 */
public class SftpException extends RuntimeException {
	private final int errorCode;

	public SftpException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
