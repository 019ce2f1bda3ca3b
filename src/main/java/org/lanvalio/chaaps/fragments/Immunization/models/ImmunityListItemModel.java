/*
 * Represents one immunity record parsed from JSON. Its read-only getters pass each text field
 * through TextUtils.getValidText, and copies come from BaseModel's clone.
 */
package org.lanvalio.chaaps.fragments.Immunization.models;

import com.google.gson.annotations.SerializedName;

import org.lanvalio.chaaps.models.BaseModel;
import org.lanvalio.chaaps.util.TextUtils;

public class ImmunityListItemModel extends BaseModel {
    private String id;
    private String pid;
    private String title;
    private String type;
    @SerializedName("type_title")
    private String typeTitle;
    private String date;
    @SerializedName("option_id")
    private String optionId;
    private String comments;
    private String created;
    private String updated;
    @SerializedName("created_by")
    private String createdBy;
    @SerializedName("updated_by")
    private String updatedBy;
    /**
     * Unlike the other ids, this one is parsed as a number, so Gson fails on a non-numeric
     * practice_id.
     */
    @SerializedName("practice_id")
    private Integer practiceId;

    @Override
    public String toString() {
        return TextUtils.getValidText(title);
    }

    public String getId() {
        return TextUtils.getValidText(id);
    }

    public String getTitle() {
        return TextUtils.getValidText(title);
    }

    public String getType() {
        return TextUtils.getValidText(type);
    }

    public String getTypeTitle() {
        return TextUtils.getValidText(typeTitle);
    }

    public String getDate() {
        return TextUtils.getValidText(date);
    }

    public String getComments() {
        return TextUtils.getValidText(comments);
    }
    public String getOptionId() {
        return TextUtils.getValidText(optionId);
    }

    /**
     * Tests the raw field rather than getComments(), so the result depends on how
     * TextUtils.isValidValues treats null.
     */
    public boolean isValidComments() {
        return TextUtils.isValidValues(this.comments);
    }


    /**
     * The covariant return lets ImmunityListModel collect copies without casts; the copying itself
     * is done by BaseModel's clone(this).
     */
    @Override
    public ImmunityListItemModel clone(){
        return super.clone(this);
    }
}
