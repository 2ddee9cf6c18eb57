/*
 * Drives an app update in two steps. baiduUpdate shows a bottom confirmation dialog with the
 * update text. Its confirm button calls the static autoUpdateDownload, which streams the package
 * to a file in a background task, then opens the installer or shows an error toast. Cancel only
 * dismisses the dialog and passes the forced-update flag to the registered callback, which decides
 * what follows. If no callback is set, a cancel is silent.
 */
package com.dordetra.util;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.dordetra.R;
import com.dordetra.bean.UpdateBean;
import com.dordetra.ui.activity.SettingActivity;
import com.dordetra.widget.MyDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Offers a found app update and downloads it. The download runs on SettingActivity, whose
 * progress dialog shows meanwhile and whose installer intent gets the file.
 */
public class UpdateDialogUtil {

    private static final String TAG = "UpdateDialogUtil";

    /**
     * Hosts the dialog; on confirm, autoUpdateDownload casts it to SettingActivity.
     */
    private Activity activity;
    /**
     * Optional; while it is null, cancel only dismisses the dialog.
     */
    private UpdateDialogCallback updateDialogCallback;

    public interface UpdateDialogCallback {
        /**
         * Told whether the refused update was forced; the cancel button of baiduUpdate's dialog is
         * the caller here.
         */
        void baiduDialogCancle(boolean isForceUpdate);

        void apiDialogCancle(boolean isForceUpdate);
    }

    public UpdateDialogUtil(Activity activity, Context context) {
        this.activity = activity;
    }

    public void setUpdateDialogCallback(UpdateDialogCallback updateDialogCallback) {
        this.updateDialogCallback = updateDialogCallback;
    }

    /**
     * Shows the update found by the update-check SDK; confirm downloads it, cancel reports through
     * baiduDialogCancle. forceUpdate "1" marks a forced update.
     */
    public void baiduUpdate(final UpdateBean updateBean, final boolean showProgress, boolean isFinishing) {
        // Returning here avoids attaching a dialog to an activity that is going away.
        if (isFinishing) {
            return;
        }
        // Any other value, null included, means optional, because equals is called on the literal
        // and so tolerates a null field.
        final boolean isForceUpdate = "1".equals(updateBean.forceUpdate);
        final MyDialog dialog = new MyDialog(activity, R.layout.layout_download_update_confirm, Gravity.BOTTOM);
        ((TextView) dialog.findViewById(R.id.tv_update_desc)).setText(updateBean.desc);
        dialog.findViewById(R.id.tv_update_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                autoUpdateDownload(activity, updateBean, isForceUpdate, showProgress);
            }
        });
        dialog.findViewById(R.id.tv_update_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (updateDialogCallback != null) {
                    updateDialogCallback.baiduDialogCancle(isForceUpdate);
                }
            }
        });
        dialog.show();
    }

    /**
     * Fetches the package at updateBean.url into the external cache directory and hands it to the
     * installer. activity must be a SettingActivity. A forced update is fetched the same way.
     */
    public static void autoUpdateDownload(Activity activity, final UpdateBean updateBean, boolean isForceUpdate, boolean showProgress) {
        final SettingActivity settingActivity = (SettingActivity) activity;
        // The file name is fixed, so each download overwrites the previous update.apk in the
        // external cache directory.
        final File file = new File(activity.getExternalCacheDir(), "update.apk");
        // With showProgress false the download runs without a dialog, yet hideProgressDialog is
        // still called when it ends.
        if (showProgress) {
            settingActivity.showProgressDialog(null, activity.getString(R.string.update_downloading));
        }
        new BaseAsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    InputStream in = new URL(updateBean.url).openStream();
                    OutputStream out = new FileOutputStream(file);
                    byte[] buffer = new byte[8192];
                    int n;
                    // The loop copies 8 KB at a time until read returns -1 at end of stream.
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                    out.close();
                    in.close();
                    // Any IOException, from opening the URL through writing the file, becomes
                    // false and so leads to the error toast.
                    return true;
                } catch (IOException e) {
                    QGLog.e(TAG, "autoUpdateDownload " + e);
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean ok) {
                // The progress dialog is hidden first, whether the download worked or not.
                settingActivity.hideProgressDialog();
                if (ok) {
                    settingActivity.installAPK(file.getPath());
                } else {
                    ToastUtils.showToastNoRepeat(R.string.update_download_error);
                }
            }
        }.execute2();
    }
}
