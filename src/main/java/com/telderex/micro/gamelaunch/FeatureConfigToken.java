/*
 * Gson type token for FeatureConfig. The loader argument is accepted but not stored.
 */
package com.telderex.micro.gamelaunch;

import com.google.gson.reflect.TypeToken;
import com.telderex.micro.entity.FeatureConfig;
import com.telderex.micro.launch.FeatureConfigLoader;

/**
 * FeatureConfig 的 Gson 类型标记
 */
public class FeatureConfigToken extends TypeToken<FeatureConfig> {
    public FeatureConfigToken(FeatureConfigLoader loader) {
    }
}
