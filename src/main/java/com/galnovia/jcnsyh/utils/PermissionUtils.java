/*
 * Requests, on Android 6.0 and later, whichever of a fixed set of six location, storage, camera
 * and phone-state permissions are not yet granted. A lazily created singleton fills the static
 * list once, in its constructor. requestPermissions2 filters that list with findDeniedPermissions
 * and hands the remainder to the Activity or platform Fragment. That Activity or Fragment then
 * receives requestCode in onRequestPermissionsResult.
 */
package com.galnovia.jcnsyh.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {
    private static List<String> permissions;

    private static PermissionUtils instance = null;
    private PermissionUtils(){
        permissions = new ArrayList<String>();
        addPermissions(permissions);
    }

    @SuppressLint("InlinedApi")
    private void addPermissions(List<String> src){
        src.add(Manifest.permission.ACCESS_FINE_LOCATION);
        src.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        src.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        src.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        src.add(Manifest.permission.CAMERA);
        src.add(Manifest.permission.READ_PHONE_STATE);
    }

    public static PermissionUtils getInstance(){
        if(instance == null){
            instance = new PermissionUtils();
        }
        return instance;
    }

    public boolean isAtLeastMarshmallow(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public List<String> findDeniedPermissions(Activity activity, List<String> permission) {
        List<String> deniedPermissions = new ArrayList<>();
        for (String value : permission) {
            if (activity.checkSelfPermission(value) != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(value);
            }
        }
        return deniedPermissions;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void requestPermissions2(Object obj, int requestCode){
        // Below API 23, permissions are granted at install time, so nothing is requested.
        if(isAtLeastMarshmallow()){
            List<String> denies = null;
            if(obj instanceof Activity){
                denies = findDeniedPermissions((Activity)obj, permissions);
            } else if(obj instanceof Fragment){
                // A Fragment is checked through its host Activity, which must be attached.
                denies = findDeniedPermissions(((Fragment) obj).getActivity(), permissions);
            }
            // Nothing is requested when all six permissions are granted, or when obj is neither an
            // Activity nor a Fragment.
            if(denies != null && denies.size() > 0){
                if(obj instanceof Activity){
                    ((Activity)obj).requestPermissions(denies.toArray(new String[denies.size()]), requestCode);
                } else if(obj instanceof Fragment){
                    ((Fragment)obj).requestPermissions(denies.toArray(new String[denies.size()]), requestCode);
                } else {
                    throw new IllegalArgumentException(obj.getClass().getName() + " is not supported");
                }
            }
        }
    }
}
