/*
 * Lists apps with a selection toggle per row and saves the result through
 * ProxyAppsViewModel.updateUnProxyApps. onCreate shows a loading popup, binds the RecyclerView to
 * an AppAdapter, observes the view model's unProxyApps event and then calls loadApps; each
 * non-null list hides the popup and becomes the adapter's data. The AppInfo objects in that list
 * are shared state: row taps and the select-all icon flip their selected flags in place, and the
 * save button hands the same list back to the view model. Back presses set MainAdLoader's back-ad
 * flag before the default handling.
 */
package com.free.vpn.proxy.hotspot.snapvpn.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.peldevo.tomato.common.base.BaseActivity;
import app.util.ScreenUtils;
import com.free.vpn.proxy.hotspot.snapvpn.R;
import com.free.vpn.proxy.hotspot.snapvpn.ViewIds;
import app.ad.loader.AdLoader;
import com.free.vpn.proxy.hotspot.snapvpn.base.App;
import ad.mainloader.MainAdLoader;
import com.free.vpn.proxy.hotspot.snapvpn.ui.view.LoadingDialog;
import com.free.vpn.proxy.hotspot.snapvpn.ui.view.TipsDialog;
import app.proxy.model.ProxyAppsViewModel;
import app.proxy.model.ProxyAppsViewModel.AppInfo;
import app.selector.ServerSelector;
import com.lxj.xpopup.core.BasePopupView;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.SimpleCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class ProxySelectActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Lazily created map from view id to looked-up view, filled only by findCachedView.
     */
    public HashMap _$_findViewCache;
    /**
     * Starts true, so the first tap on the select-all icon flips it to false and deselects every
     * row.
     */
    public boolean allSelected = true;
    public final ProxySelectActivity.AppAdapter adapter = new ProxySelectActivity.AppAdapter(this);
    /**
     * Assigned in onCreate; the save branch of onClick dereferences it, so a save click must not
     * arrive before onCreate.
     */
    public ProxyAppsViewModel proxyAppModel;

    /**
     * Null until the first showLoading(true), then reused for every later show and dismiss.
     */
    public LoadingDialog loadingDialog;

    /**
     * With show false it only dismisses an existing popup and never builds one; with true it
     * builds the popup once and shows it.
     */
    public final void showLoading(boolean show) {
        if (!show) {
            BasePopupView basePopupView = loadingDialog;
            if (basePopupView != null) {
                basePopupView.dismiss();
                return;
            }
            return;
        }
        if (loadingDialog == null) {
            XPopup.Builder popupBuilderOptions = new XPopup.Builder(this);
            popupBuilderOptions.dismissOnTouchOutside(false);
            popupBuilderOptions.setPopupCallback(new SimpleCallback() {
                @Override
                public boolean onBackPressed(BasePopupView view) {
                    ProxySelectActivity.this.finish();
                    return true;
                }
            });
            LoadingDialog dialog = new LoadingDialog(this);
            popupBuilderOptions.asCustom(dialog);
            loadingDialog = dialog;
        }
        BasePopupView basePopupView3 = loadingDialog;
        if (basePopupView3 != null) {
            basePopupView3.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Set before super so the flag is already on when the default handling finishes the
        // activity.
        MainAdLoader.Companion.setBackAdFlag(true);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // A null view leaves id at 0, which matches none of the non-zero resource ids, so the
        // click does nothing.
        int id = 0;
        if (view != null) {
            id = view.getId();
        }
        // btn_back goes to onBackPressed, img_proxy_all toggles all rows and btn_save stores the
        // selection; any other id is ignored.
        if (id == 0 || id != R.id.btn_back) {
            if (id == 0 || id != R.id.img_proxy_all) {
                if (id == R.id.btn_save) {
                    // Passes the adapter's live list, whose flags were changed by row taps and
                    // selectAll.
                    proxyAppModel.updateUnProxyApps(adapter.getApps());
                    // While connected the change only applies after reconnecting, so tell the user first
                    if (ServerSelector.INSTANCE.isConnected()) {
                        XPopup.Builder popupBuilderOptions = new XPopup.Builder(this);
                        popupBuilderOptions.dismissOnTouchOutside(false);
                        popupBuilderOptions.dismissOnBackPressed(true);
                        popupBuilderOptions.setPopupCallback(new SimpleCallback() {
                            @Override
                            public void onDismiss(BasePopupView view) {
                                ProxySelectActivity.this.finish();
                            }
                        });
                        TipsDialog tipsDialog = new TipsDialog(this);
                        popupBuilderOptions.asCustom(tipsDialog);
                        tipsDialog.setData(getString(R.string.notice), getString(R.string.proxy_when_connected_remind), 0);
                        tipsDialog.show();
                        return;
                    }
                    // Not connected: nothing to warn about, so leave right after saving.
                    finish();
                }
            } else {
                // Flip first, then make the header icon and every row match the new value.
                this.allSelected = !this.allSelected;
                ((ImageView) findCachedView(ViewIds.img_proxy_all)).setImageResource(this.allSelected ? R.drawable.icon_selected : R.drawable.icon_unselected);
                this.adapter.selectAll(this.allSelected);
            }
        } else {
            onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        AdLoader.INSTANCE.preloadIfMissing("home_back_ad");
        // Stays up until the observer receives a non-null list; a back press meanwhile finishes
        // the screen.
        showLoading(true);
        RecyclerView recyclerView = (RecyclerView) findCachedView(ViewIds.recycler_content);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(this.adapter);
        // Scoped to this activity, so the same instance survives configuration changes.
        proxyAppModel = new ViewModelProvider(
                this).get(ProxyAppsViewModel.class);
        // Observed with the activity as lifecycle owner, so updates are delivered only while it is
        // active.
        proxyAppModel.getUnProxyAppsEvent().observe(this, new Observer<ArrayList<AppInfo>>() {
            @Override
            public void onChanged(ArrayList<AppInfo> list) {
                // A null list is skipped, leaving the loading popup showing.
                if (list == null) {
                    return;
                }
                showLoading(false);
                // The adapter keeps this list object itself, so later flag changes and the save
                // act on it.
                adapter.setApps(list);
                adapter.notifyDataSetChanged();
            }
        });
        proxyAppModel.loadApps();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_proxy_apps;
    }

    /**
     * Each id is looked up once and cached; a null result is stored too, but since get then
     * returns null it is looked up again on every call.
     */
    public View findCachedView(int viewId) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(viewId));
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(viewId);
        this._$_findViewCache.put(Integer.valueOf(viewId), findViewById);
        return findViewById;
    }

    /**
     * One row per AppInfo with logo, name and selection icon; selection lives in AppInfo rather
     * than in the holder, so recycled rows redraw correctly on bind.
     */
    public final class AppAdapter extends RecyclerView.Adapter<ProxySelectActivity.AppViewHolder> {
        public final Context context;
        public final RequestOptions requestOptions;

        public ArrayList<AppInfo> apps;

        public AppAdapter(Context context) {
            this.context = context;
            apps = new ArrayList<AppInfo>();
            // The 10 dp corner radius is converted to pixels once, using the App context rather
            // than the one passed in.
            requestOptions = RequestOptions.bitmapTransform(new RoundedCorners(ScreenUtils.dpToPx(App.Companion.getContext(), 10)));
        }

        /**
         * Only swaps the icon; the caller is responsible for the AppInfo flag.
         */
        public final void setItemSelected(ProxySelectActivity.AppViewHolder viewHolder, boolean selected) {
            viewHolder.getIvSelect().setImageResource(selected ? R.drawable.icon_selected : R.drawable.icon_unselected);
        }

        /**
         * Sets every flag, then redraws all rows; on an empty list it only triggers a refresh.
         */
        public final void selectAll(boolean selected) {
            Iterator it = this.apps.iterator();
            while (it.hasNext()) {
                ((AppInfo) it.next()).setSelected(selected);
            }
            notifyDataSetChanged();
        }

        /**
         * Returns the live list, not a copy; edits through it change what the adapter shows.
         */
        public final ArrayList<AppInfo> getApps() {
            return this.apps;
        }

        @Override
        public void onBindViewHolder(final ProxySelectActivity.AppViewHolder holder, int position) {
            // Each bind attaches a new click listener that captures this AppInfo, so a recycled
            // holder toggles the item it now shows.
            final AppInfo appInfo = this.apps.get(position);
            Glide.with(this.context).load(appInfo.getLogoDrawable()).apply(this.requestOptions).into(holder.getIvLogo());
            holder.getTvAppName().setText(appInfo.getAppName());
            setItemSelected(holder, appInfo.isSelected());
            holder.getIvSelect().setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Flips the model flag and refreshes only this row's icon instead of rebinding
                    // the row.
                    appInfo.setSelected(!appInfo.isSelected());
                    setItemSelected(holder, appInfo.isSelected());
                }
            });
        }

        @Override
        public ProxySelectActivity.AppViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Inflated with attach false because RecyclerView adds the row itself; the parent only
            // supplies layout params.
            View inflate = LayoutInflater.from(this.context).inflate(R.layout.layout_proxy_app, viewGroup, false);
            return new AppViewHolder(inflate);
        }

        /**
         * Does not notify; the caller must call notifyDataSetChanged, as the observer in onCreate
         * does.
         */
        public final void setApps(ArrayList<AppInfo> arrayList) {
            this.apps = arrayList;
        }

        @Override
        public int getItemCount() {
            return this.apps.size();
        }
    }

    /**
     * Finds the three child views once at creation so binding does not search the row again.
     */
    public final class AppViewHolder extends RecyclerView.ViewHolder {
        public final ImageView ivLogo;
        public final ImageView ivSelect;
        public final TextView tvAppName;

        public AppViewHolder(View view) {
            super(view);
            this.ivLogo = view.findViewById(R.id.img_logo);
            this.ivSelect = view.findViewById(R.id.img_select);
            this.tvAppName = view.findViewById(R.id.tv_app_name);
        }

        public final ImageView getIvLogo() {
            return this.ivLogo;
        }

        public final ImageView getIvSelect() {
            return this.ivSelect;
        }

        public final TextView getTvAppName() {
            return this.tvAppName;
        }
    }
}
