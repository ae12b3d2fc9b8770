/*
 * Has no fields, so the section yields an empty object whose toString is constant.
 */
package com.telderex.entity;

/**
 * Video quality section of the config; no key of it is read.
 */
public class VideoQuality {

    @Override
    public String toString() {
        return "VideoQuality{}";
    }
}
