/*
 * Does process-wide setup. On creation it stamps the first boot date and records an app-init
 * action once, schedules a unique 12-hour FrequentTaskWorker job, and creates a SyncWrapper. That
 * wrapper reports provision changes back through onChange, which refreshes Settings. A
 * configuration change starts the same wrapper again and re-enqueues the same job. syncWrapper is
 * assigned only in onCreate, so getSyncWrapper returns null before that.
 */
package com.draratro.dtv.promos.application;

import android.app.Application;
import android.content.res.Configuration;

import app.core.PromoPrefsStore;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.draratro.dtv.promos.model.ProvisionV2;
import com.draratro.dtv.promos.model.Settings;
import com.draratro.dtv.promos.model.notifications.NotificationTargetConfig;
import com.draratro.dtv.promos.util.erabu.SyncWrapper;
import com.draratro.dtv.promos.workmanager.FrequentTaskWorker;

import org.joda.time.DateTime;

import java.util.concurrent.TimeUnit;

import session.SessionProvider;

public class MainApplication extends Application implements SyncWrapper.OnProvisionItemChangeListener{
    public static final String TAG = "MainApplication";

    public SyncWrapper syncWrapper;

    public SyncWrapper getSyncWrapper() {
        return syncWrapper;
    }

    @Override
    public void onChange(ProvisionV2 provision) {
        // Any provision change triggers a full settings refresh; the provision passed in is not
        // inspected.
        Settings.getInstance(getApplicationContext()).UpdateSettingsData();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Calls start again on the wrapper built in onCreate rather than creating a new one.
        syncWrapper.start();
        PeriodicWorkRequest pwr = new PeriodicWorkRequest.Builder(FrequentTaskWorker.class, 12L, TimeUnit.HOURS)
                .build();
        WorkManager.getInstance(getApplicationContext()).enqueueUniquePeriodicWork("COM_SONY_DTV_PROMO_WORKER_FREQUENT_TASK", ExistingPeriodicWorkPolicy.KEEP, pwr);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        PromoPrefsStore pref = PromoPrefsStore.getInstance(this);

        // A null first-boot date marks the first launch, so the app_init action is recorded only
        // while that stored date is still unset.
        if(pref.getFirstBootDate() == null){
            pref.setFirstBootDate();
            final SessionProvider sessionProvider = SessionProvider.getInstance(getApplicationContext());
            // Both segment arguments are the app segment name, and the timestamp is the current
            // time in epoch milliseconds.
            sessionProvider.recordAction(NotificationTargetConfig.TargetSegments.app.toString(), NotificationTargetConfig.TargetSegments.app.toString(), NotificationTargetConfig.TargetActions.app_init.toString(), DateTime.now().getMillis());
        }

        // A unique name with KEEP means each launch leaves an existing 12-hour request in place rather than
        // adding a second job.
        PeriodicWorkRequest pwr = new PeriodicWorkRequest.Builder(FrequentTaskWorker.class, 12L, TimeUnit.HOURS)
                .build();
        WorkManager.getInstance(getApplicationContext()).enqueueUniquePeriodicWork("COM_SONY_DTV_PROMO_WORKER_FREQUENT_TASK", ExistingPeriodicWorkPolicy.KEEP, pwr);
        syncWrapper = new SyncWrapper(this);
        // The listener is registered before start, so any change the wrapper reports once started
        // reaches onChange.
        syncWrapper.registerOnProvisionItemChangeListener(this);
        syncWrapper.start();
    }

}
