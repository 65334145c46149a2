/*
 * Carries one event as a kind tag plus an untyped payload that receivers cast according to the
 * tag. The no-argument constructor and the setters let an event be filled in after it is created.
 */
package com.dalrafen.washer.serializable;

import java.io.Serializable;

/**
 * EventBus event for version checks and WeChat results.
 */
public class EventParam implements Serializable {
    private static final long serialVersionUID = 1L;

    public enum EventType {
        VERSION_NOTIFY, WECHAT_SHARED_RESULT, WECHAT_LOGIN_RESULT, WECHAT_PAY_NOTIFY
    }

    private EventType type;
    private Object data;
    /**
     * Public and set by neither constructor, so it stays false unless a sender assigns it
     * directly.
     */
    public boolean isSuccess;

    public EventParam() {
    }

    public EventParam(EventType type, Object data) {
        this.type = type;
        this.data = data;
    }

    public EventType getType() {
        return type;
    }

    public void setType(EventType type) {
        this.type = type;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
