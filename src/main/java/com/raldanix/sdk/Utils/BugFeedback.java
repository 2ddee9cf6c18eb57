/*
 * Runs on AsyncTaskEx's pool. params[0] is cast to the URL and params[1] to the form map, whose
 * entries become one UTF-8 url-encoded POST body. Failures of the request are only logged, and
 * each run builds its own client and shuts it down, so nothing carries over between reports.
 */
package com.raldanix.sdk.Utils;

import com.raldanix.sdk.AsyncTaskEx;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Posts an SDK error report (ExceptionTracker). Executed with {url, Map<String,String> form, false}:
 * the form is posted once; the third value is not read.
 */
public class BugFeedback extends AsyncTaskEx<Object, Void, Void> {

    private static final String TAG = "BugFeedback";

    @Override
    @SuppressWarnings("unchecked")
    protected Void doInBackground(Object... params) {
        String url = (String) params[0];
        Map<String, String> data = (Map<String, String>) params[1];
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        // Pairs are added in the map's iteration order, so a LinkedHashMap keeps its field order
        // in the body.
        for (Map.Entry<String, String> entry : data.entrySet()) {
            nvps.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        HttpClient httpClient = HttpUtils.getHttpClient();
        try {
            HttpPost httpPost = HttpUtils.getHttpPost(url);
            httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
            HttpResponse response = httpClient.execute(httpPost);
            LogUtils.d(TAG, "report status code: " + response.getStatusLine().getStatusCode());
        } catch (Exception e) {
            LogUtils.e(TAG, "report failed", e);
        } finally {
            // Shutting the manager down in finally releases the connection whether the post
            // succeeded or failed, or whether the response body was read at all.
            httpClient.getConnectionManager().shutdown();
        }
        // Always null, so the caller learns nothing of the outcome beyond the log.
        return null;
    }
}
