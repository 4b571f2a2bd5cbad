package tasks;

import android.content.Context;
import android.os.AsyncTask;

import app.core.PromoClient;
import app.core.PromoPrefsStore;

/**
 * Loads an HTML or text page (privacy policy, legal documents) with PromoClient.fetchRaw off the
 * main thread.
 */
public class HtmlLoadTask extends AsyncTask<String, Void, String> {

    public interface HtmlLoadCallback {
        /**
         * text is the page, or null when it could not be loaded; url is the page's address.
         */
        void onLoaded(String text, String url);
    }

    public final PromoClient client;
    public final String url;
    public final HtmlLoadCallback callback;

    public HtmlLoadTask(String url, Context context, HtmlLoadCallback callback) {
        this.client = new PromoClient(context, PromoPrefsStore.getInstance(context).getRegServiceBaseUrl());
        this.url = url;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... params) {
        return client.fetchRaw(url);
    }

    @Override
    protected void onPostExecute(String text) {
        callback.onLoaded(text, url);
    }
}
