/*
 * Hosts a NewKeyboardView built from the given entry in a dialog pinned to the bottom of the
 * screen at full width. It puts its own listener on the view, so save and cancel both dismiss the
 * dialog first. The event then goes on to whatever listener was set with setUserSaveEditListener.
 */
package com.controller.newkeyboard;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import com.controller.input.virtualController.entity.NewKeyboardEntry;
import com.telderex.micro.R;

import java.util.HashMap;
import java.util.Map;

/** Bottom dialog of the layout editor's keyboard: the user picks the keys to add to the pad. */
public class KeyBoardDialog extends Dialog {
    private final NewKeyboardView keyboardView;
    private NewKeyboardView.UserSaveEditListener userListener;

    public KeyBoardDialog(Context context, NewKeyboardEntry entry) {
        super(context, R.style.LPKeyboardStyle);
        keyboardView = new NewKeyboardView(context, entry);
        keyboardView.setUserSaveEditListener(new NewKeyboardView.UserSaveEditListener() {
            @Override
            public void saveEdit(HashMap<Integer, Map<Integer, Integer>> selectKeyMapSet) {
                // The listener field is read at click time, so a listener set after construction
                // is still called, and it sees the dialog already dismissed.
                dismiss();
                if (userListener != null) {
                    userListener.saveEdit(selectKeyMapSet);
                }
            }

            @Override
            public void cancelEdit() {
                dismiss();
                if (userListener != null) {
                    userListener.cancelEdit();
                }
            }
        });
        // The content layout params and the window's own layout are set separately, both full
        // width and wrap-content height.
        setContentView(keyboardView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = getWindow();
        // getWindow may return null, in which case the gravity and size are left as the style
        // gives them.
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void setUserSaveEditListener(NewKeyboardView.UserSaveEditListener listener) {
        this.userListener = listener;
    }
}
