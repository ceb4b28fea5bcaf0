/*
 * Callback contract for SFTP client events: connection state, listing, transfers, logging,
 * authentication and errors. RemoteClientBase delivers each event to every registered listener in
 * turn.
 */
package SeldeRo;

/**
 * Receives an SFTP client's events: onDirList for each listed entry, onLog for each request it
 * sends and onStatus while it connects. The other callbacks are declared only.
 */
public interface SftpEventListener {
	void onConnected(int statusID, String status);

	void onConnectionStatus(String request, int responseCode, String responseDescription);

	/**
	 * @param longName the entry as a Unix-style long line (permissions, links, owner, group, ...)
	 * @param fileDate the modification time in the client's FiletimeFormat
	 */
	void onDirList(String longName, String entryName, boolean isDirectory, long fileSize, String fileDate, boolean isSymlink);

	void onDisconnected(int transferType, String textTransferMode);

	void onStartTransfer(int transferType, String host, String direction);

	void onEndTransfer(int transferType, String localFile, String remoteFile, String currentRemoteFile);

	/**
	 * RemoteClientBase passes level 2 and type "Info" with the request text, such as "CD /docs".
	 */
	void onLog(int logLevel, String message, String logType);

	void onCustomAuth(String[] listing);

	void onKeyboardInteractive(String name, String instructions, String prompt, String[] responses, boolean echo);

	void onServerAuthentication(byte[] publicKey, String algorithm, String fingerprint, String serverHostname, String documentation, String fingerprintType, boolean[] accept);

	/**
	 * Receives "Connecting to host:port" before the session opens and "Connected to host:port"
	 * once the channel is ready.
	 */
	void onStatus(String statusMessage);

	void onError(int level, String description, String message);

	void onTransfer(int level, String direction, String message, long remoteChannel, int localChannel, byte[] data, boolean[] cancel);
}
