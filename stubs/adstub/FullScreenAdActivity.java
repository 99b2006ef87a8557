// Shared base of the ad SDK stand-ins' full-screen pages: the ad's text (a tap on it is a click) and a close button.
package adstub;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class FullScreenAdActivity extends Activity {
    /** The ad a page shows and reports to. */
    public interface Content {
        String text();

        void shown();

        void clicked();

        void closed();
    }

    private static Content pending;
    private Content ad;

    public static void show(Context context, Class<? extends FullScreenAdActivity> page, Content ad) {
        pending = ad;
        Intent intent = new Intent(context, page);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ad = pending;
        pending = null;
        if (ad == null) {
            finish();
            return;
        }
        // Only the ad's text and a Close button are shown. closed() comes from onDestroy, so it
        // fires however the page ends, and a second show() before onCreate replaces the first
        // pending ad.
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(this);
        text.setText(ad.text());
        text.setOnClickListener(v -> ad.clicked());
        Button close = new Button(this);
        close.setText("Close");
        close.setOnClickListener(v -> finish());
        root.addView(text);
        root.addView(close);
        setContentView(root);
        ad.shown();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (ad != null) ad.closed();
    }
}
