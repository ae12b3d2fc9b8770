/*
 * Turns Android gamepad, keyboard and USB-driver input into controller, keyboard and mouse
 * messages for the player's input sender, and manages the server vPad each connected device is
 * bound to. Android key and motion events enter through onKeyDown, onKeyUp, the mouse-mode
 * variants and handleMotionEvent, and USB state enters through onControllerState. A
 * ControllerContext is found or created through getControllerContext and resolveController, its
 * button, trigger and stick fields are updated, and sendControllerState merges all contexts on the
 * same vPad before sending. Key maps from DataCenter can intercept keys and stick directions and
 * send keyboard keys instead, and stick-mouse mode drives repeating TimeoutManager timers. The
 * controllers array is the shared state: slot index is the dPadId, each context's controllerNumber
 * is its vPad, and init must run before any event is handled.
 */
package com.draletro.play.binding.input;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.input.InputManager;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.SparseArray;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.protobuf.nano.MessageNano;
import com.draletro.core.LightPlaySdk;
import com.draletro.core.api.InputEntity;
import com.draletro.core.common.log.DebugLog;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.common.timeout.TimeoutKey;
import com.draletro.core.common.timeout.TimeoutListener;
import com.draletro.core.common.timeout.TimeoutManager;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.datacenter.entity.GamePadAllEntity;
import com.draletro.core.datacenter.entity.UserResourceInfo;
import com.draletro.core.datareport.appreport.ReportCode;
import com.draletro.core.datareport.appreport.ReportEventQueue;
import com.draletro.core.gameFlow.GameFlowManager;
import com.draletro.core.helper.APPListenerHelper;
import com.draletro.core.helper.MessageFactory;
import com.draletro.core.network.NetworkManager;
import com.draletro.core.network.api.ApiRequest;
import com.draletro.core.network.api.RequestIdGenerator;
import com.draletro.core.network.NetworkService;
import com.draletro.core.utils.CommonUtils;
import com.draletro.play.api.AccessMode;
import com.draletro.play.api.OnControlVPadCallBack;
import com.draletro.play.api.OnUserResouceInfoCallBack;
import com.draletro.play.api.OnWebAddressCallBack;
import com.draletro.play.binding.input.driver.AbstractController;
import com.draletro.play.binding.input.driver.DeviceOperateListener;
import com.draletro.play.binding.input.driver.UsbDriver;
import com.draletro.play.config.ErrorCode;
import com.draletro.play.deviceInfo.GamePadEntity;
import com.draletro.play.preferences.PlayPreferences;
import com.telderex.micro.tools.AppExecutors;
import com.draletro.play.utils.Vector2;
import com.draletro.player.PlayerManager;
import com.telderex.micro.proto.AllocVPadResponse;
import com.telderex.micro.proto.FreeVPadResponse;
import com.telderex.micro.proto.RecycleVPadResponse;
import com.telderex.micro.proto.Checksummed;
import com.telderex.micro.proto.ResourceSummaryResponse;
import com.telderex.micro.proto.ResponseStatus;
import com.telderex.micro.proto.SendGameResponse;
import com.telderex.micro.proto.UserResource;
import com.telderex.micro.proto.VPadInfo;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Singleton that gets Android input-device add and remove callbacks and USB driver callbacks. Both
 * routes end in onDeviceAttached and onDeviceRemoved, so slot bookkeeping is shared between them.
 */
public class GamepadManager implements InputManager.InputDeviceListener, DeviceOperateListener {

    /**
     * Created lazily by getInstance and set back to null by release. onDeviceRemoved checks it for
     * null and locks on it.
     */
    private static GamepadManager instance;
    /**
     * Direction ordinals currently held down by the configured stick-to-key mapping.
     * diffDirections compares against it and replaces it with the new set; null or empty means
     * nothing is held.
     */
    public ArrayList<Integer> lastDirections;//上次操作的方向
    /**
     * Scroll direction last computed by directionFromAngle. It is passed back in on the next call
     * so that the same direction is not scrolled again.
     */
    private InputManager2.ScrollDirection lastDirection;//上次IOS方向
    /**
     * Set by init; shouldIgnoreDevice uses it to reach the input service.
     */
    private Context context;
    /**
     * One scratch vector reused by fillStickVector. A stick's components must be copied out before
     * the next fillStickVector call overwrites them.
     */
    private final Vector2 stickVector = new Vector2();

    /**
     * Slot index is the dPadId sent to the server, and each context's controllerNumber is its
     * vPad, -1 until assigned. After release sets the array to null, findControllerByDevice,
     * findFreeSlot or indexOfVPad recreate it.
     */
    private ControllerContext[] controllers = new ControllerContext[8];

    // Device ID -> InputDeviceContext
    private final SparseArray<InputDeviceContext> deviceContexts = new SparseArray<>();

    // Device ID  -> UsbControllerContext
    private final SparseArray<UsbControllerContext> usbContexts = new SparseArray<>();

    /**
     * InputDevice cache keyed by device id. onDeviceAttached, hasExternalGamepad and
     * isKeyboardEnabled fill it, and isDeviceIdIgnored reads it.
     */
    private SparseArray<InputDevice> devices = new SparseArray<>();
    /**
     * Context for device id 0, set up by init.
     */
    private final InputDeviceContext keyboardContext = new InputDeviceContext();
    /**
     * Stick deadzone radius, set to 0.07 by init and copied into every new Android and USB
     * context.
     */
    private double defaultDeadzone;
    /**
     * Holds the network callback of the latest request. Each request method replaces it just
     * before sending.
     */
    private NetworkService.ResponseCallback callback;
    /**
     * Hat scroll direction from the previous motion event in InputManager2 mode. A scroll goes out
     * only when the hat moves to a different non-zero direction.
     */
    private InputManager2.ScrollDirection lastDpadDirection;

    /**
     * Private so that getInstance is the only place the manager is created.
     */
    private GamepadManager() {
    }

    /**
     * With multiController the index is the number of occupied slots, so it changes as devices
     * come and go; otherwise it is always 1. preferences must already be set by init.
     */
    private short getPlayerIndex() {
        if (preferences.multiController) {
            return (short) getConnectedDevices();
        }
        return 1;
    }

    /**
     * Ordinal order (right 0, down 1, left 2, up 3) is used as the index into a direction
     * mapping's four output_cmd entries. Reordering the constants changes which key each direction
     * sends.
     */
    public enum Direction {
        /**
         * Right direction.
         */
        right,
        /**
         * Down direction.
         */
        down,
        /**
         * Left direction.
         */
        left,
        /**
         * Up direction.
         */
        up;
    }

    //config 配置
    private GamePadAllEntity.KeyMapBean.MapListBean findDirectionBean() {
        // Returns the first map_list entry with key_type 1 inside a key_map entry of input_type 0.
        // That entry configures the left stick as direction keys. It returns null when there is no
        // config or no such entry, which sends handleAnalogState down the plain stick path.
        GamePadAllEntity gamePadAllEntity = DataCenter.getInstance().getCoreData().getGamePadConfig();
        if (gamePadAllEntity == null) {
            return null;
        }
        List<GamePadAllEntity.KeyMapBean> keyMap = gamePadAllEntity.getKey_map();
        if (keyMap == null) {
            return null;
        }
        for (int i = 0; i < keyMap.size(); i++) {
            GamePadAllEntity.KeyMapBean keyMapBean = keyMap.get(i);
            if (keyMapBean == null || keyMapBean.getInput_type() != 0) {
                continue;
            }
            List<GamePadAllEntity.KeyMapBean.MapListBean> mapList = keyMap.get(i).getMap_list();
            if (mapList == null || mapList.size() <= 0) {
                continue;
            }
            for (int j = 0; j < mapList.size(); j++) {
                if (mapList.get(j).getKey_type() == 1) {//类型为方向键
                    return mapList.get(j);
                }
            }
        }
        return null;
    }

    /**
     * 判断所有手柄空闲状态
     *
     * @return true:是  false:否
     */
    private boolean allControllersIdle() {
        // A missing or empty slot array counts as idle. Otherwise any slot holding a vPad other
        // than -1 makes the result false.
        if (controllers == null || controllers.length == 0) {
            return true;
        }

        for (int i = 0; i < controllers.length; i++) {
            if (controllers[i] != null && controllers[i].controllerNumber != -1) {
                return false;
            }
        }
        return true;
    }

    private void cancelTimers() {
        // Stops the ten repeating stick-mouse and hat-mouse timers by tag. This is called when B
        // leaves gamepad mouse mode, so that no more mouse moves or scroll commands are sent.
        TimeoutManager.getInstance().unregister(tagXAdd());
        TimeoutManager.getInstance().unregister(tagXSub());
        TimeoutManager.getInstance().unregister(tagYAdd());
        TimeoutManager.getInstance().unregister(tagYSub());

        TimeoutManager.getInstance().unregister(tagRYAdd());
        TimeoutManager.getInstance().unregister(tagRYSub());

        TimeoutManager.getInstance().unregister(tagXAdd2());
        TimeoutManager.getInstance().unregister(tagXSub2());
        TimeoutManager.getInstance().unregister(tagYAdd2());
        TimeoutManager.getInstance().unregister(tagYSub2());
    }

    private byte maxByte(byte a, byte b) {
        // Keeps the value with the larger magnitude, and ties go to b. sendControllerState uses
        // this so the strongest input wins, e.g. maxByte(-100, 50) gives -100.
        if (Math.abs(a) > Math.abs(b)) {
            return a;
        } else {
            return b;
        }
    }

    /**
     * The Preferences.
     */
    private PlayPreferences preferences;

    /**
     * Has hatX.
     */
    public boolean hatXPressed;
    /**
     * Has hatX.
     */
    public int hatXKeyCode;
    /**
     * Has hatY.
     */
    public boolean hatYPressed;
    /**
     * Has hatY.
     */
    public int hatYKeyCode;

    /**
     * The Last cmds.
     */
    private List<Integer> lastCmds;

    /**
     * Turns a raw KeyEvent into the keycode the handlers switch on. It returns -1 for a BACK the
     * context ignores, and 0 for an unlisted scan code on isDualShock4 contexts, which callers
     * treat as consume-and-ignore. Otherwise it returns a scan-code remap, a D-pad keycode for
     * hat-less devices, or the event's own keycode after the back, start and select fixups.
     */
    private int mapKeyCode(InputDeviceContext controllerContext, KeyEvent event) {
        if (controllerContext.ignoreBack && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return -1 /*ignored*/;
        } else if (controllerContext.isDualShock4) {
            // Use the scancode to determine the meaning of this button for DS4 gamepads
            switch (event.getScanCode()) {
                // For isDualShock4 contexts every key is decided by scan code alone. A scan code
                // outside this table gives 0 and the event is swallowed.
                case 304:
                    return KeyEvent.KEYCODE_BUTTON_X;
                case 305:
                    return KeyEvent.KEYCODE_BUTTON_A;
                case 306:
                    return KeyEvent.KEYCODE_BUTTON_B;
                case 307:
                    return KeyEvent.KEYCODE_BUTTON_Y;
                case 308:
                    return KeyEvent.KEYCODE_BUTTON_L1;
                case 309:
                    return KeyEvent.KEYCODE_BUTTON_R1;
                case 312:
                    return KeyEvent.KEYCODE_BUTTON_SELECT;
                case 313:
                    return KeyEvent.KEYCODE_BUTTON_START;
                case 314:
                    return KeyEvent.KEYCODE_BUTTON_THUMBL;
                case 315:
                    return KeyEvent.KEYCODE_BUTTON_THUMBR;
                case 316:
                    return KeyEvent.KEYCODE_BUTTON_MODE;
                default:
                    return 0;
            }
        } else if (controllerContext.isServal
                && event.getKeyCode() == KeyEvent.KEYCODE_UNKNOWN) {
            // Only events with an unknown keycode on isServal contexts are looked up here. Other
            // scan codes fall through to the generic handling below.
            switch (event.getScanCode()) {
                case 314:
                    return KeyEvent.KEYCODE_BUTTON_SELECT;
                case 315:
                    return KeyEvent.KEYCODE_BUTTON_START;
                default:
                    // Fall through
            }
        } else if (controllerContext.isXboxBtController) {
            // XBox One BT controller remaps buttons
            switch (event.getScanCode()) {
                // For isXboxBtController contexts the listed scan codes are remapped. Other keys
                // keep their keycode, except MENU, which becomes MODE.
                case 139:
                    return KeyEvent.KEYCODE_BUTTON_MODE;
                case 306:
                    return KeyEvent.KEYCODE_BUTTON_X;
                case 307:
                    return KeyEvent.KEYCODE_BUTTON_Y;
                case 308:
                    return KeyEvent.KEYCODE_BUTTON_L1;
                case 309:
                    return KeyEvent.KEYCODE_BUTTON_R1;
                case 310:
                    return KeyEvent.KEYCODE_BUTTON_SELECT;
                case 311:
                    return KeyEvent.KEYCODE_BUTTON_START;
                case 312:
                    return KeyEvent.KEYCODE_BUTTON_THUMBL;
                case 313:
                    return KeyEvent.KEYCODE_BUTTON_THUMBR;
                default:
                    if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
                        return KeyEvent.KEYCODE_BUTTON_MODE;
                    }
                    break;
            }
        }

        if (controllerContext.hatXAxis != -1 &&
                controllerContext.hatYAxis != -1) {
            // Input device supports the hat axis. That overrides any mapping we may do here
            // to axes or DPAD buttons.
            event.getKeyCode();
        } else if (controllerContext.hatXAxis == -1 &&
                controllerContext.hatYAxis == -1 &&
                event.getKeyCode() == KeyEvent.KEYCODE_UNKNOWN) {
            // The device has neither hat axis, so unknown keys with these scan codes are read as
            // the four D-pad directions.
            switch (event.getScanCode()) {
                case 704:
                    return KeyEvent.KEYCODE_DPAD_LEFT;
                case 705:
                    return KeyEvent.KEYCODE_DPAD_RIGHT;
                case 706:
                    return KeyEvent.KEYCODE_DPAD_UP;
                case 707:
                    return KeyEvent.KEYCODE_DPAD_DOWN;
                default:
                    break;
            }
        }

        // Workarounds for back button quirks
        int keyCode = event.getKeyCode();
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A BACK event with flag bit 0x2 set and some modifier present becomes B. Any other
            // BACK stays BACK and goes on to the remap below.
            boolean isF1 = ((event.getFlags() & 0x2) != 0);

            if (!event.hasNoModifiers() && isF1) {
                keyCode = KeyEvent.KEYCODE_BUTTON_B;
            }
        }

        // Handle BACK/START and mode button quirks.
        if (keyCode == KeyEvent.KEYCODE_BUTTON_START || keyCode == KeyEvent.KEYCODE_MENU) {
            // The device has a real start button, so back is not start
            controllerContext.backIsStart = false;
        } else if (keyCode == KeyEvent.KEYCODE_BUTTON_SELECT) {
            // The device has a real select button, so mode is not select
            controllerContext.modeIsSelect = false;
        } else {
            // Remap back buttons if needed
            if (controllerContext.backIsStart && keyCode == KeyEvent.KEYCODE_BACK) {
                return KeyEvent.KEYCODE_BUTTON_START;
            }
            if (controllerContext.modeIsSelect && keyCode == KeyEvent.KEYCODE_BUTTON_MODE) {
                return KeyEvent.KEYCODE_BUTTON_SELECT;
            }
        }

        // Example: with backIsStart set and no real START seen yet, a BACK press returns START.
        // After the first START or MENU press, backIsStart is cleared for good and BACK stays
        // BACK.
        return keyCode;
    }

    /**
     * Gets controller context.
     *
     * @param event the event
     * @return the controller context
     */
    private synchronized ControllerContext getControllerContext(InputEvent event) {

        // While the game flow blocks input, every event gets a null context. onKeyDown and onKeyUp
        // then report the key as unhandled, and handleMotionEvent still consumes the event.
        if (GameFlowManager.getInstance().isInputBlocked()) {
            return null;
        }

        // Device id 0 goes to the keyboard context that init prepares. Events without a device are
        // dropped, and all others go to resolveController, which may create and register a
        // context. The method is synchronized, so that resolution is serialized across threads.
        if (event.getDeviceId() == 0) {
            return keyboardContext;
        } else if (event.getDevice() == null) {
            return null;
        } else {
            return resolveController(event, null);
        }
    }


    /**
     * 使用vPadId查找手柄
     */
    private ControllerContext findControllerByIndex(short index) {
        // Linear search by vPad (controllerNumber), not by device id. It returns the first
        // matching slot or null; rumble uses it.
        for (int i = 0; i < controllers.length; i++) {
            if (controllers[i] != null && controllers[i].controllerNumber == index) {
                return controllers[i];
            }
        }

        return null;
    }

    /**
     * Builds the report text for a newly seen Android device: name, source bits, keyboard type
     * name and whether it has a vibrator, serialized with Gson. If serialization fails or yields
     * null, an empty string is returned so the report is still sent.
     */
    private String deviceInfoJson(InputDevice device) {
        String deviceInfo = "";
        GamePadEntity gamePadEntity = new GamePadEntity();
        gamePadEntity.setName(device.getName());
        gamePadEntity.setSource(device.getSources());
        gamePadEntity.setKeyboardType(deviceTypeName(device.getKeyboardType()));
        gamePadEntity.setVibrator(device.getVibrator().hasVibrator());
        try {
            Gson gson = new Gson();
            String json = gson.toJson(gamePadEntity, new TypeToken<GamePadEntity>() {
            }.getType());
            if (json == null) {
                VIULogger.water(6, TAG, "DeviceInfo null");
            } else {
                deviceInfo = json;
            }
        } catch (Exception e) {
            VIULogger.water(6, TAG, "deviceInfo to json failed " + e.toString());
        }
        return deviceInfo;
    }

    private short maxShort(short a, short b) {
        if (Math.abs(a) > Math.abs(b)) {
            return a;
        } else {
            return b;
        }
    }

    /**
     * Button bits gathered by applyOutputCmd for a parallel output. applyOutputs zeroes it before
     * each parallel command, and a release zeroes it again.
     */
    private short outputFlags;

    /**
     * 键值key应用
     *
     * @param press
     */
    private void applyOutputCmd(GamePadAllEntity.KeyMapNewBean.MapListBean.OutputBean.OutputCmdBean outputCmd, boolean press) {
        // Each cmd value is ORed into the flags, so a list such as [0x1000, 0x4000] sets both bits
        // in one controller packet. A press sends those flags on the current vPad with player
        // index 0 and neutral sticks. A release sends an all-zero packet rather than clearing only
        // these bits.
        List<Integer> keycmdList = outputCmd.getCmd();
        short outputFlag = outputFlags;

        for (int c = 0; c < keycmdList.size(); c++) {
            outputFlag |= keycmdList.get(c);
        }
        outputFlags = outputFlag;

        if (press) {
            PlayerManager.InputSender sender = PlayerManager.getInstance().getInputSender();
            sender.sendControllerInput((short) 0, (short) DataCenter.getInstance().getCoreData().currentVPadId,
                    outputFlags, (byte) 0, (byte) 0, (short) 0, (short) 0, (short) 0, (short) 0);

        } else {
            outputFlags = 0;
            PlayerManager.InputSender sender = PlayerManager.getInstance().getInputSender();
            sender.sendControllerInput((short) 0, (short) DataCenter.getInstance().getCoreData().currentVPadId,
                    (short) 0, (byte) 0, (byte) 0, (short) 0, (short) 0, (short) 0, (short) 0);

        }
    }


    /**
     * 串行触发
     *
     * @param outputCmd
     * @param press
     * @param isRandom
     */
    private void applyOutputCmdSequence(GamePadAllEntity.KeyMapNewBean.MapListBean.OutputBean.OutputCmdBean outputCmd, boolean press, boolean isRandom) {
        // Sends each cmd as a keyboard key, with 3 on press and 4 on release as elsewhere in this
        // class. In random mode the press stores its list in lastCmds and the release reuses it.
        // The release picks its own random index in applyOutputs and would otherwise release a
        // different list.
        List<Integer> keycmdList = outputCmd.getCmd();

        if (isRandom) {
            if (press) {
                lastCmds = keycmdList;
            } else {
                keycmdList = lastCmds;
            }
        }
        // If a random release comes with no earlier random press, lastCmds is null and nothing is
        // sent.
        if (keycmdList != null) {
            for (int c = 0; c < keycmdList.size(); c++) {
                int temp = (int) keycmdList.get(c);
                if (press) {
                    PlayerManager.getInstance().getInputSender().sendKeyboardInput((short) temp, (byte) 3, (byte) 0);
                } else {
                    PlayerManager.getInstance().getInputSender().sendKeyboardInput((short) temp, (byte) 4, (byte) 0);
                }
            }
        }
    }

    /**
     * 键值映射
     *
     * @param now
     * @param press
     */
    private void applyOutputs(GamePadAllEntity.KeyMapNewBean.MapListBean now, boolean press) {

        // Walks every output of one mapping entry. rspType 0 fires all of its commands, and any
        // other value fires one command chosen with a fresh Random. Output type 1 sends the list
        // as keyboard keys and type 2 as combined controller bits; other types are skipped.
        List<GamePadAllEntity.KeyMapNewBean.MapListBean.OutputBean> outputBeans = now.getOutput();

        for (int o = 0; o < outputBeans.size(); o++) {
            GamePadAllEntity.KeyMapNewBean.MapListBean.OutputBean outputBean = outputBeans.get(o);
            int orderType = outputBean.getRspType();
            List<GamePadAllEntity.KeyMapNewBean.MapListBean.OutputBean.OutputCmdBean> outputCmdBeanList = outputBean.getOutput_cmd();
            if (orderType == 0) {//同一时间触发
                for (int i = 0; i < outputCmdBeanList.size(); i++) {
                    GamePadAllEntity.KeyMapNewBean.MapListBean.OutputBean.OutputCmdBean outputCmd = outputCmdBeanList.get(i);
                    if (outputCmd.getOutput_type() == 1/*串行*/) {
                        applyOutputCmdSequence(outputCmd, press, false);
                    } else if (outputCmd.getOutput_type() == 2/*并行*/) {
                        outputFlags = 0;
                        applyOutputCmd(outputCmd, press);
                    }
                }
            } else {//随机触发一个
                // output_cmd must not be empty here, because Random.nextInt rejects a bound of 0.
                int index = new Random().nextInt(outputCmdBeanList.size());
                GamePadAllEntity.KeyMapNewBean.MapListBean.OutputBean.OutputCmdBean outputCmd = outputCmdBeanList.get(index);
                if (outputCmd.getOutput_type() == 1/*串行*/) {
                    applyOutputCmdSequence(outputCmd, press, true);
                } else if (outputCmd.getOutput_type() == 2/*并行*/) {
                    outputFlags = 0;
                    applyOutputCmd(outputCmd, press);
                }
            }
        }
    }

    //合并同一vPad的所有手柄状态后发送
    private void sendControllerState(ControllerContext controllerContext) {
        // Merges every slot whose controllerNumber equals this context's vPad. Button bits are
        // ORed, and each trigger and stick axis keeps the value with the largest magnitude, so
        // devices sharing a vPad act as one pad. Example: slot A at leftStickX 12000 and slot B at
        // -20000 send -20000.
        short buttonFlags = 0;

        byte leftTrigger = 0;
        byte rightTrigger = 0;

        short leftStickX = 0;
        short leftStickY = 0;
        short rightStickX = 0;
        short rightStickY = 0;

        short vPadId = controllerContext.controllerNumber;
        for (int i = 0; i < controllers.length; i++) {
            if (controllers[i] != null && controllers[i].controllerNumber == vPadId) {
                buttonFlags |= controllers[i].buttonFlags;
                leftTrigger = maxByte(leftTrigger, controllers[i].leftTrigger);
                rightTrigger = maxByte(rightTrigger, controllers[i].rightTrigger);
                leftStickX = maxShort(leftStickX, controllers[i].leftStickX);
                leftStickY = maxShort(leftStickY, controllers[i].leftStickY);
                rightStickX = maxShort(rightStickX, controllers[i].rightStickX);
                rightStickY = maxShort(rightStickY, controllers[i].rightStickY);
            }
        }
        // init fixes the keyboard context at vPad 0, so its state is merged only when the target
        // vPad is 0.
        if (keyboardContext.controllerNumber == vPadId) {
            // If there's a keyboard and mouse here, OR their inputs in too
            buttonFlags |= keyboardContext.buttonFlags;
            leftTrigger = maxByte(leftTrigger, keyboardContext.leftTrigger);
            rightTrigger = maxByte(rightTrigger, keyboardContext.rightTrigger);
            leftStickX = maxShort(leftStickX, keyboardContext.leftStickX);
            leftStickY = maxShort(leftStickY, keyboardContext.leftStickY);
            rightStickX = maxShort(rightStickX, keyboardContext.rightStickX);
            rightStickY = maxShort(rightStickY, keyboardContext.rightStickY);
        }

        PlayerManager.InputSender sender;

        // In mouse emulation, button changes become mouse buttons and wheel steps, and the
        // controller packet is sent with everything zeroed.
        if (controllerContext.mouseEmulation) {
            // Check buttons changed in this iteration
            int changedButtons = controllerContext.lastButtonFlags ^ buttonFlags;

            // A 为鼠标左键, B 为鼠标右键
            boolean leftButton = ((buttonFlags & 0x1000) != 0);
            boolean rightButton = ((buttonFlags & 0x2000) != 0);

            controllerContext.lastButtonFlags = buttonFlags;

            if ((changedButtons & 0x1000) != 0) {
                // The 0x1000 bit uses value 1 and the 0x2000 bit uses value 3. sendTrigger is
                // called on the press edge and sendKeyState on the release edge.
                PlayerManager.InputSender sender_btn = PlayerManager.getInstance().getInputSender();
                if (leftButton) {
                    sender_btn.sendTrigger((byte) 1);
                } else {
                    sender_btn.sendKeyState((byte) 1);
                }
            }

            if ((changedButtons & 0x2000) != 0) {
                if (rightButton) {
                    PlayerManager.getInstance().getInputSender().sendTrigger((byte) 3);
                } else {
                    PlayerManager.getInstance().getInputSender().sendKeyState((byte) 3);
                }
            }

            // 方向上/下作为滚轮
            if ((changedButtons & 0x01) != 0 && (buttonFlags & 0x01) != 0) {
                // Only a new press of the 0x01 or 0x02 bit sends one command, +1 or -1. Holding or
                // releasing the bit sends nothing.
                PlayerManager.getInstance().getInputSender().sendCommand((byte) 1);
            }

            if ((changedButtons & 0x02) != 0 && (buttonFlags & 0x02) != 0) {
                PlayerManager.getInstance().getInputSender().sendCommand((byte) -1);
            }

            sender = PlayerManager.getInstance().getInputSender();
            // A zeroed controller packet still goes out on this vPad, so the remote pad sees no
            // buttons or axes while the buttons drive the mouse.
            sender.sendControllerInput(getPlayerIndex(), vPadId, (short) 0, (byte) 0, (byte) 0, (short) 0, (short) 0, (short) 0, (short) 0);

        } else {
            sender = PlayerManager.getInstance().getInputSender();
            // The player index comes from getPlayerIndex, so with multiController it is the number
            // of occupied slots at send time.
            sender.sendControllerInput(getPlayerIndex(), vPadId, buttonFlags, leftTrigger, rightTrigger, leftStickX, leftStickY, rightStickX, rightStickY);
        }
    }

    /**
     * @param controllerContext
     * @param ls_v
     * @param ls_h
     * @param rs_v
     * @param rs_h
     * @param lt
     * @param rt
     * @param hatX
     * @param hatY
     */
    private void handleAnalogState(InputDeviceContext controllerContext, float ls_v, float ls_h, float rs_v, float rs_h,
                                   float lt, float rt, float hatX, float hatY) {

        // Picks one of three left-stick paths. When InputManager2 is enabled, the stick angle
        // becomes scroll directions. Otherwise a configured direction mapping turns it into
        // keyboard keys, and without one both sticks become controller axes, plus stick-mouse
        // timers when enabled. Triggers and hat follow on every path, and sendControllerState runs
        // at the end, except on the malformed-config return.
        boolean useDirection = InputManager2.getInstance().isEnabled();
        if (useDirection) {//ios
            if (Math.abs(ls_v) < 0.1 && Math.abs(ls_h) < 0.1) {//过滤手抖操作
                ls_v = 0;
                ls_h = 0;
            }
            // stickAngle returns 0 when either component is exactly 0. After the 0.1 filter a
            // centered stick therefore gives angle 0, and directionFromAngle turns that into no
            // scroll.
            float angle = stickAngle(ls_v, ls_h);
            // directionFromAngle returns null for no direction or an unchanged one, so holding the
            // stick scrolls once per change.
            InputManager2.ScrollDirection direction = directionFromAngle(angle, lastDirection);
            if (direction != null) {
                InputManager2.getInstance().scroll(direction);
            }
        } else {//普通
            GamePadAllEntity.KeyMapBean.MapListBean mapListBean = findDirectionBean();
            if (mapListBean != null) {//摇杆方向配置
                List<GamePadAllEntity.KeyMapBean.MapListBean.OutputCmdBean> outputCmdBeanList = mapListBean.getOutput_cmd();
                // The mapping needs exactly four output_cmd entries, indexed by Direction ordinal.
                // With any other count the event sends nothing at all, including triggers and hat.
                if (outputCmdBeanList == null || outputCmdBeanList.size() != 4) {
                    VIULogger.water(6, TAG, "config error , need four direction data");
                    return;
                }
                if (Math.abs(ls_v) < 0.1 && Math.abs(ls_h) < 0.1) {//过滤手抖操作
                    ls_v = 0;
                    ls_h = 0;
                }

                float angle = stickAngle(ls_v, ls_h);
                // directionCodes gives null for angle 0, which diffDirections treats as every held
                // direction being released.
                ArrayList<Integer> currentDirectionCodes = directionCodes(angle, mapListBean.getDirection_type());
                //和上次操作比较
                ArrayList<DirectionMap> needUpdateDirections = diffDirections(lastDirections, currentDirectionCodes);
                boolean haveUpdateDirection = true;

                // Null from diffDirections means the direction set is unchanged. An empty list
                // means nothing was held before and nothing is held now.
                if (needUpdateDirections == null || needUpdateDirections.size() == 0) {
                    haveUpdateDirection = false;
                }

                // Each side of the comparison has at most two directions, so a valid diff has at
                // most four entries. A longer result is logged and ignored.
                if (needUpdateDirections != null && needUpdateDirections.size() > 4) {
                    VIULogger.water(6, TAG, "calculate error");
                    haveUpdateDirection = false;
                }

                if (haveUpdateDirection) {
                    for (int i = 0; i < needUpdateDirections.size(); i++) {
                        DirectionMap directionMap = needUpdateDirections.get(i);
                        // directionMap.index is a Direction ordinal, so it selects output_cmd 0 to
                        // 3 as right, down, left and up.
                        GamePadAllEntity.KeyMapBean.MapListBean.OutputCmdBean outputCmdBean = mapListBean.getOutput_cmd().get(directionMap.index);
                        List<Integer> keycmdList = outputCmdBean.getCmd();
                        // Only the first cmd of each direction entry is sent, with 3 for a press
                        // and 4 for a release.
                        for (int c = 0; c < 1; c++) {
                            int temp = (int) keycmdList.get(c);
                            boolean isDown = directionMap.isDown;
                            if (isDown) {
                                PlayerManager.getInstance().getInputSender().sendKeyboardInput((short) temp, (byte) 3, (byte) 0);
                            } else {
                                PlayerManager.getInstance().getInputSender().sendKeyboardInput((short) temp, (byte) 4, (byte) 0);
                            }
                        }
                    }
                }
            } else {
                // 左摇杆
                if (controllerContext.leftStickXAxis != -1 &&
                        controllerContext.leftStickYAxis != -1) {

                    // Axes are scaled asymmetrically: positive values by 0x7FFF and negative
                    // values by 0x8000, so full deflection reaches 32767 or -32768. Y is negated
                    // before scaling. Example: x 0.5 gives 16383, and y 0.5 gives -16384.
                    Vector2 leftStickVector = fillStickVector(ls_v, ls_h);
                    clampVector(leftStickVector, controllerContext.leftStickDeadzoneRadius);
                    controllerContext.leftStickX = (short) ((leftStickVector.getX() > 0) ? (leftStickVector.getX() * 0x7FFF) : (leftStickVector.getX() * 0x8000));
                    controllerContext.leftStickY = (short) ((-leftStickVector.getY() > 0) ? (-leftStickVector.getY() * 0x7FFF) : (-leftStickVector.getY() * 0x8000));

                    // With stick mouse on, a left-stick axis beyond 0.3 in either direction starts
                    // that side's repeating mouse-move timer. Back inside 0.3, that side's timer
                    // is unregistered. Each event re-registers the timer with the current
                    // deflection.
                    if (DataCenter.getInstance().getAuthSession().stickMouseEnabled) {
                        if (leftStickVector.getX() > 0.3f) {//正向
                            pressRightStickX(leftStickVector.getX());
                        } else {
                            TimeoutManager.getInstance().unregister(tagXAdd());
                        }

                        if (leftStickVector.getX() < -0.3f) {//负向
                            pressLeftStickX(leftStickVector.getX());
                        } else {
                            TimeoutManager.getInstance().unregister(tagXSub());
                        }

                        if (leftStickVector.getY() > 0.3f) {//正向
                            pressRightStickY(leftStickVector.getY());
                        } else {
                            TimeoutManager.getInstance().unregister(tagYSub());
                        }

                        if (leftStickVector.getY() < -0.3f) {//负向
                            pressLeftStickY(leftStickVector.getY());
                        } else {
                            TimeoutManager.getInstance().unregister(tagYAdd());
                        }
                    }
                }

                // 右摇杆
                if (controllerContext.rightStickXAxis != -1 &&
                        controllerContext.rightStickYAxis != -1) {

                    // Right-stick values are read only after the left-stick values have been
                    // copied into the context, because fillStickVector returns the same shared
                    // vector.
                    Vector2 rightStickVector = fillStickVector(rs_v, rs_h);
                    clampVector(rightStickVector, controllerContext.rightStickDeadzoneRadius);

                    controllerContext.rightStickX = (short) ((rightStickVector.getX() > 0) ? (rightStickVector.getX() * 0x7FFF) : (rightStickVector.getX() * 0x8000));
                    controllerContext.rightStickY = (short) ((-rightStickVector.getY() > 0) ? (-rightStickVector.getY() * 0x7FFF) : (-rightStickVector.getY() * 0x8000));

                    // Right-stick Y beyond 0.3 sends repeating scroll commands: pressRYSub (-1)
                    // for positive Y and pressRYAdd (+1) for negative Y. Right-stick X only feeds
                    // the controller packet.
                    if (DataCenter.getInstance().getAuthSession().stickMouseEnabled) {
                        if (rightStickVector.getY() > 0.3) {//正向
                            pressRYSub();
                        } else {
                            TimeoutManager.getInstance().unregister(tagRYSub());
                        }

                        if (rightStickVector.getY() < -0.3) {//负向
                            pressRYAdd();
                        } else {
                            TimeoutManager.getInstance().unregister(tagRYAdd());
                        }
                    }
                }
            }
        }

        // Triggers are handled only when both trigger axes were found on the device.
        if (controllerContext.leftTriggerAxis != -1 &&
                controllerContext.rightTriggerAxis != -1) {//有L2-R2

            // The used flags latch on the first non-zero reading. Only after that is an
            // idle-negative axis shifted from -1..1 to 0..1, so an axis reporting 0 before it has
            // ever moved is not read as half pressed. Example: raw -0.5 becomes 0.25.
            if (lt != 0.0f) {
                controllerContext.leftTriggerAxisUsed = true;
            }
            if (rt != 0.0f) {
                controllerContext.rightTriggerAxisUsed = true;
            }

            if (controllerContext.triggersIdleNegative) {//触发键空闲值为-1
                if (controllerContext.leftTriggerAxisUsed) {
                    lt = (lt + 1.0f) / 2.0f;
                }
                if (controllerContext.rightTriggerAxisUsed) {
                    rt = (rt + 1.0f) / 2.0f;
                }
            }
            // Values at or below the trigger deadzone become 0. The rest are scaled by 0xFF and
            // cast to byte, so a full press is stored as the bit pattern 0xFF.
            if (lt <= controllerContext.triggerDeadzoneRadius) {
                lt = 0;
            }
            if (rt <= controllerContext.triggerDeadzoneRadius) {
                rt = 0;
            }
            controllerContext.leftTrigger = (byte) (lt * 0xFF);
            controllerContext.rightTrigger = (byte) (rt * 0xFF);
        }

        // In InputManager2 mode the hat only scrolls. Negative X or Y gives top, positive X or Y
        // gives down (checked last, so it wins), and a scroll goes out once per change of
        // direction.
        if (controllerContext.hatXAxis != -1 &&
                controllerContext.hatYAxis != -1) {
            if (InputManager2.getInstance().isEnabled()) {
                int x = stickToDirectionCode(hatX);
                int y = triggerToCode(hatY);
                InputManager2.ScrollDirection direction = InputManager2.ScrollDirection.zero;
                if (x == 403 || y == 404) {
                    direction = InputManager2.ScrollDirection.top;
                }
                if (x == 401 || y == 402) {
                    direction = InputManager2.ScrollDirection.down;
                }
                if (direction != InputManager2.ScrollDirection.zero) {
                    if (direction != lastDpadDirection) {
                        InputManager2.getInstance().scroll(direction);
                    }
                }
                lastDpadDirection = direction;
            } else {
                // Otherwise the hat codes are first offered to the key_map config through
                // applyDirectionMapping. A mapped press is remembered in hatXPressed/hatXKeyCode
                // (and the Y pair), so the matching release can be sent when the hat returns to
                // center.
                int x = stickToDirectionCode(hatX);
                int y = triggerToCode(hatY);

                boolean isChange = false;
                boolean isXPress = false;
                boolean isYPress = false;

                if (x != 0) {
                    isXPress = applyDirectionMapping(x, true);
                }

                if (y != 0) {
                    isYPress = applyDirectionMapping(y, true);
                }

                //手指松开值
                if (hatXPressed && x == 0) {
                    applyDirectionMapping(hatXKeyCode, false);
                    hatXPressed = false;
                    isChange = true;
                }
                if (hatYPressed && y == 0) {
                    applyDirectionMapping(hatYKeyCode, false);
                    hatYPressed = false;
                    isChange = true;
                }
                //手指按下值
                if (isXPress) {
                    hatXPressed = true;
                    hatXKeyCode = x;
                    isChange = true;
                }
                if (isYPress) {
                    hatYPressed = true;
                    hatYKeyCode = y;
                    isChange = true;
                }
                //默认值
                if (!isChange) {
                    // X: 左 0x04, 右 0x08
                    controllerContext.buttonFlags &= ~(0x04 | 0x08);
                    // When no mapping pressed or released anything, the hat sets the D-pad bits
                    // directly, using ±0.5 thresholds. With stick mouse on, it also runs a fixed
                    // 5-unit mouse-move timer per direction, stopped when the axis centers.
                    if (hatX < -0.5) {
                        controllerContext.buttonFlags |= 0x04;
                        if (DataCenter.getInstance().getAuthSession().stickMouseEnabled) {
                            pressXSub2();
                        }
                    } else if (hatX > 0.5) {
                        controllerContext.buttonFlags |= 0x08;
                        if (DataCenter.getInstance().getAuthSession().stickMouseEnabled) {
                            pressXAdd2();
                        }
                    } else {
                        if (DataCenter.getInstance().getAuthSession().stickMouseEnabled) {
                            TimeoutManager.getInstance().unregister(tagXSub2());
                            TimeoutManager.getInstance().unregister(tagXAdd2());
                        }
                    }

                    // Y: 上 0x01, 下 0x02
                    controllerContext.buttonFlags &= ~(0x01 | 0x02);
                    if (hatY < -0.5) {
                        controllerContext.buttonFlags |= 0x01;
                        if (DataCenter.getInstance().getAuthSession().stickMouseEnabled) {
                            pressYAdd();
                        }

                    } else if (hatY > 0.5) {
                        controllerContext.buttonFlags |= 0x02;
                        if (DataCenter.getInstance().getAuthSession().stickMouseEnabled) {
                            pressYSub();
                        }
                    } else {
                        if (DataCenter.getInstance().getAuthSession().stickMouseEnabled) {
                            TimeoutManager.getInstance().unregister(tagYSub2());
                            TimeoutManager.getInstance().unregister(tagYAdd2());
                        }

                    }
                }
            }
        }

        // Reached for every motion event except the malformed-config return, so a packet goes out
        // even when nothing changed.
        sendControllerState(controllerContext);
    }

    /**
     * Radial deadzone: the vector is zeroed only when getMagnitude is within the radius. Values
     * outside it pass through unscaled.
     */
    private void clampVector(Vector2 vector, float is_deadzone) {
        if (vector.getMagnitude() <= is_deadzone) {
            vector.set(0, 0);
        }
    }

    /**
     * Speed grows linearly past the 0.3 threshold: amount = (v - 0.3) * 30 + 5, truncated to int.
     * So 0.3 moves 5 units per tick and 1.0 moves 26. The timer is registered under tagXAdd on
     * TimeoutKey.REPEAT_INTERVAL with repeat count -1 and runs until that tag is unregistered.
     */
    public void pressRightStickX(final float axis_value) {
        final int amount = (int) ((axis_value - 0.3f) * 10.0f * 3.0f + 5.0f);
        TimeoutManager.getInstance().register(tagXAdd(), TimeoutKey.REPEAT_INTERVAL, -1, new TimeoutListener() {
            @Override
            public void onTimeout(String tag, long delay) {
                PlayerManager.InputSender sender_btn = PlayerManager.getInstance().getInputSender();
                sender_btn.sendMouseMove((short) amount, (short) 0);
            }
        });
    }

    /**
     * Mirror of pressRightStickX: amount = (-0.3 - v) * 30 + 5, and the move is sent negated, so v
     * = -1.0 moves -26 per tick under tagXSub.
     */
    public void pressLeftStickX(final float axis_value) {
        final int amount = (int) ((-0.3f - axis_value) * 10.0f * 3.0f + 5.0f);
        TimeoutManager.getInstance().register(tagXSub(), TimeoutKey.REPEAT_INTERVAL, -1, new TimeoutListener() {
            @Override
            public void onTimeout(String tag, long delay) {
                PlayerManager.InputSender sender_btn = PlayerManager.getInstance().getInputSender();
                sender_btn.sendMouseMove((short) (-amount), (short) 0);
            }
        });
    }

    /**
     * Same formula for a negative Y deflection; it sends a negative Y move under tagYAdd.
     */
    public void pressLeftStickY(final float axis_value) {
        final int amount = (int) ((-0.3f - axis_value) * 10.0f * 3.0f + 5.0f);
        TimeoutManager.getInstance().register(tagYAdd(), TimeoutKey.REPEAT_INTERVAL, -1, new TimeoutListener() {
            @Override
            public void onTimeout(String tag, long delay) {
                PlayerManager.InputSender sender_btn = PlayerManager.getInstance().getInputSender();
                sender_btn.sendMouseMove((short) 0, (short) (-amount));
            }
        });
    }

    /**
     * Positive Y deflection: it sends a positive Y move of (v - 0.3) * 30 + 5 under tagYSub.
     */
    public void pressRightStickY(final float axis_value) {
        final int amount = (int) ((axis_value - 0.3f) * 10.0f * 3.0f + 5.0f);
        TimeoutManager.getInstance().register(tagYSub(), TimeoutKey.REPEAT_INTERVAL, -1, new TimeoutListener() {
            @Override
            public void onTimeout(String tag, long delay) {
                PlayerManager.InputSender sender_btn = PlayerManager.getInstance().getInputSender();
                sender_btn.sendMouseMove((short) 0, (short) amount);
            }
        });
    }

    /**
     * Repeating scroll command +1 under tagRYAdd, started while the right stick's Y is below -0.3.
     */
    public void pressRYAdd() {
        TimeoutManager.getInstance().register(tagRYAdd(), TimeoutKey.REPEAT_INTERVAL, -1, new TimeoutListener() {
            @Override
            public void onTimeout(String tag, long delay) {
                PlayerManager.InputSender sender_btn = PlayerManager.getInstance().getInputSender();
                sender_btn.sendCommand((byte) 1);
            }
        });
    }

    /**
     * Repeating scroll command -1 under tagRYSub, started while the right stick's Y is above 0.3.
     */
    public void pressRYSub() {
        TimeoutManager.getInstance().register(tagRYSub(), TimeoutKey.REPEAT_INTERVAL, -1, new TimeoutListener() {
            @Override
            public void onTimeout(String tag, long delay) {
                PlayerManager.InputSender sender_btn = PlayerManager.getInstance().getInputSender();
                sender_btn.sendCommand((byte) -1);
            }
        });
    }


    /**
     * Fixed-speed hat timer: +5 X per tick under tagXAdd2, independent of how far the hat is
     * pushed.
     */
    public void pressXAdd2() {
        TimeoutManager.getInstance().register(tagXAdd2(), TimeoutKey.REPEAT_INTERVAL, -1, new TimeoutListener() {
            @Override
            public void onTimeout(String tag, long delay) {
                PlayerManager.InputSender sender_btn = PlayerManager.getInstance().getInputSender();
                sender_btn.sendMouseMove((short) 5, (short) 0);
            }
        });
    }

    /**
     * Fixed-speed hat timer: -5 X per tick under tagXSub2.
     */
    public void pressXSub2() {
        TimeoutManager.getInstance().register(tagXSub2(), TimeoutKey.REPEAT_INTERVAL, -1, new TimeoutListener() {
            @Override
            public void onTimeout(String tag, long delay) {
                PlayerManager.InputSender sender_btn = PlayerManager.getInstance().getInputSender();
                sender_btn.sendMouseMove((short) (-5), (short) 0);
            }
        });
    }

    /**
     * Fixed-speed hat timer: -5 Y per tick under tagYAdd2, started by a negative hat Y.
     */
    public void pressYAdd() {
        TimeoutManager.getInstance().register(tagYAdd2(), TimeoutKey.REPEAT_INTERVAL, -1, new TimeoutListener() {
            @Override
            public void onTimeout(String tag, long delay) {
                PlayerManager.InputSender sender_btn = PlayerManager.getInstance().getInputSender();
                sender_btn.sendMouseMove((short) 0, (short) (-5));
            }
        });
    }

    /**
     * Fixed-speed hat timer: +5 Y per tick under tagYSub2, started by a positive hat Y.
     */
    public void pressYSub() {
        TimeoutManager.getInstance().register(tagYSub2(), TimeoutKey.REPEAT_INTERVAL, -1, new TimeoutListener() {
            @Override
            public void onTimeout(String tag, long delay) {
                PlayerManager.InputSender sender_btn = PlayerManager.getInstance().getInputSender();
                sender_btn.sendMouseMove((short) 0, (short) 5);
            }
        });
    }

    /**
     * Prefers the joystick source's range and falls back to the gamepad source. Null means neither
     * source reports the axis, and the capability probes treat that as absent.
     */
    public InputDevice.MotionRange getMotionRange(InputDevice inputDevice, int axis) {
        InputDevice.MotionRange range = inputDevice.getMotionRange(axis, InputDevice.SOURCE_JOYSTICK);
        if (range == null) {
            range = inputDevice.getMotionRange(axis, InputDevice.SOURCE_GAMEPAD);
        }
        return range;
    }

    /**
     * 摇杆角度转换为滚动方向
     *
     * @param angle the angle
     * @param last  the last
     * @return 方向未变化时返回null
     */
    public InputManager2.ScrollDirection directionFromAngle(float angle, InputManager2.ScrollDirection last) {

        // Angles in (0, 135] or [-45, 0) give down, and (135, 180] or [-180, -45) give top;
        // exactly 0 gives no direction. Example: 90 gives down and -90 gives top. lastDirection is
        // updated even when null is returned.
        InputManager2.ScrollDirection direction = InputManager2.ScrollDirection.zero;
        if (angle != 0) {
            if (angle <= 135 && angle > 0 || angle < 0 && angle >= -45) {
                direction = InputManager2.ScrollDirection.down;
            } else if (angle >= 135 && angle <= 180 || angle >= -180 && angle <= -45) {
                direction = InputManager2.ScrollDirection.top;
            }
        }
        lastDirection = direction;
        return direction != InputManager2.ScrollDirection.zero && direction != last ? direction : null;
    }

    /**
     * atan2(y, x) converted to degrees with 180/π, in the range -180 to 180. It returns 0 when
     * either input is exactly 0, so input lying exactly on an axis counts as no direction.
     * Example: (1, 1) gives 45.
     */
    public float stickAngle(float x, float y) {
        if (x != 0.0f && y != 0.0f) {
            return (float) (Math.atan2(y, x) * 57.29577951308232);
        }
        return 0.0f;
    }

    /**
     * Applies ±0.5 thresholds to the hat X value. The codes returned are the ones the hat branch
     * compares, and applyDirectionMapping matches them against input_cmd.
     */
    private int stickToDirectionCode(float value) {
        if (value < -0.5) {
            return 403;
        }
        if (value > 0.5) {
            return 401;
        }
        return 0;
    }

    /**
     * Same thresholds for hat Y, with its own codes, so the config can map the two hat axes
     * separately.
     */
    private int triggerToCode(float value) {
        if (value < -0.5) {
            return 404;
        }
        if (value > 0.5) {
            return 402;
        }
        return 0;
    }

    @Override
    public void onUsbDeviceAttached(UsbDriver device) {
        // Waits 500 ms on a Handler bound to the calling thread's looper. It then reports the
        // connection and registers the driver through resolveController with a null event.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onDeviceAttached(0, true);
                resolveController(null, device);
            }
        }, 500L);
    }

    @Override
    public void onUsbDeviceRemoved(UsbDriver device) {
        // USB removal uses the same slot-release path as Android devices, with the disconnect
        // report forced.
        onDeviceRemoved(device.getDeviceId(), true);
    }

    /**
     * Matches on the device id stored in each context, not on the vPad. It recreates the array if
     * release cleared it.
     */
    public ControllerContext findControllerByDevice(int mDeviceId) {
        if (controllers == null) {
            controllers = new ControllerContext[8];
        }
        for (int i = 0; i < controllers.length; i++) {
            if (controllers[i] != null && controllers[i].id == mDeviceId) {
                return controllers[i];
            }
        }
        return null;

    }

    /**
     * Resolve controller controller context.
     *
     * @param event  the event
     * @param device the driver
     * @return the controller context
     */
    public ControllerContext resolveController(InputEvent event, UsbDriver device) {

        // Multi-control path. A known context that has a vPad is returned at once. A new device is
        // refused when maxGamePadCount is non-zero and that many slots are filled; otherwise it
        // gets a context, is reported, and is either parked or allocated. A known device without a
        // vPad triggers a new request, and its events return null until the reply arrives.
        if (DataCenter.getInstance().getAuthSession().isMultiControl()) {
            // USB attaches pass a driver and a null event, and Android events pass the reverse, so
            // the id comes from whichever one is given.
            ControllerContext controllerContext = findControllerByDevice(device == null ? event.getDeviceId() : device.getDeviceId());
            if (controllerContext != null && controllerContext.controllerNumber != -1) {
                return controllerContext;
            }
            if (controllerContext == null) {
                // getConnectedDevices counts occupied slots. With a limit of 2 and two filled
                // slots, a third device is refused with status 2051.
                if (DataCenter.getInstance().getCoreData().getMaxGamePadCount() != 0
                        && DataCenter.getInstance().getCoreData().getMaxGamePadCount() <= getConnectedDevices()) {
                    APPListenerHelper.getInstance().dispatchOnPlayStatusListener(2051, 0, 0, 0, "该游戏最多支持" + DataCenter.getInstance().getCoreData().getMaxGamePadCount() + "个手柄");
                    return null;
                }

                if (device != null) {
                    controllerContext = createUsbContext(device);
                } else {
                    controllerContext = createControllerContext(event.getDevice(), event.getDeviceId());
                }

                // Android devices without X/Y joystick axes are not registered. USB contexts never
                // set hasJoystickAxes, but they are kept.
                if (!controllerContext.hasJoystickAxes && device == null) {
                    return null;
                }
                String reportInfo;
                if (device == null) {
                    reportInfo = deviceInfoJson(event.getDevice());
                } else {
                    reportInfo = usbDeviceInfo(device);
                }
                ReportEventQueue.getInstance().report(ReportCode.CODE_GAMEPAD_INFO_REPORT, reportInfo);
                VIULogger.water(9, TAG, "add device :" + reportInfo);
                // In play mode 2 the context takes a free slot with vPad 0 and no server request.
                // allocateController also returns at once in that mode.
                if (DataCenter.getInstance().getAuthSession().getPlayMode() == 2) {
                    int dPadId = findFreeSlot();
                    controllerContext.controllerNumber = 0;
                    controllers[dPadId] = controllerContext;
                } else {
                    allocateController(controllerContext, null, AccessMode.Local, true, false);
                }

                return controllerContext;
            }
            // The context has no vPad and no request in flight, so a new request asks with vPad
            // value 65535 for this device's slot. The current event is dropped.
            if (controllerContext.controllerNumber == -1 && !controllerContext.allocating) {
                // 申请vpadId
                requestAllocVPad(controllerContext, 65535, indexOfVPad(controllerContext.id), null, AccessMode.Local, false);
                return null;
            }
            if (controllerContext.allocating) {
                //申请动作进行中
                VIULogger.water(4, TAG, "gamePad is allocating");
            }
            return null;
        }

        // 没有控点权限
        if (DataCenter.getInstance().getCoreData().getControlVPadIndex() < 0) {
            VIULogger.water(9, TAG, "no control permission , not to allocate vPad");
            return null;
        }
        // 有控点权限
        ControllerContext controllerContext = findControllerByDevice(device == null ? event.getDeviceId() : device.getDeviceId());
        // Single-control path: a known device is reused as it is, and a new one takes the first
        // free slot without any server request.
        if (controllerContext != null) {
            return controllerContext;
        }

        if (device != null) {
            controllerContext = createUsbContext(device);
        } else {
            controllerContext = createControllerContext(event.getDevice(), event.getDeviceId());
        }

        if (!controllerContext.hasJoystickAxes && device == null) {
            VIULogger.water(9, TAG, "current devices not support joystickAxes" + controllerContext.name);
            return null;
        }
        String reportInfo;
        if (device == null) {
            reportInfo = deviceInfoJson(event.getDevice());
        } else {
            reportInfo = usbDeviceInfo(device);
        }
        ReportEventQueue.getInstance().report(ReportCode.CODE_GAMEPAD_INFO_REPORT, reportInfo);
        int dPadId = findFreeSlot();
        controllers[dPadId] = controllerContext;
        // 分配缓存队列的vpadIndex
        int replacePadIndex;
        // The vPad is taken from the first failed-release entry, which stays in the list, or else
        // from the granted control index.
        ArrayList<VPadInfo> tempList = DataCenter.getInstance().getCoreData().getFailedVPads();
        if (tempList.size() != 0) {
            replacePadIndex = (int) tempList.get(0).vPadId;
        } else {
            replacePadIndex = (int) DataCenter.getInstance().getCoreData().getControlVPadIndex();
        }

        controllerContext.controllerNumber = (short) replacePadIndex;
        return controllerContext;
    }

    /**
     * 摇杆角度转换为方向
     *
     * @param angle
     * @param direction_type 0：上下左右 1：8方向
     * @return
     */
    public ArrayList<Integer> directionCodes(float angle, int direction_type) {
        // Maps an angle to Direction ordinals. Type 0 gives one direction: right near 0, down from
        // 45 to 135, left near ±180, up from -135 to -45. Type 1 uses 45° sectors, and a diagonal
        // gives two ordinals, the neighbour first. Example: 45° in type 1 gives [0, 1], and 90°
        // gives [1]. Angle 0 gives null; angles outside the listed ranges and unknown types give
        // an empty list.
        if (angle == 0) {
            return null;
        }
        ArrayList<Integer> directionCodes = new ArrayList<>();
        Direction currentDirection;
        switch (direction_type) {
            case 0://上下左右
                if ((angle < 45 && angle >= 0) || (angle < 0 && angle >= -44)) {
                    currentDirection = Direction.right;
                } else if (angle >= 45 && angle < 135) {
                    currentDirection = Direction.down;
                } else if ((angle >= 135 && angle <= 180) || (angle >= -180 && angle < -135)) {
                    currentDirection = Direction.left;
                } else if (angle >= -135 && angle <= -45) {
                    currentDirection = Direction.up;
                } else {
                    return directionCodes;
                }
                break;
            case 1://4-8方向
                if ((angle < 22.5f && angle >= 0) || (angle < 0 && angle >= -22.5f)) {//right
                    currentDirection = Direction.right;
                } else if (angle >= 22.5f && angle < 67.5f) {//right-down
                    directionCodes.add(Direction.right.ordinal());
                    currentDirection = Direction.down;
                } else if (angle >= 67.5f && angle < 112.5f) {
                    //down
                    currentDirection = Direction.down;
                } else if (angle >= 112.5f && angle < 157.5f) {
                    //down-left
                    directionCodes.add(Direction.down.ordinal());
                    currentDirection = Direction.left;
                } else if ((angle >= 157.5f && angle <= 180) || (angle >= -180 && angle < -157.5f)) {
                    // left
                    currentDirection = Direction.left;
                } else if (angle >= -157.5f && angle < -112.5f) {
                    // left-up
                    directionCodes.add(Direction.left.ordinal());
                    currentDirection = Direction.up;

                } else if (angle >= -112.5f && angle < -67.5f) {
                    // up
                    currentDirection = Direction.up;
                } else if (angle >= -67.5f && angle < -22.5f) {
                    // up-right
                    directionCodes.add(Direction.up.ordinal());
                    currentDirection = Direction.right;
                } else {
                    return directionCodes;
                }
                break;
            default:
                return directionCodes;
        }
        directionCodes.add(currentDirection.ordinal());
        return directionCodes;
    }

    /**
     * 比较上次和本次方向，上次有本次没有的松开，本次新增的按下
     */
    public ArrayList<DirectionMap> diffDirections(ArrayList<Integer> lastD, ArrayList<Integer> currentD) {
        ArrayList<DirectionMap> directionMapList = new ArrayList<>();
        // No previous directions, so every current direction becomes a press. Example: from rest
        // to 45° in eight-way mode gives presses for 0 and 1.
        if (lastD == null || lastD.size() == 0) {
            if (currentD != null && currentD.size() > 0) {
                for (int i = 0; i < currentD.size(); i++) {
                    DirectionMap directionMap = new DirectionMap();
                    directionMap.index = currentD.get(i);
                    directionMap.isDown = true;
                    directionMapList.add(directionMap);
                }
            }
            lastDirections = currentD;
            return directionMapList;
        }

        // Stick back at rest (null or empty current set): every held direction is released.
        if (currentD == null || currentD.size() == 0) {
            for (int i = 0; i < lastD.size(); i++) {
                DirectionMap directionMap = new DirectionMap();
                directionMap.index = lastD.get(i);
                directionMap.isDown = false;
                directionMapList.add(directionMap);
            }
            lastDirections = currentD;
            return directionMapList;
        }

        if (lastD.equals(currentD)) return null;//方向相同,无需更新

        // Release entries come first and press entries follow. Example: last [0, 1] and current
        // [1] give one release of 0; last [1] and current [1, 2] give one press of 2.
        lastDirections = currentD;
        // Cloned so that removing shared entries leaves currentD intact, since it was just stored
        // as lastDirections.
        ArrayList<Integer> cp = (ArrayList<Integer>) currentD.clone();
        for (int i = 0; i < lastD.size(); i++) {
            Integer last = lastD.get(i);
            if (currentD.contains(last)/*重复的keyCode*/) {
                // lastD is the previous list, which the field no longer references after the
                // assignment above, so trimming it in place only affects this computation.
                lastD.remove(last);
                cp.remove(last);
            }
        }
        for (int i = 0; i < lastD.size(); i++) {
            DirectionMap directionMap = new DirectionMap();
            directionMap.index = lastD.get(i);
            directionMap.isDown = false;
            directionMapList.add(directionMap);
        }
        for (int i = 0; i < cp.size(); i++) {
            DirectionMap directionMap = new DirectionMap();
            directionMap.index = cp.get(i);
            directionMap.isDown = true;
            directionMapList.add(directionMap);
        }

        return directionMapList;
    }

    /**
     * One key change for the stick direction mapping: index is a Direction ordinal and output_cmd
     * position, and isDown selects press (3) or release (4).
     */
    public class DirectionMap {
        //是否按下
        public boolean isDown;
        //索引
        public int index;

        @Override
        public String toString() {
            return "DirectionMap{" +
                    "isDown=" + isDown +
                    ", index=" + index +
                    '}';
        }
    }

    /**
     * Drops cached devices and contexts and clears the singleton, so the next getInstance builds a
     * fresh manager. An object still held by a caller has a null slot array until a lazy creator
     * runs.
     */
    public void release() {
        deviceContexts.clear();
        usbContexts.clear();
        devices.clear();
        controllers = null;
        instance = null;
    }

    /**
     * 手柄状态
     *
     * @param bs   the bs
     * @param ls_v the ls v
     * @param ls_h the ls h
     * @param rs_v the rs v
     * @param rs_h the rs h
     * @param lt   the lt
     * @param rt   the rt
     */
    @Override
    public void onControllerState(int deviceId, short bs, float ls_v, float ls_h, float rs_v, float rs_h, float lt, float rt) {
        // USB driver callback. The state is applied raw, without the InputManager2, key-map or
        // stick-mouse handling that motion events get; bs replaces the button flags wholesale. An
        // unknown device id is logged and dropped.
        ControllerContext controllerContext = findControllerByDevice(deviceId);
        if (controllerContext == null) {
            VIULogger.water(4, TAG, "can not find GenericControllerContext");
            return;
        }

        // Left values are copied into the context before fillStickVector is reused for the right
        // stick, because both calls return the same vector.
        Vector2 leftStickVector = fillStickVector(ls_v, ls_h);
        clampVector(leftStickVector, controllerContext.leftStickDeadzoneRadius);
        controllerContext.leftStickX = (short) ((leftStickVector.getX() > 0) ? (leftStickVector.getX() * 0x7FFF) : (leftStickVector.getX() * 0x8000));
        controllerContext.leftStickY = (short) ((-leftStickVector.getY() > 0) ? (-leftStickVector.getY() * 0x7FFF) : (-leftStickVector.getY() * 0x8000));

        // 右摇杆
        Vector2 rightStickVector = fillStickVector(rs_v, rs_h);
        clampVector(rightStickVector, controllerContext.rightStickDeadzoneRadius);
        controllerContext.rightStickX = (short) ((rightStickVector.getX() > 0) ? (rightStickVector.getX() * 0x7FFF) : (rightStickVector.getX() * 0x8000));
        controllerContext.rightStickY = (short) ((-rightStickVector.getY() > 0) ? (-rightStickVector.getY() * 0x7FFF) : (-rightStickVector.getY() * 0x8000));

        // No idle-negative shift here; driver trigger values are only compared with the deadzone
        // and scaled by 0xFF.
        if (lt <= controllerContext.triggerDeadzoneRadius) {
            lt = 0;
        }
        if (rt <= controllerContext.triggerDeadzoneRadius) {
            rt = 0;
        }
        controllerContext.leftTrigger = (byte) (lt * 0xFF);
        controllerContext.rightTrigger = (byte) (rt * 0xFF);
        //按键
        controllerContext.buttonFlags = bs;

        sendControllerState(controllerContext);
    }

    // 复用同一个向量对象
    private Vector2 fillStickVector(float ls_v, float ls_h) {
        stickVector.set(ls_v, ls_h);
        return stickVector;
    }

    /**
     * On attached.
     *
     * @param deviceId the device id
     */
    public void onDeviceAttached(int deviceId, boolean custom) {
        // Caches the InputDevice for non-zero ids; id 0 is the keyboard context's id. No context
        // or slot is created here; that happens on the device's first event in resolveController.
        if (deviceId != 0) {
            devices.put(deviceId, InputDevice.getDevice(deviceId));
        }
        // External gamepads, or forced USB attaches, report the connection. The user is marked as
        // connected only when a channel listener exists.
        if (isDeviceIdExternal(deviceId) || custom/*增加自定义入口*/) {
            APPListenerHelper.getInstance().dispatchOnPlayStatusListener(ErrorCode.STATUS_GAMEPAD_CONNECT, 0, 0, 0, "检测到设备连接");
            if (APPListenerHelper.getInstance().getOnChannelListener() != null) {
                DataCenter.getInstance().getUserState().setDeviceConnected(true);
                APPListenerHelper.getInstance().getOnChannelListener().onDeviceInput();
            }
        }
    }

    /**
     * On removed.
     *
     * @param deviceId the device id
     */
    public void onDeviceRemoved(int deviceId, boolean custom) {
        // The disconnect check uses the device cached at attach time rather than a fresh system
        // lookup.
        if (isDeviceIdIgnored(deviceId) || custom) {
            APPListenerHelper.getInstance().dispatchOnPlayStatusListener(ErrorCode.STATUS_GAMEPAD_DISCONNECT, 0, 0, 0, "检测到设备断开");
        }

        if (instance == null) {
            return;
        }
        // Frees the slot while holding the singleton's lock. In multi-control a slot other than 0
        // also releases its vPad on the server, while slot 0 keeps it. The slot is cleared at
        // once, before any release reply.
        synchronized (instance) {
            // Find the index of this device in our controller array
            int dPadId = indexOfVPad(deviceId);
            ControllerContext controllerContext = findControllerByDevice(deviceId);
            if (dPadId != -1) {
                // dPadId == 0 第一个设备不发送释放vpadId
                if (DataCenter.getInstance().getAuthSession().isMultiControl()) {
                    //释放vpadId
                    if (dPadId != 0) {
                        releaseVPad(controllerContext.controllerNumber, dPadId, null);
                    } else {
                        VIULogger.water(9, TAG, "first dPadId device，no need to release");
                    }
                }

                controllers[dPadId] = null;
            }

            // When the last slot empties, the channel listener is told on the main thread.
            if (isEmptySlots() && APPListenerHelper.getInstance().getOnChannelListener() != null) {
                DataCenter.getInstance().getUserState().setDeviceConnected(false);
                AppExecutors.mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        APPListenerHelper.getInstance().getOnChannelListener().onDeviceAllRemove();
                    }
                });
            }


        }
    }

    /**
     * Probes motion ranges to choose axes. Left stick is X/Y. Triggers are LTRIGGER/RTRIGGER, else
     * BRAKE/GAS, else BRAKE/THROTTLE, else RX/RY chosen by name. Right stick is Z/RZ or RX/RY when
     * not yet set, and hat is HAT_X/HAT_Y. Deadzones and quirk flags follow. Axes left at -1 are
     * skipped by handleMotionEvent and handleAnalogState.
     */
    private InputDeviceContext createControllerContext(InputDevice device, int deviceId) {
        InputDeviceContext deviceContext = new InputDeviceContext();
        String devName = device.getName();
        deviceContext.id = deviceId;
        DebugLog.log("Creating controller context for device: " + devName);
        DebugLog.log(device.toString());
        deviceContext.name = devName;
        deviceContext.id = device.getId();
        if (device.getVibrator().hasVibrator()) {
            deviceContext.vibrator = device.getVibrator();
        }
        deviceContext.leftStickXAxis = MotionEvent.AXIS_X;
        deviceContext.leftStickYAxis = MotionEvent.AXIS_Y;
        // hasJoystickAxes later decides in resolveController whether the device is accepted at
        // all.
        if (getMotionRange(device, MotionEvent.AXIS_X) != null && getMotionRange(device, deviceContext.leftStickYAxis) != null) {
            deviceContext.hasJoystickAxes = true;
        }
        InputDevice.MotionRange leftTriggerRange = getMotionRange(device, MotionEvent.AXIS_LTRIGGER);
        InputDevice.MotionRange rightTriggerRange = getMotionRange(device, MotionEvent.AXIS_RTRIGGER);
        InputDevice.MotionRange brakeRange = getMotionRange(device, MotionEvent.AXIS_BRAKE);
        InputDevice.MotionRange gasRange = getMotionRange(device, MotionEvent.AXIS_GAS);
        InputDevice.MotionRange throttleRange = getMotionRange(device, MotionEvent.AXIS_THROTTLE);
        if (leftTriggerRange != null && rightTriggerRange != null) {
            deviceContext.leftTriggerAxis = MotionEvent.AXIS_LTRIGGER;
            deviceContext.rightTriggerAxis = MotionEvent.AXIS_RTRIGGER;
        } else if (brakeRange != null && gasRange != null) {
            deviceContext.leftTriggerAxis = MotionEvent.AXIS_BRAKE;
            deviceContext.rightTriggerAxis = MotionEvent.AXIS_GAS;
        } else if (brakeRange != null && throttleRange != null) {
            deviceContext.leftTriggerAxis = MotionEvent.AXIS_BRAKE;
            deviceContext.rightTriggerAxis = MotionEvent.AXIS_THROTTLE;
        } else {
            InputDevice.MotionRange rxRange = getMotionRange(device, MotionEvent.AXIS_RX);
            InputDevice.MotionRange ryRange = getMotionRange(device, MotionEvent.AXIS_RY);
            // A device offering only RX/RY is split by name. Names without the checked substrings
            // use RX/RY as triggers idling at -1 and get the isDualShock4 scan-code table. Names
            // with them use RX/RY as the right stick and Z/RZ as triggers.
            if (rxRange != null && ryRange != null && devName != null) {
                if (!devName.contains("Xbox") && !devName.contains("XBox") && !devName.contains("X-Box")) {
                    // RX/RY 作为触发键
                    deviceContext.leftTriggerAxis = MotionEvent.AXIS_RX;
                    deviceContext.rightTriggerAxis = MotionEvent.AXIS_RY;
                    deviceContext.triggersIdleNegative = true;
                    deviceContext.isDualShock4 = true;
                } else {
                    // RX/RY 作为右摇杆, Z/RZ 作为触发键
                    deviceContext.rightStickXAxis = MotionEvent.AXIS_RX;
                    deviceContext.rightStickYAxis = MotionEvent.AXIS_RY;
                    deviceContext.leftTriggerAxis = MotionEvent.AXIS_Z;
                    deviceContext.rightTriggerAxis = MotionEvent.AXIS_RZ;
                    deviceContext.triggersIdleNegative = true;
                    deviceContext.isXboxController = true;
                }
            }
        }
        // Runs only when no branch above assigned a right stick.
        if (deviceContext.rightStickXAxis == -1 && deviceContext.rightStickYAxis == -1) {
            InputDevice.MotionRange zRange = getMotionRange(device, MotionEvent.AXIS_Z);
            InputDevice.MotionRange rzRange = getMotionRange(device, MotionEvent.AXIS_RZ);
            if (zRange != null && rzRange != null) {
                deviceContext.rightStickXAxis = MotionEvent.AXIS_Z;
                deviceContext.rightStickYAxis = MotionEvent.AXIS_RZ;
            } else {
                InputDevice.MotionRange rxRange = getMotionRange(device, MotionEvent.AXIS_RX);
                InputDevice.MotionRange ryRange = getMotionRange(device, MotionEvent.AXIS_RY);
                if (rxRange != null && ryRange != null) {
                    deviceContext.rightStickXAxis = MotionEvent.AXIS_RX;
                    deviceContext.rightStickYAxis = MotionEvent.AXIS_RY;
                }
            }
        }
        InputDevice.MotionRange hatXRange = getMotionRange(device, MotionEvent.AXIS_HAT_X);
        InputDevice.MotionRange hatYRange = getMotionRange(device, MotionEvent.AXIS_HAT_Y);
        if (hatXRange != null && hatYRange != null) {
            deviceContext.hatXAxis = MotionEvent.AXIS_HAT_X;
            deviceContext.hatYAxis = MotionEvent.AXIS_HAT_Y;
        }
        if (deviceContext.leftStickXAxis != -1 && deviceContext.leftStickYAxis != -1) {
            deviceContext.leftStickDeadzoneRadius = (float) defaultDeadzone;
        }
        if (deviceContext.rightStickXAxis != -1 && deviceContext.rightStickYAxis != -1) {
            deviceContext.rightStickDeadzoneRadius = (float) defaultDeadzone;
        }
        int leftTriggerAxis = deviceContext.leftTriggerAxis;
        // Trigger deadzone is the larger flat value of the two trigger axes, replaced by 0.13 when
        // outside 0.13 to 0.3. Example: flats 0.05 and 0.1 give 0.1, which is out of range, so
        // 0.13 is used; flats 0.2 and 0.15 keep 0.2.
        if (leftTriggerAxis != -1 && deviceContext.rightTriggerAxis != -1) {
            InputDevice.MotionRange ltRange = getMotionRange(device, leftTriggerAxis);
            InputDevice.MotionRange rtRange = getMotionRange(device, deviceContext.rightTriggerAxis);
            float flat = Math.max(Math.abs(ltRange.getFlat()), Math.abs(rtRange.getFlat()));
            deviceContext.triggerDeadzoneRadius = flat;
            if (flat < 0.13f || flat > 0.3f) {
                deviceContext.triggerDeadzoneRadius = 0.13f;
            }
        }
        int sdkInt = Build.VERSION.SDK_INT;
        // A device with this vendor and product id, on API 19 or later, gets both remap flags and
        // a 0.3 trigger deadzone.
        if (sdkInt >= Build.VERSION_CODES.KITKAT && device.getVendorId() == 6353 && device.getProductId() == 11328) {
            deviceContext.backIsStart = true;
            deviceContext.modeIsSelect = true;
            deviceContext.triggerDeadzoneRadius = 0.3f;
        }
        // ignoreBack makes mapKeyCode return -1 for BACK on this device.
        deviceContext.ignoreBack = shouldIgnoreDevice(device);
        if (devName != null) {
            if (devName.contains("ASUS Gamepad")) {
                if (sdkInt >= Build.VERSION_CODES.KITKAT) {
                    // For the first name matched here, back and mode are remapped only when the
                    // device reports neither START nor MENU. Its trigger deadzone is 0.3 on any
                    // API level.
                    boolean[] hasKeys = device.hasKeys(KeyEvent.KEYCODE_BUTTON_START, KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_UNKNOWN);
                    if (!hasKeys[0] && !hasKeys[1]) {
                        deviceContext.backIsStart = true;
                        deviceContext.modeIsSelect = true;
                    }
                }
                deviceContext.triggerDeadzoneRadius = 0.3f;
            } else if (devName.contains("SHIELD")) {
                deviceContext.leftStickDeadzoneRadius = 0.07f;
                deviceContext.rightStickDeadzoneRadius = 0.07f;
            } else if (devName.contains("Razer Serval")) {
                deviceContext.isServal = true;
            } else if (devName.equals("Xbox Wireless Controller") && gasRange == null) {
                deviceContext.isXboxBtController = true;
            }
        }
        DebugLog.log("Analog stick deadzone: " + deviceContext.leftStickDeadzoneRadius + " " + deviceContext.rightStickDeadzoneRadius);
        DebugLog.log("Trigger deadzone: " + deviceContext.triggerDeadzoneRadius);
        return deviceContext;
    }

    /**
     * USB设备实例化
     *
     * @param device
     * @return
     */
    private UsbControllerContext createUsbContext(UsbDriver device) {
        // USB contexts carry no axis fields; onControllerState fills their state. defaultDeadzone
        // is 0 until init has run.
        UsbControllerContext context = new UsbControllerContext();
        context.id = device.getDeviceId();
        context.device = device;
        context.name = device.usbDevice.getDeviceName();

        context.rightStickDeadzoneRadius = context.leftStickDeadzoneRadius = (float) defaultDeadzone;
        context.triggerDeadzoneRadius = 0.13f; // trigger忽略范围

        return context;
    }

    /**
     * Semicolons separate keys from values and commas separate fields. Product, manufacturer and
     * serial are added only on API 21 and later, where UsbDevice exposes them.
     */
    private String usbDeviceInfo(UsbDriver device) {
        StringBuilder builder = new StringBuilder();
        builder.append("deviceName;" + device.usbDevice.getDeviceName());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.append(",ProductName;" + device.usbDevice.getProductName());
            builder.append(",ManufacturerName;" + device.usbDevice.getManufacturerName());
            builder.append(",SerialNumber;" + device.usbDevice.getSerialNumber());
        }
        return builder.toString();
    }

    /**
     * On input device added.
     *
     * @param deviceId the device id
     */
    @Override
    public void onInputDeviceAdded(int deviceId) {
        // Android listener path; the connect report is not forced, so only external gamepads
        // trigger it.
        onDeviceAttached(deviceId, false);
    }

    /**
     * On input device changed.
     *
     * @param deviceId the device id
     */
    @Override
    public void onInputDeviceChanged(int deviceId) {

    }

    /**
     * On input device removed.
     *
     * @param deviceId the device id
     */
    @Override
    public void onInputDeviceRemoved(int deviceId) {
        onDeviceRemoved(deviceId, false);
    }

    /**
     * Should ignore device boolean.
     *
     * @param dev the dev
     * @return the boolean
     */
    private boolean shouldIgnoreDevice(InputDevice dev) {

        // Decides ignoreBack. Devices with the checked name, and stick-less devices whose name
        // contains "remote", always ignore BACK. On API 19+ a built-in device is judged by
        // scanning all built-in devices for A and SELECT keys. An external device, or any device
        // before API 19, ignores BACK unless it has joystick axes or a gamepad source.
        String devName = dev.getName();
        if (devName.contains("Razer Serval")) {
            return true;
        }

        // 没有摇杆轴的遥控器
        if (getMotionRange(dev, MotionEvent.AXIS_X) == null &&
                getMotionRange(dev, MotionEvent.AXIS_Y) == null &&
                devName.toLowerCase().contains("remote")) {
            return true;
        }

        // isExternalDevice answers true when the isExternal method cannot be called by reflection,
        // which skips this scan.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !isExternalDevice(dev)) {
            InputManager im = (InputManager) context.getSystemService(Context.INPUT_SERVICE);
            boolean hasEventDev = false;
            boolean ignore = true;

            int[] deviceIds = im.getInputDeviceIds();
            for (int id : deviceIds) {
                InputDevice d = im.getInputDevice(id);
                if (d == null) {
                    continue;
                }

                if (isExternalDevice(d)) {
                    continue;
                }

                boolean[] hasKeys = d.hasKeys(KeyEvent.KEYCODE_BUTTON_SELECT, KeyEvent.KEYCODE_BUTTON_A);
                if (hasKeys[0]) {
                    ignore = false;
                }
                if (hasKeys[1]) {
                    hasEventDev = true;
                }
            }

            // 内置设备有A键但没有SELECT键时不忽略
            return !(hasEventDev && ignore);
        }

        return !isGamepadDevice(dev) && !isGamepadSource(dev);
    }

    /**
     * Has non touch keyboard boolean.
     *
     * @param d the d
     * @return the boolean
     */
    public static boolean hasNonTouchKeyboard(InputDevice d) {
        // Answers from the app's configuration: true when it reports a QWERTY keyboard.
        return DataCenter.getInstance().getAuthSession().context.getResources().getConfiguration().keyboard == Configuration.KEYBOARD_QWERTY;
    }


    /**
     * True only for a cached device that isExternalByField accepts as an external gamepad. An
     * empty cache or an unknown id gives false.
     */
    private boolean isDeviceIdIgnored(int deviceId) {
        if (devices.size() == 0) {
            return false;
        }
        if (devices.size() > 0) {
            InputDevice device = devices.get(deviceId);
            if (device == null) {
                VIULogger.water(4, TAG, "input device error,can't find device");
                return false;
            }
            return isExternalByField(device);
        }
        return false;
    }

    /**
     * Live-lookup variant used at attach time; a device the system does not return counts as not
     * external.
     */
    public static boolean isDeviceIdExternal(int deviceId) {
        InputDevice device = InputDevice.getDevice(deviceId);
        if (device == null) {
            return false;
        }
        return isExternalByField(device);
    }

    /**
     * Is external boolean.
     *
     * @param device the device
     * @return the boolean
     */
    public static boolean isExternalDevice(InputDevice device) {
        // Calls InputDevice.isExternal by reflection. If the method cannot be found, invoked or
        // cast, the device counts as external.
        try {
            Method isExternal = device.getClass().getMethod("isExternal");
            return (Boolean) isExternal.invoke(device);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return true; /*默认视为外接设备*/
    }

    /**
     * Is gamepad source boolean.
     *
     * @param flags the flags
     * @return the boolean
     */
    public static boolean isGamepadSourceFlags(int flags) {
        // Requires the joystick class bit and all of the SOURCE_GAMEPAD bits together.
        return (flags & InputDevice.SOURCE_CLASS_JOYSTICK) == InputDevice.SOURCE_CLASS_JOYSTICK &&
                ((flags & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD);
    }

    /**
     * Is external by field boolean.
     *
     * @param device the device
     * @return the boolean
     */
    public static boolean isExternalByField(InputDevice device) {
        // Reads the private mIsExternal field by reflection, and virtual devices count as
        // internal. An external device must also pass isGamepadSourceFlags. If the field cannot be
        // read, the source check alone decides.
        try {
            Field isExternal = device.getClass().getDeclaredField("mIsExternal");
            isExternal.setAccessible(true);
            boolean isExternalFlag = (Boolean) isExternal.get(device);
            if (device.isVirtual()) {
                isExternalFlag = false;
            }
            if (isExternalFlag) {
                return isGamepadSourceFlags(device.getSources());
            }
        } catch (Exception e) {
            return isGamepadSourceFlags(device.getSources());
        }
        return false;
    }

    /**
     * Is gamepad device boolean.
     *
     * @param dev the dev
     * @return the boolean
     */
    private boolean isGamepadDevice(InputDevice dev) {
        // If it advertises SOURCE_JOYSTICK, also check for the presence of joystick axes.
        if ((dev.getSources() & InputDevice.SOURCE_JOYSTICK) ==
                InputDevice.SOURCE_JOYSTICK) {
            // Only devices advertising SOURCE_JOYSTICK reach this check, and they also need both X
            // and Y ranges.
            if (getMotionRange(dev, MotionEvent.AXIS_X) != null &&
                    getMotionRange(dev, MotionEvent.AXIS_Y) != null) {
                return true;
            }
        }

        return false;
    }

    /**
     * Is gamepad source boolean.
     *
     * @param dev the dev
     * @return the boolean
     */
    private boolean isGamepadSource(InputDevice dev) {
        return (dev.getSources() & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD;
    }

    public void init(Context context, PlayPreferences preferenceConfiguration) {
        // Must run before events arrive. preferences is read by getPlayerIndex and onKeyUp,
        // context by shouldIgnoreDevice, and defaultDeadzone by every context created afterwards.
        this.context = context;
        this.preferences = preferenceConfiguration;

        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        // Find all input devices on the system and enumerate them
        int[] devices = InputDevice.getDeviceIds();
        for (int id : devices) {
            InputDevice dev = InputDevice.getDevice(id);
            if (dev != null && ((dev.getSources() & InputDevice.SOURCE_JOYSTICK) != 0 ||
                    (dev.getSources() & InputDevice.SOURCE_GAMEPAD) != 0)
                    && getMotionRange(dev, MotionEvent.AXIS_X) != null) {
                getMotionRange(dev, MotionEvent.AXIS_Y);
            }
        }

        // 7 / 100.0 is double division, giving 0.07.
        defaultDeadzone = 7 / 100.0;
        // The keyboard context reads Z/RZ as the right stick and BRAKE/GAS as triggers. It is
        // bound to vPad 0, so sendControllerState merges it into vPad 0 only.
        keyboardContext.leftStickXAxis = MotionEvent.AXIS_X;
        keyboardContext.leftStickYAxis = MotionEvent.AXIS_Y;
        keyboardContext.rightStickDeadzoneRadius = keyboardContext.leftStickDeadzoneRadius = (float) defaultDeadzone;
        keyboardContext.rightStickXAxis = MotionEvent.AXIS_Z;
        keyboardContext.rightStickYAxis = MotionEvent.AXIS_RZ;

        keyboardContext.leftTriggerAxis = MotionEvent.AXIS_BRAKE;
        keyboardContext.rightTriggerAxis = MotionEvent.AXIS_GAS;
        keyboardContext.controllerNumber = 0;

        keyboardContext.isBuiltIn = true;
        keyboardContext.ignoreBack = true;

    }

    /**
     * Reads only the axes the context resolved, using 0 for missing ones, and always returns true,
     * so motion events are consumed even when dropped. lsX and lsY are passed as ls_v and ls_h,
     * which handleAnalogState uses as the x and y of the stick vector.
     */
    public boolean handleMotionEvent(MotionEvent event) {
        InputDeviceContext controllerContext = (InputDeviceContext) getControllerContext(event);
        if (controllerContext == null) {
            return true;
        }
        float lsX;
        float lsY;
        if (controllerContext.leftStickXAxis != -1 && controllerContext.leftStickYAxis != -1) {
            lsX = event.getAxisValue(controllerContext.leftStickXAxis);
            lsY = event.getAxisValue(controllerContext.leftStickYAxis);
        } else {
            lsX = 0.0f;
            lsY = 0.0f;
        }
        float rsX;
        float rsY;
        if (controllerContext.rightStickXAxis != -1 && controllerContext.rightStickYAxis != -1) {
            rsX = event.getAxisValue(controllerContext.rightStickXAxis);
            rsY = event.getAxisValue(controllerContext.rightStickYAxis);
        } else {
            rsX = 0.0f;
            rsY = 0.0f;
        }
        float lt;
        float rt;
        if (controllerContext.leftTriggerAxis != -1 && controllerContext.rightTriggerAxis != -1) {
            lt = event.getAxisValue(controllerContext.leftTriggerAxis);
            rt = event.getAxisValue(controllerContext.rightTriggerAxis);
        } else {
            lt = 0.0f;
            rt = 0.0f;
        }
        float hatX;
        float hatY;
        if (controllerContext.hatXAxis != -1 && controllerContext.hatYAxis != -1) {
            // Hat values come from the fixed HAT axes; the context's hat fields only decide
            // whether they are read.
            hatX = event.getAxisValue(MotionEvent.AXIS_HAT_X);
            hatY = event.getAxisValue(MotionEvent.AXIS_HAT_Y);
        } else {
            hatX = 0.0f;
            hatY = 0.0f;
        }
        handleAnalogState(controllerContext, lsX, lsY, rsX, rsY, lt, rt, hatX, hatY);
        return true;
    }

    /**
     * 实体解绑
     *
     * @param webAddressCallBack
     */
    public void releaseGamePad(InputEntity entity, OnWebAddressCallBack webAddressCallBack) {
        // Unbinds an entity taken from getInputDevices. Slot 0 is refused. Otherwise the first
        // slot whose vPad equals the entity index is released on the server, and the slot is
        // cleared once the reply succeeds.
        if (controllers == null || controllers.length == 0) {
            webAddressCallBack.onFailed("devices list null，release failed");
            return;
        }

        if (entity.getSlot() == 0) {
            webAddressCallBack.onFailed("release failed，default slot is not allowed to release");
            return;
        }

        for (int i = 0; i < controllers.length; i++) {
            if (controllers[i] != null && controllers[i].controllerNumber == entity.getIndex()) {
                releaseVPad((short) entity.getIndex(), i, webAddressCallBack);
                return;
            }
        }
        webAddressCallBack.onFailed("not found devices，release failed");
    }

    public void allocateVPad(final OnControlVPadCallBack controlVPadCallBack, int index) {
        // Response code 0, and the CODE_ALLOC_HAS_USERD error code, both go to onAllocSuccess,
        // which stores the index and leaves spectator mode. Other errors and timeouts only reach
        // the callback.
        callback = new NetworkService.ResponseCallback() {
            @Override
            public void onResponse(int commandId, Object message, ApiRequest request) {
                AllocVPadResponse response = (AllocVPadResponse) message;
                VIULogger.water(9, TAG, "receive alloc vPad msg " + CommonUtils.formatForLog(response == null ? "" : response.toString()));
                ResponseStatus respBody = response.status;
                if (respBody.code == 0) {
                    onAllocSuccess(response, controlVPadCallBack, "申请成功");
                } else {
                    if (respBody.errorCode == ReportCode.CODE_ALLOC_HAS_USERD.reportCode()) {
                        onAllocSuccess(response, controlVPadCallBack, response.status.message);
                    } else {
                        if (controlVPadCallBack != null) {
                            controlVPadCallBack.onFailed(response.status.message);
                        }
                    }
                }
            }

            @Override
            public void onError(ApiRequest networkException) {
                if (controlVPadCallBack != null) {
                    controlVPadCallBack.onFailed("request time out");
                }
                logControllers();
            }
        };
        String reqId = RequestIdGenerator.generate();
        // Request type 33 for the given vPad index, with slot 0 and local access mode.
        Checksummed msg = MessageFactory.createAllocGamePadMessage(reqId, index, 0, AccessMode.Local);
        NetworkManager.getInstance().sendRequestWithTimeout(reqId, 33, MessageNano.toByteArray(msg), callback, TimeoutKey.REQUEST_TIMEOUT);
    }

    /**
     * 回收控点vpadId
     *
     * @param recycleCallBack
     */
    public void manageVPad(final OnControlVPadCallBack recycleCallBack, int vPadIndex, int slotFlag) {

        // Recycle request. CODE_ALLOC_RELEASE_NO_ALLOCATE_VPAD is reported as success like code 0,
        // and no controller slot is changed.
        callback = new NetworkService.ResponseCallback() {
            @Override
            public void onResponse(int commandId, Object message, ApiRequest request) {

                RecycleVPadResponse response = (RecycleVPadResponse) message;
                VIULogger.water(9, TAG, "receive recycle vPad msg " + CommonUtils.formatForLog(response == null ? "" : response.toString()));
                ResponseStatus respBody = response.status;
                if (respBody.code == 0) {
                    if (recycleCallBack == null) {
                        return;
                    }
                    recycleCallBack.onSuccess(0, "");
                } else {
                    if (respBody.errorCode == ReportCode.CODE_ALLOC_RELEASE_NO_ALLOCATE_VPAD.reportCode()) {
                        if (recycleCallBack == null) {
                            return;
                        }
                        recycleCallBack.onSuccess(0, "");
                    } else {
                        if (recycleCallBack != null) {
                            recycleCallBack.onFailed(response.status.message);
                        }
                    }
                }
            }

            @Override
            public void onError(ApiRequest networkException) {
                if (recycleCallBack != null) {
                    recycleCallBack.onFailed("recycle timeout");
                }
            }
        };
        String reqId = RequestIdGenerator.generate();
        Checksummed msg = MessageFactory.createRecycleGamePadMessage(reqId, vPadIndex, slotFlag);
        NetworkManager.getInstance().sendRequestWithTimeout(reqId, 43, MessageNano.toByteArray(msg), callback, TimeoutKey.REQUEST_TIMEOUT);

    }

    /**
     * 释放控点vpadId
     *
     * @param releaseCallBack
     */
    public void releaseVPad(final OnControlVPadCallBack releaseCallBack, int vPadIndex) {
        // Frees the session's control vPad. On success the control index becomes -1 and the
        // session turns spectator, so resolveController drops later input on the single-control
        // path.
        callback = new NetworkService.ResponseCallback() {
            @Override
            public void onResponse(int commandId, Object message, ApiRequest request) {
                FreeVPadResponse response = (FreeVPadResponse) message;
                VIULogger.water(9, TAG, "receive free vPad msg " + CommonUtils.formatForLog(response == null ? "" : response.toString()));
                ResponseStatus respBody = response.status;
                if (respBody.code == 0) {
                    if (releaseCallBack != null) {
                        releaseCallBack.onSuccess(0, "");
                    }
                    DataCenter.getInstance().getCoreData().setControlVPadIndex(-1L);
                    DataCenter.getInstance().getAuthSession().setSpectator(true);
                    if (APPListenerHelper.getInstance().getOnChannelListener() != null) {
                        AppExecutors.mainThread().execute(new Runnable() {
                            @Override
                            public void run() {
                                APPListenerHelper.getInstance().getOnChannelListener().releaseControlSuccess();
                            }
                        });
                    }
                } else {
                    if (releaseCallBack != null) {
                        releaseCallBack.onFailed(respBody.message);
                    }
                }
                logControllers();
            }

            @Override
            public void onError(ApiRequest networkException) {
                if (releaseCallBack != null) {
                    releaseCallBack.onFailed("release timeout");
                }
            }
        };
        String reqId = RequestIdGenerator.generate();
        Checksummed msg = MessageFactory.createAccFreeGamePadMessage(reqId, vPadIndex, 0);
        NetworkManager.getInstance().sendRequestWithTimeout(reqId, 35, MessageNano.toByteArray(msg), callback, TimeoutKey.REQUEST_TIMEOUT);
    }

    /**
     * 查询空间资源接口
     *
     * @param onUserResouceInfoCallBack
     */
    public void queryUserResources(final OnUserResouceInfoCallBack onUserResouceInfoCallBack) {
        // Each resource becomes a UserResourceInfo with its uuid and first vPad, or 0 when it has
        // none. A missing or empty list gives an empty list to onSuccess.
        callback = new NetworkService.ResponseCallback() {
            @Override
            public void onResponse(int commandId, Object message, ApiRequest request) {
                ResourceSummaryResponse response = (ResourceSummaryResponse) message;
                VIULogger.water(9, TAG, "receive summary  msg " + CommonUtils.formatForLog(response == null ? "" : response.toString()));
                ResponseStatus respBody = response.status;
                if (respBody.code == 0) {
                    UserResource[] list = response.resources;
                    ArrayList<UserResourceInfo> resourceInfos = new ArrayList<>();
                    if (list != null && list.length != 0) {
                        for (int i = 0; i < list.length; i++) {
                            UserResource acc = list[i];
                            UserResourceInfo userResourceInfo = new UserResourceInfo();
                            userResourceInfo.setUuid(acc.uuid);
                            long[] vPadList = acc.vPads;
                            userResourceInfo.setVPad(vPadList.length == 0 ? 0L : vPadList[0]);
                            resourceInfos.add(userResourceInfo);
                        }
                    }
                    if (onUserResouceInfoCallBack != null) {
                        onUserResouceInfoCallBack.onSuccess(resourceInfos);
                    }
                } else {
                    if (onUserResouceInfoCallBack != null) {
                        onUserResouceInfoCallBack.onFailed(respBody.message);
                    }
                }

            }

            @Override
            public void onError(ApiRequest networkException) {
                if (onUserResouceInfoCallBack != null) {
                    onUserResouceInfoCallBack.onFailed("summary timeout");
                }
            }
        };
        String reqId = RequestIdGenerator.generate();
        Checksummed msg = MessageFactory.createReqIDevSummaryMessage(reqId);
        NetworkManager.getInstance().sendRequestWithTimeout(reqId, 45, MessageNano.toByteArray(msg), callback, TimeoutKey.REQUEST_TIMEOUT);
    }

    /**
     * 申请vpadId
     * 1.申请vpadId,使用空闲队列中的
     * 2.没有了,dPadId按顺序增加
     * 3.超过服务返回的最大限制,返回错误提示
     *
     * @param back
     */
    public void queryAddress(OnWebAddressCallBack back, boolean isRedirect, boolean displayReserve) {
        // 对战需要先有操作者
        if (allControllersIdle() && isRedirect) {
            // A redirect (opponent) request needs at least one slot that already holds a vPad;
            // with none, it fails before any server call.
            back.onFailed("against failed，need first operator");
            return;
        }
        // 本地操作,第一个手柄已分配时直接申请
        if (!isRedirect && controllers[0] != null && controllers[0].controllerNumber != -1) {
            // Local request while slot 0 already holds a vPad: a new context asks again for the
            // control index on slot 0 and is not put in a slot. On success setVPadId writes the
            // vPad into whatever occupies the reply's slot.
            ControllerContext controllerContext = new InputDeviceContext();
            controllerContext.name = controllerName;
            int index = (short) DataCenter.getInstance().getCoreData().getControlVPadIndex();
            requestAllocVPad(controllerContext, index, 0, back, AccessMode.Auth, displayReserve);
            return;
        }
        //不能超过服务器上限
        if (DataCenter.getInstance().getCoreData().getMaxGamePadCount() != 0
                && DataCenter.getInstance().getCoreData().getMaxGamePadCount() <= getConnectedDevices()) {
            // Same limit as in resolveController: with maxGamePadCount slots filled, the request
            // fails and status 2051 is broadcast.
            APPListenerHelper.getInstance().dispatchOnPlayStatusListener(2051, 0, 0, 0, "该游戏最多支持" + DataCenter.getInstance().getCoreData().getMaxGamePadCount() + "个手柄");
            back.onFailed("max gamePad count limit");
            VIULogger.water(9, TAG, "max gamePad count limit: " + DataCenter.getInstance().getCoreData().getMaxGamePadCount());
            logControllers();
            return;
        }
        // The role-based name appears in getInputDevices and in logControllers.
        ControllerContext controllerContext = new InputDeviceContext();
        // 如果是对手,名字改为另外一个
        controllerContext.name = isRedirect ? opponentName : controllerName;

        // allocateController puts the context in a slot and requests a vPad. The callback receives
        // the web address once the reply comes back.
        allocateController(controllerContext, back, AccessMode.Auth, isRedirect, displayReserve);
    }

    /**
     * 请求vpadId
     *
     * @param controllerContext
     * @param dPadId
     * @param webAddressCallBack
     */
    public void requestAllocVPad(ControllerContext controllerContext, int vPadId, int dPadId, OnWebAddressCallBack webAddressCallBack, AccessMode accessMode, boolean displayReserve) {

        // allocating is raised before sending and lowered in both reply paths, so
        // resolveController does not send a second request meanwhile.
        controllerContext.allocating = true;

        callback = new NetworkService.ResponseCallback() {

            @Override
            public void onResponse(int commandId, Object message, ApiRequest request) {
                controllerContext.allocating = false;
                AllocVPadResponse response = (AllocVPadResponse) message;
                VIULogger.water(9, TAG, "receive alloc vPad msg " + CommonUtils.formatForLog(response == null ? "" : response.toString()));
                // On success setVPadId stores the vPad in the slot named by the reply's dPadId, or
                // releases it if that slot is empty. The callback gets a web address built from
                // the first vPad address, or from an empty string when there is none.
                if (response.status.code == 0) {
                    setVPadId((short) response.vPadId, (int) response.dPadId);
                    if (webAddressCallBack != null) {
                        String temp = "";
                        VPadInfo[] vPads = response.gameInfo.vPads;
                        if (vPads.length != 0) {
                            temp = vPads[0].address;
                        }
                        webAddressCallBack.onSuccess(DataCenter.getInstance().getCoreData().buildWebAddress((int) response.vPadId, temp, displayReserve));
                    }
                } else {
                    // A rejected request empties the slot that was requested, so the next event
                    // from that device is treated as a new device.
                    controllers[dPadId] = null;
                    if (webAddressCallBack != null) {
                        webAddressCallBack.onFailed(response.status.message);
                    }
                }
                logControllers();
            }

            @Override
            public void onError(ApiRequest networkException) {
                controllerContext.allocating = false;
                controllers[dPadId] = null;
                if (webAddressCallBack != null) {
                    webAddressCallBack.onFailed("time out");
                }
                logControllers();
            }
        };
        String reqId = RequestIdGenerator.generate();
        Checksummed msg = MessageFactory.createAllocGamePadMessage(reqId, vPadId, dPadId, accessMode);
        NetworkManager.getInstance().sendRequestWithTimeout(reqId, 33, MessageNano.toByteArray(msg), callback, TimeoutKey.REQUEST_TIMEOUT);

    }

    /**
     * 查找控制结构体中第一个空索引
     *
     * @return
     */
    public int findFreeSlot() {
        // Lowest empty slot; it returns 0 when no slot is empty. It recreates the array after
        // release.
        if (controllers == null) {
            controllers = new InputDeviceContext[8];
        }
        for (int i = 0; i < controllers.length; i++) {
            if (controllers[i] == null) {
                return i;
            }
        }
        return 0;
    }

    /**
     * 查找设备所在的索引
     */
    public int indexOfVPad(int deviceId) {
        // Slot index of the context whose device id matches, or -1.
        if (controllers == null) {
            controllers = new InputDeviceContext[8];
        }
        for (int i = 0; i < controllers.length; i++) {
            if (controllers[i] != null && controllers[i].id == deviceId) {
                return i;
            }
        }
        return -1;
    }

    //首次分配

    public void allocateController(ControllerContext controllerContext, OnWebAddressCallBack webAddressCallBack, AccessMode accessMode, boolean isRedirect, boolean displayReserve) {
        // In play mode 2 slot placement happens in resolveController instead, and nothing is
        // requested.
        if (DataCenter.getInstance().getAuthSession().getPlayMode() == 2) {
            return;
        }
        // 分配dpadId，优先使用释放失败的缓存
        int dPadId;
        ArrayList<VPadInfo> tempList = DataCenter.getInstance().getCoreData().getFailedVPads();
        // The first failed-release entry is reused with its stored vPad and slot, and it is
        // removed so it is used only once. The server is asked only when a web callback is given,
        // so a local device binds without a round trip.
        if (DataCenter.getInstance().getCoreData().getFailedVPads().size() != 0) {
            controllerContext.controllerNumber = (short) tempList.get(0).vPadId;
            dPadId = (int) tempList.get(0).dPadId;
            controllers[dPadId] = controllerContext;
            tempList.remove(0);
            VIULogger.water(9, TAG, "use first value and remove vPadId :" + controllerContext.controllerNumber);
            if (webAddressCallBack != null) {
                requestAllocVPad(controllerContext, controllerContext.controllerNumber, dPadId, webAddressCallBack, accessMode, displayReserve);
            }
        } else {
            // Otherwise the lowest free slot is taken. Any slot but 0 asks the server for a new
            // vPad with the value 65535, and the callback is left to the reply.
            dPadId = findFreeSlot();
            controllers[dPadId] = controllerContext;
            if (dPadId != 0) {
                requestAllocVPad(controllerContext, 65535, dPadId, webAddressCallBack, accessMode, displayReserve);
                return;
            }
            // Slot 0 takes the session's control vPad index directly. As in the reuse case, the
            // server is asked only for a web request.
            controllerContext.controllerNumber = (short) DataCenter.getInstance().getCoreData().getControlVPadIndex();
            VIULogger.water(9, TAG, "use first value and replace vPadId :" + controllerContext.controllerNumber);
            if (webAddressCallBack != null) {
                requestAllocVPad(controllerContext, controllerContext.controllerNumber, dPadId, webAddressCallBack, accessMode, displayReserve);
            }
        }
        logControllers();
    }

    /**
     * 申请控点成功，包含正常流程和互踢流程
     *
     * @param response
     */
    public void onAllocSuccess(AllocVPadResponse response, OnControlVPadCallBack
            controlVPadCallBack, String
                                       msg) {
        VIULogger.water(9, TAG, "set vPad index :" + response.vPadId);
        // Storing the index lets resolveController accept input on the single-control path;
        // setSpectator(false) leaves spectator mode.
        DataCenter.getInstance().getCoreData().setControlVPadIndex(response.vPadId);
        DataCenter.getInstance().getAuthSession().setSpectator(false);
        if (controlVPadCallBack != null) {
            controlVPadCallBack.onSuccess((int) response.vPadId, msg);
        }
        // The reply comes on the socket thread; the channel listener shows the virtual gamepad, so
        // it is called on the main thread, as for onDeviceAllRemove.
        if (APPListenerHelper.getInstance().getOnChannelListener() != null) {
            AppExecutors.mainThread().execute(new Runnable() {
                @Override
                public void run() {
                    APPListenerHelper.getInstance().getOnChannelListener().allocateControlSuccess();
                }
            });
        }
    }

    /**
     * @param mapListBeanList
     * @param pressed         true 按下  false 松开
     */
    public void applyClickMappings(ArrayList<GamePadAllEntity.KeyMapNewBean.MapListBean> mapListBeanList, boolean pressed) {
        // Click type 0 passes press and release straight to applyOutputs. Other types are long
        // presses. The first press starts the timer, and longClickPending stops key repeats from
        // restarting it. A release sends the release outputs if the timer already fired; otherwise
        // it cancels the timer and nothing is sent.
        for (int i = 0; i < mapListBeanList.size(); i++) {
            GamePadAllEntity.KeyMapNewBean.MapListBean thisGamePadConfigInfo = mapListBeanList.get(i);
            if (thisGamePadConfigInfo.getClickType() == 0) {//单击
                applyOutputs(thisGamePadConfigInfo, pressed);
            } else {
                if (pressed) {
                    if (!longClickPending) {
                        scheduleLongClick(thisGamePadConfigInfo, true);
                        longClickPending = true;
                    }
                } else {
                    if (longClickActive) {//长按已经触发
                        applyOutputs(thisGamePadConfigInfo, false);
                        longClickActive = false;
                    } else {
                        TimeoutManager.getInstance().unregister(longClickTag());
                    }
                    longClickPending = false;
                }
            }
        }
    }

    private void scheduleLongClick(final GamePadAllEntity.KeyMapNewBean.MapListBean bean, final boolean press)
    {
        VIULogger.water(9, TAG, "startLongClickTimer");
        // One-shot timer after getLongClickTimeOut. When it fires, longClickActive is set before
        // the press outputs go out, so a later release knows that it must send the release
        // outputs.
        TimeoutManager.getInstance().register(longClickTag(), bean.getLongClickTimeOut().longValue(), new TimeoutListener() {
            @Override
            public void onTimeout(String id, long timestamp) {
                VIULogger.water(9, TAG, "LongClick timeout");
                longClickActive = true;
                applyOutputs(bean, press);
            }
        });
    }

    /**
     * Built from the class name, so every long-click mapping shares this one timer tag.
     */
    public String longClickTag() {
        return TimeoutKey.build(GamepadManager.class.getName() + "longClick");
    }

    /**
     * True from the first long-click press until its release; it keeps key repeats from scheduling
     * the timer again.
     */
    private boolean longClickPending;
    /*标记-用于长按*/
    private boolean longClickActive;

    /**
     * Queues a vPad whose release failed, together with its slot. allocateController reuses and
     * removes the first entry for the next device, and resolveController's single-control path
     * reads its vPad.
     */
    public void addFailedVPad(int vPadId, int dPadId) {
        VIULogger.water(9, TAG, "release failed，add failed VPadId: " + vPadId);
        VPadInfo vPadInfo = new VPadInfo();
        vPadInfo.vPadId = vPadId;
        vPadInfo.dPadId = dPadId;
        DataCenter.getInstance().getCoreData().getFailedVPads().add(vPadInfo);
    }

    /**
     * @param vPadId
     * @param dPadId
     */
    public void setVPadId(short vPadId, int dPadId) {
        // Writes the vPad into the slot named by dPadId if that slot is still occupied. If the
        // device left while the request was pending, or the slot is out of range, the vPad is
        // released on the server instead.
        VIULogger.water(9, TAG, "set vPadId:" + vPadId + " ,dPadId" + dPadId);
        for (int i = 0; i < controllers.length; i++) {
            if (dPadId == i) {
                //dPadId未释放，对vPad赋值
                if (controllers[i] != null) {
                    controllers[i].controllerNumber = vPadId;
                    return;
                }
            }
        }

        // dPad已经释放
        VIULogger.water(9, TAG, "no vPadId，so release");
        releaseVPad(vPadId, dPadId, null);
    }

    /**
     * Frees one slot's vPad. Success clears the slot. Failure or timeout leaves the slot as it is
     * and records the pair with addFailedVPad, so the next allocation reuses that vPad.
     */
    public void releaseVPad(short vPadId, int dPadId, OnWebAddressCallBack webAddressCallBack) {
        callback = new NetworkService.ResponseCallback() {
            @Override
            public void onResponse(int commandId, Object message, ApiRequest request) {
                FreeVPadResponse response = (FreeVPadResponse) message;
                VIULogger.water(9, TAG, "receive free vPad msg " + CommonUtils.formatForLog(response == null ? "" : response.toString()));
                ResponseStatus respBody = response.status;
                if (respBody.code == 0) {
                    controllers[dPadId] = null;
                    if (webAddressCallBack != null) {
                        webAddressCallBack.onSuccess("release success");
                    }
                } else {
                    if (webAddressCallBack != null) {
                        webAddressCallBack.onFailed(respBody.message);
                    }
                    addFailedVPad((int) vPadId, dPadId);
                }
                logControllers();
            }

            @Override
            public void onError(ApiRequest networkException) {
                if (webAddressCallBack != null) {
                    webAddressCallBack.onFailed("release timeout");
                }
                addFailedVPad((int) vPadId, dPadId);
                logControllers();
            }
        };
        String reqId = RequestIdGenerator.generate();
        // Request type 35 with this slot; the session-wide releaseVPad sends the same message with
        // slot 0.
        Checksummed msg = MessageFactory.createAccFreeGamePadMessage(reqId, vPadId, dPadId);
        NetworkManager.getInstance().sendRequestWithTimeout(reqId, 35, MessageNano.toByteArray(msg), callback, TimeoutKey.REQUEST_TIMEOUT);
    }

    /**
     * Only USB contexts can rumble. The lookup is by vPad, so it reaches the first slot holding
     * that vPad; any other context is logged and ignored.
     */
    public void rumble(short controllerId, short lowFreqMotor, short highFreqMotor) {
        ControllerContext controllerByIndex = findControllerByIndex(controllerId);
        if (controllerByIndex == null || !(controllerByIndex instanceof UsbControllerContext)) {
            VIULogger.water(3, TAG, "rumble index is not usb driver context");
            return;
        }
        UsbControllerContext usbControllerContext = (UsbControllerContext) controllerByIndex;
        usbControllerContext.device.rumble(lowFreqMotor, highFreqMotor);
    }

    /**
     * Resolves the context and maps the keycode; 0 is swallowed. With InputManager2 enabled, only
     * A is passed on and every key is consumed. Key-map config then gets the first chance.
     * Otherwise the button bit or full trigger is set, combos are applied and the state is sent.
     * Unlisted keys, including an ignored BACK (-1), return false.
     */
    public boolean onKeyDown(KeyEvent keyEvent) {
        InputDeviceContext controllerContext = (InputDeviceContext) getControllerContext(keyEvent);
        if (controllerContext == null) {
            return false;
        }
        int keyCode = mapKeyCode(controllerContext, keyEvent);
        if (keyCode == 0) {
            return true; // consume the event but do nothing else
        }

        if (InputManager2.getInstance().isEnabled()) {
            if (keyCode == KeyEvent.KEYCODE_BUTTON_A) {
                InputManager2.getInstance().onConfirmKey(true);
            }
            return true;
        }

        if (applyDirectionMapping(keyCode, true)) {
            return true;
        }

        switch (keyCode) {
            // Track the L2 and R2 triggers as analog
            case KeyEvent.KEYCODE_BUTTON_L2:
                // A digital L2 or R2 press sets the trigger to the 0xFF bit pattern, the same
                // value as a full analog press.
                controllerContext.leftTrigger = (byte) 0xFF;
                break;
            case KeyEvent.KEYCODE_BUTTON_R2:
                controllerContext.rightTrigger = (byte) 0xFF;
                break;

            case KeyEvent.KEYCODE_DPAD_LEFT:
                controllerContext.buttonFlags |= 0x04;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                controllerContext.buttonFlags |= 0x08;
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                controllerContext.buttonFlags |= 0x01;
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                controllerContext.buttonFlags |= 0x02;
                break;

            case KeyEvent.KEYCODE_BUTTON_START:
            case KeyEvent.KEYCODE_MENU:
                // startDownTime is taken on the first press only; auto-repeat events keep the
                // original time for onKeyUp's 750 ms check.
                if (keyEvent.getRepeatCount() == 0) {
                    controllerContext.startDownTime = SystemClock.uptimeMillis();
                }
                controllerContext.buttonFlags |= 0x10;
                break;
            case KeyEvent.KEYCODE_BUTTON_SELECT:
            case KeyEvent.KEYCODE_BACK:
                controllerContext.buttonFlags |= 0x20;
                break;
            case KeyEvent.KEYCODE_BUTTON_MODE:
                controllerContext.buttonFlags |= 0x400;
                break;

            case KeyEvent.KEYCODE_BUTTON_A:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                controllerContext.buttonFlags |= 0x1000;
                break;
            case KeyEvent.KEYCODE_BUTTON_B:
                controllerContext.buttonFlags |= 0x2000;
                break;
            case KeyEvent.KEYCODE_BUTTON_X:
                controllerContext.buttonFlags |= 0x4000;
                break;
            case KeyEvent.KEYCODE_BUTTON_Y:
                controllerContext.buttonFlags |= 0x8000;
                break;

            case KeyEvent.KEYCODE_BUTTON_THUMBL:
                controllerContext.buttonFlags |= 0x40;
                break;
            case KeyEvent.KEYCODE_BUTTON_THUMBR:
                controllerContext.buttonFlags |= 0x80;
                break;

            case KeyEvent.KEYCODE_BUTTON_L1:
                controllerContext.buttonFlags |= 0x100;
                break;
            case KeyEvent.KEYCODE_BUTTON_R1:
                controllerContext.buttonFlags |= 0x200;
                break;
            default:
                // Unhandled key
                return false;
        }

        // START + LB（或LB刚松开）模拟 SELECT
        if ((controllerContext.buttonFlags & 0x10) != 0) {
            // Example: START pressed while LB is held, or within 100 ms of LB's release, clears
            // START and LB and sets SELECT. Bit 0x02 in emulatingButtonFlags lets onKeyUp lift the
            // emulated SELECT later.
            if ((controllerContext.buttonFlags & 0x100) != 0 ||
                    (SystemClock.uptimeMillis() - controllerContext.lastLbUpTime) <= 100) {

                controllerContext.buttonFlags &= ~(0x10 | 0x100);
                controllerContext.buttonFlags |= 0x20;
                controllerContext.emulatingButtonFlags |= 0x02;
            }
        }

        // START + RB（或RB刚松开）或 START + SELECT 模拟 MODE
        if ((controllerContext.buttonFlags & 0x200) != 0 ||
                (SystemClock.uptimeMillis() - controllerContext.lastRbUpTime) <= 100 ||
                (controllerContext.buttonFlags & 0x20) != 0) {
            // START was cleared above when the SELECT combo fired, so one press never produces
            // both combos. A held real SELECT, or RB held or released within 100 ms, with START
            // gives MODE, marked by bit 0x01.
            if ((controllerContext.buttonFlags & 0x10) != 0) {
                controllerContext.buttonFlags &= ~(0x10 | 0x20 | 0x200);
                controllerContext.buttonFlags |= 0x400;
                controllerContext.emulatingButtonFlags |= 0x01;
            }
        }

        sendControllerState(controllerContext);
        return true;
    }

    /**
     * 获取当前keycode映射数据
     *
     * @param keycode
     * @return
     */
    public ArrayList<GamePadAllEntity.KeyMapNewBean.MapListBean> directionMappingsFor(int keycode) {

        // Collects every map_list entry of key_map_new entries with input_type 1 whose first
        // input_cmd equals the keycode. An empty list means there is no config or no match, and
        // null means a config without key_map_new.
        ArrayList<GamePadAllEntity.KeyMapNewBean.MapListBean> mapListBeanList = new ArrayList<>();

        GamePadAllEntity gamePadAllEntity = DataCenter.getInstance().getCoreData().getGamePadConfig();
        if (gamePadAllEntity == null) {
            return mapListBeanList;
        }
        List<GamePadAllEntity.KeyMapNewBean> keyMap = gamePadAllEntity.getKey_map_new();
        if (keyMap == null) {
            return null;
        }
        for (int i = 0; i < keyMap.size(); i++) {
            GamePadAllEntity.KeyMapNewBean keyMapBean = keyMap.get(i);
            if (keyMapBean == null || keyMapBean.getInput_type() != 1) {
                continue;
            }
            List<GamePadAllEntity.KeyMapNewBean.MapListBean> mapList = keyMap.get(i).getMap_list();
            if (mapList == null || mapList.size() <= 0) {
                continue;
            }
            for (int j = 0; j < mapList.size(); j++) {
                List<Integer> inputKeyCodelist = mapList.get(j).getInput_cmd();
                if (inputKeyCodelist == null || inputKeyCodelist.size() <= 0) {
                    continue;
                }
                if (keycode == inputKeyCodelist.get(0)) {
                    mapListBeanList.add(mapList.get(j));
                }
            }
        }
        return mapListBeanList;
    }

    /**
     * 按键映射配置，命中时发送映射的按键
     */
    public boolean applyDirectionMapping(int keycode, boolean down) {
        // Checks only key_map entries of input_type 0 and map_list entries of key_type 0; key_type
        // 1 is the stick entry that findDirectionBean reads. The first entry whose first input_cmd
        // equals the keycode wins, and the first cmd of each output is sent as key 3 or 4. True
        // tells the caller to skip normal handling, and an entry without outputs still swallows
        // the key.
        GamePadAllEntity gamePadAllEntity = DataCenter.getInstance().getCoreData().getGamePadConfig();
        if (gamePadAllEntity == null) {
            return false;
        }
        List<GamePadAllEntity.KeyMapBean> keyMap = gamePadAllEntity.getKey_map();
        if (keyMap == null) {
            return false;
        }
        for (int i = 0; i < keyMap.size(); i++) {
            GamePadAllEntity.KeyMapBean keyMapBean = keyMap.get(i);
            if (keyMapBean == null || keyMapBean.getInput_type() != 0) {
                continue;
            }

            List<GamePadAllEntity.KeyMapBean.MapListBean> mapList = keyMap.get(i).getMap_list();
            if (mapList == null || mapList.size() <= 0) {
                continue;
            }
            for (int j = 0; j < mapList.size(); j++) {
                if (mapList.get(j).getKey_type() != 0) {
                    continue;
                }
                //判断按键类型
                List<Integer> inputKeyCodelist = mapList.get(j).getInput_cmd();
                if (inputKeyCodelist == null || inputKeyCodelist.size() <= 0) {
                    continue;
                }

                if (keycode == inputKeyCodelist.get(0)) {
                    List<GamePadAllEntity.KeyMapBean.MapListBean.OutputCmdBean> outputCmdBeanList = mapList.get(j).getOutput_cmd();
                    if (outputCmdBeanList == null || outputCmdBeanList.size() <= 0) {
                        return true;
                    }
                    for (int oi = 0; oi < outputCmdBeanList.size(); oi++) {
                        int temp = (int) outputCmdBeanList.get(oi).getCmd().get(0);
                        if (down) {
                            PlayerManager.getInstance().getInputSender().sendKeyboardInput((short) temp, (byte) 3, (byte) 0);
                        } else {
                            PlayerManager.getInstance().getInputSender().sendKeyboardInput((short) temp, (byte) 4, (byte) 0);
                        }
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 手柄键鼠模式按下
     *
     * @param keycode the keycode
     * @return the boolean
     */
    public boolean onHatKeyDown(KeyEvent keycode) {
        // Get the controller
        InputDeviceContext controllerContext = (InputDeviceContext) getControllerContext(keycode);

        // Check if this gamepad is present
        if (controllerContext == null) {
            return false;
        }

        // Gamepad mouse-mode press. A and X call sendTrigger with 1 and 3, and L1 or L2 sends
        // keyboard code 0x001b down. Other keys are swallowed, and false is returned only when no
        // context resolves.
        if (keycode.getKeyCode() == KeyEvent.KEYCODE_BUTTON_A) {
            PlayerManager.getInstance().getInputSender().sendTrigger((byte) 1);
        } else if (keycode.getKeyCode() == KeyEvent.KEYCODE_BUTTON_X) {
            PlayerManager.getInstance().getInputSender().sendTrigger((byte) 3);
        } else if (keycode.getKeyCode() == KeyEvent.KEYCODE_BUTTON_L2 || keycode.getKeyCode() == KeyEvent.KEYCODE_BUTTON_L1) {
            PlayerManager.getInstance().getInputSender().sendKeyboardInput((short) 0x001b, (byte) 3, (byte) 0);
        }

        return true;
    }

    /**
     * 手柄键鼠模式抬起
     *
     * @param keycode the keycode
     * @return the boolean
     */
    public boolean onKeyUpHat(KeyEvent keycode) {
        // Get the controller
        InputDeviceContext controllerContext = (InputDeviceContext) getControllerContext(keycode);

        // Check if this gamepad is present
        if (controllerContext == null) {
            return false;
        }

        // Release side. A and X call the matching sendKeyState, and L1 or L2 sends the key up. B
        // leaves mouse mode, hides the cursor, stops the repeat timers and reports the exit, while
        // Y only reports a status.
        if (keycode.getKeyCode() == KeyEvent.KEYCODE_BUTTON_A) {
            PlayerManager.getInstance().getInputSender().sendKeyState((byte) 1);
        } else if (keycode.getKeyCode() == KeyEvent.KEYCODE_BUTTON_X) {
            PlayerManager.getInstance().getInputSender().sendKeyState((byte) 3);
        } else if (keycode.getKeyCode() == KeyEvent.KEYCODE_BUTTON_B) {
            DataCenter.getInstance().getAuthSession().setGamepadMouseMode(false);
            LightPlaySdk.getInstance().showCursor(false);
            cancelTimers();
            APPListenerHelper.getInstance().dispatchOnPlayStatusListener(ErrorCode.STATUS_GAMEPAD_MOUSE_EXIT, 0, 0, 0, "退出手柄键鼠模式");
        } else if (keycode.getKeyCode() == KeyEvent.KEYCODE_BUTTON_Y) {
            APPListenerHelper.getInstance().dispatchOnPlayStatusListener(ErrorCode.STATUS_GAMEPAD_KEY_Y_KETBOARD, 0, 0, 0, "触发Y键");
        } else if (keycode.getKeyCode() == KeyEvent.KEYCODE_BUTTON_L2 || keycode.getKeyCode() == KeyEvent.KEYCODE_BUTTON_L1) {
            PlayerManager.getInstance().getInputSender().sendKeyboardInput((short) 0x001b, (byte) 4, (byte) 0);
        }

        return true;
    }

    /**
     * 手柄键盘抬起
     *
     * @param keycode the keycode
     * @return the boolean
     */
    public boolean onKeyUp(KeyEvent keycode) {
        // Get the controller
        InputDeviceContext controllerContext = (InputDeviceContext) getControllerContext(keycode);

        // Check if this gamepad is present
        if (controllerContext == null) {
            return false;
        }
        // Same mapping and early exits as onKeyDown, so a key swallowed on press is swallowed on
        // release too.
        int keyCode = mapKeyCode(controllerContext, keycode);
        if (keyCode == 0) {
            return true; // consume the event but do nothing else
        }
        if (InputManager2.getInstance().isEnabled()) {
            if (keyCode == KeyEvent.KEYCODE_BUTTON_A) {
                InputManager2.getInstance().onConfirmKey(false);
            }
            return true;
        }

        if (applyDirectionMapping(keyCode, false)) {
            return true;
        }

        // 防止KEY_DOWN和KEY_UP时间间隔太短
        if ((SystemClock.uptimeMillis() - keycode.getDownTime()) < 25) {
            // Example: a release 10 ms after its down time blocks the calling thread for 25 ms
            // before the state changes and is sent.
            try {
                Thread.sleep(25);
            } catch (InterruptedException ignored) {
            }
        }

        switch (keyCode) {
            // Triggers
            case KeyEvent.KEYCODE_BUTTON_L2:
                controllerContext.leftTrigger = 0;
                break;
            case KeyEvent.KEYCODE_BUTTON_R2:
                controllerContext.rightTrigger = 0;
                break;

            // D-Pad
            case KeyEvent.KEYCODE_DPAD_LEFT:
                controllerContext.buttonFlags &= ~0x04;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                controllerContext.buttonFlags &= ~0x08;
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                controllerContext.buttonFlags &= ~0x01;
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                controllerContext.buttonFlags &= ~0x02;
                break;

            // Simple buttons
            case KeyEvent.KEYCODE_BUTTON_START:
            case KeyEvent.KEYCODE_MENU:
                if ((controllerContext.buttonFlags & 0x10) != 0) {
                    if ((SystemClock.uptimeMillis() - controllerContext.startDownTime) > 750) {
                        if (preferences.startLongPressAction) {
                        }

                    }
                }
                controllerContext.buttonFlags &= ~0x10;
                break;
            case KeyEvent.KEYCODE_BUTTON_SELECT:
            case KeyEvent.KEYCODE_BACK:
                controllerContext.buttonFlags &= ~0x20;
                break;
            case KeyEvent.KEYCODE_BUTTON_MODE:
                controllerContext.buttonFlags &= ~0x400;
                break;

            case KeyEvent.KEYCODE_BUTTON_A:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                controllerContext.buttonFlags &= ~0x1000;
                break;
            case KeyEvent.KEYCODE_BUTTON_B:
                controllerContext.buttonFlags &= ~0x2000;
                break;
            case KeyEvent.KEYCODE_BUTTON_X:
                controllerContext.buttonFlags &= ~0x4000;
                break;
            case KeyEvent.KEYCODE_BUTTON_Y:
                controllerContext.buttonFlags &= ~0x8000;
                break;

            case KeyEvent.KEYCODE_BUTTON_THUMBL:
                controllerContext.buttonFlags &= ~0x40;
                break;
            case KeyEvent.KEYCODE_BUTTON_THUMBR:
                controllerContext.buttonFlags &= ~0x80;
                break;

            case KeyEvent.KEYCODE_BUTTON_L1:
                controllerContext.buttonFlags &= ~0x100;
                // lastLbUpTime feeds the 100 ms START+LB window in onKeyDown.
                controllerContext.lastLbUpTime = SystemClock.uptimeMillis();
                break;
            case KeyEvent.KEYCODE_BUTTON_R1:
                controllerContext.buttonFlags &= ~0x200;
                // lastRbUpTime feeds the 100 ms START+RB window in onKeyDown.
                controllerContext.lastRbUpTime = SystemClock.uptimeMillis();
                break;
            default:
                // Unhandled button
                return false;
        }

        // Applies while SELECT emulation is active and START or LB is now up. The 30 ms sleep
        // blocks the caller before the packet without SELECT goes out.
        if ((controllerContext.emulatingButtonFlags & 0x02) != 0 &&
                ((controllerContext.buttonFlags & 0x10) == 0 || (controllerContext.buttonFlags & 0x100) == 0)) {
            // Lift the emulated SELECT button
            controllerContext.buttonFlags &= ~0x20;
            controllerContext.emulatingButtonFlags &= ~0x02;

            try {
                Thread.sleep(30);
            } catch (InterruptedException ignored) {
            }
        }

        // MODE emulation ends when START is up, or when SELECT and RB are both up; the calling
        // thread then sleeps 100 ms before sending.
        if ((controllerContext.emulatingButtonFlags & 0x01) != 0 &&
                ((controllerContext.buttonFlags & 0x10) == 0 ||
                        ((controllerContext.buttonFlags & 0x20) == 0 && (controllerContext.buttonFlags & 0x200) == 0))) {
            // Lift the emulated MODE button
            controllerContext.buttonFlags &= ~0x400;
            controllerContext.emulatingButtonFlags &= ~0x01;

            try {
                Thread.sleep(100);
            } catch (InterruptedException ignored) {
            }
        }

        sendControllerState(controllerContext);

        return true;
    }

    /**
     * Count controllers int.
     *
     * @return the int
     */
    public int getConnectedDevices() {
        // Counts occupied slots, including ones still waiting for a vPad. It feeds the max-pad
        // limit and the multi-controller player index.
        int count = 0;

        for (int i = 0; i < controllers.length; i++) {
            if (controllers[i] != null) {
                count++;
            }
        }

        return count;
    }

    /**
     * @param type
     * @return
     */
    public String deviceTypeName(int type) {
        // Text for GamePadEntity's keyboard type; unknown types give an empty string.
        String ret;
        switch (type) {
            case InputDevice.KEYBOARD_TYPE_NONE:
                ret = "none";
                break;
            case InputDevice.KEYBOARD_TYPE_NON_ALPHABETIC:
                ret = "non-alphabetic";
                break;
            case InputDevice.KEYBOARD_TYPE_ALPHABETIC:
                ret = "alphabetic";
                break;
            default:
                ret = "";
        }
        return ret;
    }

    /**
     * Logs one line per occupied slot with name, vPad and slot index. It is called after
     * allocation and release replies.
     */
    public void logControllers() {
        if (controllers == null) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < controllers.length; i++) {
            if (controllers[i] != null) {
                builder.append("name: " + controllers[i].name + " vPadId:" + (int) controllers[i].controllerNumber + " dPadId:" + i);
                builder.append("\n");
            }
        }
        VIULogger.water(9, TAG, "current deviceInfo: " + builder.toString());
    }

    public boolean hasExternalGamepad() {
        // Refreshes the device cache while scanning. It returns true when any system device passes
        // isExternalByField, otherwise when any slot is occupied; an exception gives false.
        try {
            int[] deviceIds = InputDevice.getDeviceIds();
            if (deviceIds != null && deviceIds.length != 0) {
                for (int id : deviceIds) {
                    InputDevice device = InputDevice.getDevice(id);
                    devices.put(id, device);
                    if (isExternalByField(device)) {
                        return true;
                    }
                }
            }
            for (int i = 0; i < controllers.length; i++) {
                if (controllers[i] != null) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean isKeyboardEnabled() {
        // With a non-empty device list, true when the configuration reports a QWERTY keyboard or
        // any slot is occupied. No devices, or an exception, give false.
        try {
            int[] deviceIds = InputDevice.getDeviceIds();
            if (deviceIds != null && deviceIds.length != 0) {
                for (int id : deviceIds) {
                    InputDevice device = InputDevice.getDevice(id);
                    devices.put(id, device);
                    if (hasNonTouchKeyboard(device)) {
                        return true;
                    }
                }
                for (int i = 0; i < controllers.length; i++) {
                    if (controllers[i] != null) {
                        return true;
                    }
                }
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * controllers must not be null here; release leaves it null until one of the lazy creators runs.
     */
    public boolean isEmptySlots() {
        // onDeviceRemoved uses this to decide when to send onDeviceAllRemove.
        for (int i = 0; i < controllers.length; i++) {
            if (controllers[i] != null) {
                return false;
            }
        }
        return true;
    }

    public void onInputConnectControl() {
        // Request type 37 with status true, sent without a timeout. Errors are ignored and success
        // is only logged.
        String reqId = RequestIdGenerator.generate();
        Checksummed msg = MessageFactory.createStreamStatusMessage(reqId, true);
        NetworkManager.getInstance().sendRequest(reqId, 37, MessageNano.toByteArray(msg), new NetworkService.ResponseCallback() {
            @Override
            public void onResponse(int commandId, Object message, ApiRequest request) {
                SendGameResponse response = (SendGameResponse) message;
                if (response.status.code == 0) {
                    VIULogger.water(9, TAG, "receive send game success msg " + CommonUtils.formatForLog(response.toString()));
                }
            }

            @Override
            public void onError(ApiRequest networkException) {
            }
        });
    }

    /**
     * Fixed timer tags. The press methods re-register under the same tag, and cancelTimers and the
     * stick and hat branches unregister by these names.
     */
    public String tagRYAdd() {
        return "Timer_RYAdd";
    }

    public String tagRYSub() {
        return "Timer_RYSub";
    }

    public String tagXAdd() {
        return "Timer_XAdd";
    }

    public String tagXAdd2() {
        return "Timer_XAdd2";
    }

    public String tagXSub() {
        return "Timer_XSub";
    }

    public String tagXSub2() {
        return "Timer_XSub2";
    }

    public String tagYAdd() {
        return "Timer_YAdd";
    }

    public String tagYAdd2() {
        return "Timer_YAdd2";
    }

    public String tagYSub() {
        return "Timer_YSub";
    }

    public String tagYSub2() {
        return "Timer_YSub2";
    }

    private static final String TAG = "InputControllerManager";
    private String opponentName = "h5对战手柄";
    private String controllerName = "h5操控手柄";

    /**
     * Gets instance.
     *
     * @return the instance
     */
    public static GamepadManager getInstance() {
        // Creates the singleton on first use under the class lock; after release a new one is
        // created.
        if (instance == null) {
            synchronized (GamepadManager.class) {
                if (instance == null) {
                    instance = new GamepadManager();
                }
            }
        }
        return instance;
    }

    /**
     * 获取控制对象（手柄+键盘）
     *
     * @return
     */
    public List<InputEntity> getInputDevices() {

        // One InputEntity per occupied slot with vPad, name and slot index; releaseGamePad takes
        // these back. It returns null after release.
        if (controllers == null || controllers.length == 0) {
            return null;
        }
        ArrayList<InputEntity> list = new ArrayList<>();
        for (int i = 0; i < controllers.length; i++) {
            if (controllers[i] != null) {
                InputEntity entity = new InputEntity();
                entity.setIndex(controllers[i].controllerNumber);
                entity.setName(controllers[i].name);
                entity.setSlot(i);
                list.add(entity);
            }
        }
        return list;
    }


    /**
     * State for an Android InputDevice: the axis ids chosen by createControllerContext (-1 when
     * absent), quirk flags read by mapKeyCode, and the combo bookkeeping used by onKeyDown and
     * onKeyUp.
     */
    public class InputDeviceContext extends ControllerContext {

        /**
         * The Vibrator.
         */
        public Vibrator vibrator;
        /**
         * Triggers idle at -1.
         */
        public boolean triggersIdleNegative;
        /**
         * The Left trigger axis used.
         */
        public boolean leftTriggerAxisUsed;
        /**
         * The Right trigger axis used.
         */
        public boolean rightTriggerAxisUsed;


        /**
         * The Left stick x axis.
         */
        public int leftStickXAxis = -1;
        /**
         * The Left stick y axis.
         */
        public int leftStickYAxis = -1;
        /**
         * The Right stick x axis.
         */
        public int rightStickXAxis = -1;
        /**
         * The Right stick y axis.
         */
        public int rightStickYAxis = -1;
        /**
         * The Left trigger axis.
         */
        public int leftTriggerAxis = -1;
        /**
         * The Right trigger axis.
         */
        public int rightTriggerAxis = -1;

        /**
         * The Hat x axis.
         */
        public int hatXAxis = -1;
        /**
         * The Hat y axis.
         */
        public int hatYAxis = -1;

        /**
         * The Is dual shock 4.
         */
        public boolean isDualShock4;
        /**
         * The Is xbox controller.
         */
        public boolean isXboxController;
        /**
         * The Is xbox bt controller.
         */
        public boolean isXboxBtController;
        /**
         * Indicates that the controller is a Razer Serval.
         */
        public boolean isServal;
        /**
         * Controller has back button mapped to start.
         */
        public boolean backIsStart;
        /**
         * Controller has mode button mapped to select.
         */
        public boolean modeIsSelect;
        /**
         * Ignore back.
         */
        public boolean ignoreBack;
        /**
         * The Emulating button flags.
         */
        public int emulatingButtonFlags = 0;
        /**
         * The Last lb up time.
         */
        public long lastLbUpTime = 0L;
        /**
         * The Last rb up time.
         */
        public long lastRbUpTime = 0L;
        /**
         * The Start down time.
         */
        public long startDownTime = 0L;

        /**
         * Instantiates a new input device context.
         */
        public InputDeviceContext() {
        }

        /**
         * Debug dump of the axis choices, quirk flags and combo state.
         */
        @Override
        public String toString() {
            return "InputDeviceContext{" +
                    "name='" + name + '\'' +
                    ", vibrator=" + vibrator +
                    ", leftStickXAxis=" + leftStickXAxis +
                    ", controllerNumber=" + (int) controllerNumber +
                    ", leftStickYAxis=" + leftStickYAxis +
                    ", rightStickXAxis=" + rightStickXAxis +
                    ", rightStickYAxis=" + rightStickYAxis +
                    ", leftTriggerAxis=" + leftTriggerAxis +
                    ", rightTriggerAxis=" + rightTriggerAxis +
                    ", triggersIdleNegative=" + triggersIdleNegative +
                    ", leftTriggerAxisUsed=" + leftTriggerAxisUsed +
                    ", rightTriggerAxisUsed=" + rightTriggerAxisUsed +
                    ", hatXAxis=" + hatXAxis +
                    ", hatYAxis=" + hatYAxis +
                    ", isDualShock4=" + isDualShock4 +
                    ", isXboxController=" + isXboxController +
                    ", isXboxBtController=" + isXboxBtController +
                    ", isServal=" + isServal +
                    ", backIsStart=" + backIsStart +
                    ", modeIsSelect=" + modeIsSelect +
                    ", ignoreBack=" + ignoreBack +
                    ", hasJoystickAxes=" + hasJoystickAxes +
                    ", emulatingButtonFlags=" + emulatingButtonFlags +
                    ", lastLbUpTime=" + lastLbUpTime +
                    ", lastRbUpTime=" + lastRbUpTime +
                    ", startDownTime=" + startDownTime +
                    '}';
        }
    }

    /**
     * Context for a USB driver device. onControllerState fills its state, and rumble drives its
     * device.
     */
    public class UsbControllerContext extends ControllerContext {
        /**
         * Driver used by rumble; set by createUsbContext.
         */
        public AbstractController device;

        public UsbControllerContext() {
        }
    }

    /**
     * Per-device state that sendControllerState merges. id is the device id used for slot lookups,
     * controllerNumber is the vPad (-1 until assigned), and the button and axis fields hold the
     * latest values put into controller packets.
     */
    public class ControllerContext {

        // Device ID as reported by Android
        public int id;

        /**
         * The Name.
         */
        public String name;

        /**
         * 正在申请vPad
         */
        public boolean allocating;

        /**
         * The Left stick deadzone radius.
         */
        public float leftStickDeadzoneRadius;
        /**
         * The Right stick deadzone radius.
         */
        public float rightStickDeadzoneRadius;
        /**
         * The Trigger deadzone radius.
         */
        public float triggerDeadzoneRadius;
        /**
         * The Has joystick axes.
         */
        public boolean hasJoystickAxes;
        /**
         * 内置键盘对应的上下文
         */
        public boolean isBuiltIn;
        /**
         * 按键模拟鼠标
         */
        public boolean mouseEmulation;
        /**
         * 上次发送的按键状态
         */
        public short lastButtonFlags;
        /**
         * The Controller number.
         */
        //给服务器使用->vPad
        public short controllerNumber = -1;
        /**
         * The Button flags.
         */
        public short buttonFlags = 0;
        /**
         * The Left trigger.
         */
        public byte leftTrigger = 0;
        /**
         * The Right trigger.
         */
        public byte rightTrigger = 0;
        /**
         * The Right stick x.
         */
        public short rightStickX = 0;
        /**
         * The Right stick y.
         */
        public short rightStickY = 0;
        /**
         * The Left stick x.
         */
        public short leftStickX = 0;
        /**
         * The Left stick y.
         */
        public short leftStickY = 0;
    }
}
