/*
 * Holds one lab test within an order, filled by Gson from JSON whose snake_case keys map onto the
 * fields through SerializedName, and kept Serializable so it can be passed around whole. The
 * questions list describes what must be asked for the test, while answers collects MetaKeyValue
 * replies. isAllMandatoryAnswered checks those replies against the questions marked mandatory.
 * addAnswer and removeAnswer edit the answer list in place.
 */
package org.lanvalio.chaaps.fragments.labs;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import org.lanvalio.chaaps.models.MetaKeyValue;
import org.lanvalio.chaaps.util.ListUtil;
import org.lanvalio.chaaps.util.TextUtils;

public class LabObservation implements Serializable {
    public String id,code,type,urgency,diet,specimen,volume,created,
            active, updated_by,
            units,updated;
    @SerializedName("result_datetime") public String resultDatetime;
    @SerializedName("lab_order_id") public String labOrderId;
    @SerializedName("specimen_value") public String specimenValue;
    @SerializedName("long_desc") public String longDescription;
    @SerializedName("observation_id") public String testId;
    @SerializedName("short_desc") public String shortDescription;
    @SerializedName("mime_type") public String mimeType;
    @SerializedName("test_instructions") public String testInstructions;
    @SerializedName("patient_instructions") public String patientInstructions;
    @SerializedName("range_min") public String rangeMin;
    @SerializedName("range_max") public String rangeMax;
    @SerializedName("volume_unit") public String volumeUnit;
    @SerializedName("file_title") public String fileTitle;
    @SerializedName("file_id") public String fileId;
    @SerializedName("collected_at") public String collectedAt;
    @SerializedName("created_by") public String createdBy;
    public boolean is_checked;
    @SerializedName("can_save_results") public boolean canSaveResult;
    @SerializedName("has_result") public boolean hasResult;
    /**
     * Starts empty so addAnswer can append at once, though a JSON null for this key replaces it
     * with null.
     */
    public  ArrayList<MetaKeyValue>answers = new ArrayList<>();
    @SerializedName("specimen_collected_date") public String specimenCollectedDate;
    public  ArrayList<Question> questions;
    @SerializedName("TestResults") public ArrayList<LabTestResult>testResults;
    public  RefusalDataModel refusal;
/**
 * Gson runs this no-arg constructor, so specimenCollectedDate stays "" unless the JSON supplies a
 * value.
 */
public LabObservation(){
    this.specimenCollectedDate="";
}
    /**
     * Replaces a null answers list with an empty one first, so later calls see a list. With no
     * valid questions list the result is true; otherwise a mandatory question whose id is missing
     * from the keys gathered from answers gives false.
     */
    public boolean isAllMandatoryAnswered() {
        if (answers==null){
            answers = new ArrayList<>();
        }
            if (ListUtil.isValidArrayList(questions)) {
                for (Question question : questions) {
                    // The key list is rebuilt for each question; with questions q1 (mandatory) and
                    // q2 (optional) and one answer keyed q2, the loop returns false at q1.
                    if (TextUtils.isValueOne(question.isMandatory) && !ListUtil.getListByKey(answers, "key").contains(question.id)) {
                        return false;
                    }
                }
            }
            return true;

    }

    /**
     * Duplicates are judged by MetaKeyValue's own equals, so an equal answer is skipped rather
     * than added twice.
     */
    public void addAnswer(MetaKeyValue metaKeyValue) {
        if (!answers.contains(metaKeyValue))
            this.answers.add(metaKeyValue);
    }

    /**
     * Clears every answer at once, despite the singular name.
     */
    public void removeAnswer(){
        this.answers.clear();
    }

    public static class Question implements Serializable {
        public String id,question;
        @SerializedName("is_mandatory") public String isMandatory;

        @Override
        public String toString() {
            return TextUtils.getValidText(question);
        }
    }

}
