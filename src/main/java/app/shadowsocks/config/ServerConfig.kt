/*
 * Holds one proxy server profile and converts it two ways: into a JSON object for the proxy
 * engine, and into a compact URL-safe Base64 string that parse turns back into a profile.
 * serialize and parse share one positional layout of eighteen fields joined by "/##/", so the two
 * must change together. localPort is in neither form, so it returns to its default after a round
 * trip.
 */
package app.shadowsocks.config

import android.annotation.TargetApi
import android.util.Base64
import android.util.LongSparseArray
import com.free.vpn.proxy.hotspot.snapvpn.base.App
import org.json.JSONArray
import org.json.JSONObject

data class ServerConfig(
        // All
        var name: String = "",
        var countryCode: String = "",
        var cityName: String = "",
        var host: String = "127.0.0.1",
        var domain: String = "",
        var port: Int = 28141,
        var localPort: Int = 1080,
        var password: String = "YOUR_PASSWORD",
        var method: String = "chacha20-ietf-poly1305",
        // Advanced
        var route: String = "all",
        var remoteDns: String = "dns.google",
        var perAppEnabled: Boolean = true,
        var bypass: Boolean = true,
        var udpDns: Boolean = false,
        var tfo: Boolean = true,
        @TargetApi(28)
        var metered: Boolean = false,
        var individual: String = App.app.packageName,
        var proxyMode: String = "",
        // Misc
        var extra: String? = null
) {

    val hostPort get() = address
    /**
     * profiles 不为 null 时才写入高级选项
     */
    fun toJson(profiles: LongSparseArray<ServerConfig>? = null) = JSONObject().apply {
        put("server", host)
        put("password", password)
        put("server_port", port.toString())
        put("method", method) // 加密方式
        if (profiles != null) {
            put("remarks", name) // 名字
            put("route", route)
            put("remote_dns", remoteDns)
            put("fast_open", tfo)
            put("metered", metered)
            JSONObject().apply {
                put("enabled", perAppEnabled)
                if (perAppEnabled) {
                    put("bypass", bypass)
                    // Each line of individual is one package entry; an empty individual gives a
                    // one-element array holding "".
                    put("android_list", JSONArray(individual.split("\n")))
                }
            }.also { put("proxy_apps", it) }
            put("udpdns", udpDns)
        }
    }

    val address get() = String.format(if (":" in host) "[%s]:%d" else "%s:%d", host, port)

    fun serialize(): String {
        // Booleans are written as 1 or 0, and parse reads only "1" as true.
        val perAppEnabled = if (perAppEnabled) 1 else 0
        val bypass = if (bypass) 1 else 0
        val udpDns = if (udpDns) 1 else 0
        val tfo = if (tfo) 1 else 0
        val metered = if (metered) 1 else 0
        // A null or empty extra is written as the word "null" so the last field is never blank;
        // parse maps it back to null, so an empty extra also comes back as null.
        val extraText = if (extra.isNullOrEmpty()) "null" else extra
        // Field order here must match the indexes in parse, and no field may contain "/##/", or
        // the split there shifts every later field.
        val strProfile = "$name/##/" +
                "$countryCode/##/" +
                "$cityName/##/" +
                "$host/##/" +
                "$domain/##/" +
                "$port/##/" +
                "$password/##/" +
                "$method/##/" +
                "$route/##/" +
                "$remoteDns/##/" +
                "$perAppEnabled/##/" +
                "$bypass/##/" +
                "$udpDns/##/" +
                "$tfo/##/" +
                "$metered/##/" +
                "$individual/##/" +
                "$proxyMode/##/" +
                "$extraText"
        val byteArray = strProfile.toByteArray()
        // parse decodes with these same flags, without padding, without line breaks and with the
        // URL-safe alphabet, so they must stay in step.
        val encoded = Base64.encode(byteArray, Base64.NO_PADDING or Base64.NO_WRAP or Base64.URL_SAFE)
        return String(encoded)
    }

    override fun toString(): String {
        // Called without profiles, so only server, password, port and method appear.
        return toJson().toString()
    }

    companion object {
        fun parse(p: String): ServerConfig? {
            // A decode error, fewer than eighteen pieces or a non-numeric port all land in the
            // catch and yield null instead of a partial profile.
            try {
                val decode = Base64.decode(p, Base64.NO_PADDING or Base64.NO_WRAP or Base64.URL_SAFE)

                val profile = String(decode).split("/##/")

                return ServerConfig().apply {
                    name = profile[0]
                    countryCode = profile[1]
                    cityName = profile[2]
                    host = profile[3]
                    domain = profile[4]
                    port = profile[5].toInt()
                    password = profile[6]
                    method = profile[7]
                    route = profile[8]
                    remoteDns = profile[9]
                    perAppEnabled = "1" == profile[10]
                    bypass = "1" == profile[11]
                    udpDns = "1" == profile[12]
                    tfo = "1" == profile[13]
                    metered = "1" == profile[14]
                    individual = profile[15]
                    proxyMode = profile[16]
                    extra = if ("null" == profile[17]) null else profile[17]
                }
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            }
        }
    }
}
