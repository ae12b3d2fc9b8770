/*
 * Contract for a downloader tied to one game. init binds the context, game id, Event callback and
 * config; start and pause control the transfer, which reports through Event. getFilePath and
 * isFinished report the outcome.
 */
package com.telderex.sdk;

import android.content.Context;
import android.os.Bundle;

public interface YiKeDownloader {


	/**
	 * 初始化，填入事件回调
	 * @param event 事件回调
	 * @param config 配置项
	 */
	void init(Context context, String gid, Event event, Bundle config);

	/**
	 * 开始下载
	 */
	void start();

	/**
	 * 暂停下载
	 */
	void pause();

	/**
	 * 获取下载后文件路径
	 */
	String getFilePath();

	/**
	 * 是否下载成功
	 */
	boolean isFinished();

	void release();

	/**
	 * 获取实际下载速度（带宽占用）
	 */
	int getRealSpeedKbps();

	interface Event {
		void onStart();
		void onProgress(int loadedKB);
		void onSuccess(String filePath);
		void onFailed(int errorCode, String msg);
		void onPaused();
        /**
         * The default does nothing, so implementers that do not report speed need not override it.
         */
        default void onRealSpeed(int speedKBS){
        }
	}

}
