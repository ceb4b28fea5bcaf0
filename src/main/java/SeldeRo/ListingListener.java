/*
 * Receives each listed entry with its parsed fields, and status reports with a code and the
 * operation name. FtpTransferClient.listEntries produces the entries.
 */
package SeldeRo;

/**
 * Receives the entries of an FTP listing.
 */
public interface ListingListener {

    /**
     * @param entry        the entry as a Unix-style long line (permissions, links, owner, group, ...)
     * @param lastModified LIST: the line's own date text; MLSD: the modify fact (yyyyMMddHHmmss)
     */
    void onEntry(String entry, String filename, boolean isDirectory, long fileSize, String lastModified);

    void onStatus(String status, int code, String operation);
}
