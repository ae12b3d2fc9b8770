/*
 * Requests the missing phone-state and storage permissions at most once per 48-hour window and
 * passes each result to an OnInitPermissionResultCallback. requestInitPermissions first collects
 * the permissions that are not granted. It returns false when none are missing or the last request
 * falls inside the interval. Otherwise it stores the current time and then starts one
 * multi-permission request. isTimeLimit reads the same "key_first_request_permission_time" entry
 * in the "db_usdk_game" store, so the two methods share that timestamp.
 */
package com.game.usdk.xutils.permission;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;

import com.game.usdk.xutils.tools.log.LoggerU;
import com.game.usdk.xutils.tools.utils.DBUtil;
import com.galrotor.base.permissions.GroupPermissionsRequest;
import com.galrotor.base.permissions.GroupPermissionsResult;
import com.galrotor.base.permissions.MultiPermissionsRequest;
import com.galrotor.base.permissions.OnMultiPermissionsRequestListener;
import com.galrotor.base.permissions.PermissionRequest;
import com.galrotor.base.permissions.PermissionResult;
import com.galrotor.base.permissions.PermissionsManager;

import java.util.ArrayList;
import java.util.List;

public class PermissionManager {
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static PermissionManager instance;

    /**
     * These codes tag the listener results, so device results go to onDevicePermission and storage
     * results go to onStoragePermissions.
     */
    private static final int PERMISSION_REQUEST_CODE_DEVICE = 190;
    private static final int PERMISSION_REQUEST_CODE_STORAGE = 191;
    /**
     * 48 × 60 × 60 × 1000 = 172,800,000 ms.
     */
    public static final long PERMISSION_REQUEST_TIME_INTERVAL = 48 * 60 * 60 * 1000L;//权限申请间隔时间

    /**
     * 获取单例
     */
    public static PermissionManager getInstance() {
        if (instance == null) {
            instance = new PermissionManager();
        }
        return instance;
    }

    private PermissionManager() {
    }

    /**
     * Only these two are checked; each missing one is mapped below to its own entry in the
     * request.
     */
    public static String[] PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };


    public boolean requestInitPermissions(Context activity, final OnInitPermissionResultCallback callback) {
        List<String> PERMISSIONS_LACK = new ArrayList<>();
        //缺失的权限
        for (String permission : PERMISSIONS) {
            if (!PermissionsManager.getInstance().hasPermission(activity, permission)) {
                PERMISSIONS_LACK.add(permission);
            }
        }
        LoggerU.i("PERMISSIONS_LACK.size():" + PERMISSIONS_LACK.size());
        LoggerU.i("已经获取必要权限，直接上报权限结果事件，当前权限:" + PERMISSIONS_LACK);
        // No callback method runs on this path, so a false return means no request was made and no
        // onFinish will follow.
        if (PERMISSIONS_LACK.isEmpty() || isTimeLimit(activity)) {
            //请求间隔未满或已经获取必要权限，则不再申请权限
            return false;
        }
        LoggerU.i("写入权限申请时间戳：" + System.currentTimeMillis());
        // Stored before the system prompt appears, so the 48-hour window starts even if the user
        // never answers.
        DBUtil.setLong(activity.getApplicationContext(), "db_usdk_game", "key_first_request_permission_time", System.currentTimeMillis());//避免频繁请求，同时记录首次请求时间
        // Collects a single entry for READ_PHONE_STATE, plus a group entry covering both READ and
        // WRITE external storage when WRITE is missing.
        MultiPermissionsRequest request = PermissionsManager.getInstance().createMultiPermissionsRequest();

        //根据缺失权限集合添加申请，并写好说明
        for (String s : PERMISSIONS_LACK) {
            //根据程序需要，动态添加必要权限
            if (TextUtils.equals(s, Manifest.permission.READ_PHONE_STATE)) {
                //设备信息
                request.addPermissionRequest(new PermissionRequest(PERMISSION_REQUEST_CODE_DEVICE)
                        .setPermission(Manifest.permission.READ_PHONE_STATE)
                        .setRationaleTitle("需要申请设备信息权限")
                        .setRationaleDescription("需要申请设备信息权限，读取Android-id、IMEI，目的为保护帐号安全。拒绝或取消授权不影响使用其他服务。"));//申请权限说明
            } else if (TextUtils.equals(s, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                //文件存储
                request.addGroupPermissionsRequest(new GroupPermissionsRequest(PERMISSION_REQUEST_CODE_STORAGE)
                        .setPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
                        .setRationaleTitle("需要申请储存权限")
                        .setRationaleDescription("需要申请储存权限，目的为实现帐号、图片的缓存和使用，图片保存与分享。拒绝或取消授权不影响使用其他服务。"));//申请权限说明
            }
        }
        //开始申请
        request.request(activity, new OnMultiPermissionsRequestListener() {
            @Override
            public void onPermissionRequestResult(PermissionResult permissionResult) {
                // Results are filtered by request code. Every listener method null-checks the
                // callback, so passing null is allowed.
                if (permissionResult.requestCode == PERMISSION_REQUEST_CODE_DEVICE) {
                    if (callback != null) {
                        callback.onDevicePermission(permissionResult.permission, permissionResult.result);
                    }
                }
            }

            @Override
            public void onGroupPermissionsRequestResult(GroupPermissionsResult groupPermissionsResult) {
                if (groupPermissionsResult.requestCode == PERMISSION_REQUEST_CODE_STORAGE) {
                    if (callback != null) {
                        callback.onStoragePermissions(groupPermissionsResult.permissions, groupPermissionsResult.results);
                    }
                }
            }

            @Override
            public void onMultiPermissionsRequestCompleted() {
                if (callback != null) {
                    callback.onFinish();
                }
            }
        });
        // true only means the request was started; the results arrive later through the callback.
        return true;
    }

    /**
     * 判断时间戳是否在时间间隔内
     *
     * @return 是在时间间隔内返回true
     */
    public boolean isTimeLimit(Context context) {
        // For example, with a stored time of 1,000,000 and now at 4,600,000, the interval is
        // 3,600,000, which is below 172,800,000, so this returns true and no request is made.
        long requestTime = DBUtil.getLong(context.getApplicationContext(), "db_usdk_game", "key_first_request_permission_time");
        long interval = System.currentTimeMillis() - requestTime;
        boolean limit = interval < PERMISSION_REQUEST_TIME_INTERVAL;
        LoggerU.i("读取权限申请缓存时间戳间隔：" + interval + ",isTimeLimit:" + limit);
        return limit;
    }


    public interface OnInitPermissionResultCallback {
        void onDevicePermission(String permission, int result);

        void onStoragePermissions(String[] permissions, int[] result);

        void onFinish();
    }
}
