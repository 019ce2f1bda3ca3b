/*
 * Static helpers shared by the app's screens and services. They convert dates between server
 * strings, display forms and epoch milliseconds; configure float-label input fields found through
 * AQuery; inspect and pop the fragment back stack; prepare bitmaps for thumbnails, rotation and
 * printing; and choose server URLs stored in preferences. Many date helpers treat empty text,
 * "null", "false" and zero-filled server dates as no value and answer with "", 0 or the current
 * date instead of throwing, while TimeStampConverter lets its ParseException through. Several
 * typed input builders start from getFloatingLabelInput and then change only the input type. The
 * one piece of mutable state kept here is the RefreshLayout stored by getRefreshLayoutListView, so
 * getRefreshLayout returns something only after that call.
 */
package org.lanvalio.chaaps.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.util.LruCache;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.print.PrintHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;
import com.cottacush.android.currencyedittext.CurrencyEditText;
import com.demievil.library.RefreshLayout;
import com.google.gson.Gson;
import com.iangclifton.android.floatlabel.FloatLabel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.activities.MainActivity;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.fragments.connect.ConnectFragment;
import org.lanvalio.chaaps.listeners.DateCrossListener;
import org.lanvalio.chaaps.services.BaseService;

public class Util {
    /**
     * Compared ignoring case by isFromEducation to recognise the education direction value.
     */
    public static String DIRECTION_EDUCATION = "direction_education";
    /**
     * Server placeholder for "no date". The two-argument getFormattedDate maps it to the current
     * date, while the three-argument formatters map it to an empty string.
     */
    public static String EMPTY_SERVER_DATE = "0000-00-00";
    public static String SPACE = " ";
    public static String SERVICE_TAG = "BackGroundServiceTag";
    /**
     * Together with the seconds variant two fields below, these zero-filled strings are the other
     * "no date" forms that the string formatters turn into "".
     */
    private static String EMPTY_SERVER_DATETIME = "0000-00-00 00:00";
    private static String EMPTY_SERVER_DATETIME_SS = "0000-00-00 00:00:00";
    /**
     * Target for the longer image side in getThumbnail; images whose longer side is at or below it
     * are decoded without downsampling.
     */
    private static int THUMBNAIL_SIZE = 500;
    /**
     * Set by each getRefreshLayoutListView call and returned by getRefreshLayout, so it refers to
     * the most recently wired screen.
     */
    private static RefreshLayout mRefreshLayout;
    private static String mDbCredentials = "";
    /**
     * Negative so that dividing a zone offset by it yields minutes with the sign flipped, which
     * getTimeZone relies on.
     */
    private static final int MINUS_ONE_MINUTE_MILLIS = -60 * 1000;

    /**
     * Drops the manufacturer when the model already starts with it (a case-sensitive check) and
     * passes the leading part through getFirstLetterCapital, which lowercases everything after its
     * first letter. Manufacturer "maker" with model "Q 7" gives "Maker Q 7", or "Maker-Q-7" with
     * addHyphen; model "maker X1" gives "Maker x1".
     */
    public static String getDeviceName(boolean addHyphen) {

        final String manufacturer = Build.MANUFACTURER;
        final String model = Build.MODEL;

        String deviceName;
        if (model.startsWith(manufacturer)) {
            deviceName = getFirstLetterCapital(model);
        } else {
            deviceName = getFirstLetterCapital(manufacturer) + " " + model;
        }

        return addHyphen ? deviceName.replace(" ", "-") : deviceName;
    }

    /**
     * Parses with input_format and re-renders with output_format, both in the default locale.
     * Unlike the other date helpers, a ParseException reaches the caller. Example: "HH:mm:ss",
     * "14:30:00", "hh:mm a" gives "02:30 PM" in an English locale.
     */
    public static String TimeStampConverter(String input_format, String string_date, String output_format) throws ParseException {
        String result_string = null;
        SimpleDateFormat input_dateFormat = new SimpleDateFormat(input_format);
        SimpleDateFormat outputDateFormat = new SimpleDateFormat(output_format);
        Date date = input_dateFormat.parse(string_date);
        result_string = outputDateFormat.format(date);
        return result_string;


    }

    /**
     * Uppercases the first character and lowercases all the rest, so "sAMPLE" becomes "Sample". An
     * empty string is returned unchanged; a null argument throws.
     */
    public static String getFirstLetterCapital(String str) {
        if (str.length() > 0) {
            return str.substring(0, 1).toUpperCase() + str.substring(1).toLowerCase();
        }
        return str;
    }

    /**
     * Defaults to the month/day/year slash pattern that the app uses for display dates.
     */
    public static Date getFormattedDate(String value) {
        return getFormattedDate(value, "MM/dd/yyyy");
    }

    /**
     * Input is first normalised through TextUtils.getFormatText. The zero server date, "null",
     * "false", empty and unparseable values all fall back to the current date, so a caller can't
     * tell a real today from a missing value.
     */
    @SuppressLint("SimpleDateFormat")
    public static Date getFormattedDate(String value, String format) {

        SimpleDateFormat sdf = new SimpleDateFormat(format);
        value = TextUtils.getFormatText(value);
        if (value.equalsIgnoreCase(EMPTY_SERVER_DATE)) {
            return new Date();
        }

        try {
            value += "";
            // These placeholder strings skip parsing and fall through to the current-date return
            // at the end.
            if (value.equalsIgnoreCase("null") || value.equalsIgnoreCase("false")
                    || value.equalsIgnoreCase("")) {

            } else {
                return sdf.parse(value);
            }
        } catch (ParseException e) {
            Logger.logException(e);
        }
        return new Date();
    }

    /**
     * Converts a date string between two patterns: parsing uses a default-locale SimpleDateFormat
     * and output goes through android.text.format.DateFormat.format. Every "no date" form, the
     * strings "null" and "false", and parse failures all produce "". For example, format
     * "yyyy-MM-dd" with newFormat "MM/dd/yyyy" turns a server date into slash form.
     */
    @SuppressLint("SimpleDateFormat")
    public static String getFormattedDate(String format, String newFormat, String value) {


        SimpleDateFormat sdf = getFormat(format);
        value = TextUtils.getFormatText(value);
        if (value.isEmpty() || value.equalsIgnoreCase(EMPTY_SERVER_DATE)
                || value.equalsIgnoreCase(EMPTY_SERVER_DATETIME)
                || value.equalsIgnoreCase(EMPTY_SERVER_DATETIME_SS)) {
            return "";
        }
        try {
            value += "";
            if (value.equalsIgnoreCase("null") || value.equalsIgnoreCase("false")
                    || value.equalsIgnoreCase("")) {

            } else {
                Date curDate = sdf.parse(value);
                return (String) DateFormat.format(newFormat, curDate);
            }
        } catch (ParseException e) {
            Logger.logException(e);
        }
        return "";
    }

    /**
     * Same contract as the three-argument getFormattedDate, with two differences. The value is
     * used without TextUtils.getFormatText, so it must not be null, because isEmpty is called on
     * it directly. The output also comes from a default-locale SimpleDateFormat rather than
     * DateFormat.format.
     */
    @SuppressLint("SimpleDateFormat")
    public static String getSimpleFormattedDate(String format, String newFormat, String value) {

        SimpleDateFormat sdf = new SimpleDateFormat(format);

        if (value.isEmpty() || value.equalsIgnoreCase(EMPTY_SERVER_DATE)
                || value.equalsIgnoreCase(EMPTY_SERVER_DATETIME)
                || value.equalsIgnoreCase(EMPTY_SERVER_DATETIME_SS)) {
            return "";
        }

        try {
            value += "";
            if (value.equalsIgnoreCase("null") || value.equalsIgnoreCase("false")
                    || value.equalsIgnoreCase("")) {

            } else {
                Date curDate = sdf.parse(value);
                // The parsing formatter is replaced here, so only newFormat shapes the returned
                // text.
                sdf = getFormat(newFormat);
                return sdf.format(curDate);
            }
        } catch (ParseException e) {
            Logger.logException(e);
        }
        return "";
    }

    /**
     * To convert function format of a timestamp to a new timestamp format
     */
    public static String getTimeFormattedString(String timeStr,
                                                String newFormat) {
        // Input is expected as "yyyy-MM-dd HH:mm", except when the target is "MM/dd/yyyy", where a
        // date-only "yyyy-MM-dd" input is assumed. A value that doesn't match the chosen source
        // pattern is logged and yields "".
        String result = "";
        SimpleDateFormat sdfSource = getFormat("yyyy-MM-dd HH:mm");

        if (newFormat.equalsIgnoreCase("MM/dd/yyyy")) {
            sdfSource = getFormat("yyyy-MM-dd");
        }
        Date date;

        try {
            date = sdfSource.parse(timeStr);
            SimpleDateFormat sdfDestination = getFormat(newFormat);
            result = sdfDestination.format(date);

        } catch (ParseException e) {
            Logger.logException(e);
        }
        return result;
    }

    public static boolean isTimeAfter(String newPrintDate) {
        long currentTimeMillis = System.currentTimeMillis();
        Logger.log("Current Time Millis == " + currentTimeMillis);
        return false;
    }

    /**
     * The window token of the given view identifies which window's keyboard to close, so the view
     * has to be attached for this to act.
     */
    public static void hideKeyboardOfEditText(EditText editText, Context context) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * to hide keyboard from input screen
     */
    public static void hideKeyboard(View v, Context activity) {
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Reads the context from the view itself and returns quietly when there is none, unlike the
     * two overloads above, which take the context as a parameter.
     */
    @TargetApi(9)
    public static void hideKeyboard(EditText v) {
        Context context = v.getContext();
        if (context == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Parses "yyyy-MM-dd HH:mm" in the default time zone and returns epoch milliseconds. On
     * failure the result is 0, which callers see as the epoch start.
     */
    public static Long getTimeStampToMilli(String strDate) {
        Long timeInMilliseconds = 0l;
        SimpleDateFormat sdf = getFormat("yyyy-MM-dd HH:mm");
        Date mDate;
        try {
            mDate = sdf.parse(strDate);
            if (mDate != null)
                timeInMilliseconds = mDate.getTime();
        } catch (ParseException e) {
            Logger.logException(e);
        }
        return timeInMilliseconds;
    }

    /**
     * Convert from DP to PX for accurate screen resolution
     */
    public static int dpToPx(Context context, int dp) {
        // Adds 0.5 before truncating to round to the nearest pixel. At density 2.625, 3 dp is
        // 7.875 + 0.5 = 8.375, giving 8 px.
        return (int) ((dp * context.getResources().getDisplayMetrics().density) + 0.5);
    }

    /**
     * Convert from PX to DP to dp for accurate screen resolution
     */
    public static int pxToDp(Context context, int px) {
        // Same rounding in reverse: 100 px at density 2.625 is about 38.1, and adding 0.5 then
        // truncating gives 38 dp.
        return (int) ((px / context.getResources().getDisplayMetrics().density) + 0.5);
    }

    /**
     * Date-only variant of getTimeStampToMilli. Empty, "null" and "false" skip parsing and, like
     * parse failures, return 0.
     */
    public static Long getTimeToMilli(String strDate) {
        Long timeInMilliseconds = 0l;
        SimpleDateFormat sdf = getFormat("yyyy-MM-dd");
        Date mDate;
        try {
            strDate = strDate + "";
            if (strDate.length() == 0 || strDate.equalsIgnoreCase("null")
                    || strDate.equalsIgnoreCase("false")) {

            } else {
                mDate = sdf.parse(strDate);
                timeInMilliseconds = mDate.getTime();
            }
        } catch (ParseException e) {
            Logger.logException(e);
        }
        return timeInMilliseconds;
    }

    /**
     * Decodes an image from a content Uri in two passes. The first pass reads only the dimensions;
     * the second decodes with a power-of-two sample size so that the longer side ends up near
     * THUMBNAIL_SIZE. Returns null when the bounds can't be read; failures to open the Uri
     * propagate as exceptions.
     */
    public static Bitmap getThumbnail(Uri uri, Context act)
            throws FileNotFoundException, IOException {
        InputStream input = act.getContentResolver().openInputStream(uri);

        BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
        onlyBoundsOptions.inJustDecodeBounds = true;
        onlyBoundsOptions.inDither = true;// optional
        onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;// optional
        BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
        // The stream is closed here and reopened before the second decode, because the bounds pass
        // has already consumed it.
        input.close();

        // BitmapFactory reports -1 dimensions when the data can't be decoded as an image, and that
        // case is treated as no thumbnail.
        if ((onlyBoundsOptions.outWidth == -1)
                || (onlyBoundsOptions.outHeight == -1))
            return null;

        int originalSize = (onlyBoundsOptions.outHeight > onlyBoundsOptions.outWidth) ? onlyBoundsOptions.outHeight
                : onlyBoundsOptions.outWidth;

        // The integer division happens before widening to double. A 1600 px side gives 1600 / 500
        // = 3 and a ratio of 3.0; getPowerOfTwoForSampleRatio turns that into inSampleSize 2,
        // which decodes an 800 px side.
        double ratio = (originalSize > THUMBNAIL_SIZE) ? (originalSize / THUMBNAIL_SIZE)
                : 1.0;

        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inSampleSize = getPowerOfTwoForSampleRatio(ratio);
        bitmapOptions.inDither = true;// optional
        // ARGB_4444 stores two bytes per pixel, half of ARGB_8888, which shrinks the decoded
        // thumbnail further.
        bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_4444;// optional
        input = act.getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);
        input.close();
        return bitmap;
    }

    /**
     * Floors the ratio to a whole number and keeps its highest set bit: 3.0 gives 2, 5.0 gives 4,
     * and 8.0 gives 8. A ratio below 1 floors to 0, whose highest bit is 0, so the result is
     * clamped to 1, meaning no downsampling.
     */
    private static int getPowerOfTwoForSampleRatio(double ratio) {
        int k = Integer.highestOneBit((int) Math.floor(ratio));
        if (k == 0)
            return 1;
        else
            return k;
    }

    /**
     * Get true format for string that is passed
     *
     * @param value Input value of integer format
     * @return Value either same if greater than 9, else a '0' followed by number
     * #eg. 2 -> 02, 0-> 00 etc. are returned
     */
    public static String getNumberFormat(int value) {
        // Pads single digits with one leading zero (7 gives "07"); the date builders below use it
        // for month, day, hour and minute.
        if (value <= 9) {
            return "0" + value;
        }
        return value + "";
    }

    /**
     * When a message is given, the list's adapter is removed first so the list no longer shows old
     * rows, and then the shared empty TextView gets the text. An empty message only sets the text.
     * Errors while locating the list are ignored.
     */
    public static void setListViewEmptyViewText(AQuery aQuery, String message) {
        if (!message.isEmpty()) {
            try {
                ListView listView = aQuery.id(R.id.customListView).getListView();
                if (listView != null) {
                    listView.setAdapter(null);
                }
            } catch (Exception e) {
            }
        }
        TextView tvEmpty = aQuery.id(android.R.id.empty).getTextView();
        if (tvEmpty != null) {
            tvEmpty.setText(message);
        }
    }

    /**
     * Only the shared empty TextView's text changes; the expandable list and its adapter are left
     * untouched.
     */
    public static void setExpandableListViewEmptyViewText(AQuery aQuery, String message) {
        TextView tvEmpty = aQuery.id(android.R.id.empty).getTextView();
        if (tvEmpty != null) {
            tvEmpty.setText(message);
        }
    }

    public static ListView getListViewWithEmptyView(AQuery aQuery) {
        return aQuery.id(R.id.customListView).getListView();
    }

    public static ExpandableListView getExpandableListViewWithEmptyView(AQuery aQuery) {
        return aQuery.id(R.id.customExpandableLV).getExpandableListView();
    }

    /**
     * Wires the screen's RefreshLayout to its list: the footer is added, the list becomes the
     * child, the pull-to-refresh and load-more listeners are attached, and two color resources are
     * set for the spinner. Each call replaces the layout kept in mRefreshLayout. Both views must
     * exist under the AQuery root, since neither lookup is null-checked.
     */
    public static ListView getRefreshLayoutListView(AQuery aQuery, View footerView, SwipeRefreshLayout.OnRefreshListener listener, RefreshLayout.OnLoadListener onLoadListener) {
        mRefreshLayout = (RefreshLayout) aQuery.id(R.id.refreshLayout).getView();
        ListView listView = aQuery.id(R.id.customListView).getListView();
        listView.addFooterView(footerView);
        mRefreshLayout.setChildView(listView);
        mRefreshLayout.setOnRefreshListener(listener);
        mRefreshLayout.setOnLoadListener(onLoadListener);
        mRefreshLayout.setColorSchemeResources(R.color.colorGridDark, R.color.colorGridLight);
        return listView;
    }

    /**
     * Returns the layout stored by the latest getRefreshLayoutListView call, or null before any
     * such call.
     */
    public static RefreshLayout getRefreshLayout() {
        if (mRefreshLayout != null) {
            return mRefreshLayout;
        } else {
            return null;
        }
    }

    /**
     * Today in month/day/year with zero-padded month and day: month 3, day 9 gives "03/09/"
     * followed by the four-digit year.
     */
    public static String getCurrentDate() {
        Calendar calendar = Calendar.getInstance();
        int month = calendar.get(Calendar.MONTH) + 1;
        String monthString = getNumberFormat(month);
        int date = calendar.get(Calendar.DATE);
        String dateString = getNumberFormat(date);
        int year = calendar.get(Calendar.YEAR);
        return monthString + "/" + dateString + "/" + year;
    }

    /**
     * Shifts today by addDay days through Calendar.add, which rolls the month and year as needed.
     * Called with -1 on the first of a month, it yields the last day of the previous month, in
     * year-month-day form.
     */
    public static String getCustomDate(int addDay) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, addDay);
        int month = calendar.get(Calendar.MONTH) + 1;
        String monthString = getNumberFormat(month);
        int date = calendar.get(Calendar.DATE);
        String dateString = getNumberFormat(date);
        int year = calendar.get(Calendar.YEAR);
        return (year) + "-" + monthString + "-" + dateString;
    }

    /**
     * Same year-month-day form as getCustomDate(0), used for naming folders by date.
     */
    public static String getDateForDirectory() {
        Calendar calendar = Calendar.getInstance();
        int month = calendar.get(Calendar.MONTH) + 1;
        String monthString = getNumberFormat(month);
        int date = calendar.get(Calendar.DATE);
        String dateString = getNumberFormat(date);
        int year = calendar.get(Calendar.YEAR);
        return year + "-" + monthString + "-" + dateString;
    }

    /**
     * A LightingColorFilter with zero add multiplies each channel by the color, so white areas
     * take the color and black stays black. mutate() gives this drawable its own state, so other
     * uses of the same resource aren't tinted.
     */
    @SuppressWarnings({ "unused", "deprecation" })
    public static Drawable getColoredDrawable(Context context,
                                              int drawableResourceId, int color) {
        Drawable mDrawable = context.getResources().getDrawable(
                drawableResourceId);
        LightingColorFilter mFilter = new LightingColorFilter(color, 0);
        mDrawable.mutate().setColorFilter(mFilter);
        return mDrawable;
    }

    /**
     * Passes the URL through BaseService.getTimeZoneOffSet, opens it with HttpURLConnection's
     * default GET, and reads the whole body in 1024-char chunks using the platform default
     * charset. A malformed URL or an I/O error ends the read, and the caller gets whatever was
     * collected, possibly nothing. The connection is disconnected in finally whenever one was
     * opened.
     */
    public static StringBuilder callServiceWithHttpConnection(String timeZoneUrl) {
        StringBuilder chars = new StringBuilder();
        HttpURLConnection connection = null;
        try {
            timeZoneUrl = BaseService.getTimeZoneOffSet(timeZoneUrl);
            Logger.log("callServiceWithHttpConnection :: " + timeZoneUrl);
            URL url = new URL(timeZoneUrl);
            connection = (HttpURLConnection) url.openConnection();
            InputStreamReader in = new InputStreamReader(connection.getInputStream());
            int chunk = 1024;
            char[] input = new char[chunk];
            int charsRead = 0;
            while ((charsRead = in.read(input)) != -1) {
                chars.append(input, 0, charsRead);
            }
        } catch (MalformedURLException e) {
        } catch (IOException e) {
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return chars;
    }

    /**
     * Both arguments must be "year-month-day" with numeric parts; fewer than three parts, or a
     * part that isn't a number, throws. The age is the year difference, less one when the birthday
     * hasn't come yet this year. For example, born month 8 day 15 and today month 8 day 10, with
     * years 34 apart, gives 33. A birth year not earlier than the current year gives 0.
     */
    public static int getAge(String patientDob, String mCurrentDate) {
        int patientAge;
        String dob[] = patientDob.split("-");
        String currentDate[] = mCurrentDate.split("-");
        int patientYear = Integer.parseInt(dob[0]);
        int patientMonth = Integer.parseInt(dob[1]);
        int patientDay = Integer.parseInt(dob[2]);
        int currentYear = Integer.parseInt(currentDate[0]);
        int currentMonth = Integer.parseInt(currentDate[1]);
        int currentDay = Integer.parseInt(currentDate[2]);
        if (patientYear < currentYear) {
            patientAge = currentYear - patientYear;
            if (patientMonth > currentMonth) {
                patientAge--;
            } else if (patientMonth == currentMonth) {
                if (patientDay > currentDay) {
                    patientAge--;
                }
            }
        } else {
            patientAge = 0;
        }
        return patientAge;
    }

    /**
     * Today's slash date followed by a 12-hour time. The hour is not zero-padded, so hour 0 shows
     * as "12:05 AM", 9 as "9:05 AM", 12 as "12:05 PM" and 13 as "1:05 PM". Minutes are always two
     * digits.
     */
    public static String getCurrentDateTime() {
        Calendar calendar = Calendar.getInstance();
        int minute = calendar.get(Calendar.MINUTE);
        String am_pm;
        String minuteText;
        if (minute < 10) {
            minuteText = "0" + minute;
        } else {
            minuteText = "" + minute;
        }
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        if (hour == 0) {
            am_pm = "12:" + minuteText + " AM";
        } else if (hour < 12) {
            am_pm = "" + hour + ":" + minuteText + " AM";
        } else if (hour == 12) {
            am_pm = "12:" + minuteText + " PM";
        } else {
            am_pm = "" + (hour - 12) + ":" + minuteText + " PM";
        }

        Logger.log("Selected Time :::" + am_pm);
        int month = calendar.get(Calendar.MONTH) + 1;
        String monthString = getNumberFormat(month);
        int date = calendar.get(Calendar.DATE);
        String dateString = getNumberFormat(date);
        int year = calendar.get(Calendar.YEAR);
        return monthString + "/" + dateString + "/" + year + " " + am_pm;
    }

    /**
     * Current local time as "yyyy-MM-dd HH:mm" with every field zero-padded, which is the form
     * getTimeStampToMilli parses.
     */
    public static String getDateTimeInServerFormat() {
        Calendar calendar = Calendar.getInstance();
        int month = calendar.get(Calendar.MONTH) + 1;
        String monthString = getNumberFormat(month);
        int date = calendar.get(Calendar.DATE);
        String dateString = getNumberFormat(date);
        int year = calendar.get(Calendar.YEAR);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        String hourString = getNumberFormat(hour);
        String minuteString = getNumberFormat(minute);
        return year + "-" + monthString + "-" + dateString + " " + hourString + ":" + minuteString;
    }

    /**
     * Converts "HH:mm:ss" to "hh:mm aa" in the default locale, so "13:05:00" becomes "01:05 PM".
     * Some locales print the marker as "a.m." or "p.m.", and the replacements normalise those to
     * AM and PM. Any failure returns "".
     */
    public static String convert12HourFormat(String stTime) {
        String hours = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
            SimpleDateFormat outputFormat = new SimpleDateFormat("hh:mm aa");
            Date date = sdf.parse(stTime);
            System.out.println(outputFormat.format(date));
            hours = outputFormat.format(date);
            hours = hours.replace("a.m.", "AM");
            hours = hours.replace("p.m.", "PM");
        } catch (Exception e) {
            Logger.logException(e);
        }
        return hours;
    }

    /**
     * Expects "dd-MM-yyyy HH:mm". Now is formatted and reparsed with the same pattern to drop
     * seconds, so the comparison works per minute and a time within the current minute is not
     * past. A parse failure returns false.
     */
    public static boolean isPastDateAndTime(String strDate) {
        boolean before = false;
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm");
        try {
            Date givenDate = sdf.parse(strDate);
            Date currentDate = sdf.parse(sdf.format(new Date()));
            before = givenDate.before(currentDate);
        } catch (ParseException e) {
            Logger.logException(e);
        }
        return before;
    }

    /*
     *  ***************************************************************************************************************************************************
     *  ***************************************************************************************************************************************************
     *   Change Textview border and set text color
     *  ***************************************************************************************************************************************************
     *  ***************************************************************************************************************************************************
     */
    public static void changeTextViewBorder(TextView textView, String backgroundColor, int textColor) {
        // Builds a rounded background with a 1 px black stroke. backgroundColor must be a string
        // that Color.parseColor accepts, such as "#RRGGBB"; otherwise an IllegalArgumentException
        // is thrown.
        GradientDrawable ed = new GradientDrawable();
        ed.setColor(Color.parseColor(backgroundColor));
        ed.setCornerRadius(5);
        ed.setStroke(1, Color.BLACK);
        textView.setBackgroundDrawable(ed);
        textView.setTextColor(textColor);
    }

    /**
     * Like changeTextViewBorder, but with a larger corner radius, a 2 px stroke in strokeColor,
     * and 10 px side padding that replaces any earlier padding.
     */
    public static void setCustomTextView(TextView textView, String backgroundColor, final int textColor, final int strokeColor) {
        GradientDrawable ed = new GradientDrawable();
        ed.setColor(Color.parseColor(backgroundColor));
        ed.setCornerRadius(10);
        ed.setStroke(2, strokeColor);
        textView.setBackgroundDrawable(ed);
        textView.setTextColor(textColor);
        textView.setPadding(10, 0, 10, 0);
    }

    /**
     * Parses strDate with the given pattern into epoch milliseconds. Empty, "null", "false" and
     * unparseable inputs return 0.
     */
    public static Long getDateTimeToMilli(String strDate, String format) {
        Long timeInMilliseconds = 0l;
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date mDate;
        try {
            strDate += "";
            if (strDate.length() == 0 || strDate.equalsIgnoreCase("null")
                    || strDate.equalsIgnoreCase("false")) {

            } else {
                mDate = sdf.parse(strDate);
                timeInMilliseconds = mDate.getTime();
            }
        } catch (ParseException e) {
            Logger.logException(e);
        }
        return timeInMilliseconds;
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // Settings.Secure.ANDROID_ID returns the unique DeviceID
        // for example: 89b0edfedfi89ub856b7684876n7m
    }

    /**
     * Loads the platform fade-in animation; unlike the no-argument overload, it does not dim back
     * down.
     */
    public static Animation getBlinkAnimation(Context context) {
        Animation a = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
        return a;
    }

    /**
     * Fades from full to 70% opacity over 100 ms, then repeats once in reverse, so the view dims
     * and returns to full opacity in about 200 ms.
     */
    public static AlphaAnimation getBlinkAnimation() {
        AlphaAnimation blinkAnimation = new AlphaAnimation(1f, 0.7f);
        blinkAnimation.setDuration(100);
        blinkAnimation.setInterpolator(new LinearInterpolator());
        blinkAnimation.setRepeatCount(1);
        blinkAnimation.setRepeatMode(Animation.REVERSE);
        return blinkAnimation;
    }

    //check for tablet and phones screen size
    public static boolean isTablet(Context mContext) {
        // Screen size classes are ordered, so LARGE and XLARGE both count as a tablet, while
        // NORMAL and SMALL don't.
        return (mContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Selects the first item whose toString contains match as a case-sensitive substring, not an
     * exact match. With no match, position 0 is selected.
     */
    public static void setSpinnerSelection(Spinner spinnerSelection, String match) {
        int position = 0;
        for (int i = 0; i < spinnerSelection.getCount(); i++) {
            if (spinnerSelection.getItemAtPosition(i).toString().contains(match)) {
                position = i;
                break;
            }
        }
        spinnerSelection.setSelection(position);
    }

    public static void popupSpecificFragment(FragmentActivity mActivity, String string) {
        // Get the fragment manager - and parent fragment manager for fragment
        // nesting
        FragmentManager mFragmentManager = mActivity.getSupportFragmentManager();
        // Scans from the bottom entry (index 0) upward and pops the first entry named string
        // together with everything above it. With no match, nothing is popped.
        for (int i = 0; i < mFragmentManager.getBackStackEntryCount(); i++) {
            if (string.equals(mFragmentManager.getBackStackEntryAt(i).getName())) {
                mFragmentManager.popBackStack(mFragmentManager.getBackStackEntryAt(i).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                break;
            }
        }

    }

    /**
     * Pops entries from the top down until the entry named string is on top, and never examines or
     * pops index 0. With entries A, B, C, D and string "B", D and then C are popped, leaving B on
     * top; with no match only A remains. Fewer than two entries leaves the stack alone.
     */
    public static void popupUntilPassingFragment(FragmentActivity mActivity, String string) {
        if (mActivity == null) return;
        // Get the fragment manager - and parent fragment manager for fragment
        // nesting
        FragmentManager mFragmentManager = mActivity.getSupportFragmentManager();

        if (mFragmentManager != null) {
            int backCount = mFragmentManager.getBackStackEntryCount();

            if (backCount > 1) {
                // Walking downward keeps each index valid, because every pop removes only the top
                // entry, whose index was just visited.
                for (int i = backCount - 1; i > 0; i--) {
                    String backStackName = mFragmentManager.getBackStackEntryAt(i).getName();
                    if (string.equals(backStackName)) {
                        break;
                    } else {
                        performPopBack(mActivity, mFragmentManager, backStackName);
                    }
                }
            } else {
                Logger.log("popupUntilPassingFragment :: entry count ::" + backCount);
            }
        } else {
            Logger.log("popupUntilPassingFragment :: else fm null");
        }

    }

    /**
     * Removes the fragment tagged with the entry's name, if there is one, then pops synchronously
     * so the caller's next loop step sees the shortened stack. Nothing happens while the activity
     * is finishing, and exceptions are logged.
     */
    private static void performPopBack(FragmentActivity mActivity, FragmentManager mFragmentManager, String backStackName) {
        try {
            if (!mActivity.isFinishing()) {
                FragmentTransaction tr = mFragmentManager
                        .beginTransaction();
                Fragment fr = mFragmentManager
                        .findFragmentByTag(backStackName);
                if (tr != null && fr != null) {
                    tr.remove(fr);
                    tr.commit();
                }
                mFragmentManager.popBackStackImmediate();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * True only when there are at least two entries and the top entry's name equals string,
     * ignoring case; a single-entry stack always gives false.
     */
    public static boolean isFragOnTop(FragmentActivity mActivity, String string) {
        if (mActivity == null) return false;
        // Get the fragment manager - and parent fragment manager for fragment
        // nesting
        if (mActivity.isFinishing()) {
            return false;
        }
        FragmentManager manager = mActivity
                .getSupportFragmentManager();
        if (manager != null) {
            int backCount = manager.getBackStackEntryCount();

            if (backCount > 1) {
                int newBack = backCount - 1;
                FragmentManager.BackStackEntry fragment = manager
                        .getBackStackEntryAt(newBack);
                if (string.equalsIgnoreCase(fragment.getName())) {
                    return true;
                }

            }
        }
        return false;
    }

    public static boolean isEmailValid(String email) {
        boolean isValid = false;

        String expression = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        CharSequence inputStr = email;

        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);
        if (matcher.find()) {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Trims the input, then applies the platform email pattern. A null email throws inside the try
     * and yields false.
     */
    public static boolean isValidMail(String email) {
        try {
            email = email.trim();
            return Patterns.EMAIL_ADDRESS.matcher(email).matches();
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * Sizes the list to show every row without scrolling: each row is measured with unbounded
     * specs, the heights are summed, and one divider is added between each pair of rows. Three 40
     * px rows with 2 px dividers give 120 + 2 × 2 = 124 px. Without an adapter, the height is left
     * unchanged.
     */
    public static void updateListViewHeight(ListView lvSelectedFilterItems) {

        ListAdapter adapter = lvSelectedFilterItems.getAdapter();
        if (adapter == null) {
            return;
        }

        int totalHeight = 0;
        int items = adapter.getCount();
        for (int i = 0; i < items; i++) {
            View view = adapter.getView(i, null, lvSelectedFilterItems);
            view.setLayoutParams(new ViewGroup.LayoutParams(0, 0));

            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = lvSelectedFilterItems.getLayoutParams();
        params.height = totalHeight
                + (lvSelectedFilterItems.getDividerHeight() * (items - 1));
        lvSelectedFilterItems.setLayoutParams(params);
    }

    /**
     * Reads the EXIF orientation of the file at picturePath and rotates imageBitmap by 90, 180 or
     * 270 degrees to match. Other orientations, flips included, return the input unchanged, as
     * does a file whose EXIF can't be read. A rotation that runs out of memory returns null.
     */
    public static Bitmap getPortraitImage(Bitmap imageBitmap, String picturePath) {
        Bitmap rotatedBitmap = null;
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(picturePath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotatedBitmap = rotateImage(imageBitmap, 90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotatedBitmap = rotateImage(imageBitmap, 180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotatedBitmap = rotateImage(imageBitmap, 270);
                    break;
                default:
                    rotatedBitmap = imageBitmap;
            }
        } catch (IOException e) {
            Logger.logException(e);
            rotatedBitmap = imageBitmap;
        }
        return rotatedBitmap;
    }

    /**
     * Creates a new, filtered bitmap through a rotation matrix; for 90 and 270 degrees the result
     * has width and height swapped. An OutOfMemoryError is caught, and null is returned.
     */
    private static Bitmap rotateImage(Bitmap source, float angle) {
        Bitmap retVal = null;
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        try {
            retVal = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return retVal;
    }

    /**
     * To show dialog when chaap patient is not connected and when uses click to Actions/Vitals/Medicine modules
     */
    public static void showConnectDialog(final FragmentActivity mContext) {
        // A full-screen, title-less theme is used, and the black background at alpha 180 of 255
        // dims whatever is behind the dialog's content.
        final Dialog dialog = new Dialog(mContext, android.R.style.Theme_Black_NoTitleBar);

        // Now that the dialog is full screen, make background transparent
        ColorDrawable cd = new ColorDrawable(Color.BLACK);
        cd.setAlpha(180);
        dialog.getWindow().setBackgroundDrawable(cd);
        dialog.setContentView(R.layout.dialog_connect);
        TextView dialogMessage = (TextView) dialog.findViewById(R.id.dialogMessage);
        TextView tvCancel = (TextView) dialog.findViewById(R.id.tvCancel);
        // Cancel closes the dialog; tapping the message closes it and opens ConnectFragment
        // through BaseActivity.replaceFragment.
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                dialog.cancel();
            }
        });
        dialogMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                BaseActivity.replaceFragment(mContext, ConnectFragment.newInstance());
            }
        });
        dialog.show();
    }

    /**
     * Adds Constants.NEW_LINE only after non-empty text, so text built line by line never starts
     * with a blank line.
     */
    public static String appendNewLine(String strSoFar) {
        return strSoFar + (strSoFar.length() > 0 ? Constants.NEW_LINE : "");
    }

    /**
     * Update selection domain type for demo environment
     */
    public static void toggleServerConfigsByUser(String userName) {
        // Only live builds switch; the two default accounts are pointed at the staging URLs, and
        // any other account is moved off staging, where a default account may have left it.
        if (!BuildUtil.isLive()) {
            return;
        }
        if (TextUtils.areTwoStringEqual(WebSchemeUtil.DEFAULT_USER, userName)
                || TextUtils.areTwoStringEqual(WebSchemeUtil.DEFAULT_CHAAP_USER, userName)) {
            DocToMeApplication.prefs.setBaseUrl(WebSchemeUtil.getUrl("api-staging"));
            DocToMeApplication.prefs.setForgetPasswordBaseUrl(WebSchemeUtil.getUrl("ehr-staging"));
        } else if (DocToMeApplication.prefs.getBaseUrl().equals(WebSchemeUtil.getUrl("api-staging"))) {
            DocToMeApplication.prefs.setBaseUrl(WebSchemeUtil.getUrl("api"));
            DocToMeApplication.prefs.setForgetPasswordBaseUrl(WebSchemeUtil.getUrl("ehr"));
        }
    }

    /**
     * On live builds, the default user is pointed at the staging URLs; anyone else is switched to
     * the production URLs only when the stored API URL is empty or lacks "api". Non-live builds
     * set the dev2 URLs only when nothing is stored yet, so a URL chosen earlier is kept.
     */
    public static void toggleServerConfigurations(Context context) {

        String mBaseUrl = DocToMeApplication.prefs.getBaseUrl();
        String mForgetPasswordBaseUrl = DocToMeApplication.prefs.getForgetPasswordBaseUrl();

        if (BuildUtil.isLive()) {
            if (AppData.getInstance().isDefaultUser()) {
                DocToMeApplication.prefs.setBaseUrl(WebSchemeUtil.getUrl("api-staging"));
                DocToMeApplication.prefs.setForgetPasswordBaseUrl(WebSchemeUtil.getUrl("ehr-staging"));

            } else if (mBaseUrl.isEmpty() || !mBaseUrl.contains("api")) {
                DocToMeApplication.prefs.setBaseUrl(WebSchemeUtil.getUrl("api"));
                DocToMeApplication.prefs.setForgetPasswordBaseUrl(WebSchemeUtil.getUrl("ehr"));
            }
        } else {
            if (mBaseUrl.isEmpty()) {
                DocToMeApplication.prefs.setBaseUrl(WebSchemeUtil.getUrl("api-dev2"));
                DocToMeApplication.prefs.setForgetPasswordBaseUrl(WebSchemeUtil.getUrl("ehr-dev2"));
            }
        }
    }

    /**
     * Builds the current time as "yyyy-MM-dd HH:mm" and round-trips it through
     * getTimeFormattedString with the same pattern. The result therefore matches
     * getDateTimeInServerFormat unless parsing fails, in which case it is "".
     */
    public static String getTimeForSavingLog() {
        Calendar calendar = Calendar.getInstance();

        int month = calendar.get(Calendar.MONTH) + 1;
        String monthString = getNumberFormat(month);
        int date = calendar.get(Calendar.DATE);
        String dateString = getNumberFormat(date);
        int year = calendar.get(Calendar.YEAR);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        String hourString = getNumberFormat(hour);
        String minuteString = getNumberFormat(minute);
        String currentDate = year + "-" + monthString + "-" + dateString + " " + hourString + ":" + minuteString;
        String newDate = getTimeFormattedString(currentDate, "yyyy-MM-dd HH:mm");

        return newDate;
    }

    //Set the floating label view
    public static EditText getFloatingLabelView(AQuery mAq, int editTextId, String hintText, boolean isEnabled) {
        // Configures the FloatLabel's inner EditText for a single line of plain text, left-aligned
        // and vertically centred. IME_FLAG_NO_EXTRACT_UI stops landscape keyboards from opening a
        // full-screen editor. The field's enabled state comes from isEnabled.
        FloatLabel floatLabel = (FloatLabel) mAq.id(editTextId).getView();
        floatLabel.setLabel(hintText);
        EditText editText = floatLabel.getEditText();
        editText.setGravity(Gravity.LEFT | Gravity.CENTER);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        editText.setMaxLines(1);
        editText.setSingleLine(true);
        editText.setEnabled(isEnabled);
        return editText;
    }

    /**
     * Sets the label, the caller's input type and a 14 sp text size, since setTextSize with a
     * plain float uses scaled pixels.
     */
    public static EditText getFloatingLabelView(AQuery mAq, int editTextId, String hintText,
                                                int inputType) {
        FloatLabel floatLabel = (FloatLabel) mAq.id(editTextId).getView();
        floatLabel.setLabel(hintText);
        EditText editText = floatLabel.getEditText();
        editText.setInputType(inputType);
        editText.setTextSize(14);
        return editText;
    }

    /**
     * Numeric keyboard that also allows a decimal point, with 14 sp text.
     */
    public static EditText getDecimalFloatingLabel(AQuery mAq, int editTextId, String hintText) {
        FloatLabel floatLabel = (FloatLabel) mAq.id(editTextId).getView();
        floatLabel.setLabel(hintText);
        EditText editText = floatLabel.getEditText();
        editText.setInputType(InputType.TYPE_CLASS_NUMBER
                | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        editText.setTextSize(14);
        return editText;
    }

    /**
     * Each run of letters becomes one capitalised word, and everything else is copied as is.
     * "hELLO wORLD-foo" gives "Hello World-Foo", and "abc1def" gives "Abc1Def". Input is
     * normalised through TextUtils.getFormatText, and an empty result is returned at once.
     */
    public static String capitalizeFirstLetterOfEachWord(String inputString) {
        StringBuffer sBuffer = new StringBuffer();
        inputString = TextUtils.getFormatText(inputString);
        if (inputString.isEmpty()) {
            return inputString;
        }
        Pattern regEx
                = Pattern.compile("([a-z])([a-z]*)", Pattern.CASE_INSENSITIVE);
        Matcher m = regEx.matcher(inputString);

        while (m.find()) {

            m.appendReplacement(
                    sBuffer, m.group(1).toUpperCase()
                            + m.group(2).toLowerCase());

        }
        return m.appendTail(sBuffer).toString();
    }

    /**
     * drawable is a resource id placed at the end (right) of the field; passing 0 clears that
     * position.
     */
    public static EditText getFloatingLabelView(AQuery mAq, int editTextId, String hintText,
                                                int inputType, int drawable) {
        FloatLabel floatLabel = (FloatLabel) mAq.id(editTextId).getView();
        floatLabel.setLabel(hintText);
        EditText editText = floatLabel.getEditText();
        editText.setInputType(inputType);
        editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawable, 0);
        return editText;
    }

    /**
     * Multi-line comment field: top-left gravity, up to five lines, and a text size taken from
     * ViewScaler as a percentage of screen height.
     */
    public static EditText getFloatingLabelCommentsView(AQuery mAq, int editTextId, String hintText) {
        FloatLabel floatLabel = (FloatLabel) mAq.id(editTextId).getView();
        floatLabel.setLabel(hintText);
        EditText editText = floatLabel.getEditText();
        editText.setGravity(Gravity.TOP | Gravity.LEFT);
        editText.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        editText.setMaxLines(5);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ViewScaler.getDpFromPercentageOfHeight(3.0f));
        editText.setSingleLine(false);
        return editText;
    }

    /**
     * Masks the text with dots and leaves the input type as the layout defined it.
     */
    public static EditText getPasswordFloatingLabelView(AQuery mAq, int editTextId, String hintText) {
        FloatLabel floatLabel = (FloatLabel) mAq.id(editTextId).getView();
        floatLabel.setLabel(hintText);
        EditText editText = floatLabel.getEditText();
        editText.setTransformationMethod(PasswordTransformationMethod
                .getInstance());
        return editText;
    }

    /**
     * Switches between showing and masking the text, then moves the cursor to the end of any
     * existing text so typing continues after it.
     */
    public static EditText transformPasswordField(EditText etField, boolean toDisplay) {
        if (toDisplay) {
            etField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            etField.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        String mPassword = etField.getText().toString();
        if (!mPassword.isEmpty() && mPassword.length() > 0) {
            etField.setSelection(mPassword.length());
        }
        return etField;
    }

    /**
     * Get time zone in format of Minutes
     */
    public static String getTimeZone() {
        // The offset includes daylight saving at the current instant. Dividing by -60000 flips the
        // sign: UTC+5:30 gives 19800000 / -60000 = -330, and UTC-5 gives 300.
        Calendar cal = Calendar.getInstance();
        TimeZone tz = TimeZone.getDefault();
        int timeZone = tz.getOffset(cal.getTimeInMillis()) / MINUS_ONE_MINUTE_MILLIS;
        return String.valueOf(timeZone);
    }

    /**
     * Get current logged in user as Patient or Caregiver
     *
     * @return Patient or Caregiver
     */
    public static String getUserType() {
        // A role is chosen only when both the account flag and the selected-user flag agree, with
        // patient checked first; otherwise "N/A" is returned.
        if (DocToMeApplication.prefs.getIsPatient() && DocToMeApplication.prefs.isSelectedUserPatient()) {
            return "Patient";
        } else if (DocToMeApplication.prefs.getIsCaregiver() && DocToMeApplication.prefs.isSelectedUserCareGiver()) {
            return "Caregiver";
        } else {
            return "N/A";
        }
    }

    /**
     * Maps a tracker key, compared ignoring case but otherwise spelled exactly as listed, to its
     * list icon. Unknown keys return 0, which is not a valid resource id.
     */
    public static int getRelevantTrackerIcon(String mSelectedTracker) {
        if (mSelectedTracker.equalsIgnoreCase("blood_pressure")) {
            return R.drawable.list_blood_pressure;
        } else if (mSelectedTracker.equalsIgnoreCase("blood_oxygen")) {
            return R.drawable.list_blood_oxygen;
        } else if (mSelectedTracker.equalsIgnoreCase("cholestrol")) {
            return R.drawable.list_cholesterol_icon;
        } else if (mSelectedTracker.equalsIgnoreCase("glucose")) {
            return R.drawable.list_glucose_icon;
        } else if (mSelectedTracker.equalsIgnoreCase("heart_rate")) {
            return R.drawable.list_heart_rate_icon;
        } else if (mSelectedTracker.equalsIgnoreCase("sleep")) {
            return R.drawable.list_sleep_icon;
        } else if (mSelectedTracker.equalsIgnoreCase("body_temperature")) {
            return R.drawable.list_temp_icon;
        } else if (mSelectedTracker.equalsIgnoreCase("water")) {
            return R.drawable.list_water_icon;
        } else if (mSelectedTracker.equalsIgnoreCase("weight")) {
            return R.drawable.list_weight_icon;
        } else if (mSelectedTracker.equalsIgnoreCase("respiratory_rate")) {
            return R.drawable.list_respiration_rate;
        }
        return 0;
    }

    public static boolean isPinCodeSet() {
        // The stored flag counts as set only when it equals "1", ignoring case.
        return DocToMeApplication.prefs.getPinCodeSet().equalsIgnoreCase("1");
    }

    /**
     * Check if the time is future time
     * @param time time for validation
     * @param dateFormat pattern of the date
     * @return true if the date+time is future date+time from current date+time
     */
    public static boolean isFutureTime(String time, String dateFormat) {
        // Both times are read with dateFormat. Now is formatted and reparsed, which drops any
        // field the pattern lacks, so with "HH:mm" only the time of day is compared, and the same
        // minute is not future. Any failure gives false.
        boolean isFutureTime = false;
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat);
            Date setTime = simpleDateFormat.parse(time);
            Date currentTime = simpleDateFormat.parse(simpleDateFormat.format(new Date()));
            if (setTime.getTime() > currentTime.getTime()) isFutureTime = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isFutureTime;
    }

    /**
     * Current instant in UTC as "MM/dd/yyyy HH:mm", independent of the device's time zone.
     */
    public static String getUTCDateTimeAsString() {
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String utcTime = sdf.format(new Date());
        return utcTime;
    }

    public static AudioManager getAudioManager(Context context) {
        AudioManager mAudioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        return mAudioManager;
    }

    //For converting scale logic to Roman number
    public static String convertToRoman(int value) {

        // Greedy conversion over descending values, where a count of 4 for a unit is written as
        // that unit followed by the next larger symbol. 14 gives "X" and then four ones as "IV",
        // so "XIV"; 40 gives "XL" and 400 gives "CD". Index 0 has no larger symbol, so 4000 gives
        // "MMMM", and 0 gives "".
        final String[] ROMAN = new String[]{"M", "CM", "D", "C", "XC", "L",
                "X", "IX", "V", "I"};
        final int[] DECIMAL = new int[]{1000, 900, 500, 100, 90, 50, 10, 9, 5, 1};

        String roman = "";
        for (int i = 0; i < DECIMAL.length; i++) {
            int number = value / DECIMAL[i];
            // Repetition works by building number NUL characters and replacing each one with the
            // symbol, so 3 hundreds give "CCC".
            if (number != 0) {
                if (i > 0 && number == 4)
                    roman += ROMAN[i] + ROMAN[i - 1];
                else
                    roman += new String(new char[number]).replace("\0", ROMAN[i]);
                value %= DECIMAL[i];
            }
        }
        return roman;
    }

    /**
     * Null or empty gives 0, but other non-numeric text throws NumberFormatException, unlike
     * getIntegerValue and getDoubleValue, which log the error and return 0.
     */
    public static float getFloatValue(String value) {
        if (value != null && !value.isEmpty()) {
            return Float.parseFloat(value);
        }
        return 0;
    }

    /**
     * get commaseparated string from arraylist of strings
     */
    public static String getCommaSeparatedArray(ArrayList<String> values) {
        // An element is prefixed with a comma only once something has been joined, so ["a", "b"]
        // gives "a,b", ["", "x"] gives "x", and ["a", "", "b"] gives "a,,b".
        int size = values.size();
        String joinedValues = "";
        for (int counter = 0; counter < size; counter++) {
            if (joinedValues.isEmpty()) {
                joinedValues = values.get(counter);
            } else {
                joinedValues = joinedValues + "," + values.get(counter);
            }
        }
        return joinedValues;
    }

    /**
     * Parses result with pattern and returns a relative phrase such as "5 minutes ago", at no
     * finer than one-second resolution. A parse failure leaves 0, so the span is then measured
     * from the epoch start.
     */
    public static String getCustomMilliSeconds(String result, String pattern) {
        long timeInMilliseconds = 0l;
        SimpleDateFormat sdf = getFormat(pattern);
        Date date;
        try {
            date = sdf.parse(result);
            if (date != null) {
                timeInMilliseconds = date.getTime();
            }
        } catch (ParseException e1) {
            Logger.logException(e1);
        }

        CharSequence relavitveTime = DateUtils
                .getRelativeTimeSpanString(
                        timeInMilliseconds, System.currentTimeMillis(),
                        1000);
        return relavitveTime.toString();
    }

    /**
     * Get the simple date format with the Default locale
     */
    private static SimpleDateFormat getFormat(String mPattern) {
        // A fresh default-locale formatter per call, so no SimpleDateFormat instance is shared
        // between callers or threads.
        return new SimpleDateFormat(mPattern,
                Locale.getDefault());
    }

    public static NotificationManager getNotificationManager(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return manager;
    }

    public static void setDbCredentials(Context mContext) {
    }

    public static int getNotificationIcon() {
        return R.drawable.ic_notification;
    }

    /**
     * The year comes from the calendar at call time; the catch falls back to a fixed year.
     */
    public static String getRightsReservedText() {
        String company = "";
        try {
            company = "© " + Calendar.getInstance().get(
                    Calendar.YEAR);
        } catch (Exception e) {
            Logger.logException(e);
            company = "© 2017";
        }
        company += " Example Health Inc. All rights reserved.";
        return company;
    }

    /**
     * Only text matching the platform web URL pattern is opened; other text shows a toast.
     * Failures to start the activity, such as when no app handles the intent, are logged.
     */
    public static void openLinkIntoBrowser(FragmentActivity mActivity, String data) {
        try {
            if (Patterns.WEB_URL.matcher(data).matches()) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(data));
                mActivity.startActivity(browserIntent);
            } else {
                BaseFragment.showToast(mActivity, "Please provide a valid link. ");
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public static void setNavigationMode(FragmentActivity activity, int navigationMode) {
    }

    /**
     * Lowercased app label; isNotPatApp compares against it ignoring case.
     */
    public static String getAppName(Context context) {
        return context.getString(R.string.app_name).toLowerCase();
    }
    /**
     * Colours the whole input with summary_text_color and, for required fields, appends " *" in
     * red; the result serves as a floating hint.
     */
    public static SpannableStringBuilder getSpannedString(Context context,String input, boolean isRequired) {
        SpannableStringBuilder strBuilder = new SpannableStringBuilder();
        SpannableString coloredInput = new SpannableString(input);
        coloredInput.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.summary_text_color)), 0,  input.length(), 0);
        strBuilder.append(coloredInput);

        if(isRequired) {
            SpannableString requiredStar = new SpannableString(" *");
            requiredStar.setSpan(new ForegroundColorSpan(Color.RED), 0, 2, 0);
            strBuilder.append(requiredStar);
        }
        return strBuilder;
    }
    public static SpannableStringBuilder getSpannedColorString(Context context,String input, int color) {
        SpannableStringBuilder strBuilder = new SpannableStringBuilder();
        SpannableString coloredInput = new SpannableString(input);
        coloredInput.setSpan(new ForegroundColorSpan(color), 0,  input.length(), 0);
        strBuilder.append(coloredInput);
        return strBuilder;
    }
    /**
     * Strips every non-digit after normalising, so "(12) 34-56" gives "123456".
     */
    public static String getPlanPhoneNumber(String phone) {
        phone = TextUtils.getFormatText(phone);
        return phone.replaceAll("\\D+", "");
    }

    /**
     * Finds the FloatLabeledEditText by layoutId, sets a coloured hint, and configures its
     * etFloating child as a single line at the shared input text size. A positive maxLength
     * installs a length limit that replaces all filters; 0 or less adds none. Returns null when
     * mAq is null, so the typed variants below check for null before changing the input type.
     */
    public static EditText getFloatingLabelInput(AQuery mAq, String strHint, int layoutId, int maxLength, boolean isRequired) {
        EditText mEditText = null;
        if (mAq != null) {
            //Init the view and the attributes
            FloatLabeledEditText floatLabeledEditText = (FloatLabeledEditText) mAq.id(layoutId).getView();
            floatLabeledEditText.setHint(getSpannedString(mAq.getContext(), strHint, isRequired));
            mEditText = (EditText) floatLabeledEditText.findViewById(R.id.etFloating);
            mEditText.setSingleLine(true);
            mEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, TextUtils.getInputTextSize());
            if (maxLength > 0) {
                mEditText = setInputTextLength(mEditText, maxLength);
            }
            mEditText.setMaxLines(1);

        }
        return mEditText;
    }

    /**
     * setFilters replaces every existing filter, so any filter set earlier on the field is
     * dropped.
     */
    public static EditText setInputTextLength(EditText mEditText, int maxLength) {
        mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        return mEditText;
    }

    public static void setHintColor(AQuery mAq, int layoutId, int color) {
        if (mAq != null) {
            FloatLabeledEditText floatLabeledEditText = (FloatLabeledEditText) mAq.id(layoutId).getView();
            floatLabeledEditText.setHintColor(color);
        }
    }

    /**
     * Read-only display field: the hint is drawn in the accent colour with no required star, the
     * field is disabled, and the text is sized through ViewScaler from screen height.
     */
    public static EditText getInputFieldForDemographics(AQuery mAq, String strHint, int layoutId, int maxLength, boolean isRequired) {
        EditText mEditText = null;
        if (mAq != null) {
            //Init the view and the attributes
            FloatLabeledEditText floatLabeledEditText = (FloatLabeledEditText) mAq.id(layoutId).getView();

            floatLabeledEditText.setHint(getSpannedColorString(mAq.getContext(), strHint, ContextCompat.getColor(mAq.getContext(), R.color.colorAccent)));
            mEditText = (EditText) floatLabeledEditText.findViewById(R.id.etFloating);

            mEditText.setSingleLine(true);
            mEditText.setEnabled(false);
            mEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, ViewScaler.getDpFromPercentageOfHeight(2.4f));
            if (maxLength > 0) {
                mEditText = setInputTextLength(mEditText, maxLength);
            }
            mEditText.setMaxLines(1);
        }
        return mEditText;
    }

    public static EditText getPasswordFloatingInput(AQuery mAq, String strHint, int layoutId, int maxLength, boolean isRequired) {
        EditText mEditText = getFloatingLabelInput(mAq, strHint, layoutId, maxLength, isRequired);
        if (mEditText != null) {
            mEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        }
        return mEditText;
    }

    /**
     * The year, month and day digits run straight into hour and minute, giving eight digits
     * followed by "HH:mm" with no separator.
     */
    public static String getTimeAsString() {
        SimpleDateFormat mFormat = TextUtils.getSimpleDateFormat("yyyyMMddHH:mm");
        return mFormat.format(new Date());
    }

    /**
     * Joins with commas only the values that TextUtils.isValidValues accepts; a null or empty
     * argument list gives "".
     */
    public static String concatString(String... objects) {
        String strTemp = "";
        if (objects == null || objects.length == 0) {
            return strTemp;
        }

        for (String val : objects) {
            if (TextUtils.isValidValues(val)) {
                if (TextUtils.isValidValues(strTemp)) {
                    strTemp = strTemp + "," + val;
                } else {
                    strTemp = val;
                }
            }
        }
        return strTemp;
    }

    public static EditText getDecimalNumberFloatingInput(AQuery mAq, String strHint, int layoutId, int maxLength, boolean isRequired) {
        EditText mEditText = getFloatingLabelInput(mAq, strHint, layoutId, maxLength, isRequired);
        if (mEditText != null) {
            mEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }
        return mEditText;
    }

    public static EditText getNumberFloatingInput(AQuery mAq, String strHint, int layoutId, int maxLength, boolean isRequired) {
        EditText mEditText = getFloatingLabelInput(mAq, strHint, layoutId, maxLength, isRequired);
        if (mEditText != null) {
            mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        return mEditText;
    }


    /**
     * Builds today's slash date and reformats it into outputFormat through the three-argument
     * getFormattedDate.
     */
    public static String getCurrentDateWithFormat(String outputFormat) {
        return getFormattedDate("MM/dd/yyyy", outputFormat, getCurrentDate(true));
    }

    /**
     * Today with zero-padded month and day, as "MM/dd/yyyy" when isSlashDate is set and
     * "yyyy-MM-dd" otherwise.
     */
    @SuppressLint("SimpleDateFormat")
    public static String getCurrentDate(boolean isSlashDate) {
        Calendar calendar = Calendar.getInstance();


        int month = calendar.get(Calendar.MONTH) + 1;
        String monthString = getNumberFormat(month);
        int date = calendar.get(Calendar.DATE);
        String dateString = getNumberFormat(date);
        int year = calendar.get(Calendar.YEAR);

        String dateTime;
        if (isSlashDate) {
            dateTime = monthString + "/" + dateString + "/" + year;
        } else {
            dateTime = year + "-" + monthString + "-" + dateString;
        }
        return dateTime;
    }

    /**
     * The input first goes through TextUtils.getValidText, and only the uppercase markers are
     * lowered.
     */
    public static String makeAmPmSmall(String editText) {
        editText = TextUtils.getValidText(editText);
        editText = editText.replace("AM", "am");
        editText = editText.replace("PM", "pm");
        return editText;
    }

    /**
     * Same logic as isFragOnTop: at least two entries are needed, and the top entry's name is
     * compared ignoring case.
     */
    public static boolean isFragmentOnTop(FragmentActivity mActivity, String string) {
        if (mActivity == null) return false;
        // Get the fragment manager - and parent fragment manager for fragment
        // nesting
        if (mActivity.isFinishing()) {
            return false;
        }
        FragmentManager manager = mActivity
                .getSupportFragmentManager();
        if (manager != null) {
            int backCount = manager.getBackStackEntryCount();

            if (backCount > 1) {
                int newBack = backCount - 1;
                FragmentManager.BackStackEntry fragment = manager
                        .getBackStackEntryAt(newBack);
                if (string.equalsIgnoreCase(fragment.getName())) {
                    return true;
                }

            }
        }
        return false;
    }
    public static Drawable getAppLogo(FragmentActivity activity) {
        return getDrawable(activity, R.drawable.ic_app_logo);
    }
    public static Drawable getDrawable(FragmentActivity activity, int resId) {
        ViewScaler scaler = new ViewScaler(activity);
        return scaler.getDrawable(resId, (short) 1);
    }
    /**
     * Set the world wide present copyright text
     */
    public static void setRightReserve(AQuery mAq) {
        mAq.id(R.id.tvRights).text(Util.getRightsReservedText());
    }
    public static String getDbCredential() {
        return mDbCredentials;
    }
    public static boolean isNotPatApp(Context context) {
        return !Util.getAppName(context).equalsIgnoreCase("ethizo Patient");
    }
    public static EditText getPhoneFloatingInput(AQuery mAq, String strHint, int layoutId, int maxLength, boolean isRequired) {
        EditText mEditText = getFloatingLabelInput(mAq, strHint, layoutId, maxLength, isRequired);
        if (mEditText != null) {
            mEditText.setInputType(InputType.TYPE_CLASS_PHONE);
        }
        return mEditText;
    }
    /**
     * Set the edittext disable
     */
    public static void setOnClickForDisabledViews(AQuery mAq, int layoutId, final View.OnClickListener listener) {
        // The wrapper is made non-clickable and the listener goes on the inner EditText, which
        // receives the taps for fields whose typing has been disabled.
        if (mAq == null) return;
        FloatLabeledEditText floatLabeledEditText = (FloatLabeledEditText) mAq.id(layoutId).getView();
        floatLabeledEditText.setClickable(false);
        floatLabeledEditText.getEditText().setOnClickListener(listener);
    }

    /**
     * Mark the field as disabled
     */
    public static EditText getDisableFloatingInput(AQuery mAq, String strHint, int layoutId, boolean isRequired, DateCrossListener listener, boolean isFutureToday) {
        // maxLength 0 means no length filter. The field is made non-typing but stays clickable,
        // and the clear icon is wired in date mode only for optional fields when isFutureToday is
        // set.
        EditText mEditText = getFloatingLabelInput(mAq, strHint, layoutId, 0, isRequired);
        ImageView mCrossImage = getCrossImage(mAq, layoutId);
        mEditText = markDisableEditText(mEditText);
        if (!isRequired && isFutureToday) {
            setCrossImageForEditText(mEditText, mCrossImage, listener, false);
        }
        return mEditText;
    }

    public static ImageView getCrossImage(AQuery aq, int layoutId) {
        if (aq != null) {
            FloatLabeledEditText floatLabeledEditText = (FloatLabeledEditText) aq.id(layoutId).getView();
            return (ImageView) floatLabeledEditText.findViewById(R.id.imgDateCross);
        }
        return null;
    }

    /**
     * A null key listener stops typing, and making the field non-focusable keeps the keyboard
     * away. Keeping it clickable lets click listeners, such as those that open pickers, still
     * fire.
     */
    public static EditText markDisableEditText(EditText mEditText) {
        if (mEditText != null) {
            mEditText.setKeyListener(null);
            mEditText.setFocusable(false);
            mEditText.setClickable(true);
        }
        return mEditText;
    }

    /**
     * Clicking the icon empties the field, which runs the watcher below and hides the icon, and
     * then notifies listener.crossClicked.
     */
    public static void setCrossImageForEditText(final EditText mEditText, final ImageView mCrossImage, final DateCrossListener listener, final boolean isForTime) {
        if (mEditText == null || mCrossImage == null) {
            return;
        }
        mCrossImage.setOnClickListener(v -> {
            mEditText.setText("");
            if (listener != null) {
                listener.crossClicked();
            }
        });
        mEditText.addTextChangedListener(new InputTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Only the text before the first space is checked. In time mode any text shows the
                // icon; in date mode the icon shows only for a token that contains "/" and parses
                // as MM/dd/yyyy. Otherwise the icon's visibility is left as it was.
                if (s.length() > 0) {
                    String strTime = s.toString().split(" ")[0];
                    String strDate = strTime + "";
                    strDate = isForTime ? strDate : (strDate.contains("/") ? Util.getFormattedDate("MM/dd/yyyy", "MM/dd/yyyy", strDate) : "");
                    if (!strDate.isEmpty()) {
                        mCrossImage.setVisibility(View.VISIBLE);
                    }
                } else {
                    mCrossImage.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Mark enable of disble
     */
    public static void setEditTextEnabled(AQuery mAq, int layoutId, String strHint, boolean isRequired, boolean isEnabled) {
        // Enables or disables the inner EditText and repaints the hint with
        // getSpannedStringForEnable to match.
        if (mAq != null) {
            FloatLabeledEditText floatLabeledEditText = (FloatLabeledEditText) mAq.id(layoutId).getView();
            markEnableOrDisableEditText(floatLabeledEditText.getEditText(), isEnabled);
            if (floatLabeledEditText != null) {
                floatLabeledEditText.setHint(getSpannedStringForEnable(mAq.getContext(), strHint, isRequired, isEnabled));
            }
        }
    }

    /**
     * Same as the overload above, then replaces the field's text with strText.
     */
    public static void setEditTextEnabled(AQuery mAq, int layoutId, String strHint, boolean isRequired, boolean isEnabled, String strText) {
        if (mAq != null) {
            FloatLabeledEditText floatLabeledEditText = (FloatLabeledEditText) mAq.id(layoutId).getView();
            markEnableOrDisableEditText(floatLabeledEditText.getEditText(), isEnabled);
            if (floatLabeledEditText != null) {
                floatLabeledEditText.setHint(getSpannedStringForEnable(mAq.getContext(), strHint, isRequired, isEnabled));
            }
            floatLabeledEditText.getEditText().setText("" + strText);
        }
    }

    public static EditText markEnableOrDisableEditText(EditText mEditText, boolean isEnabled) {
        if (mEditText != null) {
            mEditText.setEnabled(isEnabled);
        }
        return mEditText;
    }

    public static SpannableStringBuilder getSpannedStringForEnable(Context context, String strInput, boolean isRequired, boolean isEnabled) {
        return getSpannedStringForEnable(context, strInput, isRequired, isEnabled, R.color.summary_text_color);
    }

    /**
     * When enabled, the hint uses colorId, plus a red " *" if required. When disabled, it uses
     * disable_auto_complete_color with no star, even for required fields.
     */
    public static SpannableStringBuilder getSpannedStringForEnable(Context context, String strInput, boolean isRequired, boolean isEnabled, int colorId) {
        SpannableStringBuilder strBuilder = new SpannableStringBuilder();
        SpannableString coloredInput = new SpannableString(strInput);
        if (isEnabled) {
            coloredInput.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, colorId)), 0, strInput.length(), 0);
            strBuilder.append(coloredInput);

            if (isRequired) {
                SpannableString requiredStar = new SpannableString(" *");
                requiredStar.setSpan(new ForegroundColorSpan(Color.RED), 0, 2, 0);
                strBuilder.append(requiredStar);
            }
        } else {
            coloredInput.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.disable_auto_complete_color)), 0, strInput.length(), 0);
            strBuilder.append(coloredInput);
        }
        return strBuilder;
    }
    /**
     * Each element is serialised with the app's Gson and parsed back as a JSONObject. An element
     * that doesn't serialise to a JSON object makes the JSONObject constructor throw
     * JSONException.
     */
    public static JSONArray getJsonArrayForList(List<?> listObj) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        Gson gson = GsonUtil.getGson();
        for (Object obj : listObj) {
            JSONObject object = new JSONObject(gson.toJson(obj));
            jsonArray.put(object);
        }
        return jsonArray;
    }
    public static JSONObject getJsonForObj(Object obj) throws JSONException {
        Gson gson;
        gson = GsonUtil.getGson();
        return new JSONObject(gson.toJson(obj));
    }
    /**
     * A missing AQuery, a missing view, or no empty TextView inside that view each make the call
     * do nothing.
     */
    public static void setRecyclerViewEmptyViewText(AQuery mAq, int rylViewId, String message) {
        if (mAq == null) return;
        View view = mAq.id(rylViewId).getView();
        if (view == null) return;
        TextView tvEmpty = (TextView) view.findViewById(android.R.id.empty);
        if (tvEmpty == null) return;
        tvEmpty.setText(message);
    }
    /**
     * Null, empty and non-integer input all give 0, and parse errors are logged.
     */
    public static int getIntegerValue(String value) {
        int intVal = 0;
        if (value != null && !value.isEmpty()) {
            try {
                intVal = Integer.parseInt(value);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        return intVal;
    }
    /**
     * Build the url for the clinical summary of the Document
     */
    public static String getClinicalSummary(String documentId, String documentCategoryId) {
        // Urls.clinicalSummary is a format string filled, in order, with the user token, pid,
        // document id and category id; the result then goes through BaseService.getTimeZoneOffSet.
        String apiPath = Urls.clinicalSummary();
        String requestURL = String.format(apiPath, AppData.getUserToken(), AppData.getPid(), documentId, documentCategoryId);
        return BaseService.getTimeZoneOffSet(requestURL);
    }

    public static Spanned getLinkStyleText(String text) {
        // text is placed inside the markup as is, so any tags or entities in it are parsed as HTML
        // too.
        return TextUtils.fromHtml("<font color='#0000EE'><u>" + text + "</u></font>");
    }
    public static int convertIntToDp(FragmentActivity mActivity, int dpValue) {
        // Converts dp to px through applyDimension, truncating instead of rounding, so the result
        // can be one pixel below dpToPx: 3 dp at density 2.625 gives 7 here and 8 there.
        int px = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dpValue,
                mActivity.getResources().getDisplayMetrics());
        return px;
    }
    public static boolean isValidFile(File file) {
        return (file != null && file.exists() && file.canRead());
    }
    public static void putDirKey(Bundle bundle, String dirKey) {
        bundle.putString("direction_key", dirKey);
    }
    public static double getDoubleValue(String value) {
        double doubleVal = 0;
        if (TextUtils.isValidValues(value)) {
            try {
                doubleVal = Double.parseDouble(value);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        return doubleVal;
    }
    /**
     * A RecyclerView or ListView is captured into one tall bitmap and printed; any other view type
     * is ignored.
     */
    public static void invokePrintFListing(View mView) {
        if (mView instanceof RecyclerView) {
            Bitmap recycleBitmap = getScreenshotFromRecyclerView((RecyclerView) mView);
            printAsBitmap(recycleBitmap);
        } else if (mView instanceof ListView) {
            Bitmap listBitmap = getWholeListViewItemsToBitmap((ListView) mView);
            printAsBitmap(listBitmap);
        }
    }

    /**
     * Print view as bitmap
     */
    public static void invokePrintFListView(ListView view) {
        Bitmap listBitmap = getWholeListViewItemsToBitmap(view);
        printAsBitmap(listBitmap);
    }


    public static void printAsBitmap(Bitmap bitmap) {
        // Uses the static MainActivity instance as the context, so printing needs that activity to
        // exist. The image is scaled to fit the page under the job name "layout.png".
        PrintHelper photoPrinter = new PrintHelper(MainActivity.sMainInstance);
        photoPrinter.setScaleMode(PrintHelper.SCALE_MODE_FIT);
        photoPrinter.printBitmap("layout.png", bitmap);
    }

    /**
     * Writes the bitmap as a PNG into a file called filename in the cache directory; PNG is
     * lossless, so the quality argument of 0 has no effect. I/O errors are rethrown as unchecked
     * exceptions.
     */
    private File getFileFromBitmap(Context context, String filename, Bitmap bitmap) {
        File root = new File(context.getCacheDir(), filename);
        try {
            root.createNewFile();
        } catch (IOException e1) {
            throw new RuntimeException(e1);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, bytes);
        byte[] bitmapData = bytes.toByteArray();

        FileOutputStream fos;
        try {
            fos = new FileOutputStream(root);
            fos.write(bitmapData);
            fos.flush();
            fos.close();

        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return root;
    }

    /**
     * get the screenshot of recycleview class
     *
     * @param view recycleview that is passed to take a screenshot
     * @return return the bitmap of the recycleview
     */
    public static Bitmap getScreenshotFromRecyclerView(RecyclerView view) {
        // Binds every adapter position into a new view holder, lays it out at the RecyclerView's
        // width with free height, keeps its drawing cache, and sums the heights for one tall
        // bitmap. Items of 100, 150 and 80 px give a 330 px bitmap, drawn at y = 0, 100 and 250.
        // Without an adapter, null is returned.
        RecyclerView.Adapter adapter = view.getAdapter();
        Bitmap bigBitmap = null;
        if (adapter != null) {
            int size = adapter.getItemCount();

            int height = 0;
            Paint paint = new Paint();
            int iHeight = 0;

            // The cache capacity is set to one eighth of the maximum heap, expressed in kilobytes.
            final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

            // Cache
            final int cacheSize = maxMemory / 8;
            LruCache<String, Bitmap> bitmaCache = new LruCache<>(cacheSize);

            for (int i = 0; i < size; i++) {
                RecyclerView.ViewHolder holder = adapter.createViewHolder(view, adapter.getItemViewType(i));
                adapter.onBindViewHolder(holder, i);
                holder.itemView.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                holder.itemView.layout(0, 0, holder.itemView.getMeasuredWidth(),
                        holder.itemView.getMeasuredHeight());
                holder.itemView.setDrawingCacheEnabled(true);
                holder.itemView.buildDrawingCache();
                Bitmap drawingCache = holder.itemView.getDrawingCache();
                if (drawingCache != null) {

                    bitmaCache.put(String.valueOf(i), drawingCache);
                }
                height += holder.itemView.getMeasuredHeight();
            }

            bigBitmap = Bitmap.createBitmap(view.getMeasuredWidth(), height, Bitmap.Config.ARGB_8888);
            Canvas bigCanvas = new Canvas(bigBitmap);
            bigCanvas.drawColor(Color.WHITE);

            // Positions missing from the cache are skipped without advancing the offset, and the
            // white fill keeps any leftover space at the bottom blank. Each piece is recycled once
            // it has been drawn.
            for (int i = 0; i < size; i++) {
                Bitmap bitmap = bitmaCache.get(String.valueOf(i));
                if (bitmap == null) continue;
                bigCanvas.drawBitmap(bitmap, 0f, iHeight, paint);
                iHeight += bitmap.getHeight();
                bitmap.recycle();
            }
        }
        return bigBitmap;
    }
    /**
     * Get a screenshot of a listview
     */
    public static Bitmap getWholeListViewItemsToBitmap(ListView mListView) {
        // Same approach as the RecyclerView capture, but rows come from ListAdapter.getView
        // without a convert view. An adapter must be set, and each row's drawing cache is recycled
        // after being copied onto the result.
        ListAdapter adapter = mListView.getAdapter();
        int itemscount = adapter.getCount();
        int allitemsheight = 0;
        List<Bitmap> bmps = new ArrayList<Bitmap>();
        for (int i = 0; i < itemscount; i++) {
            View childView = adapter.getView(i, null, mListView);
            childView.measure(View.MeasureSpec.makeMeasureSpec(mListView.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            childView.layout(0, 0, childView.getMeasuredWidth(), childView.getMeasuredHeight());
            childView.setDrawingCacheEnabled(true);
            childView.buildDrawingCache();
            bmps.add(childView.getDrawingCache());
            allitemsheight += childView.getMeasuredHeight();
        }

        Bitmap bigBitmap = Bitmap.createBitmap(mListView.getMeasuredWidth(), allitemsheight, Bitmap.Config.ARGB_8888);
        Canvas bigCanvas = new Canvas(bigBitmap);
        int iHeight = 0;
        Paint paint = new Paint();
        for (int i = 0; i < bmps.size(); i++) {
            Bitmap bmp = bmps.get(i);
            bigCanvas.drawBitmap(bmp, 0f, iHeight, paint);
            iHeight += bmp.getHeight();
            bmp.recycle();
        }
        return bigBitmap;
    }
    public static void setCaregiverIndication(AQuery mAq, int textViewId) {
        // Caregiver accounts get a group icon at the end of the text view; for other accounts
        // nothing is changed, so an icon set earlier stays.
        if (DocToMeApplication.prefs.getIsCaregiver()) {
            mAq.id(textViewId).getTextView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_group_people, 0);
        }
    }
    /**
     * Check is activity Instance is from Education screen
     */
    public static boolean isFromEducation(String mDirection) {
        // Compares ignoring case against DIRECTION_EDUCATION.
        return TextUtils.areTwoStringEqualIgnoreCase(mDirection, DIRECTION_EDUCATION);
    }
    /**
     * Get the currency floating input for the input with $ prefix.
     */
    public static CurrencyEditText getCurrencyFloatingInput(AQuery mAq, String strHint, int layoutId, int maxLength, boolean isRequired) {
        // Like getFloatingLabelInput, except that the etFloating child must be a CurrencyEditText.
        // Each call assigns a new id from InputUtil.sFieldsIdCount, so several copies of the same
        // layout don't share one child id, which Android uses to save and restore view state.
        CurrencyEditText mEditText = null;
        if (mAq != null) {
            //Init the view and the attributes
            FloatLabeledEditText floatLabeledEditText = (FloatLabeledEditText) mAq.id(layoutId).getView();
            floatLabeledEditText.setHint(getSpannedString(mAq.getContext(), strHint, isRequired));

            //in response we are manually copying id from xml to an id of edittext
            mEditText = (CurrencyEditText) floatLabeledEditText.findViewById(R.id.etFloating);
            if (mEditText != null) {
                mEditText.setId(++InputUtil.sFieldsIdCount);
                mEditText.setSingleLine(true);
                mEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, TextUtils.getInputTextSize());
                if (maxLength > 0) {
                    setInputTextLength(mEditText, maxLength);
                }
                mEditText.setMaxLines(1);
            }
        }
        return mEditText;
    }
    /**
     * To get the edit text which is accepting only comments
     */
    public static EditText getFloatingLabelCommentInput(AQuery mAq, String strHint, int layoutId, boolean isRequired) {
        // The hint is built as in getFloatingLabelInput, and setEditText then turns the child into
        // a multi-line comment field in non-grid mode.
        EditText mEditText = null;
        if (mAq != null) {

            //Init the view and the attributes
            FloatLabeledEditText floatLabeledEditText = (FloatLabeledEditText) mAq.id(layoutId).getView();
            floatLabeledEditText.setHint(getSpannedString(mAq.getContext(), strHint, isRequired));

            mEditText = (EditText) floatLabeledEditText.findViewById(R.id.etFloating);


            setEditText(mEditText, false);
        }
        return mEditText;
    }

    /**
     * Gives the field a new id as above, makes it multi-line with up to five lines, and caps it at
     * 255 characters. Outside grids, a touch listener stops the parent from intercepting events
     * until the finger lifts, so the field can scroll its own text inside a scrolling parent. In
     * grid mode, handleTouchFocusListener is called with EDITTEXT, which returns at once, so no
     * touch listener is attached.
     */
    public static void setEditText(EditText mEditText, boolean isForGrid) {
        if (mEditText != null) {
            mEditText.setId(++InputUtil.sFieldsIdCount);
            //other attributes
            mEditText.setGravity(Gravity.START | Gravity.TOP);
            mEditText.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            mEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, TextUtils.getInputTextSize());
            mEditText.setSingleLine(false);
            mEditText = Util.setInputTextLength(mEditText, 255);
            mEditText.setMaxLines(5);
            if (isForGrid) {
                handleTouchFocusListener(mEditText, UiType.EDITTEXT);
            } else {
                mEditText.setOnTouchListener((v, event) -> {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    return false;
                });
            }
        }
    }

    /**
     * AUTO_COMPELETE and EDITTEXT return without any changes. For other types, a touch makes the
     * view focusable and stops the parent from intercepting until the finger lifts, and gaining
     * focus clears focusable again, so the view takes focus only from a direct touch.
     */
    public static void handleTouchFocusListener(View view, UiType uiType) {
        if (uiType == UiType.AUTO_COMPELETE) {
            return;
        }
        if (uiType == UiType.EDITTEXT)
            return;
        view.setOnTouchListener((v, event) -> {
            v.getParent().requestDisallowInterceptTouchEvent(false);
            v.getParent().requestDisallowInterceptTouchEvent(true);
            if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                v.getParent().requestDisallowInterceptTouchEvent(false);
            }
            v.setFocusable(true);
            v.setFocusableInTouchMode(true);
            return false;
        });
        view.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                v.setFocusable(false);
            }
        });
    }
    /**
     * Set email floating input
     */
    public static EditText getEmailFloatingInput(AQuery mAq, String strHint, int layoutId, int maxLength, boolean isRequired) {
        EditText mEditText = getFloatingLabelInput(mAq, strHint, layoutId, maxLength, isRequired);
        setEditTextForEmail(mEditText);
        return mEditText;
    }

    /**
     * Set edittext for email id
     */
    public static void setEditTextForEmail(EditText mEditText) {
        // The email-address input variation lets keyboards offer the layout suited to typing
        // addresses.
        if (mEditText != null) {
            mEditText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }
    }

    /**
     * Replace AM , PM with C_AM and C_PM respectively
     */
    public static String updateForAMPM(String mTime) {
        // Swaps the Constants.AM and Constants.PM markers for their C_ counterparts, each only
        // when present.
        if (mTime.contains(Constants.AM)) {
            mTime = mTime.replace(Constants.AM, Constants.C_AM);
        }
        if (mTime.contains(Constants.PM)) {
            mTime = mTime.replace(Constants.PM, Constants.C_PM);
        }
        return mTime;
    }


    /**
     * Replaces all filters with DecimalValueFilter followed by a length limit; decimalDigit caps
     * the total number of characters, not the digits after the point.
     */
    public static EditText getDecimalFilter(EditText et, int decimalDigit) {
        InputFilter.LengthFilter length = new InputFilter.LengthFilter(decimalDigit);
        et.setFilters(new InputFilter[]{new DecimalValueFilter(), length});
        return et;
    }
    /**
     * Get value with $ in starting and 2 digit format!
     */
    public static String getCurrencyFormat(String value) {
        // Invalid input is treated as "0". The US-English currency format gives a "$" prefix,
        // grouping and two decimals, so "12.5" becomes "$12.50" and "1234" becomes "$1,234.00".
        // Errors fall back to "$0.00".
        value = !TextUtils.isValidValues(value) ? "0" : value;
        try {
            return DecimalFormat.getCurrencyInstance(new Locale("en", "US")).format(TextUtils.getDoubleValue(value));
        } catch (Exception e) {
            Logger.logException(e);
        }
        return "$0.00";
    }
    /**
     * 1 to 12 give three-letter English month names; any other index returns "".
     */
    public static String getRelativeMonth(int index) {

        String mMonth = "";
        switch (index) {

            case 1:
                mMonth = "Jan";
                break;
            case 2:
                mMonth = "Feb";
                break;
            case 3:
                mMonth = "Mar";
                break;
            case 4:
                mMonth = "Apr";
                break;
            case 5:
                mMonth = "May";
                break;
            case 6:
                mMonth = "Jun";
                break;
            case 7:
                mMonth = "Jul";
                break;
            case 8:
                mMonth = "Aug";
                break;
            case 9:
                mMonth = "Sep";
                break;
            case 10:
                mMonth = "Oct";
                break;
            case 11:
                mMonth = "Nov";
                break;
            case 12:
                mMonth = "Dec";
                break;
        }

        return mMonth;
    }
    }
