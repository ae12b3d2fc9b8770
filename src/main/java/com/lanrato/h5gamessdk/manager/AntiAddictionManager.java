/*
 * Runs the SDK's anti-addiction and real-name flow from one lazily created singleton.
 * startAuthPush schedules requestAuthController on a Timer, and each successful poll made while a
 * user is logged in goes to processAntiResponseData. That method reads status flags in a fixed
 * priority and opens the matching real-name, minor-limit, guest-limit or anti-addiction dialog,
 * then may start face recognition. realNameAuthRequest submits the name and ID number; a 110403
 * reply routes through an identify-code page before the same request is resent. Dialogs are
 * created once and reused, and face fields set by one response are read later by delayed
 * callbacks.
 */
package com.lanrato.h5gamessdk.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.lanrato.h5gamessdk.BaseGameSDKCallback;
import com.lanrato.h5gamessdk.SQGamesSDKImpl;
import com.lanrato.h5gamessdk.callback.CallbackManager;
import com.lanrato.h5gamessdk.model.UserInformation;
import com.lanrato.h5gamessdk.view.SQAntiAddictionDialog;
import com.lanrato.h5gamessdk.view.SQBSAntiAddictionDialog;
import com.lanrato.h5gamessdk.view.SQBSRealNameDialog;
import com.lanrato.h5gamessdk.view.SQInRealNameDialog;
import com.lanrato.h5gamessdk.view.SQRealNameDialog;
import com.gamesdk.baselibs.network.DataCallback;
import com.gamesdk.baselibs.network.DoRequestUtils;
import com.gamesdk.baselibs.network.model.RequestModel;
import com.gamesdk.baselibs.utils.ApplicationPrefUtils;
import com.gamesdk.baselibs.utils.CommonUtils;
import com.gamesdk.baselibs.utils.EncUtil;
import com.gamesdk.baselibs.utils.Logger;
import com.gamesdk.baselibs.utils.ResourceMan;
import com.cynono.anit.brush.manager.AntiBrushManager;
import com.cynono.face.recognition.manager.FaceRecognitionManager;
import com.cynono.face.recognition.network.ICallback;
import com.cynono.face.recognition.network.RecognitionResult;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class AntiAddictionManager {
    private static AntiAddictionManager instance;
    /**
     * Poll period in seconds, multiplied by 1000 when scheduling, so each poll runs 300000 ms
     * after the last.
     */
    private static final int AUTH_CONFIG_TIME_INTERVAL = 5*60; //单位S
    /**
     * Appended after xncd and the timestamp to form the MD5 atsin signature in
     * requestAuthController.
     */
    private static final String KEY_ANTI_ADDCTION_API = "YOUR_ANTI_ADDICTION_API_KEY";
    private SQAntiAddictionDialog antiAddictionDialog;
    private SQRealNameDialog realNameDialog;
    private SQInRealNameDialog inRealNameDialog;
    private Timer timer;
    private TimerTask authConfigTimerTask;
    /**
     * Guards startAuthPush so a second call while polling runs schedules nothing; only
     * cancelAuthConfigTimerTask clears it.
     */
    private boolean isAuthConfigTimerRunning;
    /**
     * Sent inverted as entering: true gives 0 and false gives 1. setEnterGame forces it false in
     * BS model.
     */
    private boolean isEnterGame = false;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the singleton; used for delayed face-recognition steps and cleared wholesale by
     * cancelRecognitionDelay.
     */
    private Handler handler = new Handler();

    private AntiAddictionManager() {
        super();
        // The Timer's single background thread, not the main thread, runs requestAuthController on
        // each tick.
        timer = new Timer("sdk_addiction_auth");
        isAuthConfigTimerRunning = false;
    }

    public static AntiAddictionManager getInstance() {
        if (instance == null) {
            instance = new AntiAddictionManager();
        }
        return instance;
    }

    /**
     * Defaults assume real-name is done and no addiction limit applies; processAntiResponseData
     * flips a field when it opens a real-name dialog or a blocking minor-limit dialog.
     */
    public static class AntiResult {
        public boolean isRealnameAlready = true;
        public boolean isAntiAddictionAlready = false;
    }

    public void startAuthPush(final Context context) {
        // Early return keeps a single schedule per singleton until the task is cancelled.
        if (isAuthConfigTimerRunning) {
            Logger.w("authConfigTimer is Running, ignore!");
            return;
        }
        SQEventManager.postEvent(SQEventManager.EVENT_ANTI_ADDICTION_NO);
        // The task captures context and calls requestAuthController on the timer thread at each
        // tick.
        authConfigTimerTask = new TimerTask() {
            public void run() {
                AntiAddictionManager.this.requestAuthController(context);
            }
        };

        if (timer == null) {
            timer = new Timer();
        }
        Logger.i("startAuthPush() ...");
        isAuthConfigTimerRunning = true;
        // First poll 1000 ms after this call, then fixed-delay repeats every 300 * 1000 = 300000
        // ms.
        timer.schedule(authConfigTimerTask, 1000, AUTH_CONFIG_TIME_INTERVAL * 1000);
    }

    public void realNameAuthRequest(final Context context, boolean needSendCoupon,  String name, String idCard, final SQRealNameDialog.RealNameAuthCallBack realNameAuthCallBack) {
        // A null context returns without calling realNameAuthCallBack, so the caller hears neither
        // success nor failure.
        if(context == null)return;

        Logger.i("realNameAuthRequest needSendCoupon:"+needSendCoupon);

        // app_pst stored by an earlier successful auth is sent back; it is an empty string before
        // any success.
        String appPst = ApplicationPrefUtils.getString(context, "app_pst","");

        final HashMap<String, Object> haspMap = new HashMap<>();
        haspMap.put("login_account", UserInformation.getInstance().getmUser().getLogin_account());
        haspMap.put("st", 1);
        // Name and ID number go into the map only after EncUtil.enc.
        haspMap.put("name", EncUtil.enc(name));
        haspMap.put("idcard", EncUtil.enc(idCard));
        haspMap.put("app_pst", appPst);
        haspMap.put("callback", "");
        haspMap.put("platform_id", 11);
        haspMap.put("game_id", UserInformation.getInstance().getData_game_id());
        haspMap.put("sub_game_id", UserInformation.getInstance().getData_c_game_id());
        haspMap.put("sdkVersion", "4.5.1");
        // from is "1" when needSendCoupon is true and empty otherwise; a coupon outcome comes back
        // as send_res in the reply.
        haspMap.put("from",needSendCoupon?"1":"");

        haspMap.put("img_ver", "1.0" );
        haspMap.put("img_equipment", UserInformation.getInstance().getData_device_code());

        // The map is final because the same instance is reused for the verification retry, which
        // adds img_* keys to it.
        final DataCallback<JSONObject> dataCallback = new DataCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject paramObject) {
                realNameAuthSuccess(context, paramObject, haspMap, realNameAuthCallBack);
            }

            @Override
            public void callbackError(String error) {
                Logger.e("实名认证失败：" + error);
                // Transport errors go straight to authFail with the raw error text, bypassing the
                // code dispatch in realNameAuthSuccess.
                realNameAuthCallBack.authFail(error);
            }
        };

        DoRequestUtils.doRequestWithShortTimeout(context, dataCallback, new RequestModel(UrlManager.getInstance().getUrlByName("URL_REALNAME_AUTH"), context, haspMap, true));

    }

    /**
     * Dispatches on the reply code: 1 or 105 succeed, 201 means pending, 110403 needs
     * identify-code verification, and any other value fails with msg. A null reply returns with no
     * callback. Exceptions are printed and swallowed, so a failure after authSuccess leaves
     * success already reported.
     */
    final void realNameAuthSuccess(Context context, JSONObject paramObject, HashMap map, SQRealNameDialog.RealNameAuthCallBack realNameAuthCallBack) {
        Logger.i("realNameAuthSuccess success,paramObject=" + paramObject);
        if (paramObject == null) {
            return ;
        }

        try {

            // optInt yields 0 when code is missing, which lands in the failure branch.
            int code = paramObject.optInt("code");
            String msg = paramObject.optString("msg", "");

            if (code == 1 || code == 105) {
                // Success is reported before the prefs are written, so the caller's callback runs
                // before app_pst and xncd are stored.
                realNameAuthCallBack.authSuccess(msg);

                JSONObject data = paramObject.optJSONObject("data");
                // The saved values feed later requests: app_pst goes back into auth calls, and
                // xncd goes into the anti-addiction poll and its atsin signature.
                ApplicationPrefUtils.setString(context, "app_pst", data.optString("app_pst"));
                ApplicationPrefUtils.setString(context, "xncd", data.optString("xncd"));

                // The coupon callback fires only when send_res is exactly "1"; a missing send_res
                // defaults to "0".
                if ("1".equals(data.optString("send_res", "0").toString())) {
                    realNameAuthCallBack.couponSendSuccess("");
                }

            } else if (code == 201) {
                Logger.e("实名认证中：" + msg);
                realNameAuthCallBack.authenticating();
            }else if(code == 110403) { //开启防刷，界面唤起腾讯验证码。
                Logger.e("实名认证，开启防刷");
               // The original request map is passed on so the retry resends the same fields plus
               // the verification results.
               showTencentIdentifyCode(context,map, realNameAuthCallBack);
            } else {
                Logger.e("实名认证失败：" + msg);
                realNameAuthCallBack.authFail(msg);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 展示腾讯验证界面，开始进行行为验证
     * @param context
     * @param map
     * @param realNameAuthCallBack
     */
    private void showTencentIdentifyCode(Context context, final HashMap<String, Object> map, SQRealNameDialog.RealNameAuthCallBack realNameAuthCallBack){

        // The map passed in is mutated with img_appid, img_ticket and img_randstr before being
        // resent. The guard below stops a second page from opening while one is still in progress.
        Logger.i("showTencentIdentifyCode，map:" + map);

        //此时已经处于防刷验证流程中，不再重复弹出进行验证
        if (AntiBrushManager.getInstance().isAntiBrushProcessing()) {
            Logger.i("正在处理防刷流程，不再重复处理");
            return ;
        }

        {
            AntiBrushManager.getInstance().showIdentifyCodePage(context, true, UserInformation.getInstance().getData_game_id(), UserInformation.getInstance().getData_c_game_id());
        }
        // Handles the result: ret 0 resends the request; null or ret 2 ends with no callback to
        // the caller; any other ret fails with a message formatted from ret.
        AntiBrushManager.getInstance().setIdentifyCallback(result -> {
            Logger.i("实名认证，防刷结果：" + String.valueOf(result));
            if ( result != null && result.getRet() == 0) { // ret == 0 验证通过
                map.put("img_appid", result.getAppId());
                map.put("img_ticket", result.getTicket());
                map.put("img_randstr", result.getRandStr());
                final DataCallback<JSONObject> dataCallback = new DataCallback<JSONObject>() {
                    @Override
                    public void callbackSuccess(JSONObject paramObject) {
                        Logger.i("实名认证，防刷通过，认证成功，paramObject：" + paramObject);
                        // The reply goes back through realNameAuthSuccess, so another 110403 leads
                        // here again unless verification is still marked as processing.
                        realNameAuthSuccess(context, paramObject, map, realNameAuthCallBack);

                    }

                    @Override
                    public void callbackError(String error) {
                        Logger.i("实名认证，防刷通过，认证失败，error：" + error);
                        realNameAuthCallBack.authFail(error);
                    }
                };
                DoRequestUtils.doRequestWithShortTimeout(context, dataCallback, new RequestModel(UrlManager.getInstance().getUrlByName("URL_REALNAME_AUTH"), context, map, true));

            } else if(result == null || 2 == result.getRet()){ // ret == 2 不提示失败
            }else{
                // The error string is looked up by resource name and given ret as its format
                // argument.
                realNameAuthCallBack.authFail(context.getString(ResourceMan.getStringId(context, SDKAppManager.getInstance().getResName("TENCENT_VERIFY_ERROR")), result.getRet()));
            }

        });

    }

    /**
     * 查询是否实名认证
     * @param context
     * @param callback
     */
    public void requestRealNameState(final Context context, final DataCallback<JSONObject> callback) {
        // Uses the same endpoint as realNameAuthRequest, but with empty name and idcard and check
        // set to "1". The raw reply goes to callback without realNameAuthSuccess's dispatch, and a
        // null context returns without calling it.
        if(context == null)return;
        String appPst = ApplicationPrefUtils.getString(context, "app_pst","");
        HashMap<String, Object> haspMap = new HashMap<>();
        haspMap.put("login_account", UserInformation.getInstance().getmUser().getLogin_account());
        haspMap.put("st", 1);
        haspMap.put("name", "");
        haspMap.put("idcard", "");
        haspMap.put("app_pst", appPst);
        haspMap.put("callback", "");
        haspMap.put("platform_id", 11);
        haspMap.put("game_id", UserInformation.getInstance().getData_game_id());
        haspMap.put("sub_game_id", UserInformation.getInstance().getData_c_game_id());
        haspMap.put("sdkVersion", "4.5.1");
        haspMap.put("from","");
        haspMap.put("check","1");
        DoRequestUtils.doRequestWithShortTimeout(context, callback, new RequestModel(UrlManager.getInstance().getUrlByName("URL_REALNAME_AUTH"), context, haspMap, true));
    }

    /**
     * Used when rest is absent. Any rest at or below it is raised to the 300-second interval.
     */
    private final static int FACE_RECOGNITION_TIME_INTERVAL_DEFAULT = -1; //单位（S）
    private final static int FACE_RECOGNITION_TIME_INTERVAL = 5 * 60; //单位（S）

    /**
     * face values from the poll reply: 0 skips, 1 shows a delay dialog and starts later, and 2, 3
     * and 4 start at once.
     */
    private final static int TYPE_FACE_RECOGNITION_DEFAULT = 0;//人脸识别默认值，表示不启用人脸识别
    private final static int TYPE_FACE_RECOGNITION_TIPS = 1;//人脸识别提示，弹窗，选择开始识别或关闭弹窗
    private final static int TYPE_FACE_RECOGNITION_MUST = 2;//人脸识别不可退出
    private final static int TYPE_FACE_RECOGNITION_ACCOUNT_ERROR = 3;//人脸识别账号占用
    private final static int TYPE_FACE_RECOGNITION_SERVICE_CLOSE = 4;//服务关闭

    private String idCard;
    private String name;
    /**
     * Overwritten by every response that reaches handleFaceRecognitionResp; the delayed
     * recognitionBack reads the latest value, not the one current at registration.
     */
    private int face = TYPE_FACE_RECOGNITION_DEFAULT; // 人脸识别类型
    private long restTime;
    /**
     * Milliseconds waited by recognitionBack before reopening a dialog.
     */
    private final int SHOW_DIALOG_DELAY = 200;// 显示弹窗延迟，处理隐藏弹窗与显示弹窗同时进行，先显示弹窗，后隐藏动画

    /**
     * 防沉迷配置返回数据处理
     *
     * @param data
     * @param dismissCallback
     * @return
     */
    public AntiResult processAntiResponseData(JSONObject data, SQRealNameDialog.DialogDismissCallback dismissCallback) {
        // Checks run in a fixed priority: BS minor status, usrif, smerr, xwsm, xfcn, then ccls.
        // Minor status 2 or 3, smerr 1 or 2, and xfcn 1 return early, which also skips face
        // recognition. Null data returns the defaults with no dialog.
        AntiResult antiResult = new AntiResult();
        if (data == null) {
            return antiResult;
        }

        try {
            // Defaults to "0", which matches no branch of checkBSAntiAddiction.
            String minor_status = data.optString("minor_status", "0");
            String minor_text = data.optString("minor_text", "");
            String smerr_status = data.optString("smerr");
            String smerr_text = data.optString("text_smerr");
            String xwsm_status = data.optString("xwsm");
            String xfcn_status = data.optString("xfcn");
            String sw_title = data.optString("swtxt");
            String sw_content = data.optString("swcot");
            String sw_desc = data.optString("swal");
            // usrif holds a JSON object as a string and is parsed separately below; when it is
            // empty the newer checks are skipped.
            String usrif_json = data.optString("usrif","");
            //陪肃
            if (checkBSAntiAddiction(minor_status, minor_text, antiResult)) return antiResult;

            //新版防沉迷
            int ccls = 0;
            // ccls stays 0 when usrif is missing or fails to parse, which later forces the
            // real-name dialog if nothing returned first.
            if(!TextUtils.isEmpty(usrif_json)){
                try {
                    JSONObject usrif_obj = new JSONObject(usrif_json);
                    // rena and adlt default to 1, so a missing key counts as satisfied and only an
                    // explicit 0 triggers. Real-name takes precedence over the minor dialog.
                    boolean rena  =  usrif_obj.optInt("rena",1) == 0;
                    boolean adlt  = usrif_obj.optInt("adlt",1) == 0;
                    ccls  = usrif_obj.optInt("ccls",0);
                    if(rena){ //未实名认证。显示实名认证弹窗
                        antiResult.isRealnameAlready = false;
                        showRealNameAuthDialog(SQRealNameDialog.CODE_REALNAME_STATE_LOGIN_ONCE,null,dismissCallback);
                    }else if(adlt){//未成年。显示已进入防沉迷弹窗
                        showAntiAddictionDialog(SQAntiAddictionDialog.CODE_ANTIADDICTION_STATE_LOGIN_ONCE, sw_title, sw_content, sw_desc,null);
                    }
                }catch (Exception e){
                    // A parse failure only logs; ccls keeps 0 if the string itself could not be
                    // parsed.
                    Logger.w("暂无 usrif 合法配置");
                }

            }
            //老版防沉迷
            //smerr 为1-还未进行账号安全认证，为2-认证失败等限制原因
            if (checkZXRealName(smerr_status, smerr_text, dismissCallback, antiResult)) {
                return antiResult;
            }
            //xwsm 1-行为实名，2-限制游客
            if (checkRealName(xwsm_status, dismissCallback, antiResult)) {
                // checkRealName returns false in every branch, so this return is never taken and
                // xfcn is still checked after an xwsm dialog.
                return antiResult;
            }
            //防沉迷弹窗
            if (checkAntiAddiction(xfcn_status, sw_title, sw_content, sw_desc, antiResult)) {
                return antiResult;
            }
            //ccls 为0时实名弹窗强制显示
            if (ccls == 0) {
                // Acts only if realNameDialog already exists; a dialog created later does not
                // receive this setting.
                setShowRealNameForce(true);
            }
        } catch (Exception e) {
            // Exceptions are swallowed, and face handling below still runs with the same data.
            e.printStackTrace();
        }

        // Reached only when no check above returned early.
        handleFaceRecognitionResp(data);

        return antiResult;
    }

    /**
     * 新版陪肃信息处理
     *
     * @param minor_status
     * @param minor_text
     */
    private boolean checkBSAntiAddiction(String minor_status, String minor_text, AntiResult antiResult) {
        // Status 1 shows its dialog once per singleton, because isLimitGameTipsShowed is only ever
        // set true, and processing continues. Statuses 2 and 3 show every time, mark addiction
        // applied and stop processing.
        if ("1".equals(minor_status) && !isLimitGameTipsShowed) {
            isLimitGameTipsShowed = true;
            showBSAntiAddictionDialog(1, minor_text);
        } else if ("2".equals(minor_status)) {
            antiResult.isAntiAddictionAlready = true;
            showBSAntiAddictionDialog(2, minor_text);
            return true;
        } else if ("3".equals(minor_status)) {
            antiResult.isAntiAddictionAlready = true;
            showBSAntiAddictionDialog(3, minor_text);
            return true;
        }
        return false;
    }

    /**
     * 老版防沉迷实名认证
     *
     * @param smerr_status
     * @param smerr_text
     * @param dismissCallback
     */
    private boolean checkZXRealName(String smerr_status, String smerr_text, SQRealNameDialog.DialogDismissCallback dismissCallback, AntiResult antiResult) {

        // smerr 1 and 2 both mark real-name as missing and stop processing; only 2 passes
        // smerr_text into the dialog.
        if ("1".equals(smerr_status)) {
            antiResult.isRealnameAlready = false;
            showRealNameAuthDialog(SQRealNameDialog.CODE_REALNAME_STATE_ZX_CANCEL, null, dismissCallback);//进行账号安全认证
            return true;
        } else if ("2".equals(smerr_status)) {
            antiResult.isRealnameAlready = false;
            showRealNameAuthDialog(SQRealNameDialog.CODE_REALNAME_STATE_ZX_FORCE, smerr_text, dismissCallback);//账号安全认证错误
            return true;
        }
        return false;
    }

    /**
     * 老版防沉迷行为实名认证
     *
     * @param xwsm_status
     */
    private boolean checkRealName(String xwsm_status, SQRealNameDialog.DialogDismissCallback dismissCallback, AntiResult antiResult) {
        // xwsm 2 opens the guest time-limit dialog instead of a real-name dialog, yet still clears
        // isRealnameAlready.
        if ("1".equals(xwsm_status)) {
            antiResult.isRealnameAlready = false;
            showRealNameAuthDialog(SQRealNameDialog.CODE_REALNAME_STATE_FORCE_LIMIT, null, dismissCallback);//未实名
        } else if ("2".equals(xwsm_status)) {
            antiResult.isRealnameAlready = false;
            showGuestTimeLimitDialog();//体验模式
        }
        return false;
    }

    /**
     * 老版防沉迷行为指定
     *
     * @param xfcn_status
     * @param sw_title
     * @param sw_content
     * @param sw_desc
     * @return
     */
    private boolean checkAntiAddiction(String xfcn_status, String sw_title, String sw_content, String sw_desc, AntiResult antiResult) {
        // Only xfcn "1" counts, and the dialog gets a null dismiss callback.
        if ("1".equals(xfcn_status)) {
            antiResult.isAntiAddictionAlready = true;
            showAntiAddictionDialog(SQAntiAddictionDialog.CODE_ANTIADDICTION_STATE_FORCE_LIMIT, sw_title, sw_content, sw_desc, null);
            return true;
        }
        return false;
    }

    /**
     * 显示陪肃信息
     *
     * @param type
     * @param minor_text
     */
    private void showBSAntiAddictionDialog(int type, String minor_text) {
        // One instance is kept, built with the context available at first use. show is skipped
        // when it is already visible, but setType updates the content either way.
        if (bsAntiAddictionDialog == null) {
            bsAntiAddictionDialog = new SQBSAntiAddictionDialog(SDKAppManager.getInstance().getContext());

        }
        bsAntiAddictionDialog.setType(type, minor_text);
        if (!bsAntiAddictionDialog.isShowing()) {
            bsAntiAddictionDialog.show();
        }

    }

    /**
     * 处理人脸识别
     *
     * @param data
     */
    private void handleFaceRecognitionResp(JSONObject data) {
        if (data == null) return;
        // face	int	1-提示人脸识别，2-强制人脸识别，3-账号占用
        face = data.optInt("face", 0);
        idCard = data.optString("idcard", "") + "";
        name = data.optString("name", "");
        //int	人脸识别延迟时间，单位：秒
        restTime = data.optInt("rest", FACE_RECOGNITION_TIME_INTERVAL_DEFAULT);

        Logger.i("face type:" + face + ",restTime:" + restTime);

        // face 0 returns before any callback is registered or any dialog is started.
        if (face == TYPE_FACE_RECOGNITION_DEFAULT) return;

        // Each nonzero face registers a fresh callback set that routes FaceRecognitionManager's
        // requests to the SDK's network manager, event posting, agreement pages, logout and the
        // customer-service page.
        FaceRecognitionManager.getInstance().setFaceRecognitionCallback(new FaceRecognitionManager.IFaceRecognitionCallback() {

            @Override
            public void requestCertifyId(Context context, String id, String name, String metaInfo, ICallback<String> listener) {
                FaceRecognitionNetworkManager.getInstance().requestCertifyId(context, id, name, metaInfo, listener);
            }

            @Override
            public void requestRecognitionResult(Context context, String id, String name, String type, String metaInfo, String certifyId, String identifyStatus, ICallback<RecognitionResult> listener) {
                FaceRecognitionNetworkManager.getInstance().requestRecognitionResult(context, id, name, type, metaInfo, certifyId, identifyStatus, listener);
            }

            @Override
            public void dataReport(int isStart, String type) {
                FaceRecognitionNetworkManager.getInstance().dataReport(SDKAppManager.getInstance().getContext(), isStart, type);
            }

            //进行事件上传
            @Override
            public void eventReport(int eventCode, HashMap<String, String> map) {
                SQEventManager.postEvent(eventCode, map);
            }

            @Override
            public void requestHelp(Context context, ICallback<String> listener) {
                FaceRecognitionNetworkManager.getInstance().requestHelp(context, listener);
            }

            @Override
            public void agreementClick(int type) {//1为隐私协议，2为用户协议
                Context activity = SDKAppManager.getInstance().getContext();
                if (type == 1) {
                    AgreementManager.getInstance().showPrivateAgreementView(activity);
                } else if (type == 2) {
                    AgreementManager.getInstance().showUserAgreementView(activity);
                }
            }

            @Override
            public void logoutClick() {
                logout();
            }

            @Override
            public void serviceClick(Context context) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("name_web_dialog", false);
                // Opens the float view URL for index 3 with from_kf=1 appended, passing
                // name_web_dialog false in the bundle.
                UrlManager.getInstance().startWebView(context, UrlManager.getInstance().getFloatViewURL(context, 3) + "&from_kf=1", "客服", bundle);
            }

            @Override
            public void recognitionBack() {
                // The 200 ms delay lets the closing dialog finish first; face is read when the
                // delay fires, not when it is posted.
                handler.postDelayed(() -> {//延迟显示，避免与正在隐藏的弹窗重叠
                    if (face == TYPE_FACE_RECOGNITION_ACCOUNT_ERROR) {
                        FaceRecognitionManager.getInstance().showAccountErrorDialog(SDKAppManager.getInstance().getContext(), UserInformation.getInstance().getmUser().getLogin_account(), name, idCard);
                    } else {
                        FaceRecognitionManager.getInstance().showRecognitionDialog(SDKAppManager.getInstance().getContext(), UserInformation.getInstance().getmUser().getLogin_account(), name, idCard);
                    }
                }, SHOW_DIALOG_DELAY);
            }
        });
        //同时弹出提示弹窗
        if (face == TYPE_FACE_RECOGNITION_TIPS) {
            // Clamp examples: a missing rest gives -1 and becomes 300; 600 is lowered to 300; 120
            // is kept, so the start fires after 120 * 1000 = 120000 ms; 0 fires with no delay.
            if (restTime <= FACE_RECOGNITION_TIME_INTERVAL_DEFAULT) {
                restTime = FACE_RECOGNITION_TIME_INTERVAL;
            } else if (restTime > FACE_RECOGNITION_TIME_INTERVAL) {
                restTime = FACE_RECOGNITION_TIME_INTERVAL;
            }
            FaceRecognitionManager.getInstance().showRecognitionDelayDialog(SDKAppManager.getInstance().getContext());
            // cancelRecognitionDelay can drop this Runnable before it fires.
            handler.postDelayed(() -> startFaceRecognition(face), restTime * 1000);
        } else if (face == TYPE_FACE_RECOGNITION_MUST || face == TYPE_FACE_RECOGNITION_ACCOUNT_ERROR || face == TYPE_FACE_RECOGNITION_SERVICE_CLOSE) {
            // Types 2, 3 and 4 start immediately; any other nonzero value only registers the
            // callbacks.
            startFaceRecognition(face);
        }
    }

    /**
     * 开始验证
     *
     * @param faceType
     */
    private void startFaceRecognition(int faceType) {
        // The processing flag is set here and not cleared anywhere in this class, so later calls
        // return early while it stays set.
        if (FaceRecognitionManager.getInstance().isFaceVerifyProcessing()) {
            Logger.w("处理人脸识别流程中... 不再重复处理");
            return;
        }
        FaceRecognitionManager.getInstance().setFaceVerifyProcessing(true);

        if (faceType == TYPE_FACE_RECOGNITION_ACCOUNT_ERROR) {
            FaceRecognitionManager.getInstance().showAccountErrorDialog(SDKAppManager.getInstance().getContext(), UserInformation.getInstance().getmUser().getLogin_account(), name, idCard);
        } else if (faceType == TYPE_FACE_RECOGNITION_SERVICE_CLOSE) {
            FaceRecognitionManager.getInstance().showServiceCloseDialog(SDKAppManager.getInstance().getContext());
        } else {
            FaceRecognitionManager.getInstance().showRecognitionDialog(SDKAppManager.getInstance().getContext(), UserInformation.getInstance().getmUser().getLogin_account(), name, idCard);
        }


    }

    /**
     * 取消人脸识别延迟
     */
    public void cancelRecognitionDelay() {
        // Passing null removes every pending callback and message on handler, including a delayed
        // recognitionBack dialog, not only the delayed start.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 退出
     */
    private void logout() {
        //退出游戏，传递的callback是让游戏关闭界面，重新进入登录的
        BaseGameSDKCallback sdkLogoutCallback = CallbackManager.getInstance().getCallback(6);

        //退出游戏，进行退出清除数据的操作
        new SQGamesSDKImpl().sdkLogout((Activity) SDKAppManager.getInstance().getContext(), sdkLogoutCallback);
    }


    /**
     * Set by the first minor_status 1 and never reset in this class.
     */
    private boolean isLimitGameTipsShowed;

    private SQBSAntiAddictionDialog bsAntiAddictionDialog;

    /**
     * Per-account flag: absent, null or below 1 means the next poll sends ruif=1. After a poll for
     * that account it holds 1.
     */
    private final HashMap<String, Integer> reqCtrFlagByAccountMap = new HashMap<>();

    /**
     * Account used by the latest poll; cancellation removes only this account's flag.
     */
    private String mCurrentLoginAccount = "";
    private boolean isAccountFirstRequestAntiAddictionCtr(String account) {
        // Example: an account not yet in the map gives true (ruif 1); once the first poll stores
        // 1, it gives false.
        return !reqCtrFlagByAccountMap.containsKey(account) || reqCtrFlagByAccountMap.get(account) == null || reqCtrFlagByAccountMap.get(account) < 1;
    }

    public void requestAuthController(final Context context) {
        Logger.i("requestAuthController() ...");
        DataCallback<JSONObject> dataCallback = new DataCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject paramObject) {
                // A null reply is dropped without logging.
                if (paramObject == null) {
                    return ;
                }

                // Replies that arrive after logout are ignored, so no dialog opens for a
                // logged-out user.
                if (UserInformation.getInstance().isLogin()) {
                    Logger.i("requestAuthController success:" + paramObject.toString());
                    JSONObject data = paramObject.optJSONObject("data");
                    // The null dismiss callback means no caller is told when a dialog opened by
                    // polling closes.
                    processAntiResponseData(data, null);
                }
            }

            @Override
            public void callbackError(String error) {
                Logger.e("防沉迷配置请求失败：" + error);
            }
        };

        final String xncd = ApplicationPrefUtils.getString(context, "xncd", "");
        String gxid = ApplicationPrefUtils.getString(context, "gxid", "");
        // Whole seconds as a string; the same value is sent and signed.
        final String time_stamp =  System.currentTimeMillis() / 1000 + "";
        mCurrentLoginAccount = UserInformation.getInstance().getmUser().getLogin_account();
        HashMap<String, Object> haspMap = new HashMap<>();
        haspMap.put("login_account", EncUtil.enc(mCurrentLoginAccount));
        haspMap.put("xncd", "" + xncd);
        haspMap.put("platform_id", 11);
        haspMap.put("game_id", UserInformation.getInstance().getData_game_id());
        haspMap.put("sub_game_id", UserInformation.getInstance().getData_c_game_id());
        haspMap.put("sub_game_num", UserInformation.getInstance().getData_fx_c_game_id()); // 游戏分区ID
        haspMap.put("game_server_id", "" + DataReportManager.getInstance().getServerId());
        haspMap.put("game_server_name", "" + DataReportManager.getInstance().getServerName()); // 游戏服区名称
        haspMap.put("sdkVersion", "4.5.1");
        haspMap.put("time_stamp", time_stamp);
        haspMap.put("is_client", 1);

        haspMap.put("entering", isEnterGame?0:1); // 是否进入游戏参数
        haspMap.put("gxid", gxid);
        haspMap.put("iadr", 0);

        //是否开启浮标
        int showLogo = AccountManager.getInstance().isShowLogo()?1:0;
        haspMap.put("sqlg", showLogo);
        // Example: xncd "ab" and time_stamp "100" hash the string "ab100" followed by the key.
        String atsin = CommonUtils.getMd5EncryptionStr(xncd + time_stamp + KEY_ANTI_ADDCTION_API);
        haspMap.put("atsin", atsin);
        // Computed before the account is marked below, so only the first poll since start or
        // cancel carries 1.
        haspMap.put("ruif", isAccountFirstRequestAntiAddictionCtr(mCurrentLoginAccount)?1:0);
        haspMap.put("nut", 1001);
        haspMap.put("referer", UserInformation.getInstance().getData_referer());
        haspMap.put("referer_param", UserInformation.getInstance().getData_referer_param());
        haspMap.put("ad_param", UserInformation.getInstance().getData_adparam());
        haspMap.put("ad_type", UserInformation.getInstance().getData_adtype());
        haspMap.put("bid", UserInformation.getInstance().getData_adbid());
        haspMap.put("lid", "");
        haspMap.put("img_ver", "1.0" );
        haspMap.put("img_equipment", UserInformation.getInstance().getData_device_code());

        // The flag is marked right after the request call whatever the reply, so a failed first
        // poll still leads to ruif 0 next time.
        DoRequestUtils.doRequest(context, dataCallback, new RequestModel(UrlManager.getInstance().getUrlByName("URL_ANTI_ADDICTION_PUSH"), context, haspMap, false));
        if (reqCtrFlagByAccountMap != null) {
            reqCtrFlagByAccountMap.put(mCurrentLoginAccount, 1);
        }
    }

    public void cancelAuthConfigTimerTask() {

        // Posted even when no task was running.
        SQEventManager.postEvent(SQEventManager.EVENT_ANTI_ADDICTION_OFF);

        if (null != authConfigTimerTask) {
            Logger.w("AuthConfigTimerTask is cancel! ");
            // Cancelling the task stops future ticks; the Timer itself stays for the next
            // startAuthPush.
            authConfigTimerTask.cancel();
            authConfigTimerTask = null;
            isAuthConfigTimerRunning = false;
        }
        if (reqCtrFlagByAccountMap != null) {
            reqCtrFlagByAccountMap.remove(mCurrentLoginAccount);
        }

    }

    /**
     * Skipped entirely while the in-progress dialog is showing. setState's second argument is true
     * only when this call opened the dialog. Each call adds a dismiss listener that removes itself
     * on first dismiss: type 3 moves on to the in-progress dialog, and other types go to
     * dismissCallback.
     */
    public void showRealNameAuthDialog(int state, String content, final SQRealNameDialog.DialogDismissCallback dismissCallback){
        if (inRealNameDialog != null && inRealNameDialog.isShowing()) {
            Logger.w("实名认证中，不再弹出实名弹窗");
            return;
        }
        SQEventManager.postEvent(SQEventManager.EVENT_SHOW_REALNAME_DIALOG);
        if (realNameDialog == null) {
            // The subclass is chosen only at first creation, so a later BS model change keeps the
            // earlier dialog type.
            if (!AccountManager.getInstance().isBSModel()) {
                realNameDialog = new SQRealNameDialog(SDKAppManager.getInstance().getContext());//防沉迷实名认证
            } else {
                realNameDialog = new SQBSRealNameDialog(SDKAppManager.getInstance().getContext());//陪肃实名认证
            }
        }

        if (!realNameDialog.isShowing()) {
            Logger.i("实名弹窗开始弹出：" + realNameDialog);
            realNameDialog.show();
            realNameDialog.setState(state, true);
        } else {
            Logger.w("实名弹窗已弹出，不再重复弹：" + realNameDialog);
            realNameDialog.setState(state, false);
        }

        // Content is set only when nonempty, so text from an earlier call can remain.
        if (!TextUtils.isEmpty(content)){
            realNameDialog.setContent(content);
        }

        realNameDialog.addDialogDismissCallback(new SQRealNameDialog.DialogDismissCallback() {
            @Override
            public void onDismiss(int type, String msg) {
                // Self-removal limits each listener to one dismiss, so repeated shows do not stack
                // replies.
                realNameDialog.removeDialogDismissCallback(this);
                if (type == 3) {//显示实名认证中
                    showInRealNameDialog(content, dismissCallback);
                }else if(dismissCallback != null){
                    dismissCallback.onDismiss(type,msg);
                }
            }
        });

    }

    /**
     * Adds one listener per call, removed on its first result. Not-real-named reopens the
     * force-limit real-name dialog, failure reopens ZX force with the same content, and success
     * posts an event and reports CODE_REALNAME_SUCCESS.
     */
    public void showInRealNameDialog(final String content, final SQRealNameDialog.DialogDismissCallback dismissCallback) {
        if (inRealNameDialog == null) {
            inRealNameDialog = new SQInRealNameDialog(SDKAppManager.getInstance().getContext());
        }

        inRealNameDialog.addOnRealNameResultListener(new SQInRealNameDialog.OnRealNameResultListener() {
            @Override
            public void onUnRealName() {
                inRealNameDialog.removeOnRealNameResultListener(this);
                showRealNameAuthDialog(SQRealNameDialog.CODE_REALNAME_STATE_FORCE_LIMIT, null, dismissCallback);
            }

            @Override
            public void onRealNameSuccess() {
                inRealNameDialog.removeOnRealNameResultListener(this);
                SQEventManager.postEvent(SQEventManager.EVENT_REALNAME_SUCCESS);
                if(dismissCallback != null){
                    dismissCallback.onDismiss(SQRealNameDialog.CODE_REALNAME_SUCCESS,"实名认证成功");
                }
            }

            @Override
            public void onRealNameFailed() {
                inRealNameDialog.removeOnRealNameResultListener(this);
                showRealNameAuthDialog(SQRealNameDialog.CODE_REALNAME_STATE_ZX_FORCE, content, dismissCallback);
            }


            @Override
            public void onSwitchAccount() {
                inRealNameDialog.removeOnRealNameResultListener(this);
                // Logout runs only when a dismissCallback was given, so the flow that polling
                // opens with a null callback does nothing on account switch.
                if (dismissCallback != null) {
                    //退出游戏，传递的callback是让游戏关闭界面，重新进入登录的
                    BaseGameSDKCallback sdkLogoutCallback = CallbackManager.getInstance().getCallback(6);

                    //退出游戏，进行退出清除数据的操作
                    new SQGamesSDKImpl().sdkLogout((Activity) SDKAppManager.getInstance().getContext(), sdkLogoutCallback);
                }
            }
        });
        if (!inRealNameDialog.isShowing()) {
            inRealNameDialog.show();
        }
    }

    /**
     * Acts only on an existing dialog; nothing is stored for a later one.
     */
    public void setShowRealNameForce(boolean isForce){
        if (realNameDialog != null) {
            realNameDialog.setForce(isForce);
        }
    }



    /**
     * An event is posted only for the force-limit and guest-logout states. The dialog is shown
     * before its texts are set, and setState runs last.
     */
    public void showAntiAddictionDialog(int state, String sw_title, String sw_content, String sw_desc, SQAntiAddictionDialog.DialogDismissCallback dismissCallback){
        if (state == SQAntiAddictionDialog.CODE_ANTIADDICTION_STATE_FORCE_LIMIT) {
            SQEventManager.postEvent(SQEventManager.EVENT_ANTI_ADDICTION_APPLY);
        } else if (state == SQAntiAddictionDialog.CODE_ANTIADDICTION_STATE_GUEST_TIME_LIMIT_LOGOUT) {
            SQEventManager.postEvent(SQEventManager.EVENT_ANTI_ADDICTION_APPLY_WITH_GUEST);
        }
        if (antiAddictionDialog == null) {
            antiAddictionDialog = new SQAntiAddictionDialog(SDKAppManager.getInstance().getContext());
        }
        if (!antiAddictionDialog.isShowing()) {
            antiAddictionDialog.show();
        }
        antiAddictionDialog.setTitle(sw_title);
        antiAddictionDialog.setContent(sw_content);
        antiAddictionDialog.setDesc(sw_desc);
        antiAddictionDialog.setDismissListn(dismissCallback);
        antiAddictionDialog.setState(state);
    }

    /**
     * Unlike showAntiAddictionDialog with the guest state, no event is posted here, and the title
     * and description keep their earlier values.
     */
    public void showGuestTimeLimitDialog() {
        if (antiAddictionDialog == null) {
            antiAddictionDialog = new SQAntiAddictionDialog(SDKAppManager.getInstance().getContext());
        }
        if (!antiAddictionDialog.isShowing()) {
            antiAddictionDialog.show();
        }
        antiAddictionDialog.setContent("");
        antiAddictionDialog.setState(SQAntiAddictionDialog.CODE_ANTIADDICTION_STATE_GUEST_TIME_LIMIT_LOGOUT);
    }

    public void showAntiAddictionTipsConformDialog(String sw_desc){
        // Tips state with empty title and content and no dismiss listener.
        showAntiAddictionDialog(SQAntiAddictionDialog.CODE_ANTIADDICTION_STATE_TIPS,"","",sw_desc,null);
    }

    public void setEnterGame(boolean enterGame) {
        isEnterGame = enterGame;
        //陪肃模型逻辑优先
        if(AccountManager.getInstance().isBSModel()){
            isEnterGame = false;
        }
    }
}
