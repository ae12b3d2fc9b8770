/*
 * Holds the settings of one play session as a mutable bag of fields: the host app's identity and
 * auth values, the chosen play modes, and input, display and stream options. initialize fills the
 * identity fields, builds the play-mode bit table, derives gameType and streamProtocol from the
 * union API mode, then reads the screen orientation and the device id. reset clears tokens,
 * resources and launch params for a new launch but keeps the identity fields. Most setters log
 * through VIULogger, and several also copy the value into a mirror field under another name. The
 * mode bitmask, join code, business type and resolved stream protocol are recomputed on every call
 * from the stored fields. DataCenter's singleton supplies the auth session and core data, so it
 * must exist before the methods that read it are called.
 */
package com.draletro.core.datacenter;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.draletro.adapter.contract.StreamConfig;
import com.draletro.core.api.ReportParams;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datacenter.entity.PrintScreenEntity;
import com.draletro.core.datacenter.entity.ScanCodeEntity;
import com.draletro.play.api.GameType;
import com.draletro.play.api.PlayMode;
import com.draletro.play.api.PlayOrientation;
import com.draletro.play.config.UnionNetApi;
import com.telderex.micro.proto.CheckItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AppData {

  /**
   * Set by initialize to the application context, or by setAppContext to whatever is passed; both
   * paths also write the context field, so the two always hold the same object.
   */
  public Context appContext;

  public String uuid;
  /**
   * Stays at its previous value, 0 on a new instance, when initialize gets a uuid that does not
   * parse as a long, such as "abc" or null.
   */
  public long numericUuid;
  public String appId;
  public String appUserId;
  /**
   * Starts as an empty string and reset returns it to one, so readers see "" rather than null
   * between launches unless null is set explicitly.
   */
  public String appToken = "";

  public String appUniqueToken = "";
  public String areaToken = "";
  public String accessKey;
  public String sign;

  public long timeStamp;
  public String nonce;

  public String bizId;
  public String accessKeySecret;
  /**
   * getClientType reads this flag, but getPlatformType reads the flag of DataCenter's auth
   * session, so the two only agree when that session is this object or holds the same value.
   */
  public boolean isPhone;
  public int roomId;

  /**
   * Built by initialize from Build.BRAND and Build.MODEL joined by one space.
   */
  public String deviceModel;


  // BE 启动外部参数
  public String beLaunchParams = "";
  // LS 启动外部参数
  public String lsLaunchParams = "";
  // 资源版本
  public int resourceVersion = 1;

  // 分配资源类型
  public int allocateResourceType = 2;

  /**
   * getSupportModeMask ORs the code of each entry, so it must only hold modes present in
   * playModeCodes.
   */
  public List<PlayMode> supportModes = new ArrayList<>();
  /**
   * Null until setJoinMode is called; getJoinModeCode then returns 0.
   */
  private PlayMode joinMode;

  /**
   * Each mode gets its own power of two, so a set of modes folds into one int with OR and each bit
   * can be tested alone; the map is empty until initialize runs initPlayModeCodes.
   */
  private Map<PlayMode, Integer> playModeCodes = new HashMap<>();

  /**
   * Null after reset; initialize replaces it with an empty list, and addResource creates one if it
   * finds null.
   */
  public List<CheckItem> resources;

  /**
   * An int, unlike the String uuid and the long numericUuid, so it is not derived from either.
   */
  private int targetUuid;
  private String meetingId;
  // 域名解析时是否优先IPv6
  public boolean ipV6Priority;
  // 相对鼠标模式（隐藏本地光标）
  public boolean relativeMode;
  // 是否禁用输入设备
  public boolean disableInputDevices;
  // 是否使用软解
  public boolean useSoftDecoder;
  // 无需鉴权
  public boolean noAuth;
  // 是否强制全面屏
  public boolean fullLandScape;
  //主二维码
  public ScanCodeEntity scanCodeEntity;
  //滚屏二维码
  public PrintScreenEntity printScreenEntity;
  //是否是代扫码模式
  public boolean scanCodeMode;
  // 判断是否为h5
  public boolean isH5;
  // 是否禁用所有命令输入
  public boolean disableAllInputCmd;

  public boolean isLiveStatus;

  // 不分配虚拟游戏手柄
  public boolean noFreeVPad;

  public String sessionId;

  public boolean isH265;

  public boolean showNameDesc;

  // 媒体信息上报参数设置
  public ReportParams reportParams = new ReportParams();
  public long entryUuid;
  // 壁纸id
  public long wallPaperId;

  public String archiveName;

  // 是否隐藏父视图
  public boolean hideParentView;
  public String client_isp;
  public String client_country;
  public String client_province;
  public String client_city;
  public String client_address;

  // 游戏类型
  public int gameType = 1;
  //进入房间排队等级
  private int queueLevel;
  //游戏配置 rSetID
  private int rSetId;

  //默认是flv， 0代表flv，1代表rtc， 2代表自适应。 业务方可指定
  private int streamProtocol;
  //从后台返回的流协议是几 0代表flv，1代表rtc
  private int beStreamProtocol;
  //窗口模式的时候surfaceview和textureview
  private int rtcRenderType;
  //游戏配置唯一标识
  public String configKey;
  //开启gamepad模拟鼠标
  public boolean openGamePadMouseMode;
  //开启usb驱动服务
  public boolean openUsbDriverService;
  //使用系统帧率的上屏
  private boolean enableVfr;
  // app当前方向, 默认纵向
  public PlayOrientation orientation = PlayOrientation.PORTRAIT;
  //被踢uuid
  private int kickedUuid;

  //保持窗口上的鼠标隐藏
  private boolean systemMouseHide;
  //mediaview 是否模拟手机窗体全屏
  private boolean nativeFullScreen;
  //是否使用原生的输入法
  private boolean enableNativeIme;

  //是否在禁止下面的输入行为下，使用rtc输入法
  private boolean enableSdkIme;
  //是否拦截rtc消息并消费
  private boolean interceptCmdAndConsume;

  //是否已设置拦截状态
  private boolean callBackInterceptStatus;
  //default volume
  public int volume = 100;
  private boolean isSecureMode;

  private boolean isReady;

  //全局floatView能否可支持输入
  private boolean openFloatViewInput;
  //是否尝试H264
  public boolean tryH264;

  //base info json
  private JSONObject baseInfo;
  //是否禁用发送widthview的影像帧数据的标识
  private boolean disableDecodeFlow;

  /**
   * Fetched lazily by getDeviceId when empty; setDeviceId can override it.
   */
  private String deviceId;

  private long lastTime;

  /**
   * Uses the same numbers that getJoinModeCode returns, so a join mode's code is also its bit in
   * the support mask; if one table changes, change the other too.
   */
  private void initPlayModeCodes() {
    playModeCodes.put(PlayMode.CutScreen, 1);
    playModeCodes.put(PlayMode.Assist, 2);
    playModeCodes.put(PlayMode.Against, 4);
    playModeCodes.put(PlayMode.Watch, 8);
    playModeCodes.put(PlayMode.Meeting,16);
  }

  public boolean isEnableNativeIme() {
    return enableNativeIme;
  }

  public boolean isEnableSdkIme() {
    return enableSdkIme;
  }

  public boolean isInterceptCmdAndConsume() {
    return interceptCmdAndConsume;
  }

  /**
   * True only for PlayMode.Watch; setJoinMode(Watch) also turns on disableAllInputCmd.
   */
  public boolean isWatchMode() {
    return joinMode == PlayMode.Watch;
  }

  public boolean isNativeFullScreen(){
    return nativeFullScreen;
  }

  public boolean isNoFreeVPad() {
    return noFreeVPad;
  }

  /**
   * Derived from the mode codes, not from the noAuth field: true only when no supported mode adds
   * a bit and the join mode is null or unmapped, for example supportModes empty and joinMode never
   * set.
   */
  public boolean isNoAuth(){
    return getSupportModeMask() == 0 && getJoinModeCode() == 0;
  }

  public boolean isOpenFloatViewInput(){
    return openFloatViewInput;
  }

  public boolean isSecureMode() {
    return isSecureMode;
  }

  public boolean isSystemMouseHide() {
    return systemMouseHide;
  }

  public boolean isTryH264() {
    return tryH264;
  }


  /**
   * Clears only launch-specific state: tokens, resources, the USB flag and its mirror, all three
   * launch-param fields, and the decode-flow flag. allocateResourceType goes back to its initial
   * 2, while uuid, appId, the modes and the input flags stay as they were.
   */
  public void reset(){
    //清空
    this.appToken = "";
    this.appUniqueToken = "";
    this.resources = null;
    this.openUsbDriverService = false;
    this.usbDriverEnabled = false;
    this.areaToken = "";

    this.beLaunchParams = "";
    this.lsLaunchParams = "";
    this.launchParams = "";
    this.allocateResourceType = 2;

    this.disableDecodeFlow = false;
  }

  public void setKickedUuid(int kickedUuid) {
    VIULogger.water(9, "DataCenter", "API-> setKickedUuid= " + kickedUuid);
    this.kickedUuid = kickedUuid;
  }

  public void setSessionId(String sessionId) {
    VIULogger.water(9, "DataCenter", "API-> setSessionId=" + sessionId);
    this.sessionId = sessionId;
    // Also writes the session id into DataCenter's core data so both copies match; this needs the
    // DataCenter singleton.
    DataCenter.getInstance().getCoreData().sessionId = sessionId;
  }

  public void setBaseInfo(JSONObject baseInfo) {
    VIULogger.water(9, "DataCenter", "API-> setBaseInfo" + baseInfo);
    this.baseInfo = baseInfo;
  }

  public void setH265(boolean h265) {
    VIULogger.water(9, "DataCenter", "API-> AppData->setH265=" + h265);
    isH265 = h265;
  }

  /**
   * The caller's list is kept by reference, not copied, so later changes to it change the mask;
   * null must not be passed because the log line calls toString on it.
   */
  public void setSupportModes(List<PlayMode> supportModes) {
    this.supportModes = supportModes;
    VIULogger.water(9, "DataCenter", "API-> setSupportMode=" + supportModes.toString());
  }

  public void setJoinMode(PlayMode joinMode) {
    VIULogger.water(9, "DataCenter", "API-> setJoinMode=" + joinMode);
    this.joinMode = joinMode;
    // Only Watch turns input off; setting another mode afterwards does not turn it back on, so a
    // caller leaving Watch must call setDisableAllInputCmd(false) itself.
    if (joinMode == PlayMode.Watch) {
      //当观看模式的时候，不需要打开任何权限
      setDisableAllInputCmd(true);
    }
  }

  public void setBeLaunchParams(String beLaunchParams) {
    VIULogger.water(9, "DataCenter", "API-> setBELaunchExternalParmas=" + beLaunchParams);
    this.beLaunchParams = beLaunchParams;
  }

  public void setLsLaunchParams(String lsLaunchParams) {
    VIULogger.water(9, "DataCenter", "API-> setLSLaunchExternalParmas=" + lsLaunchParams);
    this.lsLaunchParams = lsLaunchParams;
    // Copies the value into the launchParams mirror; setBeLaunchParams has no mirror.
    this.launchParams = lsLaunchParams;
  }

  public void setRSetId(int rSetId) {
    VIULogger.water(9, "DataCenter", "API-> setRSetID= " + rSetId);
    this.rSetId = rSetId;
  }

  public void setQueueLevel(int queueLevel) {
    VIULogger.water(9, "DataCenter", "API-> setQueueLevel= " + queueLevel);
    this.queueLevel = queueLevel;

  }

  public void setRoomPriority(int roomId) {
    VIULogger.water(9, "DataCenter", "API-> setRoomPriority=" + roomId);
    this.roomId = roomId;
  }

  public void setEntryUuid(long entryUuid) {
    VIULogger.water(9, "DataCenter", "API-> setEntryUuid=" + entryUuid);
    this.entryUuid = entryUuid;
  }

  public void setWallPaperId(long wallPaperId) {
    VIULogger.water(9, "DataCenter", "API-> setWall_paper_id=" + wallPaperId);
    this.wallPaperId = wallPaperId;
  }

  public void setIpV6Priority(boolean ipV6Priority) {
    VIULogger.water(9, "DataCenter", "API-> setIpV6Priority="+ipV6Priority);
    this.ipV6Priority = ipV6Priority;
    // Copies the value into ipv6Enabled so readers of either name see it.
    this.ipv6Enabled = ipV6Priority;
  }

  public void setRelativeMode(boolean relativeMode) {
    // Logs and writes only on an actual change, so repeated cursor updates with the same value
    // leave no log lines.
    if (this.relativeMode != relativeMode) {
      VIULogger.water(4, "DataCenter", "receive cursor changed，isHideLocal :" + relativeMode);
      VIULogger.water(9, "DataCenter", "API-> setRelativeMode=" + relativeMode);
      this.relativeMode = relativeMode;
    }
  }

  public void setDisableInputDevices(boolean disableInputDevices) {
    VIULogger.water(9, "DataCenter", "API-> setDisableInputDevices="+disableInputDevices);
    this.disableInputDevices = disableInputDevices;
  }

  public void setFullLandScape(boolean fullScreen) {
    VIULogger.water(9, "DataCenter", "API-> setFullLandScape="+fullScreen);
    this.fullLandScape = fullScreen;
    // Also sets isLandscape; updateOrientation calls this method, so a device rotation overwrites
    // any value set here earlier.
    this.isLandscape = fullScreen;
  }

  public void setTargetUuid(int targetUuid) {
    VIULogger.water(9, "DataCenter", "API-> setTargetUuid="+targetUuid);
    this.targetUuid = targetUuid;
  }

  public void setMeetingId(String meetingId){
    VIULogger.water(9, "DataCenter", "API-> setMeetingId= " + meetingId);
    this.meetingId = meetingId;
  }

  public void setHideParentView(boolean hideParentView){
    VIULogger.water(9, "DataCenter", "API-> setHideParentView="+hideParentView);
    this.hideParentView = hideParentView;
  }

  public void setAppToken(String appToken){
    VIULogger.water(9, "DataCenter", "API-> setAppToken=" + appToken);
    this.appToken = appToken;
  }

  public void setAppUniqueToken(String appUniqueToken){
    VIULogger.water(9, "DataCenter", "API-> setAppUniqueToken=" + appUniqueToken);
    this.appUniqueToken = appUniqueToken;
  }

  public void setAreaToken(String areaToken){
    VIULogger.water(9, "DataCenter", "API-> setAreaToken=" + areaToken);
    this.areaToken = areaToken;
  }

  public void setInterceptCmdAndConsumeFlag(boolean interceptCmdAndConsume){
    VIULogger.water(9, "DataCenter", "API-> setInterceptCmdAndConsume= " + interceptCmdAndConsume);
    this.interceptCmdAndConsume = interceptCmdAndConsume;
    // Marks the intercept state as set whatever value is passed, so isCallBackInterceptStatus
    // tells whether this was ever called, not whether interception is on.
    setCallBackInterceptStatus(true);
  }

  public void setEnableSdkIme(boolean enableSdkIme){
    VIULogger.water(9, "DataCenter", "API-> enableNativeIME=" + enableSdkIme);
    this.enableSdkIme = enableSdkIme;
  }

  public void setEnableNativeIme(boolean enableNativeIme) {
    VIULogger.water(9, "DataCenter", "API-> enableNativeIME=" + enableNativeIme);
    this.enableNativeIme = enableNativeIme;
  }

  public void setGameType(int gameType) {
   this.gameType = gameType;
  }

  /**
   * Consulted by getResolvedStreamProtocol only while beStreamProtocol is 0.
   */
  public void setStreamProtocol(int streamProtocol) {
    VIULogger.water(9, "DataCenter", "API-> setStreamProtocol=" + streamProtocol);
    this.streamProtocol = streamProtocol;
  }

  /**
   * Any non-zero value here takes priority over streamProtocol in getResolvedStreamProtocol.
   */
  public void setBeStreamProtocol(int beStreamProtocol) {
    VIULogger.water(9, "DataCenter", "API-> setBeStreamProtocol=" + beStreamProtocol);
    this.beStreamProtocol = beStreamProtocol;
  }

  public void setConfigKey(String configKey) {
    this.configKey = configKey;
  }

  public void setOpenGamePadMouseMode(boolean openGamePadMouseMode) {
    VIULogger.water(9, "DataCenter", "API-> setOpenGamePadMouseMode=" + openGamePadMouseMode);
    this.openGamePadMouseMode = openGamePadMouseMode;
  }

  public void setOpenUsbDriverService(boolean openUsbDriverService) {
    VIULogger.water(9, "DataCenter", "API-> setOpenUsbDriverService=" + openUsbDriverService);
    this.openUsbDriverService = openUsbDriverService;
    // Keeps usbDriverEnabled equal to this flag; reset clears both.
    this.usbDriverEnabled = openUsbDriverService;
  }

  public void setAllocateResourceType(int allocateResourceType) {
    VIULogger.water(9, "DataCenter", "API-> setAllocateResourceType=" + allocateResourceType);
    this.allocateResourceType = allocateResourceType;
  }

  public void setEnableVfr(boolean enableVfr) {
    VIULogger.water(9, "DataCenter", "API-> setEnableVfr=" + enableVfr);
    this.enableVfr = enableVfr;
  }

  public void setNoFreeVPad(boolean noFreeVPad){
    VIULogger.water(9, "DataCenter", "API-> noFreeVPad=" + noFreeVPad);
    this.noFreeVPad = noFreeVPad;
  }

  public void setOpenFloatViewInput(boolean openFloatViewInput){
    VIULogger.water(9, "DataCenter", "API-> setOpenFloatViewInput" + openFloatViewInput);
    this.openFloatViewInput = openFloatViewInput;
  }

  public void setTryH264(boolean tryH264) {
    VIULogger.water(9, "DataCenter", "API-> setTryH264=" + tryH264);
    this.tryH264 = tryH264;
  }



  public void setDisableAllInputCmd(boolean disableAllInputCmd) {
    VIULogger.water(9, "DataCenter", "API-> setDisableAllInputCmd=" + disableAllInputCmd);
    this.disableAllInputCmd = disableAllInputCmd;
    // Also sets inputDisabled; isInputBlocked reads disableAllInputCmd itself.
    this.inputDisabled = disableAllInputCmd;
  }

  public void setReportParams(ReportParams reportParams){
    this.reportParams = reportParams;
  }

  public void setNativeFullScreen(boolean nativeFullScreen) {
    VIULogger.water(9, "DataCenter", "API-> setNativeFullScreen=" + nativeFullScreen);
    this.nativeFullScreen = nativeFullScreen;
  }

  public void setSystemMouseHide(boolean systemMouseHide) {
    VIULogger.water(9, "DataCenter", "API-> setSystemMouseHide= " + systemMouseHide);
    this.systemMouseHide = systemMouseHide;
  }

  public void setRtcRenderType(int renderType) {
    VIULogger.water(9, "DataCenter", "API-> setRtcRenderType=" + renderType);
    this.rtcRenderType = renderType;
  }

  public void setScanCodeEntity(ScanCodeEntity scanCodeEntity) {
    this.scanCodeEntity = scanCodeEntity;
  }

  public void setVolume(int volume) {
    VIULogger.water(9, "DataCenter", "API-> setVolume= " + volume);
    this.volume = volume;
    // Copies the value into audioVolume. No range check is made, so values outside 0 to 100 are
    // stored as given.
    this.audioVolume = volume;
  }

  /**
   * Normally reached through setInterceptCmdAndConsumeFlag, which always passes true.
   */
  public void setCallBackInterceptStatus(boolean callBackInterceptStatus) {
    VIULogger.water(9, "DataCenter", "API-> setInterceptCmdAndConsume= " + interceptCmdAndConsume);
    this.callBackInterceptStatus = callBackInterceptStatus;
  }

  public void setReady(boolean ready) {
    isReady = ready;
  }

  public void setSecureMode(boolean secureMode) {
    isSecureMode = secureMode;
  }

  public void setDisableDecodeFlow(boolean flag){
    VIULogger.water(9, "DataCenter", "API-> setDisableDecodeFlow="+flag);
    this.disableDecodeFlow = flag;
  }

  public void setArchiveName(String archiveName) {
    VIULogger.water(9, "DataCenter", "API-> setArchiveName=" + archiveName);
    this.archiveName = archiveName;
  }

  public String getAppUserId() {
    return appUserId;
  }

  public void setAppUserId(String appUserId) {
    this.appUserId = appUserId;
    // Copies the id into the userId mirror.
    this.userId = appUserId;
  }

  /**
   * Reads isPhone from DataCenter's auth session, not from this object.
   */
  public String getPlatformType() {
    return DataCenter.getInstance().getAuthSession().isPhone ? "android-phone" : "android-tv";
  }

  public ScanCodeEntity getScanCodeEntity() {
    return scanCodeEntity;
  }

  public int getTargetUuid() {
    return targetUuid;
  }

  public String getMeetingId() {
    return meetingId;
  }

  public boolean isEnableVfr() {
    return enableVfr;
  }

  public long getEntryUuid(){
    return entryUuid;
  }

  /**
   * Uses the same numbers as playModeCodes but through explicit checks, so it works before
   * initialize fills the map. A null or unlisted mode gives 0, for example Against gives 4.
   */
  public int getJoinModeCode() {
    if (joinMode == null) return 0;
    if (joinMode == PlayMode.CutScreen) {
      return 1;
    } else if (joinMode == PlayMode.Assist) {
      return 2;
    } else if (joinMode == PlayMode.Against) {
      return 4;
    } else if (joinMode == PlayMode.Watch) {
      return 8;
    }else if(joinMode == PlayMode.Meeting){
      return 16;
    }
    return 0;
  }

  public int getKickedUuid() {
    return kickedUuid;
  }

  // 将支持的模式按位合并
  public int getSupportModeMask() {
    // A null or empty list gives 0 without touching playModeCodes.
    if (supportModes == null || supportModes.size() == 0) return 0;
    int supportModeMask = 0;
    for (int index = 0; index < supportModes.size(); index++) {
      // OR merges the bits, so duplicates add nothing: [Assist, Watch] gives 2 | 8 = 10, and
      // [Assist, Assist] gives 2. A mode missing from the map, for example before initialize,
      // unboxes null and throws NullPointerException.
      supportModeMask |= playModeCodes.get(supportModes.get(index));
    }
    return supportModeMask;
  }

  /**
   * A null context leaves both orientation and fullLandScape unchanged.
   */
  public void updateOrientation(Context context) {
    if (context == null) {
      return;
    }
    final Configuration mConfiguration = context.getResources().getConfiguration();
    final int ori = mConfiguration.orientation;
    // Anything that is not landscape, including square or undefined, is treated as portrait and
    // clears fullLandScape and isLandscape.
    setFullLandScape(ori == Configuration.ORIENTATION_LANDSCAPE);
    orientation = ori == Configuration.ORIENTATION_LANDSCAPE ? PlayOrientation.LANDSCAPE : PlayOrientation.PORTRAIT;
    VIULogger.water(9, "AppData", "App orientation: " + (orientation.ordinal() == 0 ? "LANDSCAPE" : "PORTRAIT"));
  }

  public boolean isReadyFlag() {
    return isReady;
  }

  public int getGameType() {
    return gameType;
  }

  public int getQueueLevel() {
    return queueLevel;
  }

  public int getRSetId() {
    return rSetId;
  }

  public int getBeStreamProtocol() {
    return beStreamProtocol;
  }

  /**
   * A non-empty cached id is returned straight away; otherwise each call queries the settings
   * again, so an id that stays empty is fetched on every call.
   */
  public String getDeviceId() {
    if (!TextUtils.isEmpty(deviceId)) {
      return deviceId;
    }
    // Before initialize or setAppContext, appContext is null, refreshDeviceId returns at once, and
    // the old value, possibly null, comes back.
    refreshDeviceId(appContext);
    return deviceId;
  }

  /**
   * Picks the backend's protocol when it is non-zero, else the app's choice, with 0 or negative
   * raised to 1. RTC classes that are not loaded force 2 at the end. Example: be=0, stream=0 gives
   * 1; be=1, stream=2 gives 1; any case with RTC not loaded gives 2.
   */
  public int getResolvedStreamProtocol() {
    int protocol;
    // 0 counts as "not sent by the backend", so a backend value of 0 never wins here; a negative
    // backend value is kept as it is.
    if (beStreamProtocol != 0) {
      protocol = beStreamProtocol;
    } else {
      protocol = streamProtocol;
      if (protocol <= 0) {
        protocol = 1;
      }
    }
    // Checked last so that it overrides both sources.
    if (!StreamConfig.getRtcClassLoaded()) {
      protocol = 2;
    }
    return protocol;
  }

  public int getRtcRenderType() {
    return rtcRenderType;
  }

  public boolean isCallBackInterceptStatus() {
    return callBackInterceptStatus;
  }
  
  public long getWallPaperId() {
    return wallPaperId;
  }

  public JSONObject getBaseInfo() {
    return baseInfo;
  }

  public long getLastTime() {
    return lastTime;
  }

  public String getArchiveName() {
    return archiveName;
  }

  public boolean isDisableDecodeFlow() {
    return disableDecodeFlow;
  }

  // ===================== Initialize / Refresh ======================

  public void initialize(Context context,
                         String appId,
                         String accessKey,
                         String bizId,
                         String sign,
                         long timeStamp,
                         String nonce,
                         String uuid,
                         String appToken,
                         boolean isPhone) {
    // A null context throws here, before the null check in updateOrientation can help.
    this.appContext = context.getApplicationContext();
    // Keeps the context mirror equal to appContext.
    this.context = this.appContext;
    this.appId = appId;
    this.accessKey = accessKey;
    this.bizId = bizId;
    this.sign = sign;
    this.timeStamp = timeStamp;
    this.nonce = nonce;
    this.uuid = uuid;
    this.appToken = appToken;
    this.isPhone = isPhone;
    // A uuid that is null or not numeric throws NumberFormatException, which is swallowed, so
    // numericUuid keeps its earlier value.
    try { this.numericUuid = Long.parseLong(uuid); } catch (NumberFormatException ignored) {}

    // Replaces any resources collected before this call.
    this.resources = new ArrayList<>();


    deviceModel = Build.BRAND + " " + Build.MODEL;
    // Must run before getSupportModeMask is used; calling initialize again only puts the same five
    // entries back.
    initPlayModeCodes();

    boolean isV3 = UnionNetApi.getInstance().isV3Mode();
    // V3 union mode gives gameType 2, otherwise 1. This overwrites any earlier setGameType, so
    // setGameType must come after initialize to take effect.
    gameType = isV3 ? 2 : 1;
    // Follows gameType: 2 when gameType is 2, else 1; setStreamProtocol after initialize overrides
    // it.
    streamProtocol = gameType == 2 ? 2 : 1;

    // Orientation comes before the device id, and both come after appContext is set, because the
    // later calls read state set above.
    updateOrientation(context);
    refreshDeviceId(context);
  }

  /**
   * The argument only serves as a null guard; the content resolver comes from the appContext of
   * DataCenter's auth session.
   */
  public void refreshDeviceId(Context context) {
    if (context == null) {
      return;
    }
    // ANDROID_ID is read through Settings.Secure; the result is cached in deviceId and logged.
    this.deviceId = Settings.Secure.getString(
            DataCenter.getInstance().getAuthSession().appContext.getContentResolver(),
            Settings.Secure.ANDROID_ID);
    VIULogger.water(9, "AppData", "setDeviceId " + deviceId);
  }

  /**
   * Each call appends a new item with count 1, so the same type and token added twice gives two
   * items.
   */
  public void addResource(GameType gameType, String token) {
    int type = 0;
    // A type not listed keeps type 0; a null gameType throws NullPointerException at the switch.
    switch (gameType) {
      case STEAM:
        type = 1;
        break;
      case LEGEND:
        type = 2;
        break;
      case CLOUD_NATIVE_GAME:
        type = 3;
        break;
      case PASS_THROUGH:
        type = 4;
    }
    CheckItem checkItem = new CheckItem();
    checkItem.type = type;
    checkItem.token = token;
    checkItem.count = 1;
    // Needed after reset, which sets resources to null.
    if (resources == null) {
      resources = new ArrayList<>();
    }
    resources.add(checkItem);
  }

  /**
   * Maps bizId to a business type: null or empty gives 1, the exact android SDK id gives 2, the
   * exact TV SDK id or any id containing "iptv" gives 3, exactly "tvbox" gives 6, anything else
   * gives 1. Example: "home_iptv_box" gives 3.
   */
  public int getBizType() {
    if (TextUtils.isEmpty(bizId)) {
      return 1;
    } else if ("lightplay_sdk_android".equals(bizId)) {
      return 2;
    } else if ("lightplay_sdk_tv".equals(bizId) || bizId.contains("iptv")) {
      return 3;
    } else if ("tvbox".equals(bizId)) {
      return 6;
    }
    return 1;
  }


  /**
   * Covers most fields, but under labels that sometimes differ from the field names, for example
   * mPlayModes for supportModes and nUUID for numericUuid; search logs by these labels.
   */
  @Override
  public String toString() {
    return "AppData{" +
            "uuID='" + uuid + '\'' +
            ", nUUID=" + numericUuid +
            ", appUserId='" + appUserId + '\'' +
            ", appID='" + appId + '\'' +
            ", appToken='" + appToken + '\'' +
            ", appUniqueToken='" + appUniqueToken + '\'' +
            ", areaToken='" + areaToken + '\'' +
            ", appContext=" + appContext +
            ", accessKey='" + accessKey + '\'' +
            ", sign='" + sign + '\'' +
            ", timeStamp=" + timeStamp +
            ", nonce='" + nonce + '\'' +
            ", bizId='" + bizId + '\'' +
            ", accessKeySecret='" + accessKeySecret + '\'' +
            ", isPhone=" + isPhone +
            ", roomId=" + roomId +
            ", device_model='" + deviceModel + '\'' +
            ", mPlayModes=" + supportModes +
            ", joinMode=" + joinMode +
            ", playModeData=" + playModeCodes +
            ", targetUuid=" + targetUuid +
            ", meetingId='" + meetingId + '\'' +
            ", isIpV6Priority=" + ipV6Priority +
            ", isRelativeMode=" + relativeMode +
            ", disableInputDevices=" + disableInputDevices +
            ", useSoftDecoder=" + useSoftDecoder +
            ", noAuth=" + noAuth +
            ", isFullLandScape=" + fullLandScape +
            ", mScanCodeEntity=" + scanCodeEntity +
            ", mPrintScreenEntity=" + printScreenEntity +
            ", isScanCodeMode=" + scanCodeMode +
            ", isH5=" + isH5 +
            ", disableAllInputCmd=" + disableAllInputCmd +
            ", isLiveStatus=" + isLiveStatus +
            ", noFreeVPad=" + noFreeVPad +
            ", sessionId='" + sessionId + '\'' +
            ", isH265=" + isH265 +
            ", showNameDesc=" + showNameDesc +
            ", entryUuid=" + entryUuid +
            ", wall_paper_id=" + wallPaperId +
            ", archiveName='" + archiveName + '\'' +
            ", hideParentView=" + hideParentView +
            ", mGameType=" + gameType +
            ", mQueueLevel=" + queueLevel +
            ", mRSetID=" + rSetId +
            ", mStreamProtocol=" + streamProtocol +
            ", mBeStreamProtocol=" + beStreamProtocol +
            ", mRtcRenderType=" + rtcRenderType +
            ", configKey='" + configKey + '\'' +
            ", isOpenGamePadMouseMode=" + openGamePadMouseMode +
            ", isOpenUsbDriverService=" + openUsbDriverService +
            ", mEnableVfr=" + enableVfr +
            ", mOrientation=" + orientation +
            ", mKickedUuid=" + kickedUuid +
            ", systemMouseHide=" + systemMouseHide +
            ", isNativeFullScreen=" + nativeFullScreen +
            ", isEnableNativeIME=" + enableNativeIme +
            ", isEnableSDKIME=" + enableSdkIme +
            ", interceptCmdAndConsume=" + interceptCmdAndConsume +
            ", mCallBackInterceptStatus=" + callBackInterceptStatus +
            ", volume=" + volume +
            ", openFloatViewInput=" + openFloatViewInput +
            ", baseInfo=" + baseInfo +
            ", disableDecodeFlow=" + disableDecodeFlow +
            ", deviceId='" + deviceId + '\'' +
            ", client_isp='" + client_isp + '\'' +
            ", client_country='" + client_country + '\'' +
            ", client_province='" + client_province + '\'' +
            ", client_city='" + client_city + '\'' +
            ", client_address='" + client_address + '\'' +
            ", tryH264=" + tryH264 +
            '}';
  }

  // ===================== Session settings read by the play parts ======================

  /** The application context (the same object as appContext). */
  public Context context;
  /** Key of the encrypted websocket stream, hex; empty when the stream is not encrypted. */
  public String aesKeyHex = "";
  /** The launch channel name (e.g. a partner channel picks its own cloud config). */
  public String channel = "";
  /** The platforms and tags of the host app, matched by the compatibility switches. */
  public List<String> platforms = new ArrayList<>();
  public List<String> tags = new ArrayList<>();
  /** Union mode; 3 is the signed (V3) union API. */
  public int mode;
  /** Area and version used when the area selection is skipped. */
  public int defaultArea;
  public int defaultVersion = 1;
  public int area;
  public int gameStatus;
  public int sensorState;
  /** Stream option from the allocation (e.g. 1, 2, 16); it selects the stream timeouts. */
  public int streamMode;
  public List<String> spareAddresses;
  public String rttConfigPath = "lightplay_rtt_cache.json";
  public boolean forceBlockInput;
  public boolean resetInputOnStop;
  public boolean stickMouseEnabled;
  public boolean webAddressRequested;
  /**
   * Created with the object, so getters on it can be called without a null check.
   */
  public UserInfo userInfo = new UserInfo();

  /**
   * Starts true, so permissions are requested unless setAutoRequestPermission(false) is called.
   */
  private boolean activePermissionRequest = true;
  private boolean firstKeyCallbackPending;
  private boolean controlDisabled;
  private boolean spectator;
  private boolean modeEnabled;
  private boolean mouseMode;
  private boolean touchpadMode;
  private boolean gaModule;
  private boolean handlerEnabled;
  private boolean notifyStreamStatus;
  private boolean reportSuppressed;
  private int launchMode;
  private int startType;

  /** The user of a partner channel, for its reports. */
  public static class UserInfo {
    /**
     * All three start as empty strings.
     */
    private String phone = "";
    private String user_code = "";
    private String reportUrl = "";

    public String getPhone() {
      return phone;
    }

    public String getUser_code() {
      return user_code;
    }

    public String getReportUrl() {
      return reportUrl;
    }
  }

  /**
   * Stores the context as given, not its application context as initialize does, and keeps both
   * context fields equal.
   */
  public void setAppContext(Context context) {
    this.appContext = context;
    this.context = context;
  }

  public void setArea(int area) {
    VIULogger.water(9, "DataCenter", "API-> setArea=" + area);
    this.area = area;
  }

  /** 1 for a phone, 2 for another device. */
  public int getClientType() {
    return isPhone ? 1 : 2;
  }

  /**
   * The business type from getBizType as a decimal string, for example "3".
   */
  public String getTerminalType() {
    return String.valueOf(getBizType());
  }

  /**
   * The same value as getSupportModeMask.
   */
  public int getHostMethod() {
    return getSupportModeMask();
  }

  public int getJoinMethod() {
    return getJoinModeCode();
  }

  /**
   * getJoinMethod and getPlayMode both return the join code, for example 8 for Watch.
   */
  public int getPlayMode() {
    return getJoinModeCode();
  }

  public int getLaunchMode() {
    return launchMode;
  }

  public int getStartType() {
    return startType;
  }

  public int getStreamMode() {
    return streamMode;
  }

  public void setStreamOption(int streamOption) {
    VIULogger.water(9, "DataCenter", "API-> setStreamOption=" + streamOption);
    this.streamMode = streamOption;
  }

  /** The virtual pad of a scan-code connection. */
  public ScanCodeEntity getVPadInfo() {
    // The same object as scanCodeEntity, so setScanCodeEntity changes what this returns.
    return scanCodeEntity;
  }

  public boolean isActivePermissionRequest() {
    return activePermissionRequest;
  }

  public void setAutoRequestPermission(boolean enable) {
    this.activePermissionRequest = enable;
  }

  public boolean isFirstKeyCallbackPending() {
    return firstKeyCallbackPending;
  }

  public void setFirstKeyCallbackPending(boolean pending) {
    this.firstKeyCallbackPending = pending;
  }

  public boolean isGAModule() {
    return gaModule;
  }

  public boolean isHandlerEnabled() {
    return handlerEnabled;
  }

  /**
   * Reads enableNativeIme, not enableSdkIme.
   */
  public boolean isImeEnabled() {
    return enableNativeIme;
  }

  /** Input is not the user's: control went to another player, or the user watches. */
  public boolean isInputBlocked() {
    return controlDisabled || spectator || disableAllInputCmd;
  }

  /**
   * Same result as isInputBlocked.
   */
  public boolean isInputLocked() {
    return isInputBlocked();
  }

  /** The input box is shown locally when the phone's own keyboard (native IME) types for the game. */
  public boolean isLocalInputEnabled() {
    return enableNativeIme;
  }

  public boolean isMultiControl() {
    return modeEnabled;
  }

  public void setModeEnabled(boolean enabled) {
    this.modeEnabled = enabled;
  }

  public boolean isReportSuppressed() {
    return reportSuppressed;
  }

  /**
   * Same as isEnableVfr.
   */
  public boolean isVfrEnabled() {
    return isEnableVfr();
  }

  public boolean needNotifyStreamStatus() {
    return notifyStreamStatus;
  }

  public void setControlDisabled(boolean disabled) {
    VIULogger.water(9, "DataCenter", "API-> setControlDisabled=" + disabled);
    this.controlDisabled = disabled;
  }

  /**
   * Delegates so that the log line applies.
   */
  public void setGamepadMouseMode(boolean mode) {
    setOpenGamePadMouseMode(mode);
  }

  /**
   * Delegates so that isLandscape and fullLandScape stay equal.
   */
  public void setLandscape(boolean landscape) {
    setFullLandScape(landscape);
  }

  public void setMouseMode(boolean mouseMode) {
    this.mouseMode = mouseMode;
  }

  public void setTouchpadMode(boolean touchpadMode) {
    this.touchpadMode = touchpadMode;
  }

  public void setSpectator(boolean spectator) {
    VIULogger.water(9, "DataCenter", "API-> setSpectator=" + spectator);
    this.spectator = spectator;
  }

  // ---- user settings changed through debug keys ----

  public boolean switchEnabled;
  public boolean newDecoderEnabled;
  public boolean muted;
  public int lineType;
  public int quality;

  /**
   * A non-empty id set here is returned by getDeviceId without querying the settings; an empty one
   * is fetched again on the next read.
   */
  public void setDeviceId(String deviceId) {
    VIULogger.water(9, "DataCenter", "API-> setDeviceId=" + deviceId);
    this.deviceId = deviceId;
  }

  public void setMuted(boolean muted) {
    this.muted = muted;
  }

  public void setLineType(int lineType) {
    this.lineType = lineType;
  }

  public void setQuality(int quality) {
    this.quality = quality;
  }

  // Mirrors of settings above under the names the play parts read (set by the same setters).
  public int audioVolume = 100;
  public boolean inputDisabled;
  public boolean ipv6Enabled;
  public boolean isLandscape;
  /**
   * Written only by setLsLaunchParams and reset, so setBeLaunchParams leaves it unchanged.
   */
  public String launchParams = "";
  public boolean usbDriverEnabled;
  public String userId;
}
