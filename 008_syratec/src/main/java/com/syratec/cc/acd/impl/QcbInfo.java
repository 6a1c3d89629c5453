/*
 * Immutable backup entry whose builder rejects a null callType or number; contactRecordId is a
 * boxed Long and may be null.
 */
package com.syratec.cc.acd.impl;

import com.syratec.inf.cdr.interfaces.CallType;

import lombok.Builder;
import lombok.NonNull;
import lombok.Value;

/**
 * QCB backup information
 */
@Value
@Builder
public class QcbInfo {
    @NonNull
    CallType callType;
    long    campaignId;
    @NonNull
    String  number;
    Long    contactRecordId;
    long    backupId;
}
