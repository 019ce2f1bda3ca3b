/*
 * Holds the immunization history and forecast response as a shared instance installed with setList
 * and read through getInstance. The response nests Meta, then Summary, then the patient, history
 * and forecast entries. The validity checks are chained so each one first confirms the level above
 * is present. For example, with meta null, isValidHistoryList stops at isValidMeta and never
 * touches summary. Callers should run the matching check before reading a nested field.
 * onClearData drops the shared reference so the next getInstance starts from an empty response.
 */
package org.lanvalio.chaaps.fragments.Immunization.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.lanvalio.chaaps.listeners.ClearAllModelsListener;
import org.lanvalio.chaaps.models.BaseModel;
import org.lanvalio.chaaps.util.ListUtil;

public class ImmunizationHistAndForecastModel extends BaseModel implements ClearAllModelsListener
{
    public Response response = new Response();
    private static ImmunizationHistAndForecastModel instance;

    public static ImmunizationHistAndForecastModel getInstance()
    {
        if(instance==null)
        {
            instance = new ImmunizationHistAndForecastModel();
        }
        return instance;
    }

    /**
     * Replaces the shared instance; the checks below read the replacement, not the receiver.
     */
    public void setList(ImmunizationHistAndForecastModel list)
    {
        instance = list;
    }

    @Override
    public boolean onClearData()
    {
        instance = null;
        return true;
    }

    public boolean isValidMeta()
    {
        return getInstance().response.meta!=null;
    }

    public boolean isValidSummary()
    {
        return isValidMeta() && getInstance().response.meta.summary!=null;
    }

    /**
     * True only when meta, summary and the patient identifier block are all present.
     */
    public boolean isValidPatientInfo()
    {
        return isValidSummary() && getInstance().response.meta.summary.patientInfo!=null;
    }

    /**
     * Both list checks go through isValidSummary first, so a missing meta or summary gives false
     * rather than a null dereference.
     */
    public boolean isValidHistoryList()
    {
        return isValidSummary() && ListUtil.isValidArrayList(getInstance().response.meta.summary.evalImmunizationHistList);
    }

    public boolean isValidForecastList()
    {
        return isValidSummary() && ListUtil.isValidArrayList(getInstance().response.meta.summary.forecastList);
    }

    public class Response
    {
        public String msg;
        public String code;
        public Meta meta;
    }

    public class Meta
    {
        public String file_uuid;
        public String acknowledgment;

        @SerializedName("query_response")
        public String queryResponse;

        public Summary summary;
        public String hl7;
    }

    /**
     * Both lists start empty. The forecast list is read from the "forcast" key exactly as spelled
     * here, so renaming the key breaks parsing.
     */
    public class Summary
    {
        @SerializedName("patient_identifier")
        public PatientInfo patientInfo;

        @SerializedName("evaluated_immunization_history")
        public ArrayList<EvaluatedImmunizationHistory> evalImmunizationHistList = new ArrayList<>();

        @SerializedName("forcast")
        public ArrayList<Forecast> forecastList = new ArrayList<>();
    }

    public class EvaluatedImmunizationHistory
     {
         @SerializedName("vaccine_group")
         public String vaccineGroup;
         public String vaccine;

         @SerializedName("date_administer")
         public String dateAdminister;
         @SerializedName("immunization_schedule_used")
         public String immunizationScheduleUsed;
         @SerializedName("valid_dose")
         public String validDose;

         @SerializedName("completion_status")
         public String completionStatus;
     }

    public class Forecast
    {
        @SerializedName("vaccine_group")
        public String vaccineGroup;

        @SerializedName("immunization_schedule_used")
        public String immunizationScheduleUsed;

        @SerializedName("due_date")
        public String dueDate;
        @SerializedName("earliest_to_give")
        public  String earliestToGive;
    }

    /**
     * Parsed from the summary's "patient_identifier" object, which also holds a field of the same
     * key; gender comes from the "sex" key.
     */
    public class PatientInfo
    {
        @SerializedName("patient_identifier")
        public String patientIdentifier;
        public String name;
        @SerializedName("sex")
        public String gender;
        public String dob;
    }
}
