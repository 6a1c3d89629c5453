/*
 * Defines the session kinds as enum constants, each holding a title string and a constant-specific
 * body that calls exactly one method of a caller-supplied converter. The converter pattern lets
 * other code map a session type to any result type T. It does this by implementing every converter
 * method, with no switch over the constants. findByTitle turns a stored or received title back
 * into a constant. Adding a constant requires a convert body and a matching converter method,
 * which every implementation must then supply.
 */
package com.syratec.cc.interfaces;

import java.util.NoSuchElementException;

/**
 * Types of user sessions.
 * 
 * 1. Java client: agent, supervisor and admin
 * 2. Extended web client: agent, supervisor and admin
 * 3. Supervisor plus and overall admin sessions
 *
 * Each type has a title and can be mapped to another value through a {@link UserSessionTypeConverter}.
 * 
 *             |     Java client   | Extended web     
 *---------------------------------------------------------
 * Agent:      |     AGENT         | EXTENDED_AGENT
 * ++++++++++++|++++++++++++++++++++++++++++++++++++++++++++
 * Supervisor: | SUPERVISOR        | EXTENDED_SUPERVISOR | SUPERVISOR_PLUS
 * ++++++++++++|++++++++++++++++++++++++++++++++++++++++++++
 * Admin:      |        ADMIN        |   EXTENDED_ADMIN  | OVERALL_ADMIN_SESSION
 *---------------------------------------------------------
 */
public enum UserSessionType {
	
	/**
	 * Each constant overrides the abstract convert, so the compiler rejects a new constant that
	 * has no dispatch to a converter method.
	 */
	AGENT_SESSION("AgentSession") {
		@Override
		public <T> T convert(UserSessionTypeConverter<T> converter) {
			return converter.convertAgentSession();
		}
	},
	SUPERVISOR_SESSION("SupervisorSession") {
		@Override
		public <T> T convert(UserSessionTypeConverter<T> converter) {
			return converter.convertSupervisorSession();
		}
	},
	ADMIN_SESSION("AdminSession") {
		@Override
		public <T> T convert(UserSessionTypeConverter<T> converter) {
			return converter.convertAdminSession();
		}
	},
	EXTENDED_AGENT_SESSION("ExtendedAgentSession") {
		@Override
		public <T> T convert(UserSessionTypeConverter<T> converter) {
			return converter.convertExtendedAgentSession();
		}
	},
	EXTENDED_SUPERVISOR_SESSION("ExtendedSupervisorSession") {
		@Override
		public <T> T convert(UserSessionTypeConverter<T> converter) {
			return converter.convertExtendedSupervisorSession();
		}
	},
	EXTENDED_ADMIN_SESSION("ExtendedAdminSession") {
		@Override
		public <T> T convert(UserSessionTypeConverter<T> converter) {
			return converter.convertExtendedAdminSession();
		}
	},
	OVERALL_ADMIN_SESSION("OverallAdminSession") {
		@Override
		public <T> T convert(UserSessionTypeConverter<T> converter) {
			return converter.convertOverallAdminSession();
		}
	},
	SUPERVISOR_PLUS_SESSION("SupervisorPlusSession") {
		@Override
		public <T> T convert(UserSessionTypeConverter<T> converter) {
			return converter.convertSupervisorPlusSession();
		}
	};
	
	/**
	 * External string form of the constant; findByTitle returns the first constant in declaration
	 * order whose title matches, so titles must stay distinct.
	 */
	private final String title;
	
	private UserSessionType(String title) {
		this.title = title;
	}
	
	public String getTitle() {
		return title;
	}
	
	/**
	 * Double dispatch: the caller picks the converter and the constant picks the method, and
	 * whatever that method returns, including null, is passed straight back.
	 */
	public abstract <T> T convert(UserSessionTypeConverter<T> converter);

	/**
	 * Exact, case-sensitive linear search over the constants: "AgentSession" gives AGENT_SESSION,
	 * while "agentsession" ends in NoSuchElementException; null is rejected with
	 * IllegalArgumentException before the loop.
	 */
	public static UserSessionType findByTitle(String title) {
		if (title == null) {
			throw new IllegalArgumentException("Title of User Session Type is not specified");
		}
		
		for (UserSessionType type : UserSessionType.values()) {
			if (title.equals(type.getTitle())) {
				return type;
			}
		}
		
		throw new NoSuchElementException(String.format("No enum element with title \"%s\"", title));
	}

	/**
	 * Exactly one method per constant, matched by name rather than by order, so each
	 * implementation must give a result for all eight session kinds.
	 */
	public static interface UserSessionTypeConverter<T> {
		T convertAgentSession();
		T convertSupervisorSession();
		T convertAdminSession();
	
		T convertExtendedAgentSession();
		T convertExtendedSupervisorSession();
		T convertExtendedAdminSession();
	
		T convertSupervisorPlusSession();
		T convertOverallAdminSession();
	}
}
