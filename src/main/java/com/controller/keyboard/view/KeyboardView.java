/*
 * Vertical list of key rows, rebuilt from the KeyboardEngine each time update is called with a
 * board type; nothing is shown before the first update. Each key's click goes to the single
 * OnKeyClickListener, such as KeyboardInputController, which calls back into update, refreshUi and
 * the dispatch methods. Those methods fan text, delete and confirm out to every
 * OnKeyboardChangedListener in the order they were added.
 */
package com.controller.keyboard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.controller.keyboard.engine.KeyBoardType;
import com.controller.keyboard.engine.KeyEntity;
import com.controller.keyboard.engine.KeyType;
import com.controller.keyboard.engine.KeyboardEngine;
import com.controller.keyboard.engine.LayoutEntry;
import com.controller.keyboard.engine.RowEntity;

import java.util.ArrayList;
import java.util.List;

/** The PC keyboard: one KeyRowLayout per row of the board shown, and the listeners it reports to. */
public class KeyboardView extends LinearLayout {
    /** Told of every key clicked; the KeyboardInputController is this. */
    public interface OnKeyClickListener {
        void onKeyClick(KeyEntity key);
    }

    private final KeyboardEngine engine = new KeyboardEngine();
    private final List<OnKeyboardChangedListener> listeners = new ArrayList<>();
    private OnKeyClickListener keyClickListener;
    /**
     * This is only the remembered type; the rows for it are built by the first update.
     */
    private KeyBoardType keyboardType = KeyBoardType.EY_BOARD_LETTER_EN;

    public KeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(0xFF1E1E1E);
    }

    public void addKeyboardChangedListener(OnKeyboardChangedListener listener) {
        // Duplicates are kept, so a listener added twice is told twice.
        listeners.add(listener);
    }

    public void setOnKeyClickListener(OnKeyClickListener listener) {
        this.keyClickListener = listener;
    }

    public KeyBoardType getKeyboardType() {
        return keyboardType;
    }

    /** Shows the given board. */
    public void update(KeyBoardType type) {
        keyboardType = type;
        // The old rows are removed before the new ones are built, so boards do not stack.
        removeAllViews();
        LayoutEntry layout = engine.getLayout(type);
        for (RowEntity row : layout) {
            KeyRowLayout rowLayout = new KeyRowLayout(getContext(), type);
            // The row is told its column count and, after the loop, how many of its keys are not
            // GENERAL.
            rowLayout.setMaxColumn(row.size());
            int funKeys = 0;
            for (final KeyEntity key : row) {
                if (key.keyType != KeyType.GENERAL) {
                    funKeys++;
                }
                KeyView keyView = new KeyView(getContext(), key);
                keyView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is read at click time, so one set after update still
                        // receives clicks from existing keys.
                        if (keyClickListener != null) {
                            keyClickListener.onKeyClick(key);
                        }
                    }
                });
                rowLayout.addView(keyView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            }
            rowLayout.setFunKeyCount(funKeys);
            // Height 0 with weight 1 gives every row an equal share of the keyboard's height.
            addView(rowLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        }
    }

    /** Shows the letter board of the given language and case. */
    public void refreshUi(boolean chinese, boolean capital) {
        if (chinese) {
            // For example, refreshUi(true, false) shows EY_BOARD_LETTER_CN.
            update(capital ? KeyBoardType.EY_BOARD_CAP_CN : KeyBoardType.EY_BOARD_LETTER_CN);
        } else {
            update(capital ? KeyBoardType.EY_BOARD_CAP_EN : KeyBoardType.EY_BOARD_LETTER_EN);
        }
    }

    public void showFirstFocus() {
        // Does nothing before the first update, when there are no rows, or when the first row has
        // no keys.
        if (getChildCount() > 0) {
            View row = getChildAt(0);
            if (row instanceof LinearLayout && ((LinearLayout) row).getChildCount() > 0) {
                ((LinearLayout) row).getChildAt(0).requestFocus();
            }
        }
    }

    public void dispatchConfirm() {
        for (OnKeyboardChangedListener l : listeners) {
            l.onConfirmKey();
        }
    }

    public void dispatchDelete() {
        for (OnKeyboardChangedListener l : listeners) {
            l.onDeleteKey();
        }
    }

    public void dispatchText(String text, byte keyCode, byte modifier) {
        for (OnKeyboardChangedListener l : listeners) {
            l.onTextKey(text, keyCode, modifier);
        }
    }
}
