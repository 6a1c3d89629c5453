package com.syratec.audit.event.logger;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/** A permission that was granted (value true) or taken away (false). */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class UserPermission {
	private String name;
	/**
	 * Boxed, so besides granted and taken away a null value is possible.
	 */
	private Boolean value;
	/** Null when the permission belongs to no role the audit knows. */
	private UserRole role;
}
