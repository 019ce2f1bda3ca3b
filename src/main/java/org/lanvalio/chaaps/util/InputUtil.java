package org.lanvalio.chaaps.util;

public class InputUtil {
    /**
     * Last id given to a generated input field; callers take ++sFieldsIdCount. Starts well above
     * View.generateViewId()'s early values.
     */
    public static int sFieldsIdCount = 100000;
}
