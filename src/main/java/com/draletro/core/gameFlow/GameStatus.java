/*
 * Lists the game flow states, each with a label and the StatusNode class that implements it; none
 * has no class. createInstance builds a fresh node by reflection and calls create on it, and
 * returns null for none.
 */
package com.draletro.core.gameFlow;

import com.draletro.core.gameFlow.status.AllocResourceStatus;
import com.draletro.core.gameFlow.status.DirectScanStatus;
import com.draletro.core.gameFlow.status.GameStartStatus;
import com.draletro.core.gameFlow.status.PrepareAreaStatus;
import com.draletro.core.gameFlow.status.PlayingStatus;
import com.draletro.core.gameFlow.status.PrepareStatus;
import com.draletro.core.gameFlow.status.RePrepareAreaStatus;
import com.draletro.core.gameFlow.status.ReportStatus;
import com.draletro.core.gameFlow.status.RequestResourceStatus;
import com.draletro.core.gameFlow.status.StartPlayStatus;

import java.util.LinkedHashMap;

public enum GameStatus {
    none("idle", null),
    init("初始化", PrepareStatus.class),
    prepareArea("准备区域服务器", PrepareAreaStatus.class),
    allocResource("申请游戏资源", RequestResourceStatus.class),
    rePrepareArea("重新申请区域分配", RePrepareAreaStatus.class),
    directScanCode("扫码手柄直接control", DirectScanStatus.class),
    waitingStartGame("等待Startplay", StartPlayStatus.class),
    startGsmAndLs("启动GSM和LS", GameStartStatus.class),
    reEnterGame("重新申请游戏资源", AllocResourceStatus.class),
    playing("运行中", PlayingStatus.class),
    releasing("释放中", ReportStatus.class),;

    public String msg;
    public Class<?> mClsImplement;

    GameStatus(String msg, Class<?> mImplCls) {
        this.msg = msg;
        this.mClsImplement = mImplCls;
    }

    public StatusNode createInstance(StatusNode.StatusSwitcher gameFlowManager, LinkedHashMap<String, Object> bundle) {
        StatusNode statusNode = null;
        try {
            if (mClsImplement == null) {
                return null;
            }
            // This needs a public no-argument constructor. If construction throws, the result is
            // null; if create throws, the node is still returned. Either way the stack trace is
            // printed.
            statusNode = (StatusNode) mClsImplement.newInstance();
            statusNode.create(this, gameFlowManager, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusNode;
    }

    public String getMsg() {
        // For releasing this gives releasing(释放中-10), since the ordinal counts the declaration
        // position from zero.
        return this.toString() + "(" + msg + "-" + this.ordinal() + ")";
    }

}
