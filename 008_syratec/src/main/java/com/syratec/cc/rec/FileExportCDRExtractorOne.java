/*
 * Adapts a CDRSession and a CRM record loaded elsewhere to the FileExportCDRExtractor contract.
 * Every method except getCrmRecord forwards to the session. The CRM record is stored and returned
 * as given without a null check, and callers such as the path builder treat a null record as
 * having empty CRM fields.
 */
package com.syratec.cc.rec;

import com.syratec.inf.SecureValue;
import com.syratec.inf.cdr.interfaces.CDRSession;
import com.syratec.inf.interfaces.CRMRecordValue;

import java.sql.SQLException;

import javax.ejb.FinderException;
import javax.naming.NamingException;

public class FileExportCDRExtractorOne implements FileExportCDRExtractor {
    private final CDRSession cdrSession;
    private final CRMRecordValue crmRecordValue;

    public FileExportCDRExtractorOne(CDRSession cdrSession, CRMRecordValue crmRecordValue) {
        this.cdrSession = cdrSession;
        this.crmRecordValue = crmRecordValue;
    }

    @Override
    public long getId() {
        return cdrSession.getId();
    }

    @Override
    public SecureValue getCallAttachedVariable(long fieldId) throws FinderException {
        return cdrSession.getCallAttachedVariable(fieldId);
    }

    @Override
    public CRMRecordValue getCrmRecord() {
        return crmRecordValue;
    }

    @Override
    public Long getDispositionId() throws FinderException, NamingException, SQLException {
        return cdrSession.getDispositionId();
    }

    @Override
    public Long getSkillId() throws FinderException, NamingException, SQLException {
        // Unlike the disposition id, the skill id is read through the session's system CAV
        // accessor rather than from the session itself.
        return cdrSession.getSystemCAVAccessor(true).getSkillId();
    }

    @Override
    public String getUUID() {
        return cdrSession.getUUID();
    }
}
