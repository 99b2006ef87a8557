package app.vpn.core;

import app.base.BaseApplication;

/**
 * The VPN app's Application base (App extends it).
 */
public class BaseVpnApplication extends BaseApplication {
}
