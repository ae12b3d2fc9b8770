/*
 * Runs a video decode benchmark inside a caller-supplied layout and reports its outcome. start
 * registers with the CodecResultManager singleton, creates and starts a TestCasePresenter that
 * loads clips in the background, and adds a hidden TextureView to the layout. Once clips load,
 * showRenderView makes the view visible; when its texture becomes available, a Surface is built
 * and handed to the presenter, which then plays the clips. Progress is forwarded to the listener,
 * and the final result reaches onResult through the manager. setRenderLayout must come before
 * start, and destroy only after start.
 */
package com.draletro.lpestimate.codec;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.draletro.lpestimate.CodecEstimator;
import com.draletro.lpestimate.EstimatorManager;
import com.draletro.lpestimate.codec.testing.CodecTestPresenter;
import com.draletro.lpestimate.codec.testing.TestCasePresenter;
import com.draletro.lpestimate.codec.testing.TestCaseView;
import com.draletro.lpestimate.player.PlaybackProgress;
import com.draletro.lpestimate.suggest.SuggestEstimatorImpl;
import com.draletro.lpestimate.util.Logger;

public class CodecEstimatorImpl implements CodecEstimator, CodecResultManager.ResultListener,
        TextureView.SurfaceTextureListener, TestCaseView {
    private CodecTestPresenter presenter;
    private TextureView textureView;
    private FrameLayout renderLayout;
    private Surface surface;
    private CodecEstimateListener listener;
    /**
     * The presenter dispatches through this same singleton, which is how the finished run reaches
     * onResult.
     */
    private CodecResultManager resultManager = CodecResultManager.getInstance();
    /**
     * Cast to the concrete type because setCodecResult is called on it in onResult.
     */
    private SuggestEstimatorImpl suggestEstimator = (SuggestEstimatorImpl) EstimatorManager.getSuggestEstimator();

    public CodecEstimatorImpl(Context context) {
    }

    @Override
    public void onLoadFailed() {
        // No clip could be loaded, so the run ends with an empty result.
        resultManager.dispatchResult(new CodecEstimateResult());
    }

    @Override
    public void onResult(CodecEstimateResult result) {
        Logger.log("CodecEstimator", "onResult: "+result.getModel().toString());
        //传递结果
        suggestEstimator.setCodecResult(result);

        if (listener != null) {
            // The listener receives a converted form, while the suggest estimator above gets the
            // raw result.
            listener.onResult(CodecResultConverter.convert(result));
        }
    }

    @Override
    public void setPresenter(CodecTestPresenter presenter) {
    }
    @Override
    public void onProgress(PlaybackProgress progress) {
        if (listener != null) {
            // index, total and percent were set by the presenter across all clips; fps and delay
            // come from the player.
            listener.onProgress(progress.index, progress.total, progress.percent,progress.fps,progress.delay);
        }
    }

    @Override
    public void showRenderView() {
        // The view starts GONE and is not drawn, so its texture, and thus
        // onSurfaceTextureAvailable and the tests, wait until the clip list has loaded.
        textureView.setVisibility(View.VISIBLE);
    }

    @Override
    public void destroy() {
        // presenter is dereferenced without a check, so destroy must follow start.
        presenter.destroy();
        resultManager.removeListener(this);
        // Clearing the presenter lets a later start pass its running check and makes late texture
        // callbacks return early.
        presenter = null;
        if (surface != null) {
            surface.release();
        }
        if (textureView != null) {
            SurfaceTexture surfaceTexture = textureView.getSurfaceTexture();
            // Detached from the layout before its texture is released.
            renderLayout.removeView(textureView);
            if (surfaceTexture != null) {
                surfaceTexture.release();
            }
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        Logger.log("CodecEstimator", "onSurfaceTextureAvailable");
        // After destroy the presenter is null, so a texture that arrives late starts nothing.
        if (presenter == null) {
            return;
        }
        surface = new Surface(surfaceTexture);
        // The Surface must be set before startTests, because each player created for a clip takes
        // the presenter's current surface.
        presenter.setSurface(surface);
        presenter.startTests();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        Logger.log("CodecEstimator", "onSurfaceTextureDestroyed");
        // Returning false keeps the SurfaceTexture alive after the view detaches; the Surface
        // built on it and the texture itself are released in destroy.
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        Logger.log("CodecEstimator", "onSurfaceTextureSizeChanged");
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        Logger.log("CodecEstimator", "onSurfaceTextureUpdated");
    }

    /**
     * 设置接口
     */
    @Override
    public void setCodecEstimateListener(CodecEstimateListener listener) {
        this.listener = listener;
    }

    @Override
    public void setRenderLayout(FrameLayout renderLayout) {
        this.renderLayout = renderLayout;
    }

    @Override
    public void start(Activity activity) {
        if (presenter != null) {
            // Only one run at a time; destroy clears presenter so another start can follow.
            throw new IllegalStateException("CodecEstimator is running..");
        }
        //添加结果监听器
        resultManager.addListener(this);
        //启动测试用例
        presenter = new TestCasePresenter(activity, this);
        // init creates the empty result that clips append to; start then begins loading the clip
        // list off the main thread.
        presenter.init();
        presenter.start();
        //构建测试渲染视图
        textureView = new TextureView(activity);
        textureView.setVisibility(View.GONE);
        textureView.setSurfaceTextureListener(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Index 0 places the view below the layout's existing children, filling the layout.
        renderLayout.addView(textureView, 0, layoutParams);
    }
}
