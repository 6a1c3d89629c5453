/*
 * One page of CRM session lookup results, with a flag saying more pages exist and a cursor
 * recording where this page ended.
 */
package com.syratec.inf.interfaces;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import lombok.RequiredArgsConstructor;

public class CRMSessionLookupResult implements Serializable {

    private final CRMSessionLookupCursor cursor; 
    private final List<CRMSessionValue> sessions;
    private final boolean hasMore;
    
    /**
     * Lombok builds a constructor taking the final lastModifiedTime, which fixes the resume
     * position.
     */
    @RequiredArgsConstructor
    public static final class CRMSessionLookupCursor implements CRMCursor {
        public final long lastModifiedTime;  
        
        @Override
        public String toString() {
          return "lastModifiedTime = " + lastModifiedTime;
        }
    }
    
    
    public CRMSessionLookupResult(List<CRMSessionValue> sessions, boolean hasMore, CRMSessionLookupCursor cursor) {
        this.cursor = cursor;
        // The list is wrapped rather than copied, so later changes to the caller's list show
        // through, and a null list throws here.
        this.sessions = Collections.unmodifiableList(sessions);
        this.hasMore = hasMore;
    }

    public List<CRMSessionValue> getSessions() {
        return sessions;
    }

    public boolean hasMore() {
        return hasMore;
    }


    /**
     * Exposed as the CRMCursor interface so callers can hand it back without knowing its concrete
     * type.
     */
    public CRMCursor getCursor() {
        return cursor;
    }
    
    @Override
    public String toString() {
      return "Total sessions " + sessions.size() + ", hasMore " + hasMore + ", cursor{"+ cursor + "}";
    }
    
}
