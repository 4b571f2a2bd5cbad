package tasks;

import android.content.Context;
import android.os.AsyncTask;

import app.core.PromoClient;
import app.core.PromoPrefsStore;

/**
 * Registers the device with the promotion back end (PromoClient.registerDevice) off the main
 * thread. execute takes duid, country, lang and model, in that order.
 */
public class DeviceRegistrationTask extends AsyncTask<String, Void, Boolean> {

    public interface DeviceRegistrationListener {
        /**
         * code is the client's last error when the registration failed, otherwise null.
         */
        void onDeviceRegistered(Boolean success, String code);
    }

    public final PromoClient client;
    public final DeviceRegistrationListener listener;

    public DeviceRegistrationTask(Context context, DeviceRegistrationListener listener) {
        this.client = new PromoClient(context, PromoPrefsStore.getInstance(context).getRegServiceBaseUrl());
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return client.registerDevice(params[0], params[1], params[2], params[3]);
    }

    @Override
    protected void onPostExecute(Boolean success) {
        listener.onDeviceRegistered(success, success ? null : client.getLastError());
    }
}
