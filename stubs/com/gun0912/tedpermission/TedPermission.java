// Stand-in for the TedPermission 2.x entry point (only 3.x is served): with(context) hands over to the served 3.x builder.
package com.gun0912.tedpermission;

import android.content.Context;

public class TedPermission {

    public static com.gun0912.tedpermission.normal.TedPermission.Builder with(Context context) {
        return com.gun0912.tedpermission.normal.TedPermission.create();
    }
}
