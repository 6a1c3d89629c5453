/*
 * Records one unit's failure as a JSON string with a unit id, a message and a numeric code. The
 * JSON string is the only serialized state. One constructor builds that JSON, and the other adopts
 * a given string unchanged. The getters parse the string lazily on first use, cache the result,
 * and read each field with the library's defaults.
 */
package com.syratec.ha.batchprocessing.api;

import java.io.Serializable;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Failure implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final Logger LOG = LoggerFactory.getLogger(Failure.class.getName());

    /**
     * toString returns this string verbatim, so new Failure(f.toString()) gives an object with the
     * same content.
     */
    private final String json;

    /**
     * Transient, so after deserialization it is null and obj() parses again. Because it is
     * volatile, a cached object is visible to other threads. Racing threads may each parse the
     * string, and the last write is kept.
     */
    private transient volatile JSONObject obj = null;

    private static final String DOMAIN_ID = "domainId";
    private static final String FAILURE_MESSAGE = "failureMessage";
    private static final String FAILURE_CODE = "failureCode";

    public Failure(long domainId, String failureMessage, int failureCode) {
        final JSONObject jsonObj = new JSONObject();
        wrapException(
            () -> {
                jsonObj.put(DOMAIN_ID, domainId);
                jsonObj.put(FAILURE_MESSAGE, failureMessage);
                jsonObj.put(FAILURE_CODE, failureCode);
                return null;
            }
        );
        this.json = jsonObj.toString();
    }

    public Failure(String json) {
        this.json = json;
    }

    public long getUnitId() {
        // The value is read from the domainId key, which the group and generic builders also use
        // for their own ids.
        return obj().optLong(DOMAIN_ID);
    }

    public String getFailureMessage() {
        return obj().optString(FAILURE_MESSAGE);
    }

    public int getFailureCode() {
        return obj().optInt(FAILURE_CODE);
    }

    private JSONObject obj() {
        if (obj == null) {
            obj = wrapException(
                () -> new JSONObject(new JSONTokener(json))
            );
        }
        return obj;
    }

    /**
     * Converts any exception from the callable into an info-level log entry and a null result. The
     * constructor and parser therefore declare no checked exceptions.
     */
    private static <T> T wrapException(Callable<T> call) {
        try {
            return call.call();
        } catch (Exception e) {
            LOG.info("", e);
            return null;
        }
    }

    @Override
    public String toString() {
        return json;
    }
}
