/*
 * Static helpers for device and app information, MD5 hex digests, URL and password encoding, JSON
 * conversion, main-thread toasts, launching another app and checking whether an Activity can be
 * used. Most of them wrap Android or DeviceInfo calls and catch failures, returning an empty
 * string, an empty map or false instead of throwing. The MD5 overloads share toHexString,
 * encryptPwd builds on getRandomNum, and openApp reports problems through showToast. The only
 * shared state is lastClickTime, used by isFastClick.
 */
package com.game.usdk.xutils.tools.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.game.usdk.xutils.tools.log.LoggerU;
import com.galrotor.component.deviceinfo.DeviceInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtils {

    public final static String TAG = CommonUtils.class.getSimpleName();
    /**
     * Shared by every caller of isFastClick; it is read and written only inside that synchronized
     * method.
     */
    private static long lastClickTime;

    /**
     * 获取当前渠道信息
     *
     * @param configFileName 渠道配置文件
     * @param context        上下文
     * @return 渠道名称
     */
    public static String getpublishPlatformFromAssets(String configFileName, Context context) {
        // Each line containing "publishChannel" overwrites the result, so the last such line wins.
        // The value is the trimmed text after the first '=', so "publishChannel = abc" gives
        // "abc", and a line without '=' gives the whole trimmed line. A missing file or no match
        // returns "".
        String getPublishPlatform = "";
        try {
            InputStreamReader inputReader = new InputStreamReader(context.getResources().getAssets().open(configFileName));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            while ((line = bufReader.readLine()) != null) {
                Log.d("getFromAssets", "line:" + line);
                if (line.contains("publishChannel")) {
                    getPublishPlatform = line.substring(line.indexOf("=") + 1).trim();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getPublishPlatform;
    }

    /**
     * 检查权限
     *
     * @param context    上下文
     * @param permission 权限
     * @return 是否申请了权限
     */
    public static boolean checkPermission(Context context, String permission) {
        // Counts as granted when either the calling process or this app holds the permission.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * @return 获取deviceId
     */
    @Deprecated
    public static String getDeviceId(Context context) {
        LoggerU.w("Deprecated API: getDeviceId().");
        return DeviceInfo.getDeviceId();
    }

    /**
     * 聚合各类硬件信息唯一标识，比较稳定
     *
     * @param context 上下文
     * @return 聚合硬件信息唯一标识
     */
    public static String getUnionDeviceId(Context context) {
        // String concatenation turns a null part into the text "null", so the hash input is never
        // null. The UUID fallback is used only when the digest throws and "" comes back.
        String devId = getMd5EncryptionStr(DeviceInfo.getDeviceId() + DeviceInfo.getAndroidId() + DeviceInfo.getDeviceSerialNumber());
        if (TextUtils.isEmpty(devId)) {
            devId = DeviceUUIDFactory.getInstance(context).getDeviceUUID();
        }
        return devId;
    }

    /**
     * 获取屏幕分辨率
     *
     * @param ctx 上下文
     * @return 屏幕分辨率
     */
    public static String getScreenResolution(Context ctx) {
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        // getRealMetrics exists from API 17 and reports the full display size; older versions use
        // getMetrics. With no WindowManager the result is "0x0".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (wm != null) {
                wm.getDefaultDisplay().getRealMetrics(outMetrics);
            }
        } else {
            if (wm != null) {
                wm.getDefaultDisplay().getMetrics(outMetrics);
            }
        }

        return String.valueOf(outMetrics.widthPixels) + "x" + String.valueOf(outMetrics.heightPixels);
    }

    /**
     * @param context 上下文
     * @return 获取应用版本号
     */
    @Deprecated
    public static String getVersionName(Context context) {
        LoggerU.w("Deprecated API: getVersionName().");
        return DeviceInfo.getAppVersionName();
    }


    /**
     * @return 获取系统语言
     */
    @Deprecated
    public static String getSystemLanguage() {
        LoggerU.w("Deprecated API: getSystemLanguage().");
        return DeviceInfo.getSystemLanguage();
    }

    /**
     * @return 获取系统版本
     */
    @Deprecated
    public static String getOSVersion() {
        LoggerU.w("Deprecated API: getOSVersion().");
        return DeviceInfo.getSystemVersion();
    }

    /**
     * @param context 上下文
     * @return 获取androidId
     */
    @Deprecated
    public static String getAndroidID(Context context) {
        LoggerU.w("Deprecated API: getAndroidId().");
        final String androidId = DeviceInfo.getAndroidId();
        return androidId;
    }

    /**
     * Toast提示信息
     */
    public static void showToast(Context context, final String msg) {
        try {
            final Context tmpContext = context;
            // Posting to the main looper lets callers on any thread show a toast. Errors thrown
            // inside run are outside this try block.
            new Handler(Looper.getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    Context applicationContext = tmpContext.getApplicationContext();
                    Toast.makeText(applicationContext, msg, Toast.LENGTH_SHORT).show();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param input 输入
     * @return MD5加密字符串(默认字符集)
     */
    public static String getMd5EncryptionStr(String input) {
        String outEncryptStr = "";
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // Uses the platform default charset. A null input throws inside the try and returns
            // "".
            messageDigest.update(input.getBytes());
            outEncryptStr = toHexString(messageDigest.digest());
        } catch (Exception e) {
        }
        return outEncryptStr;
    }


    public static String urlEncode(String value) {
        if (value == null) {
            return null;
        }
        try {
            // Turns form encoding into percent encoding: "a b*c" becomes "a+b*c" and then
            // "a%20b%2Ac". A literal '+' in the input was already encoded as "%2B", so it is not
            // mistaken for a space.
            value = URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("~", "%7E");
        } catch (UnsupportedEncodingException ignored) {
        }
        return value;
    }

    /**
     * @param input       输入
     * @param charsetName 字符集
     * @return MD5加密字符串(使用指定字符集)
     */
    public static String getMd5EncryptionStr(String input, String charsetName) {
        String outEncryptStr = "";
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // An unknown charset name throws inside the try, so the result stays "".
            messageDigest.update(input.getBytes(charsetName));
            outEncryptStr = toHexString(messageDigest.digest());
        } catch (Exception e) {
        }
        return outEncryptStr;
    }

    private static final char[] hexChar = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c',
            'd', 'e', 'f'};

    /**
     * 将byte数组转换为16进制字符串
     */
    private static String toHexString(byte[] bytea) throws Exception {
        StringBuilder sb = new StringBuilder(bytea.length * 2);
        for (int i = 0; i < bytea.length; i++) {
            // Writes the high nibble, then the low one. For byte 0xA7 (-89), the sign-extended int
            // masked with 0xf0 is 0xA0, and shifting it right by 4 gives 10, which is 'a'; masking
            // with 0x0f gives 7, so the output is "a7".
            sb.append(hexChar[(bytea[i] & 0xf0) >>> 4]);
            sb.append(hexChar[bytea[i] & 0x0f]);
        }
        return sb.toString();
    }


    /**
     * 将json字符串转换成map
     */
    public static Map<String, String> jsonString2Map(String jsonString) {
        Map<String, String> resultMap = new HashMap<String, String>();
        // Null or empty input gives an empty map. A parse error clears any entries already added,
        // so the result is all or nothing. Nested values arrive as their JSON text through
        // optString.
        if (TextUtils.isEmpty(jsonString)) {
            return resultMap;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            Iterator iterator = jsonObject.keys();
            String key = null;
            String value = null;
            while (iterator.hasNext()) {
                key = iterator.next().toString();
                value = jsonObject.optString(key);
                resultMap.put(key, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
            resultMap.clear();
        }
        return resultMap;
    }


    public static String encryptPwd(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        // Builds 8 random chars, then str's first 3 chars, then 5 random chars, then the rest of
        // str, then 2 random chars. For example, "secret" becomes 8+3+5+3+2 = 21 chars before
        // Base64. Input shorter than 3 chars throws StringIndexOutOfBoundsException. trim drops
        // the trailing newline that Base64.DEFAULT adds.
        String newStr = CommonUtils.getRandomNum(8) + str.substring(0, 3) + CommonUtils.getRandomNum(5)
                + str.substring(3, str.length()) + CommonUtils.getRandomNum(2);
        String result = new String(Base64.encode(newStr.getBytes(), Base64.DEFAULT));
        return result.trim();
    }


    public static String getRandomNum(int num) {
        String[] strs = {"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r",
                "s", "t", "u", "v", "w", "x", "y", "z", "0", "1", "2", "3", "4", "5", "6", "7", "8", "9",
                "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R",
                "S", "T", "U", "V", "W", "X", "Y", "Z"};
        StringBuffer sb = new StringBuffer("");
        Random random = new Random();
        int index = -1;
        int count = 0;
        while (count < num) {
            // nextInt(62) always lies in [0, 62), so the check always passes and each pass adds
            // exactly one char from the 26 lowercase letters, 10 digits and 26 uppercase letters.
            index = Math.abs(random.nextInt(strs.length));
            if (index >= 0 && index < strs.length) {
                count++;
                sb.append(strs[index]);
            }
        }
        return sb.toString();
    }

    /**
     * 将Bundle转成json
     */
    public static String bundle2Json(Bundle bundle) {

        JSONObject jsonObject = new JSONObject();
        for (String currentKey : bundle.keySet()) {
            try {
                // From KitKat on, wrap turns arrays, collections and maps into JSON types; earlier
                // versions store the raw value. A key whose put fails is skipped and the loop goes
                // on.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                    jsonObject.put(currentKey, JSONObject.wrap(bundle.get(currentKey)));
                } else {
                    jsonObject.put(currentKey, bundle.get(currentKey));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject.toString();
    }

    public static synchronized boolean isFastClick() {
        long time = System.currentTimeMillis();
        // Returns true for a call less than 600 ms after the last accepted one, and rejected calls
        // don't move lastClickTime. With clicks every 500 ms at t=0, 500 and 1000, the results are
        // false, true and false.
        if (time - lastClickTime < 600) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * 启动app
     *
     * @param packageName App包名
     */
    public static boolean openApp(Context context, String packageName) {
        boolean exists = true;
        PackageInfo packageInfo = null;
        try {
            // Looked up only to prove the package is installed; a missing package shows a toast
            // and returns false just below.
            packageInfo = context.getApplicationContext().getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            exists = false;
            e.printStackTrace();
            showToast(context, "应用不存在[" + packageName + "]");
        }
        if (packageInfo == null) {
            return false;
        }
        Intent resolveIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (resolveIntent == null) {
            showToast(context, "启动应用失败[" + packageName + "]");
            return false;
        } else {
            // NEW_TASK is needed because the context passed in may not be an Activity.
            resolveIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(resolveIntent);
            // exists is true on this path, since a missing package has already returned false.
            return exists;
        }

    }

    /**
     * 校验Activity是否可用
     */
    public static boolean isValidActivity(Activity activity) {
        if (activity == null) {
            Log.e(TAG, "isValidActivity Activity is null!");
            return false;
        } else {
            // isDestroyed exists only from API 17, so older versions check only isFinishing.
            if (Build.VERSION.SDK_INT >= 17) {
                if (activity.isFinishing() || activity.isDestroyed()) {
                    Log.e(TAG, "isValidActivity Activity is invalid. " + activity + " isFinishing-->" + activity.isFinishing() + " isDestroyed-->" + activity.isDestroyed());
                    return false;
                }
            } else {
                if (activity.isFinishing()) {
                    Log.e(TAG, "isValidActivity Activity is invalid. " + activity + " isFinishing-->" + activity.isFinishing());
                    return false;
                }
            }
        }
        return true;
    }
}
