/*
 * Represents one contraindication or precaution row, serialisable and cloneable, whose getters
 * pass each field through TextUtils.getValidText. Equality uses only title, option id, start and
 * end, which the add-list model relies on for deduplication and change detection. The checked flag
 * is view state that is neither serialised nor compared.
 */
package org.lanvalio.chaaps.fragments.Immunization.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.lanvalio.chaaps.util.TextUtils;

public class ContraindicationListItemModel implements Serializable, Cloneable {
    private String id;
    private String pid;
    private String title;
    private String comments;
    private String created;
    private String updated;
    @SerializedName("created_by")
    private String createdBy;
    @SerializedName("updated_by")
    private String updatedBy;
    @SerializedName("practice_id")
    private String practiceId;
    @SerializedName("option_id")
    private String optionId;
    private String start;
    private String end;
    /**
     * transient keeps this flag out of Java serialisation and, by Gson's default, out of JSON
     * built from the row.
     */
    public transient boolean checked;


    /**
     * Builds a locally picked row, with every other text field set to "" so getters and JSON carry
     * empty strings rather than null.
     */
    public ContraindicationListItemModel(String title, String optionId, boolean checked) {
        this.title = title;
        this.optionId = optionId;
        this.id = "";
        this.pid = "";
        this.start = "";
        this.end = "";

        this.comments = "";
        this.created = "";
        this.updated = "";
        this.practiceId = "";
        this.createdBy = "";
        this.updatedBy = "";
        this.checked = checked;
    }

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

    public String getComments() {
        return TextUtils.getValidText(comments);
    }

    public String getOptionId() {
        return TextUtils.getValidText(optionId);
    }

    public void setOptionId(String optionId) {
        this.optionId = optionId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isValidComments() {
        return TextUtils.isValidValues(this.comments);
    }

    public String getStart() {
        return TextUtils.getValidText(start);
    }

    public void setStart(String start) {
        this.start = start;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public String getEnd() {
        return TextUtils.getValidText(end);
    }

    /**
     * Object.clone makes a shallow copy, which is enough because the fields are immutable Strings
     * and a boolean.
     */
    @Override
    public ContraindicationListItemModel clone() {
        try {
            return (ContraindicationListItemModel) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    public boolean isValidId() {
        return TextUtils.isValidValues(this.id);
    }

    /**
     * Ignores id, comments and audit fields, so a server row and a freshly picked row with the
     * same title, option id and dates compare equal.
     */
    @Override
    public boolean equals(java.lang.Object obj) {
        ContraindicationListItemModel other = ((ContraindicationListItemModel) obj);
        return TextUtils.areTwoStringEqualIgnoreCase(getTitle(), other.getTitle()) &&
                TextUtils.areTwoStringEqualIgnoreCase(getOptionId(), other.getOptionId()) &&
                TextUtils.areTwoStringEqualIgnoreCase(getStart(), other.getStart()) &&
                TextUtils.areTwoStringEqualIgnoreCase(getEnd(), other.getEnd());
    }
}
