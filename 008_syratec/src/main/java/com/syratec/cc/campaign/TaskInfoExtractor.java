package com.syratec.cc.campaign;

import com.syratec.cc.interfaces.PDQuestionValue;
import com.syratec.inf.SecureValue;
import com.syratec.inf.cdr.interfaces.CallType;
import com.syratec.inf.interfaces.CRMRecordValue;

import java.util.List;
import java.util.Map;

/**
 * Interface to abstract few fields extraction from CDRSession.
 *
 */
public interface TaskInfoExtractor {

    long getId();
    String getSessionId();
    /**
     * Contains fetched or transaction bound CRM values.
     */
    void setCrmRecord(CRMRecordValue crmRecord);
    
    CRMRecordValue getCrmRecord();
    long getCrmRecordId();

    String getNumber();
    String getAni();
    String getDnis();
    CallType getCallType();
    
    /**
     * get call duration, sec
     */
    long getCallDuration();
    long getSessionDuration();
    /**
     * get call start time, ms
     */
    long getCallStart();
    /**
     * get call end time, ms
     */
    long getCallEnd();
    /**
     * get call hold time, ms
     */
    long getCallHoldTime();
    /**
     * get call queue time, ms
     */
    long getCallQueueTime();
    long getDispositionTime();
    String getUserName();
    String getLastUserName();
    long getDispositionUserId();
    long getDispositionId();
    String getDispositionName();
    
    String getCampaignName();
    long getCampaignId();
    String getComments();
    
    /**
     * Worksheet answers keyed by question name; empty, not null, when answers or questions are
     * missing.
     */
    Map<String, String> getWorksheet();
    /**
     * Map <worksheetTempalteArId, answer>
     */
    Map<Long, String> getWorksheetAnswer();
    /**
     * List of appropriate questions for this worksheet
     */
    List<PDQuestionValue> getWorksheetQuestions();
    
    /**
     * Map<cavId, value>
     */
    Map<Long, SecureValue> getCavValues();
    
}
