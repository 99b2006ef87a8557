package com.free.vpn.proxy.hotspot.snapvpn.cleaner

import android.os.Environment
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.ViewModel
import app.base.BaseApplication
import app.model.AppItem
import app.model.ScanResult
import java.io.File
import java.util.Locale
import kotlin.concurrent.thread

/**
 * Junk in the storage the app can see (its own cache and the shared storage): files in cache
 * folders (10), files in ad folders (11) and apk files (12). Scan finds them, clean deletes them.
 */
class CleanViewModel : ViewModel() {

    interface ScanCallback {
        fun onScanComplete()
        fun onApkSize(size: Long)
        fun onCacheSize(size: Long)
        fun onAdjunkSize(size: Long)
        fun onScanProgress(progress: Int)
    }

    interface CleanCallback {
        fun onCleanComplete()
        fun onCleanProgress(size: Long)
        fun onStart()
    }

    private val main = Handler(Looper.getMainLooper())
    private val results = HashMap<Int, ScanResult>()

    @Volatile
    private var cancelled = false

    /**
     * Walks the storage on a worker thread; every callback comes on the main thread.
     */
    fun scan(callback: ScanCallback) {
        cancelled = false
        thread {
            val groups = listOf(CACHE, AD_JUNK, APK).associateWith { ScanResult().apply { groupId = it } }
            val units = listOfNotNull(BaseApplication.getContext().cacheDir) +
                    (Environment.getExternalStorageDirectory().listFiles()?.toList() ?: emptyList())
            units.forEachIndexed { i, unit ->
                if (cancelled) return@thread
                walk(unit, null, groups)
                val progress = (i + 1) * 100 / units.size
                main.post { callback.onScanProgress(progress) }
            }
            synchronized(results) {
                results.clear()
                results.putAll(groups)
            }
            main.post {
                if (cancelled) return@post
                callback.onCacheSize(groups.getValue(CACHE).totalSize)
                callback.onAdjunkSize(groups.getValue(AD_JUNK).totalSize)
                callback.onApkSize(groups.getValue(APK).totalSize)
                callback.onScanComplete()
            }
        }
    }

    // dirGroup: the group of the nearest cache or ad folder above, null outside them
    private fun walk(file: File, dirGroup: Int?, groups: Map<Int, ScanResult>) {
        if (cancelled) return
        val name = file.name.lowercase(Locale.US)
        if (file.isDirectory) {
            val group = when {
                AD_DIR.matches(name) -> AD_JUNK
                name == "cache" || name == ".cache" -> dirGroup ?: CACHE
                else -> dirGroup
            }
            file.listFiles()?.forEach { walk(it, group, groups) }
            return
        }
        val group = if (name.endsWith(".apk")) APK else dirGroup ?: return
        val size = file.length()
        groups.getValue(group).apply {
            items.add(AppItem("", file.name, null, size, 0, file.path, true))
            totalSize += size
            count++
        }
    }

    /**
     * Deletes the scanned files of the given groups on a worker thread and reports the running
     * total of what was deleted.
     */
    fun clean(types: ArrayList<Int>, callback: CleanCallback) {
        cancelled = false
        thread {
            callback.onStart()
            var cleaned = 0L
            for (type in types) {
                val items = synchronized(results) { results[type]?.items?.toList() } ?: continue
                for (item in items) {
                    if (cancelled) return@thread
                    if (File(item.path).delete()) {
                        cleaned += item.size
                        callback.onCleanProgress(cleaned)
                    }
                }
            }
            callback.onCleanComplete()
        }
    }

    fun cancel() {
        cancelled = true
    }

    override fun onCleared() {
        cancel()
    }

    companion object {
        const val CACHE = 10
        const val AD_JUNK = 11
        const val APK = 12
        private val AD_DIR = Regex("^\\.?(ads?|ad_?cache|splash_?ads?)$")
    }
}
