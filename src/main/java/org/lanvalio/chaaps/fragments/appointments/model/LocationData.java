/*
 * Location record with address fields and an active flag. toString yields the name, and clone
 * returns an independent field-by-field copy.
 */
package org.lanvalio.chaaps.fragments.appointments.model;

public class LocationData implements Cloneable {
    public String id;
    public String name;
    public String address1;
    public String address2;
    public String city;
    public String state;
    public String country_code;
    public String zip;
    public boolean active;

    @Override
    public String toString() {
        return name;
    }

    public LocationData(String id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public LocationData clone() {
        try {

            // Because the class implements Cloneable, Object.clone copies every field. All fields
            // are Strings or a boolean, so the copy shares only immutable values.
            return (LocationData) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e); // cannot happen
        }
    }
}
