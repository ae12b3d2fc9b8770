/*
 * Builds a keyboard from a NewKeyboardEntry: one horizontal row per line of keys, plus a final row
 * with cancel and save buttons. Tapping a key toggles it in an ordered selection map and recolours
 * it. Save passes a copy of that map to the listener, and cancel only notifies it. Neither clears
 * the selection, so it lasts as long as this view.
 */
package com.controller.newkeyboard;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.controller.input.virtualController.entity.LineNumberBean;
import com.controller.input.virtualController.entity.NewKeyboardEntry;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The keyboard of the layout editor (assets/editkeyboard.json): tapping keys selects them, and
 * "save" hands the selection over as key id → {view type → command}.
 */
public class NewKeyboardView extends LinearLayout {
    /**
     * Background of an unselected key; toggle switches only between this and COLOR_SELECTED.
     */
    private static final int COLOR_NORMAL = 0xFF333333;
    private static final int COLOR_SELECTED = 0xFF2F80ED;

    /** Told what the user saved (one key, or several that become a combination key) or that they cancelled. */
    public interface UserSaveEditListener {
        void saveEdit(HashMap<Integer, Map<Integer, Integer>> selectKeyMapSet);

        void cancelEdit();
    }

    /**
     * Key id → {viewType → first cmd}, kept in tap order; an id appears at most once, and every
     * value is a non-null map.
     */
    private final LinkedHashMap<Integer, Map<Integer, Integer>> selected = new LinkedHashMap<>();
    private UserSaveEditListener listener;

    public NewKeyboardView(Context context, NewKeyboardEntry entry) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(0xFF1E1E1E);
        // A null entry or key list gives a keyboard with only the action row.
        if (entry != null && entry.keys != null) {
            for (java.util.List<LineNumberBean> line : entry.keys) {
                LinearLayout row = new LinearLayout(context);
                for (final LineNumberBean bean : line) {
                    final TextView key = new TextView(context);
                    // A key with no keyData shows an empty label but can still be selected.
                    key.setText(bean.keyData == null ? "" : bean.keyData.name);
                    key.setTextColor(Color.WHITE);
                    key.setGravity(Gravity.CENTER);
                    key.setBackgroundColor(COLOR_NORMAL);
                    key.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            toggle(bean, key);
                        }
                    });
                    // Width 0 with weight 1 splits a row evenly: in a row of 4 keys each gets a
                    // quarter of the width, less its 2-pixel margins.
                    LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
                    lp.setMargins(2, 2, 2, 2);
                    row.addView(key, lp);
                }
                addView(row);
            }
        }
        LinearLayout actions = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setText("取消");
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.cancelEdit();
                }
            }
        });
        Button save = new Button(context);
        save.setText("保存");
        save.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // A copy is handed out so later taps do not change what the listener holds;
                    // the copy is a plain HashMap, so tap order is not kept in it.
                    listener.saveEdit(new HashMap<>(selected));
                }
            }
        });
        actions.addView(cancel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        actions.addView(save, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(actions);
    }

    private void toggle(LineNumberBean bean, TextView key) {
        // remove doubles as the membership test; values are never null, so a non-null result means
        // the key was selected and is now deselected.
        if (selected.remove(bean.id) != null) {
            key.setBackgroundColor(COLOR_NORMAL);
            return;
        }
        // A key with no command still joins the selection, with an empty inner map.
        Map<Integer, Integer> keyData = new HashMap<>();
        if (bean.keyData != null && bean.keyData.cmd != null && !bean.keyData.cmd.isEmpty()) {
            // Only the first command is recorded: viewType 2 with cmd [5, 7] gives {2→5}.
            keyData.put(bean.keyData.viewType, bean.keyData.cmd.get(0));
        }
        selected.put(bean.id, keyData);
        key.setBackgroundColor(COLOR_SELECTED);
    }

    public void setUserSaveEditListener(UserSaveEditListener listener) {
        this.listener = listener;
    }
}
