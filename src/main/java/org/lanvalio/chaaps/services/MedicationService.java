/*
 * Fetches the patient's medication list into the ERXMedicationModel singleton, using a URL
 * formatted with the token and the patient id.
 */
package org.lanvalio.chaaps.services;

import android.app.Activity;

import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.models.ERXMedicationModel;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.Urls;

public class MedicationService extends BaseService {

	public MedicationService(Activity activity) {
		super(activity);
	}

	public void getMedications(CallBack callBack, boolean isProgressNeeded) {
		String url = String.format(Urls.medicationListUrl(),
				DocToMeApplication.prefs.getUserToken(),
				DocToMeApplication.prefs.getPid());
		// The logged URL contains the user token.
		Logger.log("Medication Url: " + url);
		get(url, callBack, ERXMedicationModel.getInstance(), isProgressNeeded);
	}

}
