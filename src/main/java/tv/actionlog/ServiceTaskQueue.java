package tv.actionlog;

import android.content.Context;
import android.os.IInterface;

import java.util.LinkedList;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Service Task Queue Class
 * For internal use. You do not need to use it.
 *
 */
 public class ServiceTaskQueue implements Runnable {
  public static final String TAG = "ServiceTask : ";
  @Nullable
  public IInterface service;
  public boolean running = false;
  @NonNull
  public final LinkedList<ServiceTask> tasks = new LinkedList<>();

  public final int capacity;

  public final @NonNull Context context;

  public ServiceTaskQueue(@NonNull Context context, int capacity) {
    this.context = context;
    this.capacity = capacity;
  }

  public void setService(@NonNull IInterface service) {
    this.service = service;
  }

  /** Enqueue a task for execution of the proxy service. */
  public void enqueue(@NonNull ServiceTask task) {
    synchronized (tasks) {
      // When full, the oldest task is removed first, so with capacity 100 the size stays at 100.
      // The isEmpty check lets a zero capacity still hold one task.
      if (tasks.size() >= capacity && !tasks.isEmpty()) {
        tasks.poll(); // remove the oldest one in the queue
      }
      tasks.offer(task);
      // Wakes the worker blocked in run().
      tasks.notifyAll();
    }
  }

  public final void stop() {
    synchronized (tasks) {
      running = false;
      tasks.notifyAll();
    }
  }

  @Override
  public final void run() {
    // In kids mode the worker never starts, so queued tasks are never sent.
    if (!UserModeChecker.getInstance(context).isKidsMode()) {
      synchronized (tasks) {
        running = true;
      }
      while (true) {
        ServiceTask task;
        synchronized (tasks) {
          if (tasks.isEmpty()) {
            try {
              // running is checked only after waking on an empty queue, so tasks already queued
              // still run after stop(). A spurious wake loops back to the check.
              tasks.wait();
              if (!running) {
                break;
              } else {
                continue;
              }
            } catch (InterruptedException e) {
              Log2.logException(e);
              continue;
            }
          }
          task = tasks.poll();
          if (task == null) {
            continue;
          }
        }
        // Runs outside the lock, so enqueue() is not blocked during the remote call.
        task.execute(service);
      }
    } else {
      Log2.debug("Not allowed to BILog/RecommendLog(AIDL). Kids mode");
    }
  }
}
