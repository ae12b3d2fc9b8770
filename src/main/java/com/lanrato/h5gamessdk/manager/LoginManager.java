/*
 * Runs the SDK's login and registration flows against the server: guest, account and password,
 * auto-login from a stored cookie, SMS phone login, token-based phone login, OAuth-code login and
 * registration. Each entry point fills a Bundle of form fields, wraps it in HttpRequestEntity and
 * RequestModel, and sends it through DoRequestUtils. Response code 1 goes to loginSuccessCallback,
 * code 110403 (account, auto-login and register only) goes to a captcha retry in
 * showTencentIdentifyCode, and other codes go to per-flow error handlers. loginSuccessCallback may
 * first run a server cdkey check; notifyLoginSuccess then stores the cookie and user data, runs
 * the real-name step and hands a Bundle to the game callback. The shared singleton fields tj_way
 * and regAccountType are set by the entry points and read later during reporting, so the most
 * recent call decides their values.
 */
package com.lanrato.h5gamessdk.manager;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.lanrato.h5gamessdk.BaseGameSDKCallback;
import com.lanrato.h5gamessdk.callback.CallbackManager;
import com.lanrato.h5gamessdk.floatview.FloatViewManager;
import com.lanrato.h5gamessdk.fragment.PhoneLoginFragment;
import com.lanrato.h5gamessdk.model.Account;
import com.lanrato.h5gamessdk.model.HttpRequestEntity;
import com.lanrato.h5gamessdk.model.SQUserInfo;
import com.lanrato.h5gamessdk.model.UserInformation;
import com.lanrato.h5gamessdk.view.CdkeyDialog;
import com.lanrato.h5gamessdk.view.SQRealNameDialog;
import com.lanrato.h5gamessdk.view.WelcomeToast;
import com.gamesdk.baselibs.network.DataCallback;
import com.gamesdk.baselibs.network.DoRequestUtils;
import com.gamesdk.baselibs.network.model.RequestModel;
import com.gamesdk.baselibs.utils.ApplicationPrefUtils;
import com.gamesdk.baselibs.utils.CommonUtils;
import com.gamesdk.baselibs.utils.DateTimeUtil;
import com.gamesdk.baselibs.utils.EncUtil;
import com.gamesdk.baselibs.utils.GameDurationTimer;
import com.gamesdk.baselibs.utils.Logger;
import com.gamesdk.baselibs.utils.ResourceMan;
import com.gamesdk.baselibs.utils.SDKUtil;
import com.gamesdk.baselibs.utils.StringVerifyUtil;
import com.cynono.anit.brush.callback.IIdentifyCallback;
import com.cynono.anit.brush.data.IdentifyResult;
import com.cynono.anit.brush.manager.AntiBrushManager;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lazy singleton. It holds only the two flow fields below, and every login method on the one
 * instance reads and writes them.
 */
public class LoginManager {
    /**
     * Registration account types. The value in regAccountType is passed to
     * ThirdDataReportManager.reportRegister when notifyLoginSuccess sees request_type "1".
     */
    public static final int REG_ACCOUNT_TYPE_UNKNOWN = 0;   // 未知账号类型
    public static final int REG_ACCOUNT_TYPE_GUEST = 1;     // 游客账号类型
    public static final int REG_ACCOUNT_TYPE_NORMAL = 2;    // 正常账号类型
    public static final int REG_ACCOUNT_TYPE_PHONE = 3;     // 手机账号类型

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static LoginManager instance;

    /**
     * Last login channel code. Starts at "0" and is overwritten by guestLogin, normalLogin (after
     * the password check), autoLogin, phoneLogin, shanyanLogin (after the token check) and
     * register. wechatLogin, wechatAccountCancelCheck and getAutoSetAccount leave it unchanged.
     */
    private String tj_way = CODE_TJ_WAY_DEFAULT;
    private static final String CODE_TJ_WAY_DEFAULT = "0";
    private static final String CODE_TJ_WAY_USER_ACCOUNT = "1";
    private static final String CODE_TJ_WAY_USER_AUTO = "2";
    private static final String CODE_TJ_WAY_USER_PHONE = "7";
    private static final String CODE_TJ_WAY_SHANYAN_PHONE = "19";
    private static final String CODE_TJ_WAY_USER_GUEST = "20";

    /**
     * Read only in notifyLoginSuccess for the registration report. guestLogin, phoneLogin,
     * shanyanLogin and register set it. normalLogin, autoLogin and wechatLogin do not, so after
     * those it keeps whatever an earlier call stored.
     */
    private int regAccountType = REG_ACCOUNT_TYPE_UNKNOWN;
    /**
     * Sent as tj_from in every login, register and auto-login request built here.
     */
    public static final String CODE_TJ_FROM_ANDROID_SDK = "800";    // android sdk统一添加 800

    private LoginManager() {
    }

    /**
     * Double-checked creation under the class lock. Concurrent first callers serialize on the
     * lock, and the inner null check stops a second construction.
     */
    public static LoginManager getInstance() {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the tj_way stored by the most recent entry point that sets it, or "0" before any
     * such call.
     */
    public String getUserActionTjWay() {
        return tj_way;
    }

    /**
     * Clears the local session in this order: stops the play-time timer, drops the report uid,
     * removes the stored loginType and app_pst cookie, resets the user and login flag, clears
     * GUID, reports 10000 with an empty Bundle, then cancels the anti-addiction timer task. With
     * the cookie removed, a later autoLogin or guestLogin sends an empty app_pst.
     */
    public void logout(Activity mActivity, BaseGameSDKCallback callback) {
        Logger.i("退出登录");
        GameDurationTimer.stop();  // 停止游戏时长计时

        // Undoes the setUniqueUid(uid) done in notifyLoginSuccess.
        ThirdDataReportManager.getInstance(mActivity).setUniqueUid(null);

        // 清除登录类型和cookie
        ApplicationPrefUtils.remove(mActivity, "loginType");
        ApplicationPrefUtils.remove(mActivity, "app_pst");

        UserInformation.getInstance().setmUser(null);
        UserInformation.getInstance().setLogin(false);
        // Empties the report GUID so later reports are not tied to the logged-out user.
        DataReportManager.getInstance().GUID = "";

        // The callback is optional; the captcha failure path calls logout with null.
        if (null != callback) {
            callback.onSuccess(10000, new Bundle());
        }

        AntiAddictionManager.getInstance().cancelAuthConfigTimerTask();
    }

    /**
     * 游客登录
     */
    public void guestLogin(final Activity activity, final SDKCallback callback) {
        // Set before the request is sent, so the values are already in place when
        // notifyLoginSuccess reports a guest registration.
        this.tj_way = CODE_TJ_WAY_USER_GUEST;
        this.regAccountType = REG_ACCOUNT_TYPE_GUEST;
        // 请求回调
        DataCallback dataCallback = new DataCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject paramObject) {
                try {
                    Logger.i("guestLogin paramObject:" + paramObject.toString());
                    int code = paramObject.optInt("code");
                    JSONObject data = paramObject.optJSONObject("data");
                    // msg falls back to the localized SDK_LOGIN_FAIL string when the response has
                    // no msg key.
                    String msg = paramObject.optString("msg", activity.getString(ResourceMan.getStringId(activity, SDKAppManager.getInstance().getResName("SDK_LOGIN_FAIL"))));

                    // On success the caller gets the raw response text before loginSuccessCallback
                    // runs, and the hosting activity is then finished. Unlike the other flows,
                    // this path does not call LoginTypeManager.setLoginType.
                    if (code == 1) {
                        if (callback != null) {
                            callback.onFinished(paramObject.toString());
                        }
                        loginSuccessCallback(1, paramObject);
                        activity.finish();
                    } else {
                        // Failure path: the caller is told first, then the message is toasted and
                        // the login flag is cleared.
                        callback.onFailure();
                        SDKUtil.showToastByData(activity, msg);
                        UserInformation.getInstance().setLogin(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Transport errors only show a toast. The SDKCallback is not invoked on this path.
            @Override
            public void callbackError(String error) {
                if (StringVerifyUtil.isNotEmpty(error)) {
                    SDKUtil.showToastByData(activity, error);
                }
            }
        };

        final String data_device_code = UserInformation.getInstance().getData_device_code();
        final String data_device_code2 = UserInformation.getInstance().getData_device_code2();
        final String device_time = CommonUtils.getSystemTimeSeconds();

        // device_token is the MD5 of device_time, the device code and the SCRETKEY value from
        // UrlManager, joined in that order. The same device_time and device code are also sent as
        // plain fields.
        final String md5Secrekey = CommonUtils.getMd5EncryptionStr(device_time + data_device_code + UrlManager.getInstance().getUrlByName("SCRETKEY"));

        Bundle mParams = new Bundle();
        mParams.putString("appid", UserInformation.getInstance().getAppid());
        mParams.putString("device_id", data_device_code);

        mParams.putString("device_id2", data_device_code2);
        mParams.putString("device_time", device_time);

        mParams.putString("ajax", "1");
        mParams.putString("return", "1");

        // Cookie saved by the last notifyLoginSuccess. It is an empty string on first run or after
        // logout.
        String app_pst = ApplicationPrefUtils.getString(activity, "app_pst", "");
        mParams.putString("app_pst", app_pst);

        mParams.putString("referer", UserInformation.getInstance().getData_publish_platform());
        mParams.putString("device_token", md5Secrekey);

        mParams.putString("tj_way", CODE_TJ_WAY_USER_GUEST);
        mParams.putString("tj_from", CODE_TJ_FROM_ANDROID_SDK);

        // The Bundle is wrapped once here; the three-argument RequestModel is used for the guest
        // request.
        HttpRequestEntity httpEntity = new HttpRequestEntity(mParams);
        // 进行二次封装,添加参数
        // activity,请求地址,携带参数,回调方法
        RequestModel requestModel = new RequestModel(UrlManager.getInstance().getUrlByName("GUEST_URL"),
                                                     activity, httpEntity);
        // 访问网络,设置相关参数
        DoRequestUtils.doRequest(activity, dataCallback, requestModel);
    }

    /**
     * 常规账号登录
     */
    public void normalLogin(final Activity activity, final String account, final String pwd, String code, final SDKCallback callback) {
        // 密码验证
        if (!verifyPassword(activity, pwd)) {
            // A rejected password only produces the toast from verifyPassword. No request is sent,
            // no callback fires, and tj_way is not changed.
            return;
        }
        this.tj_way = CODE_TJ_WAY_USER_ACCOUNT;
        // Final because the same Bundle is kept for a captcha retry, which adds the img_appid,
        // img_ticket and img_randstr keys and resends it to LOGIN_URL.
        final Bundle mParams = new Bundle();
        mParams.putString("login_account", account);// 登录名
        // The password is sent only after CommonUtils.encryptPwd. The plain value stays in the
        // Account stored on success.
        mParams.putString("password", CommonUtils.encryptPwd(pwd));// 密码
        mParams.putString("s", "1");
        mParams.putString("appid", UserInformation.getInstance().getAppid());
        mParams.putString("referer", UserInformation.getInstance().getData_publish_platform());
        // Image code typed by the user. It is sent as given, even if empty.
        mParams.putString("img_code", code);
        mParams.putString("save_state", "1");// 保存到cookie
        mParams.putString("ajax", "1");
        mParams.putString("callback", "");

        mParams.putString("tj_way", CODE_TJ_WAY_USER_ACCOUNT);
        mParams.putString("tj_from", CODE_TJ_FROM_ANDROID_SDK);

        // 腾讯天御
        mParams.putString("img_ver", "1.0");   //验证码version
        // Device code sent alongside img_ver for the captcha service.
        mParams.putString("img_equipment", UserInformation.getInstance().getData_device_code());

        HttpRequestEntity httpEntity = new HttpRequestEntity(mParams);
        // 请求回调
        DataCallback<JSONObject> dataCallback = new DataCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject paramObject) {
                // The Account is built from the raw account and password so
                // normalLoginCallbackSuccess can save it with AccountManager when the login
                // succeeds.
                normalLoginCallbackSuccess(activity, paramObject, new Account(account, pwd), mParams, callback);
            }

            @Override
            public void callbackError(String error) {
                // Network-level failure: toast plus the login-failed event. The SDKCallback is not
                // notified here.
                normalLoginCallbackError(activity, error);
            }
        };

        // 进行二次封装,添加参数
        // activity,请求地址,携带参数,回调方法
        RequestModel requestModel = new RequestModel(UrlManager.getInstance().getUrlByName("LOGIN_URL"), activity, httpEntity);
        // 访问网络,设置相关参数
        DoRequestUtils.doRequest(activity, dataCallback, requestModel);
    }

    /**
     * Handles both the first LOGIN_URL response and the retried response after a passed captcha.
     * Code 1 records the login type "account", saves the account locally, starts the success chain
     * with loginType 1 and finishes the activity; the SDKCallback gets no onFinished on this path.
     * Code 110403 opens the captcha. Any other code calls onFailure, clears the login flag and
     * reports the message.
     */
    private void normalLoginCallbackSuccess(Activity activity, JSONObject paramObject, Account account, Bundle mParams, SDKCallback callback) {
        try {
            Logger.i("normalLoginCallbackSuccess paramObject:" + paramObject.toString());
            int code = paramObject.optInt("code");
            JSONObject data = paramObject.optJSONObject("data");
            String msg = paramObject.optString("msg", activity.getString(ResourceMan.getStringId(activity, SDKAppManager.getInstance().getResName("SDK_LOGIN_FAIL"))));

            if (code == 1) {
                LoginTypeManager.setLoginType("account");
                AccountManager.getInstance().addAccount(activity, account);
                loginSuccessCallback(1, paramObject);
                activity.finish();
            } else if (code == 110403) {// 返回验证码异常,调用天御验证码滑块
                // 进行天御的验证
                showTencentIdentifyCode(activity, mParams, callback, account, "account");
            } else {
                callback.onFailure();
                UserInformation.getInstance().setLogin(false);
                normalLoginCallbackError(activity, msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A parse or runtime failure is reported with an empty message, so no toast appears
            // but the failure event is still posted.
            normalLoginCallbackError(activity, "");
        }
    }

    /**
     * Shows a toast only for a non-empty message, but always posts EVENT_LOGIN_FALIED_OTHER_REASON
     * with the message, even if it is empty.
     */
    private void normalLoginCallbackError(Activity activity, String error) {
        if (StringVerifyUtil.isNotEmpty(error)) {
            SDKUtil.showToastByData(activity, error);
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("msg", error);
        SQEventManager.postEvent(SQEventManager.EVENT_LOGIN_FALIED_OTHER_REASON, map);
    }

    /**
     * 自动登录
     */
    public void autoLogin(final Activity activity, final SDKCallback callback) {
        // Auto-login never changes regAccountType, so a later registration report would use the
        // value from an earlier call.
        this.tj_way = CODE_TJ_WAY_USER_AUTO;

        // 构建请求参数
        final Bundle mParams = new Bundle();

        // Reuses the app_pst cookie saved by notifyLoginSuccess. After logout this is empty.
        String cookie = ApplicationPrefUtils.getString(activity, "app_pst", "");
        mParams.putString("app_pst", cookie);
        mParams.putString("referer", UserInformation.getInstance().getData_publish_platform());
        mParams.putString("ajax", "1");
        mParams.putString("callback", "");

        mParams.putString("tj_way", CODE_TJ_WAY_USER_AUTO);
        mParams.putString("tj_from", CODE_TJ_FROM_ANDROID_SDK);

        // 腾讯天御
        mParams.putString("img_ver", "1.0");   //验证码version
        mParams.putString("img_equipment", UserInformation.getInstance().getData_device_code());

        HttpRequestEntity httpEntity = new HttpRequestEntity(mParams);
        // 请求回调
        DataCallback<JSONObject> dataCallback = new DataCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject paramObject) {
                // mParams is passed on so a 110403 response can retry the same request with
                // captcha fields added.
                autoLoginCallbackSuccess(activity, paramObject, mParams, callback);
            }

            @Override
            public void callbackError(String error) {
                autoLoginCallbackError(activity, error, callback);
            }
        };

        // 进行二次封装,添加参数
        // activity,请求地址,携带参数,回调方法
        String urlStr = UrlManager.getInstance().getUrlByName("AUTO_LOGIN_URL");
        RequestModel requestModel = new RequestModel(urlStr, activity, httpEntity, false);
        // 访问网络,设置相关参数
        DoRequestUtils.doRequest(activity, dataCallback, requestModel);
    }

    /**
     * Shared by the first auto-login response and the captcha retry; there is no try/catch here.
     * loginType comes from the preference notifyLoginSuccess saved on the previous login,
     * defaulting to 1. For example, a user whose last stored type was 1 is reported to the game as
     * type 1 again.
     */
    private void autoLoginCallbackSuccess(Activity activity, JSONObject paramObject, Bundle mParams, SDKCallback callback) {
        Logger.i("autoLoginCallbackSuccess paramObject:" + paramObject.toString());
        int code = paramObject.optInt("code");
        String msg = paramObject.optString("msg", activity.getString(ResourceMan.getStringId(
                activity, SDKAppManager.getInstance().getResName("SDK_LOGIN_FAIL"))));
        if (code == 1) {
            LoginTypeManager.setLoginType("autoLogin");
            int loginType = ApplicationPrefUtils.getInt(activity, "loginType", 1);
            // onFinished(null) below runs right after this call. When the cdkey check is on, that
            // happens before notifyLoginSuccess has set the login state.
            loginSuccessCallback(loginType, paramObject);
            if (callback != null) {
                callback.onFinished(null);
            }
        } else if (code == 110403) {    // 返回验证码异常,调用天御验证码滑块
            // No Account is passed because auto-login carries no credentials; the retry goes back
            // to AUTO_LOGIN_URL.
            showTencentIdentifyCode(activity, mParams, callback, null, "autoLogin");
        } else {
            autoLoginCallbackError(activity, msg, callback);
        }
    }

    /**
     * Auto-login failures toast a non-empty message and call onFailure. Unlike the other error
     * handlers, they post no failure event and do not clear the login flag.
     */
    private void autoLoginCallbackError(Activity activity, String error, SDKCallback callback) {
        if (StringVerifyUtil.isNotEmpty(error)) {
            SDKUtil.showToastByData(activity, error);
        }
        if (callback != null) {
            callback.onFailure();
        }
    }

    /**
     * 密码验证,返回验证结果 true:通过验证,false:未通过验证
     */
    private boolean verifyPassword(Activity activity, String password) {
        boolean flag = false;
        // 密码验证
        if (TextUtils.isEmpty(password)) {
            CommonUtils.showToast(activity, "密码不能为空");
        } else if (password.length() < 6) {
            CommonUtils.showToast(activity, "密码不能少于6位数");
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * 手机登录
     *
     * @param activity
     * @param phone
     * @param smsCode
     * @param callback
     */
    public void phoneLogin(final Activity activity, String phone, String smsCode, final SDKCallback callback) {
        // Both fields are set before the request, so a phone registration is reported as
        // REG_ACCOUNT_TYPE_PHONE.
        this.regAccountType = REG_ACCOUNT_TYPE_PHONE;
        this.tj_way = CODE_TJ_WAY_USER_PHONE;

        final Bundle mParams = new Bundle();    // 构建请求参数
        mParams.putString("login_account", phone); // 手机号
        // The phone number is sent twice: in plain form as login_account and encrypted by
        // EncUtil.enc as phone_account.
        String encPhone = EncUtil.enc(phone);
        mParams.putString("phone_account", encPhone);   //手机号加密
        mParams.putString("phone_code", smsCode);    // 验证码
        mParams.putString("s", "1");
        mParams.putString("st", "1");
        mParams.putString("appid", UserInformation.getInstance().getAppid());
        mParams.putString("referer", UserInformation.getInstance().getData_publish_platform());
        mParams.putString("save_state", "1");
        mParams.putString("ajax", "1");
        // adrtype is empty when AccountManager shows the logo and "1" otherwise.
        mParams.putString("adrtype", AccountManager.getInstance().isShowLogo() ? "" : "1");
        mParams.putString("callback", "");

        mParams.putString("tj_way", CODE_TJ_WAY_USER_PHONE);
        mParams.putString("tj_from", CODE_TJ_FROM_ANDROID_SDK);

        // Captcha fields are sent here too, but phoneLoginCallbackSuccess has no 110403 branch.
        mParams.putString("img_ver", "1.0");   //验证码version
        mParams.putString("img_equipment", UserInformation.getInstance().getData_device_code());

        HttpRequestEntity httpEntity = new HttpRequestEntity(mParams);

        // 请求回调
        DataCallback dataCallback = new DataCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject paramObject) {
                phoneLoginCallbackSuccess(activity, paramObject, callback);
            }

            @Override
            public void callbackError(String error) {
                phoneLoginCallbackError(activity, error);
            }
        };

        // 进行二次封装,添加参数
        // activity,请求地址,携带参数,回调方法
        String urlStr = UrlManager.getInstance().getUrlByName("PHONE_LOGIN_URL");
        RequestModel requestModel = new RequestModel(urlStr, activity, httpEntity);
        // 访问网络,设置相关参数
        DoRequestUtils.doRequest(activity, dataCallback, requestModel);
    }

    /**
     * Any code other than 1, including 110403, goes to phoneLoginCallbackError. The fallback
     * message uses the SDK_REGISTER_FAIL resource. On success the login type is "phone" and
     * onFinished(null) follows loginSuccessCallback.
     */
    private void phoneLoginCallbackSuccess(Activity activity, JSONObject paramObject, SDKCallback callback) {
        try {
            Logger.i("phoneLoginCallbackSuccess，paramObject:" + paramObject.toString());
            int code = paramObject.optInt("code");
            String msg = paramObject.optString("msg", activity.getString(ResourceMan.getStringId(activity, SDKAppManager.getInstance().getResName("SDK_REGISTER_FAIL"))));
            if (code == 1) {
                LoginTypeManager.setLoginType("phone");
                loginSuccessCallback(1, paramObject);
                callback.onFinished(null);
            } else {
                phoneLoginCallbackError(activity, msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            phoneLoginCallbackError(activity, "");
        }
    }

    /**
     * The toast and the clearing of the login flag happen only for a non-empty error. The failure
     * event is posted either way.
     */
    private void phoneLoginCallbackError(Activity activity, String error) {
        Logger.i("phoneLoginCallbackError error:" + error);
        if (StringVerifyUtil.isNotEmpty(error)) {
            SDKUtil.showToastByData(activity, error);
            UserInformation.getInstance().setLogin(false);
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("msg", error);
        SQEventManager.postEvent(SQEventManager.EVENT_LOGIN_FALIED_OTHER_REASON, map);
    }

    /**
     * 显示腾讯验证码
     *
     * @param activity
     * @param mParams
     * @param callback
     * @param account     使用 常规账号登录 / 快速注册 请求时,需要将用户的 账号密码传入
     * @param requestType 请求类型 : 分为 账号登录 / 快速注册 / 自动登录
     */
    private void showTencentIdentifyCode(final Activity activity, final Bundle mParams, final SDKCallback callback,
                                         final Account account, final String requestType) {
        // Retry path for code 110403 from account login ("account"), auto-login ("autoLogin") and
        // registration ("quickLogin"). For any other requestType the page still opens, but the
        // result triggers neither a request nor an error handler.
        Logger.i("showTencentIdentifyCode，requestType：" + requestType);

        // 防止重复触发防刷流程
        if (AntiBrushManager.getInstance().isAntiBrushProcessing()) {
            Logger.i("正在处理防刷流程，不再重复处理");
            return;
        }

        // The page is opened before the result listener is registered below. The game ids come
        // from UserInformation.
        AntiBrushManager.getInstance().showIdentifyCodePage(activity, true,
                UserInformation.getInstance().getData_game_id(), UserInformation.getInstance().getData_c_game_id());

        // 监听验证结果回调
        AntiBrushManager.getInstance().setIdentifyCallback(new IIdentifyCallback() {
            /**
             * 验证码验证的结果回调, ret为0时验证通过
             *
             * @param result 验证的结果
             */
            @Override
            public void getIdentifyResult(IdentifyResult result) {
                // Only ret 0 counts as passed. The three captcha result values are added to the
                // original Bundle, so the retry carries every earlier field plus the ticket data.
                if (null != result && result.getRet() == 0) {
                    mParams.putString("img_appid", result.getAppId());      //验证码业务appId
                    mParams.putString("img_ticket", result.getTicket());       //天御验证票据
                    mParams.putString("img_randstr", result.getRandStr());      //天御生成的随机串

                    // 请求回调
                    DataCallback<JSONObject> callback2 = new DataCallback<JSONObject>() {
                        @Override
                        public void callbackSuccess(JSONObject paramObject) {
                            // 如果验证成功,重新调取登录逻辑接口
                            if ("autoLogin".equals(requestType)) {
                                autoLoginCallbackSuccess(activity, paramObject, mParams, callback);
                            } else if ("account".equals(requestType)) {
                                normalLoginCallbackSuccess(activity, paramObject, account, mParams, callback);
                            } else if ("quickLogin".equals(requestType)) {
                                registerCallbackSuccess(activity, paramObject, account, mParams, callback);
                            }
                        }

                        @Override
                        public void callbackError(String error) {
                            if ("autoLogin".equals(requestType)) {
                                autoLoginCallbackError(activity, error, callback);
                            } else if ("account".equals(requestType)) {
                                normalLoginCallbackError(activity, error);
                            } else if ("quickLogin".equals(requestType)) {
                                registerCallbackError(activity, error);
                            }
                        }
                    };

                    // Each requestType resends to the URL of its original request. The auto-login
                    // retry keeps the four-argument RequestModel with false, matching autoLogin.
                    if ("autoLogin".equals(requestType)) {
                        String urlStr = UrlManager.getInstance().getUrlByName("AUTO_LOGIN_URL");
                        RequestModel model = new RequestModel(urlStr, activity, new HttpRequestEntity(mParams), false);
                        DoRequestUtils.doRequest(activity, callback2, model);
                    } else if ("account".equals(requestType)) {
                        String urlStr = UrlManager.getInstance().getUrlByName("LOGIN_URL");
                        RequestModel model = new RequestModel(urlStr, activity, new HttpRequestEntity(mParams));
                        DoRequestUtils.doRequest(activity, callback2, model);
                    } else if ("quickLogin".equals(requestType)) {
                        String urlStr = UrlManager.getInstance().getUrlByName("REGISTER_URL");
                        RequestModel model = new RequestModel(urlStr, activity, new HttpRequestEntity(mParams));
                        DoRequestUtils.doRequest(activity, callback2, model);
                    }

                } else { // 验证失败
                    // The message stays empty when result is null or ret equals 2, so the error
                    // handlers below skip the toast. Any other failing ret formats the
                    // TENCENT_VERIFY_ERROR resource with that number; for example, ret 5 is
                    // inserted as 5.
                    String errorMsg = "";
                    if (result != null && 2 != result.getRet()) {
                        errorMsg = activity.getString(ResourceMan.getStringId(activity, SDKAppManager.getInstance().getResName("TENCENT_VERIFY_ERROR")),
                                Integer.valueOf(result.getRet()));
                    }
                    if ("autoLogin".equals(requestType)) {
                        // A failed captcha on auto-login logs out first, using the SDK context
                        // cast to Activity. This removes the saved cookie before onFailure reaches
                        // the caller.
                        logout((Activity) SDKAppManager.getInstance().getContext(), null);
                        autoLoginCallbackError(activity, errorMsg, callback);
                    } else if ("account".equals(requestType)) {
                        normalLoginCallbackError(activity, errorMsg);
                    } else if ("quickLogin".equals(requestType)) {
                        registerCallbackError(activity, errorMsg);
                    }
                }
            }
        });
    }

    /**
     * 微信登录
     *
     * @param code 微信授权码
     */
    public void wechatLogin(final Activity activity, String code, final SDKCallback callback) {
        // 请求回调
        DataCallback dataCallback = new DataCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject paramObject) {
                // Neither tj_way nor regAccountType is set by this flow, so both keep the values
                // from an earlier call.
                try {
                    Logger.i("wechatLogin paramObject:" + paramObject.toString());
                    int code = paramObject.optInt("code");
                    String msg = paramObject.optString("msg", activity.getString(ResourceMan.getStringId(activity, SDKAppManager.getInstance().getResName("SDK_REGISTER_FAIL"))));
                    // Success records the login type "wechat", starts the success chain with
                    // loginType 1, then calls onFinished(null).
                    if (code == 1) {// 登录成功
                        LoginTypeManager.setLoginType("wechat");
                        loginSuccessCallback(1, paramObject);
                        callback.onFinished(null);
                    } else {// 登录失败,弹出提示信息
                        // On failure the toast, the clearing of the login flag and the failure
                        // event all run, but the SDKCallback is not told.
                        SDKUtil.showToastByData(activity, msg);
                        UserInformation.getInstance().setLogin(false);
                        HashMap<String, String> map = new HashMap<>();
                        map.put("msg", msg);
                        SQEventManager.postEvent(SQEventManager.EVENT_LOGIN_FALIED_OTHER_REASON, map);
                    }
                } catch (Exception e) {
                    // Exceptions are reported only through the failure event, carrying the
                    // exception message; no toast is shown.
                    e.printStackTrace();
                    HashMap<String, String> map = new HashMap<>();
                    map.put("msg", e.getMessage());
                    SQEventManager.postEvent(SQEventManager.EVENT_LOGIN_FALIED_OTHER_REASON, map);
                }
            }

            @Override
            public void callbackError(String error) {
                if (StringVerifyUtil.isNotEmpty(error)) {
                    SDKUtil.showToastByData(activity, error);
                    UserInformation.getInstance().setLogin(false);
                }
                HashMap<String, String> map = new HashMap<>();
                map.put("msg", error);
                SQEventManager.postEvent(SQEventManager.EVENT_LOGIN_FALIED_OTHER_REASON, map);
            }
        };

        // The request holds the authorization code, the fx game id, a fixed oid and a sign field.
        final Bundle mParams = new Bundle();
        // 构建请求参数信息
        mParams.putString("oauth_code", code);
        mParams.putString("fx_game_id", UserInformation.getInstance().getData_fx_c_game_id());
        mParams.putString("oid", "10005");
        // sign is the MD5 of the authorization code followed by a fixed key string; the same
        // recipe is used in wechatAccountCancelCheck.
        String token = CommonUtils.getMd5EncryptionStr(code + "YOUR_WECHAT_SIGN_KEY");
        mParams.putString("sign", token);

        HttpRequestEntity httpEntity = new HttpRequestEntity(mParams);

        // 进行二次封装,添加参数
        // activity,请求地址,携带参数,回调方法
        String urlStr = UrlManager.getInstance().getUrlByName("FX_WECHAT_LOGIN_URL");
        // 访问网络,设置相关参数
        DoRequestUtils.doRequest(activity, dataCallback, new RequestModel(urlStr, activity, httpEntity));
    }

    /**
     * 微信账号注销状态检查
     */
    public void wechatAccountCancelCheck(final Activity activity, String code, final SDKCallback callback) {
        // 请求回调
        DataCallback dataCallback = new DataCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject paramObject) {
                try {
                    Logger.i("wechat account cancel check paramObject:" + paramObject.toString());
                    int code = paramObject.optInt("code");
                    String msg = paramObject.optString("msg", activity.getString(ResourceMan.getStringId(activity, SDKAppManager.getInstance().getResName("SDK_REGISTER_FAIL"))));
                    if (code == 1) {// 检查成功,返回data
                        // getJSONObject throws when data is missing. The catch below then only
                        // prints the stack trace, and the callback is not invoked.
                        JSONObject data = paramObject.getJSONObject("data");
                        String src = data.toString();
                        callback.onFinished(src);
                    } else {// 检查失败,弹出提示信息
                        SDKUtil.showToastByData(activity, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void callbackError(String error) {
                if (StringVerifyUtil.isNotEmpty(error)) {
                    SDKUtil.showToastByData(activity, error);
                }
            }
        };

        // Same fields and sign as wechatLogin; only the URL differs.
        final Bundle mParams = new Bundle();
        // 构建请求参数信息
        mParams.putString("oauth_code", code);
        mParams.putString("fx_game_id", UserInformation.getInstance().getData_fx_c_game_id());
        mParams.putString("oid", "10005");
        String token = CommonUtils.getMd5EncryptionStr(code + "YOUR_WECHAT_SIGN_KEY");
        mParams.putString("sign", token);

        HttpRequestEntity httpEntity = new HttpRequestEntity(mParams);

        // 进行二次封装,添加参数
        // activity,请求地址,携带参数,回调方法
        String urlStr = UrlManager.getInstance().getUrlByName("FX_WECHAT_ACCOUNT_CANCEL_CHEKC_URL");
        // 访问网络,设置相关参数
        DoRequestUtils.doRequest(activity, dataCallback, new RequestModel(urlStr, activity, httpEntity));
    }

    /**
     * 本机号码登录
     */
    public void shanyanLogin(final Activity activity, String token, final SDKCallback callback) {
        // An empty or null token fails at once. No request is sent, and tj_way and regAccountType
        // are left as they were.
        if (TextUtils.isEmpty(token)) {
            Logger.e("shanyanLogin error, data is null !");
            callback.onFailure();
            return;
        }
        this.tj_way = CODE_TJ_WAY_SHANYAN_PHONE;
        this.regAccountType = REG_ACCOUNT_TYPE_PHONE;

        // 请求回调
        DataCallback dataCallback = new DataCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject paramObject) {
                try {
                    Logger.i("shanyanLogin paramObject:" + paramObject.toString());
                    int code = paramObject.optInt("code");
                    String msg = paramObject.optString("msg", activity.getString(ResourceMan.getStringId(activity, SDKAppManager.getInstance().getResName("SDK_REGISTER_FAIL"))));
                    JSONObject data = paramObject.optJSONObject("data");

                    // On code 1 the success chain starts and the phone is saved under
                    // KEY_LOGIN_PHONE.
                    if (code == 1) {
                        loginSuccessCallback(1, paramObject);

                        // The inner try keeps a failure to read the account, such as getmUser()
                        // returning null, from skipping onFinished(null) below.
                        try {
                            ApplicationPrefUtils.setString(activity.getApplicationContext(),
                                    "KEY_LOGIN_PHONE", UserInformation.getInstance().getmUser().getLogin_account());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        callback.onFinished(null);
                    } else {
                        UserInformation.getInstance().setLogin(false);

                        // Failures also go through onFinished, as a "code&detail" string, so the
                        // caller must tell it apart from the null passed on success. For example,
                        // code 20002 gives "20002&" plus data.phone (just "20002&" when data is
                        // missing), and code 500 with msg "busy" gives "500&busy".
                        String errJson = code + "&";
                        // Equivalent to code == 20002. Only this code also shows the server
                        // message as a toast.
                        boolean isPwdExist = "20002".equals("" + code);
                        if (isPwdExist) {   // 手机号登录时 返回错误码 用于处理相关逻辑
                            if (data != null) {
                                errJson += data.optString("phone", "");
                            }
                            SDKUtil.showToastByData(activity, msg);
                        } else {
                            errJson += msg;
                        }
                        callback.onFinished(errJson);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // onFailure fires only when the error text is non-empty; an empty error leaves the
            // caller without any callback.
            @Override
            public void callbackError(String error) {
                if (StringVerifyUtil.isNotEmpty(error)) {
                    SDKUtil.showToastByData(activity, error);
                    UserInformation.getInstance().setLogin(false);
                    callback.onFailure();
                }
            }
        };

        final Bundle mParams = new Bundle();
        // 构建请求参数
        mParams.putString("s", "1");
        mParams.putString("st", "1");
        // This endpoint takes the app id as game_id and the child game id as sub_game_id, unlike
        // the appid field used by the other logins.
        mParams.putString("game_id", UserInformation.getInstance().getAppid());
        mParams.putString("sub_game_id", UserInformation.getInstance().getData_c_game_id());
        mParams.putString("save_state", "1");
        mParams.putString("ajax", "1");

        mParams.putString("tj_from", CODE_TJ_FROM_ANDROID_SDK);
        mParams.putString("tj_way", CODE_TJ_WAY_SHANYAN_PHONE);

        mParams.putString("token", token);

        HttpRequestEntity httpEntity = new HttpRequestEntity(mParams);
        // 进行二次封装,添加参数
        // activity,请求地址,携带参数,回调方法
        String urlStr = UrlManager.getInstance().getUrlByName("PHONE_SHANYAN_LOGIN_URL");
        RequestModel requestModel = new RequestModel(urlStr, activity, httpEntity, true);
        // 访问网络,设置相关参数
        DoRequestUtils.doRequest(activity, dataCallback, requestModel);
    }

    /**
     * 请求后台获取自动设置的账号和密码
     */
    public void getAutoSetAccount(Activity activity, final SDKCallback callback) {
        DataCallback dataCallback = new DataCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject paramObject) {
                try {
                    Logger.i("getAutoSetAccount() resp paramObject:" + paramObject.toString());
                    int code = paramObject.optInt("code");
                    if (code == 1) {
                        JSONObject data = paramObject.optJSONObject("data");
                        // A missing data object makes data.toString() throw. The catch swallows
                        // it, and again no callback fires.
                        callback.onFinished(data.toString());
                    } else {
                        Logger.e("getAutoSetAccount fail: " + paramObject.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void callbackError(String error) {
                Logger.e("getAutoSetAccount error: " + error);
            }
        };
        String data_device_code = UserInformation.getInstance().getData_device_code();
        String device_time = CommonUtils.getSystemTimeSeconds();

        Bundle mParams = new Bundle();
        // 构建请求参数信息
        mParams.putString("device_id", data_device_code);
        mParams.putString("device_time", device_time);
        mParams.putString("appid", UserInformation.getInstance().getAppid());
        mParams.putString("referer", UserInformation.getInstance().getData_publish_platform());
        mParams.putString("save_state", "1");
        mParams.putString("ajax", "1");

        mParams.putString("tj_from", CODE_TJ_FROM_ANDROID_SDK);
        // The account channel code is sent, but the tj_way field is not changed by this method.
        mParams.putString("tj_way", CODE_TJ_WAY_USER_ACCOUNT);

        HttpRequestEntity httpEntity = new HttpRequestEntity(mParams);
        // 进行二次封装,添加参数
        mParams.putString("bundle",activity.getPackageName());
        String urlStr = UrlManager.getInstance().getUrlByName("GET_AUTOSET_ACCOUNT");
        RequestModel requestModel = new RequestModel(urlStr, activity, httpEntity, false);
        // 访问网络,设置相关参数
        DoRequestUtils.doRequest(activity, dataCallback, requestModel);
    }

    /**
     * regAccountType and tj_way are assigned before the password check, so even a rejected
     * password leaves them set to the account values.
     */
    public void register(final Activity activity, final String login_account, String phone,
                         String imgCode, String smsCode, final String password, final SDKCallback callback) {
        this.regAccountType = REG_ACCOUNT_TYPE_NORMAL;
        this.tj_way = CODE_TJ_WAY_USER_ACCOUNT;

        // 密码验证
        if (!verifyPassword(activity, password)) {
            return;
        }
        final Bundle mParams = new Bundle();
        // 构建请求参数信息
        mParams.putString("login_account", login_account);
        // Only the encrypted phone is sent here; login_account is the separately chosen account
        // name.
        mParams.putString("phone_account", EncUtil.enc(phone));
        mParams.putString("img_code", imgCode);
        mParams.putString("phone_code", smsCode);
        mParams.putString("password", CommonUtils.encryptPwd(password));
        mParams.putString("s", "1");
        mParams.putString("st", "1");
        mParams.putString("appid", UserInformation.getInstance().getAppid());
        mParams.putString("referer", UserInformation.getInstance().getData_publish_platform());
        mParams.putString("save_state", "1");
        mParams.putString("ajax", "1");

        mParams.putString("tj_from", CODE_TJ_FROM_ANDROID_SDK);
        mParams.putString("tj_way", CODE_TJ_WAY_USER_ACCOUNT);

        mParams.putString("img_ver", "1.0");   //验证码version
        mParams.putString("img_equipment", UserInformation.getInstance().getData_device_code());

        // mParams stays final so a 110403 response can resend it to REGISTER_URL with captcha
        // fields.
        HttpRequestEntity httpEntity = new HttpRequestEntity(mParams);
        // 请求回调
        DataCallback<JSONObject> dataCallback = new DataCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject paramObject) {
                Account account = new Account(login_account, password);
                registerCallbackSuccess(activity, paramObject, account, mParams, callback);
                // Runs after registerCallbackSuccess has already reported the failure for code
                // 103. It then stores the account in the static PhoneLoginFragment.phone field.
                if (paramObject.optInt("code") == 103) {   // 传递手机号给手机登录页
                    PhoneLoginFragment.phone = login_account;
                }
            }

            @Override
            public void callbackError(String error) {
                registerCallbackError(activity, error);
            }
        };

        // 进行二次封装,添加参数
        // activity,请求地址,携带参数,回调方法
        String urlStr = UrlManager.getInstance().getUrlByName("REGISTER_URL");
        RequestModel requestModel = new RequestModel(urlStr, activity, httpEntity);
        // 访问网络,设置相关参数
        DoRequestUtils.doRequest(activity, dataCallback, requestModel);
    }

    /**
     * Used for the first REGISTER_URL response and the captcha retry. Code 1 posts the
     * register-success event, tags the data as a registration, saves the account, sets the login
     * type "quickLogin", runs the success chain, reports a "3" value to reportTuiaInfo and calls
     * onFinished(null). Code 110403 opens the captcha. Other codes go to registerCallbackError.
     */
    private void registerCallbackSuccess(Activity activity, JSONObject paramObject, Account account,
                                         Bundle mParams, SDKCallback callback) {
        try {
            Logger.i("registerCallbackSuccess paramObject:" + paramObject.toString());
            int code = paramObject.optInt("code");
            String msg = paramObject.optString("msg", activity.getString(ResourceMan.getStringId(activity, SDKAppManager.getInstance().getResName("SDK_REGISTER_FAIL"))));
            if (code == 1) {// 注册成功
                SQEventManager.postEvent(SQEventManager.EVENT_LOGIN_REGISTER_SUCCESS);
                // request_type is stored as the int 1. notifyLoginSuccess reads it with optString,
                // which yields "1", and that triggers the registration report with regAccountType.
                paramObject.optJSONObject("data").put("request_type", 1);

                AccountManager.getInstance().addAccount(activity, account);
                LoginTypeManager.setLoginType("quickLogin");
                loginSuccessCallback(1, paramObject);

                DataReportManager.getInstance().reportTuiaInfo(activity, "3");

                callback.onFinished(null);
            } else if (code == 110403) {
                // 进行天御的验证
                showTencentIdentifyCode(activity, mParams, callback, account, "quickLogin");
            } else {// 注册失败,弹出提示信息
                registerCallbackError(activity, msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            registerCallbackError(activity, "");
        }
    }

    /**
     * Like the phone handler, the toast and the clearing of the login flag need a non-empty error,
     * and the event is always posted. Here the event is EVENT_LOGIN_REGISTER_FALIED.
     */
    private void registerCallbackError(Activity activity, String error) {
        if (StringVerifyUtil.isNotEmpty(error)) {
            SDKUtil.showToastByData(activity, error);
            UserInformation.getInstance().setLogin(false);
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("msg", error);
        SQEventManager.postEvent(SQEventManager.EVENT_LOGIN_REGISTER_FALIED, map);
    }

    // 登录成功后的处理
    private void loginSuccessCallback(int loginType, JSONObject jsonData) {

        // 判断是否启用cdkey功能
        if (InitConfigManager.getInstance().isCdkeyFeatureEnabled()) {
            // 请求后台判断是否需要输入cdkey
            checkIsNeedCdkey(loginType, jsonData);
        } else {
            // Without the cdkey feature, success is reported synchronously. With it,
            // notifyLoginSuccess waits for the server check or dialog, so code in the callers that
            // follows loginSuccessCallback runs before the login state is set.
            notifyLoginSuccess(loginType, jsonData);
        }
    }

    /**
     * The dialog is built on the SDK context. notifyLoginSuccess runs only from onActivated, so
     * login completes only after a cdkey is accepted there.
     */
    private void showCdKeyDialog(String uid, final int loginType, final JSONObject jsonData) {
        CdkeyDialog dialog = new CdkeyDialog(SDKAppManager.getInstance().getContext(), uid);
        dialog.setOnCdkeyActivateListener(new CdkeyDialog.OnCdkeyActivateListener() {
            @Override
            public void onActivated() {
                notifyLoginSuccess(loginType, jsonData);
            }
        });
        dialog.show();
    }

    /**
     * Any code other than 1 opens the cdkey dialog. A transport error only shows a toast, leaving
     * the login unfinished.
     */
    private void checkIsNeedCdkey(final int loginType, final JSONObject jsonData) {

            // The uid from data.userinfo is sent to the server and also handed to the dialog for
            // the later checkCdkey call.
            String uid = jsonData.optJSONObject("data").optJSONObject("userinfo").optString("uid");

            // 向后台请求 : 是否需要cdkey
            DataCallback dataCallback = new DataCallback<JSONObject>() {
                @Override
                public void callbackSuccess(JSONObject paramObject) {
                    try {
                        Logger.i("check need cdkey:" + paramObject.toString());
                        int code = paramObject.optInt("code");

                        if (code == 1) { // 返回code= 1 : 不需要cdkey
                            notifyLoginSuccess(loginType, jsonData);
                        } else { // 需要cdkey
                            showCdKeyDialog(uid, loginType, jsonData);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Exceptions are routed into this callback's own error method with a null
                        // message.
                        callbackError(null);
                    }
                }

                @Override
                public void callbackError(String error) {
                    if (StringVerifyUtil.isNotEmpty(error)) {
                        SDKUtil.showToastByData(SDKAppManager.getInstance().getContext(), error);
                    }
                }
            };

            Bundle mParams = new Bundle();  // 构建请求参数
            mParams.putString("uid", uid);
            mParams.putString("game_id", UserInformation.getInstance().getAppid());
            mParams.putString("c_game_id", UserInformation.getInstance().getData_c_game_id());

            HttpRequestEntity httpEntity = new HttpRequestEntity(mParams);
            // 进行二次封装,添加参数
            // activity,请求地址,携带参数,回调方法
            String urlStr = UrlManager.getInstance().getUrlByName("URL_CHECK_NEED_CDKEY");
            RequestModel model = new RequestModel(urlStr, SDKAppManager.getInstance().getContext(), httpEntity);
            // 访问网络,设置相关参数
            DoRequestUtils.doRequest(SDKAppManager.getInstance().getContext(), dataCallback, model);
    }

    /**
     * An empty cdkey returns without calling the callback. Otherwise code 1 gives onSuccess(1,
     * empty Bundle), other codes give onFailure with the code and msg, and transport errors or
     * exceptions give onFailure(-1, text).
     */
    public void checkCdkey(String uid, String cdkey, final BaseGameSDKCallback callback) {

        if (TextUtils.isEmpty(cdkey)) {
            return;
        }

        // 向后台提交 cdkey 进行验证
        DataCallback dataCallback = new DataCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject paramObject) {
                try {
                    Logger.i("check cdkey:" + paramObject.toString());
                    int code = paramObject.optInt("code");
                    String msg = paramObject.optString("msg", "");
                    if (code == 1) { // 输入的 CDKey 验证通过
                        callback.onSuccess(code, new Bundle());
                    } else { // 未通过
                        callback.onFailure(code, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailure(-1, e.getMessage());
                }
            }

            @Override
            public void callbackError(String error) {
                callback.onFailure(-1, error);
            }
        };

        Bundle mParams = new Bundle();  // 构建请求参数
        mParams.putString("active_key", cdkey);
        mParams.putString("uid", uid);
        mParams.putString("game_id", UserInformation.getInstance().getAppid());
        mParams.putString("c_game_id", UserInformation.getInstance().getData_c_game_id());

        HttpRequestEntity httpEntity = new HttpRequestEntity(mParams);
        // 进行二次封装,添加参数
        // activity,请求地址,携带参数,回调方法
        String urlStr = UrlManager.getInstance().getUrlByName("URL_CHECK_CDKEY");
        RequestModel model = new RequestModel(urlStr, SDKAppManager.getInstance().getContext(), httpEntity);
        // 访问网络,设置相关参数
        DoRequestUtils.doRequest(SDKAppManager.getInstance().getContext(), dataCallback, model);
    }

    /**
     * Final step of every successful login. Unlike the request paths, it works on the SDK context
     * cast to Activity rather than the caller's activity. It stores the session in preferences,
     * builds the Bundle for the game, sets the current user, runs the real-name step, starts
     * reporting and timers, and begins auth pushes.
     */
    private void notifyLoginSuccess(int loginType, JSONObject jsonData)  {
        final Activity activity = (Activity) SDKAppManager.getInstance().getContext();

        Logger.d("jsonObject:" + jsonData.toString());
        final Bundle callbackMParams = new Bundle();
        // 登录类型
        callbackMParams.putInt("loginType", loginType);
        // Saved so that autoLoginCallbackSuccess can report the same type on the next automatic
        // login.
        ApplicationPrefUtils.setInt(activity, "loginType", loginType);
        callbackMParams.putString("apps", UserInformation.getInstance().getData_apps());

        JSONObject data = jsonData.optJSONObject("data");


        // optString yields "" when app_pst is absent, and that empty value then overwrites the
        // saved cookie.
        String cookie = data.optString("app_pst");
        callbackMParams.putString("app_pst", cookie);
        ApplicationPrefUtils.setString(activity, "app_pst", cookie);
        ApplicationPrefUtils.setString(activity, "xncd", data.optString("xncd"));
        ApplicationPrefUtils.setString(activity, "gxid", data.optString("gxid"));

        UserInformation.getInstance().setLogin(true);
        FloatViewManager.getInstance().showFloatView(activity);

        // expire_time is read from the top-level response, not from data.
        callbackMParams.putString("expire_time", jsonData.optString("expire_time"));

        String luckString = activity.getString(ResourceMan.getStringId(activity, SDKAppManager.getInstance().getResName("SDK_LOGIN_SUCCESS")));
        callbackMParams.putString("msg", luckString);

        // 解析并保存用户信息
        JSONObject userInfoJson = data.optJSONObject("userinfo");
        String login_account = userInfoJson.optString("login_account");
        String uid = userInfoJson.optString("uid");
        JSONObject for_show = userInfoJson.optJSONObject("for_show");

        // registerCallbackSuccess sets this to 1; otherwise it is whatever the server put in data,
        // or empty.
        String requestType = data.optString("request_type");
        Logger.i("loginSuccess uid:" + uid + "，requestType：" + requestType + "，regAccountType:" + regAccountType);

        // Stored separately from the Bundle entries built below.
        ApplicationPrefUtils.setString(activity, "login_account", login_account);

        // Every key of the userinfo object becomes a string entry in the callback bundle. The
        // value is read from the userinfo object under the same key.
        Iterator<String> keys = userInfoJson.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            callbackMParams.putString(key, userInfoJson.optString(key));
        }

        // A fresh user object replaces the previous one. Without a for_show object, adult stays at
        // its default and show_account is not set, yet notifyCPLoginSuccess passes show_account to
        // the welcome toast.
        SQUserInfo sqUserInfo = new SQUserInfo();
        sqUserInfo.setUid(uid);
        sqUserInfo.setLogin_account(login_account);
        if (for_show != null) {
            // 设置玩家是否是成年人
            sqUserInfo.setAdult(for_show.optInt("IS_ADULT", 0) == 1);
            // 设置展示名称,缺省为登录账号
            String showAccountName = for_show.optString("SHOW_NAME", login_account);
            ApplicationPrefUtils.setString(activity, "SHOW_ACCOUNT", showAccountName);
            sqUserInfo.setShow_account(showAccountName);
        }
        UserInformation.getInstance().setmUser(sqUserInfo);

        // 处理实名防沉迷
        AntiAddictionManager.AntiResult antiResult = AntiAddictionManager.getInstance().processAntiResponseData(data, new SQRealNameDialog.DialogDismissCallback() {
            @Override
            public void onDismiss(int realnameStatus, String realnameMsg) {
                if (1 == realnameStatus) {
                    notifyCPLoginSuccess(activity, callbackMParams);
                }
            }
        });

        // 实名 / 防沉迷 已校验
        if (antiResult.isRealnameAlready && !antiResult.isAntiAddictionAlready) {
            notifyCPLoginSuccess(activity, callbackMParams);
        }

        try {   // 上报进入游戏数据
            Bundle params = new Bundle();
            // Exceptions from the enter-game report are swallowed so the uid, timer and auth steps
            // below still run.
            DataReportManager.getInstance().reportEnterGameData(activity, params, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 登录游戏后调用
        ThirdDataReportManager.getInstance(activity).setUniqueUid(uid);

        // 开始游戏时长统计
        GameDurationTimer.start();

        if ("1".equals(requestType)) {  // 注册成功后上报注册数据
            // Uses the regAccountType left by the last entry point that set it, for example
            // REG_ACCOUNT_TYPE_PHONE after phoneLogin or REG_ACCOUNT_TYPE_GUEST after guestLogin.
            ThirdDataReportManager.getInstance(activity).reportRegister(regAccountType);
        }

        try { // 启动防沉迷实名认证
            // logout later calls cancelAuthConfigTimerTask on the same manager.
            AntiAddictionManager.getInstance().startAuthPush(SDKAppManager.getInstance().getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands the login Bundle to the game through callback slot 2 with code 10000, after recording
     * the login time. It then shows the welcome text and starts the delayed voucher count with no
     * callback.
     */
    private void notifyCPLoginSuccess(Activity activity, Bundle param) {
        if (param == null) {
            return;
        }

        Logger.i("回调研发登录成功:" + param);
        UserInformation.getInstance().setTcLoginTime(DateTimeUtil.getUnixTime());
        CallbackManager.getInstance().getCallback(2).onSuccess(10000, param);
        // 显示欢迎语
        WelcomeToast.show(activity, UserInformation.getInstance().getmUser().getShow_account());

        getVouchersCount(activity, null);
    }

    /**
     * 获取代金券数量
     */
    public void getVouchersCount(final Activity activity, final SDKCallback callback) {
        // 1.request vouchers
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                DataCallback dataCallback = new DataCallback<JSONObject>() {
                    @Override
                    public void callbackSuccess(JSONObject paramObject) {
                        try {
                            int code = paramObject.optInt("code");
                            if (code == 1) {
                                JSONArray vouchersDataJsonArray = paramObject.optJSONArray("data");
                                if (vouchersDataJsonArray != null) {
                                    // Only a code-1 response with a data array updates the float
                                    // view's voucher count. Other outcomes leave the count
                                    // unchanged and are only logged or printed.
                                    FloatViewManager.getInstance().setTextTipVouchersCount(getValidVouchersCount(vouchersDataJsonArray));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void callbackError(String error) {
                        Logger.e("getVouchersCount fail! error:" + error);
                    }
                };

                // 构建请求参数
                Bundle mParams = new Bundle();
                String cookie = ApplicationPrefUtils.getString(activity, "app_pst", "");
                // The saved app_pst cookie is sent under the name passport.
                mParams.putString("passport", cookie);
                mParams.putString("game_id", UserInformation.getInstance().getAppid());
                mParams.putString("login_account", UserInformation.getInstance().getmUser().getLogin_account());
                mParams.putString("referer", UserInformation.getInstance().getData_referer());
                mParams.putString("uid", UserInformation.getInstance().getmUser().getUid());
                mParams.putString("c_game_id", UserInformation.getInstance().getData_c_game_id());
                mParams.putString("is_count", "1");

                HttpRequestEntity httpEntity = new HttpRequestEntity(mParams);
                // 进行二次封装,添加参数
                String urlStr = UrlManager.getInstance().getUrlByName("URL_VOUCHERS_COUNT");
                RequestModel vouchersCountModel = new RequestModel(urlStr, activity, httpEntity, false);
                // 访问网络,设置相关参数
                DoRequestUtils.doRequest(activity, dataCallback, vouchersCountModel);
            }
        }, 2000);
    }

    /**
     * 从代金券Json数据中，取有效代金券数量
     *
     * @param vouchersDataJsonArray Json数组
     * @return 当前有效代金券的数量
     */
    private int getValidVouchersCount(JSONArray vouchersDataJsonArray) {
        int size = 0;
        if (vouchersDataJsonArray != null && vouchersDataJsonArray.length() > 0) {
            try {
                for (int i = 0; i < vouchersDataJsonArray.length(); i++) {
                    int isTimeout = ((JSONObject) vouchersDataJsonArray.get(i)).optInt("is_timeout", 0);
                    int isDisabled = ((JSONObject) vouchersDataJsonArray.get(i)).optInt("is_disabled", 0);
                    if (isTimeout == 1 || isDisabled == 1) {
                        continue;
                    }
                    size++;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Null or empty input returns 0.
        return size;
    }
}
