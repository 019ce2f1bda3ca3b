/*
 * Shows the patient portal summary with three choices, each reachable from both its row and its
 * icon: connect dialog, medication request and appointment booking. A medication request first
 * asks for confirmation, then sends a fixed message through AppointmentService. addMessageCallBack
 * shows a confirmation on success and can move on to Care Stream. Booking clears the shared
 * provider selection before opening provider selection.
 */
package org.lanvalio.chaaps.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;

import java.util.ArrayList;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.fragments.appointments.ProviderSelectionFragment;
import org.lanvalio.chaaps.fragments.appointments.model.PatientProviderModel;
import org.lanvalio.chaaps.fragments.carestream.CareStreamFragment;
import org.lanvalio.chaaps.listeners.DialogOptionCallBack;
import org.lanvalio.chaaps.models.GeneralModel;
import org.lanvalio.chaaps.services.AppointmentService;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.util.DialogUtil;
import org.lanvalio.chaaps.util.Util;

public class SummaryNewFragment extends BaseFragment {
	
	/**
	 * Shown after a medication request succeeds, and before sending to confirm it.
	 */
	private static final String MEDICATION_MSG = "Your request has been delivered to your care team, they will call you back.\n\nThank you";
	private static final String MEDICATION_REQUEST_CONF_MSG = "This will send a message to your care team and they will contact you back. \n\nDo you want to proceed ?";
	
	private AppointmentService mAppointmentService;
	
	
	/**
	 * Each listener is built once and attached to both the container and the icon of its choice,
	 * so tapping either does the same thing.
	 */
	private final View.OnClickListener connectClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Util.showConnectDialog(getActivity());
		}
	};
	
	private final View.OnClickListener medicationClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			DialogUtil.showConformationDialog(getActivity(), DialogUtil.CONFIRM, MEDICATION_REQUEST_CONF_MSG, new DialogOptionCallBack() {
				
				@Override
				public void passClickedPosition(int position) {
					// Position 0 is the option that sends. The request carries fixed text, the
					// type "medication" and an empty attachment list, and the reply goes to
					// addMessageCallBack.
					if(position == 0) {
						ArrayList<String> files = new ArrayList<String>();
						mAppointmentService.addAppointmentOrMed("I want to report an unlisted medication.", "medication", files, new CallBack(SummaryNewFragment.this, "addMessageCallBack"));
					}
				}
			});
		}
	};
	
	private final View.OnClickListener appointmentClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The shared provider selection is cleared so that booking starts with nothing chosen.
			// NONE is passed on to ProviderSelectionFragment.
			PatientProviderModel.getInstance().onClearData();
			BaseActivity.replaceFragment(getActivity(), ProviderSelectionFragment.newInstance(NONE));
		}
	};
	
	public SummaryNewFragment() {
	}
	
	public static SummaryNewFragment newInstance() {
		SummaryNewFragment fragment = new SummaryNewFragment();
	    return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAppointmentService = new AppointmentService(getActivity());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.summary_new_layout, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mAQuery = new AQuery(getActivity(), view);
		initViews();
	}
	
	private void initViews() {
		mAQuery.id(R.id.llConnect).clicked(connectClickListener).getView();
		mAQuery.id(R.id.llMedication).clicked(medicationClickListener).getView();
		mAQuery.id(R.id.llAppointment).clicked(appointmentClickListener).getView();
		
		mAQuery.id(R.id.imgViewConnect).clicked(connectClickListener).getView();
		mAQuery.id(R.id.imgViewMedication).clicked(medicationClickListener).getView();
		mAQuery.id(R.id.imgViewAppointment).clicked(appointmentClickListener).getView();
	}
	
	public void addMessageCallBack(Object taskagainst, Object response) {
		// The response is stored in the GeneralModel singleton. Only code "0" shows the delivery
		// message, and tapping its position 0 opens Care Stream. Other codes show nothing to the
		// user.
		GeneralModel.getInstance().setList((GeneralModel) response);
		if(("" + GeneralModel.getInstance().response.code).equalsIgnoreCase("0")) {
			DialogUtil.showInformationDialog(getActivity(), "", MEDICATION_MSG, new DialogOptionCallBack() {
				
				@Override
				public void passClickedPosition(int position) {
					if(position == 0) {
						BaseActivity.replaceFragment(getActivity(), CareStreamFragment.newInstance(false));
					}
				}
			});
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		setActionBarTitle("Patient Portal", false);
	}

}
