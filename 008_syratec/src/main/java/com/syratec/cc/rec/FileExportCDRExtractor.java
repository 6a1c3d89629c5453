/*
 * Abstracts the call-record data a file export needs: its id and UUID, attached variables by field
 * id, the linked CRM record, and disposition and skill ids, some read through lookups that can
 * fail.
 */
package com.syratec.cc.rec;

import com.syratec.inf.SecureValue;
import com.syratec.inf.interfaces.CRMRecordValue;

import java.sql.SQLException;

import javax.ejb.FinderException;
import javax.naming.NamingException;

public interface FileExportCDRExtractor {
    long getId();

    SecureValue getCallAttachedVariable(long fieldId) throws FinderException;

    CRMRecordValue getCrmRecord();

    Long getDispositionId() throws FinderException, NamingException, SQLException;

    Long getSkillId() throws FinderException, NamingException, SQLException;

    String getUUID();
}
