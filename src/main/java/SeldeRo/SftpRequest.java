/*
 * Defaults: no overwrite, a limit of 0 that means no limit, the default time format, and not
 * interrupted.
 */
package SeldeRo;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Plain holder of the settings of an SFTP client's current operation.
 */
class SftpRequest {
	String file;
	OutputStream downloadStream;
	InputStream uploadStream;
	boolean overwrite;
	long limit;
	String timeFormat = SftpSupport.FILETIME_FORMAT;
	boolean interrupted;
}
