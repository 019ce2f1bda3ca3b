/*
 * Lazily created singleton that holds the patient summary response: compliance, medications,
 * trackers, appointments and unread messages. The constructor registers the instance with
 * BaseActivity so that onClearData can drop it, and the next getInstance then builds and registers
 * a fresh one. setList swaps in a parsed response. The isValid* checks always read the current
 * singleton through getInstance rather than the receiver, so they report on whatever instance is
 * installed at the time they are called.
 */
package org.lanvalio.chaaps.fragments.homeModel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.fragments.appointments.model.Appointment;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;

public class PatientSummaryModel implements ClearAllModelsListener {
    private PatientSummaryModel() {
        super();
        BaseActivity.addClearDataListener(this);
    }

    private static PatientSummaryModel _obj = null;

    public static PatientSummaryModel getInstance() {
        if (_obj == null)
            _obj = new PatientSummaryModel();
        return _obj;
    }

    /**
     * _obj is static, so this replaces the shared instance for every caller, even though it is
     * written as an instance assignment.
     */
    public void setList(PatientSummaryModel _obj) {
        this._obj = _obj;
    }

    public Response response = new Response();

    /**
     * The nested classes other than LastValue are inner (non-static) classes, so each instance is
     * tied to an enclosing PatientSummaryModel.
     */
    public class Response {
        @SerializedName("code")
        public String code;
        @SerializedName("msg")
        public String message;

        public Data data = new Data();
    }

    public class Data {
        public ArrayList<Compliance> compliance = new ArrayList<>();
        public ArrayList<Medication> medications = new ArrayList<>();
        public ArrayList<Tracker> trackers = new ArrayList<>();
        public ArrayList<Appointment> appointments = new ArrayList<>();
        @SerializedName("unread_messages")
        public MessageObj unreadMessage = new MessageObj();
    }

    public class MessageObj {
        public int count;
        public ArrayList<Message> messages = new ArrayList<>();
    }

    public class Message {
        public String id;
        public String body;
        public String sender;
        @SerializedName("sender_id")
        public String senderId;
        @SerializedName("sent_at")
        public String sentAt;
    }

    public class Compliance {
        public String date;
        public String compliance;
        public String day;
    }

    public class Medication {
        public String drug;
        @SerializedName("additional_sig")
        public String additionalSig;
    }

    public static class LastValue implements Serializable {
        public String value;
        public String title;
    }

    public class Tracker {
        public String id;
        public String key;
        public String title;
        public String unit;
        public int tracked;
        public String last_value_time;
        public ArrayList<LastValue> last_value = new ArrayList<>();
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    public boolean isValidData() {
        return getInstance().response.data != null;
    }

    public boolean isValidComplianceData() {
        return ((isValidData()) && (getInstance().response.data.compliance != null) &&
                (!getInstance().response.data.compliance.isEmpty()));
    }

    public boolean isValidMedData() {
        return ((isValidData()) && (getInstance().response.data.medications != null) &&
                (!getInstance().response.data.medications.isEmpty()));
    }

    public boolean isValidTrackerData() {
        return ((isValidData()) && (getInstance().response.data.trackers != null) &&
                (!getInstance().response.data.trackers.isEmpty()));
    }

    public boolean isValidAppointmentData() {
        return ((isValidData()) && (getInstance().response.data.appointments != null) &&
                (!getInstance().response.data.appointments.isEmpty()));
    }

    /**
     * Checks only count, so a response that lists messages but reports a count of zero counts as
     * having no messages.
     */
    public boolean isValidMessagesData() {
        return ((isValidData()) && (getInstance().response.data.unreadMessage != null) &&
                (getInstance().response.data.unreadMessage.count > 0));
    }
}
