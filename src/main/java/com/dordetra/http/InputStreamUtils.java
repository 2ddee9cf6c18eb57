/*
 * Reads an input stream to its end into memory and decodes all the bytes as one string; this
 * method does not close the stream.
 */
package com.dordetra.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class InputStreamUtils {

    /**
     * The whole stream decoded with charsetName; an unknown charset throws
     * UnsupportedEncodingException.
     */
    public static String getString(InputStream in, String charsetName) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString(charsetName);
    }
}
