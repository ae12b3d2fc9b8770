/*
 * Declares how editor text and single key codes are sent to the cloud game.
 */
package com.draletro.play.mobile.input;

/**
 * Text and key input sent to the cloud game (IME).
 */
public interface KeyInput {
    void sendEditorText(CharSequence text);

    void sendEditorText(CharSequence text, boolean isChinese);

    void sendKeyEvent(int keyCode);
}
