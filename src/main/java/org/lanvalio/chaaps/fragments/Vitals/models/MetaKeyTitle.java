/*
 * A key and title pair; toString gives the title.
 */
package org.lanvalio.chaaps.fragments.Vitals.models;

public class MetaKeyTitle {
    public String key;
    public String title;

    @Override
    public String toString() {
        return "" + title;
    }
}
