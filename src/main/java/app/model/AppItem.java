package app.model;

import android.graphics.drawable.Drawable;

public class AppItem {
    public String name;
    public long size;
    public boolean selected;


    /**
     * Of the arguments, only path, size and selected are stored, and path goes into name.
     */
    public AppItem(String packageName, String name, Drawable icon, long size, int uid, String path, boolean selected) {
        this.size = size;
        this.selected = selected;
        this.name = path;
    }

    public long getSize() {
        return size;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }
}
