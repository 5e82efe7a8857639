/*
 * Streams the input into a new file at path, replacing any file already there, buffer by buffer
 * until the input ends.
 */
package droid.atom.videophotocollage.Activity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a stream, such as an asset, into a file; both are closed afterwards.
 */
public class AssetExtractor {
    private InputStream input;
    private String path;

    public AssetExtractor(InputStream input, String path) {
        this.input = input;
        this.path = path;
    }

    public void extract() throws IOException {
        OutputStream output = new FileOutputStream(path);
        try {
            byte[] buffer = new byte[8192];
            int count;
            // A read of -1 marks the end; writing only count bytes keeps a short final read from
            // adding stale buffer bytes.
            while ((count = input.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
        } finally {
            output.close();
            input.close();
        }
    }
}
