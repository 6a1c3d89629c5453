/*
 * Picks the transcript converter by comparing the media type string with the decimal id of CHAT or
 * EMAIL; any other value, null included, ends in IllegalArgumentException.
 */
package com.syratec.scc.transcript;

import com.syratec.inf.cdr.interfaces.MediaType;

import java.io.Reader;
import java.util.TimeZone;

public final class SccMediaConverterFactory {
	
	private SccMediaConverterFactory() {}
	
	public static SccMediaConverter getConverter(String mediaType, Reader reader, TimeZone tz) {
		
		if (String.valueOf(MediaType.CHAT.getId()).equals(mediaType)) {
			return new SccChatConverter(reader, tz);
		} else if (String.valueOf(MediaType.EMAIL.getId()).equals(mediaType)) {
			return new SccEmailConverter(reader, tz);
		} else {
			throw new IllegalArgumentException("Invalid media type provided: " + mediaType);
		}
		
	}

}
