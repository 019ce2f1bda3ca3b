/*
 * Holds the lab settings response as one shared, lazily created instance that other code reads
 * through getInstance. Gson fills the nested Response and Data classes from the JSON keys named in
 * their SerializedName annotations. setList swaps in a newly parsed model, and onClearData drops
 * it. The isValid methods all pass through isValidResponse first, so each list or encounter check
 * dereferences data only after the envelope has passed. Small static classes model the option,
 * location, lab, provider and encounter entries that the lists hold.
 */
package org.lanvalio.chaaps.fragments.labs;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import org.lanvalio.chaaps.listeners.ClearAllModelsListener;
import org.lanvalio.chaaps.util.ListUtil;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.volley.ServiceUtil;

public class LabSettingsModel implements ClearAllModelsListener
{
    /**
     * The shared instance stays null until getInstance creates it or setList installs one, and
     * onClearData sets it back to null.
     */
    private static LabSettingsModel _obj = null;

    /**
     * Starts as an empty Response whose data is null, so every isValid check returns false until a
     * parsed model replaces this one.
     */
    public Response response = new Response();

    private LabSettingsModel()
    {
    }

    public static LabSettingsModel getInstance()
    {
        if (_obj == null) {
            _obj = new LabSettingsModel();
        }
        return _obj;
    }

    /**
     * Replaces the shared instance rather than copying into the receiver, so callers holding the
     * old reference keep seeing old data. Passing null makes the next getInstance build an empty
     * model.
     */
    public void setList(LabSettingsModel formStatsModel)
    {
        _obj = formStatsModel;
    }

    /**
     * Drops the shared instance so the next getInstance builds a fresh empty model; the method
     * returns true unconditionally.
     */
    @Override
    public boolean onClearData()
    {
        _obj = null;
        return true;
    }

    /**
     * Every other check starts with this one: response, data and code must be non-null and the
     * code accepted by ServiceUtil.isValidCode. Because && short-circuits, the later checks reach
     * response.data only after it is known to be non-null.
     */
    public boolean isValidResponse()
    {
        return response != null && response.data != null && response.code != null && ServiceUtil.isValidCode(response.code);

    }

    /**
     * Each list check adds ListUtil.isValidArrayList on a single list from data to the base check.
     */
    public boolean isValidOrderStatus()
    {
        return isValidResponse() && ListUtil.isValidArrayList(response.data.orderStatuses);
    }

    public boolean isValidLocations()
    {
        return isValidResponse() && ListUtil.isValidArrayList(response.data.locations);
    }

    public boolean isValidLocationLabs()
    {
        return isValidResponse() && ListUtil.isValidArrayList(response.data.locationLabs);
    }

    public boolean isValidResultStatus()
    {
        return isValidResponse() && ListUtil.isValidArrayList(response.data.resultStatuses);
    }

    public boolean isValidLabs()
    {
        return isValidResponse() && ListUtil.isValidArrayList(response.data.labs);
    }

    public boolean isValidBillTo()
    {
        return isValidResponse() && ListUtil.isValidArrayList(response.data.billTo);
    }

    public boolean isValidCollectedAt()
    {
        return isValidResponse() && ListUtil.isValidArrayList(response.data.collectedAt);
    }

    public boolean isValidUrgency()
    {
        return isValidResponse() && ListUtil.isValidArrayList(response.data.urgency);
    }

    public boolean isValidSpecimen()
    {
        return isValidResponse() && ListUtil.isValidArrayList(response.data.specimen);
    }

    public boolean isValidVolumeUnites()
    {
        return isValidResponse() && ListUtil.isValidArrayList(response.data.volume_units);
    }

    public boolean isValidLabFlags()
    {
        return isValidResponse() && ListUtil.isValidArrayList(response.data.labFlags);
    }

    /**
     * Walks encounter, then Provider, then id, stopping at the first null.
     */
    public boolean isValidEncounterProvider()
    {

        return isValidResponse() && response.data.awvEnvounter != null && response.data.awvEnvounter.Provider != null && response.data.awvEnvounter.Provider.id != null;
    }

    public boolean isValidEncounterLocation()
    {

        return isValidResponse() && response.data.awvEnvounter != null && response.data.awvEnvounter.location != null && response.data.awvEnvounter.location.id != null;
    }

    public boolean isValidEncounterType()
    {

        return isValidResponse() && response.data.awvEnvounter != null && response.data.awvEnvounter != null && response.data.awvEnvounter.type != null;
    }

    /**
     * isValidEncounterType only needs type to be non-null, whereas this one passes type through
     * TextUtils.isValidValues.
     */
    public boolean isValidEncounter()
    {
        return isValidResponse() && response.data.awvEnvounter != null && TextUtils.isValidValues(response.data.awvEnvounter.type);
    }

    /**
     * Linear search of billTo that returns the first option whose key matches by
     * TextUtils.areTwoStringEqual. It returns null if isValidBillTo fails, the key fails
     * TextUtils.isValidValues, or no key matches.
     */
    public LabOption getLabOptionByKey(String key)
    {
        if (isValidBillTo() && TextUtils.isValidValues(key)) {
            for (LabSettingsModel.LabOption labOption : response.data.billTo) {
                if (TextUtils.areTwoStringEqual(labOption.key, key)) {
                    return labOption;
                }
            }
        }
        return null;
    }

    /**
     * Envelope of the settings reply: code and msg map by name, and data maps by its field name.
     */
    public class Response
    {
        @SerializedName ("code")
        public String code;

        @SerializedName ("msg")
        public String message;

        public Data data;
    }

    /**
     * Each list maps from the JSON key in its annotation; locations and labs carry no annotation
     * and match keys of the same name.
     */
    public class Data
    {
        @SerializedName ("bill_to")
        public ArrayList<LabOption> billTo;

        @SerializedName ("collected_at")
        public ArrayList<LabOption> collectedAt;

        @SerializedName ("order_status")
        public ArrayList<LabOption> orderStatuses;

        @SerializedName ("diet")
        public ArrayList<LabOption> diet;

        @SerializedName ("lab_flags")
        public ArrayList<LabOption> labFlags;

        @SerializedName ("urgency")
        public ArrayList<LabOption> urgency;

        @SerializedName ("specimen")
        public ArrayList<LabOption> specimen;

        @SerializedName ("volume_units")
        public ArrayList<LabOption> volume_units;

        @SerializedName ("result_status")
        public ArrayList<LabOption> resultStatuses;

        public ArrayList<Location> locations;

        @SerializedName ("location_labs")
        public ArrayList<Location> locationLabs;

        @SerializedName ("patient_location")
        public Location patientLocation;

        @SerializedName ("rendering")
        public Provider renderingProvider;

        public ArrayList<Lab> labs;

        @SerializedName ("filters")
        public ArrayList<LabFilter> filters;

        /**
         * The JSON key is the capitalised Encounter.
         */
        @SerializedName ("Encounter")
        public Encounter awvEnvounter;
    }

    /**
     * toString returns title, so any view that renders these through toString shows the title.
     */
    public static class LabFilter
    {
        public String title;
        public String key;
        public String field_type;

        @Override
        public String toString()
        {
            return title;
        }
    }

    public static class Lab implements Serializable
    {
        public String type;

        public String name;

        public String value;

        public String ppid;

        @SerializedName ("practice_id")
        public String practiceId;

        /**
         * Display text is value run through TextUtils.makeFirstLetterCapital; name, type and the
         * ids are not shown.
         */
        @Override
        public String toString()
        {
            return TextUtils.makeFirstLetterCapital(value);
        }
    }

    public static class Location
    {
        public String id;
        public String name;

        @Override
        public String toString()
        {
            return name;
        }
    }

    public static class Provider
    {
        public String name;

        @SerializedName ("jid")
        public String jid;

        public String specialty;

        @SerializedName ("user_id")
        public String userId;
    }

    /**
     * The JSON keys Location and Provider are capitalised; the Provider field matches its key by
     * field name alone.
     */
    public static class Encounter
    {
        @SerializedName ("Location")
        public Location location;

        public AWVProvider Provider;
        public String type;

        public static class AWVProvider
        {
            public String id;
            public String lname;
            public String fname;
        }
    }

    public static class LabOption
    {
        public String value;
        public String key;

        @Override
        public String toString()
        {
            return value;
        }

        /**
         * Equality is by key alone. An option with key "stat" equals another option with key
         * "stat" and also equals the String "stat". An option whose key is null equals nothing,
         * not even itself.
         */
        @Override
        public boolean equals(Object obj)
        {
            if (key == null) return false;

            if (obj instanceof LabOption && ((LabOption) obj).key != null && key != null) {
                return key.equals(((LabOption) obj).key);
            }

            if (obj instanceof String) {
                return key.equals(obj);
            }

            return false;
        }
    }
}
