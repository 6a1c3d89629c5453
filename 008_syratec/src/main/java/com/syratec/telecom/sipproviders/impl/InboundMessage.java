/*
 * Read-only view of one parsed SIP message handed to inbound scripts: raw text, body, and headers
 * keyed by lower-cased name. The constructor decides request or response from the start line and
 * takes the method from CSeq. The header lookups lower-case the given name to match the parser's
 * keys.
 */
package com.syratec.telecom.sipproviders.impl;

import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;

import java.util.Collection;

import org.jboss.util.Objects;

public class InboundMessage {
	
	public final String text;
	public final String body;
	public final Multimap<String, Header> headers;
	public final String name;
	public final boolean isRequest;
	
	public InboundMessage(String text, String body, Multimap<String, Header> headers) {
		this.text = text;
		this.body = body;
		this.headers = Multimaps.unmodifiableMultimap(headers);
		// Any text not starting with "SIP/2.0 " counts as a request.
		isRequest = !text.startsWith("SIP/2.0 ");
		String name = "UNKNOWN";
		Collection<Header> cseqList = this.headers.get("cseq");
		if (cseqList != null && !cseqList.isEmpty()) {
			Header cseqHdr = cseqList.iterator().next();
			if (cseqHdr != null && cseqHdr.value != null) {
				// A CSeq value of "314159 INVITE" gives INVITE, so responses report the method
				// they answer; with no CSeq or no space, the name stays UNKNOWN.
				int pos = cseqHdr.value.indexOf(' ');
				if (pos > 0) {
					name = cseqHdr.value.substring(pos + 1);
				}
			}
		}
		this.name = name;
	}

	public String methodName() {
		return name;
	}
	
	public boolean isRequest() {
		return isRequest;
	}
	
	public boolean isMethod(String name) {
		// Exact, case-sensitive match against the CSeq method.
		return Objects.equals(this.name, name);
	}
	
	public boolean hasHeader(String name) {
		return headers.containsKey(name.toLowerCase());
	}

	/**
	 * Returns the index-th header of that name, counting from 0, or null when index is negative or
	 * past the end.
	 */
	public Header header(String name, int index) {
		Collection<Header> list = headers.get(name.toLowerCase());
		int i = 0;
		for (Header h : list) {
			if (i++ == index) {
				return h;
			}
		}
		return null;
	}

	public Header header(String name) {
		Collection<Header> list = headers.get(name.toLowerCase());
		return list.isEmpty() ? null : list.iterator().next();
	}
	
	@Override
	public String toString() {
		return text;
	}
	
}
