/*
 * Sends one form-encoded HTTP POST on a background thread, retrying only when the request throws.
 * The constructor captures the parameter map, and execute passes the target URL as its first
 * argument. doInBackground turns the map into name/value pairs and posts them, creating a fresh
 * client for each attempt and shutting it down afterward.
 */
package com.raldanix.sdk.stat;

import android.text.TextUtils;

import com.raldanix.sdk.AsyncTaskEx;
import com.raldanix.sdk.Constants;
import com.raldanix.sdk.Utils.HttpUtils;
import com.raldanix.sdk.Utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class PostRequestTask extends AsyncTaskEx<String, Void, Void> {

    private final static String TAG = PostRequestTask.class.getSimpleName();
    private HashMap<String, String> parameters;
    private static final int RETRY_TIME = 3;

    public PostRequestTask(HashMap<String, String> parameters) {
        this.parameters = parameters;
    }

    @Override
    protected Void doInBackground(String... params) {
        String url = "";
        // A blank URL ends the task without making any request.
        if (params.length > 0) {
            url = params[0];
            if (TextUtils.isEmpty(url))
                return null;
        }
        // The pairs are built once, outside the loop, so every retry posts the same body.
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        Iterator<Map.Entry<String, String>> it = parameters.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            nvps.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        HttpClient httpClient = null;
        int failCount = 0;
        do {
            try {
                httpClient = HttpUtils.getHttpClient();
                HttpPost httpPost = HttpUtils.getHttpPost(url);
                if (Constants.DEVELOP_MODE) {
                    LogUtils.e(TAG, "url: " + url);
                }
                httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
                HttpResponse response = httpClient.execute(httpPost);
                int responseCode = response.getStatusLine().getStatusCode();
                if (responseCode != HttpStatus.SC_OK) {
                    LogUtils.e(TAG, "fail status code: " + responseCode);
                } else {
                    LogUtils.e(TAG, "success status code: " + responseCode);
                }
                // Any response, including a non-200 status, ends the task; the status code only
                // decides which log line is written and never triggers a retry.
                return null;
            } catch (Exception e) {
                failCount++;
                // Allows up to three attempts. A one-second pause follows the first and second
                // failures but not the third, so a total failure costs about two seconds of sleep
                // plus the request times.
                if (failCount < RETRY_TIME) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }
            } finally {
                // Shutting down the connection manager after every attempt, success or failure,
                // releases that client's connections before the next attempt builds a new client.
                if (httpClient != null) {
                    httpClient.getConnectionManager().shutdown();
                    httpClient = null;
                }
            }
        } while (failCount < RETRY_TIME);
        return null;
    }
}
