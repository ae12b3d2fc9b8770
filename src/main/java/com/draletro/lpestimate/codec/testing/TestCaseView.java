/*
 * Presenter-to-view callbacks: show the render surface after clips load, report load failure,
 * forward progress.
 */
package com.draletro.lpestimate.codec.testing;

import com.draletro.lpestimate.base.BaseView;
import com.draletro.lpestimate.player.PlaybackProgress;

public interface TestCaseView extends BaseView<CodecTestPresenter> {

    /**
     * 显示渲染视图
     */
    void showRenderView();

    /**
     * 加载失败
     */
    void onLoadFailed();

    /**
     * 进度
     */
    void onProgress(PlaybackProgress progress);

}
