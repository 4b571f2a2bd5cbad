/*
 * Runs a set of maintenance jobs each time WorkManager invokes the worker, with each job throttled
 * by its own timestamp in PromoPrefsStore. doWork hands control to runPeriodicSyncs. That method
 * asks isSyncDue about four preference keys in turn. For each key that is due, it stamps the key
 * first and then does one of four jobs: refresh component state, check the push token, refresh
 * offer notifications or update the Sony tab. The token check runs 30 seconds later on a Timer
 * thread. When the token has changed, it calls resendRegistration, which saves the new token only
 * after the registration callback returns data.
 */
package com.draratro.dtv.promos.workmanager;

import tasks.EmailRegistrationTask;

import android.app.AlarmManager;
import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.core.MainActivityToggle;
import app.core.PromoPrefsStore;
import app.core.TokenProvider;

import com.draratro.dtv.promos.model.ProvisionV2;
import com.draratro.dtv.promos.util.notifications.NotificationUtil;
import com.draratro.dtv.promos.util.notifications.PromosNotification;
import com.draratro.dtv.promos.util.notifications.SonyTabUtil;
import com.draratro.dtv.sonyselect.api.content.ItemBase;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import logging.Logger;

public class FrequentTaskWorker extends Worker {
    public static final String TAG = FrequentTaskWorker.class.getSimpleName();
    /**
     * Base period of one hour (3,600,000 ms). runPeriodicSyncs multiplies it by 12 or 24, so each
     * job runs at most every 12 or 24 hours, however often the worker fires.
     */
    public long syncIntervalMillis = AlarmManager.INTERVAL_HOUR;
    public Context context;
    public static String isModifiedKey = "isModified";

    public FrequentTaskWorker(@NonNull final Context appContext, @NonNull WorkerParameters workerParameters) {
        super(appContext, workerParameters);
        context = appContext;
    }

    @Override
    public Result doWork() {
        runPeriodicSyncs();
        // Reports success whatever happened; the delayed token check and the registration task may
        // still be pending after this returns.
        return Result.success();
    }

    public final void runPeriodicSyncs() {

        Context context = getApplicationContext();
        PromoPrefsStore prefs = PromoPrefsStore.getInstance(getApplicationContext());

        // Stamping before the work means a job that throws is not retried on the next worker run,
        // only after its interval has passed again.
        if (isSyncDue(context, "last_sync_app_enablement_pref", syncIntervalMillis * 12)) {
            prefs.setTimestamp("last_sync_app_enablement_pref");
            new MainActivityToggle(context).updateComponentState();
        }

        if (isSyncDue(context, "last_sync_sf_ba_pref", syncIntervalMillis * 24)) {
            prefs.setTimestamp("last_sync_sf_ba_pref");

            // The 30000 ms delay moves the token check off the worker thread. Cancelling inside
            // run ends the timer's thread after its single execution.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();

                    if (prefs.isPpAccepted()) {

                        prefs.setNotificationSegments("");

                        if (TokenProvider.isTokenEnabled(context)) {
                            final String savedToken = prefs.getSonyToken();
                            final String newToken = TokenProvider.getToken(context);

                            // Re-register only when the stored token differs from the current one
                            if ((savedToken == null && newToken != null) ||
                                    (savedToken != null && newToken == null) ||
                                    (savedToken != null && newToken != null && !savedToken.equals(newToken)))
                                resendRegistration(context, newToken);

                        }
                    }
                }
            }, 30000);

        }

        if (isSyncDue(context, "last_sync_notifications_pref", syncIntervalMillis * 12)) {
            prefs.setTimestamp("last_sync_notifications_pref");

            // Both channels are cleared first, so notifications posted on them earlier are removed
            // before updateOffers runs.
            if (NotificationUtil.isNotificationReadyForSystem(context)) {
                NotificationUtil.clearNotificationCenter(context, "bonus_offers_notification_promos", true);
                NotificationUtil.clearNotificationCenter(context, "general_notification_channel", true);
                new PromosNotification(context).updateOffers();
            }
        }

        if (isSyncDue(context, "last_sync_app_sonytab_pref", syncIntervalMillis * 24)) {
            prefs.setTimestamp("last_sync_app_sonytab_pref");
            new SonyTabUtil().updateSonyTab(context);
        }
    }


    public final void resendRegistration(final Context context, final String token) {
        Logger.log(TAG, "resendRegistration");
        final PromoPrefsStore prefs = PromoPrefsStore.getInstance(context);
        ItemBase provisionItem = ProvisionV2.GetProvisionItem(context);
        // Without a provision item nothing is sent and the saved token stays as it was, so the
        // mismatch is found again at the next 24-hour check.
        if (provisionItem != null) {
            final String serialNumber = prefs.getDeviceSerial();
            final String phoneNumber = prefs.getPhoneNumber();
            final String emailId = prefs.getEmail();
            final String registration_url = provisionItem._links.get(0).href;
            final Map<String, Boolean> optIn = prefs.getOptInData();
            new EmailRegistrationTask(context, new EmailRegistrationTask.EmailRegistrationListener() {
                @Override
                public void onEmailRegistered(HashMap<String, String> registerInfoJson, String errorMessage, String noChangeStatus) {
                    // A non-null map counts as success, and only then is the new token stored, so
                    // a failed send is retried at a later check.
                    if (registerInfoJson != null) {
                        Logger.log(TAG, "resend Complete");
                        prefs.setSonyToken(token);
                    }

                }
            }, serialNumber, emailId, phoneNumber, token, registration_url, optIn, true).execute();
        }
    }

    public final boolean isSyncDue(Context context, String name, long interval) {
        Long lastSyncTs = PromoPrefsStore.getInstance(context).getLongPreference(name);
        // Zero means the key was never stamped, so the job runs at once. Example: for 12 hours the
        // interval is 43,200,000 ms; if the key was stamped at T, the job is due again once the
        // clock reaches T + 43,200,000.
        return lastSyncTs == 0 || (lastSyncTs + interval) <= System.currentTimeMillis();
    }

    public static String getTag() {
        return TAG;
    }
}
