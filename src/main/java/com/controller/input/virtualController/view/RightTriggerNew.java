/*
 * Adds no behaviour: it passes the controller, keyValue, a fixed 0, the context and fontSize
 * straight to DigitalButtonNew.
 */
package com.controller.input.virtualController.view;

import android.content.Context;

/** The right trigger (RT): a digital key whose press sends full trigger travel. */
public class RightTriggerNew extends DigitalButtonNew {
    public RightTriggerNew(VirtualControllerNew controller, int keyValue, Context context, int fontSize) {
        super(controller, keyValue, 0, context, fontSize);
    }
}
