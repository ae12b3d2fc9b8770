/*
 * Fetches the SDK's startup configuration from the init endpoint and applies each section of the
 * reply to the rest of the SDK. init() builds the request parameters and sends them, and its
 * callback parses the "data" object section by section: it shows notices, updates and the splash
 * screen; fills the shared FloatConfig, including menu order and red dots; and sets the guest,
 * logo, third-party login, cdkey, roi and realname values. Red-dot strings parsed here are kept in
 * fields so that updateRedDotRecord() can later save them to preferences. init() must run first
 * because it sets the Context that the red-dot methods use.
 */
package com.lanrato.h5gamessdk.manager;

import android.content.Context;
import android.text.TextUtils;

import com.lanrato.gamessdk.modules.login.ThirdLoginManager;
import com.lanrato.h5gamessdk.floatview.FloatConfig;
import com.lanrato.h5gamessdk.floatview.FloatMenuItem;
import com.lanrato.h5gamessdk.model.HttpRequestEntity;
import com.lanrato.h5gamessdk.model.UserInformation;
import com.lanrato.h5gamessdk.view.SQSplashView;
import com.gamesdk.baselibs.network.DataCallback;
import com.gamesdk.baselibs.network.DoRequestUtils;
import com.gamesdk.baselibs.network.model.RequestModel;
import com.gamesdk.baselibs.utils.ApplicationPrefUtils;
import com.gamesdk.baselibs.utils.Logger;
import com.gamesdk.baselibs.utils.SDKUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Single shared holder of the parsed startup configuration, which the getters expose to other
 * managers once the init callback has run.
 */
public class InitConfigManager {

	private static final String TAG = "InitConfigManager";

	/**
	 * Raw JSON text of the last successful init reply, stored before any section is parsed, so it
	 * is kept even when "data" is missing or parsing fails.
	 */
	private String initConfig = "";
	private int floatSide = 1; // 悬浮球吸边
	private int floatY = 0;// 悬浮球的位置高度
	private boolean isShowFloat = true;// 是否显示悬浮球
	private boolean isShowGuest = true;// 默认是显示游客的模式
	private boolean isShowLogo = false;// 默认是隐藏logo的模式
	private boolean isShowShanYanLogin = true;// 默认展示三方登录入口(当前是闪验)
	private boolean cdkeyFeatureEnabled = false;// CD-Key兑换功能，默认关闭(0) 1 为开启
	private String roiState = "";// roi上报状态
	private String realnameText = "";

	/**
	 * Shared float-ball settings, which the callback, sortFloatIndex and parseRedDotData mutate in
	 * place and which getFloatConfig hands out by reference.
	 */
	private FloatConfig floatConfig;
	/**
	 * Set by init() and read later by parseRedDotData and updateRedDotRecord for preference
	 * access, so neither works before init() has run.
	 */
	private Context mContext;

	private static InitConfigManager instance = null;

	/**
	 * Creates the instance lazily on the first call and returns the same object afterwards.
	 */
	public static InitConfigManager getInstance(){
		if (instance == null){
			instance = new InitConfigManager();
		}
		return instance;
	}
	/**
	 * Every instance starts with an empty FloatConfig, so getFloatConfig never returns null, even
	 * before any reply arrives.
	 */
	private InitConfigManager(){
		if (null == floatConfig){
			floatConfig = new FloatConfig();
		}
	}

	public String getInitConfig(){
		return initConfig;
	}

    /**
     * Sends the init request asynchronously; all configuration is applied later in the callback,
     * not when this method returns.
     */
    public void init(final Context context){

		mContext = context;
		Logger.printLog(TAG, " package manager request start init");

		DataCallback callback = new DataCallback<JSONObject>(){

			@Override
			public void callbackSuccess(JSONObject initConfigJsonObj) {

				// A null reply leaves every field at its previous or default value.
				if (initConfigJsonObj == null){
					return;
				}
				initConfig = initConfigJsonObj.toString();
				Logger.printLog(TAG, "init success:" + initConfig);

				// Any exception in the sections below ends parsing at that point: later sections
				// keep their defaults, and earlier ones stay applied.
				try {

					JSONObject dataJsonObj;

					dataJsonObj = initConfigJsonObj.optJSONObject(NAME_JSON_DATA);

					if(dataJsonObj == null){
						return;
					}
					Logger.printDebugLog(TAG, "dataJsonObj:" + dataJsonObj.toString());

					JSONObject noticeConfigJsonObj = dataJsonObj.optJSONObject(NAME_JSON_NOTICE_CONFIG);
					if(noticeConfigJsonObj != null){
						Logger.printDebugLog(TAG,"[init] parse notice config");

						//公告
						String noticeId = noticeConfigJsonObj.optString(NAME_JSON_NOTICE_ID);
						String noticeMsg = noticeConfigJsonObj.optString(NAME_JSON_NOTICE_MSG);
						// The notice is passed with once=true, so NoticeManager skips it if its id
						// was already recorded as shown.
						if(!TextUtils.isEmpty(noticeMsg)) {
							NoticeManager.showNoticeDialog(context,noticeId, noticeMsg, true);
						}
					}


					JSONObject updateConfigJsonObj = dataJsonObj.optJSONObject(NAME_JSON_UPDATE_CONFIG);
					if (updateConfigJsonObj != null){
						//更新
						String updateId = updateConfigJsonObj.optString(NAME_JSON_UPDATE_ID);
						String updateMsg = updateConfigJsonObj.optString(NAME_JSON_UPDATE_MSG);
						String updateUrl = updateConfigJsonObj.optString(NAME_JSON_UPDATE_URL);
						String updateVersion = updateConfigJsonObj.optString(NAME_JSON_UPDATE_VERSION, "");
						// When updateType or updateForce is absent, each is sent to UpdateManager
						// as 1.
						int updateType = updateConfigJsonObj.optInt(NAME_JSON_UPDATE_TYPE, 1);
						int updateForce = updateConfigJsonObj.optInt(NAME_JSON_UPDATE_FORCE, 1);

						UpdateManager.showUpdateDialog(context, updateId, updateMsg, updateUrl, updateVersion, updateType, updateForce);
				   }

					JSONObject splashConfigJsonObj = dataJsonObj.optJSONObject(NAME_JSON_SPLASH_CONFIG);
					if (splashConfigJsonObj != null){
						Logger.printDebugLog(TAG,"[init] parse splash config");

						// 闪屏
						boolean isShowSplash = splashConfigJsonObj.optInt(NAME_JSON_SPLASH_ISSHOWSPLASH, 0) == 1;
						long showTime = splashConfigJsonObj.optLong(NAME_JSON_SPLASH_SHOWTIME, 3000);
						String splashTips = splashConfigJsonObj.optString(NAME_JSON_SPLASH_SPLASHTIPS);
						if (isShowSplash){
							ArrayList<String> splashMsgs = new ArrayList<String>();
							JSONArray splashMsgsJsonArray = splashConfigJsonObj.optJSONArray(NAME_JSON_SPLASH_SPLASHMSGS);
							// If isShowSplash is 1 but splashMsgs is absent, the array is null and
							// no messages are added.
							for (int i = 0;splashMsgsJsonArray != null && i < splashMsgsJsonArray.length();i++){
								String msg = splashMsgsJsonArray.optString(i);
								if (!TextUtils.isEmpty(msg)){
									splashMsgs.add(msg);
								}
							}
							SQSplashView splashView = new SQSplashView(context);
							splashView.setSplashTime(showTime);
							splashView.setMsgs(splashMsgs);
							splashView.setTips(splashTips);
							// A newly built view is checked with isShowing before show(), so
							// show() is only called when the view reports it is not already
							// visible.
							if (!splashView.isShowing()){
							    splashView.show();
							}
						}
					}

					JSONObject floatConfigJsonObj = dataJsonObj.optJSONObject(NAME_JSON_FLOAT_CONFIG);
					if(floatConfigJsonObj != null){
						Logger.printDebugLog(TAG,"[init] parse float config");

						//悬浮球配置
						int isUpdateUserInfo = floatConfigJsonObj.optInt(NAME_JSON_FLOAT_OPTION, 0);
						floatConfig.setShowUserInfoSettings(isUpdateUserInfo == 1);

						//获取悬浮球是否显示
						int isShowFloat = floatConfigJsonObj.optInt(NAME_JSON_FLOAT_ISSHOWFLOAT,1);
						floatConfig.setShowFloat(isShowFloat == 1);
						//悬浮球是否靠边
						int floatSide = floatConfigJsonObj.optInt(NAME_JSON_FLOAT_SIDE,1);
						floatConfig.setFloatSide(floatSide);
						//悬浮球距离顶部的位移
						int floatY = floatConfigJsonObj.optInt(NAME_JSON_FLOAT_Y,0);
						floatConfig.setFloatY(floatY);

						//悬浮球菜单是否开启礼包、活动、社区、分享
						int giftIsOpen = floatConfigJsonObj.optInt(NAME_JSON_FLOAT_WELFARESTATUS,0);

						int activityIsOpen = floatConfigJsonObj.optInt(NAME_JSON_FLOAT_ACTIVITYSTATUS,0);
						int bbsIsOpen = floatConfigJsonObj.optInt(NAME_JSON_FLOAT_BBSSTATUS,0);
						int shareIsOpen = floatConfigJsonObj.optInt(NAME_JSON_FLOAT_SHARESTATUS,0);
						floatConfig.setFloatShowWelfares(giftIsOpen == 1);
						floatConfig.setFloatShowActivity(activityIsOpen == 1);
						floatConfig.setFloatShowBBS(bbsIsOpen == 1);
						floatConfig.setFloatShowShare(shareIsOpen == 1);
						//悬浮球菜单点击信息：礼包、活动、社区、分享
						String walfaresQRcodeUrl = floatConfigJsonObj.optString(NAME_JSON_FLOAT_WELFAREQRCODE,"");
						String shareQrcodeUrl = floatConfigJsonObj.optString(NAME_JSON_FLOAT_SHAREQRCODE,"");
						String activityUrl = floatConfigJsonObj.optString(NAME_JSON_FLOAT_ACTIVITYURL,"");
						String bbsUrl = floatConfigJsonObj.optString(NAME_JSON_FLOAT_BBSURL,"");
						floatConfig.setFloatWalfaresQRcodeUrl(walfaresQRcodeUrl);
						floatConfig.setFloatShareQrcodeUrl(shareQrcodeUrl);
						floatConfig.setFloatActivityUrl(activityUrl);
						floatConfig.setFloatBbsUrl(bbsUrl);

						//悬浮球菜单项排序
						JSONObject sortJsonObj = floatConfigJsonObj.optJSONObject(NAME_JSON_FLOAT_SORT_CONFIG);
						sortFloatIndex(sortJsonObj);

						//悬浮球菜单项是否需要显示小红点（社区、活动、新闻、礼包）
						JSONObject redDotJsonObj= floatConfigJsonObj.optJSONObject(NAME_JSON_FLOAT_REDDOT_CONFIG);
						parseRedDotData(redDotJsonObj);
					}

			       //本地配置，优先级最高。1为true，0为false。
					Properties properties = SDKUtil.readPropertites(context,"game.cfg");
					String isShowFloatView = properties.getProperty("SDK_CONFIG_FLOATVIEW_IS_SHOW","1");
					Logger.i("sdk local config isShowFloat ： " + isShowFloatView);

					if ("0".equals(isShowFloatView)){
					    floatConfig.setShowFloat(false);
					}

					JSONObject guestJsonObj = dataJsonObj.optJSONObject(NAME_JSON_GUEST_CONFIG);
					if (guestJsonObj != null){
						Logger.printDebugLog(TAG,"[init] parse guest config");
						// 是否显示游客模式的按钮
						isShowGuest = guestJsonObj.optInt(NAME_JSON_GUEST_SHOWGUEST, 1) == 1;
						AccountManager.getInstance().setGuestModel(isShowGuest);
					}

					JSONObject logoJsonObj = dataJsonObj.optJSONObject(NAME_JSON_LOGO_CONFIG);
					if (logoJsonObj != null){
						Logger.printDebugLog(TAG,"[init] parse logo config");
						// logo模式默认是false
						isShowLogo = logoJsonObj.optInt(NAME_JSON_LOGO_SHOWLOGO, 0) == 1;
						AccountManager.getInstance().setLogoModel(isShowLogo);
					}
					
					JSONObject cdkeyJsonObj = dataJsonObj.optJSONObject(NAME_JSON_CDKEY_CONFIG);
					if (cdkeyJsonObj != null){
						Logger.printDebugLog(TAG,"[init] parse cdkey config");
						int isCdkeyOpen = cdkeyJsonObj.optInt(NAME_JSON_CDKEY_IS_OPEN, 0);
						// Only is_open equal to 1 turns the feature on; the field is left
						// unchanged when cdkeyConfig is absent.
						cdkeyFeatureEnabled = isCdkeyOpen == 1;
					}

					JSONObject roiJsonObj = dataJsonObj.optJSONObject(NAME_JSON_ROI_CONFIG);
					if (roiJsonObj != null) {
						Logger.printDebugLog(TAG,"[init] parse roi config");
						roiState = roiJsonObj.optString(NAME_JSON_ROI_STATE,"");
					}

					JSONObject shanYanJsonObj = dataJsonObj.optJSONObject(NAME_JSON_SHANYAN_CONFIG);
					if (shanYanJsonObj != null) {
						Logger.printDebugLog(TAG,"[init] parse shanyan config");
						// Inside a present syConfig, a missing state means disabled, while an
						// absent syConfig leaves the field at true and skips the ThirdLoginManager
						// call.
						isShowShanYanLogin = shanYanJsonObj.optInt(NAME_JSON_SHANYAN_STATE,0) == 1;
						ThirdLoginManager.getInstance().setEnabled(isShowShanYanLogin);
					}

					JSONObject realnameJsonObj = dataJsonObj.optJSONObject(NAME_JSON_REALNAME_CONFIG);
					if(realnameJsonObj != null){
						Logger.printDebugLog(TAG,"[init] parse realname config");
						// optString without a default yields an empty string when realnameText is
						// missing.
						realnameText = realnameJsonObj.optString("realnameText");
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void callbackError(String error) {
				Logger.e( "SDK get Init Config failed! error:" + error);
			}
		};

		// Request body: package and version identifiers, device, game and channel ids, a fixed SDK
		// version string, and the refer and ad parameters read below.
		Map<String, Object> params = new HashMap<String, Object>();
		//添加包名参数
		params.put("packageName", context.getPackageName());
		//添加包版本code参数
		params.put("versionCode", UserInformation.getInstance().getData_package_version_code());
		//添加包版本Name参数
		params.put("versionName", UserInformation.getInstance().getData_package_version());
		//添加设备号参数
		params.put("deviceNum", UserInformation.getInstance().getData_device_code());

		// sdk版本号
		params.put("sdkVersion", "4.5.1");

        // GameID
        params.put("gameId", UserInformation.getInstance().getData_game_id());
        // C-GameID
        params.put("cGameId", UserInformation.getInstance().getData_c_game_id());

		// 渠道号
		params.put("referer", UserInformation.getInstance().getData_publish_platform());

		HttpRequestEntity httpRequestEntity  = new HttpRequestEntity();
		// Both values are cast to String, so whatever HttpRequestEntity stores under these keys
		// must be a String or null, or a ClassCastException is thrown here.
		String referParams = (String) httpRequestEntity.get("REFERER_PARAM");
		String adParams = (String) httpRequestEntity.get("AD_PARAM");

		params.put("referParams", referParams);
		params.put("adParams", adParams);

		// The endpoint URL is looked up by name in UrlManager, and the response is delivered to
		// the callback built above.
		RequestModel request = new RequestModel(UrlManager.getInstance().getUrlByName("INIT_URL"), context, params, false);
		DoRequestUtils.doRequest(context, callback, request);
	}

	private static final String NAME_JSON_DATA = "data";

	private static final String NAME_JSON_NOTICE_CONFIG = "noticeConfig";

	private static final String NAME_JSON_NOTICE_ID = "noticeId";

	private static final String NAME_JSON_NOTICE_MSG = "msg";

	private static final String NAME_JSON_UPDATE_CONFIG = "updateConfig";

	private static final String NAME_JSON_UPDATE_ID = "updateId";

	private static final String NAME_JSON_UPDATE_MSG = "updateMsg";

	private static final String NAME_JSON_UPDATE_URL = "updateUrl";

	private static final String NAME_JSON_UPDATE_TYPE = "updateType";

	private static final String NAME_JSON_UPDATE_VERSION = "updateVersion";

	private static final String NAME_JSON_UPDATE_FORCE = "updateForce";

	private static final String NAME_JSON_SPLASH_CONFIG = "splashConfig";

	private static final String NAME_JSON_SPLASH_ISSHOWSPLASH = "isShowSplash";

	private static final String NAME_JSON_SPLASH_SHOWTIME = "showTime";

	private static final String NAME_JSON_SPLASH_SPLASHTIPS = "splashTips";

	private static final String NAME_JSON_SPLASH_SPLASHMSGS = "splashMsgs";

	private static final String NAME_JSON_FLOAT_CONFIG = "floatConfig";

	private static final String NAME_JSON_FLOAT_OPTION = "option";

	private static final String NAME_JSON_FLOAT_ISSHOWFLOAT = "isShowFloat";

	private static final String NAME_JSON_FLOAT_SIDE = "floatSide";

	private static final String NAME_JSON_FLOAT_Y = "floatY";

	private static final String NAME_JSON_FLOAT_WELFARESTATUS = "welfareStatus";

	private static final String NAME_JSON_FLOAT_ACTIVITYSTATUS = "activityStatus";

	private static final String NAME_JSON_FLOAT_BBSSTATUS = "bbsStatus";

	private static final String NAME_JSON_FLOAT_SHARESTATUS = "shareStatus";

	private static final String NAME_JSON_FLOAT_WELFAREQRCODE = "welfareQrcode";

	private static final String NAME_JSON_FLOAT_SHAREQRCODE = "shareQrcode";

	private static final String NAME_JSON_FLOAT_ACTIVITYURL = "activityUrl";

	private static final String NAME_JSON_FLOAT_BBSURL = "bbsUrl";

	private static final String NAME_JSON_FLOAT_SORT_CONFIG = "sort";
	private static final String NAME_JSON_FLOAT_SORT_BBS = "bbs";
	private static final String NAME_JSON_FLOAT_SORT_ACTIVITY = "activity";
	private static final String NAME_JSON_FLOAT_SORT_DOWNLOAD = "download";
	private static final String NAME_JSON_FLOAT_SORT_COUPON = "coupon";
	private static final String NAME_JSON_FLOAT_SORT_WX = "wx";

	private static final String NAME_JSON_FLOAT_REDDOT_CONFIG = "redDot";
	private static final String NAME_JSON_FLOAT_REDDOT_BBS = "bbs";
	private static final String NAME_JSON_FLOAT_REDDOT_GIFTS = "gift";
	private static final String NAME_JSON_FLOAT_REDDOT_COUPON = "coupon";//优惠券=礼包
	private static final String NAME_JSON_FLOAT_REDDOT_DOWNLOAD = "download";
	private static final String NAME_JSON_FLOAT_REDDOT_ACTIVITY = "activity";
	private static final String NAME_JSON_FLOAT_REDDOT_NEWS = "news";
	private static final String NAME_JSON_FLOAT_REDDOT_WX = "wx";

	private static final String NAME_JSON_GUEST_CONFIG = "guestConfig";

	private static final String NAME_JSON_GUEST_SHOWGUEST = "showGuest";

	private static final String NAME_JSON_LOGO_CONFIG = "logoConfig";

	private static final String NAME_JSON_LOGO_SHOWLOGO = "showLogo";

	private static final String NAME_JSON_CDKEY_CONFIG = "cdkeyConfig";

	private static final String NAME_JSON_CDKEY_IS_OPEN = "is_open";
	
	private static final String NAME_JSON_ROI_CONFIG = "roiConfig";
	
	private static final String NAME_JSON_ROI_STATE = "state";
	
	private static final String NAME_JSON_SHANYAN_CONFIG = "syConfig";
	
	private static final String NAME_JSON_SHANYAN_STATE = "state";

	private static final String NAME_JSON_REALNAME_CONFIG = "realnameConfig";

	/**
	 * Latest red-dot strings from the server, kept so updateRedDotRecord can save the exact value
	 * the user has now seen.
	 */
	String bbs_rd_cfg ;
	String gift_rd_cfg ;
	String activity_rd_cfg;
	String download_rd_cfg ;
	String news_rd_cfg ;

	/**
	 * 解析红点数据
	 */
	private void parseRedDotData(JSONObject redDotJsonObj){

		if(redDotJsonObj == null){
			return;
		}

		try{

			Logger.i("\nredDotJsonObj:" + redDotJsonObj.toString());

			bbs_rd_cfg = redDotJsonObj.optString(NAME_JSON_FLOAT_REDDOT_BBS,"");
			activity_rd_cfg = redDotJsonObj.optString(NAME_JSON_FLOAT_REDDOT_ACTIVITY,"");
			news_rd_cfg = redDotJsonObj.optString(NAME_JSON_FLOAT_REDDOT_NEWS,"");
			gift_rd_cfg = redDotJsonObj.optString(NAME_JSON_FLOAT_REDDOT_GIFTS,"");
			download_rd_cfg = redDotJsonObj.optString(NAME_JSON_FLOAT_REDDOT_DOWNLOAD,"");


			Logger.d("\nbbs_rd_cfg:" + bbs_rd_cfg + "\n");
			Logger.d("activity_rd_cfg:" + activity_rd_cfg + "\n");
			Logger.d("news_rd_cfg:" + news_rd_cfg + "\n");
			Logger.d("gift_rd_cfg:" + gift_rd_cfg + "\n");
			Logger.d("download_rd_cfg:" + download_rd_cfg + "\n");


			if(!TextUtils.isEmpty(bbs_rd_cfg)){
				String lastBBSData = ApplicationPrefUtils.getString(mContext,"KEY_REDDOT_BBS_INFO","");
				if(!bbs_rd_cfg.equals(lastBBSData)){
					//bbs 没被点击过
					floatConfig.setFloatShowBBSRedDot(true);
				}
			}

			if(!TextUtils.isEmpty(download_rd_cfg)){
				String lastDownloadData = ApplicationPrefUtils.getString(mContext,"KEY_REDDOT_DOWNLOAD_INFO","");
				if(!download_rd_cfg.equals(lastDownloadData)){
					//download 没被点击过
					floatConfig.setFloatShowDownloadRedDot(true);
				}
			}

			if(!TextUtils.isEmpty(activity_rd_cfg)){
				String lastActivityData = ApplicationPrefUtils.getString(mContext,"KEY_REDDOT_ACTIVITY_INFO","");
				if(!activity_rd_cfg.equals(lastActivityData)){
					//activity 没被点击过
					floatConfig.setFloatShowActivityRedDot(true);
				}
			}

			if(!TextUtils.isEmpty(news_rd_cfg)){
				String lastNewsData = ApplicationPrefUtils.getString(mContext,"KEY_REDDOT_NEWS_INFO","");
				if(!news_rd_cfg.equals(lastNewsData)){
					//news 没被点击过
					floatConfig.setFloatShowNewsRedDot(true);
				}
			}

			// The gift value must parse as an integer; "0" means no gift dot. Text that is not a
			// number throws NumberFormatException, so the catch below clears the gift dot instead.
			if(!TextUtils.isEmpty(gift_rd_cfg) && Integer.parseInt(gift_rd_cfg) != 0 ){
				String lastGiftsData = ApplicationPrefUtils.getString(mContext,"KEY_REDDOT_GIFTID","");
				if(!gift_rd_cfg.equals(lastGiftsData)){
					//有最新的礼包
					Logger.d("有最新礼包！");
					floatConfig.setFloatShowGiftRedDot(true);
				}
			}


		}catch (Exception e){
			// Gift is the last check, so reaching this line can leave the dots set by the earlier
			// checks on while the gift dot is forced off.
			floatConfig.setFloatShowGiftRedDot(false);
			Logger.e("红点解析异常！请检查数据格式");
			e.printStackTrace();
			return;
		}


	}

	/**
	 * Records the red-dot value the user has seen for a menu entry, so parseRedDotData stops
	 * showing that dot while the server value stays the same. Indices 1 and 2 are tested before
	 * the float menu indices that resetFloatIndex assigns, so if a menu index also equals 1 or 2,
	 * the gift or news branch wins. An index that matches no branch saves nothing.
	 */
	public void updateRedDotRecord(int index) {

		if(index == 1){
			//礼包
			ApplicationPrefUtils.setString(mContext, "KEY_REDDOT_GIFTID", gift_rd_cfg);
		}else if(index == 2){
			//消息
			ApplicationPrefUtils.setString(mContext, "KEY_REDDOT_NEWS_INFO", news_rd_cfg);
		}else if(index == FloatMenuItem.FLOAT_MENU_INDEX_ACTIVE){
			//活动
			ApplicationPrefUtils.setString(mContext, "KEY_REDDOT_ACTIVITY_INFO", activity_rd_cfg);
		}else if(index == FloatMenuItem.FLOAT_MENU_INDEX_BBS){
			//社区
			ApplicationPrefUtils.setString(mContext, "KEY_REDDOT_BBS_INFO", bbs_rd_cfg);
		}else if(index == FloatMenuItem.FLOAT_MENU_INDEX_DOWNLOAD){
		    //下载中心
            ApplicationPrefUtils.setString(mContext, "KEY_REDDOT_DOWNLOAD_INFO", download_rd_cfg);
        }

	}

	/**
	 * Gives each key in the sort object a menu position in the order names() returns the keys,
	 * passing that position to resetFloatIndex. Example: keys bbs, activity give bbs index 5 and
	 * activity index 6.
	 */
	private void sortFloatIndex(JSONObject sortJsonObj) {
		if(sortJsonObj == null){
			return;
		}

		try {
			JSONArray key = sortJsonObj.names();
			for (int i = 0; i < key.length(); i++) {
				// names() is fetched again on each pass, so the key order must stay the same
				// between calls.
				String str = sortJsonObj.names().get(i).toString();
				resetFloatIndex(sortJsonObj,str,i);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Position pos maps to menu index 5 + pos. bbs, download and activity are shown only when
	 * their URL is non-empty, while coupon and wx are always shown. coupon gets no menu index
	 * here, so its position still uses up a slot in the numbering.
	 */
	private void resetFloatIndex(JSONObject sortJsonObj, String key, int pos) {
		if(key.equals(NAME_JSON_FLOAT_SORT_BBS)){

			String bbsUrl = sortJsonObj.optString(NAME_JSON_FLOAT_SORT_BBS,"");

			// Writes a static field on FloatMenuItem, so the new order applies to all its users
			// and is also what updateRedDotRecord compares against.
			FloatMenuItem.FLOAT_MENU_INDEX_BBS = 5 + pos;
			floatConfig.setFloatShowBBS(!TextUtils.isEmpty(bbsUrl));
			floatConfig.setFloatBbsUrl(bbsUrl);

		}
		if(key.equals(NAME_JSON_FLOAT_SORT_DOWNLOAD)){

			String downloadUrl = sortJsonObj.optString(NAME_JSON_FLOAT_SORT_DOWNLOAD,"");
			FloatMenuItem.FLOAT_MENU_INDEX_DOWNLOAD = 5 +pos ;
			floatConfig.setFloatShowDownload(!TextUtils.isEmpty(downloadUrl));

		}
		if(key.equals(NAME_JSON_FLOAT_SORT_ACTIVITY)){

			String activityUrl = sortJsonObj.optString(NAME_JSON_FLOAT_SORT_ACTIVITY,"");
			FloatMenuItem.FLOAT_MENU_INDEX_ACTIVE = 5 +pos ;

			floatConfig.setFloatShowActivity(!TextUtils.isEmpty(activityUrl));
			floatConfig.setFloatActivityUrl(activityUrl);

		}
		if(key.equals(NAME_JSON_FLOAT_SORT_COUPON)){
			String couponUrl = sortJsonObj.optString(NAME_JSON_FLOAT_SORT_COUPON,"");
			floatConfig.setFloatShowWelfares(true);
			floatConfig.setFloatWalfaresQRcodeUrl(couponUrl);

		}
		if(key.equals(NAME_JSON_FLOAT_SORT_WX)){
			String wxUrl = sortJsonObj.optString(NAME_JSON_FLOAT_SORT_WX,"");

			FloatMenuItem.FLOAT_MENU_INDEX_WX = 5 +pos ;
			floatConfig.setFloatShowWX(true);
			floatConfig.setFloatWXUrl(wxUrl);
		}
	}

	/**
	 * Returns the shared mutable instance, not a copy, so caller changes affect every other
	 * reader.
	 */
	public FloatConfig getFloatConfig() {
		return floatConfig;
	}

	/**
	 * Reads this class's own field, which stays at its initial value, rather than the float config
	 * parsed from the server; getFloatConfig().isShowFloat-style values live on FloatConfig.
	 */
	public boolean isShowFloat() {
		return isShowFloat;
	}

	public int getFloatSide() {
		return floatSide;
	}
	public int getFloatY() {
		return floatY;
	}

	public void setFloatSide(int floatside) {
		floatSide = floatside;
	}

	public boolean isCdkeyFeatureEnabled(){
		return cdkeyFeatureEnabled;
	}

	public String getRoiState(){
		return roiState;
	}

	public boolean isShowShanYanLogin() {
		return isShowShanYanLogin;
	}

	public String getRealnameText() {
		return realnameText;
	}
}
