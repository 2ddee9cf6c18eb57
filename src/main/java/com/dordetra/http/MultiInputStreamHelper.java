/*
 * Chooses how to decode an HTTP body: when Content-Encoding names gzip, the raw stream is wrapped
 * in a GZIPInputStream; any other encoding is passed through unchanged. The map overload finds the
 * header name without regard to case and then delegates.
 */
package com.dordetra.http;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Picks the decoder for a response body by its Content-Encoding.
 */
public class MultiInputStreamHelper {

    /** Encodings the app asks for in Accept-Encoding. */
    public enum IEncoding {
        ESENCGZIP("gzip");

        public final String encoding;

        IEncoding(String encoding) {
            this.encoding = encoding;
        }
    }

    public static InputStream getInputStream(Map<String, String> headers, InputStream in) throws IOException {
        String contentEncoding = null;
        // If several keys match in different case, the last one in iteration order wins.
        for (Map.Entry<String, String> header : headers.entrySet()) {
            if ("Content-Encoding".equalsIgnoreCase(header.getKey())) {
                contentEncoding = header.getValue();
            }
        }
        return getInputStream(contentEncoding, in);
    }

    static InputStream getInputStream(String contentEncoding, InputStream in) throws IOException {
        // A match by contains rather than equals means values such as "x-gzip" are also decoded;
        // toLowerCase uses the default locale.
        if (contentEncoding != null && contentEncoding.toLowerCase().contains(IEncoding.ESENCGZIP.encoding)) {
            // GZIPInputStream reads the gzip header in its constructor, so a body that is not gzip
            // throws IOException right here.
            return new GZIPInputStream(in);
        }
        return in;
    }
}
