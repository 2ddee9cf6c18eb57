/*
 * Downloads JSON over HTTP and turns it into chapter models. getJson opens a stream through
 * HttpUtils, logs how long that took, reads the whole body into one string and closes the stream
 * whether or not reading succeeds. The two chapter methods feed that string to Gson and hand back
 * the result only when the reply's success flag is set; otherwise they return null.
 */
package com.dordetra.http;

import com.google.gson.Gson;
import com.dordetra.bean.BantchChapter;
import com.dordetra.bean.Chapter;
import com.dordetra.bean.ChapterListModel;
import com.dordetra.util.QGLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONException;

class DataNet {
    static String TAG = "DataNet";

    /**
     * 获取小说章节的 json
     */
    static BantchChapter getChapterBatch(String api) throws IOException, JSONException {
        // Stays null unless the body parses and success is true, so callers see the same null for
        // a missing body, a failed parse result and a success=false reply.
        BantchChapter batch = null;
        String json = getJson(api);
        if (null != json) {
            Gson gson = new Gson();
            BantchChapter model = gson.fromJson(json, BantchChapter.class);
            if (null != model && model.success)
                batch = model;
        }
        return batch;
    }

    /**
     * Errors on close are printed and swallowed so a cleanup failure never replaces the body
     * already read.
     */
    private static void close(InputStream is) {
        if (is != null) {
            try {
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    static String getFromInputStream(InputStream is) throws IOException {
        // Decodes with the platform default charset, since none is given.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        String s;
        StringBuffer buffer = new StringBuffer();
        try {
            // readLine strips line terminators, so a body spread over several lines is joined
            // without them; JSON parses the same either way.
            while ((s = reader.readLine()) != null) {
                buffer.append(s);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } catch (OutOfMemoryError e) {
            System.gc();
            System.gc();
            e.printStackTrace();
        }
        return buffer.toString();
    }

    private static String getJson(String url) throws IOException {
        String ret = null;
        if (null != url) {
            long st = System.currentTimeMillis();
            InputStream is = HttpUtils.getZIPInputStreamAndThrow(url);
            long et = System.currentTimeMillis();
            // The logged time covers opening the stream only, not reading the body.
            QGLog.i(TAG, (et - st) + "====>" + url);
            try {
                if (null != is) {
                    ret = getFromInputStream(is);
                }
            } finally {
                close(is);
            }
        }
        return ret;
    }



//  ===================  刷新章节  ======================= //

    static ArrayList<Chapter> getChapterListNew(String api) throws IOException, JSONException {
        ArrayList<Chapter> retList = null;
        String resultbody = getJson(api);
        if (null != resultbody) {
            Gson gson = new Gson();
            ChapterListModel model = gson.fromJson(resultbody, ChapterListModel.class);
            // A missing chapterList gives null, but an empty list is still returned as is.
            if (model != null && model.success && model.chapterList != null) {
                retList = model.chapterList;
            }
        }
        return retList;
    }

}
