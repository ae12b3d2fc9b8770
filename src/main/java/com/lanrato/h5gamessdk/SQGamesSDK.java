/*
 * Exposes the SDK's game-facing entry points through a lazily created singleton, and most calls
 * are forwarded to one SQGamesSDKImpl built in the private constructor. sqSDKInit must run first:
 * it stores the Activity as the shared context, initializes device and phone info, and turns
 * switches read from game.cfg into AccountManager flags. Only then does it call the impl's sdkInit
 * and give privacy consent to the report manager. The lifecycle hooks from IGameSDK set whether
 * the float view may show before delegating. setContext copies each new context into SDKAppManager
 * so both hold the same one.
 */
package com.lanrato.h5gamessdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.gamessdk.modules.login.ThirdLoginManager;
import com.lanrato.h5gamessdk.floatview.FloatViewManager;
import com.lanrato.h5gamessdk.manager.AccountManager;
import com.lanrato.h5gamessdk.manager.ActivityResultManager;
import com.lanrato.h5gamessdk.manager.PayManager;
import com.lanrato.h5gamessdk.manager.SDKAppManager;
import com.lanrato.h5gamessdk.manager.SQEventManager;
import com.lanrato.h5gamessdk.manager.ShareManager;
import com.lanrato.h5gamessdk.manager.ThirdDataReportManager;
import com.lanrato.h5gamessdk.model.UserInformation;
import com.gamesdk.baselibs.utils.Logger;
import com.gamesdk.baselibs.utils.SDKUtil;
import com.galrotor.compoment.third.wechat.Wechat;
import com.galrotor.component.deviceinfo.DeviceInfo;

import java.util.Properties;

/*
 * this class is the interface of "sdk"，which makes integration easy
 */
public class SQGamesSDK implements IGameSDK {
    public static final String TAG = SQGamesSDK.class.getSimpleName();

    /**
     * Created on first getInstance; the constructor also replaces the static impl, so the single
     * instance and the impl are created together.
     */
    private static SQGamesSDK instance;
    private static SQGamesSDKImpl h5gamessdkImpl;

    private Context context;
    /**
     * Kept in step with PayManager through setFromH5; nothing else in this class changes it.
     */
    private boolean isFromH5 = false;

    private SQGamesSDK() {
        h5gamessdkImpl = new SQGamesSDKImpl();
    }

    /**
     * Double-checked locking: the outer null check skips the lock once the instance exists, and
     * the inner check stops two threads that both saw null from each building an instance and each
     * replacing h5gamessdkImpl.
     */
    public static SQGamesSDK getInstance() {

        if (instance == null) {
            synchronized (SQGamesSDK.class) {
                if (instance == null) {
                    instance = new SQGamesSDK();
                }
            }
        }

        return instance;
    }


    /**
     * Order matters: setContext runs first because initSDKModel reads the context field, and
     * initSDKModel runs before the impl's sdkInit because sdkInit reads
     * AccountManager.isFxWechatModel, which initSDKModel sets.
     */
    public void sqSDKInit(Activity activity, BaseGameSDKCallback callback) {
        setContext(activity);
        //获取设备信息
        DeviceInfo.init(activity.getApplicationContext(), "");
        UserInformation.getInstance().initCellPhoneInfo(activity.getApplicationContext());

        // A failure while reading or applying game.cfg is logged and init still continues, so the
        // flags not yet set keep whatever AccountManager already held.
        try {
            initSDKModel(context);
        } catch (Exception e) {
            Logger.e("initSDKModel failed, please check!");
            e.printStackTrace();
        }
        h5gamessdkImpl.sdkInit(activity, callback);

        //init report sdk
        ThirdDataReportManager.getInstance(activity).agreePrivacy();
    }


    /**
     * Maps game.cfg keys to AccountManager flags. For SDK_CONFIG_HASLOGO "2": logoConfig is 2,
     * logo model is set true at first, only-phone login is true, and the final check turns logo
     * model back off. "-1" sets the no-logo-and-float style and leaves logo off. A non-numeric
     * value such as "x" fails to parse, so logoConfig stays 0 and every logo-based flag is false.
     */
    private void initSDKModel(Context context) {
        Properties properties = SDKUtil.readPropertites(context, "game.cfg");

        //游客模式
        String hasGuestConfig = properties.getProperty("SDK_CONFIG_LOGIN_GUEST", "0");
        Logger.d("parse hasGuestConfig:" + hasGuestConfig);
        // Guest mode is on for any non-empty value other than "0", so "yes" turns it on; a missing
        // key defaults to "0", which leaves it off.
        AccountManager.getInstance().setGuestModel(!TextUtils.isEmpty(hasGuestConfig) && !"0".equals(hasGuestConfig));


        String hasLogoConfig = properties.getProperty("SDK_CONFIG_HASLOGO", "0");
        Logger.d("parse hasLogoConfig:" + hasLogoConfig);
        String isBSModel = properties.getProperty("SDK_CONFIG_AGREEMENT", "1");
        Logger.d("parse isBSModel:" + isBSModel);
        String wechatModel = properties.getProperty("SDK_CONFIG_WECHAT_MODEL", "0");
        Logger.d("parse wechatModel:" + wechatModel);

        int logoConfig = 0;
        try {
            logoConfig = Integer.parseInt(hasLogoConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AccountManager.getInstance().setLogoModel(!TextUtils.isEmpty(hasLogoConfig) && logoConfig > 0);

        AccountManager.getInstance().setNoLogoAndFloatStyle(logoConfig == -1);

        // BS model is on only when SDK_CONFIG_AGREEMENT is something other than "1"; the default
        // "1" leaves it off.
        AccountManager.getInstance().setBSModel(!isBSModel.equals("1"));

        AccountManager.getInstance().setOnlyPhoneLogin(logoConfig == 2);

        AccountManager.getInstance().setNoFastReg(logoConfig == 3);

        // Only the exact value "1" turns this mode on. It also marks another login way in
        // ThirdLoginManager, and Wechat.init runs only when an app id is configured.
        if (wechatModel.equals("1")) {
            AccountManager.getInstance().setFxWechatModel(true);
            ThirdLoginManager.getInstance().setHasOtherLoginWay(true);

            String wechatAppId = properties.getProperty("SDK_CONFIG_WECHAT_APPID", "");
            if (TextUtils.isEmpty(wechatAppId)) {
                Logger.e("wechat appid is null");
            } else {
                Wechat.init(context, wechatAppId);
            }
        }

        // Overrides the true that was set from logoConfig > 0, so values 2 and 3 end with logo
        // model off.
        if (logoConfig == 2 || logoConfig == 3) {
            AccountManager.getInstance().setLogoModel(false);
        }
    }

    /**
     * SDK登录界面
     */
    public void sqSDKLogin(Activity activity, BaseGameSDKCallback callback) {
        setContext(activity);
        // setContext still runs, but the login call is dropped when SDKUtil.isFastClick returns
        // true.
        if (SDKUtil.isFastClick()) return;
        h5gamessdkImpl.sdkLogin(activity, callback);
    }

    /**
     * 用户数据上报
     */
    public void sqSDKReportRoleInfo(Activity activity, Bundle roleInfo) {
        h5gamessdkImpl.sdkReportRoleInfo(activity, roleInfo);
    }

    /**
     * 支付
     */
    public void sqSDKGamePay(Activity activity, String payData, BaseGameSDKCallback callback) {
        setContext(activity);
        // As in login, the context is updated first, and a pay request is dropped when isFastClick
        // returns true.
        if (SDKUtil.isFastClick()) return;
        h5gamessdkImpl.sdkGamePay(activity, payData, callback);
    }

    /**
     * 返回登录页面
     */
    public void sqSDKBackLoginViewListener(BaseGameSDKCallback callback) {
        h5gamessdkImpl.sdkBackLoginViewListener(callback);
    }

    /**
     * 注销
     */
    public void sqSDKLogout(Activity activity, BaseGameSDKCallback callback) {
        h5gamessdkImpl.sdkLogout(activity, callback);
    }

    /**
     * 退出游戏
     *
     * @param activity
     */
    public void sqSDKExit(Activity activity, BaseGameSDKCallback callback) {
        h5gamessdkImpl.exit(activity, callback);
    }

    /**
     * 打开悬浮窗
     */
    public void sqOpenUserCenter(Activity activity, int type) {
        h5gamessdkImpl.sdkOpenUserCenter(activity, type);
    }

    /**
     * 加载H5页面并显示
     */
    public void sqLoadUrl(Activity activity, String url, String moduleUrl, Bundle bundle) {
        h5gamessdkImpl.sdkLoadUrl(activity, url, moduleUrl, bundle);
    }

    /**
     * 绑定手机
     *
     * @param activity
     * @param callback
     */
    public void sqBindPhone(Activity activity, BaseGameSDKCallback callback) {
        h5gamessdkImpl.sqBindPhone(activity, callback);
    }

    public void sqAntiBrush(Activity activity, boolean isForceShow) {
    }

    @Override
    public void onCreate(Activity activity) {
        h5gamessdkImpl.onCreate(activity);
    }

    @Override
    public void onStart(Activity activity) {
        Logger.i("sdk onStart ~");
        h5gamessdkImpl.onStart(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        Logger.i("sdk onRestart ~");
        h5gamessdkImpl.onRestart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        // The float flag is set to true before the impl's onResume calls displayFloatView.
        Logger.i("sdk onResume ~");
        FloatViewManager.getInstance().setCanShowFloat(true);

        h5gamessdkImpl.onResume(activity);

        ThirdDataReportManager.getInstance(activity).onResume();
    }

    @Override
    public void onPause(Activity activity) {
        Logger.i("sdk onPause ~");
        // The flag is cleared before the impl hides the float view and pauses the duration timer.
        FloatViewManager.getInstance().setCanShowFloat(false);

        h5gamessdkImpl.onPause(activity);
        ThirdDataReportManager.getInstance(activity).onPause();
    }

    @Override
    public void onStop(Activity activity) {
        Logger.i("sdk onStop ~");

        FloatViewManager.getInstance().setCanShowFloat(false);

        h5gamessdkImpl.onStop(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        FloatViewManager.getInstance().setCanShowFloat(false);

        Logger.i("sdk onDestroy ~");

        h5gamessdkImpl.onDestroy(activity);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // The activity parameter is not used; results are routed only by request code through
        // ActivityResultManager.
        Logger.i("sdk onActivityResult ~");
        ActivityResultManager.getInstance().process(requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Intent intent) {
        Logger.i("sdk onNewIntent ~");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // This hook gets no Activity, so it uses the context last stored by setContext through
        // sqSDKInit, sqSDKLogin or sqSDKGamePay.
        Logger.i("sdk onRequestPermissionsResult,requestCode:" + requestCode);
        ThirdDataReportManager.getInstance(getContext()).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void displayFloatView(Activity activity) {
        h5gamessdkImpl.displayFloatView(activity);
    }

    public void hideFloatView(Activity activity) {
        h5gamessdkImpl.hideFloatView(activity);
    }

    /**
     * Called by init, login and pay, so the last Activity passed to any of them becomes the shared
     * context here and in SDKAppManager.
     */
    public void setContext(Context context) {
        this.context = context;
        SDKAppManager.getInstance().setContext(context);
    }

    public Context getContext() {
        return this.context;
    }

    public boolean isFromH5() {
        return isFromH5;
    }

    /**
     * Also pushes the value into PayManager, so both hold the same flag.
     */
    public void setFromH5(boolean fromH5) {
        isFromH5 = fromH5;
        PayManager.getInstance().setFromH5(fromH5);
    }

    /**
     * 添加SDK事件回调，游戏可监听返回事件作相应处理
     *
     * @param callback
     */
    public void addEventCallback(SQEventManager.EventCallback callback) {
        SQEventManager.addEventCallback(callback);
    }


    /**
     * 设置分享回调
     *
     * @param shareCallback
     */
    public void setShareCallback(ShareManager.ShareCallback shareCallback) {
        ShareManager.getInstance().setShareCallback(shareCallback);
    }

}
