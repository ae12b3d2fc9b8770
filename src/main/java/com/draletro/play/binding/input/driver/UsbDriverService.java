// Stand-in for the USB gamepad driver service: reports attached USB gamepads, reads no input.
package com.draletro.play.binding.input.driver;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Binder;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

/**
 * Device stand-in for the USB gamepad driver: finds attached USB gamepads (vendor-specific
 * Xbox-style interfaces) and reports them to the listener as they come and go. Reading their
 * input over USB is not done.
 */
public class UsbDriverService extends Service {
    private final UsbDriverBinder binder = new UsbDriverBinder();
    private final Map<Integer, UsbDriver> drivers = new HashMap<>();
    private DeviceOperateListener listener;

    public class UsbDriverBinder extends Binder {
        public void setListener(DeviceOperateListener deviceListener) {
            listener = deviceListener;
            if (listener != null) {
                scanDevices();
            }
        }
    }

    private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (device == null) {
                return;
            }
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction())) {
                attach(device);
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(intent.getAction())) {
                UsbDriver driver = drivers.remove(device.getDeviceId());
                if (driver != null && listener != null) {
                    listener.onUsbDeviceRemoved(driver);
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        registerReceiver(usbReceiver, filter);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(usbReceiver);
        for (UsbDriver driver : drivers.values()) {
            if (listener != null) {
                listener.onUsbDeviceRemoved(driver);
            }
        }
        drivers.clear();
        listener = null;
        super.onDestroy();
    }

    private void scanDevices() {
        UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        if (usbManager == null || usbManager.getDeviceList() == null) {
            return;
        }
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            attach(device);
        }
    }

    private void attach(UsbDevice device) {
        if (!isGamepad(device) || drivers.containsKey(device.getDeviceId())) {
            return;
        }
        UsbDriver driver = new UsbDriver(device);
        drivers.put(device.getDeviceId(), driver);
        if (listener != null) {
            listener.onUsbDeviceAttached(driver);
        }
    }

    /**
     * Xbox-style pads use a vendor-specific interface with subclass 0x5D (360) or 0x47 (One).
     */
    static boolean isGamepad(UsbDevice device) {
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface iface = device.getInterface(i);
            if (iface.getInterfaceClass() == 0xFF
                    && (iface.getInterfaceSubclass() == 0x5D || iface.getInterfaceSubclass() == 0x47)) {
                return true;
            }
        }
        return false;
    }
}
