/*
 * Binder IPC plumbing for a single call that sends one map. The service side subclasses the
 * abstract stub, whose onTransact checks the interface token, reads the map and calls
 * logVoiceEvent. asInterface returns that stub directly in its own process and otherwise wraps the
 * binder in a proxy that writes the token and the map. When the remote transact reports false, the
 * proxy passes the call to a process-wide fallback registered once through setDefaultImpl.
 */
package logservice.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;

public interface VoiceLogService extends IInterface {
    void logVoiceEvent(Map voiceInfo) throws RemoteException;

    abstract class VoiceLogServiceStub extends Binder implements VoiceLogService {
        public static final String DESCRIPTOR = "com.draratro.dtv.interactivetvutil.logservice.api.IVoiceLogService";
        /**
         * Must equal the literal code used by onTransact and the proxy.
         */
        public static final int TRANSACTION_logVoiceEvent = 1;

        public VoiceLogServiceStub() {
            // Registering as the local interface lets same-process callers bypass the proxy.
            this.attachInterface(this, "com.draratro.dtv.interactivetvutil.logservice.api.IVoiceLogService");
        }

        public static VoiceLogService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.draratro.dtv.interactivetvutil.logservice.api.IVoiceLogService");
                return (VoiceLogService) (iin != null && iin instanceof VoiceLogService ? (VoiceLogService) iin : new VoiceLogService.VoiceLogServiceStub.VoiceLogServiceProxy(obj));
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch(code) {
                case 1:
                    data.enforceInterface("com.draratro.dtv.interactivetvutil.logservice.api.IVoiceLogService");
                    // The map's values are resolved with this class's loader.
                    HashMap _arg0 = data.readHashMap(this.getClass().getClassLoader());
                    this.logVoiceEvent(_arg0);
                    reply.writeNoException();
                    return true;
                // Descriptor query: replies with the descriptor and skips the token check.
                case 1598968902:
                    reply.writeString("com.draratro.dtv.interactivetvutil.logservice.api.IVoiceLogService");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static class VoiceLogServiceProxy implements VoiceLogService {
            /**
             * Remote binder the proxy transacts on and returns from asBinder.
             */
            public IBinder mRemote;
            /**
             * Static fallback shared by all proxies, written only by setDefaultImpl.
             */
            public static VoiceLogService sDefaultImpl;

            public VoiceLogServiceProxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.draratro.dtv.interactivetvutil.logservice.api.IVoiceLogService";
            }

            @Override
            public void logVoiceEvent(Map metrics) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.draratro.dtv.interactivetvutil.logservice.api.IVoiceLogService");
                    _data.writeMap(metrics);
                    // Two-way call; only a false transact with a fallback set diverts to the
                    // fallback, and otherwise readException rethrows any exception from the
                    // service.
                    if (!this.mRemote.transact(1, _data, _reply, 0) && VoiceLogService.VoiceLogServiceStub.getDefaultImpl() != null) {
                        VoiceLogService.VoiceLogServiceStub.getDefaultImpl().logVoiceEvent(metrics);
                        return;
                    }

                    _reply.readException();
                } finally {
                    // Recycled on every path, including the fallback return.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Stores the fallback once; after that, every call throws IllegalStateException, and null
         * while unset returns false.
         */
        public static boolean setDefaultImpl(VoiceLogService iinterface) {
            if (VoiceLogService.VoiceLogServiceStub.VoiceLogServiceProxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (iinterface != null) {
                VoiceLogService.VoiceLogServiceStub.VoiceLogServiceProxy.sDefaultImpl = iinterface;
                return true;
            } else {
                return false;
            }
        }

        public static VoiceLogService getDefaultImpl() {
            return VoiceLogService.VoiceLogServiceStub.VoiceLogServiceProxy.sDefaultImpl;
        }
    }

    /**
     * Fallback whose call does nothing and whose asBinder returns null.
     */
    public static class VoiceLogServiceDefaultImpl implements VoiceLogService {
        public VoiceLogServiceDefaultImpl() {
        }

        @Override
        public void logVoiceEvent(Map metrics) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
