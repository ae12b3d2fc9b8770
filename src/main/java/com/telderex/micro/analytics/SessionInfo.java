/*
 * Static pass-through that forwards the flow id and the uuid to AnalyticsInitializer, where the
 * uuid is set as the user id.
 */
package com.telderex.micro.analytics;

/**
 * Session ids for analytics.
 */
public class SessionInfo {
    public static void setFlowId(String flowId) {
        AnalyticsInitializer.setFlowId(flowId);
    }

    public static void setUuid(String uuid) {
        AnalyticsInitializer.setUserId(uuid);
    }
}
