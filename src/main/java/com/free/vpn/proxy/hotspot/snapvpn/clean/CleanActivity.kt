/*
 * Drives a storage-cleaning screen: it asks for read-storage permission, scans, lets the user
 * choose categories, cleans, then shows an ad before handing off to CleanResultActivity. Control
 * runs from onCreate through the permission check to startScan, whose callbacks fill the three
 * size fields and the selection state of the three select icons. The clean button then starts
 * startCleaning after a short delay, and completion moves to stage 4, which loads an ad and ends
 * in openResultPage. The selected flags on the icons, not separate fields, hold which categories
 * are chosen, and updateTotalGarbage and startCleaning both read them.
 */
package com.free.vpn.proxy.hotspot.snapvpn.clean

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.common.lib.core.util.DelayUtil
import com.peldevo.tomato.common.base.BaseActivity
import com.free.vpn.proxy.hotspot.snapvpn.R
import com.free.vpn.proxy.hotspot.snapvpn.ad.AdActivity
import app.ad.loader.AdLoader
import app.cache.config.AdListener
import ads.model.interstitial.AdModel
import ads.model.interstitial.BaseInterstitialAd
import ads.model.interstitial.BaseNativeAd
import app.analytics.AnalyticsTracker
import com.free.vpn.proxy.hotspot.snapvpn.base.App
import com.free.vpn.proxy.hotspot.snapvpn.cleaner.CleanViewModel
import app.util.SizeFormatter
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class CleanActivity : BaseActivity() {
    private lateinit var cleanViewModel: CleanViewModel
    /**
     * Sizes reported by the scan callbacks; a zero size locks that category's toggle and adds
     * nothing to the total.
     */
    private var cacheSize = 0L
    private var adjunkSize = 0L
    private var apkSize = 0L

    private var rotateAnimation: Animation? = null
    /**
     * Runs in GlobalScope, which is not tied to this activity's lifecycle, so onDestroy cancels it
     * by hand.
     */
    private var cleanJob: Job? = null

    private val PERMISSION_REQUEST_CODE = 5000
    /**
     * Passed to AdActivity.start for native ads, so that returning from the ad arrives in
     * onActivityResult and opens the result page.
     */
    private val RESULT_REQUEST_CODE = 2000

    /**
     * Cleared only for the 500 ms between stage 4 starting and the ad load starting, so back
     * presses in that window are ignored.
     */
    private var backAllowed = true
    /**
     * Makes sure openResultPage starts CleanResultActivity at most once, although several ad
     * callbacks and onActivityResult may each call it.
     */
    private val resultOpened = AtomicBoolean(false)

    override fun getLayoutId(): Int {
        return R.layout.activity_clean
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Opens the result page whatever resultCode the ad screen returned.
        if (requestCode == RESULT_REQUEST_CODE) openResultPage()
    }

    override fun onBackPressed() {
        if (!backAllowed) return
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AdLoader.preloadIfMissing("clean_ad")
        AdLoader.preloadIfMissing("clean_result_ad")
        cleanViewModel = ViewModelProvider(this)[CleanViewModel::class.java]
        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_rotate)
        findViewById<ImageView>(R.id.img_back).setOnClickListener { onBackPressed() }
        // Switches to the cleaning layout at once, then calls startCleaning after a 420 ms delay
        // inside the coroutine.
        findViewById<TextView>(R.id.tv_do_clean).setOnClickListener {
            setStage(3)
            cleanJob = GlobalScope.launch {
                delay(420)
                startCleaning()
            }
        }
        findViewById<ImageView>(R.id.img_cache_select).setOnClickListener { toggleSelection(1) }
        findViewById<ImageView>(R.id.img_ad_select).setOnClickListener { toggleSelection(2) }
        findViewById<ImageView>(R.id.img_apk_select).setOnClickListener { toggleSelection(3) }
        // Shows the scanning layout before the permission check, so it is already visible behind
        // any permission dialog.
        setStage(1)
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                this@CleanActivity,
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                PERMISSION_REQUEST_CODE
            )
        } else {
            startScan()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the pending clean coroutine and the view model's work before the shared animation
        // is released.
        cleanJob?.cancel()
        cleanViewModel.cancel()
        rotateAnimation?.cancel()
        rotateAnimation = null
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // Checks the current permission state rather than grantResults; a refusal shows a
            // toast and closes the screen without scanning.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(App.getContext(), "Permission not allowed", Toast.LENGTH_LONG)
                    .show()
                finish()
            } else startScan()
        }
    }

    // Stages: 1 scanning, 2 scan done, 3 cleaning, 4 cleaning finished
    private fun setStage(stage: Int) {
        // Any value other than 1 to 4 changes nothing; stage 2 also recomputes the totals and the
        // button text from the current selection.
        if (stage == 1) {
            findViewById<ConstraintLayout>(R.id.layout_scanning).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.layout_scan_done).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.layout_do_cleaning).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.layout_scan_finished).visibility = View.GONE
        } else if (stage == 2) {
            findViewById<ConstraintLayout>(R.id.layout_scanning).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.layout_scan_done).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.layout_do_cleaning).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.layout_scan_finished).visibility = View.GONE
            findViewById<TextView>(R.id.tv_do_clean).visibility = View.VISIBLE
            updateTotalGarbage()
        } else if (stage == 3) {
            findViewById<LinearLayout>(R.id.layout_init).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.layout_scan_finished).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.layout_do_cleaning).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.img_clean_ing).setAnimation(rotateAnimation)
            findViewById<ImageView>(R.id.img_clean_ing).startAnimation(rotateAnimation)
        } else if (stage == 4) {
            // Back is blocked from here until the delayed block below runs and starts the ad load.
            backAllowed = false
            findViewById<LinearLayout>(R.id.layout_init).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.layout_do_cleaning).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.layout_scan_finished).visibility = View.VISIBLE
            rotateAnimation?.cancel()
            findViewById<ImageView>(R.id.img_clean_ing)?.clearAnimation()
            DelayUtil.runDelayed(this, {
                loadCleanAd()
                backAllowed = true
            }, 500L)
        }
    }

    /**
     * Collects the CleanViewModel type constants of the selected icons in a fixed order (cache, ad
     * junk, apk) and passes the list to the view model as it is.
     */
    private fun startCleaning() {
        AnalyticsTracker.getInstance().logAction("click_clean_now")
        val types = ArrayList<Int>()
        if (findViewById<ImageView>(R.id.img_cache_select).isSelected) types.add(
            CleanViewModel.CACHE
        )
        if (findViewById<ImageView>(R.id.img_ad_select).isSelected) types.add(
            CleanViewModel.AD_JUNK
        )
        if (findViewById<ImageView>(R.id.img_apk_select).isSelected) types.add(
            CleanViewModel.APK
        )
        cleanViewModel.clean(types, object : CleanViewModel.CleanCallback {
            // Lets setStage(4) run once per clean even if onCleanComplete is reported more than
            // once; onStart gives each run a fresh flag.
            var finishedFlag: AtomicBoolean = AtomicBoolean(false)
            override fun onCleanComplete() {
                if (!finishedFlag.getAndSet(true)) runOnUiThread { setStage(4) }
            }

            override fun onCleanProgress(size: Long) {
                runOnUiThread {
                    // Expects a number and a unit separated by one space, e.g. "12.5 MB" becomes
                    // "12.5" and "MB"; any other shape leaves both text views unchanged.
                    val views = SizeFormatter.formatSize(size).split(" ")
                    if (views.size == 2) {
                        val num = views[0]
                        val unit = views[1]
                        findViewById<TextView>(R.id.tv_cleaned_sofar).text = num
                        findViewById<TextView>(R.id.tv_cleaned_unit).text = unit
                    }
                }
            }

            override fun onStart() {
                finishedFlag = AtomicBoolean(false)
            }
        })
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private fun startScan() {
        // The same animation object is cancelled when the scan completes and is started again on
        // the cleaning icon in stage 3.
        findViewById<ImageView>(R.id.img_circle).setAnimation(rotateAnimation)
        findViewById<ImageView>(R.id.img_circle).startAnimation(rotateAnimation)
        cleanViewModel.scan(object : CleanViewModel.ScanCallback {
            override fun onScanComplete() {
                rotateAnimation?.cancel()
                findViewById<ImageView>(R.id.img_circle).clearAnimation()
                setStage(2)
            }

            override fun onApkSize(size: Long) {
                findViewById<TextView>(R.id.tv_apk_size).text = SizeFormatter.formatSize(size)
                // Preselects a category only when the scan found something in it; this selection
                // is what updateTotalGarbage later sums.
                findViewById<ImageView>(R.id.img_apk_select).isSelected = size > 0
                apkSize = size
            }

            override fun onCacheSize(size: Long) {
                findViewById<TextView>(R.id.tv_cache_size).text = SizeFormatter.formatSize(size)
                findViewById<ImageView>(R.id.img_cache_select).isSelected = size > 0
                cacheSize = size
            }

            override fun onAdjunkSize(size: Long) {
                findViewById<TextView>(R.id.tv_adjunk_size).text = SizeFormatter.formatSize(size)
                findViewById<ImageView>(R.id.img_ad_select).isSelected = size > 0
                adjunkSize = size
            }

            @SuppressLint("SetTextI18n")
            override fun onScanProgress(progress: Int) {
                findViewById<TextView>(R.id.tv_scan_progress).text = "$progress%"
            }
        })
    }

    private fun openResultPage() {
        // Returning here leaves resultOpened false, so a later call can still open the page.
        if (!App.getInstance().hasForegroundActivities()) return
        if (resultOpened.getAndSet(true)) return

        val intent = Intent(this, CleanResultActivity::class.java)
        // Forwards the total and unit texts that updateTotalGarbage wrote during stage 2.
        intent.putExtra("num", findViewById<TextView>(R.id.tv_cleaned_total).text)
        intent.putExtra("unit", findViewById<TextView>(R.id.tv_cleaned_total_unit).text)
        startActivity(intent)
        // Finishes this screen so that going back from the result page does not return here.
        finish()
    }

    private fun updateTotalGarbage() {
        var totalSize = 0L
        // Adds up only the selected categories, e.g. cacheSize 300 selected, adjunkSize 200
        // unselected and apkSize 100 selected give a totalSize of 400.
        if (findViewById<ImageView>(R.id.img_cache_select).isSelected) totalSize += cacheSize
        if (findViewById<ImageView>(R.id.img_ad_select).isSelected) totalSize += adjunkSize
        if (findViewById<ImageView>(R.id.img_apk_select).isSelected) totalSize += apkSize

        val views = SizeFormatter.formatSize(totalSize).split(" ")
        if (views.size == 2) {
            val num = views[0]
            val unit = views[1]
            findViewById<TextView>(R.id.tv_mb).text = unit
            findViewById<TextView>(R.id.tv_total_garbage).text = num
            // Fills the clean_now format with the number and unit joined without a space.
            findViewById<TextView>(R.id.tv_do_clean).text = getString(R.string.clean_now).format(
                num + unit
            )
            findViewById<TextView>(R.id.tv_cleaned_total).text = num
            findViewById<TextView>(R.id.tv_cleaned_total_unit).text = unit
        }
        // A zero total hides the clean button, so a clean cannot be started from it with nothing
        // selected.
        if (totalSize == 0L) findViewById<TextView>(R.id.tv_do_clean).visibility =
            View.GONE
        else findViewById<TextView>(R.id.tv_do_clean).visibility =
            View.VISIBLE
    }

    /**
     * Type 1 is cache, 2 ad junk and 3 apk; a category whose scanned size is zero cannot be
     * toggled, and any other type is ignored.
     */
    private fun toggleSelection(type: Int) {
        if (type == 1) {
            if (cacheSize == 0L) return
            findViewById<ImageView>(R.id.img_cache_select).isSelected =
                !findViewById<ImageView>(R.id.img_cache_select).isSelected
            updateTotalGarbage()
        } else if (type == 2) {
            if (adjunkSize == 0L) return
            findViewById<ImageView>(R.id.img_ad_select).isSelected =
                !findViewById<ImageView>(R.id.img_ad_select).isSelected
            updateTotalGarbage()
        } else if (type == 3) {
            if (apkSize == 0L) return
            findViewById<ImageView>(R.id.img_apk_select).isSelected =
                !findViewById<ImageView>(R.id.img_apk_select).isSelected
            updateTotalGarbage()
        }
    }

    /**
     * Each outcome of the load leads to the result page except the shouldFinish case: native ads
     * open it through onActivityResult, interstitials on close, and other ad types or a failure
     * open it at once.
     */
    private fun loadCleanAd() {
        AdLoader.loadAd(App.getContext(), "clean_ad", object : AdListener() {
            // True only for interstitials, so onAdClosed opens the result page only on that path;
            // the native path relies on onActivityResult instead.
            var shouldOpenResult = false
            override fun onAdLoaded(ad: AdModel) {
                // When shouldFinish() returns true, the screen closes without opening the result
                // page and the loaded ad is handed back to AdLoader under the same placement name.
                if (shouldFinish()) {
                    finish()
                    AdLoader.putAd(ad, "clean_ad")
                    return
                }
                if (ad is BaseNativeAd) {
                    shouldOpenResult = false
                    AdActivity.start(this@CleanActivity, ad, "clean_ad", RESULT_REQUEST_CODE)
                } else if (ad is BaseInterstitialAd) {
                    shouldOpenResult = true
                    // When isReady is false the result opens now; shouldOpenResult stays
                    // true, so a later onAdClosed also calls openResultPage and is stopped by
                    // resultOpened.
                    if (ad.isReady) ad.show() else openResultPage()
                } else openResultPage()
            }

            // A failed load still leads to the result page, so the flow never stops at stage 4.
            override fun onAdFailed(errorMessage: String, errorCode: Int) {
                openResultPage()
            }

            override fun onAdClosed() {
                if (shouldOpenResult) openResultPage()
            }
        }, true)
    }

}
