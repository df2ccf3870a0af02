/*
 * Checks and requests the camera permission and the external storage write permission together, as
 * one group.
 */
package com.fruit1956.core.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionUtil {

    /**
     * Request code given to requestPermissions; the Activity's result callback receives this
     * value.
     */
    private static final int REQUEST_PHOTO_PERMISSION = 1;
    private static final String[] PHOTO_PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    // 拍照及存储权限
    public static boolean hasTakePhotoPermission(Context context) {
        for (String permission : PHOTO_PERMISSIONS) {
            // Returns false at the first permission not granted, so true means both are held.
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    // 只有Activity能申请权限
    public static void applyPhotoPermission(Context context) {
        // For any other kind of Context nothing is requested and no result callback follows.
        if (context instanceof Activity)
            ActivityCompat.requestPermissions((Activity) context, PHOTO_PERMISSIONS, REQUEST_PHOTO_PERMISSION);
    }
}
