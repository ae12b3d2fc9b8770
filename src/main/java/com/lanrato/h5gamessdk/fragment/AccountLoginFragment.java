/*
 * Drives the account-and-password login screen. onViewCreated binds the layout's views by resource
 * name, then wires the toolbar back button, the agreement checkbox, login, the keyboard Done
 * action, forgot password and the optional guest button, and finally fills in the saved accounts.
 * Both the login button and Done go through prepareLogin. It drops fast repeat clicks and an empty
 * account, requires the agreement through checkAgreement, and then hands the trimmed account to
 * LoginManager. The accounts field holds the saved list that the dropdown adapter shows. The
 * account field's action icon opens and closes that dropdown, and login results are only logged
 * here.
 */
package com.lanrato.h5gamessdk.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.gamesdk.baselibs.utils.Logger;
import com.gamesdk.baselibs.utils.ResourceMan;
import com.gamesdk.baselibs.utils.SDKUtil;
import com.gamesdk.baselibs.utils.SoftKeyBordUtils;
import com.gamesdk.baselibs.utils.StringVerifyUtil;
import com.lanrato.h5gamessdk.manager.AccountManager;
import com.lanrato.h5gamessdk.manager.AgreementManager;
import com.lanrato.h5gamessdk.manager.LoginManager;
import com.lanrato.h5gamessdk.manager.SDKAppManager;
import com.lanrato.h5gamessdk.manager.SDKCallback;
import com.lanrato.h5gamessdk.manager.SQEventManager;
import com.lanrato.h5gamessdk.manager.UrlManager;
import com.lanrato.h5gamessdk.model.Account;
import com.lanrato.h5gamessdk.view.AccountListAdapter;
import com.lanrato.h5gamessdk.view.SQCheckBox;
import com.lanrato.h5gamessdk.view.SQEditText;
import com.lanrato.h5gamessdk.view.SQPasswordEditText;
import com.lanrato.h5gamessdk.view.SQToolbar;

import java.util.List;

/**
 * 账号密码登录界面: account + password login, the saved accounts list (pick or delete), forgotten
 * password page, and guest login when game.cfg enables it.
 */
public class AccountLoginFragment extends BaseFragment {

    private SQToolbar toolbar;
    private SQEditText accountEditText;
    private SQPasswordEditText passwordEditText;
    private SQCheckBox checkBox;
    private View loginButton;
    private View forgetPasswordButton;
    private View guestLoginButton;
    /**
     * May be absent from the layout; initAccountList then skips the whole dropdown setup.
     */
    private ListView accountListView;

    /**
     * Saved accounts as loaded from AccountManager, with index 0 taken as the most recent; may be
     * null.
     */
    private List<Account> accounts;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are looked up by resource name through ResourceMan. The forget-password, guest and
        // list views are null-checked further down, so a layout may leave them out.
        toolbar = view.findViewById(ResourceMan.getResourceId(requireContext(), "toolbar"));
        accountEditText = view.findViewById(ResourceMan.getResourceId(requireContext(), "account_edit"));
        passwordEditText = view.findViewById(ResourceMan.getResourceId(requireContext(), "password_edit"));
        checkBox = view.findViewById(ResourceMan.getResourceId(requireContext(), "agree_agreement"));
        loginButton = view.findViewById(ResourceMan.getResourceId(requireContext(), "login"));
        forgetPasswordButton = view.findViewById(ResourceMan.getResourceId(requireContext(), "forget_password"));
        guestLoginButton = view.findViewById(ResourceMan.getResourceId(requireContext(), "guest_login"));
        accountListView = view.findViewById(ResourceMan.getResourceId(requireContext(), "account_list"));

        toolbar.setNavigationEnabled(true);
        toolbar.setNavigationListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Clearing the listener first turns a second tap during the back navigation into a
                // no-op, so goBack runs once.
                toolbar.setNavigationListener(null);
                SDKFragmentManager.getInstance().goBack(requireActivity());
            }
        });
        toolbar.showLogo(AccountManager.getInstance().isShowLogo());

        // The two labels become tappable parts of agreeText in the checkbox. The text-click
        // listener compares the tapped text with each label to choose which agreement page to
        // open.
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
        checkBox.setOnCheckedStateListener(new SQCheckBox.OnCheckedStateListener() {
            @Override
            public void onChecked(boolean checked) {
                SQEventManager.postEvent(checked ? 1011 : 1012);
            }
        });
        checkBox.setText(agreeText, userAgreementLabel, privateAgreementLabel);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SQEventManager.postEvent(SQEventManager.EVENT_LOGIN_CLICK_LOGIN);
                prepareLogin();
            }
        });
        passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done key logs in, and returning false leaves other actions to the
                // default handling. Unlike the button, this path posts no login-click event.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    prepareLogin();
                    return true;
                }
                return false;
            }
        });
        accountEditText.addTextChangedListener(new android.text.TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(android.text.Editable s) {
                // Posts on every change of the field's text, not once per screen.
                SQEventManager.postEvent(SQEventManager.EVENT_LOGIN_INPUT_ACCOUT);
            }
        });

        if (forgetPasswordButton != null) {
            forgetPasswordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SQEventManager.postEvent(SQEventManager.EVENT_LOGIN_CLICK_FORGET_PASSWORD);
                    String url = UrlManager.getInstance().appendParams2WebUrl(requireContext(),
                            UrlManager.getInstance().getUrlByName("FORGET_PWD"), false);
                    UrlManager.getInstance().startWebView(requireActivity(), url, "", null);
                }
            });
        }

        if (guestLoginButton != null) {
            // Visible only when AccountManager reports guest mode; the listener is attached either
            // way.
            guestLoginButton.setVisibility(AccountManager.getInstance().isGuestModel() ? View.VISIBLE : View.GONE);
            guestLoginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Guest login is gated on the agreement like account login, but without
                    // prepareLogin's fast-click check or account validation.
                    if (!checkAgreement()) {
                        return;
                    }
                    LoginManager.getInstance().guestLogin(requireActivity(), new SDKCallback() {
                        @Override
                        public void onFinished(String info) {
                            Logger.i("guestLogin finished");
                        }

                        @Override
                        public void onFailure() {
                            Logger.w("guestLogin failed");
                        }
                    });
                }
            });
        }

        // Runs after every listener is wired; the show event is posted last.
        initAccountList();
        SQEventManager.postEvent(SQEventManager.EVENT_LOGIN_SHOW_ACCOUNT_DIALOG);
    }

    /**
     * The latest saved account is filled in; the action icon opens the list of saved accounts.
     */
    private void initAccountList() {
        accounts = AccountManager.getInstance().getAccountsList(requireContext());
        // Example: with saved accounts A then B, A's name and password are filled in and the
        // action icon is enabled. With none, the fields are left as they are and the icon is
        // disabled.
        if (accounts != null && accounts.size() > 0) {
            Account latest = accounts.get(0);
            accountEditText.setText(latest.getName());
            passwordEditText.setText(latest.getPwd());
        }
        accountEditText.setActionEnabled(accounts != null && accounts.size() > 0);
        if (accountListView == null) {
            return;
        }
        // The list starts hidden; showAccountList shows or hides it together with the icon's
        // selected state.
        accountListView.setVisibility(View.GONE);
        final AccountListAdapter adapter = new AccountListAdapter(requireContext(), accounts, new AccountListAdapter.Callback() {
            @Override
            public void delete(int position) {
                // The account is read through the ListView's adapter, removed from storage, and
                // then the adapter is told which row went away.
                Account account = (Account) accountListView.getAdapter().getItem(position);
                AccountManager.getInstance().removeAccount(requireContext(), account);
                ((AccountListAdapter) accountListView.getAdapter()).notifyItemRemovedChanged(position);
                // When the deleted account is the one shown in the field, both fields are cleared
                // so its password is not left filled in.
                if (account.getName().equals(accountEditText.getEditText())) {
                    accountEditText.setText("");
                    passwordEditText.setText("");
                }
                // After the last account is deleted, the dropdown closes and the icon is disabled,
                // so the empty list cannot be reopened.
                if (accountListView.getAdapter().getCount() == 0) {
                    showAccountList(false);
                    accountEditText.setActionEnabled(false);
                }
            }
        });
        accountListView.setAdapter(adapter);
        accountListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking an entry copies its name and password into the fields and closes the
                // list.
                Account account = (Account) adapter.getItem(position);
                accountEditText.setText(account.getName());
                passwordEditText.setText(account.getPwd());
                showAccountList(false);
            }
        });
        accountEditText.setActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon's selected state doubles as the open flag, so each click flips the list
                // between shown and hidden.
                showAccountList(!accountEditText.isActionSelected());
            }
        });
    }

    private void showAccountList(boolean show) {
        // Uses accountListView without a null check. It is only reached from listeners that are
        // set after the null check in initAccountList.
        accountEditText.setActionSelected(show);
        accountListView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * When the box is unticked, returns false after hiding the keyboard, showing a tip toast and
     * posting the failure event; callers stop on false.
     */
    private boolean checkAgreement() {
        if (!checkBox.isChecked()) {
            SoftKeyBordUtils.hideSoftInput(requireActivity());
            SDKUtil.showToastByName(requireActivity(), "sq_h5_sdk_agree_agreement_tips");
            SQEventManager.postEvent(SQEventManager.EVENT_LOGIN_FALIED_UNAGREE_AGREEMENT);
            return false;
        }
        return true;
    }

    private void prepareLogin() {
        // Drops a click that SDKUtil treats as too soon after the previous one, so a double tap
        // does not start two logins.
        if (SDKUtil.isFastClick()) {
            return;
        }
        String account = accountEditText.getEditText();
        // An empty account stops here with a toast, before the agreement is checked. The password
        // is not validated and may be empty.
        if (StringVerifyUtil.isEmpty(account)) {
            SDKUtil.showToastById(requireActivity(), ResourceMan.getStringId(requireContext(), SDKAppManager.getInstance().getResName("SDK_ACCOUNT_EMPTY")));
            return;
        }
        String password = passwordEditText.getEditText();
        if (!checkAgreement()) {
            return;
        }
        // Only the account is trimmed; the password is sent as typed. Both callbacks only log.
        LoginManager.getInstance().normalLogin(requireActivity(), account.trim(), password, "", new SDKCallback() {
            @Override
            public void onFinished(String info) {
                Logger.i("normalLogin finished");
            }

            @Override
            public void onFailure() {
                Logger.w("normalLogin failed");
            }
        });
    }
}
