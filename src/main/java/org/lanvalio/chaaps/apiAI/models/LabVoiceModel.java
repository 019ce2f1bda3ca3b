/*
 * Lazily created singleton carrying a patient list and a start and end date bound to snake_case
 * JSON keys; setList replaces the cached instance, so later getInstance calls return the given
 * object.
 */
package org.lanvalio.chaaps.apiAI.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import org.lanvalio.chaaps.models.Patient;

public class LabVoiceModel implements Serializable {
    private static final long serialVersionUID = 1L;
    private static LabVoiceModel _obj;

    public ArrayList<Patient> patients;

    @SerializedName("start_date")
    public String startDate;

    @SerializedName("end_date")
    public String endDate;

    public static LabVoiceModel getInstance() {
        if (_obj == null) {
            _obj = new LabVoiceModel();
        }
        return _obj;
    }

    private LabVoiceModel() {
    }

    /**
     * Passing null makes the next getInstance create an empty instance.
     */
    public void setList(LabVoiceModel obj) {
        _obj = obj;
    }
}
