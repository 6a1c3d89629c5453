package com.syratec.cc.spi;

import com.syratec.cc.interfaces.ClientAppType;
import com.syratec.util.FlagsUtil;

import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

/**
 * Decides which client application (Java desktop, web, both or none) a user may run, from what the
 * domain offers (its extents flags, or the domain's override of the application type), whether the
 * web application is allowed for the domain, and the user's own application permissions.
 * Anything not granted is refused: a user without the permissions gets NONE.
 */
public class ClientAppTypeResolver {

	/**
	 * The user's application permissions (from the user flags; for the supervisor the permissions
	 * CAN_RUN_SUPERVISOR, CAN_RUN_JAVA_SUPERVISOR and CAN_RUN_WEB_SUPERVISOR).
	 */
	public enum UserFlag {
		/** The user may run the application at all. */
		CAN_RUN,
		/** The user may run the Java desktop application. */
		JAVA,
		/** The user may run the web application. */
		WEB
	}

	/**
	 * What the domain offers, from its extents flags: the Java clients unless the domain is "Web
	 * Only", the web clients where it is "Web Enabled" or "Web Only" (as the server keeps the
	 * users' client-run permissions).
	 */
	public enum DomainType {
		/** Neither "Web Enabled" nor "Web Only": the Java desktop applications only. */
		JAVA_ONLY(ClientAppType.JAVA),
		/** "Web Enabled": the Java desktop and the web applications. */
		JAVA_AND_WEB(ClientAppType.BOTH),
		/** "Web Only": the web applications only. */
		WEB_ONLY(ClientAppType.WEB);

		private final ClientAppType appType;

		private DomainType(ClientAppType appType) {
			this.appType = appType;
		}

		public ClientAppType getAppType() {
			return appType;
		}
	}

	/** Extents flag "Web Only". */
	private static final int EXTENTS_FLAG_WEB_ONLY = 8;
	/** Extents flag "Web Enabled". */
	private static final int EXTENTS_FLAG_WEB_ENABLED = 46;

	/**
	 * Web Only is checked first, so it wins when both flags are set. With neither flag set the
	 * domain is JAVA_ONLY.
	 */
	public static DomainType mapExtentsFlagsToDomainType(long extentsFlags) {
		if (FlagsUtil.isSet(extentsFlags, EXTENTS_FLAG_WEB_ONLY)) {
			return DomainType.WEB_ONLY;
		}
		if (FlagsUtil.isSet(extentsFlags, EXTENTS_FLAG_WEB_ENABLED)) {
			return DomainType.JAVA_AND_WEB;
		}
		return DomainType.JAVA_ONLY;
	}

	/**
	 * The domain's override of the application type, or null when the domain does not override it.
	 * An override without a type allows nothing.
	 */
	public static ClientAppType mapOverride(boolean overloaded, ClientAppType overload) {
		if (!overloaded) {
			return null;
		}
		// A flagged override is never null, so it replaces the domain type in
		// resolveAllowedAppType even when it has no type.
		return overload == null ? ClientAppType.NONE : overload;
	}

	/**
	 * The permissions whose user flag is set; a flag id outside the user's flags counts as not set.
	 */
	public static Set<UserFlag> mapUserFlags(boolean[] flags, Map<Integer, UserFlag> flagsMap) {
		// An empty map gives an empty set, so resolveAllowedAppType then returns NONE.
		Set<UserFlag> result = EnumSet.noneOf(UserFlag.class);
		for (Map.Entry<Integer, UserFlag> e : flagsMap.entrySet()) {
			if (FlagsUtil.isSet(flags, e.getKey())) {
				result.add(e.getValue());
			}
		}
		return result;
	}

	/**
	 * The applications the user may run: those the domain offers (its override, if any, else its
	 * type), the web one only where the domain allows it, each only with the user's permission for
	 * it, and none without the user's permission to run the application at all.
	 */
	public ClientAppType resolveAllowedAppType(DomainType domainType, ClientAppType override,
			boolean webAllowed, Set<UserFlag> userFlags) {
		// A null domain type, or a user without CAN_RUN, gets NONE even when there is an override.
		if (domainType == null || userFlags == null || !userFlags.contains(UserFlag.CAN_RUN)) {
			return ClientAppType.NONE;
		}
		// The override wins outright, whether it offers less or more than the domain type.
		ClientAppType offered = override != null ? override : domainType.getAppType();
		boolean java = offered.containsJava() && userFlags.contains(UserFlag.JAVA);
		// Web needs three things: the offer, webAllowed and the WEB permission. For example,
		// JAVA_AND_WEB with webAllowed false for a user holding JAVA and WEB gives JAVA.
		boolean web = (offered == ClientAppType.WEB || offered == ClientAppType.BOTH) && webAllowed
				&& userFlags.contains(UserFlag.WEB);
		if (java && web) {
			return ClientAppType.BOTH;
		} else if (java) {
			return ClientAppType.JAVA;
		} else if (web) {
			return ClientAppType.WEB;
		}
		return ClientAppType.NONE;
	}
}
