/*
 * Maps one provider record from the search or recent-providers JSON. Most getters append "" so a
 * missing field comes back as the text "null" instead of null. equals and hashCode both work on
 * id, name and cell number, ignoring case, so the two stay consistent in hash-based collections.
 */
package org.lanvalio.chaaps.fragments.providerSearch.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import org.lanvalio.chaaps.util.TextUtils;

public class SearchedProviderModel implements Serializable
{
    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("complete_address")
    private String completeAddress;

    @SerializedName("distance")
    private String distance;

    @SerializedName(value = "latitude")
    private String latitude;

    @SerializedName(value = "longitude")
    private String longitude;

    @SerializedName("location_name")
    private String locationName;

    @SerializedName("location_id")
    private String locationId;

    @SerializedName("calendar_title")
    private String calendarTitle;

    @SerializedName("phone_number")
    private String phoneNumber;

    @SerializedName("cell_number")
    private String cellNumber;

    @SerializedName("from_date")
    private String fromDate;

    @SerializedName("to_date")
    private String toDate;

    @SerializedName("from_time")
    private String fromTime;

    @SerializedName("to_time")
    private String toTime;

    @SerializedName("specialty_id")
    private String specialtyId;

    @SerializedName("specialty")
    private String specialtyTitle;

    @SerializedName("shift_frequency")
    public String shiftFrequency;

    @SerializedName("shift_type")
    public String shiftType;

    @SerializedName("weekday_fequency")
    public String weekdayFequency;

    @SerializedName("km_actual")
    public String kmActual;

    @SerializedName("external_provider")
    private String externalProvider;

    /**
     * Appending "" turns a null address into the string "null", so callers never get null here.
     */
    public String getCompleteAddress()
    {
        return completeAddress + "";
    }

    /**
     * Converts the raw string with TextUtils.getBooleanValueFromString.
     */
    public boolean getExternalProvider()
    {
        return TextUtils.getBooleanValueFromString(externalProvider);
    }

    /**
     * Unlike the other getters, this returns the raw value, which may be null.
     */
    public String getPhone()
    {
        return phoneNumber;
    }
    private ArrayList<String> availability;

    private String  email, fax;

    /**
     * A missing list yields a new empty list that is not stored back, so additions to it are lost.
     */
    public ArrayList<String> getAvailability()
    {
        return availability == null ? new ArrayList<>() : availability;
    }

    public String getLocationId()
    {
        return locationId + "";
    }

    public String getLongitude()
    {
        return longitude + "";
    }

    public String getLatitude()
    {
        return latitude + "";
    }

    public String getLocationName()
    {
        return locationName + "";
    }

    public String getDistance()
    {
        return distance + "";
    }

    public String getId()
    {
        return id + "";
    }

    public String getName()
    {
        return name + "";
    }

    public String getCalendarTitle()
    {
        return calendarTitle + "";
    }

    public String getFromDate()
    {
        return fromDate + "";
    }

    public String getToDate()
    {
        return toDate + "";
    }

    public String getFromTime()
    {
        return fromTime + "";
    }

    public String getToTime()
    {
        return toTime + "";
    }

    public String getSpecialtyId()
    {
        return specialtyId + "";
    }

    public String getSpecialtyTitle()
    {
        return specialtyTitle + "";
    }


    /**
     * Two models match when id, name and cell number agree ignoring case. Because the getters turn
     * null into "null", two records both missing an id still match on that field.
     */
    @Override
    public boolean equals(Object obj)
    {
        boolean result = false;
        if (obj != null && obj instanceof SearchedProviderModel)
        {

            SearchedProviderModel model = (SearchedProviderModel) obj;
            boolean match = model.getId().equalsIgnoreCase(this.getId())
                    && model.getName().equalsIgnoreCase(this.getName())
                    && model.getCellNumber().equalsIgnoreCase(this.getCellNumber());
            result = match;

        }
        return result;
    }

    /**
     * Combines the three fields compared in equals, multiplying by 31 at each step, so equal
     * models hash alike.
     */
    @Override
    public int hashCode()
    {
        int result = caseInsensitiveHash(getId());
        result = 31 * result + caseInsensitiveHash(getName());
        result = 31 * result + caseInsensitiveHash(getCellNumber());
        return result;
    }

    /**
     * Folds each code point through upper then lower case, so "Ab" and "aB" both hash as "ab": 97,
     * then 31*97+98 = 3105. The index moves by Character.charCount so surrogate pairs are read as
     * one code point.
     */
    private static int caseInsensitiveHash(String value)
    {
        int hash = 0;
        for (int i = 0; i < value.length(); )
        {
            int codePoint = value.codePointAt(i);
            hash = 31 * hash + Character.toLowerCase(Character.toUpperCase(codePoint));
            i += Character.charCount(codePoint);
        }
        return hash;
    }


    public String getFax()
    {
        return fax + "";
    }

    public String getEmail()
    {
        return email + "";
    }

    public String getCellNumber()
    {
        return cellNumber + "";
    }

}
