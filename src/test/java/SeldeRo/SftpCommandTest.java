/*
 * Drives the SFTP command end to end against an in-process Apache MINA SSHD server. Before each
 * test the server starts on a free loopback port with one fixed user and password. Its SFTP
 * subsystem has a file system rooted at the temporary directory root, so files written with remote
 * appear as remote paths, while local plays the client side. Most tests feed operation lines
 * through Main.run after a Connect line and compare the printed output. A few call SftpCommand or
 * SftpTransferClient directly with a shared ConnectionContext.
 */
package SeldeRo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The SFTP operations through the start, against Apache MINA SSHD on 127.0.0.1.
 */
class SftpCommandTest {

	/**
	 * JUnit creates both directories fresh for each test, so no files carry over between tests.
	 */
	@TempDir
	Path root;
	@TempDir
	Path local;
	private SshServer server;
	private String connect;

	@BeforeEach
	void startServer() throws Exception {
		server = SshServer.setUpDefaultServer();
		server.setHost("127.0.0.1");
		// Port 0 lets the system choose a free port; the real port is read back after start.
		server.setPort(0);
		server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
		// Only this one user and password pair authenticates, and run passes the same pair as
		// command arguments.
		server.setPasswordAuthenticator((user, password, session) -> user.equals("user") && password.equals("secret"));
		server.setSubsystemFactories(List.of(new SftpSubsystemFactory()));
		server.setFileSystemFactory(new VirtualFileSystemFactory(root));
		server.start();
		// Built after start, because getPort returns the bound port only once the server is
		// listening.
		connect = "operation=Connect RemoteHost=127.0.0.1 RemotePort=" + server.getPort();
	}

	@AfterEach
	void stopServer() throws Exception {
		// Stops immediately rather than waiting for open sessions to close.
		server.stop(true);
	}

	/**
	 * Runs the lines through the start, after a Connect line.
	 */
	private String run(String... lines) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Every script begins with the Connect line, so the lines given are all sent over that one
		// session. The stream flushes automatically, so all output is in the buffer when Main.run
		// returns.
		Main.run(new String[] {"sftp", "user", "secret"},
				new BufferedReader(new StringReader(connect + "\n" + String.join("\n", lines))), new PrintStream(out, true));
		return out.toString();
	}

	/**
	 * Sorting makes assertions independent of the order in which the server lists matching files.
	 */
	private static List<String> sortedLines(String output) {
		return output.lines().sorted().toList();
	}

	private Path remote(String path, String content) throws Exception {
		Path file = root.resolve(path);
		Files.createDirectories(file.getParent());
		return Files.writeString(file, content);
	}

	/**
	 * Connects the given context through SftpCommand and returns that same object, so later
	 * execute calls reuse its session.
	 */
	private ConnectionContext connected(ConnectionContext connection) {
		new SftpCommand().execute(new OperationParams(Map.of("operation", "Connect", "RemoteHost", "127.0.0.1",
				"RemotePort", server.getPort() + "", "connection", connection)));
		return connection;
	}

	@Test
	void connectsOnce() throws Exception {
		// The output is empty and the directory still appears in root. A second Connect aimed at
		// port 1 therefore neither prints anything nor replaces the open session.
		assertEquals("", run("operation=Connect RemoteHost=127.0.0.1 RemotePort=1", "operation=MakeDirectory Filename=docs"));
		assertTrue(Files.isDirectory(root.resolve("docs")));
	}

	@Test
	void managesFilesAndDirectories() throws Exception {
		remote("a.txt", "a");
		remote("b.txt", "b");
		// The lowercase keys work here as well, so operation parameter names are matched
		// regardless of case.
		assertEquals("", run("operation=MakeDirectory Filename=docs", "operation=RemoveDirectory filename=docs",
				"operation=DeleteFile Filename=a.txt", "operation=Rename oldfilename=b.txt newfilename=c.txt"));
		assertFalse(Files.exists(root.resolve("docs")));
		assertFalse(Files.exists(root.resolve("a.txt")));
		assertEquals("b", Files.readString(root.resolve("c.txt")));
	}

	@Test
	void listsDirectories() throws Exception {
		remote("docs/sub/x.txt", "x");
		remote("docs/y.txt", "y");
		// Only the subdirectory is listed: the file beside it and anything nested deeper are left
		// out. A relative RemotePath still yields an absolute FilePath.
		assertEquals("OutputName=sub FilePath=/docs/sub\n", run("operation=ListDirectories RemotePath=docs"));
	}

	@Test
	void listsFiles() throws Exception {
		remote("docs/y.txt", "yy");
		remote("docs/.hidden", "h");
		String listing = run("operation=ListFiles RemotePath=/docs remotefile=*.txt");
		// The mask skips .hidden, and Filesize is the byte count of yy, which is 2.
		assertTrue(listing.matches("Filename=y.txt IsDirectory=false Filesize=2 LastModified=\"\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\""
				+ " FilePath=/docs/y.txt Permissions=-rw\\S+ Owner=\\S+ OwnerId=\\d+ Group=\\S+ GroupId=\\d+\n"), listing);
		// Without a mask, includehiddenfiles=false alone has to drop .hidden, leaving exactly one
		// line.
		String visible = run("operation=ListFiles RemotePath=/docs includehiddenfiles=false");
		assertTrue(visible.startsWith("Filename=y.txt ") && visible.split("\n").length == 1, visible);
	}

	@Test
	void stopsListingAtTheQueryLimit() throws Exception {
		for (String name : new String[] {"a", "b", "c", "d"}) {
			remote("docs/" + name + ".txt", name);
		}
		Files.createDirectories(root.resolve("docs/sub"));
		// There are four files and one directory, and only files may match. The limit stops the
		// listing after two entries.
		String listing = run("operation=ListFiles RemotePath=/docs queryLimit=2 hasDirectoryCriteria=true isdirectory=false");
		// Splitting on the marker yields one more piece than the number of matches: two entries
		// give three pieces.
		assertEquals(2, listing.split("IsDirectory=false").length - 1, listing);
	}

	@Test
	void refusesSendCommand() throws Exception {
		assertEquals("ERROR 500: SendCommand is not supported.\n", run("operation=SendCommand command=ls"));
	}

	@Test
	void downloads() throws Exception {
		remote("docs/a.txt", "aaaa");
		remote("docs/b.log", "b");
		remote("docs/sub/c.txt", "c");
		remote("docs/sub/deep/d.txt", "d");
		Path all = local.resolve("all");
		// The first line caps the download at 2 bytes of aaaa. The second has no LocalPath, so its
		// content is returned base64-encoded in filedata. The third recurses with depth 2:
		// sub/c.txt lands flat in all, but deep/d.txt is beyond the depth and b.log fails the
		// mask.
		assertEquals(List.of("Success=true filename=a.txt", "Success=true filename=a.txt", "Success=true filename=b.log filedata="
				+ Base64.getEncoder().encodeToString("b".getBytes()), "Success=true filename=c.txt"), sortedLines(run(
				"operation=Download RemotePath=/docs RemoteFile=a.txt MaxDownloadBytes=2 LocalPath=" + local,
				"operation=Download RemotePath=/docs RemoteFile=b.log",
				"operation=Download RemotePath=/docs RemoteFile=*.txt IncludeSubFolders=true downloaddepth=2 LocalPath=" + all)));
		assertEquals("aa", Files.readString(local.resolve("a.txt")));
		assertEquals("c", Files.readString(all.resolve("c.txt")));
		assertFalse(Files.exists(all.resolve("d.txt")));
		assertFalse(Files.exists(all.resolve("b.log")));
	}

	@Test
	void downloadFailures() throws Exception {
		remote("docs/a.txt", "a");
		remote("docs/b.txt", "b");
		// A directory already occupying local a.txt makes that one download fail. ContinueOnError
		// lets b.txt proceed, and the failure line spells its key FileName.
		Files.createDirectories(local.resolve("a.txt"));
		assertEquals(List.of("Success=false FileName=a.txt", "Success=true filename=b.txt"),
				sortedLines(run("operation=Download RemotePath=/docs RemoteFile=*.txt ContinueOnError=true LocalPath=" + local)));
		assertTrue(run("operation=Download RemotePath=/docs RemoteFile=none.txt ContinueOnError=true LocalPath=" + local)
				.startsWith("ERROR 500: 550 File not found"));
		// A failed download of a missing file leaves no empty local file behind.
		assertFalse(Files.exists(local.resolve("none.txt")));
		// A real file in the working directory shares its name with a missing remote file.
		// Downloading without LocalPath must fail without deleting that existing local file.
		Path kept = Files.createTempFile(Path.of("").toAbsolutePath(), "kept", ".txt");
		try {
			assertTrue(run("operation=Download RemotePath=/docs RemoteFile=" + kept.getFileName()).startsWith("ERROR 500: 550 File not found"));
			assertTrue(Files.exists(kept));
		} finally {
			Files.deleteIfExists(kept);
		}
		// b.txt was already downloaded to local above, so Overwrite=false finds it present.
		assertTrue(run("operation=Download RemotePath=/docs RemoteFile=b.txt Overwrite=false LocalPath=" + local)
				.startsWith("ERROR 500: Can not download b.txt, it already exists"));
		// A download with no RemoteFile is rejected before any transfer.
		assertEquals("ERROR 500: Invalid remote paths.\n", run("operation=Download LocalPath=" + local));
	}

	@Test
	void uploads() throws Exception {
		Path file = Files.writeString(local.resolve("one.txt"), "1");
		Files.writeString(local.resolve("two.txt"), "2");
		Files.createDirectories(root.resolve("up"));
		Path log = root.resolve("upload.log");
		// The sending lines are a single file renamed to first.txt, a whole folder, and a repeat
		// with Overwrite=false. ignoreoverwriteexceptions turns the expected overwrite error into
		// Success=false and writes it to the log file. The folder upload copies both one.txt and
		// two.txt into /up.
		assertEquals("Success=true\nSuccess=true\nSuccess=true\nSuccess=false\n", run(
				"operation=Upload LocalFile=" + file + " RemotePath=/up RemoteFile=first.txt",
				"operation=Upload LocalFolder=" + local + " RemotePath=/up",
				"operation=Upload LocalFile=" + file + " RemotePath=/up RemoteFile=first.txt Overwrite=false ignoreoverwriteexceptions=true logfile=" + log));
		assertEquals("1", Files.readString(root.resolve("up/first.txt")));
		assertEquals("2", Files.readString(root.resolve("up/two.txt")));
		assertTrue(Files.readString(log).contains("Error: File first.txt already exists."));
		// Without ignoreoverwriteexceptions the same conflict prints an error line, and
		// StoreUnique is refused for SFTP.
		assertEquals("ERROR 500: File first.txt already exists.\nERROR 500: SFTP does not support StoreUnique.\n", run(
				"operation=Upload LocalFile=" + file + " RemotePath=/up RemoteFile=first.txt Overwrite=false",
				"operation=Upload LocalFile=" + file + " RemotePath=/up RemoteFile=third.txt StoreUnique=true"));
		assertEquals("ERROR 500: File `/none.txt` does not exist.\n", run("operation=Upload LocalFile=/none.txt RemotePath=/up"));
	}

	@Test
	void copiesAndRenamesRemoteFiles() throws Exception {
		remote("docs/a.txt", "a");
		remote("docs/c.txt", "c");
		Files.createDirectories(root.resolve("other"));
		// RemoteFile may hold a full path or a name combined with RemotePath. Copying into the
		// file's own directory is refused with 500, and a new name containing a slash is refused
		// with 400.
		assertEquals("Success=true\nSuccess=true\nERROR 500: The source and destination paths must be different.\nSuccess=true\n"
				+ "ERROR 400: New File name must not include path.\n", run(
				"operation=Copy RemoteFile=/docs/a.txt DestinationPath=/other",
				"operation=Copy RemotePath=/docs RemoteFile=c.txt DestinationPath=/other",
				"operation=Copy RemoteFile=/other/a.txt DestinationPath=/other",
				"operation=RenameFile RemoteFile=/other/a.txt NewFileName=b.txt",
				"operation=RenameFile RemoteFile=/other/b.txt NewFileName=x/c.txt"));
		assertFalse(Files.exists(root.resolve("docs/a.txt")));
		assertEquals("a", Files.readString(root.resolve("other/b.txt")));
		assertEquals("c", Files.readString(root.resolve("other/c.txt")));
	}

	@Test
	void deletesFiles() throws Exception {
		remote("docs/a.txt", "a");
		remote("docs/b.log", "b");
		remote("docs/sub/c.txt", "c");
		// The recursive wildcard delete reports full remote paths, while the single-name delete
		// reports the name as given.
		assertEquals("Success=true FileName=/docs/a.txt\nSuccess=true FileName=/docs/sub/c.txt\nSuccess=true FileName=b.log\n", run(
				"operation=DeleteFiles RemotePath=/docs RemoteFile=*.txt IncludeSubFolders=true",
				"operation=DeleteFiles RemotePath=/docs RemoteFile=b.log"));
		assertTrue(Files.isDirectory(root.resolve("docs/sub")));
		// Only the emptied subdirectory remains in docs; directories are never removed by
		// DeleteFiles here.
		assertEquals(1, root.resolve("docs").toFile().list().length);
	}

	@Test
	void transfersStreams() throws Exception {
		remote("docs/a.txt", "streamed");
		// One connected context is shared by the download and the upload that follow.
		ConnectionContext connection = connected(new ConnectionContext("user", "secret", "diskio"));
		ByteArrayOutputStream target = new ByteArrayOutputStream();
		// A stream value given under a stream: key replaces the local file: the download writes
		// into target, and the upload below reads its bytes from the input stream.
		new SftpCommand().execute(new OperationParams(Map.of("operation", "Download", "RemotePath", "/docs", "RemoteFile", "a.txt",
				"stream:FileStream", target, "connection", connection)));
		assertEquals("streamed", target.toString());
		new SftpCommand().execute(new OperationParams(Map.of("operation", "Upload", "RemotePath", "/docs", "RemoteFile", "b.txt",
				"stream:content", new ByteArrayInputStream("up".getBytes()), "connection", connection)));
		assertEquals("up", Files.readString(root.resolve("docs/b.txt")));
	}

	/**
	 * A caller of the client, giving its credentials and receiving its progress and entries.
	 */
	private static class Delegate extends ConnectionContext implements TransferDelegate {
		/**
		 * Records every callback in arrival order so the test can compare the exact sequence.
		 */
		final List<String> calls = new ArrayList<>();

		Delegate() {
			super("user", "secret");
		}

		public void onProgress(int done, int total, boolean[] cancel) {
			calls.add("progress " + done + "/" + total);
		}

		public void onEntry(int index, String longName, String name, long size, String date, String ownerId, String groupId) {
			calls.add("entry " + name);
		}
	}

	@Test
	void clientRefusesNamesAndFeedsItsDelegate() throws Exception {
		// No connection is opened here; config rejects these names on its own, with error code
		// 202.
		SftpTransferClient client = new SftpTransferClient(new Delegate(), null);
		for (String name : new String[] {"UserToken", "ProductToken", "EnableTransferAcceleration", "UseTransferAcceleration", "UseServerSideEncryption"}) {
			assertEquals(202, assertThrows(ClientException.class, () -> client.config(name)).getErrorCode());
		}

		remote("a.txt", "abc");
		Delegate delegate = new Delegate();
		SftpTransferClient connected = new SftpTransferClient(delegate, null);
		// listDirectory runs before download, which fixes the expected order: the listing entry
		// first, then progress.
		connected.connect("127.0.0.1", server.getPort());
		connected.setRemoteFile("a.txt");
		connected.listDirectory();
		connected.setDownloadStream(new ByteArrayOutputStream());
		connected.download();
		// The three-byte file produces exactly one progress report, with done equal to total.
		assertEquals(List.of("entry a.txt", "progress 3/3"), delegate.calls);
	}

	@Test
	void logsEntriesAndStatus() throws Exception {
		remote("docs/y.txt", "y");
		Path log = local.resolve("sftp.log");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Both lines request verbose logging to the same file, so the log gathers the connection
		// status, the raw directory entry and the listing command.
		Main.run(new String[] {"sftp", "user", "secret"}, new BufferedReader(new StringReader(connect + " loglevel=Verbose logfile=" + log
				+ "\noperation=ListFiles RemotePath=/docs loglevel=Verbose logfile=" + log)), new PrintStream(out, true));
		String text = Files.readString(log);
		assertTrue(text.contains("SSH Status:Connected to 127.0.0.1"), text);
		assertTrue(text.contains("Directory Entry:-rw"), text);
		assertTrue(text.contains("LS"), text);
	}
}
