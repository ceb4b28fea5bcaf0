/*
 * Holds the operation-name constants, the default file-time pattern, and small path and logging
 * helpers.
 */
package SeldeRo;

/**
 * Operation names, constants and helpers of the SFTP operations; the FTP operations share the
 * helpers.
 */
public final class SftpSupport {
	public static final String OP_MAKE_DIRECTORY = "MakeDirectory";
	public static final String OP_DELETE_FILE = "DeleteFile";
	public static final String OP_REMOVE_DIRECTORY = "RemoveDirectory";
	public static final String OP_RENAME = "Rename";
	public static final String OP_LIST_DIRECTORIES = "ListDirectories";
	public static final String OP_LIST_FILES = "ListFiles";
	public static final String OP_SEND_COMMAND = "SendCommand";
	public static final String OP_DOWNLOAD = "Download";
	public static final String OP_UPLOAD = "Upload";
	public static final String OP_COPY = "Copy";
	public static final String OP_RENAME_FILE = "RenameFile";
	public static final String OP_DELETE_FILES = "DeleteFiles";
	public static final String OP_CONNECT = "Connect";
	/**
	 * SimpleDateFormat pattern: four-digit year, month, day, then 24-hour time with seconds.
	 */
	public static final String FILETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	public enum TransferMode {
		NONE, FILE, FOLDER, STREAM
	}

	private SftpSupport() {
	}

	public static String getFileName(String path) {
		return Util.fileName(path);
	}

	/**
	 * @return the name in the remote folder, joined with '/'.
	 */
	public static String combinePath(String name, String directory) {
		// ("a.txt", "/docs") and ("a.txt", "/docs/") both give "/docs/a.txt", and a null or empty
		// folder returns the name alone. The name comes first, unlike in Util.combinePath.
		if (Util.isEmpty(directory)) {
			return name;
		}
		return directory.endsWith("/") ? directory + name : directory + "/" + name;
	}

	/**
	 * Logs the text at Info; nothing when the sink is null.
	 */
	public static void log(String text, FileLog sink, String setting) {
		if (sink != null) {
			// Always logs at level 2, and the setting text is parsed on every call.
			sink.log(2, LogConfig.Setting.parse(setting), text);
		}
	}

	/**
	 * @return the FileLog level of an SFTP client's log level (1 Info, 2 Verbose, 3 Debug).
	 */
	public static int toLogLevel(int clientLevel) {
		// Shifts the level up by one, so client level 2 becomes 3.
		return clientLevel + 1;
	}
}
