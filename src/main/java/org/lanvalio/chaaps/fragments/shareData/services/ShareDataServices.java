/*
 * Sends share requests to the server. Each method puts the stored user token into an endpoint
 * template with String.format, then posts the given form map through the base class, passing
 * GeneralModel's shared instance as the result model and showDialog unchanged.
 */
package org.lanvalio.chaaps.fragments.shareData.services;

import android.app.Activity;

import java.util.HashMap;

import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.models.GeneralModel;
import org.lanvalio.chaaps.services.BaseService;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.util.Urls;

public class ShareDataServices extends BaseService {
	public ShareDataServices(Activity act) {
		super(act);
	}

	public void shareViaEmail(HashMap<String, String> hashMap, CallBack callBack,
							  boolean showDialog) {
		// The token fills the template's format placeholder; an empty map is still posted as is.
		String urlStr = String.format(Urls.getShareViaEmailUrl(), DocToMeApplication.prefs.getUserToken());
		post(urlStr, hashMap, callBack, GeneralModel.getInstance(), showDialog);
	}

	public void sendFax(HashMap<String, String> hashMap, CallBack callBack,
							  boolean showDialog) {
		String urlStr = String.format(Urls.getSendFaxUrl(), DocToMeApplication.prefs.getUserToken());
		post(urlStr, hashMap, callBack, GeneralModel.getInstance(), showDialog);
	}
}
