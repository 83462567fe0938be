/*
 * Holds the permission sets the app asks for, and checks them with ContextCompat. Requests go to
 * the blankj PermissionUtils, with or without a FullCallback that reports the granted and denied
 * permissions.
 */
package com.zennedor.baselib.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * 权限检查与申请（申请交给 blankj PermissionUtils）
 */
public class PermissionUtils {

    //打电话
    public static final String[] callPermission = {Manifest.permission.CALL_PHONE};
    //定位
    public static final String[] localPermission = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    //拍照和相册
    public static final String[] cameraPermission = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static String[] getCallPermission() {
        return callPermission;
    }

    public static String[] getLocalPermission() {
        return localPermission;
    }

    /**
     * 是否已有全部权限
     */
    public static boolean isPermission(Activity activity, String... permissions) {
        // Returns true only when every permission is granted. An empty argument list gives true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermission(String... permissions) {
        // The blankj class is written out in full because this class has the same simple name.
        // Without a callback, the caller learns the outcome only by checking again, for example
        // through isPermission.
        com.blankj.utilcode.util.PermissionUtils.permission(permissions).request();
    }

    public static void requestPermission(com.blankj.utilcode.util.PermissionUtils.FullCallback callback, String... permissions) {
        com.blankj.utilcode.util.PermissionUtils.permission(permissions).callback(callback).request();
    }
}
