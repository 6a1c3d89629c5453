/*
 * One MRCP request or reply for a channel: mrcpOper names the method, seqNumber orders it, and
 * content, content ID, start-timers flag and headers carry its data. Result codes 2 to 6 extend
 * the base result codes for speak and recognition outcomes, and toStr turns either kind of code
 * into a name for logs.
 */
package com.syratec.tts.impl2;

import com.syratec.inf.SecureValue;

import java.io.Serializable;
import java.util.Map;

import org.mrcp4j.message.header.MrcpHeaderName;

public class TtsMrcpOperation extends TtsOperation implements Serializable{
    
    private static final long serialVersionUID = -1735701147235078089L;
    
    /**
     * Values 2 to 6 sit beside the base results 0, 1 and -1 to -4 without overlap, so one result
     * field can hold either set.
     */
    public static final int OPER_RESULT_SPEAK_COMPLETED = 2;  
    public static final int OPER_RESULT_SPEAK_MARKER = 3;  
    public static final int OPER_RESULT_RECOGNITION_COMPLETE = 4;  
    public static final int OPER_RESULT_RECOGNITION_FAILED = 5;  
    public static final int OPER_RESULT_RECOGNITION_START_OF_INPUT = 6; 
    
    /**
     * Method codes from 100 up, which is how toStr tells them apart from result codes.
     */
    public static final int OPER_MRCP_SPEAK = 100;
    public static final int OPER_MRCP_STOP = 101;
    public static final int OPER_MRCP_PAUSE = 102;
    public static final int OPER_MRCP_RESUME = 103;
    public static final int OPER_MRCP_DEFINE_GRAMMER = 104;
    public static final int OPER_MRCP_RECOGNIZE = 105;
    public static final int OPER_MRCP_INTERPRET = 106;
    public static final int OPER_MRCP_START_INPUT_TIMERS = 107;
    
    public int    mrcpOper = OPER_MRCP_SPEAK;
    public int    seqNumber = 1;
    public SecureValue content = null;
    public String contentId = null;
    public boolean recgStartInputTimers = false;
    public Map<MrcpHeaderName, String> headers;
    
    public SecureValue getContent() {
        return content;
    }

    public void setContent(SecureValue content) {
        this.content = content;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    /**
     * The completion cause shares the contentId field, so setting one replaces the other on the
     * same object.
     */
    public String getCompletionCause(){
        return contentId;
    }
    
    public void setCompletionCause(String cause){
        this.contentId = cause;
    }

    @Override
    public String toString() {
        return "MrcpOperation [" + resource + "]: domainId=" + domainId + ", channelId=" + server_id
                + ", seqN=" + seqNumber + ", Oper=" + toStr(mrcpOper)  + ", OperResult=" + toStr(result)
                + ", sessionId=" + sessionId;
    }

    /**
     * Checks method and extended result codes first, then falls back to the base names; for
     * example 105 gives RECOGNIZE, 1 gives SUCCESS and 99 gives <<UNKNOWN>>.
     */
    static String toStr(int code){
        switch (code) {
        case OPER_MRCP_SPEAK:
            return "SPEAK";
        case OPER_MRCP_STOP:
                return "STOP";
        case OPER_MRCP_PAUSE:
            return "PAUSE";
        case OPER_MRCP_RESUME:
            return "RESUME";
            
        case OPER_MRCP_RECOGNIZE:
            return "RECOGNIZE";
            
        case OPER_MRCP_DEFINE_GRAMMER:
            return "DEFINE_GRAMMER";
            
        case OPER_MRCP_INTERPRET:
            return "INTERPRET";
            
        case OPER_MRCP_START_INPUT_TIMERS:
            return "START_INPUT_TIMERS";
            
        case OPER_RESULT_SPEAK_COMPLETED:
            return "SPEAK_COMPLETED";
        case OPER_RESULT_SPEAK_MARKER:
                return "SPEAK_MARKER";
            
        case OPER_RESULT_RECOGNITION_COMPLETE:
            return "RECOGNITION_COMPLETE";
        case OPER_RESULT_RECOGNITION_FAILED:
            return "RECOGNITION_FAILED";
        case OPER_RESULT_RECOGNITION_START_OF_INPUT:
                return "RECOGNITION_START_OF_THE_INPUT";
                
        default:
            return resultStr(code);
        }
    }
    
}
