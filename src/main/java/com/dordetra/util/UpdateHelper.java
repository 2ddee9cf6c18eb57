/*
 * Runs two independent update checks and reports each result to one optional listener.
 * checkApiUpdate asks DataService and compares the returned code with QuApplication.versionCode.
 * checkBaiduUpdate hands this object to StatUpdateAgent, whose answer arrives through
 * checkUpdateResponse. Each outcome goes to the matching api... or baidu... method of
 * OnCheckUpdateListener. Set the listener before starting a check, because any result that arrives
 * while it is null is dropped.
 */
package com.dordetra.util;

import android.app.Activity;
import android.content.Context;

import com.baidu.kirin.CheckUpdateListener;
import com.baidu.kirin.StatUpdateAgent;
import com.baidu.kirin.objects.KirinCheckState;
import com.dordetra.QuApplication;
import com.dordetra.bean.UpdateBean;
import com.dordetra.http.DataService;
import com.dordetra.http.DataServiceNew;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class UpdateHelper implements CheckUpdateListener {
    private static final String TAG = "UpdateHelper";

    /**
     * Held strongly and passed to StatUpdateAgent.
     */
    Context context;
    private OnCheckUpdateListener onCheckUpdateListener;
    /**
     * Only the API success path checks this; if the activity is gone or finishing, a successful
     * response reports nothing at all.
     */
    WeakReference<Activity> reference;

    public UpdateHelper(Activity activity, Context context) {
        this.context = context;
        this.reference = new WeakReference<Activity>(activity);
    }

    public void setOnCheckUpdateListener(OnCheckUpdateListener checkUpdateListenser) {
        this.onCheckUpdateListener = checkUpdateListenser;
    }

    /**
     * The api... methods report checkApiUpdate and the baidu... methods report
     * checkUpdateResponse; each check ends in at most one of its three calls.
     */
    public interface OnCheckUpdateListener {
        public void apiUpdateAlreadyNew();

        public void apiUpdateSuccess(UpdateBean updateBean);

        public void apiUpdateError();

        public void baiduUpdateAlreadyNew();

        public void baiduUpdateSuccess(UpdateBean updateBean);

        public void baiduUpdateError();
    }

    public void checkApiUpdate() {
        DataService.checkUpdate("", new DataServiceNew.DataServiceCallBack() {
            @Override
            public void onSuccess(Object result) {
               UpdateBean updateBean = (UpdateBean) result;
               // A null bean or success == false is reported as an error, the same as a network
               // failure in onError.
               if(updateBean != null && updateBean.success) {
                   // Only report while the hosting activity is still alive
                   if(reference == null || reference.get() == null || reference.get().isFinishing()) {

                   } else {
                       // Both conditions must hold. With update true, code 12 and versionCode 11,
                       // apiUpdateSuccess fires; with code 11, or with update false,
                       // apiUpdateAlreadyNew fires.
                       if (updateBean.update && updateBean.code > QuApplication.versionCode) {
                           if (onCheckUpdateListener != null) {
                               onCheckUpdateListener.apiUpdateSuccess(updateBean);
                           }

                       } else {
                           if (onCheckUpdateListener != null) {
                               onCheckUpdateListener.apiUpdateAlreadyNew();
                           }
                       }
                   }
                } else {
                   if(onCheckUpdateListener != null) {
                       onCheckUpdateListener.apiUpdateError();
                   }
               }
            }

            @Override
            public void onError(Exception exception) {
                if(onCheckUpdateListener != null) {
                    onCheckUpdateListener.apiUpdateError();
                }
            }
        });
    }

    public void checkBaiduUpdate(boolean isAutoUpdate) {
        QGLog.i(TAG, "checkBaiduUpdate isAutoUpdate " + isAutoUpdate);
        // Passing this registers checkUpdateResponse as the callback for the result.
        StatUpdateAgent.checkUpdate(context, isAutoUpdate, this);
    }

    /**
     * Here no version comparison is made: the agent's state decides the outcome, and states other
     * than the three tested produce no callback.
     */
    @Override
    public void checkUpdateResponse(KirinCheckState kirinCheckState, HashMap<String, String> info) {
        QGLog.i(TAG, "checkUpdateResponse " + kirinCheckState);
        QGLog.i(TAG, "info " + info);
        if (kirinCheckState == KirinCheckState.NEWER_VERSION_FOUND) {
            // Each field is copied as a raw string from the info map, so a missing key leaves that
            // field null; for example, buildid fills newVersionCode without parsing.
            UpdateBean baiduUpdateBean = new UpdateBean();
            baiduUpdateBean.forceUpdate = info.get("updatetype");
            baiduUpdateBean.name = info.get("version");
            baiduUpdateBean.desc = info.get("note");
            baiduUpdateBean.url = info.get("appurl");

            baiduUpdateBean.appName = info.get("appname");
            baiduUpdateBean.publicTime = info.get("time");
            baiduUpdateBean.newVersionCode = info.get("buildid");
            baiduUpdateBean.attachInfo = info.get("attach");
            baiduUpdateBean.extra = info.get("extra");
            QGLog.i(TAG, "checkUpdateResponse NEWER_VERSION_FOUND " + baiduUpdateBean);
            if (onCheckUpdateListener != null) {
                onCheckUpdateListener.baiduUpdateSuccess(baiduUpdateBean);
            }
        } else if (kirinCheckState == KirinCheckState.ALREADY_UP_TO_DATE) {
            if (onCheckUpdateListener != null) {
                onCheckUpdateListener.baiduUpdateAlreadyNew();
            }
        } else if (kirinCheckState == KirinCheckState.ERROR_CHECK_VERSION) {
            if (onCheckUpdateListener != null) {
                onCheckUpdateListener.baiduUpdateError();
            }
        }
    }
}
