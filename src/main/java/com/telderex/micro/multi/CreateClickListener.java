/*
 * Click handler for a row's add button. While the multi-state cooldown is running it shows a toast
 * with the remaining seconds; otherwise it asks the panel to create a new sub-account.
 */
package com.telderex.micro.multi;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.telderex.micro.R;

public class CreateClickListener implements View.OnClickListener {
    public final MultiAdapter.ItemViewHolder holder;
    public CreateClickListener(MultiAdapter.ItemViewHolder holder, final int position) {
        this.holder = holder;
    }
    @Override
    public void onClick(View view) {
        int cooldown = MultiAdapter.getCooldownSeconds(holder);
        if (cooldown > 0) {
            Context context = holder.context;
            Toast.makeText(context, context.getString(R.string.multi_promp_waiting_create, cooldown), Toast.LENGTH_LONG).show();
            return;
        }

        // holder.listener must be a MultiOptionPanel.PanelActionListener, which is what the panel
        // gives the adapter; any other type fails this cast.
        MultiOptionPanel.PanelActionListener listener = (MultiOptionPanel.PanelActionListener) holder.listener;
        listener.onCreateProcess(null);
    }
}
