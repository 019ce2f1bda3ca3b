/*
 * Holds the current immunity search keyword and selected type in a lazily created singleton. The
 * type checks read the singleton's type, and onClearData discards it.
 */
package org.lanvalio.chaaps.fragments.Immunization.models;

import org.lanvalio.chaaps.listeners.ClearAllModelsListener;
import org.lanvalio.chaaps.util.TextUtils;

public class ImmunitiesSearchModel implements ClearAllModelsListener {
    private static ImmunitiesSearchModel instance;
    private String keyword;
    public ImmunizationOptions2LModel type;

    public String getKeyword() {
        return TextUtils.getValidText(keyword);
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Tests the raw field rather than getKeyword(), so whatever TextUtils.isValidValues rejects,
     * null included, counts as no keyword.
     */
    public boolean isValidKeyword() {
        return TextUtils.isValidValues(this.keyword);
    }

    public static ImmunitiesSearchModel getInstance() {
        if (instance == null) {
            instance = new ImmunitiesSearchModel();
        }
        return instance;
    }


    private ImmunitiesSearchModel() {

    }

    @Override
    public boolean onClearData() {
        if (instance != null) {
            instance = null;

        }
        return true;
    }

    public boolean isTypeValid() {
        return ImmunitiesSearchModel.getInstance().type != null;
    }

    /**
     * False when no type is selected; otherwise compares the type's option id with key through
     * TextUtils.areTwoStringEqualIgnoreCase.
     */
    public boolean isTypeMatch(String key) {
        return isTypeValid() && TextUtils.areTwoStringEqualIgnoreCase(ImmunitiesSearchModel.getInstance().type.getOptionId(), key);
    }


}
