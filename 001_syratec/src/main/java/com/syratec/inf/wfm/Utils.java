package com.syratec.inf.wfm;

import com.syratec.inf.wfm.verint.value.CallValue;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

/**
 * Helpers shared by the WFM exports.
 */
public final class Utils {

	/** Legacy call type of an inbound call. */
	public static final int CALL_TYPE_INBOUND = 2;
	/** Legacy call type of a queue callback, which is counted as inbound. */
	public static final int CALL_TYPE_QUEUE_CALLBACK = 7;

	private Utils() {
	}

	/**
	 * Inbound calls and queue callbacks count as inbound arrivals.
	 */
	public static boolean isInboundCall(CallValue call) {
		return call != null
				&& (call.getCallType() == CALL_TYPE_INBOUND || call.getCallType() == CALL_TYPE_QUEUE_CALLBACK);
	}

	/**
	 * Name of an entity (queue, reason code) as exported: characters that would break the
	 * export files (separators, quotes, line breaks) are replaced by blanks, and the name is
	 * qualified by the organization code so that names of different domains do not clash in
	 * Verint, e.g. "Sales" of "ORG1" gives "ORG1_Sales". A null name gives an empty text.
	 */
	public static String convertEntityName(String name, String verintCode) {
		if (name == null) {
			return "";
		}
		// Commas, pipes, double quotes, CR, LF and tabs become blanks before trimming, e.g.
		// "A,B\n" gives "A B".
		String clean = name.replaceAll("[,|\"\\r\\n\\t]", " ").trim();
		// Without an organization code the name is exported unqualified.
		if (verintCode == null || verintCode.isEmpty()) {
			return clean;
		}
		return verintCode + "_" + clean;
	}

	/**
	 * Formats a time in UTC with the given pattern, e.g. "MM/dd/yyyy" or "HH:mm".
	 */
	public static String formatTimestampUTC(long timestamp, String pattern) {
		// The pattern is parsed on each call, and an invalid pattern throws
		// IllegalArgumentException.
		return DateTimeFormatter.ofPattern(pattern).format(Instant.ofEpochMilli(timestamp).atOffset(ZoneOffset.UTC));
	}
}
