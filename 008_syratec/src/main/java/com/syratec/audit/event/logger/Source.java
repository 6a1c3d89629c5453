package com.syratec.audit.event.logger;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/** Who made an audited change: the user, the client application and the client addresses. */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class Source {
	private User user;
	private ApplicationType applicationType;
	/** Client addresses as the session knows them, comma separated when there are several; may be null. */
	private String inetAddresses;

	/**
	 * Always builds a User, even when id and name are both null, so user is never null here.
	 */
	public static Source create(Long userId, String userName, ApplicationType applicationType, String inetAddresses) {
		return new Source(User.create(userId, userName), applicationType, inetAddresses);
	}
}
