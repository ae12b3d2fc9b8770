package com.draletro.lpestimate.codec;

import com.draletro.lpestimate.VideoLevel;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Turns the internal result into the map handed to the host: level to average decode ms.
 */
public class CodecResultConverter {

    /**
     * Items without a level are left out; a level tested twice keeps its last time.
     */
    public static Map<VideoLevel, Integer> convert(CodecEstimateResult result) {
        Map<VideoLevel, Integer> map = new LinkedHashMap<>();
        for (CodecEstimateResult.Item item : result.getModel()) {
            if (item.level != null) {
                map.put(item.level, item.decodeMs);
            }
        }
        return map;
    }
}
