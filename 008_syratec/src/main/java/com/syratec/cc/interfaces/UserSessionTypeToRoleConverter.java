/*
 * Reduces each session type to a role name, ignoring the client variant. Every agent kind gives
 * "Agent", every supervisor kind gives "DomainSupervisor", and every admin kind, overall admin
 * included, gives "DomainAdmin".
 */
package com.syratec.cc.interfaces;

public final class UserSessionTypeToRoleConverter implements UserSessionType.UserSessionTypeConverter<String> {

	/**
	 * The converter has no fields, so this one shared instance can serve all callers.
	 */
	public static final UserSessionTypeToRoleConverter INSTANCE = new UserSessionTypeToRoleConverter();
	
	@Override
	public String convertAgentSession() {
		return "Agent";
	}
	
	@Override
	public String convertSupervisorSession() {
		return "DomainSupervisor";
	}
	
	@Override
	public String convertAdminSession() {
		return "DomainAdmin";
	}

	@Override
	public String convertExtendedAgentSession() {
		return "Agent";
	}

	@Override
	public String convertExtendedSupervisorSession() {
		return "DomainSupervisor";
	}

	@Override
	public String convertExtendedAdminSession() {
		return "DomainAdmin";
	}

	@Override
	public String convertOverallAdminSession() {
		return "DomainAdmin";
	}

	@Override
	public String convertSupervisorPlusSession() {
		return "DomainSupervisor";    
	}
}
