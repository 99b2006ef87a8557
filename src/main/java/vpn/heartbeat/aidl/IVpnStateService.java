/*
 * Defines a Binder contract with four calls: read the state, register a callback, start and stop.
 * Stub is the service side: onTransact checks the interface token and sends each transaction code
 * to the matching local method, writing a no-exception marker before any result. Proxy is the
 * client side: it writes the same token, sends the code synchronously, then reads the exception
 * marker and, for getState, the int. asInterface chooses between the two, returning the local
 * object when the binder lives in this process.
 */
package vpn.heartbeat.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface to the shadowsocks engine service ("ss"). The state is a VpnStatus ordinal;
 * state changes come back through the same IOpenVServiceCallback as the OpenVPN engine's.
 */
public interface IVpnStateService extends IInterface {
    int getState() throws RemoteException;

    void registerCallback(IOpenVServiceCallback callback) throws RemoteException;

    void startVpn() throws RemoteException;

    void stopVpn() throws RemoteException;

    abstract class Stub extends Binder implements IVpnStateService {
        /**
         * Both ends must use the same descriptor: enforceInterface rejects a parcel whose token
         * differs, and queryLocalInterface matches on it.
         */
        private static final String DESCRIPTOR = "com.vpn.basecore.aidl.IVpnStateService";
        /**
         * These codes are part of the wire contract, so the proxy and the remote stub must agree
         * on each value; renumbering one side only would send calls to the wrong method.
         */
        static final int TRANSACTION_getState = 1;
        static final int TRANSACTION_registerCallback = 3;
        static final int TRANSACTION_startVpn = 11;
        static final int TRANSACTION_stopVpn = 12;

        public Stub() {
            // Registering under DESCRIPTOR lets asInterface, called in the same process, hand back
            // this object directly, with no parceling.
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * A null binder gives null. A binder from this process gives the stub itself, and a remote
         * one is wrapped in a Proxy that parcels each call.
         */
        public static IVpnStateService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IVpnStateService) {
                return (IVpnStateService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // INTERFACE_TRANSACTION is answered with the descriptor, so a caller can check
                // which interface the binder implements.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getState: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getState();
                    // The no-exception marker has to come before the result, because the proxy's
                    // readException consumes it before readInt.
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_registerCallback:
                    data.enforceInterface(DESCRIPTOR);
                    registerCallback(IOpenVServiceCallback.CallbackStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_startVpn:
                    data.enforceInterface(DESCRIPTOR);
                    startVpn();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_stopVpn:
                    data.enforceInterface(DESCRIPTOR);
                    stopVpn();
                    reply.writeNoException();
                    return true;
                default:
                    // Unknown codes go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IVpnStateService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Shared path for the three calls that return nothing. Only registerCallback writes a
             * payload after the token, and a null callback is sent as a null binder. The parcels
             * are recycled in finally, so a RemoteException from transact or readException does
             * not leak them.
             */
            private void call(int code, IOpenVServiceCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (code == TRANSACTION_registerCallback) {
                        data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    }
                    // Flags 0 makes the call synchronous, so reply is filled by the time transact
                    // returns.
                    remote.transact(code, data, reply, 0);
                    // readException rethrows an exception that the remote side wrote in place of
                    // the no-exception marker.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getState() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getState, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerCallback(IOpenVServiceCallback callback) throws RemoteException {
                call(TRANSACTION_registerCallback, callback);
            }

            @Override
            public void startVpn() throws RemoteException {
                call(TRANSACTION_startVpn, null);
            }

            @Override
            public void stopVpn() throws RemoteException {
                call(TRANSACTION_stopVpn, null);
            }
        }
    }
}
