/*
 * Decides how long cached files stay valid and whether a file on disk is stale. CacheType gives
 * each kind of cached data a file-name suffix, and CacheTime holds lifetimes in milliseconds.
 * getExpiredTime picks a lifetime from the cache type and the network type in
 * NetworkUtils.NETWORK_TYPE, and can hand off to getDifferentExpiredTime for per-type timings.
 * isExpired compares a file's age, taken from its last-modified time, with that lifetime.
 * decodeKey turns a URL into the key that callers join with a suffix to name the file.
 */
package com.dordetra.util.cache;

import com.dordetra.util.MD5;
import com.dordetra.util.NetworkUtils;
import com.dordetra.util.QGLog;
import com.dordetra.util.TimeUtils;

import java.io.File;

/**
 * FileCache
 */
public class FileCache {

    static final boolean isTest = false;

    /**
     * Each constant carries the suffix that callers append after the key from decodeKey to form a
     * file name, so two types sharing one key still map to separate files; the type also selects
     * the lifetime in getExpiredTime and getDifferentExpiredTime.
     */
    public enum CacheType {
        NO_EXPIRED(""),

        DEFAULT(".cache"),
        IMAGE_COVER(".image_cover"),
        IMAGE_USER(".image_user"),
        FIND_LIST(".find_list"),
        FIND_DETAIL_LIST(".find_detail_list"),

        CACHE_RANK(".rank_cache"),
        CACHE_CLASSIFY(".classify_cache"),
        CACHE_SUBJECT(".subject_cache"),
        CACHE_LABEL(".label_cache"),
        CACHE_RESULT(".result_cache"),
        CACHE_WEBDATA(".web_titles_cache"),

        USER_TOPIC_LIST(".user_topic_cache"),
        USER_TOPIC_COMMENT_LIST(".user_topic_comment_cache"),
        USER_MESSAGE_LIST(".user_message_cache"),
        TOPIC_GROUP_LIST(".topic_group_cache"),
        USER_SCORE_TASK(".user_score_task_cache"),
        USER_COLLECT_NOVEL(".user_collect_novel_cache"),
        USER_BOOKLIST_LIST(".user_book_list_cache"),
        USER_POST_REPLY(".user_post_reply_cache"),
        USER_EXPENSE_RECORD(".user_expense_cache"),
        USER_READ_HISTORY(".user_read_history_cache");

        public final String extension;

        CacheType(String extension) {
            this.extension = extension;
        }
    }

    private static String TAG = "FileCache";

    /**
     * With isDifferent false there are only two outcomes: NO_EXPIRED always gets NO_EXPIRED_ALL,
     * and every other type gets the shared default, e.g. DEFAULT on network type 1 gives 60
     * minutes, 3,600,000 ms; with isDifferent true the choice passes to getDifferentExpiredTime.
     */
    public static long getExpiredTime(CacheType cacheType, boolean isDifferent) {
        long expiredTime;
        // The network type is read once from shared static state, so the result reflects the
        // network at call time; any value other than 0 or 1 falls back to NO_EXPIRED_ALL.
        int networkType = NetworkUtils.NETWORK_TYPE;
        if (!isDifferent) {
            switch (cacheType) {
                case NO_EXPIRED:
                    expiredTime = CacheTime.NO_EXPIRED_ALL.value;
                    break;
                default:
                    switch (networkType) {
                        case 0: // 移动网络
                            expiredTime = CacheTime.DEFAULT_MOBILE.value;
                            break;
                        case 1: // wifi网络
                            expiredTime = CacheTime.DEFAULT_WIFI.value;
                            break;
                        default:
                            expiredTime = CacheTime.NO_EXPIRED_ALL.value;
                            break;
                    }
                    break;
            }
        } else {
            expiredTime = getDifferentExpiredTime(cacheType, networkType);
        }
        return expiredTime;
    }

    /**
     * Types with no case here, including NO_EXPIRED and the image and user types, take the
     * lifetimes of getExpiredTime without per-type timings.
     */
    protected static long getDifferentExpiredTime(CacheType cacheType, int networkType) {
        // Every listed type follows one pattern: network type 0 picks its MOBILE lifetime, 1 its
        // WIFI lifetime, anything else NO_EXPIRED_ALL, and the choice is logged; CACHE_CLASSIFY on
        // network type 0, for instance, gives 50 minutes, 3,000,000 ms.
        long expiredTime = 0;
        switch (cacheType) {
            case CACHE_RANK:
                switch (networkType) {
                    case 0: // 移动网络
                        expiredTime = CacheTime.RANK_MOBILE.value;
                        break;
                    case 1: // wifi网络
                        expiredTime = CacheTime.RANK_WIFI.value;
                        break;
                    default:
                        expiredTime = CacheTime.NO_EXPIRED_ALL.value;
                        break;
                }
                QGLog.d(TAG, "排行：缓存有效时间：" + TimeUtils.timeFormat(expiredTime) + ", 网络类型：" + networkType);
                break;
            case CACHE_CLASSIFY:
                switch (networkType) {
                    case 0: // 移动网络
                        expiredTime = CacheTime.CLASSIFY_MOBILE.value;
                        break;
                    case 1: // wifi网络
                        expiredTime = CacheTime.CLASSIFY_WIFI.value;
                        break;
                    default:
                        expiredTime = CacheTime.NO_EXPIRED_ALL.value;
                        break;
                }
                QGLog.d(TAG, "分类：缓存有效时间：" + TimeUtils.timeFormat(expiredTime) + ", 网络类型：" + networkType);
                break;
            case CACHE_SUBJECT:
                switch (networkType) {
                    case 0: // 移动网络
                        expiredTime = CacheTime.SUBJECT_MOBILE.value;
                        break;
                    case 1: // wifi网络
                        expiredTime = CacheTime.SUBJECT_WIFI.value;
                        break;
                    default:
                        expiredTime = CacheTime.NO_EXPIRED_ALL.value;
                        break;
                }
                QGLog.d(TAG, "专题：缓存有效时间：" + TimeUtils.timeFormat(expiredTime) + ", 网络类型：" + networkType);
                break;
            case CACHE_LABEL:
                switch (networkType) {
                    case 0: // 移动网络
                        expiredTime = CacheTime.LABEL_MOBILE.value;
                        break;
                    case 1: // wifi网络
                        expiredTime = CacheTime.LABEL_WIFI.value;
                        break;
                    default:
                        expiredTime = CacheTime.NO_EXPIRED_ALL.value;
                        break;
                }
                QGLog.d(TAG, "标签：缓存有效时间：" + TimeUtils.timeFormat(expiredTime) + ", 网络类型：" + networkType);
                break;
            case CACHE_RESULT:
                switch (networkType) {
                    case 0: // 移动网络
                        expiredTime = CacheTime.RESULT_MOBILE.value;
                        break;
                    case 1: // wifi网络
                        expiredTime = CacheTime.RESULT_WIFI.value;
                        break;
                    default:
                        expiredTime = CacheTime.NO_EXPIRED_ALL.value;
                        break;
                }
                QGLog.d(TAG, "搜索结果页：缓存有效时间：" + TimeUtils.timeFormat(expiredTime) + ", 网络类型：" + networkType);
                break;
            // WEBDATA uses 1440 minutes on both networks, so only an unknown network type changes
            // its lifetime.
            case CACHE_WEBDATA:
                switch (networkType) {
                    case 0: // 移动网络
                        expiredTime = CacheTime.WEBDATA_MOBILE.value;
                        break;
                    case 1: // wifi网络
                        expiredTime = CacheTime.WEBDATA_WIFI.value;
                        break;
                    default:
                        expiredTime = CacheTime.NO_EXPIRED_ALL.value;
                        break;
                }
                QGLog.d(TAG, "WebView：缓存有效时间：" + TimeUtils.timeFormat(expiredTime) + ", 网络类型：" + networkType);
                break;
            // DEFAULT yields the same values as the default branch of getExpiredTime, but here the
            // choice is also logged.
            case DEFAULT:
                switch (networkType) {
                    case 0: // 移动网络
                        expiredTime = CacheTime.DEFAULT_MOBILE.value;
                        break;
                    case 1: // wifi网络
                        expiredTime = CacheTime.DEFAULT_WIFI.value;
                        break;
                    default:
                        expiredTime = CacheTime.NO_EXPIRED_ALL.value;
                        break;
                }
                QGLog.d(TAG, "default：缓存有效时间：" + TimeUtils.timeFormat(expiredTime) + ", 网络类型：" + networkType);
                break;
            default:
                // Unlisted types re-enter getExpiredTime with isDifferent false, which never
                // delegates back, so the recursion stops after one step; that call reads
                // NetworkUtils.NETWORK_TYPE again instead of using the networkType argument.
                expiredTime = getExpiredTime(cacheType, false);
                break;
        }
        return expiredTime;
    }
    
    /**
     * 解码key
     */
    public static String decodeKey(String url) {
        // A null url gives a null key; otherwise the url goes through MD5.encodeMD5String and its
        // result is returned unchanged, so the same url always maps to the same key.
        String cacheKey = null;
        if (url != null) {
            cacheKey = MD5.encodeMD5String(url);
        }
        return cacheKey;
    }

    /**
     * 判断缓存是否过期（true：缓存过期）
     *
     * @param file      文件
     * @param cacheType 缓存类型
     */
    public static boolean isExpired(File file, CacheType cacheType) {
        // A missing path or a directory counts as expired. Otherwise the age is now minus the
        // last-modified time, and the file is expired only when that age strictly exceeds the
        // per-type lifetime: for DEFAULT on network type 1, an age of 3,600,000 ms is still valid
        // and 3,600,001 ms is expired.
        boolean isExpired;
        if (file.exists() && file.isFile()) {
            QGLog.d(TAG, "currentTimeMillis " + System.currentTimeMillis());
            QGLog.d(TAG, "lastModified " + file.lastModified());
            long expiredTime = System.currentTimeMillis() - file.lastModified();
            QGLog.d(TAG, "expiredTime " + expiredTime);
            // Always passes isDifferent true, so the per-type timings of getDifferentExpiredTime
            // apply here.
            long cacheTimeOut = FileCache.getExpiredTime(cacheType, true);
            QGLog.d(TAG, "cacheTimeOut " + cacheTimeOut);
            QGLog.d(TAG, "缓存是否有效？" + ((expiredTime > cacheTimeOut) ? "否" : "是"));
            isExpired = expiredTime > cacheTimeOut;
        } else {
            isExpired = true;
        }
        return isExpired;
    }

    /**
     * 删除文件
     */
    public static void deleteFile(String filePath) {
        // Only existing non-directory paths are deleted, and the boolean from delete is ignored,
        // so a failed delete is silent; a null filePath makes the File constructor throw
        // NullPointerException, which the catch below absorbs along with any other exception.
        try {
            File file = new File(filePath);
            if (file.exists() && !file.isDirectory()) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lifetimes for the two expiry methods, stored in milliseconds so they compare directly with
     * the file age computed in isExpired.
     */
    public enum CacheTime {
        DEFAULT_WIFI(60),
        DEFAULT_MOBILE(360),
        NO_EXPIRED_ALL(525600),

        /* Wi-Fi */
        RANK_WIFI(60),
        CLASSIFY_WIFI(10),
        SUBJECT_WIFI(10),
        LABEL_WIFI(60),
        RESULT_WIFI(60),
        WEBDATA_WIFI(1440),

        /* Mobile */
        RANK_MOBILE(300),
        CLASSIFY_MOBILE(50),
        SUBJECT_MOBILE(50),
        LABEL_MOBILE(300),
        RESULT_MOBILE(300),
        WEBDATA_MOBILE(1440),

        /* 测试 Wi-Fi */
        TEST_RANK_WIFI(3),
        TEST_CLASSIFY_WIFI(1),
        TEST_SUBJECT_WIFI(1),
        TEST_LABEL_WIFI(3),
        TEST_RESULT_WIFI(3),
        TEST_WEBDATA_WIFI(1),

        /* 测试 Mobile */
        TEST_RANK_MOBILE(5),
        TEST_CLASSIFY_MOBILE(2),
        TEST_SUBJECT_MOBILE(2),
        TEST_LABEL_MOBILE(5),
        TEST_RESULT_MOBILE(5),
        TEST_WEBDATA_MOBILE(5);

        /**
         * Milliseconds per minute, 60,000.
         */
        public static final int MINUE = 1000 * 60;
        public final long value;

        // cacheTime in minutes, stored as milliseconds
        private CacheTime(long cacheTime) {
            // MINUE is an int but cacheTime is a long, so the product is computed in long
            // arithmetic; WEBDATA_WIFI, for example, gives 60,000 × 1440 = 86,400,000 ms.
            this.value = MINUE * cacheTime;
        }
    }
}
