/*
 * Runs the command-line host. main checks the arguments, and run builds one connection for the
 * session that permits only "diskio". run then turns each input line into a CommandParams with a
 * new FTP or SFTP command. Output rows are printed even when the operation failed, followed by an
 * error line. run takes its reader and stream as parameters, so other streams can be used.
 */
package SeldeRo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The start: the host of the operation handlers, for FTP (ftp HOST PORT USER PASSWORD) or SFTP (sftp
 * USER PASSWORD, then a Connect line). It keeps one connection for the session and runs
 * each line of standard input, Name=Value pairs separated by spaces, as an operation on a new
 * command. Each committed row prints as a line of Name=Value pairs; a failed operation prints
 * "ERROR code: message".
 */
public class Main {

    /**
     * The key is a run without spaces or '='. The value is either a double-quoted text, taken
     * without its quotes from group 3, or a run without spaces from group 2. For example,
     * RemoteFile="my file.txt" gives "my file.txt".
     */
    private static final Pattern PAIR = Pattern.compile("([^\\s=]+)=(\"([^\"]*)\"|\\S*)");

    public static void main(String[] args) throws IOException {
        if (!(args.length == 5 && args[0].equals("ftp")) && !(args.length == 3 && args[0].equals("sftp"))) {
            System.err.println("usage: ftp HOST PORT USER PASSWORD | sftp USER PASSWORD");
            // Any other argument shape exits with status 2.
            System.exit(2);
        }
        run(args, new BufferedReader(new InputStreamReader(System.in)), System.out);
    }

    static void run(String[] args, BufferedReader in, PrintStream out) throws IOException {
        boolean ftp = args[0].equals("ftp");
        ConnectionContext connection = ftp ? new FtpConnection(args[1], Integer.parseInt(args[2]), args[3], args[4], "diskio")
                : new ConnectionContext(args[1], args[2], "diskio");
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            Map<String, Object> inputs = new HashMap<>();
            for (Matcher pair = PAIR.matcher(line); pair.find();)
                inputs.put(pair.group(1), pair.group(3) != null ? pair.group(3) : pair.group(2));
            // Lines without a pair are skipped, so blank lines produce no output.
            if (inputs.isEmpty())
                continue;
            // Added after parsing, so an input named "connection" is always replaced by the
            // session's connection.
            inputs.put("connection", connection);
            CommandParams params = new CommandParams(inputs);
            String error = null;
            try {
                if (ftp)
                    new FtpTransferCommand().execute(params);
                else
                    new SftpCommand().execute(params);
            } catch (RuntimeException e) {
                // Only unchecked exceptions are caught. An OperationException keeps its code, and
                // anything else is reported as "500".
                error = "ERROR " + (e instanceof OperationException ? ((OperationException) e).getCode() : "500") + ": " + Util.errorMessage(e);
            }
            for (Map<String, String> row : params.getRows()) {
                StringBuilder text = new StringBuilder();
                for (Map.Entry<String, String> field : row.entrySet())
                    text.append(text.length() == 0 ? "" : " ").append(field.getKey()).append('=')
                            .append(Util.contains(field.getValue(), " ", false) ? "\"" + field.getValue() + "\"" : field.getValue());
                out.println(text);
            }
            if (error != null)
                out.println(error);
        }
    }
}
