// Stand-in for a USB gamepad driver: the device's identity only, no USB transfers.
package com.draletro.play.binding.input.driver;

import android.hardware.usb.UsbDevice;

/**
 * Device stand-in: a USB gamepad found by the UsbDriverService. It carries the device's identity;
 * no USB transfers are made, so it reports no state and rumble does nothing.
 */
public class UsbDriver extends AbstractController {
    public final UsbDevice usbDevice;

    public UsbDriver(UsbDevice usbDevice) {
        this.usbDevice = usbDevice;
    }

    @Override
    public int getDeviceId() {
        return usbDevice.getDeviceId();
    }

    @Override
    public void rumble(short lowFreqMotor, short highFreqMotor) {
    }
}
