/*
 * Runs SFTP requests over one JSch session and sftp channel. connect opens and stores them, and
 * each public action goes through run, which checks the connection, logs the request text to every
 * listener and maps failures to SftpException. Settings for the current operation live in request
 * and received data in response. Setters fill request before the action that reads it, and cleanup
 * replaces both and drops the listeners to end the operation. Listings keep their entries in the
 * subclass's directory and file vectors, which the index-based getters read back with directories
 * first.
 */
package SeldeRo;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.SftpATTRS;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;
import java.util.function.Consumer;

/**
 * SFTP client over JSch. It keeps one connection and its remote folder across operations, and a
 * fresh request and response for each operation. JSch failures become SftpException with the SFTP
 * status code.
 */
public abstract class RemoteClientBase<C extends SftpConnection, Q extends SftpRequest, R extends SftpResponse> {
	/**
	 * One step on the open channel; it may throw any checked exception, which run converts.
	 */
	private interface SftpCall {
		void run(ChannelSftp channel) throws Exception;
	}

	/**
	 * Cast to ConnectionContext, and only in connect.
	 */
	private final Object credentialsFactory;
	private final Object pathFactory;
	private final int flags;
	/**
	 * Stays null until the first connect succeeds; a failed connect keeps the previous value.
	 */
	private C connection;
	private String home;
	protected Q request;
	/**
	 * Set during a listing so getConfigValue can report the owner and group of the entry being
	 * delivered.
	 */
	protected R response;

	/**
	 * @param credentialsFactory the ConnectionContext that gives user and password at connect
	 */
	protected RemoteClientBase(Object credentialsFactory, Object pathFactory, int flags) {
		this.credentialsFactory = credentialsFactory;
		this.pathFactory = pathFactory;
		this.flags = flags;
		// These calls run before any subclass constructor body, so their overrides must not read
		// subclass fields.
		this.request = createRequest();
		this.response = createResponse();
	}

	protected abstract C createConnection();

	protected abstract Q createRequest();

	protected abstract R createResponse();

	protected abstract Vector getDirectories();

	protected abstract Vector getFiles();

	protected abstract Vector getListeners();

	public abstract void onProgress(int done, int total, boolean[] cancel);

	public abstract void onEntry(int index, String longName, String name, long size, String date, String ownerId, String groupId);

	private void fire(Consumer<SftpEventListener> event) {
		// Iterates a copy of the listener vector, so a listener may add or remove listeners while
		// an event is being delivered.
		for (Object listener : getListeners().toArray()) {
			event.accept((SftpEventListener) listener);
		}
	}

	/**
	 * Logs the request to the listeners and runs it on the connected channel.
	 */
	private void run(String text, SftpCall call) throws SftpException {
		// Checked before logging, so a call without a connection logs nothing and fails with code
		// 4.
		if (!isConnected()) {
			throw new SftpException(4, "Not connected.");
		}
		fire(listener -> listener.onLog(2, text, "Info"));
		try {
			call.run(connection.channel);
		} catch (RuntimeException e) {
			throw e;
		} catch (com.jcraft.jsch.SftpException e) {
			throw new SftpException(e.id, Util.errorMessage(e));
		} catch (Exception e) {
			throw new SftpException(4, Util.errorMessage(e));
		}
	}

	/**
	 * Connects with the credentials' user and password, accepting any host key.
	 */
	public void connect(String host, int port) throws SftpException {
		ConnectionContext credentials = (ConnectionContext) credentialsFactory;
		fire(listener -> listener.onStatus("Connecting to " + host + ":" + port));
		try {
			C opened = createConnection();
			opened.session = new JSch().getSession(credentials.getUser(), host, port);
			opened.session.setPassword(credentials.getPassword());
			opened.session.setConfig("StrictHostKeyChecking", "no");
			// As daemon threads, JSch's threads do not keep the JVM running at exit.
			opened.session.setDaemonThread(true);
			opened.session.connect();
			opened.channel = (ChannelSftp) opened.session.openChannel("sftp");
			opened.channel.connect();
			// The login folder is saved so setRemotePath("") can return to it later.
			home = opened.channel.getHome();
			// Assigned only after every step has succeeded, so isConnected never sees a
			// half-opened connection.
			connection = opened;
		} catch (Exception e) {
			throw new SftpException(4, Util.errorMessage(e));
		}
		fire(listener -> listener.onStatus("Connected to " + host + ":" + port));
	}

	public boolean isConnected() {
		return connection != null && connection.channel.isConnected();
	}

	/**
	 * @param path the remote folder of the next operations: "" for the login folder, a relative
	 *             path under it
	 */
	public void setRemotePath(String path) throws SftpException {
		// Worked example with login folder /home/u: "" goes to /home/u, "/data" is used as is, and
		// "in/new" becomes /home/u/in/new through combinePath, whose arguments are name first,
		// then folder.
		run("CD " + path, channel -> channel.cd(Util.isEmpty(path) ? home : path.startsWith("/") ? path : SftpSupport.combinePath(path, home)));
	}

	/**
	 * @return the remote folder, ending with '/'.
	 */
	public String getRemotePath() throws SftpException {
		try {
			// Reads the channel directly without run, so nothing is logged; JSch errors keep their
			// status id.
			String path = connection.channel.pwd();
			return path.endsWith("/") ? path : path + "/";
		} catch (com.jcraft.jsch.SftpException e) {
			throw new SftpException(e.id, Util.errorMessage(e));
		}
	}

	/**
	 * Sets the remote file of the next call, or the mask of the next listing.
	 */
	public void setRemoteFile(String name) {
		request.file = name;
	}

	public void makeDirectory(String path) throws SftpException {
		run("MKDIR " + path, channel -> channel.mkdir(path));
	}

	public void removeDirectory(String path) throws SftpException {
		run("RMDIR " + path, channel -> channel.rmdir(path));
	}

	public void deleteFile(String path) throws SftpException {
		run("RM " + path, channel -> channel.rm(path));
	}

	public void renameFile(String newName) throws SftpException {
		// The old name comes from setRemoteFile, so that must be called first.
		run("RENAME " + request.file + " " + newName, channel -> channel.rename(request.file, newName));
	}

	/**
	 * Lists the remote folder. Each entry matching the remote file as a mask goes to onDirList and
	 * onEntry and is kept, directories in getDirectories() and the rest in getFiles(). The listing
	 * stops after interrupt().
	 */
	public void listDirectory() throws SftpException {
		// Cleared first so the entry indexes and the getters see only this listing.
		getDirectories().clear();
		getFiles().clear();
		String mask = request.file;
		run("LS " + Util.defaultString(mask, ""), channel -> channel.ls(".", entry -> {
			// A null or empty mask keeps every entry. Otherwise the whole name must match,
			// case-sensitively, so "*.txt" keeps "a.txt" but not "a.TXT".
			if (Util.isEmpty(mask) || Util.matchesWildcard(mask, entry.getFilename())) {
				SftpATTRS attrs = entry.getAttrs();
				// A new formatter for each entry picks up the current FiletimeFormat. Times are
				// shown in UTC, and the modification time in seconds is scaled by 1000 to the
				// milliseconds Date expects.
				SimpleDateFormat format = new SimpleDateFormat(request.timeFormat);
				format.setTimeZone(TimeZone.getTimeZone("UTC"));
				String date = format.format(new Date(attrs.getMTime() * 1000L));
				// Computed before the entry is added, so it is the zero-based count of entries
				// kept so far in arrival order: the third kept entry gets 2.
				int index = getDirectories().size() + getFiles().size();
				// Set before the callbacks so AttrOwnerId and AttrGroupId read this entry while it
				// is being reported.
				response.entry = entry;
				(attrs.isDir() ? getDirectories() : getFiles()).add(entry);
				fire(listener -> listener.onDirList(entry.getLongname(), entry.getFilename(), attrs.isDir(), attrs.getSize(), date, attrs.isLink()));
				onEntry(index, entry.getLongname(), entry.getFilename(), attrs.getSize(), date, attrs.getUId() + "", attrs.getGId() + "");
			}
			// An interrupt() from a callback takes effect here, after the current entry has been
			// delivered; unmatched entries also check the flag.
			return request.interrupted ? ChannelSftp.LsEntrySelector.BREAK : ChannelSftp.LsEntrySelector.CONTINUE;
		}));
	}

	private ChannelSftp.LsEntry dirEntry(int index) {
		// Indexes below the directory count address directories and the rest address files. With 2
		// directories and 3 files, index 3 is the second file, and an index outside 0 to 4 throws.
		int directories = getDirectories().size();
		return (ChannelSftp.LsEntry) (index < directories ? getDirectories().get(index) : getFiles().get(index - directories));
	}

	public int getDirEntryCount() {
		return getDirectories().size() + getFiles().size();
	}

	/**
	 * @return the name of the listed entry; directories come first.
	 */
	public String getDirEntryName(int index) {
		return dirEntry(index).getFilename();
	}

	public boolean isDirEntryDirectory(int index) {
		return dirEntry(index).getAttrs().isDir();
	}

	public boolean isDirEntrySymlink(int index) {
		return dirEntry(index).getAttrs().isLink();
	}

	public void setDownloadStream(java.io.OutputStream stream) {
		request.downloadStream = stream;
	}

	/**
	 * Downloads the remote file into the download stream, at most TransferredDataLimit bytes when
	 * set, then closes the stream.
	 */
	public void download() throws SftpException, IOException {
		// Keeps this call's request, so the stream closed in finally is the one this download used
		// even if request is replaced meanwhile.
		Q current = request;
		try {
			run("GET " + current.file, channel -> {
				// The size is read up front only for progress reports; a missing file fails here
				// with the no-such-file status.
				long total = channel.stat(current.file).getSize();
				try (InputStream in = channel.get(current.file)) {
					byte[] buffer = new byte[32768];
					boolean[] cancel = {false};
					long done = 0;
					// Stops at end of stream, when onProgress sets cancel[0], or once the limit is
					// reached; a limit of zero or less means no limit.
					for (int read; !cancel[0] && (current.limit <= 0 || done < current.limit) && (read = in.read(buffer)) > 0;) {
						// Worked example with limit 40000 and full reads: the first chunk writes
						// 32768 bytes, the second is cut to 7232, and then done equals the limit
						// and the loop ends.
						int count = current.limit > 0 ? (int) Math.min(read, current.limit - done) : read;
						current.downloadStream.write(buffer, 0, count);
						done += count;
						onProgress((int) done, (int) total, cancel);
					}
				}
			});
		} catch (SftpException e) {
			// Only the message is rewritten; the status code stays, and the caller sees the 550
			// text.
			if (e.getErrorCode() == ChannelSftp.SSH_FX_NO_SUCH_FILE) {
				throw new SftpException(e.getErrorCode(), "550 File not found: " + current.file);
			}
			throw e;
		} finally {
			// Runs on success and on failure, including a failed connection check, so the caller
			// must not reuse the stream.
			close(current.downloadStream);
		}
	}

	public void setUploadStream(InputStream stream) {
		request.uploadStream = stream;
	}

	public void setOverwrite(boolean overwrite) {
		request.overwrite = overwrite;
	}

	/**
	 * Uploads the upload stream as the remote file, then closes the stream. Without overwrite, an
	 * existing file is refused.
	 */
	public void upload() throws SftpException, IOException {
		Q current = request;
		try {
			run("PUT " + current.file, channel -> {
				// Without overwrite, stat checks the file first. Success means the file exists,
				// and only the no-such-file status lets the upload go on.
				if (!current.overwrite) {
					try {
						channel.stat(current.file);
						// This is not JSch's exception type, so the catch below skips it and run
						// passes it out with its failure code.
						throw new SftpException(ChannelSftp.SSH_FX_FAILURE, "File " + current.file + " already exists.");
					} catch (com.jcraft.jsch.SftpException e) {
						if (e.id != ChannelSftp.SSH_FX_NO_SUCH_FILE) {
							// Any other stat error is JSch's, and run maps it with its own status
							// id.
							throw e;
						}
					}
				}
				// put in JSch's default overwrite mode replaces an existing file.
				channel.put(current.uploadStream, current.file);
			});
		} finally {
			close(current.uploadStream);
		}
	}

	private static void close(Closeable stream) throws IOException {
		if (stream != null) {
			stream.close();
		}
	}

	/**
	 * Sets a setting given as "Name=Value", or reads the named one through getConfigValue.
	 */
	public String config(String text) throws ClientException {
		// Splits at the first '=', so "FiletimeFormat=HH:mm=ss" sets the format "HH:mm=ss".
		int index = text.indexOf('=');
		if (index < 0) {
			return getConfigValue(new ConfigProperty(text));
		}
		ConfigProperty property = new ConfigProperty(text.substring(0, index));
		String value = text.substring(index + 1);
		if (property.hasName("FiletimeFormat")) {
			// Takes effect at the next listing, because listDirectory builds its formatter from
			// this value.
			request.timeFormat = value;
		} else if (property.hasName("TransferredDataLimit")) {
			// A value that is not a long becomes 0, which turns the limit off: "abc" and "0" both
			// mean no limit.
			request.limit = Util.toLong(value, 0L);
		} else {
			// Other names are only looked up. A readable name is accepted and its value ignored,
			// and an unknown one throws ClientException 202.
			getConfigValue(property);
		}
		return "";
	}

	/**
	 * @return the value of the setting; AttrOwnerId and AttrGroupId are those of the entry being
	 *         reported.
	 */
	protected String getConfigValue(ConfigProperty property) throws ClientException {
		if (property.hasName("FiletimeFormat")) {
			return request.timeFormat;
		} else if (property.hasName("TransferredDataLimit")) {
			return request.limit + "";
		} else if (property.hasName("AttrOwnerId") && response.entry != null) {
			return response.entry.getAttrs().getUId() + "";
		} else if (property.hasName("AttrGroupId") && response.entry != null) {
			return response.entry.getAttrs().getGId() + "";
		}
		throw new ClientException(202, "Unknown config property name \"" + property.getName() + "\".");
	}

	/**
	 * Stops the current listing after the entry being reported.
	 */
	public void interrupt() {
		// The flag lives in the current request, so cleanup resets it and a later listing runs in
		// full.
		request.interrupted = true;
	}

	/**
	 * Ends the operation: a fresh request and response, and no listeners.
	 */
	public void cleanup() {
		// A fresh request resets the file, streams, overwrite, limit, time format and interrupt
		// flag to their defaults.
		request = createRequest();
		response = createResponse();
		// Each operation must register its listener again, as setEventListener does.
		getListeners().clear();
	}
}
