/*
 * Of the three TextWatcher hooks, only afterTextChanged acts. It copies the whole current text
 * into the holder's adapter after every edit, so the adapter always holds the latest full string
 * rather than just the change.
 */
package com.telderex.micro.multi;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the adapter's selectedText equal to the label being typed in a card's note field, so
 * commitEdit can store it.
 */
public class NoteTextWatcher implements TextWatcher {

    public final MultiAdapter.ItemViewHolder holder;

    public NoteTextWatcher(MultiAdapter.ItemViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        holder.adapter.selectedText = s.toString();
    }
}
