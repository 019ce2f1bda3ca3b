/*
 * Builds the request URLs for the immunization endpoints and passes each request to the
 * BaseService helpers, one short method per action. Each method fills a Urls template with
 * String.format, adding the token from AppData.getUserToken() and, where the template needs it, a
 * patient id. It then calls get, post (a map of strings) or postWithJson (a JSONObject), passing
 * along the caller's CallBack, a model singleton and the showProgress flag. The class keeps no
 * state of its own between calls, so calls may come in any order.
 */
package org.lanvalio.chaaps.fragments.Immunization.services;

import android.app.Activity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvalio.chaaps.fragments.Immunization.models.AddImmunizationResponseModel;
import org.lanvalio.chaaps.fragments.Immunization.models.ContraindicationListModel;
import org.lanvalio.chaaps.fragments.Immunization.models.ImmunityListModel;
import org.lanvalio.chaaps.fragments.Immunization.models.ImmunizationChartsListModel;
import org.lanvalio.chaaps.fragments.Immunization.models.ImmunizationHistAndForecastModel;
import org.lanvalio.chaaps.fragments.Immunization.models.ImmunizationListModel;
import org.lanvalio.chaaps.fragments.Immunization.models.ImmunizationSettingsModel;
import org.lanvalio.chaaps.fragments.Immunization.models.LotNumberListModel;
import org.lanvalio.chaaps.models.GeneralModel;
import org.lanvalio.chaaps.services.BaseService;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.util.AppData;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.Urls;

public class ImmunizationServices extends BaseService {

    /**
     * The activity goes straight to BaseService. Nothing else is set up here.
     */
    public ImmunizationServices(Activity activity) {
        super(activity);

    }

    public void loadImmunizationSettings(String pid, CallBack callBack, boolean showProgress) {
        // String.format fills placeholders in order, so this template must take the pid first and
        // the token second. That is the reverse of the chart, immunity and contraindication URLs
        // below.
        super.get(String.format(Urls.getImmunizationsSettingUrl(), pid, AppData.getUserToken()), callBack, ImmunizationSettingsModel.getInstance(), showProgress);
    }


    public void saveVaccineLot(HashMap<String, String> params, CallBack callBack, boolean showProgress) {
        // The lot fields go as a flat string map. The reply is read into the shared GeneralModel
        // rather than an immunization model.
        super.post(String.format(Urls.getSaveVaccineLotUrl(), AppData.getUserToken()), params, callBack, GeneralModel.getInstance(), showProgress);
    }

    public void getVaccinesLotList(String vaccineId, String source_id, CallBack callback, boolean
            showProgress) {
        // The template takes four values in order: the token, the vaccine id, the fixed "1" and an
        // empty string.
        super.get(String.format(Urls.getVaccineLotListUrl(), AppData.getUserToken(), vaccineId, "1", ""), callback, LotNumberListModel.getInstance(), showProgress);
    }

    public void saveAdministerVaccine(JSONObject params, CallBack callBack, boolean showProgress) {
        // Administer, order and schedule send JSON bodies. Record and refuse send string maps. All
        // five read their reply into AddImmunizationResponseModel.
        super.postWithJson(String.format(Urls.getAdministerVaccineUrl(), AppData.getUserToken()), params, callBack, AddImmunizationResponseModel.getInstance(), showProgress);
    }

    public void saveOrderVaccine(JSONObject params, CallBack callBack, boolean showProgress) {
        super.postWithJson(String.format(Urls.getOrderVaccineUrl(), AppData.getUserToken()), params, callBack, AddImmunizationResponseModel.getInstance(), showProgress);
    }

    public void saveRecordVaccine(HashMap<String, String> params, CallBack callBack, boolean showProgress) {
        super.post(String.format(Urls.getRecordVaccineUrl(), AppData.getUserToken()), params, callBack, AddImmunizationResponseModel.getInstance(), showProgress);
    }

    public void saveRefuseVaccine(HashMap<String, String> params, CallBack callBack, boolean showProgress) {
        super.post(String.format(Urls.getRefuseVaccineUrl(), AppData.getUserToken()), params, callBack, AddImmunizationResponseModel.getInstance(), showProgress);
    }

    public void saveScheduleVaccine(JSONObject params, CallBack callBack, boolean showProgress) {
        super.postWithJson(String.format(Urls.getScheduleVaccineUrl(), AppData.getUserToken()), params, callBack, AddImmunizationResponseModel.getInstance(), showProgress);

    }

    /**
     * The caller passes a complete URL and nothing is added to it here, so any token or page
     * values must already be in it.
     */
    public void getImmunizationsList(String url, CallBack callBack, boolean showProgress) {
        super.get(url, callBack, ImmunizationListModel.getInstance(), showProgress);
    }

    public void getChartList(String pid, CallBack callBack, boolean showProgress) {
        // Token first, then pid, matching the placeholder order of this template.
        super.get(String.format(Urls.getImmunizationChartsUrl(), AppData.getUserToken(), pid), callBack, ImmunizationChartsListModel.getInstance(), showProgress);
    }

    public void getImmunitiesList(String pid, CallBack callBack, boolean showProgress) {
        super.get(String.format(Urls.getImmunitiesListUrl(), AppData.getUserToken(), pid), callBack, ImmunityListModel.getInstance(), showProgress);
    }

    public void getVaccineLotList(String url, CallBack callBack, boolean showProgress) {
        super.get(url, callBack, LotNumberListModel.getInstance(), showProgress);
    }

    public void deleteImmunization(String id, String type, CallBack callBack, boolean showProgress) {
        // Only the token goes into the URL. The record to delete is named in the form body.
        String url = String.format(Urls.getDeleteImmunizationUrl(), AppData.getUserToken());
        HashMap<String, String> params = new HashMap<>();
        params.put("id", id);
        // The type argument is sent under the key "encounter", not "type".
        params.put("encounter", type);
        super.post(url, params, callBack, GeneralModel.getInstance(), showProgress);
    }


    public void getAllVaccineReportData(String pid, CallBack callBack, boolean showProgress) {
        super.get(String.format(Urls.getImmunizationReportUrl(), AppData.getUserToken()), callBack, LotNumberListModel.getInstance(), showProgress);
    }

    public void saveImmunity(JSONObject params, CallBack callBack, boolean showProgress) {
        super.postWithJson(String.format(Urls.getSaveImmunityUrl(), AppData.getUserToken()), params, callBack, GeneralModel.getInstance(), showProgress);
    }

    public void deleteImmunity(String id, CallBack callBack, boolean showProgress) {
        String url = String.format(Urls.getDeleteImmunityUrl(), AppData.getUserToken());
        // The id goes in a JSON body of the form {"id": ...}. A null id adds no key, so the body
        // would be empty.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", id);
        } catch (JSONException e) {
            Logger.logException(e);
        }
        super.postWithJson(url, jsonObject, callBack, GeneralModel.getInstance(), showProgress);
    }

    public void getContraindicationList(String pid, CallBack callBack, boolean showProgress) {
        super.get(String.format(Urls.getContraindicationListUrl(), AppData.getUserToken(), pid), callBack, ContraindicationListModel.getInstance(), showProgress);
    }

    public void deleteContrindiction(String id, CallBack callBack, boolean showProgress) {
        String url = String.format(Urls.getDeleteContraindicationUrl(), AppData.getUserToken());
        // Same pattern as deleteImmunity: a one-field JSON body, with any put failure logged and
        // the post still made.
        JSONObject params = new JSONObject();
        try {
            params.put("id", id);
        } catch (JSONException e) {
            Logger.logException(e);
        }

        super.postWithJson(url, params, callBack, GeneralModel.getInstance(), showProgress);
    }


    public void saveContraindication(JSONObject params, CallBack callBack, boolean showProgress) {
        super.postWithJson(String.format(Urls.getSaveContraindicationUrl(), AppData.getUserToken()), params, callBack, GeneralModel.getInstance(), showProgress);
    }

    public void requestEvaluatedAndForecastHistory(String pid, CallBack callBack, boolean showProgress) {
        // The reply is read into the general-purpose GeneralModel. getImmunizationHistAndForecase
        // below uses its own dedicated model instead.
        super.get(String.format(Urls.getEvalAndForecastHistUrl(), AppData.getUserToken(), pid), callBack, GeneralModel.getInstance(), showProgress);
    }


    public void getImmunizationHistAndForecase(String pid, CallBack callBack, boolean showProgress) {
        super.get(String.format(Urls.getImmunizationHistAndForecastUrl(), AppData.getUserToken(), pid), callBack, ImmunizationHistAndForecastModel.getInstance(), showProgress);
    }
}
