/*
 * Asks the player for an activation key. Confirm sends the typed key, together with the uid given
 * to the constructor, to LoginManager.checkCdkey. On success the activation listener fires and the
 * dialog closes; on failure the returned message appears in the tips view and the dialog stays
 * open. Switch account logs out through SQGamesSDKImpl and closes the dialog. Back and outside
 * taps are disabled, so success or switching account are the only ways to close it.
 */
package com.lanrato.h5gamessdk.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrato.h5gamessdk.BaseGameSDKCallback;
import com.lanrato.h5gamessdk.SQGamesSDKImpl;
import com.lanrato.h5gamessdk.callback.CallbackManager;
import com.lanrato.h5gamessdk.manager.AccountManager;
import com.lanrato.h5gamessdk.manager.LoginManager;
import com.lanrato.h5gamessdk.manager.SDKAppManager;
import com.lanrato.h5gamessdk.model.UserInformation;
import com.gamesdk.baselibs.utils.AllCapTransformationMethod;
import com.gamesdk.baselibs.utils.ResourceMan;

public class CdkeyDialog extends BaseDialog implements View.OnClickListener{
    private LogoView logoImg;
    private EditText cdkeyContentView;
    private View clearCdkeyContentButton;
    private TextView tipsView;
    private View confirmButton;
    private View changeAccountButton;
    private OnCdkeyActivateListener onCdkeyActivateListener;

    private String uid;	//游戏用户id


    public CdkeyDialog(Context context, String uid) {
        super(context, ResourceMan.getStyleId(context, SDKAppManager.getInstance().getResName("SDK_DIALOG_STYLE")));
        this.uid = uid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are looked up by resource name after setContentView, so findView only works from
        // this point on.
        setContentView(ResourceMan.getLayoutId(getContext(), SDKAppManager.getInstance().getResName("SDK_DIALOG_CDKEY")));
        logoImg = (LogoView)findView("iv_sdk_logo");
        cdkeyContentView = (EditText)findView("cdkey_content");
        clearCdkeyContentButton =findView("iv_clean");
        tipsView = (TextView) findView("tips");
        confirmButton = findView("confirm");
        changeAccountButton = findView("change_account");

        clearCdkeyContentButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        changeAccountButton.setOnClickListener(this);

        // A transformation method only changes how the key is displayed; getText in checkCdkey
        // still returns the characters as typed.
        cdkeyContentView.setTransformationMethod(AllCapTransformationMethod.newInstance());
        logoImg.setVisibility(AccountManager.getInstance().isShowLogo() ? View.VISIBLE : View.GONE);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    private View findView(String res) {
        return findViewById(ResourceMan.getResourceId(getContext(), res));
    }

    @Override
    public void onClick(View v) {
        if(v == clearCdkeyContentButton){
            cdkeyContentView.setText("");
        } else if (v == confirmButton) {
            checkCdkey();
        } else if(v == changeAccountButton) {
            //切换帐号
            UserInformation.getInstance().setLogin(true);
            // Sets the login flag, then logs out with the callback stored under id 6 in
            // CallbackManager; the SDKAppManager context must be an Activity for the cast to
            // succeed.
            CallbackManager callbackManager = CallbackManager.getInstance();
            BaseGameSDKCallback callback = callbackManager.getCallback(6);
            new SQGamesSDKImpl().sdkLogout((Activity)SDKAppManager.getInstance().getContext(),callback);

            dismiss();
        }
    }

    //验证cdkey是否可用
    private void checkCdkey() {
        // The key is sent as typed, even when it is empty; no local check is made here.
        String cdkey = cdkeyContentView.getText().toString();
        LoginManager.getInstance().checkCdkey(uid,cdkey, new BaseGameSDKCallback() {
            @Override
            public void onSuccess(int code, Bundle bundle) {
                // setOnCdkeyActivateListener must be called before the user confirms, since the
                // listener is used here without a null check.
                onCdkeyActivateListener.onActivated();
                dismiss();
            }

            @Override
            public void onFailure(int code, String msg) {
                // The dialog stays open so the player can edit the key and try again.
                tipsView.setText(msg);
            }
        });


    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public CdkeyDialog setOnCdkeyActivateListener(OnCdkeyActivateListener onCdkeyActivateListener) {
        this.onCdkeyActivateListener = onCdkeyActivateListener;
        return CdkeyDialog.this;
    }

    public interface OnCdkeyActivateListener {
        void onActivated();
    }
}
