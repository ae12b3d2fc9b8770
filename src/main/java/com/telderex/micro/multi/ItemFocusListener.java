/*
 * Logs focus changes of a row's note field together with the row position.
 */
package com.telderex.micro.multi;

import android.util.Log;
import android.view.View;

public class ItemFocusListener implements View.OnFocusChangeListener {
    public final int position;
    public ItemFocusListener(MultiAdapter.ItemViewHolder holder, final int position) {
        this.position = position;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        Log.d("MultiRecyclerAdapter", "onFocusChange: " + hasFocus + ", index: " + position);
    }
}
