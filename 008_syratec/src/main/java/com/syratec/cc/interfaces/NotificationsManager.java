/*
 * Contract for a service that reports whether it is running and can be updated and shut down. It
 * sends notifications for a disposition, drawing call details from TaskInfo, and can send a test
 * email to a given address.
 */
package com.syratec.cc.interfaces;

import com.syratec.inf.SecureValue;
import com.syratec.inf.cdr.interfaces.CallType;
import com.syratec.inf.interfaces.CRMRecordValue;

import java.util.Map;

public interface NotificationsManager {

    /**
     * Bundles the per-call data for notifications: session, number, CRM record, call type,
     * durations, user and campaign names, comments, worksheet entries and CAV values keyed by
     * Long.
     */
    public interface TaskInfo {
        String getSessionId();
        CRMRecordValue getCrmRecord();
        public String getNumber();
        CallType getCallType();
        long getCallDuration();
        long getSessionDuration();
        String getUserName();
        public String getCampaignName();
        public String getComments();
        public Map<String,String> getWorksheet();
        public Map<Long,SecureValue> getCavValues();
    }

    boolean isRunning();

    void update();

    void sendNotifications(PDDispositionFullValue dispositionValue, TaskInfo taskInfo);
    void sendTestEmailNotification(String userEmail, PDEmailValue emailValue);
    
    void shutdown();
}
