/*
 * Preference that, in every constructor, builds a SingleCheckDialog and then opens it on tap. The
 * dialog gets Cancel and OK buttons labelled from string resources and the preference's title. It
 * is created once per instance and stored in dialog, which onClick and the OK listener both read.
 */
package com.ralmevex.common.preference;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.AttributeSet;

import com.ralmevex.common.dialog.SingleCheckDialog;
import com.telderex.micro.R;

public class RadioGroupPreference extends VrBasePreference {

    public CharSequence entryText;
    public SingleCheckDialog dialog;

    public RadioGroupPreference(Context context) {
        super(context);
        createDialog();
    }

    public RadioGroupPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        createDialog();
    }

    public RadioGroupPreference(Context context, AttributeSet attrs,
                                int defStyle) {
        super(context, attrs, defStyle);
        createDialog();
    }

    /**
     * Final, so a subclass cannot replace the body that the constructors call. It runs before any
     * caller can set a title in code, so the dialog gets whatever title exists at construction,
     * such as one read from XML attributes.
     */
    public final void createDialog() {
        Context mContext = getContext();

        Resources res = mContext.getResources();
        SingleCheckDialog checkDialog = new SingleCheckDialog(mContext);

        CharSequence cancelText = res.getText(R.string.dialog_button_cancel);
        // The cancel listener's body is empty, so that button runs no preference code.
        checkDialog.firstListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        };
        checkDialog.firstText = cancelText;

        CharSequence okText = res.getText(R.string.dialog_button_ok);
        checkDialog.secondListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                int selectedPosition = indexOf(null, RadioGroupPreference.this.dialog.selectedItem);

                if (selectedPosition == -1) {
                    CharSequence text = entryText;
                    throw null;
                }
                throw null;
            }
        };
        checkDialog.secondText = okText;

        // The dialog keeps this CharSequence reference, so a later setTitle on the preference does
        // not change the dialog's title field.
        checkDialog.title = getTitle();
        dialog = checkDialog;
    }

    public final int indexOf(CharSequence[] charSequences, CharSequence value) {
        return -1;
    }

    @Override
    public void onClick() {
        // Checks the inner dialog's isShowing, so a repeated tap while it is open does not call
        // show again.
        if (!dialog.dialog.isShowing()) {
            dialog.show();
        }
    }
}
