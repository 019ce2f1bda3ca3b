/*
 * Sends voice and bot data to the server. Each method fills a Urls format with the user token from
 * prefs, builds a JSON body and hands it to BaseService.postWithJson, together with the caller's
 * callback and the model singleton that receives the response. The showProgress flag is passed
 * through unchanged.
 */
package org.lanvalio.chaaps.apiAI;

import android.app.Activity;

import java.util.ArrayList;

import org.json.JSONObject;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.apiAI.models.BotVoiceModel;
import org.lanvalio.chaaps.apiAI.utils.VoiceCommandResponseModel;
import org.lanvalio.chaaps.models.GeneralModel;
import org.lanvalio.chaaps.services.BaseService;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.util.ListUtil;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.Urls;

public class BotServices extends BaseService {

	public BotServices(Activity activity) {
		super(activity);
	}

	/**
	 * Posts the caller's params as given; the response goes into BotVoiceModel.
	 */
	public void sendAPIAiData(JSONObject params, CallBack callback, boolean showProgress) {
		String sendActiveDialogDataUrl = String.format(Urls.sendApiAiDataUrl(), DocToMeApplication.prefs.getUserToken());
		Logger.log("Post ActiveDialogData : " + params.toString());
		postWithJson(sendActiveDialogDataUrl, params, callback, BotVoiceModel.getInstance(), showProgress);
	}

	/**
	 * Wraps the spoken text under the key "note"; the response goes into
	 * VoiceCommandResponseModel.
	 */
	public void sendXLUData(String voiceString, CallBack callback, boolean showProgress) {
		String url = String.format(Urls.xluCommand(), DocToMeApplication.prefs.getUserToken());

		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("note", voiceString);
		} catch (Exception e) {
			Logger.log(e);
		}

		Logger.log("Post XLU data : " + voiceString);
		postWithJson(url, jsonObject, callback, VoiceCommandResponseModel.getInstance(), showProgress);
	}

	/**
	 * Sends pid and one date; any exception, including from formatting the URL, is logged and then
	 * no request is sent.
	 */
	public void performMedService(String date, CallBack callBack, boolean progress) {
		try {
			String url = String.format(Urls.logMedFromSpeechUrl(), DocToMeApplication.prefs.getUserToken());
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("pid", DocToMeApplication.prefs.getPid());
			jsonObject.put("date", date);
			postWithJson(url, jsonObject, callBack, GeneralModel.getInstance(), progress);
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	public void logMedForMultipleDays(ArrayList<String> dates, CallBack callBack, boolean MedAddProgress) {
		try {
			String url = String.format(Urls.logMedMultipleDaysUrl(), DocToMeApplication.prefs.getUserToken());

			JSONObject params = new JSONObject();
			params.put("pid", DocToMeApplication.prefs.getPid());
			// Dates are sent as a comma-separated list without brackets
			if (ListUtil.isValidArrayList(dates))
				params.put("date", dates.toString().replace("]", "").replace("[", ""));

			Logger.log("Logging medications PARAMS: " + params);
			postWithJson(url, params, callBack, GeneralModel.getInstance(), MedAddProgress);

		} catch (Exception e) {
			Logger.logException(e);
		}
	}
}
