/*
 * Dispatches the voice command held in ApiAIModel from a single shared instance. handleAllCommands
 * binds the current activity and rebuilds the services, then sends create-style verbs to
 * addFormCommand, which posts the command's formData through BotServices. Each CallBack is given
 * this object and a method name as a string that matches one of the public callback methods here.
 * sendDataCallBack stores the reply in BotVoiceModel, turns the returned form data back into JSON
 * and, for appointments, parses it into an Appointment and submits it, after which
 * addAppointmentCallBack shows the server message as a toast. PatientListAdapter draws patient or
 * provider rows with a cached view holder.
 */
package org.lanvalio.chaaps.apiAI.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

import org.json.JSONObject;
import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.apiAI.BotServices;
import org.lanvalio.chaaps.apiAI.models.ApiAIModel;
import org.lanvalio.chaaps.apiAI.models.BotVoiceModel;
import org.lanvalio.chaaps.apiAI.models.CustomPatientProviderModel;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.fragments.appointments.AddAppointmentFragment;
import org.lanvalio.chaaps.fragments.appointments.model.AddAppointmentModel;
import org.lanvalio.chaaps.fragments.appointments.model.Appointment;
import org.lanvalio.chaaps.fragments.appointments.model.AppointmentUser;
import org.lanvalio.chaaps.fragments.appointments.model.DoctorModel;
import org.lanvalio.chaaps.models.GeneralModel;
import org.lanvalio.chaaps.models.Patient;
import org.lanvalio.chaaps.models.Provider;
import org.lanvalio.chaaps.services.AppointmentService;
import org.lanvalio.chaaps.services.BaseService;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.services.TrackingService;
import org.lanvalio.chaaps.util.AppData;
import org.lanvalio.chaaps.util.Constants;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Urls;
import org.lanvalio.chaaps.util.Util;

public class VoiceCommandUtil
{
	/**
	 * Set by setContext and used for toasts, fragment navigation and service construction.
	 */
	private FragmentActivity		mContext;
	private BotServices				botServices;
	private TrackingService			trackerService;
	private Gson					gson		= new Gson();
	private AppointmentService		appointmentService;
	/**
	 * Holds the last form data serialized by sendDataCallBack.
	 */
	public String					jsonString	= "";
	private static VoiceCommandUtil	mInstance;




	private VoiceCommandUtil()
	{
	}



	public static VoiceCommandUtil getInstance()
	{
		if (mInstance == null)
		{
			mInstance = new VoiceCommandUtil();
		}
		return mInstance;
	}

	/**
	 * Must run before any service call; each call builds new AppointmentService and
	 * TrackingService objects bound to the given activity.
	 */
	public void setContext(FragmentActivity mContext)
	{
		this.mContext = mContext;
		appointmentService = new AppointmentService(mContext);
		trackerService = new TrackingService(mContext);
	}

	public void handleAllCommands(FragmentActivity mContext)
	{
		// Rebinding on every dispatch makes later callbacks toast into the activity that issued
		// the latest command.
		setContext(mContext);

		if (this.mContext != null)
		{
			AppData.getInstance().setVoiceEnable(true);

			// Prefixing "" turns a null field into the text "null", so equalsIgnoreCase can't
			// throw and a null command matches no branch.
			String command = "" + ApiAIModel.getInstance().command;
			String module = "" + ApiAIModel.getInstance().navModule;

			if (command.equalsIgnoreCase("open") || command.equalsIgnoreCase("show") || command.equalsIgnoreCase("navigate"))
			{
				openCommand();
			}
			else if (command.equalsIgnoreCase("create") || command.equalsIgnoreCase("add") || command.equalsIgnoreCase("make") || command.equalsIgnoreCase("log"))
			{
				Logger.log("handle command called");
				addFormCommand();
			}
		}
	}




	private void addFormCommand()
	{
		// navModule must be non-null here, because equalsIgnoreCase is called on it directly.
		if (ApiAIModel.getInstance().navModule.equalsIgnoreCase("appointment"))
		{
			if ((ApiAIModel.getInstance().formData != null) && (!ApiAIModel.getInstance().formData.isEmpty()))
			{
				sendDataToServer();
			}
			else
			{
				// An appointment command without form data only returns the back stack to the home
				// fragment; the other modules do nothing in that case.
				clearFragmentUpToHome();
			}
		}
		else if (ApiAIModel.getInstance().navModule.equalsIgnoreCase("medication"))
		{
			if ((ApiAIModel.getInstance().formData != null) && (!ApiAIModel.getInstance().formData.isEmpty()))
			{
				sendDataToServer();
			}
		}
		else if (ApiAIDataUtils.isTrackerModule())
		{
			if ((ApiAIModel.getInstance().formData != null) && (!ApiAIModel.getInstance().formData.isEmpty()))
			{
				sendDataToServer();
			}
		}
	}



	private void clearFragmentUpToHome()
	{
		Util.popupUntilPassingFragment(mContext, Constants.TAG.FRAGMENT_HOME);
	}

	public void getProviderListCallBack(Object sender, Object result)
	{
		DoctorModel.getInstance().setList((DoctorModel) result);

		// Success needs both code "0" and DoctorModel.validate(); if either fails, a "No provider
		// found." toast is shown.
		if (!("" + DoctorModel.getInstance().response.code).equalsIgnoreCase("0") || !DoctorModel.getInstance().validate())
		{
			BaseFragment.showToast(mContext, "No provider found.");
		}
	}



	private ArrayList<AppointmentUser> getPatientList()
	{
		ArrayList<AppointmentUser> patients = new ArrayList<AppointmentUser>();

		return patients;
	}



	private ArrayList<CustomPatientProviderModel> getAdapterData(ArrayList<AppointmentUser> patients, ArrayList<Patient> providers)
	{
		ArrayList<CustomPatientProviderModel> data = new ArrayList<CustomPatientProviderModel>();

		if (providers != null)
		{
			for (Patient provider : providers)
			{
				CustomPatientProviderModel model = new CustomPatientProviderModel();
				model.provider = null;
				data.add(model);
			}
		}

		if (patients != null)
		{
			for (AppointmentUser patient : patients)
			{
				CustomPatientProviderModel model = new CustomPatientProviderModel();
				model.patient = null;
				data.add(model);
			}
		}

		return data;
	}



	private void sendDataToServer()
	{
		try
		{
			botServices = new BotServices(mContext);

			// Any exception here, including a JSON parse error, is only printed, and no request is
			// sent.
			JSONObject jObj = new JSONObject(ApiAIModel.getInstance().formData);

			botServices.sendAPIAiData(jObj, new CallBack(this, "sendDataCallBack"), true);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}
	public void sendDataCallBack(Object sender, Object result)
	{
		// The reply is stored in the shared BotVoiceModel before it is read, so other readers of
		// that model see this latest reply.
		BotVoiceModel.getInstance().setList((BotVoiceModel) result);
		// Acts only on code "0" and only when data, serviceObject and formData are all non-null;
		// otherwise the reply is dropped without a message.
		if (("" + BotVoiceModel.getInstance().response.code).equalsIgnoreCase("0"))
		{
			if (BotVoiceModel.getInstance().response.data != null)
			{
				if (BotVoiceModel.getInstance().response.data.serviceObject != null)
				{
					if (BotVoiceModel.getInstance().response.data.serviceObject.formData != null)
					{
						try
						{
							// The untyped form data is serialized again with Gson so it can be
							// parsed into a typed model below.
							jsonString = gson.toJson(BotVoiceModel.getInstance().response.data.serviceObject.formData);

							Logger.log("Json String :::: " + jsonString);

							// Only the appointment branch sends a further request; the medication
							// and tracker branches just log, and the lab branch does nothing.
							if (ApiAIModel.getInstance().navModule.equalsIgnoreCase("appointment"))
							{
								Appointment appData = gson.fromJson(jsonString, Appointment.class);

								if (appData != null)
								{
									// ApiAIDataUtils converts the parsed appointment into the
									// request model, and the server's answer is handled by
									// addAppointmentCallBack.
									AddAppointmentModel data = ApiAIDataUtils.getAddAppointmentModel(appData);

									appointmentService.addNewAppointment(data, new CallBack(this, "addAppointmentCallBack"), true);
								}
							}
							else if (ApiAIModel.getInstance().navModule.equalsIgnoreCase("medication"))
							{
								Logger.log("In Medication callback");
							}

							else if (ApiAIModel.getInstance().navModule.equalsIgnoreCase("lab"))
							{}

							else if (ApiAIDataUtils.isTrackerModule())
							{
								Logger.log("Log sleep tracker callback");
							}

						}
						catch (Exception e)
						{
							Logger.logException(e);
						}
					}
				}
			}
		}
	}



	private void openAppointment()
	{
		// Pops back to home first so the add-appointment screen sits directly above it.
		clearFragmentUpToHome();
		BaseActivity.replaceFragment(mContext, AddAppointmentFragment.newInstance(null, null, true, "", false));
	}


	private void openCommand()
	{
	}



	private void providerSelection(Appointment list)
	{
		// Opens the form only when exactly one provider is listed; providers must be non-null.
		if (list.providers.size() == 1)
		{
			openAppointment();
		}
	}



	// Splits the full name held in firstName into first and last name
	private AppointmentUser convertProviderToUser(AppointmentUser value)
	{
		AppointmentUser user = new AppointmentUser();
		user.id = value.id;
		if ((value.firstName != null) && (!value.firstName.isEmpty()))
		{
			// Splits on single spaces and keeps only the first two pieces, so "Jane Ann Doe" gives
			// first name "Jane" and last name "Ann". The id is copied even when the name is empty.
			String[] names = value.firstName.split(" ");
			if (names.length > 0)
			{
				user.firstName = names[0];
			}
			if (names.length > 1)
			{
				user.lastName = names[1];
			}
		}
		return user;
	}



	private void showPatientListDialog(boolean isProvider, Appointment appointment)
	{
	}



	private void showERXPatientDialogs(ArrayList<Patient> providers)
	{
	}



	private void showProviderDialog(final ArrayList<Provider> providers)
	{
	}



	private void performChatWithUser(Provider value)
	{
	}



	private void performProviderCall(Provider value)
	{
	}



	private void handleOpenSpecificChat()
	{
	}



	public void patientSearchCallBack(Object sender, Object result)
	{
	}

	public void addAppointmentCallBack(Object sender, Object result)
	{
		// Stores the reply in the shared GeneralModel and toasts its message; a null message is
		// shown as the text "null".
		GeneralModel.getInstance().setList((GeneralModel) result);
		String code = "" + GeneralModel.getInstance().response.code;
		String message = "" + GeneralModel.getInstance().response.message;

		BaseFragment.showToast(mContext, message);

	}

	public void addTrackerCallBack(Object sender, Object result)
	{
		GeneralModel.getInstance().setList((GeneralModel) result);
		String code = "" + GeneralModel.getInstance().response.code;
		// Unlike the appointment callback, the message is passed through TextUtils.getFormatText
		// before it is shown.
		String message = TextUtils.getFormatText(GeneralModel.getInstance().response.message);

		BaseFragment.showToast(mContext, message);

	}


	/**
	 * Shows one row per CustomPatientProviderModel. Patient and provider details fill the same
	 * views, so when a row has both, the provider's values overwrite the patient's.
	 */
	public class PatientListAdapter extends BaseAdapter
	{

		private Context	context;
		private ArrayList<CustomPatientProviderModel> patientDataList;

		public PatientListAdapter(Context context, ArrayList<CustomPatientProviderModel> patientDatList)
		{
			super();
			this.context = context;
			this.patientDataList = patientDatList;
		}

		@Override
		public CustomPatientProviderModel getItem(int position)
		{
			return (patientDataList != null) ? patientDataList.get(position) : null;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public int getCount()
		{
			// A null list counts as empty, so getView is never asked for a row and never reads the
			// null list.
			return (patientDataList != null) ? patientDataList.size() : 0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View row = convertView;
			PatientHolder holder;

			// A new row is inflated once, its child views are cached in the tag, and recycled rows
			// reuse that holder instead of calling findViewById again.
			if (row == null)
			{
				holder = new PatientHolder();
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.provider_list_item, null);

				holder.providerName = (TextView) row.findViewById(R.id.tvProviderName);
				holder.providerSpeciality = (TextView) row.findViewById(R.id.tvProviderSpeciality);
				holder.patientImage = (RoundedImageView) row.findViewById(R.id.imgProvider);
				holder.providerDob = (TextView) row.findViewById(R.id.tvProviderDob);

				row.setTag(holder);
			}
			else
			{
				holder = (PatientHolder) row.getTag();
			}

			CustomPatientProviderModel rowModel = patientDataList.get(position);

			if (rowModel.patient != null)
			{
				String patientName = rowModel.patient.getPatientName();
				holder.providerName.setText(patientName);

				// Shows "Sex, age" only when TextUtils accepts both values; otherwise it shows
				// "N/A".
				if (TextUtils.isValidValues(rowModel.patient.getAge(), rowModel.patient.patientSex))
				{
					String sex = Util.getFirstLetterCapital(rowModel.patient.patientSex);

					holder.providerSpeciality.setText(sex + ", " + rowModel.patient.getAge());
				}
				else
				{
					holder.providerSpeciality.setText("N/A");
				}

				// Reformats the birth date from yyyy-MM-dd to MM/dd/yyyy, so 1980-03-15 is shown
				// as "DOB: 03/15/1980".
				String dob = "" + TextUtils.getDifferentFontText("DOB: ", Util.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", rowModel.patient.patientDob));

				holder.providerDob.setText(dob);
				holder.providerDob.setVisibility(View.VISIBLE);

				// Load patient image
				String url = String.format(Urls.patientProfileImageUrl(), DocToMeApplication.prefs.getUserToken(), rowModel.patient.pid, "200x200");
				BaseService.downloadImageWithVolley(url, holder.patientImage, R.drawable.male_contact_picture_circle);

			}
			// This is a separate check, not an else-if, so a row holding both models is drawn
			// twice into the same views.
			if (rowModel.provider != null)
			{
				if ((rowModel.provider.firstName != null) && (!rowModel.provider.firstName.isEmpty()))
				{
					holder.providerName.setText(rowModel.provider.firstName);
				}

				if ((rowModel.provider.specialty != null) && (!rowModel.provider.specialty.isEmpty()))
				{
					String specialty = Util.getFirstLetterCapital(rowModel.provider.specialty);
					holder.providerSpeciality.setText(specialty);
				}
				else
				{
					holder.providerSpeciality.setText("N/A");
				}


				String dob = "" + TextUtils.getDifferentFontText("DOB: ", Util.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", rowModel.provider.dob));

				holder.providerDob.setText(dob);
				holder.providerDob.setVisibility(View.VISIBLE);

				// Load provider image
				String url = String.format(Urls.providerProfileImageUrl(), DocToMeApplication.prefs.getUserToken(), rowModel.provider.id, "200x200");
				BaseService.downloadImageWithVolley(url, holder.patientImage, R.drawable.male_contact_picture_circle);

			}


			return row;
		}
	}

	/**
	 * Caches a row's four views so each recycled row reuses them.
	 */
	private class PatientHolder
	{
		TextView			providerName;
		TextView			providerSpeciality;
		TextView			providerDob;
		RoundedImageView	patientImage;
	}
}
