// Stand-in for the TV device around the app under Robolectric: before the application starts it
// brings up the local servers and registers the device-side providers the app queries; settle()
// does the host's part afterwards (loopers, scheduled jobs, background threads).
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.ThreadPoolExecutor;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;

public class Host implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        // Once per JVM: each Robolectric sandbox loads its own Host, but the ports are the JVM's.
        if (System.getProperties().putIfAbsent("stubs.Host.serversStarted", "true") == null) {
            startServers();
        }
        registerDevice();
    }

    /** Local servers, on 127.0.0.1, once per JVM. */
    static void startServers() {
        AnalyticsCollector.start();
        PromoBackend.start();
        ContentServer.start();
    }

    /** Device-side providers and services, before each application start. */
    static void registerDevice() {
        NewProcess.clearSingletons();
        TvDeviceProviders.install();
        AccountTokenProvider.install();
        NotificationCenter.install();
        MoviesApp.install();
        ModelVariationProvider.install();
        AndroidKeyStoreProvider.install();
        ShadowJobWork.clear();
        com.draratro.dtv.sonytab.PartnerProvider.install();
        // The TV's serial number, which Build.getSerial() gives once READ_PHONE_STATE is granted.
        org.robolectric.shadows.ShadowBuild.setSerial("4K1234567");
    }

    /**
     * Runs the main looper, scheduled jobs and background work until nothing is left (or
     * timeoutMs). The looper's clock moves on with the real one, so delayed messages and
     * animation frames run; a task due within the next step keeps it busy.
     */
    public static void settle(long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        int quiet = 0;
        while (System.currentTimeMillis() < end && quiet < 5) {
            ShadowLooper looper = shadowOf(Looper.getMainLooper());
            long next = looper.getNextScheduledTaskTime().toMillis();
            boolean busy = !looper.isIdle() || (next > 0 && next <= SystemClock.uptimeMillis() + 40)
                    || ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0;
            looper.idleFor(Duration.ofMillis(40));
            busy |= runJobs();
            quiet = busy ? 0 : quiet + 1;
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * Lets time pass on the TV: every clock the app reads moves on, in ten-minute steps, and what
     * comes due on the way runs (delayed messages, scheduled jobs, the work they start).
     */
    public static void pass(Duration time) {
        for (long left = time.toMillis(), step; left > 0; left -= step) {
            step = Math.min(Duration.ofMinutes(10).toMillis(), left);
            TvClock.pass(step);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            if (runJobs()) {
                settle(5000);
            }
        }
        settle(5000);
    }

    /** Runs the jobs the app scheduled with the system; true when any ran. */
    static boolean runJobs() {
        return ShadowJobWork.runWork();
    }

    // The activity stack as the system keeps it: what an activity starts is started, and what
    // finishes hands its result to the one below.
    private static final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private static final Deque<ShadowActivity.IntentForResult> requests = new ArrayDeque<>();

    /** Starts an activity as the launcher would, then follows the screens it leads to. */
    public static Activity launch(Intent intent) {
        return launch(intent, null);
    }

    /** Starts an activity as the package `caller` would (for its result), then follows it. */
    public static Activity launch(Intent intent, String caller) {
        stack.clear();
        requests.clear();
        // A TV has no touch screen: its screens start out of touch mode, with a focused view.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
        stack.push(start(intent, caller));
        return follow(20000);
    }

    private static ActivityController<? extends Activity> start(Intent intent, String caller) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
            shadowOf(controller.get()).setCallingPackage(caller);
            return controller.setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Starts what the top activity asked for and returns results, as the system does at once;
     * settles when nothing is asked, until it rests.
     */
    public static Activity follow(long timeoutMs) {
        boolean settled = false;
        for (int i = 0; i < 100 && !stack.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Activity top = stack.peek().get();
            ShadowActivity shadow = shadowOf(top);
            ShadowActivity.IntentForResult next = shadow.getNextStartedActivityForResult();
            if (next != null && next.intent.getComponent() != null
                    && next.intent.getComponent().getPackageName().equals(top.getPackageName())) {
                requests.push(next);
                stack.push(start(next.intent, top.getPackageName()));
                settled = false;
                continue;
            }
            ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
            if (asked != null && asked != answered) {
                answered = asked;
                answerPermissions(top, asked);
                settled = false;
                continue;
            }
            if (top.isFinishing() && stack.size() > 1) {
                ActivityController<? extends Activity> done = stack.pop();
                ShadowActivity.IntentForResult request = requests.pop();
                int code = shadowOf(done.get()).getResultCode();
                Intent data = shadowOf(done.get()).getResultIntent();
                done.pause().stop().destroy();
                shadowOf(stack.peek().get()).receiveResult(request.intent, code, data);
                settled = false;
                continue;
            }
            if (settled) {
                break;
            }
            settle(timeoutMs);
            settled = true;
            continue;
        }
        return stack.isEmpty() ? null : stack.peek().get();
    }

    private static ShadowActivity.PermissionsRequest answered;

    /** The system's permission dialog: the user grants what the app asks (denies with -Dpermissions=deny). */
    static void answerPermissions(Activity activity, ShadowActivity.PermissionsRequest asked) {
        boolean grant = !"deny".equals(System.getProperty("permissions"));
        if (grant) {
            shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions);
        }
        int[] results = new int[asked.requestedPermissions.length];
        java.util.Arrays.fill(results, grant ? android.content.pm.PackageManager.PERMISSION_GRANTED
                : android.content.pm.PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
    }

    /**
     * Rebuilds a started activity as the system does after a configuration change or the death of
     * its process: its saved state goes through a Parcel into a new instance, which then settles.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T rebuild(ActivityController<T> controller) {
        Bundle state = new Bundle();
        controller.pause().saveInstanceState(state).stop().destroy();
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(state);
        parcel.setDataPosition(0);
        Bundle saved = parcel.readBundle(controller.get().getClassLoader());
        parcel.recycle();
        T activity = Robolectric.buildActivity((Class<T>) controller.get().getClass(), controller.getIntent())
                .setup(saved).get();
        settle(3000);
        return activity;
    }

    public static Activity top() {
        return stack.isEmpty() ? null : stack.peek().get();
    }
}
