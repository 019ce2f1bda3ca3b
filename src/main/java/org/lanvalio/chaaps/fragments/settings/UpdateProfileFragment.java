/*
 * Shows and edits the user's profile: name, address and up to three phone numbers, plus a profile
 * image. Once the view is created it sizes and loads the image, wires the picker and the update
 * button, then requests the profile from SettingService; getProfileCallback fills the fields and
 * shows the form. Update checks the input, asks for confirmation and sends it. Success writes the
 * values to preferences and the shared UserModel, refreshes MainActivity and goes back. A picked
 * image is uploaded at once, and the attachment id it returns is sent with the next profile
 * update.
 */
package org.lanvalio.chaaps.fragments.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;

import com.androidquery.AQuery;

import java.io.File;
import java.util.HashMap;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.activities.MainActivity;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.listeners.CaptureImageIntentListener;
import org.lanvalio.chaaps.listeners.CaptureImageListener;
import org.lanvalio.chaaps.models.GeneralModel;
import org.lanvalio.chaaps.fragments.settings.ProfileModel;
import org.lanvalio.chaaps.models.UploadPatientImageModel;
import org.lanvalio.chaaps.models.UserModel;
import org.lanvalio.chaaps.services.BaseService;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.services.SettingService;
import org.lanvalio.chaaps.util.CameraUtil;
import org.lanvalio.chaaps.util.DialogUtil;
import org.lanvalio.chaaps.util.ImageCaptureUtil;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Urls;
import org.lanvalio.chaaps.util.appBackground.LockScreen;
import org.lanvalio.chaaps.util.validator.Validate;
import org.lanvalio.chaaps.util.validator.validator.NotEmptyValidator;

public class UpdateProfileFragment extends BaseFragment implements CaptureImageListener, CaptureImageIntentListener {
	/**
	 * Percentages of screen width and height, turned into pixel sizes for the image view and the
	 * size requested in the image URL.
	 */
	private float IMG_WIDTH = 24.3f, IMG_HEIGHT = 18.3f;
	private ScrollView mParentProfileSV;
	private SettingService mSettingService;
	private String mFName,mLName;
	/**
	 * Pixel size of the profile image. It is also sent in the URL as "WxH", for example "240x320".
	 */
	private int mImageW, mImageH;
	private EditText mProfileFName, mProfileLName, mProfileStreet, mProfileCity, mProfileState,
	mProfilePhone, mProfilePhoneCell, mProfilePhoneHome, mProfileZip;
	private static final String PHONE_ERROR = "Please Enter Correct Phone No.";
	
	/**
	 * Copies of the submitted values, set only when the user confirms and read by
	 * updateProfilePreference after the server accepts them.
	 */
	private String mEmail, mStreet, mCity, mState, mZip, mPhone, mPhoneCell, mPhoneHome;
	/**
	 * Attachment id from the last successful image upload. It stays empty until then and is always
	 * passed to updateProfile.
	 */
	String imageAttachmentId = "";
	View.OnClickListener mProfileImageClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			ImageCaptureUtil.getInstance(getActivity()).showImagePickerDialog(getActivity(), UpdateProfileFragment.this);
		}
	};
	public static UpdateProfileFragment newInstance() {
		final UpdateProfileFragment updateFragment = new UpdateProfileFragment();
		return updateFragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSettingService = new SettingService(getActivity());
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_edit_profile, container, false);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		setActionBarTitle(getString(R.string.update_profile), true);
	}
	
	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		mAQuery = new AQuery(getActivity(), view);
		mImageW = mViewScaler.getPixelsFromPercentageOfWidth(IMG_WIDTH);
		mImageH = mViewScaler.getPixelsFromPercentageOfHeight(IMG_HEIGHT);
		
		mParentProfileSV = (ScrollView) mAQuery.id(R.id.parentProfileSV).getView();
		// Must come after mImageW and mImageH are computed, because the image URL includes them.
		loadProfileImage();
		
		mAQuery.id(R.id.profileEditImageView).clicked(mProfileImageClickListener);
		mAQuery.id(R.id.profilePhotoTextView).clicked(mProfileImageClickListener);
		
		// Forces the image view to the computed pixel size, whatever the layout declares.
		mAQuery.id(R.id.profileEditImageView).getImageView().getLayoutParams().width = mImageW;
		mAQuery.id(R.id.profileEditImageView).getImageView().getLayoutParams().height = mImageH;
		
		// Checks the fields in order and stops at the first failure with a toast. The EditText
		// fields are only assigned in setProfileData, so this relies on the profile having loaded.
		mAQuery.id(R.id.profileUpdateButton).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final String fName = mProfileFName.getText().toString();
				if(fName.isEmpty()) {
					showToast(getActivity(), "Please enter First Name");
					return;
				}
				
				final String lName = mProfileLName.getText().toString();
				if(lName.isEmpty()) {
					showToast(getActivity(), "Please enter Last Name");
					return;
				}
				
				final String street = mProfileStreet.getText().toString();
				if(street.isEmpty()) {
					showToast(getActivity(), "Please enter Street");
					return;
				}
				
				final String city = mProfileCity.getText().toString();
				if(city.isEmpty()) {
					showToast(getActivity(), "Please enter City");
					return;
				}
				
				final String state = mProfileState.getText().toString();
				if(state.isEmpty()) {
					showToast(getActivity(), "Please enter State");
					return;
				}
				
				final String zip = mProfileZip.getText().toString();
				if(zip.isEmpty()) {
					showToast(getActivity(), "Please enter Zip");
					return;
				}
				
				final String phone = mProfilePhone.getText().toString();
				// Each phone is optional, but a filled one needs at least 10 characters: "" passes
				// and "12345" fails. The replace turns the message into "Please Enter Correct
				// Office No.", while the home check uses it unchanged.
				if(!phone.isEmpty() && phone.length()<10) {
					showToast(getActivity(), PHONE_ERROR.replace("Phone", "Office"));
					return;
				}
				final String phoneCell = mProfilePhoneCell.getText().toString();
				if(!phoneCell.isEmpty() && phoneCell.length()<10) {
					showToast(getActivity(), PHONE_ERROR.replace("Phone", "Mobile"));
					return;
				}
				final String phoneHome = mProfilePhoneHome.getText().toString();
				if(!phoneHome.isEmpty() && phoneHome.length()<10) {
					showToast(getActivity(), PHONE_ERROR);
					return;
				}
				// At least one of the three phone numbers must be filled in.
				if(phone.isEmpty() && phoneCell.isEmpty() && phoneHome.isEmpty()) {
					showToast(getActivity(), "Please enter at least 1 Phone No.");
					return;
				}
				
				showUpdateConfirmationAlert(fName, lName, street, city, state, zip,
						phone, phoneCell, phoneHome);
			}
		});
		
		// Runs after the handlers are wired. The form becomes visible only when this request
		// succeeds.
		loadProfileData();
	}
	
	
	//Get User profile
	private void loadProfileData() {
		mSettingService.getUserProfile(new CallBack(this, "getProfileCallback"), true);
	}
	
	public void getProfileCallback(Object sender, Object result){
		ProfileModel.getInstance().setList((ProfileModel) result);
		
		final String code = "" + ProfileModel.getInstance().response.code;
		final String message = "" + ProfileModel.getInstance().response.message;
		// Needs both a "0" code and data that passes isDataValid; otherwise only the server
		// message is shown.
		if(code.equalsIgnoreCase("0") && ProfileModel.getInstance().isDataValid() ) {
			mParentProfileSV.setVisibility(View.VISIBLE);
			mAQuery.id(R.id.profileUpdateButton).visible();
			setProfileData();
		} else {
			showToast(message);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// The shared ImageCaptureUtil reports captures to this fragment between onResume and
		// onPause; onPause clears it again.
		ImageCaptureUtil.getInstance(getActivity()).setCaptureImageListener(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		ImageCaptureUtil.getInstance(getActivity()).setCaptureImageListener(null);
	}
	
	private void setProfileData() {
		// First and last name take their EditText first and then set the text. The other fields do
		// both in one chain, and every value goes through TextUtils.getFormatText.
		mProfileFName = mAQuery.id(R.id.profile_firstName).getEditText();
		mProfileLName = mAQuery.id(R.id.profile_lastName).getEditText();
		mAQuery.id(R.id.profile_firstName).text(TextUtils.getFormatText(ProfileModel.getInstance().response.data.firstName));
		mAQuery.id(R.id.profile_lastName).text(TextUtils.getFormatText(ProfileModel.getInstance().response.data.lastName));
		
		mProfileStreet = mAQuery.id(R.id.profileStreet).text(TextUtils.getFormatText(ProfileModel.getInstance().response.data.street)).getEditText();
		mProfileState = mAQuery.id(R.id.profileState).text(TextUtils.getFormatText(ProfileModel.getInstance().response.data.state)).getEditText();
		mProfileCity =  mAQuery.id(R.id.profileCity).text(TextUtils.getFormatText(ProfileModel.getInstance().response.data.city)).getEditText();
		mProfileZip = mAQuery.id(R.id.profileZip).text(TextUtils.getFormatText(ProfileModel.getInstance().response.data.postalCode)).getEditText();
		mProfilePhone = mAQuery.id(R.id.profile_office).text(TextUtils.getFormatText(ProfileModel.getInstance().response.data.phoneBiz)).getEditText();
		mProfilePhoneCell = mAQuery.id(R.id.profile_mobile).text(TextUtils.getFormatText(ProfileModel.getInstance().response.data.phoneCell)).getEditText();
		mProfilePhoneHome = mAQuery.id(R.id.profile_home).text(TextUtils.getFormatText(ProfileModel.getInstance().response.data.phoneHome)).getEditText();
		setValidationFields();
	}
	
	/**
	 * Registers the six required text fields with the form validator from BaseFragment. The phone
	 * fields are left out because each one is optional.
	 */
	private void setValidationFields() {
		Validate firstName = new Validate(mProfileFName);
		firstName.addValidator(new NotEmptyValidator(getActivity()));

		Validate lastName = new Validate(mProfileLName);
		lastName.addValidator(new NotEmptyValidator(getActivity()));

		Validate street = new Validate(mProfileStreet);
		street.addValidator(new NotEmptyValidator(getActivity()));

		Validate city = new Validate(mProfileCity);
		city.addValidator(new NotEmptyValidator(getActivity()));

		Validate state = new Validate(mProfileState);
		state.addValidator(new NotEmptyValidator(getActivity()));
		
		Validate zip = new Validate(mProfileZip);
		zip.addValidator(new NotEmptyValidator(getActivity()));
		
		mValidationForm.addValidates(firstName);
		mValidationForm.addValidates(lastName);
		mValidationForm.addValidates(street);
		mValidationForm.addValidates(city);
		mValidationForm.addValidates(state);
		mValidationForm.addValidates(zip);
	}
	
	private void showUpdateConfirmationAlert(final String fName, final String lName, final String street,
			final String city, final String state, final String zip, final String phone,
			final String phoneCell, final String phoneHome){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Profile update");
		builder.setMessage("Are you sure to update changes?");
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int position) {
				dialog.cancel();
				dialog.dismiss();
			}
		});
		
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int position) {
				dialog.cancel();
				dialog.dismiss();
				
				// The values are stored only on "Yes", so preferences are later updated with
				// exactly what was sent.
				mFName = fName;
				mLName = lName;
				mStreet = street;
				mCity = city;
				mState = state;
				mZip = zip;
				mPhone = phone;
				mPhoneCell = phoneCell;
				mPhoneHome = phoneHome;
				
				// imageAttachmentId is still empty if no image was uploaded while this screen was
				// open.
				mSettingService.updateProfile(imageAttachmentId, fName, lName, street, city, state,
						zip, phone, phoneCell, phoneHome,
						new CallBack(UpdateProfileFragment.this, "updateProfileCallBack"),true);
			}
		});
		DialogUtil.show(builder.create(), getActivity());
	}
	
	/**
	 * On code "0" this saves the values locally, refreshes MainActivity when it is the host and
	 * pops the screen. Any other code shows a general error and keeps the screen open.
	 */
	public void updateProfileCallBack(Object sender, Object result){
		GeneralModel.getInstance().setList((GeneralModel) result);
		
		final String code = "" + GeneralModel.getInstance().response.code;
		if(code.equalsIgnoreCase("0")) {
			showToast(GeneralModel.getInstance().response.message);
			updateProfilePreference();
			
			// if from main activity; user profile need to contain updated values
			if(getActivity() instanceof MainActivity) {
				((MainActivity) getActivity()).updateAppUserValues(true);
			}
			
			popupBack();
		} else {
			showToast("There is some error with updating profile please try again in a while");
		}
	}
	
	private void loadProfileImage() {
		// The URL template is filled with the user token, the pid and the size string.
		String url = String.format(Urls.patientProfileImageUrl(),
				DocToMeApplication.prefs.getUserToken(), DocToMeApplication.prefs.getPid(),
				mImageW+"x"+mImageH);
		// The stub image shows first and is also the placeholder passed to the download.
		mAQuery.id(R.id.profileEditImageView).image(R.drawable.doc_stub);
		BaseService.downloadImageWithVolley(url,
				mAQuery.id(R.id.profileEditImageView).getImageView(),
				R.drawable.doc_stub);
	}
	
	private void updateProfilePreference() {
		// Stores the full name as "First Last", for example "Ann" and "Lee" become "Ann Lee".
		DocToMeApplication.prefs.setUserName(mFName + " " + mLName);
		if (mEmail != null) {
			DocToMeApplication.prefs.setUserEmail(mEmail);
		}
		DocToMeApplication.prefs.setUserState(mState);
		DocToMeApplication.prefs.setUserStreet(mStreet);
		DocToMeApplication.prefs.setUserZip(mZip);
		DocToMeApplication.prefs.setUserCity(mCity);
		DocToMeApplication.prefs.setUserPhone(mPhone);
		DocToMeApplication.prefs.setUserPhoneCell(mPhoneCell);
		DocToMeApplication.prefs.setUserPhoneHome(mPhoneHome);
		
		// The in-memory user is only updated when UserModel holds response data.
		if (UserModel.getInstance().response.data != null) {
			UserModel.getInstance().response.data.user.firstName = mFName;
			UserModel.getInstance().response.data.user.lastName = mLName;
			if (mEmail != null) {
				UserModel.getInstance().response.data.user.email = mEmail;
			}
			UserModel.getInstance().response.data.user.state = mState;
			UserModel.getInstance().response.data.user.street = mStreet;
			UserModel.getInstance().response.data.user.zip = mZip;
			UserModel.getInstance().response.data.user.city = mCity;
			UserModel.getInstance().response.data.user.phone = mPhone;
			UserModel.getInstance().response.data.user.phoneCell = mPhoneCell;
		}
	}
	
	// update profile image
	@Override
	public void passImageIntent(Intent intent, int requestCode) {
		// The picker's camera or gallery intent is started from this fragment, so its result comes
		// back to onActivityResult here.
		startActivityForResult(intent, requestCode);
	}

	@Override
	public void captureImage(final File imgFile) {
		// keep the lock screen off while the image is uploaded
		DocToMeApplication.prefs.enableLockOutFromApp(false);
		LockScreen.disableLock(getActivity());
		
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// The upload is started on the UI thread.
				updatePatientProfileImage(imgFile);
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result for one of these two request codes is handled; ImageCaptureUtil
		// then shows the image in the profile view.
		if(resultCode == CameraUtil.RESULT_OK && (requestCode == 2012 ||
				requestCode == 1888)) {
			ImageCaptureUtil.getInstance(getActivity()).handleImageAfterCapture(getActivity(), resultCode, requestCode, data,
					mAQuery, R.id.profileEditImageView, 480, IMG_WIDTH, IMG_HEIGHT);
		}
	}
	
	private void updatePatientProfileImage(final File file) {
		// Upload parameters: the user token, the pid, the file type and the image file itself.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token",DocToMeApplication.prefs.getUserToken());
		params.put("pid",DocToMeApplication.prefs.getPid());
		params.put("file_type","image");
		params.put("file", file);
		mSettingService.updateProfileImage(params, new CallBack(UpdateProfileFragment.this, "updateImageCallback"), true);
	}
	
	
	/**
	 * On code "0" this keeps the returned attachment id for the next profile update and deletes
	 * the local image file; otherwise it shows an error. Either way the lock screen turned off in
	 * captureImage is turned back on.
	 */
	public void updateImageCallback(Object sender, Object result){
		UploadPatientImageModel.getInstance().setList((UploadPatientImageModel) result);
		final String code = "" + UploadPatientImageModel.getInstance().response.code;
		if(code.equalsIgnoreCase("0")) {
			imageAttachmentId = UploadPatientImageModel.getInstance().response.data.attachment_id;
			Logger.log("profile image attachment id ::: " + imageAttachmentId);
			ImageCaptureUtil.getInstance(getActivity()).deleteImageFile(getActivity(), true);
		} else {
			showToast(getActivity(), "Error occur while updating patient profile image. Try again.");
		}
		
		DocToMeApplication.prefs.enableLockOutFromApp(true);
		LockScreen.enableLock(getActivity());
	}
}
