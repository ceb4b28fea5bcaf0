/*
 * Carries an error code and message for requests the SFTP client refuses.
 */
package SeldeRo;

/**
 * A request the SFTP client itself refuses.
 */
public class ClientException extends SftpException {
	public ClientException(int errorCode, String message) {
		super(errorCode, message);
	}
}
