/*
 * Sends an MRCP request with no body, whose method is fixed when the task is constructed.
 */
package com.syratec.tts.channel.mrcp;

import com.syratec.tts.impl2.TtsMrcpOperation;

import org.mrcp4j.MrcpMethodName;

public class GenericMrcpOperationTask extends MrcpTask {
	private final MrcpMethodName	requestType;

	GenericMrcpOperationTask(final Mrcpv2TtsChannel channel, final TtsMrcpOperation mrcpOper,
			final MrcpMethodName requestType) {
		super(channel, mrcpOper);
		this.requestType = requestType;
	}

	@Override
	protected MrcpMethodName getTaskRequestType() {
		return requestType;
	}

	@Override
	protected String getTaskName() {
		// Includes the method, for example GenericMrcpOperationTask[STOP], so tasks with different
		// methods get distinct names.
		return getClass().getSimpleName() + '[' + requestType + ']';
	}
}
