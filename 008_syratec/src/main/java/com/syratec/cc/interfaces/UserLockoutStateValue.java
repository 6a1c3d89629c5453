/*
 * Serializable value that records whether a user is locked and the timestamp at which the lockout
 * expires.
 */
package com.syratec.cc.interfaces;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public final class UserLockoutStateValue implements Serializable {

	private static final long serialVersionUID = 1L;
	private Long lockoutExpirationTimestamp;
	private boolean isLocked;

}
