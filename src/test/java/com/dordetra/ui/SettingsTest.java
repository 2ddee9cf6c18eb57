/*
 * Robolectric tests for the settings screen and the About and Statement screens it opens. They
 * cover the push switch and its stored preference, the update check against StubServer with its
 * dialog, download and toast outcomes, the feedback and market entries, and closing by swipe or
 * back. Each test builds fresh activities, so anything shared lives in SharedPreferences, in
 * static fields such as QuApplication.versionCode and FeedbackAPI, or in the server log. Tests
 * that stop StubServer restart it in finally so later tests find it running.
 */
package com.dordetra.ui;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.dordetra.QuApplication;
import com.dordetra.R;
import com.dordetra.TestUtil;
import com.dordetra.stub.StubServer;
import com.dordetra.ui.activity.ActivityAbout;
import com.dordetra.ui.activity.ActivityStateMent;
import com.dordetra.ui.activity.SettingActivity;
import com.dordetra.widget.TextCheckCell;

import android.os.Looper;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() throws Exception {
        // Button clicks go through a debouncer whose re-enable is posted to the main looper.
        TestUtil.enableClicks();
        StubServer.start();
        StubServer.clearRequests();
        // FeedbackAPI.opened is a static list of every screen handed to feedback; clearing it
        // makes the size check per test.
        FeedbackAPI.opened.clear();
    }

    // The push switch shows and keeps its value; a swipe closes the screen.
    @Test
    public void pushSwitchKeepsItsValue() throws Exception {
        SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
        TextCheckCell cell = settings.findViewById(R.id.textcheck_send_update);
        // A freshly opened screen shows the switch on.
        assertTrue(checked(cell));
        click(cell);
        assertFalse(checked(cell));
        // The default true means this passes only if the click really stored false under
        // settings_push.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("settings_push", true));
        // A new instance reads the stored preference, so the value outlives the first screen's
        // views.
        assertFalse(checked(Robolectric.setupActivity(SettingActivity.class).findViewById(R.id.textcheck_send_update)));

        click(cell);
        assertTrue(checked(cell));
        assertTrue(checked(Robolectric.setupActivity(SettingActivity.class).findViewById(R.id.textcheck_send_update)));

        // A leftward drag from x 300 through 200 to 50 at the same height is enough to finish the
        // screen without an up event.
        View root = settings.findViewById(R.id.ll_setting);
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200, 100, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, 100, 0));
        assertTrue(settings.isFinishing());
    }

    // /v1/version/last offers the newer version with its notes line by line; its download
    // fetches the package and opens the installer.
    @Test
    public void newerVersionDialogDownloadsAndInstalls() throws Exception {
        SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
        click(settings.findViewById(R.id.rl_check_update));
        assertTrue(TestUtil.waitFor(() -> ShadowDialog.getLatestDialog() != null, 10000));
        // Index 0 holds because setUp cleared the log and this click makes the first request.
        assertTrue(StubServer.requests().get(0).startsWith("GET /v1/version/last?"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The notes are shown with a blank line between each pair.
        assertEquals("line A\n\nline B", ((TextView) dialog.findViewById(R.id.tv_update_desc)).getText().toString());
        // The loading row is hidden once the dialog is up.
        assertEquals(View.GONE, settings.findViewById(R.id.ll_loading_update).getVisibility());

        click(dialog.findViewById(R.id.tv_update_confirm));
        // peek leaves the Intent queued so getNextStartedActivity below can still take it.
        assertTrue(TestUtil.waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null, 10000));
        // An exact match with no query string, unlike the API calls.
        assertTrue(StubServer.requests().contains("GET /app.apk"));
        Intent install = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer's Uri points to the downloaded local file; a length above 0 shows bytes
        // were written.
        assertTrue(new java.io.File(install.getData().getPath()).length() > 0);
    }

    // No newer version shows the "up to date" message; a failed check shows the error.
    @Test
    public void upToDateAndErrorMessages() throws Exception {
        SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
        // Raising the app's own versionCode makes the server's latest version not newer, so the
        // check ends in the up-to-date toast.
        QuApplication.versionCode = 4;
        click(settings.findViewById(R.id.rl_check_update));
        assertTrue(TestUtil.waitFor(() -> settings.getString(R.string.latest_version).equals(ShadowToast.getTextOfLatestToast()), 10000));

        // With the server stopped the check fails and shows the error toast; finally restarts it
        // even if the wait fails.
        StubServer.stop();
        try {
            click(settings.findViewById(R.id.rl_check_update));
            assertTrue(TestUtil.waitFor(() -> settings.getString(R.string.manual_check_update_error).equals(ShadowToast.getTextOfLatestToast()), 10000));
        } finally {
            StubServer.start();
        }
    }

    // A check whose error arrives after back closed the screen ends without a crash.
    @Test
    public void checkEndingAfterTheScreenClosedDoesNotCrash() throws Exception {
        // The controller is kept so the lifecycle can be driven through pause, stop and destroy.
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity settings = controller.get();
        StubServer.stop();
        try {
            // Clicked without idling, so the failing check is still pending when back closes the
            // screen.
            settings.findViewById(R.id.rl_check_update).performClick();
            settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            controller.pause().stop().destroy();
            // The error toast still appears after destroy; the test passes only if that late
            // callback runs without throwing.
            assertTrue(TestUtil.waitFor(() -> settings.getString(R.string.manual_check_update_error).equals(ShadowToast.getTextOfLatestToast()), 10000));
        } finally {
            StubServer.start();
        }
    }

    // Feedback hands the stand-in the application and the screen; a refusal shows its text.
    @Test
    public void feedbackOpensThroughStandIn() throws Exception {
        SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
        // FeedbackAPI.application is already set when the screen has started.
        assertSame(settings.getApplication(), FeedbackAPI.application);
        click(settings.findViewById(R.id.tv_sendback));
        assertEquals(1, FeedbackAPI.opened.size());
        assertSame(settings, FeedbackAPI.opened.get(0));

        // With no application recorded, the next open is refused and the screen shows
        // feedback_open_error.
        FeedbackAPI.application = null;
        click(settings.findViewById(R.id.tv_sendback));
        assertEquals(settings.getString(R.string.feedback_open_error), ShadowToast.getTextOfLatestToast());
    }

    // Rate the app opens the market; without a market the code's message shows.
    @Test
    public void rateAppOpensMarketOrSaysNone() throws Exception {
        SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
        click(settings.findViewById(R.id.tv_market));
        Intent market = shadowOf(settings).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=com.dordetra"), market.getData());

        // Robolectric now throws when no activity resolves an Intent, as on a device without a
        // market app, and the screen must catch that and toast menu_no_market.
        shadowOf(settings.getApplication()).checkActivities(true);
        click(settings.findViewById(R.id.tv_market));
        assertEquals(settings.getString(R.string.menu_no_market), ShadowToast.getTextOfLatestToast());
    }

    // About shows the version, Statement the statement; both close with back.
    @Test
    public void aboutAndStatement() throws Exception {
        SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
        click(settings.findViewById(R.id.tv_aboutus));
        assertEquals(ActivityAbout.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // setupActivity builds its own instance; the started Intent is only checked by class name.
        ActivityAbout about = Robolectric.setupActivity(ActivityAbout.class);
        assertTrue(((TextView) about.findViewById(R.id.tv_versionname)).getText().toString().endsWith(QuApplication.versionName));
        click(about.findViewById(R.id.iv_back));
        assertTrue(about.isFinishing());

        click(settings.findViewById(R.id.tv_statement));
        assertEquals(ActivityStateMent.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        ActivityStateMent statement = Robolectric.setupActivity(ActivityStateMent.class);
        assertEquals(statement.getString(R.string.text_statement_detail_new),
                ((TextView) statement.findViewById(R.id.tv_state_ment)).getText().toString());
        // Both down and up are sent so the back handling runs whichever event it acts on.
        statement.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        statement.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(statement.isFinishing());
    }

    private static boolean checked(TextCheckCell cell) {
        // The cell's second child is expected to be its Switch.
        return ((Switch) cell.getChildAt(1)).isChecked();
    }

    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
