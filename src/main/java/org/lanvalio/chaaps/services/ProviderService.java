/*
 * Fetches provider lists into three singleton models, formatting each Urls pattern with the stored
 * token and caller-given values.
 */
package org.lanvalio.chaaps.services;

import android.app.Activity;

import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.fragments.appointments.model.DoctorModel;
import org.lanvalio.chaaps.fragments.appointments.model.PatientCalProviderModel;
import org.lanvalio.chaaps.fragments.appointments.model.PatientProviderModel;
import org.lanvalio.chaaps.util.Urls;

public class ProviderService extends BaseService {

	public ProviderService(Activity activity) {
		super(activity);
	}

	/**
	 * Always shows progress; location is the second format argument, after the token.
	 */
	public void getProvidersList(String location, CallBack callBack) {
		String url = String.format(Urls.getProvidersUrl(),
				DocToMeApplication.prefs.getUserToken(), location);
		get(url, callBack, DoctorModel.getInstance(),true);
	}

	/**
	 * queryString is inserted as given, without URL encoding, so the caller must encode it.
	 */
	public void getPatientProviderList(String queryString,CallBack callBack,boolean isProgress) {
		String url=String.format(Urls.getPatientRelatedProviderUrl(), 
				DocToMeApplication.prefs.getUserToken(),queryString);
		get(url,callBack,PatientProviderModel.getInstance(),isProgress);
	}
	
	/**
	 * The argument order is query string, practice id, then token, unlike the other two methods,
	 * where the token comes first.
	 */
	public void getPatientCalProviderList(String queryString,CallBack callBack,boolean isProgress){

		get(String.format(Urls.calProviderUrl(), queryString,
				DocToMeApplication.prefs.getPracticeId(),
				DocToMeApplication.prefs.getUserToken()), callBack,
				PatientCalProviderModel.getInstance(), isProgress);
	}

}
