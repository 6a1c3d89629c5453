package com.syratec.tts.interfaces;

/**
 * Lists resource kinds, each holding a lowercase string fixed at construction and returned by
 * getRtpString.
 */
public enum TtsResourceType {
    SPEECHRECOG ("speechrecog"), 
    DTMFRECOG ("dtmfrecog"), 
    SPEECHSYNTH ("speechsynth"), 
    BASICSYNTH ("basicsynth"),
    SPEAKVERIFY ("speakverify"), 
    RECORDER ("recorder");
    
    private final String rtpString;
    
    private TtsResourceType(String rtpString) {
        this.rtpString = rtpString;
    }
    
    public String getRtpString() {
        return rtpString;
    }
}
