/*
 * Runs one synchronization pass against the content server and reports the result with a local
 * broadcast. perform checks the request and may reset cached sync state. It then decides whether
 * to sync by comparing the current SyncConfiguration with the stored one and by asking QueryUtils
 * about the interval. If a sync is needed, sync fetches categories through a WebConnection and
 * writes them with UpdateUtils. The invalid-request branch and the attempted-sync branch both
 * record a numeric status for the authority before sendBroadcast posts the outcome. The statuses
 * are 1 synced, 2 invalid or failed, 3 not needed and 4 SyncException.
 */
package com.draratro.dtv.sonyselect.api.synchronization;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import com.draratro.dtv.sonyselect.api.content.DatabaseConnection;
import com.draratro.dtv.sonyselect.api.content.ItemHandler;
import com.draratro.dtv.sonyselect.internal.net.SyncConfigSharedPreferences;
import com.draratro.dtv.sonyselect.internal.net.SyncConfiguration;
import com.draratro.dtv.sonyselect.internal.net.SyncException;
import com.draratro.dtv.sonyselect.internal.net.SyncInfo;
import com.draratro.dtv.sonyselect.internal.net.TransportModel;
import com.draratro.dtv.sonyselect.internal.net.WebConnection;
import com.draratro.dtv.sonyselect.internal.sync.QueryUtils;
import com.draratro.dtv.sonyselect.internal.sync.SyncDao;
import com.draratro.dtv.sonyselect.internal.sync.SyncIntervalChecker;
import com.draratro.dtv.sonyselect.internal.sync.UpdateUtils;
import com.draratro.dtv.sonyselect.internal.util.KeyStoreProvider;
import com.draratro.dtv.sonyselect.internal.util.Utils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;

/**
 * Performs sync with server.
 */
public class Synchronizer {

    private static final String LOG_TAG = Synchronizer.class.getName();

    private final Context mContext;

    private final QueryUtils mQueryUtils;

    private final UpdateUtils mUpdUtils;

    /**
     * Item handlers keyed by string; the same map is passed to SyncDao and to UpdateUtils during
     * sync.
     */
    private final Map<String, ItemHandler> mTypeHandler;

    /**
     * Constructor.
     *
     * @param context  application context
     * @param resolver content resolver
     * @param typeHandler item handlers
     */
    public Synchronizer(Context context, ContentResolver resolver, Map<String, ItemHandler> typeHandler) {
        mContext = context;
        mQueryUtils = new QueryUtils(resolver);
        mUpdUtils = new UpdateUtils(resolver);
        // The cast needs the caller to pass a HashMap; any other Map implementation throws
        // ClassCastException here.
        mTypeHandler = (HashMap<String, ItemHandler>) typeHandler;

    }

    /**
     * Runs the whole sync flow for one request and always finishes with sendBroadcast. queryParams
     * feed both the configuration comparison and the server request.
     */
    public void perform(SyncRequest syncRequest, Map<String, String> queryParams) {

        String authority = syncRequest.getAuthority();
        byte[] clientKey = syncRequest.getClientKey();
        syncRequest.getClientName();

        WebConnection webConnection = null;
        Exception exception = null;
        // This is the fallback geo IP for the broadcast. It is replaced with the stored value only
        // when the configuration is unchanged.
        String geoIpFromFile = "unknown";
        SyncDuration duration = null;
        // -1 means no retry time; sendBroadcast adds the retry extras only for values above -1.
        int tryAgainTime = -1;

        int status;
        // Stays null for an invalid request, so no request object is attached to that broadcast.
        SyncRequest request = null;


        // If any of the six fields is empty, the status is 2 and no connection is built.
        // webConnection then stays null, so the broadcast carries no log data.
        if (Utils.isAnyEmpty(syncRequest.getAuthority(),
                syncRequest.getApiKey(),
                syncRequest.getRootUrl(),
                syncRequest.getClientName(),
                syncRequest.getClientVersion(),
                syncRequest.getModelName())) {
            // invalid request
            status = 2;
            mUpdUtils.updateSyncStatus(authority, status);
        } else {

            int forceSyncType = syncRequest.getForceSyncType();
            boolean useShortPollPublic = syncRequest.getIsUseShortPoll();

            // Type 1 resets the stored sync configuration and also the max-age and etag; type 2
            // resets only the max-age and etag. Both types turn off short polling for this pass.
            if (forceSyncType == 1) {
                SyncConfigSharedPreferences sharedPreferencesUpdater = SyncConfigSharedPreferences.getInstance(mContext);
                sharedPreferencesUpdater.reset();
                mUpdUtils.initializeMaxAgeAndEtag(authority);
                useShortPollPublic = false;
            } else if (forceSyncType == 2) {
                mUpdUtils.initializeMaxAgeAndEtag(authority);
                useShortPollPublic = false;
            }

            SyncConfiguration conf = SyncConfiguration.fromContext(mContext,
                    syncRequest.getModelName(), syncRequest.getClientName(), syncRequest.getClientVersion(), queryParams, authority);

            // A configuration that differs from the stored one forces a sync and is passed to sync
            // as its forceSync flag.
            boolean isConfigurationChanged = !conf.equals(SyncConfiguration.fromSharedPreferences(mContext));

            String modelName = "";
            // The model name goes to the server only when the request allows it; otherwise the
            // connection gets an empty string.
            if (syncRequest.isSendModelName()) {
                modelName = syncRequest.getModelName();
            }

            webConnection = new WebConnection(mContext,
                                                syncRequest.getApiKey(),
                                                modelName,
                                                syncRequest.getGeneration(),
                                                syncRequest.getClientName(),
                                                syncRequest.getClientVersion(),
                                                clientKey,
                                                syncRequest.getCustomRequestHeader());

            String categoriesUrl = DatabaseConnection.getCategoriesUrl(mContext, authority);
            // When the data came from a file, the pass is treated as a configuration change, so a
            // sync always happens. This flag also enables the register retry logic in
            // getNextPendingSyncTime.
            boolean needRegisterSync = DatabaseConnection.isDataFromFile(mContext, authority);
            if (needRegisterSync) {
                isConfigurationChanged = true;
            }

            try {
                new SyncDao(mContext).insertItemHandler(mTypeHandler);

                boolean syncRequired = mQueryUtils.isSyncRequired(mContext, useShortPollPublic);
                // A sync runs when the configuration changed or when the interval check asks for
                // one; otherwise status 3 is recorded without any network call.
                if (isConfigurationChanged || syncRequired) {
                    webConnection = mQueryUtils.setupWebConnection(webConnection, authority, categoriesUrl,
                                                                    isConfigurationChanged);

                    // The previously stored geo IP is reused only when the configuration is
                    // unchanged; otherwise it stays "unknown".
                    if (!isConfigurationChanged) {
                        InfoSharedPreferences infoSharedPreferencesUpdater = InfoSharedPreferences.getInstance(mContext);
                        geoIpFromFile = infoSharedPreferencesUpdater.getGeoIp();
                    }

                    duration = sync(isConfigurationChanged, webConnection, syncRequest, categoriesUrl, queryParams,
                            conf, clientKey, useShortPollPublic);
                    status = 1;
                } else {
                    // no sync needed
                    status = 3;
                }
            } catch (SyncException e) {
                // Only SyncException yields status 4 and a possible retry time. The retry time
                // goes back to the receiver together with the request.
                status = 4;
                exception = e;
                SyncUtil.logOutCouldNotSyncProperly(e, "perform SyncException");
                tryAgainTime = getNextPendingSyncTime(needRegisterSync, webConnection, authority);
            } catch ( ExecutionException | InterruptedException | IOException | JSONException e) {
                // Other checked failures get status 2 and no retry time, so the broadcast carries
                // no request for a retry.
                status = 2;
                exception = e;
                SyncUtil.logOutCouldNotSyncProperly(e, "perform exception");
            }
            mUpdUtils.updateSyncStatus(authority, status);
            request = syncRequest;
        }

        // The broadcast is sent on every path of perform, including the invalid-request path.
        sendBroadcast("com.draratro.dtv.sonyselect.sdk.action.SYNC_FINISH", request, status, tryAgainTime,
                exception, webConnection, duration, geoIpFromFile);
    }

    /**
     * Returns how long to wait before a retry, or -1. A wait is only computed when the data came
     * from a file and the connection logged the error id "1". The stored register interval is the
     * starting value; if a register sync is still required, SyncIntervalChecker advances it and
     * the new value is saved. If saving fails with IOException, the computed interval is still
     * returned.
     */
    private int getNextPendingSyncTime(boolean needRegisterSync, WebConnection webConnection,
                                       String authority) {
        int tryAgainTime = -1;
        if (needRegisterSync && webConnection.getConnectionErrorIdList().contains("1")) {

            tryAgainTime = mQueryUtils.getRegisterInterval(authority);
            if (mQueryUtils.isRegisterSyncRequired(authority)) {
                tryAgainTime = new SyncIntervalChecker().getNextTryRegisterInterval(tryAgainTime);
                try {
                    mUpdUtils.updateCategoriesForRegisterError(authority, tryAgainTime);
                } catch (IOException ignored) {
                }
            }
        }
        return tryAgainTime;
    }

    /**
     * Builds the SYNC_FINISH intent and delivers it only to SyncManager.SyncFinishedReceiver
     * inside the app. Log data is added only when a web connection exists.
     */
    private void sendBroadcast(String action, SyncRequest request, int status, int tryAgainTime,
                               Throwable exception, WebConnection webConnection,
                               SyncDuration duration, String geoIp) {
        LocalBroadcastManager intentBroadcaster = LocalBroadcastManager.getInstance(mContext);
        Intent intent = new Intent(action);

        if (webConnection != null) {
            String tmpGeoIp = "unknown";
            // A known geo IP from the server is saved and used. If the server reports "unknown",
            // the fallback passed in is used; if it reports null, "unknown" is used.
            if (webConnection.getGeoIpFromInfo() != null) {
                if (!webConnection.getGeoIpFromInfo().equals("unknown")) {
                    tmpGeoIp = webConnection.getGeoIpFromInfo();
                    InfoSharedPreferences infoSharedPreferencesUpdater = InfoSharedPreferences.getInstance(mContext);
                    infoSharedPreferencesUpdater.setGeoIp(tmpGeoIp);
                } else {
                    tmpGeoIp = geoIp;
                }
            }
            SyncLogData data = new SyncLogData(tmpGeoIp, "",
                    webConnection.getConnectionErrorIdList(), duration, webConnection.isModified());
            intent.putExtra("com.draratro.dtv.sonyselect.sdk.extra.SYNC_LOG_DATA", data);
        }

        // perform never passes -1, so the status extra is always present in practice.
        if (status != -1) {
            intent.putExtra("com.draratro.dtv.sonyselect.sdk.extra.SYNC_STATUS", status);
        }
        // The exception is attached only for status 4; status 2 failures are broadcast without it.
        if (status == 4 && exception != null) {
            intent.putExtra("com.draratro.dtv.sonyselect.sdk.extra.SYNC_ERROR", exception);
        }
        // The request and the wait time are sent together so the receiver can schedule the same
        // request again.
        if (tryAgainTime > -1) {
            intent.putExtra("com.draratro.dtv.sonyselect.sdk.extra.SYNC_REQUEST", request);
            intent.putExtra("com.draratro.dtv.sonyselect.sdk.extra.SYNC_TRY_AGAIN_TIME", tryAgainTime);
        }
        intent.setClass(mContext, SyncManager.SyncFinishedReceiver.class);
        intentBroadcaster.sendBroadcast(intent);
    }

    /**
     * Saves both keys through KeyStoreProvider; it is called only after a fetch and update have
     * succeeded.
     */
    private void storeKey(String apiKey, byte[] clientKey) {
        KeyStoreProvider keyStoreProvider = new KeyStoreProvider(mContext);
        keyStoreProvider.storeApiKey(apiKey);
        keyStoreProvider.storeClientKey(clientKey);
    }

    /**
     * Fetches categories and stores them; it returns only the time spent on the network fetch.
     * forceSync is perform's isConfigurationChanged value.
     */
    private SyncDuration sync(boolean forceSync, WebConnection webConnection, SyncRequest request,
                              String linkCategory, Map<String, String> queryParams, SyncConfiguration conf,
                              byte[] clientKey,
                              boolean useShortPollPublic) throws SyncException, InterruptedException,
                                                                 ExecutionException, JSONException,
                                                                 IOException {

        Map<String, SyncInfo> syncInfo = mQueryUtils.getSyncInfo(request.getAuthority(), forceSync, mContext, useShortPollPublic);

        // An empty categories URL means there is no earlier sync. In that case, or when forced,
        // the stored keys are cleared and the item columns are checked before any fetch.
        if (TextUtils.isEmpty(linkCategory) || forceSync) {
            // when initial sync or forced sync, clear stored keys
            KeyStoreProvider.clear(mContext);

            // and check the item columns of the database.
            SyncDao dao = new SyncDao(mContext);
            dao.checkAlterItemColumn(request.getAuthority(), mTypeHandler);
        }

        // uptimeMillis marks only getContent, so the duration leaves out the database update that
        // follows.
        long startTime = SystemClock.uptimeMillis();
        String requestUrl = request.getRootUrl();
        TransportModel.Categories categories = webConnection.getContent(requestUrl, syncInfo, queryParams);
        long endTime = SystemClock.uptimeMillis();
        mUpdUtils.updateCategories(request.getAuthority(), categories, syncInfo, mTypeHandler);

        // When the server returned new content, all item detail rows for the authority are
        // deleted.
        if (webConnection.isModified()) {
            mUpdUtils.deleteAllItemDetail(request.getAuthority());
        }

        // The configuration is saved only after a successful fetch and update. A failure that
        // throws earlier leaves the old one in place, so the next perform still sees a change.
        conf.storeToSharedPreferences(mContext);

        storeKey(request.getApiKey(), clientKey);


        return new SyncDuration(startTime, endTime);

    }
}
