/*
 * Sends an MRCP SPEAK request whose body is the operation's content, extracted from its
 * SecureValue, typed as SSML with an empty content ID.
 */
package com.syratec.tts.channel.mrcp;

import com.syratec.inf.SecureValue;
import com.syratec.tts.impl2.TtsMrcpOperation;

import org.mrcp4j.MrcpMethodName;
import org.mrcp4j.message.request.MrcpRequest;

class ChannelSpeakTask extends MrcpTask {
	ChannelSpeakTask(final Mrcpv2TtsChannel channel, final TtsMrcpOperation mrcpOper) {
		super(channel, mrcpOper);
	}

	@Override
	protected MrcpMethodName getTaskRequestType() {
		return MrcpMethodName.SPEAK;
	}

	@Override
	protected void fillRequest(final MrcpRequest mrcpRequest) {
		mrcpRequest.setContent(MrcpContentTypes.APPLICATION_SYNTHESIS_SSML.getValue(), "",
				SecureValue.extract(mrcpOper.content));
	}
}
