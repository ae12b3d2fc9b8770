/*
 * Builds the whole layout in code: a vertical white panel holding title, message and a row of two
 * buttons, each hidden until given text and a listener.
 */
package com.game.usdk.weidget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A plain dialog: title, message and up to two buttons; the views exist from construction, so the
 * texts can be set before or after show().
 */
public class GameUSDKCommonDialog extends Dialog {
    private final TextView titleView;
    private final TextView messageView;
    private final Button button1;
    private final Button button2;

    public GameUSDKCommonDialog(Context context) {
        super(context);
        // Must come before setContentView; Android rejects window feature requests once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // Padding values are raw pixels, while setTextSize(18) is in scaled pixels.
        root.setPadding(40, 32, 40, 24);
        root.setBackgroundColor(0xFFFFFFFF);
        titleView = new TextView(context);
        titleView.setTextSize(18);
        titleView.setTextColor(0xFF212121);
        messageView = new TextView(context);
        messageView.setTextColor(0xFF424242);
        messageView.setPadding(0, 16, 0, 16);
        LinearLayout buttons = new LinearLayout(context);
        button1 = new Button(context);
        button2 = new Button(context);
        // GONE means an unused button takes no space; setButton1 or setButton2 makes it visible.
        button1.setVisibility(View.GONE);
        button2.setVisibility(View.GONE);
        buttons.addView(button1);
        buttons.addView(button2);
        root.addView(titleView);
        root.addView(messageView);
        root.addView(buttons);
        setContentView(root);
    }

    /**
     * Overloads Dialog.setTitle(CharSequence) for String arguments, filling the in-layout title
     * view; a non-String CharSequence still goes to Dialog's own title.
     */
    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setButton1(String text, View.OnClickListener listener) {
        button1.setText(text);
        // The listener alone decides what a click does; the dialog is not dismissed unless the
        // listener calls dismiss().
        button1.setOnClickListener(listener);
        button1.setVisibility(View.VISIBLE);
    }

    public void setButton2(String text, View.OnClickListener listener) {
        button2.setText(text);
        button2.setOnClickListener(listener);
        button2.setVisibility(View.VISIBLE);
    }
}
