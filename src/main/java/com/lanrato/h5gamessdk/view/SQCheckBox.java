/*
 * Builds a row that works as a check box from an ImageView icon followed by a TextView, with its
 * look and initial state read from XML attributes matched by name. init collects the resource ids
 * of the recognized attributes, reads them in one obtainStyledAttributes call, then creates the
 * icon and text views and applies the checked state and text. A tap on the row, the icon or the
 * text flips the state and notifies OnCheckedStateListener. setChecked called from code does not
 * notify. The three-argument setText turns up to two substrings into links that report to
 * OnTextClickListener.
 */
package com.lanrato.h5gamessdk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gamesdk.baselibs.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class SQCheckBox extends LinearLayout
{
    private static final String TAG = SQCheckBox.class.getSimpleName();

    private TextView textView;
    private ImageView checkButton;
    private OnTextClickListener onTextClickListener;
    private OnCheckedStateListener onCheckedStateListener;

    private Drawable checkedIcon;
    private Drawable uncheckedIcon;

    private CharSequence text;
    /**
     * For these ints -1 means the attribute was not given, and the view setup then skips the
     * matching setter.
     */
    private int textSize = -1;
    private int textColor = -1;
    private int textColorHighlight = -1;
    private boolean checked = false;
    private int checkedIconSize = -1;

    public SQCheckBox(Context context)
    {
        super(context);
        init(context, null);
    }

    public SQCheckBox(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs);
    }

    public SQCheckBox(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public SQCheckBox(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs)
    {
        setGravity(Gravity.CENTER_VERTICAL);
        // Without XML attributes init stops here, so neither child view is created and no row
        // click listener is set.
        if (attrs == null) {
            return;
        }
        List<Integer> resIdList = new ArrayList<>();
        SparseArray<String> idAttrMap = new SparseArray<>(8);
        int count = attrs.getAttributeCount();
        for (int i = 0; i < count; i++) {
            // resIdList keeps the matched attribute ids in order, and idAttrMap maps each id back
            // to the key used by the second switch below.
            int resId = attrs.getAttributeNameResource(i);
            Log.i(TAG, attrs.getAttributeName(i));
            switch (attrs.getAttributeName(i)) {
                case "text":{
                    resIdList.add(resId);
                    idAttrMap.put(resId, "text");
                    break;
                }
                case "textSize":{
                    resIdList.add(resId);
                    idAttrMap.put(resId, "textSize");
                    break;
                }
                case "textColor":{
                    resIdList.add(resId);
                    idAttrMap.put(resId, "textColor");
                    break;
                }
                case "textColorHighlight":{
                    resIdList.add(resId);
                    idAttrMap.put(resId, "textColorHighlight");

                    break;
                }
                case "checked":{
                    resIdList.add(resId);
                    idAttrMap.put(resId, "checked");
                    break;
                }
                case "checkedIcon":{
                    resIdList.add(resId);
                    idAttrMap.put(resId, "checkedIcon");
                    break;
                }
                case "uncheckedIcon":{
                    resIdList.add(resId);
                    idAttrMap.put(resId, "uncheckedIcon");
                    break;
                }
                case "checkedIconSize":{
                    resIdList.add(resId);
                    idAttrMap.put(resId, "checkedIconSize");
                    break;
                }
            }
        }
        // Copied into an int array because obtainStyledAttributes takes one; index i in the
        // TypedArray then refers to attributes[i].
        int[] attributes = new int[resIdList.size()];
        for (int i = 0; i < resIdList.size(); i++) {
            attributes[i] = resIdList.get(i);
        }
        TypedArray ta = context.obtainStyledAttributes(attrs, attributes);

        // ta.getIndex(i) is the position of the found attribute in resIdList.
        for (int i = 0; i < ta.getIndexCount(); i++) {
            // Example: if the XML sets only checked and checkedIcon, resIdList holds those two
            // ids, getIndex yields 0 and 1, and the map turns them back into checked and
            // checkedIcon.
            switch (idAttrMap.get(resIdList.get(ta.getIndex(i)))) {
                case "text":{
                    text = ta.getString(ta.getIndex(i));
                    break;
                }
                case "textSize":{
                    textSize = ta.getDimensionPixelSize(ta.getIndex(i), -1);
                    break;
                }
                case "textColor":{
                    textColor = ta.getColor(ta.getIndex(i), -1);
                    break;
                }
                case "textColorHighlight":{
                    textColorHighlight = ta.getColor(ta.getIndex(i), -1);
                    break;
                }
                case "checked":{
                    checked = ta.getBoolean(ta.getIndex(i), false);
                    break;
                }
                case "checkedIcon":{
                    checkedIcon = ta.getDrawable(ta.getIndex(i));
                    break;
                }
                case "uncheckedIcon":{
                    uncheckedIcon = ta.getDrawable(ta.getIndex(i));
                    break;
                }
                case "checkedIconSize":{
                    checkedIconSize = ta.getDimensionPixelSize(ta.getIndex(i), -1);
                    break;
                }
            }
        }
        // The TypedArray is not used past this point, so it is recycled before the views are
        // built.
        ta.recycle();
        // Order matters: the icon is added first so it sits left of the text, and each view must
        // exist before setChecked or setText uses it.
        ensureCheckButton();
        setChecked(checked);
        ensureTextView();
        setText(text);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                setChecked(!checked);

                if (onCheckedStateListener != null) {
                    onCheckedStateListener.onChecked(checked);
                }
            }
        });
    }

    private void ensureCheckButton()
    {
        if (checkButton == null) {
            checkButton = new ImageView(getContext());
            // Without checkedIconSize, the icon gets the layout params LinearLayout gives to a
            // view added without any.
            if (checkedIconSize != -1) {
                checkButton.setLayoutParams(new LinearLayout.LayoutParams(checkedIconSize, checkedIconSize));
            }
            checkButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    setChecked(!checked);

                    if (onCheckedStateListener != null) {
                        onCheckedStateListener.onChecked(checked);
                    }
                }
            });
            this.addView(checkButton);
        }
    }

    private void ensureTextView()
    {
        if (textView == null) {
            textView = new TextView(getContext());
            // The weight lets the text take the row width left after the icon, with a 5dp gap on
            // its left.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 16.0f);
            params.leftMargin = DisplayUtil.dip2px(getContext(), 5);
            textView.setLayoutParams(params);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setLineSpacing(0, 1.2f);
            textView.setPadding(0, DisplayUtil.dip2px(getContext(), 2), 0, DisplayUtil.dip2px(getContext(), 2));

            if (textSize != -1) {
                // textSize was read as pixels, so it is applied in PX units to avoid scaling it
                // twice.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
            if (textColor != -1) {
                textView.setTextColor(textColor);
            }
            // A transparent highlight hides the colored box that link clicks would otherwise leave
            // over the pressed span.
            textView.setHighlightColor(Color.TRANSPARENT);
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    setChecked(!checked);

                    if (onCheckedStateListener != null) {
                        onCheckedStateListener.onChecked(checked);
                    }
                }
            });
            this.addView(textView);
        }
    }

    public void setChecked(boolean checked)
    {
        // Only stores the state and swaps the icon; the listener is called by the click handlers,
        // not here.
        this.checked = checked;
        checkButton.setImageDrawable(checked ? checkedIcon : uncheckedIcon);
    }

    public boolean isChecked()
    {
        return checked;
    }

    public void setText(CharSequence text)
    {
        this.text = text;
        textView.setText(text);
    }

    /**
     * Each click text gets a span on its first occurrence only, and a null or empty click text is
     * skipped. For example, in "Read Terms and Privacy" with Terms and Privacy, two spans are
     * added, and a tap on either one sends that word to OnTextClickListener.
     */
    public void setText(final String text, final String clickText1, final String clickText2)
    {
        this.text = text;
        if (!TextUtils.isEmpty(text)) {
            SpannableStringBuilder ssb = new SpannableStringBuilder(text);
            setSpan(ssb, text, clickText1);
            setSpan(ssb, text, clickText2);
            textView.setText(ssb);
            // ClickableSpan receives taps only when the TextView uses LinkMovementMethod.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            textView.setText(text);
        }
    }

    private void setSpan(SpannableStringBuilder ssb, final String text, final String clickText)
    {
        if (TextUtils.isEmpty(clickText)) {
            return;
        }
        int start = text.indexOf(clickText);
        ClickableSpan cs = new ClickableSpan() {
            @Override
            public void onClick(View widget)
            {
                if (onTextClickListener != null) {
                    onTextClickListener.onTextClick(clickText);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds)
            {
                // The link uses the highlight color when one was given and the paint's default
                // link color otherwise, without underline or background.
                if (textColorHighlight != -1) {
                    ds.setColor(textColorHighlight);
                } else {
                    ds.setColor(ds.linkColor);
                }
                ds.bgColor = Color.TRANSPARENT;
                ds.setUnderlineText(false);
            }
        };
        // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the span.
        ssb.setSpan(cs, start, start + clickText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public void setOnTextClickListener(OnTextClickListener listener)
    {
        this.onTextClickListener = listener;
    }

    public void setOnCheckedStateListener(OnCheckedStateListener listener)
    {
        this.onCheckedStateListener = listener;
    }

    public interface OnTextClickListener
    {
        void onTextClick(String clickText);
    }

    public interface OnCheckedStateListener
    {
        void onChecked(boolean checked);
    }
}
