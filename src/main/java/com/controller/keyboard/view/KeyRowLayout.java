/*
 * Lays out one horizontal row of keyboard keys, sizing each KeyView child from the measured row
 * width, the keyboard type and the key's own type. setMaxColumn should run before measuring,
 * because it sets both the divider drawable and the gap width that the size math uses. onMeasure
 * then writes each key's width into its layout params and, when no function keys are set, centres
 * the keys by splitting the leftover width into equal left and right padding.
 */
package com.controller.keyboard.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

import com.controller.keyboard.engine.KeyBoardType;
import com.controller.keyboard.engine.KeyEntity;
import com.controller.keyboard.engine.KeyType;
import com.controller.manager.ResourceManager;
import com.telderex.micro.R;

final class KeyRowLayout extends LinearLayout {

    public KeyRowLayout(Context context, KeyBoardType type) {
        super(context);
        mKeyboardType = type;

        setOrientation(HORIZONTAL);
        mFunKeySpace = ResourceManager.getContext().getResources().getDrawable(R.drawable.lp_space_horizontal)
                .getIntrinsicWidth();
        // Dividers go only between children, so n keys get n-1 gaps, which matches how onMeasure
        // counts spacing.
        setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);

        setClipToPadding(false);
        setClipChildren(false);

    }

    /**
     * Returns a width of one, two or three units, where a key spanning n units also absorbs the
     * n-1 gaps it covers, so it lines up with single keys. Example, letter board, width 1300, gap
     * 10: base (1300-120)/13 = 90, space key 90*3+20 = 290, OK key 190.
     */
    private int generalKeyWidth(String text, int avilableWidth, KeyType type, KeyBoardType keyboardType) {

        int res = 0;
        int baseWidth = 0;

        if (mKeyboardType == KeyBoardType.EY_BOARD_CAP_CN ||
                mKeyboardType == KeyBoardType.EY_BOARD_CAP_EN ||
                mKeyboardType == KeyBoardType.EY_BOARD_LETTER_CN ||
                mKeyboardType == KeyBoardType.EY_BOARD_LETTER_EN) {
            // Integer division truncates, so leftover pixels end up in mWidthUnused rather than in
            // the keys.
            baseWidth = (avilableWidth - mGeneralKeySpace * 12) / 13;
        } else if (mKeyboardType == KeyBoardType.EY_BOARD_SYMBOL || mKeyboardType == KeyBoardType.KEY_BOARD_NUMBER) {
            baseWidth = (avilableWidth - mGeneralKeySpace * 8) / 9;
        } else {
            baseWidth = (avilableWidth - mGeneralKeySpace * 12) / 13;
        }

        // The unit grid comes from the field but this switch uses the parameter; onMeasure passes
        // the field, so they agree there. Types reaching default get width 0.
        switch (keyboardType) {
            case EY_BOARD_SYMBOL:
                if (type == KeyType.FUNC_BACK || type == KeyType.FUNC_DELETE) {
                    res = baseWidth * 2 + mGeneralKeySpace;
                } else {
                    return baseWidth;
                }
                break;
            case KEY_BOARD_NUMBER:
                // On the number board only the symbol key and keys whose text occurs in this
                // string take one unit; all others take two.
                if (type == KeyType.FUNC_SYMBOL || "+-_@!*.".contains(text)) {
                    return baseWidth;
                } else {
                    res = baseWidth * 2 + mGeneralKeySpace;
                }
                break;
            case EY_BOARD_LETTER_CN:
            case EY_BOARD_LETTER_EN:
            case EY_BOARD_CAP_CN:
            case EY_BOARD_CAP_EN:
                if (type == KeyType.FUNC_SPACE) {
                    res = baseWidth * 3 + mGeneralKeySpace * 2;
                } else if (type == KeyType.FUNC_NUMBER || type == KeyType.FUNC_EN || type == KeyType.FUNC_CN
                        || type == KeyType.FUNC_OK || type == KeyType.FUNC_DELETE) {
                    res = baseWidth * 2 + mGeneralKeySpace;
                } else {
                    return baseWidth;
                }
                break;
            default:
                break;
        }

        return res;
    }

    // 普通键盘的宽度，当剩余空间不足以容纳所有普通键时，变窄
    private float getGeneralKeyWidth(int availableWidth, int unitWidth) {
        final int COL = mMaxColumn;
        int keyCount = getChildCount() - mFunKeyCount;
        // The division is done in int before widening, so the column width is truncated; a zero
        // mMaxColumn throws ArithmeticException.
        float unitGenWidth = (availableWidth - mGeneralKeySpace * (COL - 1)) / COL;
        float unitFunWidth = 0;
        if (mFunKeyCount > 0) {
            // Function keys take one unit each, mFunKeySpace between them, plus one general gap
            // separating them from ordinary keys.
            unitFunWidth = unitWidth * mFunKeyCount + mFunKeySpace * (mFunKeyCount - 1) + mGeneralKeySpace;
        }
        float availableGenWidth = availableWidth - unitFunWidth - mGeneralKeySpace * (keyCount - 1);

        return (availableGenWidth < unitGenWidth * keyCount)  ? availableGenWidth / keyCount : unitGenWidth;

    }

    /**
     * An ordinary method, not a constructor; it repeats the constructor's row setup but looks the
     * spacer drawable up by name and leaves the keyboard type unchanged.
     */
    public void KeyRowLayou(Context context) {
        setOrientation(HORIZONTAL);
        mFunKeySpace = ResourceManager.getDrawable("lp_space_horizontal")
                .getIntrinsicWidth();
        setShowDividers(SHOW_DIVIDER_MIDDLE);
        setClipToPadding(false);
        setClipChildren(false);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        for (int i = 0; i < mFunKeyCount; ++i) {
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int i;
        int childCount = getChildCount();
        int allChildWidth = 0;
        mFunKeyIndex = 0;

        for (i = 0; i < childCount; ++i) {
            View child = getChildAt(i);
            // Only KeyView children are sized and counted; any other child keeps its own params.
            if (child instanceof KeyView) {
                KeyView keyView = (KeyView)child;
                KeyEntity key = keyView.getBoundKey();
                int keyWidth = generalKeyWidth(key.text, widthSize, key.keyType, mKeyboardType);
                LayoutParams lp = (LayoutParams)keyView.getLayoutParams();
                lp.width = keyWidth;
                // Each key adds its width plus one gap, and the extra trailing gap is taken off
                // below. Example: three 90-pixel keys with gap 10 give 300, so 290 is used,
                // leaving 1010 in a 1300 row.
                allChildWidth += keyWidth + mGeneralKeySpace;
            }
        }

        mWidthUnused = widthSize - (allChildWidth - mGeneralKeySpace);

        // 不固定宽度，剩余空间设定为Padding
        if (mFunKeyCount > 0) {
            setPadding(0, 0, 0, 0);
        } else {
            // An odd leftover loses one pixel to integer division.
            int paddingH = mWidthUnused / 2;
            setPadding(paddingH, this.getPaddingTop(), paddingH, this.getPaddingBottom());
        }

        // Called last so LinearLayout measures with the widths and padding just set.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setFunKeyCount(int count) {
        mFunKeyCount = count;
    }

    public void setKeyboardType(KeyBoardType type) {
        mKeyboardType = type;
    }

    /**
     * Rows of 10 or more columns get the narrow spacer, and the same drawable serves as both the
     * visible divider and the gap in the width math, keeping the two in step.
     */
    public void setMaxColumn(int count) {
        mMaxColumn = count;

        Drawable spaceDrawable = null;
        if (count < 10) {
            spaceDrawable = ResourceManager.getContext().getResources()
                    .getDrawable(R.drawable.lp_space_horizontal);
        } else {
            spaceDrawable = ResourceManager.getContext().getResources()
                    .getDrawable(R.drawable.lp_space_horizontal_narrow);
        }
        mGeneralKeySpace = spaceDrawable.getIntrinsicWidth();
        setDividerDrawable(spaceDrawable);
    }

    private int mMaxColumn;
    private int mGeneralKeySpace;
    private int mFunKeySpace;
    private int mWidthUnused;
    private int mFunKeyIndex;
    /**
     * When nonzero, onMeasure clears the padding instead of centring the keys.
     */
    private int mFunKeyCount;

    private KeyBoardType mKeyboardType;
    // 列数达到该数值的行使用窄键间隔
    private final static int NARROW_SPACE_KEY_COUNT = 10;
    private final static float RATIO_FUN_CONFIRM = 0.625f;
}
