/*
 * Maps the ChannelBase callbacks onto the U37SDKUtil, MobSDKUtil and TDSDKUtil singletons. The
 * constructor sets the platform id from PlatformInfo. login, logout, pay and most activity
 * lifecycle callbacks are forwarded to U37SDKUtil. activityCreate starts U37SDKUtil init and only
 * in its completion callback sets up MobSDKUtil push and TDSDKUtil before signalling the caller.
 * extenInter dispatches string commands whose ext payload is either JSON or passed through raw.
 * The hasinit flag, set by init, gates the back-key reply, and progressDialog is shared by
 * showLoading and hideLoading.
 */
package com.m2.m2frame;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.m2.sdk.ChannelAndroid;
import com.m2.sdk.ChannelUtils;

import org.json.JSONException;
import org.json.JSONObject;

import td.utils.MultiLanguageUtils;

public class MainChannelBase extends ChannelBase {
    private static final String TAG = "MainChannelBase";
    private ProgressDialog progressDialog;
    /**
     * Stays false until init has run once; after that init does nothing and keybackActivity starts
     * replying.
     */
    private boolean hasinit = false;

    public static void addObbSearchPath() {}
    public static void enterUncompObb() {}
    public MainChannelBase(){
        System.out.println("MainChannelBase");
        // A non-empty value must be numeric, because Integer.parseInt below would otherwise throw
        // and the constructor would fail.
        String platformstr = PlatformInfo.getInfoWithKey("PLATFORM_ID","");
        // Both null and "" fall back to platform 2118.
        if (platformstr == null ||platformstr.isEmpty()){
            platformstr = "2118";
        }
        ChannelAndroid.setPlatform(Integer.parseInt(platformstr));
    }


    @Override
    public void userCenter() {

    }

    private void showTip(final String tips) {
        AppActivity.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppActivity.getActivity(), tips, Toast.LENGTH_SHORT).show();
            }
        });
    }


    @Override
    public void init(String ext) {
        // Repeat calls return early, so ChannelUtils.onInitedRespone is sent at most once per
        // instance.
        if(hasinit == true){
            return;
        }
        // Success is reported at once with an empty payload; no SDK is started here, since SDK
        // setup happens in activityCreate.
        ChannelUtils.onInitedRespone("");
        hasinit = true;
    }

    @Override
    public void logout(String ext) {
        U37SDKUtil.getInstance().logout();
    }

    @Override
    public  void login(String ext) {
        U37SDKUtil.getInstance().login();
    }

    @Override
    public  void extenInter(String type, String ext) {
        Log.d(TAG, "extenInter type " + type);
        Log.d(TAG, "extenInter ext " + ext);
        // Each branch matches an exact, case-sensitive type string, and unknown types fall through
        // without effect; equals is called on type, so type must not be null.
        if (type.equals("keyBackActivity")) {


            // The keyBackActivity command goes to the SDK's exit flow, not to keybackActivity
            // below.
            U37SDKUtil.getInstance().exit();
        } else if (type.equals("showVideo")) {


        } else if (type.equals("setUserUniqueId")) {
            String userToken = "";

            try {
                JSONObject json = new JSONObject(ext);
                userToken = json.getString("accountId");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (type.equals("share")) {
            String sharePlatform = "";

            try {
                JSONObject json = new JSONObject(ext);
                sharePlatform = json.getString("sharePlatform");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (sharePlatform.equals("weixin")) {

            } else if (sharePlatform.equals("qq")) {

            } else if (sharePlatform.equals("qzone")) {

            }
        } else if (type.equals("changeLanguage")){
            // If ext is not JSON or lacks "language", selectLanguage is still called with "".
            String language = "";
            try {
                JSONObject json = new JSONObject(ext);
               language = json.getString("language");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            MultiLanguageUtils.selectLanguage(language);
        } else if (type.equals("mobsdkShare")){

        } else if (type.equals("mobsdkShowLocalPush")) {
          // These Mob commands pass ext through unchanged; its format is whatever MobSDKUtil
          // expects.
          MobSDKUtil.getInstance().showLocalPush(ext);
        } else  if (type.equals("mobsdkClearLocalPushById")){
            MobSDKUtil.getInstance().clearLocalPushById(ext);
        } else  if (type.equals("mobsdkClearLocalPush")){
            MobSDKUtil.getInstance().clearLocalPush();
        }else if (type.equals("mobsdkGetRId")){
            MobSDKUtil.getInstance().getRId();
        }else if (type.equals("mobsdkAddTags")){
            MobSDKUtil.getInstance().addTags(ext);
        }  else  if (type.equals("mobsdkDeleteTags")){
            MobSDKUtil.getInstance().deleteTags(ext);
        }  else if (type.equals("submitRoleInfo")){

            U37SDKUtil.getInstance().submitRoleInfo(ext);
        } else  if (type.equals("openSDKWebView")){
            String url ="";
            try{
                JSONObject json = new JSONObject(ext);
                url = json.getString("url");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // A parse failure leaves url as "", and openWebView is still called with it.
            U37SDKUtil.getInstance().openWebView(url);
        } else if (type.equals("setAccountId")){
            // Passes ext raw to TDSDKUtil.login, whereas setUserUniqueId reads "accountId" out of
            // a JSON ext.
            TDSDKUtil.getInstance().login(ext);
        } else if (type.equals("onLogout")){
            TDSDKUtil.getInstance().logout();
        } else if (type.equals("tdSetSuperProperties")){
            TDSDKUtil.getInstance().setSuperProperties(ext);
        } else if (type.equals("tdTrackEvent")){
            TDSDKUtil.getInstance().trackEvent(ext);
        } else if (type.equals("tdTimeEvent")){
            TDSDKUtil.getInstance().timeEvent(ext);
        }  else if (type.equals("tdUserSet")){
            TDSDKUtil.getInstance().userSet(ext);
        } else if (type.equals("tdUserSetOnce")){
            TDSDKUtil.getInstance().userSetOnce(ext);
        } else if (type.equals("tdUserAdd")){
            TDSDKUtil.getInstance().userAdd(ext);
        } else if (type.equals("tdAjRegister")){

        } else if (type.equals("tdGetPresetProp")){
             // The reply goes back through onExtenInterRespone under the same type key, and only
             // when the properties are non-null; otherwise the caller gets no answer.
             JSONObject json = TDSDKUtil.getInstance().getPresetProperties();
             if (json != null){
                 ChannelUtils.onExtenInterRespone("tdGetPresetProp",json.toString());
             }
        } else if (type.equals("tdCalibrateTime")){
            try {
                // ext must be a decimal long such as "12345". Anything else throws
                // NumberFormatException, which is printed, and no calibration takes place.
                TDSDKUtil.getInstance().calibrateTime(Long.parseLong(ext));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void pay(String ext) {
        // Logs the full payment payload at error level.
        Log.e(TAG, "pay ext" + "=" + ext);
        String payType = "";
        try {
            JSONObject jsonData = new JSONObject(ext);
            payType = jsonData.getString("payType");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The ext string is forwarded unchanged, whether or not payType could be read from it.
        U37SDKUtil.getInstance().pay(ext);
    }

    @Override
    public void activityCreate(Bundle savedInstanceState, final InitCallback cb) {
       // Push and analytics setup run inside this callback, so they start only after U37SDKUtil
       // reports that init has finished. cb.onFinish runs last; if U37SDKUtil never calls
       // onFinish, the caller's callback never fires.
       U37SDKUtil.getInstance().init(savedInstanceState, new InitCallback() {
           @Override
           public void onFinish() {
               MobSDKUtil.getInstance().getRegistrationId();
               MobSDKUtil.getInstance().setAppForegroundHiddenNotification();
               MobSDKUtil.getInstance().addPushReceiver();
               // TDSDKUtil is given the Application, not the Activity.
               TDSDKUtil.getInstance().onCreate(AppActivity.getActivity().getApplication());
               cb.onFinish();
           }
       });
    }

    @Override
   public void activityPause() {
        U37SDKUtil.getInstance().onPause();

    }


    @Override
   public void activityStop() {
        U37SDKUtil.getInstance().onStop();

    }


    @Override
    public void activityResume() {


        U37SDKUtil.getInstance().onResume();
    }

    @Override
    public void onNewIntent(Intent data) {
        U37SDKUtil.getInstance().onNewIntent(data);
    }

    @Override
    public void activityOnReStart() {

        U37SDKUtil.getInstance().onRestart();
    }

    @Override
    public void activityOnStart() {

        U37SDKUtil.getInstance().onStart();
    }

    @Override
   public boolean activityResult(int requestCode, int resultCode, Intent data) {

        U37SDKUtil.getInstance().onActivityResult(requestCode,resultCode,data);
        // Reports the result as handled whatever U37SDKUtil did with it.
        return  true;
    }


    @Override
   public void saveInstanceState(Bundle outSate) {


    }


    @Override
    public boolean activityExist() {

        return false;
    }

    @Override
    public void activityDestory() {
        U37SDKUtil.getInstance().onDestroy();

    }

    @Override
   public void activityWindowFocusChanged(boolean hasFocus) {


    }

    @Override
    public boolean checkNetwork() {
        return false;
    }

    @Override
   public void platformExit() {

    }

    @Override
    public void activityConfigurationChanged(Configuration newConfig) {
        U37SDKUtil.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void keybackActivity() {
        if(hasinit == true) {
            // Replies "keyBack" with an empty JSON object "{}", and only after init has run.
            ChannelUtils.onExtenInterRespone("keyBack", new JSONObject().toString());
        }
    }

    /**
     * 请求权限结果回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        U37SDKUtil.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void showLoading() {
        // The field keeps only the newest dialog, so hideLoading cancels the one from the most
        // recent showLoading call.
        progressDialog = new ProgressDialog(ChannelUtils.getActivity());
        progressDialog.setMessage("正在加载...");
        progressDialog.setIndeterminate(true);
        // Non-cancelable, so the back key cannot dismiss the dialog; only hideLoading closes it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected void showLoading(String str) {
        progressDialog = new ProgressDialog(ChannelUtils.getActivity());
        progressDialog.setMessage(str);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected void hideLoading() {
        // Nulling the field after cancel makes a second hideLoading call do nothing.
        if (progressDialog != null){
            progressDialog.cancel();
            progressDialog = null;
        }
    }

    private void showMessage(String title, String msg) {
        new AlertDialog.Builder(AppActivity.getActivity())
                .setTitle(title).setMessage(msg).setPositiveButton("確定", null)
                .show();
    }
}
