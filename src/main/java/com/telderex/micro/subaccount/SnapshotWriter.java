/*
 * Runnable that writes a bitmap to <name>.jpg in the manager's snapshot directory. It then finds
 * the sub-account whose uuid equals name, sets its path, timeout and start time, and notifies
 * listeners with UPDATE_SNAPSHOT. Unlike CurrentSnapshotSaver, it targets the named account
 * whether or not that account is active. The account update still runs when the bitmap is null.
 */
package com.telderex.micro.subaccount;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;

public class SnapshotWriter implements Runnable {
    public final SubAccountManager manager;
    public final Bitmap bitmap;
    public final String name;
    /**
     * Seconds: TimeoutChecker multiplies it by 1000 and compares it against
     * System.currentTimeMillis minus startTime, so startTime is in milliseconds.
     */
    public final int timeout;
    public final long startTime;

    public SnapshotWriter(SubAccountManager manager, Bitmap bitmap, String name, int timeout, long startTime) {
        this.manager = manager;
        this.bitmap = bitmap;
        this.name = name;
        this.timeout = timeout;
        this.startTime = startTime;
    }

    @Override
    public void run() {
        if (bitmap != null) {
            File snapshot;
            FileOutputStream fos;
            try {
                File dir = new File(manager.snapshotDir);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                snapshot = new File(manager.snapshotDir, name + ".jpg");
                fos = new FileOutputStream(snapshot);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        SubAccount account = null;

        // The lookup holds the list lock, so it cannot overlap with TimeoutChecker removing
        // entries. A null name matches no account.
        synchronized (manager.subAccounts) {
            for (Iterator<SubAccount> i = manager.subAccounts.iterator(); i.hasNext(); ) {
                SubAccount subAccount = i.next();
                if (name != null && name.equals(subAccount.uuid)) {
                    account = subAccount;
                    break;
                }
            }
        }
        if (account != null) {
            account.snapshotPath = manager.snapshotDir + File.separator + name + ".jpg";
            account.timeout = timeout;
            account.startTime = startTime;
            manager.notifyListeners(SubAccountManager.UPDATE_SNAPSHOT, null);
        }
    }
}
