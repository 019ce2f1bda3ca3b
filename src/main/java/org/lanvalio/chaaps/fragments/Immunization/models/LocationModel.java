package org.lanvalio.chaaps.fragments.Immunization.models;

import java.io.Serializable;

/**
 * A location of an immunization record: its id and name, plus the record_location text.
 */
public class LocationModel implements Serializable {
    public String id;
    public String name;
    public String recordLocation;

    public LocationModel(String id, String name, String recordLocation) {
        this.id = id;
        this.name = name;
        this.recordLocation = recordLocation;
    }

    public String getId() {
        return "" + id;
    }

    @Override
    public String toString() {
        return "" + name;
    }
}
