package org.lanvalio.chaaps.util.spinnerUtil;

import java.util.HashMap;

/**
 * One spinner row: displayItem holds the shown text under SpinnerUtil.TITLE and dataItem the
 * object behind it.
 */
public class SpinnerItem {
    public HashMap<String, String> displayItem = new HashMap<>();
    public Object dataItem;
    public boolean selected;

    public SpinnerItem() {
    }

    public SpinnerItem(String title, Object data) {
        displayItem.put(SpinnerUtil.TITLE, title);
        dataItem = data;
    }

    /**
     * The drop-down writes this text into the field when the row is picked.
     */
    @Override
    public String toString() {
        String title = displayItem.get(SpinnerUtil.TITLE);
        return title == null ? "" : title;
    }
}
