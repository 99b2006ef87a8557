package app.cache.config

import app.proxy.codec.ServerCache
import org.json.JSONObject

/**
 * The ad config that the backend serves (api/setting/new_ads/), as kept in the settings store,
 * parsed once per stored text.
 */
object ConfigCache {
    private var parsedFrom: String? = null
    private var parsed: JSONObject? = null

    val config: JSONObject?
        @Synchronized get() {
            val raw = ServerCache.getInstance().getAdConfig()
            if (raw != parsedFrom) {
                parsedFrom = raw
                parsed = try { if (raw.isEmpty()) null else JSONObject(raw) } catch (e: Exception) { null }
            }
            return parsed
        }

    /** Drops the parsed copy; a config without ads stays unused until the store holds another text. */
    @Synchronized
    fun clearCache() {
        parsed = null
    }
}
