/*
 * A popup built from a version record. The constructor fills the texts, hides the later button for
 * update way 3, and sends the confirm tap to the store listing of this app's own package.
 */
package com.free.vpn.proxy.hotspot.snapvpn.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.free.vpn.proxy.hotspot.snapvpn.R;
import com.free.vpn.proxy.hotspot.snapvpn.helper.AppWhitelist;
import com.free.vpn.proxy.hotspot.snapvpn.http.entity.VersionInfoEntity;
import com.lxj.xpopup.core.BasePopupView;

/**
 * A new version: its title, notes and number, and a button to the store page. A forced update
 * (way 3) cannot be put off.
 */
public class UpgradeDialog extends BasePopupView {
    public UpgradeDialog(Context context, VersionInfoEntity info) {
        super(context);
        // With a null record the texts stay as the layout has them and the later button stays
        // visible.
        if (info != null) {
            ((TextView) findViewById(R.id.tv_upgrade_title)).setText(info.getTitle());
            ((TextView) findViewById(R.id.tv_upgrade_info)).setText(info.getInfo());
            ((TextView) findViewById(R.id.tv_upgrade_ver)).setText(info.getVer());
        }
        View later = findViewById(R.id.tv_upgrade_cancel);
        later.setVisibility(info != null && info.getUpdateWay() == 3 ? View.GONE : View.VISIBLE);
        later.setOnClickListener(v -> dismiss());
        // Confirm does not dismiss, so the dialog stays open after the store page opens.
        findViewById(R.id.tv_upgrade_confirm).setOnClickListener(v -> AppWhitelist.openStorePage(context.getPackageName()));
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.dialog_upgrade;
    }
}
