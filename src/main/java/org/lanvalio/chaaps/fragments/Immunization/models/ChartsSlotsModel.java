/*
 * Holds one chart slot's title and slug; toString shows the title, or "null" when it is unset.
 */
package org.lanvalio.chaaps.fragments.Immunization.models;

import java.io.Serializable;

public class ChartsSlotsModel implements Serializable {
    public String title;
    public String slug;

    @Override
    public String toString() {
        return "" + title;
    }
}
