/*
 * Wraps four calls: ad configuration, setting options, an IP info post and the server list. Each
 * sends only the country read from vpnPreferences at call time and returns the raw response text
 * through the shared network transformer.
 */
package app.repository;

import static app.proxy.codec.SessionManager.vpnPreferences;

import android.content.Context;

import io.reactivex.Observable;

import app.http.ApiService;
import framework.base.BaseRepository;
import framework.net.ServiceFactory;
import framework.net.rx.RxTransformers;

public final class SettingRepository extends BaseRepository {

    public SettingRepository(Context context) {
        super(context);
    }

    public final Observable<String> loadNewAds() {
        return ServiceFactory.create(ApiService.class).getNewAds(vpnPreferences.getInstance().getCountry()).compose(RxTransformers.networkTransformer());
    }

    public final Observable<String> loadSettingOpts() {
        return ServiceFactory.create(ApiService.class).getSettingOpts(vpnPreferences.getInstance().getCountry()).compose(RxTransformers.networkTransformer());
    }

    /**
     * The POST carries no body; only the country query parameter is sent.
     */
    public final Observable<String> postIpInfo() {
        return ServiceFactory.create(ApiService.class).postIpInfo(vpnPreferences.getInstance().getCountry()).compose(RxTransformers.networkTransformer());
    }

    public final Observable<String> loadServerList() {
        return ServiceFactory.create(ApiService.class).getServers(vpnPreferences.getInstance().getCountry()).compose(RxTransformers.networkTransformer());
    }
}
