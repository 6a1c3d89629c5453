/*
 * Holds a board, a strictness flag and capabilities, and passes them unchanged to
 * reserveMediaChannel when the registrar runs the task, returning the reserved id.
 */
package com.syratec.telecom.registration.ts;

import com.syratec.telecom.registration.interfaces.ChannelOperations;

class MediaReserveTask implements ReserveTask {
	MediaReserveTask(int boardId, boolean strict, int caps) {
		this.boardId = boardId;
		this.strict = strict;
		this.caps = caps;
	}
	
	@Override
	public Long reserveChannel(ChannelOperations requester) {
		return requester.reserveMediaChannel(boardId, strict, caps);
	}

	private final int boardId;
	private final boolean strict;
	private final int caps;
}
