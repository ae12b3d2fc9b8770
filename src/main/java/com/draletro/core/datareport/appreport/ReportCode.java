/*
 * Gives each reportable event a fixed record of internal number, host-facing code, exit flag, kind
 * (report, status or error) and message, and resolves numbers arriving from elsewhere back to
 * constants. getEnum first asks isExist for a constant with that number and, when none matches,
 * rewrites the catch-all CODE_SERVER_RETURN in place and returns it. Because enum constants are
 * single shared instances, everything stored on one, by set, setErrCodeMsg, setCodeDebugMsg or its
 * public fields, is seen by every holder of it until the next write. isInError and isInStatus let
 * callers route a constant by its kind.
 */
package com.draletro.core.datareport.appreport;

/**
 * Every event the SDK reports. reportCode is the internal event number (sent to the water report);
 * errCode is the code the host receives through OnPlayStatusListener / OnPlayErrorListener
 * (0: not passed to the host); bExitApp marks events that end the session and start the release.
 * The numbers were chosen for this build; the host-facing errCodes are the ones the host reacts to.
 */
public enum ReportCode {
    /**
     * Code 0 with no host code; isExist(0) finds it, so a server sending 0 resolves to NONE.
     */
    NONE(0, 0, false, Type.REPORT, "none"),
    /** Stands for a server code that has no constant of its own (see getEnum). */
    CODE_SERVER_RETURN(1, 0, false, Type.REPORT, "server return"),
    /**
     * Constants with bExitApp true are declared as ERROR and carry a non-zero errCode, e.g. 10101
     * goes to the host as 2020 and starts the release; the same errCode is shared by many
     * constants, so the host cannot tell them apart by errCode alone.
     */
    CODE_ACCESSKEY_ERROR(10101, 2020, true, Type.ERROR, "accesskey error"),
    /**
     * reportCode values come in blocks whose first three digits are shared by a name family, e.g.
     * the address parse events 10201 to 10203 and the CODE_APLY_AREA events 10401 to 10425;
     * keeping a new constant inside its family's block avoids colliding with another family.
     */
    CODE_ADDRESS_PARSE_FAILED(10201, 0, false, Type.REPORT, "address parse failed"),
    CODE_ADDRESS_PARSE_START(10202, 0, false, Type.REPORT, "address parse start"),
    CODE_ADDRESS_PARSE_SUCCESS(10203, 0, false, Type.REPORT, "address parse success"),
    CODE_ALLOC_HAS_USERD(10301, 0, false, Type.REPORT, "alloc has userd"),
    CODE_ALLOC_RELEASE_NO_ALLOCATE_VPAD(10302, 0, false, Type.REPORT, "alloc release no allocate vpad"),
    /**
     * Within this family only the failures exit: the connect, final, invalid-input and null-body
     * cases exit with 2016, while the HTTP event steps and the remaining events are report-only
     * with errCode 0.
     */
    CODE_APLY_AREA_CONNECT_FAIL(10401, 2016, true, Type.ERROR, "aply area connect fail"),
    CODE_APLY_AREA_FINAL_FAIL(10402, 2016, true, Type.ERROR, "aply area final fail"),
    CODE_APLY_AREA_HTTP_EVENT_404(10403, 0, false, Type.REPORT, "aply area http event 404"),
    CODE_APLY_AREA_HTTP_EVENT_CALLSTART(10404, 0, false, Type.REPORT, "aply area http event callstart"),
    CODE_APLY_AREA_HTTP_EVENT_CONNECT_ACQUIRED(10405, 0, false, Type.REPORT, "aply area http event connect acquired"),
    CODE_APLY_AREA_HTTP_EVENT_CONNECT_END(10406, 0, false, Type.REPORT, "aply area http event connect end"),
    CODE_APLY_AREA_HTTP_EVENT_CONNECT_FAIL(10407, 0, false, Type.REPORT, "aply area http event connect fail"),
    CODE_APLY_AREA_HTTP_EVENT_CONNECT_START(10408, 0, false, Type.REPORT, "aply area http event connect start"),
    CODE_APLY_AREA_HTTP_EVENT_DNSEND(10409, 0, false, Type.REPORT, "aply area http event dnsend"),
    CODE_APLY_AREA_HTTP_EVENT_DNSSTART(10410, 0, false, Type.REPORT, "aply area http event dnsstart"),
    CODE_APLY_AREA_HTTP_EVENT_REQ_BODY_END(10411, 0, false, Type.REPORT, "aply area http event req body end"),
    CODE_APLY_AREA_HTTP_EVENT_REQ_BODY_START(10412, 0, false, Type.REPORT, "aply area http event req body start"),
    CODE_APLY_AREA_HTTP_EVENT_REQ_HEADER_END(10413, 0, false, Type.REPORT, "aply area http event req header end"),
    CODE_APLY_AREA_HTTP_EVENT_REQ_HEADER_START(10414, 0, false, Type.REPORT, "aply area http event req header start"),
    CODE_APLY_AREA_HTTP_EVENT_RSP_BODY_END(10415, 0, false, Type.REPORT, "aply area http event rsp body end"),
    CODE_APLY_AREA_HTTP_EVENT_RSP_BODY_START(10416, 0, false, Type.REPORT, "aply area http event rsp body start"),
    CODE_APLY_AREA_HTTP_EVENT_RSP_HEADER_END(10417, 0, false, Type.REPORT, "aply area http event rsp header end"),
    CODE_APLY_AREA_HTTP_EVENT_RSP_HEADER_START(10418, 0, false, Type.REPORT, "aply area http event rsp header start"),
    CODE_APLY_AREA_HTTP_EVENT_SECURE_CONNECT_END(10419, 0, false, Type.REPORT, "aply area http event secure connect end"),
    CODE_APLY_AREA_HTTP_EVENT_SECURE_CONNECT_START(10420, 0, false, Type.REPORT, "aply area http event secure connect start"),
    CODE_APLY_AREA_INVALID_INPUT_PARAM(10421, 2016, true, Type.ERROR, "aply area invalid input param"),
    CODE_APLY_AREA_NULL_BODY(10422, 2016, true, Type.ERROR, "aply area null body"),
    CODE_APLY_AREA_OTHERGAME_RUNNING(10423, 0, false, Type.REPORT, "aply area othergame running"),
    CODE_APLY_AREA_SUCCESS(10424, 0, false, Type.REPORT, "aply area success"),
    CODE_APLY_AREA_UNION_QUEUE(10425, 0, false, Type.REPORT, "aply area union queue"),
    CODE_APP_LAUNCH_ABANDON(10501, 0, false, Type.REPORT, "app launch abandon"),
    CODE_APP_LAUNCH_FAILED(10502, 2007, true, Type.ERROR, "app launch failed"),
    /**
     * A STATUS constant: non-zero errCode but no exit, so the host gets 2040 as a status while the
     * session continues.
     */
    CODE_APP_LAUNCH_SUCCESS_SHOW_VIEW(10503, 2040, false, Type.STATUS, "app launch success show view"),
    CODE_APP_LAUNCH_SUCCRSS(10504, 0, false, Type.REPORT, "app launch succrss"),
    CODE_APP_RELEASE(10505, 0, false, Type.REPORT, "app release"),
    CODE_APP_STATUS_NETWORK_MOBILE(10506, 0, false, Type.REPORT, "app status network mobile"),
    CODE_APP_STATUS_NETWORK_NONE(10507, 0, false, Type.REPORT, "app status network none"),
    CODE_APP_STATUS_NEYWORK_WIFI(10508, 0, false, Type.REPORT, "app status neywork wifi"),
    CODE_APP_STATUS_ON_RESUME(10509, 0, false, Type.REPORT, "app status on resume"),
    CODE_APP_STATUS_ON_STOP(10510, 0, false, Type.REPORT, "app status on stop"),
    /**
     * Same CODE_APP_STATUS family as the report-only network and lifecycle events around it, but
     * this one exits with 2022.
     */
    CODE_APP_STATUS_ON_STOP_ERROR(10511, 2022, true, Type.ERROR, "app status on stop error"),
    CODE_APP_TRY_RESUME_STREAM(10512, 0, false, Type.REPORT, "app try resume stream"),
    CODE_AREA_IPV4_NOT_EXISTS(10601, 0, false, Type.REPORT, "area ipv4 not exists"),
    CODE_AREA_IPV6_ADDRESS(10602, 0, false, Type.REPORT, "area ipv6 address"),
    CODE_AREA_IPV6_NOT_CONNECT(10603, 0, false, Type.REPORT, "area ipv6 not connect"),
    CODE_AREA_IPV6_NOT_EXISTS(10604, 0, false, Type.REPORT, "area ipv6 not exists"),
    CODE_AREA_IPV6_NOT_OPEN_PRIORITY(10605, 0, false, Type.REPORT, "area ipv6 not open priority"),
    CODE_ASSIST_INTERRUPT(10701, 0, false, Type.REPORT, "assist interrupt"),
    CODE_ASSIST_JOIN_FAILED(10702, 0, false, Type.REPORT, "assist join failed"),
    CODE_ASSIST_START(10703, 0, false, Type.REPORT, "assist start"),
    CODE_ASSIST_STOP(10704, 0, false, Type.REPORT, "assist stop"),
    CODE_ASSIST_STOP_GAME(10705, 2057, true, Type.ERROR, "assist stop game"),
    CODE_AUTH_FAILED(10801, 2020, true, Type.ERROR, "auth failed"),
    CODE_AUTH_FAILED_CONTENT(10802, 2020, true, Type.ERROR, "auth failed content"),
    CODE_AUTH_SUCCESS(10803, 0, false, Type.REPORT, "auth success"),
    CODE_BATTLE_INTERRUPT(10901, 0, false, Type.REPORT, "battle interrupt"),
    CODE_BATTLE_JOIN(10902, 0, false, Type.REPORT, "battle join"),
    CODE_BATTLE_JOIN_FAILED(10903, 0, false, Type.REPORT, "battle join failed"),
    CODE_BATTLE_LEAVE(10904, 0, false, Type.REPORT, "battle leave"),
    CODE_BATTLE_STOP_GAME(10905, 2057, true, Type.ERROR, "battle stop game"),
    /**
     * Kickoff and jumpkick exit with 2009, as does CODE_WEBSOCKET_CLOSE_KICKOFF.
     */
    CODE_BE_NOTIFY_JUMPKICK(11001, 2009, true, Type.ERROR, "be notify jumpkick"),
    CODE_BE_NOTIFY_KICKOFF(11002, 2009, true, Type.ERROR, "be notify kickoff"),
    CODE_BE_NOTIFY_RENDER(11003, 0, false, Type.REPORT, "be notify render"),
    CODE_BE_NOTIFY_START_GAME_TIMEOUT(11004, 2007, true, Type.ERROR, "be notify start game timeout"),
    CODE_BE_NOTIFY_TOKEN_INVAID(11005, 2013, true, Type.ERROR, "be notify token invaid"),
    CODE_BE_REENTER_GAME(11006, 0, false, Type.REPORT, "be reenter game"),
    CODE_BE_TERMINATE_GAME(11007, 2057, true, Type.ERROR, "be terminate game"),
    CODE_BE_TRANS_INFO(11008, 0, false, Type.REPORT, "be trans info"),
    CODE_CHANGE_CODEC_FAILED(11101, 0, false, Type.REPORT, "change codec failed"),
    CODE_CHANGE_CODEC_FAILED_EXIT_GAME(11102, 2007, true, Type.ERROR, "change codec failed exit game"),
    CODE_CHANGE_CODEC_SUCCESS(11103, 0, false, Type.REPORT, "change codec success"),
    CODE_CONFIG_HTTP_FILE_FAILED(11201, 0, false, Type.REPORT, "config http file failed"),
    CODE_CONTROL_WINDOW_READY_RENDER(11301, 0, false, Type.REPORT, "control window ready render"),
    CODE_DELAY_LOSS_REPORT(11401, 0, false, Type.REPORT, "delay loss report"),
    CODE_END_STREAM_BE(11501, 0, false, Type.REPORT, "end stream be"),
    CODE_END_STREAM_GSM(11502, 0, false, Type.REPORT, "end stream gsm"),
    CODE_END_STREAM_GSM_BE(11503, 0, false, Type.REPORT, "end stream gsm be"),
    CODE_END_STREAM_NONE(11504, 0, false, Type.REPORT, "end stream none"),
    CODE_ESTIMATE_FAIL(11601, 0, false, Type.REPORT, "estimate fail"),
    CODE_ESTIMATE_LEVEL(11602, 0, false, Type.REPORT, "estimate level"),
    CODE_ESTIMATE_SUCCESS(11603, 0, false, Type.REPORT, "estimate success"),
    CODE_EXCHANGE_STREAM_START(11701, 0, false, Type.REPORT, "exchange stream start"),
    CODE_EXIT_MEETING(11801, 0, false, Type.REPORT, "exit meeting"),
    CODE_FRAME_DISPLAY(11901, 0, false, Type.REPORT, "frame display"),
    CODE_FREE_CONTROL_JOIN(12001, 0, false, Type.REPORT, "free control join"),
    CODE_FREE_CONTROL_JOIN_EXIT(12002, 0, false, Type.REPORT, "free control join exit"),
    CODE_FREE_DISABLE_CONTROL(12003, 0, false, Type.REPORT, "free disable control"),
    CODE_FREE_DISABLE_CONTROL_REMOTE(12004, 0, false, Type.REPORT, "free disable control remote"),
    /**
     * 12011 and 12012 sit between 12004 and 12005 in declaration order; isExist matches by number,
     * so placement does not affect lookup.
     */
    CODE_FREE_DISABLE_CONTROL_REMOTE_FAILED(12011, 0, false, Type.REPORT, "free disable control remote failed"),
    CODE_FREE_DISABLE_CONTROL_REMOTE_SUCCESS(12012, 0, false, Type.REPORT, "free disable control remote success"),
    CODE_FREE_FREE_MODE_JOIN(12005, 0, false, Type.REPORT, "free free mode join"),
    CODE_FREE_JOIN_CONTROL(12006, 0, false, Type.REPORT, "free join control"),
    CODE_FREE_JOIN_CONTROL_REMOTE(12007, 0, false, Type.REPORT, "free join control remote"),
    CODE_FREE_JOIN_FAILED(12008, 0, false, Type.REPORT, "free join failed"),
    CODE_FREE_LEAVE_CONTROL(12009, 0, false, Type.REPORT, "free leave control"),
    CODE_FREE_LEAVE_CONTROL_REMOTE(12010, 0, false, Type.REPORT, "free leave control remote"),
    CODE_GAMEPAD_INFO_REPORT(12101, 0, false, Type.REPORT, "gamepad info report"),
    CODE_GAME_FRAME_DISPLAY(12201, 0, false, Type.REPORT, "game frame display"),
    CODE_GSM_NOTIFY_CONTROL_END_STREAM(12301, 0, false, Type.REPORT, "gsm notify control end stream"),
    CODE_GSM_NOTIFY_CONTROL_RENDER(12302, 0, false, Type.REPORT, "gsm notify control render"),
    CODE_GSM_NOTIFY_CONTROL_RENDER_2(12303, 0, false, Type.REPORT, "gsm notify control render 2"),
    CODE_GSM_NOTIFY_END_STREAM_NO_RENDER(12304, 0, false, Type.REPORT, "gsm notify end stream no render"),
    CODE_GSM_NOTIFY_RSP_TIMEOUT(12305, 0, false, Type.REPORT, "gsm notify rsp timeout"),
    CODE_GSM_NOTIFY_TIMER_RENDER_2(12306, 0, false, Type.REPORT, "gsm notify timer render 2"),
    CODE_HTTP_DNS_SUCCESS(12401, 0, false, Type.REPORT, "http dns success"),
    CODE_INIT_AUTH_FAILED(12501, 2020, true, Type.ERROR, "init auth failed"),
    CODE_INIT_CONNECT_CLOSED(12502, 0, false, Type.REPORT, "init connect closed"),
    CODE_INIT_CONNECT_FAILED(12503, 2022, true, Type.ERROR, "init connect failed"),
    CODE_INIT_CONNECT_NORMAL_SUCC(12504, 0, false, Type.REPORT, "init connect normal succ"),
    CODE_INIT_CONNECT_SUCC(12505, 0, false, Type.REPORT, "init connect succ"),
    CODE_INIT_HEARTBEAT_TIMEOUT(12506, 2022, true, Type.ERROR, "init heartbeat timeout"),
    CODE_INIT_RECONNECT_SUCCESS(12507, 0, false, Type.REPORT, "init reconnect success"),
    CODE_INIT_RECONNECT_TIMEOUT_NOCONNECT(12508, 2022, true, Type.ERROR, "init reconnect timeout noconnect"),
    CODE_INIT_RECONNECT_TIMEOUT_TIMEOUT(12509, 2022, true, Type.ERROR, "init reconnect timeout timeout"),
    CODE_INIT_SDK_HEART_TIMEOUT(12510, 2022, true, Type.ERROR, "init sdk heart timeout"),
    /**
     * Reported to the host as status 2001 without ending the session.
     */
    CODE_INIT_START(12511, 2001, false, Type.STATUS, "init start"),
    CODE_INIT_WAITING_LASTGAME_RELEASED(12512, 0, false, Type.REPORT, "init waiting lastgame released"),
    /**
     * A non-exiting status 2006, while CODE_STREAM_END_INPUT_TIMEOUT exits with 2012.
     */
    CODE_INPUT_TIMEOUT_NOTIFY(12601, 2006, false, Type.STATUS, "input timeout notify"),
    /**
     * Pause and recover are statuses 2052 and 2053 and never exit.
     */
    CODE_INTERFACE_PAUSESTREAM(12701, 2052, false, Type.STATUS, "interface pausestream"),
    CODE_INTERFACE_RECOVERSTREAM(12702, 2053, false, Type.STATUS, "interface recoverstream"),
    CODE_IPUT_CONNECT_CONTROL(12801, 0, false, Type.REPORT, "iput connect control"),
    /**
     * 12805 is declared before 12802 to 12804; order only matters when two constants share a
     * number, since isExist then returns the earlier one.
     */
    CODE_IPUT_FIRST_FRAME(12805, 0, false, Type.REPORT, "iput first frame"),
    CODE_IPUT_FIRST_FRAME_AFTER_RENDER_NOTIFY_TIMEOUT(12802, 2007, true, Type.ERROR, "iput first frame after render notify timeout"),
    CODE_IPUT_FIRST_FRAME_SHORT_TIMEOUT(12803, 0, false, Type.REPORT, "iput first frame short timeout"),
    CODE_IPUT_FIRST_FRAME_TIMEOUT(12804, 2007, true, Type.ERROR, "iput first frame timeout"),
    CODE_IPV4_DOMAIN_NOT_EXIST_IPV6(12901, 0, false, Type.REPORT, "ipv4 domain not exist ipv6"),
    CODE_IPV4_DOMAIN_PARSE_FAILED(12902, 0, false, Type.REPORT, "ipv4 domain parse failed"),
    CODE_IPV4_IPV6_NOT_CONNECT(12903, 0, false, Type.REPORT, "ipv4 ipv6 not connect"),
    CODE_IPV4_IPV6_NOT_EXIST(12904, 0, false, Type.REPORT, "ipv4 ipv6 not exist"),
    CODE_IPV4_NOT_OPEN_PRIORITY(12905, 0, false, Type.REPORT, "ipv4 not open priority"),
    CODE_IPV6_STREAM(13001, 0, false, Type.REPORT, "ipv6 stream"),
    CODE_JOIN_MEETING_FAILED_CONSULT(13101, 0, false, Type.REPORT, "join meeting failed consult"),
    CODE_JOIN_MEETING_FAILED_FIRST_FRAME(13102, 0, false, Type.REPORT, "join meeting failed first frame"),
    CODE_JOIN_MEETING_FAILED_LAUNCH(13103, 0, false, Type.REPORT, "join meeting failed launch"),
    CODE_JOIN_MEETING_FAILED_P2P(13104, 0, false, Type.REPORT, "join meeting failed p2p"),
    CODE_JOIN_MEETING_FAILED_SIGNAL(13105, 0, false, Type.REPORT, "join meeting failed signal"),
    CODE_JOIN_MEETING_SUCCESS(13106, 0, false, Type.REPORT, "join meeting success"),
    CODE_LAUNCH_RESPONSE_LEVEL_INVALID(13201, 2007, true, Type.ERROR, "launch response level invalid"),
    CODE_NOTIFY_CODEC_H264(13301, 0, false, Type.REPORT, "notify codec h264"),
    CODE_NOTIFY_CODEC_H265(13302, 0, false, Type.REPORT, "notify codec h265"),
    CODE_NOTIFY_GAME_STATUS_ALLOC_GFE(13303, 0, false, Type.REPORT, "notify game status alloc gfe"),
    /**
     * errCode 2004 also belongs to CODE_REALLOC_NOTIFY_GAME_STATUS_ALLOC_LS, so both reach the
     * host as the same status and differ only in reportCode.
     */
    CODE_NOTIFY_GAME_STATUS_ALLOC_LS(13304, 2004, false, Type.STATUS, "notify game status alloc ls"),
    CODE_NOTIFY_GAME_STATUS_ALLOC_PREPARE(13305, 2003, false, Type.STATUS, "notify game status alloc prepare"),
    CODE_NOTIFY_GAME_STATUS_ALLOC_TIMEOUT(13306, 2007, true, Type.ERROR, "notify game status alloc timeout"),
    CODE_NOTIFY_GAME_STATUS_ALLOC_TIMEOUT_LAUNCH_FAILED(13307, 2007, true, Type.ERROR, "notify game status alloc timeout launch failed"),
    CODE_NOTIFY_GAME_STATUS_ALLOC_TIMEOUT_NOT_CONNECT(13308, 2007, true, Type.ERROR, "notify game status alloc timeout not connect"),
    CODE_NOTIFY_GAME_STATUS_ARCHIVES_FAIL(13309, 2007, true, Type.ERROR, "notify game status archives fail"),
    /**
     * Non-exiting statuses 2056 and 2002; these queue events do not end the session.
     */
    CODE_NOTIFY_GAME_STATUS_QUEUE_OUT(13310, 2056, false, Type.STATUS, "notify game status queue out"),
    CODE_NOTIFY_GAME_STATUS_QUEUING(13311, 2002, false, Type.STATUS, "notify game status queuing"),
    CODE_NOTIFY_GAME_STATUS_REALLOC_TIMEOUT(13312, 2007, true, Type.ERROR, "notify game status realloc timeout"),
    CODE_NOTIFY_GAME_STATUS_START_FAILED(13313, 2007, true, Type.ERROR, "notify game status start failed"),
    CODE_PARAMS_AREATYPE_INVALID(13401, 2020, true, Type.ERROR, "params areatype invalid"),
    CODE_PARAMS_JSON_INVALID(13402, 2020, true, Type.ERROR, "params json invalid"),
    CODE_PARAMS_NO_LAUNCH_ERROR(13403, 2020, true, Type.ERROR, "params no launch error"),
    CODE_PLAYER_CODEC_BLOCK(13501, 0, false, Type.REPORT, "player codec block"),
    CODE_PLAYER_NOT_SUPPORT_ERROR(13502, 2007, true, Type.ERROR, "player not support error"),
    CODE_PLAYER_SUPPORT_ERROR(13503, 0, false, Type.REPORT, "player support error"),
    CODE_QUEUE_INFO_REQ_FAILED(13601, 0, false, Type.REPORT, "queue info req failed"),
    CODE_QUEUE_INFO_REQ_TIMEOUT(13602, 0, false, Type.REPORT, "queue info req timeout"),
    CODE_QUEUE_INFO_SUCC(13603, 2008, false, Type.STATUS, "queue info succ"),
    CODE_READY_RENDER_BE(13701, 0, false, Type.REPORT, "ready render be"),
    CODE_READY_RENDER_GSM(13702, 0, false, Type.REPORT, "ready render gsm"),
    CODE_READY_RENDER_GSM_BE(13703, 0, false, Type.REPORT, "ready render gsm be"),
    CODE_READY_RENDER_NONE(13704, 0, false, Type.REPORT, "ready render none"),
    CODE_REALLOC_NOTIFY_GAME_STATUS_ALLOC_LS(13801, 2004, false, Type.STATUS, "realloc notify game status alloc ls"),
    CODE_RELAUNCH_GAME_SEND_FAIL(13901, 2007, true, Type.ERROR, "relaunch game send fail"),
    CODE_RELAUNCH_GAME_SEND_TIMEOUT(13902, 2007, true, Type.ERROR, "relaunch game send timeout"),
    CODE_RELEASE_AREA_FAIL(14001, 0, false, Type.REPORT, "release area fail"),
    CODE_RELEASE_AREA_SUCCESS(14002, 0, false, Type.REPORT, "release area success"),
    CODE_RELEASE_BE_EXIT_REQ_FAIL(14003, 0, false, Type.REPORT, "release be exit req fail"),
    CODE_RELEASE_BE_EXIT_REQ_TIMEOUT(14004, 0, false, Type.REPORT, "release be exit req timeout"),
    CODE_RELOCATE_RENDER_SUCC(14005, 0, false, Type.REPORT, "relocate render succ"),
    CODE_RENDER_AFTER_RENDER_NOTIFY_TIMEOUT(14101, 2007, true, Type.ERROR, "render after render notify timeout"),
    /**
     * 14103 is declared before 14102; as elsewhere, lookup is by number, not position.
     */
    CODE_RENDER_SUCC(14103, 2095, false, Type.STATUS, "render succ"),
    CODE_RENDER_TIMEOUT(14102, 2007, true, Type.ERROR, "render timeout"),
    CODE_REQ_CODEC_H264(14201, 0, false, Type.REPORT, "req codec h264"),
    CODE_REQ_CODEC_H265(14202, 0, false, Type.REPORT, "req codec h265"),
    CODE_REQ_GAME_ID_INVAID(14203, 2020, true, Type.ERROR, "req game id invaid"),
    CODE_REQ_LAUNCH_GAME_PARSE_MSG_FAIL(14204, 2007, true, Type.ERROR, "req launch game parse msg fail"),
    CODE_REQ_LAUNCH_GAME_SEND_FAILED(14205, 2007, true, Type.ERROR, "req launch game send failed"),
    CODE_REQ_LAUNCH_GAME_SUCC(14206, 0, false, Type.REPORT, "req launch game succ"),
    CODE_RESUME_FRAME_DISPLAY(14207, 0, false, Type.REPORT, "resume frame display"),
    CODE_RSP_LAUNCH_GAME_OTHER_GAME_RUNNING(14301, 0, false, Type.REPORT, "rsp launch game other game running"),
    CODE_RSP_LAUNCH_GAME_SEND_TIMEOUT(14302, 2007, true, Type.ERROR, "rsp launch game send timeout"),
    CODE_RTC_PEER_ONERROR(14401, 2022, true, Type.ERROR, "rtc peer onerror"),
    CODE_RTC_RENDER_TYPE(14402, 0, false, Type.REPORT, "rtc render type"),
    CODE_RTC_RTT_STAT(14403, 0, false, Type.REPORT, "rtc rtt stat"),
    CODE_RTC_WSS_CONNECT_FAIL(14404, 2022, true, Type.ERROR, "rtc wss connect fail"),
    CODE_RTC_WSS_CONNECT_START(14405, 0, false, Type.REPORT, "rtc wss connect start"),
    CODE_RTC_WSS_CONNECT_SUCCESS(14406, 0, false, Type.REPORT, "rtc wss connect success"),
    CODE_RTC_WSS_SDP_EXCHANGE(14407, 0, false, Type.REPORT, "rtc wss sdp exchange"),
    CODE_SCREEN_CUT_FAILED(14501, 0, false, Type.REPORT, "screen cut failed"),
    CODE_SCREEN_CUT_SUCCESS(14502, 0, false, Type.REPORT, "screen cut success"),
    CODE_SETUP_PLAYER_FAILED(14601, 2007, true, Type.ERROR, "setup player failed"),
    CODE_SETUP_PRE_PLAYER_FAILED(14602, 0, false, Type.REPORT, "setup pre player failed"),
    CODE_SETUP_PRE_PLAYER_SUCC(14603, 0, false, Type.REPORT, "setup pre player succ"),
    CODE_START_STREAM_CANCEL_SUCCESS(14701, 0, false, Type.REPORT, "start stream cancel success"),
    CODE_START_STREAM_FAILED_AFTER_REALLOC(14702, 2007, true, Type.ERROR, "start stream failed after realloc"),
    CODE_START_STREAM_LAUNCH_EXECUTE_FAILED(14703, 2007, true, Type.ERROR, "start stream launch execute failed"),
    CODE_START_STREAM_LAUNCH_RESPONSE_NULL_FAILED(14704, 2007, true, Type.ERROR, "start stream launch response null failed"),
    CODE_START_STREAM_LAUNCH_RETRY_SUCC(14705, 0, false, Type.REPORT, "start stream launch retry succ"),
    CODE_START_STREAM_LAUNCH_SUCC(14706, 0, false, Type.REPORT, "start stream launch succ"),
    CODE_START_STREAM_PRINTSCREEN_EXECUTE_FAILED(14707, 0, false, Type.REPORT, "start stream printscreen execute failed"),
    CODE_START_STREAM_RELAUNCH_RENDERED(14708, 0, false, Type.REPORT, "start stream relaunch rendered"),
    CODE_START_STREAM_RELAUNCH_SUCC(14710, 0, false, Type.REPORT, "start stream relaunch succ"),
    CODE_START_STREAM_RESTARTGAME_EXECUTE_FAILED(14709, 2007, true, Type.ERROR, "start stream restartgame execute failed"),
    CODE_START_STREAM_SUCC(14711, 0, false, Type.REPORT, "start stream succ"),
    CODE_STOP_MEETING(14801, 0, false, Type.REPORT, "stop meeting"),
    /**
     * A status (2010) that keeps the session, while CODE_STREAM_END_BALLANCE_LOW below exits with
     * 2011.
     */
    CODE_STREAM_BALLANCE_LOW(14901, 2010, false, Type.STATUS, "stream ballance low"),
    CODE_STREAM_CHANGE_ROTATE(14902, 2054, false, Type.STATUS, "stream change rotate"),
    CODE_STREAM_CONNECTION_CREATE_INSTANCE(14903, 0, false, Type.REPORT, "stream connection create instance"),
    CODE_STREAM_CONNECTION_CREATE_PLAYER_VIEW(14904, 0, false, Type.REPORT, "stream connection create player view"),
    CODE_STREAM_CONNECTION_CREATE_RENDER_VIEW(14905, 0, false, Type.REPORT, "stream connection create render view"),
    CODE_STREAM_CONNECTION_INIT(14906, 0, false, Type.REPORT, "stream connection init"),
    CODE_STREAM_CONNECTION_UNINIT(14907, 0, false, Type.REPORT, "stream connection uninit"),
    CODE_STREAM_END_BALLANCE_LOW(14908, 2011, true, Type.ERROR, "stream end ballance low"),
    CODE_STREAM_END_INPUT_TIMEOUT(14909, 2012, true, Type.ERROR, "stream end input timeout"),
    CODE_STREAM_END_NO_NETWORK(14910, 2022, true, Type.ERROR, "stream end no network"),
    CODE_STREAM_END_STREAM_AFTER_RENDER(14911, 2022, true, Type.ERROR, "stream end stream after render"),
    CODE_STREAM_IPV4_NOT_EXISTS(14913, 0, false, Type.REPORT, "stream ipv4 not exists"),
    CODE_STREAM_TERMINATE_ALL(14914, 0, false, Type.REPORT, "stream terminate all"),
    CODE_STREAM_TERMINATE_CONNECT_FAILED(14915, 0, false, Type.REPORT, "stream terminate connect failed"),
    CODE_STREAM_TERMINATE_NO_NETWORK(14916, 0, false, Type.REPORT, "stream terminate no network"),
    /**
     * 14912 is declared after 14913 to 14916 and, unlike its report-only CODE_STREAM_TERMINATE
     * neighbours, exits with 2022.
     */
    CODE_STREAM_TERMINATE_OTHER_CASES(14912, 2022, true, Type.ERROR, "stream terminate other cases"),
    CODE_STREAM_TERMINATE_RESUME_FAILED(14917, 0, false, Type.REPORT, "stream terminate resume failed"),
    CODE_WEBSOCKET_CLOSE_BE_EXCEPTION(15001, 2022, true, Type.ERROR, "websocket close be exception"),
    /**
     * Exits with 2012, the same errCode as CODE_STREAM_END_INPUT_TIMEOUT.
     */
    CODE_WEBSOCKET_CLOSE_CONNECTION_IDLE(15002, 2012, true, Type.ERROR, "websocket close connection idle"),
    CODE_WEBSOCKET_CLOSE_GAMEOVER(15003, 2057, true, Type.ERROR, "websocket close gameover"),
    CODE_WEBSOCKET_CLOSE_KICKOFF(15004, 2009, true, Type.ERROR, "websocket close kickoff"),
    CODE_WEBSOCKET_CLOSE_LOGOUT(15005, 2057, true, Type.ERROR, "websocket close logout"),
    /**
     * This and CODE_WEBSOCKET_CLOSE_TOKENVALID share 2013 with CODE_BE_NOTIFY_TOKEN_INVAID.
     */
    CODE_WEBSOCKET_CLOSE_RESUME_TOKENVALID(15006, 2013, true, Type.ERROR, "websocket close resume tokenvalid"),
    /**
     * The semicolon ends the constant list; a new constant goes before it with a reportCode no
     * other constant uses, since isExist returns only the first match.
     */
    CODE_WEBSOCKET_CLOSE_TOKENVALID(15007, 2013, true, Type.ERROR, "websocket close tokenvalid");

    /**
     * Kinds are plain ints compared by isInError and isInStatus; REPORT-kind constants make both
     * checks return false.
     */
    private static final class Type {
        static final int REPORT = 0;
        static final int STATUS = 1;
        static final int ERROR = 2;
    }

    /**
     * The first five come from the constructor and change only through set; mErrCodeMsg starts
     * null and is set by setErrCodeMsg or cleared by set.
     */
    private int mReportCode;
    private int mErrCode;
    private boolean mExitApp;
    private int mType;
    private String mMsg;
    private String mErrCodeMsg;

    /**
     * Public per-constant fields: since each constant is one shared instance, a value written here
     * stays attached to it for every later use until overwritten. The debug message starts empty
     * and is appended by reportCodeMsg only when non-empty.
     */
    public String mReportCodeDebugMsg = "";
    public String mReportCodeParams = "";
    /**
     * mAppExParams starts null and the numeric fields start 0.
     */
    public String mAppExParams;
    public int mAppValue1;
    public int mAppValue2;
    public long mStartTimeMS;

    /**
     * Takes the kind explicitly, whereas set derives it from exitApp and errCode.
     */
    ReportCode(int reportCode, int errCode, boolean exitApp, int type, String msg) {
        this.mReportCode = reportCode;
        this.mErrCode = errCode;
        this.mExitApp = exitApp;
        this.mType = type;
        this.mMsg = msg;
    }

    public int reportCode() {
        return mReportCode;
    }

    public int errCode() {
        return mErrCode;
    }

    public boolean bExitApp() {
        return mExitApp;
    }

    public boolean isInError() {
        // Read from the kind, not from errCode or bExitApp, so a constant rewritten by set follows
        // its new kind.
        return mType == Type.ERROR;
    }

    public boolean isInStatus() {
        return mType == Type.STATUS;
    }

    public String reportCodeMsg() {
        // Builds number, colon and message, adding a comma and the debug text only when it is
        // non-null and non-empty, e.g. CODE_INIT_START gives 12511:init start, or 12511:init
        // start,retry after setCodeDebugMsg("retry").
        return mReportCode + ":" + mMsg + (mReportCodeDebugMsg == null || mReportCodeDebugMsg.isEmpty() ? "" : "," + mReportCodeDebugMsg);
    }

    public String errCodeMsg() {
        // Falls back to the built-in message while no override is set, e.g. CODE_AUTH_FAILED gives
        // auth failed until setErrCodeMsg replaces it.
        return mErrCodeMsg != null ? mErrCodeMsg : mMsg;
    }

    public String description() {
        // e.g. CODE_ACCESSKEY_ERROR gives CODE_ACCESSKEY_ERROR(10101,2020,true,accesskey error);
        // name() is the constant name, so a rewritten CODE_SERVER_RETURN keeps that name with its
        // new numbers.
        return name() + "(" + mReportCode + "," + mErrCode + "," + mExitApp + "," + mMsg + ")";
    }

    public ReportCode setErrCodeMsg(String msg) {
        // Returns this so the call can be chained in one expression; the override stays on the
        // shared constant for later reports too.
        this.mErrCodeMsg = msg;
        return this;
    }

    public void setCodeDebugMsg(String msg) {
        // Unlike setErrCodeMsg this returns nothing, so it cannot be chained; the text is kept
        // until the next call replaces it, and set does not clear it.
        this.mReportCodeDebugMsg = msg;
    }

    /** Rewrites the constant's numbers, exit flag and message; an exiting code reads as an error. */
    public ReportCode set(int reportCode, int errCode, boolean exitApp, String msg) {
        this.mReportCode = reportCode;
        this.mErrCode = errCode;
        this.mExitApp = exitApp;
        // Exiting means ERROR, else a non-zero errCode means STATUS, else REPORT; e.g. set(50000,
        // 2007, false, msg) yields STATUS and set(50000, 0, false, msg) yields REPORT.
        this.mType = exitApp ? Type.ERROR : (errCode != 0 ? Type.STATUS : Type.REPORT);
        this.mMsg = msg;
        // Clears any earlier override so errCodeMsg returns the new msg; mReportCodeDebugMsg and
        // the public fields are left as they were.
        this.mErrCodeMsg = null;
        return this;
    }

    /** The constant whose reportCode is code, or null. */
    public static ReportCode isExist(int code) {
        // Linear scan over all constants; values() returns a new array on each call.
        for (ReportCode value : values()) {
            // CODE_SERVER_RETURN is skipped because set may have given it any number, e.g. after a
            // rewrite to 50000 a later isExist(50000) still returns null instead of the catch-all.
            if (value != CODE_SERVER_RETURN && value.mReportCode == code) {
                return value;
            }
        }
        return null;
    }

    /**
     * The constant for code if there is one; otherwise CODE_SERVER_RETURN carrying the given
     * numbers, flag and message.
     */
    public static ReportCode getEnum(int code, int errCode, boolean exitApp, String msg) {
        // A known number returns its constant unchanged, ignoring errCode, exitApp and msg, e.g.
        // getEnum(10101, 0, false, x) still exits with 2020.
        ReportCode value = isExist(code);
        if (value != null) {
            return value;
        }
        // Unknown numbers rewrite the one catch-all instance, e.g. getEnum(50000, 2007, true, m)
        // turns it into an exiting ERROR with reportCode 50000; a reference returned by an earlier
        // call then shows these new values as well.
        return CODE_SERVER_RETURN.set(code, errCode, exitApp, msg);
    }
}
