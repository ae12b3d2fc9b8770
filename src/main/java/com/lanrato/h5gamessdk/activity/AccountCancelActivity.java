/*
 * Shows the screen that starts account cancellation: a back button, a cancel button for the SDK's
 * own account, and a Wechat cancel button that is hidden unless AccountManager reports Wechat
 * mode. The SDK-account path opens the cancellation web page at once. The Wechat path first runs a
 * Wechat authorization, sends the auth code to LoginManager for a server check, and stores the
 * returned data in AccountManager before opening the same page. Either path finishes this activity
 * after the web view is started.
 */
package com.lanrato.h5gamessdk.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.lanrato.h5gamessdk.manager.AccountManager;
import com.lanrato.h5gamessdk.manager.LoginManager;
import com.lanrato.h5gamessdk.manager.SDKCallback;
import com.lanrato.h5gamessdk.manager.UrlManager;
import com.gamesdk.baselibs.utils.ResourceMan;
import com.galrotor.compoment.third.wechat.AuthRequest;
import com.galrotor.compoment.third.wechat.OnAuthListener;
import com.galrotor.compoment.third.wechat.Wechat;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 账户注销
 */
public class AccountCancelActivity extends Activity implements View.OnClickListener {
    /**
     * Values sent as the accountType query parameter of the cancellation page.
     */
    private static final int ACCOUNT_TYPE_SQ = 0;
    private static final int ACCOUNT_TYPE_APPLE = 1;
    private static final int ACCOUNT_TYPE_WECHAT = 2;
    private static final int ACCOUNT_TYPE_QQ = 3;

    /**
     * With SOURCE retention the marker exists only in source and is gone at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target(ElementType.PARAMETER)
    private @interface AccountType {
    }

    private View backButton;
    private View cancelWechatAccountButton;
    private View cancelSqAccountButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceMan.getLayoutId(AccountCancelActivity.this, "sq_h5_sdk_account_cancel"));
        backButton = findViewById(ResourceMan.getResourceId(AccountCancelActivity.this, "back"));
        cancelWechatAccountButton = findViewById(ResourceMan.getResourceId(AccountCancelActivity.this, "cancel_wechat_account"));
        cancelSqAccountButton = findViewById(ResourceMan.getResourceId(AccountCancelActivity.this, "cancel_sq_account"));
        backButton.setOnClickListener(this);
        // 仅在微信模式下提供微信账号注销入口
        if (AccountManager.getInstance().isFxWechatModel()) {
            cancelWechatAccountButton.setOnClickListener(this);
        } else {
            // GONE also takes the button out of the layout, so it gets no listener.
            cancelWechatAccountButton.setVisibility(View.GONE);
        }
        cancelSqAccountButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Buttons are told apart by reference, so the fields must be set in onCreate before any
        // click arrives.
        if (v == backButton) {
            finish();
        } else if (v == cancelWechatAccountButton) {
            gotoCancelWechatAccount();
        } else if (v == cancelSqAccountButton) {
            gotoCancelSqAccount();
        }
    }


    //==============================微信注销核查授权==================
    private void gotoCancelWechatAccount() {
        // On success the auth code goes to the server check; the activity stays open while that
        // runs.
        Wechat.auth(AccountCancelActivity.this, new AuthRequest(), new OnAuthListener() {

            @Override
            public void onSuccess(String authCode) {
                checkWechatAuth(authCode);
            }

            @Override
            public void onFailure() {

            }
        });
    }

    private void checkWechatAuth(String authCode) {
        // The check data is stored in AccountManager before the page opens, and the activity
        // finishes only after a successful check.
        LoginManager.getInstance().wechatAccountCancelCheck(AccountCancelActivity.this, authCode, new SDKCallback() {
            @Override
            public void onFinished(String info) {
                AccountManager.getInstance().setWechatAccountCancelCheckData(info);
                gotoCancelAccount(ACCOUNT_TYPE_WECHAT);
                finish();
            }

            @Override
            public void onFailure() {

            }
        });
    }

    private void gotoCancelSqAccount() {
        gotoCancelAccount(ACCOUNT_TYPE_SQ);
        finish();
    }

    //=================================================================
    private void gotoCancelAccount(@AccountType int accountType) {
        // The URL is built in three steps: look up the named base URL, let UrlManager append its
        // common parameters, then add accountType through Uri.Builder, which encodes the value and
        // picks ? or & as needed. For example, a Wechat cancellation adds accountType=2.
        String url = UrlManager.getInstance().getUrlByName("URL_ACCOUNT_CANCEL");
        url = UrlManager.getInstance().appendParams2WebUrl(AccountCancelActivity.this, url, false);
        Uri uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon();
        builder.appendQueryParameter("accountType", accountType + "");
        url = builder.toString();
        UrlManager.getInstance().startWebView(AccountCancelActivity.this, url, "", null);

    }

    @Override
    public void finish() {
        // Zero for both animation ids turns off the exit transition, and the call has to come
        // right after super.finish().
        super.finish();
        //无动画
        overridePendingTransition(0, 0);
    }


}
