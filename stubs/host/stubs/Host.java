// Stand-in for the TV device around the app under Robolectric: before the application starts it
// brings up the local servers and registers the device-side providers the app queries; settle()
// does the host's part afterwards (loopers, scheduled jobs, background threads).
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.atomic.AtomicBoolean;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowActivity;

public class Host implements TestEnvironmentLifecyclePlugin {
    private static final AtomicBoolean serversStarted = new AtomicBoolean();

    @Override
    public void onSetupApplicationState() {
        if (serversStarted.compareAndSet(false, true)) {
            startServers();
        }
        registerDevice();
    }

    /** Local servers, on 127.0.0.1, once per JVM. */
    static void startServers() {
    }

    /** Device-side providers and services, before each application start. */
    static void registerDevice() {
    }

    /** Runs the main looper, scheduled jobs and background work until nothing is left (or timeoutMs). */
    public static void settle(long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        int quiet = 0;
        while (System.currentTimeMillis() < end && quiet < 5) {
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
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

    /** Runs the jobs the app scheduled with the system; true when any ran. */
    static boolean runJobs() {
        return false;
    }

    // The activity stack as the system keeps it: what an activity starts is started, and what
    // finishes hands its result to the one below.
    private static final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private static final Deque<ShadowActivity.IntentForResult> requests = new ArrayDeque<>();

    /** Starts an activity as the launcher would, then follows the screens it leads to. */
    public static Activity launch(Intent intent) {
        stack.clear();
        requests.clear();
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            stack.push(Robolectric.buildActivity(cls, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
        return follow(20000);
    }

    /** Settles, then starts what the top activity asked for and returns results, until it rests. */
    public static Activity follow(long timeoutMs) {
        for (int i = 0; i < 50 && !stack.isEmpty(); i++) {
            settle(timeoutMs);
            Activity top = stack.peek().get();
            ShadowActivity shadow = shadowOf(top);
            ShadowActivity.IntentForResult next = shadow.getNextStartedActivityForResult();
            if (next != null && next.intent.getComponent() != null
                    && next.intent.getComponent().getPackageName().equals(top.getPackageName())) {
                try {
                    Class<? extends Activity> cls = Class.forName(next.intent.getComponent().getClassName()).asSubclass(Activity.class);
                    requests.push(next);
                    stack.push(Robolectric.buildActivity(cls, next.intent).setup());
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                continue;
            }
            if (top.isFinishing() && stack.size() > 1) {
                ActivityController<? extends Activity> done = stack.pop();
                ShadowActivity.IntentForResult request = requests.pop();
                int code = shadowOf(done.get()).getResultCode();
                Intent data = shadowOf(done.get()).getResultIntent();
                done.pause().stop().destroy();
                shadowOf(stack.peek().get()).receiveResult(request.intent, code, data);
                continue;
            }
            break;
        }
        return stack.isEmpty() ? null : stack.peek().get();
    }

    public static Activity top() {
        return stack.isEmpty() ? null : stack.peek().get();
    }
}
