/*
 * Fetches education lists by type, and document uuids, each into its own singleton model.
 */
package org.lanvalio.chaaps.services;

import android.app.Activity;

import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.models.CCMEducationModel;
import org.lanvalio.chaaps.models.EducationDocUuidModel;
import org.lanvalio.chaaps.util.Urls;

public class EductionService extends BaseService {

	public EductionService(Activity activity) {
		super(activity);
	}

	public void getEducationList(String type, CallBack callBack,
			boolean showProgress) {

		get(String.format(Urls.educationListUrl(),
				DocToMeApplication.prefs.getUserToken(),type), callBack,
				CCMEducationModel.getInstance(), showProgress);

	}

	/**
	 * The URL is used exactly as given; no token or patient id is added, so the caller must build
	 * it complete.
	 */
	public void getDocUuid(final String urlNew, CallBack callBack,
			boolean showProgress) {

		get(urlNew, callBack, EducationDocUuidModel.getInstance(), showProgress);

	}

}
