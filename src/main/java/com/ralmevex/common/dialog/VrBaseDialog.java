/*
 * Base for the app's dialogs: it builds one fullscreen, untitled, transparent, non-cancelable
 * Dialog on dialog_base_layout, asks the subclass for its body through createContentView during
 * construction and wires the first, second and middle buttons to its own onClick. Callers fill the
 * public text fields and listeners or call setFirstButton and setSecondButton; show() then binds
 * the body through bindContent, picks which buttons appear and opens the dialog. A button click
 * runs the matching listener and then dismisses, and each dismissal is passed on to
 * dismissListener.
 */
package com.ralmevex.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.telderex.micro.R;
import com.telderex.micro.theme.ThemeColors;

public abstract class VrBaseDialog implements View.OnClickListener, DialogInterface.OnDismissListener {
    public Dialog dialog;
    public Context context;
    /**
     * When non-empty, show() puts this text on the single second button and ignores firstText and
     * secondText.
     */
    public CharSequence mainText;
    public CharSequence firstText;
    public CharSequence secondText;
    public TextView singleButton;
    public TextView firstButton;
    public TextView secondButton;

    public TextView middleButton;



    public View buttonDivider;

    public View middleDivider;


    public View decorView;
    public View contentView;

    public DialogInterface.OnClickListener firstListener;
    public DialogInterface.OnClickListener secondListener;


    /**
     * Called before secondListener when the second button is clicked; it is not called for the
     * middle button.
     */
    public DialogInterface.OnClickListener neutralListener;

    public DialogInterface.OnDismissListener dismissListener;


    /**
     * Hides the status and navigation bars with sticky immersive mode, and on API 28 and later
     * lets the window draw into the short-edge display cutout.
     */
    public final void applyFullscreen(Dialog dialog) {
        View view = dialog.getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN;

        view.setSystemUiVisibility(uiOptions);
        // support cutout
        Window window = dialog.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams windowLayoutParams = window.getAttributes();
            windowLayoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(windowLayoutParams);
        }
    }

    public VrBaseDialog(Context context) {
        this.context = context;

        dialog = new Dialog(context);
        // requestFeature must come before setContentView below, or Android throws, so this order
        // of window calls matters.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A ColorDrawable with no color is fully transparent, so only the layout's own background
        // shows; a dim amount of 0 leaves the screen behind undarkened.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setDimAmount(0);

        // With both flags false, neither a touch outside nor the back key closes the dialog; only
        // the buttons or dismissDialog do.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        dialog.setContentView(R.layout.dialog_base_layout);
        // Registering this here routes every dismissal, whatever its cause, to onDismiss.
        dialog.setOnDismissListener(this);
        applyFullscreen(dialog);

        Window window = dialog.getWindow();

        decorView = window.getDecorView();
        ViewGroup viewGroup = (ViewGroup) decorView.findViewById(R.id.contentView);
        // Called while this constructor runs, so subclass fields are not yet initialised when
        // createContentView executes; context is already set above.
        contentView = createContentView(viewGroup);

        firstButton = (TextView) decorView.findViewById(R.id.first);
        secondButton = (TextView) decorView.findViewById(R.id.second);

        // One drawable object, tinted with the theme color, becomes the background of both the
        // second and the middle button.
        GradientDrawable drawable = (GradientDrawable) getContext().getResources().getDrawable(R.drawable.ic_common_btn_normal);
        drawable.setColor(ThemeColors.getThemeColor(getContext()));

        secondButton.setBackground(drawable);
        // singleButton is the second button itself, so a mainText dialog still runs
        // neutralListener and secondListener when it is clicked.
        singleButton = secondButton;
        buttonDivider = decorView.findViewById(R.id.button_divider);

        firstButton.setOnClickListener(this);
        secondButton.setOnClickListener(this);

        middleButton = (TextView) decorView.findViewById(R.id.middle);
        middleButton.setBackground(drawable);
        middleDivider = decorView.findViewById(R.id.middle_divider);
        middleButton.setOnClickListener(this);


    }

    public Context getContext() {
        return this.context;
    }

    public abstract View createContentView(ViewGroup viewGroup);

    public abstract void bindContent(View view);

    /**
     * Only stores the values; they take effect at the next show().
     */
    public void setFirstButton(CharSequence firstText, DialogInterface.OnClickListener listener) {

        firstListener = listener;
        this.firstText = firstText;
    }

    public void setSecondButton(CharSequence secondText, DialogInterface.OnClickListener listener) {
        secondListener = listener;
        this.secondText = secondText;
    }

    /**
     * context must be an Activity, since it is cast here; if that activity is destroyed or
     * finishing, nothing happens.
     */
    public void show() {
        if (!((Activity)context).isDestroyed() && !((Activity)context).isFinishing()) {
            bindContent(contentView);

            if (!TextUtils.isEmpty(mainText)) {
                singleButton.setVisibility(View.VISIBLE);
                singleButton.setText(mainText);
            } else {
                // Both texts must be non-empty to show the pair; e.g. firstText "Cancel" with an
                // empty secondText changes neither button, which keep the visibility the layout
                // declares.
                if (!TextUtils.isEmpty(secondText) && !TextUtils.isEmpty(firstText)) {
                    firstButton.setVisibility(View.VISIBLE);
                    buttonDivider.setVisibility(View.GONE);
                    secondButton.setVisibility(View.VISIBLE);

                    firstButton.setText(firstText);
                    secondButton.setText(secondText);
                }
            }

            CharSequence text=null;
            if (!TextUtils.isEmpty(text)) {
                middleButton.setVisibility(View.VISIBLE);
                middleDivider.setVisibility(View.GONE);

                middleButton.setText(text);
            }

            if (secondButton != null) {
                secondButton.requestFocus();
            }

            // Calling show() again on a visible dialog re-runs bindContent and the button texts
            // without reopening it.
            if (!dialog.isShowing()) {
                dialog.show();//如果dialog还没有被show出来的情况，直接show
            }
        }

    }

    /**
     * Does nothing when the dialog is not showing; otherwise the dismissal reaches onDismiss and
     * then dismissListener.
     */
    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void setDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
    }

    /**
     * Listeners run while the dialog is still showing: the first button reports BUTTON_NEGATIVE,
     * the second reports BUTTON_NEUTRAL to neutralListener then BUTTON_POSITIVE to secondListener,
     * and the middle button only dismisses. Any other view id returns without dismissing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.first:
                if (firstListener != null) {
                    firstListener.onClick(this.dialog, DialogInterface.BUTTON_NEGATIVE);
                }
                break;
            case R.id.second:
                if (neutralListener != null) {
                    neutralListener.onClick(this.dialog, DialogInterface.BUTTON_NEUTRAL);
                }
                if (secondListener != null) {
                    secondListener.onClick(this.dialog, DialogInterface.BUTTON_POSITIVE);
                }
                break;
            case R.id.middle:
                break;
            default:
                return;
        }
        dismissDialog();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // dismissListener is read only when a dismissal happens, so it may be set at any time
        // before then.
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }
}
