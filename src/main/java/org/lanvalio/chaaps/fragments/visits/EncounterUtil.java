/*
 * Shared status-badge logic for encounter rows. It holds the status strings that rows are compared
 * against, decides from an encounter's billing type whether billing details may be shown, and sets
 * a badge's text, background and text colour. EncounterListAdapter uses it for both the encounter
 * status badge and the eSuperBill badge.
 */
package org.lanvalio.chaaps.fragments.visits;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.fragments.visits.models.EncountersListModel;
import org.lanvalio.chaaps.util.TextUtils;

public class EncounterUtil {

    public static final String DRAFT = "draft";
    public static final String DELETED = "deleted";
    public static final String CHARGED = "charged";
    public static final String SIGNED = "signed";
    public static final String NOT_CREATED = "Not Created";
    public static final String BILLABLE_SLUG = "Billable";
    public static final String SEPARATELY_BILLABLE_SLUG = "Separately Billable Enounter";

    /**
     * True when the billing type has no valid value or equals "Billable" (case ignored).
     */
    private static boolean isBillable(String billingType) {
        return (!TextUtils.isValidValues(billingType) ||
                (TextUtils.isValidValues(billingType) && billingType.equalsIgnoreCase(BILLABLE_SLUG)));
    }

    /**
     * True when the billing type has no valid value or equals SEPARATELY_BILLABLE_SLUG exactly as
     * spelled there (case ignored).
     */
    private static boolean isSeparatelyBillable(String billingType) {
        return (!TextUtils.isValidValues(billingType) ||
                (TextUtils.isValidValues(billingType) && billingType.equalsIgnoreCase(SEPARATELY_BILLABLE_SLUG)));
    }

    /**
     * Billing is shown for a missing billing type, for "Billable" and for the separately-billable
     * slug; any other billing type hides it.
     */
    public static boolean showBillingOption(String billingType) {
        return (isBillable(billingType) || isSeparatelyBillable(billingType));
    }

    public static void populateBillStatus(TextView tvBillStatus,
                                          EncountersListModel.EncounterData data,
                                          boolean showAsESuperBill) {
        String eSuperBillStatus = TextUtils.getFormatText(data.eSuperBillStatus);
        // Hidden first; it becomes visible only when there is a bill status and the billing type
        // allows billing.
        tvBillStatus.setVisibility(View.GONE);

        if (!eSuperBillStatus.isEmpty() && showBillingOption(data.billingType)) {
            tvBillStatus.setVisibility(View.VISIBLE);
            // When showAsESuperBill is true, the badge shows the fixed label, and a charged bill
            // gets the gray look instead of the blue one. A status other than draft, signed or
            // charged keeps the badge's earlier background.
            tvBillStatus.setText(showAsESuperBill ? "eSuperBill" : eSuperBillStatus);

            if (eSuperBillStatus.equalsIgnoreCase(DRAFT)) {
                setStatusAppearance(tvBillStatus, R.drawable.bill_draft_bg, R.color.orange);
            } else if (eSuperBillStatus.equalsIgnoreCase(SIGNED)) {
                setStatusAppearance(tvBillStatus, R.drawable.bill_signed_bg, R.color.cyan_dark);
            } else if (eSuperBillStatus.equalsIgnoreCase(CHARGED)) {
                setStatusAppearance(tvBillStatus,
                        (showAsESuperBill ? R.drawable.bill_charged_bg : R.drawable.bill_not_c_bg),
                        (showAsESuperBill ? R.color.gray_1 : R.color.blue_toppanel));
            }
        }
    }

    /**
     * textColor is a colour resource id, resolved through the view's own context, not a colour
     * value.
     */
    public static void setStatusAppearance(TextView tvBillStatus, int background, int textColor) {
        tvBillStatus.setBackgroundResource(background);
        tvBillStatus.setTextColor(ContextCompat.getColor(tvBillStatus.getContext(), textColor));
    }
}
