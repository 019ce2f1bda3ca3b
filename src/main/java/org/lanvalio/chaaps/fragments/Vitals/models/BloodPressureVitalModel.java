package org.lanvalio.chaaps.fragments.Vitals.models;

/**
 * A blood-pressure reading split into its systolic and diastolic parts.
 */
public class BloodPressureVitalModel {
    public ItemVitalModel systolic;
    public ItemVitalModel diastolic;

    public BloodPressureVitalModel(ItemVitalModel systolic, ItemVitalModel diastolic) {
        this.systolic = systolic;
        this.diastolic = diastolic;
    }

    /**
     * The pair is one reading, so a missing or deleted part drops it.
     */
    public boolean isBpDeleted() {
        return systolic == null || diastolic == null || systolic.isDeleted() || diastolic.isDeleted();
    }
}
