/*
 * Exercises the phone, SSN, ZIP and NDC masks against a real EditText. type() feeds keys one at a
 * time, so each mask's listener sees every single-character edit as typing would. The digits field
 * keeps the last raw digits a listener reported.
 */
package org.lanvalio.chaaps.util;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvalio.chaaps.util.ndcMaskingUtil.NdcNumberMaskUtil;
import org.lanvalio.chaaps.util.phoneNumberMask.PhoneNumberMaskUtil;
import org.lanvalio.chaaps.util.ssnMaskUtil.SsnNumberMaskUtil;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MasksTest {
    private final EditText field = new EditText(RuntimeEnvironment.getApplication());
    private String digits;

    private void type(String keys) {
        for (char c : keys.toCharArray()) {
            field.append(String.valueOf(c));
        }
    }

    @Test
    public void typedPhoneDigitsAreMaskedAndReported() {
        PhoneNumberMaskUtil.setMaskListener(field, "", d -> digits = d);
        type("5551");
        assertEquals("(555) 1", field.getText().toString());
        // Digits past ten are dropped: 14 typed digits still show one full (555) 123-4567 and
        // report ten.
        type("2345678999");
        assertEquals("(555) 123-4567", field.getText().toString());
        assertEquals("5551234567", digits);
    }

    @Test
    public void defaultPhoneIsShownMaskedAndCountryCodeDropped() {
        PhoneNumberMaskUtil.setMaskListener(field, "5551234567", d -> digits = d);
        assertEquals("(555) 123-4567", field.getText().toString());
        // The leading +1 is removed, so eleven digits mask as a ten-digit number.
        assertEquals("(555) 123-4567", PhoneNumberMaskUtil.getMaskedText10Digit("+1 555 123 4567"));
    }

    @Test
    public void ssnAndZipTakeTheirOwnMasks() {
        SsnNumberMaskUtil.setMaskListener(field, "", d -> digits = d);
        type("123456789");
        assertEquals("123-45-6789", field.getText().toString());
        assertEquals("123456789", digits);
        assertEquals("12345", PhoneNumberMaskUtil.getZipCodeMaskedText("12345"));
        // Nine digits get a dash after the fifth; five digits stay as typed.
        assertEquals("12345-6789", PhoneNumberMaskUtil.getZipCodeMaskedText("123456789"));
    }

    @Test
    public void onlyATenDigitNdcIsGrouped() {
        assertEquals("1234-5678-90", NdcNumberMaskUtil.getMaskedText("1234567890"));
        // Text already dashed in 5-3-2 groups comes back unchanged.
        assertEquals("12345-678-90", NdcNumberMaskUtil.getMaskedText("12345-678-90"));
        assertEquals("", NdcNumberMaskUtil.getMaskedText(null));
    }
}
