/*
 * Wraps a shared IntlRateFinder as a managed service. On startup it loads bill rates, retrying
 * with sleeps, and refuses to start if the cache stays invalid; only then does it register for
 * data-center messages. Those messages trigger either an immediate bill-rate reload or a delayed,
 * coalesced rebuild of call routes on a one-thread scheduler. Management operations expose syncs,
 * rate and country lookups, database dumps, test-file parsing and phone-number checks, mostly
 * returning text reports. Most operations read the intlRateFinder field, which is null before
 * startup and after shutdown, and some of them check for that.
 */
package com.syratec.inf.acct;

import com.syratec.concurrent.F9ThreadFactory;
import com.syratec.concurrent.F9ThreadFactoryFactory;
import com.syratec.dccom.DCComMessageListener;
import com.syratec.dccom.DCComProvider;
import com.syratec.inf.acct.interfaces.CallBillRate;
import com.syratec.inf.acct.interfaces.CarrierGroupLocal;
import com.syratec.inf.acct.interfaces.CarrierLocal;
import com.syratec.inf.acct.interfaces.LocationLocal;
import com.syratec.inf.acct.interfaces.RoutingPriorityLocal;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.CountryCodeValue;
import com.syratec.inf.interfaces.PropUtil;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanAttribute;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.jmx.dynamic.annotations.MBeanParameter;
import com.syratec.service.annotations.VccSchedule;
import com.syratec.service.annotations.VccService;
import com.syratec.util.CollectionDecorator;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.io.Serializable;
import java.time.Clock;
import java.util.Collection;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.ejb.FinderException;
import javax.inject.Inject;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

import org.jboss.logging.Logger;

@VccService(name = IntlRateFinderService.SERVICE_NAME, roles = {"core"}, dependsOn = {"EJB", "DCComRmq"})
@MBean(objectName = IntlRateFinderService.OBJECT_NAME, description = "Bill Rate Finder Service.")
public class IntlRateFinderService implements DCComMessageListener {

	public final static String SERVICE_NAME = "IntlRateFinder";
	public final static String OBJECT_NAME = "five9.inf:service=IntlRateFinder";

	// System property read once at startup for the initial dcrDisabled value;
	// setDynamicCallRoutingDisabled can change it later at run time.
	private static final String DCR_DISABLED_PARAM = "five9.inf.acct.disableDynamicCallRouting";
	// System property giving the minimum gap, in milliseconds, between route rebuilds; it defaults
	// to five minutes, which is 300000 ms.
	private static final String MIN_INTERVAL_SEQ_REQUEST_ACC = "five9.inf.acct.minimalSyncReqInterval";

	@Inject
	private Logger log;

	@Inject
	private DCComProvider dccomProvider;

	// All timestamps used to schedule and time route syncs come from this clock rather than from
	// System.currentTimeMillis.
	private Clock clock = Clock.systemDefaultZone();

	// Core pool of one thread, so delayed route rebuilds run one after another; stopService shuts
	// it down.
	private final ScheduledExecutorService syncScheduler;

	private IntlRateFinder intlRateFinder = null;
	// With 5 retries at 120 seconds each, startup can block for up to ten minutes before it gives
	// up.
	private int LOAD_RATE_CACHE_RETRY_COUNT = 5;
	private int LOAD_RATE_CACHE_RETRY_INTERVAL = 120; // Seconds

	private long minimalSyncReqInterval;
	// Epoch milliseconds used to delay route syncs; it starts at zero, so the first request always
	// runs without delay.
	private long routesNextSyncTime;
	private ScheduledFuture<?> routesSyncFuture;

	private Lock routesLock = new ReentrantLock();

	public IntlRateFinderService() throws MalformedObjectNameException {
		// Worker threads are named from the canonical MBean object name; a malformed name makes
		// the constructor throw.
		F9ThreadFactory f9ThreadFactory = F9ThreadFactoryFactory.newThreadFactory(new ObjectName(OBJECT_NAME).getCanonicalName());

		syncScheduler = Executors.newScheduledThreadPool(1, f9ThreadFactory);
	}

	@PostConstruct
	private synchronized void startService() throws Exception {
		log.debug("Attempting startService");

		try {
			// If the shared finder cannot be obtained, the error is logged and rethrown, so the
			// service fails to start.
			intlRateFinder = IntlRateFinder.getInstance();
		} catch (Exception e) {
			log.fatal("Exception while creating bill rate cache ", e);
			throw e;
		}

		intlRateFinder.dcrDisabled = (PropUtil.getSystemPropertyBoolean(DCR_DISABLED_PARAM, false, log));
		minimalSyncReqInterval = PropUtil.getSystemPropertyLong(MIN_INTERVAL_SEQ_REQUEST_ACC, Long.valueOf(TimeUnit.MINUTES.toMillis(5)), log);

		// Runs only while the cache is invalid; each pass sleeps and then calls sync. An exception
		// thrown by the sleep is only logged, so the sync still runs.
		for (int i = 0; !intlRateFinder.isValid() && i < LOAD_RATE_CACHE_RETRY_COUNT; i++) {
			try {
				log.error("Sleeping for " + LOAD_RATE_CACHE_RETRY_INTERVAL + " seconds before bill rate read retry #" + (i + 1) + "...");
				// 120 seconds * 1000 = 120000 ms, which fits in an int.
				Thread.sleep(LOAD_RATE_CACHE_RETRY_INTERVAL * 1000);
			} catch (Exception e) {
				log.error("Exception while trying to load bill rates", e);
			}

			intlRateFinder.sync();
		}

		// If the cache is still invalid after the retries, startup aborts before the listener is
		// added.
		if (!intlRateFinder.isValid()) {
			log.fatal("Cannot start IntlRateFinder service! Bill rates were not read from DB!");
			throw new Exception("Bill rates were not read from DB!");
		}

		// Registered last, so incoming sync messages are only handled once bill rates have loaded.
		dccomProvider.addListener(this);

		log.info("Started Intl Rate Finder service");
	}

	@PreDestroy
	private synchronized void stopService() {
		log.debug("Attempting stopService");

		// shutdownNow drops a route sync that is still waiting and tries to interrupt one that is
		// already running.
		syncScheduler.shutdownNow();

		dccomProvider.removeListener(this);

		// After this, the operations that null-check the finder return "not initialized" instead
		// of doing a lookup.
		intlRateFinder = null;
		log.info("Stopped Intl Rate Finder service");
	}

	@MBeanOperation(description = "Re-read bill rates and routing rules from DB", impactType = MBeanOperation.ImpactType.ACTION)
	public String sync() {
		log.debug("Attempting to read bill rates from DB");
		if (null == intlRateFinder) {
			return "ERROR: rate finder is not initialized";
		}

		try {
			if (intlRateFinder.sync()) {
				return "Synced successfully";
			} else {
				return "Error occured during sync.";
			}
		} catch (Exception e) {
			return "SYNC Exception: " + e;
		}

	}

	@MBeanAttribute(description = "Cache validity")
	public boolean getIsBillRateCacheValid() {
		return intlRateFinder.isValid();
	}

	/**
	 * Interprets the string "null" as a null reference.
	 */
	private static String nullStringToNullReference(String s) {
		if (null != s && "null".equals(s))
			return null;
		else
			return s;
	}

	@MBeanOperation(description = "Find bill rate by two numbers", impactType = MBeanOperation.ImpactType.INFO)
	public String findRateForNumber(
			@MBeanParameter(name = "number1", description = "Primary number (ani for inbound call, dnis for outbounds)") String number1,
			@MBeanParameter(name = "number2", description = "Secondary number (dnis for inbound call, ani for outbounds)") String number2,
			@MBeanParameter(name = "partitionId", description = "Partition ID") long partitionId,
			@MBeanParameter(name = "billPlanId", description = "Dial Plan ID (specified in account's profile)") long billPlanId,
			@MBeanParameter(name = "callType", description = "1=Outbound, 2=Inbound") int callType) {
		log.debug("Attempting lookupBillRateForNumber");

		if (null == intlRateFinder) {
			log.error("lookupBillRateForNumber(): rate finder is not initialized");
			return "ERROR: rate finder is not initialized";
		}

		// Console input arrives as text, so a literal "null" for either number becomes a real
		// null; for example, number2="null" looks up with no secondary number. billPlanId is boxed
		// to Long for the call.
		CallBillRate cbr = intlRateFinder.getBillRateForNumber(nullStringToNullReference(number1), nullStringToNullReference(number2), new Long(
				billPlanId), callType, partitionId);

		// Built from the raw arguments, so a "null" input still appears as text in the report.
		String desc = "number1=" + number1 + ", number2=" + number2 + ", billPlanId=" + billPlanId + ", callType=" + callType + ", partitionId=" + partitionId;
		if (null == cbr) {
			return "Bill rate not found for " + desc;
		} else {
			return "Bill rate for " + desc + " found: " + cbr;
		}
	}

	@MBeanOperation(description = "Find bill rate by one number (assuming second number is unknown)", impactType = MBeanOperation.ImpactType.INFO)
	public String findRateForNumber(@MBeanParameter(name = "number", description = "Primary number (ani for inbound call, dnis for outbounds)") String number,
			@MBeanParameter(name = "partitionId", description = "Partition ID") long partitionId,
			@MBeanParameter(name = "billPlanId", description = "Dial Plan ID (specified in account's profile)") long billPlanId,
			@MBeanParameter(name = "callType", description = "1=Outbound, 2=Inbound") int callType) {
		// Passes a real null as the secondary number; nullStringToNullReference returns it
		// unchanged.
		return findRateForNumber(number, null, partitionId, billPlanId, callType);
	}

	@MBeanOperation(description = "List country codes", impactType = MBeanOperation.ImpactType.INFO)
	public String displayCountryCodes() {
		log.debug("Attempting displayCountryCodes");
		if (null == intlRateFinder) {
			log.error("lookupBillRateForNumber(): rate finder is not initialized");
			return "ERROR: rate finder is not initialized";
		}

		return intlRateFinder.getIntlRateMap().displayCountryTree();
	}

	@MBeanOperation(description = "Find city codes for country", impactType = MBeanOperation.ImpactType.INFO)
	public String displayCityCodesFor(@MBeanParameter(name = "countryCode", description = "Country code") String countryCode) {
		log.debug("Attempting displayCityCodes");

		// Uses the one-argument displayCountryTree to show only the subtree under the given
		// country code.
		return intlRateFinder.getIntlRateMap().displayCountryTree(countryCode);

	}

	@MBeanOperation(description = "Find country for number", impactType = MBeanOperation.ImpactType.INFO)
	public String findCountryForNumber(@MBeanParameter(name = "telephoneNumber", description = "Phone number") String telephoneNumber) {
		StringBuffer sbuf = new StringBuffer("International Number provided is " + telephoneNumber);

		log.debug("Attempting findRateForNumber");

		// The reported time covers only getCountryForNumber, not the building of the report text.
		long startMillis = System.currentTimeMillis();
		CountryCodeValue ccv = intlRateFinder.getIntlRateMap().getCountryForNumber(telephoneNumber);

		if (null != ccv) {
			sbuf.append("\n" + ccv.getCountryName() + " :: " + ccv.getCountryCode() + "\n");
		} else {
			sbuf.append("\nCountry code in the number is not in chart...\n");
		}

		sbuf.append("\nTimetaken for parsing = " + (System.currentTimeMillis() - startMillis) + " ms\n");
		return sbuf.toString();
	}

	@MBeanOperation(description = "Find outbound bill rate for single dnis (assuming dialPlanId=1)", impactType = MBeanOperation.ImpactType.INFO)
	public String findRateForNumber(@MBeanParameter(name = "telephoneNumber", description = "DNIS") String telephoneNumber,
			@MBeanParameter(name = "partitionId", description = "Partition ID") long partitionId) {
		// Fills in defaults: findRateForNumber("x", 7) becomes findRateForNumber("x", 7, 1, 1) and
		// then the two-number form with a null secondary number.
		return findRateForNumber(telephoneNumber, partitionId, 1l, 1);
	}

	@MBeanOperation(description = "Dump all Locations from DB", impactType = MBeanOperation.ImpactType.INFO)
	public String dumpLocations() {
		try {
			StringBuilder buf = new StringBuilder();
			// genericsCast types the raw finder result; a FinderException is returned as an
			// "ERROR:" line rather than thrown. The dump methods below follow the same pattern.
			Collection<LocationLocal> locals = CollectionDecorator.genericsCast(LocalHomes.getLocationHome(false).findAll());
			for (LocationLocal l : locals)
				buf.append(l.getId() + " " + l.getName() + "\n");
			return buf.toString();
		} catch (FinderException e) {
			return "ERROR: " + e.toString();
		}
	}

	@MBeanOperation(description = "Dump all Carriers from DB", impactType = MBeanOperation.ImpactType.INFO)
	public String dumpCarriers() {
		try {
			StringBuilder buf = new StringBuilder();
			Collection<CarrierLocal> locals = CollectionDecorator.genericsCast(LocalHomes.getCarrierHome(false).findAll());
			for (CarrierLocal l : locals)
				buf.append(l.getId() + " " + l.getName() + "\n");
			return buf.toString();
		} catch (FinderException e) {
			return "ERROR: " + e.toString();
		}
	}

	@MBeanOperation(description = "Dump all Carrier Groups from DB", impactType = MBeanOperation.ImpactType.INFO)
	public String dumpCarrierGroups() {
		try {
			StringBuilder buf = new StringBuilder();
			// Unlike the location and carrier dumps, each line is the value object's toString
			// rather than id and name.
			Collection<CarrierGroupLocal> locals = CollectionDecorator.genericsCast(LocalHomes.getCarrierGroupHome(false).findAll());
			for (CarrierGroupLocal l : locals)
				buf.append(l.getCarrierGroupValue().toString() + "\n");
			return buf.toString();
		} catch (FinderException e) {
			return "ERROR: " + e.toString();
		}
	}

	@MBeanOperation(description = "Dump all routing priorities from DB", impactType = MBeanOperation.ImpactType.INFO)
	public String dumpRoutingPriorities() {
		try {
			StringBuilder buf = new StringBuilder();
			Collection<RoutingPriorityLocal> locals = CollectionDecorator.genericsCast(LocalHomes.getRoutingPriorityHome(false).findAll());
			for (RoutingPriorityLocal l : locals)
				buf.append(l.getRoutingPriorityValue().toString() + "\n");
			return buf.toString();
		} catch (FinderException e) {
			return "ERROR: " + e.toString();
		}
	}

	@MBeanOperation(description = "Dump all routing priorities from memory", impactType = MBeanOperation.ImpactType.INFO)
	public String dumpRoutingRuleMap() {
		try {
			// Reports the routing rules held in memory, for comparison with dumpRoutingPriorities,
			// which reads the database.
			return intlRateFinder.getRouteMap().toString();
		} catch (Exception e) {
			return "ERROR: " + e.toString();
		}
	}

	@MBeanOperation(description = "Parse set of number files", impactType = MBeanOperation.ImpactType.ACTION)
	public String parseLists(@MBeanParameter(name = "partitionId", description = "Partition ID") long partitionId,
			@MBeanParameter(name = "threadCount", description = "Number of files to parse in parallel") int threadCount) {
		// Starts threadCount plain threads, each given a file index from 1 to threadCount, and
		// returns without waiting, so "DONE..." only means they were started; zero or a negative
		// count starts none.
		for (int i = 0; i < threadCount; i++) {
			new Thread(new IntlRateTester(intlRateFinder, partitionId, (i + 1))).start();
		}

		return "DONE...";
	}

	@MBeanOperation(description = "Parse single number file", impactType = MBeanOperation.ImpactType.ACTION)
	public String parseList(@MBeanParameter(name = "partitionId", description = "Partition ID") long partitionId,
			@MBeanParameter(name = "fileName", description = "File name to parse (should be located in /five9inf/)") String fileName) {
		// Like parseLists, it returns as soon as the thread starts, before parsing ends.
		new Thread(new IntlRateTester(intlRateFinder, partitionId, fileName)).start();
		return "DONE...";
	}

	// Scheduled once a day; the status string from sync is dropped, so a failed daily reload
	// leaves no trace here.
	@VccSchedule(startDate = "2009-01-01 03:44:00", period = 1, unit = TimeUnit.DAYS)
	@MBeanOperation(description = "Reload bill rates from DB (same as sync())", impactType = MBeanOperation.ImpactType.ACTION)
	public void runUpdate() {
		log.info("runUpdate");
		sync();
	}

	@MBeanAttribute(description = "Dynamic Call Routing Feature disabled")
	public boolean getDynamicCallRoutingDisabled() {
		return intlRateFinder.dcrDisabled;
	}

	@MBeanAttribute
	public void setDynamicCallRoutingDisabled(boolean dcrDisabled) {
		// Only logs and writes when the value actually changes; setting the same value does
		// nothing.
		if (intlRateFinder.dcrDisabled != dcrDisabled) {
			log.info("Dynamic call routing feature is " + (dcrDisabled ? "disabled" : "enabled") + " through JMX console");
			intlRateFinder.dcrDisabled = dcrDisabled;
		}
	}

	@Override
	public void onDCComMessage(String dataCenterName, String hostname, Serializable message) {
		// Bill-rate messages reload at once on the calling thread, routing messages go through the
		// coalescing scheduler, and any other message is ignored.
		if (message instanceof SyncBillRatesMessage) {
			log.debug("SyncBillRatesMessage received");
			intlRateFinder.syncBillRates();
		} else if (message instanceof SyncRoutingPriorityMessage) {
			log.debug("SyncRoutingPriorityMessage received");
			scheduleSyncCallRoutes();
		}
	}

	// Coalesces routing-priority sync requests so call routes are rebuilt at most about once per
	// minimalSyncReqInterval. The lock guards routesSyncFuture and routesNextSyncTime, since DCCom
	// messages may arrive on several threads at once. While a task is still waiting for its delay,
	// further requests are dropped, because the pending task will read the latest routing data when
	// it runs.
	private void scheduleSyncCallRoutes() {
		routesLock.lock();
		try {
			// A new task is scheduled when there is none, the last one finished, or its delay has
			// run out, which includes one already running. In that case the next task queues
			// behind it on the single thread and picks up changes made during the current rebuild.
			if (routesSyncFuture == null || routesSyncFuture.isDone() || routesSyncFuture.getDelay(TimeUnit.MILLISECONDS) <= 0) {
				log.debugf("Scheduling new sync call routes task");
				long delay = 0;
				long now = clock.millis();
				// Example with an interval of 300000: a request at 1000000 sets the next time to
				// 1300000 and runs at once. A request at 1100000, after that finishes, waits
				// 200000 ms. A request at 1200000 while that one waits is dropped. In any other
				// case the delay stays 0.
				if (routesNextSyncTime <= now) {
					routesNextSyncTime = now + minimalSyncReqInterval;
				} else if (routesNextSyncTime - now < minimalSyncReqInterval) {
					delay = routesNextSyncTime - now;
				}
				// The duration is logged in finally, so it is recorded even if syncCallRoutes
				// throws.
				routesSyncFuture = syncScheduler.schedule(() -> {
					long syncStartTimestamp = clock.millis();
					try {
						intlRateFinder.syncCallRoutes();
					} finally {
						log.debugf("Sync completed. Sync took %dms", clock.millis() - syncStartTimestamp);
					}
				}, delay, TimeUnit.MILLISECONDS);
			} else {
				log.debugf("Sync task already exists. minimalSyncReqInterval =  %dms", minimalSyncReqInterval);
			}
		} finally {
			routesLock.unlock();
		}
	}

	@MBeanOperation(description = "Full validation of a phone number", impactType = MBeanOperation.ImpactType.ACTION)
	public Boolean isValidPhoneNumber(@MBeanParameter(name = "phoneNumber", description = "phone number for validation") String phoneNumber) {
		PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
		log.info("isValidPhoneNumber()");
		try {
			// With a null default region, only numbers in international form with a leading '+'
			// can be parsed; anything else throws NumberParseException and the method returns
			// false.
			Phonenumber.PhoneNumber n = phoneUtil.parse(phoneNumber, null);
			return phoneUtil.isValidNumber(n);
		} catch (NumberParseException e) {
			log.error("Cannot parse phone number " + phoneNumber);
			return false;
		}
	}

	@MBeanOperation(description = "Whether a number is a possible phone number", impactType = MBeanOperation.ImpactType.ACTION)
	public Boolean isPossiblePhoneNumber(@MBeanParameter(name = "phoneNumber", description = "phone number for validation") String phoneNumber) {
		PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
		log.info("isPossiblePhoneNumber()");
		try {
			Phonenumber.PhoneNumber n = phoneUtil.parse(phoneNumber, null);
			// isPossibleNumber only checks whether the length is plausible for the country, which
			// is looser than isValidNumber above.
			return phoneUtil.isPossibleNumber(n);
		} catch (NumberParseException e) {
			log.error("Cannot parse phone number " + phoneNumber);
			return false;
		}
	}
}
