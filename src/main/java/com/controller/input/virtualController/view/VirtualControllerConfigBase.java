/*
 * Builds the on-screen controls of a virtual gamepad (sticks, buttons, triggers, mouse buttons,
 * scroll, combination and round-menu keys) and wires each control's listeners. Every factory
 * follows one pattern. A drag listener writes the dropped position back into the layout model
 * through setChangedData. An edit listener opens the edit dialog through showDialogAndOperate. An
 * input listener changes the controller's shared ControllerInputContext and then calls
 * sendControllerInputContext, or sends keyboard, mouse or scroll events directly. The layout model
 * is the current edit entity held by VirtualEntityManager; every edit path reads it, changes its
 * keys and stores it back with setCurrentEditEntity.
 */
package com.controller.input.virtualController.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.controller.data.GamePadDataCenter;
import com.controller.input.virtualController.entity.CombineKeyEntity;
import com.controller.input.virtualController.entity.DragEntity;
import com.controller.input.virtualController.entity.ViewWrapper;
import com.controller.input.virtualController.entity.VirtualEntityManager;
import com.controller.input.virtualController.entity.VirtualGroupEntity;
import com.controller.input.virtualController.entity.VirtualKeyDataEntity;
import com.controller.input.virtualController.entity.VirtualViewEntity;
import com.controller.manager.ResourceManager;
import com.controller.ui.CustomDialog;
import com.controller.ui.DialogUtils;
import com.controller.ui.InputTextPcDialog;
import com.draletro.core.api.APIFactory;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Has only static members and keeps no instance state. Each factory receives the controller and
 * context it needs, and each listener closes over its factory's final parameters.
 */
public class VirtualControllerConfigBase {
    /**
     * Log tag used by getProgress through the bridge service's waterLog and by showInputDialog
     * through Log.e.
     */
    private static final String TAG = "VirtualControllerConfig";
    // mouse buttons
    public static final int MOUSE_LEFT = 1; // left mouse
    /**
     * MOUSE_LEFT, MOUSE_MIDDLE and MOUSE_RIGHT are compared against a button's command code. A
     * match with 1, 2 or 3 routes the press to sendMouseInputContext instead of
     * sendKeyBoardInputContext.
     */
    public static final int MOUSE_RIGHT = 3; // right mouse
    public static final int MOUSE_MIDDLE = 2; // Middle mouse button
    public static final int FUNCTION_MOUSE_RIGHT = 101; // right mouse
    public static final int FUNCTION_MOUSE_MIDDLE = 102; // Middle mouse button
    /**
     * The FUNCTION_MOUSE_* codes are what createMouseButton passes to notifyMouseKeyClicked. The
     * mapping is left 1 to 100, middle 2 to 102 and right 3 to 101, so the codes are not in the
     * same order as the raw ones.
     */
    public static final int FUNCTION_MOUSE_LEFT = 100; // left mouse

    /**
     * Each entry has a single bit set. isInMoveDirectionArray tests exact equality, so a combined
     * code such as 3 (1|2) is not counted as a member.
     */
    public static final int[] DIRECTIONARRAY = new int[]{1, 2, 4, 8};
    public static final int[] DIRECTIONARRAY_RESTRICT = {1, 2, 4, 8, 16, 32};

    /**
     * 粘滞左摇杆
     *
     * @param activity  activity
     * @param icon      通常
     * @param iconPress push
     * @param id        view ID
     * @param shortCmd  简短的命令代码
     * @param viewType  viewType
     */
    public static AnalogStickNew createLeftStick(final VirtualControllerNew controller, final Context activity, String icon,
                                                 String iconPress, int size, final int id, int shortCmd, int viewType) {
        // Of the three stick factories, only this one puts shortCmd and viewType on its drag
        // listener and registers with ObserverMoveManger.
        final LeftAnalogStickNew clickStick = new LeftAnalogStickNew(controller, activity, icon, iconPress, size);
        OnDragTouchListener onDragTouchListener = new OnDragTouchListener(id);
        onDragTouchListener.setShortCmd(shortCmd);
        onDragTouchListener.setViewType(viewType);
        onDragTouchListener.setOnDraggableClickListener(new OnDragTouchListener.OnDraggableClickListener() {
            @Override
            public void onDragged(View v, int left, int top, int id) {
                // Receives the dragged view's screen left/top and its id. setChangedData converts
                // them to unscaled layout units before storing them.
                setChangedData(left, top, id, activity);
            }
        });
        // Registers the stick under a DragEntity built from viewType. createDigitalButton uses the
        // same kind of key for direction buttons of the XYAB type.
        ObserverMoveManger.getInsance().addObserver(new DragEntity(viewType), clickStick);
        clickStick.setOnDragTouchListener(onDragTouchListener);
        clickStick.setOnEditClickListener(new VirtualControllerElementNew.OnEditClickListener() {
            @Override
            public void onClick() {
                // Passes an empty description. Button factories instead pass the button's current
                // desc or text.
                showDialogAndOperate(clickStick, id, controller, activity, "");
            }
        });
        return clickStick;
    }

    /**
     * 粘滞右摇杆
     *
     * @param activity  activity
     * @param icon      通常
     * @param iconPress push
     * @param id        view ID
     */
    public static AnalogStickNew createRightStick(final VirtualControllerNew controller, final Context activity, String icon,
                                                  String iconPress, int size, final int id) {
        // Unlike the left stick, the drag listener gets no shortCmd or viewType, and the stick is
        // not registered with ObserverMoveManger.
        final RightAnalogStickNew clickStick = new RightAnalogStickNew(controller, activity, icon, iconPress, size);
        OnDragTouchListener onDragTouchListener = new OnDragTouchListener(id);
        onDragTouchListener.setOnDraggableClickListener(new OnDragTouchListener.OnDraggableClickListener() {
            @Override
            public void onDragged(View v, int left, int top, int id) {
                setChangedData(left, top, id, activity);
            }
        });
        clickStick.setOnDragTouchListener(onDragTouchListener);
        clickStick.setOnEditClickListener(new VirtualControllerElementNew.OnEditClickListener() {
            @Override
            public void onClick() {
                showDialogAndOperate(clickStick, id, controller, activity, "");
            }
        });
        return clickStick;
    }

    /**
     * 方向摇杆
     *
     * @param activity  activity
     * @param icon      通常
     * @param iconPress push
     * @param id        view ID
     */
    public static AnalogStickNew createDirectionStick(final VirtualControllerNew controller, final Context activity, String icon,
                                                      String iconPress, int size, final int id, List<Integer> cmd, int viewType) {
        // Here the command list and viewType go to the stick's own constructor rather than to the
        // drag listener.
        final DirectionAnalogStick directionStick = new DirectionAnalogStick(controller, activity, icon, iconPress, size, cmd, viewType);
        OnDragTouchListener onDragTouchListener = new OnDragTouchListener(id);
        onDragTouchListener.setOnDraggableClickListener(new OnDragTouchListener.OnDraggableClickListener() {
            @Override
            public void onDragged(View v, int left, int top, int id) {
                setChangedData(left, top, id, activity);
            }
        });
        directionStick.setOnDragTouchListener(onDragTouchListener);
        directionStick.setOnEditClickListener(new VirtualControllerElementNew.OnEditClickListener() {
            @Override
            public void onClick() {
                showDialogAndOperate(directionStick, id, controller, activity, "");
            }
        });
        return directionStick;
    }

    /**
     * 创造点击夹杆
     *
     * @param activity        activity
     * @param icon            通常
     * @param iconPress       push
     * @param shortCmd        短命令
     * @param viewType        viewType
     * @param id              id
     * @param childKeyData    子向量
     * @param iconDisableSate disableState
     */
    public static ClickStickView createClickStick(final VirtualControllerNew controller, final Context activity, String icon, String iconPress, String iconDisableSate, final int width, final int id, int shortCmd, int viewType, String textDesc, String desc, final List<CombineKeyEntity> childKeyData) {
        // ClickStickView is the only element here whose constructor receives the view id. Its
        // movement drives the right-stick axes, and its click and release drive the child keys.
        final ClickStickView clickStick = new ClickStickView(controller, activity, id, icon, iconPress, iconDisableSate, width);
        clickStick.setText(textDesc);
        clickStick.setDesc(desc);
        OnDragTouchListener onDragTouchListener = new OnDragTouchListener(id);
        onDragTouchListener.setShortCmd(shortCmd);
        onDragTouchListener.setViewType(viewType);
        onDragTouchListener.setOnDraggableClickListener(new OnDragTouchListener.OnDraggableClickListener() {
            @Override
            public void onDragged(View v, int left, int top, int id) {
                setChangedData(left, top, id, activity);
            }
        });
        clickStick.addAnalogStickListener(new ClickStickView.AnalogStickListener() {
            @Override
            public void onMovement(float angle, float magnitude) {
                VirtualControllerNew.ControllerInputContext controllerContext = controller.getControllerInputContext();
                // Maps a value in [-1, 1] onto the signed 16-bit axis range. Positives scale by
                // 32767 and negatives by 32768, so 1.0 gives 32767 and -1.0 gives -32768. 0.5
                // gives 16383.5, which the cast truncates to 16383.
                controllerContext.rightStickX = (short) ((angle > 0 ? angle * 32767 : angle * 32768));
                controllerContext.rightStickY = (short) ((magnitude > 0 ? magnitude * 32767 : magnitude * 32768));
                // Both axes are written before the single send, so one packet carries the X and Y
                // of this movement.
                controller.sendControllerInputContext();
            }

            @Override
            public void onClick() {
                // Vibrates once per click, before any child key is pressed.
                APIFactory.getIGamePadBridgeService().vibrateTimes(60);
                // Presses each child in list order. handleCombineKey sends after each supported
                // child, so three supported children produce three packets, each with one more
                // input set. Children of other view types are skipped. An empty list sends
                // nothing.
                for (int i = 0; i < childKeyData.size(); i++) {
                    handleCombineKey(controller, childKeyData.get(i));
                }
            }

            @Override
            public void onDoubleClick() {

            }

            @Override
            public void onRevoke() {
                // Releases the children in the same order. Each handleCombineKeyReleaseKey call
                // clears only that child's own input and sends.
                for (int i = 0; i < childKeyData.size(); i++) {
                    handleCombineKeyReleaseKey(controller, childKeyData.get(i));
                }
            }
        });
        clickStick.setOnDragTouchListener(onDragTouchListener);
        clickStick.setOnEditClickListener(new VirtualControllerElementNew.OnEditClickListener() {
            @Override
            public void onClick() {
                showDialogAndOperate(clickStick, id, controller, activity, "");
            }
        });
        return clickStick;
    }

    /**
     * 创建键盘按键，鼠标键值发送鼠标事件
     */
    public static DigitalButtonNew createKeyBoardButton(int keyValue, final int shortCmd, final int width, String text, String desc,
                                                        String icon, String iconPress, String iconDisableSate, final VirtualControllerNew controller, final Context activity, int layer, final int id, int virtualPadBtnMode, int buttonPressedAction) {
        // The drag listener here carries only the id; shortCmd and viewType are not set on it. The
        // command travels through the button listener below.
        final DigitalButtonNew digitalButton = new DigitalButtonNew(controller, keyValue, width, activity, layer);
        digitalButton.setText(text);
        digitalButton.setDesc(desc);
        OnDragTouchListener onDragTouchListener = new OnDragTouchListener(id);
        onDragTouchListener.setOnDraggableClickListener(new OnDragTouchListener.OnDraggableClickListener() {
            @Override
            public void onDragged(View v, int left, int top, int id) {
                setChangedData(left, top, id, activity);
            }
        });
        digitalButton.setOnDragTouchListener(onDragTouchListener);
        digitalButton.setIcon(icon, iconPress, iconDisableSate);
        digitalButton.setPressMode(virtualPadBtnMode);
        digitalButton.setPressMoveAction(buttonPressedAction);
        digitalButton.addDigitalButtonListener(new DigitalButtonNew.DigitalButtonListener() {
            @Override
            public void onClick() {
                APIFactory.getIGamePadBridgeService().vibrateTimes(60);
                // Command codes 1, 2 and 3 are sent as mouse buttons held down. Every other code
                // is sent as a keyboard key pressed.
                if (shortCmd == MOUSE_LEFT || shortCmd == MOUSE_MIDDLE || shortCmd == MOUSE_RIGHT) {
                    controller.sendMouseInputContext(shortCmd, true);
                } else {
                    controller.sendKeyBoardInputContext(shortCmd, true);
                }
            }

            @Override
            public void onLongClick() {
            }

            @Override
            public void onRelease() {
                // Uses the same test as the press, so the release of a code goes out on the same
                // channel, mouse or keyboard, as its press.
                int cmd = shortCmd;
                if (cmd == MOUSE_LEFT || cmd == MOUSE_RIGHT || cmd == MOUSE_MIDDLE) {
                    controller.sendMouseInputContext(shortCmd, false);
                } else {
                    controller.sendKeyBoardInputContext(shortCmd, false);
                }
            }

            @Override
            public void onMovement(int index, float angle, float magnitude) {
                // updatePressAction acts only for index 2 (left stick) or 3 (right stick). Other
                // indexes change nothing.
                updatePressAction(index, angle, magnitude, controller);
            }
        });
        digitalButton.setEditListener(new VirtualControllerElementNew.OnEditClickListener() {
            @Override
            public void onClick() {
                // Opens the dialog with the button's current desc.
                showDialogAndOperate(digitalButton, id, controller, activity, digitalButton.getDesc());
            }
        });
        return digitalButton;
    }

    /**
     * 创建滚轮按键
     *
     * @param activity  activity
     * @param text      文本
     * @param icon      通常
     * @param iconPress push
     * @param id        view ID
     */
    public static ScrollButton createScrollButton(int keyValue, final List<Integer> listCmd, final int width, String text, String desc,
                                                  String icon, String iconPress, String iconDisableSate, final VirtualControllerNew controller, final Context activity, int layer, final int id, List<CombineKeyEntity> childKeyData) {
        // Builds a button that sends one wheel step per tap. Press and release do not hold any
        // state.
        final ScrollButton digitalButton = new ScrollButton(controller, keyValue, width, activity, layer);
        OnDragTouchListener onDragTouchListener = new OnDragTouchListener(id);
        onDragTouchListener.setOnDraggableClickListener(new OnDragTouchListener.OnDraggableClickListener() {
            @Override
            public void onDragged(View v, int left, int top, int id) {
                setChangedData(left, top, id, activity);
            }
        });
        digitalButton.setOnDragTouchListener(onDragTouchListener);
        digitalButton.setText(text);
        digitalButton.setDesc(desc);
        digitalButton.setIcon(icon, iconPress, iconDisableSate);
        digitalButton.addDigitalButtonListener(new DigitalButtonNew.DigitalButtonListener() {
            @Override
            public void onMovement(int index, float angle, float magnitude) {
                updatePressAction(index, angle, magnitude, controller);
            }

            @Override
            public void onClick() {
                APIFactory.getIGamePadBridgeService().vibrateTimes(60);
                // Reads only the first command. An empty list makes get(0) throw. Value 1 scrolls
                // by +1, value 2 scrolls by -1, and any other value sends nothing.
                Integer cmd = listCmd.get(0);
                if (cmd == 1) {
                    controller.sendMouseScroll((byte) 1);
                } else if (cmd == 2) {
                    controller.sendMouseScroll((byte) -1);
                }
            }

            @Override
            public void onLongClick() {
            }

            // Nothing to undo on release, because the tap already sent a complete scroll step.
            @Override
            public void onRelease() {
            }
        });
        digitalButton.setEditListener(new VirtualControllerElementNew.OnEditClickListener() {
            @Override
            public void onClick() {
                // Unlike most buttons, this passes the text rather than the desc to the dialog.
                showDialogAndOperate(digitalButton, id, controller, activity, digitalButton.getText());
            }
        });
        return digitalButton;
    }

    /**
     * 创建数字按键
     *
     * @param activity        activity
     * @param text            文本
     * @param icon            通常
     * @param iconPress       push
     * @param iconDisableSate disableState
     * @param shortCmd        短命令
     * @param longCmd         长命令
     * @param id              view ID
     * @param viewType        viewType
     */
    public static DigitalButtonNew createDigitalButton(int keyValue, final int shortCmd, final int longCmd, final int width, String text, String desc,
                                                       String icon, String iconPress, String iconDisableSate, final VirtualControllerNew controller, final Context activity, int layer, final int id, final int viewType, int virtualPadBtnMode, int buttonPressedAction) {
        // Builds a gamepad button whose press sets bits in the shared inputMap. For two view
        // types, release triggers an action instead.
        final DigitalButtonNew digitalButton = new DigitalButtonNew(controller, keyValue, width, activity, layer);
        OnDragTouchListener onDragTouchListener = new OnDragTouchListener(id);
        onDragTouchListener.setShortCmd(shortCmd);
        onDragTouchListener.setViewType(viewType);
        onDragTouchListener.setOnDraggableClickListener(new OnDragTouchListener.OnDraggableClickListener() {
            @Override
            public void onDragged(View v, int left, int top, int id) {
                setChangedData(left, top, id, activity);
            }
        });
        // direction buttons are registered as move observers
        if (isInMoveDirectionArray(shortCmd, DIRECTIONARRAY) && viewType == VirtualControllerConfigLoader.VIEW_TYPE_XYAB) {
            // Registers only when both tests pass. shortCmd 4 with the XYAB type registers;
            // shortCmd 3, or 4 with another view type, does not.
            ObserverMoveManger.getInsance().addObserver(new DragEntity(viewType), digitalButton);
        }
        digitalButton.setOnDragTouchListener(onDragTouchListener);
        digitalButton.setText(text);
        digitalButton.setDesc(desc);
        digitalButton.setPressMode(virtualPadBtnMode);
        digitalButton.setPressMoveAction(buttonPressedAction);
        digitalButton.setIcon(icon, iconPress, iconDisableSate);
        digitalButton.addDigitalButtonListener(new DigitalButtonNew.DigitalButtonListener() {

            @Override
            public void onMovement(int index, float angle, float magnitude) {
                updatePressAction(index, angle, magnitude, controller);
            }

            @Override
            public void onClick() {
                APIFactory.getIGamePadBridgeService().vibrateTimes(60);
                VirtualControllerNew.ControllerInputContext controllerInputContext = controller.getControllerInputContext();
                // OR adds the button's bits and leaves other held buttons alone. For example,
                // inputMap 0b0001 with shortCmd 0b0100 becomes 0b0101.
                controllerInputContext.inputMap |= shortCmd;
                controller.sendControllerInputContext();
            }

            @Override
            public void onLongClick() {
                VirtualControllerNew.ControllerInputContext controllerInputContext = controller.getControllerInputContext();
                // A long press adds longCmd's bits on top of shortCmd's, so both sets can be held
                // together until release.
                controllerInputContext.inputMap |= longCmd;
                controller.sendControllerInputContext();
            }

            @Override
            public void onRelease() {
                // Release depends on viewType. XYAB clears both the short and long bits and sends.
                // START_ZOOM calls startZoom. SHOW_INPUT opens the text input dialog. Any other
                // type does nothing on release.
                switch (viewType) {
                    case VirtualControllerConfigLoader.VIEW_TYPE_XYAB:
                        VirtualControllerNew.ControllerInputContext controllerInputContext = controller.getControllerInputContext();
                        // AND with the complement clears exactly those bits: 0b0101 with shortCmd
                        // 0b0100 becomes 0b0001. Clearing bits that were never set is harmless.
                        // Any bit shared with another held button is also cleared.
                        controllerInputContext.inputMap &= ~shortCmd;
                        controllerInputContext.inputMap &= ~longCmd;
                        controller.sendControllerInputContext();
                        break;
                    case VirtualControllerConfigLoader.VIEW_TYPE_START_ZOOM:
                        APIFactory.createILightPlay().startZoom();
                        break;
                    case VirtualControllerConfigLoader.VIEW_TYPE_SHOW_INPUT:
                        showInputDialog();
                        break;
                }
            }
        });
        digitalButton.setEditListener(new VirtualControllerElementNew.OnEditClickListener() {
            @Override
            public void onClick() {
                showDialogAndOperate(digitalButton, id, controller, activity, digitalButton.getDesc());
            }
        });
        return digitalButton;
    }

    public static DigitalButtonNew createLeftTrigger(int keyValue, String text, String desc, String icon, String iconPress, String iconDisableSate, final VirtualControllerNew controller, final Context activity, final int width, final int id, int virtualPadBtnMode, int buttonPressedAction) {
        // Trigger buttons take no layer argument. The press sets the whole trigger byte and the
        // release clears it; the value never changes in between.
        final LeftTriggerNew digitalButton = new LeftTriggerNew(controller, keyValue, activity, width);
        digitalButton.setText(text);
        digitalButton.setDesc(desc);
        digitalButton.setIcon(icon, iconPress, iconDisableSate);
        digitalButton.setPressMode(virtualPadBtnMode);
        digitalButton.setPressMoveAction(buttonPressedAction);
        OnDragTouchListener onDragTouchListener = new OnDragTouchListener(id);
        onDragTouchListener.setOnDraggableClickListener(new OnDragTouchListener.OnDraggableClickListener() {
            @Override
            public void onDragged(View v, int left, int top, int id) {
                setChangedData(left, top, id, activity);
            }
        });
        digitalButton.addDigitalButtonListener(new DigitalButtonNew.DigitalButtonListener() {
            @Override
            public void onClick() {
                APIFactory.getIGamePadBridgeService().vibrateTimes(60);
                // 0xFF sets every bit of the trigger byte; as a signed Java byte it reads -1. The
                // context is sent right away so the press takes effect.
                controller.getControllerInputContext().leftTrigger = (byte) 0xFF;
                controller.sendControllerInputContext();
            }

            @Override
            public void onLongClick() {
            }

            @Override
            public void onRelease() {
                // Resets the trigger byte to 0 and sends, undoing the press.
                controller.getControllerInputContext().leftTrigger = (byte) 0x00;
                controller.sendControllerInputContext();
            }

            @Override
            public void onMovement(int index, float angle, float magnitude) {
                updatePressAction(index, angle, magnitude, controller);
            }
        });
        digitalButton.setEditListener(new VirtualControllerElementNew.OnEditClickListener() {
            @Override
            public void onClick() {
                showDialogAndOperate(digitalButton, id, controller, activity, digitalButton.getDesc());
            }
        });
        // Here the drag listener is attached last, after the input and edit listeners. The right
        // trigger attaches it before them.
        digitalButton.setOnDragTouchListener(onDragTouchListener);

        return digitalButton;
    }

    public static DigitalButtonNew createRightTrigger(int keyValue, String text, String desc, String icon, String iconPress, String iconDisableSate, final VirtualControllerNew controller, final Context activity, final int width, final int id, int virtualPadBtnMode, int buttonPressedAction) {
        // Mirror of createLeftTrigger. It drives rightTrigger instead of leftTrigger and attaches
        // the drag listener before the input listener.
        final RightTriggerNew digitalButton = new RightTriggerNew(controller, keyValue, activity, width);
        digitalButton.setText(text);
        digitalButton.setIcon(icon, iconPress, iconDisableSate);
        digitalButton.setPressMode(virtualPadBtnMode);
        digitalButton.setDesc(desc);
        digitalButton.setPressMoveAction(buttonPressedAction);
        OnDragTouchListener onDragTouchListener = new OnDragTouchListener(id);
        onDragTouchListener.setOnDraggableClickListener(new OnDragTouchListener.OnDraggableClickListener() {
            @Override
            public void onDragged(View v, int left, int top, int id) {
                setChangedData(left, top, id, activity);
            }
        });
        digitalButton.setOnDragTouchListener(onDragTouchListener);

        digitalButton.addDigitalButtonListener(new DigitalButtonNew.DigitalButtonListener() {
            @Override
            public void onClick() {
                APIFactory.getIGamePadBridgeService().vibrateTimes(60);
                controller.getControllerInputContext().rightTrigger = (byte) 0xFF;
                controller.sendControllerInputContext();
            }

            @Override
            public void onLongClick() {
            }

            @Override
            public void onRelease() {
                controller.getControllerInputContext().rightTrigger = (byte) 0x00;
                controller.sendControllerInputContext();
            }

            @Override
            public void onMovement(int index, float angle, float magnitude) {
                updatePressAction(index, angle, magnitude, controller);
            }
        });
        digitalButton.setEditListener(new VirtualControllerElementNew.OnEditClickListener() {
            @Override
            public void onClick() {
                showDialogAndOperate(digitalButton, id, controller, activity, digitalButton.getDesc());
            }
        });
        return digitalButton;
    }

    /**
     * 创建相对/绝对切换键
     *
     * @param activity        activity
     * @param icon            通常
     * @param iconPress       push
     * @param iconDisableSate disableState
     * @param shortCmd        短命令
     * @param longCmd         长命令
     */
    public static DigitalButtonNew createRelativeAbsoluteSwitch(int keyValue, final int shortCmd, final int longCmd, final int width, String userTips,
                                                                String icon, String iconPress, String iconDisableSate, final VirtualControllerNew controller, final Context activity, int layer) {
        // No drag or edit listener is attached, so this element cannot be moved or opened in the
        // edit dialog through this class. userTips becomes the displayed text, and no desc is set.
        final DigitalButtonNew digitalButton = new DigitalButtonNew(controller, keyValue, width, activity, layer);
        digitalButton.setText(userTips);
        digitalButton.setIcon(icon, iconPress, iconDisableSate);
        digitalButton.addDigitalButtonListener(new DigitalButtonNew.DigitalButtonListener() {
            @Override
            public void onClick() {
                APIFactory.getIGamePadBridgeService().vibrateTimes(60);
                VirtualControllerNew.ControllerInputContext controllerInputContext = controller.getControllerInputContext();
                // Same bit handling as createDigitalButton. Press ORs in shortCmd, long press adds
                // longCmd, and release clears both.
                controllerInputContext.inputMap |= shortCmd;
                controller.sendControllerInputContext();
            }

            @Override
            public void onLongClick() {
                VirtualControllerNew.ControllerInputContext controllerInputContext = controller.getControllerInputContext();
                controllerInputContext.inputMap |= longCmd;
                controller.sendControllerInputContext();
            }

            @Override
            public void onRelease() {
                VirtualControllerNew.ControllerInputContext controllerInputContext = controller.getControllerInputContext();
                // Release clears both bit sets whatever was pressed, so a short press followed by
                // release leaves longCmd's bits cleared too.
                controllerInputContext.inputMap &= ~shortCmd;
                controllerInputContext.inputMap &= ~longCmd;
                controller.sendControllerInputContext();
            }

            @Override
            public void onMovement(int index, float angle, float magnitude) {
                updatePressAction(index, angle, magnitude, controller);
            }
        });
        return digitalButton;
    }

    public static RoundMenuButton createMenuViewButton(int keyValue, final int shortCmd, final int longCmd, final int width,
                                                       String userTips, String text, String icon, String iconPress, String iconDisableSate, final VirtualControllerNew controller, final Context activity, int layer, final int id, int viewType, final List<CombineKeyEntity> childKeyData) {
        // The ordinary button callbacks below are empty, apart from stick movement. Key input for
        // this control comes only from the round-menu touch-up listener, which fires the child
        // entry chosen by index.
        final RoundMenuButton digitalButton = new RoundMenuButton(controller, keyValue, width, activity, layer);
        OnDragTouchListener onDragTouchListener = new OnDragTouchListener(id);
        onDragTouchListener.setShortCmd(shortCmd);
        onDragTouchListener.setViewType(viewType);
        onDragTouchListener.setOnDraggableClickListener(new OnDragTouchListener.OnDraggableClickListener() {
            @Override
            public void onDragged(View v, int left, int top, int id) {
                setChangedData(left, top, id, activity);
            }
        });
        digitalButton.setIcon(icon, iconPress, iconDisableSate);
        digitalButton.setOnDragTouchListener(onDragTouchListener);
        digitalButton.setText(text);
        // The list given here is the same list that onTouchUp indexes into. An entry's position in
        // the list is the index reported by the menu.
        digitalButton.setList(childKeyData);
        digitalButton.addDigitalButtonListener(new DigitalButtonNew.DigitalButtonListener() {
            @Override
            public void onClick() {

            }

            @Override
            public void onLongClick() {

            }

            @Override
            public void onRelease() {

            }

            @Override
            public void onMovement(int index, float angle, float magnitude) {
                updatePressAction(index, angle, magnitude, controller);
            }
        });
        digitalButton.setEditListener(new VirtualControllerElementNew.OnEditClickListener() {
            @Override
            public void onClick() {
                showDialogAndOperate(digitalButton, id, controller, activity, digitalButton.getText());
            }
        });
        digitalButton.setOnRoundMenuUplistener(new DigitalButtonNew.OnRoundMenuUplistener() {
            @Override
            public void onTouchUp(final int index) {
                // Runs on a new thread so the 100 ms gap between down and up does not block the UI
                // thread. The ControllerInputContext changed here is the same object the UI-thread
                // listeners change.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // An index outside the child list throws inside the try. The exception
                            // is caught and printed, and no event is sent.
                            callDownEvent(controller, childKeyData.get(index));
                            Thread.sleep(100);
                            callUpEvent(controller, childKeyData.get(index));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        });
        return digitalButton;
    }

    public static MouseButton createMouseButton(int keyValue, final int shortCmd, final int width, String text, String icon, String iconPress, String iconDisableSate,
                                                final VirtualControllerNew controller, final Context activity, int layer, final int id) {
        // Builds one of the mouse-mode selector buttons. A click selects this button, deselects
        // the others, and reports the mode; there is no press/release pair.
        final MouseButton digitalButton = new MouseButton(controller, keyValue, width, activity, layer);
        digitalButton.setText(text);
        digitalButton.setCmd(shortCmd);
        digitalButton.setIcon(icon, iconPress, iconDisableSate);
        OnDragTouchListener onDragTouchListener = new OnDragTouchListener(id);
        onDragTouchListener.setOnDraggableClickListener(new OnDragTouchListener.OnDraggableClickListener() {
            @Override
            public void onDragged(View v, int left, int top, int id) {
                setChangedData(left, top, id, activity);
            }
        });
        digitalButton.setOnDragTouchListener(onDragTouchListener);

        // The left-button selector starts highlighted, so left is the initial visible choice.
        if (shortCmd == MOUSE_LEFT) {
            digitalButton.setBgSelected(true);
        }

        digitalButton.addDigitalButtonListener(new MouseButton.MouseButtonListener() {
            @Override
            public void onClick() {
                APIFactory.getIGamePadBridgeService().vibrateTimes(60);
                // Looks up all three selectors among the controller's elements. A selector that is
                // absent yields null and is skipped below.
                MouseButton leftButton = (MouseButton) findViewByTypeAndCmd(controller, VirtualControllerConfigLoader.VIEW_TYPE_KEY_MOUSE, MOUSE_LEFT);
                MouseButton middleButton = (MouseButton) findViewByTypeAndCmd(controller, VirtualControllerConfigLoader.VIEW_TYPE_KEY_MOUSE, MOUSE_MIDDLE);
                MouseButton rightButton = (MouseButton) findViewByTypeAndCmd(controller, VirtualControllerConfigLoader.VIEW_TYPE_KEY_MOUSE, MOUSE_RIGHT);

                if (leftButton != null) {
                    // Exactly one selector ends up highlighted, the one whose command matches the
                    // clicked button; this gives radio-group behavior.
                    leftButton.setBgSelected(shortCmd == MOUSE_LEFT);
                }
                if (rightButton != null) {
                    rightButton.setBgSelected(shortCmd == MOUSE_RIGHT);
                }
                if (middleButton != null) {
                    middleButton.setBgSelected(shortCmd == MOUSE_MIDDLE);
                }

                // Translates the raw code into a FUNCTION_MOUSE_* code. A shortCmd outside 1, 2
                // and 3 leaves command at 0, and 0 is still passed to notifyMouseKeyClicked.
                int command = 0;
                if (shortCmd == MOUSE_LEFT) {
                    command = FUNCTION_MOUSE_LEFT;
                } else if (shortCmd == MOUSE_RIGHT) {
                    command = FUNCTION_MOUSE_RIGHT;
                } else if (shortCmd == MOUSE_MIDDLE) {
                    command = FUNCTION_MOUSE_MIDDLE;
                }
                controller.notifyMouseKeyClicked(command);
            }

            @Override
            public void onLongClick() {
            }

            @Override
            public void onRelease() {
            }
        });
        digitalButton.setEditListener(new VirtualControllerElementNew.OnEditClickListener() {
            @Override
            public void onClick() {
                showDialogAndOperate(digitalButton, id, controller, activity, "");
            }
        });
        return digitalButton;
    }

    /**
     * Scans the controller's elements in order and returns the first MouseButton whose getCmd
     * equals shortCmd. Elements of other classes are ignored. A null or empty element list, or no
     * match, returns null.
     */
    private static VirtualControllerElementNew findViewByTypeAndCmd(VirtualControllerNew controller, int virtualType, int shortCmd) {
        List<VirtualControllerElementNew> list = controller.getElements();
        if (list == null || list.size() == 0) {
            return null;
        }
        for (int i = 0; i < list.size(); i++) {
            VirtualControllerElementNew element = list.get(i);
            if (element instanceof MouseButton) {
                MouseButton mouseButton = (MouseButton) element;
                if (mouseButton.getCmd() == shortCmd) {
                    return mouseButton;
                }
            }
        }
        return null;
    }

    public static DigitalButtonNew createCombinationKey(int keyValue, final List<Integer> listCmd, final int width, String text,
                                                        String desc, String icon, String iconPress, String iconDisableSate, final VirtualControllerNew controller, final Context activity, int keyShortLeft, final int id) {
        // keyShortLeft is passed to the button as its layer. Every command in listCmd is treated
        // as a keyboard key, including 1, 2 and 3.
        final DigitalButtonNew digitalButton = new DigitalButtonNew(controller, keyValue, width, activity, keyShortLeft);
        OnDragTouchListener onDragTouchListener = new OnDragTouchListener(id);
        onDragTouchListener.setOnDraggableClickListener(new OnDragTouchListener.OnDraggableClickListener() {
            @Override
            public void onDragged(View v, int left, int top, int id) {
                setChangedData(left, top, id, activity);
            }
        });
        digitalButton.setOnDragTouchListener(onDragTouchListener);
        digitalButton.setText(text);
        digitalButton.setDesc(desc);
        digitalButton.setIcon(icon, iconPress, iconDisableSate);
        digitalButton.addDigitalButtonListener(new DigitalButtonNew.DigitalButtonListener() {
            @Override
            public void onClick() {
                APIFactory.getIGamePadBridgeService().vibrateTimes(60);
                // Presses every key in list order, so a list such as [ctrl, c] sends ctrl down and
                // then c down, as a chord.
                for (int i = 0; i < listCmd.size(); i++) {
                    controller.sendKeyBoardInputContext(listCmd.get(i), true);
                }
            }

            @Override
            public void onLongClick() {
            }

            @Override
            public void onRelease() {
                // Releases in the same order as the press, not in reverse. For [ctrl, c] that is
                // ctrl up and then c up. An empty list sends nothing.
                for (int i = 0; i < listCmd.size(); i++) {
                    controller.sendKeyBoardInputContext(listCmd.get(i), false);
                }
            }

            @Override
            public void onMovement(int index, float angle, float magnitude) {
                updatePressAction(index, angle, magnitude, controller);
            }

        });
        digitalButton.setEditListener(new VirtualControllerElementNew.OnEditClickListener() {
            @Override
            public void onClick() {
                showDialogAndOperate(digitalButton, id, controller, activity, digitalButton.getDesc());
            }
        });
        return digitalButton;
    }

    public static DigitalButtonNew createCombinationKeyAny(int keyValue, final List<Integer> cmdList, final int width,
                                                           String text, String desc, String icon, String iconPress, String iconDisableSate,
                                                           final VirtualControllerNew controller, final Context activity, int keyShortLeft, final int id, final List<CombineKeyEntity> childKeyData) {
        // Unlike createCombinationKey, input is driven by childKeyData entries of mixed view
        // types, through handleCombineKey and its release counterpart.
        final DigitalButtonNew digitalButton = new DigitalButtonNew(controller, keyValue, width, activity, keyShortLeft);
        OnDragTouchListener onDragTouchListener = new OnDragTouchListener(id);
        onDragTouchListener.setOnDraggableClickListener(new OnDragTouchListener.OnDraggableClickListener() {
            @Override
            public void onDragged(View v, int left, int top, int id) {
                setChangedData(left, top, id, activity);
            }
        });
        digitalButton.setOnDragTouchListener(onDragTouchListener);
        digitalButton.setText(text);
        digitalButton.setDesc(desc);
        digitalButton.setIcon(icon, iconPress, iconDisableSate);
        digitalButton.addDigitalButtonListener(new DigitalButtonNew.DigitalButtonListener() {
            @Override
            public void onClick() {
                APIFactory.getIGamePadBridgeService().vibrateTimes(60);
                for (int i = 0; i < childKeyData.size(); i++) {
                    handleCombineKey(controller, childKeyData.get(i));
                }
            }

            @Override
            public void onLongClick() {
            }

            @Override
            public void onRelease() {
                for (int i = 0; i < childKeyData.size(); i++) {
                    handleCombineKeyReleaseKey(controller, childKeyData.get(i));
                }
            }

            @Override
            public void onMovement(int index, float angle, float magnitude) {
                updatePressAction(index, angle, magnitude, controller);
            }
        });
        digitalButton.setEditListener(new VirtualControllerElementNew.OnEditClickListener() {
            @Override
            public void onClick() {
                showDialogAndOperate(digitalButton, id, controller, activity, digitalButton.getDesc());
            }
        });
        return digitalButton;
    }

    /**
     * Presses one combination child. XYAB and SINGLE_BUTTON OR in only the first entry of cmd; the
     * trigger types set the trigger byte to 0xFF. An empty cmd list throws for the bit types.
     */
    public static void handleCombineKey(VirtualControllerNew controller, CombineKeyEntity combineKeyEntity) {
        VirtualControllerNew.ControllerInputContext controllerInputContext = controller.getControllerInputContext();
        int viewType = combineKeyEntity.viewType;
        switch (viewType) {
            case VirtualControllerConfigLoader.VIEW_TYPE_XYAB:
            case VirtualControllerConfigLoader.VIEW_TYPE_SINGLE_BUTTON:
                controllerInputContext.inputMap |= combineKeyEntity.cmd.get(0);
                break;
            case VirtualControllerConfigLoader.VIEW_TYPE_LEFT_TRIGGER:
                controllerInputContext.leftTrigger = (byte) 0xFF;
                break;
            case VirtualControllerConfigLoader.VIEW_TYPE_RIGHT_TRIGGER:
                controllerInputContext.rightTrigger = (byte) 0xFF;
                break;
            default:
                // Unsupported view types return before sending, so they do not send an unchanged
                // packet.
                return;
        }
        controller.sendControllerInputContext();
    }

    /**
     * Release counterpart of handleCombineKey. It clears the same inputs and, as there, sends only
     * for the four handled types.
     */
    private static void handleCombineKeyReleaseKey(VirtualControllerNew controller, CombineKeyEntity combineKeyEntity) {
        VirtualControllerNew.ControllerInputContext controllerInputContext = controller.getControllerInputContext();
        int viewType = combineKeyEntity.viewType;
        switch (viewType) {
            case VirtualControllerConfigLoader.VIEW_TYPE_XYAB:
            case VirtualControllerConfigLoader.VIEW_TYPE_SINGLE_BUTTON:
                // Clears only the bits of cmd.get(0). A bit shared with another held input is
                // cleared as well.
                controllerInputContext.inputMap &= ~(combineKeyEntity.cmd.get(0));
                break;
            case VirtualControllerConfigLoader.VIEW_TYPE_LEFT_TRIGGER:
                controllerInputContext.leftTrigger = (byte) 0x00;
                break;
            case VirtualControllerConfigLoader.VIEW_TYPE_RIGHT_TRIGGER:
                controllerInputContext.rightTrigger = (byte) 0x00;
                break;
            default:
                return;
        }
        controller.sendControllerInputContext();
    }

    /**
     * Returns the keyLayout.level of the first key in the current edit entity whose id matches. It
     * returns 0 when no key matches, so callers cannot tell "not found" from level 0.
     */
    public static int getProgress(int id) {
        int level = 0;
        List<VirtualViewEntity> keys = VirtualEntityManager.getInstance().getCurrentEditEntity().keys;
        for (int i = 0; i < keys.size(); i++) {
            VirtualViewEntity virtualViewEntity = keys.get(i);
            if (id == virtualViewEntity.id) {
                level = virtualViewEntity.keyLayout.level;
                APIFactory.getIGamePadBridgeService().waterLog(TAG, "find progress:" + level);
                break;
            }
        }
        return level;
    }

    /**
     * 是否方向运动数据
     *
     * @param code  代码
     * @param array 阵列
     * @return {@code boolean}
     */
    private static boolean isInMoveDirectionArray(int code, int[] array) {
        // Linear scan with exact equality. The first match returns true, and an empty array
        // returns false.
        for (int i : array) {
            if (code == i) {
                return true;
            }
        }
        return false;
    }

    /**
     * 设置更改数据
     *
     * @param l  拖动后的左边距
     * @param t  拖动后的上边距
     * @param id view ID
     */
    private static void setChangedData(int l, int t, int id, Context mContext) {
        // Converts the dragged screen position back to unscaled layout units. For example, with a
        // horizontal scale of 1.5 a left of 300 becomes 200, and the integer cast truncates, so
        // 301 also becomes 200.
        float hor = GamePadDataCenter.getInstance().getScaleHor();
        float ver = GamePadDataCenter.getInstance().getScaleVer();
        int newL = (int) (l / hor);
        int newT = (int) (t / ver);
        VirtualGroupEntity virtualGroupEntity = VirtualEntityManager.getInstance().getCurrentEditEntity();
        List<VirtualViewEntity> keys = virtualGroupEntity.keys;
        for (int i = 0; i < keys.size(); i++) {
            VirtualViewEntity virtualViewEntity = keys.get(i);
            // Id 0 is never written. The loop does not break, so every key sharing the id gets the
            // same position.
            if (id == virtualViewEntity.id && id != 0) {
                virtualViewEntity.keyLayout.left = newL;
                virtualViewEntity.keyLayout.top = newT;
                // Bottom and right are zeroed, leaving left and top as the only position this
                // entry holds.
                virtualViewEntity.keyLayout.bottom = 0;
                virtualViewEntity.keyLayout.right = 0;
            }
        }
        // Stores the changed group back. The keys were changed in place, so this call passes the
        // same group object the manager returned.
        VirtualEntityManager.getInstance().setCurrentEditEntity(virtualGroupEntity);
    }

    /**
     * Opens the edit dialog for one element. Apply renames it, animates it to the new scale, moves
     * it back inside the container, and later writes size, position and level to the model. Delete
     * asks for confirmation and then removes the element from the view tree, from the controller
     * and from the model. A context that is not an Activity opens nothing.
     */
    public static void showDialogAndOperate(final View view, final int id, final VirtualControllerNew controller, final Context context, String desc) {
        if (!(context instanceof Activity)) {
            return;
        }
        final Activity activity = (Activity) context;
        // The element's stored level is handed to the dialog as its starting status. An id missing
        // from the model starts at 0.
        int originStatus = getProgress(id);
        CustomDialog.getInstance(ResourceManager.getActivity()).setOriginStatus(originStatus).setOnActionListener(new CustomDialog.OnActionListener() {

            @Override
            public void onApply(String desc, final int index, final float scale, final int i) {
                final VirtualGroupEntity virtualGroupEntity = VirtualEntityManager.getInstance().getCurrentEditEntity();

                // Only DigitalButtonNew views get the new desc on screen. Every matching model
                // entry gets it further down, whatever the view type.
                if (view instanceof DigitalButtonNew) {
                    DigitalButtonNew digitalButton = (DigitalButtonNew) view;
                    digitalButton.setDesc(desc);
                    digitalButton.setText(desc);
                }
                // Container width and height, used as the right and bottom bounds in the check
                // below.
                int wLpm = GamePadDataCenter.getInstance().getViewGroupWidth();
                int hLpm = GamePadDataCenter.getInstance().getViewGroupHeight();

                WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics metrics = new DisplayMetrics();
                windowManager.getDefaultDisplay().getMetrics(metrics);
                // The view must be a VirtualControllerElementNew; any other view makes this cast
                // throw.
                VirtualControllerElementNew element = (VirtualControllerElementNew) view;
                float tempLeft = 0;
                float tempTop = 0;
                // when enlarged past the container edge, shift back inside
                if (scale > 1) {
                    // Example: left 800, width 100, scale 1.5 and container width 900. Then 800 +
                    // 150 = 950 ≥ 900, so tempLeft becomes 50 and the element moves to left 750. A
                    // scale of 1 or less skips this, and both shifts stay 0.
                    boolean overW = element.getLeft() + element.getWidth() * scale >= wLpm;
                    boolean overH = element.getTop() + element.getHeight() * scale >= hLpm;
                    if (overW) {
                        tempLeft = element.getLeft() + element.getWidth() * scale - wLpm;
                    } else {
                        tempLeft = 0;
                    }
                    if (overH) {
                        tempTop = element.getTop() + element.getHeight() * scale - hLpm;
                    } else {
                        tempTop = 0;
                    }
                }
                // The animators drive the wrapper's trueWidth, trueHeight, trueLeft and trueTop
                // properties from their current values to these targets. The delayed task below
                // reads the same properties back.
                final ViewWrapper viewWrapper = new ViewWrapper(element);
                ObjectAnimator trueWidthAnim = ObjectAnimator.ofInt(viewWrapper, "trueWidth", (int) (element.getWidth() * scale));
                ObjectAnimator trueHeightAnim = ObjectAnimator.ofInt(viewWrapper, "trueHeight", (int) (element.getHeight() * scale));
                ObjectAnimator trueLeftAnim = ObjectAnimator.ofInt(viewWrapper, "trueLeft", (int) (element.getLeft() - tempLeft));
                ObjectAnimator trueTopAnim = ObjectAnimator.ofInt(viewWrapper, "trueTop", (int) (element.getTop() - tempTop));

                AnimatorSet animatorSet = new AnimatorSet();
                // Left starts at once. Top, and width with height, start 100 ms later. The 500 ms
                // delay below is meant to read the wrapper after these animations.
                animatorSet.play(trueLeftAnim);
                animatorSet.play(trueTopAnim).after(100);
                animatorSet.play(trueWidthAnim).with(trueHeightAnim).after(100);
                animatorSet.start();

                //set desc and layout
                List<VirtualViewEntity> keys
                        = virtualGroupEntity.keys;
                // Captures the layout scales now. The delayed task uses them to turn the animated
                // screen position back into layout units.
                final float scaleWidth = GamePadDataCenter.getInstance().getScaleHor();
                final float scaleHeight = GamePadDataCenter.getInstance().getScaleVer();
                for (int j = 0; j < keys.size(); j++) {
                    final VirtualViewEntity virtualViewEntity = keys.get(j);
                    // Desc and name change immediately for every key with this id. The size,
                    // position and level of that key change only in the delayed task.
                    if (id == virtualViewEntity.id) {
                        final VirtualKeyDataEntity keyData = virtualViewEntity.keyData;
                        keyData.desc = desc;
                        keyData.name = desc;

                        element.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Width and height are divided by getScaleSize, while left and top
                                // use the separate horizontal and vertical scales. For example,
                                // trueLeft 750 with a horizontal scale of 1.5 becomes 500.
                                virtualViewEntity.keyLayout.width = (int) (viewWrapper.getTrueWidth() / GamePadDataCenter.getInstance().getScaleSize());
                                virtualViewEntity.keyLayout.height = (int) (viewWrapper.getTrueHeight() / GamePadDataCenter.getInstance().getScaleSize());
                                virtualViewEntity.keyLayout.left = (int) (viewWrapper.getTrueLeft() / scaleWidth);
                                virtualViewEntity.keyLayout.top = (int) (viewWrapper.getTrueTop() / scaleHeight);
                                // i is the level chosen in the dialog. getProgress reads it back
                                // as the starting status the next time the dialog opens.
                                virtualViewEntity.keyLayout.level = i;
                                // Stores the group back only after the delay, so until then the
                                // group has the new desc but the old layout.
                                VirtualEntityManager.getInstance().setCurrentEditEntity(virtualGroupEntity);
                            }
                        }, 500);
                    }
                }
            }

            @Override
            public void onDelete() {
                // Deletion happens only on the positive button. The negative button does nothing,
                // and the element and its model entry stay.
                DialogUtils.getInstance()
                        .setContext(context)
                        .setTitleMsg(("确定删除按键吗？"))
                        .setPositiveMsg("删除")
                        .setNegativemMsg("取消")
                        .setOnClickCallBack_posive(new DialogUtils.OnClickCallBack() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ViewParent parent = view.getParent();
                                // The view is detached only when its parent is a RelativeLayout.
                                // It is then dropped from the controller's element list and from
                                // the model.
                                if (parent instanceof RelativeLayout) {
                                    RelativeLayout parentLayout = (RelativeLayout) parent;
                                    parentLayout.removeView(view);
                                }
                                controller.getElements().remove(view);
                                VirtualGroupEntity virtualGroupEntity = VirtualEntityManager.getInstance().getCurrentEditEntity();
                                List<VirtualViewEntity> keys = virtualGroupEntity.keys;
                                // Removes the model entries whose id matches, then stores the
                                // group back.
                                for (int j = 0; j < keys.size(); j++) {
                                    VirtualViewEntity virtualViewEntity = keys.get(j);
                                    if (id == virtualViewEntity.id) {
                                        // remove
                                        keys.remove(virtualViewEntity);
                                    }
                                }
                                VirtualEntityManager.getInstance().setCurrentEditEntity(virtualGroupEntity);
                            }
                        })
                        .setOnClickCallBack_negative(new DialogUtils.OnClickCallBack() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .shown();
            }

            @Override
            public void onCancel() {

            }
        }).shown(desc);
    }

    /**
     * Opens the PC text input dialog. The bridge service must supply an activity, otherwise the
     * method logs and returns without a dialog. The dialog itself is built on ResourceManager's
     * activity.
     */
    private static void showInputDialog() {
        final Activity mActivity = APIFactory.getIGamePadBridgeService().getActivity();
        if (mActivity == null) {
            Log.e(TAG, "showInputDialog: getActivity error");
            return;
        }
        InputTextPcDialog inputTextPcDialog = new InputTextPcDialog(ResourceManager.getActivity());
        inputTextPcDialog.show();
        // On phones, the soft keyboard is toggled 200 ms after the dialog is shown. The toggle
        // runs on the Timer's own thread, not the UI thread.
        if (APIFactory.getIGamePadBridgeService().isPhone()) {
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    InputMethodManager inputMethodManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }, 200L); // toggle the soft keyboard after 200ms
        }
    }

    /**
     * Index 2 writes the left-stick axes and index 3 the right-stick axes, with the same signed
     * 16-bit scaling as the click stick: 1.0 gives 32767 and -1.0 gives -32768. Any other index
     * returns without sending.
     */
    private static void updatePressAction(int index, float angle, float magnitude, VirtualControllerNew controller) {
        VirtualControllerNew.ControllerInputContext controllerInputContext = controller.getControllerInputContext();
        switch (index) {
            case 2:
                controllerInputContext.leftStickX = (short) ((angle > 0 ? angle * 32767 : angle * 32768));
                controllerInputContext.leftStickY = (short) ((magnitude > 0 ? magnitude * 32767 : magnitude * 32768));
                break;
            case 3:
                controllerInputContext.rightStickX = (short) ((angle > 0 ? angle * 32767 : angle * 32768));
                controllerInputContext.rightStickY = (short) ((magnitude > 0 ? magnitude * 32767 : magnitude * 32768));
                break;
            default:
                return;
        }
        controller.sendControllerInputContext();
    }

    /**
     * Presses one round-menu entry. It vibrates first for every entry, even one of a type that
     * sends nothing. Types that send their own keyboard, mouse or scroll events return early. Only
     * XYAB and the two triggers change the context and reach the final send. SINGLE_BUTTON is not
     * handled here and falls to default.
     */
    private static void callDownEvent(VirtualControllerNew controller, CombineKeyEntity combineKeyEntity) {
        APIFactory.getIGamePadBridgeService().vibrateTimes(60);
        VirtualControllerNew.ControllerInputContext controllerInputContext = controller.getControllerInputContext();
        int viewType = combineKeyEntity.viewType;
        switch (viewType) {
            case VirtualControllerConfigLoader.VIEW_TYPE_XYAB:
                // Only the first cmd entry is ORed in. An empty cmd list throws, and the menu
                // thread catches and prints the exception.
                controllerInputContext.inputMap |= combineKeyEntity.cmd.get(0);
                break;
            case VirtualControllerConfigLoader.VIEW_TYPE_KEY_BOARD:

                int keyCode = combineKeyEntity.cmd.get(0);
                // Under type 105, commands 1, 2 and 3 go out as mouse buttons. Every other code
                // is sent as a keyboard key.
                if (keyCode == MOUSE_LEFT || keyCode == MOUSE_MIDDLE || keyCode == MOUSE_RIGHT) {
                    controller.sendMouseInputContext(keyCode, true);
                } else {
                    controller.sendKeyBoardInputContext(keyCode, true);
                }
                return;
            case VirtualControllerConfigLoader.VIEW_TYPE_LEFT_TRIGGER:
                controllerInputContext.leftTrigger = (byte) 0xFF;
                break;
            case VirtualControllerConfigLoader.VIEW_TYPE_RIGHT_TRIGGER:
                controllerInputContext.rightTrigger = (byte) 0xFF;
                break;
            case VirtualControllerConfigLoader.VIEW_TYPE_KEY_COMBINATION:
                // Presses every key in list order as a keyboard chord; codes 1, 2 and 3 are not
                // treated as mouse buttons here.
                for (int i = 0; i < combineKeyEntity.cmd.size(); i++) {
                    controller.sendKeyBoardInputContext(combineKeyEntity.cmd.get(i), true);
                }
                return;
            case VirtualControllerConfigLoader.VIEW_TYPE_KEY_SCOLL:
                // 1 scrolls by +1, 2 scrolls by -1, and any other value sends nothing. Only the
                // first entry is read.
                Integer wheel = combineKeyEntity.cmd.get(0);
                if (wheel == 1) {
                    controller.sendMouseScroll((byte) 1);
                } else if (wheel == 2) {
                    controller.sendMouseScroll((byte) -1);
                }
                return;
            default:
                return;
        }
        controller.sendControllerInputContext();
    }

    /**
     * Release counterpart of callDownEvent, called 100 ms later on the same menu thread. There is
     * no vibration. Each case undoes its press with the same channel and order: bits cleared,
     * triggers zeroed, and keys released in the list's original order.
     */
    private static void callUpEvent(VirtualControllerNew controller, CombineKeyEntity combineKeyEntity) {
        VirtualControllerNew.ControllerInputContext controllerInputContext = controller.getControllerInputContext();
        int viewType = combineKeyEntity.viewType;
        switch (viewType) {
            case VirtualControllerConfigLoader.VIEW_TYPE_XYAB:
                // Clears only the bits of cmd.get(0). A bit shared with another held button is
                // cleared too.
                controllerInputContext.inputMap &= ~(combineKeyEntity.cmd.get(0));
                break;
            case VirtualControllerConfigLoader.VIEW_TYPE_KEY_BOARD:
                int keyCode = combineKeyEntity.cmd.get(0);
                if (keyCode == MOUSE_LEFT || keyCode == MOUSE_MIDDLE || keyCode == MOUSE_RIGHT) {
                    controller.sendMouseInputContext(keyCode, false);
                } else {
                    controller.sendKeyBoardInputContext(keyCode, false);
                }
                return;
            case VirtualControllerConfigLoader.VIEW_TYPE_LEFT_TRIGGER:
                controllerInputContext.leftTrigger = (byte) 0x00;
                break;
            case VirtualControllerConfigLoader.VIEW_TYPE_RIGHT_TRIGGER:
                controllerInputContext.rightTrigger = (byte) 0x00;
                break;
            case VirtualControllerConfigLoader.VIEW_TYPE_KEY_COMBINATION:
                for (int i = 0; i < combineKeyEntity.cmd.size(); i++) {
                    controller.sendKeyBoardInputContext(combineKeyEntity.cmd.get(i), false);
                }
                return;
            case VirtualControllerConfigLoader.VIEW_TYPE_KEY_SCOLL:
                Integer wheel = combineKeyEntity.cmd.get(0);
                if (wheel == 1) {
                    controller.sendMouseScroll((byte) 1);
                } else if (wheel == 2) {
                    controller.sendMouseScroll((byte) -1);
                }
                return;
            default:
                return;
        }
        // Reached only from the XYAB and trigger cases. The other cases already sent their own
        // events and returned.
        controller.sendControllerInputContext();

    }
}
