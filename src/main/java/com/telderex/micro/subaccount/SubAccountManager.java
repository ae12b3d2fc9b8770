/*
 * Process-wide singleton that tracks sub-accounts and sends events to listeners. Every access to
 * subAccounts or listeners here synchronizes on that list, and the snapshot runnables and
 * TimeoutChecker lock subAccounts the same way. createSubAccount picks an id and a label, makes
 * the new account the only active one and announces it. context must be set before
 * createSubAccount runs, and handler before TimeoutChecker runs.
 */
package com.telderex.micro.subaccount;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.telderex.micro.R;
import com.telderex.micro.tools.AppExecutors;
import com.telderex.micro.tools.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SubAccountManager {

    public static final int MSG_NEW_SUB_ACCOUNT = 1;
    public static final int MSG_DEL_SUB_ACCOUNT = 3;
    public static final int UPDATE_SNAPSHOT = 4;

    public Context context;
    public Handler handler;

    public final List<SubAccount> subAccounts = new ArrayList<>();
    public final List<Listener> listeners = new ArrayList<>();

    public String accountLabel;
    public String snapshotDir;

    public interface Listener {
        void onEvent(int msg, Bundle bundle);
    }

    public void createSubAccount() {
        // Takes the first of ids 1, 2 and 3 that no account uses. If all three are taken, it falls
        // back to 1.
        int[] ids = {1, 2, 3};
        int id = 0;
        synchronized (subAccounts) {
            for (int k = 0; k < ids.length; k++) {
                boolean found = false;
                for (SubAccount subAccount1 : subAccounts) {
                    if (subAccount1.accountId == ids[k]) {
                        found = true;
                    }
                }
                if (!found) {
                    id = ids[k];
                    break;
                }
            }
            if (id == 0) {
                id = ids[0];
            }
        }
        SubAccount subAccount = new SubAccount(id);
        synchronized (subAccounts) {
            subAccounts.add(subAccount);
        }
        // Example: if labels D and D(1) are already present (compared ignoring case), the new
        // account gets D(2). If all four candidates are taken, it keeps plain D. The new account
        // is already in the list, but its label is still null, so it never matches.
        String defaultName = context.getString(R.string.multi_p_note_default);

        List<String> labels = Arrays.asList(
                defaultName + "",
                defaultName + "(1)",
                defaultName + "(2)",
                defaultName + "(3)");
        synchronized (subAccounts) {
            for (int k = 0; k < labels.size(); k++) {
                boolean hasDuplicate = false;// check duplicate member
                for (SubAccount subAccount1 : subAccounts) {
                    if (labels.get(k).equalsIgnoreCase(subAccount1.label)) {
                        hasDuplicate = true;
                    }
                }
                if (!hasDuplicate) {
                    defaultName = labels.get(k);
                    break;
                }
            }
        }
        String label = defaultName;
        subAccount.label = label;
        LogUtil.d("AppUserProfile", "createNewSubAccount: " + subAccount);

        // The bundle carries the uuid and flowId of the account that was active before the flags
        // are switched. It stays empty when no account was active.
        SubAccount oldSubAccount = getActiveSubAccount();
        Bundle bundle = new Bundle();
        if (oldSubAccount != null) {
            bundle.putString("uuid", oldSubAccount.uuid);
            bundle.putString("flowId", oldSubAccount.flowId);
        }
        synchronized (subAccounts) {
            for (SubAccount subAccount2 : subAccounts) {
                subAccount2.active = subAccount.accountId == subAccount2.accountId;
            }
        }
        notifyListeners(MSG_NEW_SUB_ACCOUNT, bundle);
    }

    public final SubAccount getActiveSubAccount() {
        synchronized (subAccounts) {
            for (SubAccount subAccount : subAccounts) {
                if (subAccount.active)
                    return subAccount;
            }
        }
        return null;
    }

    public volatile static SubAccountManager instance;

    /**
     * Double-checked locking. instance is volatile, so a thread that sees it non-null also sees
     * the fully constructed object.
     */
    public static SubAccountManager getInstance() {
        if (instance == null) {
            synchronized (SubAccountManager.class) {
                if (instance == null) {
                    instance = new SubAccountManager();
                }
            }
        }
        return instance;
    }

    /**
     * Only the posting happens under the listeners lock. Listeners run later on the main-thread
     * executor and all receive the same Bundle instance, so one listener's changes to it are
     * visible to the others.
     */
    public final void notifyListeners(final int event, final Bundle bundle) {
        synchronized (listeners) {
            for (int i = 0; i < listeners.size(); i++) {
                final Listener listener = listeners.get(i);
                Runnable listenerInvocation = new Runnable() {
                    public void run() {
                        listener.onEvent(event, bundle);
                    }
                };
                AppExecutors.mainThread().execute(listenerInvocation,20);
            }
        }
    }

    public void addListener(Listener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /**
     * The list is new, so callers can iterate it without the lock. The SubAccount objects are
     * shared, though, so edits to them change the manager's state.
     */
    public List<SubAccount> getSubAccounts() {
        List<SubAccount> copy = new ArrayList<>();
        synchronized (subAccounts) {
            for (SubAccount subAccount : subAccounts) {
                copy.add(subAccount);
            }
        }
        return copy;
    }
}
