/*
 * Sends an MRCP RECOGNIZE request that the base task builds and sends, with this class supplying
 * its headers and grammar body.
 */
package com.syratec.tts.channel.mrcp;

import com.syratec.inf.SecureValue;
import com.syratec.tts.impl2.TtsMrcpOperation;

import java.util.Map;

import org.mrcp4j.MrcpMethodName;
import org.mrcp4j.message.header.MrcpHeaderName;
import org.mrcp4j.message.request.MrcpRequest;

class ChannelRecognizeTask extends MrcpTask {
	ChannelRecognizeTask(final Mrcpv2TtsChannel channel, final TtsMrcpOperation mrcpOper) {
		super(channel, mrcpOper);
	}

	@Override
	protected MrcpMethodName getTaskRequestType() {
		return MrcpMethodName.RECOGNIZE;
	}

	/**
	 * Adds Cancel-If-Queue set to true and Start-Input-Timers from the operation's flag, then one
	 * header for each entry in the operation's header map.
	 */
	@Override
	protected void fillRequest(final MrcpRequest mrcpRequest) {
		// todo may be it is not good add it by default.
		mrcpRequest.addHeader(MrcpHeaderName.CANCEL_IF_QUEUE.createHeader("true"));
		mrcpRequest.addHeader(MrcpHeaderName.START_INPUT_TIMERS.createHeader(Boolean.toString(mrcpOper.recgStartInputTimers)));
		for (final Map.Entry<MrcpHeaderName, String> entry : mrcpOper.headers.entrySet()) {
			mrcpRequest.addHeader(entry.getKey().createHeader(entry.getValue()));
		}
		// Without inline content, the content ID becomes a text/uri-list body under an empty ID,
		// referencing a grammar. With content, the extracted SRGS XML is sent under the content
		// ID.
		if (SecureValue.isNull(mrcpOper.content)) {
			mrcpRequest.setContent(MrcpContentTypes.TEXT_URI_LIST.getValue(), "", mrcpOper.contentId);
		} else {
			mrcpRequest.setContent(MrcpContentTypes.APPLICATION_SRGS_XML.getValue(), mrcpOper.contentId,
					SecureValue.extract(mrcpOper.content));
		}
	}
}
