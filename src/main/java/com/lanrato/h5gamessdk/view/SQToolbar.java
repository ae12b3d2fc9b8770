/*
 * Custom RelativeLayout that builds a toolbar from XML attributes: a navigation ImageView pinned
 * top-left, a centered title TextView, and a logo ImageView that is created only on demand. init
 * reads the attributes into fields, then builds the navigation button before the title, because
 * the title's layout rules point at the button's id. showLogo switches the title's RelativeLayout
 * rules between sitting on the button row and sitting below the logo. onMeasure sizes the bar from
 * the same fields when the title placeholder is on and the parent does not fix the height. The
 * child views are built only when an AttributeSet is supplied.
 */
package com.lanrato.h5gamessdk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Size fields start as WRAP_CONTENT (-2). The title color, text size and padding fields start at
 * -1, which means "leave the TextView or layout default". Any attribute missing from the XML keeps
 * these starting values.
 */
public class SQToolbar extends RelativeLayout {
    /**
     * Tag for the Log.i call that prints every attribute name init sees, whether it is matched or
     * not.
     */
    private static final String TAG = SQToolbar.class.getSimpleName();

    /**
     * 组件id: logo
     */
    private static final int ID_LOGO_VIEW = 2;

    /**
     * 导航按钮（左上角按钮）
     */
    private ImageView navigationButton;

    /**
     * 导航按钮 的id
     */
    private static final int ID_NAVIGATION_BUTTON = 1;

    /**
     * logo 视图
     */
    private ImageView logoView;

    /**
     * logo.
     */
    private Drawable logo;

    /**
     * 标题
     */
    private TextView titleView;

    /**
     * 标题id
     */
    private static final int ID_TITLE_VIEW = 3;

    /**
     * 导航按钮 图标
     */
    private Drawable navigationIcon;

    /**
     * logo width.
     */
    private int logoWidth = ViewGroup.LayoutParams.WRAP_CONTENT;

    /**
     * logo height.
     */
    private int logoHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

    /**
     * 导航按钮 图标 大小
     */
    private int navigationIconSize = ViewGroup.LayoutParams.WRAP_CONTENT;

    /**
     * 标题
     */
    private String title;

    /**
     * 标题 颜色
     */
    private int titleTextColor = -1;

    /**
     * 标题大小.
     */
    private int titleTextSize = -1;

    /**
     * 标题和logo的间距. unit => px.
     */
    private int titleLogoPadding = -1;

    /**
     * 标题占位，启用后自适应高度
     */
    private boolean titlePlaceholderEnabled = true;

    /**
     * This constructor passes no AttributeSet, so init returns at once and no child view is
     * created.
     */
    public SQToolbar(Context context) {
        super(context);
        init(context, null);
    }

    public SQToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SQToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public SQToolbar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Returning here skips view creation as well as attribute reading. The public setters that
        // touch navigationButton or titleView rely on the views built at the end of init.
        if (attrs == null)
            return;


        // First pass: match each XML attribute by its name and record its resource id in two
        // places. The ordered list becomes the query array, and the map from id back to name is
        // used by the second pass.
        List<Integer> attributeIds = new ArrayList<>();
        SparseArray<String> attributeNames = new SparseArray<>(8);
        int attributeCount = attrs.getAttributeCount();
        for (int i = 0; i < attributeCount; i++) {
            int id = attrs.getAttributeNameResource(i);
            Log.i(TAG, attrs.getAttributeName(i));
            switch (attrs.getAttributeName(i)) {
                case "logo":
                    attributeIds.add(id);
                    attributeNames.put(id, "logo");
                    break;
                case "logoWidth":
                    attributeIds.add(id);
                    attributeNames.put(id, "logoWidth");
                    break;
                case "logoHeight":
                    attributeIds.add(id);
                    attributeNames.put(id, "logoHeight");
                    break;
                case "navigationIcon":
                    attributeIds.add(id);
                    attributeNames.put(id, "navigationIcon");
                    break;
                case "navigationIconSize":
                    attributeIds.add(id);
                    attributeNames.put(id, "navigationIconSize");
                    break;
                case "title":
                    attributeIds.add(id);
                    attributeNames.put(id, "title");
                    break;
                case "titleTextColor":
                    attributeIds.add(id);
                    attributeNames.put(id, "titleTextColor");
                    break;
                case "titleTextSize":
                    attributeIds.add(id);
                    attributeNames.put(id, "titleTextSize");
                    break;
                case "titleLogoPadding":
                    attributeIds.add(id);
                    attributeNames.put(id, "titleLogoPadding");
                    break;
                case "titlePlaceholderEnabled":
                    attributeIds.add(id);
                    attributeNames.put(id, "titlePlaceholderEnabled");
                    break;
            }
        }

        // The index order of this array is the order attributes were found in the XML.
        int[] attributes = new int[attributeIds.size()];
        for (int i = 0; i < attributeIds.size(); i++) {
            attributes[i] = attributeIds.get(i);
        }
        // Resolves references, dimensions and colors for exactly the ids collected above.
        // Attributes with other names are never read.
        TypedArray a = context.obtainStyledAttributes(attrs, attributes);
        for (int i = 0; i < a.getIndexCount(); i++) {
            // a.getIndex(i) is the position of the found attribute in attributeIds.
            String name = attributeNames.get(attributeIds.get(a.getIndex(i)));
            // Second pass: each resolved value goes to its field by the name recorded in the first
            // pass. Dimensions arrive as whole pixels from getDimensionPixelSize.
            switch (name) {
                case "logo":
                    logo = a.getDrawable(a.getIndex(i));
                    break;
                case "logoWidth":
                    // The fallback -2 equals WRAP_CONTENT, the same as the field's starting value.
                    logoWidth = a.getDimensionPixelSize(a.getIndex(i), -2);
                    break;
                case "logoHeight":
                    logoHeight = a.getDimensionPixelSize(a.getIndex(i), -2);
                    break;
                case "navigationIcon":
                    navigationIcon = a.getDrawable(a.getIndex(i));
                    break;
                case "navigationIconSize":
                    navigationIconSize = a.getDimensionPixelSize(a.getIndex(i), -2);
                    break;
                case "title":
                    title = a.getString(a.getIndex(i));
                    break;
                case "titleTextColor":
                    // -1 stays the "not set" marker that ensureTitleView checks before applying a
                    // color.
                    titleTextColor = a.getColor(a.getIndex(i), -1);
                    break;
                case "titleTextSize":
                    titleTextSize = a.getDimensionPixelSize(a.getIndex(i), -1);
                    break;
                case "titleLogoPadding":
                    titleLogoPadding = a.getDimensionPixelSize(a.getIndex(i), -1);
                    break;
                case "titlePlaceholderEnabled":
                    titlePlaceholderEnabled = a.getBoolean(a.getIndex(i), true);
                    break;
            }
        }
        // recycle comes after the last read, since the TypedArray must not be used once returned.
        a.recycle();


        // The button must exist first, because ensureTitleView anchors the title's top and bottom
        // to the button's id.
        ensureNavigationButton();
        ensureTitleView();
        // Applies the flag read from XML (true by default), which onMeasure consults.
        setTitlePlaceholderEnabled(titlePlaceholderEnabled);
    }

    /**
     * 创建 导航按钮
     */
    private void ensureNavigationButton() {
        // navigationIconSize is used for both width and height, so a missing size gives
        // WRAP_CONTENT on both axes.
        if (navigationButton == null) {
            navigationButton = new ImageView(getContext());
            navigationButton.setId(ID_NAVIGATION_BUTTON);
            navigationButton.setImageDrawable(navigationIcon);
            LayoutParams layoutParams = new LayoutParams(navigationIconSize, navigationIconSize);
            layoutParams.addRule(ALIGN_PARENT_LEFT);
            layoutParams.addRule(ALIGN_PARENT_TOP);
            navigationButton.setLayoutParams(layoutParams);
            addView(navigationButton);
        }
    }

    /**
     * 创建 logo
     */
    private void ensureLogoView() {
        // Called only from showLogo(true). The null check keeps repeated calls from adding a
        // second logo view.
        if (logoView == null) {
            logoView = new ImageView(getContext());
            logoView.setId(ID_LOGO_VIEW);
            logoView.setImageDrawable(logo);
            logoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            LayoutParams layoutParams;
            // The view is as tall as the larger raw value. For example, icon 48 px and logo 32 px
            // give a 48 px view in which CENTER_INSIDE centers the image. If either value is left
            // as WRAP_CONTENT (-2), any explicit positive value wins.
            if (navigationIconSize > logoHeight) {
                layoutParams = new LayoutParams(logoWidth, navigationIconSize);
            } else {
                layoutParams = new LayoutParams(logoWidth, logoHeight);
            }
            // Only horizontal centering is set, so the logo sits at the top edge of the toolbar.
            layoutParams.addRule(CENTER_HORIZONTAL, TRUE);
            logoView.setLayoutParams(layoutParams);
            addView(logoView);
        }
    }

    /**
     * 创建 标题
     */
    private void ensureTitleView() {
        if (titleView == null) {
            titleView = new TextView(getContext());
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(CENTER_HORIZONTAL, TRUE);
            // Aligning the title's top and bottom to the button gives it the button's height, and
            // Gravity.CENTER then centers the text vertically on that row.
            layoutParams.addRule(ALIGN_TOP, navigationButton.getId());
            layoutParams.addRule(ALIGN_BOTTOM, navigationButton.getId());
            // The margin is set only when a padding attribute was given; showLogo later overwrites
            // it.
            if (titleLogoPadding != -1) {
                layoutParams.topMargin = titleLogoPadding;
            }
            titleView.setLayoutParams(layoutParams);
            titleView.setGravity(Gravity.CENTER);
            titleView.setIncludeFontPadding(false);
            titleView.setText(title);
            if (titleTextColor != -1) {
                titleView.setTextColor(titleTextColor);
            }
            if (titleTextSize != -1) {
                // Pixels are used because the attribute was read with getDimensionPixelSize.
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
            }
            addView(titleView);
        }
    }

    /**
     * 导航按钮 可见性控制
     */
    public void setNavigationEnabled(boolean enabled) {
        // INVISIBLE keeps the button's layout box, so the title, whose rules refer to the button,
        // keeps its place on the row.
        if (enabled) {
            navigationButton.setVisibility(VISIBLE);
        } else {
            navigationButton.setVisibility(INVISIBLE);
        }
    }

    /**
     * 导航按钮 事件绑定
     */
    public void setNavigationListener(View.OnClickListener l) {
        navigationButton.setOnClickListener(l);
    }

    /**
     * logo 可见性控制。
     */
    public void showLogo(boolean visible) {
        // Logo creation is lazy; once made, hiding moves the title back and hides the logo view.
        if (visible) {
            ensureLogoView();
            logoView.setVisibility(VISIBLE);
            LayoutParams titleViewLayoutParams = (LayoutParams) titleView.getLayoutParams();
            // A rule value of 0 removes that rule. The title drops its alignment with the button
            // and is placed below the logo, separated by the adjusted gap.
            titleViewLayoutParams.addRule(ALIGN_TOP, 0);
            titleViewLayoutParams.addRule(ALIGN_BOTTOM, 0);
            titleViewLayoutParams.addRule(BELOW, logoView.getId());
            titleViewLayoutParams.topMargin = getRealTitleLogoPadding();
            titleView.setLayoutParams(titleViewLayoutParams);
        } else {   //titleView的参数更新，使其展示在导航按钮的层次（隐藏logo时）
            if (logoView != null) {
                logoView.setVisibility(GONE);
            }
            LayoutParams titleViewLayoutParams = (LayoutParams) titleView.getLayoutParams();
            titleViewLayoutParams.addRule(BELOW, 0);
            // The margin is reset because it was computed for the below-logo position.
            titleViewLayoutParams.topMargin = 0;
            titleViewLayoutParams.addRule(ALIGN_TOP, navigationButton.getId());
            titleViewLayoutParams.addRule(ALIGN_BOTTOM, navigationButton.getId());
            titleView.setLayoutParams(titleViewLayoutParams);
        }
    }

    private int getRealTitleLogoPadding() {
        if (titleLogoPadding != -1) {
            // When the logo view is stretched to the icon height, the extra height splits above
            // and below the image, so half of the difference comes off the gap. For example, icon
            // 48, logo 32 and padding 20 give diff 16 and 20 - 8 = 12. With logo WRAP_CONTENT (-2)
            // and icon 48, diff is 50 and the result is round(-5.0) = -5.
            if (navigationIconSize > logoHeight) {
                //计算差值
                int diff = navigationIconSize - logoHeight;
                //四舍五入计算padding
                return Math.round(titleLogoPadding - (diff * 1.0f / 2));
            }
            return titleLogoPadding;
        }
        // With no padding attribute there is no gap, both in the title margin and in the height
        // added by onMeasure.
        return 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // This branch runs only when the parent leaves the height open (AT_MOST or UNSPECIFIED).
        // An EXACTLY spec, such as a fixed layout_height, is passed through unchanged.
        if (titlePlaceholderEnabled && (heightMode != MeasureSpec.EXACTLY)) {

            //计算标题文字高度
            Paint.FontMetrics fontMetrics = titleView.getPaint().getFontMetrics();
            int titleTextHeight = titleView.getPaddingTop()
                    + titleView.getPaddingBottom()
                    + Math.round(fontMetrics.bottom - fontMetrics.top);

            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                    titleTextHeight
                            + Math.max(resolveRowHeight(navigationIconSize, navigationIcon),
                                    resolveRowHeight(logoHeight, logo))
                            + getRealTitleLogoPadding()
                    , MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private static int resolveRowHeight(int size, Drawable drawable) {
        // Non-negative sizes are explicit pixels. WRAP_CONTENT and other negative sizes fall back
        // to the drawable's intrinsic height. Drawable reports -1 when it has no intrinsic height,
        // and Math.max clamps that to 0; a null drawable also gives 0.
        if (size >= 0) {
            return size;
        }
        return drawable != null ? Math.max(0, drawable.getIntrinsicHeight()) : 0;
    }

    /**
     * 标题 占位。如占位，此时则需要自适应高度。（否则使用设置的高度）
     */
    public void setTitlePlaceholderEnabled(boolean enabled) {
        // The flag is read only in onMeasure, so it takes effect on the next measure pass.
        titlePlaceholderEnabled = enabled;

        invalidate();
    }

    /**
     * title 可见性控制
     */
    public void showTitle(boolean visible) {
        // GONE removes the title from layout, yet onMeasure still reserves its text height while
        // the placeholder is on.
        titleView.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * 设置标题
     */
    public void setTitle(String title) {
        // Changes only the displayed text; the title field read from XML keeps its value.
        titleView.setText(title);
    }
}
