/*
 * Robolectric tests of the junk cleaner. Tests create files of exact sizes under the emulated
 * external storage, grant the read permission, open CleanActivity (directly or through home's
 * entry_clean) and wait for the scan to finish. They then check the size of each category, the
 * clean button and the result screen. Other tests cover a denied permission, toggling the ticks,
 * and SizeFormatter's 1024-based units.
 */
package com.free.vpn.proxy.hotspot.snapvpn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.free.vpn.proxy.hotspot.snapvpn.clean.CleanActivity;
import com.free.vpn.proxy.hotspot.snapvpn.clean.CleanResultActivity;
import com.free.vpn.proxy.hotspot.snapvpn.ui.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;

import app.util.SizeFormatter;

/** Junk cleaner: home's entry_clean, files of each kind in the storage the app can see. */
@RunWith(RobolectricTestRunner.class)
public class CleanTest {
    private final File storage = Environment.getExternalStorageDirectory();

    @Before
    public void setUp() throws Exception {
        HostSetup.prepare();
    }

    /**
     * setLength makes a file of exactly size bytes without writing any data, so each category's
     * total is known in advance; the parent directories are created first.
     */
    private static File put(File dir, String name, long size) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(size);
        }
        return file;
    }

    private static String text(CleanActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Returns once layout_scan_done is visible, and fails the test after 20 seconds.
     */
    private static CleanActivity scanned(Intent intent) throws Exception {
        CleanActivity clean = Robolectric.buildActivity(CleanActivity.class, intent).setup().get();
        assertTrue(HostSetup.runUntil(() -> clean.findViewById(R.id.layout_scan_done).getVisibility() == View.VISIBLE, 20_000));
        return clean;
    }

    @Test
    public void scanShowsSizesAndCleanDeletesThemThenShowsTheResult() throws Exception {
        // One file per category: a cache directory under Android/data, a splash_ad folder of
        // another package, and an apk in Download.
        File cache = put(new File(storage, "Android/data/com.example.game/cache"), "tile.bin", 2048);
        File ad = put(new File(storage, "com.example.news/splash_ad"), "banner.jpg", 1536);
        File apk = put(new File(storage, "Download"), "old.apk", 3 * 1024 * 1024);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.entry_clean).performClick();
        CleanActivity clean = scanned(shadowOf(home).getNextStartedActivity());
        assertEquals("2.0 KB", text(clean, R.id.tv_cache_size));
        assertEquals("1.5 KB", text(clean, R.id.tv_adjunk_size));
        assertEquals("3.0 MB", text(clean, R.id.tv_apk_size));
        // The total, 3,145,728 + 2,048 + 1,536 = 3,149,312 bytes, rounds to 3.0 MB; the button
        // text has no space between the number and the unit.
        assertEquals("Clean 3.0MB", text(clean, R.id.tv_do_clean));

        clean.findViewById(R.id.tv_do_clean).performClick();
        Intent[] next = new Intent[1];
        assertTrue(HostSetup.runUntil(() -> (next[0] = shadowOf(clean).getNextStartedActivity()) != null, 20_000));
        // All three files must be gone before the result screen is checked.
        assertFalse(cache.exists() || ad.exists() || apk.exists());
        assertEquals(CleanResultActivity.class.getName(), next[0].getComponent().getClassName());
        CleanResultActivity result = Robolectric.buildActivity(CleanResultActivity.class, next[0]).setup().get();
        // The result screen splits the same total into a number and a unit.
        assertEquals("3.0", ((TextView) result.findViewById(R.id.tv_num)).getText().toString());
        assertEquals("MB", ((TextView) result.findViewById(R.id.tv_unit)).getText().toString());
    }

    @Test
    public void withoutPermissionToastAndClose() {
        CleanActivity clean = Robolectric.buildActivity(CleanActivity.class).setup().get();
        // The permission result is fed straight to the activity with request code 5000. A denial
        // must show the toast and finish the screen.
        clean.onRequestPermissionsResult(5000, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission not allowed", ShadowToast.getTextOfLatestToast());
        assertTrue(clean.isFinishing());
    }

    @Test
    public void ticksToggleOnlyNonEmptyCategories() throws Exception {
        // Only the apk category has content (1536 bytes), and it is ticked after the scan.
        put(new File(storage, "Download"), "old.apk", 1536);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        CleanActivity clean = scanned(new Intent());
        View cacheTick = clean.findViewById(R.id.img_cache_select), apkTick = clean.findViewById(R.id.img_apk_select);
        assertTrue(apkTick.isSelected());
        cacheTick.performClick();
        assertFalse("an empty category stays unticked", cacheTick.isSelected());
        apkTick.performClick();
        assertFalse(apkTick.isSelected());
        // With nothing ticked, the clean button is hidden; ticking the apk again brings it back
        // showing 1.5KB.
        assertEquals(View.GONE, clean.findViewById(R.id.tv_do_clean).getVisibility());
        apkTick.performClick();
        assertEquals("Clean 1.5KB", text(clean, R.id.tv_do_clean));
    }

    @Test
    public void sizeFormatterUnits() {
        // 1023 stays in bytes, and 1024 is the first value shown in KB; each step to the next unit
        // is a factor of 1024.
        assertEquals("1023 B", SizeFormatter.formatSize(1023));
        assertEquals("1.0 KB", SizeFormatter.formatSize(1024));
        assertEquals("1.5 MB", SizeFormatter.formatSize(1536 * 1024));
        assertEquals("2.0 GB", SizeFormatter.formatSize(2L * 1024 * 1024 * 1024));
    }
}
