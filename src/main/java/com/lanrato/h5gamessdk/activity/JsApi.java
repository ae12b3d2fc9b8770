/*
 * Bridges calls from the H5 page loaded in a DWebView to native SDK features such as account sync,
 * payment, device and game info, clipboard, toasts, step counting and floating-window control. A
 * page call reaches sdkCall with a method name and JSON arguments; the name is first checked
 * against supportMethods and then routed through a chain of case-insensitive comparisons to one
 * handler. Query handlers return a string that goes straight back to the page, while action
 * handlers return nothing and sdkCall answers "". Handlers share the host Activity, the WebView,
 * preference keys such as "app_pst" and "login_account", and static state held in WebViewActivity
 * and FloatViewManager. Results that arrive later, such as step counts, are pushed back to the
 * page through mWebView.callHandler.
 */
package com.lanrato.h5gamessdk.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.lanrato.h5gamessdk.BaseGameSDKCallback;
import com.lanrato.h5gamessdk.SQGamesSDKImpl;
import com.lanrato.h5gamessdk.callback.CallbackManager;
import com.lanrato.h5gamessdk.floatview.FloatViewManager;
import com.lanrato.h5gamessdk.manager.AccountManager;
import com.lanrato.h5gamessdk.manager.DataReportManager;
import com.lanrato.h5gamessdk.manager.InitConfigManager;
import com.lanrato.h5gamessdk.manager.PayManager;
import com.lanrato.h5gamessdk.manager.SDKAppManager;
import com.lanrato.h5gamessdk.manager.SQEventManager;
import com.lanrato.h5gamessdk.manager.ShareManager;
import com.lanrato.h5gamessdk.model.Account;
import com.lanrato.h5gamessdk.model.DeviceInfo;
import com.lanrato.h5gamessdk.model.HttpRequestEntity;
import com.lanrato.h5gamessdk.model.SDKJSResult;
import com.lanrato.h5gamessdk.model.UserInformation;
import com.lanrato.h5gamessdk.view.AccountImageDialog;
import com.gamesdk.baselibs.images.ImageDownLoader;
import com.gamesdk.baselibs.utils.ApplicationPrefUtils;
import com.gamesdk.baselibs.utils.CommonUtils;
import com.gamesdk.baselibs.utils.Logger;
import com.gamesdk.baselibs.utils.SDKUtil;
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
 * Holds one Activity and WebView pair for its whole life, so each hosting screen builds its own
 * instance in the constructor.
 */
public class JsApi implements IWebUrl {
	public final static String TAG = "JsApi";
	private static final String METHOD_SDKCLOSEBOX = "sdkCloseBox";//关闭webview
	private static final String METHOD_SDKTOAST = "sdkToast";//Toast
	private static final String METHOD_SDKSETREFERER = "sdkSetReferer";//设置 referer
	private static final String METHOD_SDKCOPY = "sdkCopy";//复制到剪贴板
	private static final String METHOD_SDKCHANGEACCOUNT = "sdkChangeAccount";//切换账号
	private static final  String METHOD_SDKGETAPPINFO = "sdkGetAppInfo";//获取应用信息
	private static final String  METHOD_GETDEVICEINFO ="getDeviceInfo";//获取设备信息
	private static final String  METHOD_SDKGETDEVICEINFO ="sdkGetDeviceInfo";//获取设备信息
	private static final String METHOD_SDKGETGAMEINFO = "sdkGetGameInfo";//获取游戏信息
	private static final String  METHOD_SDKGETTOKENINFO ="sdkGetTokeninfo";//获取Token信息
	private static final String  METHOD_SDKSYNCTOKEN ="sdkSyncToken";//同步Token信息
	private static final String  METHOD_SDKSYNCADULT ="sdkSyncAdult";//同步用户成人信息
	private static final String  METHOD_SDKSYNCACCOUNT ="sdkSyncAccount";//同步用户账号信息
	private static final String METHOD_SDKGETSCREEN = "sdkGetScreen";//显示账号信息截图弹窗
	private static final String METHOD_SDKOPENAPP = "sdkOpenApp";//检测并打开第三方安装应用
	private static final String METHOD_SDKCLEARWEB = "sdkClearWeb";//清除 WebView缓存
	private static final String METHOD_SDKRELOAD = "sdkReload";//WebView 重新加载
	private static final String METHOD_SDKLOGSETTING = "sdkLogSetting";//日志调试设置
	private static final String METHOD_SDKSAVEIMAGE = "sdkSaveImage";//下载图片到本地

	private static final String METHOD_SDKGETACTIVITYINFO = "sdkGetActivityInfo";//获取活动相关信息
	private static final String METHOD_SDKGETINITCONFIG = "sdkGetInitConfig";//获取SDK配置信息
	private static final String METHOD_SDKAPPPAY = "sdkAppPay";//APP支付
	private static final String METHOD_SDKPAYMENTTYPE = "sdkPaymentType";//设置支付方式

	//步数
	private static final String METHOD_SDKGETSTEPS="sdkGetSteps";//获取步数信息

	private static final String METHOD_SDKCANCELLOGIN = "sdkCancelLogin";//取消H5登录
	private static final String METHOD_SDKGETCANCELDATA = "sdkGetCancelData";//获取微信注销的数据

	private static final  String METHOD_SDKSETTITLE = "sdkSetTitle";//设置web标题
	private static final  String METHOD_SDKSETPORTRAIT = "sdkSetPortrait";//设置web界面是否为竖屏
	private static final  String METHOD_SDKSHOWNAV = "sdkShowNav";//设置是否显示导航栏

	/**
	 * Many handlers finish or cast this Activity; when it is a WebViewActivity, extra config such
	 * as isForce and isForPay changes how closing behaves.
	 */
	private Activity mActivity;
	/**
	 * Used for cache clearing, reloading and for sending step results back through callHandler;
	 * never null-checked in obtainSteps.
	 */
	private DWebView mWebView;

	public JsApi(Activity activity, DWebView webView) {
		this.mActivity = activity;
		mWebView = webView;
	}

    /**
     * Whitelist consulted by supportMethod before any dispatch; a name missing here is rejected
     * even if a handler exists for it.
     */
    public String[] supportMethods = new String[]{
            METHOD_SDKCLOSEBOX,
            METHOD_SDKTOAST,
            METHOD_SDKSETREFERER,
            METHOD_SDKCOPY,
            METHOD_SDKCHANGEACCOUNT,
            METHOD_SDKGETAPPINFO,
            METHOD_GETDEVICEINFO,
            METHOD_SDKGETDEVICEINFO,
            METHOD_SDKGETGAMEINFO,
            METHOD_SDKGETTOKENINFO,
            METHOD_SDKSYNCTOKEN,
            METHOD_SDKSYNCADULT,
            METHOD_SDKSYNCACCOUNT,
            METHOD_SDKGETSCREEN,
            METHOD_SDKOPENAPP,
            METHOD_SDKCLEARWEB,
            METHOD_SDKRELOAD,
            METHOD_SDKLOGSETTING,
            METHOD_SDKSAVEIMAGE,
            METHOD_SDKGETACTIVITYINFO,
            METHOD_SDKGETINITCONFIG,
            METHOD_SDKAPPPAY,
            METHOD_SDKPAYMENTTYPE,
            METHOD_SDKGETSTEPS ,
            METHOD_SDKCANCELLOGIN,
            METHOD_SDKGETCANCELDATA,
            METHOD_SDKSETTITLE,
            METHOD_SDKSETPORTRAIT,
            METHOD_SDKSHOWNAV,
    };


    /**
     * 返回值有2种类型
     * 1.H5端执行的native方法，然后返回 返回值
     * 2. H5端接收 native 返回的 回调数据
     * @param method
     * @param json
     * @return
     */
    public String sdkCall(String method, JSONObject json){
        // supportMethod compares with case-sensitive equals, so only exact names pass here; for
        // example "SDKToast" gets the no-such-method result, and the equalsIgnoreCase checks below
        // only ever see correctly cased names.
        if (!supportMethod(method)) {
	        SDKJSResult<String> result = new SDKJSResult<>();
	        return result.getNoSuchMethodResult(method).toString();
        }

        // Handlers in this chain that return void fall through to the final return, so the page
        // gets "" for every action call.
        if(method.equalsIgnoreCase(METHOD_SDKCLOSEBOX)){
            sdkCloseBox(json);
        }
        else if(method.equalsIgnoreCase(METHOD_SDKTOAST)){
            sdkToast(json);
        }
        else if(method.equalsIgnoreCase(METHOD_SDKSETREFERER)){
            sdkSetReferer(json);
        }
        else if(method.equalsIgnoreCase(METHOD_SDKCOPY)){
            sdkCopy(json);
        }
        else if(method.equalsIgnoreCase(METHOD_SDKCHANGEACCOUNT)){
            sdkChangeAccount(json);
        }
        else if(method.equalsIgnoreCase(METHOD_SDKGETAPPINFO)){
            return sdkGetAppInfo(json);
        }
        else if(method.equalsIgnoreCase(METHOD_GETDEVICEINFO)){
            return getDeviceInfo(json);
        }
        else if(method.equalsIgnoreCase(METHOD_SDKGETDEVICEINFO)){
            return sdkGetDeviceInfo(json);
        }
        else if(method.equalsIgnoreCase(METHOD_SDKGETGAMEINFO)){
            return sdkGetGameInfo(json);
        }
        else if(method.equalsIgnoreCase(METHOD_SDKGETTOKENINFO)){
            return sdkGetTokeninfo(json);
        }
        else if(method.equalsIgnoreCase(METHOD_SDKSYNCTOKEN)){
            sdkSyncToken(json);
        }
        else if(method.equalsIgnoreCase(METHOD_SDKSYNCADULT)){
            sdkSyncAdult(json);
        }
        else if(method.equalsIgnoreCase(METHOD_SDKSYNCACCOUNT)){
            sdkSyncAccount(json);
        }
        else if(method.equalsIgnoreCase(METHOD_SDKGETSCREEN)){
            sdkGetScreen(json);
        }
        else if(method.equalsIgnoreCase(METHOD_SDKOPENAPP)){
            sdkOpenApp(json);
        }
        else if(method.equalsIgnoreCase(METHOD_SDKCLEARWEB)){
            sdkClearWeb(json);
        }
        else if(method.equalsIgnoreCase(METHOD_SDKRELOAD)){
            sdkReload(json);
        }
        else if(method.equalsIgnoreCase(METHOD_SDKLOGSETTING)){
            sdkLogSetting(json);
        }
        else if(method.equalsIgnoreCase(METHOD_SDKSAVEIMAGE)){
            return sdkSaveImage(json);
        }
        else if(method.equalsIgnoreCase(METHOD_SDKGETACTIVITYINFO)){
            return sdkGetActivityInfo(json);
        }
        else if(method.equalsIgnoreCase(METHOD_SDKGETINITCONFIG)){
            return sdkGetInitConfig(json);
        }
        else if(method.equalsIgnoreCase(METHOD_SDKAPPPAY)){
            sdkAppPay(json);
        }
        else if(method.equalsIgnoreCase(METHOD_SDKPAYMENTTYPE)){
            // The boolean is turned into the text "true" or "false", because the bridge result is
            // always a string.
            return String.valueOf(sdkPaymentType(json));
        }
        else if(method.equalsIgnoreCase(METHOD_SDKGETSTEPS)){
            sdkGetSteps(json);
        }else if(method.equalsIgnoreCase(METHOD_SDKCANCELLOGIN)){
            return sdkCancelLogin(json);
        }else if(method.equalsIgnoreCase(METHOD_SDKGETCANCELDATA)){
            return sdkGetCancelData(json);
        }else if(method.equalsIgnoreCase(METHOD_SDKSETTITLE)){
            sdkSetTitle(json);
        }else if(method.equalsIgnoreCase(METHOD_SDKSETPORTRAIT)){
            sdkSetPortrait(json);
        }else if(method.equalsIgnoreCase(METHOD_SDKSHOWNAV)){
            sdkShowNav(json);
        }

        // Reached by every void handler; any whitelisted name without a branch also ends here.
        return "";
    }

    /**
     * Linear scan of the whitelist; a null name finds no match and yields false, since
     * method.equals(null) is false.
     */
    private boolean supportMethod(String methodName) {
        boolean isFound = false;
        for(String method :supportMethods) {
            if (method.equals(methodName)){
                isFound = true;
                break;
            }
        }

        return isFound;
    }
	/**
	 * Closes the hosting screen unless it is a WebViewActivity in forced mode, which only shows a
	 * toast and stays open. Separately, it always dismisses the floating-ball web dialog if one is
	 * showing and clears red point 3 on the float view.
	 */
	@JavascriptInterface
	public void sdkCloseBox(JSONObject jsonObject) {
		Logger.i(TAG, "----js call native function:sdkCloseBox");
		if(mActivity != null) {
			if(mActivity instanceof WebViewActivity) {
				if(((WebViewActivity)mActivity).getWebConfig().isForce) {
					CommonUtils.showToast(mActivity, "\u8bf7\u5148\u5b8c\u6210\u5b9e\u540d\u8ba4\u8bc1");
				} else {
					// A payment screen posts the pay-cancel event before finishing, so listeners
					// learn the payment was abandoned rather than seeing a silent close.
					if(((WebViewActivity)mActivity).getWebConfig().isForPay) {
						SQEventManager.postEvent(SQEventManager.EVENT_PAY_CANCEL);
					}
					mActivity.finish();
					
				}
			} else {
				mActivity.finish();
			}
		}
		// Runs whether or not the Activity was finished above; the static reference is cleared
		// after pop so a later sdkMinBox or close finds no dialog.
		if(FloatViewManager.webviewDialog != null && FloatViewManager.webviewDialog.isShowing()) {
			FloatViewManager.webviewDialog.pop();
			FloatViewManager.webviewDialog = null;
			//清除关闭红点
			try {
				if (FloatViewManager.getInstance().getFloatView() != null) {
					FloatViewManager.getInstance().getFloatView().updateFloatRedPointState(false, 3);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
	
	@JavascriptInterface
	public void sdkToast(JSONObject json) {
		Logger.i(TAG, "----js call native function:sdkToast");
		try {
			// optString returns "" for a missing key, so an absent "msg" shows nothing.
			final String  toastInfo = json.optString("msg");
			if(!TextUtils.isEmpty(toastInfo)) {
				// JavaScript-interface calls arrive on a background thread, so the toast is posted
				// to the UI thread.
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						CommonUtils.showToast(mActivity, "" + toastInfo);

					}
				});

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
//	sdkSetReferer  String referer 参照地址
	@JavascriptInterface
	public void sdkSetReferer(JSONObject json) {
		Logger.i(TAG, "----js call native function:sdkSetReferer");
		try {
			String  referer = json.optString("referer");
			if(!TextUtils.isEmpty(referer)) {
				// Stored in a static field of WebViewActivity, so the referer is shared by every
				// WebViewActivity and not just this instance.
				WebViewActivity.configReferer = referer;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@JavascriptInterface
	public void sdkCopy(JSONObject json) {
		Logger.i(TAG, "----js call native function:sdkCopy");
		try {
			String  msg = json.optString("msg");
			if(mActivity != null && !TextUtils.isEmpty(msg)) {
				ClipboardManager cm = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
				if (cm != null) {
					// 将文本内容放到系统剪贴板里。
					cm.setText(msg.trim());
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							CommonUtils.showToast(mActivity, "\u5df2\u590d\u5236\u5230\u526a\u8d34\u677f");
						}
					});

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@JavascriptInterface
	public void sdkChangeAccount(JSONObject jsonObject) {
		Logger.i(TAG, "----js call native function:sdkChangeAccount");
		try {
			((Activity) SDKAppManager.getInstance().getContext()).runOnUiThread(new Runnable(){
				@Override
				public void run() {
					// Fetches the callback stored under key 6 so the game hears about the logout
					// through it.
					BaseGameSDKCallback gameSDKCallback = CallbackManager.getInstance().getCallback(6);
					SQGamesSDKImpl sqgamesSdk = new SQGamesSDKImpl();
					sqgamesSdk.sdkLogout((Activity) SDKAppManager.getInstance().getContext(), gameSDKCallback);
					if(mActivity != null) {
						mActivity.finish();
					}
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
			if(mActivity != null) {
				mActivity.finish();
			}
		}
	}

	@JavascriptInterface
	public String sdkGetAppInfo(JSONObject json) {
		Logger.i(TAG, "----js call native function:sdkGetAppInfo");
		String result = "";
		try {
			Bundle bundle = new Bundle();
			// An empty Bundle with the flag true makes HttpRequestEntity fill in its own fields;
			// its toString is what the page receives, or "" if construction throws.
			HttpRequestEntity deviceRequstInfo = new HttpRequestEntity(bundle, true);
			result = deviceRequstInfo.toString();
			Logger.i("sdkGetAppInfo => " + result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "" + result;
	}
	
	@JavascriptInterface
	public String getDeviceInfo(JSONObject json) {
		// getDeviceInfo and sdkGetDeviceInfo are identical; both names are whitelisted so pages
		// using either spelling get the same device data.
		DeviceInfo deviceInfo = new DeviceInfo();
		String result = deviceInfo.getDeviceInfo();
		Logger.d(TAG, "----js call native function:getDeviceInfo:\n" + result);
		return result;
	}
	
	@JavascriptInterface
	public String sdkGetDeviceInfo(JSONObject json) {
		DeviceInfo deviceInfo = new DeviceInfo();
		String result = deviceInfo.getDeviceInfo();
		Logger.d(TAG, "----js call native function:getDeviceInfo:\n" + result);
		return result;

	}

	@JavascriptInterface
	public String sdkGetGameInfo(JSONObject json) {
		Logger.i(TAG, "----js call native function:sdkGetGameInfo()");
		// If a put fails, the exception is only logged and the object built so far is still
		// returned, so the page may get fewer than four keys.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("serverId", DataReportManager.getInstance().getServerId());
			jsonObject.put("serverName", DataReportManager.getInstance().getServerName());
			jsonObject.put("roleId", DataReportManager.getInstance().getRoleId());
			jsonObject.put("roleName", DataReportManager.getInstance().getRoleName());

		} catch (JSONException e) {
			e.printStackTrace();
		}
		String result = jsonObject.toString();
		
		Logger.i(TAG, "----js call native function:sdkGetGameInfo:" + result);
		return result;
	}

    /**
     * @param json
     * @return 返回 登录成功 的 Token 等的 Json 数据
     */
    @JavascriptInterface
    public String sdkGetTokeninfo(JSONObject json) {
        Logger.d(TAG, "----js call native function:sdkGetTokeninfo:\n");
        if(mActivity == null){
            return "";
        }
        // Reads the same preference keys that sdkSyncToken and sdkSyncAccount write, so the token
        // returned here reflects the latest sync from the page; missing values come back as "".
        Context context = mActivity;
        String account = ApplicationPrefUtils.getString(context, "login_account", "");
        String token = ApplicationPrefUtils.getString(context, "app_pst", "");
        String appid = UserInformation.getInstance().getAppid();
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("user_token",token);
            jsonData.put("login_account",account);
            jsonData.put("version_name","4.5.1");
            jsonData.put("game_id",appid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonData.toString();
    }

	// sdkSyncToken  String token 登陆态
	@JavascriptInterface
	public void sdkSyncToken(JSONObject json) {
		// A null argument is ignored; the same early return guards most handlers below.
		if(json == null) {
			return;
		}
		try {
			Logger.i(TAG, "----js call native function:sdkSyncToken");
			String  token = json.optString("token");
			String  xncd = json.optString("xncd");
			// Both values are written even when empty, so a call without "token" clears the stored
			// token; sdkSyncAccount, by contrast, skips empty values.
			ApplicationPrefUtils.setString(mActivity, "app_pst", token);
			ApplicationPrefUtils.setString(mActivity, "xncd", xncd);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@JavascriptInterface
	public void sdkSyncAdult(JSONObject json) {
		if(json == null) {
			return;
		}
		try {
			Logger.i(TAG, "----js call native function:sdkSyncAdult:" + json.toString());
			String  adult = json.optString("adult");
			if(!TextUtils.isEmpty(adult)) {
				// Only the exact string "0" means not adult; any other non-empty value, such as
				// "1" or "yes", sets adult to true.
				boolean isAdult = "0".equals(adult) ? false : true;
				UserInformation.getInstance().getmUser().setAdult(isAdult);
				Logger.i("isAdult:" + isAdult + ",isGoPay:" + PayManager.getInstance().isGoPay);
				// Lifts forced mode on the current screen, which lets sdkCloseBox close it
				// afterwards.
				if(isAdult && mActivity instanceof WebViewActivity) {
					((WebViewActivity) mActivity).getWebConfig().isForce = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@JavascriptInterface
	public void sdkSyncAccount(JSONObject json) {
		if(json == null) {
			return;
		}
		try {
			Logger.i(TAG, "----js call native function:sdkSyncAccount");
			String  token = json.optString("token");
			String  account = json.optString("account");
			String  pwd = json.optString("pwd");
			//保存账号信息
			if(!TextUtils.isEmpty(token)) {
				// Each field is saved only if non-empty, so a partial sync leaves the other stored
				// values in place.
				ApplicationPrefUtils.setString(mActivity, "app_pst", token);
			}
			// The account is stored under two keys and added to the local account list, then the
			// float view list is refreshed so it shows the new entry.
			if(!TextUtils.isEmpty(account)) {
				ApplicationPrefUtils.setString(mActivity, "login_account", account);
				ApplicationPrefUtils.setString(mActivity, "SHOW_ACCOUNT", account);
				//本地保存账号数据
				AccountManager.getInstance().addAccount(mActivity, new Account(account, pwd));
				//刷新账号列表的数据
				FloatViewManager.getInstance().notifyUpdate();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@JavascriptInterface
	public void sdkGetScreen(JSONObject json) {
		if(json == null) {
			return;
		}
		try {
			Logger.i(TAG, "----js call native function:sdkGetScreen");
			String  account = json.optString("account");
			String  pwd = json.optString("pwd");
			// Both account and password are required; the screenshot dialog is not shown if either
			// is empty.
			if(TextUtils.isEmpty(account) || TextUtils.isEmpty(pwd)) {
				return;
			}
			// The dialog is built on the global SDK context and shown before its text and tip
			// state are set.
			AccountImageDialog imageDialog = new AccountImageDialog(SDKAppManager.getInstance().getContext());
			imageDialog.showDialog();
			imageDialog.setAccountInfo(account, pwd);
			imageDialog.setTipsState(1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@JavascriptInterface
	public void sdkOpenApp(JSONObject json) {
		if(json == null) {
			return;
		}
		try {
			Logger.i(TAG, "----js call native function:sdkOpenApp:" + json.toString());
			String appPackageName = json.optString("app");
			Logger.i("sdkOpenApp :" + appPackageName);
			SDKUtil.openApp(SDKAppManager.getInstance().getContext(), appPackageName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@JavascriptInterface
	public void sdkClearWeb(JSONObject json) {
		if(json == null) {
			return;
		}
		try {
			Logger.i(TAG, "----js call native function:sdkClearWeb:" + json.toString());
			if(mWebView != null) {
				Logger.i("start clear web cache!");
				// Passing true also removes disk-cached files, not just the memory cache.
				mWebView.clearCache(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@JavascriptInterface
	public void sdkReload(JSONObject json) {
		if(json == null) {
			return;
		}
		try {
			Logger.i(TAG, "----js call native function:sdkReload:" + json.toString());
			if(mWebView != null) {
				Logger.i("start sdkReload web !");
				// Stops any load in progress first so the reload starts cleanly instead of racing
				// the current page load.
				mWebView.stopLoading();
				mWebView.reload();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	// sdkLogSetting =>  {'open':1, 'level':4} open 1=开启日志  'level':日志级别
	@JavascriptInterface
	public void sdkLogSetting(JSONObject json) {
		if(json == null) {
			return;
		}
		Logger.i("----js call native function:sdkLogSetting:" + json.toString());
		try {
			// optInt gives 0 for missing keys, so a call without "open" turns debug logging off
			// and a missing "level" sets level 0.
			int  openOption = json.optInt("open");
			int levelOption = json.optInt("level");
			Logger.i("sdkLogSetting =>  openOption:" +openOption + ",levelOption:" + levelOption);
			Logger.setDebug(openOption == 1);
			Logger.setDebugLevel(levelOption);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@JavascriptInterface
	public String sdkSaveImage(JSONObject json) {
		try {
			Logger.i(TAG, "----js call native function:sdkSaveImage:" + json.toString());
			// Download runs asynchronously and the method returns "" at once, so the page never
			// learns whether the save succeeded; the listener only logs the result path.
			final String imgUrl = json.optString("url");
			Context context = SDKAppManager.getInstance().getContext();
			ImageDownLoader imageDownLoader = ImageDownLoader.getInstance(context);
			imageDownLoader.downloadImage(imgUrl, new ImageDownLoader.OnImageLoaderListener() {
				@Override
				public void onImageLoaded(Bitmap bitmap, String filePath) {
					Logger.d("sdkSaveImage() url:" + imgUrl + ", download success! filePath:" + filePath);

				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
//返回json字符串：
//	｛
//		'img_fuli'    => string 福利二维码地址
//		'img_share'      => string 分享二维码地址
//	}
	@JavascriptInterface
	public String sdkGetActivityInfo(JSONObject json) {
		// Returns "" for null input or if reading the float config throws, otherwise an object
		// with the two QR code URLs.
		String result = "";
		if(json == null) {
			return result;
		}
		try {
			Logger.i(TAG, "----js call native function:sdkGetActivityInfo:" + json.toString());
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("img_fuli", InitConfigManager.getInstance().getFloatConfig().getFloatWalfaresQRcodeUrl());
			jsonObj.put("img_share", InitConfigManager.getInstance().getFloatConfig().getFloatShareQrcodeUrl());

			result = jsonObj.toString();
			Logger.i("sdkGetActivityInfo:" + result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@JavascriptInterface
	public String sdkGetInitConfig(JSONObject json) {
		if(json == null) {
			return "";
		}
		Logger.i(TAG, "----js call native function:sdkGetInitConfig:" + json.toString());
		// Hands back the stored init config string as is; its content and format come from
		// InitConfigManager.
		String result = InitConfigManager.getInstance().getInitConfig();
		Logger.i("sdkGetInitConfig: " + result);
		return result;
	}

	@JavascriptInterface
	public String sdkAppPay(JSONObject json) {
		if(json == null) {
			Logger.e(TAG, "----js call native function:sdkAppPay,ERROR! json is NULL!");
			return "";
		}
		// Any non-null call only logs an error and returns "", so no payment is started from here.
		Logger.e(TAG, "----js call native function:sdkAppPay, DON't support app pay now!");
		return "";

	}

	@JavascriptInterface
	public boolean sdkPaymentType(JSONObject json) {
		if(json == null) {
			Logger.e(TAG, "----js call native function:sdkPaymentType,ERROR! json is NULL!");
			return false;
		}
		Logger.i(TAG, "----js call native function:sdkPaymentType:" + json.toString());
		// Passes the whole JSON to PayManager, then closes the WebViewActivity so control returns
		// to the game; true is returned even if payWithSDK fails to start.
		PayManager.getInstance().payWithSDK(json);
		if(mActivity != null && mActivity instanceof WebViewActivity) {
			((WebViewActivity) mActivity).finish();
		}
		return true;

	}

	@JavascriptInterface
	public void sdkGetSteps(JSONObject json) {
		if(json == null) {
			Logger.e(TAG, "----js call native function:sdkGetSteps,ERROR! json is NULL!");
			return;
		}
		Logger.i(TAG, "----js call native function:sdkGetSteps:" + json);

		// The initial true is kept only if optBoolean throws; a missing "showToast" key makes
		// optBoolean return false, so toasts are off by default.
		boolean showToast = true;
		try {
			showToast = json.optBoolean("showToast");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(mActivity != null) {
			// From Android Q the activity-recognition permission is checked at runtime; older
			// versions go straight to reading steps.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				if(SQPermissions.hasPermission(mActivity, Manifest.permission.ACTIVITY_RECOGNITION)) {
					obtainSteps(showToast);
				} else {
					final boolean finalShowToast = showToast;
					// Steps are read after the request whatever the user chose, and the StepsInfo
					// result then reports hasPermission so the page sees the outcome.
					SQPermissions.requestPhysicalActivityPermission(mActivity, 0, new OnPermissionRequestListener() {
						@Override
						public void onPermissionRequestResult(PermissionResult result) {
							obtainSteps(finalShowToast);
						}
					});
				}

			} else {
				obtainSteps(showToast);
			}
		}
	}

	/**
	 * Asks StepsManager for the current step data and, when it arrives, optionally toasts a reason
	 * steps are unavailable and always sends the four fields to the page through the
	 * "sdkGetStepsCallback" handler.
	 */
	private void obtainSteps(final boolean showToast) {
		StepsManager.getInstance().obtainSteps(mActivity, new OnStepsCallback() {
			@Override
			public void onSteps(StepsInfo stepsInfo) {
				// Unsupported devices get one toast; supported devices without permission get
				// another; a supported device with permission gets no toast.
				if(showToast) {
					if(!stepsInfo.isSupported){
						CommonUtils.showToast(mActivity, "\u5f53\u524d\u8bbe\u5907\u4e0d\u652f\u6301");
					} else {
						if(!stepsInfo.hasPermission) {
							CommonUtils.showToast(mActivity, "\u8bf7\u524d\u5f80\u624b\u673a-\u8bbe\u7f6e\u4e2d\u5f00\u542f\u8fd0\u52a8\u4e0e\u5065\u5eb7\u6743\u9650");
						}
					}
				}
				/**h5sdk.sdkGetStepsCallback({
				"isSupported" => boolean 是否支持统计步数
				"hasPermission" => boolean 步数的权限
				"steps" => 步数
				"startupTime" => 开启统计步数时间
				});*/
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("isSupported", stepsInfo.isSupported);
					jsonObject.put("hasPermission", stepsInfo.hasPermission);
					jsonObject.put("steps", stepsInfo.steps);
					jsonObject.put("startupTime", stepsInfo.startupTime);
					// The JSON goes as a string argument, so the page has to parse it in its
					// callback.
					mWebView.callHandler("sdkGetStepsCallback", new Object[]{jsonObject.toString()});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	//取消H5的登录
	@JavascriptInterface
	public String sdkCancelLogin(JSONObject json) {
		Logger.i(TAG, "----js call native function:sdkCancelLogin:" + json);
		// Only in the account model reported by isFxWechatModel does this cancel the account and
		// close the screen, returning ""; otherwise nothing happens and null is returned.
		if(AccountManager.getInstance().isFxWechatModel()) {
			AccountManager.getInstance().cancelAccount(mActivity);
			mActivity.finish();
		} else {
			return null;
		}
		return "";
	}

	//获取微信注销的校验数据
	@JavascriptInterface
	public String sdkGetCancelData(JSONObject json) {
		Logger.i(TAG, "----js call native function:sdkGetCancelData:" + json);
		// Returns the check data straight from AccountManager, without using the argument.
		return AccountManager.getInstance().getWechatAccountCancelCheckData();

	}

	//隐藏悬浮球打开的webview弹窗
	@JavascriptInterface
	public void sdkMinBox(JSONObject json) {
		try {
			Logger.i(TAG, "----js call native function:sdkMinBox:" + json.toString());
			// Posted to the main looper because dialog methods must run on the UI thread; unlike
			// sdkCloseBox this only hides the dialog and keeps the static reference, so it can be
			// shown again.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if(FloatViewManager.webviewDialog != null) {
						FloatViewManager.webviewDialog.hide();
						//清除关闭红点
						try {
							if (FloatViewManager.getInstance().getFloatView() != null) {
								FloatViewManager.getInstance().getFloatView().updateFloatRedPointState(false, 3);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@JavascriptInterface
	public void sdkUpdateFloatRedPoint(JSONObject json) {
		try {
			Logger.i(TAG, "----js call native function:sdkUpdateFloatRedPoint:" + json.toString());
			// Defaults are no red point and index 3, so a call with no fields hides red point 3.
			final Boolean isShowRedPoint = json.optBoolean("isShowRedPoint", false);
			final int index = json.optInt("redPointIndex", 3);
			Logger.i("sdkUpdateFloatRedPoint() , isShowRedPoint:" + isShowRedPoint + ",index:" + index);
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					try {
						if (FloatViewManager.getInstance().getFloatView() != null) {
							FloatViewManager.getInstance().getFloatView().updateFloatRedPointState(isShowRedPoint, index);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
//sdkSyncBindPhone   int code 绑定结果：1为绑定成功，其他为绑定失败
	@JavascriptInterface
	public void sdkSyncBindPhone(JSONObject json) {
		if(json == null) {
			return;
		}
		try {
			Logger.i(TAG, "----js call native function:sdkSyncBindPhone:" + json.toString());
			// Reports the bind result through the callback under key 7; if none is registered, the
			// result is logged and dropped.
			BaseGameSDKCallback bindPhoneCallback = CallbackManager.getInstance().getCallback(7);
			if(bindPhoneCallback == null) {
				Logger.e("BIND_PHONE callback is not set!");
				return;
			}
			// A missing "code" defaults to 0 and goes to onFailure; only exactly 1 counts as
			// success, with an empty Bundle.
			int code = json.optInt("code", 0);
			String msg = json.optString("msg");
			if(code == 1){//绑定成功
				bindPhoneCallback.onSuccess(code, new Bundle());
			} else {//绑定失败
				bindPhoneCallback.onFailure(code, msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	//web调用分享功能
	@JavascriptInterface
	public String sdkShare(JSONObject json) {
		// A null argument returns a readable error text instead of "", the only handler here that
		// does so.
		if(json == null) {
			return "share json config is null! ";
		}
		try {
			Logger.i("----js call native 37SDK function:sdkShare:" + json.toString());
			//分享功能
			ShareManager.getInstance().getShareCallback().onShare(mActivity, json.toString());

		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}


//sdkSetTitle  string title
	@JavascriptInterface
	public void sdkSetTitle(JSONObject json) {
		try {
			Logger.i(TAG, "----js call native function:sdkSetTitle()" + json.toString());
			// Title, orientation and nav changes apply only when the host is a WebViewActivity;
			// other hosts ignore these calls.
			if(mActivity instanceof WebViewActivity) {
				((WebViewActivity)mActivity).updateTitle(json.optString("title"));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	} //sdkSetPortrait  int portrait
	@JavascriptInterface
	public void sdkSetPortrait(JSONObject json) {
		try {
			Logger.i(TAG, "----js call native function:sdkSetPortrait()" + json.toString());
			// A missing "portrait" defaults to 1 before being passed to updateScreenOrientation.
			if(mActivity instanceof WebViewActivity) {
				((WebViewActivity)mActivity).updateScreenOrientation(json.optInt("portrait", 1));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}  //sdkShowNav   int show
	@JavascriptInterface
	public void sdkShowNav(JSONObject json) {
		try {
			Logger.i(TAG, "----js call native function:sdkShowNav()" + json.toString());
			// Navigation is shown only when "show" is exactly 1; a missing key gives 0 and hides
			// it.
			if(mActivity instanceof WebViewActivity) {
				((WebViewActivity)mActivity).updateWebNavState(json.optInt("show", 0)== 1);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
