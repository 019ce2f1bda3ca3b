/*
 * Holds one refusal record mapped from JSON through SerializedName. It supports Java serialization
 * and shallow cloning. Equality and hashing go by code alone, ignoring case, so collections treat
 * records with the same code as duplicates whatever their other fields.
 */
package org.lanvalio.chaaps.fragments.labs;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RefusalDataModel implements Serializable, Cloneable
{
    public String id;

    public String pid;

    @SerializedName("practice_id")
    public String practiceId;

    public String type;

    public String code;

    public String description;

    public String strength;

    public String encounter;

    @SerializedName("lab_name")
    public String labName;

    @SerializedName("refusal_reason")
    public String refusalReason;

    @SerializedName("refusal_reason_snomed")
    public String refusalReasonSnomed;

    @SerializedName("created_by")
    public Long createdBy;

    public String created;

    public String updated;

    @SerializedName("recorded_date")
    public String recordedDate;

    @SerializedName("updated_by")
    public String updatedBy;

    @SerializedName("recorded_by_name")
    public String recordedByName;

    @SerializedName("updated_by_name")
    public String updatedByName;

    @SerializedName("created_by_name")
    public String createdByName;

    @SerializedName("associated_encounters")
    public String associatedEncounters;

    @SerializedName("recorded_by")
    public int recordedBy;

    @SerializedName("is_active")
    public boolean isActive;

    @SerializedName("is_overridden")
    public boolean isOverridden;

    public boolean active;

    @SerializedName("is_deleted")
    public boolean isDeleted;

    @SerializedName("can_delete")
    public boolean canDelete;

    @SerializedName("no_delete_reason")
    public String noDeleteReason;

    @SerializedName("extra_data")
    public Object extraData;

    /**
     * transient excludes this flag from Java serialization and, by default, from Gson as well;
     * checked is the non-transient counterpart.
     */
    public transient boolean isChecked;

    public boolean checked;

    public int uniqueKey;

    public boolean otherEncounterOrder;

    /**
     * Two records are equal when their codes match ignoring case, so "A12" equals "a12". A record
     * with a null code equals nothing, not even itself.
     */
    @Override
    public boolean equals(Object object)
    {
        if (object instanceof RefusalDataModel) {
            if (code != null) {
                return (code.equalsIgnoreCase(((RefusalDataModel) object).code));
            }
        }
        return false;
    }

    /**
     * Hash of code that ignores case, consistent with equals.
     */
    @Override
    public int hashCode()
    {
        int hash = 0;
        if (code != null) {
            for (int i = 0; i < code.length(); i++) {
                // equalsIgnoreCase treats two characters as equal when their upper-case forms or
                // the lower case of those match, so folding each character up and then down maps
                // such pairs to the same value. "ab" and "AB" both hash to 31*97+98 = 3105.
                hash = 31 * hash + Character.toLowerCase(Character.toUpperCase(code.charAt(i)));
            }
        }
        return hash;
    }

    @Override
    public RefusalDataModel clone()
    {
        // super.clone copies fields shallowly, so extraData is shared between the original and the
        // copy.
        try {
            return (RefusalDataModel) super.clone();
        }
        catch (CloneNotSupportedException e) {
            // Wraps the checked exception so callers need not handle it; the class implements
            // Cloneable, so Object.clone does not throw it here.
            throw new RuntimeException(e);
        }
    }
}
