/*
 * Keeps one process-wide cloud configuration object and refreshes it from a remote endpoint. init
 * builds a manager and loads the locally stored config. startWithTimeout then requests the remote
 * config on a repeating timer, while a separate one-shot timer reports failure if no reply arrives
 * first. Each HTTP reply replaces the shared config with either the parsed body or a fallback. The
 * first reply or the timeout consumes the single pending callback, and the getters and findAddress
 * read whichever config was stored last.
 */
package com.draletro.core.cloudconfigcenter;

import android.content.Context;

import com.draletro.core.cloudconfigcenter.entity.CloudJsonEntity;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.common.timeout.TimeoutKey;
import com.draletro.core.common.timeout.TimeoutListener;
import com.draletro.core.common.timeout.TimeoutManager;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.datareport.appreport.ReportCode;
import com.draletro.core.datareport.appreport.ReportEventQueue;
import com.draletro.play.utils.HttpCallback;
import com.draletro.play.utils.HttpClient;
import com.draletro.play.utils.HttpEventListener;

import java.util.List;
import java.util.Map;

public class CloudConfigCenter {

    /**
     * Volatile is required for the double-checked locking in getInstance, so another thread cannot
     * see a partly constructed instance.
     */
    private volatile static CloudConfigCenter instance;
    private CloudConfigManager manager;
    private ResultCallback callback;
    private CloudJsonEntity config;

    private CloudConfigCenter() {
    }

    public interface ResultCallback {
        void onResult(boolean isSuccessed, String msg);
    }

    public static CloudConfigCenter getInstance() {

        if (instance == null) {
            synchronized (CloudConfigCenter.class) {
                if (instance == null) {
                    instance = new CloudConfigCenter();
                }
            }
        }
        return instance;
    }

    /**
     * Only the manager is dropped, so the stored config stays readable. Later HTTP replies then
     * leave the config unchanged.
     */
    public void release() {
        manager = null;
    }

    /**
     * Clears any pending callback before loading the local config. Call this before
     * startWithTimeout, or replies have no manager to parse with.
     */
    public void init(Context context) {
        manager = new CloudConfigManager(context);
        callback = null;
        loadConfig();
    }

    public void setCallback(ResultCallback resultCallback) {
        callback = resultCallback;
    }

    /**
     * Both timers share the callback field. Whichever reports first clears it, so later results
     * find it null and are only logged.
     */
    public void startWithTimeout(ResultCallback resultCallback, long time) {
        setCallback(resultCallback);
        // One-shot deadline: it reports false and clears the callback but leaves the request timer
        // running, so polling continues after a timeout.
        TimeoutManager.getInstance().register("timer_config_time", time, new TimeoutListener() {
            @Override
            public void onTimeout(String tag, long interval) {
                VIULogger.water(9, "CloudCenter", "get cloud config time out");
                if (null != callback) {
                    callback.onResult(false, "get cloud config timeout");
                }
                setCallback(null);
            }
        });
        // Repeating request timer registered with the config request delay and period keys. It
        // keeps firing until a request succeeds.
        TimeoutManager.getInstance().registerWithOptions("timer_config_request_time", TimeoutKey.CONFIG_REQUEST_DELAY,
                TimeoutKey.CONFIG_REQUEST_PERIOD, new TimeoutListener() {
                    @Override
                    public void onTimeout(String tag, long interval) {
                        // 请求成功后取消重复请求的定时器
                        requestConfig(new ResultCallback() {
                            @Override
                            public void onResult(boolean isSuccessed, String msg) {
                                VIULogger.water(9, "CloudCenter", String.format("get cloud config result:%b, msg:%s", isSuccessed, msg));
                                // Any reply, success or failure, cancels the deadline timer, so a
                                // failed request reports false at once instead of waiting for the
                                // timeout. A failure leaves the request timer registered, so the
                                // next tick retries.
                                TimeoutManager.getInstance().unregister("timer_config_time");
                                if (null != callback) {
                                    callback.onResult(isSuccessed, msg);
                                }
                                setCallback(null);
                                if (isSuccessed) {
                                    TimeoutManager.getInstance().unregister("timer_config_request_time");
                                }
                            }
                        });
                    }
                }, true);
    }

    /**
     * Linear scan that returns the first non-null entry whose access key equals the session's key.
     * It returns null when the config, body or list is missing or empty, or the session key is
     * null. Example: entries [null, "a", "b"] with session key "b" skip the null and return the
     * third entry.
     */
    public CloudJsonEntity.BodyBean.AddressBean findAddress() {
        if (null == config) return null;
        if (null == getConfig().getBody()) return null;
        List<CloudJsonEntity.BodyBean.AddressBean> addressList = getConfig().getBody().getAddress();
        if (null == addressList || addressList.size() == 0) {
            return null;
        }
        for (int i = 0; i < addressList.size(); i++) {
            if (null != addressList.get(i)) {
                if ((null != DataCenter.getInstance().getAuthSession().accessKey) &&
                        (DataCenter.getInstance().getAuthSession().accessKey.equals(addressList.get(i).getAccessKey()))) {
                    return addressList.get(i);
                }
            }
        }

        return null;
    }
    public CloudJsonEntity getConfig() {
        return config;
    }

    public CloudJsonEntity.BodyBean getBody() {
        if (null != config && null != config.getBody()) {
            return config.getBody();
        }

        return null;
    }

    private void requestConfig(final ResultCallback resultCallback) {
        // The skip flag reports success without touching the stored config.
        if (DataCenter.getInstance().getDisplayState().skipConfigRequest) {//不需要请求数据，直接回调成功
            if (null != resultCallback) {
                resultCallback.onResult(true, "successed");
            }
            return;
        }

        String url;

        // A channel containing "migu" selects the channel endpoint, and envMode 1 chooses its test
        // path. Every other channel uses the default endpoint.
        if (DataCenter.getInstance().getAuthSession().channel.contains("migu")) {
            if (DataCenter.getInstance().getDisplayState().envMode == 1) {//测试模式
                url = "https://channel-config.example:18147/v1/config/groove/27/android-v2-test";
            } else {//默认线上模式
                url = "https://channel-config.example:18147/v1/config/groove/26/android-v2";
            }
        } else {
            url = "https://default-config.example:18147/v1/config/groove/20/android-v2";
        }

        // Each attempt allows one retry with a three-second timeout.
        HttpClient httpClient = new HttpClient.HttpClientBuilder().setRetries(1).setTimeoutSeconds(3).build();
        VIULogger.water(9, "CloudCenter", String.format("request cloudCenter,url:%s", url));
        httpClient.getAsync(url, (Map) null, new HttpCallback() {
            @Override
            public HttpEventListener getEventListener() {
                return null;
            }

            @Override
            public void onSuccess(String s, long l) {
                // Without a manager (before init or after release) the body is discarded, but
                // success is still reported.
                if (null != manager) {
                    setConfig(manager.parseConfig(s));
                }
                if (null != resultCallback) {
                    resultCallback.onResult(true, "successed");
                }
            }

            @Override
            public void onError(int i, String s) {
                // Errors overwrite any earlier good config with the manager's fallback, then post
                // a failure report after the callback runs.
                VIULogger.water(6, "CloudCenter", "config error:" + s);
                if (null != manager) {
                    setConfig(manager.getFallbackConfig());
                }
                if (null != resultCallback) {
                    resultCallback.onResult(false, s);
                }
                ReportEventQueue.getInstance().postReport(ReportCode.CODE_CONFIG_HTTP_FILE_FAILED,
                        "error msg: " + s);
            }
        });
    }

    /**
     * Uses the static reader, so it works without a manager; init calls it after creating one.
     */
    public void loadConfig() {
        setConfig(CloudConfigManager.readLocalConfig());
    }

    private void setConfig(CloudJsonEntity value) {
        this.config = value;
    }

    public CloudJsonEntity.BodyBean getConfigBody() {
        return getBody();
    }
}
