/*
 * Holds one launch's cloud config and GameApk, and derives player settings and a download strategy
 * from the config. ConfigLoadTask assigns cloudConfig and doLaunch assigns gameApk. Both getters
 * re-read cloudConfig on each call, so before it is set they return all-default PlayParams or a
 * null strategy.
 */
package com.telderex.micro.play;

import com.draletro.play.api.PlayBitRate;
import com.draletro.play.api.PlayFrameRate;
import com.draletro.play.api.PlayOrientation;
import com.draletro.play.api.PlayQualityLevel;
import com.telderex.entity.CloudConfig;
import com.telderex.entity.DownloadStrategy;
import com.telderex.entity.GameApk;
import com.telderex.entity.StreamParams;

/**
 * Game Session holding the cloud config and game apk information
 * and deriving play params from the cloud config
 */
public class GameSession implements WeakNetAware {
    public CloudConfig cloudConfig;
    public GameApk gameApk;

    /**
     * Returns gameApk in either branch; it stays null until a launch with parameters sets it.
     */
    public GameApk getGameApk() {
        if (gameApk != null) {
            return gameApk;
        } else {
            return null;
        }
    }

    public PlayParams getPlayParams(){
        PlayParams playParams = new PlayParams();
        if (cloudConfig != null) {
            StreamParams streamParams = cloudConfig.getStreamParams();
            if (streamParams != null) {
                // Orientation 2 gives portrait; any other value, including 0, gives landscape.
                playParams.orientation = streamParams.getOrientation() == 2 ? PlayOrientation.PORTRAIT : PlayOrientation.LANDSCAPE;
                // Values 0 to 5 index PlayQualityLevel directly, so 3 picks the fourth constant;
                // anything else leaves quality null, and doLaunch then skips setQuality.
                if ((streamParams.getResolution() >= 0) && (streamParams.getResolution() <= 5)) {
                    playParams.quality = PlayQualityLevel.values()[streamParams.getResolution()];
                }
                // Only 30 maps to F30; every other FPS, such as 60 or 45, maps to F60.
                playParams.frameRate = streamParams.getFPS() == 30 ? PlayFrameRate.F30 : PlayFrameRate.F60;
                if (streamParams.getVideoLevel() >= 0 && streamParams.getVideoLevel() <= 3) {
                    playParams.bitRate = PlayBitRate.values()[streamParams.getVideoLevel()];
                }
                playParams.avcMode = streamParams.getAVC();
                playParams.streamProtocol = streamParams.getStream();
                playParams.cutoutSize = streamParams.getCutout();
            }
        }
        return playParams;
    }

    /**
     * Returns the first strategy whose id equals strategyID; with ids 1 and 2 and strategyID 2 it
     * returns the second, and no match or a missing list returns null.
     */
    public DownloadStrategy.Strategy getSelectedStrategy() {
        DownloadStrategy.Strategy selectedStrategy = null;
        if (cloudConfig != null && cloudConfig.getDownloadStrategy() != null && cloudConfig.getDownloadStrategy().getStrategy() != null) {
            int strategyID = cloudConfig.getDownloadStrategy().getStrategyID();
            for (DownloadStrategy.Strategy strategy : cloudConfig.getDownloadStrategy().getStrategy()) {
                if (strategy.getId() == strategyID) {
                    selectedStrategy = strategy;
                    break;
                }
            }
        }
        return selectedStrategy;
    }
}
