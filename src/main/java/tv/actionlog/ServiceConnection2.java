/*
 * Wraps a RemoteServiceConnector for one service action and forwards its connect and disconnect
 * events to the abstract onConnected2 and onDisconnected2. bind replaces any earlier connector,
 * unbind drops it, and isBound and getBinder report on the current connector.
 */
package tv.actionlog;

import android.content.Context;
import android.os.IBinder;

import util.KeyBuilder;

/**
 * A subclass of {@link RemoteServiceConnector.ServiceListener}
 * that is used in {@link MultiServiceConnection}
 * to monitor connection state of each service connection.
 */
public abstract class ServiceConnection2
        implements RemoteServiceConnector.ServiceListener {

    public final String key;

    public final String serviceAction;

    public RemoteServiceConnector connection;

    public ServiceConnection2(String key, String action) {
        // key is built from the owner's action; serviceAction is the name handed to
        // RemoteServiceConnector and returned in the binder pairs.
        this.key = KeyBuilder.build(key, ":");
        serviceAction = action;
    }

    @Override
    public final void onDisconnected() {
        onDisconnected2();
    }

    @Override
    public final void onConnected(IBinder binder) {
        onConnected2(binder);
    }

    public final boolean bind(Context context) {
        // The old connector is unbound before a new one is made, so repeated bind calls keep at
        // most one connector.
        if (connection != null) {
            connection.unbind();
            connection = null;
        }
        connection = new RemoteServiceConnector(context, this, serviceAction);
        return connection.bind();
    }

    public final void unbind() {
        if (connection != null) {
            connection.unbind();
            connection = null;
        }
    }

    public abstract void onConnected2(IBinder binder);

    public abstract void onDisconnected2();

    public String getServiceAction() {
        return this.serviceAction;
    }

    public IBinder getBinder() {
        // Returns null when no connector exists or it is not connected.
        if (!isBound()) {
            return null;
        }
        return connection.getBinder();
    }

    public boolean isBound() {
        if (connection == null) {
            return false;
        }
        return connection.isConnected();
    }
}
