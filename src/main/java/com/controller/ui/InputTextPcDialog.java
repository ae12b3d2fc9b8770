/*
 * A bottom-anchored dialog for typing text for a PC game. The whole text goes out as one packet
 * when the button or the IME send action is used. The field always starts with a marker character,
 * kept in ZERO_WIDTH_SPACE, so there is always something for the IME to delete. The text watcher
 * puts the marker back whenever it is removed and sends a backspace to the game when the field
 * becomes empty. handleInputData strips the marker before sending, and preLength holds the length
 * from the previous edit.
 */
package com.controller.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.controller.manager.ResourceManager;
import com.draletro.core.controlstreamer.PacketCreator;
import com.controller.utils.ScreenUtils;
import com.draletro.play.gamepadcontroller.GamePadInput;
import com.telderex.micro.R;

public class InputTextPcDialog extends Dialog {

    public static final int TYPE_PC_WIN_GAME = 1; // PC电脑游戏
    public static final int TYPE_ANDROID_GAME = 2; // 安卓游戏
    private static final String TAG = "InputTextDialog";
    private static final String ZERO_WIDTH_SPACE = "\ufeff";
    public final EditText editText;
    public int preLength = 0;
    private Context mContext;
    private GamePadInput mGamePadInput;

    public InputTextPcDialog(Context context) {
        super(context, R.style.LPKeyboardStyle);
        mContext = context;
        mGamePadInput = new GamePadInput();
        Window window = getWindow();
        View inputView = LayoutInflater.from(ResourceManager.getContext()).inflate(ResourceManager.getLayout("ralmevex_input"), null);
        editText = inputView.findViewById(R.id.et_input);
        editText.setFocusable(true);
        editText.setText(ZERO_WIDTH_SPACE);
        // preLength starts at 1 to count the marker just set.
        preLength++;
        // Caps the field at 128 characters, marker included.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(128)});
        editText.setFocusableInTouchMode(true);
        editText.setSingleLine();
        editText.requestFocus();
        Button ensure = inputView.findViewById(R.id.btn_input_ensure);


        ensure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleInputData();
            }
        });


        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    handleInputData();
                    dismiss();
                    return true;
                }
                return false;
            }
        });

        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                String content = s.toString();
                int length = content.length();
                // Typed characters are only sent on confirm, so local deletes send nothing. Only
                // deleting the lone marker, which empties the field, sends a backspace to the
                // game.
                if (length < preLength) {
                    if (length == 0) {
                        sendDeleteValue();
                    }

                }
                // Recorded before setText below; that setText runs this watcher again, which
                // stores the restored length.
                preLength = length;
                if (!content.startsWith(ZERO_WIDTH_SPACE)) {
                    // Moves the marker back to the front and drops any other copies, e.g. "ab"
                    // becomes marker + "ab".
                    content = ZERO_WIDTH_SPACE + content.replace(ZERO_WIDTH_SPACE, "");
                    editText.setText(content);
                }
                if (content.equals(ZERO_WIDTH_SPACE)) {
                    // Puts the caret after a lone marker so typed text follows it.
                    moveSelectionToLast(editText);
                }
            }
        });


        window.setGravity(Gravity.BOTTOM);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        lp.width = window.getWindowManager().getDefaultDisplay().getWidth();
        // The content is the full display width and 40 dp tall.
        int minHeight = ScreenUtils.dp2px(40, getContext());
        lp.height = minHeight;
        setContentView(inputView, lp);
    }

    private void moveSelectionToLast(EditText editText) {
        editText.setSelection(editText.getText().length());
    }

    /**
     * 发送字符回删
     */
    private void sendDeleteValue() {
        if (mGamePadInput != null) {
            // Two calls with key code 8, 50 ms apart, with second arguments 3 and 4. The sleep
            // blocks the calling thread for those 50 ms.
            mGamePadInput.sendKeyboardInput((short) 8, (byte) 3, (byte) 0);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mGamePadInput.sendKeyboardInput((short) 8, (byte) 4, (byte) 0);
        }
    }

    public void handleInputData() {
        // Removes every marker. An empty result sends nothing, but the dialog still closes.
        // getBytes uses the platform default charset.
        String string = editText.getText().toString().replace(ZERO_WIDTH_SPACE, "");
        if (!TextUtils.isEmpty(string)) {
            byte[] trasport = PacketCreator.createRawPacket41(string.getBytes());
            if (mGamePadInput != null) {
                mGamePadInput.sendControlPacket(trasport);
            }
        }
        dismiss();
    }
}
