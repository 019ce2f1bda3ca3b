/*
 * Caches a paged activity stream as one shared object. Each Data entry can carry an activity-feed
 * item, a message, an event, a procedure order, an order, a care team, a note and vital
 * observations, each under its own JSON key. getInstance lazily creates the shared object, whose
 * constructor registers it with BaseActivity for clear-data events. setList installs a first page
 * and marks it loaded, appendList adds later pages' entries to the cached list, and onClearData
 * resets the flag and drops the object.
 */
package org.lanvalio.chaaps.models.carestream;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.fragments.labs.LabOrder;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;

public class CareStreamModel implements ClearAllModelsListener, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * False on a new object. Inside this class only setList sets it to true and only onClearData
     * resets it. A freshly built empty model can therefore be told apart from one installed from a
     * fetched reply.
     */
    public boolean isServiceDataLoaded;
    private static CareStreamModel instance;

    /**
     * Private, so outside code reaches the shared object only through getInstance. Each
     * construction adds a clear-data registration.
     */
    private CareStreamModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static CareStreamModel getInstance() {
        if (instance == null) {
            instance = new CareStreamModel();
        }
        return instance;
    }

    /**
     * Empties the current shared list before the swap, so a screen still holding that old list
     * sees it empty afterwards. This needs a current instance, which any call reached through
     * getInstance() already ensures. The flag is set on the new object after the swap. Example: 20
     * cached entries and a new page of 10 leave the old list with 0 and the shared object with 10
     * entries, marked loaded.
     */
    public void setList(CareStreamModel carestreamModel) {
        instance.response.data.clear();
        instance = carestreamModel;
        instance.isServiceDataLoaded = true;
    }

    /**
     * Appends each incoming entry that the shared list does not already contain, keeping cached
     * entries first. List.contains compares with equals, and Data declares none, so only the
     * identical object counts as present. Entries from a separately parsed page are all appended.
     * Example: 10 cached entries plus a new page of 10 gives 20.
     */
    public void appendList(CareStreamModel carestreamModel) {
        for (Data listData : carestreamModel.response.data) {
            if (!instance.response.data.contains(listData)) {
                instance.response.data.add(listData);
            }
        }
    }

    /**
     * Clears the flag on the current object before dropping the shared reference. Code still
     * holding that object then sees it as not loaded.
     */
    @Override
    public boolean onClearData() {
        instance.isServiceDataLoaded = false;
        instance = null;
        return true;
    }

    public Response response = new Response();

    public class Response {

        @SerializedName("msg")
        public String message;

        @SerializedName("code")
        public String code;

        @SerializedName("data")
        public ArrayList<Data> data = new ArrayList<>();

        // JSON Object
        public Meta meta = new Meta();
    }


    /**
     * One stream item. Which sub-objects carry meaning depends on which keys that JSON item
     * supplies.
     */
    public class Data {

        @SerializedName("ActivityFeed")
        public ActivityFeed activityFeed = new ActivityFeed();

        @SerializedName("Message")
        public Message message = new Message();

        @SerializedName("Event")
        public Event event = new Event();

        /**
         * Reuses the labs LabOrder model for items sent under the ProcedureOrder key.
         */
        @SerializedName("ProcedureOrder")
        public LabOrder procedureOrder = new LabOrder();


        @SerializedName("Order")
        public Order order = new Order();

        @SerializedName("Careteam")
        public CareTeam careTeam = new CareTeam();

        @SerializedName("Note")
        public PatientProgressNotes patientProgressNotes = new PatientProgressNotes();

        /**
         * A JSON array under ObservationValue becomes this list, one entry per reading.
         */
        @SerializedName("ObservationValue")
        public ArrayList<VitalObservation> vitalObservations = new ArrayList<>();
    }

    public class ActivityFeed implements Serializable {

        private static final long serialVersionUID = 1L;

        public String id;
        public String created;
        public String pid;
        public String patient_name;
        public String provider_id;
        public String provider_name;
        public String object;
        public String object_id;
        public String object_action;
        /**
         * object_data is read as plain text and not as a nested object.
         */
        @SerializedName("object_data")
        public String objectData;
        @SerializedName(value = "full_name")
        public String fullName;
        @SerializedName(value = "is_shared")
        public String isShared;
        @SerializedName(value = "shared_date")
        public String sharedDate;
    }

    public class Message implements Serializable {

        private static final long serialVersionUID = 1L;

        public String id;
        public String deleted;
        public String pid;
        public String sender_id;
        public String sender_name;
        public String created;
        public String encounter;
        public String body;
        public String message_type;
        @SerializedName(value = "full_name")
        public String fullName;
        @SerializedName("MessageAttachment")
        public ArrayList<MessageAttachment> attachment = new ArrayList<>();
    }

    public class Event implements Serializable {

        /**
         * The field name stays as spelled. It binds to the OpenemrPostcalendarEvent key, and the
         * User beside it comes from the same item.
         */
        @SerializedName("OpenemrPostcalendarEvent")
        public OpenEMRPostCalendarEvent calendarEvevent = new OpenEMRPostCalendarEvent();

        @SerializedName("User")
        public User user = new User();
    }


    public class User implements Serializable {

        private static final long serialVersionUID = 1L;

        public String uuid;
        public String fname;
        public String lname;
        public String user_type;

    }

    public class OpenEMRPostCalendarEvent implements Serializable {

        private static final long serialVersionUID = 1L;
        public String pc_eventDate;
        public String pc_endDate;
        public String pc_duration;
        public String pc_startTime;
        public String pc_time;
        public String pc_title;
        public String pc_location;


    }

    public class MessageAttachment implements Serializable {

        private static final long serialVersionUID = 1L;

        public String id;
        public String pnotes_id;
        public String object_id;
        public String type;
        public String file;
        public String mimeType;
        public String play_length;
    }

    public class CareTeam implements Serializable {

        private static final long serialVersionUID = 1L;

        @SerializedName("primary_doctor")
        public PrimaryDoctor primaryDoctor = new PrimaryDoctor();

        /**
         * Unlike the single primary doctor, the nurses arrive as a JSON array.
         */
        @SerializedName("primary_nurse")
        public ArrayList<PrimaryNurse> primaryNurse = new ArrayList<>();

    }

    public class PrimaryDoctor implements Serializable {

        private static final long serialVersionUID = 1L;

        public String specialty;
        public String id;
        public String name;
    }

    public class PrimaryNurse implements Serializable {

        private static final long serialVersionUID = 1L;

        public String specialty;
        public String id;
        public String name;
    }

    public class Order implements Serializable {

        private static final long serialVersionUID = 1L;
        public String id;
        public String order_class_id;
        public String status;
        public String phase_of_care_id;
        public String entity;
        public String entity_id;
        public String pid;
        public String calculation_type;
        public String calculation_number;
        public String unit;
        public String dosage;
        public String route;
        public String drug_frequency_id;
        public String starting_time;
        public String administration_instruction;
        public String duration;
        public String duration_unit;
        public String start_time;
        public String end_time;
        public String reminder_settings;
        public String additional_instructions;
        public String comments;
        public String questions;
        public String signed_required;
        public String is_signed;
        public String signed_datetime;
        public String priority;
        public String provider_id;
        public String title;
        public String summary;
        public String created_at;
        public String signed_required_by;

    }

    /**
     * Paging counts kept as ints. A constructed Meta holds 0 for each count until values are
     * parsed into it.
     */
    public class Meta {

        public int total;
        public int limit;


    }


    public class PatientProgressNotes implements Serializable {
        private static final long serialVersionUID = 1L;

        public String id;
        public String type;
        public String pid;
        public String encounter;
        public String parent_id;
        public String note_type_id;
    }

    /**
     * Static nested class, so an observation can be created or serialized without an enclosing
     * CareStreamModel.
     */
    public static class VitalObservation implements Serializable{

        private static final long serialVersionUID = 1L;
        public String id;
        public String value;
        public String value_text;
        public String unit;
        public String created;
        public String datetime;
        public String status;
    }

}
