// Small working replacement for TedPermission's PermissionListener: told whether the asked permissions were granted.
package com.gun0912.tedpermission;

import java.util.ArrayList;

/**
 * Hears the outcome of a {@link TedPermission#check()}.
 */
public interface PermissionListener {

    void onPermissionGranted();

    void onPermissionDenied(ArrayList<String> deniedPermissions);
}
