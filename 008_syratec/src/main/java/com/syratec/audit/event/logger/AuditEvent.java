package com.syratec.audit.event.logger;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import lombok.Data;

/**
 * One audited change, as published: what happened ({@link #eventType}), in which domain, who did
 * it ({@link #source}), whom or what it concerned, and the details (old and new values, names...).
 */
@Data
public class AuditEvent {
	private String id = UUID.randomUUID().toString();
	private long timestamp = System.currentTimeMillis();
	private String eventType;
	/**
	 * domainId may be null; dataCenterId is a primitive and always has a value.
	 */
	private Long domainId;
	private long dataCenterId;
	private String hostName;
	private Source source;
	/** The user the change concerns, when it concerns one. */
	private User user;
	/** Kind of object changed (e.g. "Campaign"), with its id and name; null for user events. */
	private String objectType;
	private Long objectId;
	private String objectName;
	private final Map<String, Object> details = new LinkedHashMap<>();

	/** Adds a detail unless the value is null; returns this event. */
	public AuditEvent detail(String name, Object value) {
		if (value != null)
			details.put(name, value);
		return this;
	}
}
