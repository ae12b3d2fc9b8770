/*
 * Checks inputs before they are used: game ids are parsed to ints, and JSON strings must parse to
 * a JSON object, with failures logged or reported.
 */
package com.draletro.core.helper;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datareport.appreport.ReportCode;
import com.draletro.core.datareport.appreport.ReportEventQueue;
import com.telderex.micro.proto.CheckItem;

import java.util.List;

public class ParamChecker {
    private static String TAG = "checker";

    /**
     * A parse failure gives -1; zero and negative values are logged but still returned, so callers
     * must test for a positive id. For example, "42" gives 42, "abc" gives -1, and "0" gives 0.
     */
    public static int parseGameId(String gameId) {
        int id;
        try {
            id = Integer.parseInt(gameId);
        } catch (Exception e) {
            VIULogger.water(6, TAG, "game id exception,id:" + gameId);
            id = -1;
        }
        if (id <= 0) {
            VIULogger.water(6, TAG, "game id exception,id:" + gameId);
        }
        return id;
    }

    public static boolean checkJsonParams(int errCode, String json) {
        if (isJsonObject(json)) {
            return true;
        }
        ReportEventQueue.getInstance().postSimpleReport(ReportCode.CODE_PARAMS_JSON_INVALID);
        return false;
    }

    /**
     * A null or empty list passes; otherwise checking stops at the first token that is not a JSON
     * object, which posts a single report.
     */
    public static boolean checkParamList(List<CheckItem> params) {
        if (params == null || params.size() == 0) {
            return true;
        }
        for (CheckItem item : params) {
            if (!checkJsonParams(item.type, item.token)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only an object passes: "{}" gives true, while "[1]", "3" or unparsable text give false.
     */
    public static boolean isJsonObject(String content) {
        JsonElement element;
        try {
            element = new JsonParser().parse(content);
        } catch (Exception e) {
            return false;
        }
        if (element == null) {
            return false;
        }
        if (element.isJsonObject()) {
            return true;
        }
        return false;
    }
}
