/*
 * Serializable holder for one location's id, name, two address lines, city, state and zip, all
 * kept as strings.
 */
package org.lanvalio.chaaps.fragments.visits.models;

import java.io.Serializable;

public class EncListLocationData implements Serializable {
    public String id;
    public String name;
    public String address1;
    public String address2;
    public String city;
    public String state;
    public String zip;
}
