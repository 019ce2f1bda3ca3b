/*
 * Callback that hands its implementer one iHealthLinkDeviceData describing a device's link record.
 */
package org.lanvalio.chaaps.fragments.ImportData.iHealth.interfaces;

import org.lanvalio.chaaps.fragments.ImportData.iHealth.models.iHealthLinkDeviceData;

public interface iHealthDeviceLinkCheckListener {
    void deviceLinked(iHealthLinkDeviceData linkPatientDeviceData);
}
