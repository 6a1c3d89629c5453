/*
 * Session implementation for a session rebuilt from a stored record. On save it updates that
 * stored SessionDBValue with the current disposition, user, skill and CRM id, then closes and
 * posts it.
 */
package com.syratec.inf.cdr.impl;

import com.syratec.inf.cdr.db.SessionDBValue;
import com.syratec.inf.cdr.interfaces.SessionParams;

public class RestoredCDRSessionImpl extends CDRSessionImpl {

    SessionDBValue sessionDBValue;

    RestoredCDRSessionImpl(CDRLoggerBase logger, CDRSessionProxy proxy, SessionParams params) {
        super(logger, proxy, params);
    }

    public void setOriginalSessionDBValue(SessionDBValue newValue) {
        sessionDBValue = newValue;
    }

    @Override
    protected void saveSession() {
        // setOriginalSessionDBValue must run before this, since the stored record is used here.
        sessionDBValue.setSaved();
        sessionDBValue.setDispositionId(dispositionId);
        sessionDBValue.setDispositionUserId(dispositionUserId);
        sessionDBValue.setSkillId(skillId);
        sessionDBValue.setCrmId(crmId);
        sessionDBValue.close();
        post(sessionDBValue);
    }

 }
