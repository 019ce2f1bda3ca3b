package org.lanvalio.chaaps.util.ndcMaskingUtil;

import org.lanvalio.chaaps.util.Constants;
import org.lanvalio.chaaps.util.phoneNumberMask.PhoneNumberMaskUtil;

/**
 * National drug codes shown as "xxxx-xxxx-xx" (Constants.NDC_MASK).
 */
public class NdcNumberMaskUtil {

    /**
     * Only a code of exactly NDC_LENGTH digits is masked. Anything else, such as a code already
     * grouped with hyphens, is returned as it is, null giving "".
     */
    public static String getMaskedText(String ndcCode) {
        if (ndcCode == null || !ndcCode.matches("\\d{" + Constants.NDC_LENGTH + "}")) {
            return ndcCode == null ? "" : ndcCode;
        }
        return PhoneNumberMaskUtil.applyMask(Constants.NDC_MASK, ndcCode);
    }
}
