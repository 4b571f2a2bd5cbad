package tv.actionlog;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;

import logservice.aidl.LogService;

/**
 * Sends the BI logs of the AIDL connection type to the TV's log service ({@link LogService}).
 */
public final class Sender extends ServiceProxy {

    public Sender(Context context) {
        super(context, LogService.LogServiceStub.DESCRIPTOR);
    }

    @Override
    public IInterface asInterface(IBinder binder) {
        return LogService.LogServiceStub.asInterface(binder);
    }
}
