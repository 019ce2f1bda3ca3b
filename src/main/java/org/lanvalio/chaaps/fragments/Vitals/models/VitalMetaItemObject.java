/*
 * An id and title pair; toString gives the title.
 */
package org.lanvalio.chaaps.fragments.Vitals.models;

public class VitalMetaItemObject {
    public String id;
    public String title;

    @Override
    public String toString() {
        return "" + title;
    }
}
