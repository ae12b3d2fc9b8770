/*
 * Public fields mirror the order form keys; the constructor assigns nothing and ignores its
 * context, so the caller must fill every field.
 */
package com.game.usdk.model;

import android.content.Context;

/**
 * Form body of the order creation; fastjson flattens the public fields into the POST params.
 */
public class GameUReqOfOrder {
    public String uid;
    public String appid;
    public String game_id;
    public String order_no;
    /**
     * Unset numbers stay 0 and unset strings stay null rather than empty, unlike the model classes
     * such as GameUOrder.
     */
    public float money;
    public int game_coin;
    public String product_id;
    public String subject;
    public String actor_id;
    public String actor_name;
    public String sid;
    public String sname;
    public String ext;
    public String app_ext;
    public String pdata;
    public String time;
    public String sign;
    public String device_info;
    public String login_account;
    public String pt_type;
    public String pdata_ext;
    public String pid;
    public String ap_ext;

    public GameUReqOfOrder(Context context) {
    }
}
