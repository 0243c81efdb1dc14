/*
 * Data is set only by the constructors: the one-argument form leaves data null, and code cannot
 * change after construction.
 */
package com.welriza.app.bean.eventbus;

/**
 * EventBus 消息：事件码（10000 起）加可选的数据
 */
public class Event<T> {
    private int code;
    private T data;

    public Event(int code) {
        this.code = code;
    }

    public Event(int code, T data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }
}
