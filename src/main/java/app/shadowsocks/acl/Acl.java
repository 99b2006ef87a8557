package app.shadowsocks.acl;

import com.free.vpn.proxy.hotspot.snapvpn.base.App;

import java.io.File;

public final class Acl {
    // The ACL file of a route, e.g. "route" -> <noBackupFilesDir>/route.acl
    public static File getFile(String id) {
        return new File(App.Companion.getDeviceContext().getNoBackupFilesDir(), id + ".acl");
    }
}
