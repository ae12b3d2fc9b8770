/*
 * Holds one purchase order parsed from a JSON string. The receipt, result and code are filled in
 * later through setters, and toJson turns the order back into JSON for reporting.
 */
package com.m2.m2frame;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderInfo {

	public String iapId = "";
	public String orderId = "";
	public String productId = "";
	public String productName = "";
	public String productDes = "";
	public String orderAmount = "";
	
	public String serverId = "";
	public String serverName = "";
	public String userId = "";
	public String roleName = "";
	public String roleLevel = "";
	public String vipLevel = "0";
	public String extendInfo = "";
	
	public String receipt = "";
	/**
	 * Default used when the input JSON has no payType key.
	 */
	public String payType = "google";
	/**
	 * Stays "-1" until setResult is called.
	 */
	public String result = "-1";
	public String code = "";

	/**
	 * Keys are read in order with getString, so a missing key ends parsing there: if serverId is
	 * absent, iapId, orderId and productId are set and every later field keeps its default.
	 */
	public OrderInfo(String ext){
		try {
			JSONObject jObj = new JSONObject(ext);
			iapId = jObj.getString("iapId");
			orderId = jObj.getString("orderId");
			productId = jObj.getString("productId");
			serverId = jObj.getString("serverId");
			userId = jObj.getString("userId");
			extendInfo = jObj.getString("extendInfo");
			productName = jObj.getString("productName");
			productDes = jObj.getString("productDes");
			orderAmount = jObj.getString("orderAmount");
			serverName = jObj.getString("serverName");
			roleName = jObj.getString("roleName");
			roleLevel = jObj.getString("roleLevel");
			vipLevel = jObj.getString("vipLevel");
			if(jObj.has("payType")){
				payType = jObj.getString("payType");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}		
	}
	
	public void setReceipt(String _receipt){
		receipt = _receipt;
	}
	public void setResult(String _result){
		result = _result;
	}
	public void setPayType(String _payType){
		payType = _payType;
	}
	public void setCode(String _code){
		code = _code;
	}
	
	/**
	 * Writes only the identifying fields plus receipt, payType, result and code; the product name,
	 * description, amount, server name and role fields are left out.
	 */
	public JSONObject toJson(){
		JSONObject jObj = new JSONObject();
		try {
		jObj.put("iapId", iapId);
		jObj.put("orderId", orderId);
		jObj.put("productId", productId);
		jObj.put("serverId", serverId);
		jObj.put("userId", userId);
		jObj.put("extendInfo", extendInfo);
		jObj.put("receipt", receipt);
		jObj.put("payType", payType);
		jObj.put("result", result);
		jObj.put("code", code);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jObj;
	}

}
