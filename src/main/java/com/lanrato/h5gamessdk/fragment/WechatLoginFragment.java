/*
 * A login screen that starts Wechat authorization only once the agreement checkbox is ticked. It
 * passes the returned response to LoginManager and finishes the host activity when login
 * completes. The host activity must implement OnWechatLoginListener, because onAttach casts the
 * context to it; the other-login-way button reports through that listener after unticking the
 * checkbox. Views are looked up by resource name in onViewCreated, and tapping an agreement label
 * inside the checkbox text opens the matching agreement page.
 */
package com.lanrato.h5gamessdk.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.lanrato.h5gamessdk.manager.AccountManager;
import com.lanrato.h5gamessdk.manager.AgreementManager;
import com.lanrato.h5gamessdk.manager.LoginManager;
import com.lanrato.h5gamessdk.manager.SDKCallback;
import com.lanrato.h5gamessdk.manager.SQEventManager;
import com.lanrato.h5gamessdk.view.SQCheckBox;
import com.lanrato.h5gamessdk.view.SQToolbar;
import com.gamesdk.baselibs.utils.ResourceMan;
import com.gamesdk.baselibs.utils.SDKUtil;
import com.galrotor.compoment.third.wechat.AuthRequest;
import com.galrotor.compoment.third.wechat.OnAuthListener;
import com.galrotor.compoment.third.wechat.Wechat;

public class WechatLoginFragment extends BaseFragment {
    private OnWechatLoginListener wechatLoginListener;
    private SQToolbar toolbar;
    private View wechatLoginButton;
    private SQCheckBox checkBox;
    private View otherLoginWayButton;

    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException at attach time if the host does not implement
        // OnWechatLoginListener.
        wechatLoginListener = (OnWechatLoginListener) context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Ids are resolved by name at run time, so the inflated layout must contain views named
        // toolbar, wechat_login, agree_agreement and other_login_way.
        toolbar = (SQToolbar) view.findViewById(ResourceMan.getResourceId(getContext(),"toolbar"));
        wechatLoginButton = view.findViewById(ResourceMan.getResourceId(getContext(),"wechat_login"));
        checkBox = (SQCheckBox) view.findViewById(ResourceMan.getResourceId(getContext(),"agree_agreement"));
        otherLoginWayButton = view.findViewById(ResourceMan.getResourceId(getContext(),"other_login_way"));

        // Navigation is switched off on the toolbar, and logo visibility follows the
        // AccountManager setting.
        toolbar.setNavigationEnabled(false);
        if (!AccountManager.getInstance().isShowLogo()) {
            toolbar.showLogo(false);
        } else {
            toolbar.showLogo(true);
        }

        wechatLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prepareWechatLogin();
            }
        });

        // The label strings are final so the listener below can compare the clicked text against
        // them.
        final String agreeText = getString(ResourceMan.getStringId(getContext(), "sq_h5_sdk_agree_agreement_text"));
        final String userAgreementLabel = getString(ResourceMan.getStringId(getContext(), "sq_h5_sdk_user_agreement_label"));
        final String privateAgreementLabel = getString(ResourceMan.getStringId(getContext(), "sq_h5_sdk_private_agreement_label"));

        checkBox.setOnTextClickListener(new SQCheckBox.OnTextClickListener() {
            @Override
            public void onTextClick(String clickText) {
                // The clicked text is matched against the label strings themselves; clicks on any
                // other part of the sentence do nothing.
                if (TextUtils.equals(clickText, userAgreementLabel)) {
                    AgreementManager.getInstance().showUserAgreementView(getContext());
                } else if (TextUtils.equals(clickText, privateAgreementLabel)) {
                    AgreementManager.getInstance().showPrivateAgreementView(getContext());
                }
            }
        });

        checkBox.setText(agreeText, userAgreementLabel, privateAgreementLabel);

        otherLoginWayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unticking first means that coming back to this screen requires agreeing again.
                clearAgreementCheckedState();
                wechatLoginListener.onOtherLoginWayClick();
            }
        });
    }

    private void clearAgreementCheckedState() {
        if (checkBox != null) {
            checkBox.setChecked(false);
        }
    }

    private void prepareWechatLogin() {
        // If the box is unticked, a tip is shown, a failure event is posted and Wechat is never
        // contacted.
        if (!checkBox.isChecked()) {
            SDKUtil.showToastByName(requireActivity(), "sq_h5_sdk_agree_agreement_tips");
            SQEventManager.postEvent(SQEventManager.EVENT_LOGIN_FALIED_UNAGREE_AGREEMENT);
            return;
        }

        Wechat.auth(requireContext(), new AuthRequest(), new OnAuthListener() {
            @Override
            public void onSuccess(String response) {
                // The callback can arrive after the fragment is detached; getActivity is then null
                // and the response is dropped.
                if (getActivity() == null) {
                    return;
                }
                LoginManager.getInstance().wechatLogin(getActivity(), response, new SDKCallback() {
                    @Override
                    public void onFinished(String accountInfo) {
                        if (getActivity() != null) {
                            // Finishing the host activity ends the login flow once LoginManager
                            // reports success.
                            getActivity().finish();
                        }
                    }

                    @Override
                    public void onFailure() {

                    }
                });
            }

            @Override
            public void onFailure() {

            }
        });
    }

    /**
     * Implemented by the host activity and picked up in onAttach.
     */
    public interface OnWechatLoginListener {
        void onOtherLoginWayClick();
    }
}
