/*
 * Keeps its own back stack of ActivityControllers, plus one instance of each manifest service
 * built at construction. Nothing happens by itself: started activities, started services and
 * finishing activities are acted on only inside deliver(), which settle(), waitFor() and
 * fireNextAlarm() call in loops together with looper idling and frame drawing. open() follows
 * launch modes and flags, and close() pops an entry, returns its result and brings back the
 * activity below.
 */
package com.dordetra.host;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does for the app what Android does in Robolectric: starts the launcher activity, opens each
 * activity that the app starts on top of the one that started it, returns to the one below when one
 * finishes (with its result), runs started and bound services, and lets the main looper and the
 * background work settle. Holds no logic of the app's jobs.
 */
public class AndroidHost {

    /**
     * One back-stack record. caller and requestCode tell close() where a result goes, and a
     * negative code means a plain start. stopped tracks whether onStop has run, so pause and stop
     * are not repeated.
     */
    private static class Entry {
        final ActivityController<? extends Activity> controller;
        final Entry caller;
        final int requestCode;
        boolean stopped;

        Entry(ActivityController<? extends Activity> controller, Entry caller, int requestCode) {
            this.controller = controller;
            this.caller = caller;
            this.requestCode = requestCode;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Index 0 is the bottom activity, and the last element is the visible one.
     */
    private final List<Entry> stack = new ArrayList<>();
    /**
     * Keyed by the manifest class name; each instance is made once and reused for every start.
     */
    private final Map<String, Service> services = new HashMap<>();
    private int startId;
    private Bitmap frame;

    /** Services are created as the app is set up, so that a bind hears onServiceConnected. */
    public AndroidHost() throws Exception {
        // Starting an activity that nothing on the device handles throws, as on a device; the
        // device's package installer handles an APK.
        shadowOf(app).checkActivities(true);
        ComponentName installer = new ComponentName("com.android.packageinstaller", "com.android.packageinstaller.InstallStart");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(installer);
        IntentFilter apk = new IntentFilter(Intent.ACTION_VIEW, "application/vnd.android.package-archive");
        apk.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(installer, apk);
        // info.services is null when the manifest declares no service, and then nothing is built
        // or bound.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES);
        if (info.services == null) {
            return;
        }
        for (ServiceInfo si : info.services) {
            Intent intent = new Intent().setClassName(app, si.name);
            // create() runs onCreate now, so the service exists before any activity starts or
            // binds it.
            Service service = Robolectric.buildService(Class.forName(si.name).asSubclass(Service.class), intent).create().get();
            services.put(si.name, service);
            IBinder binder = service.onBind(intent);
            if (binder != null) {
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, si.name), binder);
            }
        }
    }

    /** Starts the MAIN/LAUNCHER activity the way a launcher does. */
    public Activity launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo ri = app.getPackageManager().resolveActivity(main, 0);
        main.setClassName(app, ri.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // No caller and request code -1, so no result is ever returned for the launcher activity.
        open(main, null, -1);
        settle();
        return top();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    public List<Activity> activities() {
        List<Activity> list = new ArrayList<>();
        for (Entry e : stack) {
            list.add(e.controller.get());
        }
        return list;
    }

    public Service service(Class<? extends Service> cls) {
        return services.get(cls.getName());
    }

    /**
     * Moves the clock to the next alarm set with AlarmManager and fires it, then settles; the
     * milliseconds the clock moved, or -1 when no alarm is set.
     */
    public long fireNextAlarm() throws Exception {
        settle();
        ShadowAlarmManager.ScheduledAlarm next = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        if (next == null) {
            return -1;
        }
        boolean rtc = next.getType() == AlarmManager.RTC || next.getType() == AlarmManager.RTC_WAKEUP;
        // RTC alarms are measured against wall time and the other types against elapsedRealtime,
        // and an alarm already due gives 0. For example, an ELAPSED_REALTIME alarm at 65000 with
        // elapsedRealtime at 5000 moves the clock 60000 ms.
        long delay = Math.max(0, next.getTriggerAtMs() - (rtc ? System.currentTimeMillis() : SystemClock.elapsedRealtime()));
        // Advancing the main looper moves Robolectric's clock, so the app sees that time pass
        // before the PendingIntent is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(delay));
        next.operation.send();
        settle();
        return delay;
    }

    /** Runs what is due on the main looper and delivers starts and finishes until nothing moves. */
    public void settle() throws Exception {
        long end = System.currentTimeMillis() + 15000;
        int quiet = 0;
        // Quiet means eight rounds in a row with nothing delivered and an idle looper. Each quiet
        // round sleeps 40 ms so that pool threads can post, and a late post resets the count. The
        // 15-second wall-clock cap ends a loop that never goes quiet.
        while (quiet < 8 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            frame();
            boolean moved = deliver();
            if (moved || !shadowOf(Looper.getMainLooper()).isIdle()) {
                quiet = 0;
            } else {
                quiet++;
                Thread.sleep(40);
            }
        }
    }

    /** Draws the top window as a frame does, so that scrolls and animations move on. */
    private void frame() {
        Activity top = top();
        View decor = top == null ? null : top.getWindow().getDecorView();
        if (decor != null && decor.getWidth() > 0 && decor.getHeight() > 0) {
            if (frame == null || frame.getWidth() != decor.getWidth() || frame.getHeight() != decor.getHeight()) {
                frame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            }
            // The drawing time that view animations step by moves with the clock, as on a device.
            try {
                Field attachInfo = View.class.getDeclaredField("mAttachInfo");
                attachInfo.setAccessible(true);
                Object info = attachInfo.get(decor);
                // The field sits on a hidden framework class and is reached by reflection. If it
                // is missing, the test ends with IllegalStateException.
                Field drawingTime = info.getClass().getDeclaredField("mDrawingTime");
                drawingTime.setAccessible(true);
                drawingTime.setLong(info, SystemClock.uptimeMillis());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            decor.draw(new Canvas(frame));
        }
    }

    /** Lets ms of clock time pass, in steps, settling after each. */
    public void waitFor(long ms) throws Exception {
        // Measured on uptimeMillis, which idleFor advances, so the loop ends after ms of simulated
        // time. For example, ms 50 gives steps of 16, 16, 16 and 2.
        long until = SystemClock.uptimeMillis() + ms;
        while (SystemClock.uptimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(16, until - SystemClock.uptimeMillis())));
            frame();
            deliver();
            Thread.sleep(2);
        }
        // settle idles 16 ms for at least eight rounds, so at least 128 ms more of clock time
        // passes beyond ms.
        settle();
    }

    private boolean deliver() throws Exception {
        boolean moved = false;
        ShadowApplication shadowApp = shadowOf(app);
        ShadowActivity.IntentForResult started;
        // The for-result queue and the plain queue record the same starts, so the plain one is
        // drained in step to keep the two aligned.
        while ((started = shadowApp.getNextStartedActivityForResult()) != null) {
            shadowApp.getNextStartedActivity();
            ComponentName target = started.intent.resolveActivity(app.getPackageManager());
            // A start that resolves to no activity, or to another package, is printed and dropped
            // without pushing anything. For example, an ACTION_VIEW for an APK resolves to the
            // installer registered in the constructor.
            if (target == null || !target.getPackageName().equals(app.getPackageName())) {
                System.out.println("outside the app: " + started.intent);
                continue;
            }
            started.intent.setComponent(target);
            Entry caller = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            open(started.intent, caller, started.requestCode);
            moved = true;
        }
        Intent service;
        while ((service = shadowApp.getNextStartedService()) != null) {
            Service s = services.get(service.getComponent().getClassName());
            if (s != null) {
                s.onStartCommand(service, 0, ++startId);
            }
            moved = true;
        }
        // Walks from the top down, so removing index i does not shift the entries still to visit.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry e = stack.get(i);
            if (e.controller.get().isFinishing()) {
                close(i);
                moved = true;
            }
        }
        return moved;
    }

    private void open(Intent intent, Entry caller, int requestCode) throws Exception {
        String name = intent.getComponent().getClassName();
        ActivityInfo ai = app.getPackageManager().getActivityInfo(intent.getComponent(), 0);
        // The highest matching index wins, which is the instance nearest the top.
        int found = -1;
        for (int i = 0; i < stack.size(); i++) {
            if (stack.get(i).controller.get().getClass().getName().equals(name)) {
                found = i;
            }
        }
        // singleTask and singleInstance are handled as clear-top: everything above an existing
        // instance is finished, and that instance gets onNewIntent.
        boolean clearTop = ai.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
                || ai.launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE
                || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
        // Single-top reuses an instance only when it is already on top; otherwise a new one is
        // pushed.
        boolean singleTop = ai.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP
                || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                stack.get(stack.size() - 1).controller.get().finish();
                close(stack.size() - 1);
            }
        } else if (found >= 0 && (clearTop || (singleTop && found == stack.size() - 1))) {
            while (stack.size() - 1 > found) {
                stack.get(stack.size() - 1).controller.get().finish();
                close(stack.size() - 1);
            }
            // A stopped instance goes through onRestart and a visible one only pauses, then each
            // gets onNewIntent and onResume.
            Entry e = stack.get(found);
            if (e.stopped) {
                e.controller.restart();
                e.stopped = false;
            } else {
                e.controller.pause();
            }
            e.controller.newIntent(intent);
            e.controller.resume();
            return;
        }
        // The old top pauses before the new activity is set up and stops only after the new one
        // has resumed. CLEAR_TASK leaves no old top, so the new activity starts on an empty stack.
        Entry below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null) {
            below.controller.pause();
        }
        Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        stack.add(new Entry(controller, caller, requestCode));
        controller.setup();
        if (below != null) {
            below.controller.stop();
            below.stopped = true;
        }
    }

    private void close(int index) {
        Entry e = stack.remove(index);
        // After the removal, index equals the new size only when the removed entry was the top.
        boolean wasTop = index == stack.size();
        ActivityController<? extends Activity> c = e.controller;
        if (!e.stopped) {
            c.pause();
        }
        if (wasTop && !stack.isEmpty()) {
            Entry now = stack.get(stack.size() - 1);
            // A result goes back only when the new top started the finished activity for a result.
            // For example, requestCode 3 delivers onActivityResult(3, resultCode, data), while a
            // plain start with -1 delivers nothing.
            if (e.caller == now && e.requestCode >= 0) {
                ShadowActivity finished = shadowOf(c.get());
                shadowOf(now.controller.get()).callOnActivityResult(e.requestCode, finished.getResultCode(), finished.getResultIntent());
            }
            // Restart and resume come after the result, so onActivityResult runs before onResume.
            // The finished activity stops and is destroyed only after this.
            now.controller.restart().resume();
            now.stopped = false;
        }
        if (!e.stopped) {
            c.stop();
        }
        c.destroy();
    }
}
