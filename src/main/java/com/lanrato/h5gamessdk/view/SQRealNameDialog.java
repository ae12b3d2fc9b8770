/*
 * Shows a real-name verification dialog that collects a name and an ID-card number, checks their
 * lengths locally and passes them to AntiAddictionManager for verification. Callers pick a state
 * code through setState, and updateState turns it into whether the dialog can be closed, which
 * notice it shows and whether the customer-service button appears. Closing, switching account,
 * authentication in progress and success each report a result code to the registered
 * DialogDismissCallback listeners. The views exist only after onCreate, so the setters skip null
 * views, and onCreate reapplies the stored mState.
 */
package com.lanrato.h5gamessdk.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.lanrato.h5gamessdk.BaseGameSDKCallback;
import com.lanrato.h5gamessdk.SQGamesSDKImpl;
import com.lanrato.h5gamessdk.callback.CallbackManager;
import com.lanrato.h5gamessdk.manager.AccountManager;
import com.lanrato.h5gamessdk.manager.AntiAddictionManager;
import com.lanrato.h5gamessdk.manager.CustomerServiceManager;
import com.lanrato.h5gamessdk.manager.SDKAppManager;
import com.lanrato.h5gamessdk.manager.SQEventManager;
import com.lanrato.h5gamessdk.manager.UrlManager;
import com.gamesdk.baselibs.utils.CommonUtils;
import com.gamesdk.baselibs.utils.ResourceMan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SQRealNameDialog extends BaseDialog implements View.OnClickListener {

    /**
     * The window style comes from the SDK dialog style resource name. The context is kept for
     * toasts and customer-service navigation.
     */
    public SQRealNameDialog(Context context) {
        super(context, ResourceMan.getStyleId(context, SDKAppManager.getInstance().getResName("SDK_DIALOG_STYLE")));
        this.context = context;
    }

    public SQRealNameDialog(Context context, int themeResId) {
        super(context, ResourceMan.getStyleId(context, SDKAppManager.getInstance().getResName("SDK_DIALOG_STYLE")));
        this.context = context;
    }

    /**
     * Result codes passed to DialogDismissCallback.onDismiss.
     */
    public static final int CODE_REALNAME_CANCEL = 0;
    public static final int CODE_REALNAME_SUCCESS = 1;

    public static final int CODE_COUPON_SEND_SUCCESS = 2;
    public static final int CODE_IN_REALNAME = 3;

    /**
     * State codes read by updateState; any other value is stored but leaves the views as they are.
     */
    public static final int CODE_REALNAME_STATE_FORCE_LIMIT = 102;//强制弹出实名 不关闭
    public static final int CODE_REALNAME_STATE_LOGIN_ONCE = 103;//登陆一次 关闭 点x 一小时
    public static final int CODE_REALNAME_STATE_LIMIT_PAY = 104;//强制弹出实名 可关闭 点x 不能充值
    public static final int CODE_REALNAME_STATE_ZX_CANCEL = 107;//强制弹出实名 可关闭 点x 不能充值实名失败
    public static final int CODE_REALNAME_STATE_ZX_FORCE = 108;//强制弹出实名 不可关闭 进入游戏实名失败

    private View rootView;
    private TextView msgView;
    private View okView;
    private View switchView;
    private View closeBtn;
    private SQEditText realNameEdit;
    private SQEditText idCardEdit;
    private SQToolbar toolbar;
    private Context context;
    private View contactCustomerServiceView;
    /**
     * Listeners notified on each outcome; addDialogDismissCallback keeps nulls and duplicates out.
     */
    private final List<DialogDismissCallback> dismissCallbacks = new ArrayList<>();
    
    public View getRootView() {
        return rootView;
    }

    private static final String TEXT_REALNAME_LABEL_LOGIN_ONCE = "根据相关政策规定，未实名用户限玩1小时，请您尽快完成实名认证！";
    private static final String TEXT_REALNAME_LABEL_PREPARE = "您的游戏体验时间即将用完，届时将无法正常游戏，请您尽快完成实名认证！";
    private static final String TEXT_REALNAME_LABEL_FORCE = "根据相关政策规定，请您先完成实名认证后才能正常游戏或充值！";
    private static final String TEXT_REALNAME_LABEL_ZX = "实名认证失败，请使用有效身份证进行认证";

    private static final String TEXT_REALNAME_LABEL_GIFT_TIPS_AUTH = "完成实名认证后即可领取奖励！";

    /**
     * Default state makes the dialog closable and shows the one-hour notice.
     */
    private int mState = CODE_REALNAME_STATE_LOGIN_ONCE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before setContentView and updateState, because those act on the views
        // it creates.
        initView();
        this.setContentView(rootView);

        this.setCanceledOnTouchOutside(false);
        // updateState below may turn this back on through setForce(false), so non-forced states
        // allow the back key.
        this.setCancelable(false);
        updateState(mState);
        // Panning keeps the focused input field visible when the soft keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);


        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

    }

    public void setContent(String content) {
        if (msgView != null) {
            msgView.setText(content);
        }
    }

    /**
     * The logo and the title are shown as alternatives, never both.
     */
    public void setLogoShow(boolean isShow) {
        if (toolbar != null) {
            toolbar.showLogo(isShow);
            toolbar.showTitle(!isShow);
            toolbar.setTitlePlaceholderEnabled(false);
        }
    }

    public void setSwitchViewShow(boolean isShow) {
        if (switchView != null) {
            switchView.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    public void setContactCustomerServiceViewShow(boolean isShow) {
        if (contactCustomerServiceView != null) {
            contactCustomerServiceView.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Hides the close button and blocks back-key cancel together. It does nothing before onCreate,
     * which reapplies the state.
     */
    public void setForce(boolean isForce) {
        if (closeBtn != null) {
            closeBtn.setVisibility(isForce ? View.GONE : View.VISIBLE);
            this.setCancelable(!isForce);
        }
    }

    public int getState() {
        return mState;
    }

    /**
     * mState is stored first so a state set before onCreate is applied when the views are built.
     */
    public void setState(int state,boolean isCleanEdit) {
        mState = state;
        updateState(state);
        if (isCleanEdit){
            if (realNameEdit!=null){
                realNameEdit.setText("");
            }
            if (idCardEdit!=null){
                idCardEdit.setText("");
            }
        }
    }

    /**
     * States 102 and 108 make the dialog forced; 103, 104 and 107 keep it closable. States 107 and
     * 108 show the failure text and the customer-service button.
     */
    private void updateState(int state) {
        switch (state) {
            case CODE_REALNAME_STATE_LOGIN_ONCE:
                setForce(false);
                setContent(TEXT_REALNAME_LABEL_LOGIN_ONCE);
                setContactCustomerServiceViewShow(false);
                break;
            case CODE_REALNAME_STATE_FORCE_LIMIT:
                setForce(true);
                setContent(TEXT_REALNAME_LABEL_FORCE);
                setContactCustomerServiceViewShow(false);
                break;
            case CODE_REALNAME_STATE_ZX_FORCE:
                setForce(true);
                setContent(TEXT_REALNAME_LABEL_ZX);
                setContactCustomerServiceViewShow(true);
                break;
            case CODE_REALNAME_STATE_LIMIT_PAY:
                setForce(false);
                setContent(TEXT_REALNAME_LABEL_FORCE);
                setContactCustomerServiceViewShow(false);
                break;
            case CODE_REALNAME_STATE_ZX_CANCEL:
                setForce(false);
                setContent(TEXT_REALNAME_LABEL_ZX);
                setContactCustomerServiceViewShow(true);
                break;
        }
    }

    private void initView() {
        // Inflated with a null parent, so the root layout params come from setContentView.
        rootView = LayoutInflater.from(this.getContext()).inflate(getLayoutResId(), null, false);
        // Views are looked up by resource name, so the layout may come from any package that
        // defines these names.
        toolbar = (SQToolbar) findView("toolbar");
        closeBtn = findView("img_dialog_close");
        msgView = (TextView) findView("text_realname_tips");
        okView = findView("btn_realname");
        switchView = findView("btn_switch");
        contactCustomerServiceView = findView("btn_contact_customer_service");
        realNameEdit = (SQEditText) findView("realname_edit");
        idCardEdit = (SQEditText) findView("idcard_edit");
        // Maps the keyboard Done action on the ID field to a click on okView, so submitting goes
        // through the same validation.
        idCardEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {//判断是否是“完成”键
                    if (okView != null) {
                        okView.performClick();
                    }
                    // Returning true consumes Done, so the keyboard does not also run its default
                    // action.
                    return true;
                }
                return false;
            }
        });

        okView.setOnClickListener(this);
        if (switchView != null) {
            switchView.setOnClickListener(this);
        }
        if (contactCustomerServiceView != null) {
            contactCustomerServiceView.setOnClickListener(this);
        }
        closeBtn.setOnClickListener(this);
        setCanceledOnTouchOutside(false);
        // The logo flag is read from AccountManager once, when the views are built.
        setLogoShow(AccountManager.getInstance().isShowLogo());
        setSwitchViewShow(true);
    }

    protected int getLayoutResId() {
        return ResourceMan.getLayoutId(getContext(), SDKAppManager.getInstance().getResName("SDK_DIALOG_REALNAME"));
    }

    private View findView(String id) {
        // Resource ids are resolved by name at runtime through ResourceMan.
        return rootView.findViewById(ResourceMan.getResourceId(rootView.getContext(), id));
    }

    @Override
    public void onClick(View v) {
        // Close posts an analytics event, then pop notifies CODE_REALNAME_CANCEL and dismisses.
        if (v == closeBtn) {
            SQEventManager.postEvent(SQEventManager.EVENT_CLICK_CLOSE_REALNAME_DILAOG);
            pop();
        } else if (v == switchView) {//切换账号
            // Listeners get the cancel result before the logout starts.
            pop();
            logout();
        } else if (v == contactCustomerServiceView) {//联系客服
            // Opens the customer-service page; the dialog stays open behind it.
            CustomerServiceManager.gotoCustomerService(context, UrlManager.getInstance().getFloatViewURL(context, 3), "客服", new Bundle());

        } else if (v == okView) {
            if (realNameEdit == null || idCardEdit == null) {
                return;
            }
            String name = realNameEdit.getEditText();
            String idcard = idCardEdit.getEditText();
            // A request is sent only when both fields pass checkParams; on failure checkParams has
            // already shown a toast.
            if (checkParams(name, idcard) && context != null) {
                SQEventManager.postEvent(SQEventManager.EVENT_CLICK_REALNAME_VERIFY);
                // The request uses the context held by SDKAppManager, not the dialog's own
                // context.
                AntiAddictionManager.getInstance().realNameAuthRequest(SDKAppManager.getInstance().getContext(), false, name, idcard, new RealNameAuthCallBack() {
                    @Override
                    public void authenticating() {
                        // Dismisses while the result is still pending and tells listeners
                        // CODE_IN_REALNAME.
                        dismiss();
                        notifyDialogDismissCallback(CODE_IN_REALNAME, "实名认证中");
                    }

                    @Override
                    public void authSuccess(String tips) {
                        SQEventManager.postEvent(SQEventManager.EVENT_REALNAME_SUCCESS);
                        dismiss();
                        notifyDialogDismissCallback(CODE_REALNAME_SUCCESS, tips);
                    }

                    @Override
                    public void authFail(String tips) {
                        HashMap<String, String> data = new HashMap<>();
                        data.put("msg", tips);
                        SQEventManager.postEvent(SQEventManager.EVENT_REALNAME_FAILED, data);
                        CommonUtils.showToast(SQRealNameDialog.this.context, tips);
                    }

                    @Override
                    public void couponSendSuccess(String tips) {
                        // Notifies listeners without dismissing, so this can arrive alongside
                        // another result.
                        notifyDialogDismissCallback(CODE_COUPON_SEND_SUCCESS, tips);
                    }
                });
            }
        }
    }


    private void logout() {
        // Passes the callback stored in CallbackManager under this key to a new SQGamesSDKImpl,
        // which performs the logout.
        BaseGameSDKCallback sdkCallback = CallbackManager.getInstance().getCallback(6);
        SQGamesSDKImpl gamesdk = new SQGamesSDKImpl();
        gamesdk.sdkLogout((Activity) SDKAppManager.getInstance().getContext(), sdkCallback);
    }

    /**
     * Accepts a name of 1 to 50 characters and an ID number of 15 to 18 characters. Only the first
     * failing field shows a toast. For example, a two-character name with an 18-digit ID passes,
     * while a 19-digit ID shows the length toast and returns false.
     */
    private boolean checkParams(String name, String idcard) {
        boolean isValid = true;
        if (TextUtils.isEmpty(name)) {
            isValid = false;
            CommonUtils.showToast(context, "请填写您的姓名");
        } else {
            if (name.length() > 50) {
                CommonUtils.showToast(context, "请填写您正确的姓名");
                return false;
            }
        }
        if (isValid) {
            if (TextUtils.isEmpty(idcard)) {
                isValid = false;
                CommonUtils.showToast(context, "请填写您的身份证号码");
            } else {
                if (idcard.length() > 18 || idcard.length() < 15) {
                    CommonUtils.showToast(context, "请检查身份证号码长度");
                    return false;
                }
            }
        }
        return isValid;
    }

    private void pop() {
        // Listeners are notified before dismiss, while the dialog is still showing.
        notifyDialogDismissCallback(CODE_REALNAME_CANCEL, "取消实名");
        this.dismiss();
    }

    private void notifyDialogDismissCallback(int result, String msg) {
        if (dismissCallbacks.isEmpty()) {
            return;
        }
        // Iterates over a copy so a listener can add or remove itself inside onDismiss without a
        // ConcurrentModificationException.
        for (DialogDismissCallback callback : new ArrayList<>(dismissCallbacks)) {
            callback.onDismiss(result, msg);
        }
    }

    public void addDialogDismissCallback(DialogDismissCallback dialogDismissCallback) {
        if (dialogDismissCallback == null ||
                dismissCallbacks.contains(dialogDismissCallback)) {
            return;
        }
        dismissCallbacks.add(dialogDismissCallback);
    }

    public void removeDialogDismissCallback(DialogDismissCallback dialogDismissCallback) {
        dismissCallbacks.remove(dialogDismissCallback);
    }

    public interface DialogDismissCallback {
        void onDismiss(int result, String msg);
    }


    public interface RealNameAuthCallBack {
        void authenticating();

        void authSuccess(String sucessMsg);

        void authFail(String msg);

        void couponSendSuccess(String msg);
    }
}
