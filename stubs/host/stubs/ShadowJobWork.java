// Stand-in for the system's job scheduler's work queue: Robolectric's JobScheduler shadow keeps the
// jobs scheduled but drops the work items enqueued with them (JobScheduler.enqueue, which
// androidx JobIntentService.enqueueWork calls from API 26). This shadow keeps each work item, and
// runWork() does the system's part: it creates the job's service and hands it each intent, as
// JobIntentService's own worker does (onHandleWork), then destroys it. Registered in
// src/test/resources/robolectric.properties; Host.runJobs() calls runWork().
package stubs;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.app.Service;
import android.content.Intent;
import androidx.core.app.JobIntentService;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.Deque;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class ShadowJobWork extends ShadowJobScheduler.ShadowJobSchedulerImpl {
    private static final Deque<Object[]> work = new ArrayDeque<>();

    @Override
    @Implementation
    public int enqueue(JobInfo job, JobWorkItem item) {
        synchronized (work) {
            work.add(new Object[]{job, item.getIntent()});
        }
        return super.enqueue(job, item);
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
                return ran;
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

    /** Forgets the work not run yet (a new application starts with none). */
    public static void clear() {
        synchronized (work) {
            work.clear();
        }
    }
}
