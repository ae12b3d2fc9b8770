/*
 * Handler callback that removes expired sub-accounts and reschedules itself every five seconds on
 * the manager's handler.
 */
package com.telderex.micro.subaccount;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.Iterator;

public class TimeoutChecker implements Handler.Callback {
    public final SubAccountManager manager;

    public TimeoutChecker(SubAccountManager manager) {
        this.manager = manager;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only inactive accounts with a positive timeout and startTime are removed. Example: an
        // account with timeout 30 and startTime t goes on the first check after t + 30000 ms, and
        // MSG_DEL_SUB_ACCOUNT is then posted with its uuid and flowId.
        if (msg.what == 1) {
            synchronized (manager.subAccounts) {
                Iterator<SubAccount> iterator = manager.subAccounts.iterator();

                while (iterator.hasNext()) {
                    SubAccount subAccount = iterator.next();
                    if (!subAccount.active && subAccount.timeout > 0 && subAccount.startTime > 0
                            && System.currentTimeMillis() - subAccount.startTime
                            > subAccount.timeout * 1000L) {
                        // Iterator.remove lets the loop delete entries without a
                        // ConcurrentModificationException.
                        iterator.remove();
                        Bundle bundle = new Bundle();
                        bundle.putString("uuid", subAccount.uuid);
                        bundle.putString("flowId", subAccount.flowId);
                        manager.notifyListeners(SubAccountManager.MSG_DEL_SUB_ACCOUNT, bundle);
                    }
                }
            }
        }
        // re-check every 5 seconds
        manager.handler.sendEmptyMessageDelayed(1, 5000L);
        return true;
    }
}
