/*
 * Gson-mapped holder for a patient's vital readings, with one list of ItemVitalModel per vital
 * type, each bound to the JSON key in its @SerializedName annotation. Every list starts as an
 * empty ArrayList, so an instance built through the implicit no-arg constructor has a list ready
 * for any key the JSON leaves out.
 */
package org.lanvalio.chaaps.fragments.Vitals.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class VitalsListObservationValues {


    @SerializedName("blood_pressure")
    private ArrayList<ItemVitalModel> bloodPressure = new ArrayList<>();

    @SerializedName("blood_sugar")
    private ArrayList<ItemVitalModel> bloodSugars = new ArrayList<>();


    @SerializedName("body_temperature")
    private ArrayList<ItemVitalModel> bodyTemperature = new ArrayList<>();

    @SerializedName("oxygen_saturation")
    private ArrayList<ItemVitalModel> oxygenSaturation = new ArrayList<>();

    @SerializedName("oxygen_peak_flow")
    private ArrayList<ItemVitalModel> oxygenPeakFlow = new ArrayList<>();

    /**
     * The JSON key "oxygen_concentration" fills this field, whose name differs from the key.
     */
    @SerializedName("oxygen_concentration")
    private ArrayList<ItemVitalModel> oxygenInhaledConcentration = new ArrayList<>();

    @SerializedName("pulse")
    private ArrayList<ItemVitalModel> pulse = new ArrayList<>();

    @SerializedName("respiration")
    private ArrayList<ItemVitalModel> respiration = new ArrayList<>();

    /**
     * Each getter returns the stored list itself rather than a copy, so a caller that adds or
     * removes entries changes this object's data.
     */
    public ArrayList<ItemVitalModel> getBloodPressure() {
        return bloodPressure;
    }

    public ArrayList<ItemVitalModel> getBodyTemperature() {
        return bodyTemperature;
    }

    public ArrayList<ItemVitalModel> getOxygenSaturation() {
        return oxygenSaturation;
    }

    public ArrayList<ItemVitalModel> getOxygenPeakFlow() {
        return oxygenPeakFlow;
    }

    public ArrayList<ItemVitalModel> getOxygenInhaledConcentration() {
        return oxygenInhaledConcentration;
    }

    public ArrayList<ItemVitalModel> getBloodSugars() {
        return bloodSugars;
    }

    public ArrayList<ItemVitalModel> getPulse() {
        return pulse;
    }

    public ArrayList<ItemVitalModel> getRespiration() {
        return respiration;
    }

    /**
     * Each setter replaces the whole list reference, so passing null makes the matching getter
     * return null instead of an empty list.
     */
    public void setBloodPressure(ArrayList<ItemVitalModel> bloodPressure) {
        this.bloodPressure = bloodPressure;
    }

    public void setBodyTemperature(ArrayList<ItemVitalModel> bodyTemperature) {
        this.bodyTemperature = bodyTemperature;
    }

    public void setOxygenSaturation(ArrayList<ItemVitalModel> oxygenSaturation) {
        this.oxygenSaturation = oxygenSaturation;
    }

    /**
     * setBSugar writes the same bloodSugars field that getBloodSugars reads.
     */
    public void setBSugar(ArrayList<ItemVitalModel> bloodSugars) {
        this.bloodSugars = bloodSugars;
    }

    public void setPulse(ArrayList<ItemVitalModel> pulse) {
        this.pulse = pulse;
    }

    public void setRespiration(ArrayList<ItemVitalModel> respiration) {
        this.respiration = respiration;
    }
}
