package org.lanvalio.chaaps.util;

import android.widget.TextView;

public class HeaderInfoUtil {
    private static final int INDICATOR_SPACE_DP = 40;

    /**
     * Leaves room at the start of an expandable-list group title for the group indicator.
     */
    public static void setHeaderPadding(TextView textView) {
        textView.setPadding(GoalUtil.dip2px(textView.getContext(), INDICATOR_SPACE_DP), textView.getPaddingTop(),
                textView.getPaddingRight(), textView.getPaddingBottom());
    }
}
