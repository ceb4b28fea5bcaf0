/*
 * Supplies RemoteClientBase with new SFTP connection, request and response objects, and with
 * direction, file and listener vectors that are rebuilt if they are null. Five configuration names
 * are rejected with error 202, and every other name is passed to the base class. Progress and
 * entry callbacks go to the credentials factory, but only when it is also a TransferDelegate.
 */
package SeldeRo;

import java.util.Vector;

public class SftpTransferClient extends RemoteClientBase<SftpConnection, SftpRequest, SftpResponse> {
	private Vector directories = new Vector();
	private Vector files = new Vector();
	private Vector listeners = new Vector();
	private TransferDelegate delegate = null;

	public SftpTransferClient(Object credentialsFactory, Object pathFactory) {
		super(credentialsFactory, pathFactory, 7);
		if (credentialsFactory instanceof TransferDelegate) {
			delegate = (TransferDelegate) credentialsFactory;
		}
	}

	@Override
	protected SftpConnection createConnection() {
		return new SftpConnection();
	}

	@Override
	protected SftpRequest createRequest() {
		return new SftpRequest();
	}

	@Override
	protected SftpResponse createResponse() {
		return new SftpResponse();
	}

	@Override
	protected Vector getDirectories() {
		if (directories == null) {
			directories = new Vector();
		}

		return this.directories;
	}

	@Override
	protected Vector getFiles() {
		if (files == null) {
			files = new Vector();
		}

		return this.files;
	}

	@Override
	protected Vector getListeners() {
		if (listeners == null) {
			listeners = new Vector();
		}

		return this.listeners;
	}

	@Override
	protected String getConfigValue(ConfigProperty propertyName) throws ClientException {
		// Reading any of the five names listed here fails instead of returning a value.
		if (!propertyName.hasName("EnableTransferAcceleration") && !propertyName.hasName("UseTransferAcceleration") && !propertyName.hasName("ProductToken") && !propertyName.hasName("UserToken") && !propertyName.hasName("UseServerSideEncryption")) {
			return super.getConfigValue(propertyName);
		} else {
			throw new ClientException(202, "Unknown config property name \"" + propertyName.getName() + "\".");
		}
	}

	@Override
	public void onProgress(int done, int total, boolean[] cancel) {
		if (delegate != null) {
			delegate.onProgress(done, total, cancel);
		}
	}

	@Override
	public void onEntry(int index, String longName, String name, long size, String modifiedTime, String ownerId, String groupId) {
		if (delegate != null) {
			delegate.onEntry(index, longName, name, size, modifiedTime, ownerId, groupId);
		}
	}
}
