package tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.draratro.dtv.promos.model.RedeemedPromoItems;

import java.util.ArrayList;

import app.core.PromoClient;
import app.core.PromoPrefsStore;

/**
 * Fetches the promotions redeemed on this device (PromoClient.fetchRedeemedPromos) off the main
 * thread.
 */
public class PromoRedeemTask extends AsyncTask<Void, Void, RedeemedPromoItems> {

    public interface PromoRedeemListener {
        void onPromosRedeemed(RedeemedPromoItems promos, String errorCode);
    }

    public final PromoClient client;
    public final PromoRedeemListener listener;
    public final String duid;
    public final String deviceToken;

    public PromoRedeemTask(Context context, PromoRedeemListener listener, String duid, String deviceToken) {
        this.client = new PromoClient(context, PromoPrefsStore.getInstance(context).getRegServiceBaseUrl());
        this.listener = listener;
        this.duid = duid;
        this.deviceToken = deviceToken;
    }

    @Override
    protected RedeemedPromoItems doInBackground(Void... params) {
        return client.fetchRedeemedPromos(duid, deviceToken);
    }

    @Override
    protected void onPostExecute(RedeemedPromoItems promos) {
        // An error answer has no body to parse: like a body that does not parse, it gives an
        // empty list, with the error beside it.
        if (promos == null) {
            promos = new RedeemedPromoItems();
            promos.promos = new ArrayList<>();
        }
        listener.onPromosRedeemed(promos, client.getLastError());
    }
}
