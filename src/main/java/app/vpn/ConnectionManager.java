/*
 * Passes a callback to the engine registered as "open". Its string form becomes the profile name,
 * and for a VpnProfile its server name becomes the address.
 */
package app.vpn;

import android.os.IInterface;
import android.os.RemoteException;

import app.selector.ServerSelector;
import de.blinkt.openvpn.VpnProfile;
import vpn.heartbeat.aidl.IOpenVService;

/**
 * Hands the filled OpenVPN profile to the bound OpenVPN engine.
 */
public final class ConnectionManager {
    public static void register(ConnectCallback profile) {
        IInterface engine = ServerSelector.engine("open");
        // A null callback, or an engine of any other type, leaves the engine unchanged.
        if (profile == null || !(engine instanceof IOpenVService)) return;
        try {
            ((IOpenVService) engine).setProfileName(String.valueOf(profile));
            if (profile instanceof VpnProfile) ((IOpenVService) engine).setServerAddress(((VpnProfile) profile).mServerName);
        } catch (RemoteException ignored) {
        }
    }
}
