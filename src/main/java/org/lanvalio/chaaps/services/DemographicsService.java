/*
 * Reads and saves the patient's demographic record and related data (insurances, consents,
 * contacts, metadata, amendment history), and uploads or attaches a profile image. Reads are GET
 * requests formatted with values from DocToMeApplication.prefs; saves post a JSON body, a form map
 * or a file map through the inherited helpers. The order of token and patient id in the format
 * arguments differs between methods, so each must match its own Urls pattern.
 */
package org.lanvalio.chaaps.services;

import android.app.Activity;

import java.util.HashMap;

import org.json.JSONObject;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.fragments.demographics.models.AmendmentHistoryModel;
import org.lanvalio.chaaps.fragments.demographics.models.ConsentModel;
import org.lanvalio.chaaps.fragments.demographics.models.ContactModel;
import org.lanvalio.chaaps.fragments.demographics.models.DemographicModel;
import org.lanvalio.chaaps.fragments.demographics.models.DemographicsMetaModel;
import org.lanvalio.chaaps.fragments.demographics.models.InsuranceDetailModel;
import org.lanvalio.chaaps.fragments.demographics.models.InsuranceModel;
import org.lanvalio.chaaps.models.GeneralModel;
import org.lanvalio.chaaps.models.UploadPatientImageModel;
import org.lanvalio.chaaps.util.Urls;

public class DemographicsService extends BaseService {

	public DemographicsService(Activity activity) {
		super(activity);
	}

	/**
	 * The patient id comes before the token here, as in the insurances, consents and contacts
	 * reads.
	 */
	public void getDemographics(CallBack callBack,		
									boolean isProgressNeeded) {

		get(String.format(Urls.getDemographicsUrl(),DocToMeApplication
				.prefs.getPid(),
				DocToMeApplication.prefs.getUserToken()),callBack,
				DemographicModel.getInstance(),isProgressNeeded);
	}

	/**
	 * The token goes into the URL rather than the JSON body; the body is posted exactly as the
	 * caller built it.
	 */
	public void updateDemographics(JSONObject object, CallBack callBack,boolean isProgressNeeded) {
		String url = Urls.saveUpdateDemographicUrl();
		url = String.format(url, DocToMeApplication.prefs.getUserToken());
		postWithJson(url, object, callBack, GeneralModel.getInstance(),isProgressNeeded);
	}

	/**
	 * The caller's map is posted as is; no token or patient id is added here, so the caller must
	 * include whatever the endpoint needs.
	 */
	public void updateFamilyHistory(HashMap<String, String> params,
			CallBack callBack,boolean isProgressNeeded) {
		String url = Urls.saveFamilyHistoryUrl();
		post(url, params, callBack, GeneralModel.getInstance(),isProgressNeeded);
	}

	public void updateSocialHistory(HashMap<String, String> params,
			CallBack callBack,boolean isProgressNeeded) {
		String url = Urls.saveSocialHistoryUrl();
		post(url, params, callBack,GeneralModel.getInstance(),isProgressNeeded);
	}

	public void updateInsurance(HashMap<String, String> params,
			CallBack callBack,boolean isProgressNeeded) {
		String url = Urls.saveInsuranceUrl();
		post(url, params, callBack,GeneralModel.getInstance(),isProgressNeeded);
	}

	/**
	 * Uses postWithFile with an Object-valued map so a file can be included; the reply fills
	 * UploadPatientImageModel.
	 */
	public void updateProfileImage(HashMap<String, Object> params,
			CallBack callBack,boolean isProgressNeeded) {
		String url = Urls.updatePatientImageUrl();
		postWithFile(url, params, callBack,UploadPatientImageModel.getInstance(),isProgressNeeded);
	}

	/**
	 * Same posting path as the history and insurance saves, so the same caller-supplied fields
	 * apply.
	 */
	public void attachProfileImage(HashMap<String, String> params,
			CallBack callBack,boolean isProgressNeeded) {
		String url = Urls.attachImageUrl();
		post(url, params, callBack, GeneralModel.getInstance(),isProgressNeeded);
	}

	public void getPatientInsurances(CallBack callBack,boolean isProgressNeeded) {

		get(String.format(Urls.patientInsurancesUrl(),
				DocToMeApplication.prefs.getPid(),DocToMeApplication.prefs.getUserToken()),
				callBack, InsuranceModel.getInstance(),isProgressNeeded);
		
	}



	/**
	 * Needs only the token and the insurance id, not the patient id.
	 */
	public void getInsuranceDetail(String insuranceId,CallBack callBack,boolean isProgressNeeded) {
		
		get(String.format(Urls.insuranceDetailUrl(), 
				DocToMeApplication.prefs.getUserToken(),insuranceId),callBack,
				InsuranceDetailModel.getInstance(),isProgressNeeded);
		
	}

	public void getPatientConsents(CallBack callBack,boolean isProgressNeeded) {

		get(String.format(Urls.patientConsentUrl(), 
				DocToMeApplication.prefs.getPid(),
				DocToMeApplication.prefs.getUserToken()),callBack,
				ConsentModel.getInstance(),isProgressNeeded);
		
	}

	
	public void getPatientContacts(CallBack callback,boolean isProgressNeeded) {
		get(String.format(Urls.patientContactsUrl(),
				DocToMeApplication.prefs.getPid(),
				DocToMeApplication.prefs.getUserToken()),callback, 
				ContactModel.getInstance(),isProgressNeeded);
	}

	
	 /**
	  * Formats only the token, so no patient id is sent.
	  */
	 public void getMetadata(CallBack callBack,boolean isProgressNeeded) {
		get(String.format(Urls.getDemographicsMetadata(),
				DocToMeApplication.prefs.getUserToken()),callBack, 
				DemographicsMetaModel.getInstance(),isProgressNeeded);
	}

	/**
	 * The cancellation is sent as a GET request, and its reply goes to GeneralModel.
	 */
	public void cancelAmendmentRequest(String id,CallBack callBack,boolean isProgressNeeded){
		get(String.format(Urls.getAmendmentCancelRequestUrl(),
				DocToMeApplication.prefs.getUserToken(),
				id),callBack,
				GeneralModel.getInstance(),isProgressNeeded);
	}

	/**
	 * The token comes first here, then the patient id.
	 */
	public void getAmendmentHistory(CallBack callBack,boolean isProgressNeeded) {
		get(String.format(Urls.getAmendmentHistoryRequestUrl(),
				DocToMeApplication.prefs.getUserToken(),DocToMeApplication.prefs.getPid()),
				callBack,
				AmendmentHistoryModel.getInstance(),isProgressNeeded);
	}
}
