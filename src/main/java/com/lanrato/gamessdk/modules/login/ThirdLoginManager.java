/*
 * Runs a phone-number one-key login through OneKeyLoginManager and reports every step to one
 * ThirdLoginCallBack. init reads an app id and key from a properties file and starts the library.
 * After a successful init it pre-fetches phone info, and it sets the auth page config at once.
 * login opens the auth page only when isSupport() holds, which needs setEnabled(true), a
 * successful init and a successful pre-fetch. getDialogUiConfig builds that page from resources,
 * from the flags hasOtherLoginWay and isShowLogo, and from the agreement URLs, so those must be
 * set before init or login. isHandleLoginCallBack lets at most one guarded result through per
 * login.
 */
package com.lanrato.gamessdk.modules.login;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.chuanglan.shanyan_sdk.listener.ShanYanCustomInterface;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;
import com.gamesdk.baselibs.network.DataCallback;
import com.gamesdk.baselibs.network.DoRequestUtils;
import com.gamesdk.baselibs.network.SDKProgressDialog;
import com.gamesdk.baselibs.network.model.RequestModel;
import com.gamesdk.baselibs.utils.Logger;
import com.gamesdk.baselibs.utils.ResourceMan;
import com.gamesdk.baselibs.utils.SDKUtil;
import com.gamesdk.baselibs.utils.ScreenUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Properties;

import org.json.JSONObject;

/**
 * Kept as one shared instance from getInstance(), so flags, URLs and the callback persist between
 * init and later login calls.
 */
public class ThirdLoginManager {

    private static final String TAG = "ThirdLoginManager";
    /**
     * Created lazily by the synchronized getInstance() and never reset.
     */
    private static ThirdLoginManager instance = null;

    /**
     * Stays empty until setUserAgreementUrl gets a non-empty URL; while empty, getDialogUiConfig
     * uses its built-in default agreement URL instead.
     */
    private String userAgreementUrl = "";   //用户协议外链地址
    private String privateAgreementUrl = "";    //隐私协议外链地址

    private Context context;
    private SDKProgressDialog progressDialog = null;
    /**
     * The only listener for every result; when null, results are only logged.
     */
    private ThirdLoginCallBack mThirdLoginCallBacK;
    /**
     * Set by the init listener: true on code 1022, false on any other code.
     */
    private boolean inited;
    /**
     * Set by the pre-fetch listener and reset to false when a pre-fetch fails, so a failed re-run
     * turns support off again.
     */
    private boolean prelogined;
    /**
     * Written only by setEnabled and by init, which forces it to false when the id or key is
     * missing.
     */
    private boolean enabled;
    /**
     * Reset to false at the start of each login; the first guarded result sets it to true, and
     * later results in the same login are dropped.
     */
    private boolean isHandleLoginCallBack = false;
    /**
     * Read only while a page config is built: it picks the taller dialog height and adds the
     * WeChat layout, so set it before init or login.
     */
    private boolean hasOtherLoginWay; // 是否由其他登录方式
    private boolean isShowLogo = false;

    /**
     * Properties file read by init; its two keys follow.
     */
    public static final String CONFIG_GAME_NAME = "game.cfg";
    private static final String KEY_SHANYAN_APPID = "SHANYAN_APPID";
    private static final String KEY_SHANYAN_APPKEY = "SHANYAN_APPKEY";
    /**
     * Static and overwritten on each init, so a failed read keeps the values from an earlier init,
     * or the empty defaults.
     */
    private static String APP_ID = "";
    private static String APP_KEY = "";

    @Deprecated
    public final static String SP_FILE_LOGIN_STATE = "sdk_sq_sp_login_state";
    @Deprecated
    public final static String KEY_IS_SHANYAN_LOGIN_SUCCESSED = "key_is_shanyan_login_successed";

    public static boolean isShanYanLoginViewShowing = false;//是否正在展示闪验授权登录页面

    //闪验相关状态码
    public static final int CODE_LOGIN_SUCCESS = 1000;//授权登录页拉起成功
    public static final int CODE_LOGIN_FAIL = -1;//授权登录页拉起失败
    public static final int CODE_LOGIN_OPERATOR_CHANNEL_CLOSED = 1001;//运营商通道不可用，无法拉起授权登录页
    public static final int CODE_LOGIN_CANCEL = 1011;//授权登录页点击返回按钮
    public static final int CODE_LOGIN_OTHER_WAY = 1013;//授权页切换其他登录方式
    public static final int CODE_GET_PHONE_INFO_FAIL = 1023;//预登录获取token失败
    /**
     * Also treated as the success code of getPhoneInfo in init.
     */
    public static final int CODE_INIT_SUCCESS = 1022; //init成功
    public static final int CODE_LOGIN_FAIL_OFTEN = 1031; //操作密集
    public static final int CODE_LOGIN_USER_DISABLED = 1032; //用户被禁用

    public static final String CODE_SHANYAN_GET_NUMBER_FAILURE = "20001"; // 闪验预登录获取失败
    public static final String CODE_SHANYAN_LOGIN_SWITCH = "20002";  // 闪验登录开关未打开

    /**
     * Endpoint that clickEvent posts tracking events to.
     */
    public static final String URL_THIRDLOGIN_EVENT = "http://events.example/api/v1/gn/sqw/platform/commom_event_collect?apikey=YOUR_API_KEY";
    // 闪验登录相关事件点上报
    public static final String NAME_EVENT_CLICK_LOGIN = "phone_number_login";
    public static final String NAME_EVENT_CLICK_BACK = "select_login_return";
    public static final String NAME_EVENT_CLICK_OTHER_LOGINWAY = "other_login";

    /**
     * Calls arrive in this order. init sends onInitStart, then onInitSuccess or onInitFailure, and
     * after a success onPreloginStart, then onPreloginSuccess or onPreloginFailure. login sends
     * onLoginUnsupported, or sends onShowLoginStart followed by onShowLoginSuccess or
     * onShowLoginFailure and finally onLoginSuccess or onLoginFailure. The custom views on the
     * auth page send onOtherLoginWay and onWechatLoginWay.
     */
    public interface ThirdLoginCallBack {

        void onInitStart();

        void onInitSuccess();

        void onInitFailure(int code, String msg);

        void onPreloginStart();

        void onPreloginSuccess();

        void onPreloginFailure(int code, String msg);

        void onLoginUnsupported();
        
        void onShowLoginStart();

        void onShowLoginSuccess();

        void onShowLoginFailure(int code, String msg);

        void onLoginSuccess(String token);

        void onLoginFailure(int code, String msg);

        void onOtherLoginWay();

        void onWechatLoginWay();
    }

    /**
     * Every method is empty, so a caller can subclass this and override only the events it needs.
     */
    public static class ThirdLoginCallBackAdapter implements ThirdLoginCallBack {

        @Override
        public void onInitStart() {

        }

        @Override
        public void onInitSuccess() {

        }

        @Override
        public void onInitFailure(int code, String msg) {

        }

        @Override
        public void onPreloginStart() {

        }

        @Override
        public void onPreloginSuccess() {

        }

        @Override
        public void onPreloginFailure(int code, String msg) {

        }

        @Override
        public void onLoginUnsupported() {

        }

        @Override
        public void onShowLoginStart() {

        }

        @Override
        public void onShowLoginSuccess() {

        }

        @Override
        public void onShowLoginFailure(int code, String msg) {

        }

        @Override
        public void onLoginSuccess(String token) {

        }

        @Override
        public void onLoginFailure(int code, String msg) {

        }

        @Override
        public void onOtherLoginWay() {

        }

        @Override
        public void onWechatLoginWay() {

        }
    }

    /**
     * Synchronized, so concurrent first calls still get a single instance.
     */
    public static synchronized ThirdLoginManager getInstance() {
        if (instance == null) {
            instance = new ThirdLoginManager();
        }
        return instance;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * 闪验SDK开关，默认false
     * @param enable true为开启闪验SDK
     */
    public void setEnabled(boolean enable) {
        this.enabled = enable;
    }

    /**
     * True only when all three flags hold, so login is refused before the pre-fetch has succeeded.
     */
    public boolean isSupport() {
        return this.enabled && this.inited && this.prelogined;
    }

    /**
     * 关闭 Android 9 及以上隐藏 API 调用的警告提示
     */
    private void disableAPIDialog(){
        //低于 Android 9 时不处理
        if (Build.VERSION.SDK_INT < 28) {
            return;
        }
        // Fetches the current ActivityThread through its hidden static method and sets its
        // mHiddenApiWarningShown field to true. Any reflection failure, such as a missing method
        // or field, is swallowed, and init carries on.
        try {
            Class clazz = Class.forName("android.app.ActivityThread");
            Method currentActivityThread = clazz.getDeclaredMethod("currentActivityThread");
            currentActivityThread.setAccessible(true);
            Object activityThread = currentActivityThread.invoke(null);
            Field mHiddenApiWarningShown = clazz.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {

        }
    }

    /**
     * Takes effect only in the next page config build, in init or login.
     */
    public void setHasOtherLoginWay(boolean has) {
        hasOtherLoginWay = has;
    }

    /**
     * Order matters here. The keys must load before the library init, and the library init is
     * asynchronous, so initAuthView sets the page config before its listener has fired.
     */
    public void init(final Context context, final boolean hasBackBtn) {
        this.context = context;
        wlog("shanyan sdk start init");
        disableAPIDialog();
        try {
            // On a read failure the error is logged, and APP_ID and APP_KEY keep their previous
            // static values.
            Properties pro = SDKUtil.readPropertites(context, CONFIG_GAME_NAME);
            APP_ID = pro.getProperty(KEY_SHANYAN_APPID, "");
            APP_KEY = pro.getProperty(KEY_SHANYAN_APPKEY, "");
            // The key is masked as "***" in the log; an empty key logs as empty.
            wlog("parse \nAPP_ID:" + APP_ID + ",\nAPP_KEY:" + (TextUtils.isEmpty(APP_KEY) ? "" : "***") +"\n");
        } catch (Exception e) {
            e.printStackTrace();
            Logger.printErrorLog(TAG, "init(), parse config error!");
        }

        // A missing id or key disables the feature and returns before onInitStart, so the callback
        // hears nothing and isSupport() stays false.
        if (TextUtils.isEmpty(APP_ID) || TextUtils.isEmpty(APP_KEY)) {
            Logger.printErrorLog(TAG, " [APP_ID] or [APP_KEY] is null, shanyan login be ignore!");
            this.enabled = false;
            return;
        }

        if (mThirdLoginCallBacK != null) {
            mThirdLoginCallBacK.onInitStart();
        }

        // Passes the application context, so the library does not hold the caller's context.
        OneKeyLoginManager.getInstance().init(context.getApplicationContext(), APP_ID, new InitListener() {

            @Override
            public void getInitStatus(int code, String msg) {

                wlog("shanyan [getInitStatus()] result,code:"+code+",msg:"+msg);
                if (code == CODE_INIT_SUCCESS) {
                    wlog("shanyan init success");
                    inited = true;
                    if (mThirdLoginCallBacK != null) {
                        mThirdLoginCallBacK.onInitSuccess();
                    }
                    // The phone-info pre-fetch runs only inside the init success branch, so
                    // prelogined can only become true after a successful init.
                    if (mThirdLoginCallBacK != null) {
                        mThirdLoginCallBacK.onPreloginStart();
                    }
                    //预取号
                    OneKeyLoginManager.getInstance().getPhoneInfo(new GetPhoneInfoListener() {

                        @Override
                        public void getPhoneInfoStatus(int code, String msg2) {

                            wlog("shanyan [getPhoneInfoStatus()] result,code:"+code+",msg:"+msg2);
                            // Success is tested against the same 1022 code as init.
                            if (code == CODE_INIT_SUCCESS) {
                                wlog("shanyan pre getcode  success");
                                prelogined = true;
                                if (mThirdLoginCallBacK != null) {
                                    mThirdLoginCallBacK.onPreloginSuccess();
                                }
                            } else {
                                wlog("shanyan pre getcode  fail!");
                                // Any code other than 1022 clears prelogined, so login reports
                                // onLoginUnsupported until a later pre-fetch succeeds.
                                prelogined = false;
                                if (mThirdLoginCallBacK != null) {
                                    mThirdLoginCallBacK.onPreloginFailure(code, msg2);
                                }
                            }
                        }
                    });
                } else {
                    wlog("shanyan init fail!");
                    // Only onInitFailure is sent; no pre-fetch runs, so prelogined keeps its
                    // previous value.
                    inited = false;
                    if (mThirdLoginCallBacK != null) {
                        mThirdLoginCallBacK.onInitFailure(code, msg);
                    }
                }
            }
        });

        // Reached only when both keys are present; it uses the hasOtherLoginWay and isShowLogo
        // values current at this moment.
        initAuthView(context, hasBackBtn);
    }

    public void setIsShowLogo(boolean isShowLogo) {
        this.isShowLogo = isShowLogo;
    }

    /**
     * 设置用户协议 url
     */
    public void setUserAgreementUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Appends closeflag=0 unless the URL already has "closeflag=". For example, "a/b" becomes
        // "a/b?closeflag=0", and "a/b?x=1" becomes "a/b?x=1&closeflag=0". An empty or null URL
        // leaves the old value in place.
        userAgreementUrl = url +(url.contains("closeflag=")? "" : (url.contains("?") ? "&" : "?") + "closeflag=0");
        Log.i("37SDK","闪验协议：" + userAgreementUrl);
    }

    /**
     * 设置隐私协议 url
     */
    public void setPirvateAgreementUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Same rule as the user agreement: "a/b" becomes "a/b?closeflag=0", and a URL that already
        // has closeflag= is kept unchanged.
        privateAgreementUrl = url +(url.contains("closeflag=")? "" : (url.contains("?") ? "&" : "?") + "closeflag=0");
        Log.i("37SDK","闪验协议：" + privateAgreementUrl);
    }

    /**
     * Builds two separate config instances by calling getDialogUiConfig twice, one for each
     * parameter of setAuthThemeConfig.
     */
    private void initAuthView(Context context, boolean hasBackBtn) {
        //设置授权页样式
        OneKeyLoginManager.getInstance().setAuthThemeConfig(getDialogUiConfig(context, hasBackBtn), getDialogUiConfig(context, hasBackBtn));
    }

    /**
     * Most sizes are read in pixels and divided back to dp by density, or by scaledDensity for
     * text, and the cast truncates. For example, a 300dp width at density 3.0 is 900px, and
     * 900/3.0 gives 300. The other-login-way text size stays in pixels because gettextView sets it
     * in COMPLEX_UNIT_PX.
     */
    public ShanYanUIConfig getDialogUiConfig(final Context context, final boolean hasBackBtn) {
        final Resources resources = context.getResources();
        final DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        // 弹窗宽度
        int dialogWidth = (int)(resources.getDimensionPixelSize(ResourceMan.getDimenId(context, "sq_h5_sdk_dialog_width"))/displayMetrics.density);
        // 弹窗高度
        int dialogHeight = hasOtherLoginWay
                ? (int)(resources.getDimensionPixelSize(ResourceMan.getDimenId(context, "sq_h5_sdk_dialog_max_height"))/displayMetrics.density)
                : (int)(resources.getDimensionPixelSize(ResourceMan.getDimenId(context, "sq_h5_sdk_dialog_height"))/displayMetrics.density);
        // 背景
        Drawable background = getDrawable(context, "sq_h5_sdk_dialog_default_bg");
        // logo y 偏移量
        int logoY = (int)(resources.getDimensionPixelSize(ResourceMan.getDimenId(context, "sq_h5_sdk_dialog_logo_visible_padding_top"))/displayMetrics.density);
        // logo
        Drawable logo = getDrawable(context, "sq_h5_sdk_default_logo");
        // logo 宽高
        int logoWidth = (int)(resources.getDimensionPixelSize(ResourceMan.getDimenId(context, "sq_h5_sdk_dialog_logo_width"))/displayMetrics.density);
        int logoHeight = (int)(resources.getDimensionPixelSize(ResourceMan.getDimenId(context, "sq_h5_sdk_dialog_logo_height"))/displayMetrics.density);
        // 手机号码颜色
        int phoneNumberColor = resources.getColor(ResourceMan.getColorId(context, "sq_h5_sdk_one_key_phone_text_color"));
        // 手机号码字号
        int numberSize = (int)(resources.getDimensionPixelSize(ResourceMan.getDimenId(context, "sq_h5_sdk_one_key_phone_text_size"))/displayMetrics.scaledDensity);
        // slogan 颜色
        int sloganColor = resources.getColor(ResourceMan.getColorId(context,  "sq_h5_sdk_one_key_slogan_text_color"));
        // slogan 字号
        int sloganSize = (int)(resources.getDimensionPixelSize(ResourceMan.getDimenId(context, "sq_h5_sdk_one_key_slogan_text_size"))/displayMetrics.scaledDensity);
        // 一键登录 按钮文本
        String loginBtnText = resources.getString(ResourceMan.getStringId(context,"sq_h5_sdk_one_key_login_btn_text"));
        // 一键登录 按钮宽度
        int loginBtnWidth = (int)(resources.getDimensionPixelSize(ResourceMan.getDimenId(context, "sq_h5_sdk_one_key_login_btn_width"))/displayMetrics.density);
        // 一键登录 按钮高度
        int loginBtnHeight = (int)(resources.getDimensionPixelSize(ResourceMan.getDimenId(context, "sq_h5_sdk_long_btn_height"))/displayMetrics.density);
        // 一键登录 按钮文本字号
        int loginBtnTextSize = (int)(resources.getDimensionPixelSize(ResourceMan.getDimenId(context, "sq_h5_sdk_long_btn_text_size"))/displayMetrics.scaledDensity);
        // The login button's text colour and background are read directly, with no unit
        // conversion.
        int loginBtnTextColor = resources.getColor(ResourceMan.getColorId(context, "sq_h5_sdk_long_btn_text_color"));
        Drawable loginBtnBgImg = getDrawable(context, "sq_h5_sdk_long_btn_bg");
        // 其他登录方式 文本
        String otherLoginWayText = resources.getString(ResourceMan.getStringId(context, "sq_h5_sdk_one_key_other_login_way_btn_text"));
        // 其他登录方式 文本大小
        int otherLoginWayTextSize = resources.getDimensionPixelSize(ResourceMan.getDimenId(context, "sq_h5_sdk_one_key_other_login_way_text_size"));
        // 其他登录方式 文本颜色
        int otherLoginWayTextColor = resources.getColor(ResourceMan.getColorId(context, "sq_h5_sdk_one_key_other_login_wey_btn_text_color"));
        // 协议一文本
        String userAgreement = resources.getString(ResourceMan.getStringId(context, "sq_h5_sdk_user_agreement"));
        // 协议二文本
        String privateAgreement = resources.getString(ResourceMan.getStringId(context, "sq_h5_sdk_private_agreement"));
        // Used for either agreement when its own URL is empty; tpltype is "1" when the logo is
        // shown and "3" otherwise.
        String defAgreementUrl = "https://agreement.example/sdk_agreement.html?from=sdk&closeflag=0&tpltype=" + (isShowLogo ? "1" : "3");
        // 协议文本大小
        int userAgreementTextSize = resources.getDimensionPixelSize(ResourceMan.getDimenId(context, "sq_h5_sdk_agreement_text_size"));
        // 协议文本颜色
        int agreementColor = resources.getColor(ResourceMan.getColorId(context, "sq_h5_sdk_agreement_text_color"));
        // 协议文本高亮颜色
        int agreementHighLightColor = resources.getColor(ResourceMan.getColorId(context, "sq_h5_sdk_agreement_text_highlight_color"));
        // checkbox 大小
        int checkBoxWH = (int)(resources.getDimensionPixelSize(ResourceMan.getDimenId(context, "sq_h5_sdk_agreement_checkbox_size"))/displayMetrics.density);
        // 协议文本前后的语句
        String[] agreementText = resources.getStringArray(ResourceMan.getArrayId(context, "sq_h5_sdk_one_key_user_agreement_fotmat"));
        // 同意协议后提示文本
        String agreeAgreementText = resources.getString(ResourceMan.getStringId(context, "sq_h5_sdk_agree_agreement_tips"));
        // checkbox 未选中图片
        Drawable checkboxUnChecked = getDrawable(context, "sq_h5_sdk_agreenemt_checkbox_unchecked");
        // checkbox 选中图片
        Drawable checkboxChecked = getDrawable(context, "sq_h5_sdk_agreenemt_checkbox_checked");

        context.getApplicationInfo().loadLabel(context.getPackageManager());

        // Y offsets 83, 120, 158 and 244 and X offset 31 are fixed numbers, not resources, so
        // moving the 203dp other-login text or the 290dp WeChat block needs these kept in step.
        // The agreement string array must have at least three entries, or setPrivacyText throws.
        ShanYanUIConfig.Builder builder = new ShanYanUIConfig.Builder()
                .setBackPressedAvailable(false)                         //禁用授权页返回键
                .setAuthBGImgPath(background)                           //设置背景图片
                .setDialogTheme(true, dialogWidth, dialogHeight, 0, 0, false)   //弹窗样式
                .setLogoImgPath(logo)                                   //设置logo图片
                .setLogoWidth(logoWidth)                                //设置logo宽度
                .setLogoHeight(logoHeight)                              //设置logo高度
                .setLogoOffsetY(logoY)                               //设置logo控件 Y偏移
                .setLogoHidden(!isShowLogo)                                     //设置logo控件隐藏状态
                .setAuthNavHidden(true)                                 //隐藏授权页导航栏+titlebar
                .setNumberColor(phoneNumberColor)                       //设置手机号码字体颜色
                .setNumFieldOffsetY(83)                 //设置号码栏 Y偏移
                .setNumberSize(numberSize)                              //设置手机号码字体大小
                .setNumberBold(false)                                   //设置手机号码字体是否加粗
                .setSloganTextBold(false)                               //设置slogan 是否加粗
                .setSloganTextColor(sloganColor)                        //设置slogan字体颜色
                .setSloganTextSize(sloganSize)                         //设置slogan字体大小
                .setSloganOffsetY(120)                      //设置slogan Y偏移
                .setSloganHidden(false)                                 //设置slogan控件隐藏状态
                //登录按钮属性
                .setLogBtnText(loginBtnText)                            //设置登录按钮文字
                .setLogBtnTextColor(loginBtnTextColor)                           //设置登录按钮字体颜色
                .setLogBtnImgPath(loginBtnBgImg)       //设置登录按钮背景图片
                .setLogBtnOffsetY(158)  //设置登录按钮 Y偏移
                .setLogBtnTextSize(loginBtnTextSize)                             //设置登录按钮字体大小
                .setLogBtnWidth(loginBtnWidth)                         //设置登录按钮宽度
                .setLogBtnHeight(loginBtnHeight)
                // 自定义 其他登录方式
                .addCustomView(gettextView(context, otherLoginWayText, otherLoginWayTextColor, otherLoginWayTextSize), true, false, new ShanYanCustomInterface() {
                    @Override
                    public void onClick(Context context, View view) {
                        // Forwards to onOtherLoginWay without touching isHandleLoginCallBack and
                        // without closing the auth page, so it may fire any number of times.
                        if (mThirdLoginCallBacK != null) {
                            mThirdLoginCallBacK.onOtherLoginWay();
                        }
                    }
                })
                .setAppPrivacyOne(userAgreement, TextUtils.isEmpty(userAgreementUrl) ? defAgreementUrl : userAgreementUrl)    //设置第一个协议
                .setAppPrivacyTwo(privateAgreement, TextUtils.isEmpty(privateAgreementUrl) ? defAgreementUrl : privateAgreementUrl)  //设置第二个协议
                .setAppPrivacyColor(agreementColor, agreementHighLightColor)
                .setPrivacyOffsetY(244)                          //设置隐私条款 Y偏移
                .setUncheckedImgPath(checkboxUnChecked)    //设置checkbox 未被勾选时的图片
                .setCheckedImgPath(checkboxChecked)   //设置checkbox 被勾选时的图片
                .setPrivacySmhHidden(false)
                .setPrivacyTextSize((int)(userAgreementTextSize / context.getResources().getDisplayMetrics().scaledDensity))          //设置隐私条款协议字号
                .setPrivacyOffsetGravityLeft(true)                      //设置协议文案居左对齐
                .setPrivacyOffsetX(31)                                  //设置协议文案x偏移
                .setPrivacyGravityHorizontalCenter(true)                //设置协议文案x轴居中显示
                .setOperatorPrivacyAtLast(true)                         //设置隐私条款运营商协议名称在末尾显示
                .setPrivacyNameUnderline(false)                         //设置协议名称不显示下划线
                .setPrivacyText(agreementText[0], agreementText[1], agreementText[2], "", "")
                .setPrivacyState(false)                                 //设置隐私条款checkbox初次默认状态
                .setCheckBoxHidden(false)                               //设置checkbox不隐藏
                .setCheckBoxWH(checkBoxWH, checkBoxWH)                           //设置sdk自带的隐私条款checkBox大小
                .setCheckBoxMargin(0, 0, 1, 0)                    //设置sdk自带的隐私条款checkBox的margin值
                .setcheckBoxOffsetXY(0, 4)
                .setPrivacyCustomToastText(agreeAgreementText);                  // 设置未勾选协议时的提示句子
        // 返回按钮
        if (hasBackBtn) {
            ImageButton back = new ImageButton(context);
            // Size and margins stay in pixels because RelativeLayout.LayoutParams takes pixels.
            int backSize = resources.getDimensionPixelSize(ResourceMan.getDimenId(context, "sq_h5_sdk_back_btn_size"));
            RelativeLayout.LayoutParams backBtnParams = new RelativeLayout.LayoutParams(backSize, backSize);
            backBtnParams.leftMargin = resources.getDimensionPixelSize(ResourceMan.getDimenId(context, "sq_h5_sdk_toolbar_margin_left"));
            backBtnParams.topMargin = resources.getDimensionPixelSize(ResourceMan.getDimenId(context, "sq_h5_sdk_toolbar_margin_top"));

            back.setLayoutParams(backBtnParams);
            back.setBackgroundResource(ResourceMan.getDrawableId(context, "sq_h5_sdk_back_icon"));
            builder.addCustomView(back, true, false, new ShanYanCustomInterface() {
                @Override
                public void onClick(Context context, View view) {
                    wlog("shanyan back button click!");
                    // Reports the back tap as a cancel with CODE_LOGIN_CANCEL and marks the login
                    // handled, so a later library result for the same login is dropped. Unlike the
                    // WeChat handler, it does not call finishAuthActivity.
                    if (mThirdLoginCallBacK != null && !isHandleLoginCallBack) {
                        isHandleLoginCallBack = true;
                        mThirdLoginCallBacK.onLoginFailure(CODE_LOGIN_CANCEL, "取消登录");
                    }
                }
            });
        }
        // 微信登录
        if (hasOtherLoginWay) {
            // The inflated layout must contain a view with id wechat_login, or findViewById
            // returns null and the listener call throws.
            View otherLoginWayView = LayoutInflater.from(context)
                    .inflate(ResourceMan.getLayoutId(context, "sq_h5_sdk_layout_other_login_way"), null);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // The 290dp top margin places this block below the 203dp other-login text.
            params.topMargin = dp2px(context, 290);
            otherLoginWayView.setLayoutParams(params);
            otherLoginWayView.findViewById(ResourceMan.getResourceId(context, "wechat_login"))
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            wlog("shanyan wechat button click!");
                            if (mThirdLoginCallBacK != null) {
                                mThirdLoginCallBacK.onWechatLoginWay();
                            }
                            // The callback runs first, then the auth page is closed.
                            OneKeyLoginManager.getInstance().finishAuthActivity();
                        }
                    });
            builder.addCustomView(otherLoginWayView, false, false, null);
        }
        return builder.build();
    }

    /**
     * Builds the other-login-way label with its size in raw pixels, 4dp padding on all sides,
     * centred horizontally and pinned 203dp from the top.
     */
    private TextView gettextView(Context context, String text, int textColor, int textSize) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(textColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        int padding = dp2px(context, 4);
        textView.setPadding(padding, padding, padding, padding);
        RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        textLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        textLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        textLayoutParams.topMargin = dp2px(context, 203);
        textView.setLayoutParams(textLayoutParams);
        return textView;
    }

    /**
     * dp 2 px
     */
    private static int dp2px(Context context, int dpVal) {
        // Delegates to ScreenUtils.dip2px, which scales dp by the context's display metrics.
        return ScreenUtils.dip2px(context, dpVal);
    }

    public void wlog(String msg) {
        Logger.printLog(TAG, msg);
    }

    public Drawable getDrawable(Context context, String name) {
        // Returns null for a null context or an empty name, before any resource lookup.
        if (context == null || TextUtils.isEmpty(name)) {
            return null;
        }
        // Uses the theme-less Resources.getDrawable with the id that ResourceMan resolves from the
        // name.
        return context.getResources().getDrawable(ResourceMan.getDrawableId(context, name));
    }
    
    public void login(final Context context, final boolean hasBackBtn) {

        // Logged before the check, so the log shows why an unsupported login stopped.
        wlog("shanyan login start! isSupport："+isSupport());
        if (!isSupport()) {
            // Sends onLoginUnsupported and returns without opening the page and without resetting
            // the guard.
            if (mThirdLoginCallBacK != null) {
                mThirdLoginCallBacK.onLoginUnsupported();
            }
            return;
        }

        // Rebuilds the page config on every login, so changes made since init to the flags or URLs
        // take effect here.
        initAuthView(context, hasBackBtn);
        // Must be reset before the page opens, or results from the previous login would block this
        // one.
        isHandleLoginCallBack = false;
        if (mThirdLoginCallBacK != null) {
            mThirdLoginCallBacK.onShowLoginStart();
        }
        //拉起授权页面，通过监听listener的返回值来判断是否拉起成功,拉起成功后,授权页可回调OneKeyLoginListener监听点击事件
        OneKeyLoginManager.getInstance().openLoginAuth(true, new OpenLoginAuthListener() {

            @Override
            public void getOpenLoginAuthStatus(int code, String msg) {
                // Code 1000 means the page opened; onShowLoginSuccess is not guarded, so it still
                // fires after an earlier guarded result.
                if (code == CODE_LOGIN_SUCCESS) {
                    wlog("成功拉起授权页");
                    if (mThirdLoginCallBacK != null) {
                        mThirdLoginCallBacK.onShowLoginSuccess();
                    }
                } else {
                    wlog(String.format("拉起授权页失败：code: %s,msg: %s", code, msg));
                    if (mThirdLoginCallBacK != null && !isHandleLoginCallBack) {
                        isHandleLoginCallBack = true;
                        mThirdLoginCallBacK.onShowLoginFailure(code, msg);
                    }
                }
            }
        }, new OneKeyLoginListener() {
            @Override
            public void getOneKeyLoginStatus(int code, String s) {
                // The same code 1000 here means the one-key login succeeded. The token is read
                // from the JSON string's "token" field and becomes "" when that field is absent.
                if (code == CODE_LOGIN_SUCCESS) {
                    wlog("成功一键登录,需解析token");
                    try {
                        JSONObject jb = new JSONObject(s);
                        String token = jb.optString("token", "");
                        if (mThirdLoginCallBacK != null && !isHandleLoginCallBack) {
                            isHandleLoginCallBack = true;
                            mThirdLoginCallBacK.onLoginSuccess(token);
                        }
                    } catch (Exception e) {
                        // A malformed result is only printed: no callback fires and the guard
                        // stays false.
                        e.printStackTrace();
                    }
                } else if (code == CODE_LOGIN_CANCEL) {
                    // The library's cancel code is only logged here; the custom back button
                    // reports the cancel itself.
                    wlog("点击返回键，取消登录");
                } else {
                    wlog(String.format("拉起授权页失败：code: %s,msg: %s", code, s));
                    // Any other code goes to onLoginFailure with the raw message, unless a result
                    // has already been handled.
                    if (mThirdLoginCallBacK != null && !isHandleLoginCallBack) {
                        isHandleLoginCallBack = true;
                        mThirdLoginCallBacK.onLoginFailure(code, s);
                    }
                }
            }
        });
    }

    /**
     * Returns the current listener, or null if none has been set.
     */
    public ThirdLoginCallBack getThirdLoginCallBacK() {
        return mThirdLoginCallBacK;
    }

    /**
     * Replaces any earlier listener, and a null clears it. Callbacks already given to the library
     * read this field when they fire, so they reach the new listener.
     */
    public void setThirdLoginCallBacK(ThirdLoginCallBack thirdLoginCallBacK) {
        mThirdLoginCallBacK = thirdLoginCallBacK;
    }

    /** 发送点击事件 */
    public void clickEvent(Context activity, final String eventName, HashMap params) {
        // A null map sends nothing. Otherwise the caller's map is changed in place: id, event,
        // ext3 and ext4 are set, and ext4 carries eventName, overwriting any earlier values under
        // those keys.
        Logger.printDebugLog(TAG, "login clickEvent, eventName:" + eventName);
        if (params == null) {
            return;
        }
        params.put("id", "1");
        params.put("event", "click");
        params.put("ext3", "");
        params.put("ext4", eventName);
        // The request is asynchronous, and both its success and its error are only written to the
        // debug log.
        DoRequestUtils.doRequest(activity, new DataCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject paramObject) {
                Logger.printDebugLog(TAG, "login event report success! eventName:" + eventName);
            }

            @Override
            public void callbackError(String paramString) {
                Logger.printDebugLog(TAG, "login event report fail! eventName:" + eventName + ",error:" + paramString);
            }
        }, new RequestModel(URL_THIRDLOGIN_EVENT, activity, params, false));
    }
    
    
}
