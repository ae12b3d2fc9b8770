/*
 * Runnable that saves a bitmap as the active sub-account's snapshot, but only when that account
 * has no snapshot path yet. It writes a full-quality JPEG named after the account's uuid into the
 * manager's snapshot directory. It then records the path on the account and sends UPDATE_SNAPSHOT
 * to the manager's listeners.
 */
package com.telderex.micro.subaccount;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CurrentSnapshotSaver implements Runnable {
    public final SubAccountManager manager;
    public final Bitmap bitmap;

    public CurrentSnapshotSaver(SubAccountManager manager, Bitmap bitmap) {
        this.manager = manager;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        if (bitmap != null) {
            SubAccount activeSubAccount = manager.getActiveSubAccount();
            // A null bitmap, no active account or an existing snapshotPath makes the run do
            // nothing, so an earlier snapshot is never replaced.
            if (activeSubAccount != null && TextUtils.isEmpty(activeSubAccount.snapshotPath)) {
                FileOutputStream fos;
                try {
                    File dir = new File(manager.snapshotDir);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }

                    File snapshot = new File(manager.snapshotDir, activeSubAccount.uuid + ".jpg");
                    fos = new FileOutputStream(snapshot);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                activeSubAccount.snapshotPath = manager.snapshotDir + File.separator + activeSubAccount.uuid + ".jpg";
                manager.notifyListeners(SubAccountManager.UPDATE_SNAPSHOT, null);
            }
        }
    }
}
