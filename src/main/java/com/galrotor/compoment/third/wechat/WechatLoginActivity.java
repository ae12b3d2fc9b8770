/*
 * Bridge activity for one login. It turns an AuthRequest into a SendAuth.Req with snsapi_userinfo
 * scope and the caller's state, sends it through WechatHelper, and registers itself as the SDK
 * event handler. WeChat's answer arrives by way of handleIntent, often in onNewIntent, as onResp,
 * which forwards it to WechatHelper.handleResp and finishes. If the screen resumes after a pause
 * without an answer, it reports a user cancel instead. finish suppresses transition animations.
 */
package com.galrotor.compoment.third.wechat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.WindowManager;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 微信登录页面
 */
public class WechatLoginActivity extends Activity implements IWXAPIEventHandler {

    public static final String EXTRA_REQUEST = "request";

    /**
     * Kept so onResume can build a response of the matching type.
     */
    private BaseReq targetReq;
    /**
     * Becomes true on any pause, such as when WeChat comes to the front after sendReq.
     */
    private boolean isPaused = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Parcelable targetRequest = intent.getParcelableExtra(EXTRA_REQUEST);
        // Only AuthRequest is supported; any other type, or a missing extra, ends the activity at
        // once without sending anything.
        if (targetRequest instanceof AuthRequest) {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = ((AuthRequest) targetRequest).state;
            this.targetReq = req;
        } else {
            Log.e(Wechat.TAG, "unknown wechat request:" + targetRequest);
            finish();
            return;
        }

        // Status bar colouring needs API 21 or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }

        Log.i(Wechat.TAG, "send req");
        WechatHelper.sendReq(this.targetReq);
        try {
            Log.i(Wechat.TAG, "handle intent");
            // Exceptions from handling the launch intent are printed and swallowed, so onCreate
            // still completes.
            WechatHelper.handleIntent(intent, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i(Wechat.TAG, "onNewIntent");
        setIntent(intent);
        // setIntent makes getIntent return this newest intent, which is then handed to the SDK so
        // it can call onResp or onReq.
        WechatHelper.handleIntent(intent, this);
    }

    @Override protected void onResume() {
        super.onResume();
        Log.i(Wechat.TAG, "onResume");
        // 从后台切换回来时，按用户取消处理
        if (isPaused) {
            BaseResp resp = null;
            if (targetReq instanceof SendAuth.Req) {
                resp = new SendAuth.Resp();
            }
            if (resp != null) {
                resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
                WechatHelper.handleResp(this, resp);
            }
            finish();
        }
    }

    @Override protected void onPause() {
        super.onPause();
        Log.i(Wechat.TAG, "onPause");
        isPaused = true;
    }

    @Override public void onReq(BaseReq req) {
        Log.i(Wechat.TAG, "onReq");
        WechatHelper.handleReq(this, req);
        // Incoming requests are ignored by WechatHelper, so the activity simply closes.
        finish();
    }

    @Override public void onResp(BaseResp resp) {
        Log.i(Wechat.TAG, "onResp");
        WechatHelper.handleResp(this, resp);
        finish();
    }

    @Override public void finish() {
        super.finish();
        // Passing zero for both animations makes the bridge screen close without a visible
        // transition.
        overridePendingTransition(0, 0);
    }
}
