/*
 * Static helpers for the lab screens: a key lookup over a given option list and a fixed secondary
 * text colour.
 */
package org.lanvalio.chaaps.fragments.labs;

import android.graphics.Color;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvalio.chaaps.util.ListUtil;
import org.lanvalio.chaaps.util.TextUtils;

public class LabsUtil
{
    /**
     * Returns the first option whose key equals the given key, or null when the list fails
     * ListUtil.isValidArrayList, the key fails TextUtils.isValidValues, or no key matches. Unlike
     * LabSettingsModel.getLabOptionByKey, it searches whatever list is passed in.
     */
    public static LabSettingsModel.LabOption getLabOptionByKey(ArrayList<LabSettingsModel.LabOption> labOptions, String key)
    {
        if (ListUtil.isValidArrayList(labOptions) && TextUtils.isValidValues(key)) {
            for (LabSettingsModel.LabOption labOption : labOptions) {
                if (labOption.key.equals(key)) {
                    return labOption;
                }
            }
        }
        return null;
    }

    /**
     * Parses the hex string on each call and applies it as the text colour.
     */
    public static void setSecondaryColory(TextView textView)
    {
        textView.setTextColor(Color.parseColor("#707070"));
    }
}
