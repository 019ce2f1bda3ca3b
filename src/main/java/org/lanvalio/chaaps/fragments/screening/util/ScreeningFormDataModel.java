/*
 * One screening form entry: component picks how ScreeningFormFragment draws it, and answer, which
 * starts empty, collects the user's choice.
 */
package org.lanvalio.chaaps.fragments.screening.util;

import java.io.Serializable;
import java.util.ArrayList;

public class ScreeningFormDataModel implements Serializable {
    private static final long serialVersionUID = 1L;

    public String key;
    public String label;
    public String component;
    public String defaultValue;
    public String answer = "";
    public ArrayList<ScreeningFormOption> options;
}
