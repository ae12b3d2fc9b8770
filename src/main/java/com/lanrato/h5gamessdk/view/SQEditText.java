/*
 * Builds a text input as a FrameLayout that stacks an EditText, an optional action icon and a
 * clear icon pinned to the trailing edge, and a one-pixel divider along the bottom. Construction
 * first reads the recognised XML attributes into fields, then the ensure methods build the
 * children from those fields. The edit text has to be built first, since both button methods reset
 * its padding. The layout watches its own EditText, so typing shows the clear icon, and a tap on
 * that icon empties the field and reports the removed text to the registered listener. Many public
 * methods simply forward to the inner EditText.
 */
package com.lanrato.h5gamessdk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implements TextWatcher only to drive the clear icon's visibility; the before and on callbacks
 * are left empty.
 */
public class SQEditText extends FrameLayout implements TextWatcher {

    private static final String TAG = SQEditText.class.getSimpleName();

    /**
     * A value of -1 means the attribute was not set in XML and the EditText default is kept. Colors
     * record this in their own flags instead, since -1 is opaque white. Sizes are in pixels.
     */
    private int textSize = -1;
    private int textColor = -1;
    private String hint;
    private int textColorHint = -1;
    private int imeOptions = -1;
    private int inputType = -1;
    private String digits;
    private int maxLength = -1;
    private int dividerColor = -1;
    /**
     * Set only when the matching attribute was read, so ensureEditText and ensureDividerView leave
     * the default colours alone otherwise.
     */
    private boolean textColorSet;
    private boolean textColorHintSet;
    private boolean dividerColorSet;

    private Drawable cleanIcon;
    private Drawable actionIcon;
    private Drawable actionSelectedIcon;
    /**
     * Pixel edge lengths of the square icons; besides sizing the buttons they feed the EditText's
     * right padding and the clear icon's right margin.
     */
    private int cleanIconSize = -1;
    private int actionIconSize = -1;

    private EditText editText;
    private View dividerView;
    private ImageView cleanButton;
    private ImageView actionButton;
    /**
     * Tracks which of actionIcon and actionSelectedIcon is shown; changed only through
     * setActionSelected.
     */
    private boolean actionSelected;
    private OnEditTextCleanListener onEditTextCleanListener;
    /**
     * Starts true, so an action icon declared in XML is attached during construction.
     */
    private boolean actionEnabled = true;

    public SQEditText(Context context) {
        super(context);
        init(context, null);
    }

    public SQEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SQEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public SQEditText(Context context, AttributeSet attrs, int defStyleAttr,
                      int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Without attributes the child views are built with their default settings.
     */
    private void init(Context context, AttributeSet attrs) {
        // Every field keeps its -1 or null default here, so the EditText keeps its defaults and,
        // with no actionIconSize, no action button is created at all.
        if (attrs == null) {
            ensureEditText(context);
            ensureActionButton();
            ensureCleanButton();
            ensureDividerView();
            return;
        }

        // Collects the resource ids of the attributes this view understands, matched by attribute
        // name; keys maps each id back to that name so the second loop can dispatch on it.
        List<Integer> values = new ArrayList<>();
        SparseArray<String> keys = new SparseArray<>(8);
        int n = attrs.getAttributeCount();
        for (int i = 0; i < n; i++) {
            int id = attrs.getAttributeNameResource(i);
            // Every attribute name is logged at info level, whether it is matched or not.
            Log.i(TAG, attrs.getAttributeName(i));
            switch (attrs.getAttributeName(i)) {
                case "textSize":
                    values.add(id);
                    keys.put(id, "textSize");
                    break;
                case "textColor":
                    values.add(id);
                    keys.put(id, "textColor");
                    break;
                case "hint":
                    values.add(id);
                    keys.put(id, "hint");
                    break;
                case "textColorHint":
                    values.add(id);
                    keys.put(id, "textColorHint");
                    break;
                case "imeOptions":
                    values.add(id);
                    keys.put(id, "imeOptions");
                    break;
                case "inputType":
                    values.add(id);
                    keys.put(id, "inputType");
                    break;
                case "digits":
                    values.add(id);
                    keys.put(id, "digits");
                    break;
                case "maxLength":
                    values.add(id);
                    keys.put(id, "maxLength");
                    break;
                case "dividerColor":
                    values.add(id);
                    keys.put(id, "dividerColor");
                    break;
                case "cleanIcon":
                    values.add(id);
                    keys.put(id, "cleanIcon");
                    break;
                case "cleanIconSize":
                    values.add(id);
                    keys.put(id, "cleanIconSize");
                    break;
                case "actionIconSize":
                    values.add(id);
                    keys.put(id, "actionIconSize");
                    break;
                case "actionIcon":
                    values.add(id);
                    keys.put(id, "actionIcon");
                    break;
                case "actionSelectedIcon":
                    values.add(id);
                    keys.put(id, "actionSelectedIcon");
                    break;
            }
        }

        // obtainStyledAttributes needs a plain int array in ascending order, so the boxed list is
        // copied into one and sorted.
        int[] Ids = new int[values.size()];
        for(int i = 0; i < values.size() ; i++){
            Ids[i] = values.get(i);
        }
        Arrays.sort(Ids);

        // Only the listed ids are resolved, and getIndexCount then counts just those that actually
        // carry a value.
        TypedArray array = context.obtainStyledAttributes(attrs, Ids);
        // Each found entry is looked up by the id at its index in Ids.
        for (int i = 0; i < array.getIndexCount(); i++) {

            // For example, if Ids sorts to {hint id, textSize id} and only textSize holds a value,
            // getIndexCount is 1 and getIndex(0) is 1, which maps back to "textSize".
            switch (keys.get(Ids[array.getIndex(i)])) {
                case "textSize":
                    // Dimensions arrive as whole pixels, which is why ensureEditText applies the
                    // size in COMPLEX_UNIT_PX.
                    textSize = array.getDimensionPixelSize(array.getIndex(i), -1);
                    break;
                case "textColor":
                    // The flag, not the value, records that the colour was given, because the -1
                    // default is itself a valid colour.
                    textColor = array.getColor(array.getIndex(i), -1);
                    textColorSet = true;
                    break;
                case "hint":
                    hint = array.getString(array.getIndex(i));
                    break;
                case "textColorHint":
                    textColorHint = array.getColor(array.getIndex(i), -1);
                    textColorHintSet = true;
                    break;
                case "imeOptions":
                    // Flag attributes such as imeOptions and inputType arrive as their combined
                    // integer value.
                    imeOptions = array.getInt(array.getIndex(i), -1);
                    break;
                case "inputType":
                    inputType = array.getInt(array.getIndex(i), -1);
                    break;
                case "digits":
                    digits = array.getString(array.getIndex(i));
                    break;
                case "maxLength":
                    // Read as a plain int; ensureEditText adds a length filter only when it is
                    // positive.
                    maxLength = array.getInt(array.getIndex(i), -1);
                    break;
                case "dividerColor":
                    dividerColor = array.getColor(array.getIndex(i), -1);
                    dividerColorSet = true;
                    break;
                case "cleanIcon":
                    cleanIcon = array.getDrawable(array.getIndex(i));
                    break;
                case "cleanIconSize":
                    cleanIconSize = array.getDimensionPixelSize(array.getIndex(i), -1);
                    break;
                case "actionIconSize":
                    actionIconSize = array.getDimensionPixelSize(array.getIndex(i), -1);
                    break;
                case "actionIcon":
                    actionIcon = array.getDrawable(array.getIndex(i));
                    break;
                case "actionSelectedIcon":
                    actionSelectedIcon = array.getDrawable(array.getIndex(i));
                    break;
            }
        }
        // Recycled once every value has been copied into fields. The ensure calls below must keep
        // this order: both button methods call resetEditViewPadding, which writes to editText, so
        // the EditText has to exist first.
        array.recycle();
        ensureEditText(context);
        ensureActionButton();
        ensureCleanButton();
        ensureDividerView();
    }

    private void ensureEditText(Context context) {
        /** edit text */
        editText = new EditText(context);
        // Dropping the default background leaves the divider view as the only visible underline.
        editText.setBackgroundDrawable(null);
        editText.setIncludeFontPadding(false);

        if (textSize != -1) {
            // textSize was stored in pixels, so it is applied as pixels rather than scaled units.
            editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        if (textColorSet) {
            editText.setTextColor(textColor);
        }
        // Called unconditionally; with no hint attribute the value is null and no hint is shown.
        editText.setHint(hint);
        if (textColorHintSet) {
            editText.setHintTextColor(textColorHint);
        }
        if (imeOptions != -1) {
            // Goes through the public setter, which forwards to editText.
            setImeOptions(imeOptions);
        }
        if (inputType != -1) {
            editText.setInputType(inputType);
        }
        // digits takes precedence over inputType: the input type is reset to plain text and the
        // DigitsKeyListener then limits which characters are accepted.
        if (!TextUtils.isEmpty(digits)) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
            editText.setKeyListener(DigitsKeyListener.getInstance(digits));
        }
        // A LengthFilter is appended rather than replacing existing filters; with no prior filters
        // the array grows from length 0 to 1 and the filter lands at index 0.
        if (maxLength > 0) {
            InputFilter[] inputFilters = editText.getFilters();
            if (inputFilters == null) {
                inputFilters = new InputFilter[]{
                        new InputFilter.LengthFilter(maxLength)
                };
            } else {
                inputFilters = Arrays.copyOf(inputFilters, inputFilters.length + 1);
                inputFilters[inputFilters.length - 1] = new InputFilter.LengthFilter(maxLength);
            }
            editText.setFilters(inputFilters);
        }
        // The layout listens to its own edit text so afterTextChanged can toggle the clear icon.
        editText.addTextChangedListener(this);
        // Added as the first child, so the buttons and divider added later draw over it in the
        // FrameLayout.
        addView(editText);
    }

    private void ensureActionButton() {
        // Without an actionIconSize no action button is built and actionButton stays null.
        if (actionIconSize == -1) {
            return;
        }
        // Created once; later calls only refresh its size and whether it is attached.
        if (actionButton == null) {
            actionButton = new ImageView(getContext());
            actionButton.setBackgroundDrawable(null);
            actionButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }

        // Existing params are kept and only resized, so gravity and margins set earlier survive.
        LayoutParams lp = (LayoutParams) actionButton.getLayoutParams();
        if (lp == null) {
            lp = new LayoutParams(actionIconSize, actionIconSize);
            lp.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        } else {
            lp.width = actionIconSize;
            lp.height = actionIconSize;
        }
        actionButton.setLayoutParams(lp);

        // Attached only when there is an icon and the action is enabled; otherwise it is detached
        // if it was attached before.
        if (actionIcon != null && actionEnabled) {
            // set icon
            actionButton.setImageDrawable(actionIcon);
            if (actionButton.getParent() == null) {
                addView(actionButton);
            }
        } else if (actionButton.getParent() != null) {
            removeView(actionButton);
        }
        resetEditViewPadding();
    }

    private void ensureCleanButton() {
        // Created hidden; afterTextChanged reveals it once the field holds text.
        if (cleanButton == null) {
            cleanButton = new ImageView(getContext());
            cleanButton.setBackgroundDrawable(null);
            cleanButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            cleanButton.setVisibility(GONE);
            cleanButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The old text is captured before clearing so the listener receives what was
                    // removed; setText("") also fires afterTextChanged, which hides this button
                    // again.
                    String oldText = getEditText();
                    editText.setText("");
                    if (onEditTextCleanListener != null) {
                        onEditTextCleanListener.onEditTextCleaned(oldText);
                    }
                }
            });
        }

        LayoutParams lp = (LayoutParams) cleanButton.getLayoutParams();
        if (lp == null) {
            lp = new LayoutParams(cleanIconSize, cleanIconSize);
            lp.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        } else {
            lp.width = cleanIconSize;
            lp.height = cleanIconSize;
        }
        // Shifts the clear icon left by the action icon's width so the two sit side by side; a 40
        // px action icon puts the clear icon's right edge 40 px from the end.
        if (actionIconSize >= 0) {
            lp.rightMargin = actionIconSize;
        }
        cleanButton.setLayoutParams(lp);

        // Same attach and detach rule as the action button, keyed only on whether a clear icon
        // exists.
        if (cleanIcon != null) {
            // set icon
            cleanButton.setImageDrawable(cleanIcon);
            if (cleanButton.getParent() == null) {
                addView(cleanButton);
            }
        } else if (cleanButton.getParent() != null) {
            removeView(cleanButton);
        }
        resetEditViewPadding();
    }

    private void ensureDividerView() {
        // Built and added once, as the last child: a full-width line one pixel tall at the bottom.
        if (dividerView == null) {
            dividerView = new View(getContext());
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
            lp.gravity = Gravity.BOTTOM;
            dividerView.setLayoutParams(lp);
            addView(dividerView);
        }

        // Without a dividerColor attribute the view has no background, so the line stays invisible
        // until setDividerColor is called.
        if (dividerColorSet) {
            dividerView.setBackgroundColor(dividerColor);
        }
    }

    private void resetEditViewPadding() {
        // Reserves room at the end so text does not run under the icons: an enabled 40 px action
        // icon and a 30 px clear icon give 70 px of right padding. A size of -1 or a disabled
        // action adds nothing, and left, top and bottom padding are reset to zero on every call.
        int rightPadding = 0;
        if (actionEnabled && actionIconSize >= 0) {
            rightPadding += actionIconSize;
        }
        if (cleanIconSize >= 0) {
            rightPadding += cleanIconSize;
        }
        editText.setPadding(0, 0, rightPadding, 0);
    }

    public void setDividerColor(int color) {
        // Only the colour is stored and applied; dividerColorSet is left unchanged.
        this.dividerColor = color;
        dividerView.setBackgroundColor(color);
    }

    /**
     * Returns a String copy of the current content.
     */
    public String getEditText() {
        return editText.getText().toString();
    }

    public void setImeOptions(int imeOptions) {
        editText.setImeOptions(imeOptions);
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
        editText.setOnEditorActionListener(listener);
    }

    /**
     * Overridden so focus listeners attach to the inner EditText, which is the child that takes
     * focus; the frame itself gets no listener.
     */
    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener l) {
        editText.setOnFocusChangeListener(l);
    }

    /**
     * Reports whether the inner EditText took focus.
     */
    public boolean requestEditFocus() {
        return editText.requestFocus();
    }

    public void setOnEditTextCleanListener(OnEditTextCleanListener l) {
        onEditTextCleanListener = l;
    }

    /**
     * Receives the text as it was just before the clear icon emptied the field.
     */
    public interface OnEditTextCleanListener {
        void onEditTextCleaned(String oldText);
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public void setSelection(int start) {
        editText.setSelection(start);
    }

    public void addTextChangedListener(TextWatcher textWatcher) {
        editText.addTextChangedListener(textWatcher);
    }

    /**
     * Needs the action button, which exists only when actionIconSize was set.
     */
    public void setActionClickListener(OnClickListener onClickListener) {
        actionButton.setOnClickListener(onClickListener);
    }

    public boolean isActionSelected() {
        return actionSelected;
    }

    /**
     * Swaps between the two drawables; if no actionSelectedIcon was given, the button shows no
     * image while selected.
     */
    public void setActionSelected(boolean actionSelected) {
        this.actionSelected = actionSelected;
        if (actionSelected) {
            actionButton.setImageDrawable(actionSelectedIcon);
        } else {
            actionButton.setImageDrawable(actionIcon);
        }
    }

    /**
     * Hides the action button rather than detaching it, and moves the clear icon's margin and the
     * edit text's padding to match: disabling drops both the margin and the action's share of the
     * right padding.
     */
    public void setActionEnabled(boolean actionEnabled) {
        this.actionEnabled = actionEnabled;
        if (actionEnabled) {
            actionButton.setVisibility(View.VISIBLE);
            LayoutParams lp = (LayoutParams) cleanButton.getLayoutParams();
            lp.rightMargin = actionIconSize;
            cleanButton.setLayoutParams(lp);
        } else {
            actionButton.setVisibility(View.GONE);
            LayoutParams lp = (LayoutParams) cleanButton.getLayoutParams();
            lp.rightMargin = 0;
            cleanButton.setLayoutParams(lp);
        }
        resetEditViewPadding();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The null check covers text changes before ensureCleanButton has run, since this watcher
        // is registered in ensureEditText. The icon shows for any non-empty text and hides when
        // the field is emptied.
        if (cleanButton != null) {
            if (s.length() > 0) {
                cleanButton.setVisibility(VISIBLE);
            } else {
                cleanButton.setVisibility(GONE);
            }
        }
    }
}
