/*
 * Holds integration and field meta name keys, and tells whether a meta name marks a boolean field
 * by lookup in a fixed immutable set.
 */
package com.syratec.cc.interfaces;

import com.google.common.collect.ImmutableSet;

import java.util.Set;

public class UnifiedCommunicationConstants {
	public static final String INTEGRATION_METANAME_MICROSOFT = "MICROSOFT";
	
	public static final String FIELD_METANAME_USED_FOR_INTERNAL_MESSAGING = "usedForInternalMessaging";
	public static final String FIELD_METANAME_UC_DOMAIN = "ucDomain";
	
	private static final Set<String> BOOLEAN_META_NAMES = ImmutableSet.<String>builder()
			.add(FIELD_METANAME_USED_FOR_INTERNAL_MESSAGING)
			.build();
	
	private UnifiedCommunicationConstants(){}
	
	/**
	 * Only usedForInternalMessaging returns true; every other name gives false.
	 */
	public static boolean isBooleanMetaName(String metaName) {
		return BOOLEAN_META_NAMES.contains(metaName);
	}
}
