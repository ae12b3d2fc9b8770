/*
 * Click handler for a row's switch button. It ignores the placeholder row and the row that is
 * already active, and it is blocked by the multi-state cooldown. Otherwise it asks the panel to
 * make this row's account the active one.
 */
package com.telderex.micro.multi;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.telderex.micro.R;
import com.telderex.micro.option.OptionItem;

public class SwitchClickListener implements View.OnClickListener {
    public final int position;
    public final OptionItem item;
    public final MultiAdapter.ItemViewHolder holder;

    public SwitchClickListener(MultiAdapter.ItemViewHolder holder, final OptionItem item, final int position) {
        this.holder = holder;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // item is the OptionItem captured at bind time, so these flags reflect the row as it was
        // last bound; they repeat the visibility rules in onBindViewHolder.
        if (item.placeholder) {
            return;
        }
        if (item.active) {
            return;
        }

        // The toast reports the remaining whole seconds, from 5 down to 1, taken from
        // MultiAdapter.getCooldownSeconds.
        int cooldown = MultiAdapter.getCooldownSeconds(holder);
        if (cooldown > 0) {
            Context context = holder.context;
            Toast.makeText(context, context.getString(R.string.multi_promp_waiting_switch, cooldown), Toast.LENGTH_LONG).show();
            return;
        }

        // onChangeActive marks the matching account active, fires event 2 with the previously
        // active account's ids and closes the panel.
        MultiOptionPanel.PanelActionListener listener = (MultiOptionPanel.PanelActionListener) holder.listener;
        listener.onChangeActive(position);
    }
}
