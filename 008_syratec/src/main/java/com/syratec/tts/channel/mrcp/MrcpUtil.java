/*
 * Reads the Completion-Cause header from an MRCP response or event, for both the request tasks and
 * the event listener.
 */
package com.syratec.tts.channel.mrcp;

import org.apache.commons.lang.StringUtils;
import org.mrcp4j.message.MrcpMessage;
import org.mrcp4j.message.header.MrcpHeader;
import org.mrcp4j.message.header.MrcpHeaderName;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MrcpUtil {
	private static final Logger	log	= LoggerFactory.getLogger(MrcpUtil.class);
	static final String NO_COMPLETION_CAUSE_HEADER = "999 no-Completion-Cause-Header";

	/**
	 * Returns the header text unchanged, or the 999 placeholder when the header is missing, blank
	 * or null. Callers therefore never get null and can search the result directly.
	 */
	public static String extractCompletionCause(final Long channelId, final MrcpMessage mrcpMessage) {
		final MrcpHeader header = mrcpMessage.getHeader(MrcpHeaderName.COMPLETION_CAUSE);
		String headerValue = NO_COMPLETION_CAUSE_HEADER;
		if (header != null) {
			if (!StringUtils.isBlank(header.getValueString())) {
				headerValue = header.getValueString();
				log.debug("channelId={}, Completion-Cause: {}", channelId, headerValue);
			} else {
				log.debug("channelId={}, Completion-Cause header is blank", channelId);
			}
		} else {
			log.debug("channelId={}, Completion-Cause header is missing", channelId);
		}
		return headerValue;
	}

	private MrcpUtil() {
	}
}
