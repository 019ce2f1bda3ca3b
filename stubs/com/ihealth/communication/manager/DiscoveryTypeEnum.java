// Stand-in for the iHealth device SDK (not served by any registry): the device kinds discovery can look for.
package com.ihealth.communication.manager;

public enum DiscoveryTypeEnum {
    BG5, HS4, PO3, BP3L
}
