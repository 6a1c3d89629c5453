package com.syratec.audit.event.logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

/** The trusted address ranges of a domain and whether access control is on. */
@Data
@NoArgsConstructor
public class TrustedIpList {
	private boolean accessControlEnabled;
	private List<IpRange> ranges = new ArrayList<>();

	/** The ranges are copied, so a lazy view passed in is read once, here. */
	public TrustedIpList(boolean accessControlEnabled, Collection<IpRange> ranges) {
		this.accessControlEnabled = accessControlEnabled;
		// Null becomes an empty list, so events carry [] rather than a field Gson leaves out.
		this.ranges = ranges == null ? new ArrayList<>() : new ArrayList<>(ranges);
	}
}
