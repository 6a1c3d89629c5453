/*
 * Models a request to clean up a domain, made from its id, domain and creation time.
 */
package com.syratec.rr.state;

import java.time.LocalDateTime;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Equality compares the inherited fields too.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public final class CleanUpRequest extends ExecutionRequest {

	public CleanUpRequest(String requestId, long domainId, LocalDateTime created) {
		// The request type is fixed to CLEANUP.
		super(requestId, domainId, created, RequestType.CLEANUP);
	}
}
