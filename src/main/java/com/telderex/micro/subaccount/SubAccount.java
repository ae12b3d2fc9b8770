/*
 * Plain mutable record for one sub-account, read and written directly by SubAccountManager, the
 * snapshot runnables and TimeoutChecker.
 */
package com.telderex.micro.subaccount;

public class SubAccount {
    public int accountId;
    public String label;
    public String uuid;
    public String flowId;
    public int pendingCount = 0;

    public boolean active;
    /**
     * Seconds after startTime before TimeoutChecker removes the account if it is inactive; zero
     * disables removal.
     */
    public int timeout;
    public String snapshotPath;
    public long startTime;

    public SubAccount(int id) {
        this.accountId = id;
    }

    public String toString() {
        return "SubAccount{id=" + accountId + ", label='" + label + '\'' + ", mUuid='" + uuid + '\'' + ", mFlowId='" + flowId + '\'' + ", mIsActive=" + active + ", mSetSessionTimeout=" + timeout + ", mSnapshotPath='" + snapshotPath + '\'' + '}';
    }
}
