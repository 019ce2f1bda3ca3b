package org.lanvalio.chaaps.services;

import android.app.Activity;
import android.net.Uri;

import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.fragments.homeModel.PatientSummaryModel;
import org.lanvalio.chaaps.models.PatientEncounterModel;
import org.lanvalio.chaaps.util.Urls;

public class PatientService extends BaseService{

	
	public PatientService(Activity activity) {
		super(activity);
	}

	/**
	 * sInclude is appended as a keyword parameter only when non-empty, and it is URL-encoded. The
	 * format must already contain a query string for the "&" to apply. A null sInclude throws.
	 */
	public void getPatientEncounters(String sInclude,CallBack callBack,boolean isProgressNeeded){

		String patientEncounterUrl=String.format(Urls.patientEncountersUrl(),
				DocToMeApplication.prefs.getUserToken(),
				DocToMeApplication.prefs.getPid());
		if(sInclude.length()>0)
			patientEncounterUrl+="&keyword="+Uri.encode(sInclude);
		
		
		get(patientEncounterUrl,callBack,
				PatientEncounterModel.getInstance(),isProgressNeeded);
	}
	
	public void getPatientSummary(CallBack callBack,boolean isProgressNeeded){

		get(String.format(Urls.getPatientSummaryUrl(),
				DocToMeApplication.prefs.getUserToken(),
				DocToMeApplication.prefs.getPid()),
				callBack,
				PatientSummaryModel.getInstance(),isProgressNeeded);
	}
	
}
