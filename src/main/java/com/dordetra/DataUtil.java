/*
 * Builds request URLs for the app's book servers by joining a host constant, an endpoint path and
 * a fixed set of query parameters, and logs each result. The builders read version code, package
 * name and device id from QuApplication statics, so they give correct URLs only after
 * QuApplication.init has filled them; before that a version code of 0 or the text "null" ends up
 * in the query. The channel id is looked up lazily and kept in a static field. pieceUrl is a
 * separate helper that turns a map into an encoded query string.
 */
package com.dordetra;

import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.dordetra.util.AppHelper;
import com.dordetra.util.QGLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class DataUtil {

    static final String TAG = "DataUtil";

    public static final String CID = "YOUR_EASOU_CID";

    public static final String os = "android";

    public static final String version = "002";

    public static final String NOVEL_DEPLOY_HOST = "http://api.easou.com";//小说服务器

    public static final String READ_HOST = "http://api.reader.example:9090";

    public static final String BOOK_NOVEL_DEPLOY_HOST = "http://203.0.113.10:8090";

    //书架推荐
    public static final String BOOK_SHELVES_RECOMMEND = "/v1/books/qingguoshujiatuijian";

    // 主页推荐
    public static final String BOOK_RECOMMEND_URL = "/v1/recommend";

    public static final String BOOK_LIST_CHINESE_URL = "/v1/books/chinese";

    public static final String BOOK_LIST_NONCHINESE_URL = "/v1/books/nonchinese";

    // 完本
    public static final String BOOK_FINISH_URL = "/v1/books/finish";

    // 连载
    public static final String BOOK_SERIALIZE_URL = "/v1/books/serialize";

    // 书城首页
    public static final String BOOK_STORE_URL = "/v1/bookstore";

    // 总榜
    public static final String BOOK_ALL_URL = "/v1/books/all";

    // 书籍信息
    public static final String BOOK_INFO_URL = "/v1/book";

    // 书籍章节列表
    public static final String BOOK_CHAPTER_LIST_URL = "/v1/book";

    // 章节批量内容
    public static final String CHAPTERS_CONTENT_URL = "/v1/book";

    // 单章内容
    public static final String CHAPTER_CONTENT_URL = "/v1/book";

    public static final String BOOK_BATCH_URL = "/v1/books/batch";

    // 检测新版本的URL
    public static final String APP_UPDATE_URL = "/v1/version/last";

    /**
     * Unlike the deploy hosts these are not final and can be reassigned at runtime; buildUrl,
     * buildUrlByTest and buildUrlNew read them on every call.
     */
    public static String NOVEL_HOST = "http://api.easou.com";

    public static String BOOK_NOVEL_HOST = "http://203.0.113.10:8090";

    public static final String UPDATE_URL = "/v1/version/last?appverion=1";

    //章节最近更新
    public static final String CHAPTER_LATEST_URL = "/v1/chapters/last";

    public static final String CHAPTER_LIST_URL = "/api/bookapp/chapter_list.m";

    // 渠道ID
    public static String baiduChannel;

    public static String GetChannelId() {

        // A missing package is cached as "", but a null from AppHelper stays null in the cache, so
        // the lookup runs again on the next call while callers get "".
        if (baiduChannel == null) {
            try {
                baiduChannel = AppHelper.getChannelId();
            } catch (PackageManager.NameNotFoundException e) {
                baiduChannel = "";
            }
        }

        if (baiduChannel == null) {
            return "";
        }

        return baiduChannel;
    }

    public static String buildUrlByTest(String url) {

        StringBuilder builder = new StringBuilder();
        // The url is always joined with "&", so it must already carry a "?" query; udid is sent as
        // the fixed value 1 instead of the device id.
        builder.append(NOVEL_HOST).append(url).append("&")
                .append("cid=").append(CID).append("&")
                .append("version=").append(version).append("&")
                .append("os=").append(os).append("&")
                .append("udid=").append("1").append("&")
                .append("appverion=").append(String.valueOf(QuApplication.versionCode)).append("&")
                .append("ch=").append(GetChannelId());

        QGLog.i(TAG, "URL:" + builder.toString());
        return builder.toString();
    }

    /**
     * 功能：拼接URL
     *
     * @param url   URL地址
     * @param param true，第一个参数拼接方式为 &； false， 第一个参数拼接方式为 ？
     */
    public static String buildUrl2(String url, boolean param) {
        StringBuilder builder = new StringBuilder();
        // The chosen separator is always followed by "&packagename=", so url "/v1/x" with param
        // false gives READ_HOST + "/v1/x?&packagename=...".
        builder.append(READ_HOST).append(url).append(param ? "&" : "?")
                .append("&packagename=").append(QuApplication.PACKAGE_NAME).append("&")
                .append("os=").append(os).append("&")
                .append("udid=").append(QuApplication.getUdid()).append("&")
                .append("appversion=").append(String.valueOf(QuApplication.versionCode)).append("&")
                .append("ch=").append(GetChannelId());

        QGLog.i(TAG, "buildUrl2:" + builder.toString());
        return builder.toString();
    }

    /**
     * Builds the same query as buildUrl2(url, param), then adds one repeated id parameter per
     * non-empty entry: ["12", "", "34"] appends "&id=12&id=34", and a null or empty list adds
     * nothing.
     */
    public static String buildUrl2(ArrayList<String> id, String url, boolean param) {
        StringBuilder builder = new StringBuilder();
        builder.append(READ_HOST).append(url).append(param ? "&" : "?")
                .append("&packagename=").append(QuApplication.PACKAGE_NAME).append("&")
                .append("os=").append(os).append("&")
                .append("udid=").append(QuApplication.getUdid()).append("&")
                .append("appversion=").append(String.valueOf(QuApplication.versionCode)).append("&")
                .append("ch=").append(GetChannelId());
        if (id != null && !id.isEmpty()) {
            for (String bookId : id) {
                if (!TextUtils.isEmpty(bookId)) {
                    builder.append("&").append("id=").append(bookId);
                }
            }
        }
        QGLog.i(TAG, "buildUrl2:" + builder.toString());
        return builder.toString();
    }

    /**
     * param true means url already has a query, so "&" joins it; false starts one with "?". The
     * device id from QuApplication is sent as udid.
     */
    public static String buildUrl(String url, boolean param) {
        StringBuilder builder = new StringBuilder();
        builder.append(NOVEL_HOST).append(url).append(param ? "&" : "?")
                .append("cid=").append(CID).append("&")
                .append("version=").append(version).append("&")
                .append("os=").append(os).append("&")
                .append("udid=").append(QuApplication.getUdid()).append("&")
                .append("appverion=").append(String.valueOf(QuApplication.versionCode)).append("&")
                .append("ch=").append(GetChannelId());

        QGLog.i(TAG, "URL:" + builder.toString());
        return builder.toString();
    }

    /**
     * 拼接BOOK_NOVEL_HOST的URL
     */
    public static String buildUrlNew(String url, boolean param) {
        StringBuilder builder = new StringBuilder();
        // Sends only package name and version; the key here is "packageName", unlike "packagename"
        // in buildUrl2.
        builder.append(BOOK_NOVEL_HOST).append(url).append(param ? "&" : "?")
                .append("packageName=").append(QuApplication.PACKAGE_NAME).append("&")
                .append("version=").append(QuApplication.versionCode);
        QGLog.i(TAG, "URL:" + builder.toString());
        return builder.toString();
    }

    /**
     * type and digest are appended as given, without URL encoding, so callers must pass values
     * that are already safe in a query.
     */
    public static String buildUrlNew(String url, boolean param, String type, String digest) {
        StringBuilder builder = new StringBuilder();
        builder.append(BOOK_NOVEL_HOST).append(url).append(param ? "&" : "?")
                .append("packageName=").append(QuApplication.PACKAGE_NAME).append("&")
                .append("version=").append(QuApplication.versionCode).append("&")
                .append("type=").append(type).append("&")
                .append("digest=").append(digest);
        QGLog.i(TAG, "URL:" + builder.toString());
        return builder.toString();
    }

    public static String buildUrl(String url) {
        // Assumes url already contains a "?" query, since the parameters are joined with "&".
        return DataUtil.buildUrl(url, true);
    }

    /**
     * Appends the map as a query that always starts with "?", so url must not carry one yet; a
     * null or empty map returns url unchanged. Entries follow the map's iteration order, keys are
     * not encoded, and null values give an empty value: {"a": "x y", "b": null} yields url +
     * "?a=x+y&b=".
     */
    public static String pieceUrl(String url, Map<String, Object> parameter) {
        if (parameter != null) {
            StringBuilder builder = new StringBuilder();
            builder.append(url);
            boolean ifFirstParameter = true;
            Iterator<Map.Entry<String, Object>> iterator = parameter.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Object> entry = iterator.next();
                if (ifFirstParameter) {
                    builder.append("?");
                    ifFirstParameter = false;
                } else {
                    builder.append("&");
                }
                builder.append(entry.getKey());
                builder.append("=");
                // If encoding fails, the key and "=" are already written, so the parameter stays
                // with an empty value.
                try {
                    if (entry.getValue() == null) {
                        builder.append("");
                    } else {
                        builder.append(URLEncoder.encode(entry.getValue().toString(), "utf-8"));
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            url = builder.toString();
        }
        return url;
    }
}
