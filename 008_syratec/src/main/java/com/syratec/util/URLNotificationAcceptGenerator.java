package com.syratec.util;

/**
 * Makes the links by which the receiver of a notice e-mail acknowledges it: the provider's accept
 * URL with the id and the creation time of the sent e-mail record as parameters.
 */
public class URLNotificationAcceptGenerator {

	private final String acceptUrl;

	public URLNotificationAcceptGenerator(String acceptUrl) {
		this.acceptUrl = acceptUrl;
	}

	public String getURL(Long recordId, long recordCreateTime) {
		// An accept URL that already has a query gets "&id=5&ts=…" appended, one without gets
		// "?id=5&ts=…".
		String separator = acceptUrl.indexOf('?') >= 0 ? "&" : "?";
		return acceptUrl + separator + "id=" + recordId + "&ts=" + recordCreateTime;
	}
}
