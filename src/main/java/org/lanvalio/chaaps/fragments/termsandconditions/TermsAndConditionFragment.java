package org.lanvalio.chaaps.fragments.termsandconditions;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.androidquery.AQuery;

import java.util.ArrayList;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.activities.MainActivity;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.listeners.DialogOptionCallBack;
import org.lanvalio.chaaps.models.GeneralModel;
import org.lanvalio.chaaps.models.TermsAndConditionModel;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.services.TermsService;
import org.lanvalio.chaaps.util.DialogUtil;
import org.lanvalio.chaaps.util.LogoutUtil;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.navDrawer.NavToolBar;

public class TermsAndConditionFragment extends BaseFragment {

	private CheckBox chkTerms;
	private Button btnAgree, btnDisagree;
	private TermsService termsService;
	/**
	 * Argument key for the settings flag; newInstance writes it and onCreate reads it back.
	 */
	private static final String SETTINGS_KEY = "setting_key";
	private boolean mIsFromSettings;
	private ListView lvTermsAndConditions;

	public TermsAndConditionFragment() {
		// Required empty public constructor
	}

	/**
	 * Create the fragment through this factory, because onCreate reads the flag from the arguments
	 * Bundle without a null check, so the flag must be present. true gives the read-only about
	 * view and false gives the acceptance flow.
	 */
	public static TermsAndConditionFragment newInstance(boolean fromSettings) {
		TermsAndConditionFragment fragment = new TermsAndConditionFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean(SETTINGS_KEY, fromSettings);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		termsService = new TermsService(getActivity());
		mIsFromSettings = getArguments().getBoolean(SETTINGS_KEY);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_terms_and_condition, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mAQuery = new AQuery(getActivity(), view);

		// An empty string as the empty-view text keeps the list's empty view blank while terms are
		// loading or when every entry has been filtered out.
		lvTermsAndConditions = Util.getListViewWithEmptyView(mAQuery);
		Util.setListViewEmptyViewText(mAQuery, "");
		lvTermsAndConditions.setDividerHeight(0);

		btnAgree = mAQuery.id(R.id.btnAgree).getButton();
		btnDisagree = mAQuery.id(R.id.btnDisagree).getButton();
		chkTerms = mAQuery.id(R.id.chkTermsAndConditions).getCheckBox();
		chkTerms.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
				if (isChecked) {
					btnAgree.setEnabled(true);
					btnAgree.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
				} else {
					btnAgree.setEnabled(false);
					btnAgree.setTextColor(ContextCompat.getColor(getActivity(), R.color.gray_goose));
				}
			}
		});

		// Runs before the button listeners are attached; with cached terms it fills the list at
		// once, otherwise the list stays empty until getTermsCallBack runs.
		getTermsAndConditions();

		btnAgree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTermsDialog(true);
			}
		});

		btnDisagree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTermsDialog(false);
			}
		});

		// From settings, the agree row and the checkbox are hidden, so the screen only lists
		// documents and shows the version text, and onStart keeps the About title in this mode.
		if (mIsFromSettings) {
			mAQuery.id(R.id.llAgreeView).gone();
			mAQuery.id(R.id.termsAndConditionsText).visible();
			mAQuery.id(R.id.chkTermsAndConditions).gone();
			setVersionText();
		}

	}

	private void setVersionText() {
		mAQuery.id(R.id.versionText).visible();
		// The version label is built from literals here, so it changes only when this code is
		// edited, and the rights text from Util follows on a new line.
		String versionText = "Version: "+ "3.9.3" + " (" + 70
				+ ")" + " \n " + Util.getRightsReservedText();
		mAQuery.id(R.id.versionText).getTextView().setText(versionText);
	}

	@Override
	public void onStart() {
		super.onStart();
		setActionBarTitle(getActivity().getString(R.string.about), true);
		// The About title is always set first and then replaced in the acceptance flow; the
		// checkbox text is also refreshed here, so it shows the cached model text when the user
		// returns to the screen.
		if (!mIsFromSettings) {
			setActionBarTitle(getActivity().getString(R.string.terms_and_condition), true);
			mAQuery.id(R.id.chkTermsAndConditions).visible();
			chkTerms.setText(TermsAndConditionModel.getInstance().getCheckBoxText());
		}
	}

	private void getTermsAndConditions(){
		// A non-empty cached list skips the network call; response is dereferenced directly, so
		// the shared model must already hold a response object.
		if (TermsAndConditionModel.getInstance().response.data == null
				|| TermsAndConditionModel.getInstance().response.data.isEmpty()) {
			// The callback names getTermsCallBack by a string, so that method name and this string
			// must stay in step.
			termsService.getTermsAndService("patient", new CallBack(this, "getTermsCallBack"), true);
		} else {
			setTermsAdapter();
		}
	}

	/**
	 * Reached through CallBack by name, hence the unused suppression. The reply replaces the
	 * shared model before it is validated, so even an invalid reply overwrites earlier cached
	 * terms; with invalid data, the list and the checkbox stay as they were.
	 */
	@SuppressWarnings("unused")
	public void getTermsCallBack(Object sender, Object result) {
		TermsAndConditionModel mTermsAndConditionModel = (TermsAndConditionModel) result;
		TermsAndConditionModel.getInstance().setList(mTermsAndConditionModel);
		if (TermsAndConditionModel.getInstance().isValidData()) {
			setTermsAdapter();
			if (!mIsFromSettings) {
				mAQuery.id(R.id.chkTermsAndConditions).visible();
				chkTerms.setText(TermsAndConditionModel.getInstance().getCheckBoxText());
			}
		}
	}

	private void setTermsAdapter() {
		ArrayList<TermsAndConditionModel.Terms> termList = new ArrayList<>();
		for(TermsAndConditionModel.Terms terms : TermsAndConditionModel.getInstance().response.data){
			// Entries titled Patient Portal Consent or Acknowledgment, in any letter case, are
			// left out, so four entries with one titled ACKNOWLEDGMENT give three rows. Every
			// entry is expected to carry a title, because equalsIgnoreCase is called on it.
			if(!terms.title.equalsIgnoreCase("Patient Portal Consent") && !terms.title.equalsIgnoreCase("Acknowledgment")){
				termList.add(terms);
			}
		}
		TermsTitleAdapter adapter = new TermsTitleAdapter(getActivity(), termList);
		lvTermsAndConditions.setAdapter(adapter);
		lvTermsAndConditions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked Terms object is passed whole to the detail fragment, which renders
				// its text.
				TermsAndConditionModel.Terms terms = (TermsAndConditionModel.Terms) parent.getItemAtPosition(position);
				BaseActivity.replaceFragment(getActivity(), ViewTermsAndConditionsFragment.newInstance(terms));
			}
		});
		// Runs after the adapter is set, so the height helper sees the filtered rows.
		Util.updateListViewHeight(lvTermsAndConditions);
	}

	private void acceptTerms() {
		// Sends the fixed value "1" to TermsService, and the outcome is handled in
		// acceptTermsCallBack, which is named by a string.
		termsService.acceptTermsAndConditions("1", new CallBack(this, "acceptTermsCallBack"), true);
	}

	@SuppressWarnings("unused")
	public void acceptTermsCallBack(Object sender, Object result) {
		GeneralModel mGeneralModel = (GeneralModel) result;
		GeneralModel.getInstance().setList(mGeneralModel);
		// Only a response code equal to "0" counts as success; any other code, or a null one,
		// leaves the user on this screen with no message. On success, the acceptance is stored and
		// the drawer unlocked before the screen is popped, and handleDirection runs last.
		if (GeneralModel.getInstance().response.code !=null
				&& GeneralModel.getInstance().response.code.equalsIgnoreCase("0")) {
			showToast("Terms accepted");
			DocToMeApplication.prefs.setTermsAccepted(true);
			NavToolBar.getInstance().showNavIcon();
			NavToolBar.getInstance().unLockLeftDrawer();
			popupBack();

			MainActivity.sMainInstance.handleDirection();
		}
	}

	private void showTermsDialog(boolean isAgree){
		// Agree goes through a confirmation dialog in which only position 0 triggers acceptTerms,
		// and any other choice does nothing; Disagree goes straight to the logout prompt.
		if(isAgree){
			DialogUtil.showConformationDialog(getActivity(), "Terms and Conditions",
					"I agree to the Terms and Conditions",
					new DialogOptionCallBack() {
						@Override
						public void passClickedPosition(int position) {
							if (position == 0) {
								acceptTerms();
							}
						}
					});
		}else {
			performDisagreeOption();
		}
	}

	private void performDisagreeOption(){
		// The prompt names the app through Util.getAppName; OK, at position 0, logs out through
		// LogoutUtil, while Cancel keeps the user here to accept.
		String logoutMsg = "If you disagree with terms and conditions, you will not be able to use "
				+ Util.getAppName(getAct())
				+ ". Please tap on OK to logout or Cancel to proceed with Terms and Conditions.";
		DialogUtil.showCustomConformationDialog(getActivity(), "OK", "Cancel",
				"Confirmation", logoutMsg,
				new DialogOptionCallBack() {
					@Override
					public void passClickedPosition(int position) {
						if (position == 0) {
							LogoutUtil.getInstance().doLogout(getActivity());
						}

					}
				});
	}

	@Override
	public void onCustomBackPress() {
		// In the acceptance flow, back shows the logout prompt instead of leaving, so back leads
		// only to logout or to staying here; from settings, normal back handling applies.
		if(!mIsFromSettings)
			performDisagreeOption();
		else
			super.onCustomBackPress();
	}

	/**
	 * Lists the terms titles, one row per filtered entry, and reuses row views through a holder
	 * stored in each row's tag.
	 */
	public class TermsTitleAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private Context mContext;
		private ArrayList<TermsAndConditionModel.Terms> dataList = new ArrayList<>();

		public TermsTitleAdapter(Context context,
								 ArrayList<TermsAndConditionModel.Terms> dataList) {
			mContext = context;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.dataList = dataList;
		}

		public int getCount() {
			return dataList.size();
		}

		public TermsAndConditionModel.Terms getItem(int position) {
			return dataList.get(position);
		}

		/**
		 * Row ids are simply positions, so they change whenever the list order changes.
		 */
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CCMTrackerHolder holder;
			if (convertView == null) {
				holder = new CCMTrackerHolder();
				// Inflated with a null parent, so the row's XML layout parameters are not resolved
				// against the ListView; the holder is stored as the tag so that recycled rows skip
				// findViewById.
				convertView = mInflater.inflate(R.layout.terms_list_item, null);
				holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTermsTitle);
				convertView.setTag(holder);
			} else {
				holder = (CCMTrackerHolder) convertView.getTag();
			}
			// The title is wrapped in u tags and parsed as HTML to underline it; it is inserted as
			// is, so any markup in the title is interpreted too.
			holder.tvTitle.setText(Html.fromHtml("<u>" + getItem(position).title + "</u>"));

			return convertView;
		}

		private class CCMTrackerHolder {
			TextView tvTitle;
		}
	}
}
