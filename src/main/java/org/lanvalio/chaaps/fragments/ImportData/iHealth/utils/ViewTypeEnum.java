/*
 * Named states a device measurement view moves through, from new to strip removal.
 */
package org.lanvalio.chaaps.fragments.ImportData.iHealth.utils;

public enum ViewTypeEnum {
    NEW_STATE, START_MEASUREMENT, MEASUREMENT_COMPLETED, STOP_MEASUREMENT, NO_DEVICE_CONNECTION, ON_STRIP_INSERTED, ON_BLOOD_INSERTED, ON_STRIP_OUT
}
