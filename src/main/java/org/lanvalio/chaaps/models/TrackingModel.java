/*
 * Holds the tracking response as a lazily created singleton that setList replaces and onClearData
 * sets to null. Each TrackerData groups the medications, trackers and appointments that share one
 * time value. Each Medication or Tracker carries an object_detail describing what is tracked, plus
 * the logged details.
 */
package org.lanvalio.chaaps.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import org.lanvalio.chaaps.listeners.ClearAllModelsListener;

public class TrackingModel implements Serializable, ClearAllModelsListener {

	private static final long serialVersionUID = 1L;

	private static TrackingModel instance = null;
	public Response response;

	public static TrackingModel getInstance() {

		if (instance == null) {

			instance = new TrackingModel();
		}
		return instance;
	}

	/**
	 * A new instance starts with an empty Response whose data list is already created.
	 */
	public TrackingModel() {

		response = new Response();
	}

	@Override
	public boolean onClearData() {

		instance = null;
		return true;
	}

	public void setList(TrackingModel obj) {

		instance = obj;
	}

	// Response
	public class Response {

		public String code;

		@SerializedName("msg")
		public String message;

		public ArrayList<TrackerData> data;

		public Response() {

			data = new ArrayList<TrackerData>();
		}
	}

	public static class TrackerData implements Serializable {

		private static final long serialVersionUID = 1L;

		public String time;

		public ArrayList<Medication> medications;

		public ArrayList<Tracker> trackers;

		public ArrayList<Appointment> appointments;

		/**
		 * All three lists start empty, so a time slot parsed without one of these keys still has a
		 * non-null list.
		 */
		public TrackerData() {

			medications = new ArrayList<Medication>();
			trackers = new ArrayList<Tracker>();
			appointments = new ArrayList<Appointment>();
		}
	}

	/**
	 * Declares no fields, so any appointment content in the JSON is dropped when it is parsed into
	 * this type.
	 */
	public static class Appointment implements Serializable {

		private static final long serialVersionUID = 1L;
	}

	public static class Tracker implements Serializable {

		private static final long serialVersionUID = 1L;

		public String status;

		public String id;

		public String unit;

		public String object;

		public String object_id;

		/**
		 * Unlike Medication, Tracker creates nothing in a constructor, so object_detail and
		 * details stay null when their keys are absent.
		 */
		public TrackerObjectDetails object_detail;

		public String tracked;

		public String tracked_by;

		public String tracked_by_name;

		public String logged_at;

		public String log_time;

		@SerializedName("required_time")
		public String requiredTime;

		public String created;

		public String date;

		/**
		 * A list here, while Medication.details is a single object of the same type.
		 */
		public ArrayList<MedicationDetails> details;
	}

	public static class Medication implements Serializable {

		private static final long serialVersionUID = 1L;

		public String status;

		public String id;

		public String object;

		public String object_id;

		public MedicationObjectDetails object_detail;

		public String tracked;

		public String date;

		public String log_time;

		public String required_time;

		public String created;

		public String tracked_by;

		public String tracked_by_name;

		public MedicationDetails details;

		public String logged_at;

		/**
		 * Pre-creates object_detail and details so both are non-null when the JSON omits those
		 * keys; parsed values replace them.
		 */
		public Medication() {

			object_detail = new MedicationObjectDetails();
			details = new MedicationDetails();
		}
	}

	public static class MedicationObjectDetails implements Serializable {

		private static final long serialVersionUID = 1L;

		public String name;

		public TrackInfo track_info;

		public String form;

		public String summary;

		public String dosage;

		/**
		 * track_info starts as an empty TrackInfo for the same reason.
		 */
		public MedicationObjectDetails() {

			track_info = new TrackInfo();
		}
	}

	public static class TrackInfo implements Serializable {

		private static final long serialVersionUID = 1L;

		public String tracked;

		public String dosage;

		public String intime;
	}

	public static class MedicationDetails implements Serializable {

		public String value;

		public String dosage;

		public String comments;

		public String intime;

		public String tracked;
	}

	public static class TrackerObjectDetails implements Serializable {

		private static final long serialVersionUID = 1L;

		public String tracker_name;

		public String health_conditions;

		public String tracker_unit;

		public String pid;

		public String name;

		/**
		 * The element types TrackerDetails and LastLoggedValues are private to TrackingModel, so
		 * code outside it can hold these lists but cannot name their element type.
		 */
		public ArrayList<TrackerDetails> details;

		public ArrayList<LastLoggedValues> latest_logged_value;

		public String tracker_id;

		public String datetime;

		public String patient_reminder_settings;

		public String careteam_reminder_settings;

		public String upcoming_track_time;
	}

	private static class TrackerDetails implements Serializable {

		public String value;

		public String title;

		public String ptv_id;

		public String value_id;
	}

	private static class LastLoggedValues implements Serializable {

		private static final long serialVersionUID = 1L;

		public String value;

		public String title;
	}
}
