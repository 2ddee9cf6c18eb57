/*
 * Makes a blocking HTTP GET for chapter text, with RetryPolicy's default timeout for both
 * connecting and reading, and wraps the body in a gzip decoder when the response says it is
 * gzip-encoded.
 */
package com.dordetra.http;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP for the chapter text.
 */
class HttpUtils {

    /**
     * GETs url asking for gzip and returns the decoded body; the caller closes it. Any status
     * other than 200 throws IOException.
     */
    static InputStream getZIPInputStreamAndThrow(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(RetryPolicy.DEFAULT_TIMEOUT_MS);
        conn.setReadTimeout(RetryPolicy.DEFAULT_TIMEOUT_MS);
        conn.setRequestProperty("Accept-Encoding", MultiInputStreamHelper.IEncoding.ESENCGZIP.encoding);
        // getResponseCode sends the request and blocks until the headers arrive, so this must not
        // run on Android's main thread.
        int code = conn.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) {
            conn.disconnect();
            throw new IOException("HTTP " + code + " " + url);
        }
        return MultiInputStreamHelper.getInputStream(conn.getContentEncoding(), conn.getInputStream());
    }
}
