/*
 * Static helpers for Android screen text. Input strings are first normalised so that null, blank
 * and the literal text "null" all count as absent: `getValidText` and `getFormatText` turn them
 * into "", and `getFormatTextNA` turns them into "N/A". The validity checks, comparisons, number
 * parsing and view setters are built on that rule. Label builders wrap a title and a value in
 * coloured font tags and parse them with `Html.fromHtml`. The view setters hide a view first and
 * show it only when the value is valid. Tab and input sizes are computed once from `ViewScaler`
 * and kept in static fields, where zero means not yet computed.
 */
package org.lanvalio.chaaps.util;

import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.text.WordUtils;

public class TextUtils {
    public static final float HOME_PT_NAME_SIZE = 2.0f;
    /**
     * Compared case-insensitively after trimming, so "NULL", " null " and the text that `"" +
     * null` produces are all treated as absent.
     */
    private static final String NULL = "null";
    /**
     * Cached pixel size; zero means not computed yet, so a computed value of zero is recomputed on
     * every call.
     */
    private static int tabLabelFontSize = 0;

    private static int tabPadding = 0;
    public static final String N_A ="N/A";

    /**
     * Cached dip size for input text; zero means not computed yet.
     */
    private static float sInputTextSize;

    private static float sSmallInputTextSize;

    /**
     * The size comes from the static `ViewScaler.getDpFromPercentageOfHeight` and is applied in
     * dip units.
     */
    public static void setTextViewFont(TextView textView,
                                       ViewScaler utils, float percentage) {
        float textSize = ViewScaler.getDpFromPercentageOfHeight(percentage);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
    }

    /**
     * The title is black and the value is in the given colour; a blank value shows as "N/A". Both
     * strings are inserted unescaped, so any markup they contain is rendered.
     */
    public static Spanned getDifferentFontTextWithColor(String title, String value, String color) {
        String text = "<font color='#000000'> " + title + " </font> <font color='"+color+"'> " + getFormatTextNA(value) + " </font>";
        return Html.fromHtml(text);
    }
    /**
     * True only when the value, trimmed, is non-empty and not "null".
     */
    public static boolean isTextValid(String value) {
        return !getValidText(value).isEmpty();
    }

    public static String getFormatText(String value) {
        // Concatenating with "" turns a null argument into "null", which the check below then
        // catches instead of throwing.
        String str = "" + value;
        if (str.trim().isEmpty() || str.trim().equalsIgnoreCase(NULL))
            return "";
        else
            return str.trim();
    }

    /**
     * Same rule as `getFormatText`; for example "  abc " gives "abc", while null or " NULL " gives
     * "".
     */
    public static String getValidText(String value) {
        String str = "" + value;
        if (str.trim().isEmpty() || str.trim().equalsIgnoreCase(NULL))
            return "";
        else
            return str.trim();
    }
    /**
     * Returns "N/A" instead of "" for absent values; for example " 7 " gives "7".
     */
    public static String getFormatTextNA(String value) {
        String str = "" + value;
        if (str.trim().isEmpty() || str.trim().equalsIgnoreCase(NULL))
            return N_A;
        else
            return str.trim();
    }

    /**
     * Black title with a grey value, where a blank value becomes "N/A".
     */
    public static Spanned getDifferentFontText(String title, String value) {
        String text = "<font color='#000000'> " + title + " </font> <font color='#707070'> " + getFormatTextNA(value) + " </font>";
        return Html.fromHtml(text);
    }
    /**
     * Colours are swapped relative to `getDifferentFontText`: grey title, black value.
     */
    public static Spanned getDifferentFontTextR(String title, String value) {
        String text = "<font color='#707070'> " + title + " </font> <font color='#000000'> " + getFormatTextNA(value) + " </font>";
        return Html.fromHtml(text);
    }
    /**
     * A blank value leaves only the title visible, because `getValidText` yields "".
     */
    public static Spanned getDifferentFontTextWithoutNA(String title, String value) {
        String text = "<font color='#000000'> " + title + " </font> <font color='#707070'> " + getValidText(value) + " </font>";
        return Html.fromHtml(text);
    }
    /**
     * Black title with a lighter grey value, falling back to "N/A".
     */
    public static Spanned getDifferentDateFontText(String title, String value) {
        String text = "<font color='#000000'> " + title + " </font> <font color='#AFAFAF'> " + getFormatTextNA(value) + " </font>";
        return Html.fromHtml(text);
    }

    /**
     * Only the first character is upper-cased and the rest is kept, so "  hello World" gives
     * "Hello World". Absent input gives "N/A".
     */
    public static String makeFirstLetterCapital(String s) {
        String str = "" + s;
        if (str.trim().isEmpty() || str.trim().equalsIgnoreCase(NULL))
            return N_A;
        else
            return str.trim().substring(0, 1).toUpperCase() + str.trim().substring(1);
    }

    /**
     * The icon is hidden first, as INVISIBLE or GONE depending on the flag. It becomes visible
     * only for valid comments, and a tap then opens them as HTML through `DialogUtil`.
     */
    public static void setCommentsView(FragmentActivity activity, ImageView imgComment, String comments, boolean isInvisible) {
        imgComment.setVisibility(isInvisible ? View.INVISIBLE : View.GONE);
        if (isValidValues(comments)) {
            imgComment.setVisibility(View.VISIBLE);
            imgComment.setOnClickListener(view -> {
                if (isValidValues(comments)) {
                    DialogUtil.showHtmlInfoDialog(activity, "Comments", comments, null);
                }
            });
        }
    }

    //If two String are same then it will return true
    public static boolean areTwoStringEqual(String value1, String value2) {
        // Both sides are normalised first, so null, "", "  " and "null" all compare equal to each
        // other.
        String text1 = getValidText(value1);
        String text2 = getValidText(value2);
        return text1.equals(text2);
    }

    /**
     * A call with exactly two strings binds to the non-varargs overload above. A null or empty
     * list of candidates returns false.
     */
    public static boolean areTwoStringEqual(String value1, String... compareValues) {
        String text1 = getValidText(value1);
        if (compareValues != null && compareValues.length > 0) {
            for (String text2 : compareValues) {
                if (areTwoStringEqual(text1, text2))
                    return true;
            }
        }
        return false;
    }

    /**
     * The input is not trimmed here, so only an exact "" or a case-insensitive "null" counts as
     * empty. For example ("5", "Age") gives "Age: 5".
     */
    public static String getValidatedText(String txt, String prefix) {
        String strValue = txt + "";
        if (strValue.isEmpty() ||strValue.equalsIgnoreCase(NULL)) {
            return "";
        } else {
            return prefix + ": " + strValue;
        }
    }

    /**
     * For example ("A", "B") gives "A - B", while a blank first argument gives just "B".
     */
    public static String getDateTextWithDash(String txt, String txtDash) {
        String strValue = getFormatText(txt);
        if (strValue.isEmpty()) {
            return txtDash;
        } else {
            return strValue + " - " + txtDash;
        }
    }

    public static void setEditTextMaxLength(EditText editText, int length) {
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
    }

    /**
     * The text is parsed as-is, so " 5" or "abc" throws, gets logged, and returns 0; null or empty
     * returns 0 without logging.
     */
    public static int getIntegerValue(String txt) {
        try {
            if (txt != null && !txt.isEmpty())
                return Integer.parseInt(txt);
            else
                return 0;
        } catch (Exception e) {
            Logger.logException(e);
        }
        return 0;
    }

    /**
     * Every value must pass the absent-value rule. A null or empty argument list returns true.
     */
    public static boolean isValidValues(String... values) {
        if (values != null && values.length > 0) {
            for (String value : values) {
                if (getFormatText(value).isEmpty())
                    return false;
            }
        }
        return true;
    }

    /**
     * Blank or unparseable text counts as not positive; parse errors are logged. Parsing as long
     * accepts values beyond the int range, so "3000000000" returns false.
     */
    public static boolean isNotPositiveInt(String value) {
        String txt = getFormatText(value);
        try {
            if (!txt.isEmpty()) {
                long longValue = Long.parseLong(txt);
                return longValue <= 0;
            } else {
                return true;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return true;
    }

    /**
     * Requires a parseable long greater than zero, so "0", "-2" and "1.5" all fail.
     */
    public static boolean isPositiveInt(String value) {
        return isTextValid(value) && !isNotPositiveInt(value);
    }

    /**
     * Computed once, as 2.4% of screen height in pixels truncated to int, and reused for every
     * later call.
     */
    public static int getTabLabelFont(FragmentActivity activity) {
        if (tabLabelFontSize == 0) {
            ViewScaler scaleUtils = new ViewScaler(activity);
            float fontSize = scaleUtils.getPixelsFromPercentageOfHeight(2.4f);
            tabLabelFontSize = (int) fontSize;
        }
        return tabLabelFontSize;
    }

    /**
     * Must run before `getTabLabelPadding`, which returns 0 until then. A later call with a
     * different scaler does not change an already set value.
     */
    public static void setTabLabelPadding(ViewScaler scaleUtils) {
        if (tabPadding == 0) {
            tabPadding = (int) scaleUtils.getPixelsFromPercentageOfHeight(2.0f);

        }
    }

    public static int getTabLabelPadding() {
        return tabPadding;
    }

    /**
     * Computed once, as 2.6% of screen height in dip, and then served from the cache.
     */
    public static float getInputTextSize() {
        if (sInputTextSize == 0) {
            sInputTextSize = ViewScaler.getDpFromPercentageOfHeight(2.6f);
        }
        return sInputTextSize;
    }
    /**
     * Same caching as `getInputTextSize`, at 2.0% of height.
     */
    public static float getSmallInputTextSize()
    {
        if(sSmallInputTextSize==0)
            sSmallInputTextSize=ViewScaler.getDpFromPercentageOfHeight(2.0f);
        return sSmallInputTextSize;
    }


    /**
     * Text is shown blue and underlined. The movement method is set so that link spans inside the
     * parsed text respond to taps.
     */
    public static void makeTextHypeLink(TextView textView, String text) {
        String linkText = "<font color='#0079F8'><u>" + text + "</u></font>";
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(Html.fromHtml(linkText));
    }

    /**
     * The raw length must be between 10 and 12 inclusive, and the text must parse as a positive
     * long. For example "9876543210" passes, while "98765" or "12345-67890" fails.
     */
    public static boolean isPhoneNumberLimitValid(String value) {
        if (isValidValues(value)) {
            if (value.length() > 9 && value.length() < 13 && !isNotPositiveInt(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Creates a new formatter on each call, using the default locale.
     */
    public static SimpleDateFormat getSimpleDateFormat(String type) {
        return new SimpleDateFormat(type);
    }

    /**
     * Title and value are both white, with a blank value shown as "N/A".
     */
    public static Spanned setDemographicsHeadingText(String title, String value) {
        String label = "<font color='#FFFFFF'> " + title + " </font> <font color='#FFFFFF'> " + getFormatTextNA(value) + " </font>";
        return Html.fromHtml(label);
    }

    /**
     * Blue title with a grey value, with a blank value shown as "N/A".
     */
    public static Spanned setDemographicsDataText(String title, String value) {
        String label = "<font color='#0079F8'> " + title + " </font> <font color='#707070'> " + getFormatTextNA(value) + " </font>";
        return Html.fromHtml(label);
    }
    /**
     * Trims, then drops the last character whatever it is; for example "a, b, " gives "a, b". An
     * empty string is returned unchanged.
     */
    public static String removeCommaFromEnd(String value) {
        if (!value.isEmpty()) {
            value = value.trim();
            return value.substring(0, value.length() - 1);
        }
        return value;
    }

    /**
     * Returns the text after the last dot, so "dir/x.pdf" gives "pdf". A path with no dot is
     * returned whole, and an absent path gives "".
     */
    public static String getFileTypeFromPath(String path) {
        if (isValidValues(path)) {
            if (path.contains(".")) {
                return path.substring(path.lastIndexOf(".") + 1);
            }
        } else {
            return "";
        }
        return path;
    }

    /**
     * Validity is checked on trimmed text, but the comparison uses the raw value, so " 1" is false
     * while "TRUE" is true.
     */
    public static boolean getBooleanValueFromString(String value) {
        return isValidValues(value) && (value.equalsIgnoreCase("1") || value.equalsIgnoreCase("true"));
    }

    /**
     * A blank title still produces the red asterisk, with a leading space.
     */
    public static Spanned getTextWithRedStar(String title) {
        String red = "<font color='#FF0000'>*</font>";
        String text = getFormatText(title) + " " + red;
        return Html.fromHtml(text);
    }

    /**
     * True as soon as one value passes the absent-value rule; a null or empty list gives false.
     */
    public static boolean isAnyValidValues(String... values) {
        if (values != null && values.length > 0) {
            for (String value : values) {
                if (isValidValues(value))
                    return true;
            }
        }
        return false;
    }

    /**
     * Expects a bare extension without the dot, such as the result of `getFileTypeFromPath`.
     * Listed document extensions map to the document type, and any other non-blank value maps to
     * the image type.
     */
    public static String getFileExtension(String extension) {
        if(isValidValues(extension))
        {
            boolean isPDF = extension.equalsIgnoreCase("pdf") || extension.equalsIgnoreCase("doc") ||
                    extension.equalsIgnoreCase("docx") || extension.equalsIgnoreCase("txt") ||
                    extension.equalsIgnoreCase("rtf");
            return isPDF ? Constants.FILE_TYPE_DOCUMENT : Constants.FILE_TYPE_IMAGE;
        }
        return "";
    }

    /**
     * A null `EditText` counts as invalid, and an empty or null array returns true.
     */
    public static boolean isValidEtString(EditText... editTexts) {

        if (editTexts != null && editTexts.length > 0) {
            for (EditText editText : editTexts) {
                if (!isValidEditTextString(editText))
                {
                    return false;
                }
            }
        }
        return true;
    }
    /**
     * Concatenating the editable with "" gives its current text, or "null" when `getText` is null,
     * which then fails the check.
     */
    private static boolean isValidEditTextString(EditText editText)
    {
        return editText != null && isValidValues(editText.getText() + "");
    }

    /**
     * True if at least one field holds valid text; an empty or null array gives false.
     */
    public static boolean isAnyValidEtString(EditText... editTexts) {
        if (editTexts != null && editTexts.length > 0) {
            for (EditText editText : editTexts) {
                if (isValidEditTextString(editText))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the trimmed text, with "" for a missing field or absent text.
     */
    public static String getFieldText(EditText editText) {
        if (editText != null && editText.getText() != null)
            return getValidText(editText.getText() + "");
        return "";
    }

    /**
     * Both values are normalised like `areTwoStringEqual` and then compared ignoring case.
     */
    public static boolean areTwoStringEqualIgnoreCase(String value1, String value2) {
        String text1 = getValidText(value1);
        String text2 = getValidText(value2);
        return text1.equalsIgnoreCase(text2);
    }

    /**
     * Returns true on the first candidate that matches ignoring case; a null or empty candidate
     * list gives false.
     */
    public static boolean areTwoStringEqualIgnoreCase(String value1, String... compareValues) {
        String text1 = getValidText(value1);

        if (compareValues != null && compareValues.length > 0) {
            for (String text2 : compareValues) {
                if (TextUtils.areTwoStringEqualIgnoreCase(text1, text2))
                    return true;
            }
        }
        return false;
    }

    /**
     * Same rule as `getBooleanValueFromString`: a raw "1" or "true" in any case.
     */
    public static boolean getBoolFromStr(String value) {
        return isTextValid(value) && (value.equalsIgnoreCase("1") || value.equalsIgnoreCase("true"));
    }

    /**
     * Only the first letter of each whitespace-separated word is changed, so "mcDonald lee" gives
     * "McDonald Lee". Absent input gives "".
     */
    public static String makeFirstLetterCapitalFullWithoutNA(String s) {
        String str = "" + s;
        if (str.trim().isEmpty() || str.trim().equalsIgnoreCase(NULL))
            return "";
        else
            return WordUtils.capitalize(WordUtils.uncapitalize(str.trim()));
    }

    /**
     * Same as the variant above, but absent input gives "N/A".
     */
    public static String makeFirstLetterCapitalFull(String s) {
        String str = "" + s;
        if (str.trim().isEmpty() || str.trim().equalsIgnoreCase(NULL))
            return N_A;
        else
            return WordUtils.capitalize(WordUtils.uncapitalize(str.trim()));
    }
    
    public static Spanned fromHtml(String htmlText)
    {
        return Html.fromHtml(htmlText);
    }

    /**
     * Returns unparsed markup with a colon after the title; the caller must pass it through
     * `fromHtml`.
     */
    public static String getDifferentColorTextColon(String title, String value) {
        return "<font color='#000000'> " + title + ": </font> <font color='#707070'> " + TextUtils.getFormatTextNA(value) + " </font>";
    }

    /**
     * Rounds to at most two decimals and drops trailing zeros, so 3.456f gives "3.46" and 2.0f
     * gives "2".
     */
    public static String formatDecimalNumber(float num) {
        return new DecimalFormat("#.##").format(num);

    }

    /**
     * An absent value leaves the view GONE. Otherwise the capitalised value is parsed as HTML, so
     * tags in it are rendered.
     */
    public static void setListItemText(TextView textView,String value)
    {
        textView.setVisibility(View.GONE);
        if(TextUtils.isTextValid(value))
        {
            textView.setText(fromHtml(makeFirstLetterCapital(value)));
            textView.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Like `setListItemText`, but an absent value keeps the view INVISIBLE, so it still takes up
     * layout space.
     */
    public static void setListItemTextInv(TextView textView,String value)
    {
        textView.setVisibility(View.INVISIBLE);
        if(TextUtils.isValidValues(value))
        {
            textView.setText(fromHtml(makeFirstLetterCapital(value)));
            textView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Blank or unparseable text gives false, with parse errors logged; for example "0.01" gives
     * true and "0" gives false.
     */
    public static boolean isPositiveDouble(String value) {
        String txt = getFormatText(value);
        try {
            if (!txt.isEmpty()) {
                return Double.parseDouble(txt) > 0;
            } else {
                return false;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return false;
    }
    /**
     * Lower-cases the text, splits it on single spaces, and capitalises words longer than one
     * character. Single letters stay lower-case, and empty pieces from double spaces add nothing.
     * For example "JOHN a  doe" gives "John a Doe ", with a trailing space.
     */
    public static String makeFirstLetterCapitals(String s) {
        String str = "" + s;
        StringBuilder builder = new StringBuilder();
        if (str.trim().isEmpty() || str.trim().equalsIgnoreCase(NULL))
            return "";
        else {

            String[] strArray = str.trim().toLowerCase().split(" ");
            for (String word : strArray) {
                if (isTextValid(word) && word.length() > 1)
                    builder.append(word.substring(0, 1).toUpperCase() + word.substring(1)).append(" ");
                else
                    builder.append(word).append(word.isEmpty() ? "" : " ");
            }
        }
        return builder.toString();
    }
    /**
     * Like `getDifferentFontText`, but a blank value is left empty instead of showing "N/A".
     */
    public static Spanned getDiffFontNoNA(String title, String value) {
        String text = "<font color='#000000'> " + title + " </font> <font color='#707070'> " + getFormatText(value) + " </font>";
        return fromHtml(text);
    }

    /**
     * Compares the raw value, so " 1" is false.
     */
    public static boolean isValueOne(String value) {
        return isTextValid(value) && value.equalsIgnoreCase("1");
    }
    public static boolean isValueZero(String value) {
        return isTextValid(value) && value.equalsIgnoreCase("0");
    }
    /**
     * Upper-cases the first letter and lower-cases the rest of every letter run, so "hELLO
     * o'neil-x2y" gives "Hello O'Neil-X2Y".
     */
    public static String capitalizeFirstLetterOfEachWord(String word)
    {
        StringBuffer result = new StringBuffer();
        word = getFormatText(word);
        if (!word.isEmpty()) {
            // With CASE_INSENSITIVE and no Unicode flag, only ASCII letters match; any other
            // character, such as a digit, apostrophe or accented letter, ends a word.
            Pattern compile = Pattern.compile("([a-z])([a-z]*)", Pattern.CASE_INSENSITIVE);
            Matcher m = compile.matcher(word);
            while (m.find())
            {
                try {
                    m.appendReplacement(result,
                            m.group(1).toUpperCase() + m.group(2).toLowerCase());
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
            // Adds the text after the last match, such as trailing punctuation, to the result.
            return m.appendTail(result).toString();
        }
        return word;
    }

    /**
     * Puts the drawable resource on the left with 10 pixels of padding; passing 0 removes it.
     */
    public static void setLeftDrawable(TextView textView,int image)
    {
        textView.setCompoundDrawablePadding(10);
        textView.setCompoundDrawablesWithIntrinsicBounds(image, 0, 0,0);
    }

    /**
     * With no dot, `lastIndexOf` gives -1, so the whole string is returned.
     */
    public static String getExtension(String imgUrl) {

        return imgUrl.substring(imgUrl.lastIndexOf(".") + 1);
    }

    /**
     * Returns the part after the last slash, i.e. the file name of a URL or path.
     */
    public static String getExtensionAudio(String imgUrl) {

        return imgUrl.substring(imgUrl.lastIndexOf("/") + 1);
    }

    /**
     * Adds the direct flag only for URLs that `isFromDM` accepts, and otherwise adds nothing.
     */
    public static String getDirectFilterParam(String URL) {
        if(isFromDM(URL))
            return "&is_direct=1";
        return "";
    }

    /**
     * A case-sensitive substring match on "message".
     */
    public static boolean isFromDM(String URL) {
        return isTextValid(URL) && URL.contains("message");
    }

    /**
     * Null views are ignored. A valid value is rendered as HTML; otherwise the view is GONE.
     */
    public static void setItemLabelHtmlText(TextView textView, String value) {
        if(textView!=null)
        {
            textView.setVisibility(View.GONE);
            if (isTextValid(value)) {
                textView.setText(fromHtml(value));
                textView.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Shows a title-and-value label only when the value is valid; otherwise the view is GONE.
     */
    public static void setItemLabelText(TextView textView, String title, String value) {
        textView.setVisibility(View.GONE);
        if (isTextValid(value)) {
            textView.setText(getDifferentFontText(title, value));
            textView.setVisibility(View.VISIBLE);
        }
    }
    public static void setRightDrawable(TextView textView,int image)
    {
        textView.setCompoundDrawablePadding(10);
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, image,0);
    }

    /**
     * True only for exactly 1; every other number gives false.
     */
    public static Boolean getIntToBoolean(Integer value){
        return value == 1;
    }
    /**
     * Encodes as "1" or "0", the form that `isValueOne`, `isValueZero` and `getBoolFromStr` read
     * back.
     */
    public static String getStrForBool(boolean value){
        return value ? "1" : "0";
    }

    /**
     * Returns unparsed markup with a leading space; the caller must parse it.
     */
    public static String getTextWithBlackColor(String text) {
        String txt = "<font color='#00000000'> " + text + "</font>";

        return txt;
    }
    public static String getBoldTextWithBlackColor(String text){
        String txt = "<b><font color='#00000000'> " + text + "</font></b>";

        return txt;
    }

    /**
     * Valid text that `Double.parseDouble` accepts, such as "2.5" or "-3".
     */
    public static boolean isValidNumeric(String value)
    {
        return isValidValues(value) && isNumeric((value));
    }
    private static boolean isNumeric(String value) {
        try {
            Double.parseDouble(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
    public static String getStringFromBoolean(boolean value) {
        return value ? "true" : "false";
    }
    /**
     * The fully qualified platform class is needed because the bare name `TextUtils` refers to
     * this class here; only digits pass, so "-1" and "1.0" fail.
     */
    public static boolean isDigitOnly(String value)
    {
        return isValidValues(value) && android.text.TextUtils.isDigitsOnly(value);
    }
    public static Double getDoubleValFromFieldText(EditText editText)
    {
        return getDoubleValue(getFieldText(editText));
    }

    /**
     * Non-numeric or absent text gives 0.0, so a stored 0 cannot be told apart from a missing
     * value.
     */
    public static Double getDoubleValue(String txt) {
        try {

            if (isTextValid(txt) && isValidNumeric(txt))
                return Double.parseDouble(txt);
            else
                return 0D;
        } catch (Exception e) {
            Logger.logException(e);
        }
        return 0D;
    }

    public static String getDifferentColorText(String title, String value) {
        return "<font color='#000000'> " + title + " </font> <font color='#707070'> " + TextUtils.getFormatTextNA(value) + " </font>";
    }

    /**
     * Case-insensitive substring test. A null on either side is treated as the text "null" rather
     * than throwing.
     */
    public static boolean containsAnyCase(String value,String contain)
    {
        return (value + "").toLowerCase().contains((contain + "").toLowerCase());
    }
}
