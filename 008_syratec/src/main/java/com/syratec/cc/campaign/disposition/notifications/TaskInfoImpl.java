/*
 * Captures one task's notification data at construction. The constructor reads every value from a
 * TaskInfoExtractor once, and each getter then returns the stored value without calling the
 * extractor again. The result is a fixed snapshot that the notification code can read after the
 * extractor is gone. Durations are kept as the longs the extractor reports, and the worksheet and
 * cav maps are held as the references it returned. Object fields may be null if the extractor
 * supplies null.
 */
package com.syratec.cc.campaign.disposition.notifications;

import com.syratec.cc.campaign.TaskInfoExtractor;
import com.syratec.cc.interfaces.NotificationsManager;
import com.syratec.inf.SecureValue;
import com.syratec.inf.cdr.interfaces.CallType;
import com.syratec.inf.interfaces.CRMRecordValue;

import java.util.Map;

public class TaskInfoImpl implements NotificationsManager.TaskInfo {
    private final String userName;
    private final CRMRecordValue crmRecord;
    private final String number;
    private final CallType callType;
    private final String comments;
    private final String sessionId;
    private final String campaignName;
    private final long callDuration;
    private final long sessionDuration;
    private final Map<String, String> worksheet;
    private final Map<Long, SecureValue> cavValues;


    /**
     * The extractor must already be able to answer all eleven getters when this constructor runs,
     * since none is called later.
     */
    public TaskInfoImpl(TaskInfoExtractor taskInfoExtractor) {
        // The user name recorded here is the extractor's last user name, not necessarily the only
        // one involved.
        userName = taskInfoExtractor.getLastUserName();
        crmRecord = taskInfoExtractor.getCrmRecord();
        number = taskInfoExtractor.getNumber();
        callType = taskInfoExtractor.getCallType();
        comments = taskInfoExtractor.getComments();
        sessionId = taskInfoExtractor.getSessionId();
        campaignName = taskInfoExtractor.getCampaignName();
        callDuration = taskInfoExtractor.getCallDuration();
        sessionDuration = taskInfoExtractor.getSessionDuration();
        worksheet = taskInfoExtractor.getWorksheet();
        cavValues =  taskInfoExtractor.getCavValues();
    }

    @Override
    public long getCallDuration() {
        return callDuration;
    }

    @Override
    public CallType getCallType() {
        return callType;
    }

    @Override
    public String getCampaignName() {
        return campaignName;
    }

    @Override
    public String getComments() {
        return comments;
    }

    @Override
    public CRMRecordValue getCrmRecord() {
        return crmRecord;
    }

    @Override
    public String getNumber() {
        return number;
    }

    @Override
    public long getSessionDuration() {
        return sessionDuration;
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }

    @Override
    public String getUserName() {
        return userName;
    }

    @Override
    public Map<String, String> getWorksheet() {
        return worksheet;
    }

    @Override
    public Map<Long, SecureValue> getCavValues() {
        return cavValues;
    }
}
