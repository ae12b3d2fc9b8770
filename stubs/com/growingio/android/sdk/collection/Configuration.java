// Stand-in: GrowingIO v2 analytics SDK configuration (library not served); holds the settings its callers set.
package com.growingio.android.sdk.collection;

/**
 * Start-up settings of the analytics SDK.
 */
public class Configuration {
    String channel;
    boolean dataCollectEnabled = true;
    boolean androidIdEnabled = true;
    boolean imeiEnabled = true;
    boolean googleAdIdEnabled = true;

    public Configuration setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public Configuration disableDataCollect() {
        dataCollectEnabled = false;
        return this;
    }

    public Configuration setAndroidIdEnable(boolean enable) {
        androidIdEnabled = enable;
        return this;
    }

    public Configuration setImeiEnable(boolean enable) {
        imeiEnabled = enable;
        return this;
    }

    public Configuration setGoogleAdIdEnable(boolean enable) {
        googleAdIdEnabled = enable;
        return this;
    }
}
