/*
 * Chooses a VideoRenderer from the player options' URL. The checks run in order, so the first
 * match wins, and an IllegalArgumentException is thrown when none match.
 */
package com.draletro.lpestimate.player.render;

import com.draletro.lpestimate.player.PlayerFacade;
import com.draletro.lpestimate.util.StringUtil;

public class RenderFactory {

    public static VideoRenderer createRenderer(PlayerFacade.PlayerOptions options){
        if (StringUtil.isEqual(options.getUrl(), "")) {
            return new H264Renderer(options);
        } else if (StringUtil.isEqual(options.getUrl(), "")) {
            return new H265Renderer(options);
        } else if (StringUtil.isEqual(options.getUrl(), "")) {
            return new MediaCodecRender();
        } else {
            throw new IllegalArgumentException("do not config stream type in options");
        }

    }
}
