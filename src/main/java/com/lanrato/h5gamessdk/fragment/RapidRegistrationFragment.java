/*
 * Runs the quick registration screen. On open it asks LoginManager for a generated account and, if
 * the field is still empty, fills it together with a random password. The user can edit both
 * before submitting. prepareRegister validates the fields and the agreement tick, and
 * requestRegister calls LoginManager.register. When the registered account carries the generated
 * prefix, requestRegister also shows the credentials in AccountImageDialog on the SDK context.
 */
package com.lanrato.h5gamessdk.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.lanrato.h5gamessdk.manager.AccountManager;
import com.lanrato.h5gamessdk.manager.AgreementManager;
import com.lanrato.h5gamessdk.manager.LoginManager;
import com.lanrato.h5gamessdk.manager.SDKAppManager;
import com.lanrato.h5gamessdk.manager.SDKCallback;
import com.lanrato.h5gamessdk.manager.SQEventManager;
import com.lanrato.h5gamessdk.view.AccountImageDialog;
import com.lanrato.h5gamessdk.view.SQCheckBox;
import com.lanrato.h5gamessdk.view.SQEditText;
import com.lanrato.h5gamessdk.view.SQPasswordEditText;
import com.lanrato.h5gamessdk.view.SQToolbar;
import com.gamesdk.baselibs.utils.Logger;
import com.gamesdk.baselibs.utils.ResourceMan;
import com.gamesdk.baselibs.utils.SDKUtil;
import com.gamesdk.baselibs.utils.SoftKeyBordUtils;
import com.gamesdk.baselibs.utils.StringVerifyUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;

/**
 * 快速注册界面
 */
public class RapidRegistrationFragment extends BaseFragment {
    /**
     * Prefix that isAutoSetAccount uses to recognise a server-generated account, both when the
     * field is cleared and after registration.
     */
    private static final String PROFIX_AUTO_ACCOUNT = "tgzh";//自动账号的前缀
    /**
     * Prepended to six random digits to form the generated password, such as "tg123456".
     */
    private static final String PROFIX_AUTO_PWD = "tg";//自动密码的前缀

    private SQToolbar toolbar;                          // 导航栏
    private SQEditText accountEditText;
    private SQPasswordEditText passwordEditText;
    private SQCheckBox checkBox;
    private View registerButton;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar = view.findViewById(ResourceMan.getResourceId(requireContext(), "toolbar"));
        accountEditText = view.findViewById(ResourceMan.getResourceId(requireContext(), "account_edit"));
        passwordEditText = view.findViewById(ResourceMan.getResourceId(requireContext(), "password_edit"));
        checkBox = view.findViewById(ResourceMan.getResourceId(requireContext(), "agree_agreement"));
        registerButton = view.findViewById(ResourceMan.getResourceId(requireContext(), "register"));

        // The listener clears itself on the first tap so goBack runs only once.
        toolbar.setNavigationEnabled(true);
        toolbar.setNavigationListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                toolbar.setNavigationListener(null);
                SDKFragmentManager.getInstance().goBack(requireActivity());
            }
        });
        toolbar.showLogo(AccountManager.getInstance().isShowLogo());

        passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    prepareRegister();
                    return true;
                }
                return false;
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
        // Each toggle of the agreement box reports a checked or unchecked event.
        checkBox.setOnCheckedStateListener(new SQCheckBox.OnCheckedStateListener() {
            @Override
            public void onChecked(boolean checked) {
                if (checked) {
                    SQEventManager.postEvent(SQEventManager.EVENT_LOGIN_CEHCKED_AGREEMENT);
                } else {
                    SQEventManager.postEvent(SQEventManager.EVENT_LOGIN_UNCEHCKED_AGREEMENT);
                }
            }
        });

        checkBox.setText(agreeText, userAgreementLabel, privateAgreementLabel);

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                SQEventManager.postEvent(SQEventManager.EVENT_LOGIN_CLICK_QUICKLOGIN);
                prepareRegister();
            }
        });

        // Clearing a generated account also clears its paired generated password. Clearing an
        // account the user typed leaves the password alone.
        accountEditText.setOnEditTextCleanListener(new SQEditText.OnEditTextCleanListener() {
            @Override
            public void onEditTextCleaned(String originalText) {
                if (isAutoSetAccount(originalText)) {//清掉旧的值
                    passwordEditText.setText("");
                }
            }
        });
        accountEditText.requestEditFocus();

        SQEventManager.postEvent(SQEventManager.EVENT_LOGIN_SHOW_QUICKLOGIN_DIALOG);

        // Runs after the listeners are set up, so a quick Done tap before the reply goes through
        // the normal validation.
        requestAutoSetAccount();
    }

    private boolean isAutoSetAccount(String account) {
        // Prefix match only, so a hand-typed account that starts with "tgzh" is treated as
        // generated too.
        return !TextUtils.isEmpty(account) && account.startsWith(PROFIX_AUTO_ACCOUNT);
    }

    private void requestAutoSetAccount() {
        // Skips the network request when the field already has text.
        if (!TextUtils.isEmpty(accountEditText.getEditText())) {//已经有内容
            return;
        }

        LoginManager.getInstance().getAutoSetAccount(requireActivity(), new SDKCallback() {
            @Override
            public void onFinished(String info) {
                Logger.i("requestAutoSetAccount callback info:" + info);
                try {
                    JSONObject jsonObject = new JSONObject(info);
                    // getString throws JSONException when "account" is missing, and the catch
                    // below then skips the prefill.
                    final String account = jsonObject.getString("account");
                    Activity activity = getActivity();
                    // The UI update is posted only while the fragment is still attached to an
                    // activity.
                    if (!TextUtils.isEmpty(account) && activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Checked again on the UI thread, because the user may have typed
                                // an account while the request was pending.
                                if (!TextUtils.isEmpty(accountEditText.getEditText())) {//已经有内容
                                    return;
                                }
                                accountEditText.setText(account);
                                accountEditText.setSelection(account.length());
                                // 六位随机数字
                                int pwd = 100000 + new SecureRandom().nextInt(900000);
                                // nextInt(900000) returns 0 to 899999, so pwd is 100000 to 999999,
                                // always six digits. A draw of 23456 gives "tg123456", 8
                                // characters, which passes the minimum of 6.
                                passwordEditText.setText(PROFIX_AUTO_PWD + pwd);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {

            }
        });
    }


    private void prepareRegister() {
        // Checks run in a fixed order: empty account, empty password, account length, password
        // length, then the agreement. Only the first failure is shown.
        String account = accountEditText.getEditText();
        if (StringVerifyUtil.isEmpty(account)) {
            SDKUtil.showToastById(requireActivity(), ResourceMan.getStringId(requireContext(), SDKAppManager.getInstance().getResName("SDK_ACCOUNT_EMPTY")));
            return;
        }
        String password = passwordEditText.getEditText();
        if (StringVerifyUtil.isEmpty(password)) {
            SDKUtil.showToastById(requireActivity(), ResourceMan.getStringId(requireContext(), SDKAppManager.getInstance().getResName("SDK_PWD_EMPTY")));
            return;
        }
        // Lengths are measured after trim, so surrounding spaces do not count. For example, " abc
        // " trims to "abc", length 3, and is rejected.
        if (account.trim().length() < 4) {
            SDKUtil.showToastById(requireActivity(), ResourceMan.getStringId(requireContext(), SDKAppManager.getInstance().getResName("SDK_ACCOUNT_PWD_FORMAT_INCORRECT")));
            return;
        }
        if (password.trim().length() < 6) {
            SDKUtil.showToastById(requireActivity(), ResourceMan.getStringId(requireContext(), SDKAppManager.getInstance().getResName("SDK_ACCOUNT_PWD_FORMAT_INCORRECT")));
            return;
        }

        // Consent is checked after the format checks. The keyboard is hidden before the toast, and
        // a failure event is posted.
        if (!checkBox.isChecked()) {
            SoftKeyBordUtils.hideSoftInput(requireActivity());
            SDKUtil.showToastByName(requireActivity(), "sq_h5_sdk_agree_agreement_tips");
            SQEventManager.postEvent(SQEventManager.EVENT_LOGIN_FALIED_UNAGREE_AGREEMENT);//上报弹出框错误提示
            return;
        }

        requestRegister(account, password);
    }


    private void requestRegister(final String account, final String password) {
        LoginManager.getInstance().register(requireActivity(), account, "", "", "", password, new SDKCallback() {
            @Override
            public void onFinished(String info) {
                // The login activity is finished first. The credentials dialog that follows is
                // shown on SDKAppManager's context rather than on this finishing activity.
                requireActivity().finish();
                // Only a generated account gets the save-account event and the credentials dialog.
                // A hand-typed account just closes the screen.
                if (isAutoSetAccount(account)) {
                    SQEventManager.postEvent(SQEventManager.EVENT_LOGIN_SAVE_ACCOUNT);
                    // The SDK context must be an Activity because of the cast. A null context
                    // skips the dialog silently.
                    if (SDKAppManager.getInstance().getContext() != null) {
                        ((Activity) SDKAppManager.getInstance().getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AccountImageDialog accountImageDialog = new AccountImageDialog(SDKAppManager.getInstance().getContext());
                                accountImageDialog.showDialog();
                                accountImageDialog.setAccountInfo(account, password);
                                accountImageDialog.setTipsState(1);
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure() {

            }
        });
    }
}
