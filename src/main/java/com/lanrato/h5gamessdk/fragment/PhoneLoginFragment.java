/*
 * Runs the SMS-code phone login screen. onViewCreated binds the views, configures navigation and
 * the secondary entry points from AccountManager flags, and prefills the phone number.
 * prepareRequestVerificationCode validates the input and asks CodeManager for a code. CodeManager
 * then drives the code button through onCountDown and onFinished until onDestroyView unregisters
 * this fragment. prepareLogin validates the input and calls LoginManager.phoneLogin. On success it
 * stores the phone number, which onViewCreated reads back on a later visit.
 */
package com.lanrato.h5gamessdk.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.lanrato.gamessdk.modules.login.ThirdLoginManager;
import com.lanrato.h5gamessdk.activity.SDKLoginActivity;
import com.lanrato.h5gamessdk.manager.AccountManager;
import com.lanrato.h5gamessdk.manager.AgreementManager;
import com.lanrato.h5gamessdk.manager.CodeManager;
import com.lanrato.h5gamessdk.manager.LoginManager;
import com.lanrato.h5gamessdk.manager.SDKAppManager;
import com.lanrato.h5gamessdk.manager.SDKCallback;
import com.lanrato.h5gamessdk.manager.SQEventManager;
import com.lanrato.h5gamessdk.view.SQCheckBox;
import com.lanrato.h5gamessdk.view.SQEditText;
import com.lanrato.h5gamessdk.view.SQToolbar;
import com.lanrato.h5gamessdk.view.SQVerificationCodeEditText;
import com.gamesdk.baselibs.utils.ApplicationPrefUtils;
import com.gamesdk.baselibs.utils.Logger;
import com.gamesdk.baselibs.utils.ResourceMan;
import com.gamesdk.baselibs.utils.SDKUtil;
import com.gamesdk.baselibs.utils.SoftKeyBordUtils;
import com.gamesdk.baselibs.utils.StringVerifyUtil;

import org.json.JSONObject;

public class PhoneLoginFragment extends BaseFragment implements CodeManager.OnCountDownListener {

    private SQToolbar toolbar;                          // 导航栏
    private SQEditText phoneEditText;                   // 手机号输入框
    private TextView phoneCodeTipsView;                 // 手机验证码提示信息
    private SQVerificationCodeEditText verificationCodeEditText; // 验证码输入框
    private SQCheckBox checkBox;                        // 同意协议
    private Button loginButton;                         // 登录按钮

    private View rapidRegistrationButton;               // 快速注册按钮
    private View accountLoginButton;                    // 账号登录按钮
    private View divider;                               // 分割线

    private View otherLoginWayFrame;                    // 其他登录方式布局
    private View wechatLoginButton;                     // 微信登录按钮

    private String verificationCodeFormat;              // 验证码倒计时格式

    /**
     * One-shot prefill value. onViewCreated copies it into the phone field only when it is
     * non-empty, then resets it to "" so it applies to a single showing.
     */
    public static String phone = "";                           // 预填的手机号

    /**
     * Read only in onViewCreated. The back arrow is enabled when this is true and
     * ThirdLoginManager reports support, or when the wechat mode flag is set on its own.
     */
    public static boolean getPhoneInfoSuccess = false;         // 是否获取到手机号成功 true 为成功
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        toolbar = view.findViewById(ResourceMan.getResourceId(requireContext(), "toolbar"));
        phoneEditText = view.findViewById(ResourceMan.getResourceId(requireContext(), "phone_edit"));
        phoneCodeTipsView = view.findViewById(ResourceMan.getResourceId(requireContext(), "phone_code_tips"));
        verificationCodeEditText = view.findViewById(ResourceMan.getResourceId(requireContext(), "code_edit"));
        checkBox = view.findViewById(ResourceMan.getResourceId(requireContext(), "agree_agreement"));
        loginButton = view.findViewById(ResourceMan.getResourceId(requireContext(), "login"));
        rapidRegistrationButton = view.findViewById(ResourceMan.getResourceId(requireContext(), "rapid_registration"));
        accountLoginButton = view.findViewById(ResourceMan.getResourceId(requireContext(), "account_login"));
        divider = view.findViewById(ResourceMan.getResourceId(requireContext(), "divider"));
        otherLoginWayFrame = view.findViewById(ResourceMan.getResourceId(requireContext(), "other_login_way_frame"));
        wechatLoginButton = view.findViewById(ResourceMan.getResourceId(requireContext(), "wechat_login"));

        // When neither condition holds, the navigation arrow is disabled and this screen has no
        // back target.
        if((ThirdLoginManager.getInstance().isSupport() && getPhoneInfoSuccess) || AccountManager.getInstance().isFxWechatModel()){
            toolbar.setNavigationEnabled(true);
            toolbar.setNavigationListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The listener is cleared before anything else, so a second tap during the
                    // transition does not start SDKLoginActivity twice.
                    toolbar.setNavigationListener(null);
                    FragmentActivity activity = requireActivity();
                    Intent intent = new Intent(activity, SDKLoginActivity.class);
                    // Tells SDKLoginActivity it was reached by going back. The wechat button below
                    // sends false instead.
                    intent.putExtra("is_return", true);
                    activity.startActivity(intent);
                    activity.finish();
                }
            });
        }else{
            toolbar.setNavigationEnabled(false);
        }
        toolbar.showLogo(AccountManager.getInstance().isShowLogo());


        // Format string filled by onCountDown with the seconds left.
        verificationCodeFormat = getString(ResourceMan.getStringId(requireContext(), "sq_h5_sdk_phone_login_verification_code_format"));

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                prepareLogin();
            }
        });

        String agreeText = getString(ResourceMan.getStringId(requireContext(), "sq_h5_sdk_agree_agreement_text"));
        final String userAgreementLabel = getString(ResourceMan.getStringId(requireContext(), "sq_h5_sdk_user_agreement_label"));
        final String privateAgreementLabel = getString(ResourceMan.getStringId(requireContext(), "sq_h5_sdk_private_agreement_label"));
        checkBox.setOnTextClickListener(new SQCheckBox.OnTextClickListener() {
            @Override
            public void onTextClick(String clickText) {
                if (TextUtils.equals(clickText, userAgreementLabel)) {
                    AgreementManager.getInstance().showUserAgreementView(requireContext());
                } else if (TextUtils.equals(clickText, privateAgreementLabel)) {
                    AgreementManager.getInstance().showPrivateAgreementView(requireContext());
                }
            }
        });
        checkBox.setText(agreeText, userAgreementLabel, privateAgreementLabel);

        // Registration here is paired with removal in onDestroyView, so CodeManager never calls
        // into views that have been torn down.
        CodeManager.getInstance().addOnCountDownListener(this);

        rapidRegistrationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The agreement tick is cleared before leaving, so consent has to be given again
                // if the user comes back.
                clearAgreementCheckedState();
                gotoRapidRegistration();
            }
        });
        accountLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                clearAgreementCheckedState();
                gotoAccountLogin();
            }
        });

        //预填的手机号
        if(!TextUtils.isEmpty(phone)){
            // A non-empty static prefill takes precedence. Otherwise the number saved under
            // KEY_LOGIN_PHONE after the last successful login is used, and the current value of
            // phone, which is empty here, serves as the default.
            phoneEditText.setText(phone);
        }else{
            //读取本地手机号缓存
            String savedPhone = ApplicationPrefUtils.getString(requireContext(), "KEY_LOGIN_PHONE", phone);
            phoneEditText.setText(savedPhone);
        }
        // Cleared after use so the next creation falls back to the cached number.
        phone="";

        verificationCodeEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Done key submits the form like the login button. Other actions
                // return false and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    prepareLogin();
                    return true;
                }
                return false;
            }
        });
        verificationCodeEditText.setVerificationCodeButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                prepareRequestVerificationCode();
            }
        });

        // With no quick registration, only the account-login entry stays visible. Otherwise all
        // three views are hidden together when phone-only login is set, and shown together when it
        // is not.
        if(AccountManager.getInstance().isNoFastReg()){//无快速注册时隐藏快速注册和分割线，显示账号登录
            processLoginView(rapidRegistrationButton, true);
            processLoginView(accountLoginButton, false);
            processLoginView(divider, true);
        }else{
            processLoginView(rapidRegistrationButton, AccountManager.getInstance().isOnlyPhoneLogin());
            processLoginView(accountLoginButton, AccountManager.getInstance().isOnlyPhoneLogin());
            processLoginView(divider, AccountManager.getInstance().isOnlyPhoneLogin());
        }

        // The other-login-way frame is shown only in wechat mode, and only then does the wechat
        // button get a listener.
        if (AccountManager.getInstance().isFxWechatModel()) {
            otherLoginWayFrame.setVisibility(View.VISIBLE);
            wechatLoginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    clearAgreementCheckedState();
                    FragmentActivity activity = requireActivity();
                    Intent intent = new Intent(activity, SDKLoginActivity.class);
                    intent.putExtra("is_return", false);
                    activity.startActivity(intent);
                    activity.finish();
                }
            });
        }else{
            otherLoginWayFrame.setVisibility(View.GONE);
        }
    }

    /**
     * A null view is skipped, so a layout without one of these views does not crash. isHide true
     * means GONE, false means VISIBLE.
     */
    private void processLoginView(View view, boolean isHide) {
        if (view == null) {
            return;
        }
        view.setVisibility(isHide ? View.GONE : View.VISIBLE);
    }

    private void gotoRapidRegistration() {
        // Asks SDKFragmentManager to switch the host activity to view index 7. gotoAccountLogin
        // does the same with index 8.
        SDKFragmentManager.getInstance().goFragmentView(requireActivity(), 7);
    }

    private void gotoAccountLogin() {
        SDKFragmentManager.getInstance().goFragmentView(requireActivity(), 8);
    }

    /**
     * 微信模式下使用最大高度
     */
    @Override
    protected boolean isMaxHeight() {
        return AccountManager.getInstance().isFxWechatModel();
    }

    @Override
    public void onCountDown(int value) {
        // Called on every tick. The button is disabled and shows the remaining value, so no new
        // code can be requested during the countdown.
        verificationCodeEditText.setVerificationCodeBottonEnabled(false);
        verificationCodeEditText.setVerificationCodeBottonText(String.format(verificationCodeFormat, value));
    }

    @Override
    public void onFinished() {
        // Passes a resource id, not text, to restore the button's original label, then re-enables
        // it.
        verificationCodeEditText.setVerificationCodeBottonText(ResourceMan.getStringId(requireContext(), "sq_h5_sdk_phone_login_verification_code"));
        verificationCodeEditText.setVerificationCodeBottonEnabled(true);
    }

    private void prepareLogin() {
        // The click event is reported before the fast-click check, so throttled taps are still
        // counted.
        SQEventManager.postEvent(SQEventManager.EVENT_LOGIN_CLICK_LOGIN);
        if (SDKUtil.isFastClick()) {
            Logger.w("点击登录太快了");
            return;
        }
        Logger.i("点击登录请求发出");
        // Spaces are removed before the checks. For example, "123 4567 8901" (13 characters)
        // becomes "12345678901" (11 characters) and passes the length check.
        String phone = phoneEditText.getEditText().replace(" ", "");
        if (StringVerifyUtil.isEmpty(phone)) {
            SDKUtil.showToastByName(getActivity(), SDKAppManager.getInstance().getResName("SDK_PHONE_EMPTY"));
            return;
        }
        // Only an exact length of 11 is accepted. Digits are not checked here.
        if(phone.length() != 11) {
            SDKUtil.showToastByName(getActivity(), SDKAppManager.getInstance().getResName("SDK_PHONE_ERROR"));
            return;
        }
        final String code = verificationCodeEditText.getEditText();
        // The code is checked only for being empty. Its length and content are left to the server.
        if (StringVerifyUtil.isEmpty(code)) {
            SDKUtil.showToastByName(getActivity(), SDKAppManager.getInstance().getResName("SDK_CODE_EMPTY"));
            return;
        }

        // The agreement check runs last, so a missing phone number or code is reported before
        // missing consent.
        if (!checkBox.isChecked()) {
            SoftKeyBordUtils.hideSoftInput(requireActivity());
            SDKUtil.showToastByName(requireActivity(), "sq_h5_sdk_agree_agreement_tips");
            SQEventManager.postEvent(SQEventManager.EVENT_LOGIN_FALIED_UNAGREE_AGREEMENT);
            return;
        }

        // The activity is captured before the asynchronous call so the success callback can use it
        // without requireActivity, which throws if the fragment has detached by then.
        final FragmentActivity activity = requireActivity();
        LoginManager.getInstance().phoneLogin(getActivity(), phone, code, new SDKCallback() {
            @Override
            public void onFinished(String info) {
                //手机登录成功后，保存手机号
                ApplicationPrefUtils.setString(activity.getApplicationContext(), "KEY_LOGIN_PHONE", phone);
                // The phone number is saved first, so the next onViewCreated can prefill it. Then
                // the login activity is closed.
                activity.finish();
            }

            @Override
            public void onFailure() {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        SQEventManager.postEvent(SQEventManager.EVENT_LOGIN_SHOW_PHONE_DIALOG);
    }

    /**
     * 清除勾选状态
     */
    private void clearAgreementCheckedState() {
        if (checkBox != null) {
            checkBox.setChecked(false);
        }
    }

    private void prepareRequestVerificationCode() {
        SQEventManager.postEvent(SQEventManager.EVENT_LOGIN_GET_VERIFICATION_CODE);
        String phone = phoneEditText.getEditText();
        if (StringVerifyUtil.isEmpty(phone)) {
            SDKUtil.showToastByName(getActivity(), SDKAppManager.getInstance().getResName("SDK_PHONE_EMPTY"));
            return;
        }
        if(phone.length() != 11) {
            SDKUtil.showToastByName(getActivity(), SDKAppManager.getInstance().getResName("SDK_PHONE_ERROR"));
            return;
        }

        if (!checkBox.isChecked()) {
            SoftKeyBordUtils.hideSoftInput(requireActivity());
            SDKUtil.showToastByName(requireActivity(), "sq_h5_sdk_agree_agreement_tips");
            SQEventManager.postEvent(SQEventManager.EVENT_LOGIN_FALIED_UNAGREE_AGREEMENT);
            return;
        }

        // Sends the SMS request only after the same empty, length and agreement checks that
        // prepareLogin uses.
        CodeManager.getInstance().getSMSCode(requireActivity(), "", phone, new SDKCallback() {
            @Override
            public void onFinished(String info) {
                try {
                    JSONObject json = new JSONObject(info);
                    String protectPhone = json.optString("protect_phone");
                    // A missing is_same counts as 1. The tips line is therefore shown only when
                    // protect_phone is non-empty and is_same is present with another value.
                    // Otherwise it is cleared.
                    int isSame = json.optInt("is_same", 1);
                    if (!TextUtils.isEmpty(protectPhone) && isSame != 1) {
                        String tipsText = getString(ResourceMan.getStringId(requireContext(), "sq_h5_sdk_phone_login_phone_verification_code_tips_format"), protectPhone);
                        phoneCodeTipsView.setText(tipsText);
                    } else {
                        phoneCodeTipsView.setText("");
                    }
                } catch (Exception e) {
                    // A malformed response leaves the tips text unchanged, and the code field
                    // still gets focus below.
                    e.printStackTrace();
                }
                // Focus moves to the code field whether or not the response parsed.
                verificationCodeEditText.requestFocusEditText();

                // 请求获取验证码成功，打开软键盘
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Runs 200 ms later on a Handler bound to the looper of the thread
                            // running this callback. If the fragment has detached by then,
                            // requireContext throws and the exception is caught and printed.
                            InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 200);
            }

            @Override
            public void onFailure() {

            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the registration made in onViewCreated.
        CodeManager.getInstance().removeOnCountDownListener(this);
    }
}
