/*
 * Key names for values passed in a Bundle, such as SDK start parameters. They cover game identity,
 * user and signing fields, authentication, and where and how base packages and main or patch
 * resources are downloaded. Bundle lookups match the string value exactly and are case-sensitive,
 * so the value matters, not the constant's name.
 */
package com.telderex.sdk;

public class ParamsKey {

	public static final String IS_PHONE = "isPhone";

	// 当前游戏标识
	public static final String GID = "gid";

	public static final String APP_ID = "appId";

	// 游戏名称
	public static final String GAME_NAME = "gameName";

	public static final String BIZ_ID = "bizId";

	// 游戏包名
	public static final String GAME_PACKAGE_NAME = "gamePackageName";

	// string 用户标识
	public static final String USER_ID = "uuid";
	// string 应用用户标识
	public static final String APP_USER_ID = "appUserId";

	// nonce 随机数
	public static final String NONCE = "nonce";

	// timestamp 时间戳
	public static final String TIMESTAMP = "timestamp";

	// sign 签名
	public static final String SING = "sign";
	// token 会话标识
	public static final String TOKEN = "token";
	public static final String AUTH_TYPE = "authType";
	public static final String ACCESS_KEY = "accessKey";
	public static final String ACCESS_KEY_SECRET = "accessKeySecret";
	// 是否使用原生输入法
	public static final String NATIVE_IME = "nativeIme";

	// 游戏底包下载地址
	public static final String GAME_APK_URL = "gameApkUrl";
	// 游戏底包md5
	public static final String GAME_APK_MD5 = "gameApkMd5";

	/**
	 * The value is snake_case, unlike most of the keys above, so code that reads or writes it must
	 * use this exact spelling.
	 */
	public static final String GAME_MAIN_RES_URL = "game_main_res_url";
	// 游戏主资源校验码
	public static final String GAME_MAIN_RES_MD5 = "game_main_res_md5";
	public static final String GAME_MAIN_RES_SIZE = "game_main_res_size";
	public static final String GAME_MAIN_RES_CODE = "game_main_res_code";
	/**
	 * The value is upper case, unlike the other resource keys, so "game_main_res_list" would not
	 * match it.
	 */
	public static final String GAME_MAIN_RES_LIST = "GAME_MAIN_RES_LIST";

	/**
	 * The patch-resource keys share the "game_patch_res_" prefix and sit alongside the
	 * main-resource group above.
	 */
	public static final String GAME_PATCH_RES_URL = "game_patch_res_url";
	public static final String GAME_PATCH_RES_LIST = "game_patch_res_list";
	public static final String GAME_PATCH_RES_ENABLE_MULTI_THREAD = "game_patch_res_enable_multi_thread";
	public static final String GAME_PATCH_RES_IS_PRE = "game_patch_res_is_pre";
	public static final String GAME_PATCH_RES_OPERATION = "game_patch_res_operation";
	public static final String GAME_PATCH_RES_DESCRIBE = "game_patch_res_describe";
	/**
	 * 本地资源地址
	 */
	public static final String LOCAL_PATH = "local_path";

	// 游戏方向
	public static final String GAME_ORIENTATION = "gameOrientation";

	/**
	 * 自动下载
	 */
	public static final String AUTO_DOWNLOAD = "autoDownload";
	/**
	 * 配置文件内容
	 */
	public static final String GAME_TO_CLOUD_CONFIG_CONTENT = "configContent";

	/**
	 * 配置文件路径
	 */
	public static final String GAME_TO_CLOUD_CONFIG_PATH = "configPath";
}
