/*
 * Base for tasks that send one MRCP request on the owner's current MRCP connection and record the
 * outcome on the operation. Each run notifies the start, then creates the request with the
 * subclass's method and a fresh request ID. It lets the subclass fill the request, sends it with
 * the fixed MRCP timeout, and maps the response status to success or failure. Every path,
 * including exceptions, ends with the completion notification.
 */
package com.syratec.tts.channel.mrcp;

import com.syratec.inf.SecureValue;
import com.syratec.tts.Mrcpv2TtsServer;
import com.syratec.tts.impl2.TtsMrcpOperation;
import com.syratec.tts.impl2.TtsOperation;

import org.mrcp4j.MrcpMethodName;
import org.mrcp4j.client.MrcpChannel;
import org.mrcp4j.client.MrcpInvocationException;
import org.mrcp4j.message.MrcpResponse;
import org.mrcp4j.message.request.MrcpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract class MrcpTask extends Mrcpv2TtsChannelTask {
	private static final Logger	log	= LoggerFactory.getLogger(MrcpTask.class);
	protected final TtsMrcpOperation	mrcpOper;

	MrcpTask(final Mrcpv2TtsChannel channel, final TtsMrcpOperation mrcpOper) {
		super(channel);
		this.mrcpOper = mrcpOper;
	}

	@Override
	public void run() {
		log.debug(logPrefix() + "run " + mrcpOper); //todo may be we should remove content?
		channel.notifyOperationStart(mrcpOper);

		try {
			final MrcpChannel mrcpChannel = channel.getMrcp();
			final MrcpRequest mrcpRequest = mrcpChannel.createRequest(getTaskRequestType());
			// The owner allocates the ID. MRCP events later return it to the owner through
			// notifyChannelEvent.
			mrcpRequest.setRequestID(channel.allocateNextMrcpId());
			// For recognize you can use the text-uri-list, where you provide a grammar definition as a plain text or you can embed the grammar in the xml.
			fillRequest(mrcpRequest);
			// The request text is wrapped with the content's secure flag before it is logged.
			if (log.isDebugEnabled()) {
				final boolean secure = SecureValue.isSecure(mrcpOper.content);
				log.debug(logPrefix() + "Going to send MRCP request for channel {}:{}", mrcpOper.server_id, SecureValue
						.create(secure, mrcpRequest.toString()));
			}
			final MrcpResponse mrcpResponse = mrcpChannel.sendRequest(mrcpRequest, Mrcpv2TtsServer.MRCP_TIMEOUT_MS);
			if (log.isDebugEnabled()) {
				log.debug(logPrefix() + "Got response: " + mrcpResponse);
			}

			//todo we need to check EXACT the status code value 200.
			//todo to which status the speak_dispatched returned?
			if ((mrcpResponse.getStatusCode() < 200) || (mrcpResponse.getStatusCode() >= 300)) {
				// Any 2xx status, for example 200, counts as success. A 1xx or 4xx status counts
				// as failure.
				mrcpOper.result = TtsOperation.OPER_RESULT_FAILED;
			} else {
				mrcpOper.result = TtsOperation.OPER_RESULT_SUCCESS;
			}

		} catch (MrcpInvocationException mrcpInvEx) {
			// A server error response arrives as this exception. Its Completion-Cause, or the 999
			// placeholder when that header is missing, is stored on the operation.
			final MrcpResponse resp = mrcpInvEx.getResponse();
			if (log.isDebugEnabled()) {
				log.debug(logPrefix() + "Got response: " + mrcpInvEx);
			}
			final String completionCause = MrcpUtil.extractCompletionCause(mrcpOper.server_id, resp);
			log
					.error(
							logPrefix()
									+ ": Got an MrcpInvocationException, MrcpResponse status code={}, Completion-Cause: {}, message: {}",
							new Object[] { resp.getStatusCode(), completionCause, mrcpInvEx.getMessage() });
			mrcpOper.setCompletionCause(completionCause);
			mrcpOper.result = TtsOperation.OPER_RESULT_FAILED;
		} catch (Exception e) {
			// Any other exception also marks failure, including the one thrown when the owner has
			// no MRCP connection.
			log.info(logPrefix() + "Got an exception while sending {}: {}", getTaskRequestType(), e.getMessage());
			mrcpOper.result = TtsOperation.OPER_RESULT_FAILED;
		}
		channel.notifyMrcpOperationComplete(mrcpOper);

	}

	protected abstract MrcpMethodName getTaskRequestType();

	/**
	 * Hook for subclasses. By default the request is sent with no body or extra headers.
	 */
	protected void fillRequest(final MrcpRequest mrcpRequest) {

	}

}
