/*
 * Holds process-wide direct-link state in static fields: init parses a host[:port] token into ip
 * and port and sets the direct flag, isDirect reports that flag, and reset clears everything.
 */
package com.draletro.core.debug;

import android.util.Log;

import com.draletro.adapter.xrtc.base.util.ParseUtil;
import com.draletro.core.common.log.VIULogger;

public class DirectLinkState {
   public static String ip;
   public static int port;
   public static String token;

   private static boolean direct;

   public static void reset() {
      direct = false;
      ip = null;
      port = 0;
      token = null;
   }

   public static void init(String tokenSet, String virtualIp, String virtualIpPort) {
      String[] infos = parseToken(tokenSet);
      // port starts at -1 on every init and keeps that value unless a positive port was parsed;
      // reset sets it to 0 instead.
      port = -1;
      if (infos != null && infos[0] != null) {
         direct = true;
         ip = infos[0];
         int portSet = ParseUtil.toInt(infos[1]);
         if (portSet > 0) {
            port = portSet;
         }
      } else {
         direct = false;
         ip = null;
      }
      VIULogger.water(Log.DEBUG, "initDirect", "token:" + tokenSet +
            ", isDirect: " + DirectLinkState.isDirect() + ", ip: " + ip);
   }


   private static String[] parseToken(String tokenSet) {

      if (tokenSet != null) {
         String[] devreturns = new String[2];

         int serverport = -1;
         // Only the first two colon-separated parts are used, e.g. "edge:7000" gives ip edge and
         // port 7000, while a missing or non-positive port leaves slot 1 null.
         String[] infos = tokenSet.split(":");
         devreturns[0] = infos[0];
         if (infos.length > 1) {
            int portSet = ParseUtil.toInt(infos[1]);
            if (portSet > 0) {
               serverport = portSet;
               devreturns[1] = String.valueOf(serverport);
            }
         }
         VIULogger.water(Log.DEBUG, "DirectLink", "parse token: " + tokenSet + "###" + devreturns[0] + "###" + devreturns[1]);
         return devreturns;
      } else {
         return null;
      }
   }

   public static boolean isDirect() {
      return direct;
   }
}
