/*
 * Keeps process-wide SDK state in static fields: the application context, a host id read by
 * reflection and a flag that controls start-up logging. init stores the application context, runs
 * the one-time start-up step while the flag is set and calls SDKExceptionHandler.init; destroy
 * sets the flag again so the next init repeats that step. getContext fails until init has stored a
 * context. getExistPlatform checks which platform classes can be loaded and reports their ids.
 */
package com.raldanix.sdk;

import android.content.Context;

import com.raldanix.sdk.Bean.SDKVersionInfo;
import com.raldanix.sdk.Utils.Logger;
import com.raldanix.sdk.Utils.SDKExceptionHandler;
import com.raldanix.sdk.Utils.SystemFacade;

import java.lang.reflect.Method;

public class ADSDK {

    private static final String TAG = ADSDK.class.getSimpleName();

    public static final int PLATFORM_ID_BAIDU = 2;
    public static final int PLATFORM_ID_GDT = 4;
    public static final int PLATFORM_ID_BAIDU_API = 9;
    public static final int PLATFORM_ID_JUXIAO = 10;

    public static Context mApplicationContext;

    /**
     * 主机标识
     */
    private static int mHostId;

    /** 是否需要重新初始化 */
    private static volatile boolean mIsDestroy = true;

    /**
     * Synchronized on the class so concurrent calls set the context and the flag one at a time;
     * the exception handler is initialized on every call, not only the first.
     */
    synchronized static void init(Context context, String channelId) {

        if (mApplicationContext == null
                || mApplicationContext != context.getApplicationContext())
            mApplicationContext = context.getApplicationContext();

        checkIfNeedInit();
        SDKExceptionHandler.init();
    }

    private static void checkIfNeedInit() {
        // The flag starts true, so the first init runs the start-up logging; later calls skip it
        // until destroy sets the flag again, and volatile makes that write visible across threads.
        if (mIsDestroy) {

            Logger.d("*************** Sdk Init *************** , ProcessId = %s",
                    android.os.Process.myPid());
            mIsDestroy = false;

            if (Logger.DEBUG_D) {
                Logger.d(
                        "%s ProcessId = %s, HostId = %s,InnerChannelId = %s,Version = %s,ChannelId = %s",
                        TAG, Logger.toStringOb(SystemFacade
                                .getProcessName(mApplicationContext)), mHostId,
                        SDKVersionInfo.configVersion);
            }

            Logger.d("*************** Sdk Init  ok ***************");
        }
    }

    public static Context getContext() {
        // Throws RuntimeException if init has never stored a context.
        checkIfInit();

        return mApplicationContext;
    }

    /** 检查是否已经调用初始化函数 */
    private static void checkIfInit() {
        if (mApplicationContext == null) {
            throw new RuntimeException(
                    "请检查是否已经调用SDKManager.initialize 方法进行初始化!");
        }
    }

    /**
     * Before any init this does nothing; the context is kept, so getContext still works after
     * destroy.
     */
    static void destroy() {
        if (mApplicationContext != null) {
            mIsDestroy = true;

            Logger.d("*************** destroy ***************");
        }
    }

    /**
     * Loads a class by name, calls its getApp method on a new instance and stores the Integer
     * result as the host id; any failure, such as the class missing or the result not being an
     * Integer, is swallowed and mHostId keeps its value, 0 by default.
     */
    private static void getHostAndInnerChannelInfo() {
        try {
            Class<?> hostInfoClass = Class.forName("com.raldanix.sdk.HostInfoImp");
            if (hostInfoClass != null) {
                Method getApp = hostInfoClass.getDeclaredMethod("getApp");
                if (getApp != null) {
                    getApp.setAccessible(true);
                    Object hostInfo = hostInfoClass.newInstance();
                    mHostId = (Integer) getApp.invoke(hostInfo);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Class names probed by getExistPlatform to detect which ad libraries are present.
     */
    final static String BDSDK_CLASS = "com.baidu.mobads.AdView";
    final static String BD_INTERSTITIAL = "com.baidu.mobads.InterstitialAd";

    final static String GDT_CLASS = "com.qq.e.ads.AdView";
    final static String GDT_INTERSTITIAL = "com.qq.e.ads.InterstitialAd";

    final static String BDAPI_CLASS = "com.easou.ecom.mads.adapters.BdApiAdapter";

    final static String M360_CLASS = "com.mediav.ads.sdk.interfaces.IMvBannerAd";
    final static String M360_INTERSTITIAL = "com.mediav.ads.sdk.interfaces.IMvBannerAd";

    /**
     * Each class found adds a comma and its platform id, in fixed order; with only the first two
     * present the result is ",2,4", with none it is empty.
     */
    static String getExistPlatform() {

        StringBuffer buffer = new StringBuffer();
        if (checkClassExist(BDSDK_CLASS)) {
            buffer.append(",").append(PLATFORM_ID_BAIDU);
        }

        if (checkClassExist(GDT_CLASS)) {
            buffer.append(",").append(PLATFORM_ID_GDT);
        }

        if (checkClassExist(BDAPI_CLASS)) {
            buffer.append(",").append(PLATFORM_ID_BAIDU_API);
        }

        if (checkClassExist(M360_CLASS)) {
            buffer.append(",").append(PLATFORM_ID_JUXIAO);
        }
        return buffer.toString();
    }

    /**
     * Class.forName also initializes the class; only ClassNotFoundException is caught, so other
     * loading errors propagate to the caller.
     */
    static boolean checkClassExist(String className) {
        try {
            Class clazz = Class.forName(className);
            if (clazz != null) {
                return true;
            }
        } catch (ClassNotFoundException e) {
            return false;
        }
        return false;
    }
}
