/*
 * OK-button handler of the quit confirmation dialog. It resolves the account for the row, removes
 * every SubAccount with the same uuid from the manager's list and records the removed entry's
 * uuid, flowId and active flag in a Bundle. If the removed entry was active, it makes the first
 * remaining account active. It then fires manager event 3 with that Bundle.
 */
package com.telderex.micro.multi;

import android.content.DialogInterface;
import android.os.Bundle;

import com.telderex.micro.subaccount.SubAccount;
import com.telderex.micro.subaccount.SubAccountManager;

import java.util.Iterator;

public class DeleteConfirmListener implements DialogInterface.OnClickListener {
    public final MultiOptionPanel.PanelActionListener panel;
    public final int position;

    public DeleteConfirmListener(MultiOptionPanel.PanelActionListener panel, int position) {
        this.panel = panel;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // position indexes the panel's accounts snapshot, not manager.subAccounts, so the match
        // below is done by uuid. An index outside the snapshot makes List.get throw; the null
        // check covers only null entries.
        SubAccount account = MultiOptionPanel.getAccount(panel.owner, position);
        if (account == null) {
            return;
        }

        SubAccountManager manager = panel.owner.manager;
        String uuid = account.uuid;
        Bundle bundle = new Bundle();
        // If uuid is null, nothing is removed, but event 3 is still fired with an empty Bundle.
        synchronized (manager.subAccounts) {
            Iterator<SubAccount> iterator = manager.subAccounts.iterator();
            boolean wasActive = false;
            while (iterator.hasNext()) {
                SubAccount item = iterator.next();
                // If several entries share the uuid, all of them are removed, and the Bundle and
                // wasActive keep the values of the last one.
                if (uuid != null && uuid.equals(item.uuid)) {
                    wasActive = item.active;
                    bundle.putString("uuid", item.uuid);
                    bundle.putString("flowId", item.flowId);
                    bundle.putBoolean("isActiveDel", wasActive);
                    iterator.remove();
                }
            }
            // The removed account was active: the first remaining one becomes active.
            if (wasActive) {
                // Re-entering the same monitor is allowed in Java, so this nested block cannot
                // deadlock. For example, remaining [X, Y] becomes X active and Y inactive; an
                // empty list leaves no account active.
                synchronized (manager.subAccounts) {
                    for (int i = 0; i < manager.subAccounts.size(); i++) {
                        manager.subAccounts.get(i).active = i == 0;
                    }
                }
            }
        }
        // Listeners are notified after the lock is released, so their handlers can take the lock
        // themselves.
        manager.notifyListeners(3, bundle);
    }
}
