/*
 * Notice pushed from the server about a channel, such as a closed channel or a speak or
 * recognition outcome, held in event alongside the base operation fields, with an optional
 * completion cause and content.
 */
package com.syratec.tts.impl2;

import com.syratec.inf.SecureValue;

import java.io.Serializable;

public class TtsServerEvent extends TtsOperation implements Serializable{
    private static final long serialVersionUID = 1L;
    
    /**
     * Event codes run from 1 to 7; toStr names them and returns <<UNKNOWN>> for 0, the starting
     * value of event, or any other code.
     */
    public static final int EVENT_SERVER_CLOSED_CHANNEL = 1;
    public static final int EVENT_SPEAK_COMPLETED = 2;
    public static final int EVENT_SPEAK_FAILED = 3;
    public static final int EVENT_SPEAK_MARKER = 4;
    public static final int EVENT_RECOGNITION_COMPLETE = 5;    
    public static final int EVENT_RECOGNITION_FAILED = 6;    
    public static final int EVENT_RECOGNITION_START_OF_INPUT = 7;    
    
    public int    event = 0;
    private String completionCause;
    /**
     * Content is a SecureValue, the same type a Speak request carries.
     */
    private SecureValue content;

    @Override
    public String toString() {
        return "TtsServerEvent: domainId=" + domainId + ", channelId=" + server_id
                + ", event=" + toStr(event)  + ", result=" + toStr(result)
                + ", sessionId=" + sessionId;
    }


    static String toStr(int event){
        switch (event) {
        case EVENT_SERVER_CLOSED_CHANNEL:
            return "EVENT_SERVER_CLOSED_CHANNEL";
        case EVENT_SPEAK_COMPLETED:
                return "EVENT_SPEAK_COMPLETED";
        case EVENT_SPEAK_FAILED:
            return "EVENT_SPEAK_FAILED";
        case EVENT_SPEAK_MARKER:
                return "EVENT_SPEAK_MARKER";
                
        case EVENT_RECOGNITION_COMPLETE:
            return "EVENT_RECOGNITION_COMPLETE";
        case EVENT_RECOGNITION_FAILED:
                return "EVENT_RECOGNITION_FAILED";
        case EVENT_RECOGNITION_START_OF_INPUT:
            return "EVENT_RECOGNITION_START_OF_INPUT";
            
        default:
            return "<<UNKNOWN>>";
        }
    }


    /**
     * Unlike TtsMrcpOperation, the completion cause here has its own field apart from content.
     */
    public String getCompletionCause() {
        return completionCause;
    }


    public void setCompletionCause(String completionCause) {
        this.completionCause = completionCause;
    }


    public SecureValue getContent() {
        return content;
    }


    public void setContent(SecureValue content) {
        this.content = content;
    }
    
    
}
