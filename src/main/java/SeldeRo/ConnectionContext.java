/*
 * Holds the session's credentials and the set of resources it may use. checkPermission is the gate
 * each protected action calls.
 */
package SeldeRo;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The host's connection for a session: its user, password and the resources it permits. It keeps
 * the session's SFTP client across operations.
 */
public class ConnectionContext {
	private final String user;
	private final String password;
	private final Set<String> permitted;
	/**
	 * Package-private, so only code in this package sets or reads the session's SFTP client.
	 */
	SftpTransferClient sftpClient;

	public ConnectionContext(String user, String password, String... permittedResources) {
		this.user = user;
		this.password = password;
		// Duplicate resource names collapse in the set. Matching stays case-sensitive.
		this.permitted = new HashSet<>(Arrays.asList(permittedResources));
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * @throws OperationException naming the action when the resource is not permitted.
	 */
	public void checkPermission(String resource, String action) {
		// Main permits only "diskio", so any other resource throws code "500" with a message
		// naming the action and the resource.
		if (!permitted.contains(resource)) {
			throw ErrorFactory.create("500", "{0} is not permitted: this connection does not allow {1}.", action, resource);
		}
	}
}
