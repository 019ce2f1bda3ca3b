/*
 * Holds the screening list reply in the shape Gson fills from JSON, shared through a static
 * instance. setList swaps the reference and onClearData drops it, so the next getInstance builds
 * an empty model. Each construction registers with BaseActivity's clear-data listeners.
 * isValidData checks only that the shared data list exists and has entries; checking the reply
 * code is left to callers. Each entry nests a ScreeningType and a ScreeningFrequency object.
 */
package org.lanvalio.chaaps.fragments.screening;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;

public class ScreeningListModel implements ClearAllModelsListener {
    private static ScreeningListModel _obj;
    public Response response = new Response();

    /**
     * Any instance built here, including ones Gson creates with this constructor, joins the
     * clear-data listeners.
     */
    public ScreeningListModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static ScreeningListModel getInstance() {
        if (_obj == null) {
            _obj = new ScreeningListModel();
        }
        return _obj;
    }

    /**
     * Ignores the receiver and replaces the shared reference; null is allowed.
     */
    public void setList(ScreeningListModel data) {
        _obj = data;
    }

    public class Response {
        public String code;

        @SerializedName("msg")
        public String message;

        public ArrayList<ScreeningData> data;
    }

    /**
     * One screening entry; the annotations map the JSON keys, spelled as the server sends them,
     * onto these fields.
     */
    public class ScreeningData implements Serializable {
        private static final long serialVersionUID = 1L;
        public String id;
        @SerializedName("screening_type_id")
        public String screeningTypeId;
        public String pid;
        public String updated;
        public String created;
        @SerializedName("health_conditions_name")
        public String healthConditionsName;
        /**
         * Text timestamp; the list screen treats the all-zero form as never screened.
         */
        @SerializedName("last_tracked")
        public String lastTracked;
        @SerializedName("created_by")
        public String createdBy;
        @SerializedName("updated_by")
        public String updatedBy;

        /**
         * The JSON key here is capitalized, unlike the snake_case keys around it.
         */
        @SerializedName("ScreeningType")
        public ScreeningType screeningType;
        public ScreeningFrequency frequency;
        @SerializedName("lastest_screening_id")
        public String latestScreeningId;
        @SerializedName("reminder_settings")
        public String reminderSettings;
        @SerializedName("form_id")
		public String formId;
    }

    public class ScreeningFrequency implements Serializable {
        private static final long serialVersionUID = 1L;
        public String type;
        public String time;
    }

    public class ScreeningType implements Serializable {
        private static final long serialVersionUID = 1L;
        public String id;
        public String name;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    /**
     * Reads the shared model, not this: true only for a non-null, non-empty data list, whatever
     * the code says.
     */
    public boolean isValidData() {
        return getInstance().response.data != null && !getInstance().response.data.isEmpty();
    }

}
