/*
 * Static helpers and a shared singleton for the vitals screens. They map vital type enums to API
 * keys and back, drop deleted readings, and reformat or convert values: decimal trimming, inches
 * to feet or centimetres, temperature, and splitting blood pressure. They also build row views in
 * code. setVitalsLayoutFromModel drives rendering: it clears a holder's container, then for each
 * section calls addHeaderInLayout and addDataRow, which turns each ItemVitalModel into HTML
 * through getDoubleValueDecimal, getTextWithColor and getColorForValue. The instance methods load
 * settings and vitals lists through VitalsService, keeping one pending listener per load in a
 * field that the string-named callback fires once and then clears. Results land in the
 * VitalsMetaModel and VitalsListModel singletons, so a load must finish before those are read.
 */
package org.lanvalio.chaaps.fragments.Vitals.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONObject;
import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.fragments.Vitals.adapter.VitalsRowViewHolder;
import org.lanvalio.chaaps.fragments.Vitals.enums.VitalsTypeEnum;
import org.lanvalio.chaaps.fragments.Vitals.models.BloodPressureVitalModel;
import org.lanvalio.chaaps.fragments.Vitals.models.ItemVitalModel;
import org.lanvalio.chaaps.fragments.Vitals.models.VitalsListItemModel;
import org.lanvalio.chaaps.fragments.Vitals.models.VitalsListModel;
import org.lanvalio.chaaps.fragments.Vitals.models.VitalsMetaModel;
import org.lanvalio.chaaps.fragments.Vitals.services.VitalsService;
import org.lanvalio.chaaps.listeners.LoadApiListener;
import org.lanvalio.chaaps.listeners.OnDoneListener;
import org.lanvalio.chaaps.listeners.OnLoadDataListener;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.util.AppData;
import org.lanvalio.chaaps.util.DateTimeUtil;
import org.lanvalio.chaaps.util.DialogUtil;
import org.lanvalio.chaaps.util.ListUtil;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Urls;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.volley.ServiceUtil;

public class VitalsUtil {

    /**
     * Type keys sent to the API; getVitalTypeKey and getVitalTypeFromKey map VitalsTypeEnum to and
     * from the first three.
     */
    public static final String VITAL_TYPE = "vital";
    public static final String OFFICE_TEST_TYPE = "office_test";
    public static final String PROVIDER_NOTE_TYPE = "provider_note";
    public static final String VITAL_ITEM_PROVIDER_NOTE = "provider_note";

    public static final String VENT = "Vent";
    public static final String OXY_MASK = "Oxygen Mask";
    public static final String TRACH_MASK = "Trach Mask";
    public static final String NASAL_CANULA = "Nasal Cannula";
    public static final String HEAD_CIRCUMFERENCE = "Head circumference";

    public static final String ALL_VITAL_TYPE = "all";
    public static final String PULSE = "pulse";
    public static final String RESPIRATION = "respiration";
    public static final String OXY_SAT = "oxygen_saturation";
    public static final String OXY_CONC = "oxygen_concentration";

    public static final String HEIGHT = "height";
    public static final String WEIGHT = "weight";
    public static final String WAIST = "waist";
    public static final String BLOOD_SUGAR = "blood_suagr";
    public static final String ESTIMATED_WEIGHT_GAIN = "estimated_weight_gain";
    public static final String RECOMMENDED_WEIGHT_GAIN = "recommended_weight_gain";
    public static final String PRE_PREGNANCY_WEIGHT = "prepregnancy_weight";
    public static final String BODY_TEMP = "body_temperature";
    public static final String BLOOD_PRESSURE = "blood_pressure";

    public static final String STATURE = "Stature";
    private static final String LENGTH = "Length";
    public static final String WEIGHT_FOR_STATURE = "Weight/Stature";
    public static final String WEIGHT_FOR_LENGTH = "Weight/Length";
    public static final String BMI = "BMI";

    private static final String HIDDEND_SEGS = "0-6,0-36,6-24";
    public static final String BIRTH_TO_2 = "0-24";
    public static final String BIRTH_TO_5 = "0-60";
    public static final String TWO_TO_20 = "24-240";
    public static final String TWO_TO_5 = "24-60";

    public static final String OXY_PF = "oxygen_peak_flow";
    public static final String DELETE_FLAG = "1";
    public static final String KEY_CDC = "cdc";
    public static final String KEY_WHO = "who";
    public static final String KEY_ALL = "all";
    public static final String LB = "lb";

    /**
     * Input bounds are kept as strings, the form that validateValueWithRule and
     * getFormattedErrorMessage take.
     */
    public static final String HEIGHT_FT_IN_MAX = "11.9";
    public static final String HEIGHT_FT_IN_MIN = "1";

    public static final String WEIGHT_LBS_MAX = "999";
    public static final String WEIGHT_OZ_MAX = "15.9";
    public static final String WEIGHT_LBS_MIN = "1";
    public static final String WEIGHT_OZ_MIN = "1";

    public static final String DIRECTION_CHART = "FROM_GROWTH_CHART";
    public static final String DIRECTION_CS_MESSAGE = "direction_cs_message";
    public static final String DIRECTION_ENC_DASHBOARD = "direction_enc_dashboard";
    public static final String DIRECTION_PROVIDER_NOTE_ADD = "direction_provider_note_add";

    public static final String VITAL_TYPE_KEY = "vital_type_key";

    public static final String PERCENT_MAX = "100";
    public static final String PERCENT_MIN = "1";

    /**
     * Color keys matched case-insensitively by getColorForValue; any other key, normal included,
     * keeps the default text color.
     */
    private static final String COLOR_LOW_KEY = "low";
    private static final String COLOR_HIGH_KEY = "high";
    private static final String COLOR_NORMAL_KEY = "normal";

    /**
     * Pending listener for loadVitalData, fired and cleared by getVitalsCallBack only on a valid
     * response code.
     */
    private OnLoadDataListener mOnLoadDataListener;
    public static String mVitalRuleUrl = "";
    public static String mVitalMetaUrl = "";
    /**
     * Created on the first getInstance call and then shared, so every caller sees the same
     * listener fields.
     */
    private static VitalsUtil _instance;

    private OnDoneListener mOnDoneListener;
    private OnDoneListener mOnWeiHeiPercListener;
    private OnDoneListener mOnBmiPercListener;
    private LoadApiListener mOnLoadRuleData;
    /**
     * Pending listener for loadVitalsSettings; a second load started before the callback returns
     * replaces it, and only the latest listener is notified.
     */
    private LoadApiListener mOnLoadSettingListener;

    public boolean updateList;

    public static VitalsUtil getInstance() {
        if (_instance == null) {
            _instance = new VitalsUtil();
        }
        return _instance;
    }

    /**
     * @param type Gets the type
     * @return Gets the type key as API needs
     */
    public static String getVitalTypeKey(VitalsTypeEnum type) {
        // Returns an empty string for null or for any enum value other than the three handled.
        if (isTypeVitals(type)) {
            return VITAL_TYPE;
        } else if (isTypeOfficeTests(type)) {
            return OFFICE_TEST_TYPE;
        } else if (isTypeProviderNote(type)) {
            return PROVIDER_NOTE_TYPE;
        } else {
            return "";
        }
    }

    /**
     * Builds a new list holding only non-null readings not marked deleted; when
     * ListUtil.isValidList rejects the input, the result is an empty list rather than null.
     */
    public static ArrayList<BloodPressureVitalModel> filterBpData(ArrayList<BloodPressureVitalModel> listData) {

        ArrayList<BloodPressureVitalModel> listAfterFilter = new ArrayList<>();
        if (ListUtil.isValidList(listData)) {
            for (BloodPressureVitalModel vitalBp : listData) {
                if (vitalBp != null && !vitalBp.isBpDeleted()) {
                    listAfterFilter.add(vitalBp);
                }
            }
        }
        return listAfterFilter;
    }

    /**
     * Same filtering as filterBpData, using isDeleted on each ItemVitalModel.
     */
    public static ArrayList<ItemVitalModel> filterItemVitalData(ArrayList<ItemVitalModel> listData) {

        ArrayList<ItemVitalModel> listAfterFilter = new ArrayList<>();
        if (ListUtil.isValidList(listData)) {
            for (ItemVitalModel vital : listData) {
                if (vital != null && !vital.isDeleted()) {
                    listAfterFilter.add(vital);
                }
            }
        }
        return listAfterFilter;
    }

    /**
     * Maps a color key to a resource color and returns it as an HTML color string; blank or
     * unmatched keys give summary_text_color.
     */
    public static String getColorForValue(FragmentActivity activity, String color) {
        int colorSelected = R.color.summary_text_color;
        if (TextUtils.isValidValues(color)) {
            if (color.equalsIgnoreCase(COLOR_LOW_KEY)) {
                colorSelected = R.color.vital_val_low;
            } else if (color.equalsIgnoreCase(COLOR_HIGH_KEY)) {
                colorSelected = R.color.vital_val_high;
            } else if (color.equalsIgnoreCase(COLOR_NORMAL_KEY)) {

            }
        }
        // Masking with 0x00ffffff strips the alpha byte, so only RGB hex digits reach the font
        // tag.
        return "#" + Integer.toHexString(ContextCompat.getColor(activity, colorSelected) & 0x00ffffff);
    }

    /**
     * Builds one horizontal row: a weighted TextView with "Title: value" and a right-aligned time.
     * A null item, parent or activity adds nothing, and so does a value that formats to blank
     * text.
     */
    public static void addDataRow(final FragmentActivity activity, LinearLayout llParent, boolean isShowTitle, boolean showSubVal, final ItemVitalModel item) {
        if (item == null || llParent == null || activity == null) {
            return;
        }
        String title = "";
        if (isShowTitle) {
            title = item.getTitle();
        }
        // Default precision; BMI and BSA rows, matched by title against the string resources, use
        // 1 and 3 decimals instead.
        int decimalValueLength = 2;

        if (item.getTitle().equalsIgnoreCase(activity.getString(R.string.bmi_title))) {
            // BMI need 1 decimal value only
            decimalValueLength = 1;
        } else if (item.title.equalsIgnoreCase(activity.getString(R.string.bsa_title))) {
            // BSA need 3 decimal value only
            decimalValueLength = 3;
        }

        // For oxygen saturation the sub value becomes the label, even when isShowTitle is false.
        if (item.getValueText().equalsIgnoreCase(VitalsUtil.OXY_SAT)) {
            title = item.getSubValue(); // fetch title with value
        }
        String value;
        boolean isVitalBp = isVitalItemBp(activity, item);
        boolean isVitalBsgar = isVitalItemBSugar(activity, item);
        boolean isVitalItemBloodType = isVitalItemBType(activity, item);

        // Blood pressure keeps its raw "systolic/diastolic" string so it can be split and colored
        // per half further down.
        if (isVitalBp) {
            value = item.getValue();
        } else if (isVitalBsgar) { // Blood Sugar
            // Sugar example: subValue "110.456", subUnit "mg/dL" and value "fasting" give "110.46
            // mg/dL (F)", to which the unit is then appended.
            value = VitalsUtil.getDoubleValueDecimal(item.subValue, decimalValueLength) + " " + item.subUnit + VitalsUtil.getSugarValFormated(item.value);
        } else if (isVitalItemBloodType) { // blood type
            value = TextUtils.makeFirstLetterCapital(item.value);
        } else {
            value = VitalsUtil.getDoubleValueDecimal(item.getValue(), decimalValueLength);
        }

        // Non-numeric or blank values make getDoubleValueDecimal return an empty string, so such
        // items produce no row; zero or negative numbers still render as "0".
        if (!TextUtils.isTextValid(value)) {
            return;
        }
        String valueFormatted = "";

        valueFormatted = value + " " + item.getUnit();

        // Non-BP rows with sub values enabled append each valid sub value rounded to 2 decimals,
        // and the whole string then gets the single color from item.getColor().
        if (showSubVal && !isVitalBp) {

            if (TextUtils.isValidValues(item.getSubValue())) {
                valueFormatted += " " + VitalsUtil.getDoubleValueDecimal(item.getSubValue(), 2) + " " + item.getSubUnit();
            }
            // Adding extra ordinal value if exists
            if (TextUtils.isValidValues(item.getSubValue1())) {
                valueFormatted += " " + VitalsUtil.getDoubleValueDecimal(item.getSubValue1(), 2);
            }
            // Adding extra ordinal value if exists
            if (TextUtils.isValidValues(item.getSubValue2())) {
                valueFormatted += " " + VitalsUtil.getDoubleValueDecimal(item.getSubValue2(), 2);
            }

            valueFormatted = VitalsUtil.getTextWithColor(valueFormatted, getColorForValue(activity, item.getColor()));
        } else if (isVitalBp) {
            // Example: value "140/80" with color "high/normal" renders 140 in the high color and
            // 80 in the default color, joined by " / " and followed by the unit. If either split
            // yields one part, the plain uncolored "value unit" text is kept.
            try {
                String[] values = item.getValue().split("/");
                String[] colors = item.getColor().split("/");
                if (values.length > 1 && colors.length > 1) {
                    valueFormatted = VitalsUtil.getTextWithColor(values[0], getColorForValue(activity, colors[0])) + " / "
                            + VitalsUtil.getTextWithColor(values[1], getColorForValue(activity, colors[1])) + " " + item.getUnit();
                }
            } catch (Exception e) {
                // Any exception here, such as from a null color string, falls back to coloring the
                // whole text with the single item color.
                Logger.logException(e);
                valueFormatted = VitalsUtil.getTextWithColor(valueFormatted, getColorForValue(activity, item.getColor()));
            }

        } else {
            valueFormatted = VitalsUtil.getTextWithColor(valueFormatted, getColorForValue(activity, item.getColor()));
        }


        // Padding is 15dp converted to pixels; the margins set below are raw pixel values.
        int padding = Util.dpToPx(activity, 15);
        LinearLayout dataLayout = new LinearLayout(activity);
        LinearLayout.LayoutParams rlDataLayoutParms = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dataLayout.setOrientation(LinearLayout.HORIZONTAL);
        dataLayout.setPadding(padding, padding, padding, padding);
        dataLayout.setLayoutParams(rlDataLayoutParms);


        TextView tvField = new TextView(activity);
        // Zero width with weight 1 lets the label take all the space the wrap-content time view
        // leaves.
        LinearLayout.LayoutParams lpField = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        lpField.setMargins(10, 10, 10, 10);
        tvField.setTextColor(activity.getResources().getColor(R.color.summary_text_color));
        tvField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tvField.setLayoutParams(lpField);
        String fieldName = "";
        if (TextUtils.isValidValues(title)) {
            String fieldText = TextUtils.capitalizeFirstLetterOfEachWord(title);
            // Swap in the resource spelling for BMI and BSA so capitalizeFirstLetterOfEachWord
            // does not change their casing.
            if (fieldText.equalsIgnoreCase(activity.getString(R.string.bmi_title))) {
                fieldText = activity.getString(R.string.bmi_title);
            }

            if (fieldText.equalsIgnoreCase(activity.getString(R.string.bsa_title))) {
                fieldText = activity.getString(R.string.bsa_title);
            }

            fieldName = fieldText + ":";
        }
        // The value is already HTML from getTextWithColor, so the label text is built by
        // getDifferentFontText, which parses it with Html.fromHtml.
        tvField.setText(getDifferentFontText(fieldName, valueFormatted));
        dataLayout.addView(tvField);


        TextView tvDateText = new TextView(activity);
        LinearLayout.LayoutParams lpDateText = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpDateText.setMargins(10, 10, 10, 10);
        tvDateText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tvDateText.setLayoutParams(lpDateText);
        tvDateText.setText(DateTimeUtil.convertTimeFormat(item.getTime(), true));
        tvDateText.setGravity(Gravity.RIGHT);
        tvDateText.setTextColor(activity.getResources().getColor(R.color.summary_text_color));
        dataLayout.addView(tvDateText);


        llParent.addView(dataLayout);
    }

    /**
     * Returns " (F)" when the timing text contains a lowercase "f" anywhere, " (PP)" for any other
     * non-blank text such as "random", and "" when blank. The match is case-sensitive, so "F"
     * alone yields " (PP)".
     */
    public static String getSugarValFormated(String timing) {
        String sugarTxt = "";
        if (TextUtils.isTextValid(timing)) {
            String fast = timing.contains("f") ? "F" : "PP";
            sugarTxt = " (" + fast + ")";
        }
        return sugarTxt;
    }

    /**
     * These kind checks compare valueText with localized resource keys, ignoring case.
     */
    private static boolean isVitalItemBp(FragmentActivity activity, ItemVitalModel item) {
        return item != null && item.getValueText().equalsIgnoreCase(activity.getString(R.string.vital_key_bp));
    }

    private static boolean isVitalItemBSugar(FragmentActivity activity, ItemVitalModel item) {
        return item != null && item.getValueText().equalsIgnoreCase(activity.getString(R.string.vital_key_blood_sugar));
    }

    private static boolean isVitalItemBType(FragmentActivity activity, ItemVitalModel item) {
        return item != null && item.getValueText().equalsIgnoreCase(activity.getString(R.string.vital_key_blood_type));
    }

    /**
     * load vitals Settings from API or from static data if fresh data not needed.
     *
     * @param forceReload    Passing {@code true} will load data from API.
     * @param loadApiService Notified with the load result.
     */
    public void loadVitalsSettings(FragmentActivity activity, String patientId, boolean forceReload,
                                   LoadApiListener loadApiService) {
        // The listener is stored before the cache check so both paths notify through the same
        // field and clear it after one call.
        this.mOnLoadSettingListener = loadApiService;
        // Cached meta data is reused unless forceReload is true.
        if (VitalsMetaModel.getInstance().isValidData() && !forceReload) {
            if (mOnLoadSettingListener != null) {
                mOnLoadSettingListener.onLoadData(true);
                mOnLoadSettingListener = null;
            }
            return;
        }
        VitalsService vitalsService = new VitalsService(activity);
        // The callback names its target method as a string, so renaming settingsCallBack requires
        // changing this literal as well.
        vitalsService.getVitalsMeta(loadApiService, patientId,
                new CallBack(this, "settingsCallBack"), false);
    }

    /**
     * Copies the response into the VitalsMetaModel singleton before checking its code, so the
     * cache is replaced even when the code fails; the listener gets true only for a code
     * ServiceUtil accepts.
     */
    public void settingsCallBack(Object sender, Object data) {

        VitalsMetaModel patientData = (VitalsMetaModel) data;
        VitalsMetaModel.getInstance().setList(patientData);
        boolean isDataLoaded = ServiceUtil.isValidCode(VitalsMetaModel.getInstance().response.code + "");
        if (mOnLoadSettingListener != null) {
            mOnLoadSettingListener.onLoadData(isDataLoaded);
            mOnLoadSettingListener = null;
        }
    }

    /**
     * Adds a section header: a bold 15sp title on the row_highlight background, padded like the
     * data rows.
     */
    public static void addHeaderInLayout(FragmentActivity activity, LinearLayout llParent, String title) {

        int padding = Util.dpToPx(activity, 15);

        LinearLayout layout = new LinearLayout(activity);
        LinearLayout.LayoutParams rlLayoutParms = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.setLayoutParams(rlLayoutParms);
        layout.setBackgroundColor(activity.getResources().getColor(R.color.row_highlight));

        TextView tvField = new TextView(activity);
        LinearLayout.LayoutParams lpField = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        lpField.setMargins(10, 10, 10, 10);
        tvField.setTextColor(activity.getResources().getColor(R.color.summary_text_color));
        tvField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tvField.setLayoutParams(lpField);

        tvField.setTypeface(tvField.getTypeface(), Typeface.BOLD);
        tvField.setText(title);

        layout.addView(tvField);
        llParent.addView(layout);

    }

    /**
     * Adds "title: value", built by getDifferentColorTextColon, on a new HTML line only when
     * newVal is valid; otherwise existVal comes back unchanged.
     */
    public static String appendNewLineWithTitle(String existVal, String title, String newVal) {
        if (TextUtils.isValidValues(newVal)) {
            String valFormatted = TextUtils.getDifferentColorTextColon(title, newVal);
            existVal = appendNewLine(existVal, valFormatted);
        }
        return existVal;
    }

    /**
     * Joins with an HTML "<br>" only when both parts are non-blank: "A" plus "B" gives "A<br>B",
     * "" plus "B" gives "B", and a blank newTxt leaves txt as it is.
     */
    public static String appendNewLine(String txt, String newTxt) {
        txt = "" + txt;
        if (TextUtils.isValidValues(newTxt)) {

            if (TextUtils.isValidValues(txt)) {
                txt = txt + "<br>";
            }
            txt = txt + newTxt;
        }
        return txt;
    }

    /**
     * These enum checks are null-safe; null gives false.
     */
    public static boolean isTypeVitals(VitalsTypeEnum vitalType) {
        return vitalType != null && vitalType == VitalsTypeEnum.VITAL_LISTING;
    }

    public static boolean isTypeOfficeTests(VitalsTypeEnum vitalType) {
        return vitalType != null && vitalType == VitalsTypeEnum.OFFICE_TESTS;
    }

    public static boolean isTypeProviderNote(VitalsTypeEnum vitalType) {
        return vitalType != null && vitalType == VitalsTypeEnum.PROVIDER_NOTE;
    }

    public static boolean isFromChart(String dirStr) {
        return TextUtils.areTwoStringEqualIgnoreCase(dirStr, DIRECTION_CHART);
    }

    public void getWeightFLenPercent(FragmentActivity activity, String dob, String gender, String wtlbs, String wtoz,
                                     OnDoneListener onDoneListener) {

    }

    /**
     * Convenience overload that passes a blank sub value and sub unit.
     */
    public static void addDataOnJson(JSONObject jo, ItemVitalModel model, String key, String value, String unit,
                                     String time) {
        addDataOnJson(jo, model, key, value, unit, "", "", time);
    }

    /**
     * A given model is overwritten in place before it is serialised.
     */
    public static void addDataOnJson(JSONObject jo, ItemVitalModel model, String key, String value, String unit,
                                     String subValue, String subUnit, String time) {
        // Each field goes through getValidText before serialisation. The entry is stored as a JSON
        // string produced by Gson, not as a nested JSONObject, so readers must parse it a second
        // time.
        try {
            if (model != null) {
                model.value = TextUtils.getValidText(value);
                model.unit = TextUtils.getValidText(unit);

                model.subValue = TextUtils.getValidText(subValue);
                model.subUnit = TextUtils.getValidText(subUnit);

                model.time = TextUtils.getValidText(time);

                jo.put(key, new Gson().toJson(model));
            } else if (TextUtils.isAnyValidValues(value, subValue)) {
                jo.put(key, new Gson().toJson(new ItemVitalModel("", key,
                        value, unit, "", subValue, subUnit)));
            }
        } catch (Exception ex) {
            // Failures are logged and swallowed, so jo may simply lack the key afterwards.
            Logger.logException(ex);
        }
    }

    /**
     * Fills the chosen format with the label, the min and the max, and getFormatTextNA handles a
     * blank bound. Returns "" when activity is null, the label is blank or both bounds are blank.
     */
    public static String getFormattedErrorMessage(FragmentActivity activity, String label, String minVal,
                                                  String maxVal, boolean isMainMessage) {
        int msgFormat = isMainMessage ? R.string.validation_error_msg : R.string.validation_error_msg_from;
        String errorMessage = "";
        if (activity != null && TextUtils.isValidValues(label)
                && TextUtils.isAnyValidValues(maxVal, minVal)) {
            errorMessage = String.format(activity.getString(msgFormat),
                    label, TextUtils.getFormatTextNA(minVal), TextUtils.getFormatTextNA(maxVal));
        }
        return errorMessage;
    }

    public static boolean validateValueWithRule(String value, String minVal, String maxVal) {
        boolean isValid = true;
        if (TextUtils.isValidValues(value) && TextUtils.isAnyValidValues(minVal, maxVal)) {
            double val = Util.getDoubleValue(value);
            double minValue = Util.getDoubleValue(minVal);
            double maxValue = Util.getDoubleValue(maxVal);

            // Both bounds are inclusive: with min "1" and max "100", 1 and 100 pass, but 100.1
            // fails. A blank bound is not checked, and a blank value always passes.
            if ((TextUtils.isValidValues(minVal) && val < minValue) || (TextUtils.isValidValues(maxVal) && val > maxValue)) {
                isValid = false;
            }
        }
        return isValid;
    }

    /**
     * Adds a right-aligned, underlined link; tapping it opens an information dialog with the given
     * title and text, so the click lambda keeps a reference to activity.
     */
    public static void addCommentsLinkTvRow(final FragmentActivity activity, LinearLayout llParent, String linkText, String noteTitle,
                                            String noteDescription) {

        int padding = Util.dpToPx(activity, 15);
        LinearLayout linkLayout = new LinearLayout(activity);
        LinearLayout.LayoutParams rlLinkLayoutParms = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linkLayout.setOrientation(LinearLayout.HORIZONTAL);
        linkLayout.setGravity(Gravity.RIGHT);
        linkLayout.setPadding(padding, padding, padding, padding);
        linkLayout.setLayoutParams(rlLinkLayoutParms);


        TextView tvLink = new TextView(activity);
        LinearLayout.LayoutParams lpField = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lpField.gravity = Gravity.RIGHT;
        lpField.setMargins(10, 10, 10, 10);
        tvLink.setTextColor(activity.getResources().getColor(R.color.blue_link));
        tvLink.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tvLink.setLayoutParams(lpField);
        tvLink.setText(linkText);
        tvLink.setPadding(padding, padding, padding, padding);
        tvLink.setPaintFlags(tvLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tvLink.setGravity(Gravity.RIGHT);
        linkLayout.addView(tvLink);

        tvLink.setOnClickListener(v -> {
            DialogUtil.showInformationDialog(activity, noteTitle, noteDescription, null);
        });

        llParent.addView(linkLayout);
    }

    /**
     * Inverse of getVitalTypeKey; blank or unknown keys fall back to VITAL_LISTING rather than
     * null.
     */
    public static VitalsTypeEnum getVitalTypeFromKey(String typeKey) {
        if (TextUtils.isValidValues(typeKey)) {
            if (typeKey.equalsIgnoreCase(VITAL_TYPE)) {
                return VitalsTypeEnum.VITAL_LISTING;
            } else if (typeKey.equalsIgnoreCase(OFFICE_TEST_TYPE)) {
                return VitalsTypeEnum.OFFICE_TESTS;
            } else if (typeKey.equalsIgnoreCase(PROVIDER_NOTE_TYPE)) {
                return VitalsTypeEnum.PROVIDER_NOTE;
            }
        }
        // default
        return VitalsTypeEnum.VITAL_LISTING;
    }

    /**
     * The heading is forced to black and valueText is inserted as raw HTML, so both must be valid
     * markup; addDataRow passes text built by getTextWithColor.
     */
    public static Spanned getDifferentFontText(String heading, String valueText) {
        return Html.fromHtml("<font color='#000000'>" + heading + " </font>" + valueText);

    }

    public static boolean isDirectionCsMessage(String direction) {

        return TextUtils.isValidValues(direction) && direction.equalsIgnoreCase(DIRECTION_CS_MESSAGE);
    }

    public static boolean isDirectionEncDashboard(String direction) {

        return TextUtils.isValidValues(direction) && direction.equalsIgnoreCase(DIRECTION_ENC_DASHBOARD);
    }

    /**
     * Wraps the value in a font tag; a blank color falls back to "#707070" and a blank value is
     * replaced by getFormatTextNA's text.
     */
    public static String getTextWithColor(String value, String color) {
        String default_color = !TextUtils.isValidValues(color) ? "#707070" : color;
        return "<font color='" + default_color + "'>" + TextUtils.getFormatTextNA(value) + "</font>";
    }

    /**
     * Returns "" for blank or non-numeric text so callers can treat the value as missing, then
     * delegates to the double overload.
     */
    public static String getDoubleValueDecimal(String value, int needToShow) {
        if (!TextUtils.isValidValues(value) || !TextUtils.isValidNumeric(value)) {
            return "";
        }
        return getDoubleValueDecimal(Util.getDoubleValue(value), needToShow);
    }

    /**
     * Values at or below zero always print as "0". The patterns drop trailing zeros: with 2
     * decimals 72.456 gives "72.46" and 72.50 gives "72.5". A needToShow outside 1 to 3 rounds to
     * a whole number, so 72.6 gives "73".
     */
    public static String getDoubleValueDecimal(double value, int needToShow) {
        String val;
        if (value <= 0) {
            val = "0";
        } else {
            DecimalFormat df;
            if (needToShow == 1) {
                df = new DecimalFormat("#.#");
            } else if (needToShow == 2) {
                df = new DecimalFormat("#.##");
            } else if (needToShow == 3) {
                df = new DecimalFormat("#.###");
            } else {
                df = new DecimalFormat("#");
            }
            val = df.format(value);
        }
        return val;
    }

    public static boolean isVitalTypeProviderNote(String vitalTypeKey) {
        return TextUtils.isValidValues(vitalTypeKey) && vitalTypeKey.equalsIgnoreCase(PROVIDER_NOTE_TYPE);
    }

    /**
     * Binds one list row. The holder is reused, so llVitalContents is cleared before rows are
     * added, or rows from an earlier item would stay. The model is set as the itemView tag so code
     * holding the view can get it back.
     */
    public static void setVitalsLayoutFromModel(FragmentActivity activity, VitalsListItemModel vital,
                                                VitalsRowViewHolder holder, boolean isSelectionVisible) {

        // The checkbox is shown only in selection mode, but its checked state is always synced
        // from the model.
        holder.checkBox.setVisibility(isSelectionVisible ? View.VISIBLE : View.GONE);
        holder.checkBox.setChecked(vital.checked);
        if (TextUtils.isValidValues(vital.effectiveDatetime)) {
            holder.tvDate.setText(DateTimeUtil.getDisplayDateTimeFAMPM(vital.effectiveDatetime));
        }
        holder.itemView.setTag(vital);

        holder.tvAddedBy.setText(TextUtils.getFormatText(vital.createdByName));
        holder.llVitalContents.removeAllViews();

        // The Measurement header appears when any listed field is non-null; blood type and pain
        // scale are part of this check, though they render in their own sections further down.
        if (vital.getHeight() != null || vital.getWeight() != null
                || vital.getBmi() != null || vital.getBsa() != null || vital.getWaist() != null
                || vital.getHeadCircumference() != null || vital.getBloodType() != null || vital.getPainScale() != null
                || vital.getPregnancyWeight() != null || vital.getEstimatedWeight() != null
                || vital.getRecommendedWeight() != null) {

            addHeaderInLayout(activity, holder.llVitalContents, activity.getString(R.string.measurement_title));

            // Height, weight and the three pregnancy weight fields pass true, so their sub values
            // are appended; the other measurements pass false.
            addGenericValueRow(activity, holder.llVitalContents, vital.getHeight(), true, true);
            addGenericValueRow(activity, holder.llVitalContents, vital.getWeight(), true, true);
            addGenericValueRow(activity, holder.llVitalContents, vital.getBmi(), true, false);
            addGenericValueRow(activity, holder.llVitalContents, vital.getBsa(), true, false);
            addGenericValueRow(activity, holder.llVitalContents, vital.getHeadCircumference(),
                    true, false);
            addGenericValueRow(activity, holder.llVitalContents, vital.getWaist(), true, false);
            addGenericValueRow(activity, holder.llVitalContents, vital.getPregnancyWeight(), true, true);
            addGenericValueRow(activity, holder.llVitalContents, vital.getEstimatedWeight(), true, true);
            addGenericValueRow(activity, holder.llVitalContents, vital.getRecommendedWeight(), true, true);
        }

        // Add Observation values
        if (vital.getObservationValues() != null) {
            // Each observation list gets its own header only when it is non-empty; its entries
            // render without titles and without sub values.
            if (ListUtil.isValidList(vital.getObservationValues().getBloodPressure())) {
                addHeaderInLayout(activity, holder.llVitalContents, activity.getString(R.string.blood_pressure));
                addGenericValueRowList(activity, holder.llVitalContents, vital.getObservationValues().getBloodPressure(), false);
            }
            if (ListUtil.isValidList(vital.getObservationValues().getBloodSugars())) {
                addHeaderInLayout(activity, holder.llVitalContents, activity.getString(R.string.blood_sugar));
                addGenericValueRowList(activity, holder.llVitalContents, vital.getObservationValues().getBloodSugars(), false);
            }
            if (ListUtil.isValidList(vital.getObservationValues().getPulse())) {
                addHeaderInLayout(activity, holder.llVitalContents, activity.getString(R.string.pulse_title));
                addGenericValueRowList(activity, holder.llVitalContents, vital.getObservationValues().getPulse(), false);
            }
            if (ListUtil.isValidList(vital.getObservationValues().getBodyTemperature())) {
                addHeaderInLayout(activity, holder.llVitalContents, activity.getString(R.string.body_temp_title));
                addGenericValueRowList(activity, holder.llVitalContents, vital.getObservationValues().getBodyTemperature(), false);
            }
            if (ListUtil.isValidList(vital.getObservationValues().getRespiration())) {
                addHeaderInLayout(activity, holder.llVitalContents, activity.getString(R.string.respiration_title));
                addGenericValueRowList(activity, holder.llVitalContents, vital.getObservationValues().getRespiration(), false);
            }
            if (ListUtil.isValidList(vital.getObservationValues().getOxygenSaturation())) {
                addHeaderInLayout(activity, holder.llVitalContents, activity.getString(R.string.oxygen_saturation_title));
                addGenericValueRowList(activity, holder.llVitalContents,
                        vital.getObservationValues().getOxygenSaturation(), false);
            }
        }

        // Add Additional
        if (vital.getAdditionalTests() != null) {
            addHeaderInLayout(activity, holder.llVitalContents, activity.getString(R.string.additional_tests_title));
            if (vital.getAdditionalTests() != null) {
                if (vital.getAdditionalTests().isValidLeftVision()) {
                    // Setting the unit to " / " makes addDataRow print value and sub value as a
                    // pair, for example "20  /  40"; this changes the model object itself.
                    vital.getAdditionalTests().leftVision.unit = " / ";
                    addGenericValueRow(activity, holder.llVitalContents,
                            vital.getAdditionalTests().leftVision, true, true);
                }
                if (vital.getAdditionalTests().isValidRightVision()) {
                    vital.getAdditionalTests().rightVision.unit = " / ";
                    addGenericValueRow(activity, holder.llVitalContents,
                            vital.getAdditionalTests().rightVision, true, true);
                }
                addGenericValueRow(activity, holder.llVitalContents, vital.getAdditionalTests().whisperTest1, true, false);
                addGenericValueRow(activity, holder.llVitalContents, vital.getAdditionalTests().whisperTest2, true, false);
                addGenericValueRow(activity, holder.llVitalContents, vital.getAdditionalTests().a1c, true, false);
                addGenericValueRow(activity, holder.llVitalContents, vital.getAdditionalTests().tug, true, false);

                if (vital.getAdditionalTests().tugNotes != null
                        && TextUtils.isValidValues(vital.getAdditionalTests().tugNotes.getValue())) {
                    // A non-blank tugNotes value shows as a link that opens a dialog, not as an
                    // inline row.
                    VitalsUtil.addCommentsLinkTvRow(activity, holder.llVitalContents, activity.getString(R.string.view_note_title),
                            activity.getString(R.string.note_title),
                            vital.getAdditionalTests().tugNotes.getValue());
                }
            }
        }

        // Add Blood Type
        if (vital.getBloodType() != null) {
            addHeaderInLayout(activity, holder.llVitalContents, activity.getString(R.string.blood_type_title));
            addGenericValueRow(activity, holder.llVitalContents, vital.getBloodType(), false, true);
        }

        // Add Pain Scale
        if (vital.getPainScale() != null) {
            addHeaderInLayout(activity, holder.llVitalContents, activity.getString(R.string.pain_scale_title));
            addGenericValueRow(activity, holder.llVitalContents, vital.getPainScale(), false, true);
        }
    }

    /**
     * Thin wrapper that reorders the arguments for addDataRow.
     */
    private static void addGenericValueRow(FragmentActivity activity, LinearLayout llParent,
                                           ItemVitalModel item, boolean isShowTitle, boolean addSubValues) {
        addDataRow(activity, llParent, isShowTitle, addSubValues, item);
    }

    /**
     * Renders every entry without a title; null entries are skipped by addDataRow's own null
     * check.
     */
    private static void addGenericValueRowList(FragmentActivity activity, LinearLayout llParent, ArrayList<ItemVitalModel> vitalsList, boolean addSubValues) {
        if (ListUtil.isValidList(vitalsList)) {
            for (ItemVitalModel vitalItem : vitalsList) {
                addGenericValueRow(activity, llParent, vitalItem, false, addSubValues);
            }
        }
    }

    /**
     * Fills only blank times, converting from "MM/dd/yyyy h:mm a" to "HH:mm", so a time of 2:05 PM
     * becomes "14:05". A blank input time leaves the list untouched, and items that already have a
     * time keep it.
     */
    public static void updateTimeInEmptyTimeField(ArrayList<ItemVitalModel> vitalItemList, String time) {
        String timeToUpdate = TextUtils.getValidText(time);

        if (!TextUtils.isValidValues(timeToUpdate)) {
            return;
        }

        String formattedTime = DateTimeUtil.getFormattedTime("MM/dd/yyyy h:mm a",
                "HH:mm", timeToUpdate);
        if (ListUtil.isValidList(vitalItemList)) {
            for (ItemVitalModel vitalItem : vitalItemList) {
                if (!TextUtils.isValidValues(vitalItem.time)) {
                    vitalItem.time = formattedTime;
                }
            }
        }
    }

    public void getHeadCirmPercent(FragmentActivity activity, String dob, String gender, String headCirVal,
                                   OnDoneListener onDoneListener) {
    }


    /**
     * Clears only the three OnDoneListener fields; the settings and data load listeners are
     * cleared by their own callbacks.
     */
    public void removeListener() {
        if (mOnDoneListener != null) {
            mOnDoneListener = null;
        }

        if (mOnBmiPercListener != null) {
            mOnBmiPercListener = null;
        }

        if (mOnWeiHeiPercListener != null) {
            mOnWeiHeiPercListener = null;
        }
    }

    /**
     * Weight in kg is checked before height in cm, and either alone is enough; an item counts only
     * with a valid value or sub value. Example: weight "70" kg gives true even if height is in
     * inches. All other cases return false.
     */
    public static boolean getCheckForIsMetric(FragmentActivity activity, ItemVitalModel height, ItemVitalModel weight) {
        boolean isMetricData = false;
        if (height == null && weight == null) {
            return false;
        }

        if (weight != null && TextUtils.isAnyValidValues(weight.getValue(), weight.getSubValue()) &&
                weight.getUnit().equalsIgnoreCase(activity.getString(R.string.unit_kg))) {
            return true;
        }

        if (height != null && TextUtils.isAnyValidValues(height.getValue(), height.getSubValue()) &&
                height.getUnit().equalsIgnoreCase(activity.getString(R.string.unit_cm))) {
            return true;
        }

        return isMetricData;
    }

    /**
     * Splits each combined reading into a systolic and a diastolic ItemVitalModel with the mmHg
     * unit, sharing time and sub values. Value "120/80" with ids "11/12" gives ids 11 and 12; a
     * single id "11" serves both; no ids leave both blank. Entries whose value does not split into
     * exactly two parts are dropped.
     */
    public static ArrayList<BloodPressureVitalModel> getBpParsedDataList(FragmentActivity activity, ArrayList<ItemVitalModel> listBp) {
        ArrayList<BloodPressureVitalModel> listParsed = new ArrayList<>();

        if (ListUtil.isValidList(listBp)) {
            for (int i = 0; i < listBp.size(); i++) {

                ItemVitalModel vitalObj = listBp.get(i);

                String[] systValues;
                if (TextUtils.isValidValues(vitalObj.getValue())) {
                    systValues = vitalObj.getValue().split("/");
                } else {
                    systValues = new String[0];
                }

                String[] vitalIds;
                if (TextUtils.isValidValues(vitalObj.getValueId())) {
                    vitalIds = vitalObj.getValueId().split("/");
                } else {
                    vitalIds = new String[0];
                }

                String systolicId = "";
                String dialId = "";

                if (vitalIds.length == 2) {
                    systolicId = vitalIds[0];
                    dialId = vitalIds[1];
                } else if (vitalIds.length == 1) {
                    // A single id is used for both readings
                    systolicId = vitalIds[0];
                    dialId = vitalIds[0];
                }

                if (systValues.length == 2) {
                    String time = vitalObj.time;
                    ItemVitalModel systolicData = new ItemVitalModel(systolicId,
                            activity.getString(R.string.vital_key_systolic), systValues[0],
                            activity.getString(R.string.unit_mmhg),
                            time, vitalObj.getSubValue(), "", vitalObj.getSubValue1(), vitalObj.getSubValue2(), "");

                    ItemVitalModel dialData = new ItemVitalModel(dialId,
                            activity.getString(R.string.vital_key_diastolic), systValues[1],
                            activity.getString(R.string.unit_mmhg),
                            time, vitalObj.getSubValue(), "", vitalObj.getSubValue1(), vitalObj.getSubValue2(), "");

                    BloodPressureVitalModel bp = new BloodPressureVitalModel(systolicData, dialData);

                    listParsed.add(bp);
                }
            }
        }

        return listParsed;
    }

    /**
     * Converts only items whose unit is "inch" or "in", in place, and returns the same object.
     * When getBoolFromStr reads shouldConvertToMetric as true, 70 becomes "177.8" and the sub
     * value is cleared; otherwise 70 becomes value "5" and sub value "10". Units are blanked
     * either way.
     */
    public static ItemVitalModel convertHeightFromPN(ItemVitalModel item, String shouldConvertToMetric) {
        if (item == null) {
            return null;
        }

        if (TextUtils.isValidValues(item.getUnit()) && (item.getUnit().equalsIgnoreCase("inch")
                || item.getUnit().equalsIgnoreCase("in"))) {

            boolean isMetricSystem = TextUtils.getBoolFromStr(shouldConvertToMetric);

            if (isMetricSystem) {
                double inchToCm = Util.getDoubleValue(item.value) * 2.54;
                item.value = VitalsUtil.getDoubleValueDecimal(inchToCm, 2);
                item.subValue = "";
            } else {
                DualValueResult result = convertInchesToFtInch(item.value);

                item.value =  String.valueOf((int)result.first);
                item.subValue = VitalsUtil.getDoubleValueDecimal(result.second, 2);
            }

            item.unit = "";
            item.subUnit = "";
        }

        return item;
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap of its current size. The view must already have a
     * nonzero width and height, since createBitmap rejects zero sizes; it is laid out again at the
     * origin before drawing.
     */
    public static Bitmap getBitmapFromView(View v) {
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        v.layout(0, 0, v.getWidth(), v.getHeight());
        v.draw(c);
        return bitmap;
    }

    /**
     * Example: 70.5 inches gives 5 feet and 10.5 inches. Zero or negative input leaves feet at 0
     * and returns the total unchanged as the remainder.
     */
    private static DualValueResult convertInchesToFtInch(String inchesStr) {
        double totalInches = Util.getDoubleValue(inchesStr);
        int feet = 0;
        double remainingInches = totalInches;

        if (totalInches > 0) {
            // Calculate feet by dividing total inches by 12 (since 1 foot = 12 inches)
            feet = (int) (totalInches / 12);

            // Remaining inches after converting to feet
            remainingInches = totalInches - (feet * 12);
        }

        return new DualValueResult(feet, remainingInches);
    }

    /**
     * Example: 37 gives 1.8 × 37 + 32, about 98.6.
     */
    public static double celsiusToFahrenheit(String strValue) {
        double val = Util.getDoubleValue(strValue);
        return (1.8 * val) + 32;
    }

    /**
     * Example: 212 gives (212 − 32) × 0.5555555820465088, about 100.0000048.
     */
    public static double fahrenheitToCelsius(String strValue) {
        double val = Util.getDoubleValue(strValue);
        return (val - 32) * (0.5555555820465088);
    }

    public static void showRefusalDialog(FragmentActivity activity, VitalsListItemModel.VitalRefusal vitalRefusal, boolean isEncounterDashboard) {

    }

    public static boolean isDirectionProviderNoteAdd(String direction) {
        return TextUtils.isValidValues(direction) && direction.equalsIgnoreCase(DIRECTION_PROVIDER_NOTE_ADD);

    }

    /**
     * Does nothing when activity is null, which leaves any earlier listener in place. The URL is
     * filled with the user token, the patient id, three blank slots, ALL_VITAL_TYPE and 1, and
     * forceReload is passed on to the service.
     */
    public void loadVitalData(FragmentActivity activity, String patientId, boolean forceReload,
                              OnLoadDataListener onLoadDataListener) {
        if (activity != null) {
            this.mOnLoadDataListener = onLoadDataListener;

            String vitalsUrl = String.format(Urls.getVitalsList(), AppData.getUserToken(), patientId,
                    "", "", "", ALL_VITAL_TYPE, 1);

            VitalsService vitalService = new VitalsService(activity);
            vitalService.getPatientVitals(vitalsUrl, new CallBack(this, "getVitalsCallBack"), forceReload);
        }
    }

    /**
     * Stores the response in the VitalsListModel singleton whatever its code. The listener is
     * notified and cleared only on a valid code; otherwise it is neither called nor cleared.
     */
    public void getVitalsCallBack(Object sender, Object data) {
        VitalsListModel vitalData = (VitalsListModel) data;
        VitalsListModel.getInstance().setList(vitalData);
        String code = VitalsListModel.getInstance().response.code;
        if (ServiceUtil.isValidCode(code)) {
            if (mOnLoadDataListener != null) {
                mOnLoadDataListener.onLoadSuccess();
                mOnLoadDataListener = null;
            }
        }
    }

    /**
     * True when any one of value, subValue, subValue1 or subValue2 is valid; a null item is never
     * valid.
     */
    public static boolean isValidItem(ItemVitalModel item) {
        return item != null && TextUtils.isAnyValidValues(item.value,
                item.subValue, item.subValue1, item.subValue2);
    }

    public void getBmiPercent(FragmentActivity activity, String dob, String gender, String bmiVal,
                              OnDoneListener onDoneListener) {

    }

    public void calculateWeiFLenCallBack(Object sender, Object data) {

    }

    public void calculateBmiCallBack(Object sender, Object data) {

    }

    public void calculateHeadCircumCallBack(Object sender, Object data) {

    }
}
