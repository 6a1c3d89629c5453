/*
 * Holds a call center service and a logger whose name combines the service's logger name with this
 * class's simple name.
 */
package com.syratec.cc.station;

import com.syratec.cc.spi.CallCenterService;

import org.jboss.logging.Logger;

public class CCStationManager {
	private static final String RCSID = "$Id$";

	private CallCenterService ccs;
	private Logger log;

	public CCStationManager(CallCenterService ccs) {
		this.ccs = ccs;
		log = Logger.getLogger(ccs.getLogger().getName(), getClass().getSimpleName());
	}
}
