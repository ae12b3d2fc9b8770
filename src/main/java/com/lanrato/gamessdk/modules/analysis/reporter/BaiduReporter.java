/*
 * Forwards game-account and payment events to the BaiduAction SDK, on top of the shared amount
 * rules in BaseDataReporter. init checks the config and the context, and on any failure sets
 * reporterType to REPORTER_NONE, which makes isReportData false for the registration and payment
 * reports. init leaves the SDK in the unauthorised privacy state, so agreePrivacy must follow
 * before it is authorised. Payment amounts pass through the inherited online-config update and
 * getReportMoneyByType, are sent in fen, and the outcome goes to the listener through
 * reportPayResult.
 */
package com.lanrato.gamessdk.modules.analysis.reporter;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.mobads.action.BaiduAction;
import com.gamesdk.baselibs.utils.Logger;

import java.util.HashMap;

import org.json.JSONObject;

public class BaiduReporter extends BaseDataReporter {

	/**
	 * Starts enabled and only init changes it: a failed init sets REPORTER_NONE, and nothing sets
	 * it back for the rest of the instance's life.
	 */
	private int reporterType = REPORTER_BAIDU;

	public BaiduReporter(Context context) {
		super(context);
	}

	@Override
	protected boolean isReportData() {
		return (REPORTER_BAIDU == reporterType);
	}

	@Override
	public void init(Context context, HashMap config) {
		String appid = (String) config.get(IDataReporter.KEY_APP_ID);
		String appName = (String) config.get(IDataReporter.KEY_APP_NAME);
		String key = (String) config.get(IDataReporter.KEY_APP_KEY);
		// Only appid and appName are required; key is not checked and is passed to
		// BaiduAction.init as given.
		if (TextUtils.isEmpty(appid)) {
			Logger.printErrorLog(TAG, "appId 为空，忽略数据上报");
			reporterType = REPORTER_NONE;
			return;
		}
		if (TextUtils.isEmpty(appName)) {
			Logger.printErrorLog(TAG, "appName 为空，忽略数据上报");
			reporterType = REPORTER_NONE;
			return;
		}
		Logger.i("BaiDuReporter init() --> appid:" + appid + ",appName:" + appName);

		// 必须传入 Application 上下文
		if (context instanceof Application) {
			BaiduAction.setPrintLog(true);
			BaiduAction.enableClip(false);
			// appid must be a decimal number, because Long.parseLong throws otherwise and init
			// catches nothing.
			BaiduAction.init(context, Long.parseLong(appid), key);
			// 同意隐私协议前设置为未授权
			BaiduAction.setPrivacyStatus(0);
			return;
		} else {
			Logger.printErrorLog(TAG, "context is NOT Applicaiton! 忽略数据上报");
			reporterType = REPORTER_NONE;
			return;
		}
	}

	@Override
	public void agreePrivacy() {
		// 同意隐私协议后设置为已授权
		BaiduAction.setPrivacyStatus(1);

		// Below API 23 permissions are granted at install time, so a granted result (0,
		// PERMISSION_GRANTED) for READ_PHONE_STATE is fed through onRequestPermissionsResult with
		// request code 1024, as if the user had allowed it.
		if(Build.VERSION.SDK_INT < 23){
			int permissionCode = 1024;
			String[] permissions = new String[]{"android.permission.READ_PHONE_STATE"};
			int[] grants = new int[]{0};
			this.onRequestPermissionsResult(permissionCode,permissions,grants);
		}
	}

	/**
	 * 用户注册（百度行为：REGISTER）
	 */
	@Override
	public void reportRegEvent(HashMap params) {
		// The map must hold an Integer under KEY_ACCOUNT_TYPE, because the cast unboxes it.
		int accountType = (int) params.get(IDataReporter.KEY_ACCOUNT_TYPE);
		Logger.printLog(TAG, "BaiDuReporter reportRegEvent:" + accountType);
		if (!isReportData() || accountType == REG_ACCOUNT_TYPE_UNKNOWN) {
			Logger.printErrorLog(TAG, "reportRegEvent ks ignore!,accountType:" + accountType);
			return;
		}

		// Only REG_ACCOUNT_TYPE_PHONE maps to "mobile"; guest and normal accounts both become
		// "account".
		String regTypeStr = "";
		if (accountType == REG_ACCOUNT_TYPE_PHONE) {
			regTypeStr = "mobile";
		} else {
			// 默认为普通注册
			regTypeStr = "account";
		}
		Logger.d("BaiDuReporter reportRegEvent --> regTypeStr:" + regTypeStr);

		JSONObject actionArg = new JSONObject();
		try {
			actionArg.put("reg_type", regTypeStr);
			// userId comes from setUniqueUid, so that call must come before this report for
			// reg_uid to carry the id.
			actionArg.put("reg_uid", userId);
			BaiduAction.logAction("REGISTER", actionArg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 充值付款成功（百度行为：PURCHASE）
	 */
	@Override
	public void reportPayEvent(HashMap params) {
		// 更新线上ROI配置
		super.reportPayEvent(params);
		if (!isReportData()) {
			return;
		}

		// Trace: KEY_MONEY "30.9" parses to 30.9 and truncates to 30 yuan; with mode "0"
		// getReportMoneyByType returns 30.0, and times 100 gives 3000 fen. The value must be a
		// String, since it is cast before parsing.
		int iMoney;
		try {
			if(params.containsKey(IDataReporter.KEY_MONEY)){
				float floatMoney = Float.parseFloat((String)params.get(IDataReporter.KEY_MONEY));
				iMoney = (int) floatMoney;
			}else{
				// 默认为1元
				iMoney = 1;
			}
			Logger.i("BaiDuReporter reportPayEvent, ROI is config, money:" + iMoney);

			// 账单实际金额 :单位是分
			iMoney = (int) (this.getReportMoneyByType(iMoney)*100);
			// Zero is what getReportMoneyByType returns when it skips a payment, having reported
			// the reason itself; here nothing is sent to BaiduAction and no further result goes to
			// the listener.
			if(iMoney==0){
				Logger.printErrorLog(TAG, "该渠道不上报充值数据！渠道："+this.getClass().getSimpleName());
				return;
			}
			Logger.i("BaiDuReporter reportPayEvent, final money:" + iMoney);

			int price = iMoney; //以分为单位

			JSONObject actionArg = new JSONObject();
			actionArg.put("purchase_money", price);
			BaiduAction.logAction("PURCHASE",actionArg);

			this.reportPayResult(params, iMoney, null);

		} catch (Exception e) {
			// A parse failure or SDK exception is reported to the listener as a failed result with
			// amount 0.
			e.printStackTrace();
			this.reportPayResult(params, 0, e.getMessage());
		}
	}

	/**
	 * 用户角色创建（百度行为：CREATE_ROLE）
	 */
	@Override
	public void reportRoleCreateEvent(HashMap params) {
		Logger.i("BaiDuReporter reportRoleCreateEvent()");
		// Gated only by isReportRoleInfo, not by isReportData, so it runs even when init turned
		// reporting off.
		if(!isReportRoleInfo){
			return;
		}

		BaiduAction.logAction("CREATE_ROLE");
	}

	/**
	 * 升级 （百度行为：UPGRADE ）
	 */
	@Override
	public void reportRoleUpdateEvent(HashMap params) {
		if(!isReportRoleInfo){
			return;
		}

		Bundle roleInfo = null;
		if (params.containsKey(IDataReporter.KEY_ROLE_INFO)) {
			roleInfo = (Bundle) params.get(IDataReporter.KEY_ROLE_INFO);
		}
		if (roleInfo == null) {
			return;
		}

		// 等级达到
		int iLevel = 0;
		try {
			// The level is parsed only for the log line; UPGRADE is sent without it, and a missing
			// or non-numeric level logs as 0.
			iLevel = Integer.parseInt(roleInfo.getString(IDataReporter.ROLELEVEL, "0"));
		} catch (Exception ex) {
			// 等级无法解析时按0处理
		}
		Logger.i("BaiDuReporter reportRoleUpdateEvent()，level:" + iLevel);
		BaiduAction.logAction("UPGRADE");
	}

	@Override
	public void onLaunchApp() {
		super.onLaunchApp();
		Logger.i("BaiDuReporter onLaunchApp()");
	}

	@Override
	public void setOAID(String oaid) {
		super.setOAID(oaid);
		BaiduAction.setOaid(oaid);
	}

	@Override
	public void setUniqueUid(String uniqueUid) {
		super.setUniqueUid(uniqueUid);
		// reportRegEvent reads this value as reg_uid.
		this.userId = uniqueUid;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Forwards the full arrays to BaiduAction at most once, and only when READ_PHONE_STATE is
		// among the requested permissions.
		for(int i=0;i<permissions.length;i++){
			if(permissions[i].equals("android.permission.READ_PHONE_STATE")){
				BaiduAction.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
			}
		}
	}
}
