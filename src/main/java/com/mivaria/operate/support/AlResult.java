/*
 * Carries the outcome of one asynchronous step to a listener: an int code, a success flag, a
 * message and an optional typed payload. Instances are immutable. A payload is attached by copying
 * the status of another result, so one plain status can serve as the base for many results that
 * carry data.
 */
package com.mivaria.operate.support;

/**
 * The outcome of an asynchronous step: a code, a success flag, a message and optional data.
 */
public class AlResult<T> {

    /**
     * Shared status constants with codes 0 and -1. They hold no data, so wrap one with the copying
     * constructor to attach a payload.
     */
    public static final AlResult<Void> OK = new AlResult<>(0, true, "ok");
    public static final AlResult<Void> BAD = new AlResult<>(-1, false, "failed");

    public final int code;
    public final boolean success;
    public final String message;
    public final T data;

    public AlResult(int code, boolean success, String message) {
        this.code = code;
        this.success = success;
        this.message = message;
        // A result built from a status alone never carries a payload.
        this.data = null;
    }

    /** Copies code, success and message from base and carries data. */
    public AlResult(AlResult<?> base, T data) {
        this.code = base.code;
        this.success = base.success;
        this.message = base.message;
        this.data = data;
    }

    public int code() {
        return code;
    }

    public boolean success() {
        return success;
    }

    public String message() {
        return message;
    }

    public T data() {
        return data;
    }

    @Override
    public String toString() {
        return "AlResult{code=" + code + ", success=" + success + ", message=" + message
                + ", data=" + data + "}";
    }
}
