/*
 * Holds the telemedicine visit list as one shared object mapped by Gson: the JSON root has a
 * response with a code, a message and a list of Data visits, and each visit carries a nested
 * Patient, patient contacts and Race entries. Callers reach the shared object through getInstance,
 * which creates an empty one on first use. setList replaces it with a freshly parsed model, and
 * onClearData drops it. isValidData reads the shared object rather than the receiver, so it
 * reports on the most recently stored model.
 */
package org.lanvalio.chaaps.fragments.telemeds.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.lanvalio.chaaps.util.ListUtil;
import org.lanvalio.chaaps.util.TextUtils;

public class TeleMedListModel {
    /**
     * The one shared model; getInstance, setList and onClearData all read or overwrite this static
     * slot, so a model parsed elsewhere becomes visible here only once it is passed to setList.
     */
    private static TeleMedListModel _obj = null;
    @SerializedName("response")
    public TeleMedListModel.Response response;

    /**
     * Lazily creates an empty model whose response is null, so after onClearData the next call
     * returns a fresh instance on which isValidData is false until setList supplies parsed data.
     */
    public static TeleMedListModel getInstance(){
        if(_obj == null) {
            _obj = new TeleMedListModel();
        }
        return _obj;
    }
    /**
     * Only resets the static slot; objects callers already hold keep their data, but later
     * getInstance calls start from an empty model.
     */
    public void onClearData() {
      _obj = null;
    }

    /**
     * Although this is an instance method, it ignores the receiver and makes the argument the
     * shared model; passing null has the same effect as onClearData.
     */
    public void setList(TeleMedListModel model){
        _obj = model;
    }

    public boolean isValidData() {
        // Both checks go through getInstance, so a null response returns false before the list is
        // looked at, and the list itself is judged by ListUtil.isValidArrayList.
        return getInstance().response != null && ListUtil.isValidArrayList(getInstance().response.data);
    }


    /**
     * Used for both the ethnicties and races lists of Patient; every field is kept as text except
     * active.
     */
    public class Race {

        @SerializedName("effective_end_date")
        public String effectiveEndDate;
        @SerializedName("effective_start_date")
        public String effectiveStartDate;
        @SerializedName("option_id")
        public String optionId;
        @SerializedName("option_value")
        public String optionValue;
        @SerializedName("parent_id")
        public String parentId;
        @SerializedName("title_length")
        public String titleLength;
        public Boolean active;
        public String id;
        public String notes;
        public String title;

    }

    public class Patient {

        @SerializedName("ethnicties")
        public ArrayList<Race> ethnicties;
        @SerializedName("pcp_id")
        public String pcpId;
        @SerializedName("pcp_type")
        public String pcpType;
        @SerializedName("rpm_status")
        public String rpmStatus;
        @SerializedName("phone_home")
        public String phoneHome;
        @SerializedName("providerID")
        public String providerID;
        public String fname;
        public String name;
        public String lname;
        public String city;
        public String state;
        @SerializedName("phone_cell")
        public String phoneCell;
        public String pid;
        public String street2;
        public String DOB;
        @SerializedName("ccm_status")
        public String ccmStatus;
        public String mname;
        @SerializedName("is_twin")
        public Boolean isTwin;
        @SerializedName("full_name")
        public String fullName;
        public String sex;
        public String email;
        @SerializedName("mother_name")
        public String motherName;
        @SerializedName("phone_biz")
        public String phoneBiz;
        @SerializedName("mrn")
        public String mrn;
        @SerializedName("phone_contact")
        public String phoneContact;
        public String street;
        @SerializedName("inactive_reason")
        public String inactiveReason;
        @SerializedName("birth_order")
        public String birthOrder;
        /**
         * Typed Object, so Gson keeps whatever JSON shape arrives, such as a string, a map or
         * null, and readers must check the runtime type before using it.
         */
        @SerializedName("deceased_date")
        public Object deceasedDate;
        @SerializedName("postal_code")
        public String postalCode;
        @SerializedName("external_id")
        public String externalId;
        @SerializedName("country_code")
        public String countryCode;
        @SerializedName("default_location")
        public String defaultLocation;
        @SerializedName("has_no_allergy")
        public Boolean hasNoAllergy;
        @SerializedName("races")
        public ArrayList<Race> races;
        @SerializedName("inactivate_datetime")
        public Object inactivateDatetime;
        @SerializedName("deceased_reason")
        public String deceasedReason;
        @SerializedName("inactive_comments")
        public String inactiveComments;
        @SerializedName("mothersname")
        public String mothersname;
        @SerializedName("mother_lname")
        public String motherLname;
        @SerializedName("is_active")
        public Boolean isActive;

    }

    public class PatientContact {

        public String type;
        public String email;
        public String name;
        @SerializedName("cell_checked")
        public String cellChecked;
        public String phone;
        @SerializedName("email_checked")
        public String emailChecked;

    }

    /**
     * Mirrors the response envelope; code is numeric here, and data stays null when the JSON omits
     * it, which isValidData treats as invalid.
     */
    public static class Response {

        @SerializedName("code")
        public Integer code;
        @SerializedName("msg")
        public String msg;
        @SerializedName("data")
        public ArrayList<Data> data;

    }

    /**
     * One telemedicine visit entry; counts and durations such as waiting_attendee_count and
     * duration arrive as strings, so callers must parse them before doing any arithmetic.
     */
    public static class Data {

        @SerializedName("practice_id")
        public String practiceId;
        @SerializedName("vezo_id")
        public String vezoId;
        public String title;
        @SerializedName("is_expired")
        public Boolean isExpired;
        /**
         * participants, ended_at and started_at are typed Object, so Gson yields whichever JSON
         * type the server sends (map, list, string, number or null) instead of a fixed class.
         */
        @SerializedName("participants")
        public Object participants;
        @SerializedName("ended_at")
        public Object endedAt;
        @SerializedName("started_at")
        public Object startedAt;
        @SerializedName("telemed_patient_id")
        public String telemedPatientId;
        public String pid;
        public String type;
        @SerializedName("updated_by")
        public String updatedBy;
        @SerializedName("created_by")
        public String createdBy;
        @SerializedName("is_deleted")
        public Boolean isDeleted;
        @SerializedName("attendees_names")
        public String attendeesNames;
        @SerializedName("appt_type")
        public String apptType;
        public String tz;
        @SerializedName("visit_key")
        public String visitKey;
        @SerializedName("waiting_attendee_count")
        public String waitingAttendeeCount;
        public String duration;
        @SerializedName("visit_url")
        public String visitUrl;
        @SerializedName("telemed_room_id")
        public String telemedRoomId;
        public String timezone;
        public String updated;
        @SerializedName("appt_id")
        public String apptId;
        @SerializedName("visit_notes")
        public String visitNotes;
        @SerializedName("dialog_id")
        public String dialogId;
        public String created;
        public Patient patient;
        @SerializedName("user_name")
        public String userName;
        @SerializedName("twilio_token")
        public String twilioToken;
        @SerializedName("user_id")
        public String userId;
        @SerializedName("consent_signed_by")
        public String consentSignedBy;
        @SerializedName("datetime")
        public String datetime;
        public String status;
        @SerializedName("start_end_history")
        public Object startEndHistory;
        public String uuid;
        @SerializedName("patient_contacts")
        public ArrayList<PatientContact> patientContacts;
        public String description;
        public String id;
        @SerializedName("consent_signed")
        public Boolean consentSigned;
        @SerializedName("consent_id")
        public String consentId;
        @SerializedName("providers")
        public Object providers;
        @SerializedName("recording_id")
        public String recordingId;



        /**
         * A visit's display text is its title passed through TextUtils.getValidText, so anything
         * that renders a Data through toString shows the title rather than an object description.
         */
        @Override
        public String toString() {
            return TextUtils.getValidText(title);
        }
    }
}
