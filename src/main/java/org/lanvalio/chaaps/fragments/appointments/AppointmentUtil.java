/*
 * Status strings used as appointment request values, plus two checks: whether the add-appointment
 * screen came from provider search, and whether a flag means teleconsultation.
 */
package org.lanvalio.chaaps.fragments.appointments;

import org.lanvalio.chaaps.util.EnumUtil.AddAppointmentEnum;
import org.lanvalio.chaaps.util.TextUtils;

public class AppointmentUtil {
    public static final String PENDING = "Pending";
    public static final String CANCELLED = "Cancelled";
    public static final String CHECKED_OUT = "Checked Out";
    public static final String SCHEDULED = "Scheduled";
    public static boolean isReqAppointment = false;
    public static final String COMPLETED = "Completed";

    public static boolean isDirectionProviderSearch(AddAppointmentEnum addAppointemntEnum) {
        return addAppointemntEnum != null && addAppointemntEnum == AddAppointmentEnum.FROM_PROVIDER_SEARCH;
    }

    /**
     * Only "yes", in any case, counts; null or values failing isValidValues give false.
     */
    public static boolean isTeleConsult(String isTelecall) {
        return TextUtils.isValidValues(isTelecall) && isTelecall.equalsIgnoreCase("yes");
    }
}
