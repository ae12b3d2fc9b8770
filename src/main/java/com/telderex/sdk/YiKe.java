package com.telderex.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.ViewGroup;

/**
 * <p>
 * SDK接口声明
 * </p>
 * 
 */
public interface YiKe {

	/**
	 * SDK初始化
	 */
	void init(Context context, Bundle params, InitCallback callback);

	/**
	 * 开始启动游戏
	 *
	 * @param gid 游戏ID
	 * @param params 启动参数，键见 ParamsKey
	 */
	void start(String gid, Bundle params);

	/**
	 * 反初始化
	 */
	void release();

	/**
	 * 生命周期onResume支持
	 */
	void resume();

	/**
	 * 生命周期onPause支持
	 */
	void pause();

	/**
	 * 设置渲染目标窗口
	 * @param surface 渲染窗口
	 */
    void setRenderTarget(ViewGroup surface);

	/** 设置会话超时(建链超时，读包超时，写包超时) */
	void setSessionTimeout(int connTimeout, int readTimeout, int writeTimeout);

	/**
	 * RuntimeHandle接口，SDK通过此接口向宿主发通知
	 */
	void setRuntimeHandle(RuntimeHandle handle);

	/**
	 * 设置资源下载是否启用
	 */
    void setResDownloadEnable(boolean enable);

	/**
	 * 调整视频分辨率档位
	 */
	void setVideoLevel(int level);

	/**
	 * 后台下载游戏资源
	 */
	void downloadInBackground();

	/**
	 * 下载当前游戏
	 */
	void startDownload();

	/**
	 * 暂停下载任务
	 */
	void pauseDownload();

	/**
	 * 设置是否允许运行期更新资源
	 */
	void enableDownload(boolean enable);

	/**
	 * 设置存活状态
	 */
	void setActiveState();

	/**
	 * 刷新游戏容器
	 */
	void restartGame();

	/**
	 * SDK渲染时是否静音
	 * @param isMute 是否静音
	 */
	void setAudioMute(boolean isMute);

	/**
	 * 设置状态监听回调
	 * @param onStatusListener 回调监听器
	 */
	void setOnStatusListener(OnStatusListener onStatusListener);

	/**
	 * Undocumented callback; its meaning depends on the implementation.
	 */
	void onRequestDownNowComplete();

	/**
	 * 截取一帧画面，callback返回截图
	 */
	void captureFrame(TaskCallback<Bitmap> result);

	/**
	 * @return 当前客户端实时信息
	 */
	Bundle getRTInfo();
}
