/*
 * Models the screening-detail response for Gson and keeps it as one shared instance that is
 * dropped on a global clear-data event. The response nests a screening record, its type and the
 * user, and the record's content holds form entries, each of which may carry grid items. Nested
 * objects and lists start as empty instances, so a model that was never filled yields empty values
 * rather than null ones. setList installs a parsed model but, unlike the rewards models, sets no
 * loaded flag.
 */
package org.lanvalio.chaaps.fragments.screening;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;

public class ScreeningDetailModel implements ClearAllModelsListener,
		Serializable {

	/**
	 * A fixed serialVersionUID keeps instances serialized with these fields readable when the
	 * class is recompiled.
	 */
	private static final long serialVersionUID = 1L;

	public class GridItem implements Serializable {

		private static final long serialVersionUID = 1L;

		public String id;
		public String defaultValue;
		public String component;
		public String label;
		public String key;
		public String placeholder;
		public boolean required;
		public boolean readonly;
	}

	public class Content implements Serializable {
		private static final long serialVersionUID = 1L;

		public String id;
		public String title;
		public ArrayList<ScreeningForm> form = new ArrayList<ScreeningForm>();
	}

	public class ScreeningForm implements Serializable {
		private static final long serialVersionUID = 1L;

		public String id;
		public int index;
		public String defaultValue;
		public String component;
		public String label;
		public ArrayList<GridItem> gridItems = new ArrayList<GridItem>();

	}

	public class Data implements Serializable {
		private static final long serialVersionUID = 1L;

		/**
		 * The JSON keys Screening, ScreeningType and User are capitalized, so SerializedName maps
		 * them onto these fields.
		 */
		@SerializedName("Screening")
		public ScreeningDetail screeningDetail = new ScreeningDetail();

		@SerializedName("ScreeningType")
		public ScreeningType screeningType = new ScreeningType();

		@SerializedName("User")
		public ScreeningUser user = new ScreeningUser();

	}

	public class ScreeningType implements Serializable {
		private static final long serialVersionUID = 1L;

		public String id;
		public String name;

	}

	public class ScreeningDetail implements Serializable {
		private static final long serialVersionUID = 1L;
		public String id;
		public String screening_type_id;
		public String pid;
		public String created_by;
		public String created;
		public String chart_no;
		public String form_title;

		public Content content = new Content();
	}

	public class ScreeningUser implements Serializable {
		private static final long serialVersionUID = 1L;

		@SerializedName("fname")
		public String fName;
		@SerializedName("lname")
		public String lName;
	}

	public class Response {

		public String code;
		@SerializedName("msg")
		public String message;

		public Data data = new Data();

	}

	private static ScreeningDetailModel _obj;

	public Response response = new Response();

	/**
	 * Public, so instances can also be created outside getInstance; each one registers with
	 * BaseActivity for the clear event.
	 */
	public ScreeningDetailModel() {
		BaseActivity.addClearDataListener(this);
	}

	public static ScreeningDetailModel getInstance() {
		if (_obj == null) {
			_obj = new ScreeningDetailModel();
		}

		return _obj;
	}

	/**
	 * Replaces the shared instance with mdl; this object is left unchanged.
	 */
	public void setList(ScreeningDetailModel mdl) {
		_obj = mdl;
	}

	@Override
	public boolean onClearData() {
		// Only the static reference is dropped, so a caller still holding the old instance keeps
		// its data.
		_obj = null;
		return true;
	}
}
