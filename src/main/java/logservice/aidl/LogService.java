/*
 * Binder IPC plumbing for an event-logging service with four calls: log one event map, query
 * events for an appUrl string as a map, fetch a session id string, and log device and host maps
 * together with a list of events. The service side subclasses the abstract stub, whose onTransact
 * dispatches incoming parcels by transaction code and writes any result after writeNoException.
 * asInterface hands clients the local object in the same process, or a proxy that marshals
 * arguments and unmarshals replies. Each proxy call falls back to a default implementation, set
 * once per process, when transact reports false.
 */
package logservice.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface LogService extends IInterface {
    void logEvent(Map metrics) throws RemoteException;

    Map queryEvents(String appUrl) throws RemoteException;

    String getSessionId() throws RemoteException;

    void logSessionData(Map deviceInfo, Map hostInfo, List eventsList) throws RemoteException;

    abstract class LogServiceStub extends Binder implements LogService {
        public static final String DESCRIPTOR = "com.draratro.dtv.interactivetvutil.logservice.api.ILogService";
        /**
         * Wire codes shared with onTransact and the proxy's literal numbers; changing one side
         * alone breaks dispatch.
         */
        public static final int TRANSACTION_logEvent = 1;
        public static final int TRANSACTION_queryEvents = 2;
        public static final int TRANSACTION_getSessionId = 3;
        public static final int TRANSACTION_logSessionData = 4;

        public LogServiceStub() {
            // Lets asInterface in this process find the stub through queryLocalInterface and skip
            // the proxy.
            this.attachInterface(this, "com.draratro.dtv.interactivetvutil.logservice.api.ILogService");
        }

        public static LogService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.draratro.dtv.interactivetvutil.logservice.api.ILogService");
                // A local interface of another type is not cast; such binders get a proxy.
                return (LogService) (iin != null && iin instanceof LogService ? (LogService) iin : new LogService.LogServiceStub.LogServiceProxy(obj));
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
                    data.enforceInterface("com.draratro.dtv.interactivetvutil.logservice.api.ILogService");
                    HashMap _arg0 = data.readHashMap(this.getClass().getClassLoader());
                    this.logEvent(_arg0);
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("com.draratro.dtv.interactivetvutil.logservice.api.ILogService");
                    String _arg01 = data.readString();
                    Map _result = this.queryEvents(_arg01);
                    // The reply holds the no-exception marker first and then the map, the order in
                    // which the proxy reads them back.
                    reply.writeNoException();
                    reply.writeMap(_result);
                    return true;
                case 3:
                    data.enforceInterface("com.draratro.dtv.interactivetvutil.logservice.api.ILogService");
                    String _result1 = this.getSessionId();
                    reply.writeNoException();
                    // A null session id is written as a null string, which the proxy's readString
                    // returns as null.
                    reply.writeString(_result1);
                    return true;
                case 4:
                    data.enforceInterface("com.draratro.dtv.interactivetvutil.logservice.api.ILogService");
                    // One loader resolves the values of both maps and the list, which are read in
                    // the proxy's write order: device, host, events.
                    ClassLoader cl = this.getClass().getClassLoader();
                    HashMap _arg1 = data.readHashMap(cl);
                    HashMap _arg2 = data.readHashMap(cl);
                    ArrayList _arg3 = data.readArrayList(cl);
                    this.logSessionData(_arg1, _arg2, _arg3);
                    reply.writeNoException();
                    return true;
                // Answers a descriptor query with the descriptor string and no token check.
                case 1598968902:
                    reply.writeString("com.draratro.dtv.interactivetvutil.logservice.api.ILogService");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static class LogServiceProxy implements LogService {
            /**
             * Remote binder that every proxy call transacts on.
             */
            public IBinder mRemote;
            /**
             * Static, so one fallback serves all proxies in the process.
             */
            public static LogService sDefaultImpl;

            public LogServiceProxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.draratro.dtv.interactivetvutil.logservice.api.ILogService";
            }

            @Override
            public void logEvent(Map metrics) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.draratro.dtv.interactivetvutil.logservice.api.ILogService");
                    _data.writeMap(metrics);
                    // A two-way transaction; the fallback runs only when transact returns false
                    // and one is set, and otherwise readException rethrows what the service wrote.
                    if (!this.mRemote.transact(1, _data, _reply, 0) && LogServiceStub.getDefaultImpl() != null) {
                        LogServiceStub.getDefaultImpl().logEvent(metrics);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Map queryEvents(String appUrl) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                Map events;
                try {
                    _data.writeInterfaceToken("com.draratro.dtv.interactivetvutil.logservice.api.ILogService");
                    _data.writeString(appUrl);
                    // Here the reading path comes first: if the call was delivered, or no fallback
                    // is set, the reply is read; otherwise the fallback's answer is returned.
                    if (this.mRemote.transact(2, _data, _reply, 0) || LogServiceStub.getDefaultImpl() == null) {
                        _reply.readException();
                        // Map values are resolved with this class's loader; the result is null if
                        // the service wrote a null map.
                        events = _reply.readHashMap(this.getClass().getClassLoader());
                        return events;
                    }

                    events = LogServiceStub.getDefaultImpl().queryEvents(appUrl);
                } finally {
                    // Recycling in finally also runs on the early return, so the parcels are freed
                    // on every path.
                    _reply.recycle();
                    _data.recycle();
                }

                return events;
            }

            @Override
            public String getSessionId() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                String sessionId;
                try {
                    _data.writeInterfaceToken("com.draratro.dtv.interactivetvutil.logservice.api.ILogService");
                    // Same ordering as queryEvents: the reply is read unless the call failed and a
                    // fallback exists.
                    if (this.mRemote.transact(3, _data, _reply, 0) || LogServiceStub.getDefaultImpl() == null) {
                        _reply.readException();
                        sessionId = _reply.readString();
                        return sessionId;
                    }

                    sessionId = LogServiceStub.getDefaultImpl().getSessionId();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return sessionId;
            }

            @Override
            public void logSessionData(Map deviceInfo, Map hostInfo, List eventsList) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.draratro.dtv.interactivetvutil.logservice.api.ILogService");
                    _data.writeMap(deviceInfo);
                    _data.writeMap(hostInfo);
                    _data.writeList(eventsList);
                    // Arguments go out as device map, host map, then list, and the stub reads them
                    // in that order.
                    if (!this.mRemote.transact(4, _data, _reply, 0) && LogServiceStub.getDefaultImpl() != null) {
                        LogServiceStub.getDefaultImpl().logSessionData(deviceInfo, hostInfo, eventsList);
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
         * Accepts the fallback once; any later call throws IllegalStateException, and null while
         * unset returns false without storing anything.
         */
        public static boolean setDefaultImpl(LogService iinterface) {
            if (LogServiceStub.LogServiceProxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (iinterface != null) {
                LogServiceStub.LogServiceProxy.sDefaultImpl = iinterface;
                return true;
            } else {
                return false;
            }
        }

        public static LogService getDefaultImpl() {
            return LogServiceStub.LogServiceProxy.sDefaultImpl;
        }
    }

    /**
     * Fallback that ignores both log calls and returns null for queryEvents and getSessionId.
     */
    public static class LogServiceDefaultImpl implements LogService {
        public LogServiceDefaultImpl() {
        }

        @Override
        public void logEvent(Map metrics) throws RemoteException {
        }

        @Override
        public Map queryEvents(String appUrl) throws RemoteException {
            return null;
        }

        @Override
        public String getSessionId() throws RemoteException {
            return null;
        }

        @Override
        public void logSessionData(Map deviceInfo, Map hostInfo, List eventsList) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
