/*
 * Lombok @Data value holding a disposition ID, a timestamp and the participant who set it.
 */
package com.syratec.cc.app;

import com.syratec.inf.cdr.interfaces.CDRParticipant;

import lombok.Data;

@Data
public class AppSessionPreliminaryDisposition {
    private final long timestamp;
    private final long dispositionId;
    private final CDRParticipant setBy;
}
