/*
 * Maps each session type to an audit ApplicationType when passed to UserSessionType.convert.
 * Java-client sessions map to the JAVA_ values, while extended agent and supervisor-plus map to
 * FREEDOM_ values. Extended supervisor and both admin variants map to WS_ values. The class holds
 * no state.
 */
package com.syratec.cc.interfaces;

import com.syratec.audit.event.logger.ApplicationType;

public class UserSessionTypeToAuditApplicationTypeConverter 
						implements UserSessionType.UserSessionTypeConverter<ApplicationType> {

	@Override
	public ApplicationType convertAgentSession() {
		return ApplicationType.JAVA_AGENT;
	}
	
	@Override
	public ApplicationType convertSupervisorSession() {
		return ApplicationType.JAVA_SUPERVISOR;
	}
	
	@Override
	public ApplicationType convertAdminSession() {
		return ApplicationType.JAVA_ADMIN;
	}

	@Override
	public ApplicationType convertExtendedAgentSession() {
		return ApplicationType.FREEDOM_AGENT;
	}

	@Override
	public ApplicationType convertExtendedSupervisorSession() {
		return ApplicationType.WS_SUPERVISOR;
	}

	@Override
	public ApplicationType convertExtendedAdminSession() {
		return ApplicationType.WS_ADMIN;
	}

	/**
	 * Overall admin shares WS_ADMIN with extended admin, so an ApplicationType cannot be turned
	 * back into a single session type.
	 */
	@Override
	public ApplicationType convertOverallAdminSession() {
		return ApplicationType.WS_ADMIN;
	}

	@Override
	public ApplicationType convertSupervisorPlusSession() {
		return ApplicationType.FREEDOM_SUPERVISOR;    
	}
}
