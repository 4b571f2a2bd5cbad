/*
 * Sends typed requests to a bound service through Messengers and routes each reply back to the
 * caller's callback. The constructor binds right away; requests sent before onServiceConnected
 * arrives wait in queue, and the connection drains them through send. Each sent request is stored
 * in pendingRequests under its hashCode, and the same value travels as arg1 so handleReply can
 * match the echoed reply. A reply carries either a payload or a Gson-serialized error. A bind
 * failure or a disconnect fails every queued and pending request, and the next send queues its
 * request and rebinds through reset.
 */
package com.draratro.svpa.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

import logging.Logger;
import util.ResultCallback;

public abstract class ServiceClient
{
    private static final String TAG = "a";

    /**
     * Must match the bundle keys of MessageService, which reads the request payload and writes its
     * reply under these same strings.
     */
    public static final String PAYLOAD_KEY = "payload";
    public static final String ERROR_KEY = "error";

    /**
     * Holds requests already sent and awaiting a reply, keyed by the request's hashCode. send also
     * puts that value in arg1, and the service echoes it back.
     */
    private final Map<Integer, PendingRequest<?,?>> pendingRequests;
    /**
     * Holds requests accepted while not connected or after a bind failure. They are sent in FIFO
     * order on connect, or failed by failPending.
     */
    private final Queue<PendingRequest<?,?>> queue;
    private final ComponentName component;
    private final Context context;
    private Messenger replyMessenger;
    private Messenger serviceMessenger;
    private ServiceConnection connection;
    /**
     * True only between onServiceConnected and onServiceDisconnected, or until reset clears it;
     * send queues requests while it is false.
     */
    private boolean connected;
    /**
     * Set when binding fails or the service disconnects, and cleared only by reset. While it is
     * set, the next send rebinds instead of queuing and waiting.
     */
    private boolean bindFailed;
    private final MessengerFactory factory;

    /**
     * Wraps the two Messenger constructors so other implementations can be supplied. The default
     * constructor passes one that simply calls them.
     */
    public interface MessengerFactory
    {
        Messenger fromBinder(IBinder binder);
        Messenger fromHandler(Handler handler);
    }

    public ServiceClient(
        @NonNull Context context,
        @NonNull ComponentName component)
    {
        this(
            context,
            component,
            new MessengerFactory()
            {
                @Override
                public Messenger fromBinder(IBinder binder)
                {
                    return new Messenger(binder);
                }

                @Override
                public Messenger fromHandler(Handler handler)
                {
                    return new Messenger(handler);
                }
            });
    }

    /**
     * Creates the client with the given factory for its messengers.
     * @param context The android context.
     * @param component The component name of the service.
     * @param factory The factory to use for creating messengers.
     */
    public ServiceClient(
            @NonNull Context context,
            @NonNull ComponentName component,
            MessengerFactory factory)
    {
        pendingRequests = new HashMap<>();
        queue = new LinkedList<>();
        this.factory = factory;
        this.context = context;
        this.component = component;

        // Bind to the service.
        bind();
    }

    /**
     * Binds to the service.
     */
    private void bind()
    {
        // A new reply messenger is created on every bind. The no-argument Handler uses the looper
        // of the thread running bind, so replies are handled on that thread, and that thread must
        // have a looper.
        replyMessenger = factory.fromHandler(new Handler()
        {
            @Override
            public void handleMessage(Message message)
            {
                Logger.debug(TAG, "Incoming reply: " + message + ".");
                ServiceClient.this.handleReply(message);
            }
        });

        Intent intent = new Intent();
        intent.setComponent(component);

        try{
            connection = new ServiceConnection()
            {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service)
                {
                    Logger.debug(TAG, "Service Connected: " + name + ".");
                    serviceMessenger = factory.fromBinder(service);
                    // Because connected is set before the queue is drained, each send in the loop
                    // below goes straight to the service instead of being queued again.
                    connected = true;

                    // Send the requests queued while unbound.
                    PendingRequest request;
                    while((request = queue.poll()) != null)
                    {
                        send(request);
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name)
                {
                    Logger.debug(TAG, "Service Disconnected: " + name + ".");
                    serviceMessenger = null;
                    connected = false;
                    // Requests in flight are failed, since their replies can no longer be expected
                    // over this connection. Setting bindFailed makes the next send rebind through
                    // reset.
                    bindFailed = true;
                    failPending(new Exception("Service was disconnected."));
                }
            };
            // The connection arrives later through onServiceConnected. A false return means the
            // bind was refused, so any request already queued is failed at once.
            boolean success = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);

            if(!success){
                Logger.warn(TAG, "Service could not be bound.");
                bindFailed = true;
                failPending(new Exception("Service could not be bound."));
            }
        }catch (Exception e){
            Logger.error(TAG, "Error binding service.", e);
            bindFailed = true;
            failPending(e);
        }
    }

    /**
     * Resets the service client, used to recover from errors.
     */
    private void reset(){
        // The flags are cleared before bind runs again, because a refused bind inside bind sets
        // bindFailed back to true. unbindService throws IllegalArgumentException when the
        // connection was never registered, for example after bindService returned false.
        bindFailed = false;
        connected = false;
        if(connection != null){
            try{
                context.unbindService(connection);
            }catch (IllegalArgumentException e){
                Logger.warn(TAG, "Service was not bound.");
            }
            connection = null;
        }
        bind();
    }

    /**
     * Fails all queued and pending messages.
     */
    private void failPending(@NonNull Throwable error){
        // Queued requests are failed and removed; pending ones are failed and removed from
        // pendingRequests.
        synchronized (queue){
            // Fail all the requests.
            PendingRequest<?,?> request;
            // The queue is emptied before the pending map. Each failure calls the request's
            // onError exactly once.
            while((request = queue.poll()) != null)
            {
                request.fail(error);
            }

            // Fail all of the pending requests.
            for(Map.Entry<Integer, PendingRequest<?,?>> entry : pendingRequests.entrySet())
            {
                entry.getValue().fail(error);
            }
            // The map is cleared after the loop rather than during it, so the entry set is not
            // changed while it is being iterated.
            pendingRequests.clear();
        }
    }

    protected void send(PendingRequest<?,?> request)
    {
        Logger.debug(TAG, "Send message " + request.getClass().getSimpleName() + ".");

        if(bindFailed){
            // The request is queued before reset so the new connection sends it when it drains the
            // queue. If the rebind is refused at once, failPending fails this request together
            // with the rest.
            queue.add(request);

            // The binding failed or was lost, so bind again before sending.
            reset();
            return;
        }

        // Queue a request if we aren't bound yet.
        if(!connected){
            Logger.debug(TAG, "Not connected, queuing message.");
            queue.add(request);
            return;
        }

        try
        {
            // Keep track of the pending requests.
            pendingRequests.put(request.hashCode(), request);

            // Build the message.
            Message message = Message.obtain(null, request.getRequestId());

            // A null payload serializes to null, so the bundle then carries no payload string.
            String payloadSerialized = request.serializePayload();

            Logger.debug(TAG, "Message payload: " + payloadSerialized + ".");
            Bundle data = new Bundle();
            data.putString(PAYLOAD_KEY, payloadSerialized);
            message.setData(data);
            // arg1 carries the pendingRequests key; the service copies arg1 into its reply, which
            // is how handleReply finds this request again.
            message.arg1 = request.hashCode();

            // The service sends its reply to replyTo, so without it the service cannot answer.
            message.replyTo = replyMessenger;

            // Send the message.
            serviceMessenger.send(message);
        }
        catch (RemoteException e)
        {
            // Failed to send message.
            Logger.error(TAG, "Error sending message.", e);
            // The entry is removed before the callback fails, so a later failPending cannot fail
            // this request a second time.
            pendingRequests.remove(request.hashCode());
            request.fail(e);
        }
    }

    private void handleReply(Message message)
    {
        Logger.debug(TAG, "Handle reply: " + message + ".");

        Logger.debug(TAG, "Request code = " + message.what + ".");
        Logger.debug(TAG, "Message ID = " + message.arg1 + ".");

        String payload = message.getData().getString(PAYLOAD_KEY);
        Logger.debug(TAG, "Payload = " + (payload!=null?payload:"null") + ".");

        Throwable error = null;
        // An error string takes precedence over any payload. Gson rebuilds a Throwable from the
        // JSON fields that the service wrote.
        if(message.getData().getString(ERROR_KEY) != null){
            error = new Gson().fromJson(message.getData().getString(ERROR_KEY), Throwable.class);
        }
        Logger.debug(TAG, "Error = " + (error!=null?error:"null") + ".");

        // Get the pending request.
        PendingRequest<?, ?> request = pendingRequests.get(message.arg1);

        if(request != null){
            if(error != null){
                request.fail(error);
            }else{
                request.complete(payload);
            }
            // hashCode here equals the arg1 used for the lookup, because that same value was the
            // key when the request was stored.
            pendingRequests.remove(request.hashCode());
        }else{
            Logger.warn(TAG, "Message request ID " + message.arg1 + " not found.");
        }
    }

    /**
     * Represents a request pending to be finished.
     * @param <R> Request type.
     * @param <T> Response type.
     */
    public static class PendingRequest<R, T>
    {
        /**
         * Sent as the message's what field; the service uses it to choose the module that handles
         * the request.
         */
        protected final int requestId;
        protected final R payload;
        protected final Class<T> responseType;
        protected final ResultCallback<T> callback;

        public PendingRequest(
                int requestId,
                R payload,
                Class<T> responseType,
                ResultCallback<T> callback)
        {
            this.requestId = requestId;
            this.payload = payload;
            this.responseType = responseType;
            this.callback = callback;
        }

        @Nullable
        public String serializePayload(){
            if(payload == null)
                return null;

            return new Gson().toJson(payload);
        }

        public int getRequestId()
        {
            return requestId;
        }

        public final void fail(Throwable error){
            callback.onError(error);
        }

        /**
         * A null payload string completes the request with null. A parse failure goes to onError,
         * and so does an exception thrown by the callback's own onResult, because that call sits
         * inside the try.
         */
        public final void complete(String payloadSerialized){
            try{
                T payload = null;
                if(payloadSerialized != null){
                    payload = new Gson().fromJson(payloadSerialized, responseType);
                }

                callback.onResult(payload);
            }catch (Exception e){
                callback.onError(e);
            }
        }
    }
}
