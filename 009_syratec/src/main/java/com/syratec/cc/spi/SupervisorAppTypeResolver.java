/*
 * Adapts supervisor session data to the generic ClientAppTypeResolver. The extents flags become a
 * domain type, the config's override flag and value become an app type, and the config's user
 * flags become UserFlag values through a supervisor-specific id table. The shared resolver then
 * picks the allowed application type from these four inputs.
 */
package com.syratec.cc.spi;

import com.syratec.cc.interfaces.ClientAppType;
import com.syratec.cc.interfaces.supervisor.SupervisorMiscConfig;
import com.syratec.cc.spi.ClientAppTypeResolver.DomainType;
import com.syratec.cc.spi.ClientAppTypeResolver.UserFlag;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SupervisorAppTypeResolver {
	/**
	 * Built once in the static block and wrapped unmodifiable, so every instance shares the same
	 * read-only table from id to flag.
	 */
	private static final Map<Integer, UserFlag> SUPERVISOR_USER_FLAGS_MAP;
	static {
		// user flag ids mapped to the supervisor application permissions
		Map<Integer, UserFlag> m = new HashMap<Integer, UserFlag>();
		m.put(167, UserFlag.CAN_RUN);
		m.put(165, UserFlag.JAVA);
		m.put(166, UserFlag.WEB);
		SUPERVISOR_USER_FLAGS_MAP = Collections.unmodifiableMap(m);
	}

	private final ClientAppTypeResolver clientAppTypeResolver = new ClientAppTypeResolver();

	public ClientAppType resolveAllowedAppTypeForSupervisor(long extentsFlags,
			SupervisorMiscConfig cfg) {
		DomainType domainType = ClientAppTypeResolver.mapExtentsFlagsToDomainType(extentsFlags);
		ClientAppType override = ClientAppTypeResolver.mapOverride(
			cfg.isSupervisortAppTypeOverloaded(), cfg.getSupervisorAppTypeOverload());
		boolean sPlusAllowed = cfg.isPlusSupervisorsAllowed();
		Set<UserFlag> userFlags = ClientAppTypeResolver.mapUserFlags(cfg.getUserFlags(),
			SUPERVISOR_USER_FLAGS_MAP);
		return clientAppTypeResolver.resolveAllowedAppType(domainType, override, sPlusAllowed,
			userFlags);
	}

}
