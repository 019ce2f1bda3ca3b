/*
 * Carries a provider's name and id, built either from a name plus an attribute map or from a
 * Parcel. writeToParcel writes name then id, the same order the Parcel constructor reads them
 * back. CREATOR lets Android rebuild single objects and arrays from a Parcel, and Serializable
 * gives a second way to copy it.
 */
package com.tellalix.chipdnamobile;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.HashMap;

class ProviderDetails implements Parcelable, Serializable {

    public static final Creator<ProviderDetails> CREATOR = new Creator<ProviderDetails>() {
        public ProviderDetails readProviderDetails(Parcel in) {
            return new ProviderDetails(in);
        }

        public ProviderDetails[] createArray(int size) {
            return new ProviderDetails[size];
        }

        @Override
        public ProviderDetails createFromParcel(Parcel parcel) {
            return readProviderDetails(parcel);
        }

        @Override
        public ProviderDetails[] newArray(int size) {
            return createArray(size);
        }
    };
    private static final long serialVersionUID = -1992015582666400103L;
    private String name;
    private String id;

    ProviderDetails(String name, HashMap<String, String> attributes) {
        this.name = name;
        // HashMap.get gives null when the map has no "id" entry, so the id is then null.
        this.id = attributes.get(Keys.ID);
    }

    ProviderDetails(Parcel in) {
        this.name = in.readString();
        this.id = in.readString();
    }

    /*
     * Getters
     */

    String getName() {
        return name;
    }

    String getId() {
        return id;
    }

    /* Parcelable */

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The order must match ProviderDetails(Parcel), name first and then id; swapping either
        // side swaps the two values on read.
        out.writeString(name);
        out.writeString(id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private class Keys {

        static final String ID = "id";
    }
}
