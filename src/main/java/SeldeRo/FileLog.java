/*
 * Appends timestamped lines to a log file, opening and closing the file on every write. log
 * filters by the configured level, and write writes unconditionally.
 */
package SeldeRo;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A text log file; each line is timestamped.
 */
public class FileLog {
	private final String path;

	private FileLog(String path) {
		this.path = path;
	}

	public static FileLog forFile(String path) {
		return new FileLog(path);
	}

	/**
	 * Appends a line at the given level (1 Error to 4 Debug).
	 */
	public void write(int level, String text) {
		// Opening in append mode for every line keeps earlier lines and leaves no file handle open
		// between writes.
		try (Writer writer = new FileWriter(path, true)) {
			// The level indexes Setting.values(), so it must be 0 to 4. Level 1 prints "[ERROR]".
			// The timestamp uses the JVM's default time zone.
			writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " [" + LogConfig.Setting.values()[level] + "] " + text + System.lineSeparator());
		} catch (IOException e) {
			// Write failures become an unchecked OperationException with code "500".
			throw new OperationException("500", Util.errorMessage(e));
		}
	}

	/**
	 * Writes the line when the setting admits its level.
	 */
	public void log(int level, LogConfig.Setting setting, String text) {
		// For example, with INFO, levels 1 and 2 are written and levels 3 and 4 are dropped.
		if (setting.admits(level)) {
			write(level, text);
		}
	}
}
