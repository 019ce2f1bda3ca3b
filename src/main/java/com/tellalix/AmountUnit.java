/*
 * Says whether an amount string is in major or minor units.
 */
package com.tellalix;

public enum AmountUnit {
    Major, Minor
}
