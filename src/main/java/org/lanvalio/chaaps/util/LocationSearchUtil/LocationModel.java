package org.lanvalio.chaaps.util.LocationSearchUtil;

/**
 * A location picked in a location search.
 */
public class LocationModel {
    public String id;
    public String name;

    @Override
    public String toString() {
        return "" + name;
    }
}
