package org.lanvalio.chaaps.util;

public class EnumUtil {

    /**
     * Where the add-appointment flow was opened from.
     */
    public enum AddAppointmentEnum {
        FROM_PROVIDER_SEARCH
    }
}
