/*
 * Forwards to StreamFactory unchanged, so both sets of names open files the same way.
 */
package SeldeRo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * StreamFactory under the names the FTP commands use.
 */
public final class Streams {

    private Streams() {
    }

    public static OutputStream openOutput(OperationParams params, String path, int mode) throws IOException {
        return StreamFactory.openOutputStream(params, path, mode);
    }

    public static InputStream openInput(OperationParams params, String path, int mode) throws IOException {
        return StreamFactory.openInputStream(params, path, mode);
    }
}
