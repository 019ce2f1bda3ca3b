/*
 * One vitals entry as parsed by Gson. Each measurement is an ItemVitalModel under its JSON key,
 * and a key missing from the response leaves that field null. The getters return the fields as
 * they are, so callers must check for null. Observation values and additional tests come as nested
 * objects. The id, date, author and selection flag are public fields.
 */
package org.lanvalio.chaaps.fragments.Vitals.models;

import com.google.gson.annotations.SerializedName;

import org.lanvalio.chaaps.util.TextUtils;

/**
 * One vitals entry of the list: its measurements, observations, additional tests and who added it.
 */
public class VitalsListItemModel {
    public String id;
    @SerializedName("effective_datetime")
    public String effectiveDatetime;
    @SerializedName("created_by_name")
    public String createdByName;
    /**
     * Has no renamed key and is false unless the JSON sets it.
     */
    public boolean checked;

    private ItemVitalModel height;
    private ItemVitalModel weight;
    private ItemVitalModel bmi;
    private ItemVitalModel bsa;
    private ItemVitalModel waist;
    @SerializedName("head_circumference")
    private ItemVitalModel headCircumference;
    @SerializedName("blood_type")
    private ItemVitalModel bloodType;
    @SerializedName("pain_scale")
    private ItemVitalModel painScale;
    /**
     * The JSON key prepregnancy_weight is read into pregnancyWeight, and getPregnancyWeight is
     * named after the field.
     */
    @SerializedName("prepregnancy_weight")
    private ItemVitalModel pregnancyWeight;
    /**
     * The JSON keys estimated_weight_gain and recommended_weight_gain are read into
     * estimatedWeight and recommendedWeight.
     */
    @SerializedName("estimated_weight_gain")
    private ItemVitalModel estimatedWeight;
    @SerializedName("recommended_weight_gain")
    private ItemVitalModel recommendedWeight;
    /**
     * Null when the response lacks the key, like each measurement.
     */
    @SerializedName("observation_values")
    private VitalsListObservationValues observationValues;
    @SerializedName("additional_tests")
    private AdditionalTests additionalTests;

    public ItemVitalModel getHeight() {
        return height;
    }

    public ItemVitalModel getWeight() {
        return weight;
    }

    public ItemVitalModel getBmi() {
        return bmi;
    }

    public ItemVitalModel getBsa() {
        return bsa;
    }

    public ItemVitalModel getWaist() {
        return waist;
    }

    public ItemVitalModel getHeadCircumference() {
        return headCircumference;
    }

    public ItemVitalModel getBloodType() {
        return bloodType;
    }

    public ItemVitalModel getPainScale() {
        return painScale;
    }

    public ItemVitalModel getPregnancyWeight() {
        return pregnancyWeight;
    }

    public ItemVitalModel getEstimatedWeight() {
        return estimatedWeight;
    }

    public ItemVitalModel getRecommendedWeight() {
        return recommendedWeight;
    }

    public VitalsListObservationValues getObservationValues() {
        return observationValues;
    }

    public AdditionalTests getAdditionalTests() {
        return additionalTests;
    }

    /**
     * Test results that come in the additional_tests object. Any of them is null when its key is
     * absent.
     */
    public static class AdditionalTests {
        @SerializedName("left_vision")
        public ItemVitalModel leftVision;
        @SerializedName("right_vision")
        public ItemVitalModel rightVision;
        @SerializedName("whisper_test1")
        public ItemVitalModel whisperTest1;
        @SerializedName("whisper_test2")
        public ItemVitalModel whisperTest2;
        public ItemVitalModel a1c;
        public ItemVitalModel tug;
        @SerializedName("tug_notes")
        public ItemVitalModel tugNotes;

        /**
         * Reads the raw fields rather than the getters. A vision with only subValue set counts as
         * valid, because either value passing TextUtils.isAnyValidValues is enough.
         */
        public boolean isValidLeftVision() {
            return leftVision != null && TextUtils.isAnyValidValues(leftVision.value, leftVision.subValue);
        }

        public boolean isValidRightVision() {
            return rightVision != null && TextUtils.isAnyValidValues(rightVision.value, rightVision.subValue);
        }
    }

    /**
     * A refusal's code and its reason.
     */
    public static class VitalRefusal {
        public String code;
        public String reason;
    }
}
