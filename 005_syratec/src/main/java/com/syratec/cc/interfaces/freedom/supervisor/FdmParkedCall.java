/*
 * Serializable value describing a parked call; Lombok's @Value adds getters, equals, hashCode,
 * toString and an all-args constructor, while @NonFinal allows subclassing.
 */
package com.syratec.cc.interfaces.freedom.supervisor;

import java.io.Serializable;

import lombok.Value;
import lombok.experimental.NonFinal;

@Value
@NonFinal
public class FdmParkedCall implements Serializable {

	private final long agentId;
	private final String callSessionId;
	private final Long skillId;
	private final Long campaignId;
	private final String customer;
    private final long parkedSince;

}
