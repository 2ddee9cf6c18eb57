/*
 * Static helpers around a book's local state. They decide whether to open the cover page or the
 * reader, check for per-book chapter databases and cached chapter files, and keep a per-book
 * download start index in SharedPreferences. They also build download tasks and hand them to the
 * DownloadService. reStartDownloadService starts and binds that service, and the shared connection
 * stores it in QuApplication. Each download helper shows a toast and does nothing when
 * QuApplication.getDownloadService() returns null, so the service must be bound first.
 */
package com.dordetra.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.Toast;

import com.dordetra.Constants;
import com.dordetra.QuApplication;
import com.dordetra.bean.Book;
import com.dordetra.bean.BookTask;
import com.dordetra.bean.BookUpdateTaskData;
import com.dordetra.bean.CallBack;
import com.dordetra.bean.Chapter;
import com.dordetra.bean.UpdateCallBack;
import com.dordetra.db.BookChapterDao;
import com.dordetra.db.BookDaoHelper;
import com.dordetra.service.DownloadService;
import com.dordetra.ui.activity.CoverPageActivity2;
import com.dordetra.ui.activity.ReadingActivity;
import com.dordetra.ui.adapter.BookListAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class BookHelper {
    static String TAG = "BookHelper";

    public final static int CHAPTER_TYPE_EMPTY = 0;
    public final static int CHAPTER_TYPE_PIC = 1;
    public final static int CHAPTER_TYPE_WORD = 2;

    public final static int AUTO_SELECT_CHAPTER = 1;
    public final static int CHAPTER_CACHE_COUNT = 5;

    /**
     * Name of the preferences file. Its keys are book ids and its values are the chapter index a
     * download starts from.
     */
    private static final String DOWN_INDEX = "down_index";

    /**
     * Opens the cover page by id alone, with from_type 1 and no Book object.
     */
    public static void goToCoverOrRead(Context ctx, String id_book) {
        Intent intent = new Intent();
        intent.setClass(ctx, CoverPageActivity2.class);
        Bundle bundle = new Bundle();
        bundle.putString("book_id", id_book);
        bundle.putInt("from_type", 1);
        intent.putExtras(bundle);
        ctx.startActivity(intent);
    }

    public static void goToCoverOrRead(Context ctx, Activity activity, Book book, boolean isBookShelf) {
        // Only online books are handled; any other type opens nothing.
        switch (book.book_type) {
            case Book.TYPE_ONLINE:
                int chapter_count = 0;
                // Counting only when the database file exists keeps chapter_count at 0 for books
                // never opened.
                if (isChapterDBexist(ctx, book.id_book)) {
                    chapter_count = new BookChapterDao(ctx, book.id_book).getCount();
                }

                // The cover page opens when the book is not subscribed. It also opens for a
                // subscribed book with no local chapters, no reading position (sequence <= -1) and
                // read != 1, unless it comes from the shelf. Example: subscribed, 0 chapters,
                // sequence -1, read 0 opens the cover, but the same book with isBookShelf true
                // goes to the reader.
                if ((chapter_count <= 0 && book.sequence <= -1 && book.read != 1 && !isBookShelf) ||
                        !BookDaoHelper.getInstance(ctx).isBookSubed(book.id_book)) {

                    Intent intent = new Intent();
                    intent.setClass(ctx, CoverPageActivity2.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("book_id", book.id_book);
                    bundle.putSerializable("book", book);
                    bundle.putInt("from_type", 1);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);

                } else {
                    startReading(ctx, activity, book);
                }

                break;
            default:
                break;
        }
    }

    public static void goToCoverOrRead(Context ctx, Activity activity, Book book) {
        goToCoverOrRead(ctx, activity, book, false);
    }

    //	start read
    private static void startReading(Context ctx, Activity activity, Book book) {
        // sequence and offset are passed as separate extras as well as inside the serialized book.
        Intent intent = new Intent(ctx, ReadingActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("sequence", book.sequence);
        bundle.putInt("offset", book.offset);
        bundle.putSerializable("book", book);
        intent.putExtras(bundle);
        QGLog.i("lq", "sequence:" + book.sequence + " offset:" + book.offset + " book:" + book + " chapterUpdate:" + book.chapters_need_update);
        activity.startActivity(intent);
    }

    /**
     * 判断本地章节数据库文件是否存在
     *
     * @param book_id book_id
     * @return boolean
     */
    public static boolean isChapterDBexist(Context context, String book_id) {
        // The database name is built from the id: book "42" gives "book_chapter_42".
        return isDBexist(context, "book_chapter_" + book_id);
    }

    /**
     * 判断本地数据库文件是否存在
     *
     * @param name 数据库名，默认不加扩展名
     * @return boolean
     */

    public static boolean isDBexist(Context context, String name) {
        try {
            // getDatabasePath only builds the path, so exists() decides the result; any exception
            // also gives false.
            File file = context.getDatabasePath(name);
            return file != null && file.exists();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void reStartDownloadService(Context context) {
        try {
            Intent intent = new Intent();
            intent.setClass(context, DownloadService.class);
            // startService keeps the service running apart from the binding, and bindService with
            // BIND_AUTO_CREATE hands the binder to sc.
            context.startService(intent);
            context.bindService(intent, sc, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * One static connection is shared by every bind call. A disconnect leaves the stored service
     * in QuApplication unchanged.
     */
    private static ServiceConnection sc = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast needs the service to return a DownloadService.MyBinder.
            DownloadService downloadService = ((DownloadService.MyBinder) service).getService();
            QuApplication.setDownloadService(downloadService);
        }
    };

    /**
     * Returns only CHAPTER_TYPE_WORD or CHAPTER_TYPE_EMPTY; null content counts as empty.
     */
    public static int getChapterType(Chapter chapter) {
        if (!TextUtils.isEmpty(chapter.content)) {
            return CHAPTER_TYPE_WORD;
        }
        return CHAPTER_TYPE_EMPTY;
    }

    public static boolean isChapterExist(int sequence, String book_id) {
        // For example, book "42", sequence 7 maps to APP_PATH_BOOK + "42/7.text".
        String filePath = Constants.APP_PATH_BOOK + book_id + "/" + sequence + ".text";
        File file = new File(filePath);
        return file != null && file.exists();
    }


    /**
     * Counts cached files whose name before the last dot parses as an integer in [fromIndex, end).
     * Files of any extension are counted. A missing directory gives 0.
     */
    public static int getCacheCount(String book_id,int fromIndex,int end) {
        String filePath = Constants.APP_PATH_BOOK + book_id + "/";
        File path = new File(filePath);
        String[] filelist = path.list();
        int cacheCount = 0;
        if (filelist != null) {
            for (String filename : filelist) {
                try {
                    // Names with no dot or a non-numeric stem throw and are skipped. Example:
                    // 3.text, 4.text, 9.text and a.text with range [3, 9) give 2.
                    int index = Integer.parseInt(filename.substring(0, filename.lastIndexOf(".")));
                    if (index >= fromIndex&&index<end) {
                        ++cacheCount;
                    }
                } catch (Exception e) {

                }
            }
        }
        return cacheCount;
    }

    public static int getStartDownIndex(Context context, String book_id) {
        SharedPreferences prefer = context.getSharedPreferences(DOWN_INDEX, Context.MODE_PRIVATE);
        // -1 means no download has been recorded for this book.
        return prefer.getInt(book_id, -1);

    }
    public static void delDownIndex(Context context, String book_id) {
        SharedPreferences prefer = context.getSharedPreferences(DOWN_INDEX, Context.MODE_PRIVATE);
        prefer.edit().remove(book_id).commit();

    }

    public static void writeDownIndex(Context context, String book_id, boolean fromMark, int downIndex) {
        QGLog.d(TAG, "writeDownIndex -->  downIndex = " + downIndex);
        SharedPreferences prefer = context.getSharedPreferences(DOWN_INDEX, Context.MODE_PRIVATE);
        // Negative values are clamped, so a stored index is never -1 and getStartDownIndex returns
        // -1 only when there is no entry.
        if (downIndex < 0) downIndex = 0;
        prefer.edit().putInt(String.valueOf(book_id), downIndex).commit();
    }

    public static BookUpdateTaskData getBookUpdateTaskData(ArrayList<Book> list, UpdateCallBack callBack){
        BookUpdateTaskData data =new BookUpdateTaskData();
        data.books=list;
        // The source is always set to the book shelf.
        data.from= BookUpdateTaskData.UpdateTaskFrom.FROM_BOOK_SHELF;
        data.mCallBack=callBack;
        return data;
    }
    /**
     * Covers chapters up to id_last_chapter_serial_number - 1, and starts at the reading position
     * unless fromStart is set. Example: last serial 100, sequence 25 gives 25..99, or 0..99 when
     * fromStart is true.
     */
    public static BookTask getBookTask(Context context, Book book,BookListAdapter.DownloadState state,CallBack callBack, boolean fromStart) {
        int endSequence = book.id_last_chapter_serial_number-1;
        int startSequence=0;
        if (!fromStart){
            if (book.sequence > -1) startSequence = book.sequence;
        }
        return new BookTask(book, state, startSequence, endSequence, callBack);
    }
    //    ==================== downBook task==========================
    public static BookListAdapter.DownloadState getInitDownstate(Context context, Book book, int downCount) {
        // A count of -1 gives NOSTART. A count that reaches the last serial gives FINISH, and
        // anything between gives PAUSEED. Example with last serial 100: 100 is FINISH, 40 is
        // PAUSEED.
        return downCount > -1 ? downCount >= book.id_last_chapter_serial_number ? BookListAdapter.DownloadState.FINISH
                : BookListAdapter.DownloadState.PAUSEED : BookListAdapter.DownloadState.NOSTART;
    }

    /**
     * Treats every chapter below the start index as done and adds the cached files from that index
     * up to the last serial. Example: index 10 plus 30 cached files gives 40.
     */
    public static int getDownCount(Context context, Book book) {
        int downCount = -1;
        int index = BookHelper.getStartDownIndex(context, book.id_book);
        if (index > -1) {
            int count = getCacheCount(book.id_book, index, book.id_last_chapter_serial_number);
            downCount = count + index;
        }
        return downCount;
    }


    public static int getDownCount(Context context, Book book,int index) {
        int downCount = -1;
        if (index > -1) {
            int count = getCacheCount(book.id_book, index, book.id_last_chapter_serial_number);
            downCount = count + index;
        }
        return downCount;
    }



    public static void addDownBookTask(Context context, Book book, CallBack callBack, boolean fromStartIndex){
        DownloadService downloadService=QuApplication.getDownloadService();
        if (downloadService!=null){
            int firstDownIndex=getStartDownIndex(context,book.id_book);
            int count=getDownCount(context,book,firstDownIndex);
            BookListAdapter.DownloadState state=getInitDownstate(context,book,count);
            BookTask bookTask=getBookTask(context,book,state,callBack, fromStartIndex);
            // A saved index above 0 overrides the start from getBookTask even when fromStartIndex
            // is true; 0 and -1 keep getBookTask's choice.
            if(firstDownIndex>0) {
                bookTask.startSequence=firstDownIndex;
            }
            downloadService.addTask(bookTask);

        }else {
            Toast.makeText(context, "启动缓存服务失败", Toast.LENGTH_SHORT).show();
        }
    }
    public static void startDownBookTask(Context context,Book book,int startDownIndex){
        DownloadService downloadService=QuApplication.getDownloadService();
        if (downloadService!=null){

            downloadService.startTask(book.id_book,startDownIndex);
        }else {
            Toast.makeText(context, "启动缓存服务失败", Toast.LENGTH_SHORT).show();
        }
    }
    public static void startDownBookTask(Context context,String book_id){
        DownloadService downloadService=QuApplication.getDownloadService();
        if (downloadService!=null){
            downloadService.startTask(book_id);
        }else {
            Toast.makeText(context, "启动缓存服务失败", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Returns null when the service is absent; otherwise it returns whatever the service holds for
     * that id.
     */
    public static BookTask getDownBookTask(Context context,String book_id){
        BookTask task=null;
        DownloadService downloadService=QuApplication.getDownloadService();
        if (downloadService!=null){
            task=downloadService.getDownBookTask(book_id);
        }else {
            Toast.makeText(context, "启动缓存服务失败", Toast.LENGTH_SHORT).show();
        }
        return task;
    }

    /**
     * 删除章节缓存文件：将目录重命名为带.delete后缀的路径，重命名失败时直接删除
     */
    public static boolean removeChapterCacheFile(String book_id) {
       String filePath = Constants.APP_PATH_BOOK + book_id;
        String newFilePath = Constants.APP_PATH_BOOK + book_id+".delete";
        File srcfile = new File(filePath);
        boolean result=false;
        if (srcfile!=null&&srcfile.exists()){
            File deleteFile = new File(newFilePath);
            int deleteCount = 0;
            try {
                // 清空目录中第一个文件的内容
                if (srcfile.listFiles() != null && srcfile.listFiles().length > 0) {
                    File childFile = srcfile.listFiles()[0];
                    if (childFile != null) {
                        // Opening a FileOutputStream truncates that file to zero length.
                        FileOutputStream fos = new FileOutputStream(childFile);
                        fos.close();
                    }
                }
                // 找一个尚不存在的.delete路径
                while (deleteFile.exists()) {
                    // The candidates go id.delete, then id.0.delete, id.1.delete and so on, until
                    // one does not exist.
                    deleteFile = new File(Constants.APP_PATH_BOOK + book_id + "."+deleteCount + ".delete");
                    ++deleteCount;
                }
                if (!srcfile.renameTo(deleteFile)) {
                    // Only direct children are removed, so srcfile.delete fails if any
                    // subdirectory remains.
                    for (File childFile : srcfile.listFiles()) {
                        childFile.delete();
                    }
                    if (!srcfile.delete()) {
                        QGLog.e(TAG, deleteFile + " delete failure");
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                QGLog.e(TAG, deleteFile + " delete failure");
            } catch(NullPointerException ex){
                ex.printStackTrace();
            }
            catch(Exception ex){
                ex.printStackTrace();
            }
            // true whenever the directory existed at the start, even if renaming or deleting
            // failed or threw; false only when it was absent.
            result = true;
        }
        return result;
    }

}
