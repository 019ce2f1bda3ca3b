// Stand-in for the Google Play services place picker (not served here): its intent names a picker no app provides, so nothing is ever picked.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Intent;

public class PlacePicker {

    public static class IntentBuilder {

        public Intent build(Activity activity) {
            return new Intent("com.google.android.gms.location.places.ui.PICK_PLACE");
        }
    }
}
