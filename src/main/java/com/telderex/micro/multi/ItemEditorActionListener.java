/*
 * Commits the note edit and hides the keyboard when the IME Done action fires.
 */
package com.telderex.micro.multi;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.telderex.micro.tools.SystemUtils;

public class ItemEditorActionListener implements TextView.OnEditorActionListener {
    public final MultiAdapter.ItemViewHolder holder;
    public ItemEditorActionListener(MultiAdapter.ItemViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            holder.adapter.commitEdit(true);
            SystemUtils.hideSoftInput(holder.noteEdit.getContext(), holder.noteEdit);
        }
        // Returning true consumes every editor action; actions other than Done are swallowed
        // without effect.
        return true;
    }
}
