/*
 * Moves a view by touch within the size of the virtual-key container read from GamePadDataCenter.
 * Down records the finger's offset from the view's corner, and each move computes a clamped
 * rectangle and lays the view out there. Up, if any move happened, writes the final position into
 * the view's margins and reports it to OnDraggableClickListener. When shortCmd and viewType
 * qualify, each step and the final release are also passed to ObserverMoveManger. Fields carry
 * state between the calls of one gesture, so events are expected in the order down, moves, up.
 */
package com.controller.input.virtualController.view;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.controller.data.GamePadDataCenter;

public class OnDragTouchListener implements View.OnTouchListener {
    private static final String TAG = "OnDragTouchListener";

    private int mScreenHeight;  //主容器（虚拟按键区）的高度
    private int mScreenWidth;   //主容器（虚拟按键区）的宽度

    /**
     * Reset on down and set by the first move. An up with it still false is a tap and commits
     * nothing.
     */
    private boolean isMove;     //用于判断移动还是点击的依据

    private float mDistanceX;   //用来存储触摸点与控件左边界的距离
    private float mDistanceY;   //用来存储触摸点与控件上边界的距离

    /**
     * The last rectangle computed by a move, reused by the up to commit the position.
     */
    private int left;
    private int right;
    private int top;
    private int bottom;
    public int id;
    private OnDraggableClickListener mListener;
    // 本次移动相对控件原位置的偏移量，左右与上下。
    private int subLeft;
    private int subTop;
    private int viewType;

    /**
     * Direction codes for which a viewType of 100 broadcasts moves.
     */
    public static final int[] DIRECTIONARRAY = {1, 2, 4, 8};

    private int shortCmd;

    public OnDragTouchListener(int id) {
        this.id = id;
    }

    public void updateMoveEvent(int subLeft, int subTop){

    }

    /**
     * Reports a given position without moving the view. Nothing happens when no listener is set.
     */
    public void updateViewPosition(View v,  int currentX, int currentY){
        if(mListener != null){
            mListener.onDragged(v, currentX, currentY, id);
        }
    }

    /**
     * 先根据cmd做一层过滤：cmd属于DIRECTIONARRAY且viewType为100时返回true，
     * 否则仅当viewType为101时返回true
     *
     */
    private boolean isInMoveCmdAndType(int shortCmd, int viewType){
        // For example, shortCmd 4 with viewType 100 gives true, shortCmd 3 with viewType 100 gives
        // false, and viewType 101 gives true for any cmd.
        int i = 0;
        for(i = 0; i < DIRECTIONARRAY.length; i++){
            if(shortCmd == DIRECTIONARRAY[i]){
                if(viewType == 100)
                    return true;
                else
                    break;
            }
        }
        if(viewType == 101){
            return true;
        }
        else
            return false;
    }

    public interface OnDraggableClickListener {
        void onDragged(View v, int currentX, int currentY, int id); //当控件被移动时回调
    }

    /**
     * 当控件被移动时回调
     * @param v
     * @param layoutParams
     */
    private void startDragCallBak(View v, ViewGroup.MarginLayoutParams layoutParams){
        // layout moves the view at once, while the margins keep it there when the parent lays out
        // again.
        v.layout(left, top, right, bottom);

        layoutParams.setMargins(left, top, 0, 0);
        v.setLayoutParams(layoutParams);
        if(mListener != null){
            mListener.onDragged(v, left, top, id);
        }
    }

    public OnDraggableClickListener getOnDraggableClickListener() {
        return mListener;
    }

    /**
     * 通知控件内其它部件跟着移动。
     */
    public void notifyAllMove(int subLeft, int subDown, View v){
        // The distance is stored before observers are notified.
        ObserverMoveManger.getInsance().updateMoveDistanceInfo(subLeft, subDown);
        ObserverMoveManger.getInsance().notifyObserverAll();
    }

    public void notifyAllMoveUp(int subLeft, int subDown, View v){
        ObserverMoveManger.getInsance().updateMoveDistanceInfo(subLeft, subDown);
        ObserverMoveManger.getInsance().notifyObserverAllMoveUp();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: //手指按下
                isMove = false;
                mScreenWidth = GamePadDataCenter.getInstance().getViewGroupWidth();
                mScreenHeight = GamePadDataCenter.getInstance().getViewGroupHeight();
                // getRawX is in screen coordinates and getLeft is parent-relative, but a move
                // subtracts the same offset, so the view moves by the finger's displacement. Down
                // at raw 500 with left 200 stores 300, and a later raw 560 gives left 260.
                mDistanceX = event.getRawX() - v.getLeft();             //获取触摸位置距离自身左边界的距离
                mDistanceY = event.getRawY() - v.getTop();              //获取触摸位置距离自身上边界的距离
                break;

            case MotionEvent.ACTION_MOVE: //手指移动
                isMove = true;    //只要手指移动就立即认为移动标记值为 true

                //计算出手指移动时四个顶点的坐标
                left = (int) (event.getRawX() - mDistanceX);
                top = (int) (event.getRawY() - mDistanceY);
                right = left + v.getWidth();
                bottom = top + v.getHeight();
                //如果控件移动到边缘四个点的某个点超出屏幕时，将其坐标恢复到屏幕边缘
                if (left < 0) {
                    // Clamping shifts the whole rectangle, so its size stays that of the view. For
                    // example, with container width 1000 and view width 100, a left of 950 becomes
                    // right 1000 and left 900.
                    left = 0;
                    right = left + v.getWidth();
                }
                if (top < 0) {
                    top = 0;
                    bottom = top + v.getHeight();
                }
                if (right > mScreenWidth) {
                    right = mScreenWidth;
                    left = right - v.getWidth();
                }
                if (bottom > mScreenHeight) {
                    bottom = mScreenHeight;
                    top = bottom - v.getHeight();
                }

                //计算本次相对控件原位置的偏移量
                subLeft = left - v.getLeft();
                subTop = top - v.getTop();

                /**加入过滤，如果是移动单个控件。则按原来处理。如果是移动控件内部多个位置部件
                 * 则处理其它子按钮。判断条件见isInMoveCmdAndType()
                 */
                if(isInMoveCmdAndType(shortCmd, viewType)){
                    notifyAllMove(subLeft, subTop, v);
                }

                //主动将控件以新的坐标重新绘制于屏幕上
                v.layout(left, top, right, bottom);

                break;

            case MotionEvent.ACTION_UP: { //手指抬起
                if (!isMove) { //如果手指离开屏幕时，触摸点与按下时的坐标没有发生改变，则视为点击事件
                    //移动距离为0认为点击
                    return true;
                }
                //应用新的位置并回调监听
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                startDragCallBak(v, layoutParams);
                /**按条件，判断移动之后子按钮的移动剩余逻辑，左右上下各为一种。
                 * subLeft、subTop参数返回移动的距离
                 */
                if(isInMoveCmdAndType(shortCmd, viewType)){
                    notifyAllMoveUp(subLeft, subTop, v);
                }

            }
            break;
        }
        return true;
    }

    public void setOnDraggableClickListener(OnDraggableClickListener listener) {
        this.mListener = listener;
    }

    public void setShortCmd(int shortCmd) {
        this.shortCmd = shortCmd;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
}
