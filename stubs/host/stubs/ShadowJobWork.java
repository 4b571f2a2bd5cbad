// Stand-in for the system's job scheduler's work queue: Robolectric's JobScheduler shadow keeps the
// jobs scheduled but drops the work items enqueued with them (JobScheduler.enqueue, which
// androidx JobIntentService.enqueueWork calls from API 26). This shadow keeps each work item, and
// runWork() does the system's part: it creates the job's service and hands it each intent, as
// JobIntentService's own worker does (onHandleWork), then destroys it. It also keeps when each
// scheduled job was scheduled, and runWork() starts the job's JobService once its minimum latency
// has passed on the device's clock (WorkManager's SystemJobService, for the app's periodic work).
// Registered in src/test/resources/robolectric.properties; Host.runJobs() calls runWork().
package stubs;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.app.job.JobWorkItem;
import android.app.Service;
import android.content.Intent;
import android.os.SystemClock;
import androidx.core.app.JobIntentService;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class ShadowJobWork extends ShadowJobScheduler.ShadowJobSchedulerImpl {
    private static final Deque<Object[]> work = new ArrayDeque<>();
    private static final Map<Integer, Long> scheduled = new HashMap<>();

    @Override
    @Implementation
    public int schedule(JobInfo job) {
        synchronized (work) {
            scheduled.put(job.getId(), SystemClock.elapsedRealtime());
        }
        return super.schedule(job);
    }

    @Override
    @Implementation
    public int enqueue(JobInfo job, JobWorkItem item) {
        synchronized (work) {
            work.add(new Object[]{job, item.getIntent()});
            int result = super.enqueue(job, item);
            // Its work items run in runWork(), not as a scheduled job.
            scheduled.remove(job.getId());
            return result;
        }
    }

    /** Runs the enqueued work items in their services; true when any ran. */
    public static boolean runWork() {
        boolean ran = false;
        while (true) {
            Object[] next;
            synchronized (work) {
                next = work.poll();
            }
            if (next == null) {
                return runDueJobs() || ran;
            }
            JobInfo job = (JobInfo) next[0];
            try {
                Class<? extends Service> cls = Class.forName(job.getService().getClassName()).asSubclass(Service.class);
                ServiceController<? extends Service> controller = Robolectric.buildService(cls).create();
                Method onHandleWork = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
                onHandleWork.setAccessible(true);
                onHandleWork.invoke(controller.get(), (Intent) next[1]);
                controller.destroy();
                boolean more;
                synchronized (work) {
                    more = work.stream().anyMatch(w -> ((JobInfo) w[0]).getId() == job.getId());
                }
                if (!more) {
                    RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class).cancel(job.getId());
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("job " + job.getService().getClassName(), e);
            }
            ran = true;
        }
    }

    /** Starts the JobService of each scheduled job whose minimum latency has passed; true when any started. */
    private static boolean runDueJobs() {
        JobScheduler scheduler = RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class);
        boolean ran = false;
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            synchronized (work) {
                Long at = scheduled.get(job.getId());
                if (at == null || SystemClock.elapsedRealtime() < at + job.getMinLatencyMillis()) {
                    continue;
                }
                scheduled.remove(job.getId());
            }
            // A started one-off job leaves the pending list; the app schedules the next one itself.
            scheduler.cancel(job.getId());
            try {
                Class<? extends JobService> cls = Class.forName(job.getService().getClassName()).asSubclass(JobService.class);
                Robolectric.buildService(cls).create().get().onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(),
                        job.getTransientExtras(), job.getClipData(), job.getClipGrantFlags(), false, false, false, null, null, null));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("job " + job.getService().getClassName(), e);
            }
            ran = true;
        }
        return ran;
    }

    /** Forgets the work not run yet (a new application starts with none). */
    public static void clear() {
        synchronized (work) {
            work.clear();
            scheduled.clear();
        }
    }
}
