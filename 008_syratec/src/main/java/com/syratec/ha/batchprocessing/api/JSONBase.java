/*
 * Base for value objects that keep their state as a JSON string and parse it only on first read.
 * The text is what gets serialized, hashed, compared and printed, while the parsed form is a
 * transient, volatile cache that is rebuilt after deserialization.
 */
package com.syratec.ha.batchprocessing.api;

import java.io.Serializable;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JSONBase implements Serializable {
    
    private static final long serialVersionUID = 1L;
    
    private static final Logger LOG = LoggerFactory.getLogger(JSONBase.class.getName());
    
    protected final String json;
    private transient volatile JSONObject obj = null;
    
    public JSONBase(String json) {
        this.json = json;
    }
    
    protected JSONObject obj() {
        // If parsing fails, wrapException yields null, the cache stays empty and the next call
        // parses again; two threads may both parse, which only repeats work.
        if (obj == null) {
            obj = wrapException(() -> new JSONObject(new JSONTokener(json)));
        }
        return obj;
    }
    
    // Logs any exception and returns null instead of propagating it
    protected static <T> T wrapException(Callable<T> call) {
        try {
            return call.call();
        } catch (Exception e) {
            LOG.info("", e);
            return null;
        }
    }
    
    @Override
    public int hashCode() {
        return json.hashCode();
    }
    
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        
        // Equality goes by text: any object, even a plain String, whose toString matches the
        // stored JSON counts as equal, matching hashCode on the same string.
        return json.equals(obj.toString());
    }
    
    @Override
    public String toString() {
        return json;
    }
}
