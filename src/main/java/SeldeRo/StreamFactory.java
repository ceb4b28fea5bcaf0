/*
 * Opens local files for transfers and creates missing parent folders before writing.
 */
package SeldeRo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens local files for transfers.
 */
public final class StreamFactory {

	private StreamFactory() {
	}

	/**
	 * Opens the local file for writing, creating its missing parent folders.
	 */
	public static OutputStream openOutputStream(OperationParams params, String path, int mode) throws IOException {
		// Resolving to an absolute path first gives a plain name like "a.txt" the working folder
		// as its parent; the bare relative File would report no parent.
		File parent = new File(path).getAbsoluteFile().getParentFile();
		if (parent != null) {
			// A failure to create folders is not reported here; it shows up as the
			// FileOutputStream error.
			parent.mkdirs();
		}
		// An existing file is truncated.
		return new FileOutputStream(path);
	}

	public static InputStream openInputStream(OperationParams params, String path, int mode) throws IOException {
		return new FileInputStream(path);
	}
}
