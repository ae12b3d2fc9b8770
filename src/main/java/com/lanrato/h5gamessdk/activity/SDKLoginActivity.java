/*
 * Hosts the SDK login screens and picks which one to show at start. When the hasLogin extra is set
 * it tries an automatic login and falls back to the account screen. Otherwise it goes to the
 * Wechat screen, third-party one-click login, or the account screen, depending on Wechat mode, the
 * is_return extra and whether ThirdLoginManager reports support. The one-click flow runs through a
 * callback object that reports each stage to SQEventManager and DataReportManager, exchanges the
 * returned token with LoginManager, and sends each failure to a toast and a login screen.
 * Fragments are swapped through SDKFragmentManager, and the activity finishes itself when a login
 * completes.
 */
package com.lanrato.h5gamessdk.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lanrato.gamessdk.modules.login.ThirdLoginManager;
import com.lanrato.h5gamessdk.fragment.PhoneLoginFragment;
import com.lanrato.h5gamessdk.fragment.SDKFragmentManager;
import com.lanrato.h5gamessdk.fragment.WechatLoginFragment;
import com.lanrato.h5gamessdk.manager.AccountManager;
import com.lanrato.h5gamessdk.manager.AgreementManager;
import com.lanrato.h5gamessdk.manager.DataReportManager;
import com.lanrato.h5gamessdk.manager.LoginManager;
import com.lanrato.h5gamessdk.manager.SDKAppManager;
import com.lanrato.h5gamessdk.manager.SDKCallback;
import com.lanrato.h5gamessdk.manager.SQEventManager;
import com.lanrato.h5gamessdk.model.MonitorItem;
import com.lanrato.h5gamessdk.model.UserInformation;
import com.gamesdk.baselibs.utils.CommonUtils;
import com.gamesdk.baselibs.utils.Logger;
import com.gamesdk.baselibs.utils.ResourceMan;

import java.util.HashMap;

/**
 * SDK登录界面
 * 1.如果已登录，则自动登录；
 * 2.如果未登录，则根据配置情况，走相应的登录逻辑：
 * （1）首先判断是否是微信登录
 * （2）不是微信登陆，则判断闪验是否可用
 * （3）都不可用，则走常规的登录逻辑
 */
public class SDKLoginActivity extends FragmentActivity implements View.OnClickListener, WechatLoginFragment.OnWechatLoginListener {
    /**
     * Close button: a click finishes the activity, and hideCloseIcon and showCloseIcon toggle its
     * visibility.
     */
    private ImageView iv_close_icon;

    /**
     * Read from the is_return extra. In Wechat mode it chooses between the Wechat screen (false)
     * and trying one-click login first (true).
     */
    private boolean isReturn;
    public static final String TAG = "SDKLoginActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.i(TAG, "init");
        super.onCreate(savedInstanceState);

        isReturn = getIntent().getBooleanExtra("is_return", false);

        //为Window设置属性
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        View decorView = getWindow().getDecorView();
        // Starts from the current flags, so existing system UI options are kept and the new ones
        // are ORed in.
        int uiOptions = decorView.getSystemUiVisibility();
        // API16以上隐藏底部导航条
        if (Build.VERSION.SDK_INT >= 16) {
            // LAYOUT_FULLSCREEN lets content extend under the status bar, and HIDE_NAVIGATION
            // hides the navigation bar until the user touches the screen.
            uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        // API19以上导航栏半透明
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        decorView.setSystemUiVisibility(uiOptions);
        // 设置布局
        String layoutName = SDKAppManager.getInstance().getResName("SDK_MAIN_ACTIVITY_LAYOUT");
        // The layout is found by a configured name rather than a fixed R id, so ResourceMan
        // resolves it at run time.
        int layoutId = ResourceMan.getLayoutId(this, layoutName);
        setContentView(layoutId);

        // Must run after setContentView, since findViewById searches the layout just set.
        initView();

        // If showFragment throws, the stack trace is printed and it is called once more. An
        // exception from that retry is not caught and leaves onCreate.
        try {
            showFragment();
        } catch (Exception e) {
            e.printStackTrace();
            showFragment();
        }
    }

    private void initView() {
        iv_close_icon = (ImageView) findViewById(ResourceMan.getResourceId(SDKLoginActivity.this, "iv_close_icon"));
        iv_close_icon.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(iv_close_icon)) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The back key is swallowed, so it never closes this screen. The activity closes through
        // finish() from the close icon or a completed login.
        return;
    }

    @Override
    public void finish() {
        // Zero animation ids turn off the exit transition, and the call must follow
        // super.finish().
        super.finish();
        //无动画
        overridePendingTransition(0, 0);
    }

    /**
     * 显示界面（登录界面，或者自动登录界面）
     */
    private void showFragment() {
        // Routing as traced below: hasLogin true goes to autoLogin. Otherwise, in Wechat mode,
        // is_return false opens the Wechat screen, and is_return true tries one-click login if
        // supported, else the Wechat screen. Outside Wechat mode it tries one-click login if
        // supported, else opens the account screen.
        boolean hasLogin = getIntent().getBooleanExtra("hasLogin", false);
        Logger.i(TAG, "是否已登录？" + hasLogin);
        if (hasLogin) {//如果已登录
            autoLogin();
        } else {//如果没有登录
            if (AccountManager.getInstance().isFxWechatModel()) {
                if (!isReturn) {
                    //进入微信界面
                    goWechatUI();
                } else {
                    if (ThirdLoginManager.getInstance().isSupport()) {
                        //走闪验的逻辑
                        initThirdLoginCallback();
                        // The callback is registered before login() is called. Each call to
                        // initThirdLoginCallback builds a fresh callback with its own MonitorItem.
                        goThirdLogin();
                    } else {
                        goWechatUI();
                    }
                }
            } else {
                if (ThirdLoginManager.getInstance().isSupport()) {
                    //走闪验的逻辑
                    initThirdLoginCallback();
                    goThirdLogin();
                } else {
                    goAccountUI();
                }
            }
        }
    }

    //进入微信登录界面
    private void goWechatUI() {
        SDKFragmentManager.getInstance().goFragmentView(this, 9);
    }

    //进入账号登录界面
    private void goAccountUI() {
        SDKFragmentManager.getInstance().goFragmentView(this, 6);
    }

    /**
     * 自动登录，失败时进入账号登录界面
     */
    private void autoLogin() {
        // Only a successful auto login closes the activity; a failure switches to the account
        // screen.
        LoginManager.getInstance().autoLogin(SDKLoginActivity.this, new SDKCallback() {
            @Override
            public void onFinished(String info) {
                finish();
            }

            @Override
            public void onFailure() {
                goAccountUI();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.i(TAG + " onResume()");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.i(TAG + " onStop()");
    }

    /**
     * Built lazily by getEventParams and reused for every click event of this activity instance.
     */
    HashMap eventParams;

    //==========================第三方一键登录（通过【闪验】接入实现）=================================
    private void initThirdLoginCallback() {
        ThirdLoginManager.getInstance().setThirdLoginCallBacK(new ThirdLoginManager.ThirdLoginCallBackAdapter() {
            // start() runs in onShowLoginStart and end() runs in the result methods. The step
            // names SHANYAN_LOGIN_START and SHANYAN_LOGIN_RESULT tell the two reports apart.
            MonitorItem loginMonitorItem = new MonitorItem();

            @Override
            public void onShowLoginStart() {
                Logger.i("ThirdLoginManager.onShowLoginStart");
                // Reset to false here and set true only when the view reports it is shown.
                // handleFailure reads it to decide whether an unlisted error code gets a toast.
                ThirdLoginManager.isShanYanLoginViewShowing = false;
                SQEventManager.postEvent(SQEventManager.EVENT_LOGIN_SHANYAN_SHOW_LOGIN);
                //for 数据打点
                loginMonitorItem.setBizId("SHANYAN_LOGIN");
                loginMonitorItem.setStep("SHANYAN_LOGIN_START");
                loginMonitorItem.start();
                DataReportManager.getInstance().monitorDataReport(SDKLoginActivity.this, loginMonitorItem);
            }

            @Override
            public void onShowLoginSuccess() {
                Logger.i("ThirdLoginManager.onShowLoginSuccess");
                ThirdLoginManager.isShanYanLoginViewShowing = true;
                SQEventManager.postEvent(SQEventManager.EVENT_LOGIN_SHANYAN_SHOW_LOGIN_SUCCESS);
            }

            @Override
            public void onShowLoginFailure(int errorCode, String errorMsg) {
                Logger.i(Logger.TAG, "ThirdLoginManager.onShowLoginFailure:" + "code=" + errorCode + ",msg=" + errorMsg);
                //埋点
                HashMap<String, String> callbackResult = new HashMap<>();
                callbackResult.put("code", errorCode + "");
                // errorMsg + "" turns a null message into the text null rather than storing a null
                // value.
                callbackResult.put("msg", errorMsg + "");
                SQEventManager.postEvent(SQEventManager.EVENT_LOGIN_SHANYAN_SHOW_LOGIN_FAILED, callbackResult);
                //数据打点
                loginMonitorItem.end();
                loginMonitorItem.setBizId("SHANYAN_LOGIN");
                loginMonitorItem.setStep("SHANYAN_LOGIN_RESULT");
                loginMonitorItem.setResult("fail");
                // Code and message are joined with a bar, e.g. code 5 and message x give 5|x.
                String logInfo = errorCode + "|" + errorMsg;
                loginMonitorItem.setLogInfo(logInfo);
                DataReportManager.getInstance().monitorDataReport(SDKLoginActivity.this, loginMonitorItem);
                handleFailure(errorCode, errorMsg);
            }

            @Override
            public void onLoginUnsupported() {
                Logger.i("ThirdLoginManager.onLoginUnsupported");
                HashMap<String, String> callbackResult = new HashMap<>();
                callbackResult.put("msg", "不支持，闪验参数为空，或未开启闪验");
                SQEventManager.postEvent(SQEventManager.EVENT_LOGIN_SHANYAN_UNSUPPORTED, callbackResult);
                //数据打点
                loginMonitorItem.end();
                loginMonitorItem.setBizId("SHANYAN_LOGIN");
                loginMonitorItem.setStep("SHANYAN_LOGIN_RESULT");
                loginMonitorItem.setResult("fail");
                String errorMsg = "不支持/未开启第三方登录";
                String logInfo = ThirdLoginManager.CODE_LOGIN_CANCEL + "|" + errorMsg;
                loginMonitorItem.setLogInfo(logInfo);
                DataReportManager.getInstance().monitorDataReport(SDKLoginActivity.this, loginMonitorItem);
                // Reported as CODE_LOGIN_CANCEL, so handleFailure treats an unsupported module
                // like a user cancel: the Wechat screen in Wechat mode, otherwise the account
                // screen after the delay.
                handleFailure(ThirdLoginManager.CODE_LOGIN_CANCEL, errorMsg);
            }

            @Override
            public void onLoginSuccess(String token) {
                Logger.i("ThirdLoginManager.onLoginSuccess");
                SQEventManager.postEvent(SQEventManager.EVENT_LOGIN_SHANYAN_LOGIN_SUCCESS);
                //数据打点
                loginMonitorItem.end();
                loginMonitorItem.setBizId("SHANYAN_LOGIN");
                loginMonitorItem.setStep("SHANYAN_LOGIN_RESULT");
                loginMonitorItem.setResult("success");
                DataReportManager.getInstance().monitorDataReport(SDKLoginActivity.this, loginMonitorItem);
                //=========================
                PhoneLoginFragment.getPhoneInfoSuccess = true;
                SQEventManager.postEvent(SQEventManager.EVENT_LOGIN_SHANYAN_CLICK_LOGIN);
                ThirdLoginManager.getInstance().clickEvent(SDKLoginActivity.this, "phone_number_login", getEventParams());
                // Exchanges the one-click token with the server. Empty info means success and
                // closes the activity; non-empty info is read as errorCode&errorMsg.
                LoginManager.getInstance().shanyanLogin(SDKLoginActivity.this, token, new SDKCallback() {
                    @Override
                    public void onFinished(String info) {
                        Logger.i("shanyanLogin onFinished(), info:" + info);
                        if (!TextUtils.isEmpty(info)) {
                            // Worked example: info "20002&abc" splits into code 20002 and message
                            // abc, while "20001" alone leaves the message empty. Any text after a
                            // second & is dropped.
                            String[] split = info.split("&");
                            String errorCode = "";
                            String errorMsg = "";
                            if (split.length > 0) {
                                errorCode = split[0];
                                if (split.length > 1) {
                                    errorMsg = split[1];
                                }
                            }
                            //闪验登录返回后的逻辑1：埋点
                            HashMap<String, String> callbackResult = new HashMap<>();
                            callbackResult.put("code", errorCode + "");
                            callbackResult.put("msg", errorMsg + "");
                            SQEventManager.postEvent(SQEventManager.EVENT_LOGIN_SHANYAN_VALIDATE_FAILED, callbackResult);
                            //闪验登录返回后的逻辑2:
                            ThirdLoginManager.getInstance().setEnabled(false);
                            if ("20002".equals(errorCode)) {
                                //引导进入账号登录界面（填充手机号）
                                if (!TextUtils.isEmpty(errorMsg)) {
                                    // The message part is stored in the static
                                    // PhoneLoginFragment.phone before the account screen opens.
                                    PhoneLoginFragment.phone = errorMsg;
                                }
                                SDKFragmentManager.getInstance().goFragmentView(SDKLoginActivity.this, 6);
                            } else if ("20001".equals(errorCode)) {
                                //toast提示后进入账号登录界面
                                String tips = TextUtils.isEmpty(errorMsg) ? getString(ResourceMan.getStringId(SDKLoginActivity.this, "sq_h5_sdk_quick_login_error_tips")) : errorMsg;
                                CommonUtils.showToast(SDKLoginActivity.this, tips);
                                SDKFragmentManager.getInstance().goFragmentView(SDKLoginActivity.this, 6);
                            } else {
                                //其他错误返回至主登录入口
                                String tips = TextUtils.isEmpty(errorMsg) ? getString(ResourceMan.getStringId(SDKLoginActivity.this, "sq_h5_sdk_quick_login_error_tips")) : errorMsg;
                                CommonUtils.showToast(SDKLoginActivity.this, tips);
                                Logger.e("shanyanLogin fail, errorCode:" + errorCode);
                                // toMainFragment ends at goAccountUI, the same screen as the
                                // branches above; this branch also logs the code as an error.
                                toMainFragment();
                            }
                        } else {
                            SQEventManager.postEvent(SQEventManager.EVENT_LOGIN_SHANYAN_VALIDATE_SUCCESS);
                            finish();
                        }
                    }

                    @Override
                    public void onFailure() {
                        //埋点
                        HashMap<String, String> callbackResult = new HashMap<>();
                        // A failed request, as opposed to an error reply, is reported with code
                        // -1. One-click stays enabled in this case, since setEnabled(false) is not
                        // called here.
                        callbackResult.put("code", "-1");
                        callbackResult.put("msg", "服务端闪验登录异常");
                        SQEventManager.postEvent(SQEventManager.EVENT_LOGIN_SHANYAN_VALIDATE_FAILED, callbackResult);
                        toMainFragment();
                    }
                });
            }

            @Override
            public void onLoginFailure(int errorCode, String errorMsg) {
                Logger.i(Logger.TAG, "ThirdLoginManager.onLoginFailure:" + "code=" + errorCode + ",msg=" + errorMsg);
                //埋点
                HashMap<String, String> callbackResult = new HashMap<>();
                callbackResult.put("code", errorCode + "");
                callbackResult.put("msg", errorMsg + "");
                SQEventManager.postEvent(SQEventManager.EVENT_LOGIN_SHANYAN_LOGIN_FAILED, callbackResult);
                //数据打点
                loginMonitorItem.end();
                loginMonitorItem.setBizId("SHANYAN_LOGIN");
                loginMonitorItem.setStep("SHANYAN_LOGIN_RESULT");
                loginMonitorItem.setResult("fail");
                // Same bar-joined log format as onShowLoginFailure. handleFailure then chooses the
                // toast and the next screen.
                String logInfo = errorCode + "|" + errorMsg;
                loginMonitorItem.setLogInfo(logInfo);
                DataReportManager.getInstance().monitorDataReport(SDKLoginActivity.this, loginMonitorItem);
                handleFailure(errorCode, errorMsg);
            }

            @Override
            public void onOtherLoginWay() {
                Logger.i("ThirdLoginManager.onOtherLoginMode");
                loginMonitorItem.end();
                loginMonitorItem.setBizId("SHANYAN_LOGIN");
                loginMonitorItem.setStep("SHANYAN_LOGIN_RESULT");
                loginMonitorItem.setResult("fail");
                // 1013 is written into the log info as a fixed code. This path skips handleFailure
                // and opens the account screen immediately, without its 500 ms delay.
                String logInfo = 1013 + "|" + "选择其他登录方式";
                loginMonitorItem.setLogInfo(logInfo);
                DataReportManager.getInstance().monitorDataReport(SDKLoginActivity.this, loginMonitorItem);
                //进入账号登录界面
                ThirdLoginManager.getInstance().clickEvent(SDKLoginActivity.this, "other_login", getEventParams());
                PhoneLoginFragment.getPhoneInfoSuccess = true;
                toMainFragment();
            }

            @Override
            public void onWechatLoginWay() {
                // No MonitorItem end() or event is reported here; it only switches to the Wechat
                // screen.
                goWechatUI();
            }

            //闪验失败处理：按错误码提示，并返回相应的登录界面
            public void handleFailure(int errorCode, String errorMsg) {
                if (errorCode == ThirdLoginManager.CODE_LOGIN_CANCEL) {
                    ThirdLoginManager.getInstance().clickEvent(SDKLoginActivity.this, "select_login_return", getEventParams());
                    if (AccountManager.getInstance().isFxWechatModel()) {
                        //返回微信界面
                        goWechatUI();
                    }
                } else if (errorCode == ThirdLoginManager.CODE_LOGIN_FAIL_OFTEN) {
                    String tips = SDKLoginActivity.this.getString(ResourceMan.getStringId(SDKLoginActivity.this, "sq_h5_sdk_quick_login_error_tips"));
                    CommonUtils.showToast(SDKLoginActivity.this, tips);
                } else if (errorCode == ThirdLoginManager.CODE_LOGIN_OPERATOR_CHANNEL_CLOSED) {
                    // Among these branches, only this code turns one-click off for later attempts.
                    ThirdLoginManager.getInstance().setEnabled(false);
                    String tips = SDKLoginActivity.this.getString(ResourceMan.getStringId(SDKLoginActivity.this, "sq_h5_sdk_quick_login_error_tips"));
                    CommonUtils.showToast(SDKLoginActivity.this, tips);
                } else if (errorCode == ThirdLoginManager.CODE_LOGIN_USER_DISABLED) {
                    String tips = SDKLoginActivity.this.getString(ResourceMan.getStringId(SDKLoginActivity.this, "sq_h5_sdk_quick_login_error_tips"));
                    CommonUtils.showToast(SDKLoginActivity.this, tips);
                } else {
                    if (ThirdLoginManager.isShanYanLoginViewShowing) {//当前已经显示闪验界面，其他错误也提示
                        String tips = SDKLoginActivity.this.getString(ResourceMan.getStringId(SDKLoginActivity.this, "sq_h5_sdk_quick_login_error_tips"));
                        CommonUtils.showToast(SDKLoginActivity.this, tips);
                    }

                    // Cleared so that a later error does not get a toast just because an earlier
                    // view was shown.
                    ThirdLoginManager.isShanYanLoginViewShowing = false;
                }
                //微信模式下错误码为1011时已返回微信界面，其余情况进入账号登录界面
                if (errorCode != ThirdLoginManager.CODE_LOGIN_CANCEL || !AccountManager.getInstance().isFxWechatModel()) {
                    // The flag is cleared first. The account screen is then opened from the main
                    // looper after a 500 ms delay.
                    PhoneLoginFragment.getPhoneInfoSuccess = false;
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            toMainFragment();
                        }
                    }, 500L);
                }
            }
        });

    }

    /**
     * 调用第三方一键登录模块
     */
    private void goThirdLogin() {
        // Both agreement URLs are passed before login() starts; the second argument to login() is
        // the Wechat-mode flag.
        ThirdLoginManager.getInstance().setUserAgreementUrl(AgreementManager.getInstance().getUserAgreementUrl(AgreementManager.AGREEMENT_URL_FLAG_ZCXY));
        ThirdLoginManager.getInstance().setPirvateAgreementUrl(AgreementManager.getInstance().getUserAgreementUrl(AgreementManager.AGREEMENT_URL_FLAG_YSZC));
        ThirdLoginManager.getInstance().login(SDKLoginActivity.this, AccountManager.getInstance().isFxWechatModel());
    }

    private HashMap getEventParams() {
        // Filled once from UserInformation on first use and then reused, so it holds the values
        // from that moment. gameServerID and idfa are always empty strings.
        if (eventParams == null) {
            eventParams = new HashMap();
            eventParams.put("gameID", UserInformation.getInstance().getAppid());
            eventParams.put("subGameID", UserInformation.getInstance().getData_c_game_id());
            eventParams.put("gameServerID", "");
            eventParams.put("deviceCode", UserInformation.getInstance().getData_device_code());
            eventParams.put("idfa", "");
            eventParams.put("imei", UserInformation.getInstance().getData_imei());
            eventParams.put("deviceForm", UserInformation.getInstance().getDevicePlate());
            eventParams.put("phoneModel", UserInformation.getInstance().getData_phone_model());
            eventParams.put("phoneBrand", UserInformation.getInstance().getData_phone_brand());
            eventParams.put("loginAccount", UserInformation.getInstance().getmUser().getLogin_account());
            eventParams.put("ext1", UserInformation.getInstance().getData_referer());
            eventParams.put("ext2", UserInformation.getInstance().getData_referer_param());
        }
        return eventParams;
    }

    private void toMainFragment() {
        //跳转到主登录入口,到账号密码登录界面
        goAccountUI();
    }
    //===========================================================================================

    //隐藏关闭ICON
    public void hideCloseIcon() {
        // The null check covers calls made before initView, and the visibility check makes
        // repeated calls change nothing.
        if (iv_close_icon != null && iv_close_icon.getVisibility() == View.VISIBLE) {
            iv_close_icon.setVisibility(View.GONE);
        }
    }

    //显示关闭ICON
    public void showCloseIcon() {
        if (iv_close_icon != null && iv_close_icon.getVisibility() != View.VISIBLE) {
            iv_close_icon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onOtherLoginWayClick() {
        // WechatLoginFragment.OnWechatLoginListener callback. The current fragment is removed
        // first, then the same support check as showFragment picks one-click login or the account
        // screen.
        SDKFragmentManager.getInstance().removeFragment(this);
        //走另一个界面
        if (ThirdLoginManager.getInstance().isSupport()) {
            initThirdLoginCallback();
            goThirdLogin();
        } else {
            goAccountUI();
        }
    }
}
