/*
 * Pairs a state id with its title; toString gives the title, or "null" when it is unset.
 */
package org.lanvalio.chaaps.fragments.demographics.models;

public class DemographicStatesItemModel {
    public String id;
    public String title;

    @Override
    public String toString() {
        return "" + title;
    }
}
