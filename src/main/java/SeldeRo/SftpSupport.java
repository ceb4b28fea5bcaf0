package SeldeRo;

/**
 * Operation names, constants and helpers of the SFTP operations; the FTP operations share the
 * helpers.
 */
public final class SftpSupport {

	private SftpSupport() {
	}

	public static String getFileName(String path) {
		return Util.fileName(path);
	}

	/**
	 * @return the name in the remote folder, joined with '/'.
	 */
	public static String combinePath(String name, String directory) {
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
			sink.log(2, LogConfig.Setting.parse(setting), text);
		}
	}
}
