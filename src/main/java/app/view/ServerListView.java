package app.view;

import com.free.vpn.proxy.hotspot.snapvpn.http.entity.CityServerEntity;

import java.util.List;

/**
 * The server list screen as ServerListPresenter sees it.
 */
public interface ServerListView {
    void showLoading();

    void hideLoading();

    void showError();

    void showServers(List<CityServerEntity> servers);

    // A city's ping arrived.
    void notifyDataChanged();
}
