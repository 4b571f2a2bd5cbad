// The start command's launcher: starts the app as Android does (MainApplication.onCreate, then the
// launcher intent), follows its screens, prints the texts shown and saves a screenshot.
// -Dactivity=<class> starts another activity; -Dextras=key=value,... adds string extras;
// -Dkeys=DPAD_DOWN,ENTER,... presses keys on the window in front (a dialog shown, else the screen reached),
// with frames drawn between keys; -Dhours=N then lets N hours pass; it lists the notifications posted, and
// -Dclick=N or -Ddismiss=N acts on one; -Dcaller=<package> starts it as that package would, for its result
// (e.g. the setup wizard com.draratro.dtv.quicksetup).
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class Start {
    @Test
    public void start() throws Exception {
        String activity = System.getProperty("activity", "com.draratro.dtv.promos.MainActivity");
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER)
                .setClassName("com.draratro.dtv.promos", activity);
        String extras = System.getProperty("extras", "");
        for (String pair : extras.split(",")) {
            if (pair.contains("=")) {
                intent.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            }
        }
        Activity top = Host.launch(intent, System.getProperty("caller"));
        for (String key : System.getProperty("keys", "").split(",")) {
            if (top != null && !key.isEmpty()) {
                int code = KeyEvent.keyCodeFromString("KEYCODE_" + key);
                // The key goes to the window in front: the last dialog shown over the activity, or the activity.
                List<Dialog> dialogs = dialogs();
                Dialog dialog = dialogs.isEmpty() ? null : dialogs.get(dialogs.size() - 1);
                android.view.Window.Callback front = dialog != null ? dialog : top;
                View decor = (dialog != null ? dialog.getWindow() : top.getWindow()).getDecorView();
                // Out of touch mode the system gives the window's default view the focus.
                if (decor.findFocus() == null) {
                    decor.restoreDefaultFocus();
                }
                boolean handled = front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
                // An arrow key nothing handled moves the focus, as the window's input stage does.
                int direction = code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN : code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP
                        : code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
                View focused = decor.findFocus();
                if (!handled && direction != 0 && focused != null && focused.focusSearch(direction) != null) {
                    focused.focusSearch(direction).requestFocus(direction);
                }
                // The user's pause before the next key.
                frames(top, 500);
                top = Host.follow(20000);
            }
        }
        if (System.getProperty("hours") != null) {
            Host.pass(java.time.Duration.ofHours(Long.parseLong(System.getProperty("hours"))));
            top = Host.follow(20000);
        }
        // The TV's notification center: what the app has posted; -Dclick=N or -Ddismiss=N acts on the Nth.
        List<Notification> posted = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications();
        for (int i = 0; i < posted.size(); i++) {
            Notification n = posted.get(i);
            System.out.println("[notification] " + (i + 1) + " " + n.getChannelId() + ": " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        for (String option : new String[] {"click", "dismiss"}) {
            if (System.getProperty(option) != null) {
                Notification n = posted.get(Integer.parseInt(System.getProperty(option)) - 1);
                // A click sends its content intent, or its first button's on a notification without one.
                PendingIntent sent = option.equals("dismiss") ? n.deleteIntent : n.contentIntent != null ? n.contentIntent : n.actions[0].actionIntent;
                top = Host.launch(shadowOf(sent).getSavedIntent());
            }
        }
        if (top == null) {
            System.out.println("[screen] no activity is showing");
            return;
        }
        System.out.println("[screen] " + top.getClass().getName());
        if (top.isFinishing()) {
            System.out.println("[screen] finished with result " + shadowOf(top).getResultCode());
        }
        frames(top, 500);
        List<View> windows = windows(top);
        View root = windows.get(0);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        for (View window : windows) {
            print(window);
            window.draw(new Canvas(bitmap));
        }
        String file = System.getProperty("screenshot", "target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[screen] screenshot " + file);
    }

    /** The dialogs showing over the activity (a DialogFragment's or a plain one such as a spinner's list), front last. */
    private static List<Dialog> dialogs() {
        List<Dialog> dialogs = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && !dialogs.contains(dialog)) {
                dialogs.add(dialog);
            }
        }
        return dialogs;
    }

    /** The activity's window, then the dialogs' windows over it. */
    private static List<View> windows(Activity top) {
        List<View> windows = new ArrayList<>();
        windows.add(top.getWindow().getDecorView());
        for (Dialog dialog : dialogs()) {
            windows.add(dialog.getWindow().getDecorView());
        }
        return windows;
    }

    /** Lets ms pass as on the TV: every frame (16 ms) the main looper runs and the windows draw, so scrolls go on. */
    private static void frames(Activity top, int ms) {
        View root = top.getWindow().getDecorView();
        Canvas screen = new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888));
        for (int t = 0; t < ms; t += 16) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            for (View window : windows(top)) {
                window.draw(screen);
            }
        }
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("[screen] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
