/*
 * An image view the user can drag across the screen and that treats short, still touches as
 * clicks. onTouchEvent records the touch-down point in view and raw screen coordinates plus the
 * time, and once the finger is more than 18 pixels from that point it moves the view so the grab
 * point stays under the finger. On release it either calls the stored click listener or clamps the
 * position so that at least half the view stays inside the screen size read at construction.
 * setOnClickListener keeps the listener here rather than passing it to View, so clicks come only
 * from this touch logic.
 */
package com.telderex.micro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.telderex.micro.tools.SystemUtils;

public class DragImageView extends ImageView {
    /**
     * Set by initScreenSize, which the constructor calls; the clamp on release uses these values.
     */
    public float screenWidth;
    public float screenHeight;

    /**
     * Touch position inside the view at ACTION_DOWN, subtracted on move so the grabbed spot stays
     * under the finger.
     */
    public float downX;
    public float downY;
    public float rawDownX;
    public float rawDownY;
    public long downTime;

    public View.OnClickListener clickListener;

    public DragImageView(Context context) {
        this(context, null);
    }

    public DragImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initScreenSize();
    }

    public DragImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRess) {
        this(context, attrs, defStyleAttr);
    }

    /**
     * Straight-line distance; for example (0,0) to (3,4) gives 5.
     */
    public final float distance(float x1, float y1, float x2, float y2) {
        float dx = Math.abs(x1 - x2);
        float dy = Math.abs(y1 - y2);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    public final void initScreenSize() {
        DisplayMetrics displayMetrics = SystemUtils.getWindowDisplayMetrics(getContext());
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        Log.d("DragImageView", "mScreenWidth = " + screenWidth + ", mScreenHeight = " + screenHeight);

        // set layer type
        setLayerType(LAYER_TYPE_HARDWARE, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                rawDownX = event.getRawX();
                rawDownY = event.getRawY();
                downTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_MOVE:
                // The distance is measured from the down point, so once the finger is past 18
                // pixels the view follows every later move. Example: grabbed at (10,10), finger at
                // raw (100,200) puts the view at (90,190). setX and setY take parent coordinates,
                // so this tracks the finger exactly when the parent starts at the screen's
                // top-left corner.
                if (distance(event.getRawX(), event.getRawY(), rawDownX, rawDownY) > 18.0F) {
                    setX(event.getRawX() - downX);
                    setY(event.getRawY() - downY);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A release within 18 pixels and 1000 ms counts as a click; ACTION_CANCEL is
                // handled like ACTION_UP, so a short cancelled touch also clicks.
                if (distance(event.getRawX(), event.getRawY(), rawDownX, rawDownY) <= 18.0F && System.currentTimeMillis() - downTime <= 1000L) {
                    if (clickListener != null) {
                        clickListener.onClick(this);
                    }
                } else {
                    // Keep at least half of the view on the screen.
                    float x = getX();
                    float y = getY();

                    float destX;
                    float destY;

                    // clamp horizontally
                    if (x < -getWidth() / 2) {
                        // getWidth() / 2 is integer division, so a width of 101 gives 50. Example:
                        // screenWidth 1080, width 100 and x 1100 give destX 1030.
                        destX = -getWidth() / 2;
                    } else if (x > screenWidth - getWidth() / 2) {
                        destX = screenWidth - getWidth() / 2;
                    } else {
                        destX = x;
                    }

                    // clamp vertically
                    if (y < -getHeight() / 2) {
                        // Same rule as the horizontal clamp, using height and screenHeight.
                        destY = -getHeight() / 2;
                    } else if (y > screenHeight - getHeight() / 2) {
                        destY = screenHeight - getHeight() / 2;
                    } else {
                        destY = y;
                    }

                    setX(destX);
                    setY(destY);
                }
                break;
        }
        // Always consuming the event keeps the whole gesture, including MOVE and UP, coming to
        // this view.
        return true;
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        this.clickListener = l;
    }
}
