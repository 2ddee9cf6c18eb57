/*
 * Helpers for Robolectric tests whose results come from posted or background work. The main looper
 * is idled in a loop, and a condition is polled between short sleeps so that pool threads get time
 * to finish.
 */
package com.dordetra;

import android.os.Looper;

import java.lang.reflect.Field;

import butterknife.internal.DebouncingOnClickListener;

import static org.robolectric.Shadows.shadowOf;

/**
 * Lets the main looper and the background work of the app settle while a test waits for a result.
 */
public final class TestUtil {

    public interface Condition {
        boolean met() throws Exception;
    }

    private TestUtil() {
    }

    /** Idles the main looper until the condition holds or the time runs out; returns the last answer. */
    public static boolean waitFor(Condition condition, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.met()) {
                return true;
            }
            // The condition is checked after the idle and before the deadline test, so even with
            // timeoutMs 0 it gets one look.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
    }

    /**
     * ButterKnife's click debouncer re-enables clicks through a runnable posted to the main looper;
     * a looper reset between tests can drop it, so tests switch clicks back on first.
     */
    public static void enableClicks() throws Exception {
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        // A null target works because the field is static.
        enabled.setBoolean(null, true);
    }

    /** Idles the main looper for a while so that posted and background work can finish. */
    public static void settle(long ms) throws Exception {
        // A condition that never holds turns waitFor into a fixed wait of about ms, idling every
        // 20 ms.
        waitFor(() -> false, ms);
    }
}
