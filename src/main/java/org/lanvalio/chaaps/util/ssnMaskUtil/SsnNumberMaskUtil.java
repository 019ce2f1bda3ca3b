/*
 * Applies the SSN mask through PhoneNumberMaskUtil. setDefaultData writes a masked value into the
 * field once. setMaskListener attaches the mask to the field, starting from defaultSsn, and
 * reports through the given listener.
 */
package org.lanvalio.chaaps.util.ssnMaskUtil;

import android.widget.EditText;

import org.lanvalio.chaaps.util.Constants;
import org.lanvalio.chaaps.util.phoneNumberMask.PhoneNumberMaskUtil;

/**
 * Social security numbers masked as "xxx-xx-xxxx" (Constants.SSN_MASK).
 */
public class SsnNumberMaskUtil {

    public static void setDefaultData(EditText editText, String ssn) {
        editText.setText(PhoneNumberMaskUtil.applyMask(Constants.SSN_MASK, ssn));
    }

    public static void setMaskListener(EditText editText, String defaultSsn, PhoneNumberMaskUtil.OnMaskListener listener) {
        PhoneNumberMaskUtil.setMask(editText, Constants.SSN_MASK, defaultSsn, listener);
    }
}
