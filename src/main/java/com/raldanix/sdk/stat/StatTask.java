/*
 * Sends one HTTP GET on a background thread and logs the outcome, retrying only when the request
 * throws. execute must be given the URL followed by a label; the label appears only in the log
 * lines.
 */
package com.raldanix.sdk.stat;

import com.raldanix.sdk.AsyncTaskEx;
import com.raldanix.sdk.Constants;
import com.raldanix.sdk.Utils.HttpUtils;
import com.raldanix.sdk.Utils.LogUtils;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

/**
 * 统计广告分发 ，点击,显示
 */
public class StatTask extends AsyncTaskEx<String, Void, Void> {

    private static final String TAG = StatTask.class.getSimpleName();
    /**
     * 重发次数
     */
    private static final int RETRY_TIME = 3;

    @Override
    protected Void doInBackground(String... urls) {
        HttpClient httpClient = null;
        int failCount = 0;
        do {
            try {
                httpClient = HttpUtils.getHttpClient();
                // A missing second argument makes urls[1] throw inside the try. That exception is
                // handled like a network failure, so a one-argument call fails all three attempts.
                HttpGet httpGet = HttpUtils.getHttpGet(urls[0]);
                if (Constants.DEVELOP_MODE) {
                    LogUtils.e(TAG, "urls:" + urls[0]);
                }
                String url_type = urls[1];
                HttpResponse response = httpClient.execute(httpGet);
                int responseCode = response.getStatusLine().getStatusCode();
                if (responseCode != HttpStatus.SC_OK) {
                    LogUtils.e(TAG, "fail status code: " + responseCode + " url_type:" + url_type);
                } else {
                    LogUtils.e(TAG, "success status code: " + responseCode + " url_type:" + url_type);
                }
                // Any completed response ends the loop whatever its status; only exceptions count
                // toward the three attempts, with a one-second pause after each of the first two.
                break;
            } catch (Exception e) {
                failCount++;
                if (failCount < RETRY_TIME) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e1) {
                        // Restoring the interrupt flag and leaving the loop stops further retries
                        // once the thread is interrupted, unlike PostRequestTask, which keeps
                        // going.
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
            } finally {
                if (httpClient != null) {
                    httpClient.getConnectionManager().shutdown();
                    httpClient = null;
                }
            }
        } while (failCount < RETRY_TIME);
        return null;
    }
}
