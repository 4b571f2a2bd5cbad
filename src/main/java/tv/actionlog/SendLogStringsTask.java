/*
 * Holds two key/value string pairs and passes them unchanged to logActionDetails on the action log
 * service when the task executes.
 */
package tv.actionlog;

import android.os.IInterface;
import android.os.RemoteException;

import logservice.aidl.ActionLogService;

/**
 * Send Log Strings Task
 * For internal use. You do not need to use it.
 *
 */
public class SendLogStringsTask extends ServiceTask {
    public final String firstKey;
    public final String firstValue;
    public final String secondKey;
    public final String secondValue;

    public SendLogStringsTask(String firstKey, String firstValue, String secondKey, String secondValue) {
        this.firstKey = firstKey;
        this.firstValue = firstValue;
        this.secondKey = secondKey;
        this.secondValue = secondValue;
    }

    /**
     * Reached through ServiceTask.execute, which has already rejected a null service. The cast
     * relies on the queue holding an ActionLogService interface.
     */
    @Override
    public boolean executeOn(IInterface service) {
        try {
            ((ActionLogService) service).logActionDetails(firstKey, firstValue, secondKey, secondValue);
            return true;
        } catch (RemoteException e) {
            Log2.logException(e);
            return false;
        }
    }
}
