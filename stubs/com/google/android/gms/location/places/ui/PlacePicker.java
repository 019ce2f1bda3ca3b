// Stand-in for the Google Play services place picker (not served here): its intent names a picker no app provides, so nothing is ever picked.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

public class PlacePicker {

    public static class IntentBuilder {

        public Intent build(Activity activity) {
            return new Intent("com.google.android.gms.location.places.ui.PICK_PLACE");
        }
    }

    /** The place that a picker's result intent carries in its extras. */
    public static Place getPlace(Context context, Intent data) {
        return new Place() {
            public CharSequence getName() { return data.getStringExtra("name"); }

            public CharSequence getAddress() { return data.getStringExtra("address"); }

            public LatLng getLatLng() {
                return new LatLng(data.getDoubleExtra("latitude", 0), data.getDoubleExtra("longitude", 0));
            }
        };
    }
}
