/*
 * Shows real-name and anti-addiction dialogs on the activity GameUSDK currently holds, and runs a
 * repeating push request on the main-thread handler. startAddictionAuthPush cancels any earlier
 * loop, sends the first request at once and sends another every five minutes while that task is
 * still current; cancelAddictionAuthTimerTask stops it. Each reply may ask the caller for a
 * real-name view and may show a notice that, with swal "1", leaves the game. pushPdata is set
 * separately and read again for every request.
 */
package com.game.usdk.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.game.usdk.GameUSDK;
import com.game.usdk.UrlConfig;
import com.game.usdk.weidget.GameUSDKCommonDialog;
import com.game.usdk.weidget.GameUSDKInRealNameDialog;
import com.game.usdk.weidget.GameUSDKRealNameDialog;
import com.game.usdk.xutils.http.net.SDKNetworkApi;
import com.game.usdk.xutils.http.net.SDKNetworkCallback;
import com.game.usdk.xutils.tools.log.LoggerU;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Real-name and anti-addiction: the real-name dialogs, the anti-addiction notices, and a push
 * request repeated every few minutes after login whose reply may ask for real name or stop play.
 */
public class AntiAddictionManager {
    /**
     * Five minutes in ms: 5 * 60 * 1000 = 300,000.
     */
    private static final long PUSH_INTERVAL = 5 * 60 * 1000L;
    private static AntiAddictionManager instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Never null, because setPushPdata turns null into an empty string.
     */
    private String pushPdata = "";
    /**
     * The running push task, or null. run() reschedules itself only while it is still this task,
     * and that is how cancelling stops the loop.
     */
    private Runnable pushTask;

    public interface AntiAddictionRequestCallBack {
        void showRealNameView();
    }

    public interface AntiAddictionDialogCallback {
        void onConfirm();
    }

    public static synchronized AntiAddictionManager getInstance() {
        if (instance == null) {
            instance = new AntiAddictionManager();
        }
        return instance;
    }

    public void setPushPdata(String pdata) {
        this.pushPdata = pdata == null ? "" : pdata;
    }

    /**
     * Every dialog reads this, so a dialog appears only when GameUSDK holds an Activity; otherwise
     * the call does nothing.
     */
    private Context context() {
        return GameUSDK.getInstance().getContext();
    }

    /**
     * A notice with title and content; swal "1" makes its only button leave the game.
     */
    public void showAntiAddictionDialog(boolean cancelable, String title, String content, final String swal,
                                        final AntiAddictionDialogCallback callback) {
        if (!(context() instanceof Activity)) {
            return;
        }
        final Activity activity = (Activity) context();
        final GameUSDKCommonDialog dialog = new GameUSDKCommonDialog(activity);
        dialog.setCancelable(cancelable);
        dialog.setTitle(title);
        dialog.setMessage(content);
        // With swal "1" the button gets the exit-game label and, after the callback, finishes the
        // activity. Any other value shows a plain confirm button that only dismisses.
        dialog.setButton1("1".equals(swal) ? "退出游戏" : "确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (callback != null) {
                    callback.onConfirm();
                }
                if ("1".equals(swal)) {
                    activity.finish();
                }
            }
        });
        dialog.show();
    }

    public void showAntiAddictionTipsConformDialog(String msg) {
        // A cancelable notice with the fixed anti-addiction title; it never leaves the game.
        showAntiAddictionDialog(true, "防沉迷提示", msg, "0", null);
    }

    public void showFXRealNameAuthDialog(boolean isLogin, GameUSDKRealNameDialog.DialogDismissCallback callback) {
        // canClose defaults to true.
        showFXRealNameAuthDialog(isLogin, true, callback);
    }

    public void showFXRealNameAuthDialog(boolean isLogin, boolean canClose, GameUSDKRealNameDialog.DialogDismissCallback callback) {
        if (context() instanceof Activity) {
            new GameUSDKRealNameDialog((Activity) context(), isLogin, canClose, callback).show();
        }
    }

    public void showInRealNameAuthDialog(GameUSDKInRealNameDialog.OnRealNameResultListener listener) {
        if (context() instanceof Activity) {
            new GameUSDKInRealNameDialog((Activity) context(), listener).show();
        }
    }

    public void startAddictionAuthPush(final Context context, final String pdata, final AntiAddictionRequestCallBack callBack) {
        // Cancelling first keeps a single loop per manager, even when this is called repeatedly.
        cancelAddictionAuthTimerTask();
        pushTask = new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> params = new HashMap<>();
                // uid and token are read on each run, so they follow later setGameUser calls.
                params.put("uid", GameUSDK.getInstance().getGameUser().getUid());
                params.put("token", GameUSDK.getInstance().getGameUser().getToken());
                params.put("game_id", GameUSDK.getInstance().getAppId());
                // pushPdata is read at send time, so setPushPdata changes the next request; pdata
                // stays fixed for this loop and is sent as ext.
                params.put("pdata", pushPdata);
                params.put("ext", pdata == null ? "" : pdata);
                new SDKNetworkApi(context, false).postRequest(UrlConfig.URL_AUTH_ANTI_ADDICATION, params, new SDKNetworkCallback() {
                    @Override
                    public void onSuccess(int code, String msg, String data) {
                        handlePush(data, callBack);
                    }

                    @Override
                    public void onError(int code, String msg, String data) {
                        LoggerU.w("anti-addiction push: " + code + " " + msg);
                    }

                    @Override
                    public void onNetError(String msg) {
                        LoggerU.w("anti-addiction push: " + msg);
                    }
                });
                // The next run is scheduled right after sending, not after the reply, so requests
                // go out every five minutes whatever the network does. The check stops a cancelled
                // or replaced task from rescheduling itself.
                if (pushTask == this) {
                    handler.postDelayed(this, PUSH_INTERVAL);
                }
            }
        };
        // The first request runs on the next main-loop turn, with no delay.
        handler.post(pushTask);
    }

    /**
     * myrn "1" asks for real name; a non-empty swtxt is a notice to show, swal "1" ends play.
     */
    private void handlePush(String data, AntiAddictionRequestCallBack callBack) {
        try {
            JSONObject json = new JSONObject(data);
            // Each key acts on its own, so one reply can both ask for real name and show a notice.
            if ("1".equals(json.optString("myrn")) && callBack != null) {
                callBack.showRealNameView();
            }
            if (json.optString("swtxt").length() > 0) {
                // Reply notices use swtxt as the title and swcot as the body, and are created with
                // cancelable false.
                showAntiAddictionDialog(false, json.optString("swtxt"), json.optString("swcot"), json.optString("swal"), null);
            }
        } catch (Exception e) {
            // A reply that is not a JSON object is logged as it is and otherwise ignored.
            LoggerU.w("anti-addiction push reply: " + data);
        }
    }

    public void cancelAddictionAuthTimerTask() {
        if (pushTask != null) {
            handler.removeCallbacks(pushTask);
            pushTask = null;
        }
    }

    /**
     * The agreement page: 1 user agreement, 2 privacy policy, 3 and 4 the other agreements.
     */
    public String getUserAgreementUrl(int type) {
        // For example, type 2 with app id 1001 appends &type=2&game_id=1001 to URL_AGREEMENT; an
        // unset id leaves game_id empty.
        return UrlConfig.URL_AGREEMENT + "&type=" + type + "&game_id=" + GameUSDK.getInstance().getAppId();
    }
}
