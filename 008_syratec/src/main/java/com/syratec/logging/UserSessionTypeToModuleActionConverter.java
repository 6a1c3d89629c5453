/*
 * Maps each user session type to the login action logged for it, folding eight session types into
 * three actions. Agent and extended agent map to agent login; supervisor, extended supervisor and
 * supervisor-plus map to supervisor login; admin, extended admin and overall admin map to admin
 * login. The converter holds no state, so callers share the single INSTANCE.
 */
package com.syratec.logging;

import com.syratec.cc.interfaces.UserSessionType;

/**
 * 
 * Converts user session type to module action
 *
 */
public final class UserSessionTypeToModuleActionConverter implements UserSessionType.UserSessionTypeConverter<ModuleAction> {
	
	public static final UserSessionTypeToModuleActionConverter INSTANCE = new UserSessionTypeToModuleActionConverter();
	
	@Override
	public ModuleAction convertAgentSession() {
		return ModuleAction.LOGIN_TO_AGENT;
	}

	@Override
	public ModuleAction convertSupervisorSession() {
		return ModuleAction.LOGIN_TO_SUPERVISOR;
	}

	@Override
	public ModuleAction convertAdminSession() {
		return ModuleAction.LOGIN_TO_ADMIN;
	}

	@Override
	public ModuleAction convertExtendedAgentSession() {
		return ModuleAction.LOGIN_TO_AGENT;
	}

	@Override
	public ModuleAction convertExtendedSupervisorSession() {
		return ModuleAction.LOGIN_TO_SUPERVISOR;
	}

	@Override
	public ModuleAction convertExtendedAdminSession() {
		return ModuleAction.LOGIN_TO_ADMIN;
	}

	@Override
	public ModuleAction convertOverallAdminSession() {
		return ModuleAction.LOGIN_TO_ADMIN;
	}

	@Override
	public ModuleAction convertSupervisorPlusSession() {
		return ModuleAction.LOGIN_TO_SUPERVISOR;
	}
}
