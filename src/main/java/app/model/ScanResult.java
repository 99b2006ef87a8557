/*
 * Groups AppItem entries with a group id, a total byte size, an item count and a checked flag.
 * totalSize and count are set apart from items and are never recalculated here, so callers must
 * keep them in step when the list changes.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

public class ScanResult {
    public int groupId;
    public List<AppItem> items = new ArrayList<>();
    public long totalSize;
    public int count;
    public boolean checked;

    public List<AppItem> getItems() {
        return items;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public int getCount() {
        return count;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setItems(List<AppItem> items) {
        this.items = items;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
