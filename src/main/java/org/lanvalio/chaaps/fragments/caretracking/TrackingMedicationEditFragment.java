/*
 * Edits one tracked medication dose and posts it to the server. newInstance packs the medication
 * and its slot date and time into arguments. onCreate unpacks them and prepares the date and time
 * pickers, and onViewCreated fills the title, dosage and date line and selects the in-time button.
 * The status buttons and the pickers only change fields (buttonSelectedType, calendarDate,
 * calendarTime). The Save menu action reads those fields, falling back to the slot values, to
 * build the JSON request, and the server callback shows its message and leaves the screen when the
 * code is 0.
 */
package org.lanvalio.chaaps.fragments.caretracking;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.androidquery.AQuery;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.models.GeneralModel;
import org.lanvalio.chaaps.models.TrackingModel;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.services.TrackingService;
import org.lanvalio.chaaps.util.Constants;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.Util;

public class TrackingMedicationEditFragment extends BaseFragment implements View.OnClickListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {
    /**
     * Argument keys written by newInstance and read back in onCreate; both sides must use the same
     * key.
     */
    private static final String MEDICATION_DATA_KEY = "medication_data_key";
    private static final String TIME_SLOT_KEY = "timeSlotKey";
    private static final String DATE_SLOT_KEY = "dateSlotKey";
    /**
     * Local ids that toggleMedicationButton uses to choose which button looks selected; the value
     * sent to the server is kept separately in buttonSelectedType.
     */
    private static final int SKIPPED_TYPE = 0, IN_TIME = 1, LATE_TYPE = 2;
    private TrackingModel.Medication mMedication;
    private Button skipped_button, lateTime_button, inTime_button;
    /**
     * Slot time and date from the arguments. The date is yyyy-MM-dd, and both are the fallback
     * when nothing was picked.
     */
    private String selectedTime = "";
    private String selectedDate = "";
    /**
     * Values from the pickers: calendarDate is MM/dd/yyyy and calendarTime is HH:mm:ss with
     * seconds fixed at 00. An empty string means no pick, which saveMedication and onTimeSet test
     * for.
     */
    private String calendarDate = "", calendarTime = "";
    /**
     * Sent as the intime detail: "1" after the in-time button, "0" after the late button and an
     * empty string after the skipped button.
     */
    private String buttonSelectedType;
    private TimePickerDialog timePickerDialog;
    private DatePickerDialog datePickerDialog;
    private TrackingService mTrackingService;

    /**
     * The slot date and time are stored as given; setDataToView later parses the date with the
     * yyyy-MM-dd pattern.
     */
    public static TrackingMedicationEditFragment newInstance(TrackingModel.Medication medication, String dateSlot, String timeSlot) {
        TrackingMedicationEditFragment frag = new TrackingMedicationEditFragment();
        Bundle b = new Bundle();
        b.putSerializable(MEDICATION_DATA_KEY, medication);
        b.putString(TIME_SLOT_KEY, timeSlot);
        b.putString(DATE_SLOT_KEY, dateSlot);
        frag.setArguments(b);
        return frag;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first leaves only the save action from this fragment's menu resource in the
        // bar.
        menu.clear();
        inflater.inflate(R.menu.save_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.actionSave:
                saveMedication();
                break;
        }
        // Returns the superclass result even after a save, rather than returning true itself.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTrackingService = new TrackingService(getActivity());
        if (getArguments() != null) {
            mMedication = (TrackingModel.Medication) getArguments().getSerializable(MEDICATION_DATA_KEY);
            selectedTime = getArguments().getString(TIME_SLOT_KEY);
            selectedDate = getArguments().getString(DATE_SLOT_KEY);
        }
        // Both pickers open on the current date and time. The time picker gets 0 seconds and false
        // for 24-hour mode, so it shows a 12-hour clock.
        Calendar calendar = Calendar.getInstance();
        datePickerDialog = DatePickerDialog.newInstance(this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        timePickerDialog = TimePickerDialog.newInstance(this, calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE), 0, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tracking_medication_edit, container, false);
        mAQuery = new AQuery(getActivity(), view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        skipped_button = mAQuery.id(R.id.skipped_button).getButton();
        lateTime_button = mAQuery.id(R.id.late_button).getButton();
        inTime_button = mAQuery.id(R.id.inTime_button).getButton();
        skipped_button.setOnClickListener(this);
        lateTime_button.setOnClickListener(this);
        inTime_button.setOnClickListener(this);
        mAQuery.id(R.id.trackerMedication_dateTime).clicked(this);
        setDataToView();
    }

    private void setDataToView() {
        // A missing object_detail leaves the title blank and sets the dosage below to "1".
        mAQuery.id(R.id.trackMedication_title).text(mMedication.object_detail != null ? mMedication.object_detail.name : "");
        mAQuery.id(R.id.trackerMedication_dateTime).text(getDisplayFormatDateTime(selectedDate, selectedTime, "yyyy-MM-dd"));
        if (mMedication.object_detail != null)
            mAQuery.id(R.id.trackerMedication_dosage).text(mMedication.object_detail.summary);
        else
            mAQuery.id(R.id.trackerMedication_dosage).text("1");
        // Every opening starts on in time, matching the "1" stored next; the look and the stored
        // value must change together.
        toggleMedicationButton(IN_TIME);
        buttonSelectedType = "1";
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set in onStart, so the title is applied again each time the fragment starts.
        setActionBarTitle(getActivity().getString(R.string.medication), false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.skipped_button:
                toggleMedicationButton(SKIPPED_TYPE);
                buttonSelectedType = "";
                break;
            case R.id.late_button:
                toggleMedicationButton(LATE_TYPE);
                buttonSelectedType = "0";
                break;
            case R.id.inTime_button:
                toggleMedicationButton(IN_TIME);
                buttonSelectedType = "1";
                break;
            case R.id.trackerMedication_dateTime:
                // The date picker is shown second, so it sits above the time picker and is
                // answered first; onTimeSet then joins the freshly picked date with the time.
                showTimePicker(getActivity(), timePickerDialog);
                showDatePicker(getActivity(), datePickerDialog);
                break;
            default:
                break;
        }
    }

    private void showDosagePopup(View v) {
        TextView doasageTextView = (TextView) v;
        PopupMenu popup = new PopupMenu(getActivity(), v);
        for (int i = 1; i < 6; i++) {
            popup.getMenu().add(Menu.NONE, i, Menu.NONE, i + " " + mMedication.object_detail.form);
        }
        popup.setOnMenuItemClickListener(item -> {
            doasageTextView.setText(item.getTitle().toString());
            return true;
        });
        popup.show(); //showing popup menu
    }

    private void toggleMedicationButton(int type) {
        switch (type) {
            case IN_TIME:
                inTime_button.setBackgroundResource(R.drawable.tracker_medication_selected_button_bg);
                skipped_button.setBackgroundResource(R.drawable.tracker_medication_normal_button_bg);
                lateTime_button.setBackgroundResource(R.drawable.tracker_medication_normal_button_bg);
                inTime_button.setTextColor(Color.WHITE);
                skipped_button.setTextColor(Color.parseColor("#137a9e"));
                lateTime_button.setTextColor(Color.parseColor("#137a9e"));
                break;

            case LATE_TYPE:
                lateTime_button.setBackgroundResource(R.drawable.tracker_medication_selected_button_bg);
                skipped_button.setBackgroundResource(R.drawable.tracker_medication_normal_button_bg);
                inTime_button.setBackgroundResource(R.drawable.tracker_medication_normal_button_bg);
                lateTime_button.setTextColor(Color.WHITE);
                skipped_button.setTextColor(Color.parseColor("#137a9e"));
                inTime_button.setTextColor(Color.parseColor("#137a9e"));
                break;

            case SKIPPED_TYPE:
                skipped_button.setBackgroundResource(R.drawable.tracker_medication_selected_button_bg);
                lateTime_button.setBackgroundResource(R.drawable.tracker_medication_normal_button_bg);
                inTime_button.setBackgroundResource(R.drawable.tracker_medication_normal_button_bg);
                skipped_button.setTextColor(Color.WHITE);
                lateTime_button.setTextColor(Color.parseColor("#137a9e"));
                inTime_button.setTextColor(Color.parseColor("#137a9e"));
                break;
        }
    }

    private void showDatePicker(FragmentActivity activity, DatePickerDialog datePickerDialog) {
        // The year range starts at the current year and ends at Constants.END_YEAR; whether the
        // chosen moment lies in the future is checked later, in onTimeSet.
        datePickerDialog.setYearRange(Calendar.getInstance().get(Calendar.YEAR), Constants.END_YEAR);
        datePickerDialog.show(activity.getSupportFragmentManager(), "datepicker");
    }

    private void showTimePicker(FragmentActivity activity, TimePickerDialog timePickerDialog) {
        timePickerDialog.show(activity.getSupportFragmentManager(), "timepicker");
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // The picker month is zero-based, as is the Calendar.MONTH value used to open it, so
        // monthOfYear 0 is stored as month 1. Only the date field is set here; the display line is
        // updated in onTimeSet.
        int month = monthOfYear + 1;
        calendarDate = Util.getNumberFormat(month) + "/" + Util.getNumberFormat(dayOfMonth) + "/" + year;
    }

    private void saveMedication() {
        String dateTime;
        String dateFormat;
        // A picked date is MM/dd/yyyy, while the slot date is yyyy-MM-dd, so the parse format
        // follows whichever source is used. Both are normalised to yyyy-MM-dd HH:mm:ss.
        // The slot date is not written into calendarDate, which a later save reads as a picked
        // date.
        String date = calendarDate;
        if (date.isEmpty()) {
            date = selectedDate;
            dateFormat = "yyyy-MM-dd HH:mm:ss";
        } else {
            dateFormat = "MM/dd/yyyy HH:mm:ss";
        }
        // When no time was picked, the slot time is copied into calendarTime itself, so it stays
        // set for any later save in this fragment.
        if (calendarTime.isEmpty())
            calendarTime = selectedTime;

        // With a picked date the string is MM/dd/yyyy HH:mm:ss before it is normalised. The slot
        // date joined to the slot time must fit yyyy-MM-dd HH:mm:ss for the parse to succeed.
        dateTime = date + " " + calendarTime;
        dateTime = Util.getSimpleFormattedDate(dateFormat, "yyyy-MM-dd HH:mm:ss", dateTime);
        String note = mAQuery.id(R.id.trackerMedication_note).getText().toString();
        String intime = buttonSelectedType;
        String dosage = mAQuery.id(R.id.trackerMedication_dosage).getText().toString();
        try {
            // Keeps only the first space-separated word of the dosage text, so a label such as "2
            // tablets" is sent as "2", and text with no space is sent whole.
            String[] temp = dosage.split(" ");
            if (temp != null && temp.length > 0) {
                dosage = dosage.split(" ")[0];
            }
        } catch (Exception e) {
        }

        JSONObject details = new JSONObject();
        try {
            details.put("comments", note);
            details.put("intime", intime);
            details.put("dosage", dosage);
            // tracked is sent as "1" on every save.
            details.put("tracked", "1");
        } catch (JSONException e1) {
            Logger.logException(e1);
        }

        JSONObject data = null;
        try {
            data = new JSONObject();
            // The same normalised time goes into both date and log_time.
            data.put("date", dateTime);
            data.put("details", details);
            data.put("id", mMedication.id);
            data.put("log_time", dateTime);
            data.put("status", "1");
            // Encounter, patient id and token are read from the shared preferences object on
            // DocToMeApplication at save time.
            data.put("encounter", DocToMeApplication.prefs.getUserEncounter());
            data.put("pid", DocToMeApplication.prefs.getPid());
            data.put("token", DocToMeApplication.prefs.getUserToken());
        } catch (JSONException e) {
            Logger.logException(e);
        }
        // The request carries the user token, so only the details are logged
        Logger.log("save medication params :: " + details);
        // The string names saveMedicationCallback below, which receives the server result.
        mTrackingService.saveMedication(data, new CallBack(this, "saveMedicationCallback"), true);
    }

    public void saveMedicationCallback(Object sender, Object response) {
        // The response replaces the contents of the shared GeneralModel instance before its code
        // and message are read; the message is shown as a toast whatever the code.
        GeneralModel.getInstance().setList((GeneralModel) response);
        String responseCode = GeneralModel.getInstance().response.code + "";
        showToast("" + GeneralModel.getInstance().response.message);

        // Only code 0 leaves the screen; any other code keeps the form open so it can be saved
        // again.
        if (responseCode.equalsIgnoreCase("0")) {
            popupBack();
        }
    }

    private String getDisplayFormatDateTime(String dateText, String timeText, String inputFormat) {
        // Converts the date from inputFormat to MM/dd/yyyy and appends the 12-hour form of the
        // time from Util. It is called with the slot date (yyyy-MM-dd) and with the picked date
        // (MM/dd/yyyy).
        String dateTimeText = Util.getFormattedDate(inputFormat, "MM/dd/yyyy", dateText);
        dateTimeText = dateTimeText + " " + Util.convert12HourFormat(timeText);
        return dateTimeText;
    }

    @Override
    public void onTimeSet(TimePickerDialog view, int hour, int minute, int second) {
        calendarTime = Util.getNumberFormat(hour) + ":" + Util.getNumberFormat(minute) + ":00";
        // The seconds are always 00, matching the literal :00 in the pattern given to
        // isFutureTime.
        String date = calendarDate + " " + calendarTime;
        // A future moment clears both picked values, so a save falls back to the slot date and
        // time and the display line shows the slot again. Otherwise the display shows the picked
        // values.
        if (Util.isFutureTime(date, "MM/dd/yyyy HH:mm:00")) {
            showToast(getActivity(), "You can not log time in future.");
            calendarDate = "";
            calendarTime = "";
            mAQuery.id(R.id.trackerMedication_dateTime).text(getDisplayFormatDateTime(selectedDate, selectedTime, "yyyy-MM-dd"));
        } else {
            mAQuery.id(R.id.trackerMedication_dateTime).text(getDisplayFormatDateTime(calendarDate, calendarTime, "MM/dd/yyyy"));
        }

    }
}
