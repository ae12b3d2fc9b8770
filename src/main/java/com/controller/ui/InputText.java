/*
 * Links a hidden one-line edit field to a remote game session through the bridge service from
 * APIFactory. Local edits become inserted text, delete key codes, enter and keyboard-height
 * messages. beforeTextChanged saves the old text and afterTextChanged compares it with the new
 * text: a shorter text sends one delete per lost character, and a longer one sends the added
 * characters found by isSubsequence. The soft-keyboard listener sends the keyboard height as a
 * ratio of the stream view on show, and a height of 0 on the first hide after a show.
 */
package com.controller.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.controller.utils.SyUtils;
import com.draletro.core.api.APIFactory;

public class InputText {

    public static final int TYPE_PC_WIN_GAME = 1; // PC电脑游戏
    public static final int TYPE_ANDROID_GAME = 2; // 安卓游戏
    public static final String TAG = "InputTextDialog";

    /**
     * Written in beforeTextChanged and read in afterTextChanged, so each edit is measured against
     * the text as it stood just before that edit.
     */
    private String oldString; // 上一次输入的字符串
    private String newString;
    public final KeyCodeListenEditText editText;
    private Context mContext;
    /**
     * Set on keyboard show and cleared on hide, so a hide sends the dismiss message once and only
     * after a show.
     */
    private boolean isShowIme = false;

    public InputText(Context context) {
        mContext = context;
        editText = new KeyCodeListenEditText(mContext);
        editText.setGravity(Gravity.CENTER);
        editText.requestFocus();
        editText.setSingleLine();
        // NO_FULLSCREEN stops the IME from taking over the screen in landscape; ACTION_SEND makes
        // its action key report SEND, which the editor action listener turns into an enter.
        editText.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_SEND);
        editText.setKeyEventCallback(new KeyCodeListenEditText.KeyEventCallback() {
            @Override
            public void onDelete() {
                APIFactory.getIGamePadBridgeService().debugLog(TAG, "onDelete: ");
                String text = editText.getText().toString();
                // An IME delete in an empty field changes no text, so the text watcher never
                // fires; the delete is sent here instead. Deletes in a non-empty field are sent by
                // afterTextChanged.
                if (TextUtils.isEmpty(text)) {
                    APIFactory.getIGamePadBridgeService().debugLog(TAG, "system callback delete ");
                    sendDeleteValue();
                }
            }

            @Override
            public void onKeyCode(final KeyEvent event) {
                // Only the key-up counts, so one press sends one delete.
                if (event.getKeyCode() == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_UP) {
                    String text = editText.getText().toString();
                    if (TextUtils.isEmpty(text)) {
                        sendDeleteValue();
                    }
                }
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes the SEND action so the field does not also run its
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    sendEnterKey();
                    return true;
                }
                return false;
            }
        });

        //文本监听器
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                APIFactory.getIGamePadBridgeService().debugLog("InputTextDialog", "beforeTextChanged: " + s.toString());
                oldString = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                APIFactory.getIGamePadBridgeService().debugLog("InputTextDialog", "afterTextChanged: " + s.toString());
                newString = s.toString();
                // Only the length change matters. An equal-length edit sends nothing. A shrink
                // sends one delete per removed character.
                if (newString.length() == oldString.length()) {
                    //字符数量一致
                } else if (newString.length() < oldString.length()) {
                    //字符数量变少
                    APIFactory.getIGamePadBridgeService().debugLog("InputTextDialog", "character less");
                    // One delete per removed character: old "abcd" and new "ab" loop i = 2 and 3,
                    // sending two deletes.
                    for (int i = newString.length(); i < oldString.length(); i++) {
                        sendDeleteValue();
                    }
                } else {
                    try {
                        //字符数量变多
                        String text = isSubsequence(oldString, newString);
                        // A null result means the old text is no longer an in-order part of the
                        // new text, as when the IME rewrites a word; the whole new text is then
                        // sent.
                        if (TextUtils.isEmpty(text)) {
                            text = newString;
                        }

                        if (!TextUtils.isEmpty(text)) {
                            //发送输入值
                            APIFactory.getIGamePadBridgeService().debugLog("InputTextDialog", "input character " + text);
                            sendInsertData(text);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Keeps the caret at the end so the next characters are appended after the
                    // text already sent.
                    editText.setSelection(editText.getText().toString().length());
                }
            }
        });
        // Resets the static height and rotation flag before this registration sets a new actual
        // height.
        SoftKeyBoardListener.clear();
        SoftKeyBoardListener.setListener(APIFactory.getIGamePadBridgeService().getActivity(), SyUtils.getResolutionHeight(APIFactory.getIGamePadBridgeService().getContext()), new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardHide(int height) {
                APIFactory.getIGamePadBridgeService().debugLog(TAG, "keyBoardHide: " + height);
                if (isShowIme) {
                    isShowIme = false;
                    sendDismissData();
                }
            }

            @Override
            public void keyBoardShow(int height) {
                APIFactory.getIGamePadBridgeService().debugLog(TAG, "keyBoardShow: " + height);
                if (editText != null) {
                    APIFactory.getIGamePadBridgeService().debugLog(TAG, "editText requestFocus");
                    editText.requestFocus();
                }

                SurfaceView childView = APIFactory.getIGamePadBridgeService().getLpView().getStreamView();
                FrameLayout parentView = (FrameLayout) childView.getParent();
                APIFactory.getIGamePadBridgeService().debugLog(TAG, "keyBoardShow: " + "view" + childView.getBottom() + ",parent:" + parentView.getBottom()
                        + ",streamViewHei:" + childView.getHeight());

                // Keyboard height minus the gap below the stream view, in ten-thousandths of the
                // stream view height, truncated. Example: height 800, parent bottom 1080, view
                // bottom 1000, view height 1000 gives 10000 * (800 - 80) / 1000 = 7200. A view
                // height of 0 throws ArithmeticException.
                int ratio = (10000 * (height - (parentView.getBottom() - childView.getBottom()))) / childView.getHeight();
                APIFactory.getIGamePadBridgeService().debugLog(TAG, "send ratio:" + ratio);
                APIFactory.getIGamePadBridgeService().sendKeyboardHeight(ratio);
                isShowIme = true;
            }
        });


        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // One pixel tall at the top, full width, so the field can hold focus and drive the IME
        // while taking almost no space.
        params.height = 1;
        params.gravity = Gravity.TOP;
        APIFactory.getIGamePadBridgeService().getParentView().addView(editText, params);
    }


    /**
     * 发送字符回删
     */
    private void sendDeleteValue() {
        APIFactory.getIGamePadBridgeService().debugLog(TAG, "sendDeleteValue: ");
        APIFactory.getIGamePadBridgeService().sendAndroidEventCode(KeyEvent.KEYCODE_DEL);
    }

    /**
     * 发送隐藏键盘
     */
    private void sendDismissData() {
        APIFactory.getIGamePadBridgeService().debugLog(TAG, "sendKeyboardHeight: 0");
        // A height of 0 tells the remote side the keyboard is gone; clearing focus takes the caret
        // off the field.
        APIFactory.getIGamePadBridgeService().sendKeyboardHeight(0);
        if (editText != null) editText.clearFocus();
    }

    private void sendEnterKey() {
        APIFactory.getIGamePadBridgeService().debugLog(TAG, "sendEnterKey: ");
        APIFactory.getIGamePadBridgeService().sendEnterData();
    }

    /**
     * 发送输入字符
     *
     * @param input
     */
    private void sendInsertData(String input) {
        APIFactory.getIGamePadBridgeService().debugLog(TAG, "sendInsertData: " + input + ", " + "length:" + input.length());
        APIFactory.getIGamePadBridgeService().sendInsertData(input);
    }

    public EditText getEditText() {
        return editText;
    }

    /**
     * 获取子序列：oldString：originalStr，newString：targetStr
     *
     * @param originalStr
     * @param targetStr
     * @return
     */
    public String isSubsequence(String originalStr, String targetStr) {
        if (targetStr.contains(originalStr)) {
            return targetStr.substring(originalStr.length());
        }
        int originalLength = originalStr.length();
        int targetLength = targetStr.length();
        int oi = 0;
        int ti = 0;
        int length = 0;
        String target = "";

        // Greedy scan: each match removes the character at ti - length from the working copy,
        // because length earlier removals have shifted it left. Example: "ac" in "abc" removes
        // index 0 ("bc"), then index 2 - 1 = 1 ("b"), returning "b".
        while (oi < originalLength && ti < targetLength) {
            if (originalStr.charAt(oi) == targetStr.charAt(ti)) {
                int position = ti - length;
                if (TextUtils.isEmpty(target)) {
                    target = targetStr;
                }
                target = removeByIndex(target, position);
                length++;
                oi++;
            }
            ti++;
        }
        // If nothing matched, target stays empty, but oi is then below originalLength, so null is
        // returned.
        return oi == originalLength ? target : null;
    }

    /**
     * 根据下标删除字符串对应的字符
     *
     * @param oldString
     * @param index
     * @return
     */
    public String removeByIndex(String oldString, int index) {
        String str1 = oldString.substring(0, index);
        String str2 = oldString.substring(index + 1, oldString.length());
        return str1 + str2;
    }

}
