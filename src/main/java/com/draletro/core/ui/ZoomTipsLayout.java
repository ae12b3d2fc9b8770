/*
 * Builds a horizontal, semi-transparent bar of three text buttons pinned to the top centre of the
 * frame. Each button's click goes to the single OnActionClickListener set on the layout. Clicks
 * that come before a listener is set, or after it is set to null, do nothing.
 */
package com.draletro.core.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * The bar shown while the play view is zoomed: save, restore and reset buttons.
 */
public class ZoomTipsLayout extends FrameLayout {

    public interface OnActionClickListener {
        void onSaveClick();

        void onRestoreClick();

        void onResetClick();
    }

    private OnActionClickListener listener;

    public ZoomTipsLayout(Context context) {
        super(context);
        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        // Alpha 0x99 is 153 of 255, so the black background is about 60 percent opaque.
        bar.setBackgroundColor(Color.argb(0x99, 0, 0, 0));
        bar.addView(button(context, "Save", new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read when the click happens, so a listener set after
                // construction still gets clicks.
                if (listener != null) listener.onSaveClick();
            }
        }));
        bar.addView(button(context, "Restore", new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onRestoreClick();
            }
        }));
        bar.addView(button(context, "Reset", new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onResetClick();
            }
        }));
        addView(bar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL));
    }

    /**
     * White text stands out against the dark bar; size and padding are left to the Button
     * defaults.
     */
    private static Button button(Context context, String text, OnClickListener onClick) {
        Button button = new Button(context);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setOnClickListener(onClick);
        return button;
    }

    public void setOnActionClickListener(OnActionClickListener listener) {
        this.listener = listener;
    }
}
