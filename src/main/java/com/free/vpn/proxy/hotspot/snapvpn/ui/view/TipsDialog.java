package com.free.vpn.proxy.hotspot.snapvpn.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.free.vpn.proxy.hotspot.snapvpn.R;
import com.lxj.xpopup.core.BasePopupView;

/**
 * A title, a message, an optional icon and remark, and an OK button that closes it.
 */
public class TipsDialog extends BasePopupView {
    public TipsDialog(Context context) {
        super(context);
        findViewById(R.id.tv_tips_ok).setOnClickListener(v -> dismiss());
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.dialog_tips;
    }

    // icon: a drawable, 0 for none
    public void setData(String title, String content, int icon) {
        setContent(this, title, content, icon, null, 8, null);
    }

    public void setTips(String title, String content, int icon) {
        setData(title, content, icon);
    }

    // The default-argument form: mask bit 4 leaves out the icon, bit 8 the remark.
    public static void setContent(TipsDialog dialog, String title, String content, int icon, String remark, int mask, Object unused) {
        if ((mask & 4) != 0) icon = 0;
        if ((mask & 8) != 0) remark = null;
        ((TextView) dialog.findViewById(R.id.tv_tips_title)).setText(title);
        ((TextView) dialog.findViewById(R.id.tv_tips_content)).setText(content);
        ImageView iconView = dialog.findViewById(R.id.img_tips_icon);
        iconView.setVisibility(icon == 0 ? View.GONE : View.VISIBLE);
        if (icon != 0) iconView.setImageResource(icon);
        TextView remarkView = dialog.findViewById(R.id.tv_tips_remark);
        remarkView.setVisibility(TextUtils.isEmpty(remark) ? View.GONE : View.VISIBLE);
        remarkView.setText(remark);
    }
}
