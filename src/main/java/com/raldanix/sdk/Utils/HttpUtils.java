/*
 * Each getHttpClient call builds a new DefaultHttpClient with its own timeouts, so no connection
 * state is shared between requests. The get and post helpers only wrap the URL.
 */
package com.raldanix.sdk.Utils;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Apache HttpClient for the SDK's statistics and reports; the caller shuts its connection manager
 * down after one request.
 */
public class HttpUtils {

    /**
     * In milliseconds: 20 * 1000 is 20 seconds, used both for connecting and for waiting on data.
     */
    private static final int TIMEOUT = 20 * 1000;

    public static HttpClient getHttpClient() {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT);
        return new DefaultHttpClient(params);
    }

    public static HttpGet getHttpGet(String url) {
        return new HttpGet(url);
    }

    public static HttpPost getHttpPost(String url) {
        return new HttpPost(url);
    }
}
