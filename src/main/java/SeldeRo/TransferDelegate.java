/*
 * Callback pair with the same signatures as RemoteClientBase's abstract onProgress and onEntry, so
 * a client can forward both.
 */
package SeldeRo;

/**
 * Receives an SFTP client's progress and listed entries; a caller of SftpTransferClient implements
 * it and hands it in as the client's first constructor argument.
 */
public interface TransferDelegate {
	/**
	 * In RemoteClientBase.download, setting cancel[0] to true ends the copy after the chunk just
	 * written.
	 */
	void onProgress(int done, int total, boolean[] cancel);

	void onEntry(int index, String longName, String name, long size, String date, String ownerId, String groupId);
}
