/*
 * A focusable text key labelled from its KeyEntity, with arrow keys shown as "<" and ">". Unless
 * the key is FUNC_NULL_KEY, its background is a rounded state list.
 */
package com.controller.keyboard.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.widget.TextView;

import com.controller.keyboard.engine.KeyEntity;
import com.controller.keyboard.engine.KeyType;

/** One key of the PC keyboard, bound to its KeyEntity. */
public class KeyView extends TextView {
    private final KeyEntity boundKey;

    public KeyView(Context context, KeyEntity key) {
        super(context);
        this.boundKey = key;
        setText(key.keyType == KeyType.FUNC_LEFT_ARROW ? "<" : key.keyType == KeyType.FUNC_RIGHT_ARROW ? ">" : key.text);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        // Needed so that KeyboardView.showFirstFocus can give focus to a key.
        setFocusable(true);
        if (key.keyType != KeyType.FUNC_NULL_KEY) {
            StateListDrawable bg = new StateListDrawable();
            // StateListDrawable uses the first matching entry, so pressed must precede focused,
            // and the empty state set, which matches everything, must come last.
            bg.addState(new int[] {android.R.attr.state_pressed}, solid(0xFF2F80ED));
            bg.addState(new int[] {android.R.attr.state_focused}, solid(0xFF4A4A4A));
            bg.addState(new int[0], solid(0xFF333333));
            setBackground(bg);
        }
    }

    private static GradientDrawable solid(int color) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(color);
        d.setCornerRadius(6f);
        return d;
    }

    public KeyEntity getBoundKey() {
        return boundKey;
    }
}
