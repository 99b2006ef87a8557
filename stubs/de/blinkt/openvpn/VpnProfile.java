// Stand-in for the OpenVPN for Android library's VpnProfile (not on Maven Central): a client profile that the quality check fills with the chosen server.
package de.blinkt.openvpn;

import app.vpn.ConnectCallback;

public class VpnProfile implements ConnectCallback {
    public String mName;
    public String mServerName;
    public String mServerPort = "1194";
    public boolean mUseUdp = true;
    public String mUsername;
    public String mPassword;

    public VpnProfile(String name) {
        mName = name;
    }

    @Override
    public void onServerReady(boolean isUdp, String city, String user, String pwd, String ip, String port) {
        mUseUdp = isUdp;
        mName = city;
        mUsername = user;
        mPassword = pwd;
        mServerName = ip;
        mServerPort = port;
    }

    @Override
    public String toString() {
        return mName;
    }
}
