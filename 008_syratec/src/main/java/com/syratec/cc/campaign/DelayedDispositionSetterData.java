/*
 * Accumulates a session's main and optional survey disposition data until isCompleted reports both
 * needed parts.
 */
package com.syratec.cc.campaign;

interface DelayedDispositionSetterData {
    String getSessionId();
    long getCreatedTime();

    boolean updateDispositionSetterData(DispositionSetterData data);
    boolean isCompleted();


    DispositionSetterData getMainDispositionData();
    DispositionSetterData getSurveyDispositionData();
}
