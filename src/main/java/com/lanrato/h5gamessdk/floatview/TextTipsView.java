/*
 * A popup bubble next to the floating ball that tells the user how many unused vouchers they have,
 * with the number drawn in a highlight color. The constructor builds the TextView, sets it as the
 * content and makes the popup focusable, outside-touchable and transparent. show picks a left or
 * right background from the ball's side and places the bubble beside the ball, using the ball's
 * position and size from FloatView and FloatViewManager.screenWidth. setVouchersCount rebuilds the
 * text.
 */
package com.lanrato.h5gamessdk.floatview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.transition.Fade;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gamesdk.baselibs.utils.Logger;
import com.gamesdk.baselibs.utils.ResourceMan;
import com.gamesdk.baselibs.utils.ScreenUtils;

public class TextTipsView extends PopupWindow {


    private TextView tipsTextView;
    private SpannableString mTipsSpan;
    /**
     * Only setVouchersCount stores this field; the constructor does not, so getVouchersCount
     * returns 0 until that setter is called.
     */
    private int vouchersCount;

    /**
     * These sizes are in dp and are converted to pixels in show.
     */
    private static final float FLOAT_DIALOG_WIDTH = 170;
    private static final float FLOAT_DIALOG_HEIGHT = 30;
    private int tipsViewWidth;
    private int tipsViewHeight;

    private Context context;

    private FloatView floatView;

    public TextTipsView(final Context context, int vouchersCount, FloatView floatView) {
        super(context);
        this.context = context;
        this.floatView = floatView;
        initTextTips(vouchersCount);
        setContentView(tipsTextView);
        // The task is posted so it runs after layout, when measured sizes exist; show always
        // overwrites the width and keeps this height only if it is positive.
        tipsTextView.post(new Runnable() {

            @Override
            public void run() {

                // 此处获得的高度和宽度是调用measure()后的测量值,如果在textview以外调用此方法得到的不是0就是不准确的数值
                // 在onResume()或onCreate()中调用一般获得是0
                // 在onWindowFocusChanged()中得到则是准确值
                tipsViewWidth = tipsTextView.getMeasuredWidth();
                tipsViewHeight = tipsTextView.getMeasuredHeight();
                Logger.i("获取到 TipsViewWidth:" + tipsViewWidth + ",TipsViewHeight：" + tipsViewHeight);
            }
        });
        initDialog(context);
    }


    private void initTextTips(int vouchersCount) {
        mTipsSpan = new SpannableString("您还有" + vouchersCount + "张优惠券没有使用");
        // The span starts after the three-character prefix and ends at digits + 4, exclusive. For
        // a count of 12 it covers indices 3 to 5, so the highlight takes in "12" and the character
        // after it.
        mTipsSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFDAF2D")), 3, String.valueOf(vouchersCount).length() + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);  // 高亮优惠券数量

        tipsTextView = new TextView(context);
        tipsTextView.setTextColor(Color.WHITE);
        tipsTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tipsTextView.setText(mTipsSpan);
        // updateVouchers builds the same span again and sets it, replacing the text set just
        // above.
        updateVouchers(vouchersCount);

        updateBg();

        tipsTextView.setClickable(false);
        tipsTextView.setFocusable(false);

        tipsTextView.setGravity(Gravity.CENTER);

        // Before layout, getHeight returns 0, so show falls back to 30dp unless the posted
        // measurement has already run.
        tipsViewHeight = tipsTextView.getHeight();
    }

    private void updateBg() {
        if (floatView.isFloatLeftShow()) {
            tipsTextView.setBackgroundResource(
                    ResourceMan.getDrawableId(context, "sq_h5_sdk_floatview_dialog_tips_bg_left")
            );
        } else {
            tipsTextView.setBackgroundResource(
                    ResourceMan.getDrawableId(context, "sq_h5_sdk_floatview_dialog_tips_bg_right")
            );
        }
    }


    private void initDialog(Context context) {
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setOutsideTouchable(true);

        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        updateTransitionState(floatView.isFloatLeftShow());
    }

    public void updateTransitionState(boolean leftShow) {
        // From API 23 a fade transition is used for both entering and exiting; older versions use
        // the toast animation style.
        if (Build.VERSION.SDK_INT >= 23) {
            Fade fade = new Fade(Fade.OUT);
            setEnterTransition(fade);
            setExitTransition(fade);
        } else {
            setAnimationStyle(android.R.style.Animation_Toast);
        }
    }


    public void show(View mParentView) {
        updateBg();

        boolean isLeftShow = floatView.isFloatLeftShow();
        int floatX = floatView.getFloatPosition()[0];
        int floatY = (floatView.getFloatPosition()[1]);
        int floatWidth = floatView.getFloatSize();
        int floatHeight = floatWidth;
        int margin = ScreenUtils.dip2px(context, 5);

        tipsViewWidth = ScreenUtils.dip2px(context, FLOAT_DIALOG_WIDTH);
        if (tipsViewHeight <= 0) {
            tipsViewHeight = ScreenUtils.dip2px(context, FLOAT_DIALOG_HEIGHT);
        }
        Logger.d("tipsViewHeight1:" + tipsViewHeight + ",floatHeight:" + floatHeight);

        // On the left side x is fixed at 5; on the right side it is the screen width minus half
        // the ball's width.
        int x = isLeftShow ? 5 : (FloatViewManager.screenWidth - floatWidth / 2);

        // Example with the ball at y 300, ball size 100 and tip height 60: 300 + 50 - 30 = 320,
        // which centers the tip on the ball's middle. A floatY of 0 or less gives 5 + half the
        // ball size.
        int y = (floatY <= 0) ? (5 + floatHeight / 2) : (floatY + floatHeight / 2 - tipsViewHeight / 2);

        // 左侧显示时贴在悬浮球右边，右侧显示时放在悬浮球左边
        int showX = isLeftShow ? (floatX >= 0 ? margin + floatX + floatWidth : 0) : x - tipsViewWidth - floatWidth - margin;

        Logger.d("TextTipsView show() x:" + x + ",y:" + floatY + ",tipsViewHeight:" + tipsViewHeight + ",floatHeight:" + floatHeight);


        // With TOP|LEFT gravity, showX and y are offsets from the top-left of the window that
        // holds the parent view.
        this.showAtLocation(mParentView, Gravity.TOP | Gravity.LEFT, showX, y);


    }


    public void setVouchersCount(int vouchersCount) {
        this.vouchersCount = vouchersCount;
        updateVouchers(vouchersCount);
    }

    public int getVouchersCount() {
        return this.vouchersCount;
    }

    /**
     * The span is rebuilt from scratch on every call, so its highlight range always matches the
     * current digit count.
     */
    private void updateVouchers(int vouchersCount) {
        mTipsSpan = new SpannableString("您还有" + vouchersCount + "张优惠券没有使用");
        mTipsSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFDAF2D")), 3, String.valueOf(vouchersCount).length() + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);  // 高亮优惠券数量
        if (tipsTextView != null) {
            tipsTextView.setText(mTipsSpan);
        }
    }

}
