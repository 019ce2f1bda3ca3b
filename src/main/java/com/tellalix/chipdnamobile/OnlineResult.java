package com.tellalix.chipdnamobile;

/**
 * Outcome of a request sent to the gateway. Empty means no answer came back.
 */
enum OnlineResult {
    Empty,
    Approved,
    Declined,
    PartialApproval,
    VoiceReferralRequired
}
