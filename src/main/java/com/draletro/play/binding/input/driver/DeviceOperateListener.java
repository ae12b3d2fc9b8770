package com.draletro.play.binding.input.driver;

/**
 * Receives USB gamepads coming and going, and their state.
 */
public interface DeviceOperateListener {
    void onUsbDeviceAttached(UsbDriver device);

    void onUsbDeviceRemoved(UsbDriver device);

    void onControllerState(int deviceId, short buttons, float leftStickX, float leftStickY,
                           float rightStickX, float rightStickY, float leftTrigger, float rightTrigger);
}
