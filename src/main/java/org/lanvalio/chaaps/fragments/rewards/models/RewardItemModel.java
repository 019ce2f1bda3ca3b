/*
 * Describes a single reward as parsed from JSON by Gson into private fields. Read access goes
 * through getters: some of them prefix "" so they never return a null reference, while the others
 * return the raw value, which may be null.
 */
package org.lanvalio.chaaps.fragments.rewards.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.lanvalio.chaaps.util.TextUtils;

public class RewardItemModel implements Serializable {
    @SerializedName("id")
    private String id;

    @SerializedName("title")
    private String title;

    @SerializedName("description")
    private String description;

    @SerializedName("points")
    private String points;

    @SerializedName("location_id")
    private String locationId;

    @SerializedName("practice_id")
    private String practiceId;

    @SerializedName("active")
    private boolean active;

    @SerializedName("reward_code")
    private RewardCodeModel rewardCode;

    @SerializedName("reward_status")
    private String rewardStatus;

    @SerializedName("created")
    private String created;

    @SerializedName("updated")
    private String updated;

    @SerializedName("created_by")
    private String createdBy;

    @SerializedName("updated_by")
    private String updatedBy;

    /**
     * Has no SerializedName, so Gson matches it by the field name itself.
     */
    private String uuid;

    /**
     * The title, points and status getters concatenate with "", so an absent value becomes the
     * text "null".
     */
    public String getRewardStatus() {
        return "" + rewardStatus;
    }

    public String getUuid() {
        return uuid;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return "" + title;
    }

    public String getDescription() {
        return description;
    }

    public String getPoints() {
        return "" + points;
    }

    /**
     * Converts the points text through TextUtils for arithmetic, for example comparing a reward's
     * cost with the patient's balance.
     */
    public int getPointsInt() {
        return TextUtils.getIntegerValue(points);
    }

    public String getLocationId() {
        return locationId;
    }

    public String getPracticeId() {
        return practiceId;
    }

    public boolean isActive() {
        return active;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public String getUpdatedBy() {
        return updatedBy;
    }

    public String getCreated() {
        return created;
    }

    public String getUpdated() {
        return updated;
    }

    /**
     * A reward carries a code object only when the response includes one, so check this before
     * using getRewardCode.
     */
    public boolean isRecordCodeObjValid() {
        return rewardCode != null;
    }

    public RewardCodeModel getRewardCode() {
        return rewardCode;
    }

}
