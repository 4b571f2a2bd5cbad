/*
 * Downloads one item's detail from the web service and stores it under the configured authority,
 * then announces the outcome with a local ACTION_SYNC_ITEM_FINISHED broadcast. perform takes the
 * authority, client and model values from SyncConfigSharedPreferences and the keys from
 * KeyStoreProvider. It asks QueryUtils for the stored etag and whether a fetch is due, times the
 * request through WebConnection, and passes a non-null detail to UpdateUtils. A SyncException
 * message ending in one of two retry markers clears stored state and yields SYNC_RETRY.
 */
package com.draratro.dtv.sonyselect.api.synchronization;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.draratro.dtv.sonyselect.internal.net.SyncConfigSharedPreferences;
import com.draratro.dtv.sonyselect.internal.net.SyncException;
import com.draratro.dtv.sonyselect.internal.net.TransportModel;
import com.draratro.dtv.sonyselect.internal.net.WebConnection;
import com.draratro.dtv.sonyselect.internal.sync.QueryUtils;
import com.draratro.dtv.sonyselect.internal.sync.UpdateUtils;
import com.draratro.dtv.sonyselect.internal.util.KeyStoreProvider;
import com.draratro.dtv.sonyselect.internal.util.Utils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.IOException;

public class ItemSynchronizer {

    private final static String LOG_TAG =
            ItemSynchronizer.class.getName();

    public final static String ACTION_SYNC_ITEM_FINISHED =
            "com.draratro.dtv.sonyselect.sdk.action.SYNC_ITEM_FINISH";

    private final static String LOG_COULDN_T_SYNC_PROPERLY =
            "Couldn't sync properly";

    /**
     * Chosen outside the SyncConstants status values (-1 to 4), so receivers can tell a retry
     * request apart from the other outcomes.
     */
    public final static int SYNC_RETRY = 5;

    private final Context mContext;
    private final QueryUtils mQueryUtils;
    private final UpdateUtils mUpdUtils;
    
    /**
     * Constructor with the two given params.
     * 
     * @param context the Android context
     * @param cr the content resolver
     */
    public ItemSynchronizer(Context context, ContentResolver cr) {
        mContext = context;
        mQueryUtils = new QueryUtils(cr);
        mUpdUtils = new UpdateUtils(cr);
    }


    /**
     * Sends broadcast internally for Item sync.
     * 
     * @param action the action for the broadcast
     * @param status one of the SyncConstants
     * @param error the error
     * @param connection the web connection
     * @param syncDuration the duration
     */
    private void sendBroadcastItem(String action, int status, Throwable error, WebConnection connection, SyncDuration syncDuration) {
        LocalBroadcastManager b = LocalBroadcastManager.getInstance(mContext);
        Intent intent = new Intent(action);
        // Log data is attached only when perform created a WebConnection; when no download ran,
        // syncDuration is null and SyncLogData records -1 for both durations.
        if( connection != null ){
            intent.putExtra(SyncConstants.EXTRA_SYNC_LOG_DATA, new SyncLogData(InfoSharedPreferences.getInstance(mContext).getGeoIp(), "", connection.getConnectionErrorIdList(), syncDuration,
                    connection.isModified()));
        }
        
        if (status != SyncConstants.SYNC_UNKNOWN) {
            intent.putExtra(SyncConstants.EXTRA_SYNC_STATUS, status);
        }
        if (status == SyncConstants.SYNC_ERROR && error != null) {
            intent.putExtra(SyncConstants.EXTRA_SYNC_ERROR, error);
        }
        b.sendBroadcast(intent);
    }

    /**
     * Performing the actual Item Sync process.
     * 
     * @param syncItemRequest the SyncRequest to be used
     */
    public void perform(SyncManager.SyncItemRequest syncItemRequest) {
        SyncConfigSharedPreferences syncConfig = SyncConfigSharedPreferences.getInstance(mContext);
        String authority = syncConfig.getAuthority();

        // The href field is preferred; when Utils.isEmpty reports it empty, the url field is used
        // instead.
        String href = (!Utils.isEmpty(syncItemRequest.href)) ? syncItemRequest.href : syncItemRequest.url;
        String clientName = syncConfig.getClientName();
        String clientVersion = syncConfig.getClientVersion();
        String modelName = syncConfig.getModel();
        
        KeyStoreProvider keyStoreProvider = new KeyStoreProvider(mContext);
        byte[] nonce = keyStoreProvider.getClientKey();
        String apiKey = keyStoreProvider.getApiKey();
        
        int status = SyncConstants.SYNC_SUCCESS;
        Exception error = null;
        WebConnection webConnection = null;
        SyncDuration syncDuration = null;

        // If any required value is empty the result is SYNC_FAILURE without a network call, and
        // the broadcast carries no log data.
        if (Utils.isAnyEmpty(authority, href, modelName)) {
            status = SyncConstants.SYNC_FAILURE;
        } else {
            webConnection = new WebConnection(mContext, apiKey, modelName, "", clientName, clientVersion, nonce, syncItemRequest.getCustomRequestHeader());
            TransportModel.Categories.Items.ItemDetail itemDetail = null;
            try {
                // The stored etag is read first and passed to getItemContent with the href.
                String etag = mQueryUtils.getDetailItemEtag(authority, href);
                if (mQueryUtils.isSyncItemRequired(authority, href)) {
                   
                    // start time
                    long timeBefore = SystemClock.uptimeMillis();
                    
                    itemDetail = webConnection.getItemContent(href, etag);
                    
                    // end time
                    long timeAfter = SystemClock.uptimeMillis();
                    syncDuration = new SyncDuration(timeBefore, timeAfter);
                    
                    if (itemDetail != null) {
                        mUpdUtils.updateItem(authority, itemDetail, href);
                        status = SyncConstants.SYNC_SUCCESS;
                    } else {
                        // This failure leaves error null, so no error extra is sent.
                        status = SyncConstants.SYNC_FAILURE;
                        Log.e(LOG_TAG, LOG_COULDN_T_SYNC_PROPERLY + ". Item content is null.");
                    }
                } 
                else {
                    // No download happens here, so syncDuration stays null.
                    status = SyncConstants.SYNC_NOTNECESSARY;
                }
            } catch (InterruptedException | IOException e) {
                SyncUtil.logOutCouldNotSyncProperly(e, "perform exception");
                // Network and interrupt failures report SYNC_FAILURE without attaching the
                // exception.
                status = SyncConstants.SYNC_FAILURE;
            } catch (SyncException e) {
                SyncUtil.logOutCouldNotSyncProperly(e, "perform SyncException");
                if (e.getMessage().endsWith("RetryFromCategories")) {
                    // reset the max age and the etag
                    mUpdUtils.initializeMaxAgeAndEtag(authority);
                    // SYNC_RETRY is not SYNC_ERROR, so although error is set below,
                    // sendBroadcastItem leaves the exception out of the intent for both retry
                    // branches.
                    status = SYNC_RETRY;
                }
                else if(e.getMessage().endsWith("RetryFromRegister")){
                    // The second marker resets the sync configuration preferences instead of the
                    // max age and etag.
                    SyncConfigSharedPreferences.getInstance(mContext).reset();
                    status = SYNC_RETRY;
                }
                else {
                    // Only this branch produces an intent that carries the exception.
                    status = SyncConstants.SYNC_ERROR;
                }
                error = e;
            }
        }

        // Every call that returns normally sends exactly one broadcast, whatever the status.
        sendBroadcastItem(ACTION_SYNC_ITEM_FINISHED, status, error, webConnection, syncDuration);
    }

}
