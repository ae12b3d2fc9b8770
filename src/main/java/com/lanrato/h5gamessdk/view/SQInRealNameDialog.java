/*
 * A non-cancelable dialog that waits while the player's real-name verification is pending, and
 * asks for the status through AntiAddictionManager each time a 60-second countdown runs out.
 * onStart starts the countdown. The main-thread handler then ticks it down once a second, and at
 * zero requestRealNameState fetches the status. Each answer either restarts the countdown or
 * dismisses the dialog and reports the outcome to every registered listener. The switch-account
 * and customer-service buttons work apart from the countdown, and onStop cancels pending ticks so
 * a stopped dialog stops polling.
 */
package com.lanrato.h5gamessdk.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lanrato.h5gamessdk.manager.AccountManager;
import com.lanrato.h5gamessdk.manager.AntiAddictionManager;
import com.lanrato.h5gamessdk.manager.CustomerServiceManager;
import com.lanrato.h5gamessdk.manager.SDKAppManager;
import com.lanrato.h5gamessdk.manager.UrlManager;
import com.gamesdk.baselibs.network.DataCallback;
import com.gamesdk.baselibs.utils.CommonUtils;
import com.gamesdk.baselibs.utils.Logger;
import com.gamesdk.baselibs.utils.ResourceMan;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class SQInRealNameDialog extends BaseDialog {
    private static final int EVENT_TIMER = 1001;
    /**
     * Number of pending answers after which the message text is replaced; with 1, the first
     * pending answer swaps it and later ones leave it as is.
     */
    private static final int MAX_REFRESH_COUNT = 1;

    /**
     * Values of data.idcard_status in the status response; 0 and -1 are both treated as still
     * pending.
     */
    private static final int STATUS_AUTHENTICATING_1 = 0;
    private static final int STATUS_AUTHENTICATING_2 = -1;
    private static final int STATUS_AUTHENTICATION_FAILED = -2;
    private static final int STATUS_AUTHENTICATION_OK = 1;
    private static final int STATUS_UNAUTHORIZED = -9;

    public interface OnRealNameResultListener {
        void onRealNameSuccess();
        void onRealNameFailed();
        void onUnRealName();
        void onSwitchAccount();
    }

    /**
     * Registered listeners in insertion order; addOnRealNameResultListener keeps out nulls and
     * duplicates.
     */
    private final List<OnRealNameResultListener> onRealNameResultListeners = new ArrayList<>();

    /**
     * Seconds left before the next status request; set to 60 by resetProgressView and lowered by
     * one on each handler tick.
     */
    private int countDownTime;
    /**
     * Pending answers received so far; only incremented in this class, so the message swap happens
     * once per dialog instance.
     */
    private int refreshCount;

    private Context context;
    private SQToolbar toolbar;
    private View rootView;
    private View contactCustomerServiceButton;
    private View switchAccountButton;
    private TextView messageView;
    private TextView progressView;

    public SQInRealNameDialog(Context context) {
        super(context, ResourceMan.getStyleId(context, SDKAppManager.getInstance().getResName("SDK_DIALOG_STYLE")));
        this.context = context;
    }

    public SQInRealNameDialog(Context context, int themeResId) {
        super(context, ResourceMan.getStyleId(context, SDKAppManager.getInstance().getResName("SDK_DIALOG_STYLE")));
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        setContentView(rootView);
        // Back presses and outside taps are ignored, so the dialog stays up until code dismisses
        // it.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    private void initView() {
        rootView = LayoutInflater.from(context).inflate(ResourceMan.getLayoutId(context, "sq_h5_sdk_dialog_in_realname"), null, false);
        toolbar = rootView.findViewById(ResourceMan.getResourceId(context, "toolbar"));
        messageView = rootView.findViewById(ResourceMan.getResourceId(context, "message"));
        progressView = rootView.findViewById(ResourceMan.getResourceId(context, "progress"));
        switchAccountButton = rootView.findViewById(ResourceMan.getResourceId(context, "switch_account"));
        contactCustomerServiceButton = rootView.findViewById(ResourceMan.getResourceId(context, "contact_customer_service"));

        toolbar.showLogo(false);
        progressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestRealNameState();
            }
        });
        switchAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before listeners are told, so they run with it already
                // closed.
                dismiss();
                for (OnRealNameResultListener listener : getOnRealNameResultListeners()) {
                    listener.onSwitchAccount();
                }
            }
        });
        // INVISIBLE rather than GONE hides the customer-service button but keeps its space in the
        // layout.
        if (AccountManager.getInstance().isBSModel()) {
            contactCustomerServiceButton.setVisibility(View.INVISIBLE);
        } else {
            contactCustomerServiceButton.setVisibility(View.VISIBLE);
            contactCustomerServiceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CustomerServiceManager.gotoCustomerService(context, UrlManager.getInstance().getFloatViewURL(context, 3), "客服", new Bundle());
                }
            });
        }
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        startCountDownTime();
    }

    public void addOnRealNameResultListener(OnRealNameResultListener listener) {
        if (listener != null && !onRealNameResultListeners.contains(listener)) {
            onRealNameResultListeners.add(listener);
        }
    }

    public void removeOnRealNameResultListener(OnRealNameResultListener listener) {
        onRealNameResultListeners.remove(listener);
    }

    /**
     * Listeners are notified from a copy, so one that removes itself or others during a callback
     * does not break the loop with a ConcurrentModificationException.
     */
    private List<OnRealNameResultListener> getOnRealNameResultListeners() {
        return new ArrayList<>(onRealNameResultListeners);
    }

    private void startCountDownTime() {
        // Clears any pending tick first; without it, a restart during a running countdown would
        // leave two tick chains, lowering the count twice a second and sending duplicate requests.
        handler.removeCallbacksAndMessages(null);
        resetProgressView();
        showCountDownTime();
        // The first tick comes a second after 60 is shown, so the request goes out after 60 ticks,
        // about a minute later.
        handler.sendEmptyMessageDelayed(EVENT_TIMER, 1000);
    }

    private void resetProgressView() {
        // Disabling the progress view keeps taps from firing an extra request while the countdown
        // runs.
        countDownTime = 60;
        progressView.setEnabled(false);
        progressView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    private void showCountDownTime() {
        progressView.setText(String.format(Locale.getDefault(), "%d秒", countDownTime));
    }

    private void requestRealNameState() {
        DataCallback callback = new DataCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject paramObject) {
                // A null response is dropped without restarting the countdown, so polling stops
                // and the progress view stays disabled until the dialog is restarted. So is an
                // answer that comes after the dialog was closed.
                if (paramObject == null || !isShowing()) return;
                Logger.i("realNameState success:" + paramObject.toString());
                int code = paramObject.optInt("code");
                String msg = paramObject.optString("msg", "");
                // 1000 is taken as a valid response; any other code shows the server message and
                // starts a new countdown.
                if (code == 1000) {
                    Logger.e(paramObject.toString());
                    JSONObject jsonObject = paramObject.optJSONObject("data");
                    int idcardStatus = jsonObject.optInt("idcard_status");
                    if (idcardStatus == STATUS_AUTHENTICATING_1 || idcardStatus == STATUS_AUTHENTICATING_2) {
                        refreshCount++;
                        // With refreshCount starting at 0, the first pending answer makes it 1 and
                        // changes the message; a second makes it 2, which no longer matches, so
                        // the text is not set again.
                        if (refreshCount == MAX_REFRESH_COUNT) {
                            messageView.setText("亲爱的玩家，我们在努力认证中，请休息一会查看结果");
                        }
                        startCountDownTime();
                    } else if (idcardStatus == STATUS_AUTHENTICATION_OK) {
                        // Success, failure and unauthorized all close the dialog and end polling;
                        // each calls a different listener method.
                        dismiss();
                        for (OnRealNameResultListener listener : getOnRealNameResultListeners()) {
                            listener.onRealNameSuccess();
                        }
                    } else if (idcardStatus == STATUS_AUTHENTICATION_FAILED) {
                        CommonUtils.showToast(context, msg);
                        dismiss();
                        for (OnRealNameResultListener listener : getOnRealNameResultListeners()) {
                            listener.onRealNameFailed();
                        }
                    } else if (idcardStatus == STATUS_UNAUTHORIZED) {
                        CommonUtils.showToast(context, msg);
                        dismiss();
                        for (OnRealNameResultListener listener : getOnRealNameResultListeners()) {
                            listener.onUnRealName();
                        }
                    } else {
                        // An unknown idcard_status is treated like a pending one: the message is
                        // shown and polling goes on.
                        CommonUtils.showToast(context, msg);
                        startCountDownTime();
                    }
                } else {
                    CommonUtils.showToast(context, msg);
                    startCountDownTime();
                }
            }

            @Override
            public void callbackError(String error) {
                // A late error after the dialog closed is ignored, so no toast appears and no
                // countdown restarts.
                if (!isShowing()) return;
                Logger.e("获取实名状态失败：" + error);
                CommonUtils.showToast(context, "获取实名状态失败");
                startCountDownTime();
            }
        };
        // The request is asynchronous; nothing further happens until one of the callbacks above
        // runs.
        AntiAddictionManager.getInstance().requestRealNameState(context, callback);
    }

    @Override
    protected void onStop() {
        // Pending ticks are dropped so no request is sent while stopped; onStart later restarts a
        // full 60-second countdown.
        handler.removeCallbacksAndMessages(null);
        super.onStop();
    }

    // Ticks once a second; when the countdown reaches zero the real-name status is polled again.
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == EVENT_TIMER) {
                countDownTime--;
                showCountDownTime();
                // At zero no further tick is scheduled; the next countdown is started only by the
                // request's callback.
                if (countDownTime == 0) {
                    requestRealNameState();
                } else {
                    handler.sendEmptyMessageDelayed(EVENT_TIMER, 1000);
                }
            }
        }
    };
}
