/*
 * Drives the command-line entry point end to end against an in-process FTP server. Each test
 * writes files under the server's home folder, feeds one or more operation lines to Main.run, and
 * checks the printed rows or errors and the files left behind. A fresh server starts on a free
 * local port before each test and stops after it, so tests share no state. Lines within one run
 * share a session.
 */
package SeldeRo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The FTP operations through the start, against Apache FtpServer on 127.0.0.1.
 */
class FtpCommandTest {

    /**
     * Home folder of the test user; remote paths such as /docs map below it.
     */
    @TempDir
    Path root;
    /**
     * Local side of transfers and the place for log files.
     */
    @TempDir
    Path local;
    private FtpServer server;
    private int port;

    @BeforeEach
    void startServer() throws Exception {
        FtpServerFactory serverFactory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        // Port 0 lets the system pick a free port, which is read back after start.
        listener.setPort(0);
        serverFactory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("user");
        user.setPassword("secret");
        user.setHomeDirectory(root.toString());
        // Write permission is needed for the upload, delete, rename and directory tests.
        user.setAuthorities(List.of(new WritePermission()));
        serverFactory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
        serverFactory.getUserManager().save(user);
        server = serverFactory.createServer();
        server.start();
        port = ((DefaultFtpServer) server).getListener("default").getPort();
    }

    @AfterEach
    void stopServer() {
        server.stop();
    }

    private String run(String... lines) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The arguments give protocol, host, port, user and password. Each line of the reader
        // becomes one operation, and the output goes to a captured stream.
        Main.run(new String[] {"ftp", "127.0.0.1", port + "", "user", "secret"},
            new BufferedReader(new StringReader(String.join("\n", lines))), new PrintStream(out, true));
        return out.toString();
    }

    private Path remote(String path, String content) throws Exception {
        Path file = root.resolve(path);
        Files.createDirectories(file.getParent());
        // Creates parent folders so nested paths like docs/sub/x.txt can be written in one call.
        return Files.writeString(file, content);
    }

    @Test
    void makesAndRemovesDirectories() throws Exception {
        // A successful directory operation prints nothing. The lower-case filename here against
        // Filename below shows that input names are case-insensitive.
        assertEquals("", run("operation=MakeDirectory filename=docs"));
        assertTrue(Files.isDirectory(root.resolve("docs")));
        assertEquals("", run("operation=RemoveDirectory Filename=docs"));
        assertFalse(Files.exists(root.resolve("docs")));
    }

    @Test
    void deletesAndRenamesFiles() throws Exception {
        remote("a.txt", "a");
        remote("b.txt", "b");
        // Two operations in one run; both the delete and the rename print nothing on success.
        assertEquals("", run("operation=DeleteFile Filename=a.txt", "operation=Rename oldfilename=b.txt newfilename=c.txt"));
        assertFalse(Files.exists(root.resolve("a.txt")));
        assertEquals("b", Files.readString(root.resolve("c.txt")));
    }

    @Test
    void listsDirectories() throws Exception {
        remote("docs/sub/x.txt", "x");
        remote("docs/y.txt", "y");
        // Only the subfolder is listed, as one row with its name and full remote path.
        assertEquals("OutputName=sub FilePath=/docs/sub\n", run("operation=ListDirectories RemotePath=/docs"));
    }

    @Test
    void listsFilesThroughListAndMlsd() throws Exception {
        remote("docs/y.txt", "yy");
        // Only the year prefix is pinned, because the file time is set when the test runs.
        String year = DateTime.now().format("yyyy-");
        String list = run("operation=ListFiles RemotePath=/docs");
        assertTrue(list.matches("Filename=y.txt IsDirectory=false Filesize=2 LastModified=\"" + year
            + "\\d\\d-\\d\\d \\d\\d:\\d\\d:00\" FilePath=/docs/y.txt Permissions=-rw-\\S+ Owner=user Group=group\n"), list);
        String mlsd = run("operation=ListFiles RemotePath=/docs UseMLSD=true");
        // MLSD output gives seconds and a UTC offset, and no owner or group, which are shown as -.
        assertTrue(mlsd.matches("Filename=y.txt IsDirectory=false Filesize=2 LastModified=\"" + year
            + "\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\+00:00\" FilePath=/docs/y.txt Permissions=-\\S+ Owner=- Group=-\n"), mlsd);
    }

    @Test
    void sendsCommands() throws Exception {
        // The server's reply is printed whole and quoted.
        assertEquals("Response=\"200 Command NOOP okay.\"\n", run("operation=SendCommand command=NOOP"));
    }

    @Test
    void downloads() throws Exception {
        remote("docs/a.txt", "a");
        remote("docs/b.log", "b");
        remote("docs/sub/c.txt", "c");
        // With LocalPath, the file is written there and only Success is printed.
        assertEquals("Success=true\n", run("operation=Download RemotePath=/docs RemoteFile=a.txt LocalPath=" + local));
        assertEquals("a", Files.readString(local.resolve("a.txt")));
        // Without LocalPath, the content comes back Base64-encoded in filedata.
        assertEquals("Success=true filedata=" + Base64.getEncoder().encodeToString("b".getBytes()) + "\n",
            run("operation=Download RemotePath=/docs RemoteFile=b.log"));
        Path all = local.resolve("all");
        // The mask with IncludeSubFolders downloads a.txt and sub/c.txt, one row each, both
        // straight into the target folder, and skips b.log.
        assertEquals("Success=true\nSuccess=true\n",
            run("operation=Download RemotePath=/docs RemoteFile=*.txt IncludeSubFolders=true LocalPath=" + all));
        assertEquals("c", Files.readString(all.resolve("c.txt")));
        assertFalse(Files.exists(all.resolve("b.log")));
        // Overwrite=false refuses to replace an existing local file.
        assertTrue(run("operation=Download RemotePath=/docs RemoteFile=a.txt Overwrite=false LocalPath=" + local)
            .startsWith("ERROR 500: Can not download a.txt, it already exists"));
        // A local file in the working folder whose name the server lacks; the failed download
        // reports 550 and must leave the file in place.
        Path kept = Files.createTempFile(Path.of("").toAbsolutePath(), "kept", ".txt");
        try {
            assertTrue(run("operation=Download RemotePath=/docs RemoteFile=" + kept.getFileName()).startsWith("ERROR 500: 550 File not found"));
            assertTrue(Files.exists(kept));
        } finally {
            Files.deleteIfExists(kept);
        }
    }

    @Test
    void uploads() throws Exception {
        Path file = Files.writeString(local.resolve("one.txt"), "1");
        Files.writeString(local.resolve("two.txt"), "2");
        run("operation=MakeDirectory filename=up");
        assertEquals("Success=true\n", run("operation=Upload LocalFile=" + file + " RemotePath=/up RemoteFile=first.txt"));
        assertEquals("1", Files.readString(root.resolve("up/first.txt")));
        // LocalFolder uploads every file of the folder and prints one Success row for each.
        assertEquals("Success=true\nSuccess=true\n", run("operation=Upload LocalFolder=" + local + " RemotePath=/up"));
        assertEquals("2", Files.readString(root.resolve("up/two.txt")));
        // StoreUnique lets the server choose the name, which comes back in UniqueFileName.
        String unique = run("operation=Upload LocalFile=" + file + " RemotePath=/up StoreUnique=true");
        assertTrue(unique.startsWith("Success=true UniqueFileName="), unique);
        // Uploading onto the existing first.txt with Overwrite=false yields an error row.
        assertTrue(run("operation=Upload LocalFile=" + file + " RemotePath=/up RemoteFile=first.txt Overwrite=false")
            .startsWith("ERROR 500: "));
    }

    @Test
    void parentDirectoryMovesTheSessionUp() throws Exception {
        remote("docs/sub/x.txt", "x");
        // The second line runs in the same session, so it lists /docs, where sub shows up as a
        // folder entry.
        String listing = run("operation=ParentDirectory RemotePath=/docs/sub", "operation=ListFiles");
        assertTrue(listing.startsWith("Filename=sub IsDirectory=true"), listing);
        assertTrue(listing.contains("FilePath=/docs/sub "), listing);
    }

    @Test
    void movesRenamesAndDeletesRemoteFiles() throws Exception {
        remote("docs/a.txt", "a");
        Files.createDirectories(root.resolve("other"));
        remote("docs/c.txt", "c");
        // RemoteFile may be absolute or relative to RemotePath.
        assertEquals("Success=true\nSuccess=true\n", run("operation=Move RemoteFile=/docs/a.txt DestinationPath=/other",
            "operation=Move RemotePath=/docs RemoteFile=c.txt DestinationPath=/other"));
        assertEquals("c", Files.readString(root.resolve("other/c.txt")));
        // Moving a file into the folder it is already in is refused.
        assertEquals("ERROR 500: The source and destination paths must be different.\n",
            run("operation=Move RemoteFile=/other/a.txt DestinationPath=/other"));
        assertEquals("Success=true\n", run("operation=RenameFile RemoteFile=/other/a.txt NewFileName=b.txt"));
        // NewFileName must be a bare name; a path in it gives error 400.
        assertEquals("ERROR 400: New File name must not include path.\n",
            run("operation=RenameFile RemoteFile=/other/b.txt NewFileName=x/c.txt"));
        assertEquals("Success=true\n", run("operation=Delete RemoteFile=/other/b.txt"));
        assertFalse(Files.exists(root.resolve("other/b.txt")));
        assertFalse(Files.exists(root.resolve("docs/a.txt")));
    }

    @Test
    void refusesInvalidTransfers() throws Exception {
        // No RemoteFile is given, so the remote paths are invalid.
        assertEquals("ERROR 500: Invalid remote paths.\n", run("operation=Download LocalPath=" + local));
        assertEquals("ERROR 500: File `/none.txt` does not exist.\n", run("operation=Upload LocalFile=/none.txt RemotePath=/"));

        // Run directly rather than through Main, with a fresh FtpConnection, the command throws
        // OperationException instead of printing an error row.
        CommandParams params = new CommandParams(Map.of("operation", "Download", "RemoteFile", "a.txt", "LocalPath", local.toString(),
            "connection", new FtpConnection("127.0.0.1", port, "user", "secret")));
        OperationException refused = assertThrows(OperationException.class, () -> new FtpTransferCommand().execute(params));
        assertTrue(refused.getMessage().startsWith("Download is not permitted"));
    }

    @Test
    void logsEntriesAndTheCommandTrail() throws Exception {
        remote("y.txt", "y");
        Path log = local.resolve("ftp.log");
        run("operation=ListFiles logfile=" + log);
        String text = Files.readString(log);
        // The password is masked in the logged command trail, and listing entries are logged with
        // their long line.
        assertTrue(text.contains("PASS *****"), text);
        assertFalse(text.contains("secret"), text);
        assertTrue(text.contains("Directory Entry:-rw"), text);
    }
}
