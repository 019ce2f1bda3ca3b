/*
 * Callback that reports a single yes-or-no answer on whether a device is new.
 */
package org.lanvalio.chaaps.fragments.ImportData.iHealth.interfaces;

public interface iHealthNewDeviceCheckListener {
    void isDeviceNew(boolean isNew);
}
