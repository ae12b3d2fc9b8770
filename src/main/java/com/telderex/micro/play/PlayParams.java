/*
 * Holder for stream settings that GameSession.getPlayParams derives and doLaunch applies. In
 * doLaunch, null objects and zero ints leave the player's defaults unchanged.
 */
package com.telderex.micro.play;

import com.draletro.play.api.PlayBitRate;
import com.draletro.play.api.PlayFrameRate;
import com.draletro.play.api.PlayOrientation;
import com.draletro.play.api.PlayQualityLevel;

public class PlayParams {
    public PlayFrameRate frameRate;
    public PlayBitRate bitRate;
    public PlayOrientation orientation;
    public PlayQualityLevel quality;
    public int avcMode;
    public int streamProtocol;
    public int cutoutSize;
    public PlayParams() {
    }
}
