package tv.actionlog;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.Map;

import logservice.aidl.ActionLogService;

/**
 * Send Recommend Log Task
 * For internal use. You do not need to use it.
 *
 */
public class SendRecommendLogTask extends ServiceTask {
  public final Map<String, Object> logParams;

  public SendRecommendLogTask(Map<String, Object> logParams) {
    super();
    this.logParams = logParams;
  }

  @Override
  public boolean executeOn(IInterface service) {
    // Calls reportActionMap, unlike SendAppLogTask, which calls logActionMap. The map is held by
    // reference until the task runs.
    try {
      ((ActionLogService) service).reportActionMap(logParams);
      return true;
    } catch (RemoteException e) {
      Log2.logException(e);
      return false;
    }
  }
}
