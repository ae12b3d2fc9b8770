/*
 * Provides a debug channel keyed by fixed string identifiers. getDebugValue reads one stream,
 * session, user or flag value from DataCenter and other singletons. applyCommand writes settings
 * or triggers actions such as starting play, force-quit release or direct-link setup. Both methods
 * are static, and the only state kept here is the force-quit listener. Several keys (watermark,
 * debug flag, extra stats) can be both read and written through the two methods.
 */
package com.draletro.core.debug;

import android.app.Activity;
import android.os.Bundle;

import com.draletro.adapter.contract.AdapterSettings;
import com.draletro.core.LightPlaySdk;
import com.draletro.core.common.CommonFlags;
import com.draletro.core.controlstreamer.ControlMessages;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.gameFlow.GameFlowManager;
import com.draletro.play.api.LightPlayView;
import com.draletro.play.api.OnForceQuitListener;
import com.draletro.play.binding.monitor.StreamMonitor;
import com.draletro.play.binding.monitor.StreamSnapshot;
import com.draletro.play.binding.video.VideoManager;
import com.draletro.play.config.PlayConfig;
import com.draletro.player.PlayerManager;

import java.util.HashMap;

public class DebugDataAccessor {

   /**
    * Kept across calls and handed to the listener-based force-quit release; null until
    * setForceQuitListener is called.
    */
   private static OnForceQuitListener forceQuitListener;

   /**
    * Returns null for any key not listed, and a null key throws NullPointerException from the
    * string switch. Values are read from the singletons at call time, so they reflect the current
    * session state.
    */
   public static Object getDebugValue(String key) {
      Object value = null;
      switch (key) {
         case "8DF20A61-298E-4696-A1ED-22C51E47CDCF1001":
            value = DataCenter.getInstance().getStreamStats().codecName;
            break;
         case "8DF20A61-298E-4696-A1ED-22C51E47CDCF1002":
            value = DataCenter.getInstance().getSessionData().getIp();
            break;
         case "8DF20A61-298E-4696-A1ED-22C51E47CDCF1003":
            value = DataCenter.getInstance().getSessionData().getPort();
            break;
         case "8DF20A61-298E-4696-A1ED-22C51E47CDCF1004":
            value = VideoManager.getInstance().getVideoInfo();
            break;
         case "8DF20A61-298E-4696-A1ED-22C51E47CDCF1006":
            value = DataCenter.getInstance().getRuntimeData().status;
            break;
         case "8DF20A61-298E-4696-A1ED-22C51E47CDCF1007":
            // Returned as text such as 1920x1080, built from width and height.
            value = DataCenter.getInstance().getStreamStats().width + "x" + DataCenter.getInstance().getStreamStats().height;
            break;
         case "8DF20A61-298E-4696-A1ED-22C51E47CDCF1008":
            value = DataCenter.getInstance().getStreamStats().decoderType;
            break;
         case "8DF20A61-298E-4696-A1ED-22C51E47CDCF1009":
            value = DataCenter.getInstance().getStreamStats().getDecoderInfo();
            break;
         case "8DF20A61-298E-4696-A1ED-22C51E47CDCF1010":
            value = DataCenter.getInstance().getStreamStats().speed;
            break;
         case "8DF20A61-298E-4696-A1ED-22C51E47CDCF1011":
            value = DataCenter.getInstance().getStreamStats().loss;
            break;
         case "8DF20A61-298E-4696-A1ED-22C51E47CDCF2010":
            value = CommonFlags.debugEnabled;
            break;
         case "8DF20A61-298E-4696-A1ED-22C51E47CDCF1014":
            value = DataCenter.getInstance().getUserData().switchEnabled;
            break;
         case "8DF20A61-298E-4696-A1ED-22C51E47CDCF1020":
            value = DataCenter.getInstance().getSessionData().nodeInfo;
            break;
         case "8DF20A61-298E-4696-A1ED-22C51E47CDCF1030":
            value = DataCenter.getInstance().getSessionData().h265Enabled;
            break;
         case "8DF20A61-298E-4696-A1ED-22C51E47CDCF1025":
            // This key returns the whole HashMap from buildDebugInfo rather than a single value.
            value = buildDebugInfo();
            break;
         case "8DF20A61-298E-4696-A1ED-22C51E47CDCF2018":
            value = AdapterSettings.isWaterMarkSet();
            break;

         case "8DF20A61-298E-4696-A1ED-22C51E47CDCF2021":
            value = DataCenter.getInstance().getDebugSettings().extraStatsEnabled;
            break;

         case "8DF20A61-298E-4696-A1ED-22C51E47CDCF1050":
            value = DataCenter.getInstance().getUserData().uuid;
            break;
         case "8DF20A61-298E-4696-A1ED-22C51E47CDCF1051":
            value = DataCenter.getInstance().getSessionData().sdkFlowId;
            break;
      }

      return value;
   }

   /**
    * Builds a fresh map of display strings on each call, so callers can keep or alter it without
    * affecting later calls.
    */
   private static HashMap<String, String> buildDebugInfo() {
      HashMap<String, String> debugInfo = new HashMap<String, String>();
      // Reads one monitor snapshot, so lsDelay and receiveFPS come from the same snapshot.
      StreamSnapshot monitorData = StreamMonitor.getInstance().getStats().getSnapshot();
      debugInfo.put("lsDelay", String.valueOf(monitorData.lsDelay));
      debugInfo.put("screen_resolution", DataCenter.getInstance().getStreamStats().width + "x" + DataCenter.getInstance().getStreamStats().height);
      debugInfo.put("FPS", String.valueOf(DataCenter.getInstance().getStreamStats().fps));
      debugInfo.put("receiveFPS", String.valueOf((int) monitorData.receiveFps));
      debugInfo.put("bitrate", DataCenter.getInstance().getStreamStats().bitrate + "kbps");
      // The codec label comes only from the session's h265Enabled flag.
      debugInfo.put("AVC", DataCenter.getInstance().getSessionData().h265Enabled ? "H.265" : "H.264");
      // The stored loss is divided by 100 before it is shown.
      debugInfo.put("Loss", String.valueOf(DataCenter.getInstance().getStreamStats().loss / 100));
      debugInfo.put("speed", DataCenter.getInstance().getStreamStats().speed + "kbps");
      debugInfo.put("port", String.valueOf(DataCenter.getInstance().getSessionData().getPort()));
      debugInfo.put("IP", DataCenter.getInstance().getSessionData().getIp());
      debugInfo.put("sdkVersion", DataCenter.getInstance().getVersionInfo().sdkVersion);
      debugInfo.put("lsVersion", String.valueOf(DataCenter.getInstance().getVersionInfo().lsVersion));
      debugInfo.put("flowid", DataCenter.getInstance().getSessionData().getFlowId());
      debugInfo.put("vmid", String.valueOf(DataCenter.getInstance().getSessionData().vimId));
      debugInfo.put("uuid", DataCenter.getInstance().getUserData().uuid);
      debugInfo.put("game_id", String.valueOf(DataCenter.getInstance().getSessionData().getGameId()));
      debugInfo.put("steam_type", AdapterSettings.getStreamType());
      debugInfo.put("frameHeight", String.valueOf(DataCenter.getInstance().getStreamStats().frameHeight));
      debugInfo.put("frameWidth", String.valueOf(DataCenter.getInstance().getStreamStats().frameWidth));
      return debugInfo;
   }

   /**
    * Replaces any earlier listener; the new one applies to every later listener-based release
    * command.
    */
   public static void setForceQuitListener(OnForceQuitListener listener) {
      forceQuitListener = listener;
   }

   /**
    * Returns true only for the timeout, preset level, line type, matching play-config, debug flag,
    * trace flag and start-play keys, plus one key that changes nothing. Other keys return false
    * even when they change settings, and unknown keys return false and change nothing. value
    * carries the main argument and v1 to v3 carry extra ones. A wrong type throws
    * ClassCastException, and a null where a primitive is unboxed throws NullPointerException.
    */
   public static boolean applyCommand(String key, Object value, Object v1, Object v2, Object v3) {
      boolean result = false;
      switch (key) {
         case "8DF20A61-298E-4696-A1ED-22C51E47CDCF2001":
            // The Integer is widened to a long before it is passed to setTimeoutMs.
            DataCenter.getInstance().getSessionData().setTimeoutMs((long) ((Integer) value).intValue());
            result = true;
            break;
         case "8DF20A61-298E-4696-A1ED-22C51E47CDCF2002":
            // The Integer is unboxed into presetLevel with no range check.
            DataCenter.getInstance().getDebugSettings().presetLevel = (Integer) value;
            result = true;
            break;
         case "8DF20A61-298E-4696-A1ED-22C51E47CDCF2003":
            int lt = ((Integer) value).intValue();
            // Maps 1001 to line type 0, 1000 to 1, and every other value to 2, e.g. 999 becomes 2.
            if (lt == 1001) {
               DataCenter.getInstance().getUserData().setLineType(0);
            } else if (lt == 1000) {
               DataCenter.getInstance().getUserData().setLineType(1);
            } else {
               DataCenter.getInstance().getUserData().setLineType(2);
            }
            result = true;
            break;
         case "8DF20A61-298E-4696-A1ED-22C51E47CDCF2004":
            String configKey = (String) value;
            String configValue = (String) v1;
            // only the expected key is applied to the play config
            if (configKey != null && configKey.equals("d0a7b54dc45968d3e76e853106ad")) {
               PlayConfig.getInstance().put(configKey, configValue);
               result = true;
            }
            break;
         case "8DF20A61-298E-4696-A1ED-22C51E47CDCF2020":
            int openSoftDecode = ((Integer) value).intValue();
            DataCenter.getInstance().getDebugSettings().setSoftDecode(openSoftDecode);

            break;
         case "8DF20A61-298E-4696-A1ED-22C51E47CDCF3000":
            // Unboxing a null value throws NullPointerException here, as with the other Boolean
            // keys.
            boolean allowSkipFrame = (Boolean) value;
            DataCenter.getInstance().getDebugSettings().allowSkipFrame = allowSkipFrame;
            break;

         case "8DF20A61-298E-4696-A1ED-22C51E47CDCF2019":
            // While a game is playing, the view is refreshed and value is ignored. Only when not
            // playing is value stored as switchEnabled, and the cast then throws if value is not a
            // Boolean.
            if (GameFlowManager.getInstance().isPlaying()) {
               PlayerManager.getInstance().refreshView();
            } else {
               DataCenter.getInstance().getUserData().switchEnabled = (Boolean) value;
            }
            break;
         case "8DF20A61-298E-4696-A1ED-22C51E47CDCF5001":
            boolean opendelaybuffer = (Boolean) value;
            // This key writes the same soundEnabled setting as the 2009 key, then sends the
            // new state (1 on, 0 off) over the stream.
            DataCenter.getInstance().getDebugSettings().soundEnabled = opendelaybuffer;
            PlayerManager.getInstance().getInputSender().sendRawData(ControlMessages.create(opendelaybuffer ? 1 : 0));
            break;
         case "8DF20A61-298E-4696-A1ED-22C51E47CDCF2013":
            String host = (String) value;
            // The host string is passed to setServerHost as given, without checks.
            DataCenter.getInstance().getSessionData().setServerHost(host);
            break;

         case "8DF20A61-298E-4696-A1ED-22C51E47CDCF2024":
            // The Bundle must not be null. Missing entries fall back to 0 for the int fields and
            // to empty strings for the text fields before the release is requested.
            Bundle param = (Bundle) value;
            int uuid = param.getInt("uuid", 0);
            int gid = param.getInt("gid", 0);
            String flowId = param.getString("flowId", "");
            String appId = param.getString("appId", "");
            String bizId = param.getString("bizId", "");
            String accessKey = param.getString("accessKey", "");
            String accessKeySecret = param.getString("accessKeySecret", "");
            ForceQuitRelease.release(uuid, gid, flowId, appId, bizId, accessKey, accessKeySecret);
            break;
         case "8DF20A61-298E-4696-A1ED-22C51E47CDCF2026":
            Bundle paramListener = (Bundle) value;
            int uuidForListener = paramListener.getInt("uuid", 0);
            int gidForListener = paramListener.getInt("gid", 0);
            String flowIdForListener = paramListener.getString("flowId", "");
            String appIdForListener = paramListener.getString("appId", "");
            String bizIdForListener = paramListener.getString("bizId", "");
            String accessKeyForListener = paramListener.getString("accessKey", "");
            String accessKeySecretForListener = paramListener.getString("accessKeySecret", "");
            // Uses the same Bundle fields as the previous key, but the release also receives the
            // stored forceQuitListener, which is null if setForceQuitListener was never called.
            ForceQuitRelease.releaseWithListener(uuidForListener, gidForListener, flowIdForListener, appIdForListener, bizIdForListener,
                 accessKeyForListener, accessKeySecretForListener, forceQuitListener);
            break;
         case "8DF20A61-298E-4696-A1ED-22C51E47CDCF2014":
            String deviceId = (String) value;
            DataCenter.getInstance().getUserData().setDeviceId(deviceId);
            break;

         case "8DF20A61-298E-4696-A1ED-22C51E47CDCF2016":
            boolean isUseReportedSpeed = (Boolean) value;
            AdapterSettings.setUseReportedSpeed(isUseReportedSpeed);
            break;
         case "8DF20A61-298E-4696-A1ED-22C51E47CDCF2017":
            boolean isWriteToLocalFile = (Boolean) value;
            AdapterSettings.setWriteToLocalFile(isWriteToLocalFile);
            break;
         case "8DF20A61-298E-4696-A1ED-22C51E47CDCF2018":
            boolean isWaterMarkSet = (Boolean) value;
            // Stored in AdapterSettings, where getDebugValue reads the watermark flag for the same
            // key.
            AdapterSettings.setWaterMarkSet(isWaterMarkSet);
            break;
         case "8DF20A61-298E-4696-A1ED-22C51E47CDCF2010":
            // getDebugValue returns this same flag for the same key, so a write here is visible to
            // the next read.
            CommonFlags.debugEnabled = (Boolean) value;
            result = true;
            break;
         case "8DF20A61-298E-4696-A1ED-22C51E47CDCF2007":
            result = true;
            break;
         case "8DF20A61-298E-4696-A1ED-22C51E47CDCF2011":
            CommonFlags.traceEnabled = (Boolean) value;
            result = true;
            break;

         case "8DF20A61-298E-4696-A1ED-22C51E47CDCF2012":
            int enableADts = ((Integer) value).intValue();
            // The int is stored as given in adtsMode, with no range check.
            DataCenter.getInstance().getDebugSettings().adtsMode = enableADts;
            break;

         case "8DF20A61-298E-4696-A1ED-22C51E47CDCF2009":
            boolean enableSound = (Boolean) value;
            DataCenter.getInstance().getDebugSettings().soundEnabled = enableSound;
            // The inverse flag is passed to setMuted, so enabling sound also sets the muted value
            // to false.
            DataCenter.getInstance().getUserData().setMuted(!enableSound);
            DataCenter.getInstance().getSessionData().setSoundEnabled(enableSound);
            break;

         case "8DF20A61-298E-4696-A1ED-22C51E47CDCF2005":
            boolean enableAudioBuffer = (Boolean) value;
            VideoManager.getInstance().setAudioBufferEnabled(enableAudioBuffer);
            break;

         case "8DF20A61-298E-4696-A1ED-22C51E47CDCF2021":
            DataCenter.getInstance().getDebugSettings().extraStatsEnabled = (Boolean) value;
            break;

         case "8DF20A61-298E-4696-A1ED-22C51E47CDCF2022":
            boolean enableQuality = (Boolean) value;
            // true selects quality 0 and false selects 1.
            DataCenter.getInstance().getUserData().setQuality(enableQuality ? 0 : 1);
            break;

         case "8DF20A61-298E-4696-A1ED-22C51E47CDCF2030":
            boolean enableNewDecoder = (Boolean) value;
            DataCenter.getInstance().getUserData().newDecoderEnabled = enableNewDecoder;
            break;

         case "8DF20A61-298E-4696-A1ED-22C51E47CDCF2023":
            boolean enableRemoteDelay = (Boolean) value;
            DataCenter.getInstance().getDebugSettings().remoteDelayEnabled = enableRemoteDelay;
            break;
         case "8DF20A61-298E-4696-A1ED-22C51E47CDCF3002":
            boolean isAFixedAVCSelected = (Boolean) value;
            DataCenter.getInstance().getDebugSettings().fixedAvcSelected = isAFixedAVCSelected;
            break;
         case "8DF20A61-298E-4696-A1ED-22C51E47CDCF2025":
            String virtualHostSet = (String) value;
            String virtualIpSet = (String) v1;
            String virtualIpPort = (String) v2;
            // init parses value as a host with an optional :port suffix and stores the result in
            // DirectLinkState's static fields.
            DirectLinkState.init(virtualHostSet, virtualIpSet, virtualIpPort);

            // Session data is switched to the parsed ip and port only when a host was found;
            // otherwise this case leaves the session target as it was.
            if (DirectLinkState.isDirect()) {
               DataCenter.getInstance().getSessionData().setDirect(DirectLinkState.ip, DirectLinkState.port);
            }
            break;
         case "8DF20A61-298E-4696-A1ED-22C51E47CDCF2006":
            String gameId = (String) value;
            // v1 must be an Integer, v2 a LightPlayView and v3 an Activity; the casts throw on
            // other types before play starts.
            int vm = ((Integer) v1).intValue();
            LightPlaySdk.getInstance().startPlayWithId(gameId, vm, (LightPlayView) v2, (Activity) v3);
            result = true;
            break;


      }
      return result;
   }
}
