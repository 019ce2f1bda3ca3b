package org.lanvalio.chaaps.util.phoneNumberMask;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;

import org.lanvalio.chaaps.util.Constants;

/**
 * Masks typed digits with the masks of Constants: PHONE_MASK "(xxx) xxx-xxxx" and ZIP_CODE_MASK
 * "xxxxx-xxxx". In a mask, each 0 inside [] takes one digit and the other characters are
 * written between the digits.
 */
public class PhoneNumberMaskUtil {

    /**
     * Gets the digits of the field after each change.
     */
    public interface OnMaskListener {
        void onMaskChanged(String digits);
    }

    public static String getDigits(String text) {
        return text == null ? "" : text.replaceAll("\\D", "");
    }

    /**
     * Fills the mask with the digits of text, up to the last digit present, so a partly typed
     * number gets no trailing separators: "1234" gives "(123) 4". Extra digits are dropped.
     */
    public static String applyMask(String mask, String text) {
        String digits = getDigits(text);
        StringBuilder masked = new StringBuilder();
        StringBuilder literal = new StringBuilder();
        int next = 0;
        boolean inSlot = false;
        for (char c : mask.toCharArray()) {
            if (c == '[') {
                inSlot = true;
            } else if (c == ']') {
                inSlot = false;
            } else if (inSlot) {
                if (next >= digits.length()) {
                    break;
                }
                masked.append(literal).append(digits.charAt(next++));
                literal.setLength(0);
            } else {
                literal.append(c);
            }
        }
        return masked.toString();
    }

    /**
     * Keeps the field masked while typing and reports its digits. A valid default value is
     * written into the field first.
     */
    public static void setMask(final EditText editText, final String mask, String defaultValue, final OnMaskListener listener) {
        editText.addTextChangedListener(new TextWatcher() {
            private boolean mFormatting;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mFormatting) {
                    return;
                }
                String masked = applyMask(mask, s.toString());
                if (!masked.equals(s.toString())) {
                    mFormatting = true;
                    s.replace(0, s.length(), masked);
                    Selection.setSelection(s, s.length());
                    mFormatting = false;
                }
                if (listener != null) {
                    listener.onMaskChanged(getDigits(masked));
                }
            }
        });
        if (getDigits(defaultValue).length() > 0) {
            editText.setText(applyMask(mask, defaultValue));
        }
    }

    public static String getMaskedText(String phone) {
        return applyMask(Constants.PHONE_MASK, phone);
    }

    /**
     * Masks the last 10 digits, so a leading country code is left out.
     */
    public static String getMaskedText10Digit(String phone) {
        String digits = getDigits(phone);
        if (digits.length() > Constants.PHONE_LENGTH) {
            digits = digits.substring(digits.length() - Constants.PHONE_LENGTH);
        }
        return getMaskedText(digits);
    }

    public static String getZipCodeMaskedText(String zipCode) {
        return applyMask(Constants.ZIP_CODE_MASK, zipCode);
    }

    public static void setDefaultData(EditText editText, String phone) {
        editText.setText(getMaskedText10Digit(phone));
    }

    public static void setMaskListener(EditText editText, String defaultPhone, OnMaskListener listener) {
        setMask(editText, Constants.PHONE_MASK, defaultPhone, listener);
    }

    public static void setZipCodeMaskListener(EditText editText, String defaultZipCode, OnMaskListener listener) {
        setMask(editText, Constants.ZIP_CODE_MASK, defaultZipCode, listener);
    }
}
