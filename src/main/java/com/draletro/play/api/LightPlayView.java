/*
 * Hosts a video stream view with a debug text overlay and a floating input layer, all built by
 * inflate inside a child tagged container, plus an optional zoom tips overlay. Other methods look
 * children up by tag, so before inflate they find nothing. setupEventHandler must follow inflate
 * because it wires the stream view's touch, motion and input callbacks. Touch on the stream view
 * switches between the event handler and a drag listener. Landscape and full-screen state live in
 * DataCenter, and changes go to the channel listener held by APPListenerHelper. A repeating timer
 * refreshes the debug text until removeLpViews unregisters it.
 */
package com.draletro.play.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draletro.adapter.contract.StreamConfig;
import com.draletro.adapter.contract.StreamFactory;
import com.draletro.adapter.contract.StreamRenderView;
import com.draletro.core.api.APIFactory;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.common.timeout.TimeoutKey;
import com.draletro.core.common.timeout.TimeoutListener;
import com.draletro.core.common.timeout.TimeoutManager;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.helper.APPListenerHelper;
import com.draletro.core.input.TouchDispatcherFactory;
import com.draletro.core.input.TouchInput;
import com.draletro.core.ui.ZoomTipsLayout;
import com.draletro.core.utils.CommonUtils;
import com.draletro.play.binding.input.InputManager2;
import com.draletro.play.binding.monitor.StreamMonitor;
import com.draletro.play.binding.monitor.StreamSnapshot;
import com.draletro.play.binding.video.LPEventHandler;
import com.draletro.play.binding.video.LightPlayViewManager;

public class LightPlayView extends FrameLayout {
  private static  final String TAG = "LightPlayView";

  /**
   * Remembered so that a later inflate creates the info text with the visibility last asked for.
   */
  private boolean isShowInfo = false;
  /**
   * Zoom tips overlay, created on the first showTipsView and afterwards only shown or hidden.
   */
  private ZoomTipsLayout layout;

  private LPEventHandler mLPEventHandler;
  private boolean isInZoom;
  private TouchInput mTouchDispatcher;

  private Activity mAppActivity;
  /**
   * Created on the first setDragOnTouchListener; the zoom tips buttons call it without a null
   * check, so that method must run before they are clicked.
   */
  public DragTouchView dragTouchViewListener;

  public LightPlayView(Context context) {
    this(context, null);
  }

  public LightPlayView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public LightPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public void setupEventHandler(LPEventHandler handler) {
    mLPEventHandler = handler;
    // One dispatcher is shared by the event handler and the render view, so enableTouch affects
    // input from both.
    mTouchDispatcher = TouchDispatcherFactory.create(getContext());

    mLPEventHandler.setTouchDispatcher(mTouchDispatcher);

    // 绑定SurfaceView的基本输入事件
    SurfaceView view = getStreamView();
    // Generic motion and touch on the stream view both go to the event handler.
    view.setOnGenericMotionListener(mLPEventHandler);
    view.setOnTouchListener(mLPEventHandler);

    // 绑定输入回调和事件分发器
    StreamRenderView stview = (StreamRenderView) view;
    stview.setInputCallbacks(mLPEventHandler);
    stview.setTouchEventDispatcher(mTouchDispatcher);
  }

  /**
   * Width-to-height ratio of this view when inflate ran, or 0 if it had no height yet.
   */
  private double portraitDes;

  private void changeStreamViewDesiredAspectRatio(boolean isFullLandScape) {
    StreamRenderView streamView = (StreamRenderView) getStreamView();
    double des;
    if (isFullLandScape) {
      DisplayMetrics displayMetrics = CommonUtils.getDisplayMetrics();
      // Landscape uses the display's height over width: on a 1080 by 2340 metric the ratio is
      // about 0.46.
      des = (double) displayMetrics.heightPixels / displayMetrics.widthPixels;
    } else {
      des = portraitDes;
    }
    streamView.setDesiredAspectRatio(des);
  }

  /**
   * 切换SurfaceView的基本输入事件
   */
  public void setDragOnTouchListener() {
    Log.e(TAG, "setDragOnTouchListener: " );
    SurfaceView streamView = getStreamView();
    // The drag listener is built and attached only once, then reused on later calls.
    if(dragTouchViewListener == null){
      Log.e(TAG, "setDragOnTouchListener111: " );
      dragTouchViewListener = new DragTouchView();
      dragTouchViewListener.attach(streamView);
    }
    streamView.setOnTouchListener(dragTouchViewListener);
  }

  public void cancelDragOnTouchListener() {
    Log.e(TAG, "cancelDragOnTouchListener: " );
    SurfaceView streamView = getStreamView();
    if(streamView!=null){
      // Hands touch back to the event handler set by setupEventHandler.
      streamView.setOnTouchListener(mLPEventHandler);
    }

  }

  private View getContainerView() {
    return findViewWithTag("container");
  }

  public void setAppActivity(Activity activity) {
    this.mAppActivity = activity;
  }

  /**
   * Does nothing until setupEventHandler has created the dispatcher.
   */
  public void enableTouch(boolean isEnable) {
    if (this.mTouchDispatcher != null) {
      this.mTouchDispatcher.setEnabled(isEnable);
    }
  }

  public void fullLandScape(boolean full) {
    // Only a real change acts: asking for the current orientation just logs and returns.
    boolean currentFull = DataCenter.getInstance().getAuthSession().isLandscape;
    if (full) {
      if (currentFull) {
        VIULogger.water(4, TAG, "current is landScape , so return");
      } else {
        // State is saved before the aspect ratio and listener steps, so the early return on a
        // missing listener skips only the notification.
        DataCenter.getInstance().getAuthSession().setLandscape(full);
        // The stream view's aspect ratio is changed only in full-screen mode.
        if (DataCenter.getInstance().getOrientationState().fullScreen) {
          changeStreamViewDesiredAspectRatio(full);
        }
        if (APPListenerHelper.getInstance().getOnChannelListener() == null) {
          return;
        }
        APPListenerHelper.getInstance().getOnChannelListener().notifyLayoutChanged(true);
      }
    } else if (currentFull) {
      DataCenter.getInstance().getAuthSession().setLandscape(full);
      if (DataCenter.getInstance().getOrientationState().fullScreen) {
        changeStreamViewDesiredAspectRatio(full);
      }
      if (APPListenerHelper.getInstance().getOnChannelListener() == null) {
        return;
      }
      APPListenerHelper.getInstance().getOnChannelListener().notifyLayoutChanged(false);
    } else {
      VIULogger.water(4, TAG, "current is Vertical  , so return");
    }
  }

  public void inflate() {
    // Everything is built into a fresh container first and swapped in at the end.
    FrameLayout layout = new FrameLayout(getContext());
    layout.setTag("container");
    FrameLayout.LayoutParams params =
        new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);
    params.gravity = Gravity.CENTER;

    StreamRenderView stview = StreamFactory.createStreamView(getContext());
    View view = (View) stview;
    view.setTag("streamView");
    stview.init();
    layout.addView(view, params);

    TextView infoView = new TextView(getContext());
    infoView.setTag("streamInfoText");
    infoView.setTextSize(8);
    infoView.setTextColor(Color.WHITE);
    // ARGB colour with alpha 0x55, a translucent black behind the white text.
    infoView.setBackgroundColor(0x55000000);
    FrameLayout.LayoutParams infoParams =
        new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
    infoParams.gravity = Gravity.CENTER_VERTICAL;
    // Layout params take pixels, so this margin is 144 px whatever the density.
    infoParams.leftMargin = 144;

    infoView.setVisibility(isShowInfo ? View.VISIBLE : View.GONE);
    layout.addView(infoView, infoParams);

    RelativeLayout floatLayout = new RelativeLayout(getContext());
    FrameLayout.LayoutParams floatParams =
        new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);
    floatLayout.setTag("float");
    // InputManager2 is handed the float layer, which sits above the info text as the last child
    // added.
    InputManager2.getInstance().attachFloatLayout(getContext(), floatLayout);
    layout.addView(floatLayout, floatParams);

    // The new container is not attached yet, so this finds only the one from an earlier inflate,
    // which is removed so repeated calls do not stack containers.
    View container = getContainerView();
    if (container != null) {
      removeView(container);
    }
    addView(layout,
        new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT));

    // Registered on each inflate and unregistered in removeLpViews.
    initDebugInfoTimer();

    // If this view has not been laid out yet, its height is 0 and no ratio is recorded: 0 lets the
    // stream view measure itself by default.
    portraitDes = getHeight() > 0 ? (double) getWidth() / getHeight() : 0;
  }

  // 定时刷新调试信息面板
  private void initDebugInfoTimer() {
    TimeoutManager.getInstance()
        .register(TimeoutKey.DEBUG_INFO_TIMER, TimeoutKey.DEBUG_INFO_INTERVAL, -1, new TimeoutListener() {
      @Override
      public void onTimeout(String timerKey, long value) {
        // The text view is looked up on every tick, so it follows the container currently
        // attached.
        final TextView infoText = (TextView) findViewWithTag("streamInfoText");
        // The report is built only while the panel is visible, saving the work when it is hidden.
        if (infoText.getVisibility() == View.VISIBLE) {
          StreamSnapshot stats = StreamMonitor.getInstance().getStats().getSnapshot();
          StringBuilder builder = new StringBuilder();
          builder.append("设置分辨率:")
              .append(DataCenter.getInstance().getOrientationState().settingWidth)
              .append("x")
              .append(DataCenter.getInstance().getOrientationState().settingHeight)
              .append("\n")
              .append("实时分辨率:")
              .append(DataCenter.getInstance().getOrientationState().realWidth)
              .append("x")
              .append(DataCenter.getInstance().getOrientationState().realHeight)
              .append("\n")
              .append("收包丢包率:")
              .append(DataCenter.getInstance().getOrientationState().packetLossRate / 100)
              .append("%\n")
              .append("收包码率:")
              .append(DataCenter.getInstance().getOrientationState().receiveBitrate)
              .append("kbps\n")
              .append("收帧帧率:")
              .append(DataCenter.getInstance().getOrientationState().receiveFrameRate)
              .append("\n")
              .append("渲染帧率:")
              .append(DataCenter.getInstance().getOrientationState().renderFrameRate)
              .append("\n")
              .append("音频丢包率:")
              .append(DataCenter.getInstance().getOrientationState().audioLossRate / 100)
              .append("%\n")
              .append("音频码率:")
              .append(DataCenter.getInstance().getOrientationState().audioBitrate)
              .append("kbps\n")
              .append("\n")
              .append("编码方式:")
              .append(DataCenter.getInstance().getCoreData().h265Enabled ? "H265" : "H264")
              .append("\n")
              .append("IP:")
              .append(DataCenter.getInstance().getCoreData().getIp())
              .append(":")
              .append(DataCenter.getInstance().getCoreData().getPort())
              .append("\n")
              .append("uuID:")
              .append(DataCenter.getInstance().getAuthSession().uuid)
              .append("\n")
              .append("flowId:")
              .append(DataCenter.getInstance().getCoreData().getFlowId())
              .append("\n")
              .append("vmid:")
              .append(DataCenter.getInstance().getCoreData().vmid)
              .append(" ugid:")
              .append(DataCenter.getInstance().getCoreData().getUgid())
              .append("\n")
              .append("SDK版本号:")
              .append(DataCenter.getInstance().getUserState().sdkVersion)
              .append("\n")
              .append("LS版本号:")
              .append(DataCenter.getInstance().getUserState().lsVersion)
              .append("\n")
              .append("实时分辨率:")
              .append(DataCenter.getInstance().getOrientationState().realWidth)
              .append(" x ")
              .append(DataCenter.getInstance().getOrientationState().realHeight)
              .append("\n")
              .append("协议栈:")
              .append(StreamConfig.getProtocolLabel())
              .append(" ")
              .append(StreamConfig.getRenderMode())
              .append("\n")
              .append("操控延迟:")
              .append(stats.controlDelay)
              .append("ms");
          String finalInfoString = builder.toString();

          // Extra detail lines are appended only when detail mode is on.
          if (DataCenter.getInstance().getDisplayState().detailEnabled) {
            finalInfoString += DataCenter.getInstance().getDisplayState().getDetailInfo();
          }

          final String infoString = finalInfoString;
          // Posting to the view moves setText onto the UI thread whatever thread the timer calls
          // back on.
          infoText.post(new Runnable() {
            @Override
            public void run() {
              infoText.setText(infoString);
            }
          });
        }
      }
    });
  }

  /**
   * Returns early before inflate; otherwise the container, made by the same inflate, is taken to
   * exist.
   */
  public void updateFullScreenMode() {
    StreamRenderView stview = (StreamRenderView) getStreamView();
    if (stview == null) {
      return;
    }

    View container = getContainerView();
    boolean isFull = DataCenter.getInstance().getOrientationState().fullScreen;
    // Scaling uses the container's current size, so the result depends on it having been laid out.
    stview.updateScaleType(isFull, container.getWidth(), container.getHeight());
    if (APPListenerHelper.getInstance().getOnChannelListener() != null) {
      APPListenerHelper.getInstance().getOnChannelListener()
          .onFullScreen(DataCenter.getInstance().getOrientationState().fullScreen);
    }
  }

  public SurfaceView getStreamView() {
    // Returns null until inflate has added the view tagged streamView.
    return (SurfaceView) findViewWithTag("streamView");
  }

  public void showInfo(boolean isShow) {
    // Kept even if the text view does not exist yet, for inflate to apply.
    this.isShowInfo = isShow;
    TextView infoText = (TextView) findViewWithTag("streamInfoText");
    if (infoText != null) {
      infoText.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }
  }

  public boolean isInfoShow() {
    // Reports the real visibility of the panel, and false before inflate.
    TextView infoText = (TextView) findViewWithTag("streamInfoText");
    if (infoText != null) {
      return infoText.getVisibility() == View.VISIBLE;
    }
    return false;
  }

  public void hideTipsView() {
    // Hiding only clears the flag and the view; the overlay stays attached for reuse.
    isInZoom = false;
    if (this.layout != null) {
      this.layout.setVisibility(View.GONE);
    }
  }

  public boolean isInZoom() {
    return isInZoom;
  }

  public void showTipsView() {
    // The flag is set before the early return, so it is true whether the overlay is new or reused.
    isInZoom = true;
    if (this.layout != null) {
      this.layout.setVisibility(View.VISIBLE);
      return;
    }

    FrameLayout.LayoutParams params =
        new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);

    this.layout = new ZoomTipsLayout(getContext());
    this.layout.setLayoutParams(params);
    this.layout.setOnActionClickListener(new ZoomTipsLayout.OnActionClickListener() {
      @Override
      public void onSaveClick() {
        APIFactory.createILightPlay().stopZoom();
        dragTouchViewListener.saveState();
        OnChannelListener listener = APPListenerHelper.getInstance().getOnChannelListener();
        if (listener != null) {
          listener.showTouchLayout();
        }
      }

      @Override
      public void onRestoreClick() {
        APIFactory.createILightPlay().stopZoom();
        dragTouchViewListener.restoreState();
        OnChannelListener listener = APPListenerHelper.getInstance().getOnChannelListener();
        if (listener != null) {
          listener.showTouchLayout();
        }
      }

      @Override
      public void onResetClick() {
        APIFactory.createILightPlay().stopZoom();
        dragTouchViewListener.reset();
        OnChannelListener listener = APPListenerHelper.getInstance().getOnChannelListener();
        if (listener != null) {
          listener.showTouchLayout();
        }
      }
    });
    // Added as the last child, so it draws over the stream container.
    addView(this.layout);
  }

  public void removeLpViews() {
    // Stopping the timer here means ticks no longer look up a panel that was just removed.
    removeView(findViewWithTag("container"));
    TimeoutManager.getInstance().unregister(TimeoutKey.DEBUG_INFO_TIMER);
  }

  public void setOnChannelListener(OnChannelListener channelListener) {
    // The listener is stored in the shared APPListenerHelper, where every notification in this
    // class reads it.
    APPListenerHelper.getInstance().setOnChannelListener(channelListener);
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);

    // On API 26 and above, an isGAModule session re-enables the view manager's handler on every
    // focus change, whether focus was gained or lost.
    if (Build.VERSION.SDK_INT >= 26) {
      boolean isGAModule = DataCenter.getInstance().getAuthSession().isGAModule();
      if (isGAModule) {
        LightPlayViewManager.getInstance().setHandlerEnabled(true);
      }
    }
  }
}
