package tv.actionlog;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.IBinder;

/**
 * Service Connector Class
 * For internal use. You do not need to use it.
 *
 */
public final class RemoteServiceConnector {
    public static final String TAG = "RemoteServiceConnector : ";
    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;
    public ComponentName componentName;
    public IBinder binder;
    public Context context;
    public ServiceListener listener;
    public final String action;
    public int state = STATE_DISCONNECTED;

    /**
     * Constructor
     *
     * @param context Context
     * @param action Intent action
     */
    public RemoteServiceConnector(Context context, String action) {
        // Prefers the application context so the binding is not tied to the caller's own
        // lifecycle. Falls back to the given context, which may be null.
        this.context = context != null && context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        this.action = action;
    }

    /**
     * Constructor
     *
     * @param context Context
     * @param action Intent action
     * @param listener Service Listener
     */
    public RemoteServiceConnector(Context context, ServiceListener listener, String action) {
        this.context = context != null && context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        this.listener = listener;
        this.action = action;
    }

    /**
     * Fields and state are updated before the listener runs, so inside onConnected isConnected()
     * is already true and getBinder() is not null.
     */
    public final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            componentName = name;
            binder = service;
            setState(STATE_CONNECTED);
            if (listener != null) {
                listener.onConnected(service);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            componentName = null;
            binder = null;
            if (null != context) {
                // Unbinding here stops the framework from reconnecting by itself. The next bind()
                // starts a fresh binding.
                context.unbindService(serviceConnection);
            }
            setState(STATE_DISCONNECTED);
            if (listener != null) {
                listener.onDisconnected();
            }
        }
    };

    /**
     * Drops a binding that is still held when the object is collected.
     */
    @Override
    public void finalize() throws Throwable {
        try {
            super.finalize();
        } finally {
            unbind();
        }
    }

    /**
     * Bind service.
     *
     * @return true binding service is successful, otherwise false.
     */
    public boolean bind() {
        // The action is resolved to an explicit component below, since bindService does not accept
        // implicit intents on current Android.
        Intent intent = new Intent(action);

        if (context == null) {
            Log2.error(TAG + "bind was failed due to no context.");

            return false;
        }

        PackageManager packageManager = context.getPackageManager();

        if (packageManager == null) {
            Log2.error(TAG + "bind was failed due to no PackageManager.");

            return false;
        }

        final ResolveInfo info = packageManager.resolveService(intent, 0);
        // If no installed service handles the action, this returns false without logging.
        if (info == null) {
            return false;
        }

        intent.setComponent(new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name));

        if (!context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
            Log2.error(TAG + "bindService failed");
            return false;
        }

        // CONNECTING is set only after bindService accepts the request. CONNECTED follows in
        // onServiceConnected.
        setState(STATE_CONNECTING);

        return true;
    }

    /**
     * Get ComponentName
     *
     * @return ComponentName
     */
    public ComponentName getComponentName() {
        return componentName;
    }

    /**
     * Get IBinder
     *
     * @return IBinder
     */
    public IBinder getBinder() {
        return binder;
    }

    /**
     * Is connecting service?
     *
     * @return true if service is connected, otherwise false.
     */
    public synchronized boolean isConnected() {
        return state == STATE_CONNECTED;
    }

    /**
     * Is connecting to service?
     *
     * @return true if service is connecting, otherwise false.
     */
    public synchronized boolean isConnecting() {
        return state == STATE_CONNECTING;
    }

    /**
     * Is disconnected from service?
     *
     * @return true if service is not connected, otherwise false.
     */
    public synchronized boolean isDisconnected() {
        return state == STATE_DISCONNECTED;
    }

    public final synchronized void setState(int state) {
        this.state = state;
    }

    /**
     * Unbind service.
     */
    public void unbind() {

        // Returns early when already disconnected, so calling unbind() again or from finalize does
        // not unbind twice.
        if (isDisconnected()) {
            return;
        } else {
            componentName = null;
            binder = null;

            if (null != context) {
                context.unbindService(serviceConnection);
            }
            setState(STATE_DISCONNECTED);
        }
    }

    /**
     * Service listener
     */
    public interface ServiceListener {

        /**
         * Called when the service is connected.
         * @param binder IBinder
         */
        void onConnected(IBinder binder);

        /**
         * Called when the service is disconnected.
         */
        void onDisconnected();
    }
}
