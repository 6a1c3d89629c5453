/*
 * Recognition statistics contract covering per-session request and response tracking, session
 * closing, text reports, reset, license count and period settings.
 */
package com.syratec.tts.statistic;

import com.syratec.tts.impl2.TtsOperation;

public interface RecgStatistics {
    public void resetStatistics();
    public String getStatistics();
    public String showActiveSessions();
    public void setLicenseNumber(int num);
    public void setPeriod(long period);
    public void processServerResponse(TtsOperation oper);
    public void processClientRequest(String name, TtsOperation oper);
    public void closeSession(long id);
}
