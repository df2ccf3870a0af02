/*
 * Holds one backend call's result, which Gson fills from the reply JSON or the request code builds
 * on failure with a null payload.
 */
package com.fruit1956.api;

import java.io.Serializable;

/**
 * 接口返回结果，success为false时event说明失败原因
 */
public class ApiResponse<T> implements Serializable {

    private boolean success;
    private T obj;
    private String event;

    public ApiResponse(boolean success, T obj, String event) {
        this.success = success;
        this.obj = obj;
        this.event = event;
    }

    public boolean isSuccess() {
        return success;
    }

    public T getObj() {
        return obj;
    }

    public String getEvent() {
        return event;
    }
}
