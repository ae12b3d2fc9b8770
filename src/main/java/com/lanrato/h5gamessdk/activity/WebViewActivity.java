/*
 * Hosts an H5 page inside a DWebView with a JavaScript bridge, configured first from Intent extras
 * and then from flags found in the URL text. onCreate builds a WebConfig, applies the window mode,
 * inflates the views, installs the clients, pushes the config onto the UI and loads the URL. Every
 * in-page navigation goes through processUrlLoading, which either reloads in place (re-running the
 * config steps), hands off to a fresh instance, or opens another app. In that last case
 * isBackClose makes onResume close the page once the user returns. On destroy, pay pages ask
 * PayManager for the payment result, and agreement pages post close events.
 */
package com.lanrato.h5gamessdk.activity;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrato.h5gamessdk.floatview.FloatViewManager;
import com.lanrato.h5gamessdk.manager.ActivityResultManager;
import com.lanrato.h5gamessdk.manager.AgreementManager;
import com.lanrato.h5gamessdk.manager.PayManager;
import com.lanrato.h5gamessdk.manager.SDKAppManager;
import com.lanrato.h5gamessdk.manager.SQEventManager;
import com.lanrato.h5gamessdk.manager.UrlManager;
import com.lanrato.h5gamessdk.model.WebConfig;
import com.lanrato.h5gamessdk.view.SQAlertDialog;
import com.lanrato.h5gamessdk.view.SQWebviewDialog;
import com.gamesdk.baselibs.network.SDKProgressDialog;
import com.gamesdk.baselibs.utils.AndroidBug5497Workaround;
import com.gamesdk.baselibs.utils.CommonUtils;
import com.gamesdk.baselibs.utils.Logger;
import com.gamesdk.baselibs.utils.ResourceMan;
import com.gamesdk.baselibs.utils.StringVerifyUtil;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import wendu.dsbridge.DWebView;

@SuppressWarnings("deprecation")
public class WebViewActivity extends Activity implements OnClickListener, IWebUrl {
	public static final String TAG = "WebViewActivity";

	// private var
	private DWebView webView;
	/**
	 * Created once in onCreate and then mutated in place by parseConfigFromURL on every in-place
	 * navigation; almost every method reads it through getWebConfig.
	 */
	private WebConfig mWebConfig;
	/**
	 * Created and shown by the CommonWebChromeClient constructor, so it is already visible before
	 * the first load; dismissed at 80% progress or in close.
	 */
	private SDKProgressDialog sdkProgressDialog;
	// public static cev: para value
	public static String configReferer = "http://game.example";
	/**
	 * When true, the next onResume closes the page, so returning from an app opened for a URL also
	 * leaves this page.
	 */
	private boolean isBackClose=false;
	/**
	 * Remembers the first pay-prefixed URL, so onDestroy can still read payData after the page has
	 * navigated elsewhere.
	 */
	private String payUrl;
	// UI var
	private TextView navTitleTv;
	private ImageView navBackImg,navCloseImg;
	private ViewGroup navLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Intent extras are read first and URL flags second, so URL flags win; for example
		// full_screen "1" in the extras with full_screen=0 in the URL gives isFullScreen false.
		mWebConfig = parseConfigFromIntent(getIntent());
		parseConfigFromURL(getWebConfig().url);
		initWindow(mWebConfig.isFullScreen);
		super.onCreate(savedInstanceState);
		// Must run before configWebView and processWebConfig, which use webView and the nav views.
		initView();
		configWebView(webView);//配置web
		processWebConfig(getWebConfig());//处理配置文件中的信息
		loadURL(getWebConfig().url);//加载地址
	}

	private void initView() {
		// The layout and view ids are looked up by name at runtime through ResourceMan rather than
		// through generated R constants.
		setContentView(ResourceMan.getLayoutId(this, SDKAppManager.getInstance().getResName("SDK_WEBVIEW_LAYOUT")));
		AndroidBug5497Workaround.assistActivity(this);
		this.webView = (DWebView) findViewById(ResourceMan.getResourceId(this,SDKAppManager.getInstance().getResName("SDK_WEBVIEW")));
		navLayout = (ViewGroup) findViewById(ResourceMan.getResourceId(this, "layout_webview_nav"));
		navTitleTv = (TextView) findViewById(ResourceMan.getResourceId(this, "text_webview_nav_title"));
		navBackImg = (ImageView) findViewById(ResourceMan.getResourceId(this, "img_webview_nav_back"));
		navCloseImg = (ImageView) findViewById(ResourceMan.getResourceId(this, "img_webview_nav_close"));
		navBackImg.setOnClickListener(this);
		navCloseImg.setOnClickListener(this);
		configIgnoreFontScale();
		webView.setBackgroundColor(0xffDCDCDC);
	}

	@TargetApi(Build.VERSION_CODES.P)
	private void initWindow(boolean fullScreen) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			View decorView = getWindow().getDecorView();
			int uiOptions = fullScreen ? 5126 : 4098;
			decorView.setSystemUiVisibility(uiOptions);
			final int _uiOptions = uiOptions;
			// 系统栏重新出现时再次隐藏
			decorView.setOnSystemUiVisibilityChangeListener(visibility -> {
				// When the system reports that the fullscreen flag was cleared (bars revealed),
				// the same options are set again, so the bars hide once more.
				if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
					decorView.setSystemUiVisibility(_uiOptions);
				}
			});
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();

			// These flags are only ever added here; only the cutout mode below is switched back
			// when fullScreen is false.
			if (fullScreen) {
				lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			}

			lp.layoutInDisplayCutoutMode = fullScreen ? WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES : WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
			getWindow().setAttributes(lp);
		}
	}

	/**
	 * Lazily creates an empty config so that callers never see null.
	 */
	public WebConfig getWebConfig() {
		if (mWebConfig == null) {
			mWebConfig = new WebConfig();
		}
		return mWebConfig;
	}

	/**
	 * A null or empty URL does nothing; the header map is always built but only passed on for pay
	 * pages.
	 */
	private void loadURL(String url) {
		if (StringVerifyUtil.isEmpty(url)) {
			return;
		}

		// 加载网址：H5页支付时，添加引用地址.
		Map<String, String> extraHeaders = new HashMap<String, String>();
		// isKitkat only chooses which spelling of the header key is put in the map.
		if (isKitkat()) {
			extraHeaders.put("Referer ", configReferer);
		} else {
			extraHeaders.put("Referer", configReferer);
		}
		Log.i("37SDK", "WebViewActivity load URL:" + getWebConfig().url);
		if (getWebConfig().isForPay) {// 网页支付时带上引用地址
			webView.loadUrl(url, extraHeaders);
		} else {
			webView.loadUrl(url);
		}
	}

	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	private void configWebView(DWebView webView) {
		// 设置JavaInterface：以便Html5的js地址进行调用android 的函数。
		webView.setJavascriptInterface(new JsApi(this, webView));

		// webview client： 1、SSL错误处理。 2、shouldOverrideUrlLoading：进行其他应用跳转支持。
		// 3、错误处理。
		webView.setWebViewClient(new WebViewClient() {
			
			@SuppressLint("NewApi")
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				Logger.e("[webview] onReceivedSslError");
				// Cancelling makes the WebView abandon the load that raised the certificate error.
				handler.cancel();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				handleWebError(errorCode, description, failingUrl);
			}

			@TargetApi(Build.VERSION_CODES.M)
			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				super.onReceivedError(view, request, error);
				// This overload only forwards on API 23 and above; older devices report errors
				// through the deprecated overload above.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					handleWebError(error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
				}
			}

			public void handleWebError(int errorCode, String description, String failingUrl) {
				Logger.e("[webview] onReceivedError, errorCode: "+errorCode+ ",description: " + description + ",url: " + failingUrl);
				if (failingUrl.startsWith("weixin://") || failingUrl.startsWith("alipays://") || failingUrl.startsWith("alipay://") || failingUrl.startsWith("mailto://") || failingUrl.startsWith("tel://") || failingUrl.startsWith("mqqopensdkapi://")) {
					try {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(failingUrl));
						startActivity(intent);
					} catch (Exception exception) {
						CommonUtils.showToast(WebViewActivity.this, "请检查相关应用是否已经安装");
						Logger.e("url不能处理，"+failingUrl );
						WebViewActivity.this.finish();
					}
				}
				// android版本大于等于6.0时，不退出当前页面
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
					return;
				}
				WebViewActivity.this.finish();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView wv, String url) {
				Logger.i("shouldOverrideUrlLoading url=" + url);
				// The result goes straight back to the WebView, where true means the WebView does
				// not load the URL itself.
				return processUrlLoading(wv, url);
			}

			@TargetApi(Build.VERSION_CODES.LOLLIPOP)
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				Logger.i("shouldOverrideUrlLoading2 be call!");
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					String url = request.getUrl().toString();
					Logger.i("shouldOverrideUrlLoading2 url=" + url);
					return processUrlLoading(view, url);
				}
				return true;
			}

		});
		// WebChromeClient：
		webView.setWebChromeClient(new CommonWebChromeClient(this));
		webView.setBackgroundColor(0x00000000);
	}

	// region :  网页加载的辅助方法：
	private boolean processUrlLoading(WebView wv, String url) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		try {
			if (url.startsWith("http:") || url.startsWith("https:")) {
				// Finishes this page and starts a new WebView through UrlManager from the SDK
				// context, which rebuilds its config from scratch. That context must be an
				// Activity; otherwise the cast throws and the outer catch toasts and finishes.
				if (url.contains("sq_new=1")) {
					isBackClose = url.contains("backclose=1");
					finish();
					UrlManager.getInstance().startWebView((Activity) SDKAppManager.getInstance().getContext(), url, "", new Bundle());
				} else if (url.contains("sq_out=1")) {
					Logger.i("[webview] has sq_out=1 , out open,url:" + url);
					isBackClose = url.contains("backclose=1");
					startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
				} else {
					// A plain link reloads in place by reusing the mutated config. isForPay stays
					// true once set, and show_nav/full_screen keep their previous values unless
					// the new URL states =1 or =0.
					getWebConfig().url = url;
					parseConfigFromURL(getWebConfig().url);
					processWebConfig(getWebConfig());
					isBackClose = false;
					loadURL(getWebConfig().url);
				}
			} else if (url.startsWith("weixin:")) {
				try {
					startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
					// The launch succeeded, so onResume will close this page once the user comes
					// back.
					isBackClose = true;
				} catch (Exception e) {
					CommonUtils.showToast(WebViewActivity.this, "请先安装微信");
					isBackClose = false;
					finish();
				}
			} else if (url.startsWith("alipays:") || url.startsWith("alipay:")) {
				try {
					startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
					isBackClose = true;
				} catch (Exception e) {
					e.printStackTrace();
					CommonUtils.showToast(WebViewActivity.this, "请先安装支付宝");
					isBackClose = false;
					finish();
				}
			} else {
				try {
					startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
					// Other schemes open externally but keep the page open on return.
					isBackClose = false;
				} catch (Exception e) {
					CommonUtils.showToast(WebViewActivity.this, "请安装相关应用 [" + Uri.parse(url).getScheme() + "]");
					Logger.e("url不能处理:" + url);
					isBackClose = false;
					finish();
				}
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			CommonUtils.showToast(this, "请检查相关应用是否已经安装");
			Logger.e("url不能处理：" + url);
			isBackClose = false;
			finish();
		}
		return false;
	}

	private void configIgnoreFontScale() {
		Resources res = getResources();
		// Changing font size is not allow
		Configuration config = res.getConfiguration();
		config.fontScale = 1.0f;
		res.updateConfiguration(null, null);
	}
	// endregion

	//region : 处理配置信息的辅助方法区域
	private WebConfig parseConfigFromIntent(Intent intent) {
		// A null Intent yields default values; a missing pagestyle extra becomes -1.
		WebConfig config = new WebConfig();
		if (intent == null) {
			return config;
		}
		config.url = intent.getStringExtra("url");
		config.navTitle = intent.getStringExtra("title");
		config.pageStyle = intent.getIntExtra("pagestyle", -1);

		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			config.isForce = bundle.getBoolean("isForce", false);
			config.isProcessWebToDialog = bundle.getBoolean("name_web_dialog", true);
			config.isSupportDialogWeb = bundle.getBoolean("name_web_dialog", false);
			// Only the exact string "1" enables these; a missing key falls back to "0".
			config.isShowNav = "1".equals(bundle.getString("show_nav", "0"));
			config.isFullScreen = "1".equals(bundle.getString("full_screen", "0"));
		}
		return config;
	}

	/**
	 * Flags are overwritten on every call except isForPay, which is sticky. Matching is by
	 * substring, and pagestyle=1 is tested first, so "pagestyle=10" also yields 1.
	 */
	private void parseConfigFromURL(String url) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		WebConfig config = getWebConfig();
		config.isForPay = config.isForPay || url.startsWith(UrlManager.getInstance().getUrlOfPay());
		// Only the first pay URL is recorded; later pay URLs do not replace it.
		if (payUrl == null && url.startsWith(UrlManager.getInstance().getUrlOfPay())) {
			payUrl = url;
		}
		config.isSupportBackClose = url.contains("backclose=1");
		config.isSupportDialogWeb = url.contains("w_dialog=1");//是否浮窗加载网页
		config.isExitConform = url.contains("support_exit_conform=1");
		config.isShowNav = config.isShowNav || url.contains("show_nav=1");
		config.isShowNav = config.isShowNav && !url.contains("show_nav=0");
		config.isFullScreen = config.isFullScreen || url.contains("full_screen=1");
		config.isFullScreen = config.isFullScreen && !url.contains("full_screen=0");
		if(url.contains("pagestyle=1")){
			config.pageStyle = 1;
		}else if(url.contains("pagestyle=0")){
			config.pageStyle = 0;
		}
		Logger.i("webConfig:" + config);
	}

	/**
	 * The dialog step runs last because it may finish the activity after the other UI changes are
	 * applied.
	 */
	private void processWebConfig(WebConfig webConfig) {
		Logger.i("==> processWebConfig(), webConfig:" + webConfig);
		configWebOrientation(webConfig.pageStyle);
		updateTitle(webConfig.navTitle);
		handleNavConfig(webConfig.isShowNav);
		updateWebFullScreen(webConfig.isFullScreen);
		handleWebDialog(webConfig.isProcessWebToDialog, webConfig.isSupportDialogWeb, webConfig.url);
	}

	/**
	 * With extras that omit name_web_dialog, isProcessWebToDialog defaults to true, so w_dialog=1
	 * in the URL alone moves the page into the shared static dialog. An existing dialog is only
	 * shown again and is not given the new URL.
	 */
	private void handleWebDialog(boolean processWebToDialog, boolean webDialog, String url) {
		if (processWebToDialog && !TextUtils.isEmpty(url) && webDialog) {
			finish();
			if (FloatViewManager.webviewDialog == null) {
				FloatViewManager.webviewDialog = new SQWebviewDialog(SDKAppManager.getInstance().getContext());
				FloatViewManager.webviewDialog.setTitle(""+getTitle());
				FloatViewManager.webviewDialog.setForce(false);
				FloatViewManager.webviewDialog.show();
				FloatViewManager.webviewDialog.loadUrl(url);
				
			}else{
				FloatViewManager.webviewDialog.show();
			}
		}
	}

	/**
	 * The value goes straight to setRequestedOrientation, so the Intent default of -1 leaves the
	 * orientation unspecified.
	 */
	private void configWebOrientation(int pageStyle) {
		Logger.i("configWebOrientation():" + pageStyle);
			updateScreenOrientation(pageStyle);
	}

	private void handleNavConfig(boolean isShowNav) {
		Logger.i("handleNavConfig():" + isShowNav);
		if (navLayout != null) {
			// Visibility is posted to the UI thread, while the background change below runs on the
			// calling thread.
			runOnUiThread(() -> navLayout.setVisibility(isShowNav ? View.VISIBLE : View.GONE));
			handleWebBgColor(isShowNav);
		}
	}

	/**
	 * With the nav bar shown, the background is a fixed opaque gray. Without it, the background
	 * fades from transparent to a translucent black over 2000 ms.
	 */
	private void handleWebBgColor(boolean isShowNav) {
		if (webView == null) {
			return;
		}

		// 设置网页背景
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			webView.setBackground(new ColorDrawable(isShowNav ? 0xffDCDCDC : 0x00000000));
		}

		if (isShowNav) {
			return;
		}
		// 处理背景颜色变化
		int colorFrom = 0x00000000;
		int colorTo = 0x66000000;
		ValueAnimator colorAnimation = ObjectAnimator.ofInt(webView, "backgroundColor", colorFrom, colorTo);
		colorAnimation.setDuration(2000);
		colorAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
		// ArgbEvaluator blends each colour channel on its own; without it ofInt would interpolate
		// the packed int and pass through unrelated colours.
		colorAnimation.setEvaluator(new ArgbEvaluator());
		colorAnimation.start();
	}

	/**
	 * Also called from onReceivedTitle, so the page's own title replaces the Intent title once it
	 * arrives.
	 */
	public void updateTitle(String title) {
		if (navTitleTv != null) {
			runOnUiThread(() -> navTitleTv.setText(title));
		}
	}

	@SuppressLint("SourceLockedOrientationActivity")
	public void updateScreenOrientation(int pageStyle) {
		runOnUiThread(() -> setRequestedOrientation(pageStyle));
	}

	public void updateWebFullScreen(boolean isFullScreen) {
		runOnUiThread(() -> initWindow(isFullScreen));
	}

	/**
	 * Unlike handleNavConfig, this changes only the visibility and leaves the background alone.
	 */
	public void updateWebNavState(boolean isShowNav) {
		runOnUiThread(() -> {
			if (navLayout != null) {
				navLayout.setVisibility(isShowNav ? View.VISIBLE : View.GONE);
			}
		});
	}

	private void updateCloseBtnVisibility() {
		if (null == navCloseImg) {
			return;
		}

		// INVISIBLE keeps the button's layout space, so the title does not shift when back history
		// appears.
		runOnUiThread(() -> navCloseImg.setVisibility(webView != null && webView.canGoBack() ? View.VISIBLE : View.INVISIBLE));
	}

	private boolean isKitkat() {
		// Matches only these two exact release strings.
		return "4.4.3".equals(Build.VERSION.RELEASE) || "4.4.4".equals(Build.VERSION.RELEASE);
	}
	//endregion

	@Override
	public void onBackPressed() {	//region : 生命周期的方法
		Logger.e("==> onBackPressed()");
		
		// A forced page (isForce) ignores back entirely and only shows a toast.
		if(getWebConfig().isForce){
			CommonUtils.showToast(this, "请先完成实名认证");
			return;
		}
		
		// The order matters: browser history is consumed first, then the optional exit
		// confirmation, then close.
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		} else if (getWebConfig().isExitConform) {
			SQAlertDialog dialog = new SQAlertDialog(this);
			dialog.setTitle("提示");
			dialog.setMessage("确认退出当前页面吗？");
			dialog.setNegativeButton("取消", (dialog1, which) -> dialog1.dismiss());
			dialog.setPositiveButton("退出", (dialog12, which) -> {
				dialog12.dismiss();
				close();
			});
			dialog.setCancelable(true);
			dialog.show();
		} else {
			close();
		}
	}

	public void close() {//关闭该WebView
		if(null != sdkProgressDialog){
			sdkProgressDialog.dismiss();
		}
		// 清空WebView的历史记录，停止加载，最后调用destroy销毁WebView
		if (null != webView && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webView.clearHistory();
			webView.stopLoading();
			webView.destroy();
		}
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set by processUrlLoading when it opened another app, so the page closes on return.
		if(isBackClose){
			close();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (getWebConfig().isForPay) {
			// The payData query parameter comes from the first recorded pay URL, falling back to
			// the current URL.
			String payParam = Uri.parse(payUrl != null ? payUrl : getWebConfig().url).getQueryParameter("payData");
			PayManager.getInstance().getPayResult(payParam);
		}else{
			// The default agreement URL posts both close events; the other two URLs each post one.
			if (TextUtils.equals(getWebConfig().url, AgreementManager.getInstance().getUserAgreementUrl(AgreementManager.AGREEMENT_URL_FLAG_DEFAULT))) {
				SQEventManager.postEvent(SQEventManager.EVENT_LOGIN_CLOSE_USER_AGREEMENT);
				SQEventManager.postEvent(SQEventManager.EVENT_LOGIN_CLOSE_PRIVACY_POLICY);
			} else if (TextUtils.equals(getWebConfig().url, AgreementManager.getInstance().getUserAgreementUrl(AgreementManager.AGREEMENT_URL_FLAG_YSZC))) {
				SQEventManager.postEvent(SQEventManager.EVENT_LOGIN_CLOSE_PRIVACY_POLICY);
			} else if (TextUtils.equals(getWebConfig().url, AgreementManager.getInstance().getUserAgreementUrl(AgreementManager.AGREEMENT_URL_FLAG_ZCXY))) {
				SQEventManager.postEvent(SQEventManager.EVENT_LOGIN_CLOSE_USER_AGREEMENT);
			}
		}
		Logger.i("webview onDestroy");
	}
	// endregion

	@Override
	public void onClick(View v) {
		// The back arrow follows the same rules as the system back key, including isForce and the
		// confirmation; the close button skips both.
		if (v.equals(navBackImg)) {
			onBackPressed();
		}else if(v.equals(navCloseImg)){
			close();
		} 
	}

	/**
	 * 功能描述:<WebChromeClient> Title改变事件<br>
	 */
	private class CommonWebChromeClient extends WebChromeClient {

		/**
		 * Creates and shows the outer activity's progress dialog as a side effect of construction.
		 */
		public CommonWebChromeClient(Activity activity) {
			sdkProgressDialog = new SDKProgressDialog(activity);
			sdkProgressDialog.setCancelable(true);
			WebViewActivity.this.sdkProgressDialog.show();
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Each progress step re-checks canGoBack, so the close button tracks the history as
			// pages load.
			updateCloseBtnVisibility();
			
			if (null != sdkProgressDialog) {
				// The dialog closes at 80% rather than 100%, and dismiss is called again on every
				// later progress event.
				if (newProgress >= 80) {
					sdkProgressDialog.dismiss();
				}
			}
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public View getVideoLoadingProgressView() {// 视频加载时进程loading
			return webView.getVideoLoadingProgressView();
		}

		@Override
		public void onShowCustomView(View view, android.webkit.WebChromeClient.CustomViewCallback callback) {// 设置全屏
			// Both fullscreen overloads delegate to DWebView and ignore the requested orientation.
			webView.showCustomView(view, callback);
		}

		@Override
		public void onShowCustomView(View view, int requestedOrientation, android.webkit.WebChromeClient.CustomViewCallback callback) {// 设置全屏
			webView.showCustomView(view, callback);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			WebViewActivity.this.updateTitle(title);
		}

		@Override
		public void onHideCustomView() {// 隐藏全屏
			webView.hideCustomView();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.i("webview onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
		// Results from screens started by this activity land here and are forwarded to
		// ActivityResultManager for dispatch.
		ActivityResultManager.getInstance().process(requestCode, resultCode,data);

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		Logger.i("webview onRequestPermissionsResult");
		invokeOnRequestPermissionResult(requestCode, permissions, grantResults);
	}

	private void invokeOnRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
		try {
			// Reaches SQGamesSDK.getInstance().onRequestPermissionsResult by reflection; any
			// failure, such as a missing class or method, is only printed.
			Class sdkClass = Class.forName("com.lanrato.h5gamessdk.SQGamesSDK");
			Method method = sdkClass.getMethod("getInstance");
			// getInstance is called as a static method, so the argument passed to invoke is
			// ignored.
			Object object = method.invoke(sdkClass);
		    method = sdkClass.getMethod("onRequestPermissionsResult",new Class[]{int.class, String[].class, int[].class});
		    method.invoke(object,new Object[]{requestCode, permissions, grantResults});
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}

}
