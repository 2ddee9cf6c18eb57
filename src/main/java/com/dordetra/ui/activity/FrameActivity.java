/*
 * Adds helpers the screens share to the version-aware base: toasts, window brightness control, a
 * timed keep-screen-on flag and a one-shot check for a changed day/night mode. The system
 * brightness is cached in a static field on every onCreate and whenever the reader calls
 * setReaderDisplayBrightness, so all instances share the last value read. setScreenOffTimeout and
 * onDestroy work through one Handler and one Runnable. Each timeout call cancels the pending
 * clear, and destroy cancels it so it never runs against a finished window.
 */
package com.dordetra.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.Toast;

import com.dordetra.util.ResourceUtil;

/**
 * Base of most screens: toasts, the reader's window brightness, the screen-off timeout and the
 * day/night mode check.
 */
public class FrameActivity extends BaseActivity2 {

    /**
     * Per-instance log tag, taken from the concrete subclass, e.g. "MainActivity" for the main
     * window.
     */
    protected String TAG = getClass().getSimpleName();

    /**
     * The system brightness, 0..255, read when the screen is created and when the reader takes
     * over the brightness.
     */
    public static int mSystemBrightness;

    /** The mode ("light"/"night") this screen last showed. */
    private String mode = ResourceUtil.mode;

    /**
     * Created while the activity is constructed, so it posts to the main thread's looper, where
     * window flags may be changed.
     */
    private final Handler screenHandler = new Handler();
    /**
     * Posted by setScreenOffTimeout. Clearing the flag hands the screen timeout back to the
     * system.
     */
    private final Runnable screenOnEnd = new Runnable() {
        @Override
        public void run() {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readSystemBrightness();
    }

    @Override
    protected void onDestroy() {
        screenHandler.removeCallbacks(screenOnEnd);
        super.onDestroy();
    }

    public void showToastShort(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void showToastShort(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public void showToastLong(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    /**
     * The window follows the system brightness again.
     */
    public void restoreBrightness() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        getWindow().setAttributes(lp);
    }

    /**
     * The reader sets its own brightness next; the system value it starts from is read now.
     */
    public void setReaderDisplayBrightness() {
        readSystemBrightness();
    }

    private void readSystemBrightness() {
        // 255 is the fallback when the setting cannot be read, so a missing value counts as full
        // brightness.
        mSystemBrightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
    }

    /**
     * True once after the day/night mode changed since this screen last asked.
     */
    public boolean isModeChange() {
        // Example: mode was "light" and ResourceUtil.mode is now "night", so the first call
        // returns true, and a second call returns false because mode was updated.
        boolean changed = !mode.equals(ResourceUtil.mode);
        mode = ResourceUtil.mode;
        return changed;
    }

    /**
     * Keeps the screen on for ms milliseconds (Integer.MAX_VALUE: while this screen shows), then
     * leaves it to the system's timeout.
     */
    public void setScreenOffTimeout(int ms) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Cancelling first makes each call restart the countdown, so earlier delayed clears cannot
        // cut a newer, longer timeout short.
        screenHandler.removeCallbacks(screenOnEnd);
        if (ms != Integer.MAX_VALUE) {
            screenHandler.postDelayed(screenOnEnd, ms);
        }
    }
}
