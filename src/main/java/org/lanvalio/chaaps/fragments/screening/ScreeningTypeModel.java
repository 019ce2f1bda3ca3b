/*
 * Holds the screening-types reply as a lazily created static instance that registers itself with
 * BaseActivity for clearing. getInstance creates it on first use. setList swaps in another model
 * object. onClearData drops the instance, so the next getInstance starts from an empty Response.
 */
package org.lanvalio.chaaps.fragments.screening;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;

public class ScreeningTypeModel implements ClearAllModelsListener {
	private static ScreeningTypeModel _obj;
	public Response response = new Response();

	public ScreeningTypeModel() {
		// Every instance built through this constructor adds itself as a clear-data listener.
		BaseActivity.addClearDataListener(this);
	}

	public static ScreeningTypeModel getInstance() {
		if (_obj == null)
			_obj = new ScreeningTypeModel();
		return _obj;
	}


	public void setList(ScreeningTypeModel model) {
		_obj = model;
	}

	@Override
	public boolean onClearData() {
		_obj = null;
		return true;
	}

	public class Response {
		/**
		 * Maps the JSON field "msg" onto message.
		 */
		@SerializedName("msg")
		public String message;
		public String code;
		public ArrayList<ScreeningType> data;
	}

	/**
	 * Serializable so a selected type can be put into a fragment's argument Bundle.
	 */
	public class ScreeningType implements Serializable {
		private static final long serialVersionUID = 1L;
		public String id;
		public String name;
	}

}
