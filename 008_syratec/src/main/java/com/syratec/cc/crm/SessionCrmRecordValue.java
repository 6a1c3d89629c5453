/*
 * Immutable pair of a CRM record value and a session id, with Lombok supplying the constructor and
 * accessors.
 */
package com.syratec.cc.crm;

import com.syratec.inf.interfaces.CRMRecordValue;

import lombok.Data;
import lombok.RequiredArgsConstructor;

@Data
@RequiredArgsConstructor
class SessionCrmRecordValue {
    private final CRMRecordValue crmRecordValue;

    private final String sessionId;

}
