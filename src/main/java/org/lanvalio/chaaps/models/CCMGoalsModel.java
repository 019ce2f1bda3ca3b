/*
 * Process-wide holder for a patient's care goals, grouped by type. Each goal carries its target
 * values, barriers, linked conditions, lab codes and interventions. getInstance creates the shared
 * object lazily and setList replaces it. The isValid methods let callers test for null or empty
 * parts before reading them. The per-type intervention checks assume interventions is present,
 * which isValidIntervention confirms before calling them. Unlike the other models here, it neither
 * registers as a clear-data listener nor keeps a loaded flag.
 */
package org.lanvalio.chaaps.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class CCMGoalsModel {
    private static CCMGoalsModel _instance = null;
    public Response response = new Response();

    public static CCMGoalsModel getInstance() {
        if (CCMGoalsModel._instance == null)
            CCMGoalsModel._instance = new CCMGoalsModel();
        return CCMGoalsModel._instance;
    }

    public void setList(CCMGoalsModel data) {
        CCMGoalsModel._instance = data;
    }

    /**
     * Needs at least one goal group; a group whose goal list is empty still counts.
     */
    public boolean isValidData() {
        return (getInstance().response.data != null && getInstance().response.data.goalData != null && !getInstance().response.data.goalData.isEmpty());
    }

    /**
     * Null-safe for the barrier list, but ccmGoal itself must not be null.
     */
    public boolean isValidPotentialBarrierData(CCMGoal ccmGoal) {
        return (ccmGoal.potentialBarriersList != null && !ccmGoal.potentialBarriersList.isEmpty());
    }

    public boolean isValidLabCodeData(CCMGoal ccmGoal) {
        return (ccmGoal.goalLabCodes != null && !ccmGoal.goalLabCodes.isEmpty());
    }

    /**
     * True only when goal groups exist, goal has interventions, and one or more of medication,
     * education, radiology, guideline or lab lists is non-empty. The && order makes sure the
     * per-type checks never run on a null interventions.
     */
    public boolean isValidIntervention(CCMGoal goal) {
        return isValidData() && isValidInterventionData(goal)
                && (isValidMedicationData(goal) || isValidEducationData(goal)
                || isValidRadiologyData(goal) || isValidGuidelineData(goal)
                || isValidLabData(goal)
        );
    }

    /**
     * Like the radiology, guideline, education and medication checks, this reads
     * goal.interventions without a null test, so it needs isValidInterventionData to hold.
     */
    public boolean isValidLabData(CCMGoal goal) {
        return (goal.interventions.labs != null && !goal.interventions.labs.isEmpty());
    }

    public boolean isValidGuidelineData(CCMGoal goal) {
        return (goal.interventions.guidelines != null && !goal.interventions.guidelines.isEmpty());
    }

    public boolean isValidRadiologyData(CCMGoal goal) {
        return (goal.interventions.radiology != null && !goal.interventions.radiology.isEmpty());
    }

    public boolean isValidInterventionData(CCMGoal ccmGoal) {
        return (ccmGoal.interventions != null);
    }

    /**
     * Looks only at the first education order: true when that order has one or more items,
     * whatever the later orders hold.
     */
    public boolean isValidEducationData(CCMGoal ccmGoal) {
        return ccmGoal.interventions.education != null && !ccmGoal.interventions.education.isEmpty()
                && ccmGoal.interventions.education.get(0).educationData != null
                && !ccmGoal.interventions.education.get(0).educationData.isEmpty();
    }

    public boolean isValidMedicationData(CCMGoal ccmGoal) {
        return (ccmGoal.interventions.medication != null && !ccmGoal.interventions.medication.isEmpty());
    }

    /**
     * These nested classes are inner, not static, so creating one in code needs an enclosing
     * instance, as in model.new GoalData().
     */
    public class Data {
        @SerializedName("goals")
        public ArrayList<GoalData> goalData = new ArrayList<>();
    }

    public class GoalData implements Serializable {
        public String type;
        @SerializedName("goal")
        public ArrayList<CCMGoal> goals = new ArrayList<>();
    }

    public class CCMGoal implements Serializable {
        public String id;
        public String pid;
        public String goals;
        @SerializedName("current_value")
        public String currentValue;
        /**
         * targetValue maps target_value_1 and targetValue1 maps target_value_2, so the field
         * suffixes are one behind the JSON keys.
         */
        @SerializedName("target_value_1")
        public String targetValue;
        @SerializedName("target_value_2")
        public String targetValue1;
        @SerializedName("target_value_condition")
        public String targetValueCondition;
        @SerializedName("ccm_type")
        public String goalType;
        public String completed;
        @SerializedName("progress_comments")
        public String progressComments;
        public String created;
        public String updated;
        public String created_by;
        public String updated_by;
        public String updated_by_name;
        public String created_by_name;
        public String potential_barrier;
        public String potential_barrier_name;
        public String health_conditions;
        public String health_conditions_name;
        @SerializedName("health_conditions_objs")
        public ArrayList<AssociatedConditions> associatedConditionsList = new ArrayList<>();
        @SerializedName("potential_barrier_objs")
        public ArrayList<Barrier> potentialBarriersList = new ArrayList<>();
        @SerializedName("value_unit")
        public String valueUnit;
        @SerializedName("vital_name")
        public String vitalName;
        public String due_date;
        @SerializedName("goal_lab_codes")
        public ArrayList<MapLabsCodeModel.ListData> goalLabCodes = new ArrayList<>();
        /**
         * Null until set; the per-type isValid checks read through it.
         */
        public Interventions interventions;
    }

    public class AssociatedConditions implements Serializable {
        public String id;
        public String pid;
        @SerializedName("icd10_id")
        public String icd10Id;
        public String name;
    }

    /**
     * Unlike the other models' Response, code and msg carry no SerializedName and match keys by
     * field name.
     */
    public class Response {
        public String code;
        public String msg;
        public Data data = new Data();
    }
}
