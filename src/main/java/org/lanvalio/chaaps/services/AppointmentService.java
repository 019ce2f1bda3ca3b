/*
 * Sends appointment, survey, message and provider-location requests for the logged-in patient
 * through the inherited get, post and postWithJson helpers. Each method builds a URL from a Urls
 * template with String.format, or a parameter map, filling in the user token and ids from
 * preferences. It then names a model singleton to receive the parsed response along with the
 * caller's CallBack. Only the provider-location load keeps state: it stores its listener and
 * callback in fields until getProviderLocationCallback runs.
 */
package org.lanvalio.chaaps.services;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.fragments.appointments.model.AddAppointmentModel;
import org.lanvalio.chaaps.fragments.appointments.model.ProviderLocationModel;
import org.lanvalio.chaaps.fragments.appointments.model.SlotDetailModel;
import org.lanvalio.chaaps.listeners.OnLoadSettingListener;
import org.lanvalio.chaaps.models.GeneralModel;
import org.lanvalio.chaaps.models.PatientAppointmentModel;
import org.lanvalio.chaaps.models.ccm.PatientAppointmentSurveyModel;
import org.lanvalio.chaaps.util.AppData;
import org.lanvalio.chaaps.util.Urls;

public class AppointmentService extends BaseService {

  /**
   * Set for a pending provider-location request and cleared when its callback runs.
   */
  private CallBack mFormCallBack;
  private OnLoadSettingListener mOnLoadSettingListener;

  public AppointmentService(Activity activity) {
    super(activity);
  }

  public void getPatientAppointments(String fromDatetime, String endDateTime, boolean isProgressEnable, CallBack cb) {
    // The template's placeholders are filled in order with token, pid and encounter.
    String url = String.format(Urls.appointmentsUrl(), DocToMeApplication.prefs.getUserToken(), DocToMeApplication.prefs.getPid(), DocToMeApplication.prefs.getUserEncounter());
    get(url, cb, PatientAppointmentModel.getInstance(), isProgressEnable);
  }

  public void getAppointmentSurvey(String appointmentId, boolean isProgressEnable, CallBack cb) {
    String url = String.format(Urls.surveyUrl(), DocToMeApplication.prefs.getUserToken(), appointmentId);
    get(url, cb, PatientAppointmentSurveyModel.getInstance(), isProgressEnable);
  }

  /**
   * Posts a JSON body of token, pid, appointment_id, practice_id and a sections array. Each
   * section holds its title and a questions array, and an empty list sends an empty sections
   * array.
   */
  public void saveAppointmentSurvey(String appointmentId, ArrayList<PatientAppointmentSurveyModel.Sections> sectionsList, CallBack cb) {
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("token", DocToMeApplication.prefs.getUserToken());
      jsonObject.put("pid", DocToMeApplication.prefs.getPid());
      jsonObject.put("appointment_id", appointmentId);
      jsonObject.put("practice_id", DocToMeApplication.prefs.getPracticeId());

      JSONArray sectionArray = new JSONArray();
      for (PatientAppointmentSurveyModel.Sections sections : sectionsList) {
        JSONObject sectionJson = new JSONObject();
        JSONArray questionArray = new JSONArray();
        for (PatientAppointmentSurveyModel.Questions questions : sections.questions) {
          JSONObject questionJson = new JSONObject();
          questionJson.put("id", questions.id);
          questionJson.put("section", questions.section);
          questionJson.put("question", questions.question);
          // org.json's put removes the key when the value is null, so a question with a null
          // answer is sent without an answer field.
          questionJson.put("answer", questions.answer);
          questionJson.put("isActive", questions.isActive);
          questionArray.put(questionJson);
        }
        sectionJson.put("title", sections.title);
        sectionJson.put("questions", questionArray);
        sectionArray.put(sectionJson);
      }
      jsonObject.put("sections", sectionArray);
      postWithJson(Urls.saveSurveyUrl(), jsonObject, cb, GeneralModel.getInstance(), true);
    } catch (JSONException e) {
      // A JSONException is rethrown unchecked, so the caller sees it instead of a callback.
      throw new RuntimeException(e);
    }
  }

  public void addAppointmentOrMed(String comments, String type, ArrayList<String> departmentList, CallBack cb) {
    HashMap<String, String> params = new HashMap<>();
    params.put("token", DocToMeApplication.prefs.getUserToken());
    params.put("pid", DocToMeApplication.prefs.getPid());
    params.put("body", comments);
    params.put("encounter", DocToMeApplication.prefs.getUserEncounter());
    params.put("message_type", type);
    params.put("sender_id", DocToMeApplication.prefs.getUserId());

    // Recipients travel as one form field holding a JSON array string: a list of x and y becomes
    // ["x","y"], and an empty list becomes [].
    JSONArray jsonArray = new JSONArray ();
    for (String item: departmentList) {
      jsonArray.put(item);
    }
    params.put("recipients", jsonArray.toString());
    post(Urls.createMessageUrl(), params, cb, GeneralModel.getInstance(), true);
  }

  public void addNewAppointment(AddAppointmentModel model, CallBack cb, boolean isProgressEnabled) {
    String url = Urls.addAppointmentUrl();
    HashMap<String, String> params = new HashMap<>();
    params.put("token", DocToMeApplication.prefs.getUserToken());
    params.put("user_id", model.userId);
    params.put("pid", model.patientId);
    params.put("external_guest", model.externalUser);
    params.put("title", model.title);
    params.put("comments", model.comments);
    params.put("start_time", model.startDateTime);
    params.put("duration", model.duration);
    params.put("location_id", model.locationId);
    params.put("status", model.status);
    params.put("cat_id", model.categoryId);
    // parent_id and guest_phone are sent empty, and added_by is fixed to patient.
    params.put("parent_id", "");
    params.put("id", model.id);
    params.put("added_by", "patient");
    params.put("conf_call", model.conCall);
    params.put("guest_phone", "");
    post(url, params, cb, GeneralModel.getInstance(), isProgressEnabled);
  }

  public void getDayDetails(String selectedYearMonth, String providerId, String date, CallBack callBack, boolean isProgressEnable) {
    // Arguments fill the template in this order: token, providerId, selectedYearMonth, date.
    String url = String.format(Urls.getDayAppointmentUrl(), DocToMeApplication.prefs.getUserToken(), providerId, selectedYearMonth, date);
    get(url, callBack, SlotDetailModel.getInstance(), isProgressEnable);
  }

  public void loadProviderLocations(FragmentActivity activity,
                                    OnLoadSettingListener onLoadSettingListener, String user_id, boolean isProgressEnable) {

    // The listener is stored even when activity is null, but no request is made then.
    mOnLoadSettingListener = onLoadSettingListener;
    if (activity != null) {
      // The string matches the name of getProviderLocationCallback below.
      mFormCallBack = new CallBack(this, "getProviderLocationCallback");
      get(String.format(Urls.getProviderLocationsUrl(), AppData.getUserToken(), user_id), mFormCallBack, ProviderLocationModel.getInstance(), isProgressEnable);
    }
  }

  /**
   * Hands the parsed result to the ProviderLocationModel singleton, notifies the stored listener
   * and drops the callback. result must be a ProviderLocationModel or the cast throws.
   */
  public void getProviderLocationCallback(Object sender, Object result) {
    ProviderLocationModel.getInstance().setList((ProviderLocationModel) result);
    if (mOnLoadSettingListener != null) {
      mOnLoadSettingListener.onLoadSuccess();
    }
    mFormCallBack = null;
  }
}
