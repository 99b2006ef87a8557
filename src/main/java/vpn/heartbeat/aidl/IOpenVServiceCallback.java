/*
 * Defines the one-method callback that the VPN service uses to push events to clients, with the
 * same Binder stub and proxy pattern as the service interface. A client subclasses CallbackStub
 * and registers it. The service side obtains a CallbackProxy from asInterface and calls onEvent,
 * which marshals an int and two strings in that order and waits for the client's handler to
 * return.
 */
package vpn.heartbeat.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IOpenVServiceCallback extends IInterface {
    void onEvent(int eventCode, String state, String detail) throws RemoteException;

    abstract class CallbackStub extends Binder implements IOpenVServiceCallback {
        /**
         * This token is checked on every onEvent call and must match the string the proxy writes.
         */
        private static final String DESCRIPTOR = "com.vpn.basecore.aidl.IOpenVServiceCallback";

        static final int TRANSACTION_onEvent = 1;

        public CallbackStub() {
            super();
            this.attachInterface(CallbackStub.this, DESCRIPTOR);
        }

        /**
         * Return the binder object from the target Service for redistribution to
         * other processes.
         *
         * @return Value to return from {@link Service#onBind(Intent)}.
         */
        @Override
        public IBinder asBinder() {
            return CallbackStub.this;
        }

        /**
         * A null binder gives null. A binder from this process returns the stub directly, so
         * onEvent runs without marshalling; any other binder is wrapped in a CallbackProxy.
         */
        public static IOpenVServiceCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IOpenVServiceCallback))) {
                return (IOpenVServiceCallback) iin;
            }
            return new CallbackProxy(obj);
        }

        public static IOpenVServiceCallback getDefaultImpl() {
            return CallbackProxy.defaultImpl;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onEvent: {
                    data.enforceInterface(DESCRIPTOR);

                    // Java evaluates arguments left to right, so the int and the two strings are
                    // read in the order the proxy wrote them: event code, state, detail.
                    this.onEvent(data.readInt(), data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        public static class CallbackProxy implements IOpenVServiceCallback {
            /**
             * When this is set, it is used in place of the remote whenever transact returns false
             * for onEvent.
             */
            public static IOpenVServiceCallback defaultImpl;
            public IBinder remote;

            public CallbackProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return CallbackProxy.this.remote;
            }

            @Override
            public void onEvent(int eventCode, String state, String detail) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(eventCode);
                    _data.writeString(state);
                    _data.writeString(detail);

                    // Flags 0 make this synchronous: the caller blocks until the client's onEvent
                    // returns, and readException then rethrows anything the client reported.
                    boolean _status = CallbackProxy.this.remote.transact(TRANSACTION_onEvent, _data, _reply, 0);
                    if ((!_status && (null != getDefaultImpl()))) {
                        getDefaultImpl().onEvent(eventCode, state, detail);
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
