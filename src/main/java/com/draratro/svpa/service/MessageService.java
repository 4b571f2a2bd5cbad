package com.draratro.svpa.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import util.ResultCallback;
import util.Supplier;

/**
 * Abstract service that answers request-response style messages sent from
 * other processes, handing each request to the module registered for its type.
 */
public abstract class MessageService extends Service
{
    private static final String TAG = MessageService.class.getSimpleName();
    public static final String PAYLOAD_KEY = "payload";
    public static final String ERROR_KEY = "error";

    /**
     * Keyed by Message.what; registering a second module under the same id replaces the first.
     */
    private Map<Integer, Module<?,?>> modules = new HashMap<>();
    private final Messenger replyMessenger;
    private final Supplier<Message> messagePool;


    public MessageService() {
        // The no-argument Handler uses the looper of the thread constructing the service, so
        // dispatch runs on that thread.
        replyMessenger = new Messenger(new Handler(){
            @Override
            public void handleMessage(Message message)
            {
                dispatch(message);
            }
        });
        messagePool = new Supplier<Message>()
        {
            @Override
            public Message get()
            {
                return Message.obtain();
            }
        };
    }

    /**
     * Uses the given messenger for incoming requests and the given supplier
     * for the reply messages.
     *
     * @param replyMessenger The messenger returned to bound clients.
     * @param messagePool The supplier to obtain reply messages from.
     */
    public MessageService(Messenger replyMessenger, Supplier<Message> messagePool) {
        this.replyMessenger = replyMessenger;
        this.messagePool = messagePool;
    }

    /**
     * Registers modules to this service.
     * @param what The id of the message.
     * @param module The module.
     */
    protected void registerModule(int what, Module<?,?> module){
        modules.put(what, module);
    }

    /**
     * @return Returns all the modules registered to this service.
     */
    protected Map<Integer, Module<?,?>> getModules(){
        return modules;
    }

    /**
     * Handles an incoming request message.
     */
    protected void dispatch(Message msg)
    {
        // Find the module based on the type of message.
        final Module module = modules.get(msg.what);

        // An unknown type still gets an error reply, so the caller's request is not left without
        // an answer.
        if(module == null){
            Log.e(TAG, "Module not found for type " + msg.what + ".");
            sendError(msg, new Exception("Module not found for type " + msg.what + "."));
            return;
        }

        // Process the request.
        module.invoke(msg.getData().getString(PAYLOAD_KEY), new ResultCallback<String>()
        {
            // Copy of the request, used for the reply.
            private final Message copy;
            {
                // The looper recycles the request once handleMessage returns, but the callback may
                // fire later; copyFrom keeps what, arg1, replyTo and the data.
                copy = new Message();
                copy.copyFrom(msg);
            }

            @Override
            public void onResult(String value)
            {
                sendPayload(copy, value);
            }

            @Override
            public void onError(Throwable error)
            {
                sendError(copy, error);
            }
        });
    }

    /**
     * Attempts to notify the caller of an error by sending a message containing that error.
     * @param msg The request to reply to.
     * @param error The error to include in the response.
     */
    private void sendError(@NonNull Message msg, @NonNull Throwable error)
    {
        // Send error.
        Message response = messagePool.get();
        // what and arg1 are echoed unchanged; the client matches the reply to its request by arg1.
        response.what = msg.what;
        response.arg1 = msg.arg1;

        Bundle data = new Bundle();
        // The error travels as Gson JSON under ERROR_KEY; an error reply carries no PAYLOAD_KEY.
        data.putString(ERROR_KEY, new Gson().toJson(error));
        response.setData(data);

        try{
            // A request sent without replyTo throws here; the exception is caught and logged, and
            // no reply goes out.
            msg.replyTo.send(response);
        }catch(Exception e){
            Log.e(TAG, "Error sending message response." + e);
        }
    }

    /**
     * Attempts to send the response of a message.
     * @param msg The request to reply to.
     * @param payload The payload to send.
     */
    private void sendPayload(@NonNull Message msg, @NonNull String payload)
    {
        // Send response.
        Message response = messagePool.get();
        response.what = msg.what;
        response.arg1 = msg.arg1;

        Bundle data = new Bundle();
        data.putString(PAYLOAD_KEY, payload);
        response.setData(data);

        try{
            msg.replyTo.send(response);
        }catch(Exception e){
            Log.e(TAG, "Error sending message response." + e);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent)
    {
        // Every client gets the binder of the same messenger, so all requests share one handler.
        return replyMessenger.getBinder();
    }

    /**
     * Handles processing of a specific type of message.
     * @param <T> Request type.
     * @param <R> Response type.
     */
    public static abstract class Module<T, R>{

        private final Class<T> requestType;

        public Module(Class<T> requestType){
            this.requestType = requestType;
        }

        public abstract void handle(@NonNull T request, @NonNull ResultCallback<R> callback);

        /**
         * Any exception from deserializing, or thrown synchronously by handle, is reported through
         * the callback instead of reaching the handler.
         */
        private void invoke(
                String payloadSerialized,
                final ResultCallback<String> callback)
        {
            try{
                // Deserialize the payload.
                final T payload = new Gson().fromJson(payloadSerialized, requestType);

                handle(payload, new ResultCallback<R>()
                {
                    @Override
                    public void onResult(R r)
                    {
                        // Gson serializes a null result as the string "null".
                        String serialized = new Gson().toJson(r);
                        callback.onResult(serialized);
                    }

                    @Override
                    public void onError(Throwable throwable)
                    {
                        callback.onError(throwable);
                    }
                });
            }catch(Exception e){
                callback.onError(e);
            }
        }
    }
}
