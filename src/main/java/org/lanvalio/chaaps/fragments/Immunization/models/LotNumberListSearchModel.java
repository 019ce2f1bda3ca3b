/*
 * Keeps the shared page number and total count for lot-number searches; getPage returns the page
 * as a string.
 */
package org.lanvalio.chaaps.fragments.Immunization.models;

import org.lanvalio.chaaps.listeners.ClearAllModelsListener;

public class LotNumberListSearchModel implements ClearAllModelsListener {
    private static LotNumberListSearchModel instance = null;
    public int page = 1;
    public int totalCount = 0;

    /**
     * Private, so getInstance is the only way in; unlike the list models it registers nothing with
     * BaseActivity.
     */
    private LotNumberListSearchModel() {
    }

    public static LotNumberListSearchModel getInstance() {
        if (instance == null) {
            instance = new LotNumberListSearchModel();
        }
        return instance;
    }

    @Override
    public boolean onClearData() {
        if (instance != null) {
            instance = null;
        }
        return true;
    }

    public String getPage() {
        return "" + page;
    }
}
