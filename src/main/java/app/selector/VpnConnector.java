/*
 * Keeps one ServiceConnection per engine mode. Once a service connects, its binder is wrapped in
 * the matching AIDL interface, published to ServerSelector, and given a per-mode callback that is
 * created once and reused. Engine events arrive on a binder thread and are posted to the handler,
 * where dispatch updates ServerSelector's state before telling the listener. The listener is
 * replaced on every bind, so only the most recent caller hears events.
 */
package app.selector;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;

import vpn.heartbeat.VpnEventListener;
import vpn.heartbeat.VpnStatus;
import vpn.heartbeat.aidl.IOpenVService;
import vpn.heartbeat.aidl.IOpenVServiceCallback;
import vpn.heartbeat.aidl.IVpnStateService;

/**
 * Binds the engine services ("open" = OpenVPN, "ss" = shadowsocks), registers a callback with
 * each and hands every state event to the listener as VpnStatus on the given Handler.
 * Unbinding leaves the callback with the engine, so that a running engine's later state changes
 * still arrive; rebinding registers the same callback object again.
 */
public final class VpnConnector {
    private final Handler handler;
    private final Map<String, ServiceConnection> connections = new HashMap<>();
    private final Map<String, IOpenVServiceCallback> callbacks = new HashMap<>();
    private volatile VpnEventListener listener;
    private volatile IInterface bound;

    public VpnConnector(Handler handler) {
        this.handler = handler;
    }

    public IInterface boundService() {
        return bound;
    }

    public void bind(Context ctx, final String mode, VpnEventListener eventListener) {
        // Set before the early return, so a repeated bind of the same mode still redirects later
        // events to the new listener.
        listener = eventListener;
        Context app = ctx.getApplicationContext();
        // A mode that is already bound is not bound again; the caller only gets the known service,
        // if it has connected yet.
        if (connections.containsKey(mode)) {
            final IInterface service = ServerSelector.engine(mode);
            if (service != null) handler.post(() -> listener.onServiceBound(service));
            return;
        }
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                final IInterface service = "ss".equals(mode)
                        ? IVpnStateService.Stub.asInterface(binder)
                        : IOpenVService.ServiceStub.asInterface(binder);
                if (service == null) return;
                bound = service;
                ServerSelector.attach(mode, service);
                try {
                    // The Stub or ServiceStub choice above decides which registerCallback applies;
                    // a failed registration is ignored and the service is still reported as bound.
                    if (service instanceof IVpnStateService) {
                        ((IVpnStateService) service).registerCallback(callback(mode));
                    } else {
                        ((IOpenVService) service).registerCallback(callback(mode));
                    }
                } catch (RemoteException ignored) {
                }
                handler.post(() -> listener.onServiceBound(service));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // The engine went away while bound (not an unbind of ours).
                if (connections.get(mode) != this) return;
                ServerSelector.attach(mode, null);
                bound = null;
            }
        };
        connections.put(mode, connection);
        Intent intent = new Intent().setClassName(app.getPackageName(),
                "ss".equals(mode) ? "vpn.engine.SsVpnService" : "vpn.engine.OpenVService");
        // When bindService returns false, no connection callback will come, so the entry is
        // dropped and a later bind can retry.
        if (!app.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            connections.remove(mode);
        }
    }

    public void unbind(Context ctx, String mode) {
        ServiceConnection connection = connections.remove(mode);
        if (connection == null) return;
        ctx.getApplicationContext().unbindService(connection);
        IInterface left = null;
        // bound becomes the service of whichever remaining mode the loop visits last, or null when
        // no mode remains or that mode has not connected.
        for (String other : connections.keySet()) left = ServerSelector.engine(other);
        bound = left;
    }

    /**
     * Creates one callback per mode on first use and returns that same object on later calls, so a
     * rebind registers the identical stub with the engine.
     */
    private synchronized IOpenVServiceCallback callback(String mode) {
        IOpenVServiceCallback cb = callbacks.get(mode);
        if (cb == null) {
            cb = new IOpenVServiceCallback.CallbackStub() {
                @Override
                public void onEvent(int eventCode, String state, String detail) {
                    VpnStatus[] all = VpnStatus.values();
                    // The event code indexes VpnStatus in declaration order: code 0 maps to the
                    // first constant, and a negative code or one equal to the count is ignored.
                    if (eventCode < 0 || eventCode >= all.length) return;
                    final VpnStatus status = all[eventCode];
                    handler.post(() -> dispatch(status, detail, state));
                }
            };
            callbacks.put(mode, cb);
        }
        return cb;
    }

    private void dispatch(VpnStatus status, String reason, String rawStatus) {
        ServerSelector.updateState(status);
        // Read once into a local so that a bind on another thread cannot swap the listener partway
        // through one dispatch.
        VpnEventListener l = listener;
        if (l == null) return;
        l.onStateChanged(status, reason, rawStatus);
        // Other statuses, Idle among them, reach only onStateChanged.
        switch (status) {
            case Connecting:
                l.onConnecting();
                break;
            case Connected:
                l.onConnected();
                break;
            case Stopping:
                l.onStopping();
                break;
            case Stopped:
                l.onStopped();
                break;
            default:
                break;
        }
    }
}
