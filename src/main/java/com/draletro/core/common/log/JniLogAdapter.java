/*
 * Connects the native bridge's log callback to the app logger. bindLogListener registers a
 * listener with MoonBridge, and unbindLogListener clears it by passing null. Native log events
 * that carry text go to VIULogger.water under a fixed tag. Native errors are posted as reports,
 * and one error code can also trigger a gamepad reaction.
 */
package com.draletro.core.common.log;

import com.limelight.lightstream.jni.MoonBridge;
import com.draletro.core.datareport.appreport.ReportCode;
import com.draletro.core.datareport.appreport.ReportEventQueue;
import com.draletro.core.gameFlow.GameFlowManager;
import com.draletro.core.gameFlow.GameStatus;
import com.draletro.play.binding.input.GamepadManager;
import com.telderex.micro.callback2.EventListener;

public class JniLogAdapter {

    public JniLogAdapter() {
    }

    public void bindLogListener() {
        MoonBridge.setLogListener(new EventListener() {
            @Override
            public void onEvent(int code, final String logDesc) {
                if (logDesc != null) {
                    VIULogger.water(code, "Common-c", logDesc);
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                ReportEventQueue.getInstance().postReport(ReportCode.getEnum(errCode,0,false,"common-c上报"),errMsg);
                // Only the input-connect-control error reaches the gamepad manager, and only once
                // the game flow has already visited the direct scan code state.
                if (errCode == ReportCode.CODE_IPUT_CONNECT_CONTROL.reportCode() && GameFlowManager.getInstance().hasVisited(GameStatus.directScanCode)){
                    GamepadManager.getInstance().onInputConnectControl();
                }
            }

        });
    }

    public void unbindLogListener() {
        MoonBridge.setLogListener(null);
    }

}
