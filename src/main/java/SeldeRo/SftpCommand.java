/*
 * Runs one SFTP operation named by the "operation" parameter: folder and file management,
 * listings, downloads, uploads, a copy done by renaming, renames and deletes. execute sends the
 * request to a helper, and every failure becomes an OperationException that is thrown only after
 * the client has been cleaned up. Listings come back through the onDirList callback, which writes
 * one output row for each entry it reports. For that reason the listing options and the inTransfer
 * flag are fields, read while the client's listDirectory call runs. Each finished transfer, copy,
 * rename or delete commits its own result row through params.
 */
package SeldeRo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class SftpCommand extends SftpOperationBase implements OperationHandler, SftpEventListener {
	private String operation = "";
	/**
	 * Set by execute's catch block or by onDirList when committing a row fails, and thrown from
	 * execute's finally block once the client has been cleaned up.
	 */
	private OperationException pendingError = null;
	/**
	 * While true, onDirList writes no rows, so listings made inside a download or delete don't
	 * show up as listing output.
	 */
	private boolean inTransfer = false;
	/**
	 * Stays true until the first downloadFolder call, which records remoteBasePath. Later calls
	 * treat their path as a subfolder of that base.
	 */
	private boolean firstDirectory = true;
	private boolean continueOnError = false;
	private boolean includeSubFolders = false;
	private boolean hasWildcard = false;
	private OutputStream outputStream;
	private String remoteBasePath = "";
	/**
	 * Used only when queryLimit is above 0: entryCount counts entries that match the directory
	 * filter, and limitReached stops the listing once queryLimit is reached.
	 */
	private int entryCount = 0;
	private int queryLimit = 0;
	private boolean limitReached;
	private boolean hasDirectoryCriteria;
	private String directoryCriteria;
	private boolean includeHiddenFiles;

	@Override
	public void execute(OperationParams params) throws OperationException {
		try {
			initialize(params);
			// Registers this object for the client's callbacks before any operation runs, so
			// onDirList and onLog receive events from the calls below.
			setEventListener(this);

			// Read before dispatch; a connect request does nothing when a connection is already
			// open.
			boolean isConnected = this.isConnected();
			operation = params.getString("operation");

			if (operation.equals(SftpSupport.OP_MAKE_DIRECTORY)) {
				client.makeDirectory(this.params.getString("Filename"));
			} else if (operation.equals(SftpSupport.OP_DELETE_FILE)) {
				client.deleteFile(this.params.getString("Filename"));
			} else if (operation.equals(SftpSupport.OP_REMOVE_DIRECTORY)) {
				client.removeDirectory(this.params.getString("filename"));
			} else if (operation.equals(SftpSupport.OP_RENAME)) {
				client.setRemoteFile(this.params.getString("oldfilename"));
				client.renameFile(this.params.getString("newfilename"));
			} else if (operation.equals(SftpSupport.OP_LIST_DIRECTORIES)) {
				client.listDirectory();
			} else if (operation.equals(SftpSupport.OP_LIST_FILES)) {
				// Sets the date format before listing, so the fileDate passed to onDirList arrives
				// in that format.
				client.config("FiletimeFormat=" + SftpSupport.FILETIME_FORMAT);
				// The options below are stored in fields because onDirList reads them while
				// listDirectory runs. Hidden files are listed unless "includehiddenfiles" says
				// otherwise.
				queryLimit = Util.toInt(this.params.getString("queryLimit"), 0);
				hasDirectoryCriteria = Util.toBoolean(this.params.getString("hasDirectoryCriteria"), false);
				directoryCriteria = Util.defaultString(this.params.getString("isdirectory"), "");
				includeHiddenFiles = Util.toBoolean(this.params.getString("includehiddenfiles"), true);
				client.setRemoteFile(params.getString("remotefile"));
				client.listDirectory();
			} else if (operation.equals(SftpSupport.OP_SEND_COMMAND)) {
				// SendCommand is always rejected. The catch block keeps the code "500" when it
				// rethrows.
				throw new OperationException("500", Util.format("{0} is not supported.", "SendCommand"));
			} else if (operation.equals(SftpSupport.OP_DOWNLOAD)) {
				download();
			} else if (operation.equals(SftpSupport.OP_UPLOAD)) {
				upload();
			} else if (operation.equals(SftpSupport.OP_COPY)) {
				copy();
			} else if (operation.equals(SftpSupport.OP_RENAME_FILE)) {
				rename();
			} else if (operation.equals(SftpSupport.OP_DELETE_FILES)) {
				delete();
			} else if (operation.equals(SftpSupport.OP_CONNECT) && !isConnected) {
				client.connect(this.params.getString("RemoteHost"), Util.toInt(this.params.getString("RemotePort"), 22));
			}
		} catch (Exception e) {
			// SftpException codes are turned into text, OperationException keeps its own code, and
			// any other exception maps to "500".
			String errorCode = e instanceof SftpException ? ((SftpException) e).getErrorCode() + ""
					: e instanceof OperationException ? ((OperationException) e).getCode() : "500";
			pendingError = new OperationException(errorCode, Util.errorMessage(e));
			// The error is not thrown here; the finally block runs cleanup and then throws
			// pendingError.
			return;
		} finally {
			client.cleanup();
			if (pendingError != null) {
				throw pendingError;
			}
		}
	}

	private void download() throws OperationException {
		boolean overwrite = Util.toBoolean(params.getString("Overwrite"), true);
		String remoteFile = params.getString("RemoteFile");
		String remotePath = params.getString("RemotePath");
		String localFile = params.getString("LocalFile");
		String localPath = params.getString("LocalPath");
		long maxDataLength = Util.toLong(params.getString("MaxDownloadBytes"), 0L);
		outputStream = (OutputStream) params.getObject("stream:FileStream");
		// FILE mode is used when a local or remote file name is given without "*". Otherwise
		// FOLDER mode is used when RemotePath is set. For example, RemoteFile "*.csv" with
		// RemotePath "/data" selects FOLDER.
		SftpSupport.TransferMode downloadMode = SftpSupport.TransferMode.NONE;
		// The disk permission check only applies when a local folder is named. A download into
		// memory or into a caller's stream skips it.
		if (!Util.isEmpty(localPath)) {
			ConnectionContext connection = (ConnectionContext) params.getObject("connection");
			connection.checkPermission("diskio", "Download");
		}

		continueOnError = Util.toBoolean(params.getString("ContinueOnError"), false);
		includeSubFolders = Util.toBoolean(params.getString("IncludeSubFolders"), false);
		hasWildcard = Util.contains(remoteFile, "*", true);
		String localItem = Util.isEmpty(localFile) ? remoteFile : localFile;

		if (!Util.isEmpty(localItem) && !hasWildcard) {
			// DOWNLOAD FILE
			downloadMode = SftpSupport.TransferMode.FILE;
		} else if (!Util.isEmpty(remotePath)) {
			// DOWNLOAD FOLDER - files filtered by wildcard
			downloadMode = SftpSupport.TransferMode.FOLDER;
		}

		if (downloadMode == SftpSupport.TransferMode.NONE) {
			throw ErrorFactory.create("500", "Invalid remote paths.");
		}

		try {
			if (downloadMode == SftpSupport.TransferMode.FILE) {
				// Only the file-name part of LocalFile (or of RemoteFile) is kept, placed under
				// LocalPath. An empty LocalPath leaves just the bare name, and downloadFile then
				// loads it into memory.
				localFile = Util.joinPath(localPath, Util.fileName(localItem));
				if (!overwrite && !Util.isEmpty(localPath) && Util.fileExists(localFile)) {
					throw ErrorFactory.create("500",
							"Can not download {0}, it already exists in {1}. "
									+ "Set another LocalFile or set Overwrite parameter to true in order to "
									+ "complete this operation.",
							localItem, localFile);
				}

				downloadFile(remotePath, remoteFile, localFile, maxDataLength);
			} else {
				if (outputStream != null) {
					throw ErrorFactory.create("500", "Stream is not supported for multiple file download.");
				}

				if (Util.isEmpty(localPath)) {
					throw ErrorFactory.create("500", "LocalPath is required to download more than a file.");
				}

				// The folder walk starts from the client's current remote path.
				String workingDir = client.getRemotePath();
				int downloadDepth = Util.toInt(params.getString("downloaddepth"), 0);
				downloadFolder(workingDir, localPath, overwrite, downloadDepth, maxDataLength);
			}
		} catch (IOException e) {
			throw new OperationException("500", Util.errorMessage(e));
		} finally {
			// Clears the flag that downloadFolder sets, so later listings report rows again.
			if (inTransfer) {
				inTransfer = false;
			}
		}
	}

	private void downloadFolder(String remotePath, String localPath, boolean overwrite, int depth, long maxDataLength) throws OperationException, IOException {
		inTransfer = true;
		// Every call after the first sets the remote path to "" and then to the subfolder. The
		// first call keeps the current path and records it, with a trailing "/", as the base used
		// for depth checks.
		if (!firstDirectory) {
			client.setRemotePath("");
			client.setRemotePath(remotePath);
		} else {
			firstDirectory = false;
			remoteBasePath = remotePath;
			if (!Util.endsWith(remoteBasePath, "/", false)) {
				remoteBasePath += "/";
			}
		}

		client.setRemoteFile("");

		// When continueOnError is set, a listing failure is ignored, and the loop below uses
		// whatever entry count the client still reports.
		try {
			client.listDirectory();
		} catch (Exception e) {
			if (!continueOnError) {
				throw ErrorFactory.create("500", Util.errorMessage(e));
			}
		}

		int dirEntryCount = client.getDirEntryCount();
		// The names are copied out before the loop because the recursive calls below run
		// listDirectory again, which replaces the client's entries. Symlinks are left out, so they
		// are never followed or downloaded.
		ArrayList<String[]> entries = new ArrayList<>();
		for (int i = 0; i < dirEntryCount; i++) {
			if (!client.isDirEntrySymlink(i)) {
				String[] pair = {client.getDirEntryName(i), client.isDirEntryDirectory(i) + ""};
				entries.add(pair);
			}
		}

		for (int i = 0; i < entries.size(); i++) {
			String entryName = entries.get(i)[0];
			boolean isDir = Util.toBoolean(entries.get(i)[1], false);
			if (isDotEntry(entryName)) {
				continue;
			}

			String filePath;
			if (Util.endsWith(remotePath, "/", true)) {
				filePath = remotePath + entryName;
			} else {
				filePath = remotePath + "/" + entryName;
			}

			if (isDir) {
				if (!includeSubFolders) {
					continue;
				}

				// A depth of 0 means no limit. Otherwise depth is measured from the base path. For
				// example, with base "/data/" and depth 2, "/data/a" (1 part) is entered but
				// "/data/a/b" (2 parts) is skipped.
				if (depth > 0) {
					int relativeDepth;
					String normalizedPath;
					if (Util.isEqual("/", remoteBasePath)) {
						// When the base is the root, only the leading "/" is removed, because
						// replacing "/" would remove every separator.
						normalizedPath = filePath.substring(1);
					} else {
						normalizedPath = Util.replace(filePath, remoteBasePath, "");
					}

					String[] parts = Util.split(normalizedPath, "/");
					relativeDepth = parts.length;
					if (relativeDepth >= depth) {
						continue;
					}
				}

				// The same localPath is passed down, so files from subfolders are written flat
				// into one local folder.
				downloadFolder(filePath, localPath, overwrite, depth, maxDataLength);
			} else {
				String localFilePath;
				if (Util.endsWith(localPath, "/", true)) {
					localFilePath = localPath + entryName;
				} else {
					localFilePath = localPath + "/" + entryName;
				}

				// Entry names come from the server, and this check rejects any that resolve
				// outside localPath. It runs before the wildcard filter, and the overwrite check
				// only for names the wildcard selects; both throw even with continueOnError.
				if (!isInsideFolder(localPath, localFilePath)) {
					throw ErrorFactory.create("500", "Can not download {0}, it resolves outside of {1}.", entryName, localPath);
				}

				if (!overwrite && Util.fileExists(localFilePath) && (!hasWildcard || Util.matchesWildcard(params.getString("RemoteFile"), entryName))) {
					throw ErrorFactory.create("500",
							"Can not download {0}, it already exists in {1}. " + "Set another LocalFile or set Overwrite parameter to true in order to " + "complete this operation.",
							entryName, localFilePath);
				}

				// With a wildcard, only names that match the RemoteFile pattern are downloaded.
				// Without one, every file in the folder is downloaded.
				if (!hasWildcard || (hasWildcard && Util.matchesWildcard(params.getString("RemoteFile"), entryName))) {
					downloadFile(remotePath, entryName, localFilePath, maxDataLength);
				}
			}
		}
	}

	/**
	 * Compares canonical paths, so ".." segments and links are resolved. The separator is added to
	 * the base so that "/tmp/ab/x" does not count as inside "/tmp/a".
	 */
	private static boolean isInsideFolder(String folder, String filePath) throws IOException {
		String base = new File(folder).getCanonicalPath();
		String target = new File(filePath).getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.startsWith(prefix);
	}

	private void downloadFile(String remotePath, String remoteFile, String localFile, long maxDataLength) throws IOException, OperationException {
		OutputStream fileStream = null;

		try {
			// A caller's stream comes first. With no stream and a local path that has no folder
			// part, the file is held in memory and returned Base64-style through the "filedata"
			// output by Util.encodeBytes.
			boolean loadIntoMemory = (outputStream == null) && Util.isEmpty(Util.directoryOf(localFile));
			if (outputStream != null) {
				fileStream = outputStream;
			} else if (loadIntoMemory) {
				// Download into Memory
				fileStream = new ByteArrayOutputStream();
			} else {
				fileStream = StreamFactory.openOutputStream(params, Util.normalizePath(localFile), 2);
			}

			if (!Util.isEmpty(remotePath)) {
				client.setRemotePath(remotePath);
			}

			client.setDownloadStream(fileStream); // Assign stream to client
			client.setRemoteFile(remoteFile);
			// A value of 0 or less leaves the client's transfer limit unchanged.
			if (maxDataLength > 0L) {
				client.config("TransferredDataLimit=" + maxDataLength);
			}
			client.download();

			String filePath = localFile;
			// Earlier output values are cleared so each committed row only carries this file's
			// values.
			params.getOutput().clear("*");
			params.setOutput("Success", "true");
			params.setOutput("filename", Util.isEmpty(filePath) ? "" : Util.fileName(filePath));
			if (loadIntoMemory) {
				params.setOutput("filedata", Util.encodeBytes(((ByteArrayOutputStream) fileStream).toByteArray()));
			}
			params.commitRow();
		} catch (Exception e) {
			if (fileStream != null) {
				fileStream.close();
			}

			// A "550 File not found" error is always rethrown, even with continueOnError. Before
			// that, the partly created local file is deleted when it was written to disk.
			if (Util.errorMessage(e).contains("550 File not found")) {
				if (outputStream == null && !Util.isEmpty(Util.directoryOf(localFile))) {
					Util.deleteFile(localFile);
				}
				throw new OperationException("500", Util.errorMessage(e));
			}

			// With continueOnError, the failure is logged and recorded as a "Success" false row,
			// and the folder walk goes on to the next entry.
			if (!continueOnError) {
				throw new OperationException("500", Util.errorMessage(e));
			}

			SftpSupport.log("Failed to download file: " + remotePath + "/" + remoteFile, logSink, Util.defaultString(logSetting, ""));
			params.getOutput().clear("*");
			params.setOutput("Success", "false");
			params.setOutput("FileName", remoteFile);
			params.commitRow();
		}
	}

	private void upload() throws OperationException {
		ConnectionContext connection = (ConnectionContext) params.getObject("connection");
		// Upload always needs disk permission, even when the content comes from a stream.
		connection.checkPermission("diskio", "Upload");
		String remotePath = params.getString("RemotePath");
		String remoteFile = Util.trim(params.getString("RemoteFile"));
		String localFile = params.getString("LocalFile");
		String localFolder = params.getString("LocalFolder");
		InputStream stream = (InputStream) params.getObject("stream:content");
		boolean uniqueName = Util.toBoolean(params.getString("StoreUnique"), false);
		SftpSupport.TransferMode uploadMode = SftpSupport.TransferMode.NONE;

		if (!Util.isEmpty(localFile)) {
			uploadMode = SftpSupport.TransferMode.FILE;
		} else if (!Util.isEmpty(localFolder)) {
			uploadMode = SftpSupport.TransferMode.FOLDER;
		} else if (stream != null) {
			uploadMode = SftpSupport.TransferMode.STREAM;
		}

		if (uploadMode == SftpSupport.TransferMode.NONE) {
			throw ErrorFactory.create("500", "LocalFile OR LocalFolder OR Content is required for Upload operation.");
		}

		if (!Util.fileExists(localFile) && uploadMode == SftpSupport.TransferMode.FILE) {
			throw ErrorFactory.create("500", "{0} `{1}` does not exist.", "File", localFile);
		}

		if (!Util.fileExists(localFolder) && uploadMode == SftpSupport.TransferMode.FOLDER) {
			throw ErrorFactory.create("500", "{0} `{1}` does not exist.", "Folder", localFolder);
		}

		try {
			if (uploadMode == SftpSupport.TransferMode.STREAM) {
				this.uploadFileOrStream(null, remotePath, remoteFile, uniqueName, stream);
			} else if (uploadMode == SftpSupport.TransferMode.FILE) {
				this.uploadFile(new File(localFile), remotePath, remoteFile, uniqueName);
			} else {
				// Each file in the folder is uploaded under its own file name into RemotePath.
				// Subfolders are not walked.
				String[] localFiles = Util.listFiles(localFolder, "*.*");
				for (String filePath : localFiles) {
					File file = new File(filePath);
					this.uploadFile(file, remotePath, Util.fileName(filePath), uniqueName);
				}
			}
		} catch (Exception e) {
			// Every failure, including the OperationExceptions thrown by uploadFileOrStream, is
			// rethrown with code "500".
			throw new OperationException("500", Util.errorMessage(e));
		}
	}

	private void uploadFile(File file, String remotePath, String remoteFile, boolean uniqueName) throws OperationException, IOException {
		this.uploadFileOrStream(file, remotePath, remoteFile, uniqueName, null);
	}

	private void uploadFileOrStream(File file, String remotePath, String remoteFile, boolean uniqueName, InputStream stream) throws OperationException, IOException {
		// Unlike download, Overwrite defaults to false here.
		boolean overwrite = Util.toBoolean(params.getString("Overwrite"), false);
		boolean ignoreOverwriteException = Util.toBoolean(params.getString("ignoreoverwriteexceptions"), false);
		InputStream fileStream = null;
		try {
			if (file == null) {
				fileStream = stream;
			} else {
				fileStream = StreamFactory.openInputStream(params, file.toString(), 2);
			}

			if (!Util.isEmpty(remotePath)) {
				client.setRemotePath(remotePath);
			}

			client.setUploadStream(fileStream); // Assign stream to client
			client.setRemoteFile(remoteFile);
			client.setOverwrite(overwrite);

			// StoreUnique is always rejected. The error is caught below, so with
			// ignoreoverwriteexceptions true and Overwrite false it becomes a "Success" false row
			// instead of a failure.
			if (uniqueName) {
				throw new OperationException("500", "SFTP does not support StoreUnique.");
			} else {
				client.upload();
			}

			params.setOutput("Success", "true");
			params.commitRow();
		} catch (Exception e) {
			if (fileStream != null) {
				fileStream.close();
			}

			// A failure is only swallowed when ignoreoverwriteexceptions is true and Overwrite is
			// false. It is then written to the optional log file and reported as a "Success" false
			// row.
			if (!ignoreOverwriteException || overwrite) {
				throw new OperationException("500", Util.errorMessage(e));
			}

			// Log the error without halting execution
			String logFile = params.getString("logfile");
			if (!Util.isEmpty(logFile)) {
				FileLog log = FileLog.forFile(logFile);
				log.write(2, " Error: " + Util.errorMessage(e) + " Stack: " + Util.stackTrace(e));
			}

			params.setOutput("Success", "false");
			params.commitRow();
		}
	}

	@Override
	public String getResult() {
		// Results are returned only as committed output rows.
		return null;
	}

	/**
	 * Done with renameFile: the file is renamed into DestinationPath under its own name. For
	 * example, RemoteFile "/a/b.txt" with DestinationPath "/c" becomes "/c/b.txt". A RemoteFile
	 * without "/" keeps the current remote path, and one directly under root uses "/".
	 */
	private void copy() throws OperationException {
		String destpath = params.getString("DestinationPath");
		// source and destination needs to be different.
		String remotePath = params.getString("RemoteFile");
		String fileName = SftpSupport.getFileName(remotePath);
		int pos = remotePath.lastIndexOf("/");  // NOTE: sftp module works with unix file system only, just '/' needed
		String path = (pos > 0) ? remotePath.substring(0, pos) : pos == 0 ? "/" : client.getRemotePath();
		// The parent path and DestinationPath are compared as exact strings, before a trailing "/"
		// is added to the destination.
		if (Util.isEqual(path, destpath)) {
			throw ErrorFactory.create("500", "The source and destination paths must be different.");
		}

		client.setRemotePath(path); // change working dir.
		client.setRemoteFile(fileName); // set remote file
		if (!Util.endsWith(destpath, "/", true)) {  // NOTE: sftp module works with unix file system only, just '/' needed
			destpath += "/";
		}

		String destFile = destpath + fileName; // set destination file name.
		client.renameFile(destFile);
		params.setOutput("Success", "true");
		params.commitRow();
	}

	private void rename() throws OperationException {
		String remotePath = params.getString("RemoteFile");
		String newFileName = params.getString("NewFileName");
		// NewFileName may only be a bare name; any "/" in it is rejected with code "400".
		boolean isWithPath = !Util.isEmpty(newFileName) && newFileName.lastIndexOf("/") > -1;
		if (isWithPath) {
			throw ErrorFactory.create("400", "New File name must not include path.");
		}

		// NOTE: sftp module works with unix file system only, just '/' needed
		int pos = remotePath.lastIndexOf("/");
		// A path directly under the root, such as "/a.txt", uses "/" as its folder. A RemoteFile
		// without "/" keeps the client's current remote path.
		if (pos > -1) {
			String path = (pos > 0) ? remotePath.substring(0, pos) : "/";
			client.setRemotePath(path);
		}

		String fileName = SftpSupport.getFileName(remotePath);
		client.setRemoteFile(fileName);
		client.renameFile(newFileName);
		params.setOutput("Success", "true");
		params.commitRow();
	}

	private void delete() throws OperationException {
		String remotePath = params.getString("RemoteFile");
		hasWildcard = Util.contains(remotePath, "*", false);

		// An empty RemoteFile has no wildcard, so deleteFiles removes every file in the current
		// remote folder.
		if (hasWildcard || Util.isEmpty(remotePath)) {
			deleteFiles(remotePath);
		} else {
			client.deleteFile(remotePath);
			params.setOutput("Success", "true");
			params.setOutput("FileName", remotePath);
			params.commitRow();
		}
	}

	private void deleteFiles(String filePattern) throws OperationException {
		ArrayList<String> deleteFolders = new ArrayList<String>();
		inTransfer = true;
		// inTransfer stays set so this listing writes no rows through onDirList.
		client.listDirectory(); // get directory list for current folder

		for (int i = 0; i < client.getDirEntryCount(); i++) {
			if (!client.isDirEntrySymlink(i)) {
				if (client.isDirEntryDirectory(i)) {
					if (Util.toBoolean(params.getString("IncludeSubFolders"), false)) {
						String workingDir = client.getRemotePath();
						// Subfolder paths are built from the working folder and saved instead of
						// visited at once, because visiting changes the client's remote path and
						// listing while this loop still reads them.
						String path = workingDir + (Util.endsWith(workingDir, "/", false) ? client.getDirEntryName(i) : "/" + client.getDirEntryName(i));
						// skip current and parent directory entries
						if (!Util.isEqual(".", client.getDirEntryName(i)) && !Util.isEqual("..", client.getDirEntryName(i))) {
							deleteFolders.add(path);
						}
					}
				} else if (!hasWildcard || Util.matchesWildcard(filePattern, client.getDirEntryName(i))) {
					// Each deleted file gets its own row whose "FileName" is the full remote path.
					client.deleteFile(client.getDirEntryName(i));
					//Delete was success
					params.setOutput("Success", "true");
					params.setOutput("FileName", client.getRemotePath() + (Util.endsWith(client.getRemotePath(), "/", false) ? "" : "/") + client.getDirEntryName(i));
					params.commitRow();
				}
			}
		}

		// Subfolders are visited after the current folder is done and filtered with the same
		// pattern. Only their files are deleted; the folders themselves stay.
		if (deleteFolders.size() > 0) {
			for (int i = 0; i < deleteFolders.size(); i++) {
				client.setRemotePath(deleteFolders.get(i));
				deleteFiles(filePattern);
			}
		}
	}

	@Override
	public void onConnected(int statusID, String status) {
	}

	@Override
	public void onConnectionStatus(String request, int responseCode, String responseDescription) {
	}

	@Override
	public void onDirList(String directoryName, String entryName, boolean isDirectory, long fileSize, String fileDate, boolean isHidden) {
		// The limit check runs before the reporting filters below, so dot, hidden and in-transfer
		// entries also count. For example, with queryLimit 2, the second counted entry sets
		// limitReached and interrupts the listing, and any later callback returns here.
		if (queryLimit > 0) {
			if (!hasDirectoryCriteria || (Util.isEqual("" + isDirectory, directoryCriteria))) {
				++entryCount;
			}

			if (limitReached) {
				return;
			}

			if (entryCount >= queryLimit) {
				limitReached = true;
				client.interrupt();
			}
		}

		// Dot entries, entries flagged hidden, entries listed during a transfer, and (when
		// includeHiddenFiles is false) names starting with "." are not reported.
		if (isDotEntry(entryName) || isHidden || inTransfer || (!includeHiddenFiles && Util.startsWith(entryName, ".", false))) {
			// skip entries that are not reported
			return;
		}
		SftpSupport.log("Directory Entry:" + directoryName + "; Filename:" + entryName + ";IsDirectory:" + isDirectory + ";FileSize:" + fileSize + ";LastModified: " + fileDate, logSink, Util.defaultString(logSetting, ""));

		try {
			if (operation.equals(SftpSupport.OP_LIST_DIRECTORIES)) {
				if (isDirectory) {
					params.setOutput("OutputName", entryName);
					params.setOutput("FilePath", SftpSupport.combinePath(entryName, client.getRemotePath()));
					params.commitRow();
				}
			} else {
				String workingDirectory = client.getRemotePath();
				String entryPath = workingDirectory + (workingDirectory.endsWith("/") ? entryName : "/" + entryName);
				// directoryName is split on spaces as a long listing line: token 0 holds the
				// permissions, token 2 the owner and token 3 the group.
				String[] longListFormat = Util.tokenize(directoryName, true, " ");
				params.setOutput("Filename", entryName);
				params.setOutput("IsDirectory", "" + isDirectory);
				params.setOutput("Filesize", fileSize + "");
				params.setOutput("LastModified", fileDate);
				params.setOutput("FilePath", entryPath);

				params.setOutput("Permissions", longListFormat[0]);
				params.setOutput("Owner", longListFormat[2]);
				params.setOutput("OwnerId", client.config("AttrOwnerId"));
				params.setOutput("Group", longListFormat[3]);
				params.setOutput("GroupId", client.config("AttrGroupId"));
				params.commitRow();
			}
		} catch (OperationException e) {
			// An exception cannot be thrown out of the callback, so it is stored here and execute
			// throws it after cleanup.
			pendingError = e;
		}
	}

	private static boolean isDotEntry(String entryName) {
		return entryName.equals(".") || entryName.equals("..");
	}

	@Override
	public void onDisconnected(int transferType, String textTransferMode) {
	}

	@Override
	public void onStartTransfer(int transferType, String host, String direction) {
	}

	@Override
	public void onEndTransfer(int transferType, String localFile, String remoteFile, String currentRemoteFile) {
	}

	@Override
	public void onLog(int logLevel, String message, String logType) {
		// Log events are dropped when no log sink is set.
		if (logSink != null) {
			logSink.log(SftpSupport.toLogLevel(logLevel), LogConfig.Setting.parse(Util.defaultString(logSetting, "")), message);
		}
	}

	@Override
	public void onCustomAuth(String[] listing) {
	}

	@Override
	public void onKeyboardInteractive(String name, String instructions, String prompt, String[] responses, boolean echo) {
	}

	@Override
	public void onServerAuthentication(byte[] publicKey, String algorithm, String fingerprint, String serverHostname, String documentation, String fingerprintType, boolean[] accept) {
	}

	@Override
	public void onStatus(String statusMessage) {
		SftpSupport.log("SSH Status:" + statusMessage, logSink, Util.defaultString(logSetting, ""));
	}

	@Override
	public void onError(int level, String description, String message) {
	}

	@Override
	public void onTransfer(int level, String direction, String message, long remoteChannel, int localChannel, byte[] data, boolean[] cancel) {
	}
}
