package org.lanvalio.chaaps.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;

/**
 * Accepts digits and a single decimal point, with at most `digits` digits (default 2) after the
 * point.
 */
public class DecimalValueFilter extends DigitsKeyListener {
    private int digits=2;

    public DecimalValueFilter(){
        // false means no sign is accepted, and true means a decimal point is accepted.
        super(false,  true);
    }

    public void setDigits(int num) {
        digits=num;
    };

    @Override
    public CharSequence filter(CharSequence src, int start,
                               int end, Spanned dest, int dstart, int dend) {
        // Limits the number of digits after the decimal point.
        // Returns the accepted text, or an empty string to reject the change
        CharSequence result = super.filter(src, start, end, dest, dstart, dend);
        // When the parent changed or stripped the input, the length checks run on its result
        // instead.
        if (result != null) {
            src = result;
            start = 0;
            end = result.length();
        }
        int len = end - start;
        // A deletion, or input the parent rejected completely, passes through unchanged.
        if (len == 0) {
            return src;
        }
        int dlen = dest.length();
        // Find the position of the decimal .
        for (int i = 0; i < dstart; i++) {
            // Example: dest "12.3" with digits 2 and "4" typed at the end gives 4-(2+1)+1 = 2,
            // which is accepted. Then "5" gives 5-3+1 = 3, which is rejected.
            if (dest.charAt(i) == '.') {
                // being here means, that a number has
                // been inserted after the dot
                // check if the amount of digits is right
                return (dlen-(dend-dstart)-(i+1) + len <= digits)?
                        new SpannableStringBuilder(src, start, end):
                        "";      // return empty string,

            }
        }
        // if the dot is entered. we have to check if the
        // amount of digits following it is right in here
        for (int i = start; i < end; ++i) {
            // Example: dest "12345" with digits 2. A '.' at position 3 leaves 5-3 = 2 digits after
            // it, which is accepted. At position 2 it leaves 3, which is rejected.
            if (src.charAt(i) == '.') {
                // Check if too many digits would follow the dot
                // in the edited text
                if (dlen-dend + (end-(i+1)) > digits){
                    return "";       // return empty string
                } else
                    break;
            }
        }
        // if the complete String is ok, return the new string
        return new SpannableStringBuilder(src, start, end);
    }
}
