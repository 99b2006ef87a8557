/*
 * Turns a byte count into short text with one decimal place, stepping by 1024 for KB, MB and GB;
 * the decimal separator follows the device's default locale.
 */
package app.util;

import android.annotation.SuppressLint;

public class SizeFormatter {
    @SuppressLint("DefaultLocale")
    public static String formatSize(long size) {
        if (size >= 1024 * 1024 * 1024) {
            float gb = (float) size / (1024 * 1024 * 1024);
            return String.format("%.1f", gb) + " GB";
        } else if (size >= 1024 * 1024) {
            float mb = (float) size / (1024 * 1024);
            return String.format("%.1f", mb) + " MB";
        } else if (size >= 1024) {
            float kb = (float) size / 1024;
            return String.format("%.1f", kb) + " KB";
        } else {
            // Below 1024, negative values included, the count prints as a whole number, so 512
            // gives 512 B while 1536 gives 1.5 KB above.
            return String.format("%d", size) + " B";
        }
    }
}
