/*
 * Maps the three MRCP body content types used by the request tasks to their MIME type strings.
 */
package com.syratec.tts.channel.mrcp;

public enum MrcpContentTypes {
	TEXT_URI_LIST("text/uri-list"), APPLICATION_SRGS_XML("application/srgs+xml"), APPLICATION_SYNTHESIS_SSML(
			"application/synthesis+ssml");

	private final String	value;

	MrcpContentTypes(final String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

}
