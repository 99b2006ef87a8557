/*
 * Holds a lazily created, synchronized singleton. It keeps the context from ContextProvider and
 * the WifiManager system service looked up through that context's application context.
 */
package app.wifi

import android.annotation.SuppressLint
import android.content.Context
import android.net.wifi.WifiManager
import app.core.ContextProvider

@SuppressLint("MissingPermission")
class WifiHelper {

    companion object {
        val instance: WifiHelper by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            WifiHelper()
        }
    }

    private val operationTag = "wifi操作"

    private val appContext: Context = ContextProvider.getContext()

    private val wifiManager =
        appContext.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
}
