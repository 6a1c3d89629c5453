/*
 * Static helpers that classify a LoggedCall and pick its phone number, reading every fact from the
 * call's property bag: "type" decides inbound, outbound and test status, "pstnChannel" and
 * "hasCallDropped" decide whether the call dropped, and "ani" or "dnis" supply the number.
 */
package com.syratec.inf.acct.interfaces;

import com.syratec.inf.interfaces.CallConstants;
import com.syratec.telecom.PstnChannel;

import org.jboss.logging.Logger;

public final class LoggedCallUtil implements CallConstants {
	private static final Logger log = Logger.getLogger(LoggedCallUtil.class);

    public static boolean hasCallDropped(LoggedCall call) {
        // A test call (type 3) skips the channel check and goes straight to the stored flag; any
        // other call with no channel, or with an unconnected one, is reported dropped whatever the
        // flag holds.
        PstnChannel pstn = (PstnChannel) call.get("pstnChannel");
        // Test calls are not checked for a PSTN connection
        if (!isTestCall(call) && (pstn == null || !pstn.hasConnection())) {
            // no connected channel, consider it as a dropped call
            return true;
        } else {
            Boolean b = call.getBoolean("hasCallDropped");
            return b == null ? Boolean.FALSE.booleanValue() : b.booleanValue();
        }
    }
    
    public static String getNumber(LoggedCall call) {
    	String propertyName;
		Integer callType = call.getInt("type");
		if (callType == null) {
			return call.getString("dnis");
		}
		log.info("getNumber for call " + call);
		// Types 6 and 257 take "ani" and type 258 takes "dnis"; any other type follows
		// isInboundCall, so type 2 gives "ani" and, for example, type 1 gives "dnis".
		switch(callType) {
			case 6:
			case 257:
				propertyName = "ani";
				break;
			case 258:
				propertyName = "dnis";
				break;
			default:
				// for other types the number follows the direction of the call:
				if (isInboundCall(call)) {
					propertyName = "ani";
				} else {
					propertyName = "dnis";
				}
		}
		return call.getString(propertyName);
	}
    
    public static boolean isInboundCall(LoggedCall call) {
    	return checkCallType(call, 2);
    }
    public static boolean isTestCall(LoggedCall call) {
    	return checkCallType(call, 3);
    }
  
	public static boolean isOutboundCall(LoggedCall call) {
    	return checkCallType(call, 1) || checkCallType(call, 7);
	}
	
    private static boolean checkCallType(LoggedCall call, int type) {
        Integer callType = call.getInt("type");
        return callType != null && callType == type;
    }
}
