/*
 * Holds one parsed header: the name as written, the raw body, the value without parameters, and
 * the parameters in order.
 */
package com.syratec.telecom.sipproviders.impl;

import com.google.common.collect.Multimap;

import java.util.Collection;

public class Header {

	public final String name;
	public final String body;
	public final String value;
	public final Multimap<String, String> parameters;

	public Header(String name, String body, String value, Multimap<String, String> parameters) {
		this.name = name;
		this.body = body;
		this.value = value;
		this.parameters = parameters;
	}

	public boolean hasParameter(String name) {
		return parameters.containsKey(name);
	}

	/**
	 * Returns the first value stored for the exact, case-sensitive name, or null when there is
	 * none.
	 */
	public String parameter(String name) {
		Collection<String> values = parameters.get(name);
		return values.isEmpty() ? null : values.iterator().next();
	}
	
	/**
	 * Same lookup as above, but returns defaultValue instead of null; a flag parameter such as lr
	 * yields "".
	 */
	public String parameter(String name, String defaultValue) {
		Collection<String> values = parameters.get(name);
		return values.isEmpty() ? defaultValue : values.iterator().next();
	}
	
	@Override
	public String toString() {
		return name + ": " + body;
	}
}
