/*
 * Callback passing the schedule unit the user picked, as a plain string.
 */
package org.lanvalio.chaaps.fragments.Immunization.Util;

public interface ScheduleUnitSelectedListener {
    void onUnitSelected(String unit);
}
