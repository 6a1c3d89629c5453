/*
 * A mutable holder for an operation's outcome code, value, exception and elapsed time. The start
 * time is taken at construction, and finish() later replaces the duration given to the
 * constructor. Setting an exception also switches the code to EXCEPTION.
 */
package com.syratec.inf.fileTransfer.core;

public class Result<V> {
    public static enum Code {
        OK, EXCEPTION;
    }

    private Throwable exception = null;
    private long start;
    private long duration;
    private Code code;
    private V value;

    public Result(Code code, long duration, Throwable exception) {
        this.code = code;
        this.duration = duration;
        this.exception = exception;
        // The start is recorded at construction, so finish() measures from when this object was
        // created.
        start = System.currentTimeMillis();
    }

    public Result() {
        this(Code.OK, 0, null);
    }

    public V getValue() {
        return value;
    }

    public void setValue(V value) {
        this.value = value;
    }

    public void setException(Throwable exception) {
        this.code = Code.EXCEPTION;
        this.exception = exception;
    }

    public void setCode(Code code) {
        this.code = code;
    }

    public void finish() {
        // This overwrites any duration passed to the constructor. For example, a Result created at
        // 1000 ms and finished at 1250 ms reports 250.
        duration = System.currentTimeMillis() - start;
    }

    public boolean isError() {
        // Any code other than OK counts as an error, including after setCode(Code.EXCEPTION) with
        // no exception set.
        return code != Code.OK;
    }

    public long getDuration() {
        return duration;
    }

    public Throwable getException() {
        return exception;
    }

    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append('{').append("code=").append(code);
        buf.append(", ").append("Exception=").append(exception);
        buf.append(", ").append("value=").append(value);
        buf.append('}');
        return buf.toString();
    }
}
