/*
 * Shows server notices in a dialog and lets other code wait for that dialog to close. Ids already
 * shown are kept as a string set in a private SharedPreferences file, and showNoticeDialog skips a
 * once-only notice whose id is in that set. checkNoticeState either calls back at once or stores
 * the callback until notifyNoticeClose delivers it. The dialog and the pending callback are
 * static, so only the most recent of each is held.
 */
package com.lanrato.h5gamessdk.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanrato.h5gamessdk.view.SQNoticeDialog;
import com.gamesdk.baselibs.utils.Logger;

import java.util.HashSet;
import java.util.Set;

public class NoticeManager {

    private static final String SP_FILE_NAME = "sq_notice";
    
    private static final String KEY_SHOWED_NOTICE_ID_SET = "showed_notice_id_set";

    private static SQNoticeDialog noticeDialog;

    private static OnNoticeStateCallback noticeStateCallback;

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
    }
    
    private static boolean isNoticeShowedAlready(Context context, String id) {
        // A missing set is read as null, so a new install reports every id as not shown.
        Set<String> showedIdSet = getSharedPreferences(context).getStringSet(KEY_SHOWED_NOTICE_ID_SET, null);
        return showedIdSet != null && showedIdSet.contains(id);
    }

    public static boolean isNoticeDialogShowed() {
        return noticeDialog != null && noticeDialog.isShowing();
    }

    /**
     * Only one waiting callback is kept, so a second call while the dialog is open replaces the
     * first one.
     */
    public static void checkNoticeState(OnNoticeStateCallback callback) {
        if (isNoticeDialogShowed()) {
            Logger.e("当前处于更新状态");
            noticeStateCallback = callback;
        } else {
            callback.onNoNoticeOrNoticeClose();
        }
    }

    public static void notifyNoticeClose() {
        Logger.i("通知关闭公告");
        OnNoticeStateCallback callback = noticeStateCallback;
        // The field is cleared before the call, so each stored callback runs at most once, and one
        // registered from inside the callback is not wiped out.
        noticeStateCallback = null;
        if (callback != null) {
            callback.onNoNoticeOrNoticeClose();
        }
    }
    
    public static void setNoticeShowedAlready(Context context, String id) {
        SharedPreferences sp = getSharedPreferences(context);
        // A new set is filled and written because Android does not allow changes to the set that
        // getStringSet returns; the id is added to the copy.
        Set<String> showedIdSet = new HashSet<>();
        Set<String> oldShowedIdSet = sp.getStringSet(KEY_SHOWED_NOTICE_ID_SET, null);
        if (oldShowedIdSet != null) {
            showedIdSet.addAll(oldShowedIdSet);
        }
        showedIdSet.add(id);
        sp.edit().putStringSet(KEY_SHOWED_NOTICE_ID_SET, showedIdSet).apply();
    }

    public static void showNoticeDialog(Context context, String id, String content, boolean once) {
        // showNoticeDialog only reads the shown-id set; a notice is recorded only when
        // setNoticeShowedAlready is called.
        if (once && isNoticeShowedAlready(context, id)) {
            Logger.w("公告早已显示过，不再显示: " + id);
            return;
        }
        NoticeInfo noticeInfo = new NoticeInfo(id, content, once);

        // Replaces the static reference, so isNoticeDialogShowed reflects only the most recently
        // created dialog.
        noticeDialog = new SQNoticeDialog(context);
        noticeDialog.setNoticeMsg(noticeInfo);
        noticeDialog.show();
    }

    public static final class NoticeInfo {
        public final String id;
        public final String content;
        public final boolean once;

        NoticeInfo(String id, String content, boolean once) {
            this.id = id;
            this.content = content;
            this.once = once;
        }
    }

    public interface OnNoticeStateCallback {
        void onNoNoticeOrNoticeClose();
    }
}
