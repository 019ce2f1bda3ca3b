/*
 * Mutable pair of doubles returned together as first and second.
 */
package org.lanvalio.chaaps.fragments.Vitals.util;

public class DualValueResult {
    public double first, second;

    public DualValueResult(double first, double second) {
        this.first = first;
        this.second = second;
    }
}
