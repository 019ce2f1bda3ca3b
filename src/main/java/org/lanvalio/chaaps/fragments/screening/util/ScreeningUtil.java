/*
 * Keeps one list of form entries in a public static field, shared across the process.
 */
package org.lanvalio.chaaps.fragments.screening.util;

import java.util.ArrayList;

public class ScreeningUtil {

    public static ArrayList<ScreeningFormDataModel> mScreeningFormDataList = new ArrayList<ScreeningFormDataModel>();

}
