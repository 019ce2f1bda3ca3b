/*
 * Cardholder 3-D Secure enrolment states: Empty, Yes, No or Unknown.
 */
package com.tellalix;

public enum ThreeDSecureCardHolderEnrolled {
    Empty, Yes, No, Unknown
}
