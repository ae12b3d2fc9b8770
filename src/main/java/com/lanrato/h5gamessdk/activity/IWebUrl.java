/*
 * Holds shared string constants: query parameter names with ready-made name=value flags that
 * control how a web page is opened and shown, http and https scheme prefixes, a default referer
 * domain, and scheme prefixes for links handed to other apps for payment, chat, phone calls and
 * mail. Every field is implicitly public static final.
 */
package com.lanrato.h5gamessdk.activity;

public interface IWebUrl {

    //=======如下字段用于扩展URL===========================================
    String NAME_INNER_OPEN = "sq_new";//新窗口打开
    /**
     * Each FLAG_PARAMS value is its name plus = and 1 or 0, e.g. sq_new=1, ready to add to a query
     * string.
     */
    String FLAG_PARAMS_INNER_OPEN = NAME_INNER_OPEN + "=1";

    String NAME_OUT_OPEN = "sq_out";//外部打开
    String FLAG_PARAMS_OUT_OPEN = NAME_OUT_OPEN + "=1";

    String NAME_PAGE_STYLE = "pagestyle";//横竖屏
    String FLAG_PARAMS_PAGE_STYLE_LAND = NAME_PAGE_STYLE + "=0";
    String FLAG_PARAMS_PAGE_STYLE_PORT = NAME_PAGE_STYLE + "=1";

    String NAME_SUPPORT_FULL_SCREEN = "full_screen";//全屏
    String FLAG_PARAMS_SUPPORT_FULL_SCREEN = NAME_SUPPORT_FULL_SCREEN + "=1";
    String FLAG_PARAMS_SUPPORT_FULL_SCREEN_CLOSE = NAME_SUPPORT_FULL_SCREEN + "=0";

    String NAME_SUPPORT_W_DIALOG = "w_dialog";//对话框
    String FLAG_PARAMS_WEBVIEW_DIALOG = NAME_SUPPORT_W_DIALOG + "=1";

    String NAME_SUPPORT_SHOW_NAV = "show_nav";//是否显示导航条
    String FLAG_PARAMS_SUPPORT_SHOW_NAV = NAME_SUPPORT_SHOW_NAV + "=1";
    String FLAG_PARAMS_SUPPORT_SHOW_NAV_CLOSE = NAME_SUPPORT_SHOW_NAV + "=0";

    String NAME_BACK_CLOSE = "backclose";//返回时关闭页面
    String FLAG_PARAMS_BACK_CLOSE = NAME_BACK_CLOSE + "=1";

    //点击【关闭】按钮是否需要二次确认
    String NAME_SUPPORT_EXIT_CONFORM = "support_exit_conform";//是否支持二次确认关闭
    String FLAG_PARAMS_SUPPORT_EXIT_CONFORM = NAME_SUPPORT_EXIT_CONFORM + "=1";

    /**
     * Has no matching FLAG_PARAMS constant.
     */
    String NAME_WEB_DIALOG = "name_web_dialog";//网页对话框
    //上面的字段用来做网页的参数
    //===========================================================

    //http与https
    String SCHEME_HTTP = "http:";
    String SCHEME_HTTPS = "https:";
    String NAME_DEFAULT_REFERER_DOMAIN = "http://referer.example";

    //第三方跳转
    String SCHEME_ALIPAY = "alipay:";//阿里支付
    String SCHEME_ALIPAYS = "alipays:";//阿里支付
    String SCHEME_QQ = "mqqwpa:";//QQ私聊
    String SCHEME_QQ_GROUP = "mqqopensdkapi:";//QQ群聊
    String SCHEME_WEIXIN = "weixin:";//微信
    String SCHEME_TEL = "tel:";//拨打电话
    String SCHEME_MAILTO = "mailto:";//发送邮件


}
