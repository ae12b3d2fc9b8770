package com.telderex.micro.play;

import com.google.gson.reflect.TypeToken;
import com.telderex.entity.CloudConfig;

/**
 * Gson type token used to deserialize a CloudConfig.
 */
public class CloudConfigTypeToken extends TypeToken<CloudConfig> {
}
