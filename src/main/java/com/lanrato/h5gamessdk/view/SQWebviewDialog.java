/*
 * Shows web content in a full-screen, non-cancelable dialog whose style and layout are looked up
 * by name through ResourceMan and SDKAppManager. onCreate inflates the layout, sets up a DWebView
 * with a JsApi bridge, and connects the close and minimize buttons. While the dialog is attached
 * to a window it forces the host activity into portrait, saves the previous orientation in
 * originScreen and restores it on detach; the static isShowing flag follows that state. Close runs
 * the dismiss callback and then dismisses; minimize plays a shrink-and-fade animation toward the
 * floating icon and then dismisses without the callback.
 */
package com.lanrato.h5gamessdk.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lanrato.h5gamessdk.activity.IWebUrl;
import com.lanrato.h5gamessdk.activity.JsApi;
import com.lanrato.h5gamessdk.floatview.FloatViewManager;
import com.lanrato.h5gamessdk.manager.SDKAppManager;
import com.gamesdk.baselibs.utils.Logger;
import com.gamesdk.baselibs.utils.ResourceMan;
import com.gamesdk.baselibs.utils.ScreenUtils;

import wendu.dsbridge.DWebView;

public class SQWebviewDialog extends Dialog implements View.OnClickListener, IWebUrl {
    private final static String TAG = "WebviewDialog";

    private View rootView;
    private DWebView webView;
    private View closeBtn;
    private View minBtn;
    private TextView titleView;
    /**
     * When true the close button is hidden, which leaves minimize as the only button that closes
     * the dialog.
     */
    private boolean isForce = false;
    private DialogDismissCallback dismissListn;

    /**
     * Orientation restored on detach; it stays portrait until onAttachedToWindow reads the real
     * value.
     */
    private int originScreen = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    /**
     * Static, so all instances share it and it reflects whichever dialog attached or detached
     * last.
     */
    public static boolean isShowing = false;

    public SQWebviewDialog(Context context) {
        super(context, ResourceMan.getStyleId(context,
                SDKAppManager.getInstance().getResName("SDK_DIALOG_STYLE")));
    }

    public SQWebviewDialog(Context context, int themeResId){
        super(context, ResourceMan.getStyleId(context,
                SDKAppManager.getInstance().getResName("SDK_DIALOG_STYLE")));
    }

    public View getRootView() {
        return rootView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run first because it creates rootView, which setContentView then uses.
        initView();
        setContentView(rootView);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The host activity comes from SDKAppManager's stored context, not from the dialog's own
        // context; if it is null nothing changes, isShowing included.
        Activity activity  = ((Activity)SDKAppManager.getInstance().getContext());
        if( activity == null )
            return ;
        originScreen = activity.getRequestedOrientation();
        Logger.i(TAG + " onAttachedToWindow()，origin orientation1: " + originScreen);
        isShowing = true;
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Logger.i(TAG + " onAttachedToWindow()，origin orientation2: " + activity.getRequestedOrientation());
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        Logger.i(TAG + " onDetachedFromWindow(), reset orientation: " + originScreen);

        isShowing = false;
        Activity activity = (Activity)SDKAppManager.getInstance().getContext();
        if( activity != null )
            activity.setRequestedOrientation(originScreen);
    }

    public void setTitle(String title){
        if( titleView != null )
            titleView.setText(title);
    }

    /**
     * Before onCreate closeBtn is still null, so only the flag is stored and initView hides the
     * button later.
     */
    public void setForce( boolean force ){
        isForce = force;
        if( isForce ){
            if( closeBtn != null )
                closeBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void show() {
        // hide dismisses with rootView still shrunk, moved and faded, so show resets those
        // properties or a dialog shown again would appear almost invisible.
        super.show();
        //初始化动画显示属性，动画在收起时才显示
        initRootViewAnimationProp();
    }

    private void initRootViewAnimationProp(){
        if(rootView == null){
            return;
        }
        rootView.setScaleX(1.0f);
        rootView.setScaleY(1.0f);
        rootView.setTranslationX(0f);
        rootView.setTranslationY(0f);
        rootView.setAlpha(1.0f);
    }
    @Override
    public void hide() {
        initRootViewAnimationProp();
        // The target scale shrinks the view to about 2dp, e.g. if 2dp is 6px on a 1080px-wide
        // view, scaleX is 6/1080, about 0.0056.
        float scaleX = ScreenUtils.dip2px(getContext(), 2) * 1.0f / rootView.getWidth();
        float scaleY = ScreenUtils.dip2px(getContext(), 2) * 1.0f / rootView.getHeight();

        // 收缩到悬浮图标所在位置
        float transitionX ;
        float transitionY ;

        // Moves the view's centre toward the floating icon: with width 1080 the x offset is ±(540
        // - 40) = ±500, negative when the icon is on the left; with height 1920 and icon y 300 the
        // y offset is -((960 - 40) - 300) = -620.
        if (FloatViewManager.getInstance().getFloatView() != null) {
            transitionX = FloatViewManager.getInstance().getFloatView().isFloatLeftShow() ?
                    -(rootView.getWidth() / 2 - 40) : rootView.getWidth() / 2 - 40;
            transitionY = -((rootView.getHeight() / 2 - 40) -
                    FloatViewManager.getInstance().getFloatView().getFloatPosition()[1]);

        } else {
            // With no floating view the target is the left side at half the screen height, e.g. a
            // view 1920 high on a 1920 screen gives -(960 - 40 - 960) = 40.
            transitionX = -(rootView.getWidth() / 2 - 40);
            transitionY = -(rootView.getHeight() / 2 - 40 - ScreenUtils.getScreenHeight(getContext()) / 2);
        }

        rootView.animate()
                .scaleX(scaleX)
                .scaleY(scaleY)
                .translationX(transitionX)// 平移
                .translationY(transitionY)//下移
                .alpha(0.1f)
                .setDuration(300)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Dismisses only after the 300 ms animation ends, and does not call
                        // dismissListn.
                        superHide();
                    }
                });
    }

    /**
     * Lets the anonymous animation listener reach Dialog.dismiss on this dialog.
     */
    private void superHide(){
        super.dismiss();
    }

    public void setDismissListn (DialogDismissCallback dismissListn ){
        this.dismissListn = dismissListn;
    }

    public void loadUrl(String url ){

        Logger.i("webview dialog load url:" + url);
        // Empty or null URLs are ignored.
        if( TextUtils.isEmpty(url))
            return;

        if( webView != null )
            webView.loadUrl(url);

    }

    private void initView(){
        // Clears the decor padding and sets the window to match parent so the dialog covers the
        // whole screen.
        getWindow().getDecorView().setPadding(0,0,0,0);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);

        rootView = LayoutInflater.from(getContext()).inflate(ResourceMan.getLayoutId(getContext(),
                SDKAppManager.getInstance().getResName("SDK_DIALOG_WEBVIEW")),null,false);

        closeBtn = findView("img_dialog_close");
        minBtn = findView("img_dialog_min");
        titleView = (TextView) findView("text_dialog_title");

        // The layout must contain views with these names; otherwise findView returns null and the
        // calls below throw.
        webView = (DWebView)findView("webview_dialog");

        webView.fromFlag = 2;
        webView.setJavascriptInterface(new JsApi(getOwnerActivity(), webView));
	    webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                Logger.e("[webview] onReceivedSslError");
                // Any SSL error cancels the load instead of proceeding.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // http and https links load inside this WebView; for other schemes false is
                // returned so the WebView handles them itself.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    webView.loadUrl(url);
                    return true;
                }
                return false;
            }
        });

        closeBtn.setOnClickListener(this);
        if( isForce )
            closeBtn.setVisibility(View.GONE);
        minBtn.setOnClickListener(this);

        setCanceledOnTouchOutside(false);
    }


    /**
     * Looks up a view id by its resource name, so rootView must already be inflated.
     */
    private View findView(String res){
        return rootView.findViewById(
                ResourceMan.getResourceId(rootView.getContext(), res));
    }
    @Override
    public void onClick(View v) {

        if( v == closeBtn ) {
            pop();
        }else if( v == minBtn ) {
            hide();
        }
    }

    /**
     * Notifies the callback before dismissing; the minimize path skips it.
     */
    public void pop(){
        if(dismissListn != null)
            dismissListn.onDismiss();

        dismiss();
    }

    public interface DialogDismissCallback{
        void onDismiss();
    }
}
