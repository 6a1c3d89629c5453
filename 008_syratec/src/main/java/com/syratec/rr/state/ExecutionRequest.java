package com.syratec.rr.state;

import java.time.LocalDateTime;

import lombok.Data;

/**
 * A request to export, import or clean up a domain: its id, the domain, when it was made and its
 * kind.
 */
@Data
public abstract class ExecutionRequest {
	private final String requestId;
	private final long domainId;
	private final LocalDateTime created;
	private final RequestType type;
}
