/*
 * Wraps one commons-net FTPClient for a session. Every server call goes through run, which
 * connects and logs in on demand, enters passive mode and turns false or null results into
 * CommandException with the reply code. State for one operation, such as the selected file, the
 * streams, the options and the listener, is set by setters before the transfer methods and cleared
 * by finish. The connection, the current folder and the last listing remain. Protocol traffic is
 * forwarded to the current listener through a listener registered once in the constructor.
 */
package SeldeRo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import org.apache.commons.net.ProtocolCommandEvent;
import org.apache.commons.net.ProtocolCommandListener;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

/**
 * FTP client over commons-net's FTPClient. It connects on first use, in passive mode, with its
 * connection's host, port, user and password, and keeps the connection and the current folder
 * across operations. A refused command throws CommandException with the reply code and text.
 */
public class FtpTransferClient {

    /**
     * Lets each public method pass one FTPClient action to run. run adds the connecting and the
     * refusal handling.
     */
    private interface FtpCall {
        Object run(FTPClient ftp) throws IOException;
    }

    private final FtpConnection connection;
    private final FTPClient ftp = new FTPClient();
    private final Map<String, String> options = new HashMap<>();
    /**
     * Holds the last successful listing, which entryCount, entryName and isDirectory read by
     * index.
     */
    private final List<FTPFile> entries = new ArrayList<>();
    private ReplyListener listener;
    private String selectedFile;
    private OutputStream output;
    private InputStream input;
    /**
     * Defaults to true. finish does not reset it, so a value set for one operation stays for later
     * ones.
     */
    private boolean overwrite = true;

    public FtpTransferClient(FtpConnection connection) {
        this.connection = connection;
        // The callback reads the listener field each time it fires, so setListener and finish take
        // effect without registering again. Sent commands are reported with code 0 and replies
        // with their reply code.
        ftp.addProtocolCommandListener(new ProtocolCommandListener() {
            @Override
            public void protocolCommandSent(ProtocolCommandEvent event) {
                if (listener != null)
                    listener.onReply(0, event.getMessage().trim());
            }

            @Override
            public void protocolReplyReceived(ProtocolCommandEvent event) {
                if (listener != null)
                    listener.onReply(event.getReplyCode(), event.getMessage().trim());
            }
        });
    }

    /**
     * Runs the call on the connected client; a false or null result is a refusal.
     */
    private Object run(FtpCall call) throws CommandException {
        try {
            // This connects lazily, on the first call or after the link is lost, and logs in with
            // the connection's credentials.
            if (!ftp.isConnected()) {
                ftp.connect(connection.getHost(), connection.getPort());
                if (!ftp.login(connection.getUser(), connection.getPassword())) {
                    // The exception is built before disconnect, so it carries the login reply's
                    // code and text.
                    CommandException refused = new CommandException(ftp.getReplyCode() + "", reply());
                    ftp.disconnect();
                    throw refused;
                }
                // Passive mode is a client-side setting, so it is set again after every new
                // connection.
                ftp.enterLocalPassiveMode();
            }
            Object result = call.run(ftp);
            // Some FTPClient methods signal refusal by returning false, and printWorkingDirectory
            // signals it with null. Either way the last reply code becomes the error code, for
            // example "550".
            if (result == null || Boolean.FALSE.equals(result))
                throw new CommandException(ftp.getReplyCode() + "", reply());
            return result;
        } catch (IOException e) {
            // CommandException thrown inside a call, as store does, is unchecked, so this catch
            // lets it through unchanged. Only I/O failures become "500".
            throw new CommandException("500", Util.errorMessage(e));
        }
    }

    void setListener(ReplyListener listener) {
        this.listener = listener;
    }

    public String currentDirectory() throws CommandException {
        return (String) run(FTPClient::printWorkingDirectory);
    }

    public void changeDirectory(String path) throws CommandException {
        run(f -> f.changeWorkingDirectory(path));
    }

    public void changeToParent() throws CommandException {
        run(FTPClient::changeToParentDirectory);
    }

    public void makeDirectory(String name) throws CommandException {
        run(f -> f.makeDirectory(name));
    }

    public void removeDirectory(String name) throws CommandException {
        run(f -> f.removeDirectory(name));
    }

    public void deleteFile(String name) throws CommandException {
        run(f -> f.deleteFile(name));
    }

    /**
     * Selects the remote file of the next rename, retrieve or store.
     */
    public void selectFile(String name) {
        this.selectedFile = name;
    }

    public void renameTo(String newName) throws CommandException {
        // Uses the name from selectFile, so selectFile must come first.
        run(f -> f.rename(selectedFile, newName));
    }

    /**
     * Lists the current folder, through MLSD when the option UseMLSD is true, else LIST. Each entry
     * but "." and ".." goes to the listener and is kept for entryCount, entryName and isDirectory.
     */
    public void listEntries() throws CommandException {
        // The option key is case-sensitive, as addOption stores it. Only the value "true", in any
        // case, selects MLSD.
        boolean mlsd = "true".equalsIgnoreCase(options.get("UseMLSD"));
        FTPFile[] files = (FTPFile[]) run(f -> mlsd ? f.mlistDir() : f.listFiles());
        // The list is cleared only after the server call succeeds, so a refused listing keeps the
        // previous entries.
        entries.clear();
        for (FTPFile file : files) {
            if (file.getName().equals(".") || file.getName().equals(".."))
                continue;
            entries.add(file);
            if (listener == null)
                continue;
            if (mlsd) {
                SimpleDateFormat modify = new SimpleDateFormat("yyyyMMddHHmmss");
                modify.setTimeZone(TimeZone.getTimeZone("UTC"));
                String lastModified = modify.format(file.getTimestamp().getTime());
                listener.onEntry(longLine(file, lastModified), file.getName(), file.isDirectory(), file.getSize(), lastModified);
            } else {
                // The raw line is split into at most 9 fields, so a name containing spaces stays
                // whole in the last field. For "-rw-r--r-- 1 u g 1234 Mar 5 12:00 a.txt", fields 5
                // to 7 are "Mar", "5" and "12:00", giving "Mar  5 12:00" because the day is padded
                // to width 2. A line with fewer fields gives an empty date.
                String[] fields = file.getRawListing().trim().split("\\s+", 9);
                listener.onEntry(file.getRawListing(), file.getName(), file.isDirectory(), file.getSize(),
                        fields.length < 9 ? "" : String.format("%s %2s %s", fields[5], fields[6], fields[7]));
            }
        }
    }

    /**
     * @return a Unix-style long line built from the MLSD facts, "-" for a missing owner or group.
     */
    private static String longLine(FTPFile file, String lastModified) {
        StringBuilder line = new StringBuilder(file.isDirectory() ? "d" : "-");
        // Access runs from user to world and permission from read to execute, with constant values
        // 0 to 2. "rwx".charAt(permission) therefore supplies each letter, so a folder with full
        // owner access and read and execute for the others gives "drwxr-xr-x".
        for (int access = FTPFile.USER_ACCESS; access <= FTPFile.WORLD_ACCESS; access++)
            for (int permission = FTPFile.READ_PERMISSION; permission <= FTPFile.EXECUTE_PERMISSION; permission++)
                line.append(file.hasPermission(access, permission) ? "rwx".charAt(permission) : '-');
        // MLSD gives no link count, so a count below 1 is shown as 1.
        return line + " " + Math.max(file.getHardLinkCount(), 1) + " " + (Util.isEmpty(file.getUser()) ? "-" : file.getUser()) + " "
                + (Util.isEmpty(file.getGroup()) ? "-" : file.getGroup()) + " " + file.getSize() + " " + lastModified + " " + file.getName();
    }

    public int entryCount() {
        return entries.size();
    }

    /**
     * The index must be from 0 to entryCount() - 1 of the last listing.
     */
    public String entryName(int index) {
        return entries.get(index).getName();
    }

    public boolean isDirectory(int index) {
        return entries.get(index).isDirectory();
    }

    /**
     * Adds an option given as "Name=Value".
     */
    public void addOption(String option) {
        // The text splits at the first '=', so "UseMLSD=true" stores key "UseMLSD" and value
        // "true", and a value may itself contain '='. Text without '=' makes substring(0, -1)
        // throw.
        int index = option.indexOf('=');
        options.put(option.substring(0, index), option.substring(index + 1));
    }

    /**
     * @param fileType the FTP file type of the next transfers
     */
    public void applySettings(int fileType) throws CommandException {
        // Going through run, this also connects when needed. FtpOps.transferSettings supplies the
        // value.
        run(f -> f.setFileType(fileType));
    }

    public void setOutput(OutputStream output) {
        this.output = output;
    }

    /**
     * Downloads the selected file into the output stream, then closes the stream.
     */
    public void retrieve() throws CommandException, IOException {
        try {
            // Preconditions: selectFile and setOutput have been called.
            run(f -> f.retrieveFile(selectedFile, output));
        } catch (CommandException e) {
            // Only a 550 reply is reworded to name the file. Other codes pass through as they are.
            if (e.getCode().equals("550"))
                throw new CommandException("550", "550 File not found: " + selectedFile);
            throw e;
        } finally {
            // The stream is closed even when the download fails.
            output.close();
        }
    }

    public void setInput(InputStream input) {
        this.input = input;
    }

    public void setOverwrite(boolean overwrite) {
        this.overwrite = overwrite;
    }

    /**
     * Uploads the input stream as the selected file, then closes the stream. Without overwrite, an
     * existing file is refused.
     */
    public void store() throws CommandException, IOException {
        try {
            run(f -> {
                // The SIZE reply decides whether the file exists: a non-null size means it does.
                // The refusal is thrown inside the call with code "550", and the input is still
                // closed below.
                if (!overwrite && f.getSize(selectedFile) != null)
                    throw new CommandException("550", "File " + selectedFile + " already exists.");
                return f.storeFile(selectedFile, input);
            });
        } finally {
            input.close();
        }
    }

    /**
     * Uploads the input stream under a name the server makes unique, then closes the stream; reply()
     * then holds the server's reply naming the stored file.
     */
    public void storeUnique() throws CommandException, IOException {
        try {
            // Without a selected file, the server picks the whole name. Otherwise the selected
            // name is passed along.
            run(f -> Util.isEmpty(selectedFile) ? f.storeUniqueFile(input) : f.storeUniqueFile(selectedFile, input));
        } finally {
            input.close();
        }
    }

    /**
     * Sends a command line as it is; a reply of 400 or more is a refusal.
     */
    public void sendCommand(String command) throws CommandException {
        // sendCommand returns the reply code. A reply of 257 gives true and is accepted, while 550
        // gives false, which run reports with that code.
        run(f -> f.sendCommand(command) < 400);
    }

    /**
     * @return the text of the last reply.
     */
    public String reply() {
        // For multi-line replies this holds all lines. Trimming removes the trailing line break.
        return ftp.getReplyString() == null ? "" : ftp.getReplyString().trim();
    }

    /**
     * Drops this operation's state: the selected file, the streams, the options and the listener.
     */
    public void finish() {
        // The connection, the current folder, the last listing and the overwrite flag are kept, so
        // the next operation reuses them.
        selectedFile = null;
        output = null;
        input = null;
        options.clear();
        listener = null;
    }
}
