/*
 * Makes CommandException instances whose message is the pattern filled with the arguments.
 */
package SeldeRo;

/**
 * Builds command errors from a MessageFormat pattern.
 */
public final class CommandErrors {

    private CommandErrors() {
    }

    public static CommandException create(String code, String pattern, Object... args) {
        return new CommandException(code, Util.format(pattern, args));
    }
}
