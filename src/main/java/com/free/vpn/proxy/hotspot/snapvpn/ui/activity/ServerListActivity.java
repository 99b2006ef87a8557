/*
 * Shows city servers and returns the chosen one to the caller as the "select_server" extra of an
 * OK result. setupViews builds the adapter and asks the ServerListPresenter to load servers; the
 * ServerListView methods here show loading, errors and the list, and showServers starts a speed
 * test whose callback hides the loading popup and redraws. Picks arrive as IndexedTask events with
 * code 4097 on the default EventBus, registered in onCreate and unregistered in onDestroy. Users
 * who are not VIP picking a VIP server that is not smart are sent to PurchaseActivity instead. The
 * speed test is stopped on back press and on destroy.
 */
package com.free.vpn.proxy.hotspot.snapvpn.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peldevo.tomato.common.base.BaseMvpActivity;
import com.free.vpn.proxy.hotspot.snapvpn.R;
import com.free.vpn.proxy.hotspot.snapvpn.ViewIds;
import app.ad.loader.AdLoader;
import com.free.vpn.proxy.hotspot.snapvpn.ads.control.VipManager;
import app.common.util.IndexedTask;
import com.free.vpn.proxy.hotspot.snapvpn.http.entity.CityServerEntity;
import app.repository.ServerRepository;
import app.view.ServerListView;
import app.presenter.ServerListPresenter;
import ad.mainloader.MainAdLoader;
import com.free.vpn.proxy.hotspot.snapvpn.ui.adapter.ServerAdapter;
import com.free.vpn.proxy.hotspot.snapvpn.ui.view.LoadingDialog;
import com.free.vpn.proxy.hotspot.snapvpn.ui.view.TipsDialog;
import com.lxj.xpopup.core.BasePopupView;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.SimpleCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.Unit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class ServerListActivity extends BaseMvpActivity<ServerRepository, ServerListView, ServerListPresenter> implements ServerListView {

    /**
     * Lazily created map from view id to looked-up view, filled only by findCachedView.
     */
    public HashMap _$_findViewCache;
    /**
     * Null until setupViews runs in onCreate; notifyDataChanged and the speed-test callback
     * dereference it.
     */
    public ServerAdapter serverAdapter;
    /**
     * Shared with the adapter: showServers clears and refills this same list, so the adapter shows
     * new rows after a notify.
     */
    public final ArrayList<CityServerEntity> servers = new ArrayList();
    /**
     * Read at construction and again in each onResume, so returning from a purchase picks up a new
     * VIP state.
     */
    public boolean directSelect = VipManager.INSTANCE.getInstance().isVip();
    /**
     * Always back at 0 when notifyDataChanged returns.
     */
    public int pendingCount;

    public LoadingDialog loadingDialog;

    /**
     * Does nothing if the popup was never built.
     */
    @Override
    public void hideLoading() {
        BasePopupView loading = loadingDialog;
        if (loading == null) {
            return;
        }
        loading.dismiss();
    }

    @Override
    public void showLoading() {
        // Built once and reused; back while it shows finishes the activity.
        if (loadingDialog == null) {
            XPopup.Builder popupBuilderOptions = new XPopup.Builder(this);
            popupBuilderOptions.dismissOnTouchOutside(false);
            popupBuilderOptions.setPopupCallback(new SimpleCallback() {
                @Override
                public boolean onBackPressed(BasePopupView view) {
                    ServerListActivity.this.finish();
                    return true;
                }
            });
            LoadingDialog dialog = new LoadingDialog(this);
            popupBuilderOptions.asCustom(dialog);
            loadingDialog = dialog;
        }
        BasePopupView loading = loadingDialog;
        if (loading != null) {
            loading.show();
        }
    }

    @Override
    public void showError() {
        // Each call builds a new tip popup, and closing it by back or any other way finishes the
        // activity.
        XPopup.Builder popupBuilderOptions = new XPopup.Builder(this);
        popupBuilderOptions.dismissOnTouchOutside(false);
        popupBuilderOptions.dismissOnBackPressed(true);
        popupBuilderOptions.setPopupCallback(new SimpleCallback() {
            @Override
            public boolean onBackPressed(BasePopupView view) {
                ServerListActivity.this.finish();
                return true;
            }

            @Override
            public void onDismiss(BasePopupView view) {
                ServerListActivity.this.finish();
                super.onDismiss(view);
            }
        });
        TipsDialog tipsDialog = new TipsDialog(this);
        popupBuilderOptions.asCustom(tipsDialog);
        tipsDialog.setData(getString(R.string.network_error), getString(R.string.please_try_again_later), R.drawable.icon_disconnect);
        tipsDialog.show();
    }

    @Override
    public ServerListPresenter createPresenter() {
        return new ServerListPresenter(this);
    }

    /**
     * Must run before the presenter loads, because showServers and its callback use serverAdapter.
     */
    public final void setupViews() {
        this.serverAdapter = new ServerAdapter(this.servers);
        RecyclerView recyclerView = (RecyclerView) findCachedView(ViewIds.list_city_servers);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(this.serverAdapter);
        ((LinearLayout) findCachedView(ViewIds.layout_default_server)).
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        // A freshly constructed entity, with no fields set here, is returned for
                        // the default-server row.
                        CityServerEntity cityServerEntity = new CityServerEntity();
                        ServerListActivity.this.finishWithServer(cityServerEntity);
                    }
                });
        ((ImageView) findCachedView(ViewIds.img_server_back)).
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        ServerListActivity.this.onBackPressed();
                    }
                });
        // With no presenter the list is never requested.
        ServerListPresenter serverListPresenter = getPresenter();
        if (serverListPresenter != null) {
            serverListPresenter.loadServerList();
        }
    }

    /**
     * The entity rides on the starting intent, which is returned as the result.
     */
    public final void finishWithServer(CityServerEntity cityServerEntity) {
        // Reusing getIntent keeps any extras the caller sent as part of the result.
        getIntent().putExtra("select_server", cityServerEntity);
        setResult(RESULT_OK, getIntent());
        finish();
    }

    @Override
    public void onBackPressed() {
        // Stops the speed test so it is not left running after the screen leaves.
        ServerListPresenter serverListPresenter = getPresenter();
        if (serverListPresenter != null) {
            serverListPresenter.stopSpeedTest();
        }
        MainAdLoader.Companion.setBackAdFlag(true);
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        AdLoader.INSTANCE.preloadIfMissing("home_back_ad");
        setupViews();
        // Paired with unregister in onDestroy; the default bus keeps registered subscribers
        // reachable until then.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        ServerListPresenter serverListPresenter = getPresenter();
        if (serverListPresenter != null) {
            serverListPresenter.stopSpeedTest();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Runs on the main thread because it may finish the activity or start another one. Only code
     * 4097 with a CityServerEntity payload is acted on; a null task, a null payload or other
     * payload types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onMessageEvent(IndexedTask indexedPayloadTask) {
        CityServerEntity entity;
        // Cleared for other payload types, which then fall through with no action.
        boolean isServer = true;
        Integer code = indexedPayloadTask != null ? indexedPayloadTask.getCode() : null;
        if (code != null && code.intValue() == 4097) {
            Object payload = indexedPayloadTask.getPayload();
            if (payload == null) {
                return;
            }
            if (!(payload instanceof CityServerEntity)) {
                isServer = false;
            }
            if (isServer) {
                // VIP users return any server, skipping the VIP-server check.
                if (this.directSelect) {
                    finishWithServer((CityServerEntity) payload);
                    return;
                }
                entity = (CityServerEntity) payload;
                // VIP servers (except the smart one) need a purchase first
                if (!entity.isVipServer() || entity.isSmart()) {
                    finishWithServer(entity);
                } else {
                    // This screen stays open behind the purchase; onResume then refreshes
                    // directSelect, so after buying the next tap returns the server.
                    startActivity(new Intent(this, PurchaseActivity.class));
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        this.directSelect = VipManager.INSTANCE.getInstance().isVip();
    }

    @Override
    public void notifyDataChanged() {
        // The counter is reset at once, so every result refreshes the list
        int count = this.pendingCount + 1;
        this.pendingCount = count;
        if (count == 1) {
            this.pendingCount = 0;
            ServerAdapter serverAdapter = this.serverAdapter;
            serverAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showServers(List<CityServerEntity> mData) {
        this.servers.clear();
        this.servers.addAll(mData);
        ServerListPresenter serverListPresenter = getPresenter();
        if (serverListPresenter != null) {
            // Returns Unit.INSTANCE because the callback is a Kotlin function type returning Unit.
            serverListPresenter.runSpeedTest(mData, () -> {
                ServerListActivity.this.hideLoading();
                serverAdapter.notifyDataSetChanged();
                return Unit.INSTANCE;
            });
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_server_list;
    }

    /**
     * Each id is looked up once and cached; a null result is stored but looked up again on every
     * call.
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
}
