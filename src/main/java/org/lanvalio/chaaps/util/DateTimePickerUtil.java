/*
 * Opens Material date and time picker dialogs for one TextView and writes the picked value back
 * into that view. Each show call stores the view in tvShowDateTime and clears its tag. The dialogs
 * then call onDateSet and onTimeSet, which set both the view's text and its tag and notify the
 * optional custom listeners. A time pick is prefixed with any date already in the tag, so if the
 * time dialog is opened first and a date dialog is shown over it, the picked date lands in the tag
 * and the later time is appended, giving "date time". One instance is shared, so the target view,
 * dialogs and listeners belong to whichever caller opened a picker last.
 */
package org.lanvalio.chaaps.util;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.lanvalio.chaaps.R;

public class DateTimePickerUtil implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {
    // Listen when date have been set
    public interface OnDateSetCustomListener {
        /**
         * Runs after onDateSet has written the date, so the listener can read the new text or tag
         * from the view.
         */
        void onDateSetCustom();
    }

    // Listen when time have been set
    public interface OnTimeSetCustomListener {
        /**
         * Runs after onTimeSet has written the time, and only when a target view was set.
         */
        void onTimeSetCustom();
    }

    private static final String DATE_PICKER_DIALOG_TAG = "datePickerDialog";
    private static final String TIME_PICKER_DIALOG_TAG = "timePickerDialog";
    /**
     * Kept as a field so the date dialog's cancel listener can close this time dialog along with
     * it.
     */
    private TimePickerDialog mTimePickerDialog;
    private DatePickerDialog mDatePickerDialog;
    private boolean isPastDateDisabled = false;
    private TextView tvShowDateTime;
    private OnTimeSetCustomListener mOnTimeSetCustomListener;
    private OnDateSetCustomListener mOnDateSetCustomListener;
    /**
     * Button labels applied to both dialogs.
     */
    private String DONE = "Done";
    private String CANCEL = "Cancel";
    private static DateTimePickerUtil instance;
    private String preDate = "";
    private String preTime = "";
    /**
     * Set back to false whenever the ranged date dialog is cancelled.
     */
    private boolean isDisableCurrent = false;

    /**
     * Private, so getInstance is the only way to reach the object.
     */
    private DateTimePickerUtil() {
    }

    /**
     * Created on the first call and reused afterwards, so state set by one caller is seen by the
     * next.
     */
    public static DateTimePickerUtil getInstance() {
        if (instance == null) {
            instance = new DateTimePickerUtil();
        }
        return instance;
    }

    public void setDisablePastDate(boolean isDisabled) {
        this.isPastDateDisabled = isDisabled;
    }

    public void showDatePickerDialog(FragmentActivity fragmentActivity, View view, boolean isPastDateDisabled, boolean isFutureDateDisabled) {
        // The default pattern matches the month/day/year slash text that onDateSet writes, so a
        // date picked earlier parses back as the dialog's starting day.
        showDatePickerDialog(fragmentActivity, view, isPastDateDisabled, isFutureDateDisabled, "MM/dd/yyyy");
    }

    public void showDatePickerDialog(FragmentActivity fragmentActivity, View view, boolean isPastDateDisabled, boolean isFutureDateDisabled, String dateFormat) {
        String dateTxt = "";
        // The view must be a TextView or null; any other View fails this cast.
        tvShowDateTime = (TextView) view;
        if (tvShowDateTime != null) {
            // Clearing the tag keeps a later time pick from reusing an older date.
            tvShowDateTime.setTag("");
            dateTxt = TextUtils.getFormatText("" + tvShowDateTime.getText());
        }

        Date currentDate = null;

        // With empty text, or text that parses to null, the calendar stays at now and the dialog
        // opens on today.
        if (!dateTxt.isEmpty()) {
            currentDate = Util.getFormattedDate(dateTxt, dateFormat);
        }

        Calendar calendar = Calendar.getInstance();

        if (currentDate != null) {
            calendar.setTime(currentDate);
        }

        // Calendar.MONTH is zero-based and is passed unchanged; onDateSet adds one back.
        mDatePickerDialog = DatePickerDialog.newInstance(this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        mDatePickerDialog.vibrate(false);
        mDatePickerDialog.setAccentColor(ContextCompat.getColor(fragmentActivity, R.color.colorPrimaryDark));
        // Highlights the current weekday for six weeks on each side. For example, i = -6 fills
        // index 0 (six weeks ago), i = 0 fills index 6 (today) and i = 6 fills index 12.
        Calendar[] calendarArray = new Calendar[13];
        for (int i = -6; i <= 6; i++) {
            Calendar calRet = Calendar.getInstance();
            calRet.add(Calendar.WEEK_OF_YEAR, i);
            calendarArray[i + 6] = calRet;
        }
        mDatePickerDialog.setHighlightedDays(calendarArray);
        if (isPastDateDisabled) {
            // Both limits are the current moment, so with both flags set only today can be picked.
            mDatePickerDialog.setMinDate(Calendar.getInstance());
        }
        if (isFutureDateDisabled) {
            mDatePickerDialog.setMaxDate(Calendar.getInstance());
        }
        // Cancelable, so back or an outside touch closes the dialog without any callback.
        mDatePickerDialog.setCancelable(true);
        mDatePickerDialog.setCancelText(CANCEL);
        mDatePickerDialog.setOkText(DONE);
        mDatePickerDialog.show(fragmentActivity.getSupportFragmentManager(), DATE_PICKER_DIALOG_TAG);
    }



    /**
     * Opens a time dialog set to the current hour and minute; any time already in the view is
     * ignored as a starting value.
     */
    public void showTimePickerDialog(FragmentActivity fragmentActivity, View view) {
        tvShowDateTime = (TextView) view;

        if (tvShowDateTime != null) {
            // Because the tag is cleared here, a date is only combined with the time if onDateSet
            // runs after this call, as when a date dialog is opened on top.
            tvShowDateTime.setTag("");
        }
        Calendar calendar = Calendar.getInstance();
        // false selects 12-hour display, but onTimeSet still receives hourOfDay in the 0–23 range.
        mTimePickerDialog = TimePickerDialog.newInstance(this, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
        mTimePickerDialog.vibrate(false);
        mTimePickerDialog.enableSeconds(false);
        mTimePickerDialog.enableMinutes(true);
        // Not cancelable, so back and outside touches leave it open and only its buttons close it.
        mTimePickerDialog.setCancelable(false);
        mTimePickerDialog.setOkText(DONE);
        mTimePickerDialog.setAccentColor(ContextCompat.getColor(fragmentActivity, R.color.colorPrimaryDark));
        mTimePickerDialog.show(fragmentActivity.getSupportFragmentManager(), TIME_PICKER_DIALOG_TAG);
    }


    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear is zero-based, so picking March arrives as 2 and is written as month 3. Text
        // and tag get the same string so that onTimeSet can read the date back from the tag.
        String date = Util.getNumberFormat(monthOfYear + 1) + "/" + Util.getNumberFormat(dayOfMonth) + "/" + year;
        if (tvShowDateTime != null) {
            tvShowDateTime.setText(date);
            tvShowDateTime.setTag(date);
        }
        // Fires even when no target view was set.
        if (mOnDateSetCustomListener != null) {
            mOnDateSetCustomListener.onDateSetCustom();
        }

    }


    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        // hourOfDay is 24-hour, so 2:05 PM arrives as 14 and 5. Any seconds value is dropped.
        String timeTxt = Util.getNumberFormat(hourOfDay) + ":" + Util.getNumberFormat(minute);
        if (tvShowDateTime != null) {
            // A null tag becomes the string "null" through concatenation, and the next check
            // treats that like an empty tag.
            String dateStr = "" + tvShowDateTime.getTag();
            if (!dateStr.equalsIgnoreCase("null") && !dateStr.isEmpty()) {
                timeTxt = dateStr + " " + timeTxt;
            }
            tvShowDateTime.setText(timeTxt);
            tvShowDateTime.setTag(timeTxt);
            // Unlike the date listener, this one is only called when a target view exists.
            if (mOnTimeSetCustomListener != null) {
                mOnTimeSetCustomListener.onTimeSetCustom();
            }
        }

    }

    public void setOnTimeSetCustomListener(OnTimeSetCustomListener mOnTimeSetCustomListener) {
        this.mOnTimeSetCustomListener = mOnTimeSetCustomListener;
    }

    public void setOnDateSetCustomListener(OnDateSetCustomListener mOnDateSetCustomListener) {
        this.mOnDateSetCustomListener = mOnDateSetCustomListener;
    }

    /**
     * Expects time as "hour:minute", for example "09:30", and returns tomorrow at that hour and
     * minute in the given format. Today's seconds and milliseconds are kept. Calendar.add rolls
     * over month and year ends. A null or empty time returns "".
     */
    public String getTomorrowDate(String time, String format) {
        if (time != null && !time.isEmpty()) {
            String[] timeArr = time.split(":");
            if (timeArr != null && timeArr.length > 0) {
                int hour = Integer.valueOf(timeArr[0]);
                int minute = Integer.valueOf(timeArr[1]);
                Calendar calendar = Calendar.getInstance();
                //add one day to get tomorrow
                calendar.add(Calendar.DATE, 1);
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);
                // A new formatter is built on every call, using the default locale.
                return new SimpleDateFormat(format).format(calendar.getTime());
            }
        }
        return "";
    }

    /**
     * Mirrors getTomorrowDate but goes one day back, so on the first of a month the result falls
     * on the last day of the previous month.
     */
    public String getYesterdayDate(String time, String format) {
        if (time != null && !time.isEmpty()) {
            String[] timeArr = time.split(":");
            if (timeArr != null && timeArr.length > 0) {
                int hour = Integer.valueOf(timeArr[0]);
                int minute = Integer.valueOf(timeArr[1]);
                Calendar calendar = Calendar.getInstance();
                //subtract one day to get yesterday
                calendar.add(Calendar.DATE, -1);
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);
                return new SimpleDateFormat(format).format(calendar.getTime());
            }
        }

        return "";
    }


    /**
     * Clears the view's tag and returns its current text, or "" when no view is set.
     */
    private String getPreText() {
        String dateTxt = "";
        if (tvShowDateTime != null) {
            tvShowDateTime.setTag("");
            dateTxt = TextUtils.getFormatText("" + tvShowDateTime.getText());
        }

        return dateTxt;
    }

    /**
     * Opens a date dialog limited by optional begin and end dates, which are parsed with
     * dateFormat. The starting day comes from the view's existing text.
     */
    public void showDatePickerDialog(FragmentActivity fragmentActivity, View view, String beginDate, String endDate, String dateFormat) {
        tvShowDateTime = (TextView) view;
        // Relies on tvShowDateTime having just been assigned, since getPreText reads and clears
        // that view.
        String dateTxt = getPreText();
        Date currentDate = null;
        preTime = preDate = "";
        if (!dateTxt.isEmpty()) {

            currentDate = DateTimeUtil.getFormattedDate(dateTxt, false);
            // Splits the old text on spaces. "date 10:30 PM" gives preDate "date" and preTime
            // "10:30 PM"; text with no spaces leaves preTime as "".
            String[] dateTimetxtArray = dateTxt.split(" ");
            preDate = dateTimetxtArray[0];
            if (dateTimetxtArray.length > 1) {
                preTime = dateTimetxtArray[1];
                if (dateTimetxtArray.length > 2) { // am /PM
                    preTime += " " + dateTimetxtArray[2];
                }
            }
        }

        Calendar calendar = Calendar.getInstance();

        if (currentDate != null) {
            calendar.setTime(currentDate);
        }
        // Closes a date dialog still showing from an earlier call, so two do not stack.
        dismissDialog(mDatePickerDialog);
        mDatePickerDialog = DatePickerDialog.newInstance(this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        mDatePickerDialog.vibrate(false);
        mDatePickerDialog.setAccentColor(ContextCompat.getColor(fragmentActivity, R.color.colorPrimaryDark));
        Calendar[] calendarArray = new Calendar[13];
        for (int i = -6; i <= 6; i++) {
            Calendar calRet = Calendar.getInstance();
            calRet.add(Calendar.WEEK_OF_YEAR, i);
            calendarArray[i + 6] = calRet;
        }
        mDatePickerDialog.setHighlightedDays(calendarArray);

        // A bound is applied only when both dateFormat and that bound pass isValidValues;
        // otherwise that side stays open.
        if (TextUtils.isValidValues(dateFormat) && TextUtils.isValidValues(beginDate)) {
            Date date = DateTimeUtil.getFormattedDate(beginDate, dateFormat);
            Calendar beginCal = Calendar.getInstance();
            // beginDate must parse to a non-null Date, because Calendar.setTime needs one.
            beginCal.setTime(date);
            mDatePickerDialog.setMinDate(beginCal);
        }
        if (TextUtils.isValidValues(dateFormat) && TextUtils.isValidValues(endDate)) {
            Date maxDate = DateTimeUtil.getFormattedDate(endDate, dateFormat);
            Calendar endCal = Calendar.getInstance();
            endCal.setTime(maxDate);
            mDatePickerDialog.setMaxDate(endCal);
        }
        mDatePickerDialog.setCancelable(true);
        mDatePickerDialog.setCancelText(CANCEL);
        mDatePickerDialog.setOkText(DONE);
        // Cancelling resets isDisableCurrent through the shared instance and also closes the time
        // dialog, so a time dialog opened underneath does not stay behind.
        mDatePickerDialog.setOnCancelListener(dialog -> {
            DateTimePickerUtil.getInstance().isDisableCurrent = false;
            if (mTimePickerDialog != null) {
                mTimePickerDialog.dismiss();
            }
        });
        mDatePickerDialog.show(getFragManager(fragmentActivity), DATE_PICKER_DIALOG_TAG);
    }

    private FragmentManager getFragManager(FragmentActivity fragActivity) {
        return fragActivity.getSupportFragmentManager();
    }

    /**
     * Dismisses only while the dialog is attached, and logs any exception from dismissing instead
     * of throwing it.
     */
    private void dismissDialog(DatePickerDialog dialog) {
        try {
            if (dialog != null && dialog.isAdded()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }


    /**
     * Time-dialog counterpart of the date version: dismisses only when attached and logs failures.
     */
    private void dismissDialog(TimePickerDialog dialog) {
        try {
            if (dialog != null && dialog.isAdded()) {
                dialog.dismiss();
            }

        } catch (Exception e) {
            Logger.logException(e);
        }
    }


}
