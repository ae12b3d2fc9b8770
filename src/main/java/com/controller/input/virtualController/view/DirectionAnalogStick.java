/*
 * Turns analog stick movement into up to two held direction keys: each reading becomes an angle,
 * the angle one of eight sectors, and the sector a list of Direction ordinals that index cmdList.
 * calculateSendData compares that list with oldDataOrigin, the list from the previous call, and
 * returns key-up and key-down events, which sendDataBaseOnMove sends through the controller. Stick
 * callbacks are posted to the WorkHandlerGamePadUtils looper thread, and oldDataOrigin,
 * singleOriginList and isSingleDir carry state from one call to the next. When the direction is
 * unchanged, a single direction pushed past the doubleClick threshold gets one extra double tap of
 * its key.
 */
package com.controller.input.virtualController.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.controller.utils.WorkHandlerGamePadUtils;
import com.draletro.core.common.log.VIULogger;

import java.util.ArrayList;
import java.util.List;

public class DirectionAnalogStick extends AnalogStickNew implements Handler.Callback {

    private static String TAG = "DirectionAnalogStick";

    /**
     * Key codes indexed by Direction ordinal, so it needs at least four entries.
     */
    private List<Integer> cmdList; // 上,右,下,左

    /**
     * Set by calculateSendData and read just after it in sendDataBaseOnMove.
     */
    private boolean isSingleDir = false; // true 表示方向与上次相同

    /**
     * Last single direction that got a double tap; cleared on revoke so the same direction can be
     * tapped again.
     */
    private ArrayList<Integer> singleOriginList;

    /**
     * Directions currently held, replaced on each calculateSendData call; null before the first
     * move and after a centred reading.
     */
    public ArrayList<Integer> oldDataOrigin;

    /**
     * Threshold in percent of full deflection, compared with |x * 100| and |y * 100|.
     */
    private int doubleClick = 0;

    /**
     * Ordinals are the values stored in direction lists and used as cmdList indexes.
     */
    public enum Direction {
        up, // 0
        right, // 1
        down, // 2
        left; // 3
    }

    public DirectionAnalogStick(VirtualControllerNew controller, Context context, String title1, String title2, int desc, List<Integer> cmdList, int doubleClick) {
        super(controller, context, 0x0C, title1, title2, desc);
        this.cmdList = cmdList;
        this.doubleClick = doubleClick;
        setVisibility(VISIBLE);
        // Movement and revoke are posted to WorkHandlerGamePadUtils.looperThread() instead of
        // being handled inside the callback.
        this.addAnalogStickListener(new AnalogStickListener() {

            @Override
            public void onRevoke() {
                WorkHandlerGamePadUtils.looperThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Forgets the tapped direction, then sends a centred reading, which maps
                        // to no direction and releases each held key.
                        singleOriginList = null;
                        sendDataBaseOnMove(controller , 0,0 );
                    }
                });
            }

            @Override
            public void onMovement(final float x, final float y) {

                WorkHandlerGamePadUtils.looperThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        sendDataBaseOnMove(controller, x , y );
                    }
                });

            }

            @Override
            public void onClick() {

            }

            @Override
            public void onDoubleClick() {

            }
        });
    }


    // 发包逻辑
    public void sendDataBaseOnMove(VirtualControllerNew controller ,float x , float y){
        float angle = mathAngle(x , y);
        ArrayList<Integer> newDataOrigin = calculateDirectionByAngle(angle, 1);

        // Also updates oldDataOrigin and isSingleDir; a null result means the direction did not
        // change.
        ArrayList<DirectionMap> newDirectionMaps_onePic = calculateSendData(oldDataOrigin, newDataOrigin);

        // 发送 点下/抬起
        boolean needSend = true;

        if (newDirectionMaps_onePic == null || newDirectionMaps_onePic.size() == 0) {
            needSend = false;
        }

        // 计算错误，直接不发送信息
        if (newDirectionMaps_onePic != null && newDirectionMaps_onePic.size() > 4) {
            VIULogger.water(6, TAG, "calculate error");
            needSend = false;
        }

        // 双击开关打开 / 上 / 右 / 下 / 左
        if (isSingleDir && newDataOrigin != null && !newDataOrigin.equals(singleOriginList) && (newDataOrigin.size() == 1) && (Math.abs(x * 100) >= doubleClick || Math.abs(y * 100) >= doubleClick)) {
            // Example: doubleClick 80 and the stick held up at y = 0.9 for a second reading: [up]
            // is unchanged and 90 >= 80, so the up key gets down, up, down, up, once, until
            // singleOriginList changes.
            singleOriginList = new ArrayList<>(newDataOrigin);
            Integer cmd_down = cmdList.get(newDataOrigin.get(0));
            Integer cmd_up = cmd_down;

            try {
                // The five 30 ms sleeps block whichever thread calls this, about 150 ms for the
                // whole tap.
                Thread.sleep(30);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            controller.sendKeyBoardInputContext(cmd_down, false);
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            controller.sendKeyBoardInputContext(cmd_up, true);
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            controller.sendKeyBoardInputContext(cmd_down, false);
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            controller.sendKeyBoardInputContext(cmd_up, true);
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // 正常执行
        if (needSend) {
            // Releases are sent before presses because calculateSendData lists them first.
            for (int i = 0; i < newDirectionMaps_onePic.size(); i++) {
                DirectionMap directionMap1 = newDirectionMaps_onePic.get(i);
                Integer cmd = cmdList.get(directionMap1.index);
                controller.sendKeyBoardInputContext(cmd, directionMap1.isDown);
            }
        }
    }


    /**
     * 点的移动方向
     *
     * @param mSerAngle 角度 [-180, 180]
     * @param mode      1 => 上/右/下/左，其他 => 返回空列表
     */
    public ArrayList<Integer> calculateDirectionByAngle(float mSerAngle, int mode) {

        // Splits the circle into eight 45-degree sectors centred on the axes: one key near an
        // axis, two near a diagonal; e.g. 30 gives [right, up], 100 gives [up], -170 gives [left].
        ArrayList<Integer> directions = new ArrayList<>();

        // Returns null for 0, the value mathAngle gives for a centred stick; callers treat null as
        // no direction.
        if (mSerAngle == 0) {
            return null;
        }

        if (mode == 1) {
            // 右上
            if ((mSerAngle >= 22.5 && mSerAngle < 67.5)) {
                directions.add(Direction.right.ordinal());
                directions.add(Direction.up.ordinal());
            } else if (mSerAngle >= 67.5 && mSerAngle < 112.5) {
                directions.add(Direction.up.ordinal());
            } else if (mSerAngle >= 112.5 && mSerAngle < 157.5) {
                directions.add(Direction.up.ordinal());
                directions.add(Direction.left.ordinal());
            } else if ((mSerAngle >= 157.5 && mSerAngle <= 180.0) || (mSerAngle >= -180.0 && mSerAngle < -157.5)) {
                directions.add(Direction.left.ordinal());
            } else if (mSerAngle >= -157.5 && mSerAngle < -112.5) {
                directions.add(Direction.left.ordinal());
                directions.add(Direction.down.ordinal());
            } else if (mSerAngle >= -112.5 && mSerAngle < -67.5) {
                directions.add(Direction.down.ordinal());
            } else if (mSerAngle >= -67.5 && mSerAngle < -22.5) {
                directions.add(Direction.down.ordinal());
                directions.add(Direction.right.ordinal());
            } else if ((mSerAngle < 22.5 && mSerAngle >= 0) || (mSerAngle < 0 && mSerAngle >= -22.5)) {
                directions.add(Direction.right.ordinal());
            }
        }
        return directions;
    }

    // 计算需要发送的事件：仅在旧方向中的项 isDown=false，仅在新方向中的项 isDown=true
    public ArrayList<DirectionMap> calculateSendData(ArrayList<Integer> oldData, ArrayList<Integer> newData) {
        // 例如 old 左下 --> new 下右：
        // 左 isDown=false，右 isDown=true

        // 统计结果
        ArrayList<DirectionMap> directionMaps = new ArrayList<>();

        // Reset on each call and set only when both lists are non-empty and equal.
        isSingleDir = false;
        // Nothing held before, so every new direction is pressed.
        if (oldData == null || oldData.size() == 0) {
            if (newData != null && newData.size() > 0) {
                for (int i = 0; i < newData.size(); i++) {
                    DirectionMap directionMap = new DirectionMap();
                    directionMap.index = newData.get(i);
                    directionMap.isDown = true;
                    directionMaps.add(directionMap);
                }
            }

            oldDataOrigin = newData;
            return directionMaps;
        }

        // Nothing held now, so every old direction is released.
        if (newData == null || newData.size() == 0) {
            if (oldData != null && oldData.size() > 0) {
                for (int i = 0; i < oldData.size(); i++) {
                    DirectionMap directionMap = new DirectionMap();
                    directionMap.index = oldData.get(i);
                    directionMap.isDown = false;
                    directionMaps.add(directionMap);
                }
            }

            oldDataOrigin = newData;
            return directionMaps;
        }

        // Stored before the comparison, so removals from oldData below change only the list being
        // replaced.
        oldDataOrigin = newData;

        // 方向未变化
        if (oldData.equals(newData)) {
            // Same directions in the same order: no events, and the null return lets the caller
            // consider the double tap.
            isSingleDir = true;
            return null;
        }

        // Cloned so the removals leave newData, now in oldDataOrigin, untouched.
        ArrayList<Integer> newDataClone = (ArrayList<Integer>) newData.clone();

        // Shared directions stay held, so they are removed from both sides; e.g. old [right, up]
        // to new [up] leaves only a release of right.
        for (int i = 0; i < oldData.size(); i++) {
            Integer integer = oldData.get(i);
            boolean contains = newData.contains(integer);
            if (contains) {
                oldData.remove(integer);
                newDataClone.remove(integer);
            }
        }

        for (int i = 0; i < oldData.size(); i++) {
            DirectionMap directionMap = new DirectionMap();
            directionMap.index = oldData.get(i);
            directionMap.isDown = false;
            directionMaps.add(directionMap);
        }

        for (int i = 0; i < newDataClone.size(); i++) {
            DirectionMap directionMap = new DirectionMap();
            directionMap.index = newDataClone.get(i);
            directionMap.isDown = true;
            directionMaps.add(directionMap);
        }

        return directionMaps;
    }

    /**
     * One key event: index is a Direction ordinal into cmdList, isDown true for press and false
     * for release.
     */
    public class DirectionMap {
        public int index;
        public boolean isDown;

        @Override
        public String toString() {
            return "DirectionMap{" +
                    "isDown=" + isDown +
                    ", index=" + index +
                    '}';
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returns false, so no message is handled here.
        return false;
    }

    // mSerAngle 角度
    public float mathAngle(float x, float y) {

        // A zero on either axis returns 0, which calculateDirectionByAngle turns into null.
        if (x == 0 || y == 0) {
            return 0;
        }

        // atan2(y, x) in degrees from -180 to 180, counterclockwise from +x; (1, 1) gives 45 and
        // (-1, -1) gives -135.
        double angle = (180 / Math.PI) * (Math.atan2(y, x));
        return (float) angle;
    }

}
