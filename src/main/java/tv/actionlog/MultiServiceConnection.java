/*
 * Binds one ServiceConnection2 per service name and reports the whole set. setServiceNames must be
 * called before connectAll. Each connect callback rechecks every connection and calls
 * onBindersChanged with (service action, binder) pairs once all of them are bound. Any single
 * disconnect shuts the set down: every connection is unbound, the list is cleared and
 * onAllDisconnected is called.
 */
package tv.actionlog;

import android.content.Context;
import android.os.IBinder;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import util.KeyBuilder;

/**
 * Manages multiple remote services connections.
 */
public abstract class MultiServiceConnection {

    public final List<ServiceConnection2> connections = new ArrayList<>();

    public final String action;

    public List<String> serviceNames;

    public MultiServiceConnection(String action) {
        this.action = KeyBuilder.build(action, ":");
    }

    public static void handleConnected(MultiServiceConnection connection) {
        connection.notifyConnectionsChanged();
    }

    public static void handleDisconnected(MultiServiceConnection connection) {
        connection.shutdown();
    }

    /**
     * Returns false without binding when no names were set. A second call appends new connections
     * without unbinding the earlier ones.
     */
    public final boolean connectAll(Context context) {
        if (serviceNames == null) {
            Log2.error(this.action + "mBindNameList is null.");
            return false;
        }
        for (String name : serviceNames) {
            // Each connection gets this manager's built action as its key and the service name as
            // its service action.
            ServiceConnection2 connection = new ServiceConnection2(action, name) {
                @Override
                public void onConnected2(IBinder binder) {
                    handleConnected(MultiServiceConnection.this);
                }

                @Override
                public void onDisconnected2() {
                    handleDisconnected(MultiServiceConnection.this);
                }
            };
            connection.bind(context);
            connections.add(connection);
        }

        return true;
    }

    /**
     * Unbinds in list order and then clears the list, so a later connectAll starts with an empty
     * list.
     */
    public final void disconnectAll() {
        for (ServiceConnection2 connection : connections)
        {
            connection.unbind();
        }
        connections.clear();
    }

    public void setServiceNames(List<String> serviceNames) {
        this.serviceNames = serviceNames;
    }

    public abstract void onBindersChanged(List<Pair<String, IBinder>> binders);

    public abstract void onAllDisconnected();

    public final void notifyConnectionsChanged() {
        // An empty list leaves the flag false and skips the callback; with three connections where
        // the second is unbound, the loop breaks there with false.
        boolean isAllConnected = false;
        for (ServiceConnection2 connection : connections) {
            if (!connection.isBound()) {
                isAllConnected = false;
                break;
            }
            isAllConnected = true;
        }
        if (isAllConnected) {
            List<Pair<String, IBinder>> binders = new ArrayList<>();
            for (ServiceConnection2 connection : connections) {
                Pair<String, IBinder> binderPair = new Pair<>(connection.getServiceAction(), connection.getBinder());
                binders.add(binderPair);
            }
            this.onBindersChanged(binders);
        }
    }

    public final void shutdown() {
        this.disconnectAll();
        this.onAllDisconnected();
    }
}
