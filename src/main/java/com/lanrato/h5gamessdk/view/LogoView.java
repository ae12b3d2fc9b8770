/*
 * Hosts an optional centered logo image inside a FrameLayout and ties whether the logo is present
 * to the view's own visibility. Custom XML attributes are read once in init, which ends by calling
 * setVisibility. The setVisibility override turns every non-VISIBLE value into INVISIBLE and hands
 * off to setLogoVisible. That method swaps between the visible and gone top/bottom padding pairs
 * and creates, adds or removes the ImageView. The public setters keep their values in fields, so
 * those values also apply to an ImageView created later, and the attach/detach hooks restore or
 * release the drawable.
 */
package com.lanrato.h5gamessdk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class LogoView extends FrameLayout {

    private Drawable logo;
    /**
     * Size used when the ImageView is first created; it stays WRAP_CONTENT unless an attribute or
     * setLogoSize overrides it.
     */
    private int logoWidth = LayoutParams.WRAP_CONTENT;
    private int logoHeight = LayoutParams.WRAP_CONTENT;
    /**
     * The Visible paddings apply while logoVisible is true and the Gone paddings apply otherwise;
     * left and right padding are never changed by this class.
     */
    private int logoVisiblePaddingTop;
    private int logoGonePaddingTop;
    private int logoVisiblePaddingBottom;
    private int logoGonePaddingBottom;
    /**
     * Mirrors the last visibility request and starts true, so a view with attributes but no
     * logoVisible attribute shows the logo.
     */
    private boolean logoVisible = true;

    /**
     * Created lazily by setLogoVisible and null until the view is first made visible, which is why
     * every setter checks it.
     */
    private ImageView logoView;

    public LogoView(Context context) {
        super(context);
        init(context, null);
    }

    public LogoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public LogoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public LogoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Without attributes nothing is read and setVisibility is not called here, so no ImageView
        // exists until setVisibility(VISIBLE) is called.
        if (attrs == null) {
            return;
        }
        // Attributes are matched by local name in any namespace; attrIds keeps their resource ids
        // in XML order, and attrValues maps each id back to its name.
        List<Integer> attrIds = new ArrayList<>();
        SparseArray<String> attrValues = new SparseArray<>(8);
        // 获取自定义属性资源id和Name
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            int attrId = attrs.getAttributeNameResource(i);
            String attrName = attrs.getAttributeName(i);
            switch (attrName) {
                case "logo":
                    attrIds.add(attrId);
                    attrValues.put(attrId, "logo");
                    break;
                case "logoWidth":
                    attrIds.add(attrId);
                    attrValues.put(attrId, "logoWidth");
                    break;
                case "logoHeight":
                    attrIds.add(attrId);
                    attrValues.put(attrId, "logoHeight");
                    break;
                case "logoVisiblePaddingTop":
                    attrIds.add(attrId);
                    attrValues.put(attrId, "logoVisiblePaddingTop");
                    break;
                case "logoGonePaddingTop":
                    attrIds.add(attrId);
                    attrValues.put(attrId, "logoGonePaddingTop");
                    break;
                case "logoVisiblePaddingBottom":
                    attrIds.add(attrId);
                    attrValues.put(attrId, "logoVisiblePaddingBottom");
                    break;
                case "logoGonePaddingBottom":
                    attrIds.add(attrId);
                    attrValues.put(attrId, "logoGonePaddingBottom");
                    break;
                case "logoVisible":
                    attrIds.add(attrId);
                    attrValues.put(attrId, "logoVisible");
                    break;
            }
        }
        int[] id = new int[attrIds.size()];
        for (int i = 0; i < attrIds.size(); i++) {
            id[i] = attrIds.get(i);
        }
        // The TypedArray is queried with the collected ids, so getIndex(i) is a position in
        // id/attrIds, not a styleable index. Example: XML with layout_width, logoWidth and logo
        // gives attrIds [idWidth, idLogo]; getIndex returning 1 resolves to idLogo and then to
        // "logo".
        TypedArray attrArray = context.obtainStyledAttributes(attrs, id);
        for (int i = 0; i < attrArray.getIndexCount(); i++) {
            String attrValue = attrValues.get(attrIds.get(attrArray.getIndex(i)));
            switch (attrValue) {
                case "logo":
                    logo = attrArray.getDrawable(attrArray.getIndex(i));
                    break;
                case "logoWidth":
                    // Dimensions are converted to pixels, and the WRAP_CONTENT constant is the
                    // fallback.
                    logoWidth = attrArray.getDimensionPixelSize(attrArray.getIndex(i), LayoutParams.WRAP_CONTENT);
                    break;
                case "logoHeight":
                    logoHeight = attrArray.getDimensionPixelSize(attrArray.getIndex(i), LayoutParams.WRAP_CONTENT);
                    break;
                case "logoVisiblePaddingTop":
                    logoVisiblePaddingTop = attrArray.getDimensionPixelSize(attrArray.getIndex(i), 0);
                    break;
                case "logoGonePaddingTop":
                    logoGonePaddingTop = attrArray.getDimensionPixelSize(attrArray.getIndex(i), 0);
                    break;
                case "logoVisiblePaddingBottom":
                    logoVisiblePaddingBottom = attrArray.getDimensionPixelSize(attrArray.getIndex(i), 0);
                    break;
                case "logoGonePaddingBottom":
                    logoGonePaddingBottom = attrArray.getDimensionPixelSize(attrArray.getIndex(i), 0);
                    break;
                case "logoVisible":
                    // Falls back to the current value, which is true unless changed.
                    logoVisible = attrArray.getBoolean(attrArray.getIndex(i), logoVisible);
                    break;
            }
        }
        // Recycled after the last read; the array must not be used afterwards.
        attrArray.recycle();

        // Goes through the override below, which applies the matching paddings and builds the
        // ImageView when visible.
        setVisibility(logoVisible ? VISIBLE : INVISIBLE);
    }

    /**
     * Stores the drawable for a later creation or reattach, and shows it at once if the ImageView
     * already exists.
     */
    public void setLogo(Drawable logo) {
        this.logo = logo;
        if (null != logoView) {
            logoView.setImageDrawable(logo);
        }
    }

    public void setLogoSize(int logoWidth, int logoHeight) {
        this.logoWidth = logoWidth;
        this.logoHeight = logoHeight;
        if (null != logoView) {
            // The ImageView's params are the FrameLayout params set in setLogoVisible; assigning
            // them again triggers a new layout.
            LayoutParams layoutParams = (LayoutParams) logoView.getLayoutParams();
            layoutParams.width = logoWidth;
            layoutParams.height = logoHeight;
            logoView.setLayoutParams(layoutParams);
        }
    }

    public void setLogoPaddingTopBottom(int logoVisiblePaddingTop, int logoGonePaddingTop, int logoVisiblePaddingBottom, int logoGonePaddingBottom) {
        this.logoVisiblePaddingTop = logoVisiblePaddingTop;
        this.logoGonePaddingTop = logoGonePaddingTop;
        this.logoVisiblePaddingBottom = logoVisiblePaddingBottom;
        this.logoGonePaddingBottom = logoGonePaddingBottom;
        // Applies whichever pair matches the current logoVisible while keeping the left and right
        // padding.
        super.setPadding(getPaddingLeft(), !logoVisible ? logoGonePaddingTop : logoVisiblePaddingTop,
                getPaddingRight(), !logoVisible ? logoGonePaddingBottom : logoVisiblePaddingBottom);
    }

    @Override
    public void setVisibility(int visibility) {
        // Any value other than VISIBLE, GONE included, leaves the frame INVISIBLE so it still
        // takes up space; only the logo and paddings change. Example: setVisibility(GONE) makes
        // the frame INVISIBLE, removes the ImageView and sets the top padding to
        // logoGonePaddingTop.
        boolean visible = visibility == View.VISIBLE;
        super.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        setLogoVisible(visible);
    }

    private void setLogoVisible(boolean visible) {
        this.logoVisible = visible;
        // Padding is set before the child changes so the next layout uses the matching pair.
        super.setPadding(getPaddingLeft(), logoVisible ? logoVisiblePaddingTop : logoGonePaddingTop,
                getPaddingRight(), logoVisible ? logoVisiblePaddingBottom : logoGonePaddingBottom);
        if (logoVisible) {
            // Built once with the stored size; later calls reuse it and its params.
            if (logoView == null) {
                logoView = new ImageView(getContext());
                logoView.setLayoutParams(new LayoutParams(logoWidth, logoHeight));
            }
            LayoutParams layoutParams = (LayoutParams) logoView.getLayoutParams();
            layoutParams.gravity = Gravity.CENTER;
            logoView.setLayoutParams(layoutParams);
            logoView.setImageDrawable(logo);
            // Added at index 0, below the other children, and only when not yet attached, so
            // repeated VISIBLE calls never add it twice.
            if (logoView.getParent() == null) {
                addView(logoView, 0);
            }
        } else {
            if (logoView != null) {
                // The ImageView is kept after removal, so a later VISIBLE call adds the same
                // instance back.
                removeView(logoView);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restores the drawable that was cleared on detach, but only while the logo is shown.
        if (logoView != null && logoVisible) {
            logoView.setImageDrawable(logo);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing the drawable's callback and the image on detach drops the drawable's link to
        // this view; onAttachedToWindow sets the image again.
        if (logo != null) {
            logo.setCallback(null);
        }
        if (logoView != null) {
            logoView.setImageDrawable(null);
        }
    }
}
