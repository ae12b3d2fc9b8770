/*
 * A dialog without a title bar, built from an inflated alert layout. Its text is supplied through
 * chained setters and applied only in show(). The setters store strings in fields and wire the
 * click listeners at once. show() copies the strings into the views and hides the title or
 * negative button when its text is null, then displays the dialog.
 */
package com.lanrato.h5gamessdk.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.gamesdk.baselibs.utils.ResourceMan;

public class SQAlertDialog extends Dialog {

    private Context context;
    private View contentView;
    private TextView titleView, messageView, negativeButton, positiveButton;
    private String title, message, negativeText, positiveText;

    public SQAlertDialog(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public SQAlertDialog(Context context, int themeResId, Context context1) {
        super(context, themeResId);
        this.context = context;
        init();
    }

    private void init() {
        // Must come before setContentView, because window features cannot be requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Views are looked up by resource name, so the layout must define the ids title, message,
        // negative and positive.
        contentView = LayoutInflater.from(context).inflate(ResourceMan.getLayoutId(context, "sq_h5_sdk_dialog_alert"), null, false);
        titleView = contentView.findViewById(ResourceMan.getResourceId(context, "title"));
        messageView = contentView.findViewById(ResourceMan.getResourceId(context, "message"));
        negativeButton = contentView.findViewById(ResourceMan.getResourceId(context, "negative"));
        positiveButton = contentView.findViewById(ResourceMan.getResourceId(context, "positive"));
        setContentView(contentView);
        Window dialogWindow = getWindow();
        // A transparent window background lets the layout's own background give the dialog its
        // shape.
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public SQAlertDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public SQAlertDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public SQAlertDialog setNegativeButton(String negativeText, final DialogInterface.OnClickListener listener) {
        this.negativeText = negativeText;
        // A click only forwards to the listener with BUTTON_NEGATIVE and does not dismiss the
        // dialog, so the listener must do that; with a null listener the button does nothing.
        this.negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onClick(SQAlertDialog.this, DialogInterface.BUTTON_NEGATIVE);
                }
            }
        });
        return this;
    }

    public SQAlertDialog setPositiveButton(String positiveText, final DialogInterface.OnClickListener listener) {
        this.positiveText = positiveText;
        this.positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onClick(SQAlertDialog.this, DialogInterface.BUTTON_POSITIVE);
                }
            }
        });
        return this;
    }

    @Override
    public void show() {
        // A null title hides the title view, while an empty string keeps it shown but blank.
        if (title == null) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }
        messageView.setText(message);
        // The negative button follows the same rule; the positive button is always shown, and a
        // null message or positive text leaves that view empty.
        if (negativeText == null) {
            negativeButton.setVisibility(View.GONE);
        } else {
            negativeButton.setText(negativeText);
        }
        positiveButton.setText(positiveText);

        super.show();
    }

    public String getString(int resId) {
        return context.getString(resId);
    }

    public int getColor(int resId){
        return context.getResources().getColor(resId);
    }
}
