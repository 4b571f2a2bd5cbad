/*
 * Holds a tracker's id, its string properties and a Sender, and delivers a log either by broadcast
 * or by queueing a task on the Sender. sendLog picks the path from the connection type. The
 * broadcast path runs on a new thread, skips sending in kids mode, picks the protected or plain
 * action from the app's uid and flags, and sends as the current user when the app runs as the
 * system uid. Subclasses implement the handle methods and route them to the final helpers here.
 */
package tv.actionlog;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Process;
import android.os.UserHandle;
import android.os.UserManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import androidx.annotation.NonNull;

/**
 * Base class of the trackers. It sends BI logs by broadcast or through {@link tv.actionlog.Sender}.
 */
public abstract class BaseTracker {

    @NonNull
    public static final String LOG_PREFIX = "Tracker : ";

    @NonNull
    public static final String ACTION_SEND_BI = "com.draratro.dtv.interactivetvutil.logservice.intent.action.SEND_BI";

    @NonNull
    public static final String ACTION_PROTECTED_SEND_BI = "com.draratro.dtv.interactivetvutil.logservice.intent.action.PROTECTED_SEND_BI";

    /**
     * These ids are compared against uid % UID_RANGE_PER_USER, the app id within one user's uid
     * range.
     */
    public static final int ROOT_UID = 0;
    public static final int RADIO_UID = 1001;
    public static final int BLUETOOTH_UID = 1002;
    public static final int RESERVED_UID_1027 = 1027;
    public static final int SYSTEM_UID = 1000;
    public static final int RESERVED_UID_1068 = 1068;
    public static final int UID_RANGE_PER_USER = 100000;

    @NonNull
    public final Map<String, String> properties = new HashMap<>();

    public final Context context;

    public final String trackerId;

    public final Sender sender;

    public BaseTracker(Context context, String trackerId) {
        this.context = (context != null) && (context.getApplicationContext() != null)
                ? context.getApplicationContext() : context;
        this.trackerId = trackerId;
        // The Sender gets the context as passed, not the application context stored above.
        this.sender = new Sender(context);
    }

    /**
     * A null value removes the key unconditionally; otherwise the key is removed only when its
     * stored value equals value, so with "k"="a", removing ("k","b") keeps it and removing
     * ("k","a") drops it.
     */
    public final void removePropertyIfEqual(final String key, String value) {
        if (value == null) {
            this.putProperty(key, null);
            return;
        }
        String oldValue = this.getProperty(key);
        if (oldValue != null && oldValue.equals(value)) {
            this.putProperty(key, null);
        }
    }

    /**
     * Puts the key-value pair into the properties, or removes the key when the value is null.
     */
    public final void putProperty(String key, String value) {
        if (value == null) {
            this.properties.remove(key);
        } else {
            this.properties.put(key, value);
        }
    }

    public final void sendLegacyLog(Map<String, String> content) {
        Log2.warn("[bi_log] old send API is used.");
    }

    /**
     * connectionType must be non-null because equals is called on it; a type matching neither
     * constant sends nothing.
     */
    public final void sendLog(final String connectionType,
                              final Map<String, Object> serviceInfo,
                              final Map<String, Object> action,
                              final List<Map<String, Object>> contentsInfoList) {

        if (action == null) {
            Log2.error("[bi_log] action is null.");
            return;
        } else if (context == null) {
            Log2.error("[bi_log] Failed to send log because context is null.");
            return;
        }
        if (connectionType.equals(Constants.CONNECTION_TYPE_INTENT)) {
            (new Thread(new Runnable() {
                @Override
                public void run() {
                    if (UserModeChecker.getInstance(getContext(BaseTracker.this)).isKidsMode()) {
                        Log2.debug("Not allowed to BILog(Broadcast). Kids mode");
                        return;
                    }
                    Intent intent;
                    // Restricted apps broadcast the protected action and all others the plain one;
                    // both intents are limited to the one receiving package.
                    if (checkRestricted(BaseTracker.this)) {
                        intent = new Intent(ACTION_PROTECTED_SEND_BI);
                    } else {
                        intent = new Intent(ACTION_SEND_BI);
                    }
                    intent.setPackage("com.draratro.dtv.interactivetvutil");
                    intent.putExtra(Constants.EXTRA_SERVICE_INFO,
                            serviceInfo == null ? null : new HashMap<String, Object>(serviceInfo));
                    intent.putExtra(Constants.EXTRA_ACTION, new HashMap<String, Object>(action));
                    if (contentsInfoList != null) {
                        intent.putExtra(Constants.EXTRA_CONTENTS_INFO_LIST,
                                new ArrayList<Map<String, Object>>(contentsInfoList));
                    }
                    // A system-uid app sends as the current user through sendBroadcastAsUser; any
                    // other app uses a plain sendBroadcast.
                    if (checkSystemUid(BaseTracker.this)) {
                        forwardIntent(BaseTracker.this, intent);
                    } else {
                        try {
                            getContext(BaseTracker.this).sendBroadcast(intent);
                        } catch (SecurityException e) {
                            Log2.logException(e);
                        }
                    }
                }
            })).start();
        } else if (connectionType.equals(Constants.CONNECTION_TYPE_AIDL)){
            if (sender == null) {
                return;
            }
            // The AIDL path hands the three parts to the Sender as one SendBatchLogTask.
            sender.submitTask(new SendBatchLogTask(serviceInfo, action, contentsInfoList));
        }
    }

    public final String getProperty(String key) {
        // Null or empty keys give null; because putProperty never stores null, a null result
        // always means the key is absent.
        if (TextUtils.isEmpty(key)) {
            return null;
        } else if ((this.properties.containsKey(key))) {
            return this.properties.get(key);
        } else {
            return null;
        }
    }

    public static boolean checkRestricted(BaseTracker tracker) {
        return tracker.isRestrictedUser();
    }

    /**
     * A null context counts as restricted. Otherwise the uid is reduced to its per-user app id:
     * for uid 1001000, 1001000 % 100000 = 1000, which is SYSTEM_UID and so restricted, while uid
     * 1010000 gives 10000 and falls to the persistent-flag check.
     */
    public final boolean isRestrictedUser() {
        Context context = this.context;
        if (context == null) {
            Log2.error("context is null.");
            return true;
        }
        boolean restricted = false;
        ApplicationInfo info = context.getApplicationInfo();
        int uid = info.uid;
        int pid = uid % UID_RANGE_PER_USER;
        switch (pid) {
            case SYSTEM_UID:
            case RADIO_UID:
            case BLUETOOTH_UID:
                restricted = true;
                break;
            case ROOT_UID:
            case RESERVED_UID_1027:
            case RESERVED_UID_1068:
                restricted = true;
                break;
            default:
                final UserManager um =
                        (UserManager) this.context.getSystemService(Context.USER_SERVICE);
                // Only a persistent app of the primary user (serial number 0) counts here
                restricted = !(um != null && um.getSerialNumberForUser(Process.myUserHandle()) != 0)
                        && (info.flags & ApplicationInfo.FLAG_PERSISTENT) != 0;
                break;
        }
        return restricted;
    }

    public static Context getContext(BaseTracker tracker) {
        return tracker.context;
    }

    public static boolean checkSystemUid(BaseTracker tracker) {
        return tracker.isSystemUid();
    }

    /**
     * A null context is treated as the system uid; otherwise uid 1001000 gives 1001000 % 100000 =
     * 1000 and returns true.
     */
    public final boolean isSystemUid() {
        if (context == null) {
            return true;
        } else {
            return this.context.getApplicationInfo().uid % UID_RANGE_PER_USER == SYSTEM_UID;
        }
    }

    public static void forwardIntent(BaseTracker tracker, Intent intent) {
        tracker.sendBroadcastAsUser(intent);
    }

    public final void sendBroadcastAsUser(Intent intent) {
        if (context == null) {
            Log2.error("[bi_log] Failed to send log (as current user) because context is null.");
        } else {
            UserHandle userHandle = null;
            Class userHandleClass;
            // UserHandle.CURRENT is hidden API, so it is read by reflection
            try {
                userHandleClass = Class.forName("android.os.UserHandle");
                // The static field is read with get, whose argument is ignored for static fields;
                // on any failure userHandle stays null and the send is still attempted.
                userHandle = (UserHandle)userHandleClass.getField("CURRENT").get(userHandleClass);
            } catch (ClassNotFoundException | NoSuchFieldException | IllegalAccessException | IllegalArgumentException e) {
                Log2.logException(e);
            }

            try {
                context.sendBroadcastAsUser(intent, userHandle);
            } catch (SecurityException e) {
                Log2.logException(e);

            }
        }
    }

    @Deprecated
    public abstract void handleLegacyLog(Map<String, String> content);

    public abstract void handleClearProperty(String key, String value);

    public abstract void handleLog(String connectionType, Map<String, Object> serviceInfo, Map<String, Object> action, List<Map<String, Object>> contentsInfoList);

    public final String getTrackerId() {
        return this.trackerId;
    }
}
