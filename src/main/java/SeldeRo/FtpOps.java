/*
 * Collects the FTP operation names, a date pattern and a listing target enum. Helpers map the
 * TransferMode input to a commons-net file type. Logging and path handling go to SftpSupport, so
 * FTP and SFTP use one implementation of each.
 */
package SeldeRo;

import org.apache.commons.net.ftp.FTP;

/**
 * Operation names, constants and helpers of the FTP operations.
 */
public final class FtpOps {

    public static final String REMOVE_DIRECTORY = "RemoveDirectory";
    public static final String DELETE_FILE = "DeleteFile";
    public static final String MAKE_DIRECTORY = "MakeDirectory";
    public static final String RENAME = "Rename";
    public static final String LIST_DIRECTORIES = "ListDirectories";
    public static final String LIST_FILES = "ListFiles";
    public static final String COMMAND = "SendCommand";
    public static final String DOWNLOAD = "Download";
    public static final String UPLOAD = "Upload";
    public static final String PARENT_DIRECTORY = "ParentDirectory";
    public static final String MOVE = "Move";
    public static final String RENAME_FILE = "RenameFile";
    public static final String DELETE = "Delete";
    /**
     * Same pattern as FileLog's line timestamps.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public enum Target {
        NONE, FILE, FOLDER, STREAM
    }

    private FtpOps() {
    }

    /**
     * @return the FTP file type of the input TransferMode: ASCII, else binary.
     */
    public static int transferSettings(OperationParams params) {
        // Only "ASCII", in any case, selects ASCII. A missing value or any other text, such as
        // "Binary", gives binary.
        return "ASCII".equalsIgnoreCase(params.getString("TransferMode")) ? FTP.ASCII_FILE_TYPE : FTP.BINARY_FILE_TYPE;
    }

    public static void log(String text, FileLog sink, String setting) {
        SftpSupport.log(text, sink, setting);
    }

    /**
     * Arguments go in the order name, then directory.
     */
    public static String filePath(String name, String directory) {
        return SftpSupport.combinePath(name, directory);
    }

    public static String fileName(String path) {
        return SftpSupport.getFileName(path);
    }
}
