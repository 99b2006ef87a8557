/*
 * Orders app entries by case-sensitive String comparison of their names, and treats a null on
 * either side as equal.
 */
package app.proxy.model

import java.util.Comparator

/**
 * 按app的名称排序
 */
class AppNameComparator : Comparator<ProxyAppsViewModel.AppInfo> {
    override fun compare(obj1: ProxyAppsViewModel.AppInfo?, obj2: ProxyAppsViewModel.AppInfo?): Int {
        if (obj1 == null || obj2 == null) return 0
        return obj1.appName.compareTo(obj2.appName)
    }
}
