/*
 * Collects SDK lifecycle and business events and hands them to named handlers. Events posted
 * before enableEvent wait in a static list and are replayed in posting order when it runs. After
 * that, an event goes out directly unless the list still holds entries, in which case it is
 * appended there too. A plain Event, built from an int flag and an extra map, goes to every
 * registered handler through onEvent. A CustomEvent goes only to the handler registered under its
 * own name. All state is static, so the class is used without instances.
 */
package com.game.usdk.manager;

import com.game.usdk.xutils.tools.log.LoggerU;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description 事件上报
 *用法：EventManager.postEvent(flag,extra)
 */
public class EventManager {
    /**
     * Handlers keyed by registration name; the key also picks the single receiver of a CustomEvent
     * whose name matches.
     */
    private static final Map<String, EventHandler> eventHandlers = new HashMap<>();
    /**
     * Stays false until enableEvent; nothing in this class sets it back to false.
     */
    private static boolean sEventEnabled = false;
    /**
     * Events waiting for delivery, oldest first; filled by sendEvent and drained only by
     * enableEvent.
     */
    private static final List<BaseEvent> sCacheEvents = new ArrayList<>();

    //注册
    public static void registerEventHandler(String name, EventHandler eventHandler) {
        // A null handler is ignored; registering again under the same name replaces the earlier
        // handler.
        if (eventHandler != null) {
            eventHandlers.put(name, eventHandler);
        }
    }

    //开启事件
    public static void enableEvent() {
        sEventEnabled = true;

        // Replays held events from the front, so they reach handlers in the order they were
        // posted; each is removed before it is sent, so a later enableEvent call does not replay
        // it.
        if (!sCacheEvents.isEmpty()) {
            try {
                while (sCacheEvents.size() > 0) {
                    realSendEvent(sCacheEvents.remove(0));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    //传递事件
    public static void postEvent(int flag, HashMap<String, String> extra) {
        // Wraps the flag and map in an Event stamped with the current time; the map is stored as
        // given, not copied.
        sendEvent(new Event(flag, extra));
    }

    public static void postCustomEvent(CustomEvent customEvent) {
        sendEvent(customEvent);
    }

    /**
     * Routes through the cache whenever delivery is off or earlier events are still waiting. For
     * example, if two events are posted before enableEvent, both wait and are sent first to last
     * when it is called. An event posted while the list is non-empty is appended behind the
     * waiting ones rather than overtaking them.
     */
    private static void sendEvent(BaseEvent event) {
        if (sEventEnabled) {
            if (sCacheEvents.isEmpty()) {
                realSendEvent(event);
            } else {
                sCacheEvents.add(event);
            }
        } else {
            sCacheEvents.add(event);
        }
    }

    private static void realSendEvent(BaseEvent event) {
        // Any Throwable from logging or from a handler is caught here, so it never reaches the
        // poster; because the catch is outside the loop, a throw stops delivery of that Event to
        // the handlers not yet reached.
        try {
            if (event instanceof Event) {
                Event e = (Event) event;
                LoggerU.d("event: " + e.flag);
                // Copies the handlers into a list first, so a handler that registers another
                // during onEvent does not disturb this pass; the loop runs from the last element
                // of that snapshot to the first, and its order follows the HashMap, not
                // registration order.
                List<EventHandler> temp = new ArrayList<>(eventHandlers.values());
                int size = temp.size();
                for (int index = size - 1; index >= 0; index--) {
                    EventHandler eventHandler = temp.get(index);
                    eventHandler.onEvent(e);
                }
            } else if (event instanceof CustomEvent) {
                CustomEvent customEvent = (CustomEvent) event;
                LoggerU.d("custom event: name=" + customEvent.getName() + ", eventParentId=" +
                        customEvent.getEventParentId() + ", eventId=" + customEvent.getEventId());
                // Only the handler registered under the event's name is called; with no match the
                // event is dropped after being logged.
                EventHandler eventHandler = eventHandlers.get(customEvent.name);
                if (eventHandler != null) {
                    eventHandler.onCustomEvent(customEvent);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * Subclasses must implement onEvent; onCustomEvent is optional and does nothing unless
     * overridden.
     */
    public static abstract class EventHandler {
        public void onCustomEvent(CustomEvent event) {
        }

        public abstract void onEvent(Event event);
    }

    /**
     * Shared base of both event kinds; it is private, so outside code posts only Event or
     * CustomEvent through the public methods.
     */
    private static class BaseEvent {
        private final HashMap<String, String> extra;
        private final long timeStamp;

        BaseEvent(HashMap<String, String> extra) {
            this.extra = extra;
            // Seconds since the epoch taken at construction, so an event held in the cache keeps
            // the time it was posted, not the time it is delivered.
            this.timeStamp = System.currentTimeMillis() / 1000;
        }

        public HashMap<String, String> getExtra() {
            return extra;
        }

        public long getTimeStamp() {
            return timeStamp;
        }
    }

    /**
     * Its name selects the receiving handler in realSendEvent; the parent id and id are only read
     * for the log line there.
     */
    public static final class CustomEvent extends BaseEvent {
        private final String name;
        private final String eventParentId;
        private final String eventId;

        public CustomEvent(String name, String eventParentId,
                           String eventId, HashMap<String, String> extra) {
            super(extra);
            this.name = name;
            this.eventParentId = eventParentId;
            this.eventId = eventId;
        }

        public String getName() {
            return name;
        }

        public String getEventParentId() {
            return eventParentId;
        }

        public String getEventId() {
            return eventId;
        }
    }

    /**
     * Flag constants below are grouped by thousands: 1xxx application, 2xxx activity, 3xxx
     * service, 4xxx provider, 5xxx broadcast, and 6xxx the remaining SDK flows.
     */
    public static final class Event extends BaseEvent {
        //功能事件：应用启动
        public static final int EVENT_APPLICATION_ATTACH = 1001;
        public static final int EVENT_APPLICATION_CREATE = 1002;
        public static final int EVENT_APPLICATION_TERMINATE = 1003;

        //功能事件：窗口创建
        public static final int EVENT_ACTIVITY_CREATE = 2001;
        public static final int EVENT_ACTIVITY_RESTART = 2002;
        public static final int EVENT_ACTIVITY_START = 2003;
        public static final int EVENT_ACTIVITY_RESUME = 2004;
        public static final int EVENT_ACTIVITY_PAUSE = 2005;
        public static final int EVENT_ACTIVITY_STOP = 2006;
        public static final int EVENT_ACTIVITY_DESTORY = 2007;
        public static final int EVENT_ACTIVITY_RESULT = 2008;
        public static final int EVENT_ACTIVITY_NEWINTENT = 2009;
        public static final int EVENT_ACTIVITY_PERMISSIONS_RESULT = 2010;
        public static final int EVENT_ACTIVITY_CONFIGURATION_CHANGED = 2011;

        //功能事件：服务创建
        public static final int EVENT_SERVICE_CREATE = 3001;

        //功能事件：Provider创建
        public static final int EVENT_PROVIDER_CREATE = 4001;

        //功能事件：广播创建
        public static final int EVENT_BROADCAST_CREATE = 5001;

        /**
         * Most flows in the 6xxx range take a block of ten: the round value names the step and the
         * next values its outcomes, e.g. 6020 login, 6021 success, 6022 failed, 6023 cancel; the
         * pay block puts a request code at 6041 before its outcomes.
         */
        public static final int EVENT_POLYMERIZATION_PERMISSIONS = 6000;
        public static final int EVENT_POLYMERIZATION_PERMISSIONS_FINISH = 6001;


        public static final int EVENT_POLYMERIZATION_INIT = 6010;
        public static final int EVENT_POLYMERIZATION_INIT_SUCCESS = 6011;
        public static final int EVENT_POLYMERIZATION_INIT_FAILED = 6012;


        public static final int EVENT_POLYMERIZATION_LOGIN = 6020;
        public static final int EVENT_POLYMERIZATION_LOGIN_SUCCESS = 6021;
        public static final int EVENT_POLYMERIZATION_LOGIN_FAILED = 6022;
        public static final int EVENT_POLYMERIZATION_LOGIN_CANCEL = 6023;

        public static final int EVENT_POLYMERIZATION_RGISTER = 6030;
        public static final int EVENT_POLYMERIZATION_RGISTER_SUCCESS = 6031;
        public static final int EVENT_POLYMERIZATION_RGISTER_FAILED = 6032;
        public static final int EVENT_POLYMERIZATION_RGISTER_CANCEL = 6033;

        public static final int EVENT_POLYMERIZATION_PAY = 6040;
        public static final int EVENT_POLYMERIZATION_PAY_REQUEST = 6041;
        public static final int EVENT_POLYMERIZATION_PAY_SUCCESS = 6042;
        public static final int EVENT_POLYMERIZATION_PAY_FAILED = 6043;
        public static final int EVENT_POLYMERIZATION_PAY_CANCEL = 6044;


        public static final int EVENT_POLYMERIZATION_EXIT = 6050;
        public static final int EVENT_POLYMERIZATION_EXIT_SUCCESS = 6051;
        public static final int EVENT_POLYMERIZATION_EXIT_FAILED = 6052;
        public static final int EVENT_POLYMERIZATION_EXIT_CANCEL = 6053;


        public static final int EVENT_POLYMERIZATION_LOGOUT = 6060;
        public static final int EVENT_POLYMERIZATION_LOGOUT_SUCCESS = 6061;
        public static final int EVENT_POLYMERIZATION_LOGOUT_FAILED = 6062;

        public static final int EVENT_POLYMERIZATION_ORDER = 6070;
        public static final int EVENT_POLYMERIZATION_ORDER_SUCCESS = 6071;
        public static final int EVENT_POLYMERIZATION_ORDER_FAILED = 6072;
        public static final int EVENT_POLYMERIZATION_ORDER_NETWORK_ERROR = 6073;

        public static final int EVENT_POLYMERIZATION_DELIVERY = 6080;
        public static final int EVENT_POLYMERIZATION_DELIVERY_SUCCESS = 6081;
        public static final int EVENT_POLYMERIZATION_DELIVERY_FAILED = 6082;


        public static final int EVENT_POLYMERIZATION_ACCEPT_AGREEMENT = 6090;//同意
        public static final int EVENT_POLYMERIZATION_REFUSE_AGREEMENT = 6091;//不同意

        public static final int EVENT_POLYMERIZATION_CHOOSE_SERVER = 6101;
        public static final int EVENT_POLYMERIZATION_CREATE_ROLE = 6102;
        public static final int EVENT_POLYMERIZATION_ENTER_GAME = 6103;
        public static final int EVENT_POLYMERIZATION_ROLE_UPDATE = 6104;

        //渠道实名认证事件标记
        public static final int EVENT_POLYMERIZATION_REALNAME_SHOW = 6111;//打开窗口
        public static final int EVENT_POLYMERIZATION_REALNAME_VERIFY = 6112;//点击校验按钮
        public static final int EVENT_POLYMERIZATION_REALNAME_CLOSE = 6113;//关闭按钮
        public static final int EVENT_POLYMERIZATION_REALNAME_SUCCESS = 6114;//实名通过
        public static final int EVENT_POLYMERIZATION_REALNAME_FAILED = 6115;//实名失败

        //防沉迷
        public static final int EVENT_POLYMERIZATION_ANTI_ADDICTION_NO = 6121;
        public static final int EVENT_POLYMERIZATION_ANTI_ADDICTION_OFF = 6122;
        public static final int EVENT_POLYMERIZATION_ANTI_ADDICTION_APPLY = 6123;

        public static final int EVENT_POLYMERIZATION_CALLBACK_SWITCH_ACCOUNT_LISTENER = 6131;

        public static final int EVENT_POLYMERIZATION_GET_CHILD_GAME_ID = 6132;
        public static final int EVENT_POLYMERIZATION_GET_PLATFORM_ID = 6133;

        public static final int EVENT_POLYMERIZATION_GET_CLIENT_ID = 6134;

        // 补单机制
        public static final int EVENT_POLYMERIZATION_NOT_CONSUMED_ORDERS = 6135;


        /**
         * Not checked against the constants above; any int is accepted and passed to handlers
         * unchanged.
         */
        private final int flag;

        public Event(int flag, HashMap<String, String> extra) {
            super(extra);
            this.flag = flag;
        }

        public int getFlag() {
            return flag;
        }
    }


}
