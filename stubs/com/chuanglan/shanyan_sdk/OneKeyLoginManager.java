// Stand-in for the one-key login SDK (com.chuanglan.shanyan_sdk), not served; no carrier gateway here.
package com.chuanglan.shanyan_sdk;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * One-key login: the phone number of the SIM (TelephonyManager line 1) stands for the number the
 * carrier gateway would give. Pre-login fails (1023) without one. The auth page is a dialog over
 * the newest live activity showing the masked number, the agreement box and the login button; login
 * answers 1000 with {"token": ...}, a token the login server turns back into the number.
 * Codes: 1022 init / pre-login ok, 1023 pre-login failed, 1000 page shown / login ok,
 * 1011 cancelled, 1001 no page could be shown.
 */
public class OneKeyLoginManager {

    private static final int CODE_OK = 1000;
    private static final int CODE_NO_PAGE = 1001;
    private static final int CODE_CANCEL = 1011;
    private static final int CODE_INIT_OK = 1022;
    private static final int CODE_PRE_LOGIN_FAIL = 1023;

    private static OneKeyLoginManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context appContext;
    private String appId;
    private String phoneNumber;
    private Activity resumedActivity;
    private ShanYanUIConfig portraitConfig;
    private ShanYanUIConfig landscapeConfig;
    private Dialog authDialog;

    public static synchronized OneKeyLoginManager getInstance() {
        if (instance == null) {
            instance = new OneKeyLoginManager();
        }
        return instance;
    }

    public void init(Context context, String appId, final InitListener listener) {
        this.appId = appId;
        if (context != null && context.getApplicationContext() != appContext) {
            appContext = context.getApplicationContext();
            if (appContext instanceof Application) {
                ((Application) appContext).registerActivityLifecycleCallbacks(new ActivityTracker());
            }
        }
        final boolean ok = appContext != null && !TextUtils.isEmpty(appId);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.getInitStatus(ok ? CODE_INIT_OK : CODE_NO_PAGE, ok ? "init ok" : "init failed");
            }
        });
    }

    public void getPhoneInfo(final GetPhoneInfoListener listener) {
        phoneNumber = readPhoneNumber();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(phoneNumber)) {
                    listener.getPhoneInfoStatus(CODE_PRE_LOGIN_FAIL, "no phone number on this device");
                } else {
                    listener.getPhoneInfoStatus(CODE_INIT_OK, "{\"number\":\"" + mask(phoneNumber) + "\"}");
                }
            }
        });
    }

    public void setAuthThemeConfig(ShanYanUIConfig portrait, ShanYanUIConfig landscape) {
        portraitConfig = portrait;
        landscapeConfig = landscape;
    }

    /**
     * The auth page is a Dialog over the activity last created or resumed rather than the SDK's
     * own activity, and isFinish is ignored; opening fails with 1001 unless getPhoneInfo found a
     * number.
     */
    public void openLoginAuth(boolean isFinish, final OpenLoginAuthListener openListener, final OneKeyLoginListener loginListener) {
        final Activity activity = resumedActivity;
        if (activity == null || TextUtils.isEmpty(phoneNumber)) {
            openListener.getOpenLoginAuthStatus(CODE_NO_PAGE, TextUtils.isEmpty(phoneNumber) ? "no pre-login" : "no activity");
            return;
        }
        boolean landscape = activity.getResources().getConfiguration().orientation
                == android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        ShanYanUIConfig config = landscape && landscapeConfig != null ? landscapeConfig : portraitConfig;
        authDialog = buildAuthDialog(activity, config, loginListener);
        authDialog.show();
        openListener.getOpenLoginAuthStatus(CODE_OK, "auth page shown");
    }

    public void finishAuthActivity() {
        if (authDialog != null) {
            authDialog.dismiss();
            authDialog = null;
        }
    }

    /**
     * Only privacyState, logBtnText and the custom views of the theme config are read here, so the
     * other Shanyan theme settings have no effect on the page.
     */
    private Dialog buildAuthDialog(final Activity activity, ShanYanUIConfig config, final OneKeyLoginListener loginListener) {
        final Dialog dialog = new Dialog(activity);
        dialog.setCancelable(true);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);

        TextView number = new TextView(activity);
        number.setText(mask(phoneNumber));
        root.addView(number);

        final CheckBox agreement = new CheckBox(activity);
        agreement.setChecked(config != null && config.privacyState);
        root.addView(agreement);

        Button login = new Button(activity);
        login.setText(config == null || TextUtils.isEmpty(config.logBtnText) ? "login" : config.logBtnText);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!agreement.isChecked()) {
                    return;
                }
                dialog.dismiss();
                loginListener.getOneKeyLoginStatus(CODE_OK, tokenJson());
            }
        });
        root.addView(login);

        if (config != null) {
            for (final ShanYanUIConfig.CustomView customView : config.customViews) {
                if (customView.view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) customView.view.getParent()).removeView(customView.view);
                }
                if (customView.listener != null || customView.finishAuthPage) {
                    customView.view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (customView.listener != null) {
                                customView.listener.onClick(activity, v);
                            }
                            if (customView.finishAuthPage) {
                                dialog.dismiss();
                            }
                        }
                    });
                }
                root.addView(customView.view, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
        dialog.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(android.content.DialogInterface d) {
                loginListener.getOneKeyLoginStatus(CODE_CANCEL, "cancelled");
            }
        });
        dialog.setContentView(root);
        return dialog;
    }

    /**
     * The token is just Base64 of appId, the number and the current milliseconds, unlike the
     * Shanyan SDK's carrier token, which is exchanged for the number through Shanyan's server API.
     */
    private String tokenJson() {
        String raw = appId + ":" + phoneNumber + ":" + System.currentTimeMillis();
        String token = Base64.encodeToString(raw.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        JSONObject json = new JSONObject();
        try {
            json.put("token", token);
        } catch (JSONException ignored) {
        }
        return json.toString();
    }

    private String readPhoneNumber() {
        if (appContext == null) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
            String number = tm == null ? null : tm.getLine1Number();
            return number == null ? "" : number;
        } catch (SecurityException e) {
            return "";
        }
    }

    private static String mask(String number) {
        if (number.length() < 7) {
            return number;
        }
        return number.substring(0, 3) + "****" + number.substring(number.length() - 4);
    }

    private class ActivityTracker implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            resumedActivity = activity;
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            resumedActivity = activity;
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (resumedActivity == activity) {
                resumedActivity = null;
            }
        }
    }
}
