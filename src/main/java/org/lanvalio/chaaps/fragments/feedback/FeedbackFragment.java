/*
 * Shows a feedback form, checks that every field is filled in, and posts it through ConnectService
 * together with device details. The reply comes back by reflection to postFeedbackCallBack, which
 * closes the screen on success. Speech input is turned on only for the message field while the
 * fragment is resumed, and the Nuance session opened in onCreate is closed in onDestroyView.
 */
package org.lanvalio.chaaps.fragments.feedback;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.androidquery.AQuery;

import java.util.HashMap;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.models.FeedbackModel;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.services.ConnectService;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.nuance.NuanceUtil;

public class FeedbackFragment extends BaseFragment {

	private EditText etName, etEmail, etSubject, etMessage;
	private Button btnSendFeedback;

	public static FeedbackFragment newInstance() {
		FeedbackFragment interventionfragment = new FeedbackFragment();
		return interventionfragment;
	}

	private ConnectService connectService;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created once per fragment instance, so every send from this screen uses the same service
		// object.
		connectService = new ConnectService(getActivity());
        NuanceUtil.getInstance().init(getActivity());
        mVuiController = BaseActivity.getMainVuiController();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater
				.inflate(R.layout.fragment_add_feedback, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mAQuery = new AQuery(getActivity(), view);
		btnSendFeedback = mAQuery.id(R.id.btnSave).getButton();
		btnSendFeedback.setText("Send");
		etName = Util.getFloatingLabelView(mAQuery, R.id.etName, "Name", true);
		etEmail = Util
				.getFloatingLabelView(mAQuery, R.id.etEmail, "Email", true);
		etSubject = Util.getFloatingLabelView(mAQuery, R.id.etSubject,
				"Subject", true);
		etMessage = Util.getFloatingLabelCommentsView(mAQuery, R.id.etMessage,
				"Message");
		// Prefills name and email from stored preferences, so a signed-in user usually only has to
		// type the subject and message.
		if (DocToMeApplication.prefs.getUserName() != null)
			etName.setText(DocToMeApplication.prefs.getUserName());
		if (DocToMeApplication.prefs.getUserEmail() != null)
			etEmail.setText(DocToMeApplication.prefs.getUserEmail());

		btnSendFeedback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Concatenating with "" turns each Editable into a String so that isEmpty can be
				// used. A field holding only spaces is not empty and passes this check.
				String name = etName.getText() + "", email = etEmail.getText()
						+ "", subject = etSubject.getText() + "", message = etMessage
						.getText() + "";
				if (name.isEmpty() || email.isEmpty() || subject.isEmpty()
						|| message.isEmpty()) {
					showToast("Please provide data for required fields.");
				} else {
					String manufacturer = Build.MANUFACTURER;
					String model = Build.MODEL;
					String versionRelease = Build.VERSION.RELEASE;
					HashMap<String, String> values = new HashMap<>();
					values.put("text", message);
					values.put("subject", subject);
					values.put("name", name);
					values.put("email", email);
					values.put("oem", "Android");
					// Joins manufacturer and model with a space, for example "Google Pixel 7",
					// while oem is always the literal "Android".
					values.put("model", manufacturer + " " + model);
					values.put("os_version", versionRelease);

					// CallBack names the handler as a string, so renaming postFeedbackCallBack
					// without changing this string would break delivery of the response.
					connectService.sendHockeyFeedback(values, new CallBack(
							FeedbackFragment.this, "postFeedbackCallBack"));
				}
			}
		});

		mAQuery.id(R.id.btnCancel).getButton().setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						popupBack();
					}
				});

	}

    @Override
    public void onResume() {
        super.onResume();
        // Clears speech input from all four fields first, then turns it back on for the message
        // field only.
        disableSpeechView(etName,etEmail,etSubject,etMessage);
        enableSpeechView(etMessage);
    }

    @Override
    public void onDestroyView() {
        disableSpeechView(etMessage);
        NuanceUtil.getInstance().close();
        super.onDestroyView();
    }

    /**
     * The reply is expected to be a FeedbackModel, because the cast fails on any other type. Only
     * a status equal to "success", ignoring case, shows the toast and pops the screen; any other
     * status leaves the form open without a message.
     */
    public void postFeedbackCallBack(Object sender, Object data) {
		FeedbackModel.getInstance().setList((FeedbackModel) data);
		if (FeedbackModel.getInstance() != null
				&& FeedbackModel.getInstance().status != null
				&& FeedbackModel.getInstance().status
						.equalsIgnoreCase("success")) {
			showToast("Feedback Sent Successfully");
			popupBack();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		if (getActivity() != null)
			setActionBarTitle(getActivity().getResources().getString(
					R.string.feed_back), true);
	}

	/**
	 * Returns the consumer friendly device name
	 */

	public static String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}

	/**
	 * Upper-cases the first letter after the start or after any whitespace; characters that are
	 * not letters are copied unchanged and do not use up the capital. For example, "motorola one"
	 * becomes "Motorola One" and "3d tab" becomes "3D Tab".
	 */
	private static String capitalize(String s) {
		if (TextUtils.isEmpty(s)) {
			return s;
		}
		char[] arr = s.toCharArray();
		boolean capitalizeNext = true;
		String phrase = "";
		for (char c : arr) {
			if (capitalizeNext && Character.isLetter(c)) {
				phrase += Character.toUpperCase(c);
				capitalizeNext = false;
				continue;
			} else if (Character.isWhitespace(c)) {
				capitalizeNext = true;
			}
			phrase += c;
		}
		return phrase;
	}

    /**
     * Hides the bottom button row while the keyboard is shown so that it does not cover the
     * fields.
     */
    @Override
    public void showHideKeyboard(boolean show) {
        if(show)
            mAQuery.id(R.id.llBottomButtons).gone();
        else
            mAQuery.id(R.id.llBottomButtons).visible();
    }
}
