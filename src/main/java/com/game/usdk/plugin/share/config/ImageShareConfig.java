/*
 * Image share content: a remote url, a description and an in-memory bitmap, all null until set;
 * nothing here requires either source.
 */
package com.game.usdk.plugin.share.config;

import android.graphics.Bitmap;

public class ImageShareConfig extends BaseShareConfig {
    private String imageUrl;
    private String imageDesc;
    /**
     * Holding a Bitmap keeps its pixel memory alive as long as this config is referenced.
     */
    private Bitmap bitmap;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageDesc() {
        return imageDesc;
    }

    public void setImageDesc(String imageDesc) {
        this.imageDesc = imageDesc;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
