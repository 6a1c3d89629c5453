/*
 * Per-call survey operations keyed by CDRSession: checking configuration and expectation, getting
 * the campaign id, cancelling and clearing.
 */
package com.syratec.cc.spi;

import com.syratec.inf.cdr.interfaces.CDRSession;

public interface SurveyController {
    boolean isSurveyConfigured(CDRSession cdrSession);
    Long    getSurveyCampaignID(CDRSession cdrSession);
    boolean isSurveyExpected(CDRSession cdrSession);
    void    surveyCancel(CDRSession cdrSession);
    void surveyClear( CDRSession cdrSession );
}
