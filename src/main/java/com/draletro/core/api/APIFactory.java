/*
 * Static entry points that hand out the SDK's main objects: the native library path setter, the
 * gamepad bridge service, gamepad and key inputs, and the ILightPlay instance. The bridge service
 * and ILightPlay come from getInstance calls, KeyInput comes from a provider lookup by class, and
 * only createGamePadInput constructs a new object on each call.
 */
package com.draletro.core.api;

import com.draletro.core.LightPlaySdk;
import com.draletro.core.bridge.GamePadGamePadBridgeServiceImpl;
import com.draletro.core.bridge.IGamePadBridgeService;
import com.draletro.core.helper.NativeLibraryHelper;
import com.draletro.play.gamepadcontroller.GamePadInput;
import com.draletro.play.mobile.input.InputProvider;
import com.draletro.play.mobile.input.KeyInput;

/**
 * Silences unused warnings for these public static entry points.
 */
@SuppressWarnings("unused")
public class APIFactory {

    /**
     * 设置动态库路径
     *
     * @param paths 地址数组
     */
    public static void setLibraryPath(String[] paths) {
        NativeLibraryHelper.setLibraryPath(paths);
    }

    /**
     * 获取 BridgeService
     *
     * @return IGamePadBridgeService
     */
    public static IGamePadBridgeService getIGamePadBridgeService() {
        return GamePadGamePadBridgeServiceImpl.getInstance();
    }

    /**
     * 创建一个游戏手柄
     *
     * @return GamePadInput
     */
    public static GamePadInput createGamePadInput() {
        return new GamePadInput();
    }

    /**
     * 获取一个 KeyInput
     *
     * @return KeyInput
     */
    public static KeyInput getKeyInput() {
        // Looked up by class, so the provider decides whether repeated calls share one KeyInput.
        return InputProvider.getInput(KeyInput.class);
    }

    /**
     * 获取 ILightPlay
     *
     * @return ILightPlay
     */
    public static ILightPlay createILightPlay() {
        // Despite the "create" name, this returns LightPlaySdk.getInstance rather than
        // constructing a new object.
        return LightPlaySdk.getInstance();
    }


}
