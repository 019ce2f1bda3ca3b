/*
 * Holds the shared filter choices for provider search: a device location with its address, a range
 * with a no-limit switch, and a chosen specialty. getInstance creates the object lazily and
 * registers it with BaseActivity, and onClearData drops it so the next getInstance starts over.
 */
package org.lanvalio.chaaps.fragments.providerSearch.models;

import android.location.Location;

import java.io.Serializable;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;
import org.lanvalio.chaaps.util.TextUtils;

public class ProvidersFilterModel implements ClearAllModelsListener, Serializable
{
    private static ProvidersFilterModel _instance;
    public Location selectedLocation;
    public String selectedAddress;
    private String range;
    public boolean noLimit;
    public String selectedSpeciality;

    /**
     * With noLimit set, the range is fixed at "500"; otherwise the stored text is used, and an
     * unset range comes back as "null".
     */
    public String getRange()
    {
        return noLimit ? "500" : ""+range;
    }

    /**
     * Parses the stored range through TextUtils and does not look at noLimit.
     */
    public int getRangeInt()
    {
        return TextUtils.getIntegerValue(range);
    }

    public void setRange(String range)
    {
        this.range = range;
    }

    public void setSelectedSpeciality(String selectedSpeciality)
    {
        this.selectedSpeciality = selectedSpeciality;
    }

    private ProvidersFilterModel()
    {
        BaseActivity.addClearDataListener(this);
    }

    public static ProvidersFilterModel getInstance()
    {
        return null == _instance ? _instance = new ProvidersFilterModel() : _instance;
    }

    @Override
    public boolean onClearData()
    {
        _instance = null;
        return true;
    }

    public static String DEFAULT_SELECT_TITLE = "Select Speciality";

    /**
     * Reads the singleton's field rather than this one's, passed through TextUtils.getValidText.
     */
    public String getSpecialityId()
    {
        return TextUtils.getValidText(ProvidersFilterModel.getInstance().selectedSpeciality);
    }

    /**
     * Clears the singleton's location fields; the address becomes an empty string, not null.
     */
    public void clearSelectedLocVars()
    {
        ProvidersFilterModel.getInstance().selectedLocation = null;
        ProvidersFilterModel.getInstance().selectedAddress = "";
    }
}
