package com.dordetra;

import android.os.Looper;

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
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
    }

    /** Idles the main looper for a while so that posted and background work can finish. */
    public static void settle(long ms) throws Exception {
        waitFor(() -> false, ms);
    }
}
