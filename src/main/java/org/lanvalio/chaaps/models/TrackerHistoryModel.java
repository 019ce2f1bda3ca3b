/*
 * Holds a tracker history response as a lazily created singleton that setList can replace and
 * onClearData sets to null. Each HistoryData entry carries a list of Values, and an optional meta
 * block holds instructions that getPatientInstruction reads from the singleton.
 */
package org.lanvalio.chaaps.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import org.lanvalio.chaaps.listeners.ClearAllModelsListener;
import org.lanvalio.chaaps.util.TextUtils;

public class TrackerHistoryModel implements Serializable, ClearAllModelsListener {

	private static final long serialVersionUID = 1L;

	private static TrackerHistoryModel _instance = null;
	public Response response;	

	public static TrackerHistoryModel getInstance() {

		if (_instance == null) {
			_instance = new TrackerHistoryModel();
		}
		return _instance;
	}
		
	@Override
	public boolean onClearData() {
		_instance = null;
		return true;
	}

	public void setList(TrackerHistoryModel obj) {
		_instance = obj;
	}

	/**
	 * The new Response starts with an empty data list but a null meta, so meta must be checked
	 * before use.
	 */
	public TrackerHistoryModel() {

		response = new Response();
	}

	// Response
	public class Response {

		public String code;

		@SerializedName("msg")
		public String message;

		public ArrayList<HistoryData> data;
		public TrackerMeta meta;

		public Response() {

			data = new ArrayList<HistoryData>();
		}
	}
	
	//.................................HistoryData.................................//
	public static class HistoryData {

		public String id;

		public String observation_name;

		public String effective_datetime;

		public String status;

		public String unit;

		public String system;

		public String code;

		public String pid;

		public String patient_instructions;

		public ArrayList<Values> value;

		/**
		 * The value list starts empty, so an entry parsed without a value key still has a non-null
		 * list.
		 */
		public HistoryData() {

			value = new ArrayList<Values>();
		}

	}

	public static class Values {

		public String value_id;

		public String title;

		public String value;

		public String ptv_id;
	}

	public boolean isValidTrackersMeta() {
		return getInstance().response.meta != null;
	}
	
	public class TrackerMeta{
		public String instructions;
	}
	
	/**
	 * Returns an empty string when the singleton has no meta; otherwise it returns the
	 * instructions passed through TextUtils.getValidText.
	 */
	public String getPatientInstruction(){
		if(TrackerHistoryModel.getInstance().isValidTrackersMeta()){
			return TextUtils.getValidText(TrackerHistoryModel.getInstance().response.meta.instructions);
		}
		return "";
	}
}
