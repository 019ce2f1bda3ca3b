/*
 * Holds what a search dialog needs: a title, the full value list, the values already selected and
 * whether values may span several lines. Being Serializable, it can go into a Bundle or Intent as
 * long as the list elements are serializable too.
 */
package org.lanvalio.chaaps.util.appDialog;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchUtilDataItem implements Serializable {
    public ArrayList<?> dataList;

    public boolean valuesMultiline;

    public ArrayList<?> selectedList;

    public String title;


    public SearchUtilDataItem(String title, ArrayList<?> dataList, ArrayList<?> selectedList) {
        this.dataList = dataList;
        this.selectedList = selectedList;
        this.title = title;

        // The three-argument form always leaves values on single lines.
        this.valuesMultiline = false;
    }

    public SearchUtilDataItem(String title, ArrayList<?> dataList, ArrayList<?> selectedList, boolean valuesMultiline) {
        this.dataList = dataList;
        this.selectedList = selectedList;
        this.title = title;

        this.valuesMultiline = valuesMultiline;
    }
}
