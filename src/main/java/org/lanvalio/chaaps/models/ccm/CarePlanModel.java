/*
 * Holds care-plan responses in seven shared slots: main, medication, barrier, goal, tracker,
 * appointment and guideline. Each slot is a separate CarePlanModel whose response tree Gson fills
 * from JSON through the @SerializedName mappings. Callers get a slot from its static getter,
 * replace it with the matching setter, and read it through the validity checks and the
 * support-list copiers. Every constructed instance registers with BaseActivity as a clear-data
 * listener, and onClearData nulls all seven slots so the next getter call builds a new model. The
 * nested classes describe the payload: medications, trackers with thresholds and latest values,
 * appointments, barriers and interventions.
 */
package org.lanvalio.chaaps.models.ccm;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.fragments.demographics.models.ContactData;
import org.lanvalio.chaaps.fragments.demographics.models.SupplierContact;
import org.lanvalio.chaaps.fragments.labs.LabOrder;
import org.lanvalio.chaaps.fragments.screening.ScreeningListModel;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;
import org.lanvalio.chaaps.models.CCMAllergy;
import org.lanvalio.chaaps.models.CCMRadiology;
import org.lanvalio.chaaps.models.CalendarEvent;
import org.lanvalio.chaaps.models.EventCategory;
import org.lanvalio.chaaps.models.Patient;
import org.lanvalio.chaaps.models.Provider;
import org.lanvalio.chaaps.util.ListUtil;

public class CarePlanModel implements ClearAllModelsListener {
    /**
     * The seven slots are independent. A model stored with setMedicationList is read back only
     * through getMedicationInstance, never through getInstance or another getter.
     */
    private static CarePlanModel instance, medicationInstance, barrierInstance, goalInstance, trackerInstance, appointmentInstance, guidelineInstance;
    public Response response = new Response();

    /**
     * The constructor is private, so other classes can't build a model with new. Each construction
     * adds one more listener to BaseActivity, so a slot rebuilt after clearing registers again.
     */
    private CarePlanModel() {
        BaseActivity.addClearDataListener(this);
    }

    /**
     * This lazy getter returns the slot's model if there is one. Otherwise it builds one with an
     * empty Response, stores it and returns it; the other six getters follow the same pattern for
     * their own slot.
     */
    public static CarePlanModel getInstance() {
        if (instance == null) {
            instance = new CarePlanModel();
        }
        return instance;
    }
    public static CarePlanModel getGoalInstance() {
        if (goalInstance == null) {
            goalInstance = new CarePlanModel();
        }
        return goalInstance;
    }

    public static CarePlanModel getMedicationInstance() {
        if (medicationInstance == null) {
            medicationInstance = new CarePlanModel();
        }
        return medicationInstance;
    }
  

    public static CarePlanModel getBarrierInstance() {
        if (barrierInstance == null) {
            barrierInstance = new CarePlanModel();
        }
        return barrierInstance;
    }
    public static CarePlanModel getGuidelineInstance() {
        if (guidelineInstance == null) {
            guidelineInstance = new CarePlanModel();
        }
        return guidelineInstance;
    }

    public static CarePlanModel getAppointmentInstance() {
        if (appointmentInstance == null) {
            appointmentInstance = new CarePlanModel();
        }
        return appointmentInstance;
    }
    public static CarePlanModel getTrackerInstance() {
        if (trackerInstance == null) {
            trackerInstance = new CarePlanModel();
        }
        return trackerInstance;
    }

    /**
     * Nulls every shared slot, so the next getter call builds a fresh, empty model.
     */
    @Override
    public boolean onClearData() {
        instance = null;
        medicationInstance = null;
        barrierInstance = null;
        goalInstance = null;
        trackerInstance = null;
        appointmentInstance = null;
        guidelineInstance = null;
        // It always reports success, because nulling the fields cannot fail.
        return true;
    }

    /**
     * This instance method writes the static slot, so calling it on any CarePlanModel replaces
     * what getInstance returns. Passing null makes the next getInstance call build a fresh model.
     */
    public void setList(CarePlanModel model) {
        CarePlanModel.instance = model;
    }

    /**
     * Each setter below follows setList for its own slot. The receiver is ignored and only the
     * argument matters.
     */
    public void setMedicationList(CarePlanModel model) {
        CarePlanModel.medicationInstance = model;
    }


    public void setBarriersList(CarePlanModel model) {
        CarePlanModel.barrierInstance = model;
    }
    public void setGoalList(CarePlanModel model) {
        CarePlanModel.goalInstance = model;
    }

    public void setGuidelineList(CarePlanModel model) {
        CarePlanModel.guidelineInstance = model;
    }

    public void setAppointmentList(CarePlanModel model) {
        CarePlanModel.appointmentInstance = model;
    }
    public void setTrackerList(CarePlanModel model) {
        CarePlanModel.trackerInstance = model;
    }

    /**
     * This checks the shared medication slot, not this instance. The slot's data must be non-null,
     * and its medication list must pass ListUtil.isValidList. The null check runs first, so the
     * list is never read through a null data.
     */
    public boolean isMedDataValid() {
        return isValidMedData() && ListUtil.isValidList(getMedicationInstance().response.data.medication);
    }

    private boolean isValidMedData() {
        return getMedicationInstance().response.data != null;
    }

    /**
     * This is the same two-step check on the barrier slot. Because && short-circuits, barriers is
     * read only when data exists.
     */
    public boolean isBarrierDataValid() {
        return getBarrierInstance().response.data != null && ListUtil.isValidList(getBarrierInstance().response.data.barriers);
    }

    /**
     * This is the same check on the tracker slot, reading its trackers list.
     */
    public boolean isTrackerDataValid() {
        return getTrackerInstance().response.data != null && ListUtil.isValidList(getTrackerInstance().response.data.trackers);
    }

    /**
     * The model passed in is used, not a slot. Its contacts are copied into a new
     * ArrayList<Object> sized to the source, so adding to or removing from the result leaves the
     * model's list unchanged. If the contact list fails ListUtil.isValidArrayList, an empty list
     * comes back. data and support are dereferenced directly, so both must be non-null, and
     * support has no default value.
     */
    public ArrayList<Object> getContacts(CarePlanModel model) {
        if (ListUtil.isValidArrayList(model.response.data.support.contact)) {
            ArrayList<Object> list = new ArrayList<>(model.response.data.support.contact.size());
            list.addAll(model.response.data.support.contact);
            return list;
        } else {
            return new ArrayList<>(0);
        }
    }
    /**
     * This is the same copy for suppliers. For example, a support block with 3 suppliers yields a
     * 3-element list holding the same SupplierContact objects, not copies of them.
     */
    public ArrayList<Object> getSuppliers(CarePlanModel model) {
        if (ListUtil.isValidArrayList(model.response.data.support.suppliers)) {
            ArrayList<Object> list = new ArrayList<>(model.response.data.support.suppliers.size());
            list.addAll(model.response.data.support.suppliers);
            return list;
        } else {
            return new ArrayList<>(0);
        }
    }

    /**
     * This is the same copy for the other providers, which are read from the JSON key
     * other_providers.
     */
    public ArrayList<Object> getProviderS(CarePlanModel model) {
        if (ListUtil.isValidArrayList(model.response.data.support.otherProviders)) {
            ArrayList<Object> list = new ArrayList<>(model.response.data.support.otherProviders.size());
            list.addAll(model.response.data.support.otherProviders);
            return list;
        } else {
            return new ArrayList<>(0);
        }
    }

    /**
     * This is the top-level envelope. The JSON key msg fills message, and data starts as an empty
     * CarePlanData on a model built by the constructor.
     */
    public class Response {
        public String code;
        @SerializedName("msg")
        public String message;

        public CarePlanData data = new CarePlanData();
    }

    /**
     * Every slot shares this one payload type, and the validity checks read medication, barriers
     * and trackers, each from its own slot. All lists start empty, but support starts null;
     * getContacts, getSuppliers and getProviderS need it filled.
     */
    public class CarePlanData {
        public Support support;
        public ArrayList<CCMMedication> medication = new ArrayList<>();
        public ArrayList<CCMTracker> trackers = new ArrayList<>();
        public ArrayList<CCMAppointment> appointments = new ArrayList<>();
        public ArrayList<CCMBarriers> barriers = new ArrayList<>();
        public ArrayList<CCMAllergy> allergy = new ArrayList<>();
        public ArrayList<ScreeningListModel.ScreeningData> screening = new ArrayList<>();
        /**
         * psychoScreening and screening share the element type ScreeningData, and only the JSON
         * key differs.
         */
        @SerializedName("psycho_screening")
        public ArrayList<ScreeningListModel.ScreeningData> psychoScreening = new ArrayList<>();
        @SerializedName("lab_orders")
        public ArrayList<LabOrder> labOrders = new ArrayList<>();
        public ArrayList<CCMRadiology> radiology = new ArrayList<>();
        @SerializedName("other_interventions")
        public ArrayList<OtherInterventionData> otherInterventions = new ArrayList<>();
    }

    public class CCMMedication {
        public String provider_name;
        public String id;
        public String health_conditions;
        public String health_conditions_name;
        public String drug_info_erx;
        /**
         * The JSON key date_added fills prescribed_date.
         */
        @SerializedName("date_added")
        public String prescribed_date;
        public String drug;
        public String summary;
        public String updated_by_name;
        public String updated_datetime;
    }

    public static class Support {
        public ArrayList<SupplierContact> suppliers;
        public ArrayList<ContactData> contact;
        @SerializedName("other_providers")
        public ArrayList<Provider> otherProviders;
    }
    /**
     * The tracker is Serializable together with all four nested types it holds. A whole tracker,
     * including its frequency, thresholds and latest logged value, can therefore go through Java
     * serialization.
     */
    public static class CCMTracker implements Serializable{
        public String id;
        public String health_conditions;
        public String health_conditions_name;
        public String pid;
        public String tracker_id;
        public String tracker_name;
        public String measure;
        public String tracker_unit;
        public String patient_reminder_settings;
        public String created;
        public String updated;
        public String created_by_name;
        public String updated_by_name;
        public String upcoming_track_time;
        public CCMFrequency frequency = new CCMFrequency();
        public String formated_name;
        /**
         * Each entry holds one titled range, and min and max stay strings exactly as received.
         */
        public ArrayList<CCMThreshold> threshold = new ArrayList<>();
        public LatestLoggedValues latest_logged_value;

        public static class CCMFrequency implements Serializable {
            public String type;
            public String time;
        }

        public static class CCMThreshold implements Serializable {
            public String max;
            public String min;
            public String title;
        }

        public static class LatestLoggedValues implements Serializable {
            public String datetime;
            public String id;
            public String tracker_id;
            public String pid;
            public String created;
            /**
             * One logged entry can carry several title/value pairs, and the list starts empty when
             * the key is absent.
             */
            public ArrayList<LastValues> value = new ArrayList<>();
            public String unit;

        }
        public static class LastValues implements Serializable {
            public String title;
            public String value;
          
        }
    }

    public class CCMAppointment {
        @SerializedName("OpenemrPostcalendarEvent")
        public CalendarEvent eventInfo = new CalendarEvent();
        @SerializedName("Patient")
        public Patient patient = new Patient();
        @SerializedName("OpenemrPostcalendarCategory")
        public EventCategory eventCategory = new EventCategory();
        @SerializedName("User")
        public Provider provider = new Provider();
    }

    /**
     * A flat row of display strings. itemType is an int, so it defaults to 0.
     */
    public static class CCMListModel {
        public int itemType;
        public String title;
        public String subtitle;
        public String condition_name;
        public String updated_by;
        public String prescribed_by;
        public String updated_date;
        public String prescribed_date;

    }

    public class AssociatedConditions implements Serializable {
        @SerializedName("icd10_id")
        public String icd10Id;
        public String id;
        public String name;
        public String pid;

    }

    /**
     * The JSON key title fills barrierTitle, and health_conditions_data fills
     * associatedConditions. associatedConditions starts empty, so a barrier whose JSON lacks that
     * key still has a list.
     */
    public static class CCMBarriers implements Serializable {
        public String id;
        public String pid;
        @SerializedName("health_conditions")
        public String healthConditions;
        @SerializedName("user_id")
        public String userId;
        @SerializedName("title")
        public String barrierTitle;
        @SerializedName("health_conditions_name")
        public String healthConditionsName;
        public String created;
        public String updated;
        public String created_by;
        public String updated_by;
        @SerializedName("health_conditions_data")
        public ArrayList<AssociatedConditions> associatedConditions = new ArrayList<>();
    }

    /**
     * This groups interventions under a type. Its inner list is read from the key
     * other_interventions, the same key that fills the outer list in CarePlanData.
     */
    public static class OtherInterventionData {
        public String type;
        @SerializedName("other_interventions")
        public ArrayList<OtherIntervention> interventions;
    }

    public static class OtherIntervention {
        public String id;
        public String encounter;
        public String pid;
        public String ccm_type;
        public String health_condition_ids;
        public String details;
        public boolean is_deleted;
        /**
         * Declared as Object, so Gson builds generic maps, lists or primitive values from whatever
         * shape the JSON holds. Callers must check what they received before casting.
         */
        public Object interventions;
        public String health_conditions;
        public String created;
        public String updated;
        public String created_by;
        public String updated_by;
        public String created_by_name;
        public String updated_by_name;
        /**
         * Numeric, so it stays 0 when the key is absent.
         */
        public int linked_with_awv;
        public String health_conditions_name;
    }
}
