/*
 * Lets the user pick how long a suspended session may last and applies the choice when the dialog
 * closes. The ChooseView updates selectedIndex, the cancel and OK buttons set confirmed, and the
 * dismiss listener reads both. On confirm it maps the index to seconds, sets the session timeout
 * on the live presenter, shows a toast, and stores the timeout and a started flag. Otherwise it
 * turns the panel's suspend switch back off unless a suspension is already running.
 */
package com.telderex.micro.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ralmevex.common.dialog.VrBaseDialog;
import com.telderex.micro.R;
import com.telderex.micro.launch.FloatSettingPanel;
import com.telderex.micro.launch.GameActivityListener;
import com.telderex.micro.launch.GameFragment;
import com.telderex.micro.launch.GamePresenter;
import com.telderex.micro.launch.SuspendCallback;
import com.telderex.micro.tools.LogUtil;
import com.telderex.micro.view.ChooseView;
import com.telderex.sdk.YiKeProperties;

import java.util.Arrays;
import java.util.List;

public class SuspendTimeoutDialog extends VrBaseDialog implements ChooseView.OnItemSelectListener {

    public interface TimeoutListener {
        void onShowTimeout(int timeout);

        void onTimeoutCancel();
    }

    /**
     * Must also implement SuspendCallback, because the dismiss listener casts it to reach the
     * FloatSettingPanel.
     */
    public TimeoutListener listener;

    public int selectedIndex;

    /**
     * Set only by the two buttons and read on dismiss; if the dialog closes without a button
     * press, it keeps its last value.
     */
    public boolean confirmed;

    public SuspendTimeoutDialog(Context context) {
        super(context);
        setFirstButton(getContext().getString(R.string.dialog_button_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        confirmed = false;
                    }
                });
        setSecondButton(getContext().getString(R.string.dialog_button_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        confirmed = true;
                    }
                });
        setDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if(confirmed) {
                    TimeoutListener l = listener;
                    // selected index to timeout in seconds
                    int time = 3600;
                    // Example: index 2 gives 3 * 3600 = 10800 seconds, while an index outside 0 to
                    // 3 keeps the default of 3600.
                    switch (selectedIndex) {
                        case 0:
                            time = 30 * 60;
                            break;
                        case 1:
                            time = 60 * 60;
                            break;
                        case 2:
                            time = 60 * 60 * 3;
                            break;
                        case 3:
                            time = 60 * 60 * 6;
                            break;
                        default:
                            break;
                    }
                    SuspendCallback callback = (SuspendCallback) l;
                    FloatSettingPanel.FloatListener floatListener = callback.getPanel().listener;
                    if (floatListener != null) {
                        // Assumes the panel's listener is a GameActivityListener whose activity
                        // holds the game fragment, and that the fragment's presenter is a
                        // GamePresenter.
                        GameFragment fragment = ((GameActivityListener) floatListener).getGameActivity().gameFragment;
                        LogUtil.d("GameFragment", "FloatListener.onSuspendTimeoutSelected: " + time);
                        GamePresenter presenter = (GamePresenter) fragment.presenter;
                        // The timeout reaches the SDK only while the presenter is alive, but the
                        // toast and the stored value still follow.
                        if (!presenter.destroyed) {
                            presenter.sdk.setSessionTimeout(time, time, time);
                        }
                        // Example: 1800 s gives 30 minutes and 0 hours, so the minute suffix is
                        // shown; 21600 s gives 6 hours, so the hour text is used.
                        int minutes = time / 60;
                        int hours = minutes / 60;
                        String prefix = fragment.getString(R.string.suspend_start_toast_text);
                        Toast.makeText(fragment.getActivity(),
                                hours < 1 ? prefix + minutes + "\u5206\u949f" : prefix + hours + "\u5c0f\u65f6",
                                Toast.LENGTH_LONG).show();
                        YiKeProperties.putInt("suspendTimeout", time);
                    }
                    // The started state and flag are recorded even when no float listener is
                    // attached.
                    FloatSettingPanel.setSuspendStarted(callback.getPanel(), true);
                    YiKeProperties.putBoolean("suspend_start", true);
                }else {
                    FloatSettingPanel panel = ((SuspendCallback) SuspendTimeoutDialog.this.listener).getPanel();
                    // Turns the suspend switch back off when no suspension is active, so an
                    // unconfirmed choice does not leave it on.
                    if(!panel.suspendStarted) {
                        panel.suspendSwitch.setChecked(false);
                    }
                }
            }
        });
    }

    @Override
    public View createContentView(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot true, inflate adds the layout to parent and returns parent itself.
        return inflater.inflate(R.layout.dialog_suspend_timeout, parent, true);
    }

    @Override
    public void bindContent(View parent) {
        Resources resources = context.getResources();
        String[] items = resources.getStringArray(R.array.suspend_time_values);
        List<String> list = Arrays.asList(items);
        ChooseView timeoutView = (ChooseView) parent.findViewById(R.id.suspend_timeout);
        timeoutView.setItems(list);
        timeoutView.setOnItemSelectListener(this);
        // Each bind preselects index 1, which the dismiss mapping turns into one hour.
        selectedIndex = 1;
        timeoutView.setSelectIndex(selectedIndex);
        // Help image clicks reach onClick below, which shows the help toast after the base
        // handling.
        parent.findViewById(R.id.help_image).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v.getId() == R.id.help_image) {
            String text = context.getResources().getString(R.string.suspend_help_toast_text);
            Toast.makeText(context, text, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onItemSelected(View parent, int index) {
        // Keeps only the latest choice; nothing is applied until the dialog is dismissed after OK.
        selectedIndex = index;
    }

}
