/*
 * Builds a password input row as a FrameLayout that stacks an inner EditText, a show/hide toggle
 * icon, an optional clear icon and a one-pixel bottom divider. Construction reads a fixed set of
 * layout attributes into fields, where -1 or null means unset, and then creates the children in a
 * set order. The EditText comes first because the toggle and clear-button setup both act on it.
 * The frame registers itself as the EditText's text watcher, so the clear icon shows only while
 * there is text. Its public methods forward to the inner EditText.
 */
package com.lanrato.h5gamessdk.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implements TextWatcher only for afterTextChanged; the other two callbacks are left empty.
 */
public class SQPasswordEditText extends FrameLayout implements TextWatcher {
    private static final String TAG = SQPasswordEditText.class.getSimpleName();
    private EditText editText;

    private String hint;
    /**
     * Here and in the other int attribute fields, -1 means the attribute was absent, so the
     * EditText keeps its own default for that setting.
     */
    private int textSize = -1;
    private int textColor = -1;
    private int textColorHint = -1;
    private int imeOptions = -1;
    private String digits;
    private int maxLength = -1;

    private int dividerColor = -1;

    // 清空按钮
    private Drawable cleanIcon;
    /**
     * Pixel size of the clear icon. It is also used as the toggle icon's size and as the spacing
     * that reserves room for both icons at the right edge.
     */
    private int cleanIconSize = -1;
    private ImageView cleanButton;
    // 是否有显示和隐藏密码功能的图标
    private boolean passwordVisibility;
    private ImageView passwordVisibilityButton;
    private Drawable passwordVisibleIcon;
    private Drawable passwordGoneIcon;

    private View dividerView;


    public SQPasswordEditText(Context context) {
        super(context);
        init(context, null);
    }

    public SQPasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SQPasswordEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SQPasswordEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Without attributes the child views are built with their default settings.
     */
    private void init(Context context, AttributeSet attrs) {
        if (attrs == null){
            ensureEditText(context);
            ensurePasswordVisibilityButton();
            ensureCleanButton();
            ensureDividerView();
            return;
        }

        // Matching uses the local attribute name only, so an attribute with one of these names is
        // picked up from any namespace. attrResList keeps the resource ids in the order they
        // appear, and resNames maps each id back to its name for the second pass.
        List<Integer> attrResList = new ArrayList<>();
        SparseArray<String> resNames = new SparseArray<>(8);

        String attrName;
        int attrCount = attrs.getAttributeCount();
        for (int i=0; i<attrCount;i++){
            int attr = attrs.getAttributeNameResource(i);
            attrName = attrs.getAttributeName(i);
            // Logs every attribute name of the view each time it is inflated.
            Log.i(TAG, attrs.getAttributeName(i));
            switch (attrName){
                case "textSize":
                    attrResList.add(attr);
                    resNames.put(attr, attrName);
                    break;
                case "textColor":
                    attrResList.add(attr);
                    resNames.put(attr, attrName);
                    break;
                case "hint":
                    attrResList.add(attr);
                    resNames.put(attr, attrName);
                    break;
                case "textColorHint":
                    attrResList.add(attr);
                    resNames.put(attr, attrName);
                    break;
                case "imeOptions":
                    attrResList.add(attr);
                    resNames.put(attr, attrName);
                    break;
                case "digits":
                    attrResList.add(attr);
                    resNames.put(attr, attrName);
                    break;
                case "maxLength":
                    attrResList.add(attr);
                    resNames.put(attr, attrName);
                    break;
                case "dividerColor":
                    attrResList.add(attr);
                    resNames.put(attr, attrName);
                    break;
                case "cleanIcon":
                    attrResList.add(attr);
                    resNames.put(attr, attrName);
                    break;
                case "cleanIconSize":
                    attrResList.add(attr);
                    resNames.put(attr, attrName);
                    break;
                case "passwordVisibility":
                    attrResList.add(attr);
                    resNames.put(attr, attrName);
                    break;
                case "passwordVisibleIcon":
                    attrResList.add(attr);
                    resNames.put(attr, attrName);
                    break;
                case "passwordGoneIcon":
                    attrResList.add(attr);
                    resNames.put(attr, attrName);
                    break;
            }
        }
        // Unboxes the list into the int array that obtainStyledAttributes takes, so each position
        // here matches the same position in attrResList.
        int[] attrResIds = new int[attrResList.size()];
        for (int i=0; i<attrResList.size(); i++){
            attrResIds[i] = attrResList.get(i);
        }

        TypedArray array = context.obtainStyledAttributes(attrs, attrResIds);
        String name = "";
        for (int i = 0; i < array.getIndexCount(); ++i) {
            // getIndex gives a position in attrResIds, which is also the position in attrResList;
            // that gives the resource id, and resNames turns it back into a name. Example: if hint
            // was the third matched attribute, getIndex returns 2, attrResList.get(2) is its id,
            // and resNames yields "hint".
            name = resNames.get(attrResList.get(array.getIndex(i)));
            switch (name){
                case "textSize":
                    // Resolved to whole pixels, and later applied with COMPLEX_UNIT_PX so the
                    // value is not scaled a second time.
                    textSize = array.getDimensionPixelSize(array.getIndex(i), -1);
                    break;
                case "textColor":
                    textColor = array.getColor(array.getIndex(i), -1);
                    break;
                case "hint":
                    hint = array.getString(array.getIndex(i));
                    break;
                case "textColorHint":
                    textColorHint = array.getColor(array.getIndex(i), -1);
                    break;
                case "imeOptions":
                    imeOptions = array.getInt(array.getIndex(i), -1);
                    break;
                case "digits":
                    digits = array.getString(array.getIndex(i));
                    break;
                case "maxLength":
                    // Only a positive value leads ensureEditText to add a length filter.
                    maxLength = array.getInt(array.getIndex(i), -1);
                    break;

                // 自定义属性
                case "dividerColor":
                    dividerColor = array.getColor(array.getIndex(i), -1);
                    break;
                case "cleanIcon":
                    cleanIcon = array.getDrawable(array.getIndex(i));
                    break;
                case "cleanIconSize":
                    cleanIconSize = array.getDimensionPixelSize(array.getIndex(i), -1);
                    break;
                case "passwordVisibility":
                    passwordVisibility = array.getBoolean(array.getIndex(i), false);
                    break;
                case "passwordVisibleIcon":
                    passwordVisibleIcon = array.getDrawable(array.getIndex(i));
                    break;
                case "passwordGoneIcon":
                    passwordGoneIcon = array.getDrawable(array.getIndex(i));
                    break;
            }
        }
        // Recycled before the children are built, because every value needed has already been
        // copied into fields.
        array.recycle();

        // The EditText must exist first, since showPassword and the clear-button padding both act
        // on it.
        ensureEditText(context);
        ensurePasswordVisibilityButton();
        ensureCleanButton();
        ensureDividerView();
    }

    private void ensureEditText(Context context){

        editText = new EditText(context);
        // With the background cleared, the divider view is the only underline.
        editText.setBackgroundDrawable(null);
        editText.setIncludeFontPadding(false);
        if(textSize != -1){
            editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }

        if (textColor != -1){
            editText.setTextColor(textColor);
        }

        editText.setHint(hint);
        if (textColorHint != -1){
            editText.setHintTextColor(textColorHint);
        }
        if (imeOptions != -1){
            setImeOptions(imeOptions);
        }

        // Text class with the password variation; hiding the characters comes from the
        // transformation method set in showPassword, not from the input type.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        if (!TextUtils.isEmpty(digits)){
            editText.setKeyListener(DigitsKeyListener.getInstance(digits));
        }
        if (maxLength > 0){
            // Appends rather than replaces, so any filters the EditText already has are kept.
            // Example: with two existing filters the copy grows to three, and the LengthFilter
            // takes the last slot.
            InputFilter[] filters = editText.getFilters();
            if (filters == null) {
                filters = new InputFilter[]{new InputFilter.LengthFilter(maxLength)};
            } else {
                filters = Arrays.copyOf(filters, filters.length + 1);
                filters[filters.length - 1] = new InputFilter.LengthFilter(maxLength);
            }
            editText.setFilters(filters);
        }

        // Lets afterTextChanged show or hide the clear button as the text changes.
        editText.addTextChangedListener(this);

        addView(editText);
    }

    public void showPassword(boolean isShow){
        // Swapping the transformation method moves the cursor, so the selection end is saved here
        // and restored afterwards.
        int index = editText.getSelectionEnd();
        if(isShow){
            // 显示密码
            passwordVisibilityButton.setImageDrawable(passwordVisibleIcon);
            // HideReturnsTransformationMethod shows the characters as typed.
            editText.setTransformationMethod(HideReturnsTransformationMethod
                    .getInstance());
        }else {
            // 隐藏密码
            passwordVisibilityButton.setImageDrawable(passwordGoneIcon);
            editText.setTransformationMethod(PasswordTransformationMethod
                    .getInstance());
        }
        editText.setSelection(index);
    }

    private void ensureCleanButton() {
        if (cleanButton == null){
            cleanButton = new ImageView(getContext());
            cleanButton.setBackgroundDrawable(null);
            cleanButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            cleanButton.setVisibility(GONE);
            cleanButton.setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View v) {
                    editText.setText("");
                }
            });
        }
        LayoutParams cleanLp = (LayoutParams) cleanButton.getLayoutParams();

        if (cleanLp == null){
            // Both sides use cleanIconSize. A right margin of one icon width leaves the rightmost
            // slot to the toggle. Example: with cleanIconSize 40, the toggle covers the last 40 px
            // and the clear icon the 40 px before it.
            cleanLp = new LayoutParams(cleanIconSize, cleanIconSize);
            cleanLp.gravity = Gravity.END|Gravity.CENTER_VERTICAL;
            cleanLp.rightMargin = cleanIconSize;
        } else {
            cleanLp.width = cleanIconSize;
            cleanLp.height = cleanIconSize;
        }
        cleanButton.setLayoutParams(cleanLp);

        if (cleanIcon != null){
            cleanButton.setImageDrawable(cleanIcon);
            // Added after the toggle, so it is drawn above it where they overlap; the parent check
            // keeps it from being added twice.
            if (cleanButton.getParent() == null){
                addView(cleanButton);
            }
            if (cleanIconSize >= 0){
                // A right padding of two icon widths keeps text from running under either icon,
                // for example 80 px for 40 px icons.
                editText.setPadding(0,0,cleanIconSize*2,0);
            }
        }else {
            if (cleanButton.getParent() != null){
                removeView(cleanButton);
            }
            // Without a clear icon, only the toggle's width is reserved on the right.
            editText.setPadding(0,0,cleanIconSize,0);
        }
    }

    private void ensurePasswordVisibilityButton(){
        if (passwordVisibilityButton == null){
            passwordVisibilityButton = new ImageView(getContext());
            passwordVisibilityButton.setBackgroundDrawable(null);
            passwordVisibilityButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            passwordVisibilityButton.setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View v) {
                    // Flips the shared state before applying it, so the next tap reverses it.
                    passwordVisibility = !passwordVisibility;
                    showPassword(passwordVisibility);
                }
            });
            LayoutParams passwordLp = (LayoutParams) passwordVisibilityButton.getLayoutParams();

            if (passwordLp == null){
                // A negative cleanIconSize (attribute absent) falls back to WRAP_CONTENT, so the
                // icon's own size is used.
                int size = cleanIconSize >= 0 ? cleanIconSize : LayoutParams.WRAP_CONTENT;
                passwordLp = new LayoutParams(size, size);
                passwordLp.gravity = Gravity.END|Gravity.CENTER_VERTICAL;
            } else {
                passwordLp.width = cleanIconSize;
                passwordLp.height = cleanIconSize;
            }
            passwordVisibilityButton.setLayoutParams(passwordLp);
            addView(passwordVisibilityButton);
        }
        // Runs on every call and applies the icon and transformation for the current state.
        // Because passwordVisibility defaults to false, the field starts masked.
        showPassword(passwordVisibility);
    }

    private void ensureDividerView(){
        if (dividerView == null){
            dividerView = new View(getContext());
            // One pixel tall and full width, pinned to the bottom of the frame.
            LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1, Gravity.BOTTOM);
            dividerView.setLayoutParams(lp);
            addView(dividerView);
        }
        // Without a dividerColor attribute, the divider gets no background color.
        if (dividerColor != -1){
            dividerView.setBackgroundColor(dividerColor);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Visibility is still toggled when no clean icon was given and the button was never added
        // to the layout.
        if (cleanButton != null){
            if (editable.length() > 0) {
                cleanButton.setVisibility(VISIBLE);
            } else {
                cleanButton.setVisibility(GONE);
            }
        }
    }

    /**
     * Also stores the color in the field. This relies on init having created dividerView.
     */
    public void setDividerColor(int color){
        dividerColor = color;
        dividerView.setBackgroundColor(color);
    }

    /**
     * Returns the current text as a String, not the EditText view.
     */
    public String getEditText(){
        return editText.getText().toString();
    }

    public void setImeOptions(int imeOptions){
        editText.setImeOptions(imeOptions);
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener l) {
        editText.setOnEditorActionListener(l);
    }

    /**
     * Overridden so the listener sees focus changes of the inner EditText rather than of the
     * frame.
     */
    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener l) {
        editText.setOnFocusChangeListener(l);
    }

    /**
     * Sends focus to the inner EditText and returns whether it took focus.
     */
    public boolean requestFocusEditText(){
        return editText.requestFocus();
    }

    public void setText(String text){
        editText.setText(text);
    }

    /**
     * Adds the watcher alongside the frame's own one, so the clear button keeps updating.
     */
    public void addTextChangedListener(TextWatcher watcher){
        editText.addTextChangedListener(watcher);
    }
}
