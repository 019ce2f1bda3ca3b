/*
 * Sends messages, uploads files and image bytes, and checks PCP availability, reading token,
 * patient id, encounter and user id from DocToMeApplication.prefs. Messages go as a JSON body
 * through postWithJson. Uploads go through post_with_file or the inherited progress-reporting
 * upload, each with the UploadFileModel singleton.
 */
package org.lanvalio.chaaps.services;

import android.app.Activity;
import android.content.Context;
import android.widget.ProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.fragments.connect.models.PcpAvailablilityModel;
import org.lanvalio.chaaps.listeners.FileUploadingProgressListener;
import org.lanvalio.chaaps.models.GeneralModel;
import org.lanvalio.chaaps.models.UploadFileModel;
import org.lanvalio.chaaps.util.Urls;

public class ConnectService extends BaseService {
	private Context mContext;

	public ConnectService(Activity activity) {
		super(activity);
		mContext = activity;
	}

	/**
	 * The pcp argument becomes the message body. The careTeam ids are packed into a JSON array
	 * whose text form, e.g. ["12","15"], is sent as a string under recipients rather than as a
	 * nested array. A JSONException is rethrown unchecked.
	 */
	public void sendMessage(String pcp, ArrayList<String> careTeam,
			String filePath, boolean isUrgent, CallBack callBack) {
		JSONObject object = new JSONObject();
		try {

			object.put("token", DocToMeApplication.prefs.getUserToken());
			object.put("pid", DocToMeApplication.prefs.getPid());
			object.put("encounter", DocToMeApplication.prefs.getUserEncounter());
			object.put("sender_id", DocToMeApplication.prefs.getUserId());
			object.put("body", pcp);
			object.put("is_urgent", isUrgent ? "1" : "0");
			object.put("message_type", "message");
			object.put("attachments", filePath);

			JSONArray cTeams = new JSONArray();
			for (int i = 0; i < careTeam.size(); i++)
				cTeams.put(careTeam.get(i));

			object.put("recipients", cTeams.toString());
			postWithJson(Urls.message(), object, callBack,
					GeneralModel.getInstance(), true);
		} catch (JSONException exception) {
			throw new RuntimeException(exception);
		}

	}

	public void sendHockeyFeedback(HashMap<String, String> map,
			CallBack callBack) {
	}

	/**
	 * Posts the File object under the key file, with no progress indicator.
	 */
	public void uploadFile(String type, File file, CallBack callBack) {
		HashMap<String, Object> map = new HashMap<String, Object>();

		map.put("token", DocToMeApplication.prefs.getUserToken());
		map.put("file", file);
		map.put("file_type", type);

		post_with_file(Urls.uploadFile(), map, callBack,
				UploadFileModel.getInstance(), false);
	}
	
	/**
	 * Unlike uploadFile, the target URL carries token and pid, the token is also passed
	 * separately, and the progress bar and listener go to the inherited upload overload.
	 */
	public void uploadFileWithProgress(String type, File file,
			CallBack callBack,ProgressBar progressBar,FileUploadingProgressListener uploadProgressListener) {
		
		String uploadUrl=String.format(Urls.uploadMessageAttachment(),
						DocToMeApplication.prefs.getUserToken(),
						DocToMeApplication.prefs.getPid());
		
		uploadFileWithProgress(uploadUrl, file,
				DocToMeApplication.prefs.getUserToken(),
				type, progressBar, callBack, 
				UploadFileModel.getInstance(),uploadProgressListener);
	}

	/**
	 * Same request as uploadFile, but the file entry holds raw image bytes instead of a File.
	 */
	public void uploadImageFile(String type, byte[] imgByteArray,
			CallBack callBack) {
		HashMap<String, Object> map = new HashMap<String, Object>();

		map.put("token", DocToMeApplication.prefs.getUserToken());
		map.put("file", imgByteArray);
		map.put("file_type", type);

		post_with_file(Urls.uploadFile(), map, callBack,
				UploadFileModel.getInstance(), false);
	}

	public void getIsPcpAvailable(CallBack callBack, boolean showProgress) {
		get(String.format(Urls.getPcpAvailableUrl(),
				DocToMeApplication.prefs.getUserToken(),
				DocToMeApplication.prefs.getPid()), callBack,
				PcpAvailablilityModel.getInstance(), showProgress);
	}

}
