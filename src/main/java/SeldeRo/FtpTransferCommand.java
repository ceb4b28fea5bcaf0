/*
 * Runs one remote FTP operation chosen by the "operation" parameter, such as listing, download,
 * upload, move, rename, delete, directory changes or a raw command, and writes results back to the
 * session as committed rows. The command registers itself as the client's listing and reply
 * listener, so listEntries calls come back through onEntry, and server replies come back through
 * onReply for logging. Fields carry state from execute into those callbacks: the operation, the
 * MLSD flag, the directory used to build paths, and a flag that mutes listing output during
 * multi-file downloads. Because a callback cannot throw, an error raised while writing a listing
 * row is stored and rethrown after the operation finishes.
 */
package SeldeRo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/*
 *  Download, Upload, Move, Delete, List Entries command handler. 
 */
public class FtpTransferCommand extends BaseCommand implements ListingListener , ReplyListener  {

    /**
     * Remote directory used to build FilePath values; captured in execute and updated whenever a
     * transfer changes directory.
     */
    private String workingDirectory = "";
    private String operation = "";
    /**
     * Holds the last CommandException caught inside onEntry, since the listener cannot propagate
     * it; execute rethrows it as a 500 error.
     */
    private CommandException pendingError = null;
    /**
     * When true, onEntry expects a 14-digit MLSD timestamp rather than a Unix-style date.
     */
    private boolean useMlsd = false; 
    /**
     * Taken once per execute so that every listing entry in the same run infers its missing year
     * against the same clock.
     */
    private DateTime currentTime = null;
    /**
     * Set only while downloadDirectory runs, so the listings it makes for navigation do not emit
     * rows through onEntry.
     */
    private boolean multiFileTransfer = false;
    /**
     * Caller-supplied stream from "stream:FileStream"; when present, a single-file download writes
     * into it instead of a file or memory.
     */
    private java.io.OutputStream outputStream; 

    @Override
    public void execute(CommandParams cmd) throws CommandException {

        initialize(cmd);

        currentTime = DateTime.now();
        // Registers this object for callbacks before any client call, so listing entries and
        // replies from the operation below reach onEntry and onReply.
        this.attach(this);

        workingDirectory = client.currentDirectory();

        this.operation = cmd.get("operation");
        this.useMlsd = Util.parseBoolean(cmd.get("UseMLSD"), false);

        // Operations are compared with equals, so an unknown name falls through every branch and
        // only finish runs; a null operation throws NullPointerException here.
        if (this.operation.equals(FtpOps.REMOVE_DIRECTORY))
            client.removeDirectory(session.getString("Filename"));
        else if (this.operation.equals(FtpOps.DELETE_FILE))
            client.deleteFile(session.getString("Filename"));
        else if (this.operation.equals(FtpOps.MAKE_DIRECTORY))
            client.makeDirectory(session.getString("filename"));
        else if (this.operation.equals(FtpOps.RENAME)) {
            // A rename is two steps: the source must be selected before renameTo names the target.
            client.selectFile(session.getString("oldfilename"));
            client.renameTo(session.getString("newfilename"));
        } else if (this.operation.equals(FtpOps.LIST_DIRECTORIES)) {
            client.listEntries();
        } else if (this.operation.equals(FtpOps.LIST_FILES)) {
            // Only file listings pass the MLSD choice to the client, and onEntry reformats
            // timestamps to match.
            client.addOption("UseMLSD=" + this.useMlsd);
            client.listEntries();
        } else if (this.operation.equals(FtpOps.COMMAND)) {
            client.sendCommand(session.getString("command"));
            // The raw command's reply text is returned as a single Response row.
            session.response().setMask("*");
            session.setField("Response", client.reply());
            session.commit();
        } else if (this.operation.equals(FtpOps.DOWNLOAD)) {
            download();
        } else if (this.operation.equals(FtpOps.UPLOAD)) {
            upload();
        } else if (this.operation.equals(FtpOps.PARENT_DIRECTORY)) {
            client.changeToParent();
        } else if (this.operation.equals(FtpOps.MOVE))
            moveFile();
        else if (this.operation.equals(FtpOps.RENAME_FILE))
            renameFile();
        else if (operation.equals(FtpOps.DELETE))
            deleteFile();


        // The client is finished in both paths, but a listing error is reported only after the
        // whole operation has run.
        if (this.pendingError != null) {
            client.finish();
            throw new CommandException("500", Util.errorMessage(this.pendingError));
        }

        client.finish();


    }

    
    /************ Download Operation  *****************************************************************************/
    private void download() throws CommandException {

        // Picks one of two modes. FILE mode applies when a local or remote file name is given and
        // RemoteFile has no '*'. FOLDER mode applies otherwise, provided RemotePath is set. For
        // example, RemoteFile "report.csv" gives FILE mode, while RemoteFile "*.csv" with
        // RemotePath "/in" gives FOLDER mode.
        FtpConnection connection = (FtpConnection) session.getObject("connection");
        // Download defaults to overwriting, whereas upload defaults to false.
        boolean overwrite = Util.parseBoolean(session.getString("Overwrite"), true);
        String remoteFile = session.getString("RemoteFile");
        String remotePath = session.getString("RemotePath");
        String localFile = session.getString("LocalFile");
        String localPath = session.getString("LocalPath");

        // The disk permission is checked only when writing to a local folder; stream and in-memory
        // downloads skip it.
        if (!Util.isEmpty(localPath))
            connection.checkPermission("diskio", "Download");

        boolean hasWildcard = Util.contains(remoteFile, "*", true);
        boolean includeSubFolders = Util.parseBoolean(session.getString("IncludeSubFolders"), false);
        FtpOps.Target target = FtpOps.Target.NONE;

        this.outputStream = (java.io.OutputStream) session.getObject("stream:FileStream");
        // LocalFile overrides the remote name for the saved copy; otherwise the remote name is
        // reused.
        String defaultFile = Util.isEmpty(localFile) ? remoteFile : localFile;

        if (!Util.isEmpty(defaultFile) && !hasWildcard) 
            target = FtpOps.Target.FILE;
        else if (!Util.isEmpty(remotePath)) 
            target = FtpOps.Target.FOLDER;

        if (target == FtpOps.Target.NONE) {
            throw CommandErrors.create("500", "Invalid remote paths.");
        }
        
        try {
            
            if (target == FtpOps.Target.FILE) {
                String outputFile = Util.combinePath(localPath, defaultFile);

                // The exists check runs only when LocalPath is set, because without it the file
                // goes to memory or a stream, not to disk.
                if (!overwrite && !Util.isEmpty(localPath) && Util.exists(outputFile))
                    throw CommandErrors.create("500", "Can not download {0}, it already exists in {1}. Set another LocalFile or set Overwrite parameter to true in order to complete this operation.", defaultFile, outputFile);

                downloadFile(remotePath, remoteFile, outputFile);
            } else {
                // A single caller stream cannot hold several files, and several files need a
                // folder to go into, so FOLDER mode requires no stream and a LocalPath.
                if (this.outputStream != null)
                    throw CommandErrors.create("500", "Stream is not supported for multiple file download.");
            
                if (Util.isEmpty(localPath))
                    throw CommandErrors.create("500", "LocalPath is required to download more than a file.");
                
                this.multiFileTransfer = true;
                // The walk starts from the directory captured in execute.
                downloadDirectory(overwrite, includeSubFolders, hasWildcard, this.workingDirectory);
            }

        } catch (IOException ex) {
            throw new CommandException("500", Util.errorMessage(ex));
        } finally {
            // Cleared in finally so that later listings in the same command emit rows again, even
            // after a failure.
            if (this.multiFileTransfer)
                this.multiFileTransfer = false;
        }

    }

  

    /**
     * Walks one remote directory and, when includeSubFolders is set, recurses depth-first into
     * child directories. Files are saved flat into LocalPath under their entry names. With a
     * wildcard, only names matching RemoteFile are fetched.
     */
    private void downloadDirectory(boolean overwrite, boolean includeSubFolders, boolean hasWildcard, String remotePath) throws CommandException {
        client.changeDirectory(remotePath);
        client.listEntries();        
        
        // The count comes from the first listing and bounds the loop, while entry i is read from a
        // fresh listing on each pass.
        int count = client.entryCount();

        for (int i = 0; i < count; i++) {
            // A recursive call or a download changes the client's directory and replaces its
            // listing, so each pass re-enters remotePath and relists before index i is used.
            client.changeDirectory(remotePath);
            client.listEntries();

            if (client.isDirectory(i)) {
                // Adds a trailing '/' only when missing, so "/a" and "/a/" both give "/a/child".
                String childPath = Util.endsWith(client.currentDirectory(), "/", true) ? client.currentDirectory() : client.currentDirectory() + "/";
                if (includeSubFolders) 
                    downloadDirectory(overwrite, includeSubFolders, hasWildcard, childPath + client.entryName(i));
            } else {
                try {
                    String localFile = Util.combinePath(session.getString("LocalPath"), client.entryName(i));
                    // Canonical paths catch entry names that climb out of LocalPath; an entry
                    // "../x" under LocalPath "/tmp/out" resolves to "/tmp/x" and is rejected.
                    if (!isInsideFolder(session.getString("LocalPath"), localFile))
                        throw CommandErrors.create("500", "Can not download {0}, it resolves outside of {1}.", client.entryName(i), session.getString("LocalPath"));
                    // With a wildcard, an existing local file blocks only entries that would
                    // actually be downloaded; non-matching names are ignored.
                    if (!overwrite && Util.exists(localFile) && (!hasWildcard || Util.matchesName(session.getString("RemoteFile"), client.entryName(i))))
                        throw CommandErrors.create("500", "Can not download {0}, it already exists in {1}. Set another LocalFile or set Overwrite parameter to true in order to complete this operation.",client.entryName(i), localFile);
                
                    if (hasWildcard) {
                        if (Util.matchesName(session.getString("RemoteFile"), client.entryName(i)))
                            downloadFile(client.currentDirectory(), client.entryName(i), localFile);
                    } else 
                        downloadFile(client.currentDirectory(), client.entryName(i), localFile);
                        
                    // Clears the selection after each entry, so the next iteration starts with no
                    // file selected.
                    client.selectFile("");
                } catch (IOException ex) {
                    throw new CommandException("500", Util.errorMessage(ex));
                }
            }

        }
    }

    /**
     * Returns true only for a path strictly below the folder; the folder itself is rejected by the
     * equals test, and startsWith on Path compares whole name elements, not characters.
     */
    private static boolean isInsideFolder(String folderPath, String filePath) throws IOException {
        java.io.File folder = new java.io.File(folderPath).getCanonicalFile();
        java.io.File file = new java.io.File(filePath).getCanonicalFile();
        return !file.equals(folder) && file.toPath().startsWith(folder.toPath());
    }

    /**
     * Chooses the destination in this order: the shared outputStream, then memory when no local
     * path is given, and otherwise a local file. It then changes to folderPath when one is given,
     * retrieves the selected file, and commits a Success row. Memory downloads also return the
     * bytes Base64-encoded in "filedata".
     */
    private void downloadFile(String folderPath, String filename, String localFile) throws java.io.IOException, CommandException {

        java.io.OutputStream stream = null;

        try {
            boolean inMemory = this.outputStream == null && Util.isEmpty(session.getString("localpath"));

            if (this.outputStream != null)
                stream = this.outputStream;
            else if (inMemory)
                stream = new ByteArrayOutputStream();
            else
                stream = Streams.openOutput(session, localFile, 2);

            if (!Util.isEmpty(folderPath))
                client.changeDirectory(folderPath);

            // Recorded so that listing rows raised later build FilePath from the directory the
            // client actually moved to.
            this.workingDirectory = client.currentDirectory();

            // Settings are applied and the output is attached before retrieve, which reads them
            // for this transfer.
            client.applySettings(FtpOps.transferSettings(session));
            client.setOutput(stream);
            client.selectFile(filename);
            client.retrieve();

            session.response().setMask("*");
            session.setField("Success", "true");

            if (inMemory)
                session.setField("filedata", Util.encodeBase64(((java.io.ByteArrayOutputStream) stream).toByteArray()));

            session.commit();

        } catch (Exception ex) {
            if (stream != null)
                stream.close();

            // When the server reports "550 File not found" for a download into a local folder, the
            // local file opened above is deleted so no empty copy remains.
            if (this.outputStream == null && !Util.isEmpty(session.getString("localpath")) && Util.errorMessage(ex).contains("550 File not found"))
                Util.deleteLocal(localFile);

            throw new CommandException("500", Util.errorMessage(ex));
        }

    }
    /*************** End ******************************************************************************************/

    
    
    /************ Upload Operation *************************************************************************************/
    private void upload() throws CommandException {

        // Source priority is LocalFile, then LocalFolder, then the "stream:content" stream. Only
        // the disk-based sources need the diskio permission and an existence check.
        FtpConnection connection = (FtpConnection) session.getObject("connection");
        String remotePath = session.getString("RemotePath");
        // Only the base name of RemoteFile is kept, so the destination directory comes from
        // RemotePath alone.
        String remoteFile = Util.baseName(session.getString("RemoteFile"));
        String localFile = session.getString("LocalFile");
        String localFolder = session.getString("LocalFolder");
        java.io.InputStream content = (java.io.InputStream) session.getObject("stream:content");
        boolean storeUnique = Util.parseBoolean(session.getString("StoreUnique"), false);

        FtpOps.Target target = FtpOps.Target.NONE;

        if (!Util.isEmpty(localFile)) 
            target = FtpOps.Target.FILE;
        else if (!Util.isEmpty(localFolder)) 
            target = FtpOps.Target.FOLDER;
        else if (content != null) 
            target = FtpOps.Target.STREAM;

        if (target == FtpOps.Target.NONE) {
            throw CommandErrors.create("500", "LocalFile OR LocalFolder OR Content is required for Upload operation.");
        } else if (target != FtpOps.Target.STREAM)
            connection.checkPermission("diskio", "Upload");

        if (!Util.exists(localFile) && target == FtpOps.Target.FILE) {
            throw CommandErrors.create("500", "{0} `{1}` does not exist.", "File", localFile);
        } else if (!Util.exists(localFolder) && target == FtpOps.Target.FOLDER) {
            throw CommandErrors.create("500", "{0} `{1}` does not exist.", "Folder", localFolder);
        }

        try {
            if (target == FtpOps.Target.STREAM) {
                uploadSource(null, remotePath, remoteFile, storeUnique, content);
            } else if (target == FtpOps.Target.FILE) {
                uploadFile(new java.io.File(localFile), remotePath, remoteFile, storeUnique);
            } else {
                // Each file found by listFiles with pattern "*.*" is uploaded under its own file
                // name into the same RemotePath.
                for (String filename : Util.listFiles(localFolder, "*.*")) 
                   uploadFile(new java.io.File(filename), remotePath, Util.fileName(filename), storeUnique) ;       
            }
        } catch (Exception ex) {
            throw CommandErrors.create("500", Util.errorMessage(ex));
        }
        

    }

    private void uploadFile(java.io.File inputFile, String remotePath, String remoteFile, boolean storeUnique) throws CommandException, IOException {
        uploadSource(inputFile, remotePath, remoteFile, storeUnique, null);
    }

    /**
     * Uploads either inputFile or, when inputFile is null, the given content stream. It changes to
     * remotePath when one is given, selects remoteFile, and stores it, either under that name or
     * with a server-chosen unique name.
     */
    private void uploadSource(java.io.File inputFile, String remotePath, String remoteFile, boolean storeUnique, java.io.InputStream content) throws CommandException, IOException {
        boolean overwrite = Util.parseBoolean(session.getString("Overwrite"), false);
        java.io.InputStream stream = null;

        try {
            if (inputFile == null)
                stream = content;
            else
                stream = Streams.openInput(session, inputFile.toString(), 2);

            if (!Util.isEmpty(remotePath))
                client.changeDirectory(remotePath);

            // Updated for the same reason as in downloadFile, keeping later FilePath values
            // consistent with the client's directory.
            this.workingDirectory = client.currentDirectory();
            client.applySettings(FtpOps.transferSettings(session));
            client.setInput(stream);
            client.selectFile(remoteFile);

            client.setOverwrite(overwrite);
            session.response().setMask("*");

            // With storeUnique the server chooses the name, and its reply text is returned as
            // UniqueFileName.
            if (storeUnique) {
                client.storeUnique();
                session.setField("Success", "true");
                session.setField("UniqueFileName", client.reply());
            } else
                client.store();


            session.setField("Success", "true");
            session.commit();
        } catch (Exception ex) {
            if (stream != null)
                stream.close();

            throw new CommandException("500", Util.errorMessage(ex));
        }

    }
    /*************************  End  **************************************************************************/

    
    
    /************ Directory Listing Events ********************************************************************/
    @Override
    public void onStatus(String status, int code, String operation) {

    }

    /**
     * Called once per listing entry. LIST_DIRECTORIES emits only directories, while other
     * operations emit every entry with size, date, path and the permission, owner and group fields
     * taken from the raw line.
     */
    @Override
    public void onEntry(String entry, String filename, boolean isDirectory, long fileSize, String lastModified) {
        FtpOps.log("Directory Entry:" + entry + "; Filename:" + filename + ";IsDirectory:" + isDirectory + ";FileSize:" + fileSize + ";LastModified: " + lastModified, this.logSink, Util.defaultString(this.logSetting, ""));

        // While a multi-file download walks folders, entries are only logged, never returned as
        // rows.
        if (this.multiFileTransfer)
            return;

        try {
            if (this.operation.equals(FtpOps.LIST_DIRECTORIES)) {
                if (isDirectory) {
                    session.setField("OutputName", filename);
                    session.setField("FilePath", FtpOps.filePath(filename, this.workingDirectory));
                    session.commit();
                }
            } else {
                
                // An MLSD timestamp is split as yyyy MM dd HH mm ss and rewritten as "yyyy-MM-dd
                // HH:mm:ss+00:00"; a value shorter than 14 characters makes substring throw, which
                // the CommandException catch does not handle.
                if (this.useMlsd)
                    lastModified = lastModified.substring(0, 4) + "-" + lastModified.substring(4, 6) + "-" + lastModified.substring(6, 8) + " " 
                            + lastModified.substring(8,10) + ":" + lastModified.substring(10,12) + ":" + lastModified.substring(12,14)
                            + "+00:00";
                else if (lastModified.length() == 12 && lastModified.indexOf(':') == 9 && lastModified.indexOf(' ') == 3) {
                    DateTime d = DateTime.parse(lastModified, "MMM dd HH:mm", true);
                    if (d.getYear() == 1970)
                        d.setYear(this.currentTime.getYear() - d.getYear());
                    
                    int currentDayOfYear = this.currentTime.getDayOfYear();
                    
                    if (d.getDayOfYear() > currentDayOfYear)
                        d.setYear(-1);
                    
                    lastModified = d.format(FtpOps.DATE_FORMAT);
                }

                String path = this.workingDirectory;
                // Joins with '/' only when the working directory lacks a trailing one, so "/" plus
                // "a.txt" gives "/a.txt".
                path = path + (path.endsWith("/") ? filename :  "/" + filename);

                // Indexes 0, 2 and 3 assume a Unix-style line of permissions, link count, owner
                // and group; a line with fewer fields throws ArrayIndexOutOfBoundsException.
                String[] values = Util.split(entry, true, " ");

                session.setField("Filename", filename);
                session.setField("IsDirectory", isDirectory+"");
                session.setField("Filesize", fileSize + "");
                session.setField("LastModified", lastModified);
                session.setField("FilePath", path);
                session.setField("Permissions", values[0]);
                session.setField("Owner", values[2]);
                session.setField("Group", values[3]);

                session.commit();
            }
        } catch (CommandException ex) {
            // Kept rather than thrown, because the listener signature cannot throw; execute
            // reports it after the listing ends.
            this.pendingError = ex;
        }
    }
    /**************************  End *****************************************************************************/
   
    
    
    /************** Move Operation   ********************************************************************************/
    /* Move file to other folder of remote host */
    private void moveFile() throws CommandException {
        // Moves by renaming into another folder. A RemoteFile "/a/b.txt" gives source "/a",
        // "/b.txt" gives "/", and a bare "b.txt" uses the working directory. A destination "/c"
        // then becomes the target "/c/b.txt".
        String destinationPath = this.session.getString("DestinationPath");
        String remoteFile = this.session.getString("RemoteFile");        
        String filename = FtpOps.fileName(remoteFile);

        int index = remoteFile.lastIndexOf("/");
        String sourcePath = index > 0 ? remoteFile.substring(0, index) : index == 0 ? "/" : this.workingDirectory;

        // Moving within the same folder is refused, since renaming to the same path changes
        // nothing.
        if (Util.samePath(sourcePath, destinationPath))
            throw CommandErrors.create("500", "The source and destination paths must be different.");

        client.changeDirectory(sourcePath);
        client.selectFile(filename);

        if (!Util.endsWith(destinationPath, "/", true))
            destinationPath += "/";

        client.renameTo(destinationPath + filename);

        this.session.setField("Success", "true");
        this.session.commit();

    }   
    
    /*
     *  Rename File
     */
    private void renameFile() throws CommandException {
        // Renames in place. A path in RemoteFile only selects the folder, for example "/a/b.txt"
        // changes to "/a" first, while NewFileName must be a bare name.
        String remoteFile = this.session.getString("RemoteFile");
        String newFilename = this.session.getString("NewFileName");

        if (!Util.isEmpty(newFilename) && newFilename.lastIndexOf("/") > -1)
            throw CommandErrors.create("400", "New File name must not include path.");

        int index = remoteFile.lastIndexOf("/");

        if (index > -1) {
            String folderPath = index > 0 ? remoteFile.substring(0, index) : "/";
            client.changeDirectory(folderPath);
        }

        client.selectFile(FtpOps.fileName(remoteFile));
        client.renameTo(newFilename);

        this.session.setField("Success", "true");
        this.session.commit();
    }
    
    /*
    * Delete file from remote host
    */
    private void deleteFile() throws CommandException {
        // RemoteFile is passed as given, so a path in it is resolved by the server relative to the
        // current directory.
        client.deleteFile(this.session.getString("RemoteFile"));
        session.setField("Success", "true");
        session.commit();
    }
    /****************************  End  ******************************************************************/

    
    @Override
    public void onReplyCode(int code) {
    }

    @Override
    public void onReplyText(int code, String message) {
    }

    @Override
    public void onReply(int code, String message) {
        // Replaces any reply text that starts with "PASS" with a fixed mask, so the password never
        // reaches the log.
        if (message.startsWith("PASS"))
            message = "PASS *****";

        FtpOps.log(message, this.logSink, Util.defaultString(this.logSetting, ""));
    }

    @Override
    public void onBytes(byte[] bytes, String caption, String host, String path, boolean[] argument) {
    }

    @Override
    public void onMessage(String message) {
    }

    @Override
    public void onStatus(int bytesCount) {
    }

    @Override
    public void onData(int commandCode, long length, int bytesCount, byte[] bytes) {
    }

    @Override
    public String getName() {
      return null;
    }
    
}
