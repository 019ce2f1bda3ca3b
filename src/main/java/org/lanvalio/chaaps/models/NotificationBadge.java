package org.lanvalio.chaaps.models;

import com.google.gson.annotations.SerializedName;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;

public class NotificationBadge implements ClearAllModelsListener {

	/** The _instance. */
	private static NotificationBadge instance;

	/**
	 * The Response response.
	 */
	public Response response = new Response();

	/**
	 * Instantiates a new notification badge model.
	 */
	private NotificationBadge() { BaseActivity.addClearDataListener(this); }

	/**
	 * Gets the instance.
	 *
	 * @return the instance
	 */
	public static NotificationBadge getInstance()
	{
		if (instance == null)
			instance = new NotificationBadge();
		return instance;
	}

	@Override
	public boolean onClearData() {
		instance = null;
		return true;
	}

	/**
	 * Sets the badge data.
	 *
	 * @param data the new badge data
	 */	
	public void setBadgeData(NotificationBadge data) { instance = data; }

	/**
	 * Gets the badge data validity.
	 *
	 * @return boolean
	 */
	public boolean isValidData()
	{
		// data starts non-null, so this is false only after a response explicitly sets data to
		// null.
		return getInstance().response.data != null;
	}
	
	/** The response. */
	public static class Response
	{
		/** The code. */
		public String code;

		/** The message. */
		@SerializedName("msg")
		public String message;

		/** The data. */
		public Data data = new Data();
	}

	/** The data. */
	public static class Data
	{

		@SerializedName("patient_alert_count")
		public int patAlertCount;
		/**
		 * Counts are ints; a key missing from the JSON leaves 0.
		 */
		public int message_badge;
		public int prescription_badge;
		public int appointment_badge;
		public int labreports_badge;
		public int total_badge;
		public int alert_badge;
		public int documents_badge;
	}

	/**
	 * Reads the shared instance and returns 0 instead of throwing when data is absent.
	 */
	public int getPatAlertCount() {
		if (isValidData())
		return getInstance().response.data.patAlertCount;
		else
			return 0;
	}
}
