/*
 * Four receipt sources: Neither, Device, Central or Both.
 */
package com.tellalix.chipdnamobile;

enum ReceiptSourceEnum {
    Neither,
    Device,
    Central,
    Both
}
