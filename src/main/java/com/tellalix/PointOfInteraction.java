/*
 * Immutable, serializable description of the device used: its make, model, serial number, firmware
 * name and firmware version.
 */
package com.tellalix;

import java.io.Serializable;

public class PointOfInteraction implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String m_make;
    private final String m_model;
    private final String m_serialNumber;
    private final String m_firmwareName;
    private final String m_firmwareVersion;

    /**
     * Stores each string as given with no checks, so any of them may be null. Every field is final
     * and there are no setters, so nothing changes afterwards.
     */
    public PointOfInteraction(String make, String model, String serialNumber, String firmwareName,
                              String firmwareVersion) {
        m_make = make;
        m_model = model;
        m_serialNumber = serialNumber;
        m_firmwareName = firmwareName;
        m_firmwareVersion = firmwareVersion;
    }

    public String getMake() {
        return m_make;
    }

    public String getModel() {
        return m_model;
    }

    public String getSerialNumber() {
        return m_serialNumber;
    }

    public String getFirmwareName() {
        return m_firmwareName;
    }

    public String getFirmwareVersion() {
        return m_firmwareVersion;
    }
}
