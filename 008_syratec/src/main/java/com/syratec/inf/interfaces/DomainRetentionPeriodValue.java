/*
 * Lombok data holder for a domain's retention days of one type, alongside a default day count;
 * unlike its sibling value classes, it is not Serializable.
 */
package com.syratec.inf.interfaces;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class DomainRetentionPeriodValue {

    private long domainId;

    private DataRetentionType type;

    private int retentionPeriodDays;

    private int defaultDays;

}
