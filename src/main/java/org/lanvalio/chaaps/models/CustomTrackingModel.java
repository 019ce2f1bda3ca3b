package org.lanvalio.chaaps.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import org.lanvalio.chaaps.listeners.ClearAllModelsListener;

/**
 * This class never calls BaseActivity.addClearDataListener itself; onClearData has effect only on
 * a registered instance.
 */
public class CustomTrackingModel implements Serializable, ClearAllModelsListener {

	/**
	 * The Constant serialVersionUID.
	 */
	private static final long serialVersionUID = 1L;

	/** The _instance. */
	private static CustomTrackingModel instance;

	/** The Response. */
	public Response response = new Response();

	/**
	 * Gets the single instance of the custom tracking model.
	 */
	public static CustomTrackingModel getInstance() {
		if (instance == null)
			instance = new CustomTrackingModel();
		return instance;
	}
	
	public void setList(CustomTrackingModel data) { instance = data; }

	/**
	 * The Class Response.
	 */
	public class Response {

		/** The code. */
		public String code;

		/** The Message. */
		@SerializedName("msg")
		public String message;
		
		/** The ArrayList of Data. */
		public ArrayList<Data> data = new ArrayList<>();
	}
	
	/**
	 * The Class Data.
	 */
	public static class Data implements Serializable
	{
		/** The Constant serialVersionUID. */
		private static final long serialVersionUID = 1L;

		/** The time. */
		public String time;

		/**
		 * Starts empty so a Data built in code can be filled without a null check.
		 */
		public ArrayList<CustomData> childArray = new ArrayList<CustomData>();
	}

	/**
	 * The Class CustomData.
	 */
	public static class CustomData implements Serializable
	{
		/** The Constant serialVersionUID. */
		private static final long serialVersionUID = 1L;

		public String id;
		public String type;
		public String title;
		public String subTitle;
		public String trackerName;
		public String date;
		public String tracked;
		public String unit;
		/**
		 * Each CustomData creates a Tracker, a Medication and an Appointment up front, so none of
		 * the three is null on a new object.
		 */
		public TrackingModel.Tracker mTracker = new TrackingModel.Tracker();
		public TrackingModel.Medication mMedication = new TrackingModel.Medication();
		public TrackingModel.Appointment mAppointment = new TrackingModel.Appointment();

	}

	@Override
	public boolean onClearData() {
		instance = null;
		return true;
	}

}
