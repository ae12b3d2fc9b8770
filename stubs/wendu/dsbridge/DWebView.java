// Stand-in for the DSBridge WebView (wendu.dsbridge, JitPack only, with fork-only members).
package wendu.dsbridge;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;

/**
 * A WebView with a JS bridge. The page calls {@code window._dsbridge.call(method, argJson)}; the
 * call goes to the public {@code @JavascriptInterface} method of that name, taking one JSONObject,
 * of the object given to setJavascriptInterface, and answers {"code":0,"data":result} (code -1
 * when there is no such method). callHandler runs a page handler registered with the bridge.
 */
public class DWebView extends WebView {

    /** Name of the bridge object the pages see. */
    public static final String BRIDGE_NAME = "_dsbridge";

    /** Where the page was opened from (2: web dialog). */
    public int fromFlag;

    /** File-chooser callbacks waiting for a picked file (old and API 21+ forms). */
    public static ValueCallback<Uri> valueCallback;
    public static ValueCallback<Uri[]> valueCallbackV5;

    private Object javascriptInterface;
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DWebView(Context context) {
        super(context);
        init();
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        super.addJavascriptInterface(new BridgeInterface(), BRIDGE_NAME);
    }

    public void setJavascriptInterface(Object object) {
        javascriptInterface = object;
    }

    /**
     * Calls the page handler {@code method} with the given arguments.
     */
    public void callHandler(String method, Object[] args) {
        JSONArray array = new JSONArray();
        if (args != null) {
            for (Object arg : args) {
                array.put(arg);
            }
        }
        final String script = "window._handleMessageFromNative && window._handleMessageFromNative("
                + JSONObject.quote(method) + "," + array.toString() + ");";
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The script is run at once and the page-side guard silently drops the call if the
                // page has not yet defined window._handleMessageFromNative, and no return value
                // ever reaches native code in this stub.
                evaluateJavascript(script, null);
            }
        });
    }

    /**
     * Tells a waiting file chooser that nothing was picked.
     */
    public static void onReceiveNullValue() {
        if (valueCallback != null) {
            valueCallback.onReceiveValue(null);
            valueCallback = null;
        }
        if (valueCallbackV5 != null) {
            valueCallbackV5.onReceiveValue(null);
            valueCallbackV5 = null;
        }
    }

    /**
     * Shows a page's full-screen view (video) over the activity's content.
     */
    public void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        ViewGroup content = contentView();
        if (content == null) {
            callback.onCustomViewHidden();
            return;
        }
        customView = view;
        customViewCallback = callback;
        content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void hideCustomView() {
        if (customView == null) {
            return;
        }
        ViewGroup content = contentView();
        if (content != null) {
            content.removeView(customView);
        }
        customView = null;
        if (customViewCallback != null) {
            customViewCallback.onCustomViewHidden();
            customViewCallback = null;
        }
    }

    public View getVideoLoadingProgressView() {
        return new ProgressBar(getContext());
    }

    private ViewGroup contentView() {
        Context context = getContext();
        if (context instanceof Activity) {
            return ((Activity) context).findViewById(android.R.id.content);
        }
        return null;
    }

    /**
     * Runs a page call on the interface object and gives the JSON answer.
     */
    String dispatch(String methodName, String argJson) {
        JSONObject answer = new JSONObject();
        try {
            Method method = findMethod(methodName);
            if (method == null) {
                answer.put("code", -1);
                answer.put("data", "");
                return answer.toString();
            }
            JSONObject arg = argJson == null || argJson.isEmpty() ? new JSONObject() : new JSONObject(argJson);
            Object result = method.invoke(javascriptInterface, arg);
            answer.put("code", 0);
            answer.put("data", result == null ? "" : result);
        } catch (Exception e) {
            try {
                answer.put("code", -1);
                answer.put("data", String.valueOf(e.getCause() != null ? e.getCause() : e));
            } catch (JSONException ignored) {
            }
        }
        return answer.toString();
    }

    private Method findMethod(String name) {
        if (javascriptInterface == null || name == null) {
            return null;
        }
        try {
            // Only a public method taking exactly one JSONObject is found here, so in this stub a
            // page call to an asynchronous handler that also takes a CompletionHandler gives code
            // -1, unlike DSBridge, which dispatches such methods and sends their result back to
            // the page later.
            Method method = javascriptInterface.getClass().getMethod(name, JSONObject.class);
            return method.isAnnotationPresent(JavascriptInterface.class) ? method : null;
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    /** The object the pages reach as window._dsbridge. */
    public class BridgeInterface {
        @JavascriptInterface
        public String call(String methodName, String argJson) {
            return dispatch(methodName, argJson);
        }
    }
}
