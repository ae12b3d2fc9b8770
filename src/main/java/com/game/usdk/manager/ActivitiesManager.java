/*
 * Asks the activities endpoint about the current role. If the reply's data holds a url, it puts a
 * single floating button on the activity's decor view that opens that url in the SDK web view. The
 * enum constant is the singleton, and floatView is its one shared state: every show first removes
 * the old button, and destroyFloatView or onDestroy removes it for good. Network errors and
 * replies without a url leave the screen unchanged.
 */
package com.game.usdk.manager;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.game.usdk.UrlConfig;
import com.game.usdk.model.GameUActivitiesParams;
import com.game.usdk.model.GameUGameData;
import com.game.usdk.weidget.webview.WebViewUtils;
import com.game.usdk.xutils.http.net.SDKNetworkApi;
import com.game.usdk.xutils.http.net.SDKNetworkCallback;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * In-game activities: asks the server for the activity of a scene and, when it gives one, shows a
 * floating button over the game that opens the activity page.
 */
public enum ActivitiesManager {
    INSTANCE;

    private View floatView;

    public void requestActivities(final Context context, String extra, GameUGameData role) {
        // Nothing is sent without both a context and a role.
        if (context == null || role == null) {
            return;
        }
        // Serialises the params object to JSON and reads it back as a String map, so each of its
        // fields becomes a request parameter; the role fields put next overwrite any with the same
        // name.
        HashMap<String, String> params = JSON.parseObject(JSON.toJSONString(new GameUActivitiesParams(context)),
                new TypeReference<HashMap<String, String>>() {});
        params.put("extra", extra);
        params.put("server_id", role.getZoneId());
        params.put("role_id", role.getRoleId());
        params.put("role_name", role.getRoleName());
        params.put("role_level", role.getRoleLevel());
        new SDKNetworkApi(context, false).postRequest(UrlConfig.URL_ACTIVITIES_PUSH, params, new SDKNetworkCallback() {
            @Override
            public void onSuccess(int code, String msg, String data) {
                try {
                    // optString gives an empty string when url is absent. Data that is not a JSON
                    // object throws, and the exception is only printed.
                    String url = new JSONObject(data).optString("url");
                    // Only an Activity context has a window to draw the button on.
                    if (url.length() > 0 && context instanceof Activity) {
                        showFloatView((Activity) context, url);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int code, String msg, String data) {
            }

            @Override
            public void onNetError(String msg) {
            }
        });
    }

    private void showFloatView(final Activity activity, final String url) {
        // Removing the old button first keeps at most one on screen.
        destroyFloatView();
        TextView button = new TextView(activity);
        button.setText("活动");
        button.setTextColor(0xFFFFFFFF);
        button.setBackgroundColor(0xFFE65100);
        button.setPadding(24, 12, 24, 12);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewUtils.startWebView(activity, url, "", null);
            }
        });
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(button, lp);
        floatView = button;
    }

    public void destroyFloatView() {
        // Removes the button only while it is still attached, and clears the reference either way,
        // so a repeat call does nothing.
        if (floatView != null && floatView.getParent() instanceof ViewGroup) {
            ((ViewGroup) floatView.getParent()).removeView(floatView);
        }
        floatView = null;
    }

    public void onDestroy() {
        destroyFloatView();
    }
}
