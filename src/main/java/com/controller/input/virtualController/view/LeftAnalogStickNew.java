/*
 * Feeds a stick's movement into the controller's left stick axes and sends the input context after
 * each change. A double click sets bit 0x40 in inputMap and revoke clears it, each followed by a
 * send.
 */
package com.controller.input.virtualController.view;

import android.content.Context;

/**
 * 左摇杆：拖动
 */
public class LeftAnalogStickNew extends AnalogStickNew {

    private int curKeyCode = 0;
    private boolean bRelease = true;
    private boolean bSwitchKeyCode = false;

    public LeftAnalogStickNew(VirtualControllerNew controller, Context context, String src, String srcChange, int desc) {
        super(controller, context, 0x0C, src, srcChange, desc);
        setVisibility(VISIBLE);
        addAnalogStickListener(new AnalogStickListener() {
            @Override
            public void onClick() {
            }

            @Override
            public void onDoubleClick() {
                controller.getControllerInputContext().inputMap |= 0x40;
                controller.sendControllerInputContext();
            }

            @Override
            public void onMovement(float x, float y) {
                VirtualControllerNew.ControllerInputContext controllerInputContext = controller.getControllerInputContext();
                // Scales [-1, 1] to the signed 16-bit range, using 32767 above zero and 32768
                // below so both ends fit: 1 gives 32767, -1 gives -32768, 0.5 gives 16383.
                controllerInputContext.leftStickX = (short) (x > 0 ? x * 32767 : x * 32768);
                controllerInputContext.leftStickY = (short) (y > 0 ? y * 32767 : y * 32768);
                controller.sendControllerInputContext();
            }

            @Override
            public void onRevoke() {
                controller.getControllerInputContext().inputMap &= ~0x40;
                controller.sendControllerInputContext();
            }
        });
    }

    /**
     * Picks a key from four zones, each beyond 0.5 on one axis and within ±0.5 on the other,
     * returning 0 for the centre and the corners; e.g. (0.2, 0.8) falls in the first zone. It also
     * sets bSwitchKeyCode when the result differs from curKeyCode.
     */
    private int getKeyCodeByPos(float x ,float y){
        int keyCode = 0;
        if (x > -0.5f && x < 0.5f && y > 0.5f) {
            keyCode = 51; // W
        }

        if (x < -0.5f && y < 0.5f && y > -0.5f) {
            keyCode = 29; // A
        }

        if (x > 0.5f && y < 0.5f && y > -0.5f) {
            keyCode = 32; // D
        }

        if (x > -0.5f && x < 0.5f && y < -0.5f) {
            keyCode = 47; // S
        }

        bSwitchKeyCode = false;
        if (keyCode != curKeyCode) {
            bSwitchKeyCode = true;
        }

        return keyCode;
    }

}
