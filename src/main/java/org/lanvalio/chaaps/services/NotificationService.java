/*
 * Fetches notifications into one of three NotificationModel instances chosen by type, and posts an
 * alert's status change.
 */
package org.lanvalio.chaaps.services;

import android.app.Activity;

import java.util.HashMap;

import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.models.GeneralModel;
import org.lanvalio.chaaps.models.NotificationModel;
import org.lanvalio.chaaps.util.Urls;

public class NotificationService extends BaseService {

	public static String TYPE_ALL_NOTIFICATION = "all";
	public static String TYPE_UNREAD_NOTIFICATION = "unread";
	public static String TYPE_READ_NOTIFICATION = "read";

	public NotificationService(Activity activity) {
		super(activity);
	}

	/**
	 * Arguments fill the pattern as token, isread, dismissed, pid, pid again, then encounter, so
	 * the pattern takes the patient id twice.
	 */
	public void getNotifications(String isread, String dismissed,
			String notificationType, CallBack callBack,
			boolean isProgressNeeded) {

		get(String.format(Urls.notifications(),
				DocToMeApplication.prefs.getUserToken(), isread, dismissed,
				DocToMeApplication.prefs.getPid(),
				DocToMeApplication.prefs.getPid(),
				DocToMeApplication.prefs.getUserEncounter()), callBack,
				getModel(notificationType), isProgressNeeded);

	}

	/**
	 * Posts without a progress indicator; dismiss is sent as the status value.
	 */
	public void changeStatus(String alertId, String dismiss, CallBack callBack) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("status", dismiss);
		params.put("alert_id", alertId);
		params.put("token", DocToMeApplication.prefs.getUserToken());

		post(Urls.notificationRead(), params, callBack,
				GeneralModel.getInstance(), false);
	}

	/**
	 * Matching is case-insensitive: "all" gives the all instance, "read" (or "READ") the read
	 * instance, and any other string, including "unread", the unread instance. A null type throws
	 * a NullPointerException.
	 */
	public static NotificationModel getModel(String notificationDetail) {
		if (notificationDetail.equalsIgnoreCase(TYPE_ALL_NOTIFICATION)) {
			return NotificationModel.getallInstance();
		} else if (notificationDetail.equalsIgnoreCase(TYPE_READ_NOTIFICATION))
			return NotificationModel.getReadInstance();
		else
			return NotificationModel.getUnReadInstance();
	}

}
