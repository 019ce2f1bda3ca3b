/*
 * Holds the shared, parsed list of events under the "event" key. Each event has its reminder
 * settings, dates, linked health conditions and a frequency. getInstance lazily creates the object
 * and registers it for clear-data events, setList swaps in a parsed reply, and onClearData drops
 * it. isDataValid tells callers whether the shared reply holds any events.
 */
package org.lanvalio.chaaps.models.ccm;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;

public class CCMEventModel implements ClearAllModelsListener {

    private static CCMEventModel _instance;

    CCMEventModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static CCMEventModel getInstance() {
        if (_instance == null) {
            _instance = new CCMEventModel();
        }

        return _instance;
    }

    public void setList(CCMEventModel model) {
        _instance = model;
    }

    @Override
    public boolean onClearData() {
        _instance = null;
        return true;
    }

    public Response response = new Response();

    public class Response {
        public String code;
        public String msg;
        public Data data = new Data();

    }

    public class Data {
        @SerializedName("event")
        public ArrayList<CCMEvent> eventData = new ArrayList<>();
    }

    /**
     * Static nested class, so a single event can be serialized or passed on without its enclosing
     * model.
     */
    public static class CCMEvent implements Serializable {

        private static final long serialVersionUID = 1L;

        public String id;
        public String pid;
        public String active;
        public String name;
        public String description;
        public String reminder_settings;
        public String reminder_date;
        public String up_coming;
        public String last_tracked;
        @SerializedName("health_conditions")
        public String healthConditions;
        @SerializedName("health_conditions_name")
        public String healthConditionsName;
        public String event_date;
        public String created;
        public String created_by;
        public String updated;
        public String updated_by;
        /**
         * The schedule as a type and a time string. A newly constructed event starts with an empty
         * frequency object here.
         */
        public CCMFrequency frequency = new CCMFrequency();
    }

    public static class CCMFrequency implements Serializable {

        private static final long serialVersionUID = 1L;

        public String type;
        public String time;
    }

    /**
     * Checks the shared object, not the receiver. After a clear, getInstance builds and registers
     * a fresh empty model, so the result is false. It is true only when the event list is non-null
     * and has at least one entry; a reply with "event": [] gives false.
     */
    public boolean isDataValid(){
        return (getInstance().response.data != null  && getInstance().response.data.eventData != null
                && !getInstance().response.data.eventData.isEmpty());
    }
}
