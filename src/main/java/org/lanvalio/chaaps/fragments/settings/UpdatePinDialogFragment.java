/*
 * Shows a non-cancelable dialog that sets a first PIN or changes an existing one, using a
 * current-password field and two PIN fields. When no PIN is stored yet, the password and confirm
 * fields are hidden, so only a new PIN is asked for. Save checks the input and sends it through
 * SettingService, naming updatePinCodeCallBack as the method to call back. On success that
 * callback stores the PIN and a "set" flag in the app preferences and closes the dialog.
 * Cancelling before any PIN exists only offers a logout, so the user cannot simply back out of
 * setup.
 */
package org.lanvalio.chaaps.fragments.settings;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.androidquery.AQuery;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.activities.MainActivity;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.listeners.DialogOptionCallBack;
import org.lanvalio.chaaps.models.GeneralModel;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.services.SettingService;
import org.lanvalio.chaaps.util.DialogUtil;
import org.lanvalio.chaaps.util.LayoutUtil;
import org.lanvalio.chaaps.util.LogoutUtil;
import org.lanvalio.chaaps.util.Util;

public class UpdatePinDialogFragment extends DialogFragment implements View.OnClickListener {
	/**
	 * Argument key for the flag saying the dialog was opened on the way to the home screen.
	 * newInstance writes it and onCreate reads it.
	 */
	private static final String PASS_FROM_KEY = "isPAssFromHome";
	private static final String PASSWORD_ERROR_MSG = "Enter Password and try again.";
	private static final String PASSWORD_MATCH_MSG = "PIN code should be same.";
	private static final String PIN_4_DIGIT_ERROR = "Enter 4 digits PIN";
	private TextView dialogTitle;
	private EditText mEtCurrentPass;
	private EditText mEtNewPin;
	private EditText mEtNewPinConfirm;
	private Button cancelButton, updateButton;
	private boolean mIsFromHome;
	private SettingService mUserService;
	/**
	 * Keeps the PIN last submitted, so the callback can save it once the server reports success.
	 */
	private String newPinCode;
	
	public static UpdatePinDialogFragment newInstance(boolean isHome) {
		UpdatePinDialogFragment updatePinDialogFragment = new UpdatePinDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean(PASS_FROM_KEY, isHome);
		updatePinDialogFragment.setArguments(bundle);
		return updatePinDialogFragment;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_DeviceDefault_Light_Dialog);
		// Needs the bundle from newInstance; a fragment created without arguments throws here.
		mIsFromHome = getArguments().getBoolean(PASS_FROM_KEY);
		mUserService = new SettingService(getActivity());
	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		final int layoutId = R.layout.setting_change_pin_layout;
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View view = LayoutUtil.getLayoutInflater(getActivity()).inflate(layoutId, null, false);
		initViews(view);
		builder.setView(view);
		return builder.create();
	}

	@Override
	public void onStart() {
		super.onStart();
		if (getDialog() != null) {
			// The back key and outside taps cannot close the dialog, so the buttons and
			// cancelDialog are the only ways out.
			getDialog().setCancelable(false);
			getDialog().setCanceledOnTouchOutside(false);
		}
	}

	private void initViews(final View view) {
		dialogTitle = (TextView) view.findViewById(R.id.pin_dialog_title);
		final AQuery androidQuery = new AQuery(getActivity(), view);
		mEtCurrentPass = Util.getPasswordFloatingInput(androidQuery, "Current password", R.id.etCurrentPass, 30, true);
		mEtNewPin = Util.getPasswordFloatingInput(androidQuery, "New PIN", R.id.etNewPin, 4, true);
		mEtNewPinConfirm = Util.getPasswordFloatingInput(androidQuery, "Confirm New PIN", R.id.etNewPinConfirm, 4, true);

		cancelButton = (Button) view.findViewById(R.id.btnCancel);
		updateButton = (Button) view.findViewById(R.id.btnSave);
		cancelButton.setBackgroundResource(R.drawable.apptheme_btn_default_holo_light);
		updateButton.setBackgroundResource(R.drawable.apptheme_btn_default_holo_light);
		cancelButton.setOnClickListener(this);
		updateButton.setOnClickListener(this);

		// With a PIN already set this is an update and all three fields show. Otherwise this is
		// first-time setup, and the checks in updatePin skip the hidden fields.
		if (Util.isPinCodeSet()) {
			dialogTitle.setText("Update Pin");
		} else {
			mEtCurrentPass.setVisibility(View.GONE);
			mEtNewPinConfirm.setVisibility(View.GONE);
		}
	}

	private void cancelDialog() {
		// With no PIN yet, cancelling asks for confirmation. Choice 0 opens the logout dialog, and
		// any other choice leaves this dialog open.
		if (!Util.isPinCodeSet()) {
			String msg = "You will be logged out if you cancel this operation";
			DialogUtil.showConformationDialog(getActivity(), DialogUtil.CONFIRM, msg, new DialogOptionCallBack() {
				
				@Override
				public void passClickedPosition(int index) {
					if(index == 0){
						LogoutUtil.showLogoutDialog(getActivity());
					}
				}
			});
			
		} else {
			// With a PIN set, cancel simply closes the dialog if it is showing.
			if (getDialog() != null && getDialog().isShowing()) {
				getDialog().cancel();
				getDialog().dismiss();
			}
		}
	}

	private void updatePin() {
		// confirmPass is declared here and assigned below once the new PIN is read.
		final String oldPass = "" + mEtCurrentPass.getText().toString(), confirmPass;
		String newPin = mEtNewPin.getText().toString();
		newPinCode = newPin;
		confirmPass = "" + mEtNewPinConfirm.getText().toString();

		// The current password is only required when a PIN already exists, because its field is
		// hidden otherwise.
		if (Util.isPinCodeSet() && oldPass.isEmpty()) {
			showToast(PASSWORD_ERROR_MSG);
			return;
		}

		// The PIN must be exactly 4 characters long, so "123" and "12345" are both rejected.
		if (newPin.isEmpty() || newPin.length() != 4) {
			showToast(PIN_4_DIGIT_ERROR);
			return;
		} else if (Util.isPinCodeSet() && !newPin.equals(confirmPass)) {
			showToast(PASSWORD_MATCH_MSG);
			return;
		}

		mUserService
		.updatePinCode(oldPass, newPin,
				new CallBack(UpdatePinDialogFragment.this,
						"updatePinCodeCallBack"), true);
	}
	
	/**
	 * Runs when the server replies. The fields are cleared whatever the outcome, and a response
	 * code of "0" means success, while any other code only shows the server message.
	 */
	public void updatePinCodeCallBack(Object sender, Object result) {
		GeneralModel.getInstance().setList((GeneralModel) result);
		final String code = "" + GeneralModel.getInstance().response.code;
		mEtNewPin.setText("");
		mEtNewPinConfirm.setText("");
		mEtCurrentPass.setText("");
		if (code.equalsIgnoreCase("0")) {
			BaseFragment.showToast(getActivity(), "" + GeneralModel.getInstance().response.message);
			// while register pin need set; if already there pin code does not
			// hurt
			DocToMeApplication.prefs.setUserPincodeset("1");
			if (newPinCode != null && !newPinCode.isEmpty()) {
				DocToMeApplication.prefs.setPinCode(newPinCode);
			}

			cancelDialog();
			// if already not reach to HOME then need to reach
			if (mIsFromHome) {
				// A dialog opened on the way to home asks MainActivity to carry on navigating once
				// the PIN is saved.
				MainActivity.sMainInstance.handleDirection();
			}
		} else {
			BaseFragment.showToast(getActivity(), "" + GeneralModel.getInstance().response.message);
		}
	}

	@Override
	public void onClick(final View view) {
		switch (view.getId()) {
		case R.id.btnCancel:
			cancelDialog();
			break;
		case R.id.btnSave:
			updatePin();
			break;
		default:
			break;
		}

	}
	
	private void showToast(final String message) {
		Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
	}
}
