/*
 * Singleton holding a bot response (code, message, intent parameters and a service request
 * description) whose nested objects are pre-created, so reads do not meet nulls before data is
 * filled in. The constructor registers the instance with BaseActivity's clear-data listeners.
 * onClearData drops the cached reference so the next getInstance builds a fresh one, and setList
 * swaps in a different instance wholesale.
 */
package org.lanvalio.chaaps.apiAI.models;

import com.google.gson.annotations.SerializedName;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;

public class BotVoiceModel implements ClearAllModelsListener {
    public Response response = new Response();
    private static BotVoiceModel _obj;

    public static BotVoiceModel getInstance() {
        if (_obj == null) {
            _obj = new BotVoiceModel();
        }
        return _obj;
    }

    private BotVoiceModel() {
        // Registering here means each instance built by getInstance, including one rebuilt after a
        // clear, receives onClearData.
        BaseActivity.addClearDataListener(this);
    }

    /**
     * The next getInstance returns obj; a null obj makes it build a new instance.
     */
    public void setList(BotVoiceModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    public class AIParams {
        @SerializedName("given-name")
        public String givenName;
        public String command;
        public String patientName;
        public String navModule;
        @SerializedName("data-time")
        public String dateTime;
        public String time;
        @SerializedName("date")
        public String date;
    }

    public class ServiceObject {
        public String url;
        public String method;
        /**
         * Declared as Object so any JSON shape under "params" is accepted.
         */
        @SerializedName("params")
        public Object formData;
    }

    public class Duration {
        public String amount;
        public String unit;
    }

    public class Data {
        @SerializedName("parameters")
        public AIParams aiParams = new AIParams();
        @SerializedName("service_obj")
        public ServiceObject serviceObject = new ServiceObject();
    }

    public class Response {
        @SerializedName("code")
        public String code;
        @SerializedName("msg")
        public String message;
        @SerializedName("data")
        public Data data = new Data();
    }
}
