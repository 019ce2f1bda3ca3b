/*
 * Holds paging state for immunization searches as a shared instance; the private constructor makes
 * getInstance the only way to obtain it. After onClearData, the next getInstance starts again at
 * page 1 with a total of 0.
 */
package org.lanvalio.chaaps.fragments.Immunization.models;

import org.lanvalio.chaaps.listeners.ClearAllModelsListener;

public class ImmunizationSearchModel implements ClearAllModelsListener {
    public int page = 1;
    public int totalCount = 0;

    public static final String DRAFT = "Draft";

    private static ImmunizationSearchModel instance;

    public static ImmunizationSearchModel getInstance() {
        if (instance == null) {
            instance = new ImmunizationSearchModel();
        }
        return instance;
    }

    private ImmunizationSearchModel() {
    }

    @Override
    public boolean onClearData() {
        if (instance != null) {
            instance = null;
        }
        return true;
    }

    /**
     * Returns the page number as text, for example "1" before the page is changed.
     */
    public String getPage() {
        return "" + page;
    }
}
