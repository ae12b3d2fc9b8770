/*
 * Sends the game session's control requests over HTTPS to the host and port held in DataCenter's
 * core data: launch, cancel, restart, base-info update, screenshot and file download. launchGame
 * starts a named thread in which sendLaunchRequest builds the launch JSON. requestLaunch then
 * posts it, parses the reply with Gson, copies session IDs and settings into DataCenter, and
 * retries up to four attempts in all. updateBaseInfo, restartGame, takeScreenshot and downloadFile
 * each run on a new thread and report through the passed callback; cancelGame runs on the caller's
 * thread, and quitGame wraps it in a thread only after a launch has succeeded. The fields
 * launched, restarting and launchAttempts are shared between the calling thread and these worker
 * threads.
 */
package com.draletro.player.network.logic;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draletro.adapter.contract.StreamConfig;
import com.draletro.core.common.exception.CommonException;
import com.draletro.core.common.log.ConsoleLogger;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.datacenter.entity.AddressUseStatus;
import com.draletro.core.datacenter.entity.DomainParseEntity;
import com.draletro.core.datacenter.entity.LsLaunchRspEntity;
import com.draletro.core.datareport.appreport.ReportCode;
import com.draletro.core.datareport.appreport.ReportEventQueue;
import com.draletro.core.gameFlow.GameFlowManager;
import com.draletro.core.utils.CommonUtils;
import com.draletro.play.api.BaseCallBack;
import com.draletro.play.api.OnRestartGameCallBack;
import com.draletro.play.api.OnResultCallBack;
import com.draletro.play.api.OnScreenshotCallBack;
import com.draletro.play.api.PlayOrientation;
import com.draletro.play.binding.input.GamepadManager;
import com.draletro.play.binding.video.MediaClock;
import com.draletro.play.utils.NetworkUtils;
import com.draletro.player.network.http.HttpRequester;
import com.draletro.player.network.http.ResponseEntity;
import com.draletro.player.utils.ErrorNotifier;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LsGameLauncher {
  /**
   * Tag passed to every VIULogger call in this class; the thread bodies read it through getLogTag.
   */
  private static String logTag = "LsHttp";
  /**
   * Thread created by launchGame and kept so interruptLaunch can interrupt it, which makes
   * requestLaunch return -9999 at its next check. It is null until launchGame first runs.
   */
  public Thread launchThread;
  /**
   * Set true only after a launch succeeds in launchGame; quitGame does nothing while it is false.
   */
  private boolean launched = false;
  /**
   * Guards restartGame against a second request while one is in flight; it is set before the
   * worker starts and cleared on each exit path of that worker.
   */
  private boolean restarting = false;
  /**
   * Counts launch POSTs in the current launch; requestLaunch stops retrying once it reaches 4, and
   * launchGame reads it to pick the retry-success report.
   */
  private int launchAttempts = 0;
  /**
   * Wall-clock millis taken when the launch thread starts, passed to the launch success reports.
   */
  public long startTime = 0;

  /**
   * Builds an https URL from the current host and port with path /getFile and no query; a
   * URISyntaxException is wrapped as IOException so callers catch one type.
   */
  private String buildFileUrl() throws IOException {
    try {
      URI uri = new URI("https", null,
          DataCenter.getInstance().getCoreData().getHost(),
          DataCenter.getInstance().getCoreData().getPort(),
          "/getFile", null, null);
      return uri.toString();
    } catch (URISyntaxException e) {
      throw new IOException(e);
    }
  }

  /**
   * Same form as buildFileUrl, with path /screenshot.
   */
  private String buildScreenshotUrl() throws IOException {
    try {
      URI uri = new URI("https", null,
          DataCenter.getInstance().getCoreData().getHost(),
          DataCenter.getInstance().getCoreData().getPort(),
          "/screenshot", null, null);
      return uri.toString();
    } catch (URISyntaxException e) {
      throw new IOException(e);
    }
  }

  /**
   * Same form as buildFileUrl, with path /restartGame.
   */
  private String buildRestartUrl() throws IOException {
    try {

      URI uri = new URI("https", null,
          DataCenter.getInstance().getCoreData().getHost(),
          DataCenter.getInstance().getCoreData().getPort(),
          "/restartGame", null, null);
      return uri.toString();
    } catch (URISyntaxException e) {
      throw new IOException(e);
    }
  }

  /**
   * Same form as buildFileUrl, with path /updateBaseInfo.
   */
  private String buildUpdateBaseInfoUrl() throws IOException {
    try {
      URI uri = new URI("https", null,
          DataCenter.getInstance().getCoreData().getHost(),
          DataCenter.getInstance().getCoreData().getPort(),
          "/updateBaseInfo", null, null);
      return uri.toString();
    } catch (URISyntaxException e) {
      throw new IOException(e);
    }
  }

  /**
   * These static accessors take the instance explicitly; the thread bodies call them with
   * LsGameLauncher.this.
   */
  public static int getLaunchAttempts(LsGameLauncher lsGameLauncher) {
    return lsGameLauncher.launchAttempts;
  }

  /**
   * Returns the value it stored, so the call can be used as an expression.
   */
  public static boolean setLaunched(LsGameLauncher lsGameLauncher, boolean launched) {
    lsGameLauncher.launched = launched;
    return launched;
  }

  public static boolean setRestarting(LsGameLauncher lsGameLauncher, boolean restarting) {
    lsGameLauncher.restarting = restarting;
    return restarting;
  }

  public static String getFileUrl(LsGameLauncher lsGameLauncher) throws IOException {
    return lsGameLauncher.buildFileUrl();
  }

  public static String getScreenshotUrl(
      LsGameLauncher lsGameLauncher) throws IOException {
    return lsGameLauncher.buildScreenshotUrl();
  }

  public static String getRestartUrl(LsGameLauncher lsGameLauncher) throws IOException {
    return lsGameLauncher.buildRestartUrl();
  }

  public static String getUpdateBaseInfoUrl(LsGameLauncher lsGameLauncher) throws IOException {
    return lsGameLauncher.buildUpdateBaseInfoUrl();
  }

  public static String getLogTag() {
    return logTag;
  }


  public long requestLaunch(HttpRequester requester, String postData)
      throws CommonException {
    // Checked on every attempt, retries included, so interruptLaunch ends the loop; -9999 is the
    // value launchGame treats as a silent exit, and it passes unchanged back up the recursion.
    if (Thread.currentThread().isInterrupted()) {
      VIULogger.water(6, logTag, "thread interrupted, ready to exit");
      return -9999;
    }
    // Incremented before the request so the count covers this attempt: the first call makes it 1,
    // and when the fourth call fails the count is 4 and the exception is rethrown.
    launchAttempts++;
    String launchUrl = "";
    try {
      launchUrl = buildLaunchUrl(
          DataCenter.getInstance().getCoreData().getHost(),
          DataCenter.getInstance().getCoreData().getPort());
      VIULogger.water(8, logTag, "req launch app"
          + String.format(", url:%s,body:%s", launchUrl, postData));
      ConsoleLogger.log("LS: send launch app");
      String result = requester.postJson(launchUrl, postData);
      String receiveLog = "url:" + launchUrl + ",body:" + result +
          ",times: " + launchAttempts;
      VIULogger.water(8, logTag, "receive " + receiveLog);
      // Gson failures are swallowed, so malformed and empty replies both leave entity null and
      // take the same report-and-retry path.
      LsLaunchRspEntity entity = null;
      try {
        Gson gson = new Gson();
        Type entityType = new TypeToken<LsLaunchRspEntity>() {
        }.getType();
        entity = gson.fromJson(result, entityType);
      } catch (Exception e) {
      }
      if (entity == null) {
        ReportEventQueue.getInstance().postReport(
            ReportCode.CODE_START_STREAM_LAUNCH_RESPONSE_NULL_FAILED,
            receiveLog);
        // Thrown inside the outer try, so the catch below counts it as a failed attempt instead of
        // letting it escape at once.
        throw new CommonException();
      } else {
        // On retCode 0 the session IDs and server settings are copied into DataCenter before
        // returning; sendLaunchRequest puts these session IDs into a later launch body.
        if (entity.getRetCode() == 0) {
          ConsoleLogger.log("LS: receive launch app");
          DataCenter.getInstance().getUserState().setLsVersion(
              entity.lsVersion);
          DataCenter.getInstance().getCoreData().setASessionId(entity.aSessionId);
          DataCenter.getInstance().getCoreData().setVSessionId(entity.vSessionId);
          DataCenter.getInstance().getCoreData().setCSessionId(entity.cSessionId);
          DataCenter.getInstance().getCoreData().setWaitSecondsAfterRR1(entity.waitSecondsAfterRR1);
          DataCenter.getInstance().getCoreData().setSupportInputAudio(entity.supportInputAudio);
          // An unsupported profile only produces a report; the launch still succeeds.
          if (!MediaClock.isProfileSupported(entity.videoCodecProfile)) {
            ReportEventQueue.getInstance().postSimpleReport(
                ReportCode.CODE_LAUNCH_RESPONSE_LEVEL_INVALID);
          }
          DataCenter.getInstance().getCoreData().setGameServerType(entity.gameServerType);
          // The codec flag is enabled only when supportRtcAnswerMode is exactly 1.
          StreamConfig.setCodecEnabled(
              entity.supportRtcAnswerMode == 1);
          DataCenter.getInstance().getCoreData().setSceneWindowsEx(entity.sceneWindowsEx);
          // The server's startup wait is the return value; launchGame treats any negative value as
          // failure.
          return entity.startupWaitSeconds;
        } else {
          String errorDesc = "";
          boolean isNumeric = false;
          int subCode = 0;
          //game id not exist
          if (entity.retCode == 1100202) {
            isNumeric = true;
            subCode = 1002;
            errorDesc = "无效的游戏ID";
          }
          // Any other non-zero code is reported with subCode 0, isNumeric false and an empty
          // description.
          ReportEventQueue.getInstance().postReport(ReportCode.getEnum(
              entity.retCode, subCode, isNumeric, errorDesc), receiveLog);
          throw new CommonException();
        }
      }

    } catch (CommonException e) {
      // Each failed attempt notifies core data before retrying. The retry is a recursive call, so
      // with the limit of 4 the stack stays shallow.
      DataCenter.getInstance().getCoreData().onLaunchRequestFailed();
      if (launchAttempts >= 4) {
        throw e;
      } else {
        // launchAttempts is not reset here, so the recursive call continues the count.
        return requestLaunch(requester, postData);
      }
    } catch (IOException e) {
      // URL and transport errors go to ErrorNotifier instead of a report code, then retry under
      // the same limit, and after the fourth attempt surface as CommonException.
      e.printStackTrace();
      String receiveLog = "url:" + launchUrl +
          ",times: " + launchAttempts + ",exception:" + e.getMessage();
      ErrorNotifier.getInstance().report("launch http execute exception," + receiveLog, 0);
      DataCenter.getInstance().getCoreData().onLaunchRequestFailed();
      if (launchAttempts >= 4) {
        throw new CommonException();
      } else {
        return requestLaunch(requester, postData);
      }
    }
  }

  /**
   * Unlike the other builders, this one takes host and port as arguments; requestLaunch reads them
   * from core data again on each attempt, after onLaunchRequestFailed has run.
   */
  public String buildLaunchUrl(String host, int port) throws IOException {
    try {
      URI uri = new URI("https", null, host, port, "/launch", null, null);
      return uri.toString();
    } catch (URISyntaxException e) {
      throw new IOException(e);
    }
  }

  /**
   * Results of launchGame, delivered on the launch thread.
   */
  public interface LaunchCallback {

    void onLaunchFailed();

    void onLaunchSuccess(long startupWaitSeconds);
  }

  /**
   * If launchGame has not run, launchThread is null and the resulting exception is caught and
   * logged. Interrupting only sets the thread's flag; requestLaunch sees it at its next attempt.
   */
  public void interruptLaunch() {
    try {
      if (launchThread.isAlive()) {
        launchThread.interrupt();
      }
    } catch (Exception e) {
      VIULogger.water(6, logTag, "interrupt error");
    }
  }

  /**
   * Posts flowId, sdkVersion and baseInfo on a new thread. The callback gets onSuccess only for
   * retCode 0; otherwise onFailed gets codeDesc, a parse message or the exception message. A null
   * callback is allowed.
   */
  public void updateBaseInfo(final BaseCallBack callBack) {
    new Thread(new Runnable() {
      @Override
      public void run() {
        String postData;
        try {
          JSONObject jsonObject = new JSONObject();
          jsonObject.put("flowId", DataCenter.getInstance().getCoreData().getFlowId());
          jsonObject.put("sdkVersion", DataCenter.getInstance().getUserState().sdkVersion);
          jsonObject.put("baseInfo", DataCenter.getInstance().getAuthSession().getBaseInfo());
          postData = jsonObject.toString();
          String String_url = getUpdateBaseInfoUrl(LsGameLauncher.this);
          HttpRequester requester = new HttpRequester();
          VIULogger.water(8, getLogTag(), "req startUpdateBaseInfo " +
              String.format(", url:%s,body:%s", String_url, postData));
          String result = requester.postJson(String_url, postData);
          VIULogger.water(8, getLogTag(), "rsp startUpdateBaseInfo,"
              + "data:" + result);
          Gson gson = new Gson();
          Type entityType = new TypeToken<ResponseEntity>() {
          }.getType();
          // Gson returns null for an empty body, which lands in the entity-reflect-error branch.
          ResponseEntity responseEntity = gson.fromJson(result, entityType);
          if (responseEntity == null) {
            if (callBack != null) {
              callBack.onFailed("entity reflect error");
            }
          } else {
            if (responseEntity.retCode == 0) {
              if (callBack != null) {
                callBack.onSuccess();
              }
            } else {
              if (callBack != null) {
                callBack.onFailed(responseEntity.codeDesc);
              }
            }
          }

        } catch (Exception exception) {
          if (callBack != null) {
            callBack.onFailed(exception.getMessage());
          }
          exception.printStackTrace();
          VIULogger.water(8, getLogTag(),
              "send restart exception:" + exception.getMessage());
        }
      }
    }).start();
  }

    /*
  * 云游戏进程重启
  * */

  public void restartGame(final OnRestartGameCallBack callBack) {
    // A second call while a restart is pending returns at once without invoking its callback.
    if(restarting) {
      return;
    }
    // Set on the caller's thread before the worker starts, so a call made right after this one is
    // already refused.
    this.restarting = true;
    new Thread(new Runnable() {
      @Override
      public void run() {
        String postData;
        try {
          JSONObject jsonObject = new JSONObject();
          jsonObject.put("flowId", DataCenter.getInstance().getCoreData().getFlowId());
          jsonObject.put("gid", DataCenter.getInstance().getCoreData().getGid());
          jsonObject.put("userId", DataCenter.getInstance().getAuthSession().userId);
          jsonObject.put("deviceId", DataCenter.getInstance().getAuthSession().getDeviceId());
          jsonObject.put("clientType", DataCenter.getInstance().getUserState().clientType);
          jsonObject.put("sdkVersion", DataCenter.getInstance().getUserState().sdkVersion);
          postData = jsonObject.toString();
          String String_url = getRestartUrl(LsGameLauncher.this);
          HttpRequester requester = new HttpRequester();
          VIULogger.water(8, getLogTag(), "req restart " +
              String.format(", url:%s,body:%s", String_url, postData));
          String result = requester.postJson(String_url, postData);
          VIULogger.water(8, getLogTag(), "rsp restart,"
              + "data:" + result);

          Gson gson = new Gson();
          Type entityType = new TypeToken<ResponseEntity>() {
          }.getType();
          ResponseEntity responseEntity = gson.fromJson(result, entityType);
          if (responseEntity == null) {
            if (callBack != null) {
              callBack.onFailed("entity reflect error");
            }
            restarting =  false;
          } else {
            if (responseEntity.retCode == 0) {
              if (callBack != null) {
                callBack.onSuccess();
                restarting =  false;
              }
            } else {
              if (callBack != null) {
                callBack.onFailed(responseEntity.codeDesc);
                restarting =  false;
              }
            }
            // Cleared here whatever the retCode, even when the callback is null.
            restarting = false;
          }

        } catch (Exception exception) {
          if (callBack != null) {
            callBack.onFailed(exception.getMessage());
          }
          // Also cleared on exceptions, so a failed restart does not block later ones.
          restarting =  false;
          exception.printStackTrace();
          VIULogger.water(8, getLogTag(),
              "send restart exception:" + exception.getMessage());
        }
      }
    }).start();
  }

  /**
   * Fetches the screenshot with a GET that passes the session fields in a map. On a 2xx response
   * the whole body is read into memory and handed to onSuccess; otherwise onFailed gets the HTTP
   * code.
   */
  public void takeScreenshot(final OnScreenshotCallBack callBack) {
    new Thread(new Runnable() {
      @Override
      public void run() {
        HashMap<String, String> bodyMap = new HashMap<>();
        try {
          bodyMap.put("flowId", DataCenter.getInstance().getCoreData().getFlowId());
          bodyMap.put("clientType", String.valueOf(DataCenter.getInstance().getUserState().clientType));
          bodyMap.put("deviceId", DataCenter.getInstance().getAuthSession().getDeviceId());
          bodyMap.put("sdkVersion", DataCenter.getInstance().getUserState().sdkVersion);
          String string_url = getScreenshotUrl(LsGameLauncher.this);
          HttpRequester requester = new HttpRequester();
          Response response =
              requester.getWithParams(
                  string_url, bodyMap);
          VIULogger.water(8, getLogTag(), "rsp startPrintScreen,"
              + "data:" + response.code());
          if (response.isSuccessful()) {
            byte[] byteArrayData = response.body().bytes();
            callBack.onSuccess(byteArrayData);
          } else {
            callBack.onFailed("errorCode: " + response.code());
          }
          // Closes the body on both branches; if an exception is thrown before this line, the
          // catch only notifies the callback and logs.
          response.body().close();

        } catch (Exception exception) {
          if (callBack != null) {
            callBack.onFailed(exception.getMessage());
          }
          exception.printStackTrace();
          VIULogger.water(8, getLogTag(),
              "send restart exception:" + exception.getMessage());
        }
      }
    }).start();
  }

  /**
   * Resets the attempt count and marks the connect status as launching before the thread starts.
   */
  public void launchGame(final LaunchCallback callback) {
    VIULogger.water(4, logTag, "API-> launchGame");
    launchAttempts = 0;
    DataCenter.getInstance().getOrientationState().
        setConnectStatus(com.draletro.core.datacenter.PlayerSettings.
            ConnectStatus.launch);
    launchThread = new Thread("LsLaunchGame") {
      @Override
      public void run() {
        try {
          startTime = System.currentTimeMillis();
          // Blocks this thread through all retries. CommonException reaches the catch here through
          // sneakyThrow, although sendLaunchRequest declares no exception.
          long startupWaitSeconds = sendLaunchRequest();
          // -9999 means the thread was interrupted; neither callback method is called.
          if (startupWaitSeconds == -9999) {
            VIULogger.water(6, getLogTag(), "thread exit");
            return;
          }
          if (startupWaitSeconds < 0) {
            ErrorNotifier.getInstance().report("Failed to launch application", 0);
            throw new CommonException();
          }
          // More than one attempt means an earlier try failed, so the retry-success code is
          // reported instead.
          if (getLaunchAttempts(LsGameLauncher.this) > 1) {
            ReportEventQueue.getInstance().postReportWithParams(
                ReportCode.CODE_START_STREAM_LAUNCH_RETRY_SUCC,
                "",
                0, 0, "", startTime);
          } else {
            ReportEventQueue.getInstance().postReportWithParams(
                ReportCode.CODE_START_STREAM_LAUNCH_SUCC,
                "",
                0, 0, "", startTime);
          }
          // Enables quitGame for this session.
          setLaunched(LsGameLauncher.this, true);
          DataCenter.getInstance().getDisplayState().launchFinishTime =
              System.currentTimeMillis();
          // At most one network report is posted: the IPv6 report when streaming over IPv6;
          // otherwise, only when IPv6 is enabled, the first IPv4 reason that matches.
          if (DataCenter.getInstance().getCoreData().isIpv6Stream()) {
            ReportEventQueue.getInstance().postSimpleReport(ReportCode.CODE_IPV6_STREAM);
          } else {
            if (DataCenter.getInstance().getAuthSession().ipv6Enabled) {
              if (DataCenter.getInstance().getCoreData().isIpv4DomainParseFailed()) {
                ReportEventQueue.getInstance().postSimpleReport(
                    ReportCode.CODE_IPV4_DOMAIN_PARSE_FAILED);
              } else if (DataCenter.getInstance().getCoreData().isIpv4DomainNotExistIpv6()) {
                ReportEventQueue.getInstance().postSimpleReport(
                    ReportCode.CODE_IPV4_DOMAIN_NOT_EXIST_IPV6);
              } else if (DataCenter.getInstance().getCoreData().isIpv4Ipv6NotConnect()) {
                ReportEventQueue.getInstance().postSimpleReport(
                    ReportCode.CODE_IPV4_IPV6_NOT_CONNECT);
              }
            }
          }
          if (callback != null) {
            callback.onLaunchSuccess(startupWaitSeconds);
          }
        } catch (CommonException e) {
          if (callback != null) {
            callback.onLaunchFailed();
          }
        }
      }
    };
    launchThread.start();
  }

  /**
   * Runs on the calling thread; quitGame wraps it in its own thread. The reply is only logged, and
   * the cancel success report is posted whenever the POST returns without throwing.
   */
  public void cancelGame() {
    String postData;
    try {
      JSONObject jsonObject = new JSONObject();
      jsonObject.put("flowId", DataCenter.getInstance().getCoreData().getFlowId());
      jsonObject.put("gid", DataCenter.getInstance().getCoreData().getGid());
      jsonObject.put("userId", DataCenter.getInstance().getAuthSession().userId);
      jsonObject.put("deviceId", DataCenter.getInstance().getAuthSession().getDeviceId());
      postData = jsonObject.toString();
      String cancelUrl = buildCancelUrl();
      HttpRequester requester = new HttpRequester();
      VIULogger.water(8, logTag, "req quit app" +
          String.format(", url:%s,body:%s", cancelUrl, postData));
      String result = requester.postJson(cancelUrl, postData);
      VIULogger.water(8, logTag, "rsp quit app,"
          + "data:" + result);
      ReportEventQueue.getInstance().postSimpleReport(
          ReportCode.CODE_START_STREAM_CANCEL_SUCCESS);
    } catch (Exception exception) {
      exception.printStackTrace();
      VIULogger.water(8, logTag,
          "send quit app exception:" + exception.getMessage());
    }
  }

  public void quitGame() {
    // Skipped when no launch has succeeded on this instance.
    if (!launched) {
      return;
    }
    VIULogger.water(4, logTag, "API-> quitGame");
    Thread thread = new Thread("LsQuitGame") {
      @Override
      public void run() {
        try {
          // cancelGame already catches its own exceptions; this empty catch covers anything else.
          cancelGame();
        } catch (Exception e) {
        }
      }
    };
    thread.start();
  }

  /**
   * Gathers client, stream and session settings from DataCenter, StreamConfig and device helpers
   * into the launch JSON, then hands it to requestLaunch. A JSONException becomes CommonException
   * after an ErrorNotifier report, and any Throwable is rethrown unchecked by sneakyThrow, so
   * CommonException reaches launchGame's catch.
   */
  public long sendLaunchRequest() {
    try {
      final String postData;
      try {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(
            "clientId", DataCenter.getInstance().getOrientationState().getClientId());
        jsonObject.put("flowId", DataCenter.getInstance().getCoreData().getFlowId());
        jsonObject.put("sdkVersion", DataCenter.getInstance().getUserState().sdkVersion);
        jsonObject.put("gid", DataCenter.getInstance().getCoreData().getGid());
        jsonObject.put("userId", DataCenter.getInstance().getAuthSession().userId);
        jsonObject.put("connectionType", StreamConfig.getProtocolType());
        // videoDataType is added only for stream protocol 3.
        if (StreamConfig.getStreamProtocol() == 3) {
          //视频数据类型
          jsonObject.put("videoDataType", "raw.h264");
        }
        jsonObject.put("videoLevel", DataCenter.getInstance().getOrientationState().getVideoLevel());
        int desiredWidth;
        int desiredHeight;
        // Width is read from index 0 and height from index 1.
        int[] desiredWandH = CommonUtils.getDesiredResolution();
        desiredWidth = desiredWandH[0];
        desiredHeight = desiredWandH[1];
        jsonObject.put("desiredWidth", desiredWidth);
        jsonObject.put("desiredHeight", desiredHeight);
        jsonObject.put("maxFps", DataCenter.getInstance().getOrientationState().maxFps);
        //横竖屏类型
        String screenType =
            DataCenter.getInstance().getOrientationState().playOrientation == PlayOrientation.LANDSCAPE
                ? "landscape" : "portrait";
        jsonObject.put("gamescreen", screenType);
        jsonObject.put("clientSupportHevc", DataCenter.getInstance().getCoreData().h265Enabled ? 1 : 0);
        jsonObject.put("withHWCursor", DataCenter.getInstance().getUserState().withHWCursor);
        jsonObject.put("clientType", DataCenter.getInstance().getUserState().clientType);
        //强制音频走一路数据通道
        if (StreamConfig.getStreamProtocol() == 1) {
          // Forward fields are sent only for stream protocol 1 and only when domain parsing
          // produced an entity. The IPv4 and IPv6 addresses are chosen from the same status list,
          // and both use the same forward port.
          DomainParseEntity entity = DataCenter.getInstance().getCoreData().getDomainParseEntity();
          if (entity != null) {
            jsonObject.put("forceAudioDataChannel", 0);
            jsonObject.put("forwardIp", DataCenter.getInstance().getCoreData()
                .selectAddress(entity.mAddressUseStatuses,
                    AddressUseStatus.ConnectType.ipv4).getAddress());
            jsonObject.put("forwardPort", DataCenter.getInstance().getCoreData().getForwardPort());
            jsonObject.put("forwardIpV6", DataCenter.getInstance().getCoreData()
                .selectAddress(entity.mAddressUseStatuses,
                    AddressUseStatus.ConnectType.ipv6).getAddress());
            jsonObject.put("forwardPortV6", DataCenter.getInstance().getCoreData().getForwardPort());
          }
        }
        jsonObject.put("vibration", true);
        // params is left out when launchParams is null or empty.
        if (!TextUtils.isEmpty(DataCenter.getInstance().getAuthSession().launchParams)) {
          jsonObject.put("params", DataCenter.getInstance().getAuthSession().launchParams);
        }
        jsonObject.put("hostMethod", DataCenter.getInstance().getAuthSession().getHostMethod());
        jsonObject.put("joinMethod", DataCenter.getInstance().getAuthSession().getJoinMethod());
        jsonObject.put("targetUuid", DataCenter.getInstance().getAuthSession().getTargetUuid());
        // These are the session IDs stored by the last successful launch response, if there was
        // one.
        jsonObject.put("aSessionId", DataCenter.getInstance().getCoreData().getASessionId());
        jsonObject.put("vSessionId", DataCenter.getInstance().getCoreData().getVSessionId());
        jsonObject.put("cSessionId", DataCenter.getInstance().getCoreData().getCSessionId());
        jsonObject.put("deviceId", DataCenter.getInstance().getAuthSession().getDeviceId());
        //小游戏是否首次拉起：1不是首次，0首次
        jsonObject.put("startFlag", GameFlowManager.getInstance().isPlaying() ? 1 : 0);
        //视频编解码信息，告知服务器端当前支持的最高解码规格
        jsonObject.put("supportVideoCodecProfiles",
            MediaClock.toProfilesString(MediaClock.getSupportedProfiles()));
        //是否要求服务器端主动下传光标样式
        jsonObject.put("requestUseServerCursorData", true);
        //VFR设置优化项，告知服务器可使用该算法
        jsonObject.put("enableVfr", DataCenter.getInstance().getAuthSession().isVfrEnabled() ? 1 : 0);
        //游戏是竖屏还是横屏输出
        jsonObject.put("orientationType", 1);
        // The network type is sent as the enum's ordinal, so reordering that enum changes the
        // number the server receives.
        int networkType = NetworkUtils.getNetworkType(DataCenter.getInstance().getAuthSession().context).ordinal();
        jsonObject.put("clientNetworkType", networkType);
        jsonObject.put("imeType", DataCenter.getInstance().getAuthSession().isImeEnabled() ? 1 : 0);
        jsonObject.put("keyboardType", GamepadManager.getInstance().isKeyboardEnabled() ? 1 : 0);
        jsonObject.put("audioVolume", DataCenter.getInstance().getAuthSession().audioVolume);
        jsonObject.put("screen_density", CommonUtils.getScreenDensity());
        postData = jsonObject.toString();
        HttpRequester requester = new HttpRequester();
        // Reset again right before requesting, so the limit of four attempts counts from this
        // call.
        launchAttempts = 0;
        return requestLaunch(requester, postData);
      } catch (CommonException e) {
        throw e;
      } catch (JSONException e) {
        ErrorNotifier.getInstance().report(e.getMessage(), 0);
        throw new CommonException();
      }
    } catch (Throwable throwable) {
      // sneakyThrow never returns; the throw keyword is there only for the compiler.
      throw sneakyThrow(throwable);
    }
  }

  /**
   * Same URL form as buildFileUrl, with path /cancel; cancelGame calls it on each cancel.
   */
  public String buildCancelUrl() throws IOException {
    try {
      URI uri = new URI("https", null,
          DataCenter.getInstance().getCoreData().getHost(),
          DataCenter.getInstance().getCoreData().getPort(),
          "/cancel", null, null);
      return uri.toString();
    } catch (URISyntaxException e) {
      throw new IOException(e);
    }
  }

  public void downloadFile(String downLoadFileName, String dir,
                           final OnResultCallBack callBack) {
    // These checks run on the caller's thread and report through onFailed before any thread
    // starts; they call callBack without a null check.
    if (TextUtils.isEmpty(downLoadFileName) || TextUtils.isEmpty(dir)) {
      callBack.onFailed("downLoadFileName or dir can not be null");
      return;
    }
    File saveDir = new File(dir);
    if (!saveDir.exists()) {
      // mkdir creates only the last path element; if that fails, the isDirectory check below
      // reports it.
      saveDir.mkdir();
    }
    if (!saveDir.isDirectory()) {
      callBack.onFailed("dir must be a directory");
      return;
    }
    Date d = new Date();
    SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-HH:mm:ss", Locale.getDefault());
    String saveDirString = saveDir + File.separator;
    // The local name is the fileShot- prefix, the current month, day and time to the second, and a
    // .jpg extension, whatever downLoadFileName is; two downloads in the same second write to the
    // same path, and FileOutputStream replaces the earlier file.
    String fileName = saveDirString + "fileShot-" + dateFormat.format(d) + ".jpg";
    new Thread(new Runnable() {
      @Override
      public void run() {
        HashMap<String, String> bodyMap = new HashMap<>();
        try {
          // flowId is read from the field directly here, where the other requests call
          // getFlowId().
          bodyMap.put("flowId", DataCenter.getInstance().getCoreData().flowId);
          bodyMap.put("fileName", downLoadFileName);
          bodyMap.put("deviceId", DataCenter.getInstance().getAuthSession().getDeviceId());
          bodyMap.put("sdkVersion", DataCenter.getInstance().getUserState().sdkVersion);
          String string_url = getFileUrl(LsGameLauncher.this);
          HttpRequester requester = new HttpRequester();
          Response response = requester.getWithParams(string_url, bodyMap);
          VIULogger.water(9, getLogTag(),
              "receive code: " + response.code());
          if (response.isSuccessful()) {
            byte[] byteArrayData = response.body().bytes();
            // The whole body is buffered in memory and written in one call; onSuccess gets the
            // local file path.
            FileOutputStream fileOutputStream = new FileOutputStream(fileName);
            fileOutputStream.write(byteArrayData, 0, byteArrayData.length);
            fileOutputStream.flush();
            fileOutputStream.close();
            callBack.onSuccess(fileName);
          } else {
            callBack.onFailed("errorCode: " + response.code());
          }
          response.body().close();
        } catch (Exception exception) {
          if (callBack != null) {
            callBack.onFailed(exception.getMessage());
          }
          exception.printStackTrace();
          VIULogger.water(8, getLogTag(),
              "send startFileShot exception:" + exception.getMessage());
        }
      }
    }).start();
  }

  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is unchecked and erased, so the original throwable is thrown as it is, with
    // its type and stack trace.
    throw (T) thrown;
  }

}
