/*
 * Vaccine search result whose toString gives the title, so it shows as its title wherever it is
 * turned into text.
 */
package org.lanvalio.chaaps.fragments.Immunization.models;

import java.io.Serializable;

public class VaccineSearchModel implements Serializable {
    public String id;
    public String title;
    public String ndc;
    public boolean active;

    public VaccineSearchModel(String id, String title, boolean active) {
        this.id = id;
        this.title = title;
        this.active = active;
    }

    public String getId() {
        // Joining with "" turns a null id into the text "null".
        return "" + id;
    }

    @Override
    public String toString() {
        return "" + title;
    }
}
