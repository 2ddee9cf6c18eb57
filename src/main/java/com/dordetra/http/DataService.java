/*
 * Fetches novel data from the server and keeps chapter lists and chapter text in local storage.
 * Update checks and shelf recommendations pass a URL and a Parser to publicCode, inherited from
 * DataServiceNew, which turns the response into a model. Chapter lists are read from
 * BookChapterDao and refreshed from the server through DataNet, after which the Book row records
 * the last chapter received. Chapter text lives in DataCache under slot serial_number - 1, so
 * serial 1 is slot 0; getChapterFromNet and getChapterBatch fill that cache from the batch
 * endpoint and read it back.
 */
package com.dordetra.http;

import android.content.Context;
import android.text.TextUtils;

import com.dordetra.DataUtil;
import com.dordetra.bean.BantchChapter;
import com.dordetra.bean.Book;
import com.dordetra.bean.BookListMode;
import com.dordetra.bean.Chapter;
import com.dordetra.bean.UpdateBean;
import com.dordetra.db.BookChapterDao;
import com.dordetra.db.BookDaoHelper;
import com.dordetra.read.DataCache;
import com.dordetra.util.GsonUtil;
import com.dordetra.util.NetworkUtils;
import com.dordetra.util.QGLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

/**
 * 小说阅读数据调用方法
 */
public class DataService extends DataServiceNew {

    public static final String DEFAULT_CHARSET_NAME = "utf-8";

    static final String TAG = "DataService";


    public static void checkUpdate(final String version,
                                   DataServiceCallBack callBack) {
        String api = DataUtil.buildUrl2(DataUtil.APP_UPDATE_URL, false);
        QGLog.i("url", "checkUpdate -- > " + api);
        publicCode(api, null, callBack, new Parser<UpdateBean>() {
            @Override
            public UpdateBean parserMethod(String response) throws Exception {
                QGLog.i("url", "response:" + response);
                UpdateBean model = null;
                // Only null is guarded here; an empty string reaches JSONObject and throws
                // JSONException.
                if (null != response)
                    model = DataParser.getAppUpdateInfo(response);
                return model;
            }
        });
    }

    public static void getBookShelfRecommend(
            DataServiceCallBack callBack) {
        String api = DataUtil.buildUrl2(DataUtil.BOOK_SHELVES_RECOMMEND, false);
        QGLog.i("bookShelfRecommend", api);
        publicCode(api, null, callBack, new Parser<BookListMode>() {
            @Override
            BookListMode parserMethod(String response) throws Exception {
                BookListMode model = null;
                // A null or empty response yields a null model instead of a parse error.
                if (!TextUtils.isEmpty(response)) {
                    model = GsonUtil.fromJson(response, BookListMode.class);
                }
                return model;
            }
        });
    }



//============================== 更新书籍最新章节 ========================= //

    public static ArrayList<Chapter> UpdateChapterList(Context context, String id_book, int chapterIndex, int chapter_size) throws Exception {

        // Always asks the server, unlike getChapterList, which asks only when nothing is stored.
        // For book b1, chapterIndex 100 and chapter_size 50 the path is
        // BOOK_CHAPTER_LIST_URL/b1/chapters/offset/100/limit/50 before buildUrl2.
        BookChapterDao bookChapterDao = new BookChapterDao(context, id_book);
        StringBuilder sb = new StringBuilder();
        sb.append(DataUtil.BOOK_CHAPTER_LIST_URL);
        sb.append("/" + id_book + "/chapters");
        sb.append("/offset/" + chapterIndex);
        sb.append("/limit/").append(chapter_size);
        String url = DataUtil.buildUrl2(sb.toString(), false);
        QGLog.i("UpdateChapterList", "url:" + url);
        ArrayList<Chapter> retList = DataNet.getChapterListNew(url);

        //插入&&更新数据库
        if (retList != null && !retList.isEmpty()) {
            // Stores the fetched chapters, then points the Book row at the last element of the
            // list, so the recorded serial depends on the order the server returns.
            bookChapterDao.insertBookChapterAll(retList);

            Chapter lastChapter = retList.get(retList.size() - 1);
            Book book = new Book();
            book.id_book = id_book;
            book.id_last_chapter_serial_number = lastChapter.serial_number;
            // updateBook receives a Book with only these fields set, with chapters_need_update set
            // to 2 next to the new last serial.
            book.chapters_need_update = 2;
            BookDaoHelper.getInstance(context).updateBook(book);

        } else {
            // When the fetch gives null or an empty list, the chapters already stored are returned
            // instead through queryBookChapter.
            retList = bookChapterDao.queryBookChapter();
        }
        return retList;
    }

//============================== 章节列表 ========================= //

    public static ArrayList<Chapter> getChapterList(Context context,
                                                    String id_book, int offset, int limit) throws Exception {
        // Database first: the network is used only when nothing is stored for this book, so offset
        // and limit matter only on the first load.
        BookChapterDao dao = new BookChapterDao(context, id_book);
        ArrayList<Chapter> retList = dao.queryBookChapter();
        if (retList == null || retList.size() == 0) {
            StringBuilder sb = new StringBuilder();
            sb.append(DataUtil.BOOK_CHAPTER_LIST_URL);
            sb.append("/" + id_book + "/chapters");
            sb.append("/offset/" + offset);
            sb.append("/limit/").append(limit);
            String url = DataUtil.buildUrl2(sb.toString(), false);
            retList = DataNet.getChapterListNew(url);
            if (retList != null && !retList.isEmpty()) {
                // 插入数据库
                dao.insertBookChapter(retList);
                Chapter lastChapter = retList.get(retList.size() - 1);
                Book book = new Book();
                book.id_book = id_book;
                book.id_last_chapter_serial_number = lastChapter.serial_number;
                // Unlike UpdateChapterList, this path also records the last chapter's id.
                book.id_last_chapter = lastChapter.id_chapter;
                book.chapters_need_update = 2;
                BookDaoHelper.getInstance(context).updateBook(book);
            }
        }
        return retList;
    }

    /**
     * Delegates straight to getChapterFromNet; the cache check happens there.
     */
    public static Chapter getChapter(Context context, Chapter chapter, int limit) throws Exception {
        return getChapterFromNet(context, chapter, limit);
    }

    /**
     * Returns the chapter with its text, taken either from the batch endpoint or from the cache.
     * The server is asked only when a network type other than -1 is reported and
     * isNeedRequestContent finds no usable cached text; otherwise the cache or a placeholder is
     * used. A null chapter or an empty id_book comes back unchanged.
     */
    public static Chapter getChapterFromNet(Context context, Chapter chapter, int limit) throws Exception {
        long sysTime = System.currentTimeMillis();
        if (null != chapter) {
            if (!TextUtils.isEmpty(chapter.id_book)) {
                QGLog.e(TAG, "GetChapterFormNet: " + chapter.toString());
                if (NetworkUtils.getNetWorkType(context) != -1 && !isNeedRequestContent(chapter)) {
                    // The batch starts at the requested serial number and covers limit chapters,
                    // so serial 7 with limit 3 gives offset/7/limit/3.
                    int index = chapter.serial_number;
                    StringBuilder apiStr = new StringBuilder();
                    apiStr.append(DataUtil.CHAPTERS_CONTENT_URL);
                    apiStr.append("/" + chapter.id_book + "/chapters/batch");
                    apiStr.append("/offset/" + index);
                    apiStr.append("/limit/" + limit);
                    String url = DataUtil.buildUrl2(apiStr.toString(), false);
                    QGLog.i(TAG, "url:" + url);
                    BantchChapter model = DataNet.getChapterBatch(url);
                    if (model != null) {
                        if (model.success) {
                            ArrayList<Chapter> chapterList = model.chapters;
                            for (Chapter chapterItem : chapterList) {
                                if (chapterItem != null) {
                                    String content = chapterItem.content;
                                    // Any chapter whose status is not "enable" is cached with the
                                    // fixed placeholder text in place of its content.
                                    if (!TextUtils.equals(chapterItem.status_chapter, "enable")) {
                                        content = "内容审核中,稍候再来看看吧~";
                                        chapterItem.content = "内容审核中,稍候再来看看吧~";
                                    } else if (TextUtils.equals(chapterItem.status_chapter, "enable")
                                            && chapterItem.serial_number == chapter.serial_number) {
                                        // When the requested chapter's slot already holds real
                                        // text, that text is returned instead of this item.
                                        String sdContent = DataCache.getChapterFromCache(chapter.serial_number - 1, chapter.id_book);
                                        if (!TextUtils.isEmpty(sdContent) && !TextUtils.equals(sdContent, "内容审核中,稍候再来看看吧~")) {
                                            chapter.content = sdContent;
                                            chapter.isSuccess = true;
                                            return chapter;
                                        }
                                    }
                                    // Empty text is stored as the literal string "null", which
                                    // isNeedRequestContent treats as missing, so the next call
                                    // asks the server again.
                                    if (TextUtils.isEmpty(content)) {
                                        content = "null";
                                        chapterItem.content = "null";
                                    }
                                    boolean success = true;
                                    // The marker "isChapterExists" is never written to the cache;
                                    // any other text is saved to slot serial_number - 1.
                                    if ("isChapterExists".equals(content)) {
                                    } else {
                                        success = DataCache.saveChapter(content, chapterItem.serial_number - 1, chapterItem.id_book);
                                    }
                                    // A failed save aborts the batch with IOException, and
                                    // chapters saved earlier in the loop stay cached.
                                    if (!success) {
                                        throw new IOException();
                                    }
                                    // The server's item for the requested serial replaces the
                                    // caller's object, including its content and status; if the
                                    // batch lacks that serial, the caller's object is returned
                                    // unchanged.
                                    if (chapterItem.serial_number == chapter.serial_number) {
                                        chapter = chapterItem;
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Reached when offline or when the cache already holds text. A status other
                    // than "enable" takes priority over cached text; otherwise cached text is
                    // used, and with none the content becomes the "null" string. Each path here
                    // sets isSuccess.
                    String sdContent = DataCache.getChapterFromCache(chapter.serial_number - 1, chapter.id_book);
                    if (!TextUtils.equals(chapter.status_chapter, "enable")) {
                        chapter.content = "内容审核中,稍候再来看看吧~";
                        chapter.isSuccess = true;
                        QGLog.e(TAG, "status_chapter disable");
                        return chapter;
                    } else if (!TextUtils.isEmpty(sdContent)) {
                        chapter.content = sdContent;
                        chapter.isSuccess = true;
                        return chapter;
                    } else if (TextUtils.isEmpty(sdContent)) {
                        chapter.content = "null";
                        chapter.isSuccess = true;
                        return chapter;
                    }
                }
                // sysTime is reused to hold the elapsed time for the log line.
                sysTime = System.currentTimeMillis() - sysTime;
                QGLog.e(TAG, "预加载：" + chapter.name + " : " + sysTime);
            }
        }
        return chapter;
    }


    /**
     * Reads the cache at chapter.sequence rather than serial_number - 1, and counts only a
     * non-empty value other than "null"; getChapterFromNet skips the request when this returns
     * true.
     */
    protected static boolean isNeedRequestContent(Chapter chapter) {
        String sdContent = DataCache.getChapterFromCache(chapter.sequence, chapter.id_book);
        return !TextUtils.isEmpty(sdContent) && !"null".equals(sdContent);
    }


    /**
     * 批量加载数据
     */
    public static Map<String, Chapter> getChapterBatch(
            ArrayList<Chapter> chapterCacheList,
            Chapter chapter, int pageSize,
            boolean isLoadChapterContent)
            throws Exception {
        // Fills the cache for up to pageSize chapters starting at the given one. For serial_number
        // 5, pageSize 3 and a list of 6, start is 4 and end is min(7, 6) = 6, so indices 4 and 5
        // are checked.
        long s = System.currentTimeMillis();
        if (null != chapterCacheList && !chapterCacheList.isEmpty() &&
                null != chapter && !TextUtils.isEmpty(chapter.id_book)) {
            int requestCount = 0;
            int listSize = chapterCacheList.size();
            // serial_number must be at least 1, since 0 gives index -1 and ArrayList.get throws; a
            // start past the list end checks nothing.
            int start = chapter.serial_number - 1;
            int end = Math.min(start + pageSize, listSize);
            for (int i = start; i < end; i++) {
                Chapter cacheChapter = chapterCacheList.get(i);
                if (null != cacheChapter) {
                    String content = null;
                    // With isLoadChapterContent false nothing is counted, so no request is made
                    // and the call only logs.
                    if (isLoadChapterContent) {
                        if (DataCache.
                                isChapterExists(
                                        (cacheChapter.serial_number - 1),
                                        chapter.id_book)) {
                            // When any chapter in the window is cached, the passed chapter gets
                            // the "isChapterExists" marker as content and isSuccess true.
                            content = "isChapterExists";
                        }
                        if (!TextUtils.isEmpty(content)) {
                            chapter.content = content;
                            chapter.isSuccess = true;
                        } else {
                            requestCount++;
                        }
                    }
                }
            }

            // 需要向服务器请求的数量大于0
            if (requestCount > 0) {
                // One missing chapter is enough to request the whole window; the request offset is
                // serial_number itself, not the zero-based start.
                int index = chapter.serial_number;
                StringBuilder apiStr = new StringBuilder();
                apiStr.append(DataUtil.CHAPTERS_CONTENT_URL);
                apiStr.append("/" + chapter.id_book + "/chapters/batch");
                apiStr.append("/offset/" + index);
                apiStr.append("/limit/" + pageSize);
                String url = DataUtil.buildUrl2(apiStr.toString(), false);
                BantchChapter model = DataNet.getChapterBatch(url);
                if (model != null && model.success) {
                    ArrayList<Chapter> chapterList = model.chapters;
                    for (Chapter chapterItem : chapterList) {
                        if (null != chapterItem) {
                            //判断是否已经缓存过了
                            if (DataCache.isChapterExists(
                                    (chapterItem.serial_number - 1),
                                    chapterItem.id_book))
                                continue;
                            String content = chapterItem.content;
                            // Empty text is stored as the "null" string, the same as in
                            // getChapterFromNet.
                            if (TextUtils.isEmpty(content))
                                content = "null";
                            boolean success = true;
                            if (isLoadChapterContent &&
                                    "isChapterExists".equals(content)) {
                            } else {
                                success = DataCache
                                        .saveChapter(content,
                                                (chapterItem.serial_number - 1),
                                                chapterItem.id_book);
                            }
                            if (isLoadChapterContent && !success) {
                                throw new IOException();
                            }
                        }
                    }
                }
            }
            long e = System.currentTimeMillis();
            QGLog.d("chapter", "getChapterBatch time=" + (e - s));
        }
        // Always null; callers see the result only through the cache and the passed chapter.
        return null;
    }

    /**
     * Keys each non-null chapter as id_book + "_" + serial_number, so book b1 with serial 3
     * becomes "b1_3"; a repeated key keeps the later chapter.
     */
    private static void appGetSourceChapter(
            Map<String, Chapter> resMap,
            ArrayList<Chapter> retList) throws Exception {
        for (Chapter retchapter : retList) {
            if (null != retchapter) {
                String key = retchapter.id_book + "_" + retchapter.serial_number;
                resMap.put(key, retchapter);
                QGLog.i(TAG, "key:" + key);
            }
        }
    }

}
