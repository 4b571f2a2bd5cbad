/*
 * Runs one price request on a background thread and hands the result to a listener on the main
 * thread. The constructor builds a PromoClient from the registration service base URL that
 * PromoPrefsStore holds. doInBackground calls fetchProductPrice with the stored URL and headers,
 * and onPostExecute passes the listener both the ProductPrice and its Gson JSON text.
 */
package tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.draratro.dtv.promos.model.ProductPrice;
import com.google.gson.Gson;

import java.util.Map;

import app.core.PromoClient;
import app.core.PromoPrefsStore;

/**
 * Fetches a product's price from its price URL (PromoClient.fetchProductPrice) off the main
 * thread.
 */
public class PriceFetchTask extends AsyncTask<Void, Void, ProductPrice> {

    public interface PriceFetchListener {
        void onPriceFetched(ProductPrice productPrice, String priceJsonResponse);
    }

    public final PromoClient client;
    public final PriceFetchListener listener;
    public final String url;
    public final Map<String, String> headers;

    public PriceFetchTask(Context context, PriceFetchListener listener, String url, Map<String, String> headers) {
        this.client = new PromoClient(context, PromoPrefsStore.getInstance(context).getRegServiceBaseUrl());
        this.listener = listener;
        this.url = url;
        this.headers = headers;
    }

    @Override
    protected ProductPrice doInBackground(Void... params) {
        return client.fetchProductPrice(url, headers);
    }

    @Override
    protected void onPostExecute(ProductPrice productPrice) {
        // If fetchProductPrice returned null, Gson writes the text "null", so the listener gets a
        // null object beside that string.
        listener.onPriceFetched(productPrice, new Gson().toJson(productPrice));
    }
}
