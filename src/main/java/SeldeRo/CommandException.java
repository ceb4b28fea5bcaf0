/*
 * Carries an FTP command failure with its error code, such as a server reply code.
 */
package SeldeRo;

/**
 * A failed FTP command, with its error code.
 */
public class CommandException extends OperationException {

    public CommandException(String code, String message) {
        super(code, message);
    }
}
