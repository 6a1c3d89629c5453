package com.syratec.inf.acct;

import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.inf.acct.interfaces.CallBillRate;
import com.syratec.util.StrUtils;

import org.jboss.logging.Logger;

/**
 * Utility that finds bill rate for specified phone number
 */
public class IntlRateFinder implements Runnable {

	private IntlRateMap intlRateMap = new IntlRateMap();
	private BillRateMap billRateMap = new BillRateMap();
	private CallRouteMap routeMap = new CallRouteMap();

	private static final Logger log = Logger.getLogger(IntlRateFinder.class);

	private static IntlRateFinder intlRateFinder = null;
        
        //Dynamic call routing kill switch
        public volatile boolean dcrDisabled = false;

	CallRouteMap getRouteMap() {
            // The map resyncs itself lazily whenever it reports being invalid, so the first access
            // after an invalidation waits for a database reload.
            if (!routeMap.isValid())
                routeMap.sync();
		return routeMap;
	}

	IntlRateMap getIntlRateMap() {
		return intlRateMap;
	}

	BillRateMap getBillRateMap() {
		return billRateMap;
	}

	private IntlRateFinder() {}

	/**
	 * Returns the single cached instance of the IntlRateFinder
	 */
	public static synchronized IntlRateFinder getInstance() {
		if (intlRateFinder == null) {
			intlRateFinder = new IntlRateFinder();
			if (!intlRateFinder.isValid()) {
			log.fatal("Bill rate cache was not initialized properly!"); 
			}
		}
		return intlRateFinder;
	}

	/**
	 * Returns bill rate for the specified number and dial plan
	 */
	public CallBillRate getBillRateForNumber(String calledNumber, String callingNumber, Long billPlanId, 
			int callType, long partitionId) {
		
		return getBillRateForNumber(calledNumber, callingNumber, billPlanId, callType, partitionId, true);
	}

	/**
	 * Synchronized, so all rate lookups run one at a time on the shared singleton.
	 */
	public synchronized CallBillRate getBillRateForNumber(String calledNumber, String callingNumber, Long billPlanId, 
			int callType, long partitionId, boolean verboseLogging){
		
		// Blank numbers are passed through untouched, so null stays null; this matters for the
		// null checks that follow.
		calledNumber = StrUtils.isBlank(calledNumber) ? calledNumber : PhoneUtils.transformPlusToFixed(calledNumber);
		callingNumber = StrUtils.isBlank(callingNumber) ? callingNumber : PhoneUtils.transformPlusToFixed(callingNumber);

                if (verboseLogging)
                    log.debug("Attempting to find bill rate for calledNumber=" + calledNumber + " callingNumber=" +
                            callingNumber + ", dialplan=" + billPlanId + ", callType=" + callType);
		
		CallBillRate rate = null;
		try {
			// international numbers of non-inbound calls use the international rate map
			if (callType != 2 && calledNumber != null && calledNumber.startsWith("011")) {
				rate = intlRateMap.getBillRateForNumber(calledNumber, billPlanId, callType, verboseLogging);
			} else {
				// call type 8 is looked up even without a called number
				if (calledNumber != null || callType == 8) {
					rate = billRateMap.getBillRateForNumber(calledNumber, callingNumber, billPlanId, callType, verboseLogging);
				}
				if (rate == null && callType == 2) {
					// A default rate is tried only for inbound calls, and only after the
					// number-based lookup came back empty.
					rate = billRateMap.getDefaultInboundBillRate(billPlanId);
					if (rate == null) {
						log.debug("Default bill rate not found for inbound call");
					} else {
						if(calledNumber != null && calledNumber.startsWith("011")) {
							// The location is changed on the object returned by the map, so the
							// change can persist in a cached default rate.
							rate.setLocation(8L);
						}
						log.debug("Default bill rate will be applied for inbound call");
					}
				}
			}
		} catch(Exception e) {
			log.error("Exception while looking for bill rate for number " + calledNumber, e);
		}
		
		if(rate == null) {
			log.error("Cannot find bill rate for number=" + calledNumber + ", dialplan=" + billPlanId + 
					", callType=" + callType);
			return null;
		}  

		// if this is a test call set the call rate to 0
		if (callType == 3) {
			log.debug("Bill rate for test call to number " + calledNumber + " is overriden with 0.0");
			// The test call override runs before routing, so a test call still gets a dynamic
			// route when its type qualifies.
			rate.setMinuteRate(0.0);
		}

                if (!dcrDisabled) {
                    // dynamic call routing applies only to these call types
                    if (callType == 1 ||
                            callType == 5 ||
                            callType == 7 ||
                            callType == 4) {
                        // routeMap is read directly here, not through getRouteMap, so no lazy
                        // resync happens during a lookup.
                        String dynamicRouteList = routeMap.getRoute(partitionId, rate.getLocation(), billPlanId, callingNumber, calledNumber);
                        if(dynamicRouteList != null) {
                            // The dynamic route replaces the group from the rate table; when no
                            // route is built, the static group from the rate stays.
                            rate.setGroup(dynamicRouteList);
                        } else if (log.isTraceEnabled()) {
                            log.trace("Unable to construct dynamic route list for partition " + partitionId + ", location " +
                                    rate.getLocation() + ", dial plan " + billPlanId + ", callingNumber "  + callingNumber + ", calledNumber " +
                                    calledNumber);
                        }
                    }
                } else
                    log.debug("Dynamic call routing is disabled -- using static route");
                
		if (verboseLogging)
			log.debug("Found find bill rate for number=" + calledNumber + ", dialplan=" + billPlanId + 
				", callType=" + callType + ", Rate = " + rate);
		
		return rate;
	}


	/**
	 * Returns true it this bill rate cache is valid
	 */
	public boolean isValid() {
		return intlRateMap.isValid();
	}

	/**
	 * Does full sync: first it updates the bill rates from the database, then it
	 * reloads the call routing data
	 * @return true if success
	 */
	public boolean sync() {
		// Call routes are synced even if the bill rate sync fails; the result is true only when
		// both succeed.
		boolean result = syncBillRates();
		if(!syncCallRoutes()) {
			result = false;
		}
		return result;
	}

	/**
	 * Reloads the international and regular bill rates from the database
	 * @return true if success
	 */
	public boolean syncBillRates() {
		// Both maps are always updated, so a failure in the international map does not skip the
		// regular one.
		boolean result = intlRateMap.updateFromDB();
		if(! billRateMap.sync()) {
			result = false;
		}
		return result;
	}

	/**
	 * Reload call routing data from the database
	 * @return true if reload was successful
	 */
	public boolean syncCallRoutes() {		
                return routeMap.sync();
	}

	/**
	 * Loads into the cache bill rates for the specific dial plan
	 * @param dialPlanId dial plan for which to load bills rates
	 * @return status of the operation
	 */
	public boolean preloadBillRateForDialPlan(long dialPlanId) {
		return billRateMap.updateFromDB(dialPlanId, false, null);
	}

	@Override
	public void run() {
		sync();
	}

	void runSync() {
		// Each call starts a new unpooled thread, so calls that overlap can run syncs at the same
		// time.
		new Thread(this).start();
	}

}
