/*
 * Fetches payment parameters from the server at ChannelAndroid.getPaydataUrl by form POST and
 * hands the outcome to a PayDataCallBack. Each of the three request methods builds its own form
 * fields and queues the request on the Cocos2dx GL thread. It then reports PAYDATA_SUCCESS with
 * the response text, or PAYDATA_FAIL with the status line or exception text. When there is no GL
 * surface view instance, nothing is sent and the callback is never called. showTip posts the
 * failure toast back to the UI thread, because the requests run on the GL thread.
 */
package com.m2.m2frame;

import android.widget.Toast;

import com.m2.sdk.ChannelAndroid;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONException;
import org.json.JSONObject;

public class PayData {
	/**
	 * Status codes passed as the first argument of getPayDataResult.
	 */
	public static final int PAYDATA_SUCCESS = 0;
	public static final int PAYDATA_FAIL = 1;

    /**
     * A Toast must be shown from the UI thread, so the message is posted there through
     * runOnUiThread.
     */
    private static void showTip(final String content){
		AppActivity.getActivity().runOnUiThread(new Runnable(){  
			  
            public void run() {  
  
                Toast.makeText(AppActivity.getActivity(), content, Toast.LENGTH_SHORT).show();
            }  
        });
	}
	
	/**
	 * Sends the whole JSON object as a single data field, together with the current platform.
	 */
	public static void getPayData(final JSONObject jsonObj, final PayDataCallBack callback){
		
		Cocos2dxGLSurfaceView glSurfaceView = Cocos2dxGLSurfaceView.getInstance();
		if(glSurfaceView != null){
			glSurfaceView.queueEvent(new Runnable(){

				@Override
				public void run() {
					HttpPost request = new HttpPost(ChannelAndroid.getPaydataUrl);

					List<NameValuePair> nParams = new ArrayList<NameValuePair>();
					nParams.add(new BasicNameValuePair("platform", ""+ChannelAndroid.getCurrentPlatform()));

					String _data = jsonObj.toString();
					// Every double quote is escaped before form encoding, so {"a":1} is sent as
					// {\"a\":1}.
					_data = _data.replace("\"", "\\\"");
					nParams.add(new BasicNameValuePair("data",_data));

					try {
						request.setEntity(new UrlEncodedFormEntity(nParams,HTTP.UTF_8));
						HttpResponse response = new DefaultHttpClient().execute(request);
						// Only HTTP 200 counts as success; any other status reports the status
						// line as the failure text.
						if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							String strResult = EntityUtils.toString(response.getEntity());

							JSONObject jObj;
							try {
								jObj = new JSONObject(strResult);
								// When ret is 0 the callback receives only the reslut field;
								// otherwise, or if the body is not JSON with a ret field, it
								// receives the raw body.
								if(jObj.getInt("ret")==0){
									strResult =  jObj.getString("reslut");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							System.out.println(strResult);
							// The callback runs on the GL thread, not the UI thread.
							callback.getPayDataResult(PAYDATA_SUCCESS, strResult);
						}
						else {
							System.out.println("Error Response" +response.getStatusLine().toString());
							callback.getPayDataResult(PAYDATA_FAIL, response.getStatusLine().toString());
						}
					}
					catch (Exception e) {
						// Any exception from encoding, the request or reading the body lands here,
						// so the user sees a toast and the callback still gets PAYDATA_FAIL.
						showTip("网络信号弱，获取数据失败，请更换网络！");
						callback.getPayDataResult(PAYDATA_FAIL, e.toString());
						e.printStackTrace();
					}

				}
			});
		}
		
	}
	/**
	 * Same flow as getPayData, but sends separate form fields, with acctype and appv fixed and the
	 * rest copied from jsonObj.
	 */
	public static void getPayDataNew(final JSONObject jsonObj, final PayDataCallBack callback){

		Cocos2dxGLSurfaceView glSurfaceView = Cocos2dxGLSurfaceView.getInstance();
		if(glSurfaceView != null){
			glSurfaceView.queueEvent(new Runnable(){

				@Override
				public void run() {
					HttpPost request = new HttpPost(ChannelAndroid.getPaydataUrl);

					List<NameValuePair> nParams = new ArrayList<NameValuePair>();
					// A missing key stops adding fields at that point; the request is still sent
					// with the fields gathered so far.
					try {
						nParams.add(new BasicNameValuePair("platform", ""+ChannelAndroid.getCurrentPlatform()));
						nParams.add(new BasicNameValuePair("acctype", "zFbApp"));
						nParams.add(new BasicNameValuePair("appv", "taptap"));
						nParams.add(new BasicNameValuePair("orderid", jsonObj.getString("orderid")));
						nParams.add(new BasicNameValuePair("subject", jsonObj.getString("subject")));
						nParams.add(new BasicNameValuePair("money", jsonObj.getString("money")));
						nParams.add(new BasicNameValuePair("body", jsonObj.getString("body")));
						nParams.add(new BasicNameValuePair("params", jsonObj.getString("params"))); }catch (JSONException e1){
						e1.printStackTrace();
					}

					try {
						request.setEntity(new UrlEncodedFormEntity(nParams,HTTP.UTF_8));
						HttpResponse response = new DefaultHttpClient().execute(request);
						if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							String strResult = EntityUtils.toString(response.getEntity());
							JSONObject jObj;
							try {
								jObj = new JSONObject(strResult);
								if(jObj.getInt("ret")==0){
									strResult =  jObj.getString("reslut");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							System.out.println(strResult);
							callback.getPayDataResult(PAYDATA_SUCCESS, strResult);
						}
						else {
							System.out.println("Error Response" +response.getStatusLine().toString());
							callback.getPayDataResult(PAYDATA_FAIL, response.getStatusLine().toString());
						}
					}
					catch (Exception e) {
						showTip("网络信号弱，获取数据失败，请更换网络！");
						callback.getPayDataResult(PAYDATA_FAIL, e.toString());
						e.printStackTrace();
					}

				}
			});
		}

	}
	/**
	 * Builds every field, including acctype and appv, from jsonObj. It passes the raw response
	 * body to the callback without reading ret.
	 */
	public static void getWechatPayData(final JSONObject jsonObj, final PayDataCallBack callback){

		Cocos2dxGLSurfaceView glSurfaceView = Cocos2dxGLSurfaceView.getInstance();
		if(glSurfaceView != null){
			glSurfaceView.queueEvent(new Runnable(){

				@Override
				public void run() {
					HttpPost request = new HttpPost(ChannelAndroid.getPaydataUrl);

					List<NameValuePair> nParams = new ArrayList<NameValuePair>();
					// As in getPayDataNew, a missing key leaves the later fields out, but the
					// request is still sent.
					try {
						nParams.add(new BasicNameValuePair("appid", jsonObj.getString("appid")));
						nParams.add(new BasicNameValuePair("body", jsonObj.getString("body")));
						nParams.add(new BasicNameValuePair("orderid", jsonObj.getString("orderid")));
						nParams.add(new BasicNameValuePair("money", jsonObj.getString("money")));
						nParams.add(new BasicNameValuePair("attach", jsonObj.getString("attach")));
						nParams.add(new BasicNameValuePair("acctype", jsonObj.getString("acctype")));
						nParams.add(new BasicNameValuePair("appv", jsonObj.getString("appv"))); }catch (JSONException e1){
						e1.printStackTrace();
					}

					try {
						request.setEntity(new UrlEncodedFormEntity(nParams,HTTP.UTF_8));
						HttpResponse response = new DefaultHttpClient().execute(request);
						if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							String strResult = EntityUtils.toString(response.getEntity());

							System.out.println(strResult);
							callback.getPayDataResult(PAYDATA_SUCCESS, strResult);
						}
						else {
							System.out.println("Error Response" +response.getStatusLine().toString());
							callback.getPayDataResult(PAYDATA_FAIL, response.getStatusLine().toString());
						}
					}
					catch (Exception e) {
						showTip("网络信号弱，获取数据失败，请更换网络！");
						callback.getPayDataResult(PAYDATA_FAIL, e.toString());
						e.printStackTrace();
					}

				}
			});
		}

	}

}
