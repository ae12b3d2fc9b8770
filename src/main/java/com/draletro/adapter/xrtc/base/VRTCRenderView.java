/*
 * A surface renderer that letterboxes itself to a desired aspect ratio and passes pre-IME key
 * events to input callbacks. aspectRatio comes from the stream size in the orientation state, from
 * the video size in full-screen mode, or from a reported frame size. onMeasure fits the view to
 * that ratio and stores the result, which updateWHVideoSize later compares against. The holder's
 * fixed buffer size is set separately, either from the view's current size or from the display
 * metrics.
 */
package com.draletro.adapter.xrtc.base;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;

import com.draletro.adapter.contract.StreamRenderView;
import com.draletro.adapter.xrtc.base.util.XrtcLog;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.input.TouchInput;
import com.draletro.core.utils.DeviceUtils;
import com.draletro.play.api.PlayOrientation;
import com.draletro.play.ui.InputCallbacks;
import com.telderex.micro.tools.AppExecutors;

import io.welvilio.SurfaceViewRenderer;

public class VRTCRenderView extends SurfaceViewRenderer implements StreamRenderView {
    /**
     * Size from the last ratio-based measure; it stays 0 until onMeasure runs with a non-zero
     * ratio.
     */
    private int measuredWidth;
    private int measuredHeight;
    private TouchInput touchDispatcher;
    /**
     * 0 means no ratio yet, and onMeasure then falls back to the default measure.
     */
    private double aspectRatio;
    private InputCallbacks inputCallbacks;

    public VRTCRenderView(Context context) {
        super(context);
    }

    public VRTCRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns the height that fits the ratio inside the view, or -1 for a null view. Example: a
     * 2000x1000 view at ratio 1.778 is wider than 1778, so the result is 1000, while a 1000x1000
     * view gives 1000 / 1.778 = 562.
     */
    private int heightForRatio(View view, double ratio) {
        int targetWidth;
        int rawWidth;
        int rawHeight;
        if(view == null){
            targetWidth = -1;
        } else {
            rawWidth = view.getWidth();
            rawHeight = view.getHeight();
            if(rawWidth > ratio * (double)rawHeight){
                targetWidth = rawHeight;
            } else {
                targetWidth = (int)((double)rawWidth / ratio);
            }
        }
        return targetWidth;
    }

    /**
     * Returns the width that fits the ratio inside the view, or -1 for a null view. Example: a
     * 2000x1000 view at 1.778 gives 1777 after truncation, and a 1000x1000 view gives 1000.
     */
    private int widthForRatio(View view, double ratio) {
        int targetWidth;
        int rawWidth;
        int rawHeight;
        if(view == null){
            targetWidth = -1;
        } else {
            rawWidth = view.getWidth();
            rawHeight = view.getHeight();
            double widthForRatio = ratio * (double)rawHeight;
            if(rawWidth > widthForRatio){
                return (int)widthForRatio;
            } else {
                return rawWidth;
            }
        }
        return targetWidth;
    }

    private boolean isLandscape() {
        return DataCenter.getInstance().getOrientationState().playOrientation == PlayOrientation.LANDSCAPE;
    }

    /**
     * Width over height in landscape and height over width otherwise, so 1920x1080 gives 1.778 in
     * landscape and 0.5625 in portrait. A stored size of 0 yields Infinity or NaN rather than an
     * exception.
     */
    private double getDefaultRatio() {
        double videoWidth;
        double defaultRatio;
        if(isLandscape()){
            videoWidth = DataCenter.getInstance().getOrientationState().width;
            defaultRatio = videoWidth / (double)DataCenter.getInstance().getOrientationState().height;
        } else {
            videoWidth = DataCenter.getInstance().getOrientationState().height;
            defaultRatio = videoWidth / (double)DataCenter.getInstance().getOrientationState().width;
        }
        return defaultRatio;
    }

    /**
     * In portrait the two helpers swap roles, so the buffer width comes from heightForRatio and
     * the height from widthForRatio. The helpers read the view's current size, so before layout
     * both return 0.
     */
    public void updateFixedSize() {
        setDesiredAspectRatio(getDefaultRatio());
        if(getHolder() != null) {
            int adjustedWidth;
            int adjustedHeight;
            if(isLandscape()) {
                adjustedWidth = widthForRatio(this, aspectRatio);
                adjustedHeight = heightForRatio(this, aspectRatio);
                getHolder().setFixedSize(adjustedWidth, adjustedHeight);
            } else {
                adjustedWidth = heightForRatio(this, aspectRatio);
                adjustedHeight = widthForRatio(this, aspectRatio);
                getHolder().setFixedSize(adjustedWidth, adjustedHeight);
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        XrtcLog.debug("RTCRenderView", "dispatchKeyEvent: KeyEvent: " + event.toString());
        return super.dispatchKeyEvent(event);
    }

    public View getDecorView() {
        return this;
    }

    /**
     * Takes focus so key events reach this view; on API 26 and later the default focus highlight
     * is turned off.
     */
    @Override
    public void init() {
        setFocusableInTouchMode(true);
        setZOrderMediaOverlay(true);
        setFocusable(true);
        requestFocus();
        if(Build.VERSION.SDK_INT >= 26) {
            setFocusable(true);
            setDefaultFocusHighlightEnabled(false);
        }
    }

    @Override
    public boolean onKeyPreIme(int code, KeyEvent event) {
        if(this.inputCallbacks != null) {
            // Down and up events are offered to the input callbacks first; only a consumed event
            // stops here, and anything else goes to the default handling.
            if(event.getAction() == KeyEvent.ACTION_DOWN) {
                if(this.inputCallbacks.handleKeyDown(event)) {
                    return true;
                }
            } else if(event.getAction() == KeyEvent.ACTION_UP && this.inputCallbacks.handleKeyUp(event)) {
                return true;
            }
        }
        return super.onKeyPreIme(code, event);
    }

    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        if(aspectRatio == 0.0d) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // Fits the ratio inside the given size and subtracts the margin twice, from the
            // constrained side only. Example: 2400x1080 at ratio 1.778 with a margin of 10 gives
            // width 1920 - 20 = 1900 and height 1080.
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            int height = View.MeasureSpec.getSize(heightMeasureSpec);
            int margin = DataCenter.getInstance().getOrientationState().margin;
            double widthForRatio = aspectRatio;
            if(width > height * widthForRatio){
                width = (int)(widthForRatio * (double)height) - margin * 2;
            } else {
                height = (int)((double)width / widthForRatio) - margin * 2;
            }
            // The cursor bounds are updated only for a non-empty size and only when a touch
            // dispatcher is set.
            if(width != 0 && height != 0 && touchDispatcher != null){
                touchDispatcher.setCursor(width, height);
            }
            // Stored for the ratio comparison in updateWHVideoSize.
            measuredHeight = height;
            measuredWidth = width;
            VIULogger.water(3, "StreamView", "onMeasure: w:" + width + ", h: " + height);
            setMeasuredDimension(width, height);
        }
    }

    @Override
    public void setDesiredAspectRatio(double ratio) {
        aspectRatio = ratio;
    }

    @Override
    public void setInputCallbacks(InputCallbacks callbacks) {
        inputCallbacks = callbacks;
    }

    @Override
    public void setTouchEventDispatcher(TouchInput mouseHelper) {
        touchDispatcher = mouseHelper;
    }

    @Override
    public void updateScaleType(boolean fullscreen, int videoWidth, int videoHeight) {
        // Full screen orients the ratio to the play orientation: landscape keeps it at least 1 and
        // portrait keeps it at most 1, so 1080x1920 video gives 1.778 in landscape and 0.5625 in
        // portrait. The buffer then takes the full display size.
        double aspectRatio;
        if(fullscreen) {
            DisplayMetrics displayMetrics = DeviceUtils.getDisplayMetrics();
            if(isLandscape()){
                aspectRatio = videoWidth > videoHeight ? (double)videoWidth / (double)videoHeight : (double)videoHeight / (double)videoWidth;
            } else {
                aspectRatio = videoWidth > videoHeight ? (double)videoHeight / (double)videoWidth : (double)videoWidth / (double)videoHeight;
            }
            setDesiredAspectRatio(aspectRatio);
            VIULogger.water(3, "RTCRenderView", "Full setFixedSize, W: " + displayMetrics.widthPixels + ", H:" + displayMetrics.heightPixels);
            if(getHolder() != null){
                getHolder().setFixedSize(displayMetrics.widthPixels, displayMetrics.heightPixels);
            }
        } else {
            // Otherwise the ratio and the buffer size come from the stream size in the orientation
            // state.
            updateFixedSize();
        }
    }

    @Override
    public void updateWHVideoSize(int width, int height) {
        // Holds the measured width over the measured height.
        float scaledHeight = (float)measuredWidth / measuredHeight;
        final float videoRatio = (float)width / height;

        // Example: a measured 1920x1080 view (1.778) and a 1080x1080 frame (1.0) differ by 0.778 /
        // 1.778 = 0.44, so the view re-lays out, while a 1280x720 frame does not. Before any
        // measure both sizes are 0, the ratio is NaN and the test is false.
        float delta = Math.abs(scaledHeight - videoRatio);
        // Re-layout only when the video ratio differs by more than 10%
        if(delta / scaledHeight > 0.1f) {
            // The ratio write and requestLayout are posted to the main thread, whatever thread
            // reports the size.
            AppExecutors.mainThread().execute(new Runnable() {
                @Override
                public void run() {
                    aspectRatio = videoRatio;
                    VRTCRenderView.this.requestLayout();
                }
            });
        }
    }
}
