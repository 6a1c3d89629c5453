package com.syratec.cc.interaction.impl;

import com.syratec.cc.interaction.InteractionSessionManager;
import com.syratec.cc.interaction.MaxTextSessionExceededException;
import com.syratec.util.ResourceCounter;

import net.jcip.annotations.ThreadSafe;

/**
 * Text session manager. Encapsulates all text session quota related logic.
 */
@ThreadSafe
public class InteractionSessionManagerImpl implements InteractionSessionManager {
    private final ResourceCounter numTextSessions;
    
    public InteractionSessionManagerImpl(final long domainId, final String nameSuffix) {
        
        // Resource counters to limit number of domain text sessions. 
        numTextSessions = new ResourceCounter("Domain=" + domainId + "_TextSessions_" + nameSuffix);
    }


    /**
     * Acquire a domain resource for this session, to contribute to exceeding the
     * maximum number of domain text sessions
     * 
     * @param sessionId
     *            session id.
     * @throws MaxTextSessionExceededException
     *             The maximum number of text sessions allowed has been 
     *             exceeded. 
     */
    @Override
    public void acquireTextSession(String sessionId) throws MaxTextSessionExceededException {
        // The counter is keyed by session id, so each session holds one unit; a negative result
        // means the domain maximum was reached and no unit is held.
        int count = numTextSessions.get(sessionId, 1);
        // Zero or more means the unit was granted; only a negative count rejects the session.
        if (count < 0) {
            throw new MaxTextSessionExceededException("Maximum domain text sessions has been reached");
        }
    }
    
    
    /**
     * Release a domain resource for this session
     * 
     * @param sessionId
     *            The sessionId
     */
    @Override
    public void releaseTextSession(String sessionId) {
        // Release by the same session id used to acquire, so the unit this session holds is
        // returned to the domain pool.
        numTextSessions.release(sessionId);
    }

    @Override
    public void setMaxNumTextSessions(int number) {
        // Domain-wide cap on concurrent text sessions; applies to later acquisitions.
        numTextSessions.setMax(number);
    }

    @Override
    public int getMaxNumTextSessions() {
       return numTextSessions.getMax();
    }

    @Override
    public int getNumTextSessionsInUse() {
       // Count of units currently reserved, one per session that acquired and has not released.
       return numTextSessions.getReserved();
    }
    
    @Override
    public void printResourceCounters(StringBuilder to) {
        to.append(numTextSessions.showRequestors());
    }
    
}
