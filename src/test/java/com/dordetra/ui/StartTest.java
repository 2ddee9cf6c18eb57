/*
 * Runs the app's launch flow through AndroidHost, which launches the app and exposes the top
 * activity, the live activities and a settle step. The splash waits about 2 s, then routes to the
 * guide on the first launch and to MainActivity on later ones, and that first-launch record
 * carries across AndroidHost instances.
 */
package com.dordetra.ui;

import android.os.Looper;

import com.dordetra.R;
import com.dordetra.host.AndroidHost;
import com.dordetra.stub.StubServer;
import com.dordetra.ui.activity.GuideActivity;
import com.dordetra.ui.activity.MainActivity;
import com.dordetra.ui.activity.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        StubServer.start();
    }

    // First launch: splash, then the guide, whose button opens the main window; the next launch
    // goes from the splash straight to the main window.
    @Test
    public void firstLaunchShowsGuideThenMainAndSecondLaunchGoesToMain() throws Exception {
        AndroidHost host = new AndroidHost();
        assertTrue(host.launch() instanceof SplashActivity);
        splashTime(host);
        assertTrue(host.top() instanceof GuideActivity);
        // One live activity means the splash finished itself when it routed.
        assertEquals(1, host.activities().size());

        host.top().findViewById(R.id.tv_guide_start).performClick();
        host.settle();
        assertTrue(host.top() instanceof MainActivity);
        assertEquals(1, host.activities().size());
        // Closing the main window before the second launch leaves no activity to carry over.
        host.top().finish();
        host.settle();

        AndroidHost again = new AndroidHost();
        assertTrue(again.launch() instanceof SplashActivity);
        splashTime(again);
        assertTrue(again.top() instanceof MainActivity);
        assertEquals(1, again.activities().size());
    }

    /** The splash stays up 2 s, then routes. */
    private static void splashTime(AndroidHost host) throws Exception {
        // 2100 ms of main-looper time passes the 2 s splash delay by 100 ms; settle then lets the
        // routed activity come up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        host.settle();
    }
}
