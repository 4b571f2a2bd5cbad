/*
 * Switches the app's main activity on or off from a scheduled job, based on the job's
 * "enable_type" extra. "enable_app" and "disable_app" act at once and finish the job.
 * "determine_app_enablement" starts a provisioning sync and leaves the job running until the sync
 * calls back. A change callback enables the activity or schedules another check about a day later.
 * An error callback only logs. Both callbacks finish the job through stopProvisioning, which
 * relies on the job parameters saved in onStartJob.
 */
package com.draratro.dtv.promos.services;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.PersistableBundle;
import android.util.Log;

import com.draratro.dtv.promos.MainActivity;
import app.core.PromoPrefsStore;
import com.draratro.dtv.promos.util.erabu.SyncWrapper;
import com.draratro.dtv.promos.model.ProvisionV2;
import com.draratro.dtv.sonyselect.api.synchronization.SyncError;

public class AppEnablerService extends JobService implements SyncWrapper.OnProvisionItemChangeListener, SyncWrapper.OnSyncErrorListner {
    private static final String TAG = "AppEnablerService";

    /**
     * Set only on the provisioning path, so it stays null for direct enable or disable jobs;
     * onStopJob uses that to decide whether to ask for a retry.
     */
    private SyncWrapper syncer;
    /**
     * Saved in onStartJob so that callbacks arriving later can finish the same job.
     */
    private JobParameters jobParameters;

    private void disableMainActivity() {
        Log.i(TAG, "disabling main activity");
        PackageManager packageManager = getApplication().getPackageManager();
        if (packageManager == null) {
            Log.e(TAG, "package manager is null, can't disable app");
            return;
        }
        try {
            // If this call throws, the stored flag below is skipped, so it only changes after the
            // component state has been set.
            packageManager.setComponentEnabledSetting(new ComponentName(this, MainActivity.class), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            PromoPrefsStore.getInstance(this).setAppEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void enableMainActivity() {
        Log.i(TAG, "enabling main activity");

        PackageManager packageManager = getApplication().getPackageManager();
        if (packageManager == null) {
            Log.e(TAG, "package manager is null, can't enable app");
            return;
        }
        try {
            packageManager.setComponentEnabledSetting(new ComponentName(this, MainActivity.class), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            PromoPrefsStore.getInstance(this).setAppEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startProvisioning() {
        // A new wrapper per run; both listeners are attached before start so a result reported
        // during start still reaches this service.
        syncer = new SyncWrapper(this);
        syncer.registerOnProvisionItemChangeListener(this);
        syncer.registerOnSyncErrorListner(this);
        syncer.start();
    }

    private void stopProvisioning() {
        if (syncer != null) {
            syncer.unregisterOnProvisionItemChangeListener(this);
            syncer.unregisterOnSyncErrorListner(this);
        }
        // Passing false tells the scheduler not to retry; any further check comes only from the
        // job scheduled in onChange.
        jobFinished(jobParameters, false);
    }

    @Override
    public final void onChange(ProvisionV2 item) {
        // The value is a boxed Boolean, so null counts as unavailable and takes the reschedule
        // path.
        if (item.available != null && item.available) {
            enableMainActivity();
        } else {
            // Check again in about a day
            ComponentName componentName = new ComponentName(getApplicationContext(), AppEnablerService.class);
            PersistableBundle persistableBundle = new PersistableBundle();
            persistableBundle.putString("enable_type", "determine_app_enablement");
            // Reuses the "determine_app_enablement" extra so the next run syncs again. The latency
            // is 86,400,000 ms (24 h) and the deadline is 86,430,000 ms, so it runs within a
            // 30-second window after a day.
            JobInfo job = new JobInfo.Builder(6000, componentName)
                    .setExtras(persistableBundle)
                    .setMinimumLatency(86400000L)
                    .setOverrideDeadline(86430000L)
                    .build();
            JobScheduler jobScheduler = (JobScheduler) getApplicationContext().getSystemService(JOB_SCHEDULER_SERVICE);
            jobScheduler.schedule(job);
        }
        stopProvisioning();
    }

    @Override
    public final void onSyncError(SyncError error) {
        Log.e(TAG, "error message: " + error.getErrorMessage());
        Log.e(TAG, "error code: " + error.getStatusCode());
        stopProvisioning();
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        new StringBuilder("Start job: jobParameters = ").append(jobParameters).append(".");

        this.jobParameters = jobParameters;

        String enableType = jobParameters.getExtras().getString("enable_type");
        if (enableType != null) {
            switch (enableType) {
                case "enable_app":
                    enableMainActivity();
                    stopProvisioning();
                    break;
                case "disable_app":
                    disableMainActivity();
                    stopProvisioning();
                    break;
                case "determine_app_enablement":
                    startProvisioning();
                    break;
                default:
                    break;
            }
        }
        // True keeps the job open until jobFinished is called. The enable and disable cases have
        // already called it through stopProvisioning.
        return (enableType != null);
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        new StringBuilder("Stop job: jobParameters = ").append(jobParameters).append(".");
        if (syncer != null) {
            syncer.unregisterOnProvisionItemChangeListener(this);
            syncer.unregisterOnSyncErrorListner(this);
        }
        // True asks the scheduler to run a provisioning job stopped early again; other jobs are
        // not rescheduled.
        return syncer != null;
    }
}
