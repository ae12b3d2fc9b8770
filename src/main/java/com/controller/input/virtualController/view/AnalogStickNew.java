/*
 * Draws a virtual analog stick and turns touches on it into listener events. In play mode,
 * onElementTouchEvent measures each touch as a distance and angle from the view centre and clamps
 * it to the travel circle. It then handles press, click and double-click timing, and
 * updatePosition moves the knob and reports a normalised offset to every registered
 * AnalogStickListener; a release reports a revoke and a zero offset. In edit mode, touches go to
 * the drag listener, and onMove and onMoveUp reposition the view. The radii stay zero until
 * onSizeChanged runs, and onElementDraw paints the knob either at the centre or at the last
 * computed position, depending on stick_state.
 */
package com.controller.input.virtualController.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.controller.manager.ResourceManager;
import com.draletro.core.api.APIFactory;

import java.util.ArrayList;
import java.util.List;

public class AnalogStickNew extends VirtualControllerElementNew implements OnMoveDistanceListener {
    private static final String TAG = "AnalogStickNew";
    public static final int SIZE_RADIUS_COMPLETE = 90;
    public static final int SIZE_RADIUS_ANALOG_STICK = 90;
    public static final int SIZE_RADIUS_DEADZONE = 90;
    private OnEditClickListener mOnEditClickListener;
    /**
     * Position of the view itself, not of the touch, when an edit-mode press began; it is compared
     * on release to tell a tap from a drag.
     */
    private float actionX, actionY;
    private boolean circle_stick = true;
    /**
     * Set only in onSizeChanged. The knob can travel radius_complete minus radius_analog_stick
     * from the centre, and radius_dead_zone bounds the early-press dead zone.
     */
    private float radius_complete = 0, radius_analog_stick = 0, radius_dead_zone = 0;

    public static enum STICK_STATE {NO_MOVEMENT, MOVED_IN_DEAD_ZONE, MOVED_ACTIVE}

    public static enum CLICK_STATE {SINGLE, DOUBLE}

    public static final long timeoutDeadzone = 150;
    public static final long timeoutDoubleClick = 350;
    public static final int LEAST_DISTANCE = 5;
    private float relative_x = 0, relative_y = 0;
    private double movement_radius = 0, movement_angle = 0;
    /**
     * Where the knob is drawn while the stick is held; updatePosition recomputes it on each
     * pressed touch.
     */
    private float position_stick_x = 0, position_stick_y = 0;
    private final Paint paint = new Paint();
    private CLICK_STATE click_state = CLICK_STATE.SINGLE;
    private STICK_STATE stick_state = STICK_STATE.NO_MOVEMENT;
    private List<AnalogStickListener> listeners = new ArrayList<AnalogStickListener>();
    /**
     * Time of the latest accepted press in milliseconds; it drives both double-click detection and
     * the dead-zone timeout.
     */
    private long timeLastClick = 0;
    private String bgNId = null;
    private String bgHId = null;
    private String srcId = null;

    public AnalogStickNew(VirtualControllerNew parent_vcew, Context context, int id, String bgNId, String srcId, int btFont_size) {
        super(parent_vcew, context, id);
        this.bgNId = bgNId;
        this.srcId = srcId;
        fontSize = btFont_size;
        mContext = context;
        // The constructor runs before layout, so these values are replaced by updatePosition once
        // the stick is pressed.
        position_stick_x = getWidth() / 2;
        position_stick_y = getHeight() / 2;
    }

    // Angle of the offset (x, y) from the center, measured in radians from the positive y axis.
    private static double getAngle(float x, float y) {
        double angle = 0.0d;
        // With screen coordinates, straight up (negative y) gives 0, left gives π/2, down gives π
        // and right gives 3π/2. The axis cases return early, so the atan divisions below never
        // divide by zero, and the origin returns 0.
        if (x == 0.0f) {
            if (y > 0.0f) {
                return 3.141592653589793d;
            }
            return 0.0d;
        } else if (y == 0.0f) {
            if (x > 0.0f) {
                return 4.71238898038469d;
            }
            if (x < 0.0f) {
                return 1.5707963267948966d;
            }
        }
        // Each quadrant adds its atan to the base angle of the axis it starts from; for (1, -1),
        // up and right, atan(1) + 3π/2 gives 7π/4.
        if (x > 0.0f) {
            if (y < 0.0f) {
                angle = Math.atan((-y) / x) + 4.71238898038469d;
            } else {
                angle = Math.atan(x / y) + 3.141592653589793d;
            }
        } else if (x < 0.0f) {
            if (y > 0.0f) {
                angle = Math.atan(y / (-x)) + 1.5707963267948966d;
            } else {
                angle = Math.atan((-x) / (-y)) + 0.0d;
            }
        }
        return angle;
    }

    /**
     * Euclidean length of the offset; (30, 40) gives 50.
     */
    private static double getMovementRadius(float relative_x, float relative_y) {
        return Math.sqrt((relative_x * relative_x) + (relative_y * relative_y));
    }

    private void notifyOnClick() {
        for (AnalogStickListener listener : this.listeners) {
            listener.onClick();
        }
    }

    private void notifyOnDoubleClick() {
        for (AnalogStickListener listener : this.listeners) {
            listener.onDoubleClick();
        }
    }

    private void notifyOnMovement(float x, float y) {
        for (AnalogStickListener listener : this.listeners) {
            listener.onMovement(x, y);
        }
    }

    private void notifyOnRevoke() {
        for (AnalogStickListener listener : this.listeners) {
            listener.onRevoke();
        }
    }

    private void updatePosition() {
        float radius = this.radius_complete - this.radius_analog_stick;
        // This inverts getAngle: movedPixelY is cos(angle)·radius and movedPixelX is
        // sin(angle)·radius. With angle 0 and radius 50, the knob lands 50 px above the centre;
        // with angle 3π/2, movedPixelX is -50 and the knob lands 50 px right of centre.
        float movedPixelY = (float) (Math.sin(1.5707963267948966d - this.movement_angle) * this.movement_radius);
        float movedPixelX = (float) (Math.cos(1.5707963267948966d - this.movement_angle) * this.movement_radius);
        this.position_stick_x = (((float) (getWidth() / 2)) - movedPixelX);
        this.position_stick_y = (((float) (getHeight() / 2)) - movedPixelY);
        // Shortly after a press, small movements inside the dead zone are not reported yet.
        if (this.stick_state != STICK_STATE.MOVED_ACTIVE && System.currentTimeMillis() - this.timeLastClick <= timeoutDeadzone
                && !(this.movement_radius > this.radius_dead_zone)) {
            this.stick_state = STICK_STATE.MOVED_IN_DEAD_ZONE;
        } else {
            // Once active, the state stays active for the rest of the press because the first test
            // fails; only a new press or a release resets it. With a 27 px dead zone, a 10 px
            // touch 100 ms after pressing is not reported, while the same touch at 200 ms is.
            this.stick_state = STICK_STATE.MOVED_ACTIVE;
        }
        if (this.stick_state == STICK_STATE.MOVED_ACTIVE) {
            // Output is the offset divided by the travel radius. With travel 81, a touch 40.5 px
            // right of centre reports (0.5, 0). A touch straight above reports positive y.
            notifyOnMovement((-movedPixelX) / radius, movedPixelY / radius);
        }
    }

    /**
     * Listeners are appended with no duplicate check, so a listener added twice receives each
     * event twice.
     */
    public void addAnalogStickListener(AnalogStickListener listener) {
        this.listeners.add(listener);
    }

    @Override
    public void onElementDraw(Canvas canvas, int dynamicAlpha) {
        Drawable srcDrawable;
        canvas.drawColor(0);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(getDefaultStrokeWidth());
        if (!this.isPressed() || this.click_state == CLICK_STATE.SINGLE) {
            this.paint.setColor(getDefaultColor());
        } else {
            this.paint.setColor(this.pressedColor);
        }
        this.paint.setAlpha(dynamicAlpha);
        Drawable backgroundDrawableWithAlpha;
        // Only non-empty ids for which isFromNetWork is false are loaded. An exception from
        // ResourceManager leaves that drawable null, and its layer is skipped rather than failing
        // the draw.
        if (bgNId != null && this.bgNId.length() > 0 && !isFromNetWork(this.bgNId)) {
            try {
                backgroundDrawableWithAlpha = ResourceManager.getDrawable(this.bgNId);
            } catch (Exception e) {
                e.printStackTrace();
                backgroundDrawableWithAlpha = null;
            }
        } else {
            backgroundDrawableWithAlpha = null;
        }
        if (bgHId != null && this.bgNId.length() > 0 && !isFromNetWork(bgHId)) {
            try {
                ResourceManager.getDrawable(bgHId);
            } catch (Exception e) {
                Log.e(TAG, "onElementDraw: " + bgHId);
                e.printStackTrace();
            }
        }
        if (srcId != null && this.srcId.length() > 0 && !isFromNetWork(this.srcId)) {
            try {
                srcDrawable = ResourceManager.getDrawable(this.srcId);
            } catch (Exception e) {
                Log.e(TAG, "onElementDraw: " + srcId);
                e.printStackTrace();
                srcDrawable = null;
            }
        } else {
            srcDrawable = null;
        }
        // The background is stretched to the full view bounds and faded with dynamicAlpha.
        if (backgroundDrawableWithAlpha != null) {
            backgroundDrawableWithAlpha.setBounds(0, 0, getWidth(), getHeight());
            backgroundDrawableWithAlpha.setAlpha(dynamicAlpha);
            backgroundDrawableWithAlpha.draw(canvas);
        }
        int width = getWidth();
        int height = getHeight();
        this.paint.setColor(getDefaultColor());
        this.paint.setAlpha(dynamicAlpha);
        switch (this.stick_state) {
            case NO_MOVEMENT:
                this.paint.setColor(getDefaultColor());
                this.paint.setAlpha(dynamicAlpha);
                // The knob is drawn at half its intrinsic size, centred on the view: an intrinsic
                // width of 100 gives halfWidth 50, offsetX 25 and bounds 25 px either side of the
                // centre.
                if (srcDrawable != null) {
                    int halfWidth = srcDrawable.getIntrinsicWidth() / 2;
                    int halfHeight = srcDrawable.getMinimumHeight() / 2;
                    srcDrawable.setAlpha(dynamicAlpha);
                    int centerX = width / 2;
                    int offsetX = halfWidth / 2;
                    int centerY = height / 2;
                    int offsetY = halfHeight / 2;
                    srcDrawable.setBounds(centerX - offsetX, centerY - offsetY, centerX + offsetX, centerY + offsetY);
                }
                break;
            case MOVED_IN_DEAD_ZONE:
            case MOVED_ACTIVE:
                this.paint.setColor(this.pressedColor);
                this.paint.setAlpha(dynamicAlpha);
                // While the stick is held, the same half-size box is centred on position_stick_x/y
                // instead, so the knob follows the clamped touch.
                if (srcDrawable != null) {
                    int halfWidth = srcDrawable.getIntrinsicWidth() / 2;
                    int halfHeight = srcDrawable.getMinimumHeight() / 2;
                    int left = (int) this.position_stick_x - halfWidth / 2;
                    int top = (int) this.position_stick_y - halfHeight / 2;
                    srcDrawable.setBounds(left, top, left + halfWidth, top + halfHeight);
                }
                break;
            default:
                break;
        }
        if (srcDrawable != null) {
            srcDrawable.draw(canvas);
        }
    }

    @Override
    public boolean onElementTouchEvent(MotionEvent event) {
        // This is captured before the switch so double-click detection sees the previous press's
        // state. After a DOUBLE, the next quick press counts as SINGLE again, so a quick triple
        // tap gives click, double-click, click.
        CLICK_STATE old_click_state = this.click_state;
        if (!isAllowToMove()) {
            // Offset of the touch from the view centre in view pixels, positive right and down.
            this.relative_x = -(((float) (getWidth() / 2)) - event.getX());
            this.relative_y = -(((float) (getHeight() / 2)) - event.getY());
            this.movement_radius = getMovementRadius(this.relative_x, this.relative_y);
            this.movement_angle = getAngle(this.relative_x, this.relative_y);
            // A touch beyond the travel radius is clamped to it and keeps its angle; with travel
            // 81, a touch 120 px right reports (1, 0). If the stick is not already pressed, such a
            // touch, including a press that starts outside the circle, is declined by returning
            // false.
            if (event.getActionMasked() != MotionEvent.ACTION_UP && event.getActionMasked() != MotionEvent.ACTION_POINTER_UP
                    && this.movement_radius > (this.radius_complete - this.radius_analog_stick)) {
                if (!this.isPressed()) {
                    return false;
                }
                this.movement_radius = this.radius_complete - this.radius_analog_stick;
            }
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // Stores the view's own position, so the release check below measures how far the
                // drag moved the element.
                actionX = getX();
                actionY = getY();
                if (!isAllowToMove()) {
                    this.stick_state = STICK_STATE.MOVED_IN_DEAD_ZONE;
                    // A press within 350 ms of a previous single press becomes a double click;
                    // listeners get exactly one of onClick or onDoubleClick per press.
                    if (old_click_state == CLICK_STATE.SINGLE && this.timeLastClick + timeoutDoubleClick > System.currentTimeMillis()) {
                        this.click_state = CLICK_STATE.DOUBLE;
                        notifyOnDoubleClick();
                    } else {
                        this.click_state = CLICK_STATE.SINGLE;
                        notifyOnClick();
                    }
                    this.timeLastClick = System.currentTimeMillis();
                    setPressed(true);
                    // Every accepted play-mode press requests a vibration through the bridge
                    // service.
                    APIFactory.getIGamePadBridgeService().vibrateTimes(60);
                    break;
                } else {
                    mOnDragTouchListener.onTouch(this, event);
                    break;
                }
            case MotionEvent.ACTION_MOVE:
                if (isAllowToMove()) {
                    mOnDragTouchListener.onTouch(this, event);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (!isAllowToMove()) {
                    setPressed(false);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // In edit mode, a release after the element moved less than LEAST_DISTANCE on both
                // axes counts as a tap and goes to the edit listener; the drag listener still
                // receives the release.
                if (isAllowToMove() && mOnEditClickListener != null && Math.abs(getX() - actionX) < LEAST_DISTANCE && Math.abs(getY() - actionY) < LEAST_DISTANCE) {
                    mOnEditClickListener.onClick();
                }
                if (isAllowToMove()) {
                    mOnDragTouchListener.onTouch(this, event);
                } else {
                    setPressed(false);
                }
                break;
        }
        // Edit mode stops here, so dragging never moves the knob or notifies stick listeners.
        if (isAllowToMove()) {
            return true;
        }
        // Any play-mode event handled while not pressed, such as a release or a cancel, sends
        // onRevoke followed by a zero movement, so consumers recentre.
        if (isPressed()) {
            updatePosition();
        } else {
            this.stick_state = STICK_STATE.NO_MOVEMENT;
            notifyOnRevoke();
            notifyOnMovement(0.0f, 0.0f);
        }
        invalidate();
        return true;
    }

    @Override
    public void onMove(int dx, int dy) {
        // Shifts the view's current layout during a drag without changing its layout params;
        // onMoveUp makes the final position stick.
        layout(getLeft() + dx, getTop() + dy, getRight() + dx, getBottom() + dy);
    }

    @Override
    public void onMoveUp(int dx, int dy) {
        // Writes the final left and top into the margins so the next layout pass keeps them, then
        // reports them to the drag listener. The layout params must be MarginLayoutParams or this
        // cast throws.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
        lp.setMargins(getLeft() + dx, getTop() + dy, 0, 0);
        setLayoutParams(lp);
        this.mOnDragTouchListener.updateViewPosition(this, getLeft() + dx, getTop() + dy);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The radii come from half of getCorrectWidth at 100, 30 and 10 percent, so the travel
        // radius is the complete radius minus the knob radius.
        this.radius_complete = getPercent(getCorrectWidth() / 2, 100.0f);
        this.radius_dead_zone = getPercent(getCorrectWidth() / 2, 30.0f);
        this.radius_analog_stick = getPercent(getCorrectWidth() / 2, 10.0f);
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setOnEditClickListener(OnEditClickListener mOnEditClickListener) {
        this.mOnEditClickListener = mOnEditClickListener;
    }

    /**
     * onMovement receives the offset divided by the travel radius, positive to the right and up,
     * so once the radii are set and the touch is clamped the values stay within -1 to 1; on
     * release, onRevoke comes before a final (0, 0).
     */
    public interface AnalogStickListener {
        void onClick();

        void onDoubleClick();

        void onMovement(float f, float f2);

        void onRevoke();
    }
}
