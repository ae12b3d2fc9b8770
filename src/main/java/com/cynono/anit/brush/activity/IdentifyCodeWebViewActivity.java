/*
 * Shows an anti-abuse verification H5 page in a full-screen WebView and returns its result to the
 * game. onCreate sets up the window, reads a force-show flag and two game IDs from the intent
 * extras, builds the views, then loads the page with those IDs as query parameters. A progress
 * dialog covers the page until loading reaches 80 percent. When the page reports a result through
 * IdentifyJsApi, the activity finishes, clears the AntiBrushManager processing flag and passes the
 * result to the manager's identify callback.
 */
package com.cynono.anit.brush.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.gamesdk.baselibs.network.SDKProgressDialog;
import com.gamesdk.baselibs.utils.AndroidBug5497Workaround;
import com.gamesdk.baselibs.utils.CommonUtils;
import com.gamesdk.baselibs.utils.Logger;
import com.gamesdk.baselibs.utils.ResourceMan;
import com.gamesdk.baselibs.utils.ScreenUtils;
import com.cynono.anit.brush.manager.AntiBrushManager;
import com.cynono.anit.brush.webview.IdentifyJsApi;
import com.cynono.anit.brush.webview.IdentifyWebView;

/**
 * @Description 渠道防刷验证码页
 */
public class IdentifyCodeWebViewActivity extends Activity {

    private static final String TAG = IdentifyCodeWebViewActivity.class.getSimpleName();
    // 腾讯渠道防刷验证码H5页地址
    private static final String TX_IDENTIFY_CODE_URL = "https://h5.game.example/sdkpage/verify.html";
    // 防刷验证页是否强制展示
    public static final String IS_H5_FORCE_SHOW_KEY = "isForceShow";
    /**
     * Set only from intent extras; stays false when the activity starts without extras, so back
     * navigation is then allowed.
     */
    private boolean isForceShow = false;
    // H5游戏ID
    public static final String URL_PARAM_GAME_ID = "game_id";
    private String gameId;
    // 原渠道ID
    public static final String URL_PARAM_C_GAME_ID = "c_game_id";
    private String cGameId;
    // app类型，4 为Android 原包。
    public static final String URL_PARAM_APP_STYLE = "appstyle";
    private static final String URL_PARAM_APP_STYLE_ANDROID_ORIGINAL = "4";

    // H5腾讯防刷进度提示UI
    private SDKProgressDialog sdkProgressDialog;
    // 用于播放H5腾讯防刷验证码加载Web页
    private IdentifyWebView webView;

    /**
     * H5加载进度达到此值时关闭进度对话框
     */
    private static final int H5_PROGRESS_EIGHTY_PERCENT = 80;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.i(TAG, "onCreate()");

        initWindow();
        super.onCreate(savedInstanceState);

        // Order matters: initData must fill gameId and cGameId before loadTencentIdentifyUrl
        // builds the query, and initView must assign webView before the page is loaded into it.
        initData();
        initView();
        loadTencentIdentifyUrl();
    }

    /**
     * 针对刘海屏的初始化
     */
    private void initWindow() {
        // 全屏显示
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // The layout extends under the status bar, which is why inflateNavBar later adds a
            // spacer in portrait.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
        // 适配刘海屏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            //允许窗口向刘海区内延伸
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(params);
        }
    }

    /**
     * 数据初始化
     */
    private void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            isForceShow = bundle.getBoolean(IS_H5_FORCE_SHOW_KEY, false);
            gameId = bundle.getString(URL_PARAM_GAME_ID);
            cGameId = bundle.getString(URL_PARAM_C_GAME_ID);
        }
    }

    /**
     * 视图初始化
     */
    private void initView() {
        // initRootView must set the content view before initWebView looks up the WebView, and
        // inflateNavBar returns early if that lookup gave null.
        initRootView();
        initWebView();
        inflateNavBar();
        initProgressDialog();
    }

    /**
     * 根视图初始化
     */
    private void initRootView() {
        setContentView(ResourceMan.getLayoutId(this, "sq_h5_sdk_activity_identify_code_web_view"));
        AndroidBug5497Workaround.assistActivity(this);
        // Pins the font scale to 1 so the user's system font size does not resize this screen's
        // text.
        getResources().getConfiguration().fontScale = 1;
        getResources().updateConfiguration(null, null);
    }

    /**
     * WebView初始化
     */
    private void initWebView() {
        webView = findViewById(ResourceMan.getResourceId(this, "web_view_identify_code"));
        webView.setBackgroundColor(0);
        // 防刷验证接口响应回调
        webView.setJavascriptInterface(new IdentifyJsApi((result) -> {
            // Finishes before resetting the manager's flag and forwarding the result, so the page
            // is already closing when the game receives it.
            Logger.i("防刷流程处理完毕");
            finish();
            // 重置为false
            AntiBrushManager.getInstance().setAntiBrushProcessing(false);
            // 将验证码的验证结果回调给游戏
            AntiBrushManager.getInstance().getIdentifyCallback().getIdentifyResult(result);
        }));
        // 防刷验证页的加载进度
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int pro) {
                // 加载进度达到H5_PROGRESS_EIGHTY_PERCENT时关闭进度对话框
                if (sdkProgressDialog != null && pro >= H5_PROGRESS_EIGHTY_PERCENT) {
                    sdkProgressDialog.dismiss();
                }
            }
        });
    }

    /**
     * 进度对话框UI初始化
     */
    private void initProgressDialog() {
        sdkProgressDialog = new SDKProgressDialog(this);
        sdkProgressDialog.setCancelable(true);
        sdkProgressDialog.show();
    }

    /**
     * 导航栏UI初始化
     */
    private void inflateNavBar() {
        if (webView == null) {
            return;
        }
        //竖屏状态，要导入虚拟状态栏高度
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            try {
                View view = new View(IdentifyCodeWebViewActivity.this);
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.getStatusHeight(this)));
                view.setBackgroundColor(Color.BLACK);
                int viewId = 1;
                // Before API 17 generateViewId is not available, so the fixed id 1 is used.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    viewId = View.generateViewId();
                }
                view.setId(viewId);
                RelativeLayout parent = (RelativeLayout) webView.getParent();
                parent.addView(view);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) webView.getLayoutParams();
                lp.addRule(RelativeLayout.BELOW, viewId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 加载腾讯防刷验证码H5页面
     */
    public void loadTencentIdentifyUrl() {
        // With gameId "10" and cGameId "20" this yields the base URL plus
        // ?game_id=10&c_game_id=20&appstyle=4; the builder URL-encodes each value.
        Uri.Builder builder = Uri.parse(TX_IDENTIFY_CODE_URL).buildUpon();
        builder.appendQueryParameter(URL_PARAM_GAME_ID, gameId);
        builder.appendQueryParameter(URL_PARAM_C_GAME_ID, cGameId);
        builder.appendQueryParameter(URL_PARAM_APP_STYLE, URL_PARAM_APP_STYLE_ANDROID_ORIGINAL);
        String tencentIdentifyCodeUrl = builder.toString();
        Logger.i(TAG, "loadTencentIdentifyUrl()，加载验证码H5页：" + tencentIdentifyCodeUrl);
        webView.loadUrl(tencentIdentifyCodeUrl);
    }

    @Override
    public void onBackPressed() {
        // In force-show mode the back key never leaves the page; it only shows a hint toast.
        if (isForceShow) {
            CommonUtils.showToast(this, getString(ResourceMan.getStringId(this, "sq_h5_sdk_anti_brush_finish_identify_hint")));
            return;
        }
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            close();
        }
    }

    public void close() {
        if (sdkProgressDialog != null) {
            sdkProgressDialog.dismiss();
        }
        // Below API 21 the WebView is not destroyed and only the activity finishes.
        if (webView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.clearHistory();
            webView.stopLoading();
            webView.destroy();
        }
        finish();
    }
}
