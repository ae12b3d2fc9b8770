/*
 * Shows one selectable key in the key-combination dialog passed in and toggles its checked state
 * on each press. Before checking a key, it asks the dialog how many keys are checked and whether a
 * stick is already chosen, and refuses with a toast when a limit would be broken; unchecking is
 * always accepted. Each accepted toggle switches the highlighted background and reports the new
 * state with this key's id to the OnClickStateListener. Drawing follows the same background, icon
 * and text rules as the controller keys, in white at a fixed alpha.
 */
package com.controller.input.virtualController.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.controller.manager.ResourceManager;
import com.controller.ui.AddHandleKeyDialog;

import java.util.ArrayList;
import java.util.List;

public class SingleKeyButton extends View {
    private List<DigitalButtonNew.DigitalButtonListener> listeners = new ArrayList<DigitalButtonNew.DigitalButtonListener>();
    private String text = "";
    private String bgNId = null;
    private String bgHId = null;
    private String srcId = null;

    private Context mContext;
    private final Paint paint = new Paint();

    /**
     * Checked keys allowed at once; the test uses >= on the dialog's count, so a fourth press is
     * refused while three are checked.
     */
    public static final int MAX_EDIT_NUM = 3;
    private boolean isChecked;
    private OnClickStateListener mOnClickStateListener;

    private int viewType; //类型
    private int id;//唯一标识

    private int fontSize;
    private AddHandleKeyDialog mAddHandleKeyDialog;

    public SingleKeyButton(Context context, int id,AddHandleKeyDialog addHandleKeyDialog){
        super(context);
        this.id = id;
        mContext = context;
        mAddHandleKeyDialog = addHandleKeyDialog;
    }

    private void onClickCallback() {
        for (DigitalButtonNew.DigitalButtonListener listener : listeners) {
            listener.onClick();
        }

    }

    public String getText() {
        return text;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public int getViewType() {
        return viewType;
    }

    /**
     * 0.4% of the screen height, truncated: a 1080 px tall screen gives 4.
     */
    public int getDefaultStrokeWidth() {
        return (int) (getResources().getDisplayMetrics().heightPixels * 0.004f);
    }

    public void setIcon(String url, String downUrl, String focusUrl) {
        bgNId = url;
        bgHId = downUrl;
        srcId = focusUrl;
        invalidate();
    }

    /**
     * Returns y percent of x: getPercent(200, 25) is 50.
     */
    public final float getPercent(float x, float y) {
        return x / 100.0f * y;
    }

    /**
     * Substring test, so a URL anywhere in the string counts; such ids are treated as absent when
     * drawing.
     */
    public boolean isFromNetWork(String src) {
        if (src == null) return false;
        return src.contains("http://") || src.contains("https://");
    }

    private boolean bShowHLBg = false;
    /**
     * Fixed opacity of 178 out of 255, about 70%, used for both background and text.
     */
    private int alpha = 178;

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT);

        // Sizes are percents of width: a width of 200 gives 28 for four or more characters, 34 for
        // three, 38 for two and 50 otherwise.
        if (this.text != null && this.text.length() >= 4){
            paint.setTextSize(getPercent(getWidth(), 14));
        }else if (this.text != null && this.text.length() >= 3){
            paint.setTextSize(getPercent(getWidth(), 17));
        }else if (this.text != null && this.text.length() >= 2){
            paint.setTextSize(getPercent(getWidth(), 19));
        }else {
            paint.setTextSize(getPercent(getWidth(), 25));
        }

        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStrokeWidth(getDefaultStrokeWidth());
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);

        Drawable dNormal = null;
        Drawable dHighlight = null;
        Drawable dSrc;
        if (bgNId != null && bgNId.length() > 0 && !isFromNetWork(bgNId)) {
                dNormal = ResourceManager.getDrawable(bgNId);
        } else {
            dNormal = null;
        }
        if (bgHId != null && bgHId.length() > 0 && !isFromNetWork(bgHId)) {
            dHighlight = ResourceManager.getDrawable(bgHId);
        } else {
            dHighlight = null;
        }
        if (srcId != null && srcId.length() > 0 && !isFromNetWork(srcId)) {
            dSrc = ResourceManager.getDrawable(srcId);
        } else {
            dSrc = null;
        }

        // A checked key shows the highlight background; with none available it falls back to the
        // outline.
        if (bShowHLBg)
            dNormal = dHighlight;

        if (dNormal != null) {
            dNormal.setAlpha(alpha);
            dNormal.setBounds(0, 0, getWidth(), getHeight());
            dNormal.draw(canvas);
            //没有文字时只画图标
            if (text == null || text.length() <= 0) {
                if (dSrc != null) {
                    // Named half but uses a quarter of the intrinsic size, so the icon is drawn
                    // at half size.
                    int halfOfIconWidth = dSrc.getIntrinsicWidth() / 4;
                    int halfOfIconHeight = dSrc.getIntrinsicHeight() / 4;
                    dSrc.setBounds(getWidth() / 2 - halfOfIconWidth, getHeight() / 2 - halfOfIconHeight,
                            getWidth() / 2 + halfOfIconWidth, getHeight() / 2 + halfOfIconHeight);
                    dSrc.draw(canvas);
                }
                // An icon-only key stops here so no text is drawn over the icon.
                return;
            }
        } else {
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(paint.getStrokeWidth(), paint.getStrokeWidth(),
                    getWidth() - paint.getStrokeWidth(), getHeight() - paint.getStrokeWidth(), paint);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setStrokeWidth(getDefaultStrokeWidth() / 2);
        }
        // Reached with a background and text, or with no background; the baseline sits at 63% of
        // the height, e.g. 63 px in a 100 px tall key.
        paint.setAlpha(alpha);
        canvas.drawText(text, getPercent(getWidth(), 50), getPercent(getHeight(), 63), paint);
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public void setOnClickStateListener(OnClickStateListener editListener) {
        mOnClickStateListener = editListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN: {
                //最多选中3个按键;摇杆(type 100~102)不可和其他按键组合
                if (mAddHandleKeyDialog.getCheckedKeyNum() >= MAX_EDIT_NUM && !isChecked) {
                    Toast.makeText(mContext.getApplicationContext(), "目前仅支持至多3个按键的组合", Toast.LENGTH_SHORT).show();
                } else if ((viewType == 100 && mAddHandleKeyDialog.hasLeftOrRightStick() && !isChecked)
                            || ((viewType == 101 || viewType == 102) && mAddHandleKeyDialog.getCheckedKeyNum() > 0 && !isChecked)) {
                    Toast.makeText(mContext.getApplicationContext(), "摇杆不可和其他按键组合", Toast.LENGTH_SHORT).show();
                }else {
                    // Toggling happens on press only; move and lift are consumed without effect.
                    setPressed(true);
                    invalidate();
                    isChecked = !isChecked;
                    bShowHLBg = isChecked;
                    if (mOnClickStateListener != null) {
                        mOnClickStateListener.onClickState(this, isChecked, id);
                    }
                }
            }
            break;

            case MotionEvent.ACTION_MOVE:

                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
                break;
        }
        return true;
    }

    public interface OnClickStateListener {
        public void onClickState(View view, boolean isChecked, int id);
    }

}
