/*
 * Reads caregiver lists, access lists, the care team and a caregiver's patients, and adds
 * caregivers. Each request is formatted with the token from DocToMeApplication.prefs and passed to
 * the inherited get or post with a singleton model.
 */
package org.lanvalio.chaaps.services;

import android.app.Activity;

import java.util.HashMap;

import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.fragments.Caregivers.models.CareGiverAccessListModel;
import org.lanvalio.chaaps.models.CareGiverListModel;
import org.lanvalio.chaaps.models.CareGiverPatientModel;
import org.lanvalio.chaaps.models.GeneralModel;
import org.lanvalio.chaaps.models.ccm.CareTeamModel;
import org.lanvalio.chaaps.util.Urls;

public class CareGiverService extends BaseService {

	public CareGiverService(Activity activity) {
		super(activity);
	}

	public void getCareGiverList(CallBack callBack, boolean isProgressNeeded) {
		get(String.format(Urls.careGiverListUrl(),
				DocToMeApplication.prefs.getUserToken(),
				DocToMeApplication.prefs.getPid()), callBack,
				CareGiverListModel.getInstance(), isProgressNeeded);
	}

	/**
	 * The caregiver id sits between the token and the patient id in the format arguments; swapping
	 * them changes which values fill the pattern.
	 */
	public void getAccessList(String cgid, CallBack callBack,
			boolean isProgressNeeded) {
		get(String.format(Urls.accessListUrl(),
				DocToMeApplication.prefs.getUserToken(), cgid,
				DocToMeApplication.prefs.getPid()), callBack,
				CareGiverAccessListModel.getInstance(), isProgressNeeded);
	}

	/**
	 * Writes pid and token into the caller's own map, replacing any values already under those
	 * keys, before posting it.
	 */
	public void addCareGiver(HashMap<String, String> params,
			CallBack callBack, boolean isProgressNeeded) {
		String url = Urls.addCareGiverUrl();
		params.put("pid", DocToMeApplication.prefs.getPid());
		params.put("token", DocToMeApplication.prefs.getUserToken());
		post(url, params, callBack, GeneralModel.getInstance(),isProgressNeeded);
	}
	
	/**
	 * Fills the same CareTeamModel singleton as CCMService.getCareGivers, but from a different URL
	 * pattern.
	 */
	public void getCareTeam(CallBack callBack,boolean isProgressNeeded) {
		get(String.format(Urls.getPatientCareGivers(),
				DocToMeApplication.prefs.getUserToken(),DocToMeApplication.prefs.getPid()),
				callBack,CareTeamModel.getInstance(),isProgressNeeded);
		
	}

	/**
	 * Keyed by the logged-in caregiver's own id, kept at login, not the picked patient's.
	 */
	public void getCareGiverPatients(CallBack callBack,boolean isProgressNeeded) {
		get(String.format(Urls.getCareGiverPatientsUrl(),
				DocToMeApplication.prefs.getUserToken(),DocToMeApplication.prefs.getBackUpUserId()),
				callBack,CareGiverPatientModel.getInstance(),isProgressNeeded);
		
	}
}
