package com.syratec.cc.geo.service;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.io.Serializable;

/**
 * Allows the caller to retain more information about service call results:
 * Normal return, Exceptional conditions, etc.
 */
public class ExecutionStatus implements Serializable 
{
    /**
     * Status codes other than FAILED carry this null message; callers of getMessage must handle
     * null.
     */
    public static final String NO_MESSAGE = null;
	
    public enum StatusCode {
        OK,
        BUSY,
        SERVICE_UNAVAILABLE,
        FAILED,
        ;
    }
    
    public ExecutionStatus(final StatusCode statusCode, final String message) {
        this.statusCode = statusCode;
        this.message = message;
    }

    private final StatusCode statusCode;
    private final String message;

    /**
     * Uses the message as given, so '%' characters in message are kept literally; null or
     * empty messages are rejected with IllegalArgumentException.
     */
    public static ExecutionStatus failed(final String message) 
    {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(message));
        return new ExecutionStatus(StatusCode.FAILED, message);
    }

    /**
     * The message is a String.format pattern, so a literal '%' in it must be escaped; null or
     * empty messages are rejected with IllegalArgumentException.
     */
    public static ExecutionStatus failedFmt(final String message, final Object... args) 
    {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(message));
        return new ExecutionStatus(StatusCode.FAILED, String.format(message, args));
    }

    public static ExecutionStatus ok() 
    {
        return new ExecutionStatus(StatusCode.OK, NO_MESSAGE);
    }

    public static ExecutionStatus notAvailable() 
    {
        return new ExecutionStatus(StatusCode.SERVICE_UNAVAILABLE, NO_MESSAGE);
    }

    public static ExecutionStatus busy() 
    {
        return new ExecutionStatus(StatusCode.BUSY, NO_MESSAGE);
    }
    
    /**
     * Execution status represented as a code
     */
    public StatusCode getStatusCode() {
        return statusCode;
    }

    /**
     * Error message in case of execution failure
     */
    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "ExecutionStatus{" +
                "statusCode=" + statusCode +
                ", message='" + message + '\'' +
                '}';
    }

}
