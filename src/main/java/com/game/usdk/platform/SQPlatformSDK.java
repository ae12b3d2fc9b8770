/*
 * Adapts a third-party games SDK (SQGamesSDK) to the Platform base class by forwarding init,
 * login, pay, logout, data report, feature pages, exit and activity lifecycle calls to it. Most
 * user actions first ask MicroCloudGameManager whether this process is the cloud side. If it is,
 * the request is packed into a CloudMessage and sent to the local side instead of being run.
 * SQCloudGameCallback receives such messages on the local side, runs the real action and sends a
 * matching *_SUCCESS message back, which the cloud side hands to the listener kept in the static
 * fields. Those static listeners are shared by all instances and are overwritten by each login,
 * pay and logout call, so a result reaches the listener of the latest call.
 */
package com.game.usdk.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.game.usdk.GameUSDK;
import com.game.usdk.listener.GameUExitListener;
import com.game.usdk.listener.GameUGoPageListener;
import com.game.usdk.listener.GameUInitListener;
import com.game.usdk.listener.GameULoginListener;
import com.game.usdk.listener.GameULogoutListener;
import com.game.usdk.listener.GameUPayListener;
import com.game.usdk.listener.GameURealNameListener;
import com.game.usdk.model.GameUGameData;
import com.game.usdk.model.GameUOrder;
import com.game.usdk.model.GameUPlatformUser;
import com.game.usdk.model.GameUser;
import com.game.usdk.plugin.cloudgame.CloudMessage;
import com.game.usdk.plugin.cloudgame.MicroCloudGameManager;
import com.game.usdk.plugin.share.ShareCore;
import com.game.usdk.xutils.SDKTools;
import com.game.usdk.xutils.tools.log.LoggerU;
import com.game.usdk.xutils.tools.utils.CommonUtils;
import com.game.usdk.xutils.tools.utils.JSONUtil;
import com.lanrato.h5gamessdk.BaseGameSDKCallback;
import com.lanrato.h5gamessdk.SQGamesSDK;
import com.lanrato.h5gamessdk.SQSDKCallback;
import com.lanrato.h5gamessdk.manager.ShareManager;
import com.lanrato.h5gamessdk.manager.UrlManager;
import com.lanrato.h5gamessdk.model.UserInformation;
import com.gamesdk.baselibs.utils.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * 37SDK
 */
public class SQPlatformSDK extends Platform {
	/**
	 * Tag used for android.util.Log calls in the init and login callbacks.
	 */
	public static final String TAG = SQPlatformSDK.class.getSimpleName();
	/**
	 * Set by login() before it decides between the cloud and local path, so that a
	 * CMD_LOGIN_SUCCESS message arriving later on the cloud side and loginSuccessNotify on the
	 * local side both find a receiver.
	 */
	private static GameULoginListener loginListener;
	/**
	 * Set by pay() for the same reason; read by paySuccessNotify and by the CMD_PAY_SUCCESS
	 * branch, which drops the message when it is null.
	 */
	private static GameUPayListener payListener;
	/**
	 * Set by logout(); read by logoutSuccessNotify and by the CMD_LOGOUT_SUCCESS branch, both of
	 * which skip it when null.
	 */
	private static GameULogoutListener logoutListener;

	static {
		// Runs once when the class is loaded, so both loggers already have their level before any
		// instance method logs.
		LoggerU.setDebugLevel(3);
		Logger.setDebugLevel(3);
		Logger.setDebug(true);
	}

	public SQPlatformSDK(Context context) {
		super(context);
	}

	@Override
	public void onCreate(Activity act, Bundle savedInstanceState) {
		super.onCreate(act, savedInstanceState);

		LoggerU.i("[SQPlatformSDK] onCreate");
		// Properties are read from the app's assets and passed with the implementation class name,
		// given as a string, to the cloud manager's init together with the Application.
		Map<String, String> result = SDKTools.getAssetPropConfig(act, "config_sdk.properties");
		//新增微云游戏sdk管理 //add support microCloudGame
		MicroCloudGameManager.getInstance().init(act.getApplication(), "com.game.usdk.plugin.cloudgame.MicoCloudGameImpl", result);
	}

	@Override
	public void initPlatform(Context context, final GameUInitListener listener) {
		LoggerU.e("[SQPlatformSDK] init");
		// Registers SQCloudGameCallback as the receiver of cloud messages; the context must be an
		// Activity or both casts here throw ClassCastException.
		MicroCloudGameManager.getInstance().activityInit((Activity) context,
				new SQCloudGameCallback(context));
		final Activity activity = (Activity) context;
		// The H5 flag and the event handler are given to the SDK before its onCreate and sqSDKInit
		// run.
		SQGamesSDK.getInstance().setFromH5(GameUSDK.getInstance().isFromH5());
		SQEventHandler.listenEventCallback(SQGamesSDK.getInstance());
		SQGamesSDK.getInstance().onCreate(activity);
		SQGamesSDK.getInstance().sqSDKInit(activity, new SQSDKCallback() {

			@Override
			public void onSuccess(int code, Bundle data) {
				// Success is reported without the SDK's code or data bundle.
				listener.initSuccess();
				Log.i(TAG, "初始化成功");
			}

			@Override
			public void onFailure(int errorCode, String msg) {
				// Failures reach the listener with code -1 whatever errorCode the SDK gave.
				listener.initFail(-1, msg);
				Log.e(TAG, "初始化失败：" + msg);
			}
		});

		// When the SDK goes back to its login view this is treated as an account switch and routed
		// through switchAccountSuccessNotify; failures from this callback are ignored.
		SQGamesSDK.getInstance().sqSDKBackLoginViewListener(new SQSDKCallback() {
			@Override
			public void onSuccess(int code, Bundle data) {
				switchAccountSuccessNotify(platformContext);
			}

			@Override
			public void onFailure(int code, String msg) {

			}
		});
		SQGamesSDK.getInstance().setShareCallback(new ShareManager.ShareCallback() {
			@Override
			public void onShare(Context activity, String params) {
				// Share requests raised inside the SDK are handed to ShareCore with the raw params
				// string.
				ShareCore.instance().shareFromJS(activity, params);
			}
		});
	}

	@Override
	public void login(Context context, GameULoginListener loginListener) {
		// Stored before the branch because on the cloud side the result arrives later as
		// CMD_LOGIN_SUCCESS and is delivered to this field.
		SQPlatformSDK.loginListener = loginListener;
		// 云游戏和本地游戏判断.  // cloudOrLocal game judgement
		if (MicroCloudGameManager.getInstance().isSupport() && MicroCloudGameManager.getInstance().isCloud(context)) {

			CloudMessage cloudMessage = new CloudMessage("CMD_LOGIN", "");
			// The cloud side sends CMD_LOGIN with an empty payload; the local SQCloudGameCallback
			// runs the real login and replies with the user as JSON.
			MicroCloudGameManager.getInstance().cmCloudSendToLocal(context, cloudMessage);
			// 本地游戏照旧 // normal local game
		} else {
			// On the local side, and whenever cloud support is off, the base class handles login.
			super.login(context, loginListener);
		}
	}

	@Override
	public void loginPlatform(final Context context, final GameULoginListener listener) {
		// Logs in through the SDK, then checks the returned token with loginVerifyToken; the
		// caller hears of success only after that check passes.
		SQGamesSDK.getInstance().sqSDKLogin((Activity) context, new SQSDKCallback() {
			@Override
			public void onSuccess(int code, Bundle data) {
				data.get("code");
				data.get("msg");
				// The platform token is taken from the "app_pst" key of the SDK's result bundle; a
				// missing key gives null.
				String token = data.getString("app_pst");
				data.get("expire_time");
				LoggerU.i("37SDK登录成功,uid:" + UserInformation.getInstance().getmUser().getUid() + ",token:" + token);
				GameUPlatformUser user = new GameUPlatformUser(context);
				// The platform uid sent for verification is the SDK user's login account, not the
				// uid that is only logged above.
				user.setPuid(UserInformation.getInstance().getmUser().getLogin_account());//使用旧 uid
				user.setPtoken(token);
				loginVerifyToken(context, user, new GameULoginListener() {
					@Override
					public void loginSuccess(GameUser loginUser) {
						// Login type is handled first, then the caller is told of the verified
						// user.
						SQEventHandler.handleLoginType();
						listener.loginSuccess(loginUser);
					}

					@Override
					public void loginFail(int code, String msg) {
						listener.loginFail(code, msg);
					}
				});
			}

			@Override
			public void onFailure(int errorCode, String errorMsg) {
				Log.e(TAG, "登录失败：" + errorMsg);
				// SDK login failures are reported with code -1 and the SDK's message.
				listener.loginFail(-1, errorMsg);
			}
		});
	}

	private void paySuccessNotify(Context context) {
		// Success helpers test isMicroCloud, while request methods test isCloud; here a
		// micro-cloud process sends CMD_PAY_SUCCESS with an empty body back to the cloud instead
		// of calling the stored listener.
		if (MicroCloudGameManager.getInstance().isSupport() && MicroCloudGameManager.getInstance().isMicroCloud(context)) {
			CloudMessage cloudMessage = new CloudMessage("CMD_PAY_SUCCESS", "");
			MicroCloudGameManager.getInstance().cmLocalSendToCloud(context, cloudMessage);
		} else {
			if (payListener != null) {
				payListener.paySuccess();
			}
		}
	}

	private void loginSuccessNotify(Context context, GameUser user) {
		if (MicroCloudGameManager.getInstance().isSupport() && MicroCloudGameManager.getInstance().isMicroCloud(context)) {
			// The user is sent as JSON so the cloud side can rebuild it with JSON.parseObject into
			// GameUser.
			CloudMessage cloudMessage = new CloudMessage("CMD_LOGIN_SUCCESS", JSONUtil.toJSONString(user));
			MicroCloudGameManager.getInstance().cmLocalSendToCloud(context, cloudMessage);
		} else {
			if (loginListener != null) {
				loginListener.loginSuccess(user);
			}
		}
	}


	private void logoutSuccessNotify(Context context) {
		if (MicroCloudGameManager.getInstance().isSupport() && MicroCloudGameManager.getInstance().isMicroCloud(context)) {
			// Same pattern as paySuccessNotify with CMD_LOGOUT_SUCCESS and the stored
			// logoutListener.
			CloudMessage cloudMessage = new CloudMessage("CMD_LOGOUT_SUCCESS", "");
			MicroCloudGameManager.getInstance().cmLocalSendToCloud(context, cloudMessage);
		} else {
			if (logoutListener != null) {
				logoutListener.logoutSuccess();
			}
		}
	}

	private void switchAccountSuccessNotify(Context context) {
		if (MicroCloudGameManager.getInstance().isSupport() && MicroCloudGameManager.getInstance().isMicroCloud(context)) {
			// Account switch success is delivered to the base class's switchAccountListener
			// through its logoutSuccess method, or sent to the cloud as
			// CMD_SWITCH_ACCOUNT_SUCCESS.
			CloudMessage cloudMessage = new CloudMessage("CMD_SWITCH_ACCOUNT_SUCCESS", "");
			MicroCloudGameManager.getInstance().cmLocalSendToCloud(context, cloudMessage);
		} else {
			if (switchAccountListener != null) {
				switchAccountListener.logoutSuccess();
			}
		}
	}

	@Override
	public void pay(Context context, GameUOrder order, GameUPayListener payListener) {
		// Stored before routing so a CMD_PAY_SUCCESS reply on the cloud side reaches this caller.
		SQPlatformSDK.payListener = payListener;
		if (MicroCloudGameManager.getInstance().isSupport() && MicroCloudGameManager.getInstance().isCloud(context)) {
			// 参数实体转换 // params transfer
			CloudMessage cloudMessage = new CloudMessage("CMD_PAY", JSONUtil.toJSONString(order));
			// The order travels as JSON; the local side parses it back and sets the child game id
			// before paying.
			MicroCloudGameManager.getInstance().cmCloudSendToLocal(context, cloudMessage);
		} else {
			super.pay(context, order, payListener);
		}
	}

	@Override
	public void payPlatform(Context context, GameUOrder order, String notifyUrl, String payData,
							final GameUPayListener listener) {
		LoggerU.i("sq data:" + payData);
		// With null or empty payData the user sees a toast and the method returns without calling
		// the listener at all.
		if (TextUtils.isEmpty(payData)) {
			CommonUtils.showToast(context, "支付参数 [payData] 异常");
			LoggerU.e("支付参数 [payData] 异常");
			return;
		}

		// Any SDK payment failure reaches the listener with code -1 and the SDK message; a null
		// listener gets nothing.
		SQGamesSDK.getInstance().sqSDKGamePay((Activity) context, payData, new SQSDKCallback() {
			@Override
			public void onSuccess(int i, Bundle bundle) {
				if (listener != null) {
					listener.paySuccess();
				}
			}

			@Override
			public void onFailure(int i, String s) {
				if (listener != null) {
					listener.payFail(-1, s);
				}
			}
		});
	}

	@Override
	public void logout(Context context, GameULogoutListener logoutListener) {
		// Stored before routing so CMD_LOGOUT_SUCCESS on the cloud side can reach it.
		SQPlatformSDK.logoutListener = logoutListener;
		// 云游戏和本地游戏判断. // microCloudGame,localGame
		if (MicroCloudGameManager.getInstance().isSupport() && MicroCloudGameManager.getInstance().isCloud(context)) {

			CloudMessage cloudMessage = new CloudMessage("CMD_LOGOUT", "");
			MicroCloudGameManager.getInstance().cmCloudSendToLocal(context, cloudMessage);
			// 本地游戏照旧 // normal local game
		} else {
			// Locally the base logout runs first, then the SDK logout, whose callback reports the
			// result.
			super.logout(context, logoutListener);
			sqLogout(context, logoutListener);
		}

	}

	private void sqLogout(Context context, GameULogoutListener listener) {
		SQGamesSDK.getInstance().sqSDKLogout((Activity) context, new SQSDKCallback() {
			@Override
			public void onSuccess(int code, Bundle data) {
				// The toast is shown on success even when no listener was given.
				CommonUtils.showToast(context, "登出成功，再次点击登录将弹出登录界面");
				// sdkLogout runs only when a listener was passed, so a logout with a null listener
				// ends the SDK session without calling it.
				if (listener != null) {
					sdkLogout();
					listener.logoutSuccess();
				}
			}

			@Override
			public void onFailure(int errorCode, String errorMsg) {
				if (listener != null) {
					listener.logoutFail(errorCode, errorMsg);
				}

			}
		});
	}

	@Override
	public void reportData(GameUGameData gameUGameData) {
		// Uses platformContext, not a passed context, for the cloud check and for sending.
		if (MicroCloudGameManager.getInstance().isSupport() && MicroCloudGameManager.getInstance().isCloud(platformContext)) {
			CloudMessage cloudMessage = new CloudMessage("CMD_DATA_REPORT", JSONUtil.toJSONString(gameUGameData));
			MicroCloudGameManager.getInstance().cmCloudSendToLocal(platformContext, cloudMessage);
		} else {
			super.reportData(gameUGameData);
			// The local side calls the base report first, then sends the same data to the SDK.
			sqDataReport(gameUGameData);
		}
	}

	private void sqDataReport(GameUGameData data) {
		// A null report is ignored here, after the base reportData has already received it.
		if (data == null) {
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putString("serverId", data.getZoneId()); //服务器id
		bundle.putString("serverName", data.getZoneName()); //服务器名称
		bundle.putString("roleId", data.getRoleId()); //角色id
		bundle.putString("roleName", data.getRoleName()); //角色名称
		// Numbers become strings by concatenation, e.g. a role level of 35 is sent as "35"; a null
		// extData value becomes the text "null".
		bundle.putString("roleLevel", "" + data.getRoleLevel()); //角色等级
		bundle.putString("balance", "" + data.getBalance());//余额
		bundle.putString("vipLevel", "" + data.getVipLevel());//vip等级
		bundle.putString("extData", "" + data.getExtData());//扩展数据

		// Only types 1001 to 1004 and 3000 are copied into the bundle; 1005, 1007 and any other
		// type are only logged, and the bundle is still sent below with no "dataType" key.
		switch (data.getDataType()) {
			case 1001:
				bundle.putInt("dataType", 1001);
				break;
			case 1002:
				bundle.putInt("dataType", 1002);
				break;
			case 1003:
				bundle.putInt("dataType", 1003);
				break;
			case 1004:
				bundle.putInt("dataType", 1004);
				break;
			case 1005:
				LoggerU.w("data report type [GAMEDATA_TYPE_EXIT] don't support!");
				break;
			case 1006:
				LoggerU.w("data report type [GAMEDATA_TYPE_INGOT_CONSUME] don't support!");
				break;
			case 1007:
				LoggerU.w("data report type [GAMEDATA_TYPE_POWER_CHANGE] don't support!");
				break;
			case 3000:
				bundle.putInt("dataType", 3000);
				break;
			default:
				LoggerU.w("data report type [" + data.getDataType() + "] don't support!");
				break;

		}
		// Sent for every non-null report, whichever branch the switch took; platformContext must
		// be an Activity.
		SQGamesSDK.getInstance().sqSDKReportRoleInfo((Activity) platformContext, bundle);
	}

	@Override
	public void exit(Context context, GameUExitListener listener) {
		// The base exit runs on both sides; on the cloud side no exit dialog is shown and the
		// listener is never called.
		super.exit(context, listener);
		if (MicroCloudGameManager.getInstance().isSupport() && MicroCloudGameManager.getInstance().isCloud(context)) {
			Logger.i("云端忽略 exit 游戏请求，不弹出退出弹窗");
		} else {
			SQGamesSDK.getInstance().sqSDKExit((Activity) context, new BaseGameSDKCallback() {
				@Override
				public void onSuccess(int code, Bundle data) {
					// Only SDK success reaches the listener; an SDK failure leaves it uncalled.
					listener.exitSuccess();
				}

				@Override
				public void onFailure(int errorCode, String errorMsg) {
				}
			});
		}
	}

	/**
	 * Lifecycle calls are forwarded to the SDK with platformContext cast to Activity; most run
	 * after the base class, but onStart and onStop call the SDK first.
	 */
	@Override
	public void onPause() {
		super.onPause();
		SQGamesSDK.getInstance().onPause((Activity) platformContext);
	}

	@Override
	public void onResume() {
		super.onResume();
		SQGamesSDK.getInstance().onResume((Activity) platformContext);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		SQGamesSDK.getInstance().onDestroy((Activity) platformContext);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		SQGamesSDK.getInstance().onActivityResult((Activity) platformContext, requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionResult(requestCode, permissions, grantResults);
		SQGamesSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		SQGamesSDK.getInstance().onNewIntent(intent);
	}

	@Override
	public void onStart() {
		// The SDK is told before the base class's onStart, the reverse of most lifecycle methods
		// here.
		SQGamesSDK.getInstance().onStart((Activity) platformContext);
		super.onStart();
	}

	@Override
	public void onRestart() {
		super.onRestart();
		SQGamesSDK.getInstance().onRestart((Activity) platformContext);
	}

	@Override
	public void onStop() {
		// The SDK is told before the base class's onStop.
		SQGamesSDK.getInstance().onStop((Activity) platformContext);
		super.onStop();
	}

	@Override
	public boolean isFeatureSupported(int flag) {
		// Adds flags 1, 3, 4 and 7 to whatever the base class supports, e.g. flag 7 returns true
		// even if the base returns false.
		return super.isFeatureSupported(flag) || flag == 4
				|| flag == 1 || flag == 3
				|| flag == 7;
	}

	@Override
	public void performFeature(int flag, final GameUGoPageListener listener) {
		if (MicroCloudGameManager.getInstance().isSupport() && MicroCloudGameManager.getInstance().isCloud(platformContext)) {
			// The flag is sent as a decimal string, which the local side turns back into an int
			// with Integer.parseInt.
			CloudMessage cloudMessage = new CloudMessage("CMD_PERFORM_FEATURE", String.valueOf(flag));
			MicroCloudGameManager.getInstance().cmCloudSendToLocal(platformContext, cloudMessage);
		} else {
			super.performFeature(flag, listener);
			// Locally the base class acts on the flag first, then the SDK handles the four flags
			// it knows.
			sqPerformFeature(flag, listener);
		}
	}

	private void sqPerformFeature(int flag, final GameUGoPageListener listener) {
		// Flag 4 opens the user center with argument 3, flag 3 with argument 1, flag 1 opens a
		// forum web view, flag 7 binds a phone; any other flag does nothing here, and only flag 7
		// reports back to the listener.
		if (flag == 4) {
			SQGamesSDK.getInstance().sqOpenUserCenter((Activity) platformContext, 3);
		} else if (flag == 1) {
			// 论坛页面
			String url = UrlManager.getInstance().getFloatViewURL(platformContext, 7);
			UrlManager.getInstance().startWebView(platformContext, url, "论坛", new Bundle());
		} else if (flag == 3) {
			SQGamesSDK.getInstance().sqOpenUserCenter((Activity) platformContext, 1);
		} else if (flag == 7) {
			// 绑定手机
			SQGamesSDK.getInstance().sqBindPhone((Activity) platformContext, new BaseGameSDKCallback() {
				@Override
				public void onSuccess(int code, Bundle data) {
					if (listener != null) {
						listener.performSuccess(code);
					}
				}

				@Override
				public void onFailure(int errorCode, String errorMsg) {
					if (listener != null) {
						listener.performFail(errorCode, errorMsg);
					}
				}
			});
		}
	}

	@Override
	public void openWebView(String url, GameUGoPageListener listener) {
		// On the cloud side the URL is the whole message payload; in neither branch is the
		// listener called.
		if (MicroCloudGameManager.getInstance().isSupport() && MicroCloudGameManager.getInstance().isCloud(platformContext)) {
			CloudMessage cloudMessage = new CloudMessage("CMD_OPEN_URL", url);
			MicroCloudGameManager.getInstance().cmCloudSendToLocal(platformContext, cloudMessage);
		} else {
			SQGamesSDK.getInstance().sqLoadUrl((Activity) platformContext, url, "网页内容", new Bundle());
		}
	}

	@Override
	public void queryAntiAddiction(Context context, GameURealNameListener listener) {
	}


	/**
	 * An inner, non-static class so it can call the outer login, pay, logout, reportData,
	 * performFeature and openWebView and read the static listeners.
	 */
	public class SQCloudGameCallback extends MicroCloudGameManager.BaseCloudGameCallBack {

		/**
		 * The context passed to initPlatform, used for cloud checks and as the fallback context
		 * for actions.
		 */
		private Context activity;

		SQCloudGameCallback(Context ct) {
			activity = ct;
		}

		@Override
		public void eventTrack(int level, int eventId, String extkey, HashMap extInfo) {
			// Tracking events from the cloud manager are passed to GameUSDK unchanged.
			GameUSDK.getInstance().reportEvent(level, eventId, extkey, extInfo);
		}

		@Override
		public void messageReturn(String cmd, String data) {
			Logger.i("收到回调 messageReturn=" + cmd + ", messageData=" + data);
			if ("CMD_LOGIN".equals(cmd)) {
				Logger.i("收到 [登录] CMD_LOGIN 消息:" + data);
				if (MicroCloudGameManager.getInstance().isCloud(activity)) {
					return;
				} else {
					// 在此确定 执行 登录 逻辑 // the logic of login
					Context context = MicroCloudGameManager.getInstance().getGameActivity();
					if (context == null) {
						context = activity;
					}
					// This call goes through login(), so the static loginListener is replaced by
					// this wrapper before the login runs.
					login(context, new GameULoginListener() {
						@Override
						public void loginSuccess(GameUser loginUser) {
							Logger.i("收到登录成功的本地回调");
							// 在此将 登录信息 通知到 云端 // notify to cloud
							loginSuccessNotify(activity, loginUser);
						}

						@Override
						public void loginFail(int code, String msg) {
							Logger.i("收到登录失败的本地回调");
						}
					});
				}
			} else if ("CMD_LOGIN_SUCCESS".equals(cmd)) {
				Logger.i("收到登录成功回调 CMD_LOGIN_SUCCESS，messageCmd=" + cmd + ", messageData=" + data);
				// 微云游戏端不处理 // ignored on microCloud game side
				if (MicroCloudGameManager.getInstance().isMicroCloud(activity)) {
					return;

					// 云游戏端接收登录成功 // cloud gaming end receives login success
				} else {
					// The JSON payload from loginSuccessNotify is parsed back into a GameUser for
					// the listener that the cloud-side login() stored.
					loginListener.loginSuccess(JSON.parseObject(data, GameUser.class));
				}
			} else if ("CMD_PAY".equals(cmd)) {
				Logger.i("收到 [充值] CMD_PAY 消息:" + data);
				if (MicroCloudGameManager.getInstance().isCloud(activity)) {
					return;
				} else {
					// 在此确定 执行 支付 逻辑 // the logic of pay
					GameUOrder order = JSON.parseObject(data, GameUOrder.class);
					// The local child game id is set on every order that comes through a cloud
					// message.
					order.setChildGameId(GameUSDK.getInstance().getChildGameId()); //微云游戏强制加上
					// Runs pay() locally, which also replaces the static payListener with this
					// wrapper.
					pay(activity, order, new GameUPayListener() {
						@Override
						public void paySuccess() {
							Logger.i("收到支付成功的本地回调");
							// 在此将 支付 通知到 云端 // notify to cloud
							paySuccessNotify(activity);
						}

						@Override
						public void payFail(int code, String msg) {
							Logger.i("收到支付失败的本地回调");
						}
					});
				}
			} else if ("CMD_PAY_SUCCESS".equals(cmd)) {
				Logger.i("收到 [充值成功] CMD_PAY_SUCCESS 回调，messageCmd=" + cmd + ", messageData=" + data);
				// 微云游戏端不处理 // ignored on microCloud game side
				if (MicroCloudGameManager.getInstance().isMicroCloud(activity)) {
					return;

					// 云游戏端接收支付成功 // cloud gaming end receives pay success
				} else {
					// With no pay waiting, the success message is dropped.
					if (payListener == null) {
						return;
					}
					payListener.paySuccess();
				}
			} else if ("CMD_DATA_REPORT".equals(cmd)) {
				Logger.i("收到 [数据上报] CMD_DATA_REPORT 消息:" + data);
				if (MicroCloudGameManager.getInstance().isCloud(activity)) {
					return;
				} else {
					// 在此确定 执行 数据上报 逻辑
					// the logic of data record
					GameUGameData data1 = JSON.parseObject(data, GameUGameData.class);
					// reportData on this side takes the local path: base report, then the SDK
					// report.
					reportData(data1);
				}
			} else if ("CMD_PERFORM_FEATURE".equals(cmd)) {
				Logger.i("收到 [执行行为] CMD_PERFORM_FEATURE 消息:" + data);
				if (MicroCloudGameManager.getInstance().isCloud(activity)) {
					return;
				} else {
					// The payload must be a decimal int, as sent by performFeature on the cloud
					// side; any other text makes Integer.parseInt throw NumberFormatException.
					int flag = Integer.parseInt(data);
					// No listener is passed, so results of this feature are not sent back to the
					// cloud.
					performFeature(flag, null);
				}
			} else if ("CMD_OPEN_URL".equals(cmd)) {
				Logger.i("收到 [打开链接] CMD_OPEN_URL 消息:" + data);
				if (MicroCloudGameManager.getInstance().isCloud(activity)) {
					return;
				} else {
					// Opens the URL locally in the SDK web view; nothing is sent back.
					openWebView(data, null);
				}
			} else if ("CMD_LOGOUT".equals(cmd)) {
				Logger.i("收到 [登出] CMD_LOGOUT 消息:" + data);
				if (MicroCloudGameManager.getInstance().isCloud(activity)) {
					return;
				} else {
					// 在此确定 执行 登出 逻辑 // Execute logout logic
					logout(activity, new GameULogoutListener() {
						@Override
						public void logoutSuccess() {
							Logger.i("收到登出成功的本地回调");
							// 在此将 登出 通知到 云端 // Notify the cloud of logout
							logoutSuccessNotify(activity);
						}

						@Override
						public void logoutFail(int code, String msg) {
							Logger.i("收到登出失败的本地回调");
						}
					});
				}
			} else if ("CMD_LOGOUT_SUCCESS".equals(cmd)) {
				Logger.i("收到登出成功回调 CMD_LOGOUT_SUCCESS，messageCmd=" + cmd + ", messageData=" + data);
				if (MicroCloudGameManager.getInstance().isMicroCloud(activity)) {
					return;
					// 在此确定 执行 登出后业务。 // Events executed by cloud gaming
				} else {
					// Delivers the cloud-side logout result to the listener that logout() stored
					// there.
					if (logoutListener != null) {
						logoutListener.logoutSuccess();
					}
				}
			} else if ("CMD_SWITCH_ACCOUNT_SUCCESS".equals(cmd)) {
					Logger.i("收到切换帐号成功回调 CMD_SWITCH_ACCOUNT_SUCCESS，messageCmd=" + cmd + ", messageData=" + data);
				if (MicroCloudGameManager.getInstance().isMicroCloud(activity)) {
					return;
					// 在此确定 执行 切换帐号 业务。 // Events executed by cloud gaming
				} else {
					// Account switch replies go to the base class's switchAccountListener through
					// logoutSuccess, the same method the local path uses.
					if (switchAccountListener != null) {
						switchAccountListener.logoutSuccess();
					}
				}
			}
		}
	}
}
