/*
 * Reasons a transaction can be voided, from chip decline to merchant cancellation, plus Empty.
 */
package com.tellalix;

public enum VoidReason {
    Empty, ChipDecline, SignatureDecline, DeviceTimeout, MerchantCancelled
}
