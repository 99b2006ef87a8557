/*
 * Holds one selectable entry with a path and a byte size, the element type that ScanResult groups
 * into lists.
 */
package app.model;

import android.graphics.drawable.Drawable;

public class AppItem {
    public String path;
    public long size;
    /**
     * The field is public and has no setter, so callers toggle it directly.
     */
    public boolean selected;


    /**
     * Of the arguments, only path, size and selected are stored.
     */
    public AppItem(String packageName, String name, Drawable icon, long size, int uid, String path, boolean selected) {
        this.size = size;
        this.selected = selected;
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public String getPath() {
        return path;
    }

    public boolean isSelected() {
        return selected;
    }
}
