/*
 * Lists the tipping modes: none, on the device, at end of day, or both.
 */
package com.tellalix.chipdnamobile;

enum ChipDnaMobileTippingEnum {
    None,
    OnDevice,
    EndOfDay,
    Both
}
