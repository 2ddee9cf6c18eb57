/*
 * Drives the app from text commands so a session can be run by hand or from a script. run starts
 * StubServer, launches the app through AndroidHost and reads standard input one command per line.
 * command turns each line into a touch, key, text or clock step, or into a query on notifications,
 * alarms or the server. Each step first picks a target with window and find, which prefer a popup,
 * then a dialog, then the top activity. After every command the host settles and report prints any
 * new toast and the top activity's name, so the output shows what each input caused.
 */
package com.dordetra.host;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dordetra.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the stand-in server, then the app in Robolectric from its launcher activity, then one
 * command a line from standard input, each delivered as Android delivers it (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class AppShell {

    /**
     * Created and launched once in run; every command reaches the app through it, including top()
     * for the current activity.
     */
    private AndroidHost host;
    /**
     * How many toasts have been printed already; report compares Robolectric's running count
     * against it so each new toast is printed once.
     */
    private int toasts;

    @Test
    public void run() throws Exception {
        // Frames are laid out and drawn as on a device, so animations end and tell their views.
        ShadowView.setUseRealDrawTraversals(true);
        // The server goes up before launch so the first screen's requests can be answered.
        StubServer.start();
        host = new AndroidHost();
        host.launch();
        // Prints the state after launch so the first command's output has a baseline.
        report();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            // Blank lines and lines starting with # are skipped without echo, so scripts can carry
            // notes.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // quit ends the loop early; end of input ends it the same way, and both reach
            // StubServer.stop.
            if (line.equals("quit")) {
                break;
            }
            try {
                command(line);
                // settle runs after every command so the report reflects the app once its posted
                // work has run.
                host.settle();
                report();
            } catch (Exception | AssertionError e) {
                System.out.println("error: " + e);
            }
        }
        StubServer.stop();
    }

    private void command(String line) throws Exception {
        // Splitting into at most three parts keeps spaces inside the last argument, so "type
        // search_box two words" sets the text "two words".
        String[] w = line.split("\\s+", 3);
        switch (w[0]) {
            case "screen":
                screen();
                break;
            case "click":
                // Taking the rest after "click " (six characters) keeps quoted text whole, spaces
                // included; a bare "click" throws, and the loop prints that as an error.
                touch(find(line.substring(6)), 0);
                break;
            case "longclick":
                // Holding 100 ms past the system long-press timeout lets the posted long-press
                // callback run before the release.
                touch(find(line.substring(10)), ViewConfiguration.getLongPressTimeout() + 100);
                break;
            case "type":
                ((TextView) find(w[1])).setText(w[2]);
                break;
            case "tap":
                tap(Float.parseFloat(w[1]), Float.parseFloat(w[2]));
                break;
            case "swipe":
                swipe(find(w[1]), w[2]);
                break;
            case "key":
                // Either "ENTER" or "KEYCODE_ENTER" is accepted; the prefix is added when missing.
                key(KeyEvent.keyCodeFromString(w[1].startsWith("KEYCODE_") ? w[1] : "KEYCODE_" + w[1]));
                break;
            case "back":
                key(KeyEvent.KEYCODE_BACK);
                break;
            case "wait":
                host.waitFor(Long.parseLong(w[1]));
                break;
            case "shot":
                shot(w[1]);
                break;
            case "notifications":
                notifications();
                break;
            case "opennotification":
                // The index counts from 0 in the order the notifications command prints them; send
                // fires the notification's content intent as tapping it would.
                notificationList().get(Integer.parseInt(w[1])).contentIntent.send();
                break;
            case "alarms":
                alarm();
                break;
            case "server":
                // Only "off" stops the server; any other word starts it.
                if (w[1].equals("off")) StubServer.stop();
                else StubServer.start();
                break;
            default:
                System.out.println("unknown command: " + w[0]);
        }
    }

    /** The window that takes input: a showing popup, then a showing dialog, then the top activity. */
    private View window() {
        // Only the most recent popup is checked, and only while it is showing.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            // getRootView climbs from the content to the popup's own window root, so searches
            // cover all of it.
            return popup.getContentView().getRootView();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            return dialog.getWindow().getDecorView();
        }
        return host.top().getWindow().getDecorView();
    }

    private View find(String what) {
        // An argument that starts with a quote is matched as exact text, and the closing quote may
        // be left off: "OK" and "OK both find text OK; anything else is an id name.
        what = what.trim();
        View root = window();
        View found;
        if (what.startsWith("\"")) {
            found = findText(root, what.substring(1, what.length() - (what.endsWith("\"") ? 1 : 0)));
        } else {
            Context c = RuntimeEnvironment.getApplication();
            // getIdentifier gives 0 when the name is unknown, so the app's ids are tried first and
            // then the platform's, which lets names such as "button1" in system dialogs be found.
            int id = c.getResources().getIdentifier(what, "id", c.getPackageName());
            if (id == 0) {
                id = c.getResources().getIdentifier(what, "id", "android");
            }
            found = id == 0 ? null : findShown(root, id);
        }
        if (found == null) {
            throw new AssertionError("no visible view " + what);
        }
        return found;
    }

    /** Shown and at least partly inside its window, as a user sees it. */
    private static boolean visible(View v) {
        // isShown needs the view and all its ancestors visible and attached; getGlobalVisibleRect
        // is false when no part of it lies within the window.
        return v.isShown() && v.getGlobalVisibleRect(new Rect());
    }

    /**
     * Depth-first in child order: the first visible match wins, and a hidden group is skipped with
     * its whole subtree.
     */
    private View findShown(View v, int id) {
        if (!visible(v)) {
            return null;
        }
        if (v.getId() == id) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View r = findShown(g.getChildAt(i), id);
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    private View findText(View v, String text) {
        if (!visible(v)) {
            return null;
        }
        // contentEquals compares characters, so a styled or spannable text matches its plain
        // string.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View r = findText(g.getChildAt(i), text);
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    /** A press at the view's centre; a long press holds it for holdMs of clock time. */
    private void touch(View v, long holdMs) throws Exception {
        // A view must be in a window for its location and the touch dispatch to mean anything.
        if (!v.isAttachedToWindow()) {
            throw new AssertionError("view is not on screen");
        }
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // getLocationInWindow gives window coordinates, which are what the root view expects, so
        // the centre of a 200x100 view at (40, 300) is pressed at (140, 350).
        float x = at[0] + v.getWidth() / 2f;
        float y = at[1] + v.getHeight() / 2f;
        View root = v.getRootView();
        // Both events share the down time, which is how a gesture is recognised as one press.
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        if (holdMs > 0) {
            // idleFor moves Robolectric's clock and runs tasks that fall due, so a long-press
            // timer fires while the finger is still down.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMs));
        } else {
            // 50 ms is below the long-press timeout, so the release counts as a click.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Raw window coordinates, sent to whichever window takes input, with no check of what lies
     * under them.
     */
    private void tap(float x, float y) {
        View root = window();
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A drag across 60% of the view in the given direction, in ten moves. */
    private void swipe(View v, String direction) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float cx = at[0] + v.getWidth() / 2f;
        float cy = at[1] + v.getHeight() / 2f;
        float dx = 0;
        float dy = 0;
        switch (direction) {
            // Any word other than left, right or up drags downward.
            case "left": dx = -0.6f * v.getWidth(); break;
            case "right": dx = 0.6f * v.getWidth(); break;
            case "up": dy = -0.6f * v.getHeight(); break;
            default: dy = 0.6f * v.getHeight(); break;
        }
        // The drag is centred on the view: for a 1000 px wide view swiped left, dx is -600, so it
        // starts 300 px right of centre and ends 300 px left of it.
        float x0 = cx - dx / 2;
        float y0 = cy - dy / 2;
        View root = v.getRootView();
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            // Each move is spaced by 16 ms of clock time so velocity trackers see a steady drag.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x0 + dx * i / 10, y0 + dy * i / 10, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x0 + dx, y0 + dy, 0));
    }

    private void key(int code) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        long now = SystemClock.uptimeMillis();
        KeyEvent down = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0);
        KeyEvent up = new KeyEvent(now, now, KeyEvent.ACTION_UP, code, 0);
        // A showing dialog gets the key before the activity, matching the order window uses;
        // popups are not checked here.
        if (dialog != null && dialog.isShowing()) {
            dialog.dispatchKeyEvent(down);
            dialog.dispatchKeyEvent(up);
        } else {
            Activity top = host.top();
            top.dispatchKeyEvent(down);
            top.dispatchKeyEvent(up);
        }
    }

    private void shot(String file) throws Exception {
        View root = window();
        // createBitmap rejects a zero size, so a window not yet laid out yields a 1x1 image
        // instead of an exception.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        // draw renders the whole view tree onto the bitmap as it looks now.
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
    }

    private List<Notification> notificationList() {
        // The list comes from Robolectric's shadow of the notification service, so it holds
        // everything the app has posted.
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getAllNotifications();
    }

    private void notifications() {
        List<Notification> list = notificationList();
        for (int i = 0; i < list.size(); i++) {
            Notification n = list.get(i);
            StringBuilder b = new StringBuilder(i + ":");
            if (n.contentView != null) {
                List<String> texts = new ArrayList<>();
                // A custom layout is inflated from its RemoteViews and only its texts are read; it
                // is in no window, so tree is asked to check the visibility flag only.
                tree(n.contentView.apply(RuntimeEnvironment.getApplication(), null), 0, texts, true);
                for (String t : texts) {
                    b.append(" | ").append(t);
                }
            } else {
                // Without a custom layout, the title and text extras are printed; a missing one
                // prints as null.
                b.append(" | ").append(n.extras.getCharSequence(Notification.EXTRA_TITLE))
                        .append(" | ").append(n.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
            System.out.println(b);
        }
        if (list.isEmpty()) {
            System.out.println("no notifications");
        }
    }

    /** Moves the clock to the next alarm set with AlarmManager and fires it. */
    private void alarm() throws Exception {
        // A negative delay means no alarm was pending.
        long delay = host.fireNextAlarm();
        System.out.println(delay < 0 ? "no alarm" : "alarm fired after " + delay + " ms");
    }

    private void report() {
        // If several toasts appeared during one command, only the latest text is printed, but the
        // count still moves past all of them.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        Activity top = host.top();
        System.out.println("top: " + (top == null ? "none" : top.getClass().getSimpleName()));
    }

    private void screen() {
        View root = window();
        List<String> out = new ArrayList<>();
        tree(root, 0, out, false);
        for (String s : out) {
            System.out.println(s);
        }
    }

    /** The visible views as lines of class, id name and text; with textsOnly, just the texts. */
    private void tree(View v, int depth, List<String> out, boolean textsOnly) {
        // Texts-only mode checks the visibility flag alone, because a detached view never has a
        // visible rect; screen mode uses the full check so off-screen views are left out.
        if (textsOnly ? v.getVisibility() != View.VISIBLE : !visible(v)) {
            return;
        }
        if (textsOnly) {
            if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
                out.add(((TextView) v).getText().toString());
            }
        } else {
            out.add(line(v, depth));
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                tree(g.getChildAt(i), depth + 1, out, textsOnly);
            }
        }
    }

    /**
     * Two spaces per depth level give the indented outline printed by screen.
     */
    private String line(View v, int depth) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < depth; i++) {
            b.append("  ");
        }
        b.append(v.getClass().getSimpleName());
        // Resource ids carry a non-zero top byte, as in 0x7f0a0012 >>> 24 = 0x7f, while ids from
        // View.generateViewId stay small and shift to 0, so only the first kind is looked up by
        // name.
        if (v.getId() > 0 && (v.getId() >>> 24) != 0) {
            try {
                String name = v.getResources().getResourceEntryName(v.getId());
                b.append(name.isEmpty() ? "" : " #" + name);
            } catch (Exception ignored) {
                // an id made in code has no name
            }
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            CharSequence t = ((TextView) v).getText();
            // Texts longer than 80 characters are cut to 80 and end with an ellipsis so each view
            // stays on one line.
            b.append(" \"").append(t.length() > 80 ? t.subSequence(0, 80) + "…" : t).append('"');
        }
        if (v instanceof Checkable) {
            // Checkable views such as check boxes and switches show their state as [on] or [off].
            b.append(((Checkable) v).isChecked() ? " [on]" : " [off]");
        }
        return b.toString();
    }
}
