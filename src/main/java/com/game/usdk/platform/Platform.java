/*
 * Base class that each channel adapter extends, wrapping the channel's own init, login and payment
 * with shared reporting, server-side token checks, order creation and anti-addiction or real-name
 * gating. init stores the listeners, reports a launch and then calls the subclass's initPlatform
 * through a wrapper; if login was requested before init finished, that wrapper starts
 * loginPlatform itself once init succeeds. loginVerifyToken sends the channel user to the login
 * server, and prepareLoginSuccess then picks a real-name or anti-addiction path before the
 * GameUser reaches the game's listener. pay creates an order on the pay server and passes the
 * returned pdata either to a web page or to the subclass's payPlatform. Listeners, the last order
 * and the extdata strings are static, so they are shared by every instance and outlive a single
 * call.
 */
package com.game.usdk.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.game.usdk.GameUSDK;
import com.game.usdk.interfaces.IGamePayPluginApi;
import com.game.usdk.interfaces.IGameUserPluginApi;
import com.game.usdk.listener.GameUExitListener;
import com.game.usdk.listener.GameUGoPageListener;
import com.game.usdk.listener.GameUInitListener;
import com.game.usdk.listener.GameULoginListener;
import com.game.usdk.listener.GameULogoutListener;
import com.game.usdk.listener.GameUPayListener;
import com.game.usdk.listener.GameURealNameListener;
import com.game.usdk.listener.GameUSwitchAccountListener;
import com.game.usdk.manager.ActivitiesManager;
import com.game.usdk.manager.AntiAddictionManager;
import com.game.usdk.manager.DataReportManager;
import com.game.usdk.manager.EventManager;
import com.game.usdk.manager.LoginTypeManager;
import com.game.usdk.model.GameUChannel;
import com.game.usdk.model.GameUDeviceInfo;
import com.game.usdk.model.GameUGameData;
import com.game.usdk.model.GameUOrder;
import com.game.usdk.model.GameUPlatformUser;
import com.game.usdk.model.GameUReqOfOrder;
import com.game.usdk.model.GameUReqOfVerifyToken;
import com.game.usdk.model.GameURespOfVerify;
import com.game.usdk.model.GameUser;
import com.game.usdk.model.TrackEventEnum;
import com.game.usdk.weidget.GameUSDKCommonDialog;
import com.game.usdk.weidget.GameUSDKInRealNameDialog;
import com.game.usdk.weidget.GameUSDKRealNameDialog;
import com.game.usdk.weidget.webview.WebViewUtils;
import com.game.usdk.xutils.http.net.SDKNetworkApi;
import com.game.usdk.xutils.http.net.SDKNetworkCallback;
import com.game.usdk.xutils.tools.log.LoggerU;
import com.game.usdk.xutils.tools.utils.CommonUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 渠道SDK的父类，所有的渠道SDK都必须继承此类并实现抽象方法
 */
public abstract class Platform implements IGameUserPluginApi, IGamePayPluginApi {

    /**
     * Set to true by login even when init has not finished; init's success wrapper reads it to
     * start the pending login. The shown code only ever sets it to true.
     */
    public static boolean isWantLogin;
    /**
     * InitListener缓存
     */
    private static GameUInitListener mInitListener;
    /**
     * LoginListener缓存
     */
    private static GameULoginListener mLoginListener;
    /**
     * 游戏上下文
     */
    protected Context platformContext;
    /**
     * Read from GameUSDK during init, which fails if it is still null, so the game must set it
     * before calling init.
     */
    protected GameUSwitchAccountListener switchAccountListener;

    protected static int MAX_AUTO_RETRY_COUNT = 5;
    /**
     * Filled with the login server's pdata in prepareLoginSuccess and handed to
     * AntiAddictionManager in queryAntiAddiction.
     */
    protected static String addictionExtdata = "";
    /**
     * Holds the same pdata value as addictionExtdata and is passed to startAddictionAuthPush.
     */
    protected static String verifyTokenExtdata = "";
    /**
     * 用于下单请求
     */
    protected static String payExtData = "";
    /**
     * 渠道SDK是否已经初始化
     */
    private boolean inited;
    /**
     * OrderInfo缓存
     */
    private static GameUOrder mOrder;
    /**
     * PayListener缓存
     */
    private static GameUPayListener mPayListener;
    /**
     * The last record given to reportData; reportScene returns early while it is null.
     */
    private GameUGameData roleInfo;
    /**
     * Copied from the overridable isIgnoreReportEvent() hook during init; the base hook returns
     * false.
     */
    public static boolean isIgnoreReportEvent;

    /**
     * Stores the context, which init, login and pay later replace with the context they are given.
     */
    public Platform(Context context) {
        platformContext = context;
    }

    /**
     * 初始化SDK
     */
    @Override
    public void init(Context context, GameUInitListener listener) {
        LoggerU.i("[Platform] => init");
        // The context and listener are stored before the switch-account check, so a failed init
        // still leaves them cached.
        platformContext = context;
        mInitListener = listener;
        switchAccountListener = GameUSDK.getInstance().getSwitchAccountListener();
        isIgnoreReportEvent = isIgnoreReportEvent();
        LoggerU.i("[Platform] isIgnoreReportEvent: " + isIgnoreReportEvent);
        if (switchAccountListener == null) {
            Log.e("GameUSDK", "[init] failed,请在init接口前设置切换账号回调，参考： GameUSDK.getInstance().setSwitchAccountListener()");
            // Fails at once with code -1, before any launch or device report, and inited stays
            // false.
            listener.initFail(-1, "请在init接口前设置切换帐号回调，详见文档");
            return;
        }
        //激活上报
        try {
            JSONObject jsonObject = new JSONObject();
            // Launch event carrying the GUID; any exception is printed and init carries on.
            jsonObject.put("guid", DataReportManager.getInstance().getGUID());
            DataReportManager.getInstance().reportEvent(TrackEventEnum.LAUNCH_GAME, jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        LoggerU.i("发送激活数据");
        // Schedules the device-info report for one second later; initPlatform runs without waiting
        // for it.
        activeReport(platformContext);

        // The wrapper sets inited before it forwards the result, so a login called from the game's
        // initSuccess is no longer dropped by the inited check.
        this.initPlatform(platformContext, new GameUInitListener() {
            @Override
            public void initSuccess() {
                inited = true;
                // Reads the static listener when the callback fires, so if init was called again
                // in the meantime, the newest listener is notified.
                mInitListener.initSuccess();
                // Runs the pending login that login() skipped while inited was false. It calls
                // loginPlatform directly, so the login report, the device report and
                // destroyFloatView from login()'s runnable are not done on this path.
                if (mLoginListener != null && isWantLogin) {
                    loginPlatform(platformContext, mLoginListener);
                }
            }

            @Override
            public void initFail(int code, String error) {
                inited = false;
                mInitListener.initFail(code, error);
            }
        });
    }

    /**
     * Ignores a null context, then posts a task to the main looper that runs after 1000 ms. It
     * lets the subclass fill the extra map and reports device info with it. It is called from init
     * and again on each login, so device info can be reported more than once.
     */
    private void activeReport(final Context context) {
        if (context == null) return;
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> extra = new HashMap<>();
                onActiveReportExtra(extra);
                DataReportManager.getInstance().reportDeviceInfo(context, extra);
            }
        }, 1000);
    }

    /**
     * Hook that lets subclasses add fields to the device report; the base adds none.
     */
    protected void onActiveReportExtra(Map<String, String> extra) {

    }

    /**
     * Receives init's wrapper listener, whose initSuccess marks the platform inited and may start
     * a pending login.
     */
    protected abstract void initPlatform(Context context, GameUInitListener listener);

    /**
     * 登录
     */
    @Override
    public void login(final Context context, final GameULoginListener listener) {
        LoggerU.i("[Platform] => login");
        platformContext = context;
        // The listener is cached before the inited check so the init wrapper can reuse it for a
        // deferred login.
        mLoginListener = listener;

        isWantLogin = true;
        // Before init succeeds the call returns without notifying the listener; the login resumes
        // from init's success callback.
        if (!inited) {
            LoggerU.i("[Platform] => login  false");
            return;
        }

        // Posting to the main looper runs the reports, loginPlatform and the float-view teardown
        // on the UI thread, whatever thread called login.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                //登录上报
                activeReport(context);
                DataReportManager.getInstance().reportEvent(TrackEventEnum.SDK_INVOKE_LOGIN, "");
                loginPlatform(context, listener);
                ActivitiesManager.INSTANCE.destroyFloatView();
            }
        });
    }

    /**
     * Subclasses run the channel's own login here; they can pass the channel user to
     * loginVerifyToken for the server check.
     */
    protected abstract void loginPlatform(Context context, final GameULoginListener listener);

    /**
     * 调用SDK Server的接口进行校验
     *
     * @param context  {@link Context}
     * @param userInfo 第三方渠道登录返回的用户信息
     */
    protected void loginVerifyToken(final Context context, GameUPlatformUser userInfo,
                                    final GameULoginListener listener) {
        LoggerU.i("[Platform] => loginVerifyToken");
        // A null channel user fails with -1 before any report or network call.
        if (userInfo == null) {
            listener.loginFail(-1, "第三方用户信息不能为空");
            return;
        }

        //登录上报数据
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("puid", userInfo.getPuid());
            jsonObject.put("puname", userInfo.getPuname());
            DataReportManager.getInstance().reportEvent(TrackEventEnum.SDK_LOGIN_SUCCESS, jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Request fields come from the channel user, and pid comes from GameUSDK's interceptor
        // pid.
        GameUReqOfVerifyToken reqOfVerifyToken = new GameUReqOfVerifyToken(context);
        reqOfVerifyToken.puid = userInfo.getPuid();
        reqOfVerifyToken.pdata = userInfo.getPdata();
        reqOfVerifyToken.ptoken = userInfo.getPtoken();
        reqOfVerifyToken.pid = GameUSDK.getInstance().getInterceptorPid();
        // Serialising with fastjson and parsing back into HashMap<String, String> turns the
        // request object into flat form parameters; fastjson's default serialisation leaves out
        // fields that are null.
        String jsonStr = JSON.toJSONString(reqOfVerifyToken);
        HashMap<String, String> params
                = com.alibaba.fastjson.JSONObject.parseObject(jsonStr, new TypeReference<HashMap<String, String>>() {});

        LoggerU.e("测试回调，发行请求开始");
        SDKNetworkApi api = new SDKNetworkApi(context, true);
        api.postRequest("https://login.sdk-api.example/index.php?c=sdk-login&a=act_login", params, new SDKNetworkCallback() {
            @Override
            public void onSuccess(int errCode, String errMsg, String data) {
                LoggerU.i("[Platform] => loginVerifyToken：onSuccess");
                // After prepareLoginSuccess, a game-data record with only its data type set to
                // 1000 goes through reportData. reportData also stores it as roleInfo, so
                // reportScene is no longer blocked after a successful verify; 1000 is not 1003, so
                // no activities request is made.
                prepareLoginSuccess(data, listener);

                GameUGameData gameData = new GameUGameData();
                gameData.setDataType(1000);
                reportData(gameData);
            }

            @Override
            public void onError(int errCode, String errMsg, String data) {
                // The listener is told first. A toast appears only for a non-empty message, and
                // the failure report stores err_code as a string.
                listener.loginFail(-1, errMsg);
                LoggerU.i("[Platform] => loginVerifyToken：onError");
                if (!TextUtils.isEmpty(errMsg)) {
                    CommonUtils.showToast(platformContext, errMsg);
                }
                //登录校验失败上报
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("err_code", errCode + "");
                    jsonObject.put("err_msg", errMsg);
                    DataReportManager.getInstance().reportEvent(TrackEventEnum.SDK_VERIFY_TOKEN_FAIL, jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNetError(String errMsg) {
                // Network failures show no toast. They report err_code as the number -1000 with
                // the message prefixed by onNetError.
                listener.loginFail(-1, errMsg);
                LoggerU.i("[Platform] => loginVerifyToken：onNetError");
                //登录校验失败上报
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("err_code", -1000);
                    jsonObject.put("err_msg", "onNetError：" + errMsg);
                    DataReportManager.getInstance().reportEvent(TrackEventEnum.SDK_VERIFY_TOKEN_FAIL, jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }


    /**
     * The data must be non-empty, parse to GameURespOfVerify and contain userinfo; each check that
     * fails ends with loginFail(-1) and no user being set.
     */
    private void prepareLoginSuccess(String data, final GameULoginListener listener) {
        if (TextUtils.isEmpty(data)) {
            listener.loginFail(-1, "数据异常，数据为空");
            return;
        }
        GameURespOfVerify verifyResp = JSON.parseObject(data, GameURespOfVerify.class);
        if (verifyResp == null) {
            listener.loginFail(-1, "数据异常，GameURespOfVerify 为空");
            LoggerU.e("GameURespOfVerify为空， 解析JSON错误");
            return;
        }
        if (verifyResp.getUserinfo() == null) {
            listener.loginFail(-1, "数据异常，Userinfo 为空");
            LoggerU.e("verifyResp.getUserinfo() is NULL !");
            return;
        }

        // The session token is taken from app_pst and the user name from the server's
        // login_account.
        final GameUser userObj = new GameUser();
        userObj.setUid(verifyResp.getUserinfo().uid);
        userObj.setToken(verifyResp.getApp_pst());
        userObj.setPuid(verifyResp.getUserinfo().puid);
        userObj.setUname(verifyResp.getUserinfo().login_account);

        // The chained assignment gives both static strings the same pdata. The user is stored in
        // GameUSDK before any dialog is shown, so it is already set even on paths where the game's
        // listener is not called here.
        addictionExtdata = verifyTokenExtdata = verifyResp.getPdata();
        GameUSDK.getInstance().setGameUser(userObj);
        AntiAddictionManager.getInstance().setPushPdata(verifyResp.getPdata());
        LoginTypeManager.setLoginType("account");

        // 按xwsm决定登录后的防沉迷/实名处理
        if ("0".equals(verifyResp.getXwsm())) {
            if ("1".equals(verifyResp.getXfcn())) {
                // On this path neither loginSuccess nor loginFail is called, so the game's
                // listener hears nothing from here.
                AntiAddictionManager.getInstance().showAntiAddictionDialog(false, verifyResp.getSwtxt(), verifyResp.getSwcot(), verifyResp.getSwal(), null);

            } else {
                loginSuccess(userObj, data, listener);
            }
        } else if ("1".equals(verifyResp.getXwsm())) {
            if ("1".equals(verifyResp.getMyrn())) {
                // The base showFXRealNameView is empty, so without a subclass override this branch
                // leaves the login listener waiting.
                showFXRealNameView();

            } else {
                // The dialog's dismiss type decides the next step in handleRealNameCallback.
                AntiAddictionManager.getInstance().showFXRealNameAuthDialog(true, new GameUSDKRealNameDialog.DialogDismissCallback() {
                    @Override
                    public void onDismiss(int type) {
                        handleRealNameCallback(type, userObj, data, listener);
                    }
                });
            }

        } else if ("2".equals(verifyResp.getXwsm())) {
            AntiAddictionManager.getInstance().showFXRealNameAuthDialog(true, false, new GameUSDKRealNameDialog.DialogDismissCallback() {
                @Override
                public void onDismiss(int type) {
                    handleRealNameCallback(type, userObj, data, listener);
                }
            });

        } else if ("3".equals(verifyResp.getXwsm())) {
            // Login finishes only when this dialog reports real-name success.
            AntiAddictionManager.getInstance().showInRealNameAuthDialog(new GameUSDKInRealNameDialog.OnRealNameResultListener() {
                @Override
                public void onRealNameSuccess() {
                    loginSuccess(userObj, data, listener);
                }
            });

        } else {
            listener.loginFail(-1, "数据异常，xwsm: " + verifyResp.getXwsm());
        }

    }

    /**
     * Type 1 finishes login at once. Type 2 first opens the in-real-name dialog and finishes on
     * its success. Any other type does nothing, so the listener is not called.
     */
    private void handleRealNameCallback(int type, GameUser userObj, String data, final GameULoginListener listener) {
        if (type == 1) {
            loginSuccess(userObj, data, listener);

        } else if (type == 2) {
            AntiAddictionManager.getInstance().showInRealNameAuthDialog(new GameUSDKInRealNameDialog.OnRealNameResultListener() {
                @Override
                public void onRealNameSuccess() {
                    loginSuccess(userObj, data, listener);
                }
            });
        }
    }

    /**
     * Reports the verify success, notifies the game, starts the anti-addiction push, then calls
     * the subclass hook with the raw server data, in that order.
     */
    private void loginSuccess(GameUser userObj, String data, final GameULoginListener listener) {
        LoggerU.i("loginSuccess");
        //登录上报数据
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", userObj.getUid());
            DataReportManager.getInstance().reportEvent(TrackEventEnum.SDK_VERIFY_TOKEN_SUCCESS, jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        listener.loginSuccess(userObj);
        // Passes a null listener; the push uses the extdata strings stored just before in
        // prepareLoginSuccess.
        queryAntiAddiction(platformContext, null);
        loginSuccess(data, listener);
    }

    /**
     * Hook that gets the raw verify response JSON after the game has been notified; the base does
     * nothing.
     */
    protected void loginSuccess(String data, final GameULoginListener listener) {

    }


    /**
     * Returns false for null, or for an activity that is finishing or, on API 17 and later,
     * destroyed; otherwise true.
     */
    public static boolean isValidActivity(Activity activity) {
        if (activity == null) {
            LoggerU.e("isValidActivity Activity is null!");
            return false;
        } else {
            final boolean isFinishing;
            // From API 17, activity.isDestroyed exists. The activity counts as invalid when it is
            // finishing or destroyed. Below 17, finishing alone makes it invalid.
            if (Build.VERSION.SDK_INT >= 17) {
                final boolean isDestroyed;
                isFinishing = activity.isFinishing();
                isDestroyed = activity.isDestroyed();
                if (isFinishing || isDestroyed) {
                    LoggerU.e("isValidActivity Activity is invalid. " + activity + " isFinishing-->" + isFinishing + " isDestroyed-->" + isDestroyed);
                    return false;
                }
            } else {
                isFinishing = activity.isFinishing();
                if (isFinishing) {
                    LoggerU.e("isValidActivity Activity is invalid. " + activity + " isFinishing-->" + isFinishing);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Shows nothing unless the context is a valid Activity, and then the exit listener is never
     * called. Any exception is printed and swallowed. show() is called before the title and
     * buttons are set.
     */
    protected void showExitDialog(final Context context, final GameUExitListener listener) {
        try {
            if (context instanceof Activity && isValidActivity((Activity) context)) {
                final GameUSDKCommonDialog normalDialog = new GameUSDKCommonDialog(context);
                normalDialog.show();
                normalDialog.setTitle("退出提示");
                normalDialog.setMessage("不再多玩一会吗？ ");
                normalDialog.setButton1("退出游戏", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        normalDialog.dismiss();
                        reportSDKExitEvent();
                        // exitSuccess runs 500 ms after the dialog closes and the exit event is
                        // reported; the Handler binds to the looper of the click thread.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                listener.exitSuccess();
                            }
                        }, 500);
                    }
                });

                // Continuing only closes the dialog and leaves the exit listener uncalled.
                normalDialog.setButton2("继续玩", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        normalDialog.dismiss();
                    }
                });
                normalDialog.setCancelable(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 退出游戏的时候调用此接口
     */
    @Override
    public void exit(Context context, GameUExitListener listener) {
        // The base only logs; subclasses can call showExitDialog to get the confirm dialog.
        LoggerU.i("[Platform] => exit");
    }

    @Override
    public void logout(Context context, GameULogoutListener listener) {
        // Clears the GUID and user, stops the anti-addiction timer and tears down activities; the
        // base never calls the logout listener.
        LoggerU.i("[Platform] => logout");
        sdkLogout();
        AntiAddictionManager.getInstance().cancelAddictionAuthTimerTask();
        ActivitiesManager.INSTANCE.onDestroy();
    }

    /**
     * Hook called after the login check and before the order request is built; the base only logs.
     */
    protected void payPreOrder(Context context, GameUOrder orderInfo) {
        LoggerU.i("[Platform] => payPreOrder");
    }

    protected void sdkLogout() {
        // Emptying the GUID and replacing the user with a blank GameUser makes a later pay() stop
        // at its "please log in" check.
        DataReportManager.getInstance().GUID = "";//清空guid
        GameUSDK.getInstance().setGameUser(new GameUser());
    }

    /**
     * 调用SDK Server的接口获取订单号
     */
    @Override
    public void pay(final Context context, final GameUOrder order, final GameUPayListener listener) {
        LoggerU.i("[Platform] => pay");
        platformContext = context;
        // The order and listener are cached statically before validation.
        mOrder = order;
        mPayListener = listener;

        // When no user id is stored, only a toast appears; payFail is not called.
        if (TextUtils.isEmpty(GameUSDK.getInstance().getGameUser().getUid())) {
            CommonUtils.showToast(context, "请先登录!");
            return;
        }
        payPreOrder(context, order);

        GameUReqOfOrder reqOfOrder = new GameUReqOfOrder(context);
        reqOfOrder.uid = GameUSDK.getInstance().getGameUser().getUid();
        reqOfOrder.appid = GameUSDK.getInstance().getInterceptorPid();
        reqOfOrder.game_id = GameUSDK.getInstance().getAppId();
        reqOfOrder.order_no = order.getCpOrderId();
        reqOfOrder.money = order.getRealPayMoney();
        // A game coin of zero or more is used as given; a negative one is replaced by radio times
        // real money, truncated to int. For example, gameCoin -1, radio 10 and money 6 give 60.
        if (order.getGameCoin() >= 0) {
            reqOfOrder.game_coin = order.getGameCoin();
        } else {
            reqOfOrder.game_coin = (int) (order.getRadio() * order.getRealPayMoney());
        }
        reqOfOrder.product_id = order.getProductId();
        reqOfOrder.subject = order.getProductName();
        reqOfOrder.actor_id = order.getRoleId();
        reqOfOrder.actor_name = order.getRoleName();
        // Appending an empty string turns the server id into the string form the request field
        // takes.
        reqOfOrder.sid = order.getServerId() + "";
        reqOfOrder.sname = order.getServerName();
        reqOfOrder.ext = order.getExt();
        reqOfOrder.app_ext = order.getAppExt();
        // Protected and static so subclasses can set it; the base leaves it empty.
        reqOfOrder.pdata = payExtData;
        reqOfOrder.time = order.getOrderTime();
        reqOfOrder.sign = order.getSign();
        reqOfOrder.device_info = new GameUDeviceInfo(context).getDeviceInfo();
        reqOfOrder.login_account = GameUSDK.getInstance().getGameUser().getUname();
        reqOfOrder.pt_type = DataReportManager.getInstance().getGameChannel().pt_type;
        //下单必要上报的数据字段
        com.alibaba.fastjson.JSONObject pdata_ext = new com.alibaba.fastjson.JSONObject();
        pdata_ext.put("actor_name", order.getRoleName());
        pdata_ext.put("role_level", order.getRoleLevel());
        pdata_ext.put("role_level_born", order.getRoleBronLevel());
        pdata_ext.put("role_type", order.getRoleType());
        pdata_ext.put("game_radio", order.getRadio());
        pdata_ext.put("guild_name", order.getPartyName());
        pdata_ext.put("role_upgrade_time", order.getRoleLevelMTime());
        reqOfOrder.pdata_ext = pdata_ext.toString();
        reqOfOrder.pid = GameUSDK.getInstance().getInterceptorPid();
        reqOfOrder.ap_ext = GameUSDK.getInstance().getPlatformId();
        // Kept final because the success callback also puts this JSON under pdata's "distribute"
        // key.
        final String params_json = JSON.toJSONString(reqOfOrder);
        LoggerU.i("pay params_json:" + params_json);
        // The same JSON-to-map flattening as in loginVerifyToken. The map then goes through
        // GameUChannel.wrapperChannelData before the child game id and the yssdk flag are added.
        HashMap<String, String> params = com.alibaba.fastjson.JSONObject.parseObject(params_json,
                new TypeReference<HashMap<String, String>>() {});
        //包装渠道参数和数据
        GameUChannel.wrapperChannelData(params);
        params.put("fx_c_game_id", order.getChildGameId());
        params.put("fx_yssdk", GameUSDK.getInstance().isFromH5() ? "1" : "0");
        // The full parameter map is posted as an order event before the network call.
        EventManager.postEvent(EventManager.Event.EVENT_POLYMERIZATION_ORDER, params);
        final SDKNetworkApi api;
        {
            api = new SDKNetworkApi(context, true);
            api.postRequest("https://pay.sdk-api.example/index.php?c=order_android_sdk&a=create_order_v2", params, new SDKNetworkCallback() {
                @Override
                public void onSuccess(int errCode, String errMsg, String data) {
                    LoggerU.i("orderTask, onSuccess,data:" + data);
                    com.alibaba.fastjson.JSONObject dataObj = com.alibaba.fastjson.JSONObject.parseObject(data);
                    String cpOrderStr = dataObj.getString("order_id");
                    try {
                        // The request JSON is added inside the response's pdata object before
                        // pdata is read as a string, so payData carries it. If pdata is missing or
                        // is not an object, the exception is logged and payData is the server's
                        // value unchanged.
                        dataObj.getJSONObject("pdata").put("distribute", params_json);
                    } catch (Exception e) {
                        LoggerU.w("pdata非json，数据格式异常");
                    }
                    String payData = dataObj.getString("pdata");
                    LoggerU.i("orderTask, onSuccess, payData:" + payData);
                    HashMap<String, String> preCreateOrder = new HashMap<>();
                    preCreateOrder.put("pdata", payData);
                    EventManager.postEvent(EventManager.Event.EVENT_POLYMERIZATION_ORDER_SUCCESS, preCreateOrder);
                    HashMap<String, String> sdkPayData = new HashMap<>();
                    sdkPayData.put("pdata", payData);
                    EventManager.postEvent(EventManager.Event.EVENT_POLYMERIZATION_PAY_REQUEST, sdkPayData);
                    // A pay37h5 integer equal to 1 sends payment to the web page through switchPay
                    // and skips payPlatform; a missing field or any other value goes to
                    // payPlatform with the server's order_id.
                    if (dataObj.getInteger("pay37h5") != null && dataObj.getInteger("pay37h5") == 1) {
                        switchPay(payData);
                    } else {
                        payPlatform(context, order, cpOrderStr, payData, listener);
                    }
                }

                @Override
                public void onError(int errCode, String errMsg, String data) {
                    LoggerU.e("pay onError, code:" + errCode + ",msg:" + errMsg);
                    // Codes -1002 to -1006 show the anti-addiction tip, and -1001 leads to
                    // real-name handling; neither calls payFail. Every other code shows a toast
                    // and fails the listener. The failure event is posted in all cases.
                    switch (errCode) {
                        case -1006:
                        case -1005:
                        case -1004:
                        case -1003:
                        case -1002:
                            // 防沉迷限制，无法下单
                            AntiAddictionManager.getInstance().showAntiAddictionTipsConformDialog(errMsg);
                            break;
                        case -1001:
                            try {
                                // If the data does not parse as JSON, the catch handles it and no
                                // dialog is shown; myrn defaults to "1" when absent.
                                JSONObject dataObj = new JSONObject(data);
                                if ("2".equals(dataObj.optString("myrn", "1"))) {
                                    AntiAddictionManager.getInstance().showFXRealNameAuthDialog(false, new GameUSDKRealNameDialog.DialogDismissCallback() {
                                        @Override
                                        public void onDismiss(int type) {
                                            if (type == 1) {
                                                // After real-name success the whole pay() runs again
                                                // with the same arguments, including the login check
                                                // and a new order request.
                                                pay(context, order, listener);
                                            }
                                        }
                                    });
                                } else {
                                    // The real-name view is posted to the main looper, because
                                    // this callback's thread is not fixed here.
                                    final Handler handler = new Handler(Looper.getMainLooper());
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            showFXRealNameView();
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        default:
                            CommonUtils.showToast(GameUSDK.getInstance().getContext(), errMsg);
                            listener.payFail(-1, errMsg);
                            break;
                    }
                    HashMap<String, String> eventTrack = new HashMap<>();
                    eventTrack.put("code", errCode + "");
                    eventTrack.put("message", errMsg);
                    eventTrack.put("data", data);
                    EventManager.postEvent(EventManager.Event.EVENT_POLYMERIZATION_ORDER_FAILED, eventTrack);
                }

                @Override
                public void onNetError(String errMsg) {
                    LoggerU.e("pay onNetError, msg:" + errMsg);
                    // Network errors fail the listener without a toast and post their own event.
                    listener.payFail(-1, errMsg);
                    HashMap<String, String> eventTrack = new HashMap<>();
                    eventTrack.put("errorMsg", errMsg);
                    EventManager.postEvent(EventManager.Event.EVENT_POLYMERIZATION_ORDER_NETWORK_ERROR, eventTrack);
                }
            });
        }
    }

    /**
     * Does nothing for empty payData. payData is joined into the base URL as given, while
     * appendQueryParameter encodes the four parameters added after it.
     */
    private void switchPay(String payData) {
        if (TextUtils.isEmpty(payData)) {
            return;
        }
        String uname = GameUSDK.getInstance().getGameUser().getUname();
        String token = GameUSDK.getInstance().getGameUser().getToken();
        String game_id = GameUSDK.getInstance().getCynoNoId();
        Uri.Builder uri = Uri.parse("https://h5.sdk-web.example/sdk_pay.html?payData=" + payData).buildUpon();
        uri.appendQueryParameter("user_token", token);
        uri.appendQueryParameter("login_account", uname);
        uri.appendQueryParameter("game_id", game_id);
        uri.appendQueryParameter("is_sq", "2");
        WebViewUtils.startWebView(platformContext, uri.toString(), "", null);
    }

    /**
     * Gets the server order id and the payData string (the response's pdata, with "distribute"
     * added when that succeeded) to start the channel's payment.
     */
    abstract protected void payPlatform(Context context, GameUOrder order,
                                        String cPOrderStr, String payData, GameUPayListener listener);

    /**
     * URL-decodes the string, Base64-decodes it (NO_WRAP) as UTF-8 text, re-serialises it through
     * JSON.parse and maps it to GameUOrder. Empty input or any exception returns a new, empty
     * GameUOrder.
     */
    protected GameUOrder parsePayData(String payDataStr) {
        LoggerU.i("origin payData:" + payDataStr);
        GameUOrder orderInfo = new GameUOrder();
        if (!TextUtils.isEmpty(payDataStr)) {
            try {
                payDataStr = URLDecoder.decode(payDataStr, "utf-8");
                String jsonPayDataStr = JSON.parse(new String(Base64.decode(payDataStr, Base64.NO_WRAP), "utf-8")).toString();
                LoggerU.d("jsonPayDataStr:" + jsonPayDataStr);
                orderInfo = JSON.parseObject(jsonPayDataStr, GameUOrder.class);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return orderInfo;
    }

    /**
     * 当进入服务器、玩家角色发生升级、游戏内改名等情况可调用此接口
     */
    @Override
    public void reportData(GameUGameData userInfo) {
        LoggerU.i("[Platform] => reportData");
        // A null record is ignored and roleInfo keeps its old value.
        if (userInfo == null) return;

        roleInfo = userInfo;
        DataReportManager.getInstance().reportGameData(platformContext, userInfo);

        // Data type 1003 also requests activities, with the scene wrapped as the JSON string
        // {"scene":"enter_game"}; a JSONException is rethrown unchecked.
        if (userInfo.getDataType() == 1003) {
            try {
                JSONObject extra = new JSONObject();
                extra.put("scene", "enter_game");
                ActivitiesManager.INSTANCE.requestActivities(platformContext, extra.toString(), roleInfo);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    public void reportScene(String scene) {
        // roleInfo is first set by reportData, either from the game or from the record sent after
        // a login verify.
        if (roleInfo == null) {
            LoggerU.w("[Platform] => reportScene: roleInfo is null.");
            return;
        }
        LoggerU.i("[Platform] => reportScene: " + scene);
        ActivitiesManager.INSTANCE.requestActivities(platformContext, scene, roleInfo);
    }

    /**
     * The empty-string prefix stores a null code or message as the text "null" instead of leaving
     * the field out.
     */
    protected void reportSDKLoginFailEvent(String errCode, String errMsg) {
        LoggerU.i("[Platform] => reportSDKLoginFailEvent");
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ret_code", "" + errCode);
            jsonObject.put("ret_msg", "" + errMsg);
            DataReportManager.getInstance().reportEvent(TrackEventEnum.SDK_LOGIN_FAIL, jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void reportSDKExitEvent() {
        LoggerU.i("[Platform] => reportSDKExitEvent");
        try {
            DataReportManager.getInstance().reportEvent(TrackEventEnum.SDK_EXIT, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hook read once in init; subclasses return true to set the static flag.
     */
    protected boolean isIgnoreReportEvent() {
        return false;
    }

    @Override
    public void queryAntiAddiction(Context context, GameURealNameListener listener) {
        try {
            AntiAddictionManager.getInstance().setPushPdata(addictionExtdata);
            AntiAddictionManager.getInstance().startAddictionAuthPush(context, verifyTokenExtdata, new AntiAddictionManager.AntiAddictionRequestCallBack() {
                @Override
                public void showRealNameView() {
                    // The manager's callback can fire away from the UI thread, so the real-name
                    // view is posted to the main looper.
                    final Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showFXRealNameView();
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void performFeature(int code, GameUGoPageListener listener) {
        LoggerU.i("[Platform] => performFeature(hasListener):" + code);
        // 9~12 对应打开各类协议页面
        if (code == 9 || code == 10
                || code == 11 || code == 12) {
            int typeCode = 0;
            if (code == 9) {
                typeCode = 2;
            } else if (code == 10) {
                typeCode = 1;
            } else if (code == 11) {
                typeCode = 3;
            } else if (code == 12) {
                typeCode = 4;
            }

            try {
                String url = AntiAddictionManager.getInstance().getUserAgreementUrl(typeCode);
                if (platformContext != null && !TextUtils.isEmpty(url)) {
                    WebViewUtils.startWebView(platformContext, url, "", new Bundle());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true for exactly the codes 9 to 12 that performFeature handles.
     */
    @Override
    public boolean isFeatureSupported(int code) {
        //目前sdk支持的指定功能
        return code == 9 || code == 10
                || code == 11 || code == 12;
    }

    @Override
    public void realNameRegister() {
    }

    /**
     * Empty in the base. It is called from prepareLoginSuccess, from pay's -1001 path and from the
     * anti-addiction callback, so subclasses override it to show a real-name page.
     */
    public void showFXRealNameView() {
    }

    /**
     * 处理权限申请的结果
     */
    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        // The base only logs the request code, permissions and results.
        LoggerU.i("Platform onRequestPermissionResult()，requestCode：" + requestCode
                + ",\n permissions:" + Arrays.toString(permissions) + ",\n grantResults:" + Arrays.toString(grantResults));
    }

    private void reportPermissionResultEvent(boolean isGrant, boolean succ) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("pms_phone", isGrant);
            jsonObject.put("pms_storage", succ);
            DataReportManager.getInstance().reportEvent(TrackEventEnum.SDK_PERMISSION_RESULT, jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void openWebView(String url, GameUGoPageListener listener) {
        // Nothing opens when the platform id equals the literal checked here; otherwise the URL
        // opens in GameUSDK's context with an empty title.
        if (!GameUSDK.getInstance().getPlatformId().equals("37h5")) {
            try {
                WebViewUtils.startWebView(GameUSDK.getInstance().getContext(), url, "", new Bundle());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        // The base reports every method name as supported.
        return true;
    }

    @Override
    public void postGiftCode(String giftName){

    }

    @Override
    public void manageAllSubscriptions(Context context) {

    }

    /**
     * android 接收通知消息，有的游戏厂商需要手动将Intent传递给第三方接收才实现
     *
     * @param intent {@link Intent}
     */
    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        // Forwards to the deprecated onCreate(Bundle), so subclasses that override only the older
        // overload are still called.
        onCreate(savedInstanceState);
    }

    /**
     * 生命周期回调，第三方如果有需要实现onCreate可以选择重载实现。
     * {@link #onCreate(Activity, Bundle)}
     *
     * @param savedInstanceState {@link Bundle}
     */
    @Override
    @Deprecated
    public void onCreate(Bundle savedInstanceState) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base only logs the request and result codes.
        LoggerU.i("[Platform] onActivityResult(),requestCode:" + requestCode + ",resultCode:" + resultCode);
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onRestart() {
    }

    /**
     * 生命周期回调，第三方如果有需要实现可以选择重载实现。
     * {@link android.app.Activity}
     *
     * @param newConfig {@link Configuration}
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }
}
