/*
 * Defines the cross-process interface to a VPN engine service together with its Binder plumbing.
 * ServiceStub is the service-side base: onTransact checks the interface token, unpacks the
 * arguments in the order the proxy writes them, calls the abstract method and writes the result.
 * ServiceProxy is the client side: each method packs its arguments into a Parcel, calls transact
 * with the matching code and reads the reply. asInterface chooses between the two, so callers in
 * the service's own process get the object directly with no marshalling.
 */
package vpn.heartbeat.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IOpenVService extends IInterface {
    void registerCallback(IOpenVServiceCallback callback) throws RemoteException;

    void unregisterCallback(IOpenVServiceCallback callback) throws RemoteException;

    /**
     * Each method below may throw RemoteException when it is reached through the proxy and the
     * transaction fails, for example because the remote process has died.
     */
    int getState() throws RemoteException;

    String getCurrentProfile() throws RemoteException;

    /**
     * The boolean result crosses the process boundary as an int, 1 for true and 0 for false.
     */
    boolean protect(int socket) throws RemoteException;

    void setVerbose(boolean enable) throws RemoteException;

    boolean setAutoReconnect(boolean enable) throws RemoteException;

    void setProfileName(String name) throws RemoteException;

    boolean allowApp(String pkg) throws RemoteException;

    void setServerAddress(String addr) throws RemoteException;

    // Start and stop the engine's tunnel (the app's ServerSelector.reconnect/stop).
    void startVpn() throws RemoteException;

    void stopVpn() throws RemoteException;

    /**
     * Subclasses implement the service methods. An instance is both the Binder handed out by the
     * service and the local object that asInterface finds.
     */
    public static abstract class ServiceStub extends Binder implements IOpenVService {
        /**
         * This interface token is written by the proxy and checked by enforceInterface on each
         * call. Both sides must use the same string, or the call fails with a SecurityException.
         */
        private static final String DESCRIPTOR = "com.vpn.basecore.aidl.IOpenVService";
        /**
         * Transaction codes must match on both sides of the connection. 1 is the first user code
         * Binder allows, and changing a number breaks clients built against the old numbering.
         */
        static final int TRANSACTION_allowApp = 9;
        static final int TRANSACTION_getCurrentProfile = 2;
        static final int TRANSACTION_getState = 1;
        static final int TRANSACTION_protect = 5;
        static final int TRANSACTION_registerCallback = 3;
        static final int TRANSACTION_setAutoReconnect = 7;
        static final int TRANSACTION_setProfileName = 8;
        static final int TRANSACTION_setServerAddress = 10;
        static final int TRANSACTION_setVerbose = 6;
        static final int TRANSACTION_unregisterCallback = 4;
        static final int TRANSACTION_startVpn = 11;
        static final int TRANSACTION_stopVpn = 12;

        public ServiceStub() {
            super();
            // Registering this object under DESCRIPTOR is what lets queryLocalInterface return it
            // to callers in the same process.
            this.attachInterface(ServiceStub.this, DESCRIPTOR);
        }

        /**
         * Return the binder object from the target Service for redistribution to
         * other processes.
         *
         * @return Value to return from {@link Service#onBind(Intent)}.
         */
        @Override
        public IBinder asBinder() {
            // Returns this stub, so the same object serves as both the Binder and the IInterface.
            return ServiceStub.this;
        }

        /**
         * A null binder gives null. A binder from this process yields the stub itself, and any
         * other binder is wrapped in a new ServiceProxy.
         */
        public static IOpenVService asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // The instanceof check guards against a different interface registered under the same
            // descriptor.
            if (((iin != null) && (iin instanceof IOpenVService))) {
                return (IOpenVService) iin;
            }
            return new ServiceStub.ServiceProxy(obj);
        }

        /**
         * Returns the static fallback that proxies use when transact returns false. It is null
         * unless something sets ServiceProxy.defaultImpl.
         */
        public static IOpenVService getDefaultImpl() {
            return ServiceStub.ServiceProxy.defaultImpl;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers Binder's interface-descriptor query without a token check.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                // Every case below follows the same order: enforce the token, read the arguments,
                // call the method, write no-exception and then any result, and return true to mark
                // the code as handled.
                case TRANSACTION_getState: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getState();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getCurrentProfile: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getCurrentProfile();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_registerCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    IOpenVServiceCallback _arg0;
                    // The callback arrives as a binder, and asInterface turns it into a direct
                    // object if it lives in this process, otherwise into a CallbackProxy.
                    _arg0 = IOpenVServiceCallback.CallbackStub.asInterface(data.readStrongBinder());
                    this.registerCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    IOpenVServiceCallback _arg0;
                    _arg0 = IOpenVServiceCallback.CallbackStub.asInterface(data.readStrongBinder());
                    // Nothing is written to the reply, which matches the proxy's one-way send.
                    this.unregisterCallback(_arg0);
                    return true;
                }
                case TRANSACTION_protect: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    boolean _result = this.protect(_arg0);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? 1 : 0));
                    return true;
                }
                case TRANSACTION_setVerbose: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0;
                    // Any non-zero int is read as true, and the proxy only ever writes 1 or 0.
                    _arg0 = (0 != data.readInt());
                    this.setVerbose(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setAutoReconnect: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0;
                    _arg0 = (0 != data.readInt());
                    boolean _result = this.setAutoReconnect(_arg0);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? 1 : 0));
                    return true;
                }
                case TRANSACTION_setProfileName: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    // readString yields null if the proxy wrote null.
                    _arg0 = data.readString();
                    this.setProfileName(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_allowApp: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    boolean _result = this.allowApp(_arg0);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? 1 : 0));
                    return true;
                }
                case TRANSACTION_setServerAddress: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    this.setServerAddress(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_startVpn:
                // Both codes share one block that picks the method by code. Neither takes
                // arguments nor returns a value.
                case TRANSACTION_stopVpn: {
                    data.enforceInterface(DESCRIPTOR);
                    if (code == TRANSACTION_startVpn) this.startVpn(); else this.stopVpn();
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Unknown codes go to Binder's default handling, which returns false for them.
                    // That makes a proxy's transact report failure and use the default
                    // implementation if one is set.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Client-side implementation that forwards every call to the remote binder, created by
         * asInterface for binders from another process.
         */
        public static class ServiceProxy implements IOpenVService {
            /**
             * This field is shared by all proxies. When it is set, calls whose transact returns
             * false are redirected to it instead of reading the reply.
             */
            public static IOpenVService defaultImpl;
            public IBinder remote;

            @Override
            public void startVpn() throws RemoteException {
                transactVoid(TRANSACTION_startVpn);
            }

            @Override
            public void stopVpn() throws RemoteException {
                transactVoid(TRANSACTION_stopVpn);
            }

            /**
             * Shared by startVpn and stopVpn, this sends only the token and rethrows any exception
             * the service wrote into the reply. Both parcels are recycled in finally, even when
             * transact or readException throws.
             */
            private void transactVoid(int code) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make the call synchronous, so this blocks until the service returns.
                    ServiceProxy.this.remote.transact(code, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public ServiceProxy(IBinder remote) {
                // The binder is kept as is: every method of this proxy sends through it, and
                // asBinder returns it.
                this.remote = remote;
            }

            @Override
            public void unregisterCallback(IOpenVServiceCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(((callback != null)) ? (callback.asBinder()) : (null));
                    // FLAG_ONEWAY returns without waiting for the service, so there is no reply
                    // parcel and no remote exception can be read.
                    boolean _status = ServiceProxy.this.remote.transact(TRANSACTION_unregisterCallback, _data, null, IBinder.FLAG_ONEWAY);
                    if ((!_status && (null != getDefaultImpl()))) {
                        getDefaultImpl().unregisterCallback(callback);
                        return;
                    }
                    return;
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return ServiceProxy.this.remote;
            }

            @Override
            public int getState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A false status means the remote did not handle the code. In that case the
                    // default implementation answers if one is set; otherwise the reply is read as
                    // usual.
                    boolean _status = ServiceProxy.this.remote.transact(TRANSACTION_getState, _data, _reply, 0);
                    if ((!_status && (null != getDefaultImpl()))) {
                        return getDefaultImpl().getState();
                    }
                    // readException rethrows an exception the service reported, so the result is
                    // read only after a normal return.
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                // The value is returned after finally has recycled the parcels; it was copied out
                // before that.
                return _result;
            }

            @Override
            public void registerCallback(IOpenVServiceCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder, and the service side then receives
                    // null from asInterface.
                    _data.writeStrongBinder(((callback != null)) ? (callback.asBinder()) : (null));
                    boolean _status = ServiceProxy.this.remote.transact(TRANSACTION_registerCallback, _data, _reply, 0);
                    if ((!_status && (null != getDefaultImpl()))) {
                        getDefaultImpl().registerCallback(callback);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getCurrentProfile() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = ServiceProxy.this.remote.transact(TRANSACTION_getCurrentProfile, _data, _reply, 0);
                    if ((!_status && (null != getDefaultImpl()))) {
                        return getDefaultImpl().getCurrentProfile();
                    }
                    _reply.readException();
                    // This may be null when the service returned a null profile name.
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean protect(int socket) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The socket is sent as a plain int, and the reply int is decoded as true when
                    // it is non-zero.
                    _data.writeInt(socket);
                    boolean _status = ServiceProxy.this.remote.transact(TRANSACTION_protect, _data, _reply, 0);
                    if ((!_status && (null != getDefaultImpl()))) {
                        return getDefaultImpl().protect(socket);
                    }
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void setVerbose(boolean enable) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(((enable) ? (1) : (0)));
                    boolean _status = ServiceProxy.this.remote.transact(TRANSACTION_setVerbose, _data, _reply, 0);
                    if ((!_status && (null != getDefaultImpl()))) {
                        getDefaultImpl().setVerbose(enable);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean setAutoReconnect(boolean enable) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(((enable) ? (1) : (0)));
                    // This uses the same fallback as the other proxy methods: with a default
                    // implementation set, a false status returns its answer without touching the
                    // reply.
                    boolean _status = ServiceProxy.this.remote.transact(TRANSACTION_setAutoReconnect, _data, _reply, 0);
                    if ((!_status && (null != getDefaultImpl()))) {
                        return getDefaultImpl().setAutoReconnect(enable);
                    }
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void setProfileName(String name) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Strings, including null, are written with writeString and read back at the
                    // same position by the stub.
                    _data.writeString(name);
                    boolean _status = ServiceProxy.this.remote.transact(TRANSACTION_setProfileName, _data, _reply, 0);
                    if ((!_status && (null != getDefaultImpl()))) {
                        getDefaultImpl().setProfileName(name);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean allowApp(String pkg) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(pkg);
                    boolean _status = ServiceProxy.this.remote.transact(TRANSACTION_allowApp, _data, _reply, 0);
                    if ((!_status && (null != getDefaultImpl()))) {
                        return getDefaultImpl().allowApp(pkg);
                    }
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void setServerAddress(String addr) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(addr);
                    boolean _status = ServiceProxy.this.remote.transact(TRANSACTION_setServerAddress, _data, _reply, 0);
                    if ((!_status && (null != getDefaultImpl()))) {
                        getDefaultImpl().setServerAddress(addr);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
