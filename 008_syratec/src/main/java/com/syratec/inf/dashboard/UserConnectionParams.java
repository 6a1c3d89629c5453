package com.syratec.inf.dashboard;

import java.io.Serializable;
import java.util.Objects;

/**
 * Key of one dashboard user connection: the user and the session the user connected from. Used as
 * a hash map key, so equality is by both fields.
 */
public class UserConnectionParams implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Final, so the hash of a key cannot change while it sits in a map.
	 */
	public final long userId;
	public final String sessionId;

	public UserConnectionParams(long userId, String sessionId) {
		this.userId = userId;
		this.sessionId = sessionId;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof UserConnectionParams)) {
			return false;
		}
		UserConnectionParams other = (UserConnectionParams) o;
		// sessionId may be null; Objects.equals treats two nulls as equal.
		return userId == other.userId && Objects.equals(sessionId, other.sessionId);
	}

	@Override
	public int hashCode() {
		// Uses the same two fields as equals, which hash map keys require.
		return Objects.hash(userId, sessionId);
	}

	@Override
	public String toString() {
		return "UserConnectionParams [userId=" + userId + ", sessionId=" + sessionId + "]";
	}
}
