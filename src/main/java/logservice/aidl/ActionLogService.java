/*
 * Binder IPC plumbing for a logging service with three calls: two send a map and one sends four
 * strings. The service side subclasses the abstract stub, whose onTransact unpacks each incoming
 * parcel by transaction code and calls the matching method. Clients get an ActionLogService from
 * asInterface, which returns the local object when the binder is in the same process and otherwise
 * a proxy that writes the interface token and arguments into a parcel and sends it. A process-wide
 * fallback, set once through setDefaultImpl, takes calls whose transact reports false, and the
 * default impl class does nothing.
 */
package logservice.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;

public interface ActionLogService extends IInterface {
    void logActionMap(Map actionMap) throws RemoteException;

    void reportActionMap(Map actionMap) throws RemoteException;

    void logActionDetails(String screenName, String packageName, String actionName, String message) throws RemoteException;

    abstract class ActionLogStub extends Binder implements ActionLogService {
        /**
         * The same string is written as the token by each proxy call and checked by
         * enforceInterface, so both sides must agree on it.
         */
        public static final String DESCRIPTOR = "com.draratro.dtv.interactivetvutil.logservice.api.IActionLogService";
        /**
         * Wire codes shared with onTransact and the proxy, which use the literal numbers;
         * logActionDetails is 2 and reportActionMap is 3, unlike the declaration order.
         */
        public static final int TRANSACTION_logActionMap = 1;
        public static final int TRANSACTION_logActionDetails = 2;
        public static final int TRANSACTION_reportActionMap = 3;

        public ActionLogStub() {
            // Registering this as the local interface lets asInterface in the same process return
            // the object directly instead of a proxy.
            this.attachInterface(this, "com.draratro.dtv.interactivetvutil.logservice.api.IActionLogService");
        }

        public static ActionLogService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.draratro.dtv.interactivetvutil.logservice.api.IActionLogService");
                // The instanceof check keeps a local interface of another type from being cast;
                // such binders get a proxy.
                return (ActionLogService) (iin != null && iin instanceof ActionLogService ? (ActionLogService) iin : new ActionLogService.ActionLogStub.ActionLogProxy(obj));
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
                    // enforceInterface rejects a parcel whose token differs, before any argument
                    // is read.
                    data.enforceInterface("com.draratro.dtv.interactivetvutil.logservice.api.IActionLogService");
                    // Arguments are read in the order the proxy wrote them, and the map's values
                    // are resolved with this class's loader.
                    HashMap _arg0 = data.readHashMap(this.getClass().getClassLoader());
                    this.logActionMap(_arg0);
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("com.draratro.dtv.interactivetvutil.logservice.api.IActionLogService");
                    String _arg2 = data.readString();
                    String _arg1 = data.readString();
                    String _arg3 = data.readString();
                    String _arg4 = data.readString();
                    // The four strings arrive as screen name, package name, action name and
                    // message, matching the proxy's write order.
                    this.logActionDetails(_arg2, _arg1, _arg3, _arg4);
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface("com.draratro.dtv.interactivetvutil.logservice.api.IActionLogService");
                    HashMap _arg01 = data.readHashMap(this.getClass().getClassLoader());
                    this.reportActionMap(_arg01);
                    reply.writeNoException();
                    return true;
                // Answers a descriptor query by writing the descriptor, without any interface
                // token check.
                case 1598968902:
                    reply.writeString("com.draratro.dtv.interactivetvutil.logservice.api.IActionLogService");
                    return true;
                default:
                    // Unknown codes go to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static class ActionLogProxy implements ActionLogService {
            /**
             * Binder of the remote service; every call is sent through it.
             */
            public IBinder mRemote;
            /**
             * Fallback shared by all proxies of this interface and written only by setDefaultImpl.
             */
            public static ActionLogService sDefaultImpl;

            public ActionLogProxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.draratro.dtv.interactivetvutil.logservice.api.IActionLogService";
            }

            @Override
            public void logActionMap(Map actionMap) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.draratro.dtv.interactivetvutil.logservice.api.IActionLogService");
                    _data.writeMap(actionMap);
                    // Flag 0 makes this a two-way call that waits for the reply. If transact
                    // reports false and a fallback is set, the call is handed to it and the reply
                    // is not read; otherwise readException rethrows any exception the service
                    // wrote.
                    if (!this.mRemote.transact(1, _data, _reply, 0) && ActionLogStub.getDefaultImpl() != null) {
                        ActionLogStub.getDefaultImpl().logActionMap(actionMap);
                        return;
                    }

                    _reply.readException();
                } finally {
                    // Both parcels are recycled on every path, including the fallback return and
                    // thrown exceptions.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void reportActionMap(Map actionMap) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.draratro.dtv.interactivetvutil.logservice.api.IActionLogService");
                    _data.writeMap(actionMap);
                    if (!this.mRemote.transact(3, _data, _reply, 0) && ActionLogStub.getDefaultImpl() != null) {
                        ActionLogStub.getDefaultImpl().reportActionMap(actionMap);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void logActionDetails(String screenName, String packageName, String actionName, String message) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.draratro.dtv.interactivetvutil.logservice.api.IActionLogService");
                    _data.writeString(screenName);
                    _data.writeString(packageName);
                    _data.writeString(actionName);
                    _data.writeString(message);
                    if (!this.mRemote.transact(2, _data, _reply, 0) && ActionLogStub.getDefaultImpl() != null) {
                        ActionLogStub.getDefaultImpl().logActionDetails(screenName, packageName, actionName, message);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }
        }

        /**
         * Once a fallback is set, any further call throws IllegalStateException, even with null;
         * passing null while unset changes nothing and returns false.
         */
        public static boolean setDefaultImpl(ActionLogService iinterface) {
            if (ActionLogStub.ActionLogProxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (iinterface != null) {
                ActionLogStub.ActionLogProxy.sDefaultImpl = iinterface;
                return true;
            } else {
                return false;
            }
        }

        public static ActionLogService getDefaultImpl() {
            return ActionLogStub.ActionLogProxy.sDefaultImpl;
        }
    }

    /**
     * Fallback that ignores every call and has no binder.
     */
    public static class ActionLogDefaultImpl implements ActionLogService {
        public ActionLogDefaultImpl() {
        }

        @Override
        public void logActionMap(Map actionMap) throws RemoteException {
        }

        @Override
        public void reportActionMap(Map actionMap) throws RemoteException {
        }

        @Override
        public void logActionDetails(String screenName, String packageName, String actionName, String message) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
