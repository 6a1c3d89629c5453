/*
 * Base record for a request or event between client and server: domain, session, client and server
 * IDs, a result code, a timeout, an expiration time and a resource type, all public so subclasses
 * and callers set them directly. Being Serializable, it and its subclasses can be serialized as
 * whole objects.
 */
package com.syratec.tts.impl2;

import com.syratec.tts.interfaces.TtsResourceType;

import java.io.Serializable;

public class TtsOperation implements Serializable{
    private static final long serialVersionUID = 1L;

    /**
     * Zero means still running, one means success, and each negative value names a way the
     * operation ended without success.
     */
    public static final int OPER_RESULT_INPROGRESS = 0;
    public static final int OPER_RESULT_SUCCESS = 1; 
    public static final int OPER_RESULT_FAILED = -1;  
    public static final int OPER_RESULT_FORBIDDEN = -2;  
    public static final int OPER_RESULT_TIMEDOUT = -3;
    public static final int OPER_RESULT_ZERO_LICENSES = -4;
    
    public static final long NO_EXPIRATION = -1;

    public long domainId = 0;
    public long sessionId = 0;
    public long client_id = 0;
    public long server_id = 0;

    /**
     * Volatile so a result written by one thread is seen by another thread reading it.
     */
    public volatile int result = OPER_RESULT_INPROGRESS;
    
    public long    timeout = 0;
    public long    expirationTime = 0;
    public TtsResourceType resource = TtsResourceType.SPEECHSYNTH;

    public TtsOperation(){
        
    }
    
    /**
     * Copies into the given object rather than returning one; resource is not among the copied
     * fields, so the target keeps its own.
     */
    public void copy(TtsOperation oper) {
        oper.domainId = this.domainId;
        oper.sessionId  = sessionId;
        oper.client_id  = client_id;
        oper.server_id  = server_id;
        oper.result = result;
        oper.timeout  = timeout;
        oper.expirationTime = this.expirationTime;
    }
    
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(256);
        builder
        .append("TtsOperation [").append(resource).append("]: domainId=")
        .append(domainId)
        .append(", channelId=")
        .append(server_id)
        .append(", sessionId=").append(sessionId)
        .append(", client_id=").append(client_id)
        .append(", result=").append(resultStr(result))
        .append(", timeout=").append(timeout)
        .append(", expTime=").append(expirationTime);
        
        return builder.toString();
    }

    static String resultStr(int result) {
        switch (result) {
        case OPER_RESULT_INPROGRESS: return "INPROGRESS";
        case OPER_RESULT_SUCCESS: return "SUCCESS";
        case OPER_RESULT_FAILED: return "FAILED";
        case OPER_RESULT_FORBIDDEN: return "FORBIDDEN";
        case OPER_RESULT_TIMEDOUT: return "TIMEDOUT";
        case OPER_RESULT_ZERO_LICENSES: return "ZERO_LICENSES";
            
        default:
            return "<<UNKNOWN>>";
        }
    }
    
    
}
