/*
 * Maps game command names to numeric ids, each request id followed by its response id one higher.
 */
package com.draletro.core.network.api;

public enum GameCmd {
    REQ_STARTPLAY(10000),
    RSP_STARTPLAY(10001),
    REQ_STOPPLAY(10002),
    RSP_STOPPLAY(10003),
    NOTIFY(10008),

    END(0);
    public int mCmdID;
    GameCmd(int cmdID) {
        mCmdID = cmdID;
    }
    public int getCmdID() {
        return mCmdID;
    }
}
