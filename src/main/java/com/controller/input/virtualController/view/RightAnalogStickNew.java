/*
 * Builds the right analog stick by passing 13 to the superclass along with a listener. That
 * listener writes this stick's state into the shared ControllerInputContext and sends it after
 * each change. A double click sets bit 0x80 of inputMap and a revoke clears it, while a single
 * click changes nothing.
 */
package com.controller.input.virtualController.view;

import android.content.Context;

public class RightAnalogStickNew extends AnalogStickNew{
    /**
     * Constructor of analog stick
     *
     * @param virtualController
     * @param context
     * @param normalId          Drawable resource id in normal state
     * @param pressedId         Drawable resource id in pressed state
     * @param id                Used for distinguishing from other analog stick
     */
    public RightAnalogStickNew(VirtualControllerNew virtualController, Context context, String normalId, String pressedId, int id) {
        super(virtualController, context, 13, normalId, pressedId, id);

        addAnalogStickListener(new AnalogStickListener() {
            @Override
            public void onClick() {
            }

            @Override
            public void onDoubleClick() {
                // OR sets only bit 0x80, leaving other bits of inputMap untouched. onRevoke clears
                // the same bit with AND NOT.
                virtualController.getControllerInputContext().inputMap |= 0x80;
                virtualController.sendControllerInputContext();
            }

            @Override
            public void onRevoke() {
                virtualController.getControllerInputContext().inputMap &= ~0x80;
                virtualController.sendControllerInputContext();
            }

            @Override
            public void onMovement(float xPercent, float yPercent) {
                VirtualControllerNew.ControllerInputContext inputContext = virtualController.getControllerInputContext();

                // Maps the fraction to a signed 16-bit axis: positive values scale by 32767 and
                // negative ones by 32768. So 1.0 gives 32767, -1.0 gives -32768, and 0.5 gives
                // 16383 after truncation. Only fractions within -1 to 1 stay in short range.
                inputContext.rightStickX = (short) (int)
                        (xPercent > 0 ? (xPercent * 32767.0F) : (xPercent * 32768.0F));
                inputContext.rightStickY = (short) (int)
                        (yPercent > 0 ? (yPercent * 32767.0F) : (yPercent * 32768.0F));

                virtualController.sendControllerInputContext();
            }
        });
    }
}
