/*
 * Draws an on-screen analog stick that also works as a button, and turns its touches into listener
 * callbacks. onElementTouchEvent converts each touch to a radius and angle around the view centre
 * and clamps it to the stick's travel circle. Once the finger has moved far enough from the press
 * point, updatePosition places the stick image and reports normalised movement. onElementDraw then
 * paints from the stick_state and stick position that were just computed. When isAllowToMove() is
 * true, touches go to the drag listener instead, and onMove/onMoveUp relocate the view. The radii
 * set in onSizeChanged define the travel circle the touch handler clamps to.
 */
package com.controller.input.virtualController.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.controller.manager.ResourceManager;
import com.draletro.core.api.APIFactory;

import java.util.ArrayList;
import java.util.List;

public class ClickStickView extends VirtualControllerElementNew implements OnMoveDistanceListener {

	public static final int SIZE_RADIUS_COMPLETE = 90;
	public static final int SIZE_RADIUS_ANALOG_STICK = 90;
	public static final int SIZE_RADIUS_DEADZONE = 90;
	private boolean circle_stick = true;
	/**
	 * Set in onSizeChanged from half of getCorrectWidth(); radius_complete minus
	 * radius_analog_stick is the farthest the stick centre may travel.
	 */
	private float radius_complete = 0f;
	private float radius_analog_stick = 0f;
	private float radius_dead_zone = 0f;
	/**
	 * Touch offset from the view centre in screen coordinates, so positive y is below the centre.
	 */
	private float relative_x = 0f;
	private float relative_y = 0f;
	/**
	 * Polar form of the touch offset; the radius may be clamped while the angle always follows the
	 * finger.
	 */
	private double movement_radius = 0f;
	private double movement_angle = 0f;
	/**
	 * Centre of the drawn stick image while the stick is moved, written by updatePosition.
	 */
	private float position_stick_x = 0f;
	private float position_stick_y = 0f;
	private final Paint paint = new Paint();
	private static final String TAG = "AnalogStickNew";
	private STICK_STATE stick_state = STICK_STATE.NO_MOVEMENT;
	private CLICK_STATE click_state = CLICK_STATE.SINGLE;
	private List<AnalogStickListener> listeners = new ArrayList<>();
	/**
	 * Timestamp of the last press; updatePosition compares against it to allow a timeoutDeadzone
	 * window.
	 */
	private long timeLastClick = 0;
	public static final long timeoutDoubleClick = 350L;
	public static final long timeoutDeadzone = 150L;
	private String text = "";
	private String bgNId = null;
	private String bgHId = null;
	private String srcId = null;
	/**
	 * Chooses the pressed background (bgHId) over the normal one (bgNId) while a touch is down.
	 */
	private boolean isShowBg = false;

	private float downX;
	private float downY;
	/**
	 * Stays true while the finger is within minClickDistance of downX/downY on both axes; during
	 * that time the stick image is held centred.
	 */
	private boolean isDown = false;
	private float minClickDistance = 20f;

	/**
	 * On the axes the angle is 0 straight up or at the centre, π/2 to the left, π down and 3π/2 to
	 * the right, in screen coordinates.
	 */
	private static double getAngle(float relX, float relY) {
        double angle = 0;
        if (relX == 0)
                return (relY > 0) ? Math.PI : 0f;
        if (relY == 0) {
                return (relX > 0) ? (Math.PI * 3f / 2f) : ((Math.PI / 2f));
        }
        // Example: relX = 1, relY = -1 (up and right) gives 3π/2 + atan(1) = 7π/4, between up
        // (0/2π) and right (3π/2).
        if (relX > 0) {
                if (relY < 0) {
                        angle = (Math.PI * 3f / 2f) + Math.atan(-relY / relX);
                } else {
                        angle = Math.PI + Math.atan(relX / relY);
                }
        } else {
                // Mirrors the left half into positive x so both left quadrants can use plain atan
                // ratios; up-left (-1, -1) gives π/4.
                relX = -relX;
                if (relY > 0) {
                        angle = (Math.PI / 2f) + Math.atan(relY / relX);
                } else {
                        angle = 0f + Math.atan(relX / (-relY));
                }
        }
        return angle;
	}

	private static double getMovementRadius(float relX, float relY) {
		return Math.sqrt(relX * relX + relY * relY);
	}

	private void notifyOnClick() {
		for (AnalogStickListener listener : listeners) {
			listener.onClick();
		}
	}

	private void notifyOnDoubleClick() {
		for (AnalogStickListener listener : listeners) {
			listener.onDoubleClick();
		}
	}

	private void notifyOnRevoke() {
		for (AnalogStickListener listener : listeners) {
			listener.onRevoke();
		}
	}

	private void notifyOnMovement(float xPercent, float yPercent) {
		for (AnalogStickListener listener : listeners) {
			listener.onMovement(xPercent, yPercent);
		}
	}

	public void addAnalogStickListener(AnalogStickListener listener) {
		listeners.add(listener);
	}

	public ClickStickView(VirtualControllerNew virtualController, final Context context, final int efid,
						  String bgNId, String bgHId, String srcId, int textsize) {
		super(virtualController, context, efid);
		this.bgNId = bgNId;
		this.bgHId = bgHId;
		this.srcId = srcId;
		this.fontSize = textsize;
		this.mContext = context;
		// Starts the stick at the view centre; updatePosition recomputes this from the current
		// size on each move.
		position_stick_x = getWidth() / 2;
		position_stick_y = getHeight() / 2;
	}

	private void updatePosition() {
		// Travel limit used to normalise movement to about -1..1.
		float radiusSum = radius_complete - radius_analog_stick;
		// These equal radius·cos(angle) and radius·sin(angle), so tmpY is positive upward and tmpX
		// positive to the left.
		float tmpY = (float) (movement_radius * Math.sin(Math.PI / 2 - movement_angle));
		float tmpX = (float) (movement_radius * Math.cos(Math.PI / 2 - movement_angle));
		position_stick_x = (this.getWidth() / 2) - tmpX;
		position_stick_y = (this.getHeight() / 2) - tmpY;

		// A stick already active stays active until the touch handler resets it. Otherwise a move
		// within timeoutDeadzone of the press and inside radius_dead_zone counts as dead zone.
		// Example with a dead zone of 30: radius 25 after 100 ms is dead zone, radius 35 after 100
		// ms is active, and radius 5 after 200 ms is active.
		if (stick_state != STICK_STATE.MOVED_ACTIVE) {
			long nCurrentTime = System.currentTimeMillis();
			if ((nCurrentTime - timeLastClick) <= timeoutDeadzone && !(movement_radius > radius_dead_zone)) {
				stick_state = STICK_STATE.MOVED_IN_DEAD_ZONE;
			} else {
				stick_state = STICK_STATE.MOVED_ACTIVE;
			}
		}

		if (stick_state == STICK_STATE.MOVED_ACTIVE) {
			// Example: travel limit 90 and a touch 45 px right of centre (angle 3π/2) gives tmpX =
			// -45, so onMovement(0.5, 0).
			notifyOnMovement(-tmpX / radiusSum, tmpY / radiusSum);
		}
	}

	@Override
	public void onElementDraw(Canvas canvas, int alpha) {
		canvas.drawColor(Color.TRANSPARENT);

		// 字体随长度缩放
		if (text != null && text.length() >= 4) {
			paint.setTextSize(getPercent(getWidth(), 14));
		} else if (text != null && text.length() >= 3) {
			paint.setTextSize(getPercent(getWidth(), 17));
		} else if (text != null && text.length() >= 2) {
			paint.setTextSize(getPercent(getWidth(), 19));
		} else {
			paint.setTextSize(getPercent(getWidth(), 25));
		}
		paint.setTextAlign(Align.CENTER);
		paint.setStrokeWidth(getDefaultStrokeWidth());
		paint.setAlpha(alpha);

		Drawable bgNoPre = null;
		Drawable bgPress = null;
		// Network-hosted ids are skipped, and a failed lookup just leaves that background undrawn.
		if (bgNId != null && bgNId.length() > 0 && !isFromNetWork(bgNId)) {
			try {
				bgNoPre = ResourceManager.getDrawable(bgNId);
			} catch (Exception e) {
				bgNoPre = null;
			}
		}
		if (bgHId != null && bgHId.length() > 0 && !isFromNetWork(bgHId)) {
			try {
				bgPress = ResourceManager.getDrawable(bgHId);
			} catch (Exception e) {
				bgPress = null;
			}
		}

		Drawable resdraw = null;
		if (srcId != null && srcId.length() > 0 && !isFromNetWork(srcId)) {
			resdraw = ResourceManager.getDrawable(srcId);
		}
		// The background is chosen from the touch state, independently of stick_state.
		Drawable bg = isShowBg ? bgPress : bgNoPre;
		if (bg != null) {
			bg.setBounds(0, 0, getWidth(), getHeight());
			bg.setAlpha(alpha);
			bg.draw(canvas);
		}

		int width = getWidth();
		int height = getHeight();

		paint.setColor(getDefaultColor());
		paint.setAlpha(alpha);

		int sourceWidth;
		int sourceHalfWidth;

		int sourceHeight;
		int sourceHalfHeight;

		switch (stick_state) {
			case NO_MOVEMENT:
				paint.setColor(getDefaultColor());
				paint.setAlpha(alpha);

				// Stick image centered in the view
				if (resdraw != null) {
					sourceWidth = resdraw.getIntrinsicWidth();
					sourceHalfWidth = sourceWidth / 2;

					sourceHeight = resdraw.getMinimumHeight();
					sourceHalfHeight = sourceHeight / 2;

					resdraw.setAlpha(alpha);
					// The bounds span half the drawable's intrinsic width, centred; an 80 px wide
					// image occupies 40 px around the centre.
					resdraw.setBounds(
							width / 2 - sourceHalfWidth / 2,
							height / 2 - sourceHalfHeight / 2,
							width / 2 + sourceHalfWidth / 2,
							height / 2 + sourceHalfHeight / 2);

				}
				break;
			case MOVED_IN_DEAD_ZONE:
			case MOVED_ACTIVE:
				paint.setColor(pressedColor);
				paint.setAlpha(alpha);
				if (resdraw != null) {
					sourceWidth = resdraw.getIntrinsicWidth();
					sourceHalfWidth = sourceWidth / 2;
					sourceHeight = resdraw.getMinimumHeight();
					sourceHalfHeight = sourceHeight / 2;
					// Same size as the centred case, but centred on the position computed by
					// updatePosition.
					int resdrawX = (int) position_stick_x;
					int resdrawY = (int) position_stick_y;
					resdraw.setBounds(resdrawX - sourceHalfWidth / 2,
							resdrawY - sourceHalfHeight / 2,
							resdrawX - sourceHalfWidth / 2 + sourceHalfWidth,
							resdrawY - sourceHalfHeight / 2 + sourceHalfHeight);
				}

				break;
			default:
				break;
		}

		//利用　resdraw 绘制摇杆
		if (resdraw != null) {
			resdraw.draw(canvas);
		}
		// Metrics are read after the size bracket was applied, so the vertical offset below
		// matches the drawn text.
		FontMetricsInt fontMetrics = paint.getFontMetricsInt();

		paint.setColor(Color.WHITE);
		if (text != null && text.length() > 0) {
			paint.setAlpha(alpha);
			// Subtracting the average of bottom and top centres the glyphs vertically; top -30 and
			// bottom 8 move the baseline 11 px below centre.
			canvas.drawText(text, getWidth() / 2, getHeight() / 2
					- (fontMetrics.bottom + fontMetrics.top) / 2, paint);
		}
	}

	@Override
	public boolean onElementTouchEvent(MotionEvent event) {
		boolean eventIsUp = false;
		// Polar values are only computed in play mode; in edit mode the event goes straight to the
		// drag listener.
		if (!isAllowToMove()) {
			relative_x = -(getWidth() / 2 - event.getX());
			relative_y = -(getHeight() / 2 - event.getY());
			movement_radius = getMovementRadius(relative_x, relative_y);
			movement_angle = getAngle(relative_x, relative_y);

			switch (event.getActionMasked()) {
				case MotionEvent.ACTION_POINTER_UP:
				case MotionEvent.ACTION_UP:
					eventIsUp = true;
					break;
			}

			// Touches outside the circle are ignored unless the stick is already pressed, then clamped to its edge.
			if (!eventIsUp && movement_radius > (radius_complete - radius_analog_stick)) {
				// Example: with a travel limit of 90, a down at distance 95 returns false so the
				// touch is not consumed, while a held stick dragged to 95 is drawn at 90.
				if (isPressed()) {
					movement_radius = (radius_complete - radius_analog_stick);
				} else {
					return false;
				}
			}
		}

		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				// View position at press time, compared on release to tell an edit click from a
				// drag.
				actionX = getX();
				actionY = getY();
				if (isAllowToMove()) {
					mOnDragTouchListener.onTouch(this, event);
				} else {
					// The press notifies onClick, shows the pressed background and starts the
					// dead-zone timer; the state set here is reset to NO_MOVEMENT below while
					// isDown holds.
					stick_state = STICK_STATE.MOVED_IN_DEAD_ZONE;
					notifyOnClick();
					downX = event.getX();
					downY = event.getY();
					isShowBg = true;
					isDown = true;
					invalidate();
					timeLastClick = System.currentTimeMillis();
					setPressed(true);
					APIFactory.getIGamePadBridgeService().vibrateTimes(60);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// Clearing isDown is one-way for this press; after that, every event goes through
				// updatePosition, even if the finger returns near the press point.
				if (Math.abs(event.getX() - downX) > minClickDistance
						|| Math.abs(event.getY() - downY) > minClickDistance) {//大于移动的距离改变按下状态
					isDown = false;
				}
				if (isAllowToMove()) {
					mOnDragTouchListener.onTouch(this, event);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				if (!isAllowToMove()) {
					setPressed(false);
				}
				isShowBg = false;
				break;
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_UP:
				if (isAllowToMove() && mOnEditClickListener != null) {
					// In edit mode, a release with the view moved under 5 px on both axes since
					// the press counts as an edit click rather than a drag.
					if (Math.abs(getX() - actionX) < 5 && Math.abs(getY() - actionY) < 5) {
						mOnEditClickListener.onClick();
					}
				}
				if (isAllowToMove()) {
					mOnDragTouchListener.onTouch(this, event);
				} else {
					setPressed(false);
				}
				isShowBg = false;
				isDown = false;
				break;
		}

		// In edit mode the view is only dragged
		if (isAllowToMove()) {
			return true;
		}
		// Runs after every play-mode event, so the state and callbacks reflect the event just
		// handled.
		if (isPressed()) {
			if (isDown == false) {
				updatePosition();
			} else {
				stick_state = STICK_STATE.NO_MOVEMENT;
			}
		} else {
			// Each event handled while not pressed, including the release itself, reports a revoke
			// and a centred (0, 0) movement.
			notifyOnRevoke();
			stick_state = STICK_STATE.NO_MOVEMENT;
			notifyOnMovement(0, 0);
		}
		invalidate();

		return true;
	}

	public enum STICK_STATE {
		NO_MOVEMENT, MOVED_IN_DEAD_ZONE, MOVED_ACTIVE
	};

	public enum CLICK_STATE {
		SINGLE, DOUBLE
	};

	/**
	 * onMovement gets fractions of the travel limit, positive to the right and upward; onClick
	 * fires once per press.
	 */
	public interface AnalogStickListener {
		public abstract void onMovement(float xPercent, float yPercent);

		public abstract void onDoubleClick();

		public abstract void onRevoke();

		public abstract void onClick();
	}

	// 拖动方框
	@Override
	public void onMove(int x, int y) {
		// Only shifts the laid-out frame during a drag; onMoveUp makes the new position
		// persistent.
		this.layout(getLeft() + x, getTop() + y, getRight() + x, getBottom() + y);
	}

	//edit status
	@Override
	public void onMoveUp(int x, int y) {
		// Requires the parent to give MarginLayoutParams; the final offset becomes the top-left
		// margin and is reported to the drag listener.
		ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) this.getLayoutParams();
		marginLayoutParams.setMargins(getLeft() + x, getTop() + y, 0, 0);
		this.setLayoutParams(marginLayoutParams);
		mOnDragTouchListener.updateViewPosition(this, getLeft() + x, getTop() + y);
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Radii use factors 100, 30 and 10 of half of getCorrectWidth(), so the dead zone and the
		// stick size scale with the view.
		radius_complete = getPercent((float) (getCorrectWidth() / 2),
				100f);
		radius_dead_zone = getPercent(getCorrectWidth() / 2,
				30f);
		radius_analog_stick = getPercent(getCorrectWidth() / 2,
				10f);
		super.onSizeChanged(w, h, oldw, oldh);
	}

	private OnEditClickListener mOnEditClickListener;

	public void setOnEditClickListener(OnEditClickListener onClickListener) {
		this.mOnEditClickListener = onClickListener;
	}

	@Override
	public void setText(String str) {
		// Redrawing re-applies the length-based text size bracket.
		text = str;
		invalidate();
	}
}
