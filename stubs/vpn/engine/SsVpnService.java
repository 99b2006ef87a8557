// Stand-in for the shadowsocks engine service ("ss"), bound by the app through IVpnStateService.
package vpn.engine;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import vpn.heartbeat.aidl.IOpenVServiceCallback;
import vpn.heartbeat.aidl.IVpnStateService;

public class SsVpnService extends Service {
    private final EngineState engine = new EngineState();

    private final IVpnStateService.Stub binder = new IVpnStateService.Stub() {
        @Override public int getState() { return engine.getState(); }
        @Override public void registerCallback(IOpenVServiceCallback callback) { engine.register(callback); }
        @Override public void startVpn() { engine.start(); }
        @Override public void stopVpn() { engine.stop(); }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
