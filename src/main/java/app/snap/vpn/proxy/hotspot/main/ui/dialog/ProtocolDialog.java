package app.snap.vpn.proxy.hotspot.main.ui.dialog;

import android.content.Context;

import com.free.vpn.proxy.hotspot.snapvpn.R;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;

/**
 * Asks before the protocol changes on a live connection. It shows itself when built; the caller
 * fills the text and wires the buttons.
 */
public class ProtocolDialog extends BasePopupView {
    public ProtocolDialog(Context context) {
        super(context);
        new XPopup.Builder(context).dismissOnTouchOutside(false).asCustom(this).show();
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.dialog_protocol;
    }

    public void dismissDialog() {
        dismiss();
    }
}
