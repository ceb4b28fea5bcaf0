/*
 * Shared setup for SFTP handlers. initialize binds the params, reuses or creates the session's
 * SftpTransferClient and prepares logging, and setEventListener then routes the client's events to
 * one listener.
 */
package SeldeRo;

/**
 * Base of the SFTP operation handlers; the host creates one for each operation.
 */
public abstract class SftpOperationBase {
	protected SftpTransferClient client;
	protected OperationParams params;
	protected FileLog logSink;
	protected String logSetting;

	/**
	 * Takes the session's client (created on first use), moves it to RemotePath when given and
	 * connected, and reads the log inputs.
	 */
	protected void initialize(OperationParams params) throws OperationException {
		this.params = params;
		ConnectionContext connection = (ConnectionContext) params.getObject("connection");
		// Created once for each ConnectionContext and stored on it, so later operations of the
		// session reuse the same client and its connection.
		if (connection.sftpClient == null) {
			connection.sftpClient = new SftpTransferClient(connection, null);
		}
		client = connection.sftpClient;
		// Applied only to a connected client; on a fresh client RemotePath is ignored here.
		if (isConnected() && !Util.isEmpty(params.getString("RemotePath"))) {
			client.setRemotePath(params.getString("RemotePath"));
		}
		String logFile = params.getString("logfile");
		// A null sink makes SftpSupport.log do nothing.
		logSink = Util.isEmpty(logFile) ? null : FileLog.forFile(logFile);
		logSetting = params.getString("loglevel");
	}

	/**
	 * Makes the listener the client's only listener.
	 */
	@SuppressWarnings("unchecked")
	protected void setEventListener(SftpEventListener listener) {
		// Clearing first keeps a previous operation's listener from receiving this operation's
		// events.
		client.getListeners().clear();
		client.getListeners().add(listener);
	}

	protected boolean isConnected() {
		return client.isConnected();
	}
}
