/*
 * Sends an MRCP DEFINE-GRAMMAR request whose body follows the same rule as the recognize task,
 * without its extra headers.
 */
package com.syratec.tts.channel.mrcp;

import com.syratec.inf.SecureValue;
import com.syratec.tts.impl2.TtsMrcpOperation;

import org.mrcp4j.MrcpMethodName;
import org.mrcp4j.message.request.MrcpRequest;

public class DefineGrammarTask extends MrcpTask {
	DefineGrammarTask(final Mrcpv2TtsChannel channel, final TtsMrcpOperation mrcpOper) {
		super(channel, mrcpOper);
	}

	@Override
	protected MrcpMethodName getTaskRequestType() {
		return MrcpMethodName.DEFINE_GRAMMAR;
	}

	@Override
	protected void fillRequest(final MrcpRequest mrcpRequest) {
		// Null content sends the content ID as a text/uri-list body with an empty ID. Otherwise
		// the SRGS XML goes out under the content ID.
		if (SecureValue.isNull(mrcpOper.content)) {
			mrcpRequest.setContent(MrcpContentTypes.TEXT_URI_LIST.getValue(), "", mrcpOper.contentId);
		} else {
			mrcpRequest.setContent(MrcpContentTypes.APPLICATION_SRGS_XML.getValue(), mrcpOper.contentId,
					SecureValue.extract(mrcpOper.content));
		}
	}
}
