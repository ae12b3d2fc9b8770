/*
 * Starts in-place editing of a row's note. It first commits any pending edit on another row
 * without firing an event. It then records this row and its current text as the adapter's
 * selection, enables and focuses the field, puts the cursor at the end and shows the soft
 * keyboard.
 */
package com.telderex.micro.multi;

import android.util.Log;
import android.view.View;

import com.telderex.micro.tools.SystemUtils;

public class EditIconClickListener implements View.OnClickListener {
    public final int position;
    public final MultiAdapter.ItemViewHolder holder;
    public EditIconClickListener(MultiAdapter.ItemViewHolder holder,  final int position) {
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        Log.d("MultiRecyclerAdapter", "pEditorImg OnClick index: " + position);
        if (position != holder.adapter.selectedPosition) {
            // commitEdit(false) writes the other row's label silently. An event would make the
            // panel rebuild the list and reset the selection while this row is about to be edited.
            holder.adapter.commitEdit(false);
        }

        holder.adapter.selectedPosition = position;
        // The current text is stored so that a later commitEdit has a non-null selectedText even
        // if the user types nothing.
        holder.adapter.selectedText = holder.noteEdit.getText().toString();
        holder.noteEdit.setEnabled(true);
        holder.noteEdit.requestFocus();
        holder.noteEdit.setSelection(holder.noteEdit.getText().length());
        SystemUtils.showSoftInput(holder.noteEdit.getContext(), holder.noteEdit);
    }


}
