/*
 * Link share content: target url, thumbnail as url or bitmap, title and description, all null
 * until set.
 */
package com.game.usdk.plugin.share.config;

import android.graphics.Bitmap;

public class UrlShareConfig extends BaseShareConfig {
    private String shareUrl;
    private String thumbUrl;
    /**
     * Nothing here chooses between thumbUrl and thumbBmp; both may be set at once.
     */
    private Bitmap thumbBmp;
    private String title;
    private String desc;

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public Bitmap getThumbBmp() {
        return thumbBmp;
    }

    public void setThumbBmp(Bitmap thumbBmp) {
        this.thumbBmp = thumbBmp;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Prints only whether a thumbnail bitmap is set, e.g. thumbBmp=true, never its pixels; unset
     * strings print as 'null' inside the quotes.
     */
    @Override
    public String toString() {
        return "UrlShareConfig{shareUrl='" + shareUrl + "', thumbUrl='" + thumbUrl + "', title='" + title
                + "', desc='" + desc + "', thumbBmp=" + (thumbBmp != null) + "}";
    }
}
