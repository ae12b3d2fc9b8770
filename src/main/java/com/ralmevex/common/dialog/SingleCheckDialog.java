/*
 * Dialog with a message and a group of four radio buttons, built on VrBaseDialog: the base
 * constructor calls createContentView to inflate the body, show() calls bindContent, which fills
 * the message and attaches checkListener, and each check copies the checked button's text into
 * selectedItem for the caller to read.
 */
package com.ralmevex.common.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telderex.micro.R;

public class SingleCheckDialog extends VrBaseDialog {
    public CharSequence messageText;
    public CharSequence extraText;
    public CharSequence title;
    /** Text of the checked option; null until one is checked. */
    public CharSequence selectedItem;

    /**
     * A checkedId outside the four known ids, such as -1 when the group is cleared, leaves
     * selectedItem unchanged.
     */
    public RadioGroup.OnCheckedChangeListener checkListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            int[] checkIds = {R.id.first_radio, R.id.second_radio, R.id.third_radio, R.id.forth_radio};

            for (int i = 0; i < checkIds.length; i++) {
                if (checkIds[i] == checkedId) {
                    selectedItem = ((RadioButton) group.findViewById(checkedId)).getText();
                }
            }
        }
    };

    public SingleCheckDialog(Context context) {
        super(context);
    }

    @Override
    public View createContentView(ViewGroup viewGroup) {
        // Runs from the VrBaseDialog constructor, before this class's own fields are initialised,
        // so it may use only base fields such as context; with attachToRoot true, inflate returns
        // the container rather than the inflated layout.
        return LayoutInflater.from(context).inflate(R.layout.dialog_singlecheck_content, viewGroup, true);
    }

    @Override
    public void bindContent(View view) {
        TextView message = (TextView) view.findViewById(R.id.message);

        message.setText(messageText);
        RadioButton firstRadio = (RadioButton) view.findViewById(R.id.first_radio);
        RadioButton secondRadio = (RadioButton) view.findViewById(R.id.second_radio);
        RadioButton thirdRadio = (RadioButton) view.findViewById(R.id.third_radio);
        RadioButton forthRadio = (RadioButton) view.findViewById(R.id.forth_radio);

        RadioGroup singleCheckGroup = (RadioGroup) view.findViewById(R.id.single_check_group);
        singleCheckGroup.setOnCheckedChangeListener(checkListener);
    }
}
