/*
 * Callers fill the popup through setData or setTips, which do the same thing. Both pass no remark,
 * so through these entry points the remark view is always hidden and only the icon varies.
 */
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
        setContent(title, content, icon, null);
    }

    public void setTips(String title, String content, int icon) {
        setData(title, content, icon);
    }

    private void setContent(String title, String content, int icon, String remark) {
        ((TextView) findViewById(R.id.tv_tips_title)).setText(title);
        ((TextView) findViewById(R.id.tv_tips_content)).setText(content);
        ImageView iconView = findViewById(R.id.img_tips_icon);
        // An icon of 0 hides the view and leaves its old image in place, while any other value
        // shows it with that drawable. For example, setData("Title", "Text", 0) shows the title
        // and text only.
        iconView.setVisibility(icon == 0 ? View.GONE : View.VISIBLE);
        if (icon != 0) iconView.setImageResource(icon);
        TextView remarkView = findViewById(R.id.tv_tips_remark);
        // TextUtils.isEmpty treats null and "" alike, so a null remark hides the view.
        remarkView.setVisibility(TextUtils.isEmpty(remark) ? View.GONE : View.VISIBLE);
        remarkView.setText(remark);
    }
}
