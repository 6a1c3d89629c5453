package com.syratec.inf.cdr.notify;

import com.syratec.inf.cdr.interfaces.TextParticipant;
import com.syratec.inf.cdr.interfaces.TextParticipantParams;

import java.util.Objects;

/**
 * The text (visual IVR) channel of a session as the data services notifier sees it; the session's
 * Created event names its address as the first participant.
 */
public class DSNotifierTextParticipant extends DSNotifierChannelParticipant implements TextParticipant {

	protected TextParticipantParams params;

	public DSNotifierTextParticipant(DSNotifierSession session, TextParticipantParams params) {
		super(session, params);
		this.params = params;
		// Registered only after params is assigned, so the session already sees this object with
		// its params set.
		session.registerParticipant(this);
	}

	@Override
	public int hashCode() {
		// Hashes only getId(), the same value equals compares.
		return Objects.hash(getId());
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class check: an instance of a subclass never equals this one, even with the same
		// id.
		if (getClass() != obj.getClass())
			return false;
		final DSNotifierParticipant other = (DSNotifierParticipant) obj;
		return Objects.equals(getId(), other.getId());
	}
}
