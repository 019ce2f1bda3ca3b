/*
 * 3-D Secure transaction outcomes, from Successful to Unknown, plus Empty.
 */
package com.tellalix;

public enum ThreeDSecureTransactionStatus {
    Empty, Successful, Failed, Attempted, Unknown
}
