/*
 * Fetches the server list for the stored country as an Observable of raw response text, with the
 * shared network transformer applied; SettingRepository.loadServerList sends the same request.
 */
package app.repository;

import static app.proxy.codec.SessionManager.vpnPreferences;

import android.content.Context;

import io.reactivex.Observable;

import app.http.ApiService;
import framework.base.BaseRepository;
import framework.net.ServiceFactory;
import framework.net.rx.RxTransformers;

public final class ServerRepository extends BaseRepository {
    public ServerRepository(Context context) {
        super(context);
    }

    public final Observable<String> loadServers() {
        return ServiceFactory.create(ApiService.class).getServers(vpnPreferences.getInstance().getCountry()).compose(RxTransformers.networkTransformer());
    }
}
