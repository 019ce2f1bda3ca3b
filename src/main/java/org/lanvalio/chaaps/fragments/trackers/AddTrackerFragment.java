/*
 * Lets a user log or edit readings for one health tracker and browse that tracker's recent
 * history. onCreate takes the tracker from either a CCMTrackerModel.TrackerData or a
 * TrackingModel.Tracker argument. onViewCreated binds the views, then toggleEditControls picks the
 * one-, two- or four-field layout by tracker name, and getTrackerHistory fills the list. Tapping a
 * history row stores its ptv_id and value ids and refills the inputs through toggleEditControls.
 * The save action either collapses the history panel or validates the inputs, and
 * savePatientTracker posts them as JSON to TrackingService, whose reply arrives in
 * addTrackerCallBack.
 */
package org.lanvalio.chaaps.fragments.trackers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.models.GeneralModel;
import org.lanvalio.chaaps.models.TrackerHistoryModel;
import org.lanvalio.chaaps.models.TrackingModel;
import org.lanvalio.chaaps.models.ccm.CCMTrackerModel;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.services.TrackingService;
import org.lanvalio.chaaps.util.Constants;
import org.lanvalio.chaaps.util.DateTimePickerUtil;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.TrackerUtils;
import org.lanvalio.chaaps.util.Util;

/**
 * State shared across methods: toggleEditControls sets mValueCount and the trackerValue fields,
 * and onOptionsItemSelected and savePatientTracker read them. The valueId fields and
 * mHistoryItemId come from a tapped history row and otherwise keep their defaults, so a form never
 * touched by a row tap sends those defaults.
 */
public class AddTrackerFragment extends BaseFragment {
    /**
     * Bundle keys written by newInstance and read back in onCreate; the two sides must use the
     * same keys.
     */
    private static String KEY_TRACKER = "tracker";
    private static String KEY_TRACKING = "tracking";
    /**
     * Option codes passed to showConverterDialog. Each one selects the dialog's title and labels
     * and which TrackerUtils conversion the text watchers run.
     */
    private static int TEMPERATURE_OPTION = 3;
    private static int WATER_OPTION = 2;
    private static int WEIGHT_OPTION = 1;
    private EditText etDoubleOne;
    private EditText etDoubleTwo;
    private EditText etSingleValue;
    private EditText etTripleFour;
    private EditText etTripleOne;
    private EditText etTripleThree;
    private EditText etTripleTwo;
    private ImageView imgTracker;
    private ListView mHistoryListView;
    /**
     * Set only when the fragment was created with a TrackerData. When non-null it wins over
     * mTrackingModel in onCreate and toggleEditControls, and saves go through logPatientTracker.
     */
    private CCMTrackerModel.TrackerData mSelectedTracker;
    private TrackingService trackersService;
    private SlidingUpPanelLayout mSlidingLayout;
    private RelativeLayout rlDoubleTrackerView;
    private RelativeLayout rlSingleTrackerView;
    private RelativeLayout rlTripleTrackerView;
    private TextView tvDate;
    private TextView tvDoubleUnit1;
    private TextView tvDoubleUnit2;
    private TextView tvEmptyTextView;
    private TextView tvLess;
    private TextView tvSingleTitle;
    private TextView tvTripleTitle1;
    private TextView tvTripleTitle2;
    private TextView tvTripleTitle3;
    private TextView tvTripleTitle4;
    private TextView tvTitleDouble2;
    private TextView tvTitleDouble1;
    private TextView tvUnitSingleValue;
    private TextView tvTripleUnit1;
    private TextView tvTripleUnit2;
    private TextView tvTripleUnit3;
    private TextView tvTripleUnit4;
    private TextView tvConverter;
    private TextView mTvPatientInstruction;
    /**
     * Display pattern for tvDate and for history rows. savePatientTracker parses tvDate back with
     * this same pattern, so the display and the parse must stay identical or the saved date
     * breaks.
     */
    private String DISPLAY_TIME_FORMAT_AM = "MM/dd/yyyy h:mm a";
    private String emptyText = "No History Found";
    /**
     * Passed as a string to TrackingService.getTrackerHistory as the record limit for the history
     * request.
     */
    private String HISTORY_RECORD_LIMIT = "20";
    private String mTrackerName = "";
    /**
     * Id passed as the first argument to both save calls. Its source depends on which argument the
     * fragment got; see onCreate.
     */
    private String mEditTrackerId = "";
    private String mTitleString = "";
    /**
     * Used only to request history. It may differ from mEditTrackerId when the fragment was built
     * from a Tracker.
     */
    private String historyId = "";
    /**
     * Value ids sent with each detail. They stay "0" until a tapped history row with a matching
     * value count supplies its own ids.
     */
    private String valueId1 = "0";
    private String valueId2 = "0";
    private String valueId3 = "0";
    private String valueId4 = "0";
    /**
     * JSON titles for the details, set per tracker name in toggleEditControls. Slots a tracker
     * does not use keep whatever they held before.
     */
    private String trackerValue1 = "";
    private String trackerValue2 = "";
    private String trackerValue3 = "";
    private String trackerValue4 = "";
    /**
     * Number of inputs savePatientTracker serializes and onOptionsItemSelected validates: 1 is the
     * single field, 2 the pair, and 3 the four-field view, which sends all four. It stays 0 when
     * the tracker name matches no branch.
     */
    private int mValueCount = 0;
    /**
     * ptv_id of the last tapped history row that had values. The empty string is sent when no such
     * row was tapped.
     */
    private String mHistoryItemId = "";
    private TrackersHistoryAdapter mAdapter;
    private TrackingModel.Tracker mTrackingModel;
    /**
     * The Save/Less action item. It is null until onCreateOptionsMenu runs, which is why the panel
     * listener checks it before retitling.
     */
    private MenuItem saveBtn;

    /**
     * Both arguments go into the Bundle as serializables. Either may be null, and onCreate decides
     * which one drives the screen.
     */
    public static AddTrackerFragment newInstance(CCMTrackerModel.TrackerData trackerData, TrackingModel.Tracker trackingModel) {
        AddTrackerFragment addTrackerFragment = new AddTrackerFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_TRACKER, trackerData);
        bundle.putSerializable(KEY_TRACKING, trackingModel);
        addTrackerFragment.setArguments(bundle);
        return addTrackerFragment;
    }

    /**
     * Derives the name, edit id, title and history id used later. With a TrackerData, the edit id
     * and the history id are both its id. Otherwise, given a Tracker whose object_detail has a
     * tracker_name, the edit id is the Tracker's own id and the history id is
     * object_detail.tracker_id, so history and save use different ids. If neither applies, the
     * strings stay empty, no branch in toggleEditControls matches, and mValueCount stays 0.
     */
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Built here so it exists before onViewCreated requests history and before any save.
        this.trackersService = new TrackingService(getActivity());
        this.mSelectedTracker = (CCMTrackerModel.TrackerData) getArguments().getSerializable(KEY_TRACKER);
        this.mTrackingModel = (TrackingModel.Tracker) getArguments().getSerializable(KEY_TRACKING);
        if (this.mSelectedTracker != null) {
            this.mTrackerName = this.mSelectedTracker.name;
            this.mEditTrackerId = this.mSelectedTracker.id;
            this.mTitleString = this.mSelectedTracker.formatted_name;
            this.historyId = this.mSelectedTracker.id;
        } else if (this.mTrackingModel != null && this.mTrackingModel.object_detail != null && this.mTrackingModel.object_detail.tracker_name != null) {
            this.mTrackerName = this.mTrackingModel.object_detail.tracker_name;
            this.mEditTrackerId = this.mTrackingModel.id;
            this.mTitleString = this.mTrackingModel.object_detail.name;
            this.historyId = this.mTrackingModel.object_detail.tracker_id;
        }
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_add_tracker, viewGroup, false);
    }

    /**
     * Order matters. initializeUIControls binds the views that the date, toggleEditControls(null)
     * and the history callback write into. toggleEditControls sets mValueCount and the titles that
     * saving needs.
     */
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.mAQuery = new AQuery(getActivity(), view);
        this.mSlidingLayout = (SlidingUpPanelLayout) view.findViewById(R.id.slidingParentView);
        initializeUIControls();
        // The date defaults to the current time. A Tracker with both date and requiredTime
        // replaces it: the two are joined with a space, parsed as yyyy-MM-dd HH:mm:ss and
        // reformatted into the display pattern.
        String formattedDate = Util.getCurrentDateTime();
        if (this.mTrackingModel != null && this.mTrackingModel.date != null && this.mTrackingModel.requiredTime != null) {
            formattedDate = Util.getFormattedDate("yyyy-MM-dd HH:mm:ss", this.DISPLAY_TIME_FORMAT_AM, this.mTrackingModel.date + " " + this.mTrackingModel.requiredTime);
        }
        this.tvDate.setText(formattedDate);
        // null means no history row. The layout is chosen and, for a Tracker with details, those
        // details prefill the inputs.
        toggleEditControls(null);
        // true is passed as showProgress. The result reaches getHistoryCallBack, named by string
        // in the CallBack.
        getTrackerHistory(true);
        // Tapping the date requests the time picker and then the date picker, both targeting
        // tvDate, and registers a listener that normalizes the text afterwards.
        this.tvDate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                DateTimePickerUtil.getInstance().showTimePickerDialog(AddTrackerFragment.this.getActivity(), AddTrackerFragment.this.tvDate);
                DateTimePickerUtil.getInstance().showDatePickerDialog(AddTrackerFragment.this.getActivity(), AddTrackerFragment.this.tvDate, false, false);
                DateTimePickerUtil.getInstance().setOnTimeSetCustomListener(new DateTimePickerUtil.OnTimeSetCustomListener() {
                    public void onTimeSetCustom() {
                        // The picker leaves tvDate as MM/dd/yyyy HH:mm. This rewrites it in the
                        // display pattern and turns a.m./p.m. markers into AM/PM, the form
                        // savePatientTracker parses back.
                        String formattedDate = Util.getFormattedDate("MM/dd/yyyy HH:mm", AddTrackerFragment.this.DISPLAY_TIME_FORMAT_AM, AddTrackerFragment.this.tvDate.getText() + "").replaceAll("a.m.", "AM").replaceAll("p.m.", "PM");
                        AddTrackerFragment.this.tvDate.setText(formattedDate);
                    }
                });
            }
        });
    }

    /**
     * Looks up every view through mAQuery, so it must run after onViewCreated creates mAQuery. It
     * also wires the converter link and the history panel listener.
     */
    private void initializeUIControls() {
        this.mHistoryListView = this.mAQuery.id(R.id.lvTrackerHistory).getListView();
        this.tvEmptyTextView = this.mAQuery.id(R.id.tvEmptyHistory).getTextView();
        this.tvLess = this.mAQuery.id(R.id.tvLess).getTextView();
        this.rlSingleTrackerView = (RelativeLayout) this.mAQuery.id(R.id.rlSingleTrackerView).getView();
        this.rlDoubleTrackerView = (RelativeLayout) this.mAQuery.id(R.id.rlDoubleTrackerView).getView();
        this.rlTripleTrackerView = (RelativeLayout) this.mAQuery.id(R.id.rlTripleTrackerView).getView();
        this.imgTracker = this.mAQuery.id(R.id.imgTracker).getImageView();
        this.etSingleValue = this.mAQuery.id(R.id.etSingleValue).getEditText();
        // The single field takes six characters, so a converter result such as "220.46" fits whole;
        // the other tracker fields take three, e.g. "120" fits and a fourth digit is dropped. The
        // filters also apply to text set in code.
        this.etSingleValue.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        this.tvUnitSingleValue = this.mAQuery.id(R.id.unitSingleValue).getTextView();
        this.tvSingleTitle = this.mAQuery.id(R.id.tvSingleTitle).getTextView();
        this.tvTitleDouble1 = this.mAQuery.id(R.id.tvDoubleTitle1).getTextView();
        this.etDoubleOne = this.mAQuery.id(R.id.etDoubleValue1).getEditText();
        this.etDoubleOne.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
        this.tvTitleDouble2 = this.mAQuery.id(R.id.tvDoubleTitle2).getTextView();
        this.etDoubleTwo = this.mAQuery.id(R.id.etDoubleValue2).getEditText();
        this.etDoubleTwo.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
        this.tvDoubleUnit1 = this.mAQuery.id(R.id.tvDoubleUnit1).getTextView();
        this.tvDoubleUnit2 = this.mAQuery.id(R.id.tvDoubleUnit2).getTextView();
        this.tvTripleTitle1 = this.mAQuery.id(R.id.tvTripleTitle1).getTextView();
        this.tvTripleTitle2 = this.mAQuery.id(R.id.tvTripleTitle2).getTextView();
        this.tvTripleTitle3 = this.mAQuery.id(R.id.tvTripleTitle3).getTextView();
        this.etTripleOne = this.mAQuery.id(R.id.etTripleValue1).getEditText();
        this.etTripleOne.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
        this.etTripleTwo = this.mAQuery.id(R.id.etTripleValue2).getEditText();
        this.etTripleTwo.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
        this.etTripleThree = this.mAQuery.id(R.id.etTripleValue3).getEditText();
        this.etTripleThree.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
        this.etTripleFour = this.mAQuery.id(R.id.etTripleValue4).getEditText();
        this.etTripleFour.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
        this.tvTripleUnit1 = this.mAQuery.id(R.id.tvTripleUnit1).getTextView();
        this.tvTripleUnit2 = this.mAQuery.id(R.id.tvTripleUnit2).getTextView();
        this.tvTripleUnit3 = this.mAQuery.id(R.id.tvTripleUnit3).getTextView();
        this.tvTripleTitle4 = this.mAQuery.id(R.id.tvTripleTitle4).getTextView();
        this.tvTripleUnit4 = this.mAQuery.id(R.id.tvTripleUnit4).getTextView();
        this.tvDate = this.mAQuery.id(R.id.tvDate).tag(R.id.tvDate).getTextView();
        this.tvConverter = this.mAQuery.id(R.id.tvConverter).tag(R.id.tvConverter).getTextView();
        this.mTvPatientInstruction = this.mAQuery.id(R.id.tv_patient_instruction).getTextView();
        // The converter opens a dialog only for weight, body_temperature and water, the names
        // whose branches in toggleEditControls make the link visible. The converted value goes
        // into the single input.
        this.tvConverter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (AddTrackerFragment.this.mTrackerName.equalsIgnoreCase("weight")) {
                    AddTrackerFragment.this.showConverterDialog(AddTrackerFragment.WEIGHT_OPTION, AddTrackerFragment.this.etSingleValue);
                } else if (AddTrackerFragment.this.mTrackerName.equalsIgnoreCase("body_temperature")) {
                    AddTrackerFragment.this.showConverterDialog(AddTrackerFragment.TEMPERATURE_OPTION, AddTrackerFragment.this.etSingleValue);
                } else if (AddTrackerFragment.this.mTrackerName.equalsIgnoreCase("water")) {
                    AddTrackerFragment.this.showConverterDialog(AddTrackerFragment.WATER_OPTION, AddTrackerFragment.this.etSingleValue);
                }
            }
        });
        // Panel state drives the labels. Collapsed shows the More hint and titles the action Save.
        // Any other state hides the hint and titles the action Less, and onOptionsItemSelected
        // then collapses the panel instead of saving.
        this.mSlidingLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            public void onPanelSlide(View view, float f) {
            }

            public void onPanelStateChanged(View view, SlidingUpPanelLayout.PanelState panelState, SlidingUpPanelLayout.PanelState panelState2) {
                // panelState2 is the new state; only COLLAPSED takes this branch.
                if (panelState2 == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    AddTrackerFragment.this.tvLess.setText("More");
                    AddTrackerFragment.this.tvLess.setVisibility(View.VISIBLE);
                    // The empty-history text is centered horizontally while collapsed and centered
                    // on both axes otherwise.
                    AddTrackerFragment.this.tvEmptyTextView.setGravity(Gravity.CENTER_HORIZONTAL);
                    if (AddTrackerFragment.this.saveBtn != null) {
                        AddTrackerFragment.this.saveBtn.setTitle("Save");
                        return;
                    }
                    return;
                }
                AddTrackerFragment.this.tvLess.setText("");
                AddTrackerFragment.this.tvLess.setVisibility(View.GONE);
                AddTrackerFragment.this.tvEmptyTextView.setGravity(Gravity.CENTER);
                if (AddTrackerFragment.this.saveBtn != null) {
                    AddTrackerFragment.this.saveBtn.setTitle("Less");
                }
            }
        });
    }

    /**
     * Two phases. First it copies a tapped history row into the inputs. Then it sets the layout,
     * icon, titles, units and JSON titles for the tracker name. It is called with null from
     * onViewCreated and with a row from the history list, so the second phase runs again on every
     * tap. Because historyData is non-null on a tap, the Tracker details prefill is skipped and
     * the row's values stay.
     */
    private void toggleEditControls(TrackerHistoryModel.HistoryData historyData) {
        if (historyData != null) {
            int i = 0;
            // Rows are matched by value count: 1 fills the single input, 2 the pair, and 4 the
            // four-field view. Any other count, including 3 or 0, fills nothing and leaves the
            // value ids as they were.
            while (i < historyData.value.size()) {
                // With one value only index 0 matters; it sets valueId1 along with the text.
                if (historyData.value.size() == 1 && i == 0) {
                    String value = historyData.value.get(0).value;
                    if (historyData.value.get(0).value.isEmpty()) {
                        value = "";
                    }
                    this.etSingleValue.setText(value);
                    this.valueId1 = historyData.value.get(0).value_id;
                }
                if (historyData.value.size() == 2) {
                    if (i == 0) {
                        String value = historyData.value.get(0).value;
                        if (historyData.value.get(0).value.isEmpty()) {
                            value = "";
                        }
                        this.etDoubleOne.setText(value);
                        this.valueId1 = historyData.value.get(0).value_id;
                    } else if (i == 1) {
                        String value = historyData.value.get(1).value;
                        if (historyData.value.get(1).value.isEmpty()) {
                            value = "";
                        }
                        this.etDoubleTwo.setText(value);
                        this.valueId2 = historyData.value.get(1).value_id;
                    }
                }
                // For four values the mapping is not positional. Index 0 goes to field one and
                // valueId1, index 1 to field three and valueId3, index 2 to field two and
                // valueId2, and index 3 to field four and valueId4. savePatientTracker sends field
                // three under hdl and field two under triglycerides, so a row's second value is
                // saved as hdl and its third as triglycerides.
                if (historyData.value.size() == 4) {
                    if (i == 0) {
                        String value = historyData.value.get(0).value;
                        if (historyData.value.get(0).value.isEmpty()) {
                            value = "";
                        }
                        this.etTripleOne.setText(value);
                        this.valueId1 = historyData.value.get(0).value_id;
                    } else if (i == 1) {
                        String value = historyData.value.get(1).value;
                        if (historyData.value.get(1).value.isEmpty()) {
                            value = "";
                        }
                        this.etTripleThree.setText(value);
                        this.valueId3 = historyData.value.get(1).value_id;
                    } else if (i == 2) {
                        String value = historyData.value.get(2).value;
                        if (historyData.value.get(2).value.isEmpty()) {
                            value = "";
                        }
                        this.etTripleTwo.setText(value);
                        this.valueId2 = historyData.value.get(2).value_id;
                    } else if (i == 3) {
                        String value = historyData.value.get(3).value;
                        if (historyData.value.get(3).value.isEmpty()) {
                            value = "";
                        }
                        this.etTripleFour.setText(value);
                        this.valueId4 = historyData.value.get(3).value_id;
                    }
                }
                i++;
            }
        }
        // The unit comes from the TrackerData when present, else from the Tracker. Concatenating
        // onto "" turns a null unit into the text "null".
        String unit = "";
        if (this.mSelectedTracker != null) {
            unit = unit + this.mSelectedTracker.unit;
        } else {
            unit = unit + this.mTrackingModel.unit;
        }
        // This block runs after any history values are set. When no history row was given and
        // mTrackingModel carries details, they fill the fields.
        if (this.mTrackerName.equalsIgnoreCase("blood_pressure")) {
            this.rlDoubleTrackerView.setVisibility(View.VISIBLE);
            this.rlSingleTrackerView.setVisibility(View.GONE);
            this.rlTripleTrackerView.setVisibility(View.GONE);
            this.imgTracker.setImageResource(R.drawable.blood_pressure);
            this.tvDoubleUnit1.setText(unit);
            this.tvDoubleUnit2.setText(unit);
            this.mValueCount = 2;
            this.trackerValue1 = "systolic";
            this.trackerValue2 = "diastolic";
            // tracker is the Tracker only when no history row was given. The size check then reads
            // mTrackingModel, which is the same object.
            TrackingModel.Tracker tracker = historyData == null ? this.mTrackingModel : null;
            if (tracker != null && tracker.details != null && this.mTrackingModel.details.size() > 0) {
                this.etDoubleOne.setText(this.mTrackingModel.details.get(0).value);
                if (this.mTrackingModel.details.size() > 1) {
                    this.etDoubleTwo.setText(this.mTrackingModel.details.get(1).value);
                }
            }
        } else if (this.mTrackerName.equalsIgnoreCase("cholestrol")) {
            // Four inputs titled LDL, Triglycerides, HDL and Total, all with the same unit, with
            // mValueCount 3. The converter link is hidden.
            this.rlSingleTrackerView.setVisibility(View.GONE);
            this.rlDoubleTrackerView.setVisibility(View.GONE);
            this.rlTripleTrackerView.setVisibility(View.VISIBLE);
            this.tvConverter.setVisibility(View.GONE);
            this.imgTracker.setImageResource(R.drawable.cholesterol_icon);
            this.tvTripleTitle1.setText("LDL");
            this.tvTripleTitle2.setText("Triglycerides");
            this.tvTripleTitle3.setText("HDL");
            this.tvTripleTitle4.setText("Total");
            this.tvTripleUnit1.setText(unit);
            this.tvTripleUnit2.setText(unit);
            this.tvTripleUnit3.setText(unit);
            this.tvTripleUnit4.setText(unit);
            this.mValueCount = 3;
            this.trackerValue1 = "ldl";
            this.trackerValue2 = "triglycerides";
            this.trackerValue3 = "hdl";
            this.trackerValue4 = "total";
            TrackingModel.Tracker tracker = historyData == null ? this.mTrackingModel : null;
            // Fields two and three are prefilled only when there are more than two details. With
            // exactly two, only LDL is filled and details 1 is ignored; a fourth detail fills
            // Total.
            if (tracker != null && tracker.details != null && this.mTrackingModel.details.size() > 0) {
                this.etTripleOne.setText(this.mTrackingModel.details.get(0).value);
                if (this.mTrackingModel.details.size() > 2) {
                    this.etTripleTwo.setText(this.mTrackingModel.details.get(1).value);
                    this.etTripleThree.setText(this.mTrackingModel.details.get(2).value);
                }
                if (this.mTrackingModel.details.size() > 3) {
                    this.etTripleFour.setText(this.mTrackingModel.details.get(3).value);
                }
            }
        } else if (this.mTrackerName.equalsIgnoreCase("blood_oxygen")) {
            // Single-input trackers share one layout and differ only in icon, title, unit, JSON
            // title and whether the converter link is shown.
            this.rlSingleTrackerView.setVisibility(View.VISIBLE);
            this.rlDoubleTrackerView.setVisibility(View.GONE);
            this.rlTripleTrackerView.setVisibility(View.GONE);
            this.imgTracker.setImageResource(R.drawable.blood_oxygen);
            this.tvSingleTitle.setText("Saturation");
            this.tvUnitSingleValue.setText(unit);
            this.mValueCount = 1;
            this.trackerValue1 = "saturation";
            TrackingModel.Tracker tracker = historyData == null ? this.mTrackingModel : null;
            if (tracker != null && tracker.details != null && this.mTrackingModel.details.size() > 0) {
                this.etSingleValue.setText(this.mTrackingModel.details.get(0).value);
            }
        } else if (this.mTrackerName.equalsIgnoreCase("glucose")) {
            this.rlSingleTrackerView.setVisibility(View.VISIBLE);
            this.rlDoubleTrackerView.setVisibility(View.GONE);
            this.rlTripleTrackerView.setVisibility(View.GONE);
            this.imgTracker.setImageResource(R.drawable.glucose_icon);
            this.tvSingleTitle.setText("Glucose");
            this.tvUnitSingleValue.setText(unit);
            this.mValueCount = 1;
            this.trackerValue1 = "glucose";
            TrackingModel.Tracker tracker = historyData == null ? this.mTrackingModel : null;
            if (tracker != null && tracker.details != null && this.mTrackingModel.details.size() > 0) {
                this.etSingleValue.setText(this.mTrackingModel.details.get(0).value);
            }
        } else if (this.mTrackerName.equalsIgnoreCase("heart_rate")) {
            this.rlSingleTrackerView.setVisibility(View.VISIBLE);
            this.rlDoubleTrackerView.setVisibility(View.GONE);
            this.rlTripleTrackerView.setVisibility(View.GONE);
            this.imgTracker.setImageResource(R.drawable.heart_rate_icon);
            this.tvSingleTitle.setText("Heart Rate");
            this.tvUnitSingleValue.setText(unit);
            this.mValueCount = 1;
            // This JSON title has a space and capitals, unlike the other titles, and is sent
            // exactly as written.
            this.trackerValue1 = "Heart Rate";
            TrackingModel.Tracker tracker = historyData == null ? this.mTrackingModel : null;
            if (tracker != null && tracker.details != null && this.mTrackingModel.details.size() > 0) {
                this.etSingleValue.setText(this.mTrackingModel.details.get(0).value);
            }
        } else if (this.mTrackerName.equalsIgnoreCase("sleep")) {
            this.rlSingleTrackerView.setVisibility(View.VISIBLE);
            this.rlDoubleTrackerView.setVisibility(View.GONE);
            this.rlTripleTrackerView.setVisibility(View.GONE);
            this.imgTracker.setImageResource(R.drawable.sleep_icon);
            this.tvSingleTitle.setText("Sleep");
            this.tvUnitSingleValue.setText(unit);
            this.mValueCount = 1;
            this.trackerValue1 = "sleep";
            TrackingModel.Tracker tracker = historyData == null ? this.mTrackingModel : null;
            if (tracker != null && tracker.details != null && this.mTrackingModel.details.size() > 0) {
                this.etSingleValue.setText(this.mTrackingModel.details.get(0).value);
            }
        } else if (this.mTrackerName.equalsIgnoreCase("body_temperature")) {
            this.rlSingleTrackerView.setVisibility(View.VISIBLE);
            this.rlDoubleTrackerView.setVisibility(View.GONE);
            this.rlTripleTrackerView.setVisibility(View.GONE);
            this.imgTracker.setImageResource(R.drawable.temp_icon);
            this.tvSingleTitle.setText("Body Temperature");
            // body_temperature, water and weight make the converter link visible with their own
            // label. The other single-input branches leave its visibility as it was.
            this.tvConverter.setVisibility(View.VISIBLE);
            this.tvConverter.setText("Convert Centigrade to Fahrenheit");
            this.tvUnitSingleValue.setText(unit);
            this.mValueCount = 1;
            this.trackerValue1 = "body temperature";
            TrackingModel.Tracker tracker = historyData == null ? this.mTrackingModel : null;
            if (tracker != null && tracker.details != null && this.mTrackingModel.details.size() > 0) {
                this.etSingleValue.setText(this.mTrackingModel.details.get(0).value);
            }
        } else if (this.mTrackerName.equalsIgnoreCase("water")) {
            this.rlSingleTrackerView.setVisibility(View.VISIBLE);
            this.rlDoubleTrackerView.setVisibility(View.GONE);
            this.rlTripleTrackerView.setVisibility(View.GONE);
            this.imgTracker.setImageResource(R.drawable.water_icon);
            this.tvSingleTitle.setText("Water");
            this.tvConverter.setVisibility(View.VISIBLE);
            this.tvConverter.setText("Convert Cup to Glass");
            this.tvUnitSingleValue.setText(unit);
            this.mValueCount = 1;
            this.trackerValue1 = "water";
            TrackingModel.Tracker tracker = historyData == null ? this.mTrackingModel : null;
            if (tracker != null && tracker.details != null && this.mTrackingModel.details.size() > 0) {
                this.etSingleValue.setText(this.mTrackingModel.details.get(0).value);
            }
        } else if (this.mTrackerName.equalsIgnoreCase("weight")) {
            this.rlSingleTrackerView.setVisibility(View.VISIBLE);
            this.rlDoubleTrackerView.setVisibility(View.GONE);
            this.rlTripleTrackerView.setVisibility(View.GONE);
            this.tvConverter.setVisibility(View.VISIBLE);
            this.tvConverter.setText("Convert Kg to Pound");
            this.imgTracker.setImageResource(R.drawable.weight_icon);
            this.tvSingleTitle.setText("Weight");
            this.tvUnitSingleValue.setText(unit);
            this.mValueCount = 1;
            this.trackerValue1 = "weight";
            TrackingModel.Tracker tracker = historyData == null ? this.mTrackingModel : null;
            if (tracker != null && tracker.details != null && this.mTrackingModel.details.size() > 0) {
                this.etSingleValue.setText(this.mTrackingModel.details.get(0).value);
            }
        } else if (this.mTrackerName.equalsIgnoreCase("respiratory_rate")) {
            this.rlSingleTrackerView.setVisibility(View.VISIBLE);
            this.rlDoubleTrackerView.setVisibility(View.GONE);
            this.rlTripleTrackerView.setVisibility(View.GONE);
            this.imgTracker.setImageResource(R.drawable.respiration_rate);
            this.tvSingleTitle.setText("Respiratory Rate");
            this.tvUnitSingleValue.setText(unit);
            this.mValueCount = 1;
            this.trackerValue1 = "respiratory_rate";
            TrackingModel.Tracker tracker = historyData == null ? this.mTrackingModel : null;
            if (tracker != null && tracker.details != null && this.mTrackingModel.details.size() > 0) {
                this.etSingleValue.setText(this.mTrackingModel.details.get(0).value);
            }
        }
        // Runs for every tracker name, matched or not, and on every row tap, restyling whatever
        // text tvConverter currently holds.
        TextUtils.makeTextHypeLink(this.tvConverter, tvConverter.getText() + "");
    }

    /**
     * Builds and sends the save request. tvDate is turned from the display pattern back into
     * yyyy-MM-dd HH:mm:ss and used for both date and log_time. details holds one object per input
     * in field order, each with value, title and value_id; when mValueCount is 0 the array is
     * empty. Example: blood pressure with 120 and 80 and no row tapped gives [{value 120, value_id
     * 0, title systolic}, {value 80, value_id 0, title diastolic}] with an empty ptv_id.
     */
    private void savePatientTracker(boolean hasTrackerData) {
        // Normalizes a.m./p.m. to AM/PM before parsing, the same normalization the date picker
        // listener applies.
        String dateText = this.tvDate.getText().toString().replace("a.m.", "AM").replace("p.m.", "PM");
        String formattedDate = Util.getFormattedDate(this.DISPLAY_TIME_FORMAT_AM, "yyyy-MM-dd HH:mm:ss", dateText);
        JSONArray details = new JSONArray();
        JSONObject params = new JSONObject();
        try {
            if (this.mValueCount == 1) {
                JSONObject detail = new JSONObject();
                detail.put("value", this.etSingleValue.getText().toString());
                detail.put("title", this.trackerValue1);
                detail.put("value_id", this.valueId1);
                details.put(detail);
            } else if (this.mValueCount == 2) {
                JSONObject firstDetail = new JSONObject();
                firstDetail.put("value", this.etDoubleOne.getText().toString());
                firstDetail.put("value_id", this.valueId1);
                firstDetail.put("title", this.trackerValue1);
                details.put(firstDetail);
                JSONObject secondDetail = new JSONObject();
                secondDetail.put("value", this.etDoubleTwo.getText().toString());
                secondDetail.put("value_id", this.valueId2);
                secondDetail.put("title", this.trackerValue2);
                details.put(secondDetail);
            } else if (this.mValueCount == 3) {
                JSONObject firstDetail = new JSONObject();
                firstDetail.put("value", this.etTripleOne.getText().toString());
                firstDetail.put("title", this.trackerValue1);
                firstDetail.put("value_id", this.valueId1);
                details.put(firstDetail);
                JSONObject secondDetail = new JSONObject();
                secondDetail.put("value", this.etTripleTwo.getText().toString());
                secondDetail.put("title", this.trackerValue2);
                secondDetail.put("value_id", this.valueId2);
                details.put(secondDetail);
                JSONObject thirdDetail = new JSONObject();
                thirdDetail.put("value", this.etTripleThree.getText().toString());
                thirdDetail.put("title", this.trackerValue3);
                thirdDetail.put("value_id", this.valueId3);
                details.put(thirdDetail);
                JSONObject fourthDetail = new JSONObject();
                fourthDetail.put("value", this.etTripleFour.getText().toString());
                fourthDetail.put("title", this.trackerValue4);
                fourthDetail.put("value_id", this.valueId4);
                details.put(fourthDetail);
            }
            // token and pid are read from DocToMeApplication.prefs at save time; comments is
            // always empty.
            params.put("token", DocToMeApplication.prefs.getUserToken());
            params.put("pid", DocToMeApplication.prefs.getPid());
            params.put("comments", "");
            params.put("date", formattedDate);
            params.put("log_time", formattedDate);
            params.put("details", details);
            // hasTrackerData is true only when the fragment holds a TrackerData. That path goes to
            // logPatientTracker with tracker_id; the other goes to saveTracking with id, status 1
            // and object_type "tracker".
            if (hasTrackerData) {
                // ptv_id is sent on both paths, empty unless a history row with values was tapped.
                params.put("tracker_id", this.mSelectedTracker.id);
                params.put("ptv_id", this.mHistoryItemId);
                this.trackersService.logPatientTracker(this.mEditTrackerId, params, new CallBack(AddTrackerFragment.this, "addTrackerCallBack"), true);
            } else {
                params.put("id", this.mEditTrackerId);
                params.put("status", 1);
                params.put("ptv_id", this.mHistoryItemId);
                params.put("object_type", "tracker");
                this.trackersService.saveTracking(this.mEditTrackerId, params, new CallBack(AddTrackerFragment.this, "addTrackerCallBack"), true);
            }
            // the user token is kept out of the log
            JSONObject logParams = new JSONObject(params.toString());
            logParams.remove("token");
            Logger.log("Save Tracker Params ::" + logParams.toString());
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    /**
     * Handles the reply to either save call. The result is stored in the GeneralModel singleton. A
     * response code of "0", compared as text so a number or a string both match, pops the
     * fragment. The toast shows in every case, with the formatted server message, or
     * Constants.GENERAL_ERROR when that is empty.
     */
    public void addTrackerCallBack(Object sender, Object result) {
        GeneralModel.getInstance().setList((GeneralModel) result);
        if ((GeneralModel.getInstance().response.code + "").equalsIgnoreCase("0")) {
            popupBack();
        }
        String formatText = TextUtils.getFormatText(GeneralModel.getInstance().response.message);
        // popupBack runs before this toast, so on success the message is shown as the screen
        // closes.
        showToast(formatText.isEmpty() ? Constants.GENERAL_ERROR : formatText);
    }

    /**
     * Reapplies the title from mTitleString each time the fragment starts.
     */
    public void onStart() {
        super.onStart();
        setActionBarTitle(this.mTitleString, false);
    }

    /**
     * Clears existing items so only save_menu shows. It keeps the save item so the panel listener
     * can retitle it.
     */
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menu.clear();
        menuInflater.inflate(R.menu.save_menu, menu);
        this.saveBtn = menu.findItem(R.id.actionSave);
    }

    /**
     * The save item has two roles. With the history panel collapsed it validates and saves;
     * otherwise it collapses the panel, which matches the Less title the panel listener set. It
     * returns true for the save item either way.
     */
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() != R.id.actionSave) {
            return super.onOptionsItemSelected(menuItem);
        }
        if (this.mSlidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            boolean isValid = false;
            if (this.mValueCount == 1) {
                // A single value only needs to be non-empty and different from "...", so a decimal
                // such as 98.6 passes. The pair and four-field checks also reject text that
                // TextUtils.isNotPositiveInt flags.
                if (!(this.etSingleValue.getText().toString().isEmpty() || this.etSingleValue.getText().toString().equalsIgnoreCase("..."))) {
                    isValid = true;
                }
            } else if (this.mValueCount == 2) {
                isValid = isValidTwoTrackerValues();
            } else if (this.mValueCount == 3) {
                isValid = isValidThreeTrackerValues();
            }
            // If no tracker name matched, mValueCount stays 0, isValid stays false and the toast
            // is shown.
            if (isValid) {
                // A fragment built from a TrackerData logs against that tracker; otherwise the
                // Tracker entry is saved through saveTracking.
                if (this.mSelectedTracker != null) {
                    savePatientTracker(true);
                } else {
                    savePatientTracker(false);
                }
            } else {
                showToast("Please enter values first.");
            }
        } else {
            this.mSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
        return true;
    }

    /**
     * Both inputs must be non-empty, differ from "..." and not be flagged by
     * TextUtils.isNotPositiveInt. && stops at the first failing check.
     */
    private boolean isValidTwoTrackerValues() {
        return !this.etDoubleOne.getText().toString().isEmpty() && !this.etDoubleOne.getText().toString().equalsIgnoreCase("...") && !TextUtils.isNotPositiveInt(this.etDoubleOne.getText() + "") && !this.etDoubleTwo.getText().toString().isEmpty() && !this.etDoubleTwo.getText().toString().equalsIgnoreCase("...") && !TextUtils.isNotPositiveInt(this.etDoubleTwo.getText() + "");
    }

    /**
     * Checks fields one to three only. Total (etTripleFour) may be empty and is then sent as an
     * empty string.
     */
    private boolean isValidThreeTrackerValues() {
        return !this.etTripleOne.getText().toString().isEmpty() && !this.etTripleOne.getText().toString().equalsIgnoreCase("...") && !TextUtils.isNotPositiveInt(this.etTripleOne.getText() + "") && !this.etTripleTwo.getText().toString().isEmpty() && !this.etTripleTwo.getText().toString().equalsIgnoreCase("...") && !TextUtils.isNotPositiveInt(this.etTripleTwo.getText() + "") && !this.etTripleThree.getText().toString().isEmpty() && !this.etTripleThree.getText().toString().equalsIgnoreCase("...") && !TextUtils.isNotPositiveInt(this.etTripleThree.getText() + "");
    }

    public void showHideKeyboard(boolean show) {
    }

    /**
     * Requests up to HISTORY_RECORD_LIMIT entries for historyId; getHistoryCallBack receives the
     * result.
     */
    private void getTrackerHistory(boolean showProgress) {
        this.trackersService.getTrackerHistory(this.historyId, this.HISTORY_RECORD_LIMIT, new CallBack(this, "getHistoryCallBack"), showProgress);
    }

    /**
     * Stores the result in the TrackerHistoryModel singleton, which setHistoryAdapter and
     * updatePatientInstructionText both read, so setList must come first. The empty text shows
     * only when data is non-null and empty. Null data hides it, and the adapter then counts zero
     * rows.
     */
    public void getHistoryCallBack(Object sender, Object result) {
        TrackerHistoryModel.getInstance().setList((TrackerHistoryModel) result);
        setHistoryAdapter();
        updatePatientInstructionText();
        if (TrackerHistoryModel.getInstance().response.data == null || !TrackerHistoryModel.getInstance().response.data.isEmpty()) {
            this.tvEmptyTextView.setVisibility(View.GONE);
        } else {
            this.tvEmptyTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The instruction block is shown only when the model reports valid meta. Otherwise the block
     * is hidden and its text is left as it was.
     */
    private void updatePatientInstructionText() {
        int visibility;
        if (TrackerHistoryModel.getInstance().isValidTrackersMeta()) {
            this.mTvPatientInstruction.setText(TextUtils.makeFirstLetterCapital(TrackerHistoryModel.getInstance().getPatientInstruction()));
            visibility = View.VISIBLE;
        } else {
            visibility = View.GONE;
        }
        this.mAQuery.id(R.id.ll_patient_instructions).visibility(visibility);
    }

    /**
     * A new adapter is built for every history reply, holding the list reference taken from the
     * singleton.
     */
    private void setHistoryAdapter() {
        this.mAdapter = new TrackersHistoryAdapter(getActivity(), TrackerHistoryModel.getInstance().response.data);
        this.mHistoryListView.setAdapter(this.mAdapter);
    }

    /**
     * Asks for a free-text value and, on OK, writes it unchecked into the given view. Cancel only
     * closes the dialog.
     */
    private void showInputDialog(final TextView textView) {
        final EditText editText = new EditText(getActivity());
        editText.setHint("Value");
        editText.setSingleLine(true);
        FrameLayout frameLayout = new FrameLayout(getActivity());
        // The margins are raw pixels.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = 20;
        layoutParams.rightMargin = 20;
        layoutParams.topMargin = 10;
        layoutParams.bottomMargin = 10;
        editText.setLayoutParams(layoutParams);
        frameLayout.addView(editText);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle("Input Value");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                textView.setText(editText.getText().toString());
                dialogInterface.dismiss();
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                dialogInterface.cancel();
            }
        });
        builder.setView(frameLayout);
        builder.create().show();
    }

    /**
     * Opens a two-way converter. Typing in either field recomputes the other through TrackerUtils:
     * true converts first to second and false second to first, and an empty field is converted as
     * "0". Done copies the second field into targetField, where the single input's six-character
     * filter trims longer results.
     */
    private void showConverterDialog(final int option, final EditText targetField) {
        final Dialog dialog = new Dialog(getActivity());
        ColorDrawable colorDrawable = new ColorDrawable(Color.BLACK);
        // Alpha 180 out of 255 gives a partly see-through black window background.
        colorDrawable.setAlpha(180);
        dialog.getWindow().setBackgroundDrawable(colorDrawable);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_tracker_convertor);
        TextView tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);
        final EditText etFirstValue = (EditText) dialog.findViewById(R.id.etValue1);
        final EditText etSecondValue = (EditText) dialog.findViewById(R.id.etValue2);
        TextView lblFirstUnit = (TextView) dialog.findViewById(R.id.lblOne);
        TextView lblSecondUnit = (TextView) dialog.findViewById(R.id.lblTwo);
        Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
        Button btnDone = (Button) dialog.findViewById(R.id.btnSave);
        btnDone.setText("Done");
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        btnDone.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Dismissing first is fine because the dialog's fields can still be read
                // afterwards.
                dialog.dismiss();
                // Done copies the second field, the converted side (Glass, Lbs or F), into the
                // tracker field.
                targetField.setText(etSecondValue.getText() + "");
            }
        });
        etFirstValue.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            public void afterTextChanged(Editable editable) {
                // Each watcher acts only while its own field has focus. Its setText on the other
                // field fires that field's watcher, which sees no focus and returns, so the two
                // watchers do not update each other in a loop.
                if (etFirstValue.hasFocus()) {
                    String input = etFirstValue.getText() + "";
                    if (option == AddTrackerFragment.WATER_OPTION) {
                        if (!input.trim().isEmpty()) {
                            // Appending "" turns the conversion result into text for setText.
                            etSecondValue.setText(TrackerUtils.waterConversion(input, true) + "");
                        } else {
                            etSecondValue.setText(TrackerUtils.waterConversion("0", true) + "");
                        }
                    } else if (option == AddTrackerFragment.WEIGHT_OPTION) {
                        if (!input.trim().isEmpty()) {
                            etSecondValue.setText(TrackerUtils.convertWeight(input, true) + "");
                        } else {
                            etSecondValue.setText(TrackerUtils.convertWeight("0", true) + "");
                        }
                    } else if (option == AddTrackerFragment.TEMPERATURE_OPTION) {
                        if (!input.trim().isEmpty()) {
                            etSecondValue.setText(TrackerUtils.temperatureConversion(input, true) + "");
                        } else {
                            etSecondValue.setText(TrackerUtils.temperatureConversion("0", true) + "");
                        }
                    }
                }
            }
        });
        etSecondValue.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            public void afterTextChanged(Editable editable) {
                // Mirror of the first watcher, converting back from the second unit to the first.
                if (etSecondValue.hasFocus()) {
                    String input = etSecondValue.getText() + "";
                    if (option == AddTrackerFragment.WATER_OPTION) {
                        if (!input.trim().isEmpty()) {
                            etFirstValue.setText(TrackerUtils.waterConversion(input, false) + "");
                        } else {
                            etFirstValue.setText(TrackerUtils.waterConversion("0", false) + "");
                        }
                    } else if (option == AddTrackerFragment.WEIGHT_OPTION) {
                        if (!input.trim().isEmpty()) {
                            etFirstValue.setText(TrackerUtils.convertWeight(input, false) + "");
                        } else {
                            etFirstValue.setText(TrackerUtils.convertWeight("0", false) + "");
                        }
                    } else if (option == AddTrackerFragment.TEMPERATURE_OPTION) {
                        if (!input.trim().isEmpty()) {
                            etFirstValue.setText(TrackerUtils.temperatureConversion(input, false) + "");
                        } else {
                            etFirstValue.setText(TrackerUtils.temperatureConversion("0", false) + "");
                        }
                    }
                }
            }
        });
        // The first field holds Cup, KG or C and the second Glass, Lbs or F, matching the
        // true/false directions used by the watchers.
        if (option == WATER_OPTION) {
            tvTitle.setText("Water Conversion");
            lblFirstUnit.setText("Cup");
            lblSecondUnit.setText("Glass");
        } else if (option == WEIGHT_OPTION) {
            tvTitle.setText("Weight Conversion");
            lblFirstUnit.setText("KG");
            lblSecondUnit.setText("Lbs");
        } else if (option == TEMPERATURE_OPTION) {
            tvTitle.setText("Temperature Conversion");
            lblFirstUnit.setText("C");
            lblSecondUnit.setText("F");
        }
        dialog.show();
    }

    /**
     * Renders history rows and sends taps back into the fragment's edit state.
     */
    private class TrackersHistoryAdapter extends BaseAdapter {
        private ArrayList<TrackerHistoryModel.HistoryData> data;
        private LayoutInflater mInflater;

        /**
         * Row ids are just list positions.
         */
        public long getItemId(int i) {
            return i;
        }

        public TrackersHistoryAdapter(Context context, ArrayList<TrackerHistoryModel.HistoryData> data) {
            this.mInflater = LayoutInflater.from(context);
            this.data = data;
        }

        /**
         * A null list counts as zero rows, so the list shows nothing.
         */
        public int getCount() {
            return this.data == null ? 0 : this.data.size();
        }

        public TrackerHistoryModel.HistoryData getItem(int i) {
            return this.data.get(i);
        }


        /**
         * Reuses recycled rows through the HistoryRowHolder tag. It rebinds the text and the click
         * listener every time, because a recycled view may have shown another item.
         */
        public View getView(int i, View view, ViewGroup viewGroup) {
            HistoryRowHolder historyRowHolder;
            if (view == null) {
                historyRowHolder = new HistoryRowHolder();
                view = this.mInflater.inflate(R.layout.tracker_history_list_item, (ViewGroup) null, false);
                historyRowHolder.trackerValue = (TextView) view.findViewById(R.id.tvTrackerValues);
                historyRowHolder.trackerDate = (TextView) view.findViewById(R.id.tvTrackerDate);
                view.setTag(historyRowHolder);
            } else {
                historyRowHolder = (HistoryRowHolder) view.getTag();
            }
            final TrackerHistoryModel.HistoryData item = getItem(i);
            String valuesText = "";
            // Values are joined with "/", so 120 and 80 give "120/80", followed by a space and the
            // unit. An empty first value leaves the text empty, so the next value gets no slash:
            // "" and 80 give "80".
            for (int valueIndex = 0; valueIndex < item.value.size(); valueIndex++) {
                if (valuesText.isEmpty()) {
                    valuesText = item.value.get(valueIndex).value;
                } else {
                    valuesText = valuesText + "/" + item.value.get(valueIndex).value;
                }
            }
            historyRowHolder.trackerValue.setText(valuesText + " " + item.unit);
            // effective_datetime is parsed as yyyy-MM-dd HH:mm:ss and shown in the display
            // pattern.
            historyRowHolder.trackerDate.setText(Util.getFormattedDate("yyyy-MM-dd HH:mm:ss", AddTrackerFragment.this.DISPLAY_TIME_FORMAT_AM, item.effective_datetime));
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // The row's first ptv_id becomes mHistoryItemId for the next save; a row
                    // without values keeps the previous id. toggleEditControls then fills the
                    // inputs and value ids from this row.
                    if (item.value != null && item.value.size() > 0) {
                        AddTrackerFragment.this.mHistoryItemId = item.value.get(0).ptv_id;
                    }
                    AddTrackerFragment.this.toggleEditControls(item);
                }
            });
            return view;
        }
    }

    /**
     * Caches a row's two text views so getView looks them up once per inflated row.
     */
    private class HistoryRowHolder {
        TextView trackerDate;
        TextView trackerValue;

        private HistoryRowHolder() {
        }
    }
}
