/*
 * Does the work behind SQGamesSDK's entry points. Each flow first registers the game's callback
 * with CallbackManager under a fixed slot number: 1 for init, 2 for login, 4 for logout, 5 for
 * pay, 6 for back-to-login and 7 for bind phone. It then starts managers, the login activity, web
 * views or dialogs. Login starts only after the update check and then the notice check both clear.
 * Pay builds a URL from stored preferences and hands it to PayManager. Logout and exit can ask
 * first through SQAlertDialog. The static payDataInfo holds the last pay data, and floatDialog and
 * mParentView hold the user-center dialog between calls.
 */
package com.lanrato.h5gamessdk;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lanrato.gamessdk.modules.login.ThirdLoginManager;
import com.lanrato.h5gamessdk.activity.SDKLoginActivity;
import com.lanrato.h5gamessdk.callback.CallbackManager;
import com.lanrato.h5gamessdk.floatview.FloatDialog;
import com.lanrato.h5gamessdk.floatview.FloatViewManager;
import com.lanrato.h5gamessdk.manager.AccountManager;
import com.lanrato.h5gamessdk.manager.AntiAddictionManager;
import com.lanrato.h5gamessdk.manager.DataReportManager;
import com.lanrato.h5gamessdk.manager.InitConfigManager;
import com.lanrato.h5gamessdk.manager.LoginManager;
import com.lanrato.h5gamessdk.manager.LoginTypeManager;
import com.lanrato.h5gamessdk.manager.NoticeManager;
import com.lanrato.h5gamessdk.manager.PayManager;
import com.lanrato.h5gamessdk.manager.SDKAppManager;
import com.lanrato.h5gamessdk.manager.SDKTrackerManager;
import com.lanrato.h5gamessdk.manager.SQEventManager;
import com.lanrato.h5gamessdk.manager.ThirdDataReportManager;
import com.lanrato.h5gamessdk.manager.UpdateManager;
import com.lanrato.h5gamessdk.manager.UrlManager;
import com.lanrato.h5gamessdk.model.UserInformation;
import com.lanrato.h5gamessdk.view.SQAlertDialog;
import com.gamesdk.baselibs.images.FileUtils;
import com.gamesdk.baselibs.notch.NotchScreenManager;
import com.gamesdk.baselibs.utils.ApplicationPrefUtils;
import com.gamesdk.baselibs.utils.CommonUtils;
import com.gamesdk.baselibs.utils.GameDurationTimer;
import com.gamesdk.baselibs.utils.Logger;
import com.gamesdk.baselibs.utils.ResourceMan;
import com.gamesdk.baselibs.utils.SDKUtil;
import com.gamesdk.baselibs.utils.StringVerifyUtil;
import com.cynono.face.recognition.manager.FaceRecognitionManager;

import org.json.JSONObject;

/**
 * SDK的实现类
 */
public class SQGamesSDKImpl {
    public static final String TAG = SQGamesSDKImpl.class.getSimpleName();

    /**
     * Replaced on each sdkGamePay call, either with the raw pay string or with its "paydata" field
     * when the string is JSON.
     */
    protected static String payDataInfo;

    private ViewGroup mParentView;
    private FloatDialog floatDialog = null;

    /**
     * 初始化sdk
     */
    public void sdkInit(final Activity activity, BaseGameSDKCallback callback) {
        CallbackManager.getInstance().setCallback(1, callback);
        SDKTrackerManager.getInstance(activity).init();
        callback.onSuccess(10000, new Bundle());

        // 数据埋点管理者
        SQEventManager.enableEvent();
        InitConfigManager.getInstance().init(activity);

        //三方数据上报
        ThirdDataReportManager.getInstance(activity).init(activity);

        // 初始化第三方的回调
        SDKAppManager.getInstance().initThirdLoginCallback(activity.getApplication());
        // Reads the Wechat flag set by SQGamesSDK.initSDKModel, which is why that method has to
        // run before this one.
        ThirdLoginManager.getInstance().init(activity.getApplication(), AccountManager.getInstance().isFxWechatModel());

        //初始化刘海屏检测
        try {
            NotchScreenManager.getInstance(activity).initCheckNotchScreen(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one; the account is loaded 100 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AccountManager.getInstance().initAccount();
            }
        }, 100);

        AntiAddictionManager.getInstance().setEnterGame(false);
    }

    /**
     * sdk登录
     *
     * @param callback
     */
    public void sdkLogin(final Activity activity, final BaseGameSDKCallback callback) {
        UpdateManager.checkUpdateState(new UpdateManager.OnUpdateStateCallback() {
            @Override
            public void onNoUpdateOrUpdateCancel() {
                Logger.i("sdkLogin 无更新或更新已取消");
                NoticeManager.checkNoticeState(new NoticeManager.OnNoticeStateCallback() {
                    @Override
                    public void onNoNoticeOrNoticeClose() {
                        Logger.i("sdkLogin 无公告或公告已关闭");
                        realSdkLogin(activity, callback);
                    }
                });
            }
        });
    }

    private void realSdkLogin(Activity activity, final BaseGameSDKCallback callback) {
        CallbackManager.getInstance().setCallback(2, callback);
        // A stored app_pst token chooses the screen. If it is empty, the plain login activity
        // opens. Otherwise hasLogin is true and the SHOW_ACCOUNT name is passed.
        String pstKey = ApplicationPrefUtils.getString(activity, "app_pst", "");
        if (StringVerifyUtil.isEmpty(pstKey)) {
            Intent intent = new Intent(activity, SDKLoginActivity.class);
            activity.startActivity(intent);
        } else {
            String showName = ApplicationPrefUtils.getString(activity, "SHOW_ACCOUNT", "");
            Intent intent = new Intent(activity, SDKLoginActivity.class);
            intent.putExtra("hasLogin", true);
            intent.putExtra("userName", showName);
            activity.startActivity(intent);
        }
    }

    /**
     * 返回登录页面
     */
    public void sdkBackLoginViewListener(final BaseGameSDKCallback callback) {
        CallbackManager.getInstance().setCallback(6, new BaseGameSDKCallback() {
            @Override
            public void onSuccess(int code, Bundle bundle) {
                //更换登录类型，避免影响后期登录流程
                LoginTypeManager.setLoginType("none");
                callback.onSuccess(code, bundle);
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.onFailure(code, msg);
            }
        });
    }


    /**
     * 游戏内充值
     *
     * @param activity
     * @param payData
     * @param callback
     */
    public void sdkGamePay(final Activity activity, final String payData, BaseGameSDKCallback callback) {
        CallbackManager.getInstance().setCallback(5, callback);
        payDataInfo = payData;
        // For '{"paydata":"abc"}' payDataInfo becomes "abc". JSON without that key keeps the whole
        // string through optString's default. Non-JSON input throws, so the raw string is kept.
        try {
            JSONObject jsonObject = new JSONObject(payData);
            payDataInfo = jsonObject.optString("paydata", payData);
        } catch (Exception e) {
            Logger.e("[paydata]数据解析异常");
        }
        Logger.i(TAG, "---------sqSDKGamePay------------");
        String loginAccount = ApplicationPrefUtils.getString(activity, "login_account", "");
        String userToken = ApplicationPrefUtils.getString(activity, "app_pst", "");
        String game_id = UserInformation.getInstance().getAppid();

        String payUrl = UrlManager.getInstance().getUrlOfPay();
        // payDataInfo is joined into the base string as given, and the remaining parameters are
        // added after it through appendQueryParameter.
        payUrl = payUrl + "?payData=" + payDataInfo;
        Uri.Builder builder = Uri.parse(payUrl).buildUpon();
        builder.appendQueryParameter("user_token", userToken);
        builder.appendQueryParameter("login_account", loginAccount);
        builder.appendQueryParameter("version_name", "4.5.1");
        builder.appendQueryParameter("game_id", game_id);
        // is_sq is "1" when the logo is shown and "2" otherwise; _bs is "1" or "0" from the BS
        // model flag.
        builder.appendQueryParameter("is_sq", AccountManager.getInstance().isShowLogo() ? "1" : "2");
        builder.appendQueryParameter("_bs", AccountManager.getInstance().isBSModel() ? "1" : "0");
        String url = builder.toString();

        // distribute is read from the raw payData, not from payDataInfo. JSON without the key
        // gives an empty string through optString, and non-JSON gives an empty string through the
        // catch.
        try {
            JSONObject payJsonObject = new JSONObject(payData);
            String distribute = payJsonObject.optString("distribute");
            PayManager.getInstance().setDistributePayData(distribute);
        } catch (Exception e) {
            PayManager.getInstance().setDistributePayData("");
            Logger.e("[distribute]数据解析异常");
        }

        // The URL is stored in PayManager before goPay starts with the same value.
        PayManager.getInstance().setPayUrl(url);
        PayManager.getInstance().goPay(url);

        //模拟充值数据上报，仅在模拟配置文件内容为"1"时触发
        String money = "6";
        try {
            String content = FileUtils.readFile((Activity) SDKAppManager.getInstance().getContext(), "jrtt_simulate_file.cfg");
            Logger.i("充值, fake pay state:" + content);
            if ("1".equals(content)) {
                String decodedPayData = new String(Base64.decode(payDataInfo.getBytes(), Base64.NO_WRAP));
                JSONObject jsonObject = new JSONObject(decodedPayData);
                money = jsonObject.optString("money");
            } else {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The toast shows only when reportPurchase returns true.
        if (ThirdDataReportManager.getInstance(activity).reportPurchase(true, money)) {
            Toast.makeText(activity, "成功发送充值模拟数据！" + money + "元", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * A null bundle is ignored. A missing dataType reads as 0, so no branch runs.
     */
    public void sdkReportRoleInfo(Activity activity, Bundle gameInfo) {
        if (gameInfo == null) {
            return;
        }

        int dataType = gameInfo.getInt("dataType");
        Logger.i("sdkReportRoleInfo(), type:" + dataType);

        // Routing: 1001 and 1002 go to server data, and 1003 and 1000 go to enter-game data. 1002
        // also goes to the third-party report, 1004 goes only there, and 3000 is a custom event.
        // Any other type is ignored.
        if (dataType == 1001 || dataType == 1002) {
            DataReportManager.getInstance().reportEnterGameServerData(activity, gameInfo, dataType);
        } else if (dataType == 1003 || dataType == 1000) {
            DataReportManager.getInstance().reportEnterGameData(activity, gameInfo, dataType);
        }

        //第三方数据上报
        if (dataType == 1002) {
            ThirdDataReportManager.getInstance(activity).reportGameData(1002, gameInfo);
        }

        if (dataType == 1004) {
            ThirdDataReportManager.getInstance(activity).reportGameData(1004, gameInfo);
        }

        if (dataType == 3000) {
            DataReportManager.getInstance().reportCustomEvent(activity, gameInfo);
        }
    }

    public void sdkLogout(final Activity activity, final BaseGameSDKCallback callback) {
        // Without a confirmation dialog, logout starts at once.
        sdkLogout(activity, false, callback);
    }

    /**
     * 注销，可选择先弹出确认框
     *
     * @param activity
     * @param showConfirm
     * @param outSideCallback
     */
    public void sdkLogout(final Activity activity, boolean showConfirm, final BaseGameSDKCallback outSideCallback) {
        // The wrapper is stored in slot 4 before any dialog shows. On success it stops the pending
        // recognition delay, clears the face-verify flag and resets the login type before telling
        // the game.
        final BaseGameSDKCallback callback = new BaseGameSDKCallback() {
            @Override
            public void onSuccess(int code, Bundle bundle) {
                AntiAddictionManager.getInstance().cancelRecognitionDelay();
                FaceRecognitionManager.getInstance().setFaceVerifyProcessing(false);
                //更换登录类型，避免影响后期登录流程
                LoginTypeManager.setLoginType("none");
                outSideCallback.onSuccess(code, bundle);
            }

            @Override
            public void onFailure(int code, String msg) {
                outSideCallback.onFailure(code, msg);
            }
        };
        CallbackManager.getInstance().setCallback(4, callback);

        if (showConfirm) {
            // Cancel calls cancel(), which fires the cancel listener, so the game gets -10005.
            // Confirm calls dismiss(), which does not fire that listener, and then runs the real
            // logout.
            SQAlertDialog sqAlertDialog = new SQAlertDialog(activity).setMessage("您确定要退出当前帐号吗？").setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.cancel();
                }
            }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();

                    FloatViewManager.getInstance().hideFloatView();
                    sdkRealLogout(activity, callback);
                }
            });
            sqAlertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    callback.onFailure(-10005, "logout cancel!");
                }
            });
            sqAlertDialog.show();
        } else {
            sdkRealLogout(activity, callback);
        }
    }

    /**
     * The float view is destroyed and floatDialog dropped even when no user is logged in. In that
     * case the game gets -10003 with the text looked up from the SDK_NOT_LOGIN resource name.
     * Otherwise the login flag is cleared before LoginManager.logout.
     */
    private void sdkRealLogout(final Activity activity, final BaseGameSDKCallback callback) {
        Logger.i("sdkLogout , onConfirm ~");
        //用户退出, 隐藏
        FloatViewManager.getInstance().destroyFloatView();
        floatDialog = null;

        if (!UserInformation.getInstance().isLogin()) {
            callback.onFailure(-10003, activity.getString(ResourceMan.getStringId(activity, SDKAppManager.getInstance().getResName("SDK_NOT_LOGIN"))));
            return;
        }
        // 重置登录状态
        UserInformation.getInstance().setLogin(false);
        LoginManager.getInstance().logout(activity, callback);
        AntiAddictionManager.getInstance().setEnterGame(false);
    }

    /**
     * 打开个人中心悬浮菜单
     *
     * @param activity
     * @param posType
     */
    public void sdkOpenUserCenter(Activity activity, int posType) {
        Logger.i("sdkOpenUserCenter");
        openUserCenterFloatMenu(activity, posType);
    }

    /**
     * Opens only for a logged-in user. A new FloatDialog replaces the field on every call, and it
     * is shown centered over the first child of the window's decor view.
     */
    private void openUserCenterFloatMenu(Activity activity, int posType) {
        if (!UserInformation.getInstance().isLogin()) {
            CommonUtils.showToast(activity, "请先登录");
            return;
        }

        floatDialog = new FloatDialog(activity, null);
        mParentView = (ViewGroup) ((ViewGroup) activity.getWindow().getDecorView()).getChildAt(0);
        if (!floatDialog.isShowing()) {
            floatDialog.updateTransitionState(true);
            floatDialog.showAtLocation(mParentView, Gravity.CENTER, 0, 0);
        }
    }

    private void openUserCenterUrl(Activity activity, int type) {
        String pstKey = ApplicationPrefUtils.getString(activity, "app_pst", "");
        if (TextUtils.isEmpty(pstKey)) {
            CommonUtils.showToast(activity, "请先登录");
            return;
        }

        String floatViewURL = UrlManager.getInstance().getFloatViewURL(activity, type);
        UrlManager.getInstance().startWebView(activity, floatViewURL, "", new Bundle());
    }

    /**
     * 绑定手机号
     *
     * @param activity
     * @param callback
     */
    public void sqBindPhone(Activity activity, BaseGameSDKCallback callback) {
        // Registers slot 7, then opens the user-center page of type 1 with userPage=bindPhone
        // appended.
        CallbackManager.getInstance().setCallback(7, callback);
        String url = UrlManager.getInstance().getFloatViewURL(activity, 1);
        url = url + "&userPage=bindPhone";
        UrlManager.getInstance().startWebView(activity, url, "绑定手机", new Bundle());
    }

    public void sdkLoadUrl(Activity activity, String url, String moduleButtonName, Bundle bundle) {
        // An empty or null URL only shows a toast. Otherwise UrlManager adds its parameters before
        // opening the web view.
        if (TextUtils.isEmpty(url)) {
            CommonUtils.showToast(activity, "不支持加载空链接！");
        } else {
            url = UrlManager.getInstance().appendParams2WebUrl(activity, url);
            UrlManager.getInstance().startWebView(activity, url, moduleButtonName, bundle);
        }
    }

    /*--------------SDK生命周期--------------*/

    public void onCreate(Activity activity) {
        Logger.i("sq onCreate() ~");
        ThirdDataReportManager.getInstance(activity).reportLaunch();
    }

    /**
     * Synchronized on this impl, so a show and a hide from different threads cannot overlap here.
     */
    public synchronized void displayFloatView(Activity activity) {
        FloatViewManager.getInstance().showFloatView(activity);
    }

    public synchronized void hideFloatView(Activity activity) {
        FloatViewManager.getInstance().hideFloatView();
    }

    public void onStart(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onResume(Activity activity) {
        // 开启游戏时长统计特性
        GameDurationTimer.onActivityResume();
        displayFloatView(activity);
    }

    public void onPause(Activity activity) {
        // 关闭游戏时长统计特性
        GameDurationTimer.onActivityPause();
        hideFloatView(activity);
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
        FloatViewManager.getInstance().destroyFloatView();
    }

    public void exit(final Activity activity, final BaseGameSDKCallback callback) {
        // Nothing happens, and the callback is never called, when the activity is null or not
        // running. Cancel only dismisses the dialog and reports nothing.
        if (activity != null && SDKUtil.isActivityRunning(activity)) {
            SQAlertDialog sqAlertDialog = new SQAlertDialog(activity)
                    .setMessage("您确认要退出吗？")
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                        }
                    }).setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            // Confirm stops the duration timer, reports exit and hides the float
                            // view, then sends success code 0 on the main thread 600 ms later.
                            GameDurationTimer.stop();
                            ThirdDataReportManager.getInstance(activity).reportExit();

                            FloatViewManager.getInstance().hideFloatView();
                            Handler uiHandler = new Handler(Looper.getMainLooper());
                            uiHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onSuccess(0, new Bundle());
                                }
                            }, 600);
                        }
                    });
            sqAlertDialog.show();
        }
    }
}
