/*
 * Runs a step-by-step screening form that shows one question at a time. On view creation it copies
 * the loaded form definition into the shared ScreeningUtil.mScreeningFormDataList and shows entry
 * 0 in the inner container. Next and Previous move mCurrentPosition, pushing question fragments
 * onto the back stack or popping them off. Pressing Next on the last question reveals the Preview
 * menu item. The fragment registers itself as the activity's custom back-press handler, so back
 * either leaves the preview or asks before discarding the whole screening.
 */
package org.lanvalio.chaaps.fragments.screening;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.androidquery.AQuery;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.fragments.screening.util.ScreeningFormDataModel;
import org.lanvalio.chaaps.fragments.screening.util.ScreeningFormFragment;
import org.lanvalio.chaaps.fragments.screening.util.ScreeningUtil;
import org.lanvalio.chaaps.listeners.CustomBackPressListener;
import org.lanvalio.chaaps.listeners.DialogOptionCallBack;
import org.lanvalio.chaaps.util.DialogUtil;
import org.lanvalio.chaaps.util.Util;

public class AddScreeningFragment extends BaseFragment implements CustomBackPressListener {

	/**
	 * Argument key under which getInstance stores the screening data and onCreate reads it back.
	 */
	private static final String SCREENING_DATA_KEY = "screeningDataKey";
	private ScreeningListModel.ScreeningData mScreeningData;
	private int mDataSize;
	private Button mNextButton, mPrevButton;
	private int mCurrentPosition = 0;
	private ScreeningService mScreeningService;
	private MenuItem mPreviewMenuItem;
	/**
	 * Set before the preview fragment is pushed, so that replaceFragmentWithTag hides the bottom
	 * bar and back press pops only the preview.
	 */
	private boolean isPreviewFragment = false;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.actionPreview:

				// Previewing requires at least one answered question, which isSelectionEmpty
				// checks across all entries.
				if (!isSelectionEmpty()) {
					isPreviewFragment = true;
					replaceFragmentWithTag(getActivity(), ScreeningPreviewFormFragment.getInstance(mScreeningData.screeningTypeId));
				} else {
					DialogUtil.showInformationDialog(getActivity(), "Warning", "You have not answered any question, Please answer at least one question to preview.", null);
				}
				break;

		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	/**
	 * Returns true for an empty list; a null answer counts as empty, and the loop stops at the
	 * first non-empty answer.
	 */
	private boolean isSelectionEmpty() {
		boolean isEmpty = true;
		for (ScreeningFormDataModel formDataModel : ScreeningUtil.mScreeningFormDataList) {
			String answer = formDataModel.answer == null ? "" : formDataModel.answer + "";
			if (!answer.isEmpty()) {
				isEmpty = false;
				break;
			}
		}
		return isEmpty;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Removes the host's items so that only this form's menu shows; Preview starts hidden
		// until the last question is passed.
		menu.clear();
		inflater.inflate(R.menu.screen_form, menu);
		mPreviewMenuItem = menu.findItem(R.id.actionPreview);
		setMenuItemVisibility(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered in both onStart and onResume, so the handler is back in place after another
		// screen has replaced it.
		BaseActivity.setOnCustomBackPressListener(AddScreeningFragment.this);
	}

	@Override
	public void onStart() {
		super.onStart();
		BaseActivity.setOnCustomBackPressListener(AddScreeningFragment.this);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unregisters so that back presses are no longer routed to a fragment whose views are
		// gone.
		BaseActivity.setOnCustomBackPressListener(null);
	}

	public AddScreeningFragment() {
	}

	/**
	 * Create the fragment through this method, because onCreate reads its data from the argument
	 * bundle set here.
	 */
	public static AddScreeningFragment getInstance(ScreeningListModel.ScreeningData screeningData) {
		AddScreeningFragment screeningFormFragment = new AddScreeningFragment();
		Bundle args = new Bundle();
		args.putSerializable(SCREENING_DATA_KEY, screeningData);
		screeningFormFragment.setArguments(args);
		return screeningFormFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mScreeningData = (ScreeningListModel.ScreeningData) getArguments().getSerializable(SCREENING_DATA_KEY);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mScreeningService = new ScreeningService(getActivity());
		View view = inflater.inflate(R.layout.fragment_add_screening, container, false);
		// Binds mAQuery to this inflated layout so that later id lookups such as countTextView
		// resolve here.
		mAQuery = new AQuery(getActivity(), view);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The list must be built before its size is read, and it needs at least one entry because
		// position 0 is shown at once.
		populateFormDataModel();
		mCurrentPosition = 0;
		mDataSize = ScreeningUtil.mScreeningFormDataList.size();
		mNextButton = (Button) view.findViewById(R.id.next_button);
		mPrevButton = (Button) view.findViewById(R.id.prev_button);
		pushFragment();
		updateBottomCount();
		mPrevButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handlePreviousClicked();
			}
		});
		mNextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stepping past the end pushes nothing: it shows Preview, hides Next and clamps
				// back. With 3 questions, Next at position 2 gives 3, which is not below 3, so the
				// position returns to 2 and the count reads (3/3).
				mCurrentPosition++;
				if (mCurrentPosition < mDataSize) {
					pushFragment();
				} else {
					setMenuItemVisibility(true);
					mCurrentPosition = mDataSize - 1;
				}
				updateBottomCount();
			}
		});
	}

	/**
	 * Each question was added to the back stack, so popping returns to the previous one. Going
	 * below 0 just clamps, and Preview is hidden again on every step back.
	 */
	private void handlePreviousClicked() {
		mCurrentPosition--;
		setMenuItemVisibility(false);
		if (mCurrentPosition >= 0) {
			popupBack();
		} else {
			mCurrentPosition = 0;
		}
		updateBottomCount();
	}

	private void updateBottomCount() {
		if (mCurrentPosition == 0) {
			mPrevButton.setVisibility(View.INVISIBLE);
		} else {
			mPrevButton.setVisibility(View.VISIBLE);
		}

		// The counter is 1-based: position 0 of 5 questions shows "(1/5)".
		mAQuery.id(R.id.countTextView).text("("+(mCurrentPosition+1)+"/"+mDataSize+")");
	}

	private void pushFragment() {
		replaceFragmentWithTag(getActivity(), ScreeningFormFragment.getInstance(ScreeningUtil.mScreeningFormDataList.get(mCurrentPosition)));
	}

	/**
	 * Clears the shared list first so that a repeat visit does not append a second copy of the
	 * questions; the list stays empty when the form model is not valid.
	 */
	private void populateFormDataModel() {
		ScreeningUtil.mScreeningFormDataList.clear();
		if (ScreeningFormModel.getInstance().isValidateData()) {
			for (ScreeningFormModel.Form formData : ScreeningFormModel.getInstance().response.data.formList) {
				ScreeningFormDataModel dataModel = new ScreeningFormDataModel();
				dataModel.options = formData.options;
				dataModel.component = formData.component;
				dataModel.key = formData.key;
				dataModel.label = formData.label;
				dataModel.defaultValue = formData.defaultValue;
				ScreeningUtil.mScreeningFormDataList.add(dataModel);
			}
		}
	}

	protected void replaceFragmentWithTag(FragmentActivity activity, Fragment fragment) {
		FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.addScreenContainer, fragment);
		transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
		// Tagging each entry with its class name lets popupBack and popupUntilPassingFragment
		// unwind to a known fragment.
		transaction.addToBackStack(fragment.getClass().getName());
		transaction.commit();
		if (isPreviewFragment) {
			setBottomViewVisibility(false);
		}
	}

	@Override
	public void onCustomBackPress() {
		// In preview, back removes only the preview fragment and restores the bottom bar;
		// otherwise the user must confirm, and option 0 unwinds to the screening view.
		if (isPreviewFragment) {
			isPreviewFragment = false;
			popupBack();
			setBottomViewVisibility(true);
		} else {
			DialogUtil.showConformationDialog(getActivity(), "Confirmation",
					"Do you want to exit screening? You will lose all data.", new DialogOptionCallBack() {
						@Override
						public void passClickedPosition(int position) {
							if (position == 0) {
								Util.popupUntilPassingFragment(getActivity(), ScreeningViewFragment.class.getName());
							}
						}
					});
		}
	}

	/**
	 * Preview and Next are mutually exclusive. Before the menu exists this does nothing, including
	 * the Next button toggle.
	 */
	private void setMenuItemVisibility(boolean isVisible) {
		if (mPreviewMenuItem != null) {
			mPreviewMenuItem.setVisible(isVisible);
			if (isVisible) {
				mAQuery.id(R.id.next_button).invisible();
			} else {
				mAQuery.id(R.id.next_button).visible();
			}
		}
	}

	private void setBottomViewVisibility(boolean isVisible) {
		// GONE rather than INVISIBLE, so the preview fragment can use the space the bar occupied.
		mAQuery.id(R.id.llScreenFormBottom).visibility(isVisible ? View.VISIBLE : View.GONE);
	}

}
