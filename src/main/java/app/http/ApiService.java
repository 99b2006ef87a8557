package app.http;

import n.d0;

import s.z.f_2;
import s.z.i_2;
import s.z.o_2;
import s.z.s_2;
import s.z.t;

import j.a.e;

/**
 * Every method takes the country value, and every result is typed as String.
 */
public interface ApiService {

    //Google支付回调
    @o_2("api/buy/p-gp/")
    e<String> buyGooglePlay(@t("country") String country, @s.z.a d0 strBody);

    @f_2("api/setting/opts/")
    e<String> getSettingOpts(@t("country") String country);

    @f_2("api/server/servers/")
    e<String> getServers(@t("country") String country);

    @o_2("api/setting/ipInfo/")
    e<String> postIpInfo(@t("country") String country);


    @f_2("api/setting/ver/")
    e<String> getVersion(@t("country") String country);

    /**
     * dev and as carry the i_2 annotation, while country, cid and mode carry t.
     */
    @f_2("api/server/choice/")
    e<String> getServerChoice(
            @t("country") String country,
            @t("cid") int cid,
            @i_2("dev") String id,
            @i_2("as") String as,
            @t("mode") String mode);

    @f_2("api/server/conn/")
    e<String> getServerConnection(
            @t("country") String country,
            @i_2("dev") String id,
            @i_2("as") String as,
            @t("mode") String mode);


    //获取新广告配置
    @f_2("api/setting/new_ads/")
    e<String> getNewAds(@t("country") String country);

    /**
     * Unlike the relative paths above, this is a full address, and usingDomain fills the
     * placeholder in its host.
     */
    @o_2("https://pef.{usingDomain}/events/")
    e<String> postEvents(
            @s_2("usingDomain") String usingDomain,
            @t("country") String country,  //服务器地区
            @s.z.a d0 strBody
    );
}
