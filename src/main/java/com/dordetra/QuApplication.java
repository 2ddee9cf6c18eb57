/*
 * Sets up the app process: onCreate publishes the instance, its context and a main-thread Handler
 * through static fields, then init fills the statics other classes read, such as version info,
 * package name, device id, display preferences, caches and the database helper. It also holds
 * objects shared between screens (read status, update data, banner list, current book bitmap,
 * download service) through plain getters and setters. All these statics stay null or default
 * until onCreate has run.
 */
package com.dordetra;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.dordetra.bean.BannerVO;
import com.dordetra.bean.BookUpdateTaskData;
import com.dordetra.db.BookDaoHelper;
import com.dordetra.http.RequestManager;
import com.dordetra.read.ReadStatus;
import com.dordetra.service.DownloadService;
import com.dordetra.ui.activity.BaseActivity2;
import com.dordetra.util.AppHelper;
import com.dordetra.util.OpenUDID;
import com.dordetra.util.image.ImageCacheManager;

import java.io.File;
import java.util.List;

public class QuApplication extends Application {

    private static final String TAG = "QuApplication";

    public volatile static Context applicationContext;

    public static QuApplication quApplication;

    public volatile static Handler applicationHandler;

    public static boolean isSpeedMode = true;

    public static boolean isNotNetImgMode;

    public static String PACKAGE_NAME;

    public static boolean isExist = false;//书籍目录是否存在
    SharedPreferences sp;

    public static int versionCode;//版本号

    public static String versionName;//版本名称

    private static DisplayMetrics dm;

    private static DownloadService downloadService;

    private ReadStatus readStatus;
    private BookUpdateTaskData data;
    private List<BannerVO> bannerList;
    private Bitmap bitmap_currentbook;

    public Bitmap getBitmap_currentbook() {
        return bitmap_currentbook;
    }

    public void setBitmap_currentbook(Bitmap bitmap_currentbook) {
        this.bitmap_currentbook = bitmap_currentbook;
    }

    public List<BannerVO> getBannerList() {
        return bannerList;
    }

    public void setBannerList(List<BannerVO> bannerList) {
        this.bannerList = bannerList;
    }

    /**
     * Measures the given activity's display and stores its width and height in the default
     * preferences; commit writes them synchronously. getDisplayMetrics returns null until this has
     * been called once.
     */
    public void setActivity(Activity activity) {
        dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putInt("screen_width", dm.widthPixels)
                .putInt("screen_height", dm.heightPixels)
                .commit();
    }

    public static DisplayMetrics getDisplayMetrics() {
        return dm;
    }

    public ReadStatus getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(ReadStatus readStatus) {
        this.readStatus = readStatus;
    }

    public static QuApplication getQuApplication() {
        return quApplication;
    }

    public static void setDownloadService(DownloadService downloadService) {
        QuApplication.downloadService = downloadService;
    }

    public static DownloadService getDownloadService() {
        return downloadService;
    }

    public BookUpdateTaskData getData() {
        return data;
    }

    public void setData(BookUpdateTaskData data) {
        this.data = data;
    }

    @Override
    public void onCreate() {

        super.onCreate();

        applicationContext = this;

        quApplication = this;

        // Bound to the main looper, so work posted from background threads runs on the UI thread.
        applicationHandler = new Handler(QuApplication.applicationContext.getMainLooper());

        init();
    }

    /**
     * Version code and name are set first because the URL builders in DataUtil read them. isExist
     * reflects the book folder as it is before Constants.init runs.
     */
    private void init() {
        versionCode = BaseActivity2.getVersionCode(this);
        versionName = BaseActivity2.getVersionName(this);
        File file = new File(Constants.APP_PATH_BOOK);
        isExist = file.exists();
        Constants.init(this);
        AppHelper.setContext(this);
        initCache();
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Keys that are absent fall back to speed mode on and no-network-image mode off.
        isSpeedMode = sp.getBoolean("speed_mode", true);
        isNotNetImgMode = sp.getBoolean("not_net_img_mode", false);
        setUdid();
        PACKAGE_NAME = getPackageName();

        BookDaoHelper.getInstance(QuApplication.applicationContext);
    }

    private void initCache() {
        RequestManager.init(this);
        // 1024 * 1024 = 1,048,576 is the size given to the disk image cache.
        int DISK_IMAGECACHE_SIZE = 1024 * 1024;
        ImageCacheManager.getInstance().init(this, Constants.APP_PATH_IMAGE, DISK_IMAGECACHE_SIZE, ImageCacheManager.ImageCacheType.COMPLEX);
    }

    /**
     * Set once by setUdid during init; null before that.
     */
    private static String udid;

    private void setUdid() {
        // The context must be synced before getCorpUDID is asked for the id; until then getUdid
        // returns null and DataUtil appends "null".
        OpenUDID.syncContext(QuApplication.applicationContext);
        udid = OpenUDID.getCorpUDID("com.dordetra");
    }

    public static String getUdid() {
        return udid;
    }
}
