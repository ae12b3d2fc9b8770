/*
 * Shows a payment web page in a WebView, loaded from the "url" extra. startAliPay and
 * startWeChatPay set that extra and differ only in the request code the caller gets back in
 * onActivityResult. The web client hands wallet-app scheme URLs to the system with ACTION_VIEW,
 * then swaps the progress bar for the tip layout. Web URLs stay inside the WebView. The activity
 * finishes with RESULT_OK when the confirm text is tapped and also when a wallet app cannot be
 * opened, so the result code alone does not show whether payment happened.
 */
package com.telderex.msg.pay;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telderex.micro.R;
import com.telderex.micro.util.ToastUtil;
import com.telderex.micro.util.YikeLog;

import java.util.HashMap;
import java.util.Map;

public class PayH5Activity extends Activity implements View.OnClickListener {

	/**
	 * 微信支付请求码
	 */
	public static final int WECHAT_PAY_REQUEST_CODE = 101;

	/**
	 * 支付宝支付请求码
	 */
	public static final int ALI_PAY_REQUEST_CODE = 102;

	public WebView webView;
	public ProgressBar progressBar;
	public LinearLayout tipLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This only takes effect when the activity is shown in a dialog-style window; a tap
		// outside it then closes the page without setting a result.
		setFinishOnTouchOutside(true);
		setContentView(R.layout.activity_pay_h5);

		progressBar = (ProgressBar) this.findViewById(R.id.pb_pay);
		tipLayout = (LinearLayout) this.findViewById(R.id.ll_pay_tip);
		webView = (WebView) this.findViewById(R.id.wv_pay);
		// Turned on so the loaded page's scripts can run.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new PayWebViewClient());

		TextView payConfirm = (TextView) this.findViewById(R.id.tv_pay_confirm);
		payConfirm.setOnClickListener(this);

		String url = getIntent().getStringExtra("url");
		webView.loadUrl(url);
		YikeLog.debug("PayH5Activity", "pay url : " + url);
	}

	public static void startAliPay(Activity context, String url) {
		Intent intent = new Intent(context, PayH5Activity.class);
		intent.putExtra("url", url);
		context.startActivityForResult(intent, ALI_PAY_REQUEST_CODE);
	}

	public static void startWeChatPay(Activity context, String url) {
		Intent intent = new Intent(context, PayH5Activity.class);
		intent.putExtra("url", url);
		context.startActivityForResult(intent, WECHAT_PAY_REQUEST_CODE);
	}

	/**
	 * True hides the progress bar and shows the tip layout, false does the opposite.
	 */
	public static void setPayTipVisible(PayH5Activity activity, boolean visible) {
		if (visible) {
			activity.progressBar.setVisibility(View.GONE);
			activity.tipLayout.setVisibility(View.VISIBLE);
		} else {
			activity.progressBar.setVisibility(View.VISIBLE);
			activity.tipLayout.setVisibility(View.GONE);
		}
	}

	public class PayWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			YikeLog.debug("PayH5Activity", "shouldOverrideUrlLoading : " + url);
			// A WebView cannot load a custom scheme, so the URL is sent to whichever app handles
			// it; returning true stops the WebView from trying to load it itself.
			if (url.startsWith("weixin://")) { // 如果是微信Scheme协议
				try {
					Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
					startActivity(intent);
					setPayTipVisible(PayH5Activity.this, true);
				} catch (Exception e) {
					ToastUtil.showToast(PayH5Activity.this, R.string.toast_wechat_h5pay_fail, Toast.LENGTH_LONG);
					PayH5Activity.this.setResult(RESULT_OK);
					PayH5Activity.this.finish();
				}
				return true;
			} else if (url.startsWith("alipays:") || url.startsWith("alipay")) {
				try {
					Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
					startActivity(intent);
					setPayTipVisible(PayH5Activity.this, true);
				} catch (Exception e) {
					ToastUtil.showToast(PayH5Activity.this, R.string.toast_alipay_h5pay_fail, Toast.LENGTH_LONG);
					PayH5Activity.this.setResult(RESULT_OK);
					PayH5Activity.this.finish();
				}
				return true;
			} else if (url.contains("https://wx.tenpay.com")) {
				Map<String, String> extraHeaders = new HashMap<String, String>(1);
				extraHeaders.put("Referer", "https://service.merchant.example");
				view.loadUrl(url, extraHeaders);
				return true;
			} else if (url.startsWith("http") || url.startsWith("https")) { // 如果是http
				view.loadUrl(url);
				return true;
			}
			// Any other scheme is dropped: returning true means the WebView neither loads it nor
			// passes it on.
			return true;
		}
	}

	@Override
	public void onClick(View v) {
		// The confirm text is the only view that registers this listener.
		if (v.getId() == R.id.tv_pay_confirm) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
