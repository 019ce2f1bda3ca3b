package org.lanvalio.chaaps.fragments.Immunization.models;

import java.util.ArrayList;

import org.lanvalio.chaaps.util.ListUtil;
import org.lanvalio.chaaps.util.TextUtils;

/**
 * Holds the precautions chosen on the schedule vaccine form as a singleton.
 */
public class ScheduleVaccineModel {
    private static ScheduleVaccineModel instance;
    private final ArrayList<ContraindicationListItemModel> contraindications = new ArrayList<>();

    private ScheduleVaccineModel() {
    }

    public static ScheduleVaccineModel getInstance() {
        if (instance == null) {
            instance = new ScheduleVaccineModel();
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
