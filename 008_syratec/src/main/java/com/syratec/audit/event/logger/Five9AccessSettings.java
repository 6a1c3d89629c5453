package com.syratec.audit.event.logger;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/** Platform staff access to a domain: the mode, the window of limited access and the notification. */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class Five9AccessSettings {
	/**
	 * The from/to window concerns limited access, as the class comment says.
	 */
	private AccessMode accessMode;
	private long fromMillis;
	private long toMillis;
	private boolean notifyByEmail;
	private String email;
}
