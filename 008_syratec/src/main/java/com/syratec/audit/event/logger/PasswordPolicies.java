package com.syratec.audit.event.logger;

import lombok.Data;
import lombok.NoArgsConstructor;

/** The password policy of a domain; a null limit is a limit that is off. */
@Data
@NoArgsConstructor
public class PasswordPolicies {
	private Integer maxAdminInvalidLoginAttempts;
	private Integer maxInvalidLoginAttempts;
	private Integer minCapitalCharacters;
	private Integer minNumberCharacters;
	private Integer minLength;
	private Integer minSpecialCharacters;
	/**
	 * These two are primitive, so unlike the limits they cannot be off: always true or false.
	 */
	private boolean canRequestPassword;
	private boolean answerCannotContainPassword;
	private SpecialCharactersSet specialCharactersSet;
	private Integer userPasswordExpires;
	private Integer enforcePasswordHistory;
	private Integer lockoutDuration;
}
