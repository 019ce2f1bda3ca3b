/*
 * Holds the Gson-mapped reply for viewing one screening, with the path response, data, screening,
 * content and then the form list. A single shared instance is replaced by setList with each new
 * reply and dropped by onClearData, which each instance registers for in its constructor.
 * isValidateData decides whether the form list can be shown.
 */
package org.lanvalio.chaaps.fragments.screening;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;

public class ScreeningViewModel implements ClearAllModelsListener
{

	public Response	response	= new Response();

	public ScreeningViewModel()
	{
		BaseActivity.addClearDataListener(this);
	}

	private static ScreeningViewModel _obj = null;

	/**
	 * Builds an empty model when none is stored, so callers always get a non-null response object.
	 */
	public static ScreeningViewModel getInstance()
	{
		if (_obj == null)
		{
			_obj = new ScreeningViewModel();
		}
		return _obj;
	}

	public void setList(ScreeningViewModel obj)
	{
		_obj = obj;
	}

	public class Response
	{
		public String code;	

		@SerializedName("msg")
		public String message;		

		public Data data;
	}

	public class Data 
	{
		@SerializedName("Screening")
		public ScreeningView screening;
	}

	public class ScreeningView implements Serializable
	{
		private static final long	serialVersionUID	= 1L;
		public Content content;
	}



	public class Content
	{
		@SerializedName("form")
		public ArrayList<Form>	formList;
	}



	public class ScreeningType 
	{
		public String	id;
		public String	name;
		public String	type;
	}

	public class User
	{
		@SerializedName("fname")
		public String	firstName;
		@SerializedName("lname")
		public String	lastName;
	}

	public class Form
	{
		public String label;
		public String defaultValue;
	}


	@Override
	public boolean onClearData()
	{
		// The next getInstance then builds a fresh empty model instead of returning old data.
		_obj = null;
		return true;
	}

	public class Option
	{
		public String	value;
		public String	name;
	}
	public class Submission
	{
		public String	url;
		public String	method;
		public String	retUrl;
	}

	/**
	 * Checks the shared instance, not this object; it is true only when every link down to the
	 * form list is present and the list holds at least one form.
	 */
	public boolean isValidateData() 
	{
		return (ScreeningViewModel.getInstance().response.data != null && ScreeningViewModel.getInstance().response.data.screening != null && ScreeningViewModel.getInstance().response.data.screening.content != null && ScreeningViewModel.getInstance().response.data.screening.content.formList != null && !ScreeningViewModel.getInstance().response.data.screening.content.formList.isEmpty());
	}
}
