/*
 * Keeps a TextView's compound drawables at one fixed square size instead of their intrinsic sizes.
 * A custom iconSize attribute is read at construction, and both intrinsic-bounds setters are
 * overridden to give each non-null drawable bounds of iconSize by iconSize before passing them to
 * the plain setters that keep preset bounds. When no size is configured, both fall back to
 * TextView's own behaviour.
 */
package com.lanrato.h5gamessdk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SQIconTextView extends TextView {

    private static final String TAG = SQIconTextView.class.getSimpleName();

    /**
     * Pixel edge length for every compound drawable; -1 means unset.
     */
    private int iconSize = -1;

    public SQIconTextView(Context context) {
        super(context);
        init(context, null);
    }

    public SQIconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SQIconTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public SQIconTextView(Context context, AttributeSet attrs, int defStyleAttr,
                          int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Without XML attributes iconSize stays -1 and the drawable setters behave as in TextView.
        if(attrs == null)
            return;

        // Same name-based lookup as in the edit text view; only an attribute named iconSize is
        // collected.
        List<Integer> values = new ArrayList<>();
        SparseArray<String> keys = new SparseArray<>(8);
        int n = attrs.getAttributeCount();
        for (int i = 0; i < n; i++) {
            int id = attrs.getAttributeNameResource(i);
            Log.i(TAG, attrs.getAttributeName(i));
            switch (attrs.getAttributeName(i)){
                case "iconSize":
                    values.add(id);
                    keys.put(id, "iconSize");
                    break;
            }
        }

        // Ids keeps the order of values and is not sorted, so an index from the TypedArray maps
        // back through values directly.
        int[] Ids = new int[values.size()];
        for(int i = 0; i < values.size() ; i++){
            Ids[i] = values.get(i);
        }

        TypedArray array = context.obtainStyledAttributes(attrs, Ids);
        for(int i=0; i<array.getIndexCount(); i++){
            // With iconSize as the only collected id, getIndex(0) is 0, values.get(0) is its id,
            // and keys returns "iconSize".
            switch (keys.get(values.get(array.getIndex(i)))){
                case "iconSize":
                    // Converted to whole pixels, the unit setBounds expects.
                    iconSize = array.getDimensionPixelSize(array.getIndex(i), -1);
                    break;
            }
        }
        array.recycle();
    }

    @Override
    public void setCompoundDrawablesRelativeWithIntrinsicBounds(
            Drawable start, Drawable top, Drawable end,
            Drawable bottom) {
        if(iconSize != -1) {
            if(start != null) {
                // Each drawable spans 0,0 to iconSize, so an iconSize of 48 draws a 48 by 48 px
                // icon whatever its intrinsic size.
                start.setBounds(0, 0, iconSize, iconSize);
            }
            if(end != null) {
                end.setBounds(0, 0, iconSize, iconSize);
            }
            if(top != null) {
                top.setBounds(0, 0, iconSize, iconSize);
            }
            if(bottom != null) {
                bottom.setBounds(0, 0, iconSize, iconSize);
            }
            // Uses the non-intrinsic setter so the bounds just set are kept.
            setCompoundDrawablesRelative(start, top, end, bottom);
        } else {
            super.setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom);
        }
    }

    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(
            Drawable left, Drawable top, Drawable right,
            Drawable bottom) {
        // This mirrors the relative variant for absolute left and right positions. A size of -1,
        // or 0 while TextView's constructor runs before iconSize is set, keeps the intrinsic bounds.
        if(iconSize > 0) {
            if(left != null) {
                left.setBounds(0, 0, iconSize, iconSize);
            }
            if(right != null) {
                right.setBounds(0, 0, iconSize, iconSize);
            }
            if(top != null) {
                top.setBounds(0, 0, iconSize, iconSize);
            }
            if(bottom != null) {
                bottom.setBounds(0, 0, iconSize, iconSize);
            }
            setCompoundDrawables(left, top, right, bottom);
        } else {
            super.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
        }
    }
}
