/*
 * Routes string-keyed gamepad debug commands to the shared VirtualEntityManager instance: the get
 * key reads the current mouse mode and the set key writes it. Both keys are the shared prefix with
 * a suffix appended.
 */
package com.controller.debug;

import com.controller.input.virtualController.entity.VirtualEntityManager;

public class DebugCommandGamePad {
    public static final String DEBUG_CMD_START = "8DF20A61-298E-4696-A1ED-22C51E47CDCF";
    public static final String DEBUG_KEY_MOUSE_MODE_SET = DEBUG_CMD_START + "3001";
    public static final String DEBUG_KEY_MOUSE_MODE_GET = DEBUG_CMD_START + "4001";

    /**
     * Returns null for any key other than the mouse-mode get key. A null key throws
     * NullPointerException from the string switch.
     */
    public static Object debug_get(String key) {
        Object value = null;
        switch (key) {
            case DEBUG_KEY_MOUSE_MODE_GET:
                //获取鼠标模式
                value = VirtualEntityManager.getInstance().mouseMode;
                break;
        }
        return value;
    }
    /**
     * Only value is used, and it must be a boxed Integer, or the cast throws. Returns false for
     * any unmatched key.
     */
    public static boolean debug_set(String key, Object value, Object arg2, Object arg3, Object arg4) {
        boolean isSuccess = false;
        switch (key) {
            case DEBUG_KEY_MOUSE_MODE_SET: //鼠标模式设置
                VirtualEntityManager.getInstance().setMouseMode((int) value);
                isSuccess = true;
                break;
        }
        return isSuccess;
    }
}
