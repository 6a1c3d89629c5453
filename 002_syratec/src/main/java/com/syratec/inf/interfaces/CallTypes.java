/*
 * Turns numeric call type codes into display strings from UserFormatConstants through a lookup
 * table that is built on first use. Both format and getMap build the table if it is not built yet.
 */
package com.syratec.inf.interfaces;

import com.syratec.constants.client.UserFormatConstants;

import java.util.HashMap;
import java.util.Map;

public class CallTypes implements CallConstants {
	private static Map<Long, String> callTypeMap = null;
	
	public CallTypes ()
	{}
	
	/**
	 * Known codes map directly, e.g. 2 gives INBOUND_STRING; any code not in the table, such as 8,
	 * gives UNKNOWN_STRING instead of null.
	 */
	public static String format(long callType) {
		String  retVal = null;

		if ( null == callTypeMap ){
			createMap();
		}
		
		if (callTypeMap.containsKey(callType)) { 
	        retVal = callTypeMap.get(callType);
		} else {
			retVal = UserFormatConstants.UNKNOWN_STRING;
		}
		
		return retVal;
	}

	private static void createMap() {
		callTypeMap =  new HashMap<Long, String>();

		callTypeMap.put( 1L, UserFormatConstants.OUTBOUND_STRING );
		callTypeMap.put( 2L, UserFormatConstants.INBOUND_STRING );
		callTypeMap.put( 3L, UserFormatConstants.TEST_STRING );
		callTypeMap.put( 5L, UserFormatConstants.AUTODIAL_STRING );
		callTypeMap.put( 4L, UserFormatConstants.AGENT_STRING );
		callTypeMap.put( 6L, UserFormatConstants.INTERNAL_STRING );

		callTypeMap.put( 257L, UserFormatConstants.INBOUND_VOICEMAIL_STRING );
		callTypeMap.put( 258L, UserFormatConstants.OUTBOUND_VOICEMAIL_STRING );
		callTypeMap.put( 259L, UserFormatConstants.INTERNAL_VOICEMAIL_STRING );
		callTypeMap.put( 516L, UserFormatConstants.OUTBOUND_PREVIEW_STRING );
		callTypeMap.put( 7L, UserFormatConstants.QUEUE_CALLBACK_STRING );
	}

	public static Map<Long,String> getMap(){
		if ( null == callTypeMap ){
			createMap();
		}
		// Returns a fresh copy, so callers can change it without affecting later format results.
		return new HashMap<Long, String>( callTypeMap );
	}
}
