/*
 * Carries one batch of session data: a parameter map, an extras map and a list of item maps. It
 * delivers them in a single remote call when the task runs.
 */
package tv.actionlog;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;
import java.util.Map;

import logservice.aidl.LogService;

/**
 * Send Batch Log Task
 * For internal use. You do not need to use it.
 *
 */
public class SendBatchLogTask extends ServiceTask {
  public final Map<String, Object> logParams;
  public final Map<String, Object> extras;
  public final List<Map<String, Object>> items;

  public SendBatchLogTask(Map<String, Object> logParams, Map<String, Object> extras,
      List<Map<String, Object>> items) {
    super();
    this.logParams = logParams;
    this.extras = extras;
    this.items = items;
  }

  @Override
  public boolean executeOn(IInterface service) {
    try {
      ((LogService) service).logSessionData(logParams, extras, items);
      // A RemoteException is logged and turned into false instead of propagating.
      return true;
    } catch (RemoteException e) {
      Log2.logException(e);
      return false;
    }
  }
}
