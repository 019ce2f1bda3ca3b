/*
 * Holds one acquirer's id, name and code, and can cross Android process boundaries as a Parcel or
 * be written with Java serialization. The map constructor takes the id and code from the map's
 * "id" and "code" entries. writeToParcel and the Parcel constructor must keep the same field
 * order: id, name, code.
 */
package com.tellalix.chipdnamobile;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.HashMap;

class AcquirerDetails implements Parcelable, Serializable {
    private class AcquirerKeys {
        final static String ID_KEY = "id";
        final static String CODE_KEY = "code";
    }

    private String acquirerId;
    private String acquirerName;
    private String acquirerCode;

    /**
     * A key missing from the map leaves its field null.
     */
    AcquirerDetails(String name, HashMap<String, String> values){
        acquirerName = name;
        acquirerId = values.get(AcquirerKeys.ID_KEY);
        acquirerCode = values.get(AcquirerKeys.CODE_KEY);
    }

    String getAcquirerId() {
        return acquirerId;
    }

     void setAcquirerId(String id) {
         acquirerId = id;
    }

    String getAcquirerName() {
        return acquirerName;
    }

     void setAcquirerName(String acquirerName) {
         this.acquirerName = acquirerName;
    }

    String getAcquirerCode() {
        return acquirerCode;
    }

     void setAcquirerCode(String acquirerCode) {
        this.acquirerCode = acquirerCode;
    }

    /**
     * The read order must match writeToParcel exactly, or the fields are swapped.
     */
    AcquirerDetails(Parcel parcel){
        acquirerId = parcel.readString();
        acquirerName = parcel.readString();
        acquirerCode = parcel.readString();
    }

    /**
     * Android finds this CREATOR field when it rebuilds the object from a Parcel.
     */
    public static final Parcelable.Creator<AcquirerDetails> CREATOR = new Parcelable.Creator<AcquirerDetails>() {
        public AcquirerDetails createFromParcel(Parcel in) {
            return new AcquirerDetails(in);
        }

        public AcquirerDetails[] newArray(int size) {
            return new AcquirerDetails[size];
        }
    };

    @Override public void writeToParcel( Parcel parcel, int flags ){
        parcel.writeString(acquirerId);
        parcel.writeString(acquirerName);
        parcel.writeString(acquirerCode);
    }

    @Override public int describeContents(){ return 0; }

    @SuppressWarnings("unused")
    private static final long serialVersionUID = -4999084117480016263L;

}
