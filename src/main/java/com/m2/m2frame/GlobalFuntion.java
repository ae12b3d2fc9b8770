/*
 * Posts payment requests to the URL in ChannelAndroid.getPaydataUrl and returns the server's reply
 * text. It also calls static methods of MainAdUtils through reflection, where a missing class only
 * prints a message. Both pay methods build form fields and send them UTF-8 form-encoded, blocking
 * the calling thread. A JSON reply whose "ret" is 0 is unwrapped to its "reslut" string; otherwise
 * the raw body or "{}" is returned. Network failures show a toast through showTip.
 */
package com.m2.m2frame;

import android.widget.Toast;

import com.m2.sdk.ChannelAndroid;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class GlobalFuntion {
    /**
     * A Toast needs a thread with a Looper, so the message is posted to the activity's UI thread;
     * AppActivity.getActivity() must already return a live activity.
     */
    private static void showTip(final String message) {
       AppActivity.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppActivity.getActivity(), message, Toast.LENGTH_SHORT).show();
            }
       });
    }

    /**
     * The result is "{}" on an exception or a non-200 status, the raw body when it is not JSON or
     * "ret" is not 0, and the "reslut" value when "ret" is 0. For example,
     * {"ret":0,"reslut":"abc"} yields "abc", while {"ret":1} is returned whole.
     */
    public static String getPayData(JSONObject jsonObj)
    {
        HttpPost request = new HttpPost(ChannelAndroid.getPaydataUrl);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("platform",""+ChannelAndroid.getCurrentPlatform()));
        // Every double quote is escaped with a backslash before form encoding, so {"a":1} is sent
        // as {\"a\":1}; the receiving side has to expect that form.
        String data = jsonObj.toString().replace("\"","\\\"");
        params.add(new BasicNameValuePair("data",data));
        String reslt = "{}";
        try {
            request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            HttpResponse response = new DefaultHttpClient().execute(request);
            if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
                reslt = EntityUtils.toString(response.getEntity());
                try {
                    JSONObject o = new JSONObject(reslt);
                    // getInt throws JSONException when "ret" is missing or not numeric; the catch
                    // below then leaves reslt as the raw body.
                    int rect = o.getInt("ret");
                    if(rect == 0)
                        reslt = o.getString("reslut");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                System.out.println(reslt);
            } else {
                System.out.println("Error Response" + response.getStatusLine().toString());
            }
        } catch (Exception e) {
            showTip("网络信号弱，获取数据失败，请更换网络！");
            e.printStackTrace();
        }

        return reslt;
    }

    //获取支付数据新的
    public static String getPayDataNew(JSONObject jsonObj)
    {
        // Unlike getPayData, this sends each order field separately, plus two fixed values.
        // jsonObj must carry the string keys orderid, subject, money, body and params.
        HttpPost request = new HttpPost(ChannelAndroid.getPaydataUrl);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        try {
            params.add(new BasicNameValuePair("platform", "" + ChannelAndroid.getCurrentPlatform()));
            params.add(new BasicNameValuePair("acctype", "zFbApp"));
            params.add(new BasicNameValuePair("appv", "taptap"));
            params.add(new BasicNameValuePair("orderid", jsonObj.getString("orderid")));
            params.add(new BasicNameValuePair("subject", jsonObj.getString("subject")));
            params.add(new BasicNameValuePair("money", jsonObj.getString("money")));
            params.add(new BasicNameValuePair("body", jsonObj.getString("body")));
            params.add(new BasicNameValuePair("params", jsonObj.getString("params")));
        }catch (JSONException e) {
            // A missing key stops the list at that point, but the request is still sent with only
            // the fields added before it.
            e.printStackTrace();
        }
        String reslt = "{}";
        try {
            request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            HttpResponse response = new DefaultHttpClient().execute(request);
            if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
                reslt = EntityUtils.toString(response.getEntity());
                try {
                    JSONObject o = new JSONObject(reslt);
                    int rect = o.getInt("ret");
                    if(rect == 0)
                        reslt = o.getString("reslut");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                System.out.println(reslt);
            } else {
                System.out.println("Error Response" + response.getStatusLine().toString());
            }
        } catch (Exception e) {
            showTip("网络信号弱，获取数据失败，请更换网络！");
            e.printStackTrace();
        }

        return reslt;
    }

    //MainAdUtils

    static void showVideo(String tag)
    {
        try {
            // The class is resolved at run time. getMethod finds only public methods, and invoking
            // with a null receiver requires showVideo to be static. An exception thrown inside
            // showVideo arrives as InvocationTargetException and is only printed.
            Class<?> clazz = Class.forName("com.m2.m2frame.MainAdUtils");
            Method method = clazz.getMethod("showVideo", String.class);
            method.invoke(null, tag);
        } catch (ClassNotFoundException e) {
            System.out.println("MainAdUtils类没有找到");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same lookup for any public static no-argument method of MainAdUtils; an unknown
     * name raises NoSuchMethodException, which is printed and otherwise ignored.
     */
    static void mainAdReflectCall(String methodName) {
        try {
            Class<?> clazz = Class.forName("com.m2.m2frame.MainAdUtils");
            Method method = clazz.getMethod(methodName);
            method.invoke(null);
        } catch (ClassNotFoundException e) {
            System.out.println("MainAdUtils类没有找到");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
