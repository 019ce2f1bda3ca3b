/*
 * Single selectable immunization option holding an id, a title and an option id, with the option
 * id mapped from the "option_id" key. toString returns the title for display. clone gives a
 * field-for-field copy; since the fields are immutable Strings, the copy behaves as independent.
 */
package org.lanvalio.chaaps.fragments.Immunization.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ImmunizationOptionsModel implements Serializable,Cloneable
{
    public String id;
    public String title;

    @SerializedName("option_id")
    public String optionId;

    @Override
    public String toString()
    {
        return ""+title;
    }

    @Override
    public ImmunizationOptionsModel clone() {
        try {
            return (ImmunizationOptionsModel) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    public String getOptionId()
    {
        return ""+optionId;
    }

    public ImmunizationOptionsModel(String id, String title, String optionId)
    {
        this.id = id;
        this.title = title;
        this.optionId = optionId;
    }
}
