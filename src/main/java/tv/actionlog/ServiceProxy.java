/*
 * Generic bind-then-queue proxy. Subclasses supply asInterface to turn the binder into their
 * service type. submitTask binds on demand and queues tasks for a worker thread that starts once
 * the connection arrives.
 */
package tv.actionlog;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Base Service Proxy Class
 * For internal use. You do not need to use it.
 *
 */
 public abstract class ServiceProxy {
  public static final String TAG = "ServiceProxy : ";

  public static final int MAX_QUEUE_SIZE = 100;
  @NonNull
  public final ServiceTaskQueue taskQueue;
  @NonNull
  public final RemoteServiceConnector serviceConnector;
  @Nullable
  public Thread workerThread = null;

  /**
   * Called on each connection to convert the raw binder before it reaches the queue.
   */
  public abstract IInterface asInterface(IBinder binder);

  public class ProxyServiceListener implements RemoteServiceConnector.ServiceListener {
    @Override
    public void onConnected(IBinder binder) {
      taskQueue.setService(asInterface(binder));
      workerThread = new Thread(taskQueue);
      workerThread.start();
    }

    @Override
    public void onDisconnected() {
      taskQueue.stop();
      workerThread = null;
    }
  }

  public ServiceProxy(Context context, String serviceAction) {
    this.taskQueue = new ServiceTaskQueue(context, MAX_QUEUE_SIZE);
    this.serviceConnector = new RemoteServiceConnector(
        context, new ProxyServiceListener(), serviceAction);
  }

  /**
   * Returns 0 once the task is queued. Returns -1 when the connector was disconnected and binding
   * failed, and the task is then dropped.
   */
  public final int submitTask(ServiceTask task) {
    if (serviceConnector.isDisconnected()) {
      if (!serviceConnector.bind()) {
        Log2.error(TAG + "bind failed");
        return -1;
      }
    }
    taskQueue.enqueue(task);
    return 0;
  }
}
