/*
 * Immutable apart from appId: the Builder collects values and build copies them into a new
 * instance, with no checks.
 */
package com.game.usdk.plugin.share.config;

/**
 * One share request: scene (1 WeChat session, 2 WeChat timeline, 3 QQ), type (1 text, 2 image,
 * 3 url, 4 mini program) with its config, and the platform appId (requested from the server when
 * empty).
 */
public class ShareOptions {
    private String appId;
    private int scene;
    private int type;
    private BaseShareConfig baseShareConfig;

    /**
     * Later builder calls do not affect options already built, though the config object itself is
     * shared.
     */
    private ShareOptions(Builder builder) {
        this.appId = builder.appId;
        this.scene = builder.scene;
        this.type = builder.type;
        this.baseShareConfig = builder.baseShareConfig;
    }

    public String getAppId() {
        return appId;
    }

    /**
     * The only setter, so the appId can be filled in after build when the caller left it empty.
     */
    public void setAppId(String appId) {
        this.appId = appId;
    }

    public int getScene() {
        return scene;
    }

    public int getType() {
        return type;
    }

    public BaseShareConfig getBaseShareConfig() {
        return baseShareConfig;
    }

    public static class Builder {
        private String appId;
        private int scene;
        private int type;
        private BaseShareConfig baseShareConfig;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder scene(int scene) {
            this.scene = scene;
            return this;
        }

        /**
         * Type and config are set together, but nothing checks that they match: type(2,
         * textConfig) builds without error.
         */
        public Builder type(int type, BaseShareConfig config) {
            this.type = type;
            this.baseShareConfig = config;
            return this;
        }

        public ShareOptions build() {
            return new ShareOptions(this);
        }
    }
}
