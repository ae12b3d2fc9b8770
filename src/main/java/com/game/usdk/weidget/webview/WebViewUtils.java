/*
 * Opens a web page for the SDK, normally in GameUSDKWebViewActivity with the URL and title as
 * extras. If that activity cannot be resolved, it opens the page in whatever app handles a VIEW
 * intent for it instead. Only this fallback adds the account and game query parameters built by
 * wrapUrlParams.
 */
package com.game.usdk.weidget.webview;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.game.usdk.GameUSDK;
import com.lanrato.h5gamessdk.model.UserInformation;
import com.game.usdk.xutils.tools.log.LoggerU;

public class WebViewUtils {

    //调起webview显示网页
    public static void startWebView(Context context, String URL, String title, Bundle info) {
        // A null context or an empty URL opens nothing.
        if (context == null)
            return;

        if (TextUtils.isEmpty(URL))
            return;

        LoggerU.i("sdk open baseurl=" + URL);

        Intent intent = new Intent(context, GameUSDKWebViewActivity.class);
        intent.putExtra("url", URL);
        intent.putExtra("title", title);

        // Extras from info are added after url and title, so a bundle holding either key replaces
        // them.
        if (info != null)
            intent.putExtras(info);

        // resolveActivity returns null when no declared activity matches, in which case
        // startActivity would throw.
        if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            context.startActivity(intent);
        } else {
            LoggerU.e("Unable to find explicit activity class {com.game.usdk.weidget.webview.GameUSDKWebViewActivity}; have you declared this activity in your AndroidManifest.xml?");

            try {
                Uri uri = Uri.parse(wrapUrlParams(context, URL));
                Intent intent2 = new Intent("android.intent.action.VIEW", uri);
                // The fallback starts from the SDK's stored context, not the given one; any
                // failure, including no app for the URI, is caught and only printed.
                GameUSDK.getInstance().getContext().startActivity(intent2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public static String wrapUrlParams(Context context, String link) {
        // A null context returns link unchanged; otherwise the context is not used.
        if (context == null)
            return link;

        Uri parseUri = Uri.parse(link);
        // Uri.Builder encodes each value and appends it after any query already in link. For
        // example, a link ending "?a=1" becomes "?a=1&platform=…&clientid=…&user_token=…" in the
        // order below, and wrapping twice repeats every parameter.
        Uri.Builder builder = parseUri.buildUpon();
        String uname = GameUSDK.getInstance().getGameUser().getUname();
        String token = GameUSDK.getInstance().getGameUser().getToken();
        String cynoNoId = GameUSDK.getInstance().getCynoNoId();

        builder.appendQueryParameter("platform", GameUSDK.getInstance().getPlatformId());
        builder.appendQueryParameter("clientid", GameUSDK.getInstance().getClientId());
        builder.appendQueryParameter("user_token", token);
        builder.appendQueryParameter("game_id", cynoNoId);
        builder.appendQueryParameter("c_game_id", GameUSDK.getInstance().getGameChannel().c_game_id);
        builder.appendQueryParameter("fx_game_id", GameUSDK.getInstance().getAppId());
        builder.appendQueryParameter("fx_c_game_id", GameUSDK.getInstance().getGameChannel().fx_c_game_id);
        builder.appendQueryParameter("appstyle", "4");
        builder.appendQueryParameter("version_name", "3.14.3");
        builder.appendQueryParameter("package_version_name", UserInformation.getInstance().getData_package_version());
        builder.appendQueryParameter("login_account",uname);

        return builder.toString();
    }

}
