/*
 * Holds a sample feature configuration as a JSON string constant; the class has no other members
 * or logic.
 */
package com.telderex.micro.tools;

public class TestModel {

    /**
     * Top-level keys are color, loadingImageUrl, a FAB object and a bootTips object. FAB holds
     * showFAB, the icon URL FAB_URL and a menu with adPage (ad flag and link), setting (six
     * boolean toggles), APPDownload (icon URL, name and summary text) and a numeric multiClient.
     * bootTips holds four boolean guide flags: install, play, back and weakNet. The text is valid
     * JSON with escaped quotes and newlines, so a standard parser can read it directly.
     */
    public static final String FEATURE_CONFIG = "{\n" +
            "    \"color\":\"UYFF00FF00\",\n" + //背景色
            "    \"loadingImageUrl\":\"https://id5.res.netease.com/pc/zt/20201118101338//data/picter/hb/15/1920x1080.jpg\",\n" + //背景图片
            "    \"FAB\":{\n" +
            "        \"showFAB\":true,\n" + //是否显示FAB
            "        \"FAB_URL\":\"https://gimg2.baidu.com/image_search/src=http%3A%2F%2Fpic.51yuansu.com%2Fpic3%2Fcover%2F02%2F28%2F99%2F59c034bc61d6d_610.jpg&refer=http%3A%2F%2Fpic.51yuansu.com&app=2002&size=f9999,10000&q=a80&n=0&g=0n&fmt=auto?sec=1653017671&t=48daaf4a472834084f80916920c84a89\",\n" + //FAB icon图片
            "        \"menu\":{\n" +
            "            \"adPage\":{\n" +
            "                \"ad\":true,\n" + //广告
            "                \"linkURL\":\"http://linkURL\"\n" + //广告跳转
            "            },\n" +
            "            \"setting\":{\n" +
            "                \"netState\":true,\n" + //顶部网络状态
            "                \"qualitySelection\":true,\n" + //分辨率设置
            "                \"onHook\":true,\n" + //挂机
            "                \"smallWindow\":false,\n" +
            "                \"downloadProgress\":true,\n" + //安装进度
            "                \"restart\":false\n" + //重启应用 --- 为True开启重启按钮
            "            },\n" +
            "            \"APPDownload\":{\n" +
            "                \"iconURL\":\"http://app-download-iconurl\",\n" + //迷你应用显示ICON
            "                \"appName\":\"测试Demo\",\n" + //迷你应用显示名称
            "                \"summary\":\"HelloWorld， 这是一个测试Demo，仅用于测试\"\n" + //迷你应用显示描述
            "            },\n" +
            "            \"multiClient\":5\n" + //多端
            "        }\n" +
            "    },\n" +
            "    \"bootTips\":{\n" +
            "        \"install\":false,\n" + //未安装时引导，true则显示引导
            "        \"play\":false,\n" + //点击试玩引导，true则显示引导
            "        \"back\":false,\n" + //重新启动引导，true则显示引导
            "        \"weakNet\":false\n" + //弱网引导，true则显示引导
            "    }\n" +
            "}";
}
