/*
 * Two static helpers ask the system input method service to show or hide the soft keyboard for one
 * text field. Both do nothing when the activity or the field is null.
 */
package com.controller.manager;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/** Shows and hides the system input method for the game's text input. */
class KeyboardManager {
    static void showInputMethod(Activity activity, EditText editText) {
        if (activity == null || editText == null) {
            return;
        }
        // Focus comes first, because showSoftInput acts on the view that currently has input
        // focus.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    static void hideInputMethod(Activity activity, EditText editText) {
        if (activity == null || editText == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding goes by the field's window token, so no focus change is needed.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}
