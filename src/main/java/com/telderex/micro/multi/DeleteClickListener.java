/*
 * Click handler for a row's quit button. It is blocked by the same cooldown as create and switch;
 * otherwise it asks the panel to confirm removal of the sub-account at this row.
 */
package com.telderex.micro.multi;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.telderex.micro.R;

public class DeleteClickListener implements View.OnClickListener {
    public final int position;
    public final MultiAdapter.ItemViewHolder holder;
    public DeleteClickListener(MultiAdapter.ItemViewHolder holder, final int position) {
        this.holder = holder;
        this.position = position;
    }
    @Override
    public void onClick(View view) {
        // For example, if the state started 1200 ms ago, the cooldown is 5 - 1 = 4 and the toast
        // shows 4 seconds.
        int cooldown = MultiAdapter.getCooldownSeconds(holder);
        if (cooldown > 0) {
            Context context = holder.context;
            Toast.makeText(context, context.getString(R.string.multi_promp_waiting_del, cooldown), Toast.LENGTH_LONG).show();
            return;
        }

        MultiOptionPanel.PanelActionListener listener = (MultiOptionPanel.PanelActionListener) holder.listener;
        // onFinishProcess only opens the confirmation dialog; the account is removed later, by
        // DeleteConfirmListener.
        listener.onFinishProcess(position);
    }
}
