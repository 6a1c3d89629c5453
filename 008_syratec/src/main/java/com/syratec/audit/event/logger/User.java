package com.syratec.audit.event.logger;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/** A user in an audit event; either part may be unknown (null). */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class User {
	private Long userId;
	private String userName;

	/**
	 * Both arguments may be null and are stored as given.
	 */
	public static User create(Long userId, String userName) {
		return new User(userId, userName);
	}
}
