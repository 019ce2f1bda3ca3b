/*
 * Three kinds an amount can be flagged as: unknown, actual or estimate.
 */
package com.tellalix;

public enum AmountType {
    Unknown, Actual, Estimate
}
