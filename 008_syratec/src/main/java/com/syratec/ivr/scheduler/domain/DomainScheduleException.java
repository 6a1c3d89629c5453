/*
 * Checked exception built through a Lombok builder that carries a reason code, the affected id and
 * name, and related campaign ids.
 */
package com.syratec.ivr.scheduler.domain;

import java.util.List;

import lombok.Builder;
import lombok.Value;

@Builder
@Value
public final class DomainScheduleException extends Exception {
    public enum Reason {
        NAME_NOT_UNIQUE, INVALID, NOT_FOUND, USED_BY_CAMPAIGN, SCRIPT_NOT_FOUND, ERROR;
    }
    Reason reason;
    Long id;
    String name;
    List<Long> campaigns;
}
