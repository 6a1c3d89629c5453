/*
 * Carries an enable or disable code with a replication id as a serializable message. Instances
 * come only from the two factory methods, which go through the private constructor and its code
 * range check, and fields are final once built.
 */
package com.syratec.filerepl;

import java.io.Serializable;

public class MasterReplicationMessage implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final int ENABLE = 1;
	public static final int DISABLE = 2;

	private final int code;
	private final Long replicationId;

	private void checkCode(int code) throws IllegalArgumentException {
		// ENABLE and DISABLE are the consecutive values 1 and 2, so this range test accepts
		// exactly those two codes.
		if (code >= ENABLE && code <= DISABLE) {
			return;
		}

		throw new IllegalArgumentException("Bad opcode:"+code);
	}

	public static MasterReplicationMessage createEnableMsg(Long repId) {
		return new MasterReplicationMessage(ENABLE, repId);
	}

	public static MasterReplicationMessage createDisableMsg(Long replicationID) {
		return new MasterReplicationMessage(DISABLE, replicationID);
	}

	private MasterReplicationMessage(int code, Long repId) {
		checkCode(code);

		this.code = code;
		// The id is stored as given with no null check, so a message can carry a null replication
		// id.
		this.replicationId = repId;
	}

	public Long getReplicationId() {
		return replicationId;
	}

	public int getCode() {
		return code;
	}
}
