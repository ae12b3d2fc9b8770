/*
 * JsApi exposes native operations to the page in a DWebView. The page can call each
 * @JavascriptInterface method directly, or use the single sdkCall entry, which takes a method name
 * and a JSON argument. sdkCall checks the name against supportMethods, dispatches to the matching
 * handler, and returns that handler's string, or "" for handlers that return nothing. All handlers
 * share the Activity and DWebView passed to the constructor. The Activity is finished, or used for
 * toasts, the clipboard and permission prompts; the WebView is cleared, reloaded or called back.
 * Step counts return asynchronously through the JS handler sdkGetStepsCallback, not as a return
 * value.
 */
package com.game.usdk.weidget.webview;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.game.usdk.GameUSDK;
import com.game.usdk.plugin.share.ShareCore;
import com.game.usdk.xutils.ImageDownLoader;
import com.game.usdk.xutils.tools.log.LoggerU;
import com.game.usdk.xutils.tools.utils.CommonUtils;
import com.game.usdk.xutils.tools.utils.ImageDownLoaderFinishUtils;
import com.galrotor.base.permissions.OnPermissionRequestListener;
import com.galrotor.base.permissions.PermissionResult;
import com.galrotor.component.sqpermissions.SQPermissions;
import com.galrotor.component.steps.OnStepsCallback;
import com.galrotor.component.steps.StepsInfo;
import com.galrotor.component.steps.StepsManager;

import org.json.JSONException;
import org.json.JSONObject;

import wendu.dsbridge.DWebView;

/**
 * JS native 交互的类
 */
public class JsApi{
    public static final String TAG = "JsApi";

    /**
     * Names that sdkCall accepts. sdkShare is not listed, so it can only be reached as a direct
     * bridge method. The constants are compile-time string literals, so using them before their
     * declarations is valid.
     */
    public String[] supportMethods = {METHOD_SDKCLOSEBOX,METHOD_SDKTOAST,METHOD_SDKCOPY,METHOD_SDKOPENAPP,METHOD_SDKCLEARWEB,METHOD_SDKRELOAD,METHOD_SDKLOGSETTING
            ,METHOD_SDKSAVEIMAGE,METHOD_SDKCONFIG,METHOD_SDKGETSTEPS,METHOD_SDKFEATURESUPPORTED,METHOD_SDKPERFORMFEATURE};

    private static final String METHOD_SDKCLOSEBOX = "sdkCloseBox";
    private static final String METHOD_SDKTOAST = "sdkToast";
    private static final String METHOD_SDKCOPY = "sdkCopy";
    private static final String METHOD_SDKOPENAPP = "sdkOpenApp";
    private static final String METHOD_SDKCLEARWEB = "sdkClearWeb";
    private static final String METHOD_SDKRELOAD = "sdkReload";
    private static final String METHOD_SDKLOGSETTING = "sdkLogSetting";
    private static final String METHOD_SDKSAVEIMAGE = "sdkSaveImage";
    private static final String METHOD_SDKCONFIG = "sdkConfig";
    private static final String METHOD_SDKGETSTEPS = "sdkGetSteps";

    private static final String METHOD_SDKFEATURESUPPORTED = "sdkFeatureSupported";
    private static final String METHOD_SDKPERFORMFEATURE = "sdkPerformFeature";

    /**
     * The Activity that toasts are shown on and that owns clipboard and permission requests;
     * several handlers skip their work when it is null.
     */
    private Activity mActivity;
    private DWebView mWebView;

    public JsApi(Activity mActivity,DWebView webView){
        this.mActivity = mActivity;
        this.mWebView = webView;
    }

    /**
     * Unknown names and void handlers both yield "", so the caller cannot tell them apart by
     * return value. For example, "sdkFeatureSupported" with {"type":2} returns "true" or "false",
     * while "sdkToast" always returns "".
     */
    public String sdkCall(String method, JSONObject param) {
        // supportMethod compares with exact, case-sensitive equals, so "SDKTOAST" is rejected here
        // even though the branches below compare ignoring case.
        if(!supportMethod(method)){
            return "";
        }

        if(method.equalsIgnoreCase(METHOD_SDKCLOSEBOX)){
            sdkCloseBox(param);
        }else if(method.equalsIgnoreCase(METHOD_SDKTOAST)){
            sdkToast(param);
        }else if(method.equalsIgnoreCase(METHOD_SDKCOPY)){
            sdkCopy(param);
        }else if(method.equalsIgnoreCase(METHOD_SDKOPENAPP)){
            sdkOpenApp(param);
        }else if(method.equalsIgnoreCase(METHOD_SDKCLEARWEB)){
            sdkClearWeb(param);
        }else if(method.equalsIgnoreCase(METHOD_SDKRELOAD)){
            sdkReload(param);
        }else if(method.equalsIgnoreCase(METHOD_SDKLOGSETTING)){
            sdkLogSetting(param);
        }else if(method.equalsIgnoreCase(METHOD_SDKSAVEIMAGE)){
            return sdkSaveImage(param);
        }else if(method.equalsIgnoreCase(METHOD_SDKCONFIG)){
            return sdkConfig(param);
        }else if(method.equalsIgnoreCase(METHOD_SDKGETSTEPS)){
            sdkGetSteps(param);
        }else if(method.equalsIgnoreCase(METHOD_SDKFEATURESUPPORTED)){
            return sdkFeatureSupported(param);
        }else if(method.equalsIgnoreCase(METHOD_SDKPERFORMFEATURE)){
            sdkPerformFeature(param);
        }

        return "";
    }

    /**
     * Scans the whole array without stopping at the first match; the result is true if any entry
     * equals the name, and false for a null name.
     */
    private boolean supportMethod(String method) {
        boolean support = false;
        for (String sm : supportMethods) {
            if(sm.equals(method)){
                support = true;
            }
        }

        return support;
    }

    /***
     * 关闭内嵌浏览器
     */
    @JavascriptInterface
    public void sdkCloseBox(JSONObject params) {
        LoggerU.i("----js call native function:"+METHOD_SDKCLOSEBOX);
        // Finishing the Activity closes the embedded browser screen; with no Activity nothing
        // happens.
        if (mActivity != null) {
            mActivity.finish();
        }
    }

    /**
     * 在native中弹出Toast内容
     */
    @JavascriptInterface
    public void sdkToast(JSONObject params) {
        LoggerU.i("----js call native function:"+METHOD_SDKTOAST);
        try {
            // optString gives "" for a missing key, which the isEmpty check drops, so no blank
            // toast appears; a null params throws here and is caught below.
            final String toastInfo = params.optString("msg");
            if (!TextUtils.isEmpty(toastInfo)) {
                // Toasts must be shown from the UI thread, so the call is posted there.
                mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        CommonUtils.showToast(mActivity,"" + toastInfo);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 复制内容到粘贴板
     */
    @JavascriptInterface
    public void sdkCopy(JSONObject params) {
        LoggerU.i("----js call native function:"+METHOD_SDKCOPY);
        try {
            String text = params.optString("msg");
            // Both a missing Activity and an empty or absent "msg" end the call before the
            // clipboard is touched.
            if (mActivity == null || TextUtils.isEmpty(text)) {
                return;
            }

            ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                // Whitespace is trimmed only when storing; the emptiness check above looked at the
                // untrimmed string.
                clipboard.setText(text.trim());
                mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        CommonUtils.showToast(mActivity,"已复制到剪贴板");
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /***
     * Js请求打开第三方App
     */
    @JavascriptInterface
    public void sdkOpenApp(JSONObject params) {
        if (params == null) {
            return;
        }

        try {
            LoggerU.i("----js call native function:"+METHOD_SDKOPENAPP+":"+params.toString());
            String app = params.optString("app");
            LoggerU.i("sdkOpenApp :" + app);
            // Uses the SDK's global context instead of mActivity, so this works without an
            // Activity; app is "" when the key is missing.
            CommonUtils.openApp(GameUSDK.getInstance().getContext(),app);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***
     * 清空缓存
     */
    @JavascriptInterface
    public void sdkClearWeb(JSONObject params) {
        if (params == null) {
            return;
        }
        try {
            LoggerU.i("----js call native function:"+METHOD_SDKCLEARWEB+":"+params.toString());
            if (mWebView != null) {
                LoggerU.i("start clear web cache!");
                // Passing true also removes disk-cached files, not only the in-memory cache.
                mWebView.clearCache(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***
     * 重新加载页面
     */
    @JavascriptInterface
    public void sdkReload(JSONObject params) {
        if (params == null) {
            return;
        }
        try {
            LoggerU.i("----js call native function:"+METHOD_SDKRELOAD+":"+params.toString());
            if (mWebView != null) {
                LoggerU.i("start sdkReload web !");
                // Any load in progress is stopped before the current page is reloaded.
                mWebView.stopLoading();
                mWebView.reload();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void sdkLogSetting(JSONObject params) {
        if (params == null) {
            return;
        }

        LoggerU.i("----js call native function:"+METHOD_SDKLOGSETTING+":"+params.toString());
        try {
            // optInt returns 0 for a missing or non-numeric value, so {} turns debug off at level
            // 0, while {"open":1,"level":3} turns debug on at level 3.
            int openOption = params.optInt("open");
            int levelOption = params.optInt("level");

            LoggerU.i("sdkLogSetting =>  openOption:" + openOption + ",levelOption:" + levelOption);

            LoggerU.setDebug(openOption == 1);
            LoggerU.setDebugLevel(levelOption);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存图片
     */
    @JavascriptInterface
    public String sdkSaveImage(JSONObject params) {
        try {
            LoggerU.i("----js call native function:"+METHOD_SDKSAVEIMAGE+":"+params.toString());
            String url = params.optString("url");
            // The download is not awaited: the method returns "" once downloadImage returns.
            // Whenever onImageLoaded fires, it passes the URL and true to
            // ImageDownLoaderFinishUtils.finish. A null params throws at the log line and is
            // caught.
            ImageDownLoader.getInstance(GameUSDK.getInstance().getContext()).downloadImage(url, new ImageDownLoader.OnImageLoaderListener() {
                @Override
                public void onImageLoaded(Bitmap bitmap, String url) {
                    ImageDownLoaderFinishUtils.finish(GameUSDK.getInstance().getContext(), url, true);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 模板分享
     */
    @JavascriptInterface
    public String sdkShare(JSONObject params) {
        // This message is returned only when params is null; every other path returns "".
        String shareConfig = "share json config is null! ";

        try {
            if (params == null) {
                return shareConfig;
            }
            LoggerU.i("----js call native function:"+"sdkShare"+":"+params.toString());

            // The whole params object, serialised, is the share configuration handed to ShareCore.
            shareConfig = params.toString();

            if(mActivity!=null){
                ShareCore.instance().shareFromJS(mActivity,shareConfig);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * 获取sdk设置
     */
    private String sdkConfig(JSONObject params) {
        // Returns "" whatever params holds.
        return "";
    }

    /**
     * 获取步数
     */
    @JavascriptInterface
    public void sdkGetSteps(JSONObject params) {
        if(params==null){
            LoggerU.e("----js call native function:"+"sdkGetSteps"+",ERROR! json is NULL!");
            return;
        }

        LoggerU.i("----js call native function:"+METHOD_SDKGETSTEPS+":"+params);

        boolean showToast = true;
        try {
            // optBoolean returns false when "showToast" is absent, so toasts appear only when the
            // page sends showToast:true.
            showToast = params.optBoolean("showToast");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(mActivity!=null){
            // From Android 10 (API 29), reading steps needs the runtime ACTIVITY_RECOGNITION
            // permission; older versions go straight to obtainSteps.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (SQPermissions.hasPermission(mActivity, "android.permission.ACTIVITY_RECOGNITION")) {
                    obtainSteps(showToast);
                } else {
                    // showToast is reassigned above, so the anonymous listener needs this final
                    // copy.
                    final boolean finalShowToast = showToast;
                    // The listener calls obtainSteps whatever the outcome, so even a denied
                    // request still produces a callback to the page, with hasPermission taken from
                    // StepsInfo.
                    SQPermissions.requestPhysicalActivityPermission(mActivity, 0, new OnPermissionRequestListener() {
                        @Override
                        public void onPermissionRequestResult(PermissionResult result) {
                            obtainSteps(finalShowToast);
                        }
                    });
                }
            }else{
                obtainSteps(showToast);
            }
        }
    }

    /**
     * Asks StepsManager for step data and forwards it to the page's sdkGetStepsCallback handler as
     * one JSON string, for example
     * {"isSupported":true,"hasPermission":true,"steps":1200,"startupTime":…}.
     */
    private void obtainSteps(boolean showToast){
        StepsManager.getInstance().obtainSteps(mActivity, new OnStepsCallback() {
            @Override
            public void onSteps(StepsInfo step) {

                if(showToast){
                    // An unsupported device takes precedence over a missing permission, so at most
                    // one toast is shown.
                    if(!step.isSupported){
                        CommonUtils.showToast(mActivity,"当前设备不支持");
                    }else if(!step.hasPermission){
                        CommonUtils.showToast(mActivity,"请前往手机-设置中开启运动与健康权限");
                    }
                }

                try {
                    JSONObject stepJson = new JSONObject();
                    stepJson.put("isSupported",step.isSupported);
                    stepJson.put("hasPermission",step.hasPermission);
                    stepJson.put("steps",step.steps);
                    stepJson.put("startupTime",step.startupTime);
                    // The JSON is serialised and passed as the handler's only argument; a
                    // JSONException from put skips the callback entirely.
                    mWebView.callHandler("sdkGetStepsCallback",new Object[]{stepJson.toString()});
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @JavascriptInterface
    public String sdkFeatureSupported(JSONObject params) {
        if(params==null){
            LoggerU.e("----js call native function:"+"sdkFeatureSupported"+",ERROR! json is NULL!");
            return "";
        }

        LoggerU.i("----js call native function:"+METHOD_SDKFEATURESUPPORTED+":"+params);
        try {
            // getInt throws when "type" is missing or not numeric, and the method then returns ""
            // rather than "false"; otherwise the page gets "true" or "false" as text.
            int type = params.getInt("type");
            boolean supported = GameUSDK.getInstance().isFeatureSupported(type);
            return  "" + supported;
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return "";
    }

    @JavascriptInterface
    public void sdkPerformFeature(JSONObject params) {
        if(params==null){
            LoggerU.e("----js call native function:"+"sdkPerformFeature"+",ERROR! json is NULL!");
            return ;
        }

        LoggerU.i("----js call native function:"+METHOD_SDKPERFORMFEATURE+":"+params);
        try {
            // A missing or non-numeric "type" throws here, so the exception is printed and no
            // feature is performed.
            int type = params.getInt("type");
            GameUSDK.getInstance().performFeature(type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
