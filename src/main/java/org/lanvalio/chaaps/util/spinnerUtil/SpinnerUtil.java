/*
 * Builds and configures MaterialSpinner fields that live inside a FloatLabeledEditText, wraps raw
 * objects as SpinnerItem rows keyed by TITLE, and keeps each item's selected flag in line with the
 * spinner text. The getCustomSpinner variants find the views, set the text size and hint, and
 * install an empty adapter, and setSpinnerAdapter later replaces it with real data. Clicking an
 * item and applying default text both run setSpinnerSelection, which marks the first row whose
 * title matches. getCustomSpinner can also wire a cross button that clears the text and selection.
 */
package org.lanvalio.chaaps.util.spinnerUtil;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.weiwangcn.betterspinner.library.material.MaterialBetterSpinner;

import java.util.ArrayList;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.util.FloatLabeledEditText;
import org.lanvalio.chaaps.util.InputTextWatcher;
import org.lanvalio.chaaps.util.ListUtil;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.ViewScaler;

public class SpinnerUtil {
	private static int spinnerLabelFontSize;
	public static final String TITLE = "title";
	public static final String ID = "id";
	public static final String DATA = "data";
	
	/**
	 * Lookups start from the activity, so layoutViewID must be in the activity's current layout.
	 * The cross button is wired only when a listener is given. Clearing the text through the cross
	 * fires the watcher below, which hides the button and resets every selected flag.
	 */
	public static MaterialSpinner getCustomSpinner(FragmentActivity activity, String floatingLabel,
	                                               int layoutViewID, boolean isMandatory,
	                                               SpinnerCrossClickListener crossClickListener) {
		LinearLayout linearLayout = activity.findViewById(layoutViewID);
		FloatLabeledEditText floatLabeledEditText = linearLayout.findViewById(R.id.floatLabelSpinner);
		final MaterialSpinner spinner = floatLabeledEditText.findViewById(R.id.customMaterialSpinner);
		spinner.setTextSize(TypedValue.COMPLEX_UNIT_SP, TextUtils.getInputTextSize());
		floatLabeledEditText.setHint(Util.getSpannedString(activity, floatingLabel, isMandatory));
		setEmptySpinnerAdapter(activity, spinner);
		final ImageView imageBtn = linearLayout.findViewById(R.id.imgDateCross);
		
		if (crossClickListener != null) {
			imageBtn.setOnClickListener(view -> {
				spinner.setText("");
				spinner.clearFocus();
				crossClickListener.onCrossClicked();
			});
			spinner.addTextChangedListener(new InputTextWatcher() {
				@Override
				public void afterTextChanged(Editable s) {
					if (s.toString().isEmpty()) {
						imageBtn.setVisibility(View.GONE);
						if (spinner.getAdapter() != null) {
							((SpinnerAdapter) spinner.getAdapter()).clearSpinnerSelection();
						}
					} else {
						imageBtn.setVisibility(View.VISIBLE);
					}
				}
			});
		}
		
		return spinner;
	}
	
	/**
	 * Each string is both the shown title and the data object. An empty input gives an empty list,
	 * and a null input throws NullPointerException in the for-each.
	 */
	public static ArrayList<SpinnerItem> getSpinnerDataForString(ArrayList<String> spinnerData) {
		ArrayList<SpinnerItem> dataItem = new ArrayList<>();
		
		for (String string : spinnerData) {
			SpinnerItem spinnerItem = new SpinnerItem();
			spinnerItem.displayItem.put(SpinnerUtil.TITLE, string);
			spinnerItem.dataItem = string;
			dataItem.add(spinnerItem);
		}
		
		return dataItem;
	}
	
	/**
	 * Works like getCustomSpinner, but the lookup starts from the given view, the spinner comes
	 * from getSpinner(), and no cross button is wired.
	 */
	public static MaterialSpinner getCustomSpinnerForDialog(FragmentActivity activity, View view, String floatingLabel,
	                                                        int layoutViewID,
	                                                        boolean isMandatory) {
		LinearLayout linearLayout = view.findViewById(layoutViewID);
		FloatLabeledEditText floatLabeledEditText = linearLayout.findViewById(R.id.floatLabelSpinner);
		final MaterialSpinner spinner = floatLabeledEditText.getSpinner();
		spinner.setTextSize(TypedValue.COMPLEX_UNIT_SP, TextUtils.getInputTextSize());
		floatLabeledEditText.setHint(Util.getSpannedString(activity, floatingLabel, isMandatory));
		setEmptySpinnerAdapter(activity, spinner);
		
		return spinner;
	}
	
	/**
	 * The same setup, with the lookup rooted in the dialog's own views.
	 */
	public static MaterialSpinner getCustomSpinnerForDialogObject(FragmentActivity activity, Dialog alertDialog, String floatingLabel,
                                                                  int layoutViewID,
                                                                  boolean isMandatory) {
		LinearLayout linearLayout = alertDialog.findViewById(layoutViewID);
		FloatLabeledEditText floatLabeledEditText = linearLayout.findViewById(R.id.floatLabelSpinner);
		final MaterialSpinner spinner = floatLabeledEditText.getSpinner();
		spinner.setTextSize(TypedValue.COMPLEX_UNIT_SP, TextUtils.getInputTextSize());
		floatLabeledEditText.setHint(Util.getSpannedString(activity, floatingLabel, isMandatory));
		setEmptySpinnerAdapter(activity, spinner);
		
		return spinner;
	}
	
	/**
	 * Zero in the static field means not yet computed. A computed size of zero is therefore
	 * recomputed on every call.
	 */
	private static int getSpinnerLabelFont(FragmentActivity activity) {
		if (spinnerLabelFontSize == 0) {
			//compute the spinner label size only once and cache it
			final ViewScaler viewScaler = new ViewScaler(activity);
			spinnerLabelFontSize = viewScaler.getPixelsFromPercentageOfHeight(2.4f);
		}
		
		return spinnerLabelFontSize;
	}
	
	/**
	 * Each call builds a new adapter and re-enables the spinner. Clicking an item first marks the
	 * item whose title matches as selected and then notifies the listener. Any exception, such as
	 * a row that is not a SpinnerItem, is logged, and the listener is not called.
	 */
	public static void setSpinnerAdapter(Context context, final MaterialBetterSpinner spinner,
	                                      ArrayList<SpinnerItem> data,
	                                      final SpinnerItemClickListener spinnerItemClickListener) {
		SpinnerAdapter spinnerAdapter = new SpinnerAdapter(context, data);
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(spinnerAdapter);
		spinner.setEnabled(true);
		
		spinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					SpinnerItem spinnerItem = (SpinnerItem) parent.getItemAtPosition(position);
					SpinnerUtil.setSpinnerSelection(spinner, spinnerItem.displayItem.get(SpinnerUtil.TITLE));
					
					if (spinnerItemClickListener != null) {
						spinnerItemClickListener.onItemClicked(spinnerItem);
					}
				} catch (Exception ex) {
					Logger.logException(ex);
				}
			}
		});
	}
	
	/**
	 * Installs an empty adapter and a click listener that does nothing, replacing any earlier
	 * listener.
	 */
	private static void setEmptySpinnerAdapter(Context context, final MaterialBetterSpinner spinner) {
		ArrayList<String> spinnerData = new ArrayList<>();
		SpinnerAdapter spinnerAdapter = new SpinnerAdapter(context, getSpinnerDataForString
				(spinnerData));
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(spinnerAdapter);
		
		spinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			}
		});
	}
	
	public static void setSpinnerDefaultData(final MaterialBetterSpinner spinner, final String text) {
		if (spinner == null)
			return;
		
		// A no-argument Handler posts to the calling thread's Looper, so this must run on a thread
		// that has one. The text is applied 400 ms later.
		Handler handler = new Handler();
		handler.postDelayed(() -> setSpinnerDefaultDataNoDelay(spinner, text), 400);
	}
	
	/**
	 * Marks the match before setting the text. When a cross watcher is attached, non-empty text
	 * makes the cross visible.
	 */
	public static void setSpinnerDefaultDataNoDelay(MaterialBetterSpinner spinner, String text) {
		if (spinner == null)
			return;
		
		setSpinnerSelection(spinner, text);
		spinner.setText(text);
		spinner.clearFocus();
	}
	
	/**
	 * The list is emptied before the spinner is disabled, so the default text appears later with
	 * no row to match.
	 */
	public static void disableSpinner(Context context, MaterialSpinner spinner, String defaultData) {
		ArrayList<String> spinnerData = new ArrayList<>();
		SpinnerUtil.setSpinnerAdapter(context, spinner, getSpinnerDataForString(spinnerData),
				null);
		spinner.setEnabled(false);
		SpinnerUtil.setSpinnerDefaultData(spinner, defaultData);
	}
	
	/**
	 * With a null context nothing changes, and the spinner keeps its adapter and enabled state.
	 */
	public static void disableSpinner(Context context, MaterialSpinner spinner) {
		if (context != null) {
			ArrayList<String> spinnerData = new ArrayList<>(0);
			SpinnerUtil.setSpinnerAdapter(context, spinner, getSpinnerDataForString(spinnerData),
					null);
			spinner.setEnabled(false);
		}
	}
	
	/**
	 * Data that ListUtil rejects yields an empty list rather than null.
	 */
	public static ArrayList<SpinnerItem> getSpinnerData(ArrayList<?> data) {
		ArrayList<SpinnerItem> spinnerData = new ArrayList<>();
		
		if (ListUtil.isValidList(data)) {
			for (Object obj : data) {
				spinnerData.add(getSpinnerItem(obj));
			}
		}
		
		return spinnerData;
	}
	
	/**
	 * The title comes from toString(), so a null object throws NullPointerException.
	 */
	public static SpinnerItem getSpinnerItem(Object object) {
		SpinnerItem spinnerItem = new SpinnerItem();
		spinnerItem.displayItem.put(SpinnerUtil.TITLE, object.toString());
		spinnerItem.dataItem = object;
		return spinnerItem;
	}
	
	public static void showCrossImage(FragmentActivity activity, int layoutViewID, boolean
			shouldDisplay) {
		if (activity != null) {
			LinearLayout linearLayout = activity.findViewById(layoutViewID);
			ImageView imageBtn = linearLayout.findViewById(R.id.imgDateCross);
			if (imageBtn != null) {
				imageBtn.setVisibility(shouldDisplay ? View.VISIBLE : View.GONE);
			}
		}
	}
	
	/**
	 * Example: with titles Red, Blue, Green and selectionText "blue", Red stays false, Blue
	 * becomes true and the loop breaks at index 1. Green keeps the false set by clearPreSelection.
	 * A null selectionText matches nothing, because equalsIgnoreCase(null) returns false.
	 */
	private static void setSpinnerSelection(MaterialBetterSpinner spinner, String selectionText) {
		if (spinner == null) {
			return;
		}
		
		SpinnerAdapter adapter = (SpinnerAdapter) spinner.getAdapter();
		
		if (adapter == null) {
			return;
		}
		
		try {
			ArrayList<SpinnerItem> spinnerData = adapter.getSpinnerData();
			
			if (ListUtil.isValidArrayList(spinnerData)) {
				spinnerData = clearPreSelection(spinnerData);
				int index = 0;
				boolean itemSelected = false;
				
				//mark the item whose title matches as selected
				for (SpinnerItem spinnerItem : spinnerData) {
					spinnerItem.selected = false;
					
					// A row without a title throws NullPointerException here, which is logged
					// below. In that case the flags have already been cleared, but setSpinnerData
					// is not called.
					if (spinnerItem.displayItem.get(SpinnerUtil.TITLE).equalsIgnoreCase(selectionText)) {
						spinnerItem.selected = true;
						itemSelected = true;
					}
					
					// Writes the same object back at its own index, so the list contents do not
					// change.
					spinnerData.set(index, spinnerItem);
					index++;
					
					if (itemSelected)
						break;
				}
				
				adapter.setSpinnerData(spinnerData);
			}
		} catch (Exception exception) {
			Logger.logException(exception);
		}
	}
	
	/**
	 * Mutates the items in place and returns the same list instance it was given.
	 */
	private static ArrayList<SpinnerItem> clearPreSelection(ArrayList<SpinnerItem> spinnerData) {
		if (ListUtil.isValidArrayList(spinnerData)) {
			for (SpinnerItem spinnerItem : spinnerData) {
				spinnerItem.selected = false;
			}
		}
		
		return spinnerData;
	}
}
