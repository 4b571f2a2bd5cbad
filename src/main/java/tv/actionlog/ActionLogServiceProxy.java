/*
 * Forwards log requests to a remote log service. Each send method first binds the service if the
 * connector reports it is disconnected, then puts a task on a bounded task queue. When the binding
 * connects, the listener gives the service interface to the queue and starts a worker thread that
 * runs the queue. On disconnect the queue is stopped and the thread reference is dropped.
 */
package tv.actionlog;

import android.content.Context;
import android.os.IBinder;

import java.util.Map;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import logservice.aidl.ActionLogService;

/**
 * Action Log Service Proxy
 * For internal use. You do not need to use it.
 *
 */
public final class ActionLogServiceProxy {
  public static final String TAG = "ActionLogServiceProxy : ";

  /**
   * Capacity handed to ServiceTaskQueue when it is built.
   */
  public static final int MAX_QUEUE_SIZE = 100;
  @NonNull
  public final ServiceTaskQueue taskQueue;
  @NonNull
  public final RemoteServiceConnector serviceConnector;
  @Nullable public Thread workerThread = null;

  public class LogServiceListener implements RemoteServiceConnector.ServiceListener {
    @Override
    public void onConnected(IBinder binder) {
      taskQueue.setService(ActionLogService.ActionLogStub.asInterface(binder));
      // A fresh thread is made for each connection, with the queue as its Runnable.
      workerThread = new Thread(taskQueue);
      if (workerThread != null) {
        workerThread.start();
      }
    }
    @Override
    public void onDisconnected() {
      taskQueue.stop();
      workerThread = null;
    }
  }

  public ActionLogServiceProxy(@NonNull Context context) {
    this.taskQueue = new ServiceTaskQueue(context, MAX_QUEUE_SIZE);
    this.serviceConnector = new RemoteServiceConnector(
        context, new LogServiceListener(), ActionLogService.ActionLogStub.DESCRIPTOR);
  }

  public void sendLog(@NonNull Map<String, Object> logParams) {
    // Binding is tried only from the disconnected state. While a bind is in progress or already
    // connected, the task is queued directly.
    if (serviceConnector.isDisconnected()) {
      if (!serviceConnector.bind()) {
        // When binding fails, the log is dropped rather than queued.
        Log2.warn(TAG + "bind failed");
        return;
      }
    }
    taskQueue.enqueue(new SendAppLogTask(logParams));
  }

  public void sendRecommendLog(@NonNull Map<String, Object> logParams) {
    if (serviceConnector.isDisconnected()) {
      if (!serviceConnector.bind()) {
        Log2.warn(TAG + "bind failed");
        return;
      }
    }
    taskQueue.enqueue(new SendRecommendLogTask(logParams));
  }

  public void sendLogStrings(String firstKey, String firstValue, String secondKey, String secondValue) {
    if (serviceConnector.isDisconnected()) {
      if (!serviceConnector.bind()) {
        Log2.warn(TAG + "bind failed");
        return;
      }
    }
    taskQueue.enqueue(new SendLogStringsTask(firstKey, firstValue, secondKey, secondValue));
  }
}
