/*
 * Fetches the provider documents for the stored patient into the DocumentModel singleton,
 * formatting the URL with the token and the patient id.
 */
package org.lanvalio.chaaps.services;

import android.app.Activity;

import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.models.DocumentModel;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.Urls;

public class DocumentService extends BaseService {

	public DocumentService(Activity activity) {
		super(activity);
	}

	public void getDocument(CallBack callBack, boolean isProgressNeeded) {
		String url = String.format(Urls.getDocumentFromProvider(),
				DocToMeApplication.prefs.getUserToken(),
				DocToMeApplication.prefs.getPid());
		// The logged URL contains the user token.
		Logger.log("Document Url: " + url);
		get(url, callBack, DocumentModel.getInstance(), isProgressNeeded);
	}

}
