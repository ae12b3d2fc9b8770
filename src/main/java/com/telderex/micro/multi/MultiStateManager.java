/*
 * Process-wide holder of a single mutable MultiState record. startState() marks the record as
 * started and stamps it with the current time, a tag and an id. MultiAdapter.getCooldownSeconds
 * reads a clone of the record to decide whether create, delete and switch must wait.
 */
package com.telderex.micro.multi;

public class MultiStateManager {
    /**
     * The instance is created lazily under the class lock in getInstance(); this field is public,
     * so direct reads may still find it null.
     */
    public static MultiStateManager instance;

    public MultiState state = new MultiState();

    public static class MultiState {
        public int status;
        public long timestamp;
        public String stateTag; //TagName
        public String stateId;
        public String extraA; //自定义数据
        public String extraB; //自定义数据

        /**
         * This is a field-by-field copy into a new object; the String fields are immutable, so the
         * copy does not change when the original is modified later.
         */
        @Override
        public MultiState clone() {
            MultiState state = new MultiState();
            state.status = status;
            state.timestamp = timestamp;
            state.stateTag = stateTag;
            state.stateId = stateId;
            state.extraA = extraA;
            state.extraB = extraB;
            return state;
        }
    }

    public static synchronized MultiStateManager getInstance() {
        if (instance == null) {
            instance = new MultiStateManager();
        }
        return instance;
    }

    public void startState(String tag, String id) {
        // The record is cleared before the new values are written, so extraA and extraB always end
        // null after a start.
        state.status = STATE_STATUS_NONE;
        state.stateTag = null;
        state.stateId = null;
        state.extraA = null;
        state.extraB = null;

        state.status = STATE_STATUS_STARTED;
        // This wall-clock time in milliseconds is the start of the 5-second cooldown window.
        state.timestamp = System.currentTimeMillis();
        state.stateTag = tag;
        state.stateId = id;
    }

    // Status
    public static final int STATE_STATUS_NONE = 0;
    public static final int STATE_STATUS_STARTED = 1;
}
