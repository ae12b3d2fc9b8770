/*
 * On the first show, builds a bottom-anchored dialog holding a single-line EditText whose IME
 * action is Send, then reuses it for later shows. When the editor action fires, onEditorAction
 * pastes any text into the game through APIFactory, clears the box, queues an EnterKeyTask on the
 * network executor and closes the dialog. onKey catches a Del release on the empty box and queues
 * a KeyCodeTask for it. The key tasks therefore run on AppExecutors.networkIO, not on the UI
 * thread.
 */
package com.telderex.input;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.draletro.core.api.APIFactory;
import com.draletro.player.PlayerManager;
import com.telderex.micro.play.EnterKeyTask;
import com.telderex.micro.play.KeyCodeTask;
import com.telderex.micro.tools.AppExecutors;

/**
 * Native input box shown when the cloud game asks for text (status 2025): the typed text goes to
 * the game as paste data followed by Enter; a delete on the empty box is sent as the Del key.
 */
public class InputChannel implements TextView.OnEditorActionListener, View.OnKeyListener {

    public final Activity activity;
    public final PlayerManager.InputSender lightPlay;
    public Dialog dialog;
    public EditText editText;

    public InputChannel(Activity activity) {
        this.activity = activity;
        this.lightPlay = PlayerManager.getInstance().getInputSender();
    }

    public void show() {
        // Dialog and EditText are made once and kept, so listeners and window settings are applied
        // only on the first show.
        if (dialog == null) {
            dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            editText = new EditText(activity);
            editText.setSingleLine();
            // NO_FULLSCREEN stops the keyboard from taking over the screen in landscape, and
            // ACTION_SEND gives the Send key that fires onEditorAction.
            editText.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_SEND);
            editText.setOnEditorActionListener(this);
            editText.setOnKeyListener(this);
            dialog.setContentView(editText, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // ALWAYS_VISIBLE opens the soft keyboard as the dialog appears.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        dialog.show();
        // Focus is requested after show, so the keyboard types into this box.
        editText.requestFocus();
    }

    public void dismiss() {
        // Does nothing before the first show or when the dialog is already hidden.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // actionId is not checked, so any editor action sends. The event can be null for IME
        // actions and is not read.
        String text = v.getText().toString();
        if (!TextUtils.isEmpty(text)) {
            // Empty text sends no paste, but Enter is still queued, so Send on an empty box acts
            // as a bare Enter.
            APIFactory.createILightPlay().sendPasteData(text);
            // Cleared so the next show starts empty.
            v.setText("");
        }
        // Queued only after the paste call has returned on this thread.
        AppExecutors.networkIO().execute(new EnterKeyTask(this));
        dismiss();
        // Returning true consumes the action, so the EditText does no default handling of it.
        return true;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the key-up of Del on an empty box is forwarded, so one press sends one Del. With
        // text present, false lets the EditText delete locally.
        if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_UP
                && editText.getText().length() == 0) {
            // KEYCODE_DEL is 67, which fits in the byte the task takes.
            AppExecutors.networkIO().execute(new KeyCodeTask(this, (byte) KeyEvent.KEYCODE_DEL));
            return true;
        }
        return false;
    }
}
