/*
 * Asks for Android runtime permissions in two steps. getPersimmions drops the ones already granted
 * and either asks the system for the rest or calls OnHasPermission at once with the caller's
 * requestCode. Later the activity's result callback hands its grant array to PersimmionResult,
 * which calls OnPermissionResult's agreed or refused method. Below API 23 every request is
 * reported as already granted.
 */
package com.nordevia.quanchenguser.Utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * @类的用途:动态调用权限
 */
public class PermissionManage {

    /**
     * @des 检查权限
     * @params list意思多个权限，requestCode：意思为请求得码表示 0,1,2,3,4,5....
     * 已有全部权限时执行 alreadyPermission;
     * @注解：Activity中必须重写onRequestPermissionResulte
     */


    @TargetApi(Build.VERSION_CODES.M)
    public static void getPersimmions(Activity context, List<String> permissionlist, OnHasPermission onHasPermission, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A null list counts as nothing to ask for; an empty list reaches the same callback
            // through the size check below.
            if (permissionlist == null) {
                onHasPermission.alreadyPermission(requestCode);
                return;
            }

            ArrayList<String> permissions = new ArrayList<>();
            for (int i = 0; i < permissionlist.size(); i++) {
                String permission = permissionlist.get(i);
                // Only missing permissions are collected: with CAMERA granted and a location
                // permission not, only the location one is requested.
                if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    permissions.add(permission);
                }
            }
            if (permissions.size() > 0) {
                // On this path alreadyPermission is not called; the answer comes later to the
                // activity with this requestCode.
                context.requestPermissions(permissions.toArray(new String[permissions.size()]), requestCode);
            } else {
                onHasPermission.alreadyPermission(requestCode);
            }
        } else {
            onHasPermission.alreadyPermission(requestCode);
        }
    }

    /**
     * @des 检查单个权限，已有时执行 alreadyPermission
     */
    public static void getOnePersimmion(Activity context, String permission, OnHasPermission onHasPermission, int requestCode) {
        List<String> permissionlist = new ArrayList<>();
        permissionlist.add(permission);
        getPersimmions(context, permissionlist, onHasPermission, requestCode);
    }

    /**
     * @des 在onRequestPermissionsResult中调用：全部授权执行 PermissionAgreed，否则 PermissionRefused
     */
    public static void PersimmionResult(int[] grantResults, OnPermissionResult onPermissionResult) {
        // One denial is enough: {GRANTED, DENIED} gives PermissionRefused. An empty array falls
        // through to PermissionAgreed.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                onPermissionResult.PermissionRefused();
                return;
            }
        }
        onPermissionResult.PermissionAgreed();
    }

    public interface OnHasPermission {
        void alreadyPermission(int requestCode);
    }

    public interface OnPermissionResult {
        void PermissionAgreed();

        void PermissionRefused();
    }
}
