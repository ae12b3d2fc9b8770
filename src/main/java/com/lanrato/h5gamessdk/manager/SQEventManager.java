/*
 * Central relay for numbered tracking events: code posts an event id with an optional string map,
 * and every registered EventCallback receives it. Until enableEvent is called, posted events are
 * queued in order. enableEvent drains that queue, and after that events go straight to the
 * callbacks, though they are still queued behind any leftovers so order is kept. Callbacks flag
 * themselves with dispose and are dropped the next time an event is dispatched. All state is
 * static, so every caller in the process shares one callback list and one queue.
 */
package com.lanrato.h5gamessdk.manager;

import com.lanrato.gamessdk.modules.analysis.reporter.IDataReporterEvent;
import com.gamesdk.baselibs.utils.Logger;
import com.cynono.face.recognition.data.IEventConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @Description: 数据管理类，所有埋点事件在此注册和发送
 */
public class SQEventManager implements IEventConstants, IDataReporterEvent {
    /**
     * Event ids are plain ints from 1001 to 1055, and callbacks receive them unchanged.
     */
    public static final int EVENT_ACTIVE_FAILED = 1055;
    public static final int EVENT_ACTIVE_PREPARE_START = 1052;
    public static final int EVENT_ACTIVE_START = 1053;
    public static final int EVENT_ACTIVE_SUCCESS = 1054;
    public static final int EVENT_ANTI_ADDICTION_APPLY = 1038;
    public static final int EVENT_ANTI_ADDICTION_APPLY_WITH_GUEST = 1039;
    public static final int EVENT_ANTI_ADDICTION_NO = 1036;
    public static final int EVENT_ANTI_ADDICTION_OFF = 1037;
    public static final int EVENT_CLICK_CLOSE_REALNAME_DILAOG = 1033;
    public static final int EVENT_CLICK_REALNAME_VERIFY = 1032;
    public static final int EVENT_LOGIN_CEHCKED_AGREEMENT = 1011;
    public static final int EVENT_LOGIN_CLICK_FORGET_PASSWORD = 1013;
    public static final int EVENT_LOGIN_CLICK_LOGIN = 1014;
    public static final int EVENT_LOGIN_CLICK_PRIVACY_POLICY = 1008;
    public static final int EVENT_LOGIN_CLICK_QUICKLOGIN = 1015;
    public static final int EVENT_LOGIN_CLICK_USER_AGREEMENT = 1007;
    public static final int EVENT_LOGIN_CLOSE_PRIVACY_POLICY = 1010;
    public static final int EVENT_LOGIN_CLOSE_USER_AGREEMENT = 1009;
    public static final int EVENT_LOGIN_FALIED_OTHER_REASON = 1018;
    public static final int EVENT_LOGIN_FALIED_UNAGREE_AGREEMENT = 1017;
    public static final int EVENT_LOGIN_GET_VERIFICATION_CODE = 1005;
    public static final int EVENT_LOGIN_INPUT_ACCOUT = 1006;
    public static final int EVENT_LOGIN_REGISTER_FALIED = 1021;
    public static final int EVENT_LOGIN_REGISTER_SUCCESS = 1016;
    public static final int EVENT_LOGIN_SAVE_ACCOUNT = 1023;
    public static final int EVENT_LOGIN_SHANYAN_CLICK_LOGIN = 1028;
    public static final int EVENT_LOGIN_SHANYAN_CLICK_OPERATOR_AGREEMENT = 1027;
    public static final int EVENT_LOGIN_SHANYAN_CLICK_USER_AGREEMENT = 1026;
    public static final int EVENT_LOGIN_SHANYAN_INIT = 1024;
    public static final int EVENT_LOGIN_SHANYAN_INIT_FAILED = 1041;
    public static final int EVENT_LOGIN_SHANYAN_INIT_SUCCESS = 1040;
    public static final int EVENT_LOGIN_SHANYAN_LOGIN_FAILED = 1048;
    public static final int EVENT_LOGIN_SHANYAN_LOGIN_SUCCESS = 1047;
    public static final int EVENT_LOGIN_SHANYAN_PRELOGIN = 1025;
    public static final int EVENT_LOGIN_SHANYAN_PRELOGIN_FAILED = 1043;
    public static final int EVENT_LOGIN_SHANYAN_PRELOGIN_SUCCESS = 1042;
    public static final int EVENT_LOGIN_SHANYAN_SHOW_LOGIN = 1044;
    public static final int EVENT_LOGIN_SHANYAN_SHOW_LOGIN_FAILED = 1046;
    /**
     * Shares the value 1003 with the deprecated EVENT_LOGIN_SHOW_SHANYAN_DIALOG, so a callback
     * cannot tell the two apart.
     */
    public static final int EVENT_LOGIN_SHANYAN_SHOW_LOGIN_SUCCESS = 1003;
    public static final int EVENT_LOGIN_SHANYAN_UNSUPPORTED = 1051;
    public static final int EVENT_LOGIN_SHANYAN_VALIDATE_FAILED = 1050;
    public static final int EVENT_LOGIN_SHANYAN_VALIDATE_SUCCESS = 1049;
    public static final int EVENT_LOGIN_SHOW_ACCOUNT_DIALOG = 1002;
    public static final int EVENT_LOGIN_SHOW_PHONE_DIALOG = 1001;
    public static final int EVENT_LOGIN_SHOW_QUICKLOGIN_DIALOG = 1004;
    @Deprecated
    public static final int EVENT_LOGIN_SHOW_SHANYAN_DIALOG = 1003;
    public static final int EVENT_LOGIN_SWITCH_ACCOUNT = 1022;
    public static final int EVENT_LOGIN_UNCEHCKED_AGREEMENT = 1012;
    public static final int EVENT_PAY_CANCEL = 1029;
    public static final int EVENT_PAY_FAILED_ORDER_ID_NULL = 1030;
    public static final int EVENT_REALNAME_FAILED = 1035;
    public static final int EVENT_REALNAME_SUCCESS = 1034;
    public static final int EVENT_SHOW_REALNAME_DIALOG = 1031;

    /**
     * Callbacks in registration order; dispatch walks the list from the end.
     */
    private static final List<EventCallback> sEventCallbacks = new ArrayList<>();
    /**
     * Stays false until enableEvent; nothing here turns it off again.
     */
    private static boolean sEventEnabled = false;
    /**
     * Events waiting for delivery, oldest first.
     */
    private static final List<CacheEvent>   sCacheEvent = new ArrayList<>();


    /**
     * 注册事件回调函数
     *
     * @param callBack
     */
    public static void addEventCallback(EventCallback callBack) {
        // Null is ignored. The same callback can be added more than once and is then called once
        // per entry.
        if (callBack != null) {
            sEventCallbacks.add(callBack);
        }
    }


    /**
     * 当后台事件回调初始化完成后，请手动调用此方法，使得之前的事件能够回调，同时后续事件可以实时回调
     *
     */
    public static void enableEvent() {
        // The flag is set before draining. While older events remain queued, postEvent still
        // appends, so an event posted from a callback during the drain is delivered later in this
        // same loop.
        sEventEnabled = true;
        try {
            while (!sCacheEvent.isEmpty()) {
                CacheEvent cacheEvent = sCacheEvent.remove(0);
                realSendEvent(cacheEvent.event, cacheEvent.extra);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 抛出事件，抽象类 EventCallback 的onEventCall 函数可以监听到
     *
     * @param event
     */
    public static void postEvent(int event) {
        postEvent(event, null);
    }



    /**
     * 抛出事件，抽象类 EventCallback 的onEventCall 函数可以监听到
     *
     * @param event
     * @param extra
     */
    public static void postEvent(int event, HashMap<String, String> extra) {
        // Direct delivery needs both the enabled flag and an empty queue; otherwise the event is
        // queued, so it never overtakes older ones.
        if (sEventEnabled && sCacheEvent.isEmpty()) {
            realSendEvent(event, extra);
        } else {
            sCacheEvent.add(new CacheEvent(event, extra));
        }
    }


    /**
     * 真正的事件分发实现
     *
     * @param event
     * @param extra
     */
    private static void realSendEvent(int event, HashMap<String, String> extra) {
        // extra may be null; it is logged as empty and passed to callbacks as null.
        Logger.d("[SQEventManager]," + "event:" + event + "，extra：" + (extra == null ? "" : extra.toString()));
        // Iterating backwards lets a disposed callback be removed without skipping the next one.
        // It also means the most recently added callback receives the event first.
        for (int i = sEventCallbacks.size() -1; i >=0; --i) {
            EventCallback eventCallback = sEventCallbacks.get(i);
            if(!eventCallback.isDisposed){
                try {
                    // A throwing callback is logged, and the remaining callbacks still receive the
                    // event.
                    eventCallback.onEventCall(event, extra);
                }  catch (Throwable t) {
                    t.printStackTrace();
                }
            } else {
                // Disposed callbacks are removed only here, at the next dispatch; until then they
                // stay in the list but are skipped.
                sEventCallbacks.remove(eventCallback);
            }

        }
    }



    /**
     * Subclasses implement onEventCall. Disposal is a one-way flag that realSendEvent reads
     * directly.
     */
    public abstract static class EventCallback {

        private boolean isDisposed = false;

        /**
         * 处理事件回调
         *
         * @param event
         * @param extra
         */
        public abstract void onEventCall(int event, HashMap<String, String> extra);


        public void dispose(){
            isDisposed  = true;
        }

        public boolean isDisposed(){
            return isDisposed;
        }
    }

    /**
     * Holds a queued event id and the map exactly as passed. The map is not copied, so changes
     * made to it after posting show up when the queued event is delivered.
     */
    private static final class CacheEvent {
        int event;
        HashMap<String, String> extra;

        CacheEvent(int _event, HashMap<String, String> _extra) {
            event = _event;
            extra = _extra;
        }
    }


}
