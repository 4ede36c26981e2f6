/*
 * Wraps ContextCompat and ActivityCompat for three permissions. The check methods report whether a
 * permission is granted, and the request methods ask for it with a fixed request code. The result
 * arrives in the activity's onRequestPermissionsResult, which tells the permissions apart by those
 * codes.
 */
package com.caldedex.classes;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/** Checks and requests the camera, external storage and call permissions. */
public class MarshMallowPermission {

    /**
     * The codes must stay distinct, because the activity uses them to tell which request a result
     * answers.
     */
    public static final int CAMERA_PERMISSION_REQUEST_CODE = 4;
    public static final int EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 5;
    /** MainActivity.onRequestPermissionsResult opens the call dialog for this code. */
    public static final int CALL_PERMISSION_REQUEST_CODE = 6;

    private Activity activity;

    public MarshMallowPermission(Activity activity) {
        this.activity = activity;
    }

    /**
     * True only for PERMISSION_GRANTED. A permission never requested or denied counts as not
     * granted.
     */
    private boolean granted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean checkPermissionForCamera() {
        return granted(Manifest.permission.CAMERA);
    }

    public void requestPermissionForCamera() {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST_CODE);
    }

    public boolean checkPermissionForExternalStorage() {
        // Only read access to external storage is checked and requested.
        return granted(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public void requestPermissionForExternalStorage() {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE);
    }

    public boolean checkPermissionForCall() {
        return granted(Manifest.permission.CALL_PHONE);
    }

    public void requestPermissionForCall() {
        // The result comes back with code 6, the code MainActivity uses to open the call dialog.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, CALL_PERMISSION_REQUEST_CODE);
    }

    /** Fragments pass true; the request is the same. */
    public void requestPermissionForCall(boolean fromFragment) {
        // Makes the same activity-level request whether or not a fragment asks, so the result
        // still reaches the activity's callback.
        requestPermissionForCall();
    }
}
