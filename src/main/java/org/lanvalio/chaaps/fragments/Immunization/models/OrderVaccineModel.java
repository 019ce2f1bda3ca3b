package org.lanvalio.chaaps.fragments.Immunization.models;

import java.util.ArrayList;

import org.lanvalio.chaaps.util.ListUtil;
import org.lanvalio.chaaps.util.TextUtils;

/**
 * Holds the precautions chosen on the order vaccine form as a singleton.
 */
public class OrderVaccineModel {
    private static OrderVaccineModel instance;
    private final ArrayList<ContraindicationListItemModel> contraindications = new ArrayList<>();

    private OrderVaccineModel() {
    }

    public static OrderVaccineModel getInstance() {
        if (instance == null) {
            instance = new OrderVaccineModel();
        }
        return instance;
    }

    public boolean isValidPrecautionsData() {
        return ListUtil.isValidArrayList(getInstance().contraindications);
    }

    /**
     * Removes every entry with the same optionId, ignoring case.
     */
    public void removePrecaution(ContraindicationListItemModel obj) {
        if (getInstance().isValidPrecautionsData() && obj != null)
            getInstance().contraindications.removeIf(o -> TextUtils.areTwoStringEqualIgnoreCase(o.getOptionId(), obj.getOptionId()));
    }
}
