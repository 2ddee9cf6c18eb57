/*
 * Shows a splash screen, then after two seconds loads saved settings into shared Constants fields
 * and opens the guide screen on the first run of the current version code, or the main screen
 * otherwise. onCreate binds the views, shows a badge for one channel, starts the novel update
 * check when the push setting allows it, configures statistics, and posts a delayed message to
 * MHandler. The handler holds the activity only weakly and calls initGuide only while the activity
 * is still reachable. onDestroy clears any pending message so the delayed jump cannot run after
 * destruction.
 */
package com.dordetra.ui.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;
import com.dordetra.Constants;
import com.dordetra.QuApplication;
import com.dordetra.R;
import com.dordetra.service.CheckNovelUpdateService;
import com.dordetra.util.AppHelper;
import com.dordetra.util.QGLog;
import com.dordetra.util.ViewUtil;

import java.lang.ref.WeakReference;

public class SplashActivity extends Activity {

    private static final String TAG = SplashActivity.class.getSimpleName();

    @Bind(R.id.iv_splash_logo)
    ImageView iv_splash_logo;
    @Bind(R.id.iv_splash_firstpublish)
    ImageView iv_splash_firstpublish;


    /**
     * The handler is created with the activity but reaches it through a WeakReference, so a
     * pending delayed message does not keep a destroyed activity in memory.
     */
    private final MHandler handler = new MHandler(SplashActivity.this);

    private void initGuide() {
        int version = QuApplication.versionCode;
        // The key is the version code followed by "first_guide", so version 12 reads
        // "12first_guide"; each new version code defaults to true and shows the guide again.
        boolean isFirstRun = PreferenceManager.getDefaultSharedPreferences(getApplicationContext ()).getBoolean(version + "first_guide", true);
        // Copies saved settings into static Constants before leaving the splash, defaulting to
        // sort type 0 and Wi-Fi auto-download off.
        Constants.book_list_sort_type = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("booklist_sort_type", 0);
        Constants.is_wifi_auto_download = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("auto_download_wifi", false);
        QGLog.d(TAG,"Constants.is_wifi_auto_download "+Constants.is_wifi_auto_download);
        gotoAct(version, isFirstRun);
    }

    private void gotoAct(int version, boolean isFirstRun) {
        if (isFirstRun) {
            // The flag is cleared before the guide is launched, so the guide appears once per
            // version code; apply writes asynchronously.
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
            editor.putBoolean(version + "first_guide", false);
            editor.apply();

            try {
                Intent guideIntent = new Intent();
                guideIntent.setClass(SplashActivity.this, GuideActivity.class);
                guideIntent.putExtra("fromA", "Loading");
                startActivity(guideIntent);
                finish();
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        } else {
            Intent mainIntent = new Intent();
            mainIntent.setClass(SplashActivity.this, MainActivity.class);

            try {
                startActivity(mainIntent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_splash);
        ButterKnife.bind(this);


        if (iv_splash_logo != null) {
            iv_splash_logo.setImageResource(R.drawable.icon_splash_logo);
        }
        try {
            // The channel id decides the badge: "qg0004_001" shows its image, any other non-empty
            // channel hides the view, and an empty channel leaves the layout's own visibility.
            String channel = AppHelper.getChannelId();
            if (!TextUtils.isEmpty(channel)) {
                iv_splash_firstpublish.setVisibility(View.VISIBLE);
                if("qg0004_001".equals(channel)) {
                    iv_splash_firstpublish.setImageResource(R.drawable.first_publicsh_xiaomi);
                }else{
                    iv_splash_firstpublish.setVisibility(View.GONE);
                }
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The "settings_push" preference defaults to true, so the update check runs unless the
        // user turned it off.
        boolean isStarPush = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("settings_push",true);
        if(isStarPush) CheckNovelUpdateService.startChkUpdService(getApplicationContext()); //检查更新

        setBaiduStat();

        // Message code 0 is the only code MHandler acts on; after 2000 ms it calls initGuide.
        Message initGuideMsg = handler.obtainMessage(0);
        handler.sendMessageDelayed(initGuideMsg, 2000);
    }

    /**
     * Sets the app key, a send-on-app-start strategy and the on switch for the statistics service;
     * any exception is printed and does not stop the splash.
     */
    private void setBaiduStat(){
        try {

            StatService.setAppKey(Constants.baidu_stat_id);
            StatService.setSendLogStrategy(QuApplication.getQuApplication(), SendStrategyEnum.APP_START, 1, false);
            StatService.setOn(QuApplication.getQuApplication(), 1);
            StatService.setDebugOn(false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            // Passing null removes every pending message and callback, so the delayed initGuide
            // cannot fire once the activity is destroyed.
            handler.removeCallbacksAndMessages(null);
        }
        ViewUtil.cleanupView(iv_splash_logo);
        super.onDestroy();
    }

    static class MHandler extends Handler {
        private WeakReference<SplashActivity> reference;

        MHandler(SplashActivity activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // This is null once the activity has been collected, and the message is then dropped.
            SplashActivity splashActivity = reference.get();
            if (splashActivity != null) {
                switch (msg.what) {
                    case 0:
                        splashActivity.initGuide();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
