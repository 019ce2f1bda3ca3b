/*
 * Static helpers that format values for display: an access flag becomes an int, a phone number
 * goes through PhoneNumberMaskUtil, a date string is rewritten as month/day/year, and words are
 * capitalized. The methods share no state and do not call each other.
 */
package org.lanvalio.chaaps.util;

import android.app.Activity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.lanvalio.chaaps.util.phoneNumberMask.PhoneNumberMaskUtil;

public class ERXUtils {
    public static final String REPORT_UNLISTED_MEDICATION = "Report unlisted medication";

    //========================================================================
    // getACLIntValue : 1 if the access control value is "1", otherwise 0
    //========================================================================
    public static int getACLIntValue(String value) {
        // Only the text "1" in any case gives 1, so "01", " 1" or "true" all give 0; a null value
        // throws NullPointerException.
        return value.equalsIgnoreCase("1") ? 1 : 0;
    }

    public static String getFormattedPhoneNumber(Activity activity, String phnNo) {
        // Callers get "" rather than null when phnNo fails TextUtils.isTextValid.
        String phnFormat = "";
        if (TextUtils.isTextValid(phnNo)) {
            phnFormat = PhoneNumberMaskUtil.getMaskedText(phnNo);
        }

        return phnFormat;
    }

    //========================================================================
    // getCustomDate : change the format
    //========================================================================
    public static String getCustomDate(String currentFormat) {
        // Every "T" is replaced by a space, so a value like yyyy-MM-ddThh:mm reaches
        // Util.getFormattedDate as yyyy-MM-dd hh:mm, which is read with the input pattern
        // "yyyy-MM-dd" and written as "MM/dd/yyyy".
        return Util.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", currentFormat.replace("T", " "));
    }

    public static String capitalizeFirstLetterOfEachWord(String str) {
        StringBuffer result = new StringBuffer();
        str = TextUtils.getFormatText(str);
        // The text from TextUtils.getFormatText is returned unchanged when it is empty.
        if (str.isEmpty()) {
            return str;
        }
        // Each run of letters counts as a word, so digits, apostrophes and hyphens split words:
        // "mcDONALD's o'neil" becomes "Mcdonald'S O'Neil". appendReplacement copies the text
        // between matches, so those separators are kept.
        Pattern p = Pattern.compile("([a-z])([a-z]*)", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(str);
        while (m.find()) {
            if (m.group(1) == null || m.group(2) == null) continue;
            m.appendReplacement(result, m.group(1).toUpperCase() + m.group(2).toLowerCase());
        }
        // appendTail adds whatever follows the last word; with no match at all, it returns the
        // whole string.
        return m.appendTail(result).toString();
    }
}
