/*
 * Simplest VrBaseDialog subclass: its body is a single message view whose text is copied from
 * messageText each time show() calls bindContent.
 */
package com.ralmevex.common.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telderex.micro.R;

public class VrAlertDialog extends VrBaseDialog {
    public CharSequence messageText;

    public VrAlertDialog(Context context) {
        super(context);
    }

    @Override
    public View createContentView(ViewGroup viewGroup) {
        // Called from the base constructor, so it relies only on the base context field.
        return LayoutInflater.from(context).inflate(R.layout.dialog_alert_content, viewGroup, true);
    }

    @Override
    public void bindContent(View view) {
        TextView message = (TextView) view.findViewById(R.id.message);
        message.setText(messageText);
    }
}
