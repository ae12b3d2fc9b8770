/*
 * Shows the app-update dialog, remembers one update id that the user chose not to be reminded
 * about, and lets callers wait until no update dialog is showing. checkUpdateState either calls
 * back at once or stores the callback, which notifyCancelUpdate fires later. All state is static,
 * so only the latest dialog and the latest stored callback are kept.
 */
package com.lanrato.h5gamessdk.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lanrato.h5gamessdk.model.UpdateConfig;
import com.lanrato.h5gamessdk.view.SQUpdateDialog;
import com.gamesdk.baselibs.utils.Logger;

/**
 * 更新工具类
 */
public class UpdateManager {
    
    private static final String SP_FILE_NAME = "sq_update";
    private static final String KEY_DONT_REMIND_AGAIN = "dont_remind_again";

    private static SQUpdateDialog updateDialog;

    private static final String TAG = UpdateManager.class.getSimpleName();

    private static OnUpdateStateCallback updateStateCallback;

    public interface OnUpdateStateCallback{
        /**
         * 没有更新或取消更新
         */
        void onNoUpdateOrUpdateCancel();
    }

    public static boolean isUpdateDialogShowed(){
        return updateDialog != null && updateDialog.isShowing();
    }
    public static void checkUpdateState(OnUpdateStateCallback callback){
        if (isUpdateDialogShowed()){
            Logger.e("当前处于更新状态");
            // Only the most recent waiting callback is kept, and it is not cleared after
            // notifyCancelUpdate fires it.
            UpdateManager.updateStateCallback = callback;
        }else {
            callback.onNoUpdateOrUpdateCancel();
        }
    }

    /**
     * 检测更新并展示更新弹窗
     * @param updateId 更新Id
     * @param message 更新内容
     * @param url 更新的APK地址
     * @param version 更新的版本
     * @param downloadWay 下载方式
     * @param updateType 类型，为 0 时可被设置为不再提醒
     */
    public static void showUpdateDialog(Context context, String updateId, String message, String url, String version, int downloadWay, int updateType) {
        // Only type 0 honours the don't-remind setting; any other type always shows the dialog.
        if (updateType == 0) {
            if (isDontRemindAgain(context, updateId)) {
                // 不再提醒更新
                Logger.w("不再提醒更新: " + updateId);
                return;
            }
        }

        UpdateConfig updateConfig = new UpdateConfig();
        updateConfig.setUpdateId(updateId);
        updateConfig.setUpdateUrl(url);
        updateConfig.setUpdateMsg(message);

        updateConfig.setUpdateVersion(version);
        updateConfig.setDownloadWay(downloadWay);
        updateConfig.setUpdateType(updateType);

        Logger.printDebugLog(TAG,"message: " + message + ", url:" + url);
        // Replaces the static dialog reference, so isUpdateDialogShowed reflects only this newest
        // dialog.
        updateDialog = new SQUpdateDialog(context, updateConfig);

        updateDialog.show();
    }

    private static SharedPreferences getSharedPreferences(Context context){
        return context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 是否不再提醒更新
     */
    public static boolean isDontRemindAgain(Context context, String updateId) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        // A single id is stored, and the match is exact: with "12" stored, update "13" is still
        // shown.
        String dontRemindId = sharedPreferences.getString(KEY_DONT_REMIND_AGAIN, null);
        if (dontRemindId == null) {
            return false;
        }

        return TextUtils.equals(dontRemindId, updateId);
    }

    /**
     * 设置不再提醒更新
     */
    public static void setDontRemindAgain(Context context, String updateId) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        // Overwrites any earlier id; apply writes in the background, but later reads in the same
        // process see the new value.
        sharedPreferences.edit().putString(KEY_DONT_REMIND_AGAIN, updateId).apply();
    }

    /**
     * 提醒更新被取消
     */
    public static void notifyCancelUpdate() {
        Logger.i("通知取消更新");
        if (updateStateCallback != null){
            updateStateCallback.onNoUpdateOrUpdateCancel();
        }
    }
}
