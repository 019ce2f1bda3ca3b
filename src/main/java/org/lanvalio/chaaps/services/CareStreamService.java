/*
 * Builds care-stream, note and attachment URLs from the stored token. The first two are fetched
 * into singleton models, while the attachment URL is only returned.
 */
package org.lanvalio.chaaps.services;

import android.app.Activity;

import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.models.carestream.AttachmentNoteModel;
import org.lanvalio.chaaps.models.carestream.CareStreamModel;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.Urls;

public class CareStreamService extends BaseService {

	public CareStreamService(Activity activity) {
		super(activity);
	}

	/**
	 * Arguments fill the pattern in the order token, pid, offset, sInclude; the logged URL
	 * includes the token.
	 */
	public void getCareStream(int offset, String sInclude, CallBack callBack,
			boolean isProgressNeeded) {
		String url = String.format(Urls.getCareStream(),
				DocToMeApplication.prefs.getUserToken(),
				DocToMeApplication.prefs.getPid(), offset, sInclude);
		Logger.log("Care Stream URL: " + url);
		get(url, callBack, CareStreamModel.getInstance(), isProgressNeeded);
	}

	public void getNoteById(String noteid, CallBack callBack,
			boolean isProgressNeeded) {
		get(String.format(Urls.getNoteUrl(),
				DocToMeApplication.prefs.getUserToken(), noteid),
				callBack, AttachmentNoteModel.getInstance(), isProgressNeeded);
	}

	/**
	 * Makes no request; the uuid comes before the token in the format arguments.
	 */
	public String getVideoAttachmentUrl(String uuid) {

		return String.format(Urls.getAttachmentUrl(), uuid,
				DocToMeApplication.prefs.getUserToken());

	}

}
