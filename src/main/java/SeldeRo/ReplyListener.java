/*
 * Callback contract for an FTP client: it extends ListingListener with hooks for reply codes,
 * reply text, raw bytes, messages, status counts and data.
 */
package SeldeRo;

/**
 * Receives an FTP client's events: the listing entries, and onReply for each command it sends and
 * each reply it receives. The other callbacks are declared only.
 */
public interface ReplyListener extends ListingListener {

    void onReplyCode(int code);

    void onReplyText(int code, String message);

    void onReply(int code, String message);

    void onBytes(byte[] bytes, String caption, String host, String path, boolean[] argument);

    void onMessage(String message);

    void onStatus(int bytesCount);

    void onData(int commandCode, long length, int bytesCount, byte[] bytes);
}
