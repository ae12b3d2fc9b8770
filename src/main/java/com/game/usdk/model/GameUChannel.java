/*
 * Three channel identifiers, each defaulting to an empty string, plus a helper that copies them
 * into request params.
 */
package com.game.usdk.model;

import java.util.HashMap;

import com.game.usdk.GameUSDK;

/**
 * The publishing channel of this build: platform type and the channel's game ids.
 */
public class GameUChannel {
    public String pt_type = "";
    public String c_game_id = "";
    public String fx_c_game_id = "";

    /**
     * Adds the channel fields to a request's form params.
     */
    public static void wrapperChannelData(HashMap<String, String> params) {
        if (params == null) {
            return;
        }
        // Reads the SDK's current channel, not any particular instance, and overwrites keys of the
        // same names in params.
        GameUChannel channel = GameUSDK.getInstance().getGameChannel();
        params.put("pt_type", channel.pt_type);
        params.put("c_game_id", channel.c_game_id);
        params.put("fx_c_game_id", channel.fx_c_game_id);
    }
}
