/*
 * Builds a SessionCrmId from a CDR session.
 */
package com.syratec.inf.interfaces;

import com.syratec.inf.cdr.interfaces.CDRSession;

public class SessionCrmIdFactory {

    private SessionCrmIdFactory() {}


    public static SessionCrmId fromCDR(CDRSession session) {
        long crmId = session.getCrmId();
        // A CRM id of 0 means none and becomes null, so 0 gives null while 42 stays 42.
        return new SessionCrmId(crmId != 0 ? crmId : null, session.getUUID());
    }
}
