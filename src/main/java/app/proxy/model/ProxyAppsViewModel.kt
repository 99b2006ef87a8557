/*
 * Keeps the user's choice of which installed apps are excluded from the proxy. The choice is
 * stored as one MMKV string of unselected package names joined by ";". loadApps reads it back to
 * mark each launchable app as selected or not, then posts the sorted list through
 * unProxyAppsEvent. updateUnProxyApps writes a new string built from the edited list.
 */
package app.proxy.model

import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import androidx.lifecycle.ViewModel
import com.free.vpn.proxy.hotspot.snapvpn.base.App
import com.tencent.mmkv.MMKV
import app.common.util.OneShotLiveData
import java.util.ArrayList
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ProxyAppsViewModel : ViewModel() {

    /**
     * Multi-process mode lets other processes of the app open the same stored list.
     */
    private val mmkv =
        MMKV.mmkvWithID("select_proxy_apps", MMKV.MULTI_PROCESS_MODE)
    private val unProxyAppsKey = "un_proxy_apps"

    val unProxyAppsEvent = OneShotLiveData<ArrayList<AppInfo>>()

    /**
     * Only apps with selected set to false are saved; for example, a list of a (selected), b and c
     * (unselected) stores "b;c", and a null, empty or all-selected list stores "", meaning no app
     * is excluded.
     */
    fun updateUnProxyApps(apps: ArrayList<AppInfo>?) {
        if (apps.isNullOrEmpty()) {
            storeUnProxyApps("")
            return
        }
        val builder = StringBuilder()
        apps.filter { !it.selected }.forEach {
            builder.append(it.pkgName).append(";")
        }
        if (builder.isNotEmpty()) {
            builder.setLength(builder.length - 1) //去掉最后的多余符号分隔符
        }

        val pkgName = builder.toString()
        storeUnProxyApps(pkgName)
    }

    private fun loadUnProxyAppsString(): String {
        return mmkv.decodeString(unProxyAppsKey, "")
    }

    private fun parseUnProxyApps(): ArrayList<String> {
        val result = ArrayList<String>()
        val unProxyPkgNames = loadUnProxyAppsString()
        // Without this check, splitting "" would yield a list holding one empty name.
        if (unProxyPkgNames.isEmpty()) return result

        unProxyPkgNames.split(";").forEach { pkg ->
            result.add(pkg)
        }
        return result
    }

    @SuppressLint("QueryPermissionsNeeded")
    fun loadApps() {
        // Runs on GlobalScope, so the work is not cancelled when the ViewModel is cleared; the
        // result is delivered with postValue from the background.
        GlobalScope.launch {
            val appList = mutableListOf<AppInfo>()
            val ctx = App.appContext
            val packageManager = ctx.packageManager
            val installedPackages =
                packageManager.getInstalledPackages(0)

            val unProxyAppPackages = parseUnProxyApps()
            val selfPkg = ctx.packageName
            installedPackages.forEach { pkgInfo ->
                val pkg = pkgInfo.packageName
                if (pkg == selfPkg) return@forEach
                // Apps without a launcher entry are skipped, but the named package is kept even
                // without one.
                if (pkg != "com.android.chrome"
                    && packageManager.getLaunchIntentForPackage(pkg) == null
                ) return@forEach

                // An app counts as selected unless its package is in the stored excluded list.
                val isSelected = !unProxyAppPackages.contains(pkg)
                val label: String? = try {
                    packageManager.getApplicationLabel(pkgInfo.applicationInfo).toString()
                } catch (e: Exception) {
                    null
                }

                // If the label is null or empty, it is loaded again from ApplicationInfo fetched
                // with metadata; if that fails, the original label remains, and orEmpty below
                // turns a null into "".
                val appName =
                    if (label.isNullOrEmpty()) {
                        try {
                            packageManager.getApplicationInfo(
                                pkg,
                                PackageManager.GET_META_DATA
                            ).loadLabel(packageManager)
                                .toString()
                        } catch (e: Exception) {
                            label
                        }
                    } else label

                val appInfo = AppInfo(
                    appName.orEmpty(),
                    pkg,
                    try {
                        // If loading the icon throws, the app logo is used instead.
                        pkgInfo.applicationInfo.loadIcon(packageManager)
                    } catch (e: Exception) {
                        pkgInfo.applicationInfo.loadLogo(packageManager)
                    },
                    isSelected
                )
                appList.add(appInfo)
            }
            appList.sortWith(AppNameComparator())
            unProxyAppsEvent.postValue(appList as ArrayList<AppInfo>)
        }
    }

    //存储不需要代理的APP
    private fun storeUnProxyApps(packages: String) {
        mmkv.encode(unProxyAppsKey, packages)
    }


    class AppInfo(
        val appName: String,
        val pkgName: String,
        val logoDrawable: Drawable,
        @get:JvmName("isSelected") var selected: Boolean
    ) {
        /**
         * Equality and hashCode compare all four fields, including the mutable selected flag, so
         * toggling selected changes both.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is AppInfo) return false
            if (appName != other.appName) return false
            if (pkgName != other.pkgName) return false
            if (logoDrawable != other.logoDrawable) return false
            if (selected != other.selected) return false
            return true
        }

        override fun hashCode(): Int {
            var result = appName.hashCode()
            result = 31 * result + pkgName.hashCode()
            result = 31 * result + logoDrawable.hashCode()
            result = 31 * result + (if (selected) 1 else 0)
            return result
        }

        override fun toString(): String {
            return "AppInformation(appName=$appName, pkgName=$pkgName, logoDrawable=$logoDrawable, isSelected=$selected)"
        }

    }
}
