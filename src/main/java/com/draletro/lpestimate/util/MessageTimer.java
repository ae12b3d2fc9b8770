/*
 * Counts in one-second steps on the main looper, upward from 0 or downward from maxTime, and
 * reports each value to a listener. It calls onFinish once the range is passed. start resets the
 * count and any pending message, and clearListener stops ticks without onFinish.
 */
package com.draletro.lpestimate.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class MessageTimer {
  public static final int TYPE_UP_COUNT = 0x01;
  private static final int WHAT_MSG_TIMING = 0x1E;
  private int curTime;
  private int maxTime;

  private int type;
  private TimerListener listener;
  private Handler handler;

  public interface TimerListener {
    void onTick(int position);

    void onFinish();
  }

  public MessageTimer(int type, int maxTime) {
    super();
    this.type = type;
    this.maxTime = maxTime;
    // Any type other than TYPE_UP_COUNT counts down.
    this.curTime = type == TYPE_UP_COUNT ? 0 : maxTime;
    handler = new Handler(Looper.getMainLooper()) {
      @Override
      public void handleMessage(Message msg) {
        Logger.log("Timer", "handleMessage msg.what == " + msg.what + " mType = " + type + " mCurTime = " + curTime);
        if (msg.what == WHAT_MSG_TIMING) {
          if (type == TYPE_UP_COUNT) {
            // Both ends are inclusive: counting up with maxTime 3 ticks 0, 1, 2, 3 and finishes on
            // the fifth message.
            if (curTime <= maxTime) {
              notifyTick(curTime);
              curTime++;
              return;
            }
          } else {
            if (curTime >= 0) {
              notifyTick(curTime);
              curTime--;
              return;
            }
          }
          cancelTimer();
        }
      }
    };
  }

  private void notifyTick(int curTime) {
    if (listener != null) {
      listener.onTick(curTime);
    }
    // Each tick schedules the next, so the chain ends only when a message finds the count out of
    // range or messages are removed.
    handler.sendEmptyMessageDelayed(WHAT_MSG_TIMING, 1000);
  }

  private void cancelTimer() {
    if (listener != null) {
      listener.onFinish();
    }
    handler.removeMessages(WHAT_MSG_TIMING);
  }

  public void clearListener() {
    this.listener = null;
    handler.removeMessages(WHAT_MSG_TIMING);
  }

  public void start(TimerListener listener) {
    start(listener, 0);
  }

  public void start(TimerListener listener, long delay) {
    this.listener = listener;
    curTime = (type == TYPE_UP_COUNT ? 0 : maxTime);
    // Removing pending messages first keeps a restart from running two chains.
    handler.removeMessages(WHAT_MSG_TIMING);
    handler.sendEmptyMessageDelayed(WHAT_MSG_TIMING, delay);
  }
}
