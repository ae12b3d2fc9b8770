/*
 * Integer codes the player uses to report errors and status events, grouped into numeric blocks:
 * 1000–1999 for errors, 2000 and up for negotiation-server and local playback status, 4000 and up
 * for WebSocket close reasons, and 5000 for stream quality. Callers compare received or emitted
 * ints against these constants, and range checks rely on the BASE and BASE_END markers. Some
 * constants share a value with another, so once such a code is passed as a plain int it cannot be
 * told apart.
 */
package com.draletro.play.config;

public class ErrorCode {
  public static final int OK = 0;
  public static final int ERROR = -1;
  /**
   * Equal to STATUS_BASE_PERMISSION_CODE, so both name the 2300 block, and BASE_RECORD_PERMISSION
   * is that block's first entry.
   */
  public static final int BASE_PERMISSION = 2300;//状态码起始位
  public static final int BASE_RECORD_PERMISSION = 2301;//状态码起始位
  /**
   * 异常码
   */
  public static final int ERROR_BASE = 1000;// 起始异常码
  public static final int ERROR_SERVER_BUSY = 1001;// 异常码；服务器繁忙或已达峰值
  public static final int ERROR_GAME_LAUNCH_GAME_FAILED = 1002;// 异常码；重连
  public static final int ERROR_PB_PROTOCOL = 1003;// pb 解析失败
  public static final int ERROR_HARD_WARE = 1004;// 没有解码成功 初始化失败 切换硬解软解
  public static final int ERROR_TIMEOUT = 1005;// 连接服务器超时
  public static final int ERROR_TOKEN_EXPIRED = 1006;// token 过期
  public static final int ERROR_GAME_ID = 1007;// 没有游戏id
  public static final int ERROR_AUTH = 1009;// 授权失败
  public static final int ERROR_BALANCE_LOW = 1010;// 余额不足
  public static final int ERROR_GAME_RUNNING = 1011;// 阶段不对
  public static final int ERROR_RESOURCE_RECYLING = 1012;// 资源回收中
  public static final int ERROR_GAME_LAUNCH_GAME_CDKEY_FAILED = 1014;// 启动失败，获取cdkey失败
  public static final int ERROR_GAME_LAUNCH_GAME_STREAM_FAILED = 1015;// 启动游戏，spice 流服务器失败（vnc）
  public static final int ERROR_GAME_LAUNCH_APP_TOKEN_FAILED = 1016;// 启动游戏，获取 app token 失败
  public static final int ERROR_PARAMS_INVALID = 1017;// 入参错误
  public static final int ERROR_AUTH_FAILED = 1018;// 鉴权失败
  public static final int FLOW_ERROR = 1019;// 需要续费v3模式
  public static final int ERROR_BASE_END = 1999;// 结束异常码

  /***************************************************
   * WebSocket 状态码
   ******************************************************/
  public static final int NETWORK_NONE = 2020;//没有网络
  /**
   * WEBSOCKET_BASE, GAME_EXIT and NET_QUALITY_TIP all equal 4000, so a close code of 4000 matches
   * each of them. A switch on an int can use only one of them as a case label.
   */
  public static final int WEBSOCKET_BASE = 4000;//状态码表示起始位置
  public static final int GAME_EXIT = 4000;//游戏退出
  public static final int NET_CONTROL_DELAY = 4001;//延迟过高
  public static final int SERVER_ERROR = 4002;//服务端错误
  public static final int KICK_OFF = 4003;//被kickoff
  public static final int IDLE_TIMEOUT = 4004;   //操作超时踢出
  /**
   * Shares 4001 with NET_CONTROL_DELAY, so the two cannot be told apart by value.
   */
  public static final int TOKEN_INVALID = 4001;//token无效
  public static final int NET_QUALITY_TIP = 4000;  //网络质量差
  public static final int USER_LOGOUT = 4005;//用户已登出别处
  /**
   * Stands alone at 5000, outside the 4000–4005 WebSocket codes above.
   */
  public static final int STREAM_QUALITY = 5000;//流传输质量字典
  /****************************************************
   *  协商服状态码
   *  STATUS_BASE  <--  状态码
   *  STATUS_BASE_END  <-- 状态码结束
   ****************************************************/
  public static final int STATUS_BASE = 2000;   //状态码表示起始位置
  public static final int STATUS_GAME_START_RENDER = 2001;//游戏开始渲染
  public static final int STATUS_SERVER_INQUEUE = 2002;//排队
  public static final int STATUS_SERVER_PREALLOCATE = 2003;//预分配
  public static final int STATUS_SERVER_ALLOCATE_SUCCESS = 2004;//分配成功
  public static final int STATUS_SERVER_ALLOCATE_FAILED = 2005;//分配失败
  public static final int STATUS_SERVER_GAME_INACTIVE = 2006;//游戏停止
  public static final int STATUS_GAME_KILLED = 2007;//游戏踢出
  public static final int STATUS_SERVER_UPEATE_QUEUE_RANK = 2008;//更新排队rank
  public static final int STATUS_SERVER_GAME_KICKOFF = 2009;    //游戏被踢出
  public static final int STATUS_BALANCE_LOW = 2010;    //余额不足
  /**
   * 2011–2013 pair a game kill with its cause (balance, idle or hold timeout), which keeps them
   * apart from STATUS_BALANCE_LOW (2010), the balance state alone.
   */
  public static final int STATUS_BALANCE_LOW_GAME_KILLED = 2011;
  public static final int STATUS_IDLE_TIMEOUT_GAME_KILLED = 2012;
  public static final int STATUS_HOLD_TIMEOUT_GAME_KILLED = 2013;
  public static final int STATUS_START_BUTTON_TIMEOUT = 2014;
  public static final int STATUS_TRANS_INFO = 2015; // 透传信息
  public static final int STATUS_GAME_UPDATING = 2016;//游戏更新中
  public static final int RESUME_STREAM_SUCCESS = 2017;//恢复流成功
  public static final int RESUME_STREAM_FAILED = 2018;
  public static final int STATUS_START_X = 2019;  //长按Start键
  public static final int STATUS_F8_DOWN = 2021; //F8键按下
  public static final int STATUS_STREAM_ERROR_ONBACK = 2022; //流传输失败  事件传回
  public static final int STATUS_GAMEPAD_CONNECT = 2023;  //hid手柄连接
  public static final int STATUS_GAMEPAD_DISCONNECT = 2024;   //hid手柄连接断开
  public static final int STATUS_INPUT_METHOD = 2025;     //键盘输入
  public static final int STATUS_ASSIST_START = 2026; //协助手开始
  public static final int STATUS_ASSIST_STOP = 2027;  //协助手结束
  public static final int STATUS_ASSIST_INTERRUPT = 2028; //选房间，创建房间，开始匹配协助游戏暂停
  public static final int STATUS_ASSIST_STOP_GAME = 2029; //协助手游戏暂停
  public static final int STATUS_BATTLE_JOIN = 2030;      //视频播放页进入游戏
  public static final int STATUS_BATTLE_LEAVE = 2031; //视频播放页退出游戏
  public static final int STATUS_BATTLE_INTERRUPT = 2032; //视频播放页暂停游戏
  public static final int STATUS_BATTLE_STOP_GAME = 2033; //视频播放页暂停游戏
  public static final int STATUS_SCREEN_CUT_SUCCESS = 2034; //截图成功
  public static final int STATUS_SCREEN_CUT_FAILED = 2035; //截图失败
  public static final int STATUS_BATTLE_JOIN_FAILED = 2036; //战报页自动加入游戏失败
  public static final int STATUS_ASSIST_JOIN_FAILED = 2037; //协助手匹配失败
  public static final int STATUS_BATTLE_ASSIST_FAILED_HOST = 2038; //协助手游戏，视频播放，进入失败，房主退出，失败
  public static final int STATUS_ASSIST_ASSIST_FAILED_HOST_OTHER = 2039;//协助手游戏，视频播放进入失败，其它原因
  public static final int STATUS_GAME_FRAME = 2040;//游戏帧率
  public static final int STATUS_NOT_H265 = 2041;//不是h265编码
  public static final int STATUS_PARAMS_FAILED = 2042;//参数异常
  public static final int STATUS_OWNER_REASON = 2043;//房主原因退出房间
  public static final int STATUS_BE_TERMINATE = 2044;//异地登录 被踢下线
  /**
   * Numbering skips 2045–2049 here, and 2059 below, so values in those gaps have no constant.
   */
  public static final int STATUS_DEVICE_RENDER_LOW = 2050;//渲染能力较差
  public static final int STATUS_MAX_COUNT_NUMBER = 2051;//分配服务器超出最大次数
  public static final int STATUS_STREAM_DISCONNECTED = 2052;//流媒体服务器断开连接
  public static final int STATUS_STREAM_RESUME = 2053;//流媒体服务器重新连接成功
  public static final int STATUS_STREAM_ROTATE = 2054;//流旋转
  public static final int STATUS_RANK_ESTIMATE_TIME = 2055;//预估排队时间
  public static final int STATUS_RANK_OUT = 2056;//预估排队时间过长
  public static final int STATUS_SERVER_GAME_JUMP_KICK = 2057;//跳房间 被允许多地登录踢出
  public static final int STATUS_UNION_SUCCESS = 2058;//启动u基础服务器成功
  public static final int STATUS_NET_BAD_ERROR = 2060;//网络差
  public static final int STATUS_ARCHIVE_ERROR = 2061;//存档错误
  public static final int STATUS_LONG_SELECT = 2062;//手柄长按Select
  public static final int STATUS_GAMEPAD_KEY_Y_KETBOARD = 2063;//打开鼠标键盘
  public static final int STATUS_GAMEPAD_MOUSE_EXIT = 2064;//退出鼠标键盘
  /**
   * STATUS_CONTROL_SUCCESS equals STATUS_BASE_SCAN_PHONE_CODE (2200), so the phone-scan block's
   * base value is also its success code. The TV block below follows the same pattern at 2100.
   */
  public static final int STATUS_CONTROL_SUCCESS = 2200;//操作权允许变更成功
  public static final int STATUS_CONTROL_FAILED = 2201;//操作权允许变更失败
  /**
   * STATUS_BASE_SCAN_TV_CODE and STATUS_CONTROL_TV_SUCCESS are both 2100, and STATUS_RTC_NET_STATS
   * and STATUS_RTC_RTT (2110, 2111) also fall inside this hundred.
   */
  public static final int STATUS_BASE_SCAN_TV_CODE = 2100;//状态码起始位
  public static final int STATUS_CONTROL_TV_SUCCESS = 2100;//操作权允许变更成功
  public static final int STATUS_CONTROL_TV_FAILED = 2101;//操作权允许变更失败
  public static final int STATUS_CONTROL_TV_DISABLE = 2102;//无操作权限不允许变更
  public static final int STATUS_BASE_SCAN_PHONE_CODE = 2200;//状态码起始位
  public static final int STATUS_BASE_MEETING = 2500;//状态码起始位
  public static final int STATUS_MEETING_JOIN_SUCCESS = 2501;//加入会议成功
  public static final int STATUS_MEETING_EXIT = 2502;//会议退出
  public static final int STATUS_MEETING_STOP = 2503;//会议关闭
  public static final int STATUS_MEETING_JOIN_FAILED = 2504;//参会失败
  public static final int STATUS_BASE_PERMISSION_CODE = 2300;//状态码起始位
  public static final int STATUS_BASE_CLOUD_FENFA = 2400;//状态码起始位
  public static final int STATUS_CLOUD_FENFA_FETCH_ARCHIVES_FAIL = 2401;//拉取存档失败
  /**
   * Unlike the other sub-block bases, 2600 is itself an event code rather than a bare start
   * marker.
   */
  public static final int STATUS_CODEC_CONFIG = 2600;          //sps,pps
  public static final int STATUS_CHANGED_SUCCESS = 2601;   //切换编码器成功
  public static final int STATUS_CHANGED_FAILED = 2602;    //切换编码器失败
  public static final int STATUS_CHANGED_FAILED_EXIT_GAME = 2603;//切换编码器失败，需要退出游戏
  /**
   * 2080–2086 and the 2090–2099 group below are listed after the 2600 block, yet they fall
   * numerically inside the 2000–2099 range, below the 2100 sub-block.
   */
  public static final int STATUS_FREE_MODE_JOIN = 2080;   //季退机器控制权进入
  public static final int STATUS_FREE_MODE_LEAVE = 2081;   //季退机器控制权退出
  public static final int STATUS_FREE_JOIN_FAILED = 2082;  //季退机器控制权进入失败
  public static final int STATUS_FREE_JOIN_CONTROL = 2083;  //可以控制季退机
  public static final int STATUS_FREE_LEAVE_CONTROL = 2084;  //不可以控制季退机
  public static final int STATUS_FREE_DISABLE_CONTROL = 2085; //无权操作季退机
  public static final int STATUS_FREE_DISABLE_CONTROL_EXIT = 2086; //无权操作季退机直接退出
  public static final int STATUS_START_F12 = 2090;  //键盘F12按下传给Activity
  public static final int STATUS_START_F10_ALT = 2091;  //键盘alt+F10按下传给Activity
  public static final int STATUS_ESTIMATE_LEVEL = 2092;  //根据码率获取的估算级别
  public static final int STATUS_LOSS_TIPS = 2093;  //丟包提示信息
  public static final int STATUS_RENDER_FIRST_FRAME = 2095;  //第一帧渲染
  public static final int STATUS_RECEIVE_FIRST_CMD = 2096;  //发送开始游戏
  public static final int STATUS_RECEIVE_CLIP_BOARD = 2097;  //收到剪切板内容
  public static final int STATUS_RECEIVE_HIDE_KEYBOARD = 2098;  //收到hide Input 指令
  public static final int STATUS_RECEIVE_VOLUME_NOTIFY = 2099;          //收到音量修改消息
  public static final int STATUS_RTC_NET_STATS = 2110;      //大小流卡顿情况
  public static final int STATUS_RTC_RTT = 2111;     //rtc网络延时
}
