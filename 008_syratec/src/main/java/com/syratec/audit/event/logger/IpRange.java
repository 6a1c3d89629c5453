/*
 * Holds one trusted address range as two address strings, given directly or taken from InetAddress
 * values.
 */
package com.syratec.audit.event.logger;

import java.net.InetAddress;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/** A range of trusted client addresses, as text (e.g. "10.0.0.1"). */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class IpRange {
	private String from;
	private String to;

	public IpRange(InetAddress from, InetAddress to) {
		// A null address stays null instead of failing.
		this.from = from == null ? null : from.getHostAddress();
		this.to = to == null ? null : to.getHostAddress();
	}
}
