/*
 * Adds the FTP server's host and port to the session's connection and owns one FtpTransferClient
 * for the whole session. Commands reach the client through getClient, so they share its connection
 * and current folder.
 */
package SeldeRo;

/**
 * The host's connection for an FTP session: it keeps the session's one FTP client, which connects
 * on first use.
 */
public class FtpConnection extends ConnectionContext {

    private final String host;
    private final int port;
    /**
     * The client is created before the constructor sets host and port. It reads them only when it
     * first connects, after construction.
     */
    private final FtpTransferClient client = new FtpTransferClient(this);

    public FtpConnection(String host, int port, String user, String password, String... permittedResources) {
        super(user, password, permittedResources);
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public FtpTransferClient getClient() {
        return client;
    }
}
