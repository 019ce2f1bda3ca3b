/*
 * Outcome of a voice referral: Approved, Declined or Empty.
 */
package com.tellalix;

public enum VoiceReferralResult {
    Empty, Approved, Declined
}
