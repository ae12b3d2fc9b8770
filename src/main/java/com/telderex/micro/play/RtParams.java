/*
 * Turns a string-to-string map of stream statistics into six integer fields, matching their keys
 * without regard to case and skipping every other key. Each value goes through Integer.parseInt,
 * and any parse failure stores zero in that field. Only the bitrate value is first cut down to its
 * digits, so units or separators in it don't block parsing. toString prints all six fields for
 * logging.
 */
package com.telderex.micro.play;

import java.util.Map;

/**
 * Real-time stream statistics parsed from a key/value map.
 */

public class RtParams {
    public int lossRate;
    public int kbps;
    public int fps;
    public int rtt;

    public int frameWidth;
    public int frameHeight;

    /**
     * An empty map gives all zeros. If two keys differ only in case, whichever the map iterates
     * last wins.
     */
    static public RtParams fromMap(Map<String, String> streams) {
        RtParams rtParams = new RtParams();
        for(Map.Entry<String, String> entry: streams.entrySet()){
            String key = entry.getKey();
            if (key.equalsIgnoreCase("Loss")) {
                String lossStr = entry.getValue();
                int lossRateTmp = 0;
                try{
                    // Non-numeric text, surrounding spaces or a null value throw here; the throw
                    // is swallowed and the field gets 0.
                    lossRateTmp = Integer.parseInt(lossStr);
                }catch (Exception e){}
                rtParams.lossRate = lossRateTmp;
            } else if (key.equalsIgnoreCase("bitrate")) {
                String br = entry.getValue();
                StringBuilder result = new StringBuilder();
                // Keeps only the characters 0 to 9, so "1,200 kbps" becomes "1200" and kbps is
                // 1200. A value with no digits leaves an empty string, which fails to parse and
                // gives 0.
                for (int i = 0; i < br.length(); i++){
                    if (br.charAt(i) >= '0' && br.charAt(i) <= '9'){
                        result.append(br.charAt(i));
                    }
                }
                int bitrate = 0;
                try{
                    bitrate = Integer.parseInt(result.toString());
                }catch (Exception e){}
                rtParams.kbps = bitrate;
            } else if (key.equalsIgnoreCase("FPS")) {
                String fpsStr = entry.getValue();
                int fps = 0;
                try{
                    fps = Integer.parseInt(fpsStr);
                }catch (Exception e){}
                rtParams.fps = fps;
            } else if (key.equalsIgnoreCase("lsDelay")) {
                String delay = entry.getValue();
                int delayR = 0;
                try{
                    delayR = Integer.parseInt(delay);
                }catch (Exception e){}
                // The "lsDelay" entry is what fills rtt.
                rtParams.rtt = delayR;
            } else if (key.equalsIgnoreCase("frameWidth")) {
                String width = entry.getValue();
                int widthI = 0;
                try{
                    widthI = Integer.parseInt(width);
                }catch (Exception e){}
                rtParams.frameWidth = widthI;
            } else if (key.equalsIgnoreCase("frameHeight")) {
                String height = entry.getValue();
                int heightI = 0;
                try{
                    heightI = Integer.parseInt(height);
                }catch (Exception e){}
                rtParams.frameHeight = heightI;
            }
        }
        return rtParams;
    }

    @Override
    public String toString() {
        return "RTParams{" +
                "lossRate=" + lossRate +
                ", kbps=" + kbps +
                ", fps=" + fps +
                ", rtt=" + rtt +
                ", frameWidth=" + frameWidth +
                ", frameHeight=" + frameHeight +
                '}';
    }
}
