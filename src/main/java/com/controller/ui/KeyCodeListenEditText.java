/*
 * An edit field that wraps the IME's input connection so every key event and every
 * surrounding-text delete is reported to a callback, then passed on unchanged. Soft keyboards may
 * delete text through deleteSurroundingText without sending any key event, so the callback sees
 * deletes from both paths.
 */
package com.controller.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

/**
 * 按键
 */
public class KeyCodeListenEditText extends EditText {

    /**
     * Null until setKeyEventCallback is called; both hooks check for null before calling it.
     */
    private KeyEventCallback keyEventCallback;

    public KeyCodeListenEditText(Context context) {
        this(context, null);
    }

    public KeyCodeListenEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public KeyCodeListenEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection originalInputConnection = super.onCreateInputConnection(outAttrs);
        // A new wrapper is made each time the IME opens a connection, around the connection
        // EditText creates.
        return new BackspaceInputConnection(originalInputConnection, true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
    }

    public void setKeyEventCallback(KeyEventCallback keyEventCallback) {
        this.keyEventCallback = keyEventCallback;
    }

    public interface KeyEventCallback {

        /**
         * 发送删除事件
         */
        void onDelete();

        /**
         * 按键事件
         *
         * @param event
         */
        void onKeyCode(KeyEvent event);
    }


    public class BackspaceInputConnection extends InputConnectionWrapper {

        public BackspaceInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            if (keyEventCallback != null) {
                // Called for both the down and the up event of each key; the callback does its own
                // filtering.
                keyEventCallback.onKeyCode(event);
            }
            return super.sendKeyEvent(event);
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            // Called before the delete is applied, so a callback that reads the text sees it
            // unchanged.
            if (keyEventCallback != null) keyEventCallback.onDelete();
            return super.deleteSurroundingText(beforeLength, afterLength);
        }
    }
}
