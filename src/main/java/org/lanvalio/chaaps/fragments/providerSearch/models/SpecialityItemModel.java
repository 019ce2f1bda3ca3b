/*
 * Represents one specialty option, with Gson-mapped fields and null-safe getters that append "".
 * Two items are equal when their ids match ignoring case, and hashCode folds case the same way.
 * toString gives a display title, and the constructor builds an item from a title alone.
 */
package org.lanvalio.chaaps.fragments.providerSearch.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.lanvalio.chaaps.util.TextUtils;

public class SpecialityItemModel implements Serializable
{
    @SerializedName("id")
    public String id;

    @SerializedName("title")
    public String title;

    @SerializedName("option_id")
    public String optionId;

    @SerializedName("seq")
    public String seq;

    @SerializedName("active")
    public String active;

    @SerializedName("taxonomy_code")
    public String taxonomyCode;

    @SerializedName("notes")
    public String notes;

    public String getId()
    {
        return id+"";
    }

    @Override
    public String toString()
    {
        return TextUtils.getValidText(title);
    }

    public String getTitle()
    {
        return title+"";
    }

    /**
     * Only the id is compared; the title plays no part.
     */
    @Override
    public boolean equals(Object obj)
    {
        return (obj != null && obj instanceof SpecialityItemModel) ?
                ((SpecialityItemModel) obj).getId().equalsIgnoreCase(this.getId()) : false;
    }

    @Override
    public int hashCode()
    {
        // Hashes id ignoring case, in step with equals.
        String key = getId();
        int h = 0;
        for (int i = 0; i < key.length(); i++)
        {
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(key.charAt(i)));
        }
        return h;
    }

    /**
     * Leaves id null, so getId returns "null" and any two items built this way are equal whatever
     * their titles.
     */
    public SpecialityItemModel(String title)
    {
        this.title = title;
    }
}
