/*
 * Shows a non-cancelable anti-addiction dialog in one of three modes chosen by setType: a tip the
 * user can dismiss, a limit that offers exit or logout, or a time-out that counts down and then
 * exits. setType stores the mode and message and calls showMessage. initView also calls
 * showMessage, so setType may run before or after the dialog is created. The OK button, the
 * switch-account text and the main-looper countdown handler each end in dismiss, exitGame or an
 * SDK logout. exitGame kills the process in BS model and otherwise dismisses and logs out.
 */
package com.lanrato.h5gamessdk.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanrato.h5gamessdk.BaseGameSDKCallback;
import com.lanrato.h5gamessdk.SQGamesSDKImpl;
import com.lanrato.h5gamessdk.callback.CallbackManager;
import com.lanrato.h5gamessdk.manager.AccountManager;
import com.lanrato.h5gamessdk.manager.SDKAppManager;
import com.gamesdk.baselibs.utils.ResourceMan;

public class SQBSAntiAddictionDialog extends BaseDialog {

    /**
     * Marker annotation for ints that hold one of the TYPE_ values below; it declares no checks of
     * its own.
     */
    public @interface Type {}

    public static final int TYPE_TIPS = 1;
    public static final int TYPE_LIMITED = 2;
    public static final int TYPE_TIME_OUT = 3;

    /**
     * Message code for one countdown tick on the handler below.
     */
    private static final int EVENT_TIMEDOWN = 1;
    /**
     * Countdown start value in seconds, with one tick per 1000 ms.
     */
    private static final int DEFAULT_TIMEDOWN = 30;

    private @Type int type;
    private String message;

    private Button okView;
    private TextView switchView;
    private TextView msgView;
    private TextView titleView;
    private TextView countdownView;

    private View rootView;

    /**
     * Seconds left in the current countdown; reset to DEFAULT_TIMEDOWN each time a new countdown
     * starts.
     */
    private int timedown = DEFAULT_TIMEDOWN;

    public SQBSAntiAddictionDialog(Context context)
    {
        // The style id is resolved at runtime from a name supplied by SDKAppManager rather than
        // from a generated R constant.
        super(context, ResourceMan.getStyleId(context, SDKAppManager.getInstance().getResName("SDK_DIALOG_STYLE")));
    }

    public SQBSAntiAddictionDialog(Context context, int themeResId)
    {
        super(context, ResourceMan.getStyleId(context, SDKAppManager.getInstance().getResName("SDK_DIALOG_STYLE")));
    }

    public View getRootView()
    {
        return rootView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // initView inflates rootView, so it must run before setContentView receives it.
        initView();
        setContentView(rootView);
        // Neither the back key nor an outside touch closes the dialog; only the buttons or the
        // countdown end it.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    private void initView()
    {
        rootView = LayoutInflater.from(getContext()).inflate(ResourceMan.getLayoutId(getContext(),SDKAppManager.getInstance().getResName("SDK_BS_ANTI_ADDICTION")),null,false);

        titleView = (TextView) findView("text_dialog_title");
        msgView = (TextView) findView("text_dialog_msg");
        okView = (Button) findView("btn_ok");
        switchView = (TextView) findView("btn_switch");
        countdownView = (TextView)findView("text_countdown");


        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {

                // Acts by the current mode: TIPS only closes the dialog and LIMITED exits.
                // TIME_OUT does nothing here because showMessage hides the button in that mode.
                switch (type)
                {
                    case TYPE_TIME_OUT:
                        {
                            break;
                        }
                    case TYPE_TIPS:
                        {
                            dismiss();
                            break;
                        }
                    case TYPE_LIMITED:
                        {
                            exitGame();
                            break;
                        }
                }
            }
        });
        switchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Closes the dialog before logging out. The logout casts the SDKAppManager context
                // to Activity, so that context must be an Activity.
                dismiss();
                BaseGameSDKCallback callback = CallbackManager.getInstance().getCallback(6);
                new SQGamesSDKImpl().sdkLogout(((Activity) SDKAppManager.getInstance().getContext()), callback);
            }
        });

        // Applies any type and message stored by setType before the views existed.
        showMessage();
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    private View findView(String res)
    {
        return rootView.findViewById(ResourceMan.getResourceId(rootView.getContext(), res));
    }

    /**
     * Safe to call before creation: only the fields are stored then, and initView shows them
     * later.
     */
    public void setType(@Type int type, String message)
    {
        this.type = type;
        this.message = message;
        showMessage();
    }

    private void showMessage()
    {
        // The views are null until initView has run, so each is checked before use.
        if (msgView != null) {
            msgView.setText(message);
        }
        if (okView != null) {
            switch (type) {
                case TYPE_TIPS:
                    {
                        okView.setText(ResourceMan.getStringId(getContext(), "sq_h5_sdk_bs_anti_addiction_confirm"));
                        okView.setVisibility(View.VISIBLE);
                        switchView.setVisibility(View.INVISIBLE);
                        countdownView.setVisibility(View.GONE);
                        break;
                    }
                case TYPE_LIMITED:
                    {
                        okView.setText(ResourceMan.getStringId(getContext(), "sq_h5_sdk_bs_anti_addiction_exit_game"));

                        okView.setVisibility(View.VISIBLE);
                        // The switch-account text shows only in BS model; INVISIBLE keeps its
                        // layout space so the OK button does not shift.
                        if (AccountManager.getInstance().isBSModel()) {
                            switchView.setVisibility(View.VISIBLE);
                        } else {
                            switchView.setVisibility(View.INVISIBLE);
                        }
                        countdownView.setVisibility(View.GONE);
                        break;
                    }
                case TYPE_TIME_OUT:
                    {
                        // A pending tick means a countdown is already running, so a second
                        // TIME_OUT setType neither resets it nor starts a second tick chain.
                        if (!handler.hasMessages(EVENT_TIMEDOWN)) {
                            timedown = DEFAULT_TIMEDOWN;
                            showTimedown();
                            okView.setVisibility(View.GONE);
                            switchView.setVisibility(View.GONE);
                            countdownView.setVisibility(View.VISIBLE);

                            // First tick after one second; handleMessage schedules each following
                            // tick itself.
                            handler.sendEmptyMessageDelayed(EVENT_TIMEDOWN, 1000);
                        }
                        break;
                    }

            }
        }
    }

    private void showTimedown()
    {
        int id = ResourceMan.getStringId(getContext(), "sq_h5_sdk_bs_anti_addiction_timedown");
        // The string resource is formatted with the seconds left and rendered as HTML, so markup
        // in the resource is styled.
        countdownView.setText(Html.fromHtml(getString(id, timedown)));
    }

    private void exitGame()
    {
        // In BS model the whole process ends; otherwise the player is logged out, the same as with
        // the switch-account text.
        if (AccountManager.getInstance().isBSModel()) {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        } else {
            dismiss();
            BaseGameSDKCallback callback = CallbackManager.getInstance().getCallback(6);
            new SQGamesSDKImpl().sdkLogout(((Activity) SDKAppManager.getInstance().getContext()), callback);
        }

    }

    /**
     * Bound to the main looper so the ticks update the countdown view on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what) {
                case EVENT_TIMEDOWN:
                {
                    // From 30, the first tick shows 29 and each later tick one less. The 30th
                    // tick, about 30 s after the start, reaches 0 and calls exitGame instead of
                    // scheduling another tick.
                    timedown--;
                    if (timedown == 0) {
                        exitGame();
                    } else {
                        showTimedown();
                        handler.sendEmptyMessageDelayed(EVENT_TIMEDOWN, 1000);
                    }
                    break;
                }
            }
        }
    };
}
