/*
 * Data holder whose annotated fields bind snake_case JSON keys through Gson; one tracker entry
 * carries a list of detail values, each with title and unit.
 */
package org.lanvalio.chaaps.apiAI.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AddTrackerModel {
    @SerializedName("tracker_id")
    public String trackerId;

    @SerializedName("log_time")
    public String logTime;

    public String date;

    public String comments;

    public ArrayList<DetailObject> details;

    /**
     * Non-static inner class, so each instance belongs to an enclosing AddTrackerModel.
     */
    public class DetailObject {
        public String title;

        public String unit;

        @SerializedName("value_id")
        public String valueId;

        public String value;
    }
}
