/*
 * Checked exception mapping each failed object id to its FailReason; no message is passed to the
 * superclass, so getMessage returns null.
 */
package com.syratec.cc.interfaces.freedom.supervisor;

import java.util.Map;

public class BatchOperationException extends Exception{

    public enum FailReason {INTERNAL_ERROR, OBJECT_NOT_FOUND}

    private final Map<Long, FailReason> idsMap;

    public BatchOperationException(Map<Long, FailReason> map){
        this.idsMap = map;
    }

    public Map<Long, FailReason> getIds(){
        return idsMap;
    }
}
