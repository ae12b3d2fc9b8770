/*
 * Wraps the TTAdSdk rewarded-video library behind the game SDK's ad plugin interface. initAd
 * checks the thread, the app id and that the library class can be found, then starts the library
 * and relays its result to the caller's listener. loadAd creates the shared TTAdNative on first
 * use, builds an AdSlot from the game config and current user, and requests a reward video. When
 * the ad loads, setAdListener stores it and wires its events to the listener; realLoadAd then
 * shows it, either right away or once the video is cached, depending on the config's auto-play
 * flag.
 */
package com.game.usdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.game.usdk.interfaces.IGameAdPluginApi;
import com.game.usdk.listener.GameUInitListener;
import com.game.usdk.listener.GameULoadAdListener;
import com.game.usdk.model.GameUADConfig;
import com.game.usdk.xutils.tools.log.LoggerU;
import com.game.usdk.xutils.tools.utils.CommonUtils;

public class GameUSDKAdPlugin implements IGameAdPluginApi {

    /**
     * A compile-time true constant, so every debug message is logged.
     */
    private static final boolean DEBUG = true;
    /**
     * Created on the first loadAd from that call's Activity and reused by all later loads, even
     * from other Activities.
     */
    private TTAdNative mTTAdNative;
    /**
     * Holds the latest loaded ad between setAdListener and realLoadAd; cleared once shown or
     * released.
     */
    private TTRewardVideoAd mttRewardVideoAd;
    /**
     * Set false when an ad's material loads and true once its video is cached.
     */
    private boolean mIsLoaded = true;

    @Override
    public void initAd(Context mContext, String adAppId, final GameUInitListener listener) {
        debug("invoke initAd(),appId:" + adAppId);
        // The library must be started on the main thread; from any other thread the listener gets
        // initFail(-1) and nothing is started.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            listener.initFail(-1, "请在主线程初始化广告插件");
            return;
        }
        // A null or empty app id fails with -1 before the library is touched.
        if (TextUtils.isEmpty(adAppId)) {
            listener.initFail(-1, "请配置广告插件必须的appId参数");
            return;
        }
        // Looks up the library entry class by name, so a build without it reports initFail(-1)
        // here instead of reaching the init call.
        try {
            // 检查广告jar
            Class.forName("com.bytedance.sdk.openadsdk.TTAdSdk");
        } catch (Exception e) {
            e.printStackTrace();
            listener.initFail(-1, "找不到广告实体class，请检查是否导入了广告必须的jar包");
            return;
        }
        // The application context, not the passed one, goes to the library, and the app id doubles
        // as the app name; the result arrives later through InitCallback, which passes success or
        // the library's own code and message to the listener.
        TTAdSdk.init(mContext.getApplicationContext(), new TTAdConfig.Builder()
                .appId(adAppId)
                .useTextureView(true) //使用TextureView控件播放视频,默认为SurfaceView,当有SurfaceView冲突的场景，可以使用TextureView
                .appName(adAppId)
                .titleBarTheme(TTAdConstant.TITLE_BAR_THEME_DARK)
                .allowShowNotify(true) //是否允许sdk展示通知栏提示
                .debug(true) //打开调试日志
                .directDownloadNetworkType(4) //允许直接下载的网络状态
                .supportMultiProcess(false) //是否支持多进程，true支持
                .build(),new TTAdSdk.InitCallback() {
                    @Override
                    public void success() {
                        listener.initSuccess();
                    }

                    @Override
                    public void fail(int code, String msg) {
                        listener.initFail(code,msg);
                    }
                });
    }

    @Override
    public void loadAd(final Activity mActivity, final GameUADConfig gameUADConfig,final GameULoadAdListener listener) {
        debug("invoke loadAd()");
        // With no listener there is nowhere to report errors, so the request is only logged and
        // dropped.
        if (listener == null) {
            LoggerU.e("请设置广告回调");
            return;
        }
        if (mTTAdNative == null) {
            mTTAdNative = TTAdSdk.getAdManager().createAdNative(mActivity);
        }
        // If the ad manager still yields no native object, the caller gets -300.
        if (mTTAdNative == null) {
            listener.onAdError(-300,"请先初始化广告Plugin");
            return;
        }
        // A missing config yields -301, checked after the native object is created.
        if (gameUADConfig == null) {
            listener.onAdError(-301,"请先设置广告必要配置");
            return;
        }
        // The uid is read from GameUSDK's current game user; the media extra set here is handed
        // back to the listener when a reward is valid.
        final AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(gameUADConfig.getAdCde()) //广告位id
                .setUserID(GameUSDK.getInstance().getGameUser().getUid())
                .setMediaExtra(gameUADConfig.getMediaExtra())
                .setOrientation(gameUADConfig.isHorizontal() ? TTAdConstant.HORIZONTAL : TTAdConstant.VERTICAL) //必填参数，期望视频的播放方向：TTAdConstant.HORIZONTAL 或 TTAdConstant.VERTICAL
                .build();
        // The request is asynchronous: with autoPlayCachedAd false the ad is shown as soon as it
        // loads, with it true it is shown from the cached callback.
        mTTAdNative.loadRewardVideoAd(adSlot,
                new TTAdNative.RewardVideoAdListener() {
                    // Load errors are logged and passed to the listener.
                    @Override
                    public void onError(int code, String message) {
                        debug("loadAd onError,code:"+code+",msg:"+message);
                        listener.onAdError(code, message);
                    }

                    //视频广告加载后，视频资源缓存到本地的回调，在此回调后，播放本地视频，会有效减少视频播放卡顿问题。
                    @Override
                    public void onRewardVideoCached() {
                        debug("loadAd() onRewardVideoCached, Deprecated!");
                    }

                    public void onRewardVideoCached(TTRewardVideoAd ttRewardVideoAd) {
                        debug("loadAd() onRewardVideoCached, new!");
                        // When cached-ad auto-play is on, the ad stored earlier by
                        // onRewardVideoAdLoad is shown here.
                        mIsLoaded = true;
                        if (gameUADConfig.isAutoPlayCachedAd()){
                            realLoadAd(mActivity);
                        }
                    }

                    //视频广告素材加载到
                    @Override
                    public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                        debug("loadAd() onRewardVideoAdLoad");
                        mIsLoaded =  false;
                        //广告关闭后的监听
                        setAdListener(ad,listener,adSlot);
                        if (!gameUADConfig.isAutoPlayCachedAd()){
                            realLoadAd(mActivity);
                        }
                    }
                });
    }

    @Override
    public void releaseAd() {
        // Only drops the reference, so a later realLoadAd shows a toast instead of an ad.
        if (mttRewardVideoAd != null) {
            mttRewardVideoAd = null;
        }
    }

    /**
     * Does nothing when the ad or listener is null, keeping any ad stored before. Events map to
     * listener calls: video error -302, close -303, invalid reward -304, skip -305, and a valid
     * reward calls onAdComplete. Closing always reports -303, even after a valid reward was
     * reported.
     */
    private void setAdListener(TTRewardVideoAd mttRewardVideoAd,GameULoadAdListener listener,AdSlot adSlot) {
        if (mttRewardVideoAd == null) {
            return;
        }
        if (listener == null) {
            return;
        }
        this.mttRewardVideoAd = mttRewardVideoAd;
        mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

            @Override
            public void onAdShow() {
                listener.onAdShow();
            }

            @Override
            public void onAdVideoBarClick() {
            }

            @Override
            public void onAdClose() {
                listener.onAdError(-303,"广告关闭");
            }

            //视频播放完成回调
            @Override
            public void onVideoComplete() {
            }

            @Override
            public void onVideoError() {
                listener.onAdError(-302,"广告播放异常");
            }

            //视频播放完成后，奖励验证回调，rewardVerify：是否有效，rewardAmount：奖励梳理，rewardName：奖励名称
            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
            }

            // The reward result decides the outcome: valid returns the slot's media extra through
            // onAdComplete, invalid reports -304.
            public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
                if (isRewardValid) {
                   listener.onAdComplete(adSlot.getMediaExtra());
                } else {
                    listener.onAdError(-304,"奖励验证无效");
                }
            }

            @Override
            public void onSkippedVideo() {
                listener.onAdError(-305,"跳过广告");
            }
        });
    }
    /**
     * Shows the stored ad once and then clears the field, so a second call without a new load
     * shows a toast instead. The context is cast to Activity, so callers must pass an Activity.
     */
    private void realLoadAd(Context mActivity) {
        debug("realLoadAd()");
        if (mttRewardVideoAd != null) {
            //在获取到广告后展示,传入Activity能够使dialog更加精准
            mttRewardVideoAd.showRewardVideoAd((Activity) mActivity, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_test");
            mttRewardVideoAd = null;
        } else {
            CommonUtils.showToast(mActivity, "请先加载广告");
        }
    }
    private void debug(String msg){
        if (DEBUG){
            LoggerU.i("[PLUGINS_AD] "+msg);
        }
    }
    /**
     * Every method name is reported as supported.
     */
    @Override
    public boolean isSupportMethod(String methodName) {
        return true;
    }
}
