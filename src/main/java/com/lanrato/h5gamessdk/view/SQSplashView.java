/*
 * Shows a full-screen, non-cancelable dialog with a healthy-gaming notice and optional message
 * lines, then dismisses it after a delay. The views are built in the constructor, so setTips and
 * setMsgs can be called before show. show displays the dialog and posts the dismiss on the root
 * view's queue, using the splashTime held at that moment.
 */
package com.lanrato.h5gamessdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lanrato.h5gamessdk.manager.SDKAppManager;
import com.gamesdk.baselibs.utils.ResourceMan;

import java.util.ArrayList;

/**
 * 健康游戏闪屏页
 *
 */
public class SQSplashView extends Dialog {

	/**
	 * Delay in milliseconds used by postDelayed; 3000 gives three seconds.
	 */
	public static final long SPLASH_SHOW_TIME_DEFAULT = 3000;

	private View view;
	private long splashTime = SPLASH_SHOW_TIME_DEFAULT;
	private TextView tv_notices;
	private TextView tv_msgs;
	private String msgs = null;
	/**
	 * Default notice text; setTips replaces it only with a non-empty string.
	 */
	private String tips = "健康游戏公告\n\n抵制不良游戏，拒绝盗版游戏。\n注意自我保护，谨防受骗上当。\n适度游戏益脑，沉迷游戏伤身。\n合理安排时间，享受健康生活。";
	private Context mContext;
	public SQSplashView(Context context) {
		this(context, SPLASH_SHOW_TIME_DEFAULT);
	}

	public SQSplashView(Context context, long splashTime) {
		super(context, ResourceMan.getStyleId(context, SDKAppManager.getInstance().getResName("SDK_FULLSCREEN_DIALOG_STYLE")));
		mContext = context;
		this.splashTime = splashTime;
		initView();
	}

	private void initView() {
		view = LayoutInflater.from(mContext).inflate(ResourceMan.getLayoutId(mContext,SDKAppManager.getInstance().getResName("SDK_SPLASH_LAYOUT")),
				null);
		tv_notices = (TextView) view.findViewById(ResourceMan.getResourceId(mContext,SDKAppManager.getInstance().getResName("SDK_SPLASH_NOTICES")));
		tv_msgs = (TextView) view.findViewById(ResourceMan.getResourceId(mContext,SDKAppManager.getInstance().getResName("SDK_SPLASH_MSGS")));
		tv_notices.setText(tips);

		setContentView(view);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}

	/**
	 * 设置闪屏时间
	 * @param splashTime
	 */
	public void setSplashTime(long splashTime) {
		// Takes effect only for a later show call, since show reads the value when it posts the
		// dismiss.
		this.splashTime = splashTime;
	}

	/**
	 * 设置TIPS提示文本
	 * @param tips
	 */
	public void setTips(String tips) {
		// Null or empty text keeps the notice already shown.
		if (TextUtils.isEmpty(tips)) {
			return;
		}
		tv_notices.setText(tips);
	}

	/**
	 * 设置 Msg 消息文本，每项一行
	 * @param msgs
	 */
	public void setMsgs(ArrayList msgs) {
		if (msgs == null) {
			return;
		}
		// Each item is followed by a newline, so ["a", "b"] becomes "a\nb\n", with a trailing
		// newline. Items are appended through their string form.
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < msgs.size(); i++) {
			buffer.append(msgs.get(i));
			buffer.append("\n");
		}
		this.msgs = buffer.toString();
		tv_msgs.setText(this.msgs);
	}

	@Override
	public void show() {
		if (view == null) {
			return ;
		}
		super.show();
		// The delay starts after the dialog is shown and runs on the view's message queue.
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				// A destroyed activity has taken its windows down already; dismissing then throws.
				if (mContext instanceof Activity && ((Activity) mContext).isDestroyed()) {
					return;
				}
				dismiss();
			}
		}, splashTime);
	}

}
