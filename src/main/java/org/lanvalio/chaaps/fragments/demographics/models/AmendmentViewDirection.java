package org.lanvalio.chaaps.fragments.demographics.models;

public enum AmendmentViewDirection {

    CANCEL_REQUEST, // Select amendment request to cancel
    VIEW_OLD_REQUEST; // View Details about a old request

    /**
     * Overloads equals instead of overriding it. Returns false for null, otherwise compares
     * identity.
     */
    public boolean equals(AmendmentViewDirection d) {
        return ((d != null) && (this == d));
    }

}
