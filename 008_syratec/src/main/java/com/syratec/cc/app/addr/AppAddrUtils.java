/*
 * Sorts addresses and address pairs by app type: AGENT, SKILL and ANY_AGENT count as internal, and
 * NETWORK counts as external. CAMPAIGN is neither, so any pair that includes a campaign address
 * gives false from isInternal, isExternal and is3rdParty.
 */
package com.syratec.cc.app.addr;

import com.syratec.cc.interfaces.AppType;

public class AppAddrUtils {
	
    public static boolean isInternalAddr(AppAddr addr) {
        return isACDAddr(addr);
    }
    
	public static boolean isExternalAddr(AppAddr addr) {
		return addr.getType() == AppType.NETWORK;
	}

    public static boolean isInternal(AppAddr origin, AppAddr dest) {
        return isInternalAddr(origin) && isInternalAddr(dest);
    }
	public static boolean isExternal(AppAddr origin, AppAddr dest) {
        // True when one side is internal and the other external, in either order.
        return isInternalAddr(origin) && isExternalAddr(dest) || isExternalAddr(origin) && isInternalAddr(dest);
	}

	public static boolean is3rdParty(AppAddr origin, AppAddr dest) {
		return isExternalAddr(origin) && isExternalAddr(dest);
	}
	
	public static boolean isACDAddr(AppAddr addr) {
		return addr.getType() == AppType.AGENT || addr.getType() == AppType.SKILL || addr.getType() == AppType.ANY_AGENT;
	}

}
