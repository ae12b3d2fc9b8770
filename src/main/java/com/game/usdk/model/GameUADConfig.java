/*
 * Plain holder for one reward-video request, filled through setters with no validation.
 */
package com.game.usdk.model;

/**
 * Reward-video request: ad slot code, media extra echoed on reward, orientation and whether to wait for the cached video.
 */
public class GameUADConfig {
    /**
     * Text fields start empty rather than null, so an unset slot code or extra reads back as an
     * empty string.
     */
    private String adCde = "";
    private String mediaExtra = "";
    /**
     * Both flags default to false: not horizontal, and no waiting for a cached video.
     */
    private boolean horizontal;
    private boolean autoPlayCachedAd;

    public String getAdCde() {
        return adCde;
    }

    public void setAdCde(String adCde) {
        this.adCde = adCde;
    }

    public String getMediaExtra() {
        return mediaExtra;
    }

    public void setMediaExtra(String mediaExtra) {
        this.mediaExtra = mediaExtra;
    }

    public boolean isHorizontal() {
        return horizontal;
    }

    public void setHorizontal(boolean horizontal) {
        this.horizontal = horizontal;
    }

    public boolean isAutoPlayCachedAd() {
        return autoPlayCachedAd;
    }

    public void setAutoPlayCachedAd(boolean autoPlayCachedAd) {
        this.autoPlayCachedAd = autoPlayCachedAd;
    }
}
