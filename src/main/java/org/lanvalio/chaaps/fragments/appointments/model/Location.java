/*
 * Serializable id and name pair whose toString returns the name, or null when the name is unset.
 */
package org.lanvalio.chaaps.fragments.appointments.model;

import java.io.Serializable;

public class Location implements Serializable {
    private static final long serialVersionUID = 1L;
    public String id;
    public String name;

    @Override
    public String toString() {
        return name;
    }
}
