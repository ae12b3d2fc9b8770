/*
 * Declares the contract of the playback SDK object that APIFactory.createILightPlay hands out. It
 * holds no code, so all behaviour lives in the implementing class. Its methods cover
 * authentication and setup, binding a LightPlayView and Activity for rendering, stream quality,
 * codec and bitrate settings, input and virtual pad control, listener registration, and forwarding
 * of Activity callbacks. Several operations come as overloads that differ in how much context the
 * caller passes, and many setters pair with a query, such as setMouseRelativeMode with
 * isMouseRelativeMode.
 */
package com.draletro.core.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.SurfaceView;

import com.draletro.core.common.log.logger.LogAdapter;
import com.draletro.play.api.ActionType;
import com.draletro.play.api.BaseCallBack;
import com.draletro.play.api.FileTransferAction;
import com.draletro.play.api.GameType;
import com.draletro.play.api.LightPlayView;
import com.draletro.play.api.OnAsyncTaskCallback;
import com.draletro.play.api.OnCatonListener;
import com.draletro.play.api.OnCloudTaskListener;
import com.draletro.play.api.OnControlVPadCallBack;
import com.draletro.play.api.OnForceQuitListener;
import com.draletro.play.api.OnFrameCaptureCallback;
import com.draletro.play.api.OnFrameInfoListener;
import com.draletro.play.api.OnFrameRenderedListener;
import com.draletro.play.api.OnGameDataListener;
import com.draletro.play.api.OnGamePadDataListener;
import com.draletro.play.api.OnPermissionListener;
import com.draletro.play.api.OnPlayErrorListener;
import com.draletro.play.api.OnPlayNetStatusListener;
import com.draletro.play.api.OnPlayPreparedListener;
import com.draletro.play.api.OnPlayReleasedListener;
import com.draletro.play.api.OnPlayStatusExListener;
import com.draletro.play.api.OnPlayStatusListener;
import com.draletro.play.api.OnPlayStreamDataListener;
import com.draletro.play.api.OnPlayStreamParamsListener;
import com.draletro.play.api.OnRestartGameCallBack;
import com.draletro.play.api.OnResultCallBack;
import com.draletro.play.api.OnScreenshotCallBack;
import com.draletro.play.api.OnStatsReportListener;
import com.draletro.play.api.OnUserResouceInfoCallBack;
import com.draletro.play.api.OnVibrateDataListener;
import com.draletro.play.api.OnWebAddressCallBack;
import com.draletro.play.api.PlayBitRate;
import com.draletro.play.api.PlayFrameRate;
import com.draletro.play.api.PlayMode;
import com.draletro.play.api.PlayOrientation;
import com.draletro.play.api.PlayQualityLevel;

import java.util.List;

import org.json.JSONObject;

/**
 * There are no default methods, so each method added here must also be added to every implementing
 * class.
 */
public interface ILightPlay {

    /**
     * 获取版本
     *
     * @return 版本号
     */
    String getVersion();

    /**
     * Unlike the init overloads, this takes the user id as a long and also takes a platform
     * string.
     */
    void initAuth(Context context, String pkgName, String sessionId, String openId, String sign, long uid, String nickName, String cmdServerInfo, String platform, boolean enableLog);

    /**
     * Sdk 初始化
     *
     * @param context   上下文
     * @param cid       用户的uid
     * @param uid       用户的id
     * @param sidInfo   token
     * @param shareSign 授权签名
     * @param sdkKey    sdkKey
     */
    void init(Context context, String cid, String uid, String sidInfo, String shareSign, String sdkKey, boolean enableLog);

    /**
     * Sdk 初始化
     */
    void init(Context context, String key, String token, String platform, String nickName, String cmdServerId, String server, boolean enableLog);

    /**
     * sdk环境配置和全局配置
     *
     * @param context 上下文
     * @param params  配置
     */
    void initSDK(Context context, Bundle params);

    void setOnGamePadDataBackListener(OnGamePadDataListener onGamePadDataListener);

    /**
     * Returns nothing; the outcome arrives only through OnResultCallBack.
     */
    void getScreenShotFile(String saveUrl, String videoUrl, OnResultCallBack onResultCallBack);

    /**
     * AddressConfig is not imported, so it resolves to a type in this same package, as do
     * ReportParams and InputEntity.
     */
    void setAddressConfig(AddressConfig addressConfig);

    /**
     * Takes a raw int, whereas setGameParams takes the GameType enum.
     */
    void setGameType(int gameType);
    /**
     * 释放sdk
     */
    void release();

    /**
     * Declared separately from release; the interface itself does not tie the two together.
     */
    void uninit();

    void queryInputType();


    void openUsbDriverService();

    void useSDKInputUi(boolean useSDKUi);

    /**
     * Asynchronous: the address is delivered through OnWebAddressCallBack, while
     * getWebGamePadAddress and getQrcodeAddress return a string directly.
     */
    void getWebAddressAsync(boolean boxControl, boolean withOpenId, OnWebAddressCallBack onResultCallBack);

    /**
     * The three int values are passed as given. The result comes back through OnAsyncTaskCallback,
     * the same callback type used by getSessionTimeout.
     */
    void setSessionTimeout(int engineTimeout, int bigDataTimeout, int timeoutMode, OnAsyncTaskCallback onResultCallBack);

    void setArchiveName(String FileName);

    void setReportExtraParams(ReportParams reportparams);

    /**
     * 设置渲染目标
     */
    void setRenderTarget(LightPlayView lightPlayView, Activity activity);

    /**
     * Takes the same LightPlayView and Activity pair as setRenderTarget and the two-argument
     * startPlay.
     */
    void startRender(LightPlayView lightPlayView, Activity activity);

    /**
     * Takes a session id string, like setSessionId and the single-argument prepare.
     */
    void updateToken(String sessionId);

    /**
     * 设置链接方式
     *
     * @param mode 链接类型
     */
    void setJoinMethod(PlayMode mode);

    /**
     * 设置是否自动请求权限
     */
    void enableAutoRequestPermission(boolean autoRequestPermission);

    /**
     * 开始播放
     *
     * @param videoView view
     * @param context   context
     */
    void startPlay(LightPlayView videoView, Activity context);

    /**
     * 开始播放
     */
    void startPlay();

    /**
     * 自适应裁剪的宽高
     *
     * @param cutoutWidth  裁剪宽
     * @param cutoutHeight 裁剪高
     */
    void setCutoutSize(int cutoutWidth, int cutoutHeight);

    /**
     * 设置静音
     */
    void setAudioMute(boolean audioMute);

    /**
     * 设置是否开启游戏震动
     */
    void setGameVibrate(boolean vibrate);

    /**
     * 查询是否开启震动
     */
    boolean isGameVibrateOpend();

    /**
     * 设置地区类型
     */
    void setAreaType(int areatype);

    void setActiveState();

    void setEntryUuid(long entryUuid);

    /**
     * 设置目标服务 id
     */
    void setTargetUuid(int targetId);


    String getWebGamePadAddress();

    /**
     * 获取二维码扫码地址
     *
     * @return 扫码地址
     */
    String getQrcodeAddress();

    /**
     * 修改清晰度
     */
    void setQuality(PlayQualityLevel qualityLevel);

    /**
     * 设置是否开启 h265
     *
     * @param openFlag 开启
     */
    @Deprecated
    void forceH265(boolean openFlag);

    /**
     * Sits beside the deprecated forceH265 and setPreferHEVC; isH265 is the only codec query the
     * interface offers.
     */
    void tryH264(boolean h264);

    /**
     * 设置是否开启 vfr
     *
     * @param openFlag 开启
     */
    void enableVfr(boolean openFlag);

    /**
     * 设置是否优先使用 HEVC
     *
     * @param openFlag 开启
     */
    void setPreferHEVC(boolean openFlag);

    /**
     * 是否开启 h265
     */
    boolean isH265();


    /**
     * 控制全屏模式
     *
     * @param status true/false
     */
    void setFullScreenMode(boolean status);

    /**
     * 是否全屏模式
     *
     * @return true/false
     */
    boolean isFullScreen();

    /**
     * 获取链接的服务器地址
     *
     * @return link server address
     */
    String getEngineServerIp();

    /**
     * 获取渲染视频画面的大小
     */
    int[] getRealVideoSize();

    /**
     * 重启游戏
     */
    void restartGame(OnRestartGameCallBack onRestartGameListener);

    /**
     * 获取当前清晰度
     *
     * @return 清晰度
     */
    PlayQualityLevel getQuality();

    /**
     * 切换码率
     *
     * @param bitRate 码率
     */
    void setBitRateEnum(PlayBitRate bitRate);

    /**
     * 设置码率
     *
     * @param bitRate 码率
     */
    void setBitRateLevel(int bitRate);

    /**
     * @param kbps kbps
     */
    void setBitRateKbps(int kbps);

    /**
     * 设置帧率
     */
    void setFrameRate(PlayFrameRate frameRate);


    /**
     * 设置流参数
     */
    void setStreamParams(PlayQualityLevel qualityLevel, PlayFrameRate frameRate, PlayBitRate bitRate, int bitRateLevel);

    /**
     * 获取码率
     */
    PlayBitRate getBitRate();


    /**
     * 获取码率kbps
     */
    int getBitRateKbps();

    /**
     * 获取帧率
     */
    PlayFrameRate getFrameRate();


    /**
     * 获取全部用户资源信息
     */
    void getAllUserResourceInfo(OnUserResouceInfoCallBack callBack);

    /**
     * 异步获取音量
     */
    void getVolumeAsync();

    /**
     * 异步获取小程序参数
     */
    void getMiniProgramParamsAsync(boolean usedNew, OnWebAddressCallBack onWebAddressCallBack);

    /**
     * 注册流数据以及数据状态监听
     */
    void setOnStreamDataListener(OnPlayStreamDataListener listener);

    /**
     * 云端任务监听
     */
    void setOnCloudTaskListener(OnCloudTaskListener listener);

    /**
     * 注册游戏数据监听
     */
    void setGameDataListener(OnGameDataListener listener);

    /**
     * 设置帧信息回调
     *
     * @param listener listener
     */
    void setOnFrameInfoListener(OnFrameInfoListener listener);

    /**
     * 设置帧渲染回调
     *
     * @param listener listener
     */
    void setOnFrameRenderedListener(OnFrameRenderedListener listener);

    /**
     * 设置播放状态监听
     *
     * @param listener listener
     */
    void setOnStatusListener(OnPlayStatusListener listener);


    /**
     * 设置扩展播放状态监听
     *
     * @param listener listener
     */
    void setOnStatusExListener(OnPlayStatusExListener listener);

    /**
     * The public modifier adds nothing, because interface methods are implicitly public.
     */
    public void setOrientation(PlayOrientation playOrientation);

    /**
     * 设置资源
     */
    void setResource(Resources resources, String packageName);

    /**
     * 设置wallPaperId
     */
    void setWallPaperID(long wallPaperID);

    /**
     * 设置声音
     */
    void setVolume(int volume);

    /**
     * 设置房间
     */
    void setRoom(int uId);

    // 分配控制 VPad
    void allocateControlVPad(OnControlVPadCallBack onControlVPadCallBack, int vPadNum);

    // 释放 VPad
    void releaseControlVPad(OnControlVPadCallBack onControlVPadCallBack, int vPadNum);

    /**
     * 最大可分配的VPad数量
     */
    int getMaxTotalVPad();

    /**
     * Takes the same callback and VPad count as allocateControlVPad and releaseControlVPad, plus
     * an int mode.
     */
    void manageRecycleControlVPad(OnControlVPadCallBack onControlVPadCallBack, int vPadNum, int needRedirectMode);

    // 允许不分配vpad
    void setNoFreeVPad(boolean isNo);

    /**
     * 开启悬浮输入
     */
    void openFloatViewInput(boolean openFloatViewInput);

    void openGamePadMouseMode(boolean openGamePadMouseMode);


    /**
     * recoverStream, pauseStream and resumeStream return nothing, so callers learn the result only
     * through the registered status listeners.
     */
    void recoverStream();

    void pauseStream();

    void resumeStream();

    /**
     * Format, width and height are plain ints with no range check at this level.
     */
    void setCloudYUVData(int format, int width, int height);

    /**
     * Paired with isFullLandScape below.
     */
    void fullLandScape(boolean fullLandScape);

    boolean isFullLandScape();

    /**
     * startZoom and stopZoom take no arguments, so the zoom state lives in the implementation.
     */
    void startZoom();

    void stopZoom();

    /**
     * Same signature as ILightPlayInject.sendFileData, which InjectManager forwards to each loaded
     * inject.
     */
    void sendFileData(ActionType actionType, Object data);

    void setFileTransferAction(FileTransferAction action);

    /**
     * 设置日志适配器
     */
    void setLogAdapter(LogAdapter logAdapter);

    /**
     * A separate pair from setGameVibrate and isGameVibrateOpend.
     */
    boolean isVibrateOpend();

    void setVibrate(boolean vibrate);

    boolean isSupport4K(String paltform);

    /**
     * Paired with isInterceptFirstCmd further down.
     */
    void interceptFirstCmdAndConsume(boolean interceptFirstCmd);

    void setLogPath(String path);

    String getUuId();

    /**
     * 隐藏系统鼠标
     */
    void hideSystemMouse(boolean disableInputMouse);

    /**
     * Paired with isMouseRelativeMode.
     */
    void setMouseRelativeMode(boolean relativeMode);

    boolean isMouseRelativeMode();

    /**
     * Paired with isNativeIME.
     */
    void enableNativeIME(boolean enableNativeIME);


    /**
     * From here down to setOnVibrateDataListener, each setter registers one listener of its own
     * type.
     */
    void setOnPermissionCallback(OnPermissionListener onPermissionListener);

    void setOnNetStatusListener(OnPlayNetStatusListener onPlayNetStatusListener);

    void setOnErrorListener(OnPlayErrorListener onPlayErrorListener);

    void setOnPreparedListener(OnPlayPreparedListener onPlayPreparedListener);

    void setOnStreamParamsListener(OnPlayStreamParamsListener onPlayStreamParamsListener);

    void setOnReleasedListener(OnPlayReleasedListener onPlayReleasedListener);

    void setOnForceQuitListener(OnForceQuitListener onForceQuitListener);

    void setOnCatonListener(OnCatonListener onCatonListener);

    void setOnStatsReportListener(OnStatsReportListener onStatsReportListener);

    void setOnVibrateDataListener(OnVibrateDataListener onVibrateDataListener);

    /**
     * Clears listeners registered through the setters; which ones it clears is up to the
     * implementation.
     */
    void removeListeners();

    /**
     * Paired with isDisableInputMouseAndKeyBoard.
     */
    void disableInputMouseAndKeyBoard(boolean disableInputMouseAndKeyBoard);

    /**
     * Paired with isDisableAllInputCmd.
     */
    void disableAllInputCmd(boolean disableAllInputCmd);

    boolean isDisableAllInputCmd();

    void setStreamProtocol(int streamProtocol);

    void disableDecodeFlow();

    /**
     * captureFrame and startScreenshot differ only in their callback type.
     */
    void captureFrame(OnFrameCaptureCallback onFrameCaptureCallback);

    void startScreenshot(OnScreenshotCallBack onScreenshotCallBack);

    Bundle getClientAreaInfo();

    /**
     * Reads what setSessionTimeout sets, keyed by a role id string, with the result returned
     * through the callback.
     */
    void getSessionTimeout(String extralRoleId, OnAsyncTaskCallback onResultCallBack);

    int getRetrievedTime();

    /**
     * Takes a JSONObject, and the outcome is reported through BaseCallBack.
     */
    void updateBaseInfo(JSONObject jsonObject, BaseCallBack baseCallBack);

    boolean isDisableInputMouseAndKeyBoard();

    List<InputEntity> getAllInputDeviceInfo();

    /**
     * Takes a key plus four untyped values; debug_get reads back by the same key.
     */
    boolean debug_set(String key, Object value, Object x, Object y, Object z);

    Object debug_get(String key);

    /**
     * Takes an InputEntity of the kind listed by getAllInputDeviceInfo.
     */
    void releaseGamePadAsync(InputEntity inputEntity, OnWebAddressCallBack webAddressCallBack);

    /**
     * The saturation, contrast and brightness setters each take a float ratio.
     */
    void setSaturationRatio(float ratio);

    void setContrastRatio(float contrastRatio);

    void setBrightnessRatio(float brightnessRatio);

    SurfaceView getStreamView();

    void setGameParams(GameType type, String params);

    /**
     * Paired with isShowCursor.
     */
    void showCursor(boolean isShow);

    /**
     * Sends one keyboard event (Android key code, action, modifier flags) to the game.
     */
    void sendKeyboardInput(short keyCode, byte action, byte modifiers);

    boolean isShowCursor();

    void setMeetingId(String meetingId);

    boolean isLsUseIpV6();

    /**
     * A separate entry point from setFullScreenMode and isFullScreen.
     */
    void setNativeFullScreen(boolean status);

    void sendInputCoverData(String data);

    void setSessionId(String sessionId);

    void setAppToken(String appToken);

    String getChargeId();

    /**
     * The two prepare overloads take either a user id and key, or a session id alone.
     */
    void prepare(String userId, String Key);

    void prepare(String sessionId);

    /**
     * Raw bytes, unlike the string-based sendInputCoverData and sendPasteData.
     */
    void sendGameData(byte[] data);

    void hideParentView(boolean hideParentView);

    boolean isNativeIME();

    boolean isInterceptFirstCmd();

    /**
     * The one-argument overload omits the view and Activity, so those must come from another call
     * such as setRenderTarget.
     */
    void startDirectConnect(String vpcAddress, LightPlayView lightPlayView, Activity activity);

    void startDirectConnect(String vpcAddress);


    /**
     * The three prepareForParams overloads carry the same payload as a string, as byte arrays, or
     * as a Bundle.
     */
    void prepareForParams(String sessionId, String packageName, String data);

    void prepareForParams(String sessionId, byte[] packageName, byte[] bytes);

    void prepareForParams(String sessionId, Bundle bundle);

    /**
     * Takes a list of modes, whereas setJoinMethod takes a single PlayMode.
     */
    void setSupportPlayMode(List<PlayMode> streamType);

    void sendPasteData(String data);

    /**
     * Same signature as ILightPlayInject.onActivityResult.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Matches the parameter shape of Activity.onRequestPermissionsResult.
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void reportErrcode(int errcode);

    void onResume();

    void onStop();

    /**
     * Sets an IPv6 preference; isLsUseIpV6 is a separate query.
     */
    void setIpV6Priority(boolean ipV6First);

}
