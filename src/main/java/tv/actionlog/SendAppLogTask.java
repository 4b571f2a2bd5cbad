package tv.actionlog;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.Map;

import androidx.annotation.NonNull;
import logservice.aidl.ActionLogService;

/**
 * Send Application Log Task Class
 * For internal use. You do not need to use it.
 *
 */
public class SendAppLogTask extends ServiceTask {
  @NonNull
  public final Map<String, Object> logParams;

  public SendAppLogTask(@NonNull Map<String, Object> logParams) {
    super();
    this.logParams = logParams;
  }

  @Override
  public boolean executeOn(IInterface service) {
    // The cast expects ActionLogService; a queue holding another interface type throws
    // ClassCastException here, which is not caught.
    try {
      ((ActionLogService) service).logActionMap(logParams);
      return true;
    } catch (RemoteException e) {
      Log2.logException(e);
      return false;
    }
  }
}
