package tv.actionlog;

import android.os.IInterface;

/**
 * Base Service Task Class
 * For internal use. You do not need to use it.
 *
 */
 public abstract class ServiceTask {
  public static final String TAG = "ServiceTask : ";

  /** Implement the task executed in the thread other than UI thread. */
  public abstract boolean executeOn(IInterface service);

  /**
   * A null service means no interface has been delivered yet. The task reports false and the queue
   * does not retry it.
   */
  public final boolean execute(IInterface service) {
    if (service == null) {
      Log2.error(TAG + "service interface is null.");
      return false;
    }
    return executeOn(service);
  }
}
