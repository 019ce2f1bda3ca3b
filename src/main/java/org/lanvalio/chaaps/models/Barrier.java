/*
 * Serializable selectable barrier entry with id, title, checked flag and position; goals list
 * these as potential barriers.
 */
package org.lanvalio.chaaps.models;

import java.io.Serializable;

public class Barrier implements Serializable {
    private static final long serialVersionUID = 1L;
    public String id;
    public boolean is_checked;
    public int position;
    public String title;
}
