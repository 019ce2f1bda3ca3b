/*
 * Lazily created, process-wide singleton of mutable strings that callers share: a command, a
 * target module that ApiAIDataUtils compares against tracker names, tracker readings and a
 * message; resetFields clears it between uses.
 */
package org.lanvalio.chaaps.apiAI.models;

import java.io.Serializable;

public class ApiAIModel implements Serializable {
    private static final long serialVersionUID = 1L;
    private static ApiAIModel instance;

    /**
     * These start null, unlike the empty-string fields below, and become "" only after
     * resetFields.
     */
    public String trackerValue;
    public String trackerUnit;
    public String systolic;
    public String diastolic;

    public String hdl;
    public String ldl;
    public String tri;

    public String command = "";
    public String navModule = "";
    public String formData = "";
    public String intentName = "";
    public String message = "";
    public String medDate = "";

    public static ApiAIModel getInstance() {
        if (instance == null) {
            instance = new ApiAIModel();
        }
        return instance;
    }

    private ApiAIModel() {
    }

    // Refresh all the fields
    public void resetFields() {
        // Every field is set to "" rather than null, so string calls such as
        // navModule.equalsIgnoreCase in ApiAIDataUtils do not throw afterwards.
        command = "";
        navModule = "";
        formData = "";
        intentName = "";
        trackerValue = "";
        trackerUnit = "";
        message = "";
        systolic = "";
        diastolic = "";
        hdl = "";
        ldl = "";
        tri = "";
        medDate = "";
    }
}
