/*
 * Mirrors the launch reply that Gson fills by field name, so the public field names, such as
 * aSessionId and waitSecondsAfterRR1, are the JSON keys and must not change. Int fields absent
 * from the reply read 0, and the strings and the window list read null.
 */
package com.draletro.core.datacenter.entity;

import java.util.List;

/**
 * Reply of the stream (LS) launch (Gson): session ids, timings and the scene windows.
 */
public class LsLaunchRspEntity {
    public int retCode;
    public String lsVersion;
    public String aSessionId;
    public String vSessionId;
    public String cSessionId;
    public int waitSecondsAfterRR1;
    public int supportInputAudio;
    public int gameServerType;
    public int supportRtcAnswerMode;
    public int videoCodecProfile;
    public List<SceneWindowsExBean> sceneWindowsEx;
    public int startupWaitSeconds;

    /**
     * Only retCode has a getter; every other field is read directly.
     */
    public int getRetCode() {
        return retCode;
    }

    /**
     * One window of a scene: its id plus x, y, width and height, all 0 when absent.
     */
    public static class SceneWindowsExBean {
        private int sceneId;
        private int x;
        private int y;
        private int width;
        private int height;

        public int getSceneId() {
            return sceneId;
        }

        public void setSceneId(int sceneId) {
            this.sceneId = sceneId;
        }

        public int getX() {
            return x;
        }

        public void setX(int x) {
            this.x = x;
        }

        public int getY() {
            return y;
        }

        public void setY(int y) {
            this.y = y;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        @Override
        public String toString() {
            // Lists all five fields, e.g. sceneId 1 at 0,0 sized 1280 by 720 prints
            // SceneWindowsExBean{sceneId=1, x=0, y=0, width=1280, height=720}.
            return "SceneWindowsExBean{sceneId=" + sceneId + ", x=" + x + ", y=" + y + ", width=" + width + ", height=" + height + "}";
        }

    }
}
