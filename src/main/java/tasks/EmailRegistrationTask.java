/*
 * Runs one customer registration call on a background thread and reports the result on the main
 * thread. The constructor's fields go unchanged to registerCustomer, and onPostExecute turns a
 * null answer into an error callback. The client is built with the registration base URL stored at
 * construction time, so a later change to that setting does not reach a task already made. An
 * AsyncTask runs only once, so each registration needs a new task.
 */
package tasks;

import android.content.Context;
import android.os.AsyncTask;

import java.util.HashMap;
import java.util.Map;

import app.core.PromoClient;
import app.core.PromoPrefsStore;

/**
 * Registers the customer (PromoClient.registerCustomer: POST, or PUT when isPut) off the main
 * thread.
 */
public class EmailRegistrationTask extends AsyncTask<Void, Void, HashMap<String, String>> {

    public interface EmailRegistrationListener {
        /**
         * info is the server's answer (deviceToken, deviceRegistrationDate...), or null on failure,
         * with the client's last error and the field the server named.
         */
        void onEmailRegistered(HashMap<String, String> info, String errorCode, String field);
    }

    public final PromoClient client;
    public final EmailRegistrationListener listener;
    public final String duid;
    public final String email;
    public final String mobile;
    public final String baToken;
    public final String registerMeta;
    public final Map<String, Boolean> optIns;
    public final boolean isPut;

    public EmailRegistrationTask(Context context, EmailRegistrationListener listener, String duid, String email,
                                 String mobile, String baToken, String registerMeta, Map<String, Boolean> optIns,
                                 boolean isPut) {
        this.client = new PromoClient(context, PromoPrefsStore.getInstance(context).getRegServiceBaseUrl());
        this.listener = listener;
        this.duid = duid;
        this.email = email;
        this.mobile = mobile;
        this.baToken = baToken;
        this.registerMeta = registerMeta;
        this.optIns = optIns;
        this.isPut = isPut;
    }

    @Override
    protected HashMap<String, String> doInBackground(Void... params) {
        return client.registerCustomer(duid, email, mobile, baToken, registerMeta, optIns, isPut);
    }

    @Override
    protected void onPostExecute(HashMap<String, String> info) {
        // A null answer is the only sign of failure; the error code and field are read from the
        // client afterwards, on the main thread, once the background call has finished.
        if (info != null) {
            listener.onEmailRegistered(info, null, null);
        } else {
            listener.onEmailRegistered(null, client.getLastError(), client.getLastErrorField());
        }
    }
}
