/*
 * Describes one home grid tile with an id, a key and a title, plus integer icon and colour
 * identifiers.
 */
package org.lanvalio.chaaps.models;

import java.io.Serializable;

/**
 * The Class HomeGridModel.
 */
public class HomeGridModel implements Serializable {

    /**
     * The Constant serialVersionUID.
     */
    private static final long serialVersionUID = 1L;

    public int id;
    public String key;

    public int iconId;
    public String title;
    public int colorId;
}
