/*
 * Two-level option entry: a titled option carrying child ImmunizationOptionsModel entries read
 * from the "child" key. toString yields the title, so anything rendering the entry through
 * toString shows it. getOptionId returns the id as text, or "null" when it is missing.
 */
package org.lanvalio.chaaps.fragments.Immunization.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import org.lanvalio.chaaps.util.ListUtil;

public class ImmunizationOptions2LModel implements Serializable,Cloneable
{
    private String title;

    @SerializedName("option_id")
    private String optionId;

    @SerializedName("child")
    private ArrayList<ImmunizationOptionsModel> childData = new ArrayList<>();

    public ArrayList<ImmunizationOptionsModel> getSubList()
    {
        return ListUtil.getArrayList(childData);
    }

    public boolean isValidSubList()
    {
        return ListUtil.isValidList(childData);
    }

    public ImmunizationOptions2LModel(String title, String optionId)
    {
        this.title = title;
        this.optionId = optionId;
        // Entries built through this constructor carry no child list.
        this.childData = null;
    }

    @Override
    public String toString()
    {
        return ""+title;
    }

    /**
     * Object.clone is shallow, so the copy shares the child list with the original.
     */
    @Override
    public ImmunizationOptions2LModel clone() {
        try {
            return (ImmunizationOptions2LModel) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    public String getOptionId()
    {
        return ""+optionId;
    }
}
