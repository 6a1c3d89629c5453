/*
 * Declares how text sessions are acquired and released by handler id under a settable maximum,
 * plus counters and reporting.
 */
package com.syratec.cc.interaction;

public interface InteractionSessionManager {


    void acquireTextSession(String handlerId) throws MaxTextSessionExceededException;

    void releaseTextSession(String handlerId);

    void setMaxNumTextSessions(int numOfTextSessions);
    int getMaxNumTextSessions();
    int getNumTextSessionsInUse();


    void printResourceCounters(StringBuilder buff);
}
