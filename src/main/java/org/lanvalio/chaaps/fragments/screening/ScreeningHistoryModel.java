/*
 * Holds a screening history reply in the shape Gson fills from JSON, shared through a static
 * instance that setList replaces and onClearData drops. Each construction registers the instance
 * with BaseActivity's clear-data listeners, so a global clear nulls the reference and the next
 * getInstance builds an empty model.
 */
package org.lanvalio.chaaps.fragments.screening;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;

public class ScreeningHistoryModel implements ClearAllModelsListener {
	private static ScreeningHistoryModel _obj;
	public Response response = new Response();
	
	public ScreeningHistoryModel() {
		BaseActivity.addClearDataListener( this );
	}
	
	public static ScreeningHistoryModel getInstance() {
		if(_obj == null) {			
			_obj = new ScreeningHistoryModel();
		}
		return _obj;
	}
	/**
	 * Ignores the receiver and swaps the shared reference to the given reply; null is allowed.
	 */
	public void setList(ScreeningHistoryModel data) {
		_obj = data;
	}
	/**
	 * Gson maps code, msg and the data array here; data stays null when the reply has no such key.
	 */
	public class Response {
		public String code;
		@SerializedName("msg")
		public String message;
		public ArrayList<ScreeningView> data;
	}
	/**
	 * One history entry; the annotations map the snake_case JSON keys onto these fields.
	 */
	public class ScreeningView implements Serializable {
		private static final long serialVersionUID = 1L;
		public String id;
		@SerializedName("screening_type_id")
		public String screeningTypeId;
		public String pid;
		@SerializedName("form_title")
		public String formTitle;
		public String created;
		@SerializedName("created_by")
		public String createdBy;
		@SerializedName("screen_type_name")
		public String screenTypeName;
		@SerializedName("user_name")
		public String userName;
	}

	@Override
	public boolean onClearData() {
		_obj = null;
		return true;
	}
	

}
