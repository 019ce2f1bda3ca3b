/*
 * Serializable radiology order for a patient. It holds billing details, assignee, ordered
 * radiology items, order number and provider, location, linked health conditions, status, the
 * radiology practice and related goal groups. Billing arrives as a list of BillToDetail entries,
 * each with primary, secondary and tertiary bill-to values and the chosen bill-to.
 */
package org.lanvalio.chaaps.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class CCMRadiology implements Serializable {
    public String id;
    public String pid;
    @SerializedName("bill_to")
    public String billTo;
    /**
     * Unlike goalData, this has no initial list and stays null when the key is absent.
     */
    @SerializedName("bill_to_detail")
    public ArrayList<BillToDetail> billToDetail;
    @SerializedName("assigned_to")
    public String assignedTo;
    @SerializedName("assigned_to_name")
    public String assignedToName;
    /**
     * Also null when absent, so a null test is needed before iterating.
     */
    @SerializedName("radiology_data")
    public ArrayList<SearchRadiology> radiologyData;
    public String created;
    public String signed;
    public String updated;
    @SerializedName("updated_by")
    public String updatedBy;
    @SerializedName("order_number")
    public String orderNumber;
    @SerializedName("order_provider_id")
    public String orderProviderId;
    @SerializedName("location_id")
    public String locationId;
    @SerializedName("datetime")
    public String dateTime;
    @SerializedName("health_conditions")
    public String healthConditions;
    @SerializedName("health_conditions_name")
    public String healthConditionsName;
    public String status;
    @SerializedName("radiology_practice_id")
    public String radiologyPracticeId;
    @SerializedName("practice_id")
    public String practiceId;
    @SerializedName("radiology_practice_name")
    public String radiologyPracticeName;
    @SerializedName("ordering_provider_name")
    public String orderingProviderName;
    /**
     * Starts empty and uses CCMGoalsModel's goal groups under the key "goals".
     */
    @SerializedName("goals")
    public ArrayList<CCMGoalsModel.GoalData> goalData = new ArrayList<>();

    /**
     * Inner, not static, so building one in code needs an enclosing CCMRadiology.
     */
    public class BillToDetail implements Serializable {
        @SerializedName("bill_to_primary")
        public String billToPrimary;
        /**
         * Maps the key spelled "bill_to_secondry"; changing that string would stop the value from
         * being read.
         */
        @SerializedName("bill_to_secondry")
        public String billToSecondary;
        @SerializedName("bill_to_tertiary")
        public String billToTertiary;
        @SerializedName("bill_to")
        public String billTo;
    }
}
