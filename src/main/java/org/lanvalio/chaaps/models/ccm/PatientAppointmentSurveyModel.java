/*
 * Holds one shared survey response: an appointment plus sections of questions, each question
 * carrying its answer entries. The slot is created lazily, replaced through setList and nulled by
 * onClearData, which is registered by the constructor with BaseActivity. Three checks read the
 * shared slot at increasing depth: data present, sections valid, appointment present. The section
 * and appointment checks test data for null first.
 */
package org.lanvalio.chaaps.models.ccm;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.fragments.appointments.model.Appointment;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;
import org.lanvalio.chaaps.util.ListUtil;

public class PatientAppointmentSurveyModel implements Serializable, ClearAllModelsListener {
    private static PatientAppointmentSurveyModel instance;
    public Response response = new Response();

    public PatientAppointmentSurveyModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static PatientAppointmentSurveyModel getInstance() {
        if (instance == null) {
            instance = new PatientAppointmentSurveyModel();
        }
        return instance;
    }

    public void setList(PatientAppointmentSurveyModel model){
        PatientAppointmentSurveyModel.instance = model;
    }

    @Override
    public boolean onClearData() {
        instance = null;
        return true;
    }

    /**
     * This tests only data, so sections or appointment may still be null when it returns true.
     */
    public boolean isValidData(){
        return getInstance().response.data != null;
    }

    public boolean isValidSection(){
        // && short-circuits, so sections is read only when data exists.
        return getInstance().response.data != null && ListUtil.isValidList(getInstance().response.data.sections);
    }

    public boolean isValidAppointment(){
        return getInstance().response.data != null && getInstance().response.data.appointment!=null;
    }


    /**
     * data has no default, so it is null until a response fills it, and all three checks then
     * return false.
     */
    public static class Response{
        public String msg;
        public String code;

        @SerializedName("data")
        public Data data;
    }

    /**
     * The plural JSON key appointments maps to a single Appointment.
     */
    public static class Data implements Serializable{
        @SerializedName("appointments")
        public Appointment appointment;
        @SerializedName("sections")
        public ArrayList<Sections> sections;
    }

    public static class Sections{
        public String title;
        @SerializedName("questions")
        public ArrayList<Questions> questions;
    }

    public static class Questions{
        public String id;
        public String section;
        public String question;
        @SerializedName("sort_order")
        public String sortOrder;
        @SerializedName("provider_id")
        public String providerId;
        @SerializedName("practice_id")
        public String practiceId;
        @SerializedName("location_id")
        public String locationId;
        /**
         * The boxed Boolean stays null, not false, when is_active is missing.
         */
        @SerializedName("is_active")
        public Boolean isActive;
        /**
         * A list of key/value Answer entries read from the key answers.
         */
        @SerializedName("answers")
        public ArrayList<Answer> answers;

       /**
        * This is separate from answers. It starts as an empty string instead of null, and because
        * the class has a no-argument constructor, Gson keeps that default when the key answer is
        * absent.
        */
       public String answer="";
    }

    public static class Answer {
        public String key;
        public String value;
    }
}
