/*
 * Sends exceptions that pass through SDK code to a remote error log through one shared instance.
 * sendException turns the throwable into text with getStackTrace and filters it. It then adds
 * device and app details from SDKUtil plus the ad-source fields last stored by setData(Ration),
 * and hands the map to BugFeedback only while online. Because those ad-source fields are static
 * and shared, each report carries the most recently set Ration, or 0 and null if none was set.
 * setReportbug turns all reporting off or on.
 */
package com.raldanix.sdk.Utils;

import com.raldanix.sdk.Bean.Ration;
import com.raldanix.sdk.Bean.SDKVersionInfo;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

public class ExceptionTracker {
    private static final String TAG = "ExceptionTracker";

    /**
     * Filled only by setData. Until a Ration is supplied, id and weight are reported as "0" and
     * the string fields as null.
     */
    private static int id;
    private static String positionId;
    private static String customName;
    private static String platformName;
    private static String platformAppId;
    private static int weight;
    private static final ExceptionTracker instance = new ExceptionTracker();
    private boolean reportbug = true;

    private ExceptionTracker() {
    }

    public static ExceptionTracker getInstance() {
        return instance;
    }

    public void sendException(Throwable throwable) {
        if (!reportbug) {
            return;
        }
        String stackTrace = getStackTrace(throwable);
        // 只上报，sdk产生的异常
        if (stackTrace.contains("com.raldanix.sdk") && !stackTrace.contains("SocketTimeoutException")) {
            String ver = SDKVersionInfo.configVersion + "";
            String nett = String.valueOf(SDKUtil.getNetworkType());
            String did = SDKUtil.getDeviceId();
            String mn = SDKUtil.getMobileNumber();
            String packageName = SDKUtil.getPackageName();
            String name = SDKUtil.getAppName();
            String version = SDKUtil.getAppVersion();

            Map<String, String> data = new HashMap<>();
            data.put("stackTrace", stackTrace);
            data.put("ver", ver);
            data.put("nett", nett);
            data.put("did", did);
            data.put("mn", mn);
            data.put("packageName", packageName);
            data.put("version", version);
            data.put("name", name);
            data.put("id", id + "");
            data.put("positionId", positionId);
            data.put("customName", customName);
            data.put("platformName", platformName);
            data.put("platformAppId", platformAppId);
            data.put("weight", weight + "");
            // When offline the report is discarded, not queued for later.
            if (SDKUtil.isOnline()) {
                LogUtils.e(TAG, "ExceptionTracker isOnline");
                // 开始上报
                new BugFeedback().execute(new Object[]{"http://reports.example:8090/applog/error.m", data, false});
            }
        }
    }

    /**
     * Returns null for null input, or if writing fails before the text is taken. Each cause is
     * printed again after the top trace, although printStackTrace already includes "Caused by"
     * sections. A chain A caused by B therefore gives B's frames twice.
     */
    public static String getStackTrace(Throwable throwable) {
        if (throwable == null) {
            return null;
        }

        String stackTrace = null;
        try {
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            throwable.printStackTrace(printWriter);
            Throwable cause = throwable.getCause();
            while (cause != null) {
                cause.printStackTrace(printWriter);
                cause = cause.getCause();
            }
            stackTrace = stringWriter.toString();
            printWriter.close();
            stringWriter.close();
        } catch (Exception e) {
            LogUtils.e(TAG, "Throwable getStackTrace error", e);
        }
        return stackTrace;
    }

    /**
     * Only called by the public setData(Ration) overload.
     */
    private static void setData(int id, String positionId, String customName, String platformName, String platformAppId, int weight) {
        ExceptionTracker.id = id;
        ExceptionTracker.positionId = positionId;
        ExceptionTracker.customName = customName;
        ExceptionTracker.platformName = platformName;
        ExceptionTracker.platformAppId = platformAppId;
        ExceptionTracker.weight = weight;
    }

    public void setReportbug(boolean reportbug) {
        this.reportbug = reportbug;
    }

    /**
     * Copies six Ration fields into the shared statics. It must run before sendException for a
     * report to carry ad-source data.
     */
    public static void setData(Ration nextRation) {
        ExceptionTracker.setData(nextRation.getId(), nextRation.getPositionId(), nextRation.getCustomName(),
                nextRation.getPlatformName(), nextRation.getPlatformAppId(), nextRation.getWeight());
    }
}
