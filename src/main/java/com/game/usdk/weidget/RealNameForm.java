/*
 * Builds a vertical layout in code with a title, a name field, an id-card field and a submit
 * button. On submit it checks both fields, then posts them with the current user's uid and token
 * and the app id to the real-name URL. A reply with code 1 calls the subclass's onVerified. Other
 * replies and network failures only show a toast and leave the dialog open, so the player can
 * retry. Subclasses add their own views to root after this constructor has run.
 */
package com.game.usdk.weidget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.game.usdk.GameUSDK;
import com.game.usdk.UrlConfig;
import com.game.usdk.xutils.http.net.SDKNetworkApi;
import com.game.usdk.xutils.http.net.SDKNetworkCallback;
import com.game.usdk.xutils.tools.utils.CommonUtils;

import java.util.HashMap;

/**
 * The real-name form shared by the two real-name dialogs: name and id-card fields whose submit
 * sends them to the real-name server; onVerified runs when it accepts them.
 */
abstract class RealNameForm extends Dialog {
    /**
     * Protected so subclasses can append their own buttons below the submit button.
     */
    protected final LinearLayout root;
    protected final EditText nameEdit;
    protected final EditText idEdit;
    protected final Button submit;
    /**
     * Sent as the request's type field; each subclass passes its own value.
     */
    private final String type;

    RealNameForm(Context context, String title, String type) {
        super(context);
        this.type = type;
        // Must come before setContentView, which this constructor calls last.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(40, 32, 40, 24);
        root.setBackgroundColor(0xFFFFFFFF);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(18);
        titleView.setTextColor(0xFF212121);
        nameEdit = new EditText(context);
        nameEdit.setHint("真实姓名");
        idEdit = new EditText(context);
        idEdit.setHint("身份证号");
        submit = new Button(context);
        submit.setText("提交认证");
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verify();
            }
        });
        root.addView(titleView);
        root.addView(nameEdit);
        root.addView(idEdit);
        root.addView(submit);
        setContentView(root);
    }

    private void verify() {
        String name = nameEdit.getText().toString().trim();
        String idCard = idEdit.getText().toString().trim();
        // The values are trimmed first, so input of only spaces counts as empty and no request is
        // sent.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(idCard)) {
            CommonUtils.showToast(getContext(), "请输入姓名和身份证号");
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        // Needs GameUSDK to hold a current game user; its uid and token tie the check to that
        // account.
        params.put("uid", GameUSDK.getInstance().getGameUser().getUid());
        params.put("token", GameUSDK.getInstance().getGameUser().getToken());
        params.put("game_id", GameUSDK.getInstance().getAppId());
        params.put("true_name", name);
        params.put("id_card", idCard);
        params.put("type", type);
        // The true flag asks SDKNetworkApi for a loading dialog while the request runs; it is only
        // shown when the context is a live Activity.
        new SDKNetworkApi(getContext(), true).postRequest(UrlConfig.URL_AUTH_REALNAME, params, new SDKNetworkCallback() {
            @Override
            public void onSuccess(int code, String msg, String data) {
                onVerified();
            }

            @Override
            public void onError(int code, String msg, String data) {
                CommonUtils.showToast(getContext(), msg);
            }

            @Override
            public void onNetError(String msg) {
                CommonUtils.showToast(getContext(), "网络异常，请重试");
            }
        });
    }

    protected abstract void onVerified();
}
