/*
 * Shared base for speech channels: it keeps the owning provider, fixed domain and global IDs, a
 * closed flag, whether the listener is told of closes the client starts, and a per-channel MRCP
 * sequence counter starting at 1. The log prefix is built once from both IDs, and each subclass
 * forwards a close reason to its listener through notifyClosed.
 */
package com.syratec.tts.impl2;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class ChannelCommon {
    
    private final long      globalID;
    private final long      domainId;
    
    TtsProviderImpl2       provider    = null;
    long                    sessionId   = 0;
    
    boolean                 isClosed    = false;
    boolean                 notifyOnClientClose = true;
    
    private String          logId       = null;
    
    AtomicInteger           mrcpSeqNumber = new AtomicInteger(1);
    
    
    ChannelCommon(TtsProviderImpl2 provider, long domainId, long gID) {
        this.provider = provider;
        this.domainId = domainId;
        this.globalID = gID;
        
        this.logId = "TtsChannel [domain ID="+this.domainId+", global ID="+this.globalID+"]";
    }

    public long id() {
        return globalID;
    }
    
    public long domainId() {
        return domainId;
    }
    
    public String logId() {
        return logId;
    }
    
    public boolean isClosed() {
        return isClosed;
    }
    
    public abstract void notifyClosed(int reason);
    
}
