/*
 * Holds the shared, parsed tracker list. Each tracker has a unit, threshold ranges, a frequency,
 * an upcoming track time and its last tracked reading with that reading's values. getInstance
 * lazily creates the object through the implicit constructor, which does no BaseActivity
 * registration here. setList swaps in a parsed reply, and onClearData drops the shared reference
 * when it is invoked.
 */
package org.lanvalio.chaaps.models.ccm;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import org.lanvalio.chaaps.listeners.ClearAllModelsListener;

public class CCMTrackerModel implements Serializable, ClearAllModelsListener {
    private static final long serialVersionUID = 1L;


    private static CCMTrackerModel instance;

    public static CCMTrackerModel getInstance() {
        if (instance == null) {
            instance = new CCMTrackerModel();
        }

        return instance;
    }

    @Override
    public boolean onClearData() {

        instance = null;

        return true;
    }

    /**
     * Replaces the shared reference with the given object; the receiver plays no part.
     */
    public void setList(CCMTrackerModel cdmTrackerModel) {
        instance = cdmTrackerModel;
    }

    public Response response = new Response();

    public class Response implements Serializable {

        private static final long serialVersionUID = 1L;

        public String code;
        @SerializedName("msg")
        public String message;
        public ArrayList<TrackerData> data = new ArrayList<>();

    }

    public static class TrackerData implements Serializable {

        private static final long serialVersionUID = 1L;

        public String id;
        public String name;
        public String formatted_name;
        public String unit;
        /**
         * Each entry gives a titled range with min and max as strings, so comparing it with a
         * reading needs parsing.
         */
        @SerializedName("threshold")
        public ArrayList<Threshold> threshold = new ArrayList<>();
        public String upcoming_track_time;
        public String description;
        public CDMFrequency frequency = new CDMFrequency();
        /**
         * The most recent reading. Its value list can hold several titled values for a single
         * measurement.
         */
        @SerializedName("last_tracked")
        public LastTracked lastTracked = new LastTracked();

    }


    public static class CDMFrequency implements Serializable {
        private static final long serialVersionUID = 1L;

        public String type;
        public String time;


    }

    public static class Threshold implements Serializable {

        private static final long serialVersionUID = 1L;

        public String title;
        public String unit;
        public String min;
        public String max;
    }

    public static class LastTracked implements Serializable {

        private static final long serialVersionUID = 1L;

        public String id;
        public String effective_datetime;
        public String pid;
        /**
         * One element per titled value recorded in this reading.
         */
        public ArrayList<Value> value = new ArrayList<>();
        public String code;
        public String system;
        public String patient_instructions;
        public String status;
    }

    public static class Value implements Serializable {

        private static final long serialVersionUID = 1L;

        public String title;
        public String value;
        public String value_id;
    }

    /**
     * True when the shared reply holds at least one tracker. The result is false if the data list
     * is null or empty, including on the fresh model getInstance builds after a clear.
     */
    public boolean isValidData(){
        return (getInstance().response.data != null  && !getInstance().response.data.isEmpty());
    }
}
