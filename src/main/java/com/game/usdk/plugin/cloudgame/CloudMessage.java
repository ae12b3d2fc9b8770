/*
 * Defines the text messages passed between the local side and the cloud game, each one a command
 * name and a data string joined as cmd:data by toString and split back by parse. The CMD_
 * constants are the command names. bundleToJson and jsonToBundle convert Bundle contents to and
 * from a JSON object string, so Bundle data can travel in the data part.
 */
package com.game.usdk.plugin.cloudgame;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudMessage {
    /**
     * 登录成功信号
     */
    public static final String CMD_LOGIN_SUCCESS = "CMD_LOGIN_SUCCESS";
    /**
     * 获取登录信号
     */
    public static final String CMD_LOGIN = "CMD_LOGIN";
    /**
     * 登录失败信号
     */
    public static final String CMD_LOGIN_FAIL = "CMD_LOGIN_FAIL";

    /**
     * 输出信息信号
     */
    public static final String CMD_DATA_REPORT = "CMD_DATA_REPORT";

    /**
     * 支付信号
     */
    public static final String CMD_PAY = "CMD_PAY";
    /**
     * 支付完成信号
     */
    public static final String CMD_PAY_SUCCESS = "CMD_PAY_SUCCESS";
    /**
     * 需要登出信号
     */
    public static final String CMD_LOGOUT = "CMD_LOGOUT";
    /**
     * 登出成功信号
     */
    public static final String CMD_LOGOUT_SUCCESS = "CMD_LOGOUT_SUCCESS";
    /**
     * 登出失败信号
     */
    public static final String CMD_LOGOUT_FAIL = "CMD_LOGOUT_FAIL";

    /**
     * 切换账号成功
     */
    public static final String CMD_SWITCH_ACCOUNT_SUCCESS = "CMD_SWITCH_ACCOUNT_SUCCESS";

    public static final String CMD_PERFORM_FEATURE = "CMD_PERFORM_FEATURE";
    /**
     * 打开网页信号
     */
    public static final String CMD_OPEN_URL = "CMD_OPEN_URL";
    /**
     * Only the first separator splits a message, so the data part may itself contain colons, as
     * JSON does.
     */
    private final static String CMD_SEPARATOR = ":";

    public String cmd;
    public String data;

    public CloudMessage() {
    }

    public CloudMessage(String cmd, String data) {
        this.cmd = cmd;
        this.data = data;
    }

    /**
     * A null cmd or data is written as the text null, e.g. new CloudMessage("CMD_PAY", null) gives
     * CMD_PAY:null.
     */
    public String toString() {
        return cmd + CMD_SEPARATOR + data;
    }

    /**
     * A message without a colon throws in parseCmd before parseData runs.
     */
    public static CloudMessage parse(String message) {
        CloudMessage cloudMessage = new CloudMessage();
        cloudMessage.cmd = parseCmd(message);
        cloudMessage.data = parseData(message);
        return cloudMessage;
    }

    /**
     * 解析 cmd 消息
     */
    public static String parseCmd(String message) {
        // For CMD_PAY:{"a":1} this returns CMD_PAY; with no colon indexOf returns -1 and substring
        // throws StringIndexOutOfBoundsException.
        int cmdIndex = message.indexOf(CMD_SEPARATOR);
        return message.substring(0, cmdIndex);
    }

    /**
     * 解析 data 消息
     */
    public static String parseData(String message) {
        // Returns everything after the first colon, e.g. {"a":1} for the message above; with no
        // colon cmdIndex + 1 is 0 and the whole message comes back.
        int cmdIndex = message.indexOf(CMD_SEPARATOR);
        return message.substring(cmdIndex + 1);
    }

    /**
     * 将Bundle转为Json字符串
     *
     * @param bundle 需要转换的Bundle
     * @return 转换后的json字符串
     */
    public static String bundleToJson(Bundle bundle) {

        Map<String, Object> map = new HashMap<>();
        // A null bundle yields the empty object {}.
        if (bundle == null) {
            return new JSONObject(map).toString();
        }

        for (String key : bundle.keySet()) {
            map.put(key, bundle.get(key));
        }

        return new JSONObject(map).toString();
    }

    /**
     * 将Json字符串转为Bundle
     *
     * @param json 需要转换的json
     * @return 转换后的bundle
     */
    public static Bundle jsonToBundle(String json) {
        Bundle bundle = new Bundle();
        try {
            JSONObject jsonObject = new JSONObject(json);
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // Every value is stored as a string: a number 5 becomes "5", a nested object its
                // JSON text, and JSON null the text null.
                bundle.putString(key, String.valueOf(jsonObject.get(key)));
            }

        } catch (JSONException e) {
            // Malformed JSON fails in the JSONObject constructor, so the error is only printed and
            // an empty bundle is returned.
            e.printStackTrace();
        }

        return bundle;
    }
}
