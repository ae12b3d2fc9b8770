/*
 * Holds one game role's server, identity, guild and progress fields as strings, filled from JSON
 * text in the constructor and partly written back out by toJson. Parsing goes through
 * safeGetString, so absent keys become empty strings rather than errors, while toJson emits only
 * the server and role identity subset, not guild, vip, power, friends or action data.
 */
package com.m2.m2frame;

import org.json.JSONException;
import org.json.JSONObject;

public class RoleInfo {
    public String serverId = "";
    public String serverName = "";
    public String roleId = "";
    public String roleName = "";
    public String roleLevel = "";
    /**
     * These defaults survive only if the constructor's JSON text fails to parse; after a
     * successful parse, each key the constructor reads is overwritten, with "" when it is absent.
     */
    public String roleCreateTime = "0";
    public String cpUid = "";
    public String guildName = "无";
    public String guildId = "0";
    public String guildTitleId = "0";
    public String guildTitleName = "无";
    /**
     * gender is never read from the JSON, so it always keeps this default.
     */
    public String gender = "无";
    public String vipLevel = "0";
    public String power = "0";
    public String gameAction = "";
    public String friends = "";

    public RoleInfo(String extra) {
        try {
            JSONObject extjson = new JSONObject(extra);
            this.serverId = safeGetString(extjson, "serverId");
            this.serverName = safeGetString(extjson, "serverName");
            this.roleId = safeGetString(extjson, "roleId");
            this.roleName = safeGetString(extjson, "roleName");
            this.roleLevel = safeGetString(extjson, "roleLevel");
            this.roleCreateTime = safeGetString(extjson, "roleCreateTime");
            this.cpUid = safeGetString(extjson, "cpUid");
            this.gameAction = safeGetString(extjson, "gameAction");
            this.vipLevel = safeGetString(extjson, "vipLevel");
            this.guildName = safeGetString(extjson, "guildName");
            this.guildId = safeGetString(extjson, "guildId");
            this.guildTitleId = safeGetString(extjson, "guildTitleId");
            this.guildTitleName = safeGetString(extjson, "guildTitleName");
            this.friends = safeGetString(extjson, "friends");
            // Example: extra {"roleId":"42"} gives roleId "42" but sets power and guildId to "",
            // not "0", because missing keys map to empty strings.
            this.power = safeGetString(extjson, "power");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the value as text, or "" when the key is absent or getString throws, so the
     * constructor never sees an exception from a single field.
     */
    private String safeGetString(JSONObject extjson, String word) {
        try {
            if (extjson.has(word)) {
                return extjson.getString(word);
            }
            return "";
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    public JSONObject toJson() {
        JSONObject extra = new JSONObject();
        try {
            extra.put("serverId", this.serverId);
            extra.put("serverName", this.serverName);
            extra.put("roleId", this.roleId);
            extra.put("roleName", this.roleName);
            extra.put("roleLevel", this.roleLevel);
            extra.put("roleCreateTime", this.roleCreateTime);
            extra.put("cpUid", this.cpUid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return extra;
    }

    /**
     * The codes are strings to match the String-typed gameAction field.
     */
    public interface GameAction {
        public static final String ENTER_SERVER = "1";
        public static final String LEVEL_UP = "2";
        public static final String CREATE_ROLE = "3";
        public static final String LOGIN = "4";
        public static final String ROLE_LOGOUT = "5";
        public static final String ENTER_GAME = "6";
        public static final String ENTER_MAIN = "7";
    }
}
