/*
 * Holds the component names that screening form entries are compared against, behind a lazily
 * created singleton. onClear drops the instance, so the next getInstance builds a new one.
 */
package org.lanvalio.chaaps.fragments.screening.util;

public class FormOptions {
    private static FormOptions sInstance;

    public final String RADIO = "radios-inline";
    public final String DATE_PICKER = "datepicker";
    public final String TEXT_FIELDS = "textfield";
    public final String CHECK_BOX = "checkboxes-inline";
    public final String GRID = "grid";

    private FormOptions() {
    }

    public static FormOptions getInstance() {
        if (sInstance == null) {
            sInstance = new FormOptions();
        }

        return sInstance;
    }

    public static void onClear() {
        sInstance = null;
    }
}
