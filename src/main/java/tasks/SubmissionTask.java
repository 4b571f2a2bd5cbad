/*
 * Sends one promotion redemption on a background thread and reports the outcome on the main
 * thread. The constructor keeps the device, locale, contact, opt-in and token values and builds a
 * PromoClient for the registration service base URL from PromoPrefsStore. doInBackground passes
 * all of these to redeem, and onPostExecute hands the Boolean to the callback.
 */
package tasks;

import android.content.Context;
import android.os.AsyncTask;

import app.core.PromoClient;
import app.core.PromoPrefsStore;

/**
 * Redeems a promotion (PromoClient.redeem) off the main thread.
 */
public class SubmissionTask extends AsyncTask<Void, Void, Boolean> {

    public interface Callback {
        void onComplete(Boolean success, String errorCode);
    }

    public final PromoClient client;
    public final Callback callback;
    public final String duid;
    public final String country;
    public final String lang;
    public final String model;
    public final String email;
    public final String mobile;
    public final boolean optIn;
    public final String promoToken;

    public SubmissionTask(Context context, Callback callback, String duid, String country, String lang, String model,
                          String email, String mobile, boolean optIn, String promoToken) {
        this.client = new PromoClient(context, PromoPrefsStore.getInstance(context).getRegServiceBaseUrl());
        this.callback = callback;
        this.duid = duid;
        this.country = country;
        this.lang = lang;
        this.model = model;
        this.email = email;
        this.mobile = mobile;
        this.optIn = optIn;
        this.promoToken = promoToken;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return client.redeem(duid, country, lang, model, email, mobile, optIn, promoToken);
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // A true result passes a null error code. Only a failed redeem reads getLastError, from
        // the same client that made the call, which is why the client is kept as a field.
        callback.onComplete(success, success ? null : client.getLastError());
    }
}
