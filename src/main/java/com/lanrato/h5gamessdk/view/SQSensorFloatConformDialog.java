/*
 * One-button notice dialog. The constructor picks its theme by a resource name looked up through
 * SDKAppManager, onCreate inflates the matching layout and wires the button, and a click on the
 * button dismisses the dialog.
 */
package com.lanrato.h5gamessdk.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.gamesdk.baselibs.utils.ResourceMan;
import com.lanrato.h5gamessdk.manager.SDKAppManager;

/**
 * Told after the float ball was dragged onto the hide zone: the ball is hidden and a shake of the
 * phone brings it back. One button closes it.
 */
public class SQSensorFloatConformDialog extends BaseDialog implements View.OnClickListener {

    private View okView;

    public SQSensorFloatConformDialog(Context context) {
        // The style id is resolved by name at run time, so the host's resources must contain a
        // style under the name getResName returns.
        super(context, ResourceMan.getStyleId(context, SDKAppManager.getInstance().getResName("SDK_DIALOG_STYLE")));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = LayoutInflater.from(getContext()).inflate(ResourceMan.getLayoutId(getContext(),
                SDKAppManager.getInstance().getResName("SDK_DIALOG_SENSOR_FLOAT_CONFORM")), null);
        setContentView(rootView);
        // The layout must contain a view whose id name is btn_ok, because okView is used on the
        // next line without a null check.
        okView = rootView.findViewById(ResourceMan.getResourceId(getContext(), "btn_ok"));
        okView.setOnClickListener(this);
        // Touching outside does not close the dialog; the button closes it, and back still cancels
        // it as Dialog does by default.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        if (v == okView) {
            dismiss();
        }
    }
}
