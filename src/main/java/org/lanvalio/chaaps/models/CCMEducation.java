/*
 * Serializable education order for a patient, with its education items, linked goal groups,
 * creation and signing info and ordering provider. Each EducationData entry is one item with its
 * link, format, code and uuids. It also names its health conditions twice: as a string and as
 * ProblemData objects.
 */
package org.lanvalio.chaaps.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import org.lanvalio.chaaps.fragments.education.models.ProblemData;

public class CCMEducation implements Serializable {
    public String id;
    public String pid;
    /**
     * Starts empty so a record built in code can be iterated before any items are added.
     */
    @SerializedName("education_data")
    public ArrayList<EducationData> educationData = new ArrayList<>();

    /**
     * Reuses CCMGoalsModel's goal groups under the JSON key "goals".
     */
    @SerializedName("goals")
    public ArrayList<CCMGoalsModel.GoalData> goalData = new ArrayList<>();
    public String created;
    public String signed;
    @SerializedName("created_by")
    public String createdBy;
    @SerializedName("order_provider_id")
    public String orderProviderId;
    @SerializedName("datetime")
    public String dateTime;
    @SerializedName("ordering_provider_name")
    public String orderingProviderName;

    public static class EducationData implements Serializable {
        public String id;
        public String title;
        public String link;
        public String format;
        public String description;
        public String code;
        @SerializedName("uuid_link")
        public String uuidLink;
        @SerializedName("education_uuid")
        public String edcUuid;
        @SerializedName("health_conditions")
        public String healthConditions;
        @SerializedName("health_conditions_name")
        public String healthConditionsName;
        /**
         * Starts empty, like the other lists, so it can be looped over without a null test.
         */
        @SerializedName("health_conditions_objs")
        public ArrayList<ProblemData> healthConditionList = new ArrayList<>();
    }
}
