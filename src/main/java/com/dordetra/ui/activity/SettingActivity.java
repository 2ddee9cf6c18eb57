/*
 * Runs the settings screen. It offers a push-notification toggle stored in default shared
 * preferences, app feedback, a store listing link, the about and statement screens, and a manual
 * update check. A tap on the update row shows a loading overlay and asks UpdateHelper for an API
 * check. The helper reports back through the apiUpdate callbacks, which hide the overlay again and
 * show a toast or an update dialog built from the result. While that check runs, the
 * isLoadingUpdate flag makes onClick ignore every tap. The screen can be closed by the back arrow,
 * the back key, a right-to-left slide, or cancelling a forced update.
 */
package com.dordetra.ui.activity;

import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.alibaba.sdk.android.feedback.util.IWxCallback;
import com.baidu.mobstat.StatService;
import com.dordetra.QuApplication;
import com.dordetra.R;
import com.dordetra.bean.UpdateBean;
import com.dordetra.util.FeedBackUtils;
import com.dordetra.util.NetworkUtils;
import com.dordetra.util.QGLog;
import com.dordetra.util.ToastUtils;
import com.dordetra.util.TypefaceUtils;
import com.dordetra.util.UpdateDialogUtil;
import com.dordetra.util.UpdateHelper;
import com.dordetra.widget.MyDialog;
import com.dordetra.widget.SlideLinearLayout;
import com.dordetra.widget.TextCheckCell;

import java.io.File;

/**
 * Implements both callback interfaces so it can pass itself to UpdateHelper and UpdateDialogUtil
 * as the listener.
 */
public class SettingActivity extends FrameActivity implements UpdateHelper.OnCheckUpdateListener, UpdateDialogUtil.UpdateDialogCallback {

    @Bind(R.id.tv_center)
    TextView tv_center;

    @Bind(R.id.iv_back_left)
    ImageView iv_back_left;

    @Bind(R.id.textcheck_send_update)
    TextCheckCell textcheck_send_update;

    @Bind(R.id.tv_sendback)
    TextView tv_sendback;

    @Bind(R.id.tv_market)
    TextView tv_market;

    @Bind(R.id.tv_aboutus)
    TextView tv_aboutus;

    @Bind(R.id.tv_statement)
    TextView tv_statement;

    @Bind(R.id.tv_check_update)
    TextView tv_check_update;

    @Bind(R.id.tv_current_version)
    TextView tv_current_version;

    @Bind(R.id.rl_check_update)
    RelativeLayout rl_check_update;

    @Bind(R.id.ll_setting)
    SlideLinearLayout ll_setting;

    @Bind(R.id.ll_loading_update)
    LinearLayout ll_loading_update;

    @Bind(R.id.iv_laoding_update)
    ImageView iv_laoding_update;

    @Bind(R.id.tv_loading_update)
    TextView tv_loading_update;

    /**
     * Holds the key "settings_push"; a missing value reads as true, so push is on until the user
     * turns it off.
     */
    SharedPreferences preferences;

    /**
     * True from setLaodStatus until setIdleStatus. While it is set, onClick ignores every tap,
     * including the back arrow.
     */
    private boolean isLoadingUpdate = false;

    private AnimationDrawable loading_update_drawable;

    private ProgressDialog progressDialog;

    private MyDialog myDialog;

    /**
     * Compared by reference in showUpdateDesc to decide whether the cached dialog still matches
     * the latest update result.
     */
    private UpdateBean myDialogUpdateBean;

    private UpdateHelper mUpdateHelper;

    private String file_name;

    private static final int NOTIFICATION_FLAG = 1;

    /**
     * ButterKnife.bind has to come after setContentView and before initView, because initView
     * reads the bound fields at once.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_setting);
        ButterKnife.bind(this);
        initView();
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The toggle shows the stored preference, or checked when nothing has been stored yet.
        textcheck_send_update.setTextAndCheck(getString(R.string.text_send_update), preferences.getBoolean("settings_push", true), false);
        // Feedback is initialised before asking for the unread count; the callback only logs, and
        // onSuccess reads objects[0], so it expects at least one value.
        FeedBackUtils.init(getApplication());
        FeedbackAPI.getFeedbackUnreadCount(this, null, new IWxCallback() {
            @Override
            public void onSuccess(final Object... objects) {
                QGLog.i(TAG, objects[0].toString());
            }

            @Override
            public void onError(final int code, final String info) {
                QGLog.i(TAG, "onError:" + info + " i:" + code);
            }

            @Override
            public void onProgress(final int progress) {
                QGLog.i(TAG, "onProgress i:" + progress);
            }
        });

        // A right-to-left slide leaves the screen the same way as the back arrow; the opposite
        // slide does nothing.
        ll_setting.setOnSlideChangeListener(new SlideLinearLayout.OnSlideChangeListener() {
            @Override
            public void rightToLeftSlide() {
                closeThis();
            }

            @Override
            public void leftToRightSlide() {
            }
        });
    }

    /**
     * Sets fonts and labels on the bound views and picks up the loading animation used by
     * setLaodStatus.
     */
    private void initView() {
        tv_center.setText(R.string.text_setting);
        tv_center.setTypeface(TypefaceUtils.getTypeface(this, TypefaceUtils.TYPEFACE_FANGZHENG_LIGHT_SONG));
        tv_sendback.setTypeface(TypefaceUtils.getTypeface(this, TypefaceUtils.TYPEFACE_FANGZHENG_SONG));
        tv_market.setTypeface(TypefaceUtils.getTypeface(this, TypefaceUtils.TYPEFACE_FANGZHENG_SONG));
        tv_aboutus.setTypeface(TypefaceUtils.getTypeface(this, TypefaceUtils.TYPEFACE_FANGZHENG_SONG));
        tv_statement.setTypeface(TypefaceUtils.getTypeface(this, TypefaceUtils.TYPEFACE_FANGZHENG_SONG));
        tv_check_update.setTypeface(TypefaceUtils.getTypeface(this, TypefaceUtils.TYPEFACE_FANGZHENG_SONG));
        tv_loading_update.setTypeface(TypefaceUtils.getTypeface(this, TypefaceUtils.TYPEFACE_FANGZHENG_SONG));
        String versionName = QuApplication.versionName;
        // For example, a versionName of "1.2" shows "当前版本V1.2".
        tv_current_version.setText("当前版本V" + versionName);
        iv_laoding_update.setImageResource(R.drawable.loading_update_animator);
        // Captured once. setLaodStatus starts it without a null check; setIdleStatus checks,
        // because a check can end after onDestroy dropped it.
        if (loading_update_drawable == null) {
            // The cast needs R.drawable.loading_update_animator to be an animation list; any other
            // drawable type throws here.
            loading_update_drawable = (AnimationDrawable) iv_laoding_update.getDrawable();
        }
    }

    /**
     * The ButterKnife binder registers this method for the same seven ids listed here.
     */
    @OnClick({R.id.tv_sendback, R.id.tv_market, R.id.tv_aboutus, R.id.tv_statement, R.id.rl_check_update, R.id.textcheck_send_update, R.id.iv_back_left})
    public void onClick(View v) {
        if (!isLoadingUpdate) {
            switch (v.getId()) {
                // Toggles from the stored value rather than the view state. A stored true writes
                // false and unchecks the cell. commit writes synchronously before the UI changes.
                case R.id.textcheck_send_update:
                    boolean pushOn = preferences.getBoolean("settings_push", true);
                    SharedPreferences.Editor edit = preferences.edit();
                    edit.putBoolean("settings_push", !pushOn);
                    edit.commit();
                    if (v instanceof TextCheckCell) {
                        ((TextCheckCell) v).setChecked(!pushOn);
                    }
                    break;
                case R.id.tv_sendback:
                    // APP反馈
                    String errorMsg = FeedBackUtils.OpenFeedBackActivity(this);
                    if (!TextUtils.isEmpty(errorMsg))
                        ToastUtils.showToastNoRepeat(errorMsg);
                    break;
                case R.id.rl_check_update:
                    // The overlay goes up first, so taps are blocked as soon as the check starts.
                    // The helper is created once and the listener is set again before the API
                    // check starts.
                    setLaodStatus();
                    if (mUpdateHelper == null)
                        mUpdateHelper = new UpdateHelper(this, this);
                    mUpdateHelper.setOnCheckUpdateListener(this);
                    mUpdateHelper.checkApiUpdate();
                    break;
                case R.id.tv_market:
                    try {
                        // Opens this package's store listing. If no app handles the market scheme,
                        // startActivity throws, and the catch shows a toast instead.
                        Uri uri = Uri.parse("market://details?id=" + getPackageName());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (Exception e) {
                        // 没有应用市场
                        ToastUtils.showToastNoRepeat(R.string.menu_no_market);
                    }
                    break;
                case R.id.tv_aboutus:
                    startActivity(new Intent(this, ActivityAbout.class));
                    break;
                case R.id.tv_statement:
                    startActivity(new Intent(this, ActivityStateMent.class));
                    break;
                case R.id.iv_back_left:
                    closeThis();
                    break;
            }
        }
    }

    /**
     * Clears the flag so taps work again and hides the overlay. The animation is stopped only
     * while the drawable reference survives, since onDestroy clears it.
     */
    private void setIdleStatus() {
        isLoadingUpdate = false;
        ll_loading_update.setVisibility(View.GONE);
        if (loading_update_drawable != null) {
            loading_update_drawable.stop();
        }
    }

    /**
     * Shows the overlay and starts its animation; initView must have run first so the drawable is
     * set.
     */
    private void setLaodStatus() {
        isLoadingUpdate = true;
        ll_loading_update.setVisibility(View.VISIBLE);
        loading_update_drawable.start();
    }

    public void showProgressDialog(String title, String messag) {
        // The first call inflates the custom view; every call applies the given title and message.
        if (progressDialog == null) {
            View loading_view = View.inflate(this, R.layout.update_loading, null);
            progressDialog = new ProgressDialog(this);
            progressDialog.setView(loading_view);
        }
        progressDialog.setTitle(title);
        progressDialog.setMessage(messag);
        progressDialog.show();
    }

    /**
     * Does nothing if the dialog was never created or is already hidden.
     */
    public void hideProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports this screen to StatService, paired with the onPause call below.
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    /**
     * Checks the connection first and stops with an error toast when NetworkUtils reports type -1.
     * Otherwise it starts the Baidu check, whose result comes back through the baiduUpdate
     * callbacks.
     */
    private void onClickCheckUpdate() {
        NetworkUtils.initAPNType(this);
        if (NetworkUtils.NETWORK_TYPE == -1) {
            ToastUtils.showToastNoRepeat(R.string.setting_check_update_error);
            return;
        }
        if (mUpdateHelper == null)
            mUpdateHelper = new UpdateHelper(this, this);
        if (mUpdateHelper != null)
            mUpdateHelper.setOnCheckUpdateListener(this);
        mUpdateHelper.checkBaiduUpdate(true);
    }

    @Override
    public void baiduUpdateSuccess(UpdateBean baiduUpdateBean) {
        QGLog.i(TAG, "baiduUpdateSuccess");
        if (!isFinishing()) {
            UpdateDialogUtil updateDialogUtil = new UpdateDialogUtil(this, this);
            updateDialogUtil.setUpdateDialogCallback(this);
            updateDialogUtil.baiduUpdate(baiduUpdateBean, true, isFinishing());
        }
    }

    @Override
    public void baiduUpdateAlreadyNew() {
        QGLog.i(TAG, "baiduUpdateAlreadyNew 验证自有更新");
        if (mUpdateHelper == null)
            mUpdateHelper = new UpdateHelper(this, this);
        mUpdateHelper.checkApiUpdate();
    }

    @Override
    public void baiduUpdateError() {
        QGLog.e(TAG, "baiduUpdateError 走自有更新");
        if (mUpdateHelper == null)
            mUpdateHelper = new UpdateHelper(this, this);
        mUpdateHelper.checkApiUpdate();
    }

    @Override
    public void apiUpdateSuccess(UpdateBean updateBean) {
        if (!isFinishing()) {
            setIdleStatus();
            showUpdateDesc(updateBean);
        }
    }

    @Override
    public void apiUpdateAlreadyNew() {
        setIdleStatus();
        ToastUtils.showToastNoRepeat(R.string.latest_version);
    }

    @Override
    public void apiUpdateError() {
        setIdleStatus();
        ToastUtils.showToastNoRepeat(R.string.manual_check_update_error);
    }

    @Override
    public void baiduDialogCancle(boolean isFroceUpdate) {
    }

    @Override
    public void apiDialogCancle(boolean isForceUpdate) {
        if (isForceUpdate) {
            setIdleStatus();
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (progressDialog != null && progressDialog.isShowing()) {
                hideProgressDialog();
            } else {
                closeThis();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showUpdateDesc(final UpdateBean updateBean) {
        // Built for each new updateBean, so its text and confirm action follow the latest result;
        // the same bean just re-shows it.
        if (myDialog == null || myDialogUpdateBean != updateBean) {
            myDialogUpdateBean = updateBean;
            myDialog = new MyDialog(this, R.layout.layout_download_update_confirm, Gravity.BOTTOM);
            TextView tv_update_desc = myDialog.findViewById(R.id.tv_update_desc);
            TextView tv_update_confirm = myDialog.findViewById(R.id.tv_update_confirm);
            TextView tv_update_cancel = myDialog.findViewById(R.id.tv_update_cancel);
            TextView tv_update_title = myDialog.findViewById(R.id.tv_update_title);

            Typeface dialogTypeFace = TypefaceUtils.getTypeface(this, TypefaceUtils.TYPEFACE_FANGZHENG_SONG);

            tv_update_title.setTypeface(dialogTypeFace);
            tv_update_desc.setTypeface(dialogTypeFace);
            tv_update_confirm.setTypeface(dialogTypeFace);
            tv_update_cancel.setTypeface(dialogTypeFace);

            // Each ";" in the description starts a new paragraph. For example, "a;b;c" becomes
            // "a\n\nb\n\nc". split drops trailing empty parts, so "a;b;" gives "a\n\nb".
            String[] descArr = updateBean.desc.split(";");
            String desc = "";
            for (int i = 0; i < descArr.length; i++)
                if (i != descArr.length - 1) {
                    desc = desc + descArr[i] + "\n\n";
                } else
                    desc = desc + descArr[i];
            tv_update_desc.setText(desc);
            myDialog.show();
            tv_update_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The confirm and cancel listeners belong to this dialog instance and capture
                    // this updateBean, so a later bean needs a new dialog.
                    if (myDialog.isShowing()) {
                        myDialog.dismiss();
                    }

                    // The dialog is dismissed before the download starts.
                    UpdateDialogUtil.autoUpdateDownload(SettingActivity.this, updateBean, false, true);
                }
            });

            tv_update_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (myDialog.isShowing()) {
                        myDialog.dismiss();
                    }
                }
            });


        } else {
            myDialog.show();
        }

    }

    private void closeThis() {
        // overridePendingTransition must follow finish so that the exit uses the left-in and
        // left-out animations.
        finish();
        overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
    }

    /**
     * 安装apk文件
     */
    public void installAPK(String path) {
        // 通过Intent安装APK文件
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Points a view intent at the file on disk with the package-archive MIME type; the
        // new-task flag lets the installer start as its own task.
        intent.setDataAndType(Uri.fromFile(new File(path)),
                "application/vnd.android.package-archive");
        startActivity(intent);
    }


    @Override
    protected void onDestroy() {
        if (loading_update_drawable != null) {
            // Dropping the reference makes a later setIdleStatus skip the animation stop.
            loading_update_drawable = null;
        }

        super.onDestroy();
    }

    /**
     * 获取一个空 Intent 对应的 PendingIntent
     *
     * @param flags PendingIntent 标志
     * @return PendingIntent
     */
    private PendingIntent getDefalutIntent(int flags) {
        // Uses request code 1 with an empty Intent, so calls with the same flags refer to the same
        // PendingIntent.
        return PendingIntent.getActivity(this, 1, new Intent(), flags);
    }

}
