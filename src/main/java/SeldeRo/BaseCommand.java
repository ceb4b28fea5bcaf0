/*
 * Provides the shared setup for FTP command handlers. initialize must run first: it stores the
 * command, takes the FTP client from the "connection" input and prepares the log inputs.
 * Subclasses then use the client, the session and the log fields in execute. attach routes the
 * client's protocol traffic to one listener.
 */
package SeldeRo;

/**
 * Base of the FTP command handlers; the host creates one for each operation.
 */
public abstract class BaseCommand {

    protected FtpTransferClient client;
    protected CommandParams session;
    protected FileLog logSink;
    protected String logSetting;

    /**
     * Takes the connection's client, moves it to RemotePath when given, and reads the log inputs.
     */
    protected void initialize(CommandParams cmd) throws CommandException {
        // The session is stored before any client call, so it is already set if the directory
        // change below fails.
        this.session = cmd;
        // The "connection" input must hold an FtpConnection, or the cast fails. Each connection
        // keeps one client, so commands on the same connection share its connection and current
        // folder.
        this.client = ((FtpConnection) cmd.getObject("connection")).getClient();
        // changeDirectory connects on first use. It throws CommandException when the server
        // refuses the folder, which stops initialize.
        if (!Util.isEmpty(cmd.getString("RemotePath")))
            client.changeDirectory(cmd.getString("RemotePath"));
        String logFile = cmd.getString("logfile");
        // logSink stays null when no logfile is given, so code that logs must allow a null sink.
        this.logSink = Util.isEmpty(logFile) ? null : FileLog.forFile(logFile);
        this.logSetting = cmd.getString("loglevel");
    }

    /**
     * Makes the listener the client's only listener.
     */
    protected void attach(ReplyListener listener) {
        // The listener replaces any earlier one. FtpTransferClient.finish clears it again.
        client.setListener(listener);
    }

    public abstract void execute(CommandParams cmd) throws CommandException;

    public abstract String getName();
}
