/*
 * Builds an input row as a FrameLayout that holds three children created in code: an EditText
 * filling the frame, a TextView used as a code button at the vertical centre of the end edge, and
 * a 1px divider along the bottom. init reads a fixed set of XML attributes into fields, where -1
 * means not set, and only then creates the children, which apply the fields that are set. The
 * public setters act directly on those children, so they depend on construction having finished.
 * Setting the button text also sets the EditText's right padding so typed text stays clear of the
 * button.
 */
package com.lanrato.h5gamessdk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.text.InputFilter;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gamesdk.baselibs.utils.DisplayUtil;
import com.gamesdk.baselibs.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SQVerificationCodeEditText extends FrameLayout {

    private static final String TAG = SQVerificationCodeEditText.class.getSimpleName();

    private EditText editText;
    private View dividerView;
    private TextView verificationCodeButton;

    /**
     * For each field below, -1 means the attribute was not given; the ensure methods skip such
     * values and keep the platform default.
     */
    private int textSize = -1;
    private int textColor = -1;
    private String hint;
    private int textColorHint = -1;
    private int imeOptions = -1;
    private int inputType = -1;
    private int maxLength = -1;
    private int dividerColor = -1;
    private int verificationCodeTextSize = -1;
    private int verificationCodeEnabledTextColor = -1;
    private int verificationCodeDisabledTextColor = -1;
    /**
     * Gap in pixels added after the button text width when padding the EditText; init sets it from
     * 4dp.
     */
    private int buttonPadding;
    /**
     * Reused buffer for measuring the button text bounds, so no Rect is allocated on each text
     * change.
     */
    private final Rect rect = new Rect();

    /**
     * Every constructor ends in init, so the children exist once any constructor returns.
     */
    public SQVerificationCodeEditText(Context context) {
        super(context);
        init(context, null);
    }

    public SQVerificationCodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SQVerificationCodeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }


    public SQVerificationCodeEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * 按属性名筛选出属性集中已定义的属性，再通过 obtainStyledAttributes 读取其值
     *
     * @param context
     * @param attributeSet
     */
    private void init(Context context, AttributeSet attributeSet) {

        // With no attributes, the child views are created with default settings before init
        // returns.
        if (attributeSet == null) {
            buttonPadding = ViewUtils.dp2px(4);
            ensureEditText();
            ensureCodeButton();
            ensureDividerView();
            return;
        }
        // attributeIdList keeps the resource ids of matched attributes in the order they appear in
        // the XML; name maps each id back to its name so the second loop can switch on a string.
        List<Integer> attributeIdList = new ArrayList<>();
        SparseArray<String> name = new SparseArray<>(8);
        final int attributeCount = attributeSet.getAttributeCount();
        for (int i = 0; i < attributeCount; i++) {
            //1 获取属性id值
            int attributeNameResource = attributeSet.getAttributeNameResource(i);
            // Logs the name of every attribute in the set, whether it is matched or not.
            Log.i(TAG, attributeSet.getAttributeName(i));
            //2 判断属性是否存在
            switch (attributeSet.getAttributeName(i)) {
                case "textSize":

                    attributeIdList.add(attributeNameResource);
                    name.put(attributeNameResource, "textSize");
                    break;
                case "textColor":

                    attributeIdList.add(attributeNameResource);
                    name.put(attributeNameResource, "textColor");
                    break;
                case "hint":

                    attributeIdList.add(attributeNameResource);
                    name.put(attributeNameResource, "hint");
                    break;
                case "textColorHint":

                    attributeIdList.add(attributeNameResource);
                    name.put(attributeNameResource, "textColorHint");
                    break;
                case "imeOptions":

                    attributeIdList.add(attributeNameResource);
                    name.put(attributeNameResource, "imeOptions");
                    break;
                case "inputType":

                    attributeIdList.add(attributeNameResource);
                    name.put(attributeNameResource, "inputType");
                    break;
                case "maxLength":

                    attributeIdList.add(attributeNameResource);
                    name.put(attributeNameResource, "maxLength");
                    break;
                case "dividerColor":

                    attributeIdList.add(attributeNameResource);
                    name.put(attributeNameResource, "dividerColor");
                    break;
                case "verificationCodeTextSize":

                    attributeIdList.add(attributeNameResource);
                    name.put(attributeNameResource, "verificationCodeTextSize");
                    break;
                case "verificationCodeEnabledTextColor":

                    attributeIdList.add(attributeNameResource);
                    name.put(attributeNameResource, "verificationCodeEnabledTextColor");
                    break;
                case "verificationCodeDisabledTextColor":

                    attributeIdList.add(attributeNameResource);
                    name.put(attributeNameResource, "verificationCodeDisabledTextColor");
                    break;
            }
        }

        //attributeIdList.size() 就是默认自定义属性的长度
        int[] attrs = new int[attributeIdList.size()];
        // The array keeps attributeIdList's order, which the index lookup below relies on.
        for (int i = 0; i < attributeIdList.size(); i++) {
            attrs[i] = attributeIdList.get(i);
        }

        //3  obtainStyledAttributes
        // 获取资源
        TypedArray ta = context.obtainStyledAttributes(attributeSet, attrs);
        // getIndexCount counts only attributes that resolved to a value, so a listed attribute
        // without one is skipped and its field stays -1 or null.
        for (int i = 0; i < ta.getIndexCount(); i++) {

            // ta.getIndex(i) is the position of the found attribute in attributeIdList.
            switch (name.get(attributeIdList.get(ta.getIndex(i)))) {

                case "textSize":

                    // getDimensionPixelSize converts a value such as 16sp or 16dp to whole pixels
                    // for the current display, which is why the children later apply it with
                    // COMPLEX_UNIT_PX.
                    textSize = ta.getDimensionPixelSize(ta.getIndex(i), -1);
                    break;
                case "textColor":

                    textColor = ta.getColor(ta.getIndex(i), -1);
                    break;
                case "hint":

                    hint = ta.getString(ta.getIndex(i));
                    break;
                case "textColorHint":

                    textColorHint = ta.getColor(ta.getIndex(i), -1);
                    break;
                case "imeOptions":

                    // imeOptions and inputType are read as raw flag ints and passed unchanged to
                    // the EditText.
                    imeOptions = ta.getInt(ta.getIndex(i), -1);
                    break;
                case "inputType":

                    inputType = ta.getInt(ta.getIndex(i), -1);
                    break;
                case "maxLength":

                    // maxLength takes effect only when it is above 0; see ensureEditText.
                    maxLength = ta.getInt(ta.getIndex(i), -1);
                    break;
                case "dividerColor":

                    dividerColor = ta.getColor(ta.getIndex(i), -1);
                    break;
                case "verificationCodeTextSize":

                    verificationCodeTextSize = ta.getDimensionPixelSize(ta.getIndex(i), -1);
                    break;
                case "verificationCodeEnabledTextColor":

                    verificationCodeEnabledTextColor = ta.getColor(ta.getIndex(i), -1);
                    break;
                case "verificationCodeDisabledTextColor":

                    verificationCodeDisabledTextColor = ta.getColor(ta.getIndex(i), -1);
                    break;
            }
        }
        // All values are already copied into fields, so the TypedArray is not read after this.
        ta.recycle();
        // The children are built only after every field is read, because each ensure method reads
        // the fields once at creation.
        buttonPadding = ViewUtils.dp2px(4);
        ensureEditText();
        ensureCodeButton();
        ensureDividerView();
    }

    private void ensureEditText() {
        // Created without layout params, so FrameLayout's addView gives it default match-parent
        // params and it fills the frame beneath the button.
        editText = new EditText(getContext());
        // Removes the platform underline background; the bottom divider view draws the line
        // instead.
        editText.setBackgroundDrawable(null);

        editText.setIncludeFontPadding(false);

        // textSize is already in pixels, hence COMPLEX_UNIT_PX; passing it as sp would scale it
        // again.
        if (textSize != -1)
            editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        if (textColor != -1)
            editText.setTextColor(textColor);

        // The hint is set unconditionally; a null hint simply shows none.
        editText.setHint(hint);
        if (textColorHint != -1)
            editText.setHintTextColor(textColorHint);

        // Goes through the public setter, which needs editText to be assigned above.
        if (imeOptions != -1)
            setImeOptions(imeOptions);

        if (inputType != -1)
            editText.setInputType(inputType);

        // Appends a LengthFilter to the existing filters instead of replacing them, e.g. one
        // existing filter and maxLength 6 give [existing, LengthFilter(6)], so input stops at 6
        // characters.
        if (maxLength > 0) {

            InputFilter[] filters = editText.getFilters();

            final InputFilter[] newFilters;
            if (filters == null) {
                newFilters = new InputFilter[]{
                        new InputFilter.LengthFilter(maxLength)
                };
            } else {

                newFilters = Arrays.copyOf(filters, filters.length + 1);

                newFilters[newFilters.length - 1] = new InputFilter.LengthFilter(maxLength);
            }
            editText.setFilters(newFilters);
        }
        // Added first, so the button and divider added later draw above it and get touches in
        // their area first.
        addView(editText);
    }

    private void ensureCodeButton() {
        verificationCodeButton = new TextView(getContext());
        // The button uses its own size if given, otherwise the field's textSize, otherwise the
        // platform default.
        if (verificationCodeTextSize != -1)
            verificationCodeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, verificationCodeTextSize);
        else if (textSize != -1)
            verificationCodeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        // Only the enabled color is applied at creation; the disabled color is applied by
        // setVerificationCodeBottonEnabled(false).
        if (verificationCodeEnabledTextColor != -1)
            verificationCodeButton.setTextColor(verificationCodeEnabledTextColor);

        FrameLayout.LayoutParams lp = (LayoutParams) verificationCodeButton.getLayoutParams();
        // A freshly created TextView has no params yet, so this builds wrap-content params
        // anchored to the end edge and centred vertically.
        if (lp == null) {
            lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_VERTICAL | Gravity.END;
        }
        verificationCodeButton.setLayoutParams(lp);

        // Padding is 4dp on the left, top and bottom but 0 on the right, so the text sits flush
        // with the frame's end edge.
        int padding = DisplayUtil.dip2px(getContext(), 4f);
        verificationCodeButton.setPadding(padding, padding, 0, padding);
        addView(verificationCodeButton);
    }

    private void ensureDividerView() {
        // Creates the divider only once; the color step below still runs on every call.
        if (dividerView == null) {
            dividerView = new View(getContext());
            // 1px high, full width, pinned to the bottom of the frame.
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 1, Gravity.BOTTOM);
            dividerView.setLayoutParams(lp);
            addView(dividerView);
        }

        if (dividerColor != -1) {
            dividerView.setBackgroundColor(dividerColor);
        }
    }

    /**
     * Stores the color and applies it immediately; this needs the divider, which construction
     * creates.
     */
    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
        dividerView.setBackgroundColor(dividerColor);
    }

    /**
     * Resolves a string resource and delegates to the String overload, so the padding logic runs
     * too.
     */
    public void setVerificationCodeBottonText(int stringId) {
        setVerificationCodeBottonText(getContext().getString(stringId));
    }

    public void setImeOptions(int imeOptions) {
        editText.setImeOptions(imeOptions);
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener l) {
        editText.setOnEditorActionListener(l);
    }


    public void setVerificationCodeButtonClickListener(OnClickListener onClickListener) {
        verificationCodeButton.setOnClickListener(onClickListener);
    }

    /**
     * Enables or disables the button and switches its text color; if the matching color attribute
     * was not set, the current color is kept.
     */
    public void setVerificationCodeBottonEnabled(boolean enabled) {
        verificationCodeButton.setEnabled(enabled);
        if (enabled) {
            if (verificationCodeEnabledTextColor != -1)
                verificationCodeButton.setTextColor(verificationCodeEnabledTextColor);
        } else {
            if (verificationCodeDisabledTextColor != -1)
                verificationCodeButton.setTextColor(verificationCodeDisabledTextColor);
        }
    }

    /**
     * Keeps the EditText's right edge clear of the button: right padding is the measured text
     * width plus buttonPadding, e.g. text 120px wide with buttonPadding 8px gives 128px. Empty or
     * null text sets all padding to 0, and both branches also reset the left, top and bottom
     * padding to 0. The button's own 4dp left padding is not part of the measured width.
     */
    public void setVerificationCodeBottonText(String text) {
        verificationCodeButton.setText(text);
        if (TextUtils.isEmpty(text)) {
            editText.setPadding(0, 0, 0, 0);
        } else {
            TextPaint paint = verificationCodeButton.getPaint();
            paint.getTextBounds(text, 0, text.length(), rect);
            editText.setPadding(0, 0, rect.width() + buttonPadding, 0);
        }
    }

    /**
     * Returns the current input as a String instead of the live Editable.
     */
    public String getEditText() {
        return editText.getText().toString();
    }

    /**
     * Moves focus into the input field and returns whether focus was taken.
     */
    public boolean requestFocusEditText() {
        return editText.requestFocus();
    }

}
