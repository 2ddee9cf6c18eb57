/*
 * Holds app-wide mutable statics: the storage paths for chapter files and images, shelf and
 * download options, and the reader layout values that DrawTextHelper and NovelHelper read each
 * time they draw or paginate. init(Context) must run before any path is built from APP_PATH_BOOK
 * or APP_PATH_IMAGE, because until then both point under the shared external storage root. The
 * fields have no locking, so every screen reads the same values, and a change made on one screen
 * shows up in the next pagination.
 */
package com.dordetra;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Settings shared across the app. Reader settings start at the defaults of their preferences and
 * are overwritten from them by the reader screens.
 */
public class Constants {

    /**
     * Book directory, ending with "/"; one folder per book holds its chapter files. Has a value
     * before init(), which moves it under the app's own external files directory.
     */
    public static String APP_PATH_BOOK = Environment.getExternalStorageDirectory() + "/dordetra/book/";
    public static String APP_PATH_IMAGE = Environment.getExternalStorageDirectory() + "/dordetra/image/";

    /** Default of the check_update_time preference: one update check an hour; 0 means none. */
    public static int refreshTime = 60 * 60 * 1000;
    public static int current_book_last_sort;
    /** 0 sorts the shelf by FrameBookHelper.MultiComparator, anything else by read time. */
    public static int book_list_sort_type;
    public static boolean is_wifi_auto_download;
    public static final String baidu_stat_id = "dordetra_stat_key";
    public static int BOOK_RECOMMEND_TOTAL;
    public static int BOOK_RECOMMEND_CURRENT;
    public static final long CAROUSEL_DURATION = 4000;

    public static int FONT_SIZE = 18;
    public static boolean IS_LANDSCAPE;
    /** Reading theme 1-6; 6 is night. */
    public static int MODE = 1;
    /** 0 shift, 1 curl, 2 slide, 3 slide-up. */
    public static int PAGE_MODE;
    public static boolean isSlideUp;
    public static boolean isFullWindowRead = true;
    /** Nothing sets it, so this value decides whether the volume keys turn pages. */
    public static boolean isVolumeTurnover = true;
    public static int ScreenOffTimeout = 5 * 60 * 1000;
    public static int READ_TYPEFACE_TYPE = 3;
    /** step x 0.1 + 0.2, with default steps 3 and 8. */
    public static float READ_INTERLINEAR_SPACE = 0.5f;
    public static float READ_PARAGRAPH_SPACE = 1.0f;
    /**
     * Both margins are multiplied by ReadStatus.screenDensity in DrawTextHelper.topSpace and
     * leftSpace, so at density 3 the top margin of 45 becomes 135 pixels and the left margin of 16
     * becomes 48.
     */
    public static int READ_CONTENT_PAGE_TOP_SPACE = 45;
    public static int READ_CONTENT_PAGE_LEFT_SPACE = 16;
    public static int manualReadedCount;
    public static int readedCount;

    /**
     * Moves the book and image directories under the app's external files directory (internal
     * files directory when there is none) and creates them.
     */
    public static void init(Context context) {
        // getExternalFilesDir(null) can return null when shared storage is unavailable, which is
        // why there is a fallback; the paths keep their trailing "/" because other code appends
        // ids straight onto them.
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        APP_PATH_BOOK = base + "/book/";
        APP_PATH_IMAGE = base + "/image/";
        // mkdirs returns false both when a directory already exists and when it cannot be created;
        // the result is not checked.
        new File(APP_PATH_BOOK).mkdirs();
        new File(APP_PATH_IMAGE).mkdirs();
    }
}
