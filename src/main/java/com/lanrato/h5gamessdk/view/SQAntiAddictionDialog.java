/*
 * A non-cancelable anti-addiction notice dialog whose text, button label and countdown depend on
 * one of four state codes. Views are inflated in onCreate. Callers then call setState, which fills
 * the views through updateState and, in the two forcing states, starts a 10-second countdown.
 * Pressing the button or letting the countdown finish dismisses the dialog through pop, and the
 * forcing states also log the user out through the SDK.
 */
package com.lanrato.h5gamessdk.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanrato.h5gamessdk.BaseGameSDKCallback;
import com.lanrato.h5gamessdk.SQGamesSDKImpl;
import com.lanrato.h5gamessdk.callback.CallbackManager;
import com.lanrato.h5gamessdk.manager.AccountManager;
import com.lanrato.h5gamessdk.manager.SDKAppManager;
import com.gamesdk.baselibs.utils.CountDownTimer;
import com.gamesdk.baselibs.utils.DateTimeUtil;
import com.gamesdk.baselibs.utils.ResourceMan;

/**
 * 防沉迷提示弹窗
 */
public class SQAntiAddictionDialog extends BaseDialog implements View.OnClickListener {
    //防沉迷提示
    public static final int CODE_ANTIADDICTION_STATE_TIPS = 201;
    //防沉迷强制限制
    public static final int CODE_ANTIADDICTION_STATE_FORCE_LIMIT = 202;
    //每个帐号一次登陆关闭弹窗
    public static final int CODE_ANTIADDICTION_STATE_LOGIN_ONCE = 203;
    //游客状态下强制登出（防沉迷）
    public static final int CODE_ANTIADDICTION_STATE_GUEST_TIME_LIMIT_LOGOUT = 204;

    private static final long COUNTDOWN_INTERVAL = 1000;
    /**
     * The countdown runs for 10 000 ms, with a 1 000 ms interval passed to the timer.
     */
    private static final long MILLIS_IN_FUTURE = 10 * 1000;

    private View rootView;

    private SQToolbar toolbar;

    private TextView contentText; //防沉迷内容
    private TextView descText; //防沉迷说明
    private TextView countDownTipsView;
    private Button okView; //确认

    private String mTitle;
    private String mContent;
    /**
     * Defaults to empty, so the description stays hidden unless setDesc gave it text.
     */
    private String mDesc = "";
    /**
     * Set only by setCountDownTipsView, and it gates both the timer start and the text update on
     * each tick.
     */
    private boolean countDown;
    private Context context;

    // 弹窗弹出样式, 默认防沉迷提示
    private int mState = CODE_ANTIADDICTION_STATE_TIPS;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        setContentView(rootView);
        // Neither a touch outside nor the back key closes it; only the button or the countdown
        // ends it, through pop.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    public SQAntiAddictionDialog(Context context) {
        // Both constructors use the style named by SDK_DIALOG_STYLE from SDKAppManager.
        super(context, ResourceMan.getStyleId(context, SDKAppManager.getInstance().getResName("SDK_DIALOG_STYLE")));
        this.context = context;
    }

    public SQAntiAddictionDialog(Context context, int themeResId) {
        super(context, ResourceMan.getStyleId(context, SDKAppManager.getInstance().getResName("SDK_DIALOG_STYLE")));
        this.context = context;
    }

    public View getRootView() {
        return rootView;
    }

    public void setTitle(String title) {
        this.mTitle = title;
        // Before onCreate the views are null, so these setters only store the value, and
        // updateState applies the stored fields again later.
        if (toolbar != null) {
            // An empty title hides the toolbar but keeps its space; the logo follows
            // AccountManager's isShowLogo flag.
            toolbar.setVisibility(TextUtils.isEmpty(title) ? View.INVISIBLE : View.VISIBLE);
            toolbar.setTitle(title);
            toolbar.showLogo(AccountManager.getInstance().isShowLogo());
        }
    }

    public void setContent(String content) {
        this.mContent = content;
        if (contentText != null) {
            // Content is parsed as HTML, and empty content removes the view from the layout.
            contentText.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
            contentText.setText(Html.fromHtml(content));
        }
    }

    public void setDesc(String desc) {
        this.mDesc = desc;
        if (descText != null) {
            this.mDesc = desc;
            descText.setVisibility(TextUtils.isEmpty(desc) ? View.INVISIBLE : View.VISIBLE);
            descText.setText(desc);
        }
    }

    public void setOkView(final String okText) {
        if (okView != null) {
            okView.setText(okText);
            okView.setVisibility(View.VISIBLE);
        }
    }

    public void setCountDownTipsView(boolean countDown) {
        this.countDown = countDown;
        if (countDown) {
            // Uses countDownTipsView without a null check, so this method and setState need the
            // views from onCreate.
            countDownTipsView.setVisibility(View.VISIBLE);
        } else {
            countDownTipsView.setVisibility(View.INVISIBLE);
        }
    }

    private void updateState(int state) {
        switch (state) {
            // TIPS clears the title and content, so only the stored description and the button
            // remain. Example: setDesc("x") followed by setState(201) hides the toolbar and
            // content and shows "x".
            case CODE_ANTIADDICTION_STATE_TIPS:
                setTitle("");
                setContent("");
                setDesc(mDesc);
                setOkView("我知道了");
                setCountDownTipsView(false);
                break;
            case CODE_ANTIADDICTION_STATE_FORCE_LIMIT:
                setTitle(mTitle);
                setContent(mContent);
                setDesc(mDesc);
                setOkView("切换帐号");
                setCountDownTipsView(true);
                break;
            case CODE_ANTIADDICTION_STATE_LOGIN_ONCE:
                setTitle(mTitle);
                setContent(mContent);
                setDesc(mDesc);
                setOkView("我知道了");
                setCountDownTipsView(false);
                break;
            case CODE_ANTIADDICTION_STATE_GUEST_TIME_LIMIT_LOGOUT:
                // Falls back to built-in title and content text when none was supplied.
                setTitle(TextUtils.isEmpty(mTitle) ? "温馨提示" : mTitle);
                setContent(TextUtils.isEmpty(mContent) ? "根据相关政策规定，请您先完成实名认证后才能正常游戏或充值！" : mContent);
                setDesc(mDesc);
                setOkView("切换帐号");
                setCountDownTipsView(true);
                break;
        }
    }

    private void initView() {
        rootView = LayoutInflater.from(getContext()).inflate(ResourceMan.getLayoutId(getContext(), SDKAppManager.getInstance().getResName("SDK_DIALOG_ANTI_ADDICTION")), null, false);
        toolbar = findView("toolbar");
        contentText = findView("text_addiction_content");
        descText = findView("text_addiction_desc");
        okView = findView("btn_ok");
        countDownTipsView = findView("count_down_tips");
        okView.setOnClickListener(this);
        setCanceledOnTouchOutside(false);
        setCancelable(false);

    }

    @SuppressWarnings("unchecked")
    private <T extends View> T findView(String res) {
        return (T) rootView.findViewById(ResourceMan.getResourceId(rootView.getContext(), res));
    }

    @Override
    public void onClick(View v) {
        if (v == okView) {
            // Only the two forcing states log out, and the others just close; here logout runs
            // before pop.
            if (mState == CODE_ANTIADDICTION_STATE_FORCE_LIMIT || mState == CODE_ANTIADDICTION_STATE_GUEST_TIME_LIMIT_LOGOUT) {
                logout();
            }
            pop();
        }
    }

    private void pop() {
        // The listener is told before dismiss; the timer is cancelled and cleared so that a later
        // start builds a new one.
        if (dismissListn != null) {
            dismissListn.onDismiss();
        }
        dismiss();
        if (mMyCountDownTimer != null) {
            mMyCountDownTimer.cancel();
            mMyCountDownTimer = null;
        }
    }

    private void logout() {
        // 触发Activity注销
        BaseGameSDKCallback sdkCallback = CallbackManager.getInstance().getCallback(6);
        // Key 6 selects the callback passed to sdkLogout, and the SDKAppManager context must be an
        // Activity for the cast to succeed.
        new SQGamesSDKImpl().sdkLogout((Activity) SDKAppManager.getInstance().getContext(), sdkCallback);
    }

    private DialogDismissCallback dismissListn;

    public void setDismissListn(DialogDismissCallback dismissListn) {
        this.dismissListn = dismissListn;
    }

    public interface DialogDismissCallback {
        void onDismiss();
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        // Stores the state first so onClick sees it, then refreshes the views and starts the
        // countdown if the state turned it on.
        this.mState = state;
        updateState(state);
        startCountDownTime();
    }

    private CountDownTimer mMyCountDownTimer;

    //开始倒计时
    public synchronized void startCountDownTime() {
        // Returns at once for the states that set countDown to false (201 and 203).
        if (!countDown) {
            return;
        }
        // An existing timer is reused and started again rather than created anew.
        if (mMyCountDownTimer == null) {
            mMyCountDownTimer = new CountDownTimer(MILLIS_IN_FUTURE, COUNTDOWN_INTERVAL) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Each tick writes the prefix string followed by the remaining time, formatted
                    // from millisUntilFinished through DateTimeUtil.getSecond and colored from
                    // position to the end. Example: a prefix of length 6 gives a span from
                    // character 6 to the end.
                    if (countDownTipsView != null && countDown) {
                        SpannableStringBuilder builder = new SpannableStringBuilder();
                        builder.append(getContext().getString(ResourceMan.getStringId(getContext(), "sq_h5_sdk_anti_addiction_exit_game_tips_prefix")));
                        int position = builder.length();
                        builder.append(getString(ResourceMan.getStringId(getContext(), "sq_h5_sdk_anti_addiction_exit_game_tips_countdown_format"), DateTimeUtil.getSecond(millisUntilFinished)));
                        builder.setSpan(new ForegroundColorSpan(getColor(ResourceMan.getColorId(getContext(), "sq_h5_sdk_anti_addiction_exit_game_tips_countdown_text_color"))), position, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        countDownTipsView.setText(builder);
                    }
                }

                @Override
                public void onFinish() {
                    // On timeout the dialog closes first and logout follows, the reverse of the
                    // button's order.
                    pop();
                    logout();
                }
            };
        }
        mMyCountDownTimer.start();
    }
}
