// Stand-in for the OpenVPN engine service ("open"), bound by the app through IOpenVService.
package vpn.engine;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import vpn.heartbeat.aidl.IOpenVService;
import vpn.heartbeat.aidl.IOpenVServiceCallback;

public class OpenVService extends Service {
    private final EngineState engine = new EngineState();
    private String profileName = "";
    /** The server address that the app handed the engine. */
    public String serverAddress = "";

    private final IOpenVService.ServiceStub binder = new IOpenVService.ServiceStub() {
        @Override public void registerCallback(IOpenVServiceCallback callback) { engine.register(callback); }
        @Override public void unregisterCallback(IOpenVServiceCallback callback) { engine.unregister(callback); }
        @Override public int getState() { return engine.getState(); }
        @Override public String getCurrentProfile() { return profileName; }
        @Override public boolean protect(int socket) { return true; }
        @Override public void setVerbose(boolean enable) { }
        @Override public boolean setAutoReconnect(boolean enable) { return true; }
        @Override public void setProfileName(String name) { profileName = name; }
        @Override public boolean allowApp(String pkg) { return true; }
        @Override public void setServerAddress(String addr) { serverAddress = addr; }
        @Override public void startVpn() { engine.start(); }
        @Override public void stopVpn() { engine.stop(); }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
