/*
 * Builds Retrofit services on whichever backend domain is current at call time. One Retrofit is
 * kept per base URL, so switching domains builds a new instance while the earlier ones stay
 * cached.
 */
package framework.net;

import java.util.HashMap;
import java.util.Map;

import app.http.ServerConfig;
import mvp.http.client.HttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Retrofit services on the current backend domain (app.http.ServerConfig); bodies are raw text.
 */
public final class ServiceFactory {
    private static final Map<String, Retrofit> retrofits = new HashMap<>();

    /**
     * Being synchronized keeps two threads from building and storing different Retrofits for the
     * same URL.
     */
    public static synchronized <T> T create(Class<T> service) {
        String baseUrl = "https://" + ServerConfig.getInstance().getUsingDomain() + "/";
        Retrofit retrofit = retrofits.get(baseUrl);
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(HttpClient.getInstance().getOkHttpClient())
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
            retrofits.put(baseUrl, retrofit);
        }
        // Each call returns a new service proxy, even when the Retrofit is reused.
        return retrofit.create(service);
    }
}
