/*
 * Holds one reward code attached to a reward item, with JSON snake_case keys mapped onto camelCase
 * fields through SerializedName.
 */
package org.lanvalio.chaaps.fragments.rewards.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RewardCodeModel implements Serializable {
    public String id;
    public String amount;
    public String code;

    /**
     * Returns the text "null" rather than a null reference when no code was sent.
     */
    public String getCode() {
        return "" + code;
    }

    @SerializedName("serial_number")
    public String serialNumber;

    @SerializedName("patient_reward_id")
    public String patientRewardId;

    @SerializedName("sent_at")
    public String sentAt;

    /**
     * Boxed so a missing key leaves it null, which differs from false.
     */
    @SerializedName("is_used")
    public Boolean isUsed;

    @SerializedName("created")
    public String created;

    @SerializedName("updated")
    public String updated;

    @SerializedName("created_by")
    public String createdBy;

    @SerializedName("practice_id")
    public String practiceId;

    @SerializedName("updated_by")
    public String updatedBy;

    @SerializedName("used_by")
    public String usedBy;

    @SerializedName("reward_company_id")
    public String rewardCompanyId;
}
