/*
 * Declares the backend endpoints as a Retrofit interface in which every call returns an RxJava
 * Observable of the raw response text, leaving parsing to callers. Every method sends the country
 * as a query parameter. The server choice and connection calls also carry device and token
 * headers, and the event post picks its host through a path placeholder.
 */
package app.http;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import io.reactivex.Observable;

public interface ApiService {

    //Google支付回调
    @POST("api/buy/p-gp/")
    Observable<String> buyGooglePlay(@Query("country") String country, @Body RequestBody body);

    @GET("api/setting/opts/")
    Observable<String> getSettingOpts(@Query("country") String country);

    @GET("api/server/servers/")
    Observable<String> getServers(@Query("country") String country);

    @POST("api/setting/ipInfo/")
    Observable<String> postIpInfo(@Query("country") String country);


    @GET("api/setting/ver/")
    Observable<String> getVersion(@Query("country") String country);

    /**
     * dev and as carry the Header annotation, while country, cid and mode carry Query.
     */
    @GET("api/server/choice/")
    Observable<String> getServerChoice(
            @Query("country") String country,
            @Query("cid") int cid,
            @Header("dev") String deviceId,
            @Header("as") String token,
            @Query("mode") String mode);

    @GET("api/server/conn/")
    Observable<String> getServerConnection(
            @Query("country") String country,
            @Header("dev") String deviceId,
            @Header("as") String token,
            @Query("mode") String mode);


    //获取新广告配置
    @GET("api/setting/new_ads/")
    Observable<String> getNewAds(@Query("country") String country);

    /**
     * The full URL in the annotation replaces the Retrofit base URL, and the usingDomain value is
     * put into the host name, so events go to a domain chosen at call time.
     */
    @POST("https://pef.{usingDomain}/events/")
    Observable<String> postEvents(
            @Path("usingDomain") String usingDomain,
            @Query("country") String country,  //服务器地区
            @Body RequestBody body
    );
}
