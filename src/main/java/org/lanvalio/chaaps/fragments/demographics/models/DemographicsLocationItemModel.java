/*
 * Pairs a location id with its name; toString gives the name, or "null" when it is unset.
 */
package org.lanvalio.chaaps.fragments.demographics.models;

public class DemographicsLocationItemModel {
    public String id;
    public String name;

    @Override
    public String toString() {
        return "" + name;
    }
}
