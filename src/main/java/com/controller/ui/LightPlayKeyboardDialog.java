/*
 * A bottom-anchored dialog that holds a KeyboardView tied to a KeyboardInputController. It opens
 * on the English letter layout, and its height is derived from the display width so that three key
 * rows plus padding fit. Only the constructor that takes a listener creates the view and the
 * controller. showEnStatus checks for a null view, and showFocus needs a dialog built with that
 * constructor.
 */
package com.controller.ui;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.controller.keyboard.KeyboardInputController;
import com.controller.keyboard.engine.KeyBoardType;
import com.controller.keyboard.view.KeyboardView;
import com.controller.keyboard.view.OnKeyboardChangedListener;
import com.controller.manager.ResourceManager;
import com.telderex.micro.R;

import java.lang.ref.WeakReference;

public class LightPlayKeyboardDialog extends Dialog {

    private KeyboardView mKeyboardView;
    private WeakReference<Context> mContext;
    private KeyboardInputController mController;

    public LightPlayKeyboardDialog(Context context) {
        this(context, null);
    }


    public LightPlayKeyboardDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, R.style.LPKeyboardStyle);
        this.mContext = new WeakReference<>(null);
    }

    public LightPlayKeyboardDialog(Context context, OnKeyboardChangedListener listener) {
        super(context, R.style.LPKeyboardStyle);
        this.mContext = new WeakReference<>(context);
        this.mKeyboardView = new KeyboardView(context, null);

        // mController always starts null here, so a controller is created for each dialog.
        if (mController == null) {
            mController = KeyboardInputController.with(mKeyboardView);
        }

        if (listener != null) {
            mKeyboardView.addKeyboardChangedListener(listener);
        }

        // Throws IllegalStateException if KeyboardInputController.with returned null.
        checkAttachedController();

        if (mKeyboardView != null) {
            mKeyboardView.update(KeyBoardType.EY_BOARD_LETTER_EN);
        }


        // The intrinsic width of this drawable is the spacing unit used for the size below.
        int margin = ResourceManager.getDrawable("lp_space_horizontal_narrow").getIntrinsicWidth();

        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        int width = window.getWindowManager().getDefaultDisplay().getWidth();
        int height = margin * 12;
        int board = margin * 4;
        // Key size is the width left after margin * 12, split into 13 parts. Example: width 2400
        // and margin 10 give height 120, board 40, size (2400 - 120) / 13 = 175 and lp.height 175
        // * 3 + 40 = 565.
        int size = (width - height) / 13;
        lp.height = size * 3 + board;
        setContentView(mKeyboardView, lp);


        // Sets the dialog window itself to full display width and the same height computed above.
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = window.getWindowManager().getDefaultDisplay().getWidth();
        wl.height = (window.getWindowManager().getDefaultDisplay().getWidth() - height) / 13 * 3 + board;
        window.setAttributes(wl);
    }

    private KeyboardInputController checkAttachedController() {
        if (mController == null) {
            throw new IllegalStateException("Try attach() first");
        }
        return mController;
    }


    @Override
    public void hide() {
        super.hide();
        // Runs after hiding, so a missing controller throws only once the dialog is already
        // hidden.
        checkAttachedController();
    }

    @Override
    public void show() {
        super.show();
    }


    public void showEnStatus() {
        if (mKeyboardView != null) {
            mKeyboardView.refreshUi(false, false);
        }
    }

    public void showFocus() {
        mKeyboardView.showFirstFocus();
    }


}
