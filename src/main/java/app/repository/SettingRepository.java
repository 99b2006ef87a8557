package app.repository;

import static app.proxy.codec.SessionManager.vpnPreferences;

import android.content.Context;

import j.a.e;

import app.http.ApiService;
import framework.base.BaseRepository;
import framework.net.ServiceFactory;
import framework.net.rx.RxTransformers;

/**
 * Each method reads the country when it is called, so a changed setting affects the next request.
 */
public final class SettingRepository extends BaseRepository {

    public SettingRepository(Context context) {
        super(context);
    }

    public final e<String> loadNewAds() {
        return ServiceFactory.create(ApiService.class).getNewAds(vpnPreferences.getInstance().getCountry()).c(RxTransformers.networkTransformer());
    }

    public final e<String> loadSettingOpts() {
        return ServiceFactory.create(ApiService.class).getSettingOpts(vpnPreferences.getInstance().getCountry()).c(RxTransformers.networkTransformer());
    }

    /**
     * Country is the only value passed with this request.
     */
    public final e<String> postIpInfo() {
        return ServiceFactory.create(ApiService.class).postIpInfo(vpnPreferences.getInstance().getCountry()).c(RxTransformers.networkTransformer());
    }

    /**
     * Same request as ServerRepository.loadServers.
     */
    public final e<String> loadServerList() {
        return ServiceFactory.create(ApiService.class).getServers(vpnPreferences.getInstance().getCountry()).c(RxTransformers.networkTransformer());
    }
}
