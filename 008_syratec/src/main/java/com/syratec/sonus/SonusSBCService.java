/*
 * Keeps an SBC's subscriber and routing-label records in step with the DNIS and domain rows in the
 * database, as a managed service whose public operations are also exposed over JMX. Callers put
 * DNIS ids or domain ids on queues, and two monitor threads started at construction drain them
 * into attempt-count maps, retrying each pass until an id succeeds or passes its attempt limit.
 * Queries turn each DNIS into a Subscriber holding a country code, a national number and a routing
 * label chosen per tenant or from configuration. putSubscribers then sends the labels, their
 * routes and the subscribers over one SSH session, and on success sets or clears DNIS flag bit 18.
 * Settings live in fields that refreshConfig rereads at most once per refreshTimeout unless
 * forced, and the monitor and send loops stop once isInitialised is cleared.
 */
package com.syratec.sonus;

import com.syratec.concurrent.F9ThreadFactoryFactory;
import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.db.SqlProcUtil;
import com.syratec.freedom.FreedomState;
import com.syratec.inf.SqlUtil;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.ClusterRole;
import com.syratec.inf.interfaces.DBCon;
import com.syratec.inf.interfaces.DNISLocal;
import com.syratec.inf.interfaces.DNISLocalHome;
import com.syratec.inf.interfaces.DomainHostLocal;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.EJBUtils;
import com.syratec.inf.interfaces.NumberCategory;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.jmx.dynamic.annotations.MBeanParameter;
import com.syratec.service.VccServiceUtils;
import com.syratec.service.annotations.VccService;
import com.syratec.util.FlagsUtil;
import com.syratec.util.VccConfigUtils;
import com.google.common.base.Strings;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.ejb.FinderException;

import org.jboss.logging.Logger;

/**
 * Registered as a named service for the listed roles, to start after the EJB service, and exposed
 * as an MBean so the operations marked below can be called by an operator. The static helpers
 * further down look the single instance up by SERVICE_NAME.
 */
@VccService(name = SonusSBCService.SERVICE_NAME, roles = {"web-sat", "core"}, dependsOn="EJB")
@MBean(objectName = SonusSBCService.OBJECT_NAME, description = "High-level interface to access Sonus SBC.")
public class SonusSBCService {

	public static final String SERVICE_NAME = "Sonus";
	public static final String OBJECT_NAME = "five9:service=" + SERVICE_NAME;
	
	private static final Logger log = Logger.getLogger(SonusSBCService.class);
	
	/**
	 * Is this feature enabled.
	 * This flag is re-read every refreshTimeout millis
	 */
	public static final String IS_ENABLED_PROPERTY = "com.syratec.sonus.SonusSBCService.isEnabled";
	public static final boolean IS_ENABLED_DEFAULT = true;
	// Static so the static helpers can test it without fetching the instance. It is read once at
	// class load and set again on every refreshConfig pass.
	protected static final AtomicBoolean isEnabled = new AtomicBoolean(
			VccConfigUtils.getBooleanValue(IS_ENABLED_PROPERTY, IS_ENABLED_DEFAULT)
		);
	
	public static final String REFRESH_TIMEOUT_PROPERTY = "com.syratec.sonus.SonusSBCService.refreshTimeout";
	public static final long REFRESH_TIMEOUT_DEFAULT = 60 * 60 * 1000;
	// Default 60 * 60 * 1000 = 3,600,000 ms, so the configuration is reread at most once an hour
	// unless a caller forces it.
	protected long refreshTimeout = VccConfigUtils.getLongValue(REFRESH_TIMEOUT_PROPERTY, REFRESH_TIMEOUT_DEFAULT);
	protected AtomicBoolean isRefreshConfigRunning = new AtomicBoolean(false);
	// Absolute time in milliseconds after which refreshConfig rereads settings. Starting at 0
	// makes the first unforced call always reload.
	protected long refreshTs = 0;
	
	// Set true before the monitor threads start and false on destroy. The monitor loops,
	// syncAllInternal and the send loops in putSubscribers all test it to stop early.
	protected final AtomicBoolean isInitialised = new AtomicBoolean(false);
	
	public static final String START_DELAYMS_PROPERTY = "com.syratec.sonus.SonusSBCService.startDelayMs";
	public static final long START_DELAYMS_DEFAULT = 30 * 60 * 1000;
	protected long startDelayMs = VccConfigUtils.getLongValue(START_DELAYMS_PROPERTY, START_DELAYMS_DEFAULT);

	public static final String SYNCDNIS_MAX_ATTEMPTS_PROPERTY = "com.syratec.sonus.SonusSBCService.syncDnisMaxAttempts";
	public static final int SYNCDNIS_MAX_ATTEMPTS_DEFAULT = 10;
	// Upper bound on how many queue passes a DNIS takes part in. refreshConfig raises values below
	// 1 to 1.
	protected int syncDnisMaxAttempts = VccConfigUtils.getIntValue(SYNCDNIS_MAX_ATTEMPTS_PROPERTY, SYNCDNIS_MAX_ATTEMPTS_DEFAULT);

	public static final String SYNCDNIS_INTERVALMS_PROPERTY = "com.syratec.sonus.SonusSBCService.syncDnisIntervalMs";
	public static final long SYNCDNIS_INTERVALMS_DEFAULT = 10000;
	// How long the DNIS monitor blocks waiting for new ids, and so the spacing between retry
	// passes. refreshConfig raises values below 1 to 1.
	protected long syncDnisIntervalMs = VccConfigUtils.getLongValue(SYNCDNIS_INTERVALMS_PROPERTY, SYNCDNIS_INTERVALMS_DEFAULT);
	
	/**
	 * Sonus SBC user name
	 */
	public static final String USER_PROPERTY = "com.syratec.sonus.user";
	
	/**
	 * Sonus SBC hostname
	 */
	public static final String HOST_PROPERTY = "com.syratec.sonus.host";
	
	public static final String PORT_PROPERTY = "com.syratec.sonus.port";
	public static final int PORT_DEFAULT = 8122;
	
	public static final String ENCRYPTED_PASSWORD_PROPERTY = "com.syratec.sonus.encrypted-password";
	public static final String PASSWORD_PROPERTY = "com.syratec.sonus.password";
	
	/**
	 * Sonus SBC instance
	 */
	public static final String INSTANCE_PROPERTY = "com.syratec.sonus.instance";
	
	
	public static final String DO_NOT_DELETE_FROM_SBC_PROPERTY = "com.syratec.sonus.SonusSBCService.doNotDeleteFromSBC";
	public static final boolean DO_NOT_DELETE_FROM_SBC_DEFAULT = false;
	// When true, delDnis does nothing, syncDnisQueue drops DNISes of domains with neither managed
	// flag, and syncDomain returns early for such domains. As a result, no delete commands are
	// sent from those paths.
	private boolean doNotDeleteFromSBC = VccConfigUtils.getBooleanValue(DO_NOT_DELETE_FROM_SBC_PROPERTY, DO_NOT_DELETE_FROM_SBC_DEFAULT);
	
	/**
	 * Per-tenant routing labels: "none", "all", "nuvoip" or "sbc".
	 * Not used for a domain which has its own routing label in the VccConfig,
	 * e.g. <code>com.syratec.sonus.Routing_Label_Id.Domain.2405344=DOMAIN_LABEL_2405344</code>
	 */
	public static final String ROUTING_LABEL_PER_TENANT_PROPERTY = "com.syratec.sonus.SonusSBCService.routingLabelPerTenant";
	public static final String ROUTING_LABEL_PER_TENANT_DEFAULT = "none";
	// Compared case-insensitively in isRoutingLabelPerTenant. Any value other than "all", "nuvoip"
	// or "sbc" behaves like "none".
	private String routingLabelPerTenant = VccConfigUtils.getPropertyValue(ROUTING_LABEL_PER_TENANT_PROPERTY, ROUTING_LABEL_PER_TENANT_DEFAULT);
	
	/**
	 * per-tenant routing label will be DOMAIN_LABEL{routingLabelPrefix}_{domainId}
	 */
	public static final String ROUTING_LABEL_PREFIX_PROPERTY = "com.syratec.sonus.SonusSBCService.routingLabelPrefix";
	// May be null, in which case label ids are built with an empty prefix, e.g. DOMAIN_LABEL_42
	// for domain 42.
	private String routingLabelPrefix = VccConfigUtils.getPropertyValue(ROUTING_LABEL_PREFIX_PROPERTY);
	
	
	public static final String SYNCDOMAINS_INTERVALMS_PROPERTY = "com.syratec.sonus.SonusSBCService.syncDomainsIntervalMs";
	public static final long SYNCDOMAINS_INTERVALMS_DEFAULT = 10000;
	// Blocking interval of the domain monitor, used unclamped as read from configuration.
	protected long syncDomainsIntervalMs = VccConfigUtils.getLongValue(SYNCDOMAINS_INTERVALMS_PROPERTY, SYNCDOMAINS_INTERVALMS_DEFAULT);

	public static final String SYNCDOMAINS_MAX_ATTEMPTS_PROPERTY = "com.syratec.sonus.SonusSBCService.syncDomainsMaxAttempts";
	public static final int SYNCDOMAINS_MAX_ATTEMPTS_DEFAULT = 10;
	protected int syncDomainsMaxAttempts = VccConfigUtils.getIntValue(SYNCDOMAINS_MAX_ATTEMPTS_PROPERTY, SYNCDOMAINS_MAX_ATTEMPTS_DEFAULT);

	/**
	 * switch to sync all dnises, not only with number category DID, 8XX, ITFS, UIFN or IDID
	 */
	public static final String SYNC_ALL_NUMBER_CATEGORIES_PROPERTY = "com.syratec.sonus.SonusSBCService.syncAllNumberCategories";
	public static final boolean SYNC_ALL_NUMBER_CATEGORIES_DEFAULT = false;
	// Static because the static Subscriber.getSubscriber reads it. When true, the number-category
	// filter is skipped and every DNIS is converted.
	protected static final AtomicBoolean syncAllNumberCategories = new AtomicBoolean(
			VccConfigUtils.getBooleanValue(SYNC_ALL_NUMBER_CATEGORIES_PROPERTY, SYNC_ALL_NUMBER_CATEGORIES_DEFAULT)
		);
	
	/**
	 * Switch to use SSHJ SSH client instead of JSCH client.
	 */
	public static final String SSHJ_PROPERTY = "com.syratec.sonus.SonusSBCService.sshj";
	public static final boolean SSHJ_DEFAULT = true;
	// Read by getSonusSSHClient on each connection, so a refreshConfig change applies to the next
	// SSH session.
	protected final AtomicBoolean sshj = new AtomicBoolean(VccConfigUtils.getBooleanValue(SSHJ_PROPERTY, SSHJ_DEFAULT));
	
	private final ThreadFactory threadFactory = F9ThreadFactoryFactory.newThreadFactory(SonusSBCService.class.getSimpleName());
	
	// Each executor is single-threaded and created in initializeService. While syncAllExecutor is
	// still null, syncAll returns false.
	private ExecutorService syncAllExecutor = null;
	private ExecutorService syncMonitorExecutor = null;
	private ExecutorService syncDomainsExecutor = null;
	// Guards syncAll so only one full sync is queued or running at a time. It is reset in the
	// task's finally block.
	private final AtomicBoolean isSyncAllRunning = new AtomicBoolean(false);

	private String username = VccConfigUtils.getPropertyValue(USER_PROPERTY);
	private String host = VccConfigUtils.getPropertyValue(HOST_PROPERTY);
	private int port = VccConfigUtils.getIntValue(PORT_PROPERTY, PORT_DEFAULT);
	// Password holder whose value is refreshed by sync() in refreshConfig and read with get() when
	// an SSH client is built.
	private SonusSBCPassword password = new SonusSBCPassword();
	private String instance = VccConfigUtils.getPropertyValue(INSTANCE_PROPERTY);

	// Replaced as a whole list by refreshConfig, never changed in place. Readers therefore copy
	// the reference into a local first and iterate a stable list even if a refresh happens
	// meanwhile.
	protected ArrayList<String> countryCodes = new ArrayList<>();

	// Intake for DNIS ids from syncDnises. The monitor moves them into dnisesQueueAttempts, which
	// is the real pending set.
	protected LinkedBlockingQueue<Long> dnisesQueue = new LinkedBlockingQueue<>();
	// Maps each pending DNIS id to the number of passes already made. putSubscribers removes an id
	// on success, and syncDnisQueue removes it past the limit or when nothing is to be sent.
	protected ConcurrentHashMap<Long, Long> dnisesQueueAttempts = new ConcurrentHashMap<>();
	
	// Intake for domain ids from checkDomainTarRoute, drained by syncDomainsMonitor into
	// domainsQueueAttempts with the same retry scheme as DNISes.
	protected LinkedBlockingQueue<Long> domainsQueue = new LinkedBlockingQueue<>();
	protected ConcurrentHashMap<Long, Long> domainsQueueAttempts = new ConcurrentHashMap<>();
	
	
	// One route of a routing label. Route_Endpoints is a comma-separated endpoint list, and the
	// defaults give a first-priority route with Tar_Action 0.
	static class Routing_Label_Route {
		String Routing_Label_Id;
		String Route_Endpoints;
		int Tar_Action = 0;
		int Route_Sequence = 1;
		
		Routing_Label_Route() {}

		Routing_Label_Route(String Routing_Label_Id) {
			this.Routing_Label_Id = Routing_Label_Id;
		}
		
		/**
		 * Numbers each endpoint by its position in the list. For example, Route_Endpoints "a,,b"
		 * yields " Route_Endpoint1 a Route_Endpoint3 b", because the empty entry is skipped but
		 * still counted. A null list yields no endpoint arguments at all.
		 */
		String putCommand() {
			String Route_Endpoints_cmd = "";
			if (this.Route_Endpoints != null) {
				int i = 1;
				for (String s: this.Route_Endpoints.split(",")) {
					if (!s.isEmpty()) {
						Route_Endpoints_cmd = Route_Endpoints_cmd + " Route_Endpoint" + i + " " + s;
					}
					i++;
				}		
			}
			return "put Routing_Label_Routes "
					+"Routing_Label_Id " + Routing_Label_Id
					+" Route_Type 1 " + Route_Endpoints_cmd + " "
					+"Tar_Action " + Tar_Action + " "
					+"Tar_Location 0 "
					+" Route_Proportion 0 "
					+" Route_Service_Status 1 "
					+" Apply_Later_Pm_Rules_Flag 2 "
					+" Route_Sequence " + this.Route_Sequence;
		}

		@Override
		public String toString() {
			return "Route_Endpoints=" + Route_Endpoints + ", Tar_Action=" + Tar_Action
					+ ", Route_Sequence=" + Route_Sequence;
		}
	}
	
	// A routing label plus its routes. putSubscribers sends the label first and then each route,
	// since a route needs its label to exist.
	static class Routing_Label {
		boolean isPredefined = false;
		String Routing_Label_Id;
		int Rl_Use_Tar_Routes = 0;
		ArrayList<Routing_Label_Route> routes = new ArrayList<>();
		
		Routing_Label(String Routing_Label_Id, int Rl_Use_Tar_Routes) {
			this.Routing_Label_Id = Routing_Label_Id;
			this.Rl_Use_Tar_Routes = Rl_Use_Tar_Routes;
		}
		
		/**
		 * Only the id and Rl_Use_Tar_Routes vary; every other argument is a fixed value sent for
		 * every label.
		 */
		String putCommand() {
			if (this.isPredefined) {
				// return null for predefined routing labels
				return null;
			}
			return "put Routing_Label "
					+"Routing_Label_Id "+ Routing_Label_Id +" "
					+"Route_Prioritization_Type 1 "
					+" Overflow_Noa 0 "
					+" Overflow_Npi 0 "
					+" Rl_Use_Tar_Routes " + Rl_Use_Tar_Routes + " "
					+"Number_Of_Routes_Requested 999 "
					+" Apply_Later_Pm_Rules_Flag 2 "
					+" Tar_Route_Prioritization_Type 1 "
					+" Routing_Criteria 15 "
					+" Number_Of_Routes_Per_Call 10 "
					+" Attributes 0 "
					+" Action 1";					
		}

		@Override
		public String toString() {
			return "Routing_Label_Id=" + Routing_Label_Id + ", Rl_Use_Tar_Routes="
					+ Rl_Use_Tar_Routes + ", routes=" + routes;
		}
	}
	
	// One DNIS in SBC terms: country code and national number. isAdded true means a put with
	// routingLabelId, and false means a delete, for which the label is ignored.
	static class Subscriber {
		Long dnisId;
		String countryId;
		String nationalId;
		String routingLabelId;
		boolean isAdded;
		
		Subscriber(Long dnisId, String countryId, String nationalId, String routingLabelId, boolean isAdded) {
			this.dnisId = dnisId;
			this.countryId = countryId;
			this.nationalId = nationalId;
			this.routingLabelId = routingLabelId;
			this.isAdded = isAdded;
		}

		/**
		 * Returns null when the DNIS should not be sent: the category id is unknown, its category
		 * is outside the listed ones, or getSubscriber1 cannot split the number. Callers skip null
		 * results.
		 */
		public static Subscriber getSubscriber(Long dnisId, String dnisName, boolean isE164, List<String> countryCodes, String defaultCountryCode, String domainRoutingLabel, boolean isAdded, long numberCategoryId) {
			if (syncAllNumberCategories.get()) {
				return Subscriber.getSubscriber1(dnisId, dnisName, isE164, countryCodes, defaultCountryCode, domainRoutingLabel, isAdded);
			}
			// sync only numbers with number category DID, 8XX, ITFS, UIFN or IDID
			NumberCategory numberCategory = null;
			try {
				// getById throws for an id with no matching category. That case is logged and the
				// DNIS is skipped rather than aborting the caller's whole batch.
				numberCategory = NumberCategory.getById(numberCategoryId);
			} catch (IllegalArgumentException ie) {
				log.warn("getSubscriber(dnisId="+dnisId+", dnisName="+dnisName
						+", numberCategoryId="+numberCategoryId+", ...) ", ie);
				return null;
			}
			switch( numberCategory) {
			case NC_DID:
			case NC_8XX:
				return Subscriber.getSubscriber1(dnisId, dnisName, isE164, countryCodes, defaultCountryCode, domainRoutingLabel, isAdded);
			case NC_ITFS:
			case NC_UIFN:
			case NC_IDID:
				// add '+' as prefix because these numbers
				// are always treated as E164 format
				return Subscriber.getSubscriber1(dnisId, isE164? dnisName:"+"+dnisName, true, countryCodes, defaultCountryCode, domainRoutingLabel, isAdded);
			default:
				return null;
			}
		}
		
		/**
		 * Splits a number three ways. With a leading '+', the country code is taken from the list.
		 * An E164 number without '+' is accepted only as a 10-digit number when the default code
		 * is "1". Any non-E164 number is accepted whole with the default country code.
		 */
		private static Subscriber getSubscriber1(Long dnisId, String dnisName, boolean isE164, List<String> countryCodes, String defaultCountryCode, String domainRoutingLabel, boolean isAdded) {
			// description from SonusCommandReferenceGuide.pdf
			//
			// Command: put Subscriber (applies to DNIS)
			// Description: Defines attributes to be associated with a DNIS Rule. This includes
			// Forward Number and a username
			// to associate with the DNIS.
			// Usage:
			// put Subscriber
			// [Country_Id <int>]
			// [National_Id <string>]
			// [Username <string>]
			// [Rule_Name <string>]
			// [PM_Number <string>]
			// [PM_Noa <int>]
			// [PM_Npi <int>]
			// [PM_Intl_Number <string>]
			// [PM_Intl_Noa <int>]
			// [PM_Intl_Npi <int>]
			// [PM_Privacy_Conversion <bool>]
			// [SM_Calling_Number <string>]
			// [SM_Terminal_Number <string>]
			// [Routing_Label_Id <string>]
			// [PM_Attributes <int>]
			// [PM_Partner_Tie_Rule <string>]
			
			Subscriber subscriber = null;
			if (dnisName.indexOf("+") == 0) {
				// format +CCNNNNNNNNN
				String countryCode = null;
				// The first code in list order found right after '+' wins. With codes ["1", "44"],
				// "+442071234567" gives "44", but with ["1", "12"], "+12..." would give "1".
				for (String c: countryCodes) {
					// works with small number of countryCodes
					if (dnisName.indexOf(c) == 1) {
						countryCode = c;
						break;
					}
				}
				if (countryCode == null) {
					log.warn("getSubscriber1(dnisId = "+dnisId
							+	", dnisName=" + dnisName
							+	", isE164=" + isE164
							+	", ...) can not find countryCode for DNIS="+dnisName);
					return null;
				}
				// Drops '+' and the country code: "+442071234567" with code "44" becomes national
				// id "2071234567".
				dnisName = dnisName.substring(countryCode.length()+1);
				subscriber = new Subscriber(dnisId, countryCode, dnisName, domainRoutingLabel, isAdded);
				return subscriber;
			} else {
				// NANP?
				//
				// NANP notation is CC 3-digit area code( NPA code ) 3-digit exchange code( NXX ) 4-digit line number (XXXX)
				if (isE164) {
					// For example, "4155550100" with default "1" gives country "1", national
					// "4155550100". An 11-digit "14155550100" fails the length check and returns
					// null.
					if ("1".equals(defaultCountryCode) && dnisName.length() == 10) {
						subscriber = new Subscriber(dnisId, defaultCountryCode, dnisName, domainRoutingLabel, isAdded);
						return subscriber;						
					} else {
						log.warn("getSubscriber1(dnisId="+dnisId
								+	", dnisName=" + dnisName
								+	", isE164=" + isE164
								+	", ...) E164 format is specified but DNIS="+dnisName+" does not start with +");
					}
				} else {
					// No validation here: the number is sent unchanged with the account's default
					// country code.
					subscriber = new Subscriber(dnisId, defaultCountryCode, dnisName, domainRoutingLabel, isAdded);
					return subscriber;
				}
			}
			return null;
		}

		@Override
		public String toString() {
			return "dnisId=" + dnisId + ", countryId=" + countryId
					+ ", nationalId=" + nationalId + ", routingLabelId=" + routingLabelId;
		}
	}

	// Reflects the value from the last refreshConfig pass, or the class-load value if none has
	// run.
	public static boolean isEnabled() {
		return isEnabled.get();
	}
	
	// Loads the configuration first so the monitors start with current settings. isInitialised is
	// set before the two loops are submitted because each loop exits as soon as it sees false.
	@PostConstruct
	private void initializeService() throws Exception {
		log.info("initializeService() called");
		refreshConfig(true);
		
		syncAllExecutor = Executors.newSingleThreadExecutor(threadFactory);
		syncMonitorExecutor = Executors.newSingleThreadExecutor(threadFactory);
		syncDomainsExecutor = Executors.newSingleThreadExecutor(threadFactory);
		isInitialised.set(true);
		
		syncMonitorExecutor.execute(new Runnable() {
		    @Override
		    public void run() {
		    	syncDnisMonitor();
		    }
		});
		
		syncDomainsExecutor.execute(new Runnable() {
		    @Override
		    public void run() {
		    	syncDomainsMonitor();
		    }
		});
		
	}
	
	// Clearing isInitialised makes each monitor loop end after its current poll, up to one
	// interval later, and stops the send loops at their next item. shutdown then lets running
	// tasks finish instead of interrupting them.
	@PreDestroy
	private void destroyService() {
		log.info("destroyService() called");
		isInitialised.set(false);
		syncMonitorExecutor.shutdown();
		syncAllExecutor.shutdown();
	}
	
	// Returns true when the configured mode covers this kind of domain. For example, "nuvoip"
	// applies only to isMCLTelecom domains and "sbc" only to others. A domain-specific
	// Routing_Label_Id property overrides the mode and yields false.
	protected boolean isRoutingLabelPerTenant(long domainId, boolean isMCLTelecom) {
		boolean perTenant = false;
		if ("all".equalsIgnoreCase(routingLabelPerTenant)) {
			perTenant = true;
		}
		else 
		if ("nuvoip".equalsIgnoreCase(routingLabelPerTenant) && isMCLTelecom ) {
			perTenant = true;
		}
		else 
		if ("sbc".equalsIgnoreCase(routingLabelPerTenant) && !isMCLTelecom) {
			perTenant = true;
		}
		if (perTenant) {
			String routingLabel = VccConfigUtils.getPropertyValue("com.syratec.sonus.Routing_Label_Id.Domain."+domainId);
			if (routingLabel != null) {
				perTenant = false;
			}
		}
		return perTenant;
	}
	
	// Sends delete commands for one DNIS to the SBC without using the queue, so there is no retry.
	// Failures are only logged, and neither the DNIS flags nor dnisesQueueAttempts are touched.
	public void delDnis(Long dnisId, String dnisName, Long partitionId) {
		if (log.isDebugEnabled()) {
			log.debug("delDnis(dnisId="+dnisId
					+", dnisNumber="+dnisName
					+", partitionId=" + partitionId
					+ ") entering");
		}
		if (doNotDeleteFromSBC) {
			// to not delete subscribers from SBC
			log.debug("delDnis(dnisId="+dnisId
					+", dnisNumber="+dnisName
					+", partitionId=" + partitionId
					+ ") doNotDeleteFromSBC==true, do nothing.");
			return;
		}
		// Without a partition there is no domain to check, so nothing is deleted.
		if (partitionId == null) {
			return;
		}
		ArrayList<Subscriber> subscribers = new ArrayList<>();
		// Local copy so a concurrent refreshConfig replacing the list does not affect this call.
		ArrayList<String> countryCodes = this.countryCodes;
		
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			conn = DBCon.getAppConnection(true);
			// Returns one row per domain of the partition. The single parameter is the default
			// country code used when the account is not E164 or has no country code.
			String sql = "select \n" 
					+ "  if(d.flags & (1<<43),1,0) as isMCLTelecom, \n" 
					+ "  if(d.flags & (1<<44),1,0) as isSonusSBC, \n"
					+ "  if(extents.flags & (1<<61),1,0) as isE164, \n"
					+ "  if (extents.flags & (1<<61) = 0 || extents.country_code is null,"
					+ "       ?,"
					+ "       extents.country_code)   as country_code \n"
					+ "from tenant p \n" 
					+ "  inner join extents on extents.account_fk=p.account_fk \n"
					+ "  inner join partition_domains on partition_domains.partition_fk=p.id \n"
					+ "  inner join domain d on partition_domains.domain_fk=d.id \n"
					+ "where p.id=?";
			log.debug("delDnis(...) sql=" + sql);
			stmt = conn.prepareStatement(sql);
			// "1" is the default country code bound to the first placeholder, used for non-E164
			// accounts.
			stmt.setString(1, "1");
			stmt.setLong(2, partitionId);
			
			rs = stmt.executeQuery();
			while(rs.next()) {
				boolean isMCLTelecom = rs.getBoolean("isMCLTelecom");
				boolean isSonusSBC = rs.getBoolean("isSonusSBC");
				// Only domains flagged isMCLTelecom or isSonusSBC are managed, so others are
				// skipped.
				if (!isSonusSBC && !isMCLTelecom) {
					continue;
				}
				boolean isE164 = rs.getBoolean("isE164");
				// isAdded false with a null routing label builds a delete entry. A partition
				// linked to several managed domains adds one entry per domain.
				Subscriber subscriber = Subscriber.getSubscriber(
						dnisId,
						dnisName,
						isE164,
						countryCodes,
						rs.getString("country_code"),
						null,
						false,
						0 //ignored when all numberCategories is synced
						);
				if (subscriber != null) {
					subscribers.add(subscriber);
				}
			}
		} catch (Exception e) {
			log.error("delDnis(dnisId="+dnisId
					+", dnisName="+dnisName
					+", partitionId=" + partitionId
					+ ")  error while selecting domains", e);
		} finally {
			SqlUtil.close(rs);
			SqlUtil.close(stmt);
			SqlUtil.close(conn);
		}
		try {
			// Runs even if the query failed part-way, sending whatever entries were built. The
			// null map means success removes nothing from the DNIS queue.
			putSubscribers(subscribers, null);
		} catch (Exception e) {
			log.error("delDnis(dnisId="+dnisId
					+", dnisNumber="+dnisName
					+", partitionId=" + partitionId
					+ ") Exception in putSubscribers (subscribers="+subscribers+")", e);
		}
	}
	
	// Static entry point for callers outside the service. It returns silently when the feature is
	// disabled or the service is not registered.
	public static void deleteDnis(Long dnisId, String dnisName, Long partitionId) {
		if (!isEnabled.get()) {
			return;
		}
		SonusSBCService sonusSBCService = 
				(SonusSBCService) VccServiceUtils.getService(SonusSBCService.SERVICE_NAME);
		if (sonusSBCService != null) {
			sonusSBCService.delDnis(dnisId, dnisName, partitionId);
		}
	}
	
	/**
	 * Returns country code of a DNIS in E164 format, or null if not found
	 */
	public String getCountryCode(String dnisName, ArrayList<String> countryCodes) {
		if (dnisName.indexOf("+") != 0) {
			log.warn("getCountryCode(" + dnisName
					+ ") E164 format is specified but DNIS="+dnisName+" does not start with +");
			return null;
		}
		for (String c: countryCodes) {
			// works with small number of countryCodes
			if (dnisName.indexOf(c) == 1) {
				return c;
			}
		}
		return null;
	}
	
	// Lookup order, first non-null wins: per domain, per provider and type, per provider, global
	// per type, global. Type is E164 or NON_E164, with a NUVOIP_ prefix for MCLTelecom domains,
	// e.g. "com.syratec.sonus.Routing_Label_Id.Provider.7/NUVOIP_E164".
	public String getDomainRoutingLabel(boolean isE164, long domainId, long providerId, boolean isMCLTelecom, boolean isSonusSBC) {
		String routingLabel = VccConfigUtils.getPropertyValue("com.syratec.sonus.Routing_Label_Id.Domain."+domainId);
		// try to get Routing_Label for the domain
		if (routingLabel == null) {
			// then for the provider and type
			if (isMCLTelecom) {
				routingLabel = VccConfigUtils.getPropertyValue(
							"com.syratec.sonus.Routing_Label_Id.Provider."+providerId+"/"
							+ (isE164?"NUVOIP_E164":"NUVOIP_NON_E164")
							);
			} else
			if (isSonusSBC) {
				routingLabel = VccConfigUtils.getPropertyValue(
						"com.syratec.sonus.Routing_Label_Id.Provider."+providerId+"/"
						+ (isE164?"E164":"NON_E164")
						);
			}
		}
		if (routingLabel == null) {
			// then for the provider
			routingLabel = VccConfigUtils.getPropertyValue("com.syratec.sonus.Routing_Label_Id.Provider."+providerId);
		}
		if (routingLabel == null) {
			// then globally and type
			if (isMCLTelecom) {
				routingLabel = VccConfigUtils.getPropertyValue(
						"com.syratec.sonus.Routing_Label_Id/"
						+ (isE164?"NUVOIP_E164":"NUVOIP_NON_E164")
					);
			} else
			if (isSonusSBC) {
				routingLabel = VccConfigUtils.getPropertyValue(
						"com.syratec.sonus.Routing_Label_Id/"
						+ (isE164?"E164":"NON_E164")
					);
			}
		}
		if (routingLabel == null) {
			// then globally
			routingLabel = VccConfigUtils.getPropertyValue("com.syratec.sonus.Routing_Label_Id");
		}
		return routingLabel;
	}
	
	// Builds a per-domain label whose first route uses the endpoints of an enabled cluster in the
	// domain's primary farm and, if a backup farm is set, a second overflow route from that farm.
	// Any missing or empty endpoints return null, and callers then fall back to
	// getDomainRoutingLabel.
	public Routing_Label getRoutingLabelPerTenantMCLTelecom(
			Connection conn,
			boolean isE164,
			long domainId,
			long providerId,
			long pdc_nvoip_farm_fk,
			long bdc_nvoip_farm_fk) throws SQLException {
		
		// getLong maps SQL NULL to 0, so a domain with neither farm column set ends here.
		if (pdc_nvoip_farm_fk == 0) {
			log.debug("getRoutingLabelPerTenantMCLTelecom(domainId="+domainId+") pdc_nvoip_farm_fk == 0, return null");
			return null;
		}

		//default SBC for domain from pdc - sbc_route_endpoints
		//for pdc
		//   DOMAIN.PDC_NVOIP_FARM_FK->FARM_CLUSTER->CLUSTER(VFE) where state='ENABLED'
		//   cluster.region_fk->region.is_usa == 1
		//   CLUSTER.id ->VFE_CLUSTER.CLUSTER_FK->route_endpoints
		//for bdc
		//   DOMAIN.BDC_NVOIP_FARM_FK->FARM_CLUSTER->CLUSTER(VFE) where state='ENABLED'
		//   cluster.region_fk->region.is_usa == 1
		//   CLUSTER.id ->VFE_CLUSTER.CLUSTER_FK->route_endpoints
		//   if domain.BACKUP_DC_DOMAIN_HOST_FK.HOST_FK.PROVIDER_FK == providerId
		//   then r.Rl_Use_Tar_Routes = 1;
		
		log.debug("getRoutingLabelPerTenantMCLTelecom(domainId="+domainId+") entering");

		// For example, prefix "X" and domainId 42 give "DOMAIN_LABELX_42"; with no prefix,
		// "DOMAIN_LABEL_42".
		Routing_Label routing_Label = new Routing_Label("DOMAIN_LABEL"
				+ (routingLabelPrefix != null ? routingLabelPrefix : "")
				+ "_"+domainId, 0);

		PreparedStatement st = null;
		ResultSet rs = null;
		try {
			// query returns sbc_route_endpoints of the first enabled VFE cluster of the farm
			st = conn.prepareStatement(
		  "select ifnull(endpoints.route_endpoints,'') as sbc_route_endpoints"
		  + " from cluster  "
		  + "  left join vfe_cluster endpoints on endpoints.cluster_fk=cluster.id  "
		  + "  left join farm_cluster on farm_cluster.cluster_fk=cluster.id  "
		  + "  left join region on region.id=cluster.region_fk"
		  + "  where farm_cluster.farm_fk=? "
		  + "  and cluster.cluster_role_fk=? "
		  + "  and cluster.state=?"
		  + "   and region.is_usa=1 limit 1"
		  );

			String sbc_route_endpoints = null;
			st.setLong(1, pdc_nvoip_farm_fk);
			st.setLong(2, ClusterRole.VFE.getId());
			st.setString(3, FreedomState.ENABLED.getDbValue());
			rs = st.executeQuery();

			if (!rs.next()) {
				log.warn("getRoutingLabelPerTenantMCLTelecom(domainId="+domainId+") sbc_route_endpoints is null, return null");
				return null;
			}
			sbc_route_endpoints = rs.getString("sbc_route_endpoints");
			if (sbc_route_endpoints.isEmpty()) {
				log.warn("getRoutingLabelPerTenantMCLTelecom(domainId="+domainId+") sbc_route_endpoints is empty, return null");
				return null;
			}
			Routing_Label_Route pdc_routing_Label_Routine = new Routing_Label_Route();
			pdc_routing_Label_Routine.Routing_Label_Id = routing_Label.Routing_Label_Id;
			pdc_routing_Label_Routine.Route_Endpoints = sbc_route_endpoints;
			pdc_routing_Label_Routine.Route_Sequence = 1;
			pdc_routing_Label_Routine.Tar_Action = 0;
			routing_Label.routes.add(pdc_routing_Label_Routine);
			// The result set is closed before the same statement is re-executed with the backup
			// farm's parameters.
			rs.close();
			rs = null;
			
			// the same query for the backup farm
			if (bdc_nvoip_farm_fk > 0) {
				String bkp_sbc_route_endpoints = null;
				st.setLong(1, bdc_nvoip_farm_fk);
				st.setLong(2, ClusterRole.VFE.getId());
				st.setString(3, FreedomState.ENABLED.getDbValue());
				rs = st.executeQuery();

				if (!rs.next()) {
					log.warn("getRoutingLabelPerTenantMCLTelecom(domainId="+domainId+") bkp_sbc_route_endpoints is null, return null");
					return null;
				}
				bkp_sbc_route_endpoints = rs.getString("sbc_route_endpoints");
				if (bkp_sbc_route_endpoints.isEmpty()) {
					log.warn("getRoutingLabelPerTenantMCLTelecom(domainId="+domainId+") bkp_sbc_route_endpoints is empty, return null");
					return null;
				}
				Routing_Label_Route bkp_routing_Label_Routine = new Routing_Label_Route();
				bkp_routing_Label_Routine.Routing_Label_Id = routing_Label.Routing_Label_Id;
				bkp_routing_Label_Routine.Route_Endpoints = bkp_sbc_route_endpoints;
				bkp_routing_Label_Routine.Route_Sequence = 2;
				bkp_routing_Label_Routine.Tar_Action = 1;
				routing_Label.routes.add(bkp_routing_Label_Routine);

				try {
					// Rl_Use_Tar_Routes is set to 1 only when the domain's backup host belongs to
					// the provider passed in. A lookup failure leaves it 0 but still returns the
					// label.
					DomainHostLocal bdh = LocalHomes.getDomainHome(false).findById(domainId).getBackupDCDomainHost();
					if (bdh != null && bdh.getHost().getProvider().getId().longValue() == providerId) {
						routing_Label.Rl_Use_Tar_Routes = 1;
					}
				} catch (FinderException fe) {
					log.warn("getRoutingLabelPerTenantMCLTelecom(domainId="+domainId+") error while checking GR", fe);
				}
			}

		} finally {
			SqlUtil.close(rs);
			SqlUtil.close(st);
		}
		
		// Logs the exact commands putSubscribers will send for this label.
		for( Routing_Label_Route r: routing_Label.routes) {
			log.debug("getRoutingLabelPerTenantMCLTelecom(domainId="+domainId+") "+r.putCommand());
		}
		log.debug("getRoutingLabelPerTenantMCLTelecom(domainId="+domainId+") "+routing_Label.putCommand());
		return routing_Label;
	}

	// Same shape as the method above, but endpoints come from the provider of the primary and
	// backup domain hosts. Rl_Use_Tar_Routes becomes 1 when the backup host's provider id equals
	// providerId.
	public Routing_Label getRoutingLabelPerTenantSonusSBC(
			Connection conn,
			boolean isE164,
			long domainId,
			long providerId,
			long domain_host_fk,
			long bkp_domain_host_fk) throws SQLException {
		log.debug("getRoutingLabelPerTenant(domainId="+domainId+") entering");

		Routing_Label routing_Label = new Routing_Label("DOMAIN_LABEL"
				+ (routingLabelPrefix != null ? routingLabelPrefix : "")
				+ "_"+domainId, 0);

		PreparedStatement st = null;
		ResultSet rs = null;
		try {
			// query returns provider and its sbc_route_endpoints for the domain host
			st = conn.prepareStatement(
		  "SELECT provider.id, ifnull(provider.sbc_route_endpoints,'') as sbc_route_endpoints "
		  + " FROM domain_host   "
		  + " LEFT JOIN host ON host.id=domain_host.host_fk   "
		  + " LEFT JOIN provider on provider.id=host.provider_fk "
		  + " WHERE domain_host.id=? "
		  );

			String sbc_route_endpoints = null;
			// An unknown domain host gives no row and returns null, while a host whose provider
			// has no endpoints gives an empty string, which also returns null.
			st.setLong(1, domain_host_fk);
			rs = st.executeQuery();

			if (!rs.next()) {
				log.warn("getRoutingLabelPerTenant(domainId="+domainId+") sbc_route_endpoints is null, return null");
				return null;
			}
			sbc_route_endpoints = rs.getString("sbc_route_endpoints");
			if (sbc_route_endpoints.isEmpty()) {
				log.warn("getRoutingLabelPerTenant(domainId="+domainId+") sbc_route_endpoints is empty, return null");
				return null;
			}
			Routing_Label_Route pdc_routing_Label_Routine = new Routing_Label_Route();
			pdc_routing_Label_Routine.Routing_Label_Id = routing_Label.Routing_Label_Id;
			pdc_routing_Label_Routine.Route_Endpoints = sbc_route_endpoints;
			pdc_routing_Label_Routine.Route_Sequence = 1;
			pdc_routing_Label_Routine.Tar_Action = 0;
			routing_Label.routes.add(pdc_routing_Label_Routine);
			rs.close();
			rs = null;
			
			// the same query for the backup domain host
			if (bkp_domain_host_fk > 0) {
				String bkp_sbc_route_endpoints = null;
				st.setLong(1, bkp_domain_host_fk);
				rs = st.executeQuery();

				if (!rs.next()) {
					log.warn("getRoutingLabelPerTenant(domainId="+domainId+") bkp_sbc_route_endpoints is null, return null");
					return null;
				}
				bkp_sbc_route_endpoints = rs.getString("sbc_route_endpoints");
				if (bkp_sbc_route_endpoints.isEmpty()) {
					log.warn("getRoutingLabelPerTenant(domainId="+domainId+") bkp_sbc_route_endpoints is empty, return null");
					return null;
				}
				Routing_Label_Route bkp_routing_Label_Routine = new Routing_Label_Route();
				bkp_routing_Label_Routine.Routing_Label_Id = routing_Label.Routing_Label_Id;
				bkp_routing_Label_Routine.Route_Endpoints = bkp_sbc_route_endpoints;
				bkp_routing_Label_Routine.Route_Sequence = 2;
				bkp_routing_Label_Routine.Tar_Action = 1;
				routing_Label.routes.add(bkp_routing_Label_Routine);
				// Read from the backup row while it is still the current row of the result set.
				if (rs.getLong("id") == providerId) {
					routing_Label.Rl_Use_Tar_Routes = 1;
				}
			}

		} finally {
			SqlUtil.close(rs);
			SqlUtil.close(st);
		}
		
		for( Routing_Label_Route r: routing_Label.routes) {
			log.debug("getRoutingLabelPerTenant(domainId="+domainId+") "+r.putCommand());
		}
		log.debug("getRoutingLabelPerTenant(domainId="+domainId+") "+routing_Label.putCommand());
		return routing_Label;
	}

	@MBeanOperation(
			description = "Print current queue of dnis supposed to be synced",
			impactType = MBeanOperation.ImpactType.INFO)
	public String showDnisQueue() {
		return dnisesQueueAttempts.toString();
	}
	
	@MBeanOperation(
			description = "Rereads all configuration variables",
			impactType = MBeanOperation.ImpactType.ACTION)
	public synchronized void refreshConfig(
			@MBeanParameter(name = "force", description = "ignore last refreshTs and reread variables anyway") 
			boolean force) {
		if (System.currentTimeMillis() > refreshTs || force) {
			if (log.isDebugEnabled()) {
				log.debug("refreshConfig(" + force +") entering");
			}
			isEnabled.set(VccConfigUtils.getBooleanValue(IS_ENABLED_PROPERTY, IS_ENABLED_DEFAULT));
			refreshTimeout = VccConfigUtils.getLongValue(REFRESH_TIMEOUT_PROPERTY, REFRESH_TIMEOUT_DEFAULT);
			// Next reload time is now plus the freshly read timeout. For example, with the
			// default, a call at t gives refreshTs = t + 3,600,000.
			refreshTs = System.currentTimeMillis() + refreshTimeout;
			
			startDelayMs = VccConfigUtils.getLongValue(START_DELAYMS_PROPERTY, START_DELAYMS_DEFAULT);
			if (startDelayMs < 0) {
				startDelayMs = 0;
			}

			syncDnisMaxAttempts = VccConfigUtils.getIntValue(SYNCDNIS_MAX_ATTEMPTS_PROPERTY, SYNCDNIS_MAX_ATTEMPTS_DEFAULT);
			if (syncDnisMaxAttempts < 1) {
				syncDnisMaxAttempts = 1;
			}

			syncDnisIntervalMs = VccConfigUtils.getLongValue(SYNCDNIS_INTERVALMS_PROPERTY, SYNCDNIS_INTERVALMS_DEFAULT);
			if (syncDnisIntervalMs < 1) {
				syncDnisIntervalMs = 1;
			}

			doNotDeleteFromSBC =
			VccConfigUtils.getBooleanValue(DO_NOT_DELETE_FROM_SBC_PROPERTY, DO_NOT_DELETE_FROM_SBC_DEFAULT);

			username = VccConfigUtils.getPropertyValue(USER_PROPERTY);
			host = VccConfigUtils.getPropertyValue(HOST_PROPERTY);
			port = VccConfigUtils.getIntValue(PORT_PROPERTY, PORT_DEFAULT);
			// Called with the other connection settings so the next SSH client uses the current
			// password.
			password.sync();
			instance = VccConfigUtils.getPropertyValue(INSTANCE_PROPERTY);

			routingLabelPerTenant = VccConfigUtils.getPropertyValue(
					ROUTING_LABEL_PER_TENANT_PROPERTY,
					ROUTING_LABEL_PER_TENANT_DEFAULT);

			routingLabelPrefix = 
					VccConfigUtils.getPropertyValue(
							ROUTING_LABEL_PREFIX_PROPERTY
							);
			
			syncDomainsIntervalMs = VccConfigUtils.getLongValue(SYNCDOMAINS_INTERVALMS_PROPERTY, SYNCDOMAINS_INTERVALMS_DEFAULT);

			syncDomainsMaxAttempts = VccConfigUtils.getIntValue(SYNCDOMAINS_MAX_ATTEMPTS_PROPERTY, SYNCDOMAINS_MAX_ATTEMPTS_DEFAULT);
			
			syncAllNumberCategories.set(VccConfigUtils.getBooleanValue(
					SYNC_ALL_NUMBER_CATEGORIES_PROPERTY, SYNC_ALL_NUMBER_CATEGORIES_DEFAULT));

			sshj.set(VccConfigUtils.getBooleanValue(SSHJ_PROPERTY, SSHJ_DEFAULT));
			
			try {
				// On failure the previous list is kept, so lookups continue with the old codes.
				countryCodes = new ArrayList<>(LocalHomes.getCountryCodeHome(false).findAllCountryCodes());
			} catch (Exception e) {
				log.error("Error in refreshConfig(" + force +") ", e);
			}
			if (log.isDebugEnabled()) {
				log.debug("refreshConfig(" + force +") exiting");
			}
		}
	}
	
	@MBeanOperation(
			description = "Starts syncronization of all domains in current provider."
							+ " Returns 'true' if started successfully, or 'false' if process is already running.",
			impactType = MBeanOperation.ImpactType.ACTION)
	public boolean syncAll() {
		refreshConfig(false);
		if (!isEnabled.get()) {
			return false;
		}
		// compareAndSet claims the running flag atomically, so two concurrent calls cannot both
		// queue a run.
		if (syncAllExecutor != null && isSyncAllRunning.compareAndSet(false, true)) {
			syncAllExecutor.execute(new Runnable() {
			    @Override
			    public void run() {
			    	try {
			    		syncAllInternal();
			    	} finally {
			    		isSyncAllRunning.set(false);
			    	}
			    }
			});
			return true;
		} else {
			return false;
		}
	}
	
	// Finds every managed domain whose active host belongs to this provider and runs a non-forced,
	// read-only-connection syncDomain for each. A failure on one domain is logged and the loop
	// moves on.
	private void syncAllInternal() {
		log.debug("syncAllInternal() entering.");
		if (!isEnabled.get()) {
			log.debug("syncAllInternal() isEnabled == false, do nothing.");
			return;
		}
		Long providerId = null;
		ArrayList<Long> domainIds = new ArrayList<>();

		// The provider lookup runs in its own short transaction, ended whether or not it succeeds.
		Transaction t = TransactionUtils.beginJoinableTransaction();
		try {
			providerId = EJBUtils.getThisProviderId();
		} catch (Exception e) {
			log.error("syncAllInternal() exception in EJBUtils.getThisProviderId()", e);
		} finally {
			t.end();
		}
		if (providerId == null) {
			log.info("syncAllInternal() cann't get providerId for this host, do nothing.");
			return;
		}

		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			conn = DBCon.getAppConnection(false);
			// The inner query picks the active host: the primary when there is no backup host, or
			// when the latest HA operation is a TO_PRIMARY type, has a null timestamp, or is
			// absent. Otherwise it picks the backup. The outer join keeps domains whose active
			// host is in this provider.
			String sql =  "select ddd.id "
					+ "from ("
					+ "   select d.id , \n"
					+ "    case \n"
					+ "        when d.bkp_domain_host_fk is null \n"
					+ "            then d.domain_host_fk \n"
					+ "        when coalesce(( \n"
					+ "                 select case when ot.name like '%TO_PRIMARY%' then 1 \n"
					+ "                             when o.timestamp_ms is null then 1 \n"
					+ "                             else -1 \n"
					+ "                        end \n"
					+ "                 from ha_operations as o \n"
					+ "                      inner join ha_operation_domains as od \n"
					+ "                          on od.operation_fk = o.id \n"
					+ "                      inner join ha_operation_types as ot \n"
					+ "                          on ot.ordinal = o.ha_operation_type_fk \n"
					+ "                 where od.domain_fk = d.id \n"
					+ "                 order by o.timestamp_ms desc \n"
					+ "                 limit 1 \n"
					+ "             ), 1) = 1 \n"
					+ "           then d.domain_host_fk \n"
					+ "        else d.bkp_domain_host_fk \n" 
					+ "     end as domain_host_fk \n"
					+ "  from domain as d \n"
					+ "  where d.flags & ( ( 1 << 44 ) | ( 1 << 43 ) )\n"
					+ ") ddd \n"
					+ "  inner join domain_host gr_domain_host on gr_domain_host.id=ddd.domain_host_fk \n"
					+ "  inner join host on host.id=gr_domain_host.host_fk \n"
					+ "where host.provider_fk="+providerId+"";
			log.debug("syncAllInternal() sql=" + sql);
			stmt = conn.prepareStatement(sql);
			rs = stmt.executeQuery();
			while(rs.next()) {
				domainIds.add(rs.getLong(1));
			}
		} catch (Exception e) {
			log.error("syncAllInternal() error while selecting domains", e);
		} finally {
			SqlUtil.close(rs);
			SqlUtil.close(stmt);
			SqlUtil.close(conn);
		}
		try {
			for(Long domainId: domainIds) {
				// Checked between domains so a shutdown stops a long sync at the next domain.
				if (!isInitialised.get()) {
					log.debug("syncAllInternal() isInitialised == false, exiting");
					return;
				}
				try {
					// Calls the private overload directly, so the connection is opened with false.
					// The isEnabled check was already done at the top of this method.
					syncDomain(domainId, false, providerId, false);
				} catch (Exception e) {
					log.error("Exception in syncAllInternal() domainId="+domainId, e);
				}
			}
		} catch (Exception e) {
			log.error("Exception in syncAllInternal()", e);
		}
		log.debug("syncAllInternal() exiting.");
	}
	
	@MBeanOperation(
			description = "Push one DNIS to SBC",
			impactType = MBeanOperation.ImpactType.ACTION)
	public void syncDnis(
			@MBeanParameter(name = "dnisId", description = "also known as dnis.id or dnis_fk")
			long dnisId) {
		log.debug("syncDnis ("+dnisId+") entering");
		syncDnises(Collections.singleton(dnisId));
	}
	
	@MBeanOperation(
			description = "Push one DNIS to SBC",
			impactType = MBeanOperation.ImpactType.ACTION)
	public void syncDnises(
			@MBeanParameter(name = "dnises", description = "set of dnis.id (dnis_fk)")
			Set<Long> dnises) {
		log.debug("syncDnises ("+dnises+") entering");
		if (!isEnabled.get()) {
			log.debug("syncDnises() isEnabled == false, do nothing.");
			return;
		}
		dnisesQueue.addAll(dnises);
		log.debug("syncDnises() added into dnisesQueue");
	}

	// Runs on syncMonitorExecutor until isInitialised is false. Each pass waits for an id, moves
	// all waiting ids into the attempt map, and runs syncDnisQueue if anything is pending. As a
	// result, failed DNISes are retried about once per interval even with no new ids.
	protected void syncDnisMonitor() {
		log.debug("syncDnisMonitor() entering");
		while(isInitialised.get()) {
			try {
				// wait for new dnisId or syncDnisIntervalMs timeout
				Long dnisId = dnisesQueue.poll(syncDnisIntervalMs, TimeUnit.MILLISECONDS);
				if (dnisId != null) {
					// putIfAbsent keeps the current attempt count for an id queued again while
					// still pending, so re-queueing does not reset its retry budget.
					dnisesQueueAttempts.putIfAbsent(dnisId, 0L);
					// check if more items added in dnisesQueue
					Set<Long> dnises = new HashSet<Long>();
					dnisesQueue.drainTo(dnises);
					for(Long d: dnises) {
						dnisesQueueAttempts.putIfAbsent(d, 0L);						
					}
				}
				// Runs on timeout too, which is what drives retries of entries left in the map by
				// earlier failures.
				if (!dnisesQueueAttempts.isEmpty()) {
					// sync all dnises from queue, including retries of failed ones
					syncDnisQueue();
				}
			} catch (InterruptedException e) {
				log.error("InterruptedException in syncDnisMonitor()", e);
			}
		}
		log.debug("syncDnisMonitor() exiting");
	}

	/**
	 * Sync SBC with all dnises in the queue
	 */
	protected void syncDnisQueue() {
		log.debug("syncDnisQueue() entering");
		if (dnisesQueueAttempts.isEmpty()) {
			//empty queue
			return;
		}
		// Unforced, so at most one reload per refreshTimeout even though this runs every interval.
		refreshConfig(false);

		ArrayList<Routing_Label> routing_Labels = new ArrayList<>();

		ArrayList<Subscriber> subscribers = new ArrayList<>();
		ArrayList<String> countryCodes = this.countryCodes;
		
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// query all queued dnises with one request
			String where = "";
			// Counts start at 0. With the default limit of 10, an id joins passes 1 to 10 and is
			// dropped on pass 11. The ids are joined into a comma list, e.g. "5, 9" for the IN
			// clause.
			for(Map.Entry<Long, Long> d: dnisesQueueAttempts.entrySet()) {
				Long n = d.getValue();
				if (n == null) {
					continue;
				}
				n ++;
				if (n > syncDnisMaxAttempts) {
					log.debug("syncDnisQueue() Maximum number of attempts reached for dnisId="+d.getKey()+", removing it from queue");
					dnisesQueueAttempts.remove(d.getKey());
					continue;
				}
				dnisesQueueAttempts.put(d.getKey(), n);
				if (where.length() > 0) {
					where += ", ";
				}
				where += d.getKey().toString();
			}
			// Every pending id exceeded its limit on this pass, so no query is run.
			if (where.equals("")) {
				//nothing to sync
				return;
			}

			conn = DBCon.getAppConnection(true);
			// Returns one row per DNIS and domain of its partition, with the same active-host
			// choice as syncAllInternal, and joins that host to get provider_fk. A queued id with
			// no row stays in the map until its attempts run out.
			String sql = 
					"select " 
					+ "  ddd.dnisId, \n"
					+ "  ddd.dnisName, \n"
					+ "  ddd.dnisNumberCategoryId, \n"
					+ "  ddd.isMCLTelecom, \n"
					+ "  ddd.isSonusSBC, \n"
					+ "  ddd.isSonusSBCSynced, \n"
					+ "  ddd.isE164, \n"
					+ "  ddd.country_code, \n"
					+ "  ddd.partition_fk, \n"
					+ "  ddd.domain_fk, \n"
					+ "  ddd.pdc_domain_host_fk, \n"
					+ "  ddd.bkp_domain_host_fk, \n"
					+ "  ddd.pdc_nvoip_farm_fk, \n"
					+ "  ddd.bdc_nvoip_farm_fk, \n"
					+ "   host.provider_fk \n"
					+ "from ( \n"
					+ "select \n"
					+ "  dnis.id as dnisId, \n"
					+ "  dnis.name as dnisName, \n"
					+ "  dnis.number_category_fk as dnisNumberCategoryId, \n"
					+ "  if(d.flags & (1<<43),1,0) as isMCLTelecom, \n"
					+ "  if(d.flags & (1<<44),1,0) as isSonusSBC, \n"
					+ "  if(dnis.flags & (1<<18),1,0) as isSonusSBCSynced, \n"
					+ "  if(extents.flags & (1<<61),1,0) as isE164, \n"
					+ "  if (extents.flags & (1<<61) = 0 || extents.country_code is null,"
					+ "       ?,"
					+ "       extents.country_code)   as country_code, \n"
					+ "  p.id as partition_fk, \n" 
					+ "  d.id as domain_fk, \n"
							+ "  d.domain_host_fk as pdc_domain_host_fk, \n"
							+ "  d.bkp_domain_host_fk as bkp_domain_host_fk, \n"
							+ "  ifnull(d.pdc_nvoip_farm_fk, d.farm_fk) as pdc_nvoip_farm_fk, \n"
							+ "  d.bdc_nvoip_farm_fk as bdc_nvoip_farm_fk, \n"
							+ "                         case \n"
							+ "                            when d.bkp_domain_host_fk is null \n"
							+ "                                then d.domain_host_fk \n"
							+ "                            when coalesce(( \n"
							+ "                                     select case when ot.name like '%TO_PRIMARY%' then 1 \n"
							+ "                                                 when o.timestamp_ms is null then 1 \n"
							+ "                                                 else -1 \n"
							+ "                                            end \n"
							+ "                                     from ha_operations as o \n"
							+ "                                          inner join ha_operation_domains as od \n"
							+ "                                              on od.operation_fk = o.id \n"
							+ "                                          inner join ha_operation_types as ot \n"
							+ "                                              on ot.ordinal = o.ha_operation_type_fk \n"
							+ "                                     where od.domain_fk = d.id \n"
							+ "                                     order by o.timestamp_ms desc \n"
							+ "                                     limit 1 \n"
							+ "                                 ), 1) = 1 \n"
							+ "                               then d.domain_host_fk \n"
							+ "                            else d.bkp_domain_host_fk \n"
							+ "                        end as domain_host_fk \n"
									+ "from dnis \n" 
							+ "  inner join tenant p on p.id=dnis.partition_fk \n" 
							+ "  inner join account on p.account_fk=account.id \n"
							+ "  inner join extents on extents.account_fk=account.id \n"
							+ "  inner join partition_domains on partition_domains.partition_fk=p.id \n"
							+ "  inner join domain d on partition_domains.domain_fk=d.id \n" 					
							+ "where dnis.id in ( " + where + ") "
							+ ") ddd \n"
							+ "  inner join domain_host gr_domain_host on gr_domain_host.id=ddd.domain_host_fk\n"
							+ "  inner join host on host.id=gr_domain_host.host_fk"
					;
					
			log.debug("syncDnisQueue() sql="+sql);
			stmt = conn.prepareStatement(sql);
			// Binds the default country code "1" for accounts that are not E164 or have no country
			// code.
			stmt.setString(1, "1");
			rs = stmt.executeQuery();
			while(rs.next()) {
				boolean isMCLTelecom = rs.getBoolean("isMCLTelecom");
				boolean isSonusSBC = rs.getBoolean("isSonusSBC");
				boolean isE164 = rs.getBoolean("isE164");
				boolean isSonusSBCSynced = rs.getBoolean("isSonusSBCSynced");
				long pdc_domain_host_fk = rs.getLong("pdc_domain_host_fk");
				long bkp_domain_host_fk = rs.getLong("bkp_domain_host_fk");
				long pdc_nvoip_farm_fk = rs.getLong("pdc_nvoip_farm_fk");
				long bdc_nvoip_farm_fk = rs.getLong("bdc_nvoip_farm_fk");
				long domainId = rs.getLong("domain_fk");
				long providerId = rs.getLong("provider_fk");
				// With neither managed flag and the synced bit clear, there is nothing on the SBC
				// to add or remove, so the id is done.
				if (!isSonusSBC && !isMCLTelecom && !isSonusSBCSynced) {
					//nothing to do, this SBC is not managed by V5
					dnisesQueueAttempts.remove(rs.getLong("dnisId"));
					continue;
				}
				// A domain with neither managed flag but a synced DNIS would otherwise produce a
				// delete. With doNotDeleteFromSBC, the id is dropped instead.
				if (doNotDeleteFromSBC && !isMCLTelecom && !isSonusSBC) {
					// means SBC is not managed by V5, but dnis is synced
					// skip this dnis, do not delete from SBC
					log.debug("syncDnisQueue() doNotDeleteFromSBC == true, skipping " + rs.getString("dnisName"));
					dnisesQueueAttempts.remove(rs.getLong("dnisId"));
					continue;
				}
				String domainRoutingLabel = null;
				// Only managed domains need a label. A synced DNIS of an unmanaged domain keeps a
				// null label and becomes a delete via isAdded false.
				if (isMCLTelecom || isSonusSBC) {
					Routing_Label r = null;
					if (isRoutingLabelPerTenant(domainId, isMCLTelecom)) {
						if (isMCLTelecom) {
							r = getRoutingLabelPerTenantMCLTelecom(conn, isE164, domainId, providerId, pdc_nvoip_farm_fk, bdc_nvoip_farm_fk);
						} else {
							r = getRoutingLabelPerTenantSonusSBC(conn, isE164, domainId, providerId, pdc_domain_host_fk, bkp_domain_host_fk);
						}
					}
					if (r != null) {
						routing_Labels.add(r);
						domainRoutingLabel = r.Routing_Label_Id;
					}
					if (domainRoutingLabel == null) {
						domainRoutingLabel = getDomainRoutingLabel(
								isE164,
								rs.getLong("domain_fk"),
								rs.getLong("provider_fk"),
								isMCLTelecom,
								isSonusSBC);
					}
					// Without any configured label the DNIS cannot be added, so it is removed
					// instead of being retried.
					if (domainRoutingLabel == null) {
						log.info("syncDnisQueue() no routing label for dnisName, skipping " + rs.getString("dnisName"));
						dnisesQueueAttempts.remove(rs.getLong("dnisId"));
						continue;
					}
				}

				// isAdded is true for managed domains (put) and false otherwise (delete from the
				// SBC).
				Subscriber subscriber = Subscriber.getSubscriber(
								rs.getLong("dnisId"),
								rs.getString("dnisName"),
								isE164,
								countryCodes,
								rs.getString("country_code"),
								domainRoutingLabel,
								(isMCLTelecom || isSonusSBC),
								rs.getLong("dnisNumberCategoryId")
								);
				if (subscriber != null) {
					subscribers.add(subscriber);
				}
			}
			
		} catch (Exception e) {
			log.error("syncAllInternal() error while selecting domains", e);
		} finally {
			SqlUtil.close(rs);
			SqlUtil.close(stmt);
			SqlUtil.close(conn);
		}
		try {
			// Runs even when the query threw part-way, sending what was built. Passing the shared
			// map lets each success remove its id.
			putSubscribers(subscribers, dnisesQueueAttempts, routing_Labels);
		} catch (Exception e) {
			log.error("syncDnisQueue() Exception in putSubscribers (subscribers="+subscribers+")", e);
		}
	}

	/**
	 * Clears the SONUS_SBC_SYNCED flag of all dnises in the partition
	 * @param partitionId partition of the dnises
	 * @throws Exception 
	 */
	public static void resetDNISFlags(long partitionId) throws Exception {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			conn = DBCon.getAppConnection(true);
			// update dnis for current partition that are concern for Sonus processing
			String sql =  "update dnis"
			+ " set flags = flags - ( 1 << ? )"
			+ " where partition_fk = ? and flags & ( 1 << ? ) > 0";
			stmt = conn.prepareStatement(sql);
			// SONUS_SBC_SYNCED flag bit
			stmt.setInt(1, 18);
			stmt.setLong(2, partitionId);
			stmt.setInt(3, 18);
			
			int  n  = stmt.executeUpdate();
			log.debug("resetDNISFlags(partitionId="+partitionId+") dnises updated: "+n);
		} catch (SQLException e) {
			log.error("resetDNISFlags(partitionId="+partitionId+") error while updating dnis ", e);
			// Rethrown as a plain Exception carrying only the message.
			throw new Exception(e.getMessage());
		} finally {
			SqlUtil.close(rs);
			SqlUtil.close(stmt);
			SqlUtil.close(conn);
		}	
	}
	
	/**
	 * Utility method which adds a single DNIS to the sync queue
	 * @param dnisId
	 */
	public static void synchronizeDnis(long dnisId) {
		SonusSBCService sonusSBCService = 
				(SonusSBCService) VccServiceUtils.getService(SonusSBCService.SERVICE_NAME);
		if (sonusSBCService != null) {
			sonusSBCService.syncDnis(dnisId);
		}		
	}
	
	// Returns silently when disabled, for a null or empty set, or when the service is not
	// registered.
	public static void synchronizeDnis(Set<Long> dnises) {
		if (!isEnabled.get()) {
			return;
		}
		if (dnises == null) {
			return;
		}
		if (dnises.isEmpty()) {
			return;
		}
		SonusSBCService sonusSBCService = 
				(SonusSBCService) VccServiceUtils.getService(SonusSBCService.SERVICE_NAME);
		if (sonusSBCService != null) {
			sonusSBCService.syncDnises(dnises);
		}		
	}
	
	/**
	 * Utility method which start synchronization process for the Domain
	 * @param domainId
	 * @throws Exception 
	 */
	public static void synchronizeDomain(long domainId) throws Exception {
		SonusSBCService sonusSBCService = 
				(SonusSBCService) VccServiceUtils.getService(SonusSBCService.SERVICE_NAME);
		if (sonusSBCService != null) {
			sonusSBCService.syncDomain(domainId, false, null);
		}		
	}

	// Formats a DNIS as "+" plus country code plus national number using the same rules as the
	// sync. For example, "4155550100" in category DID, not E164, with no account code, gives
	// "+14155550100". An empty Optional means the number cannot be converted.
	public static  Optional<String> dnisToE164(
			String dnis,
			NumberCategory numberCategory,
			List<String> countryCodes,
			boolean isE164,
			String accountCountryCode
			) {
		Objects.requireNonNull(dnis);
		Objects.requireNonNull(numberCategory);
		Objects.requireNonNull(countryCodes);
		// A null or empty account code falls back to "1".
		String defaultCountryCode = Strings.isNullOrEmpty(accountCountryCode) 
				? "1" : accountCountryCode;
		final Subscriber subscriber = Subscriber.getSubscriber(
				null,
				dnis,
				isE164,
				countryCodes,
				defaultCountryCode,
				null,
				false,
				numberCategory.getId()
		);
		return subscriber != null ? Optional.of("+" + subscriber.countryId + subscriber.nationalId) : Optional.empty();
	}

	/**
	 * Sync config and DNISES for the domain
	 * @param domainId
	 * @param force - ignore flags and sync all dnises for domain
	 * @throws Exception 
	 */
	@MBeanOperation(
			description = "Push DNISes which require synchronization to SBC for the domain",
			impactType = MBeanOperation.ImpactType.ACTION)
	public void syncDomain(
			@MBeanParameter(name = "domainId", description = "also known as domain.id or domain_fk") 
			long domainId,
			@MBeanParameter(name = "force", description = "ignore dnis.SONUS_SBC_SYNCED flag and sync all numbers for domain") 
			boolean force) throws Exception {
		syncDomain(domainId, force, null);
	}
	
	// Returns quietly when disabled, otherwise syncs with a read-write connection.
	public void syncDomain(long domainId, boolean force, Long providerId) throws Exception {
		if (!isEnabled.get()) {
			log.debug("syncDomain(domainId="+domainId+", force="+force+", providerId="+providerId+") isEnabled == false, do nothing.");
			return;
		}
		syncDomain(domainId, force, providerId, true);
	}
	
	// Reads the domain's flags and account settings, resolves its provider and routing label,
	// selects the partition's DNISes that need sending, and pushes them. Send warnings are thrown
	// as an Exception after all entries were tried; SQL errors are rethrown with their message.
	private void syncDomain(long domainId, boolean force, Long providerId, boolean readWrite) throws Exception {
		log.debug("syncDomain(domainId="+domainId+", force="+force+", providerId="+providerId+") entering.");
		refreshConfig(false);

		ArrayList<Routing_Label> routing_Labels = new ArrayList<>();

		ArrayList<Subscriber> subscribers = new ArrayList<>();
		ArrayList<String> countryCodes = this.countryCodes;

		boolean isMCLTelecom = false;
		boolean isSonusSBC = false;
		
		String countryCode = null;
		long partitionId = 0;
		
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Passed as the connection mode; syncAllInternal passes false and the public overloads
			// pass true.
			conn = DBCon.getAppConnection(readWrite);
			String sql = "select \n" 
					+ "  if(domain.flags & (1<<43), 1, 0) as 'isMCLTelecom', \n"
					+ "  if(domain.flags & (1<<44), 1, 0) as 'isSonusSBC', \n"
					+ "  if(extents.flags & (1<<61), 1, 0) as 'isE164', \n"
					+ "  if(extents.flags & (1<<61) = 0 || extents.country_code is null,  \n"
					+ "     ?,  \n"
					+ "     extents.country_code)  \n"
					+ "  as country_code, \n"
					+ "  p.id as partition_fk, \n"
					+ "  domain.id as domain_fk, "
					+ " domain.domain_host_fk as pdc_domain_host_fk, \n"
					+ "  domain.bkp_domain_host_fk, \n"
					+ "  ifnull(domain.pdc_nvoip_farm_fk, domain.farm_fk) as pdc_nvoip_farm_fk, "
					+ " domain.bdc_nvoip_farm_fk"
					+ " from tenant p \n"
					+ "  left join account on p.account_fk=account.id \n" 
					+ "  left join extents on extents.account_fk=account.id \n"
					+ "  left join partition_domains on partition_domains.partition_fk=p.id \n"
					+ "  left join domain on partition_domains.domain_fk=domain.id \n"
					+ "where domain.id="+domainId+"";
			log.debug("syncDomain(domainId="+domainId+", force="+force+", providerId="+providerId+") sql="+sql);
			stmt = conn.prepareStatement(sql);
			// Default country code "1" for accounts that are not E164 or have no country code.
			stmt.setString(1, "1");
			rs = stmt.executeQuery();
			if (!rs.next()) {
				log.error("syncDomain(domainId="+domainId+", force="+force+", providerId="+providerId+") domain not found in database");
				return;
			}
			isMCLTelecom = rs.getBoolean("isMCLTelecom");
			isSonusSBC = rs.getBoolean("isSonusSBC");
			// For unmanaged domains with doNotDeleteFromSBC set, nothing is selected or sent.
			if (doNotDeleteFromSBC && !isSonusSBC && !isMCLTelecom) {
				// means SBC is not managed by V5
				log.debug("syncDomain(domainId="+domainId+", force="+force+", providerId="+providerId+") flag SONUS_SBC isn't set. Do nothing.");
				return;
			}
			boolean isE164 = rs.getBoolean("isE164");
			countryCode = rs.getString("country_code");
			partitionId = rs.getLong("partition_fk");

			long pdc_domain_host_fk = rs.getLong("pdc_domain_host_fk");
			long bkp_domain_host_fk = rs.getLong("bkp_domain_host_fk");
			long pdc_nvoip_farm_fk = rs.getLong("pdc_nvoip_farm_fk");
			long bdc_nvoip_farm_fk = rs.getLong("bdc_nvoip_farm_fk");
			// Closed now because stmt and rs are reassigned for the next queries and only the last
			// ones are closed in finally.
			rs.close();
			stmt.close();

			String domainRoutingLabel = null;
			if (isMCLTelecom || isSonusSBC) {
				// Resolves the provider through the domain's host. If no row comes back,
				// providerId stays null and the method returns without sending anything.
				if (providerId == null) {
					Long domainHostId = SqlProcUtil.getDomainHostIdByDomainId(conn, domainId);
					sql = "SELECT host.provider_fk from domain_host inner join host on host.id=domain_host.host_fk where domain_host.id=?";
					stmt = conn.prepareStatement(sql);
					stmt.setLong(1, domainHostId);
					rs = stmt.executeQuery();
					if(rs.next()) {
						providerId= rs.getLong(1);
					}
					rs.close();
					stmt.close();

					if (providerId == null) {
						log.error("syncDomain(domainId="+domainId+", force="+force+", providerId="+providerId+") provider_fk is null or not found in database");
						return;
					}
				}
				Routing_Label r = null;
				if (isRoutingLabelPerTenant(domainId, isMCLTelecom)) {
					if (isMCLTelecom) {
						r = getRoutingLabelPerTenantMCLTelecom(conn, isE164, domainId, providerId, pdc_nvoip_farm_fk, bdc_nvoip_farm_fk);
					} else {
						r = getRoutingLabelPerTenantSonusSBC(conn, isE164, domainId, providerId, pdc_domain_host_fk, bkp_domain_host_fk);
					}
				}
				if (r != null) {
					routing_Labels.add(r);
					domainRoutingLabel = r.Routing_Label_Id;
				}
				if (domainRoutingLabel == null) {
					domainRoutingLabel = getDomainRoutingLabel(
							isE164,
							domainId,
							providerId,
							isMCLTelecom,
							isSonusSBC);
				}
				// A managed domain with no label from any source is not synced at all, which also
				// means none of its DNISes are removed.
				if (domainRoutingLabel == null) {
					// means no params
					log.warn("syncDomain(domainId="+domainId+", force="+force+")"
							+ " no com.syratec.sonus.Routing_Label_Id is configured in vcc_config. SBC sync is disabled.");
					return;
				}
			}

			// Without force, every DNIS of the partition is selected.
			sql = "select id as dnisId, name as dnisName, number_category_fk from dnis where partition_fk=?";
			// For managed domains, only DNISes with bit 18 clear (not yet sent) are selected; for
			// unmanaged ones, only those with it set, which are then deleted. For example, a
			// managed domain whose DNISes are all flagged selects none.
			if (!force) {
				// bit 18 is the SONUS_SBC_SYNCED flag
				sql += " and flags & ( 1 << 18 ) "
						+ (isMCLTelecom || isSonusSBC ?"=":">")
						+" 0";
			}
			log.debug("syncDomain(domainId="+domainId+", force="+force+", providerId="+providerId+") sql="+sql);
			stmt = conn.prepareStatement(sql);
			stmt.setLong(1, partitionId);
			rs = stmt.executeQuery();
			while(rs.next()) {
				Subscriber subscriber = Subscriber.getSubscriber(
						rs.getLong("dnisId"),
						rs.getString("dnisName"),
						isE164,
						countryCodes,
						countryCode,
						domainRoutingLabel,
						(isMCLTelecom || isSonusSBC),
						rs.getLong("number_category_fk")
						);
				if (subscriber != null) {
					subscribers.add(subscriber);
				}
			}
		} catch (SQLException e) {
			log.error("syncDomain(domainId="+domainId+", force="+force+", providerId="+providerId+") error while selecting number for a domain", e);
			throw new Exception(e.getMessage());
		} finally {
			SqlUtil.close(rs);
			SqlUtil.close(stmt);
			SqlUtil.close(conn);
		}
		log.info("syncDomain(domainId="+domainId+", force="+force+", providerId="+providerId+") subscribers="+subscribers);
		// No attempt map is passed, so success only updates the DNIS flags.
		String warning = putSubscribers(subscribers, null, routing_Labels);
		if (warning != null) {
			throw new Exception(warning);
		}
	}
	
	/**
	 * Factory method for SSH client: SSHJ if enabled, otherwise or on its failure JSCH
	 * @return SSH client connected to Sonus SBC
	 * @throws Exception
	 */
	protected SonusSSHClient getSonusSSHClient() throws Exception {
		if (sshj.get()) {
			try {
				return new SonusSSHJ(username, host, port, password.get(), instance);
			} catch (Exception e1) {
				log.warn("SonusSSHJ throws exception, continue with JSCH", e1);
			}
		}
		
		return new SonusSSH(username, host, port, password.get(), instance);
	}
	
	// Convenience overload that sends no routing labels.
	protected String putSubscribers(ArrayList<Subscriber> subscribers,
			ConcurrentHashMap<Long, Long> dnisesQueueAttempts) throws Exception {
		return putSubscribers(subscribers, dnisesQueueAttempts, null);
	}
	
	// Sends every label and its routes, then each subscriber, over one SSH session, and collects
	// every failure into one warning string. It returns null when all succeed or nothing is given,
	// and throws only when host or instance is not configured.
	protected String putSubscribers(
			ArrayList<Subscriber> subscribers,
			ConcurrentHashMap<Long, Long> dnisesQueueAttempts,
			ArrayList<Routing_Label> routing_Labels
			) throws Exception {
		log.debug("putSubscribers(" + subscribers + ", routing_Labels = " + routing_Labels + ") entering");
		if (subscribers == null) {
			return null;
		}
		if (subscribers.size() == 0) {
			//nothing to sync
			log.debug("putSubscribers() Nothing to sync, subscribers.size==0");
			return null;
		}
		// Checked before any connection is made, so a missing setting fails fast with an exception
		// rather than a warning.
		if (host == null || "".equals(host)) {
			log.error("putSubscribers(" + subscribers + ") com.syratec.sonus.host host is null or not configured");
			throw new Exception("SBC sync is not configured.");
		}
		if (instance == null || "".equals(instance)) {
			log.error("putSubscribers(" + subscribers + ") instance is null or not configured");
			throw new Exception("SBC sync is not configured.");			
		}
		String warning = null;
		// Fetched before the loop so each success can load and update its DNIS row.
		DNISLocalHome l = LocalHomes.getDNISHome(true);

		SonusSSHClient ssh = null;
		try {
			ssh = getSonusSSHClient();

			// Use this method only for the following:
			// a) Creating a single Tar Route.
			// b) Creating an Overflow Tar Route (where Rl_Use_Tar_Routes = 1 and
			// Tar_Action =1).
			// c) Creating all Tar Routes (for example, stale ones are removed and
			// others are added or modified) for a single Routing Label by issuing
			// a del Routing_Label_Routes command followed by multiple put
			// Routing_Label_Routes commands.
			// In other words, it cannot be used to set the number of Tar Routes to 1
			// (all others are deleted), unless they are all in the same command series
			// described in bullet (c) above.

			if (routing_Labels != null) {
				// Stops sending labels when the service is shutting down; the subscriber loop
				// below then stops at its first item too.
				for(Routing_Label routing_Label: routing_Labels) {
					if (!isInitialised.get()) {
						log.debug("putSubscribers() isInitialised == false, exiting");
						break;
					}
					// a routing label must be created before adding route to it
					String result = null;
					String cmd = routing_Label.putCommand();
					
					result = ssh.exec(cmd);
					// A reply counts as success only when "Result: Ok" appears after its first
					// character; a null reply or one starting with it is treated as a failure.
					if (result != null && result.indexOf("Result: Ok") > 0) {
						log.debug("putSubscribers(...) result ok, command = " + cmd);
					} else {
						log.warn("putSubscribers(...) error, command = " + cmd + ", result = " + result);
						if (warning == null) {
							warning = "";
						}
						warning += "put Routing_Label " + routing_Label.Routing_Label_Id + " returned " + result;
					}
					for(Routing_Label_Route r: routing_Label.routes) {
						cmd = r.putCommand();
						result = ssh.exec(cmd);
						if (result != null && result.indexOf("Result: Ok") > 0) {
							log.debug("putSubscribers(...) result ok, command = " + cmd);
						} else {
							log.warn("putSubscribers(...) error, command = " + cmd + ", result = " + result);
							if (warning == null) {
								warning = "";
							}
							warning += "put Routing_Label " + routing_Label.Routing_Label_Id + " returned " + result;
						}
					}
				}
			}
					
			// A failed subscriber is recorded in the warning and the loop continues. Its DNIS
			// keeps its flag and stays pending, so a queue caller retries it.
			for (Subscriber subscriber : subscribers) {
				if (!isInitialised.get()) {
					log.debug("putSubscribers() isInitialised == false, exiting");
					break;
				}
				String result = null;
				if (subscriber.isAdded) {
					result = ssh.putDNIS(
							subscriber.countryId,
							subscriber.nationalId,
							subscriber.routingLabelId);
				} else {
					result = ssh.delDNIS(
							subscriber.countryId,
							subscriber.nationalId);
				}
				// Only a reply containing "Result: Ok" for a row-backed subscriber updates the
				// database; entries with a null dnisId are sent but never flagged.
				if (result != null && result.indexOf("Result: Ok") > 0 && subscriber.dnisId != null) {
					Transaction t = TransactionUtils.beginJoinableTransaction();
					try {
						DNISLocal dnis = l.findById(subscriber.dnisId);
						long flags = dnis.getFlags();
						// bit 18 is the SONUS_SBC_SYNCED flag
						if (subscriber.isAdded) {
							flags = FlagsUtil.set(flags, 18);
						} else {
							flags = FlagsUtil.unset(flags, 18);
						}
						dnis.setFlags(flags);
						t.commit();
						
						// Removal from the queue happens only after the flag commit, so a failed
						// database update leaves the DNIS to be retried.
						if (dnisesQueueAttempts != null) {
							synchronized (dnisesQueueAttempts) {
								dnisesQueueAttempts.remove(subscriber.dnisId);
							}
						}
					} catch (Exception e) {
						if (warning == null) {
							warning = "";
						}
						warning += e.getMessage() + "\n";
					} finally {
						t.end();
					}
				} else {
					if (warning == null) {
						warning = "";
					}
					warning += "SonuSSH.putDNIS(" + subscriber.countryId + ", "
							+ subscriber.nationalId + ", "
							+ subscriber.routingLabelId
							+ ") returned " + result;
				}
			}
		} catch (Exception e1) {
			log.error("Exception in putSubscribers(" + subscribers + ") ", e1);
			// Any exception from connecting or sending replaces the warning collected so far with
			// its own message.
			warning = e1.getMessage();
		} finally {
			if (ssh != null) {
				ssh.close();
			}
		}
		if (log.isDebugEnabled()) {
			if (warning != null) {
				log.debug("putSubscribers(" + subscribers + ") warning=" + warning);
			} else {
				log.debug("putSubscribers(" + subscribers + ") finished without warning");
			}
		}
		return warning;
 	}
	
	// Makes one pass over pending domain ids over one SSH session, sending a put Routing_Label for
	// each domain's label with Rl_Use_Tar_Routes chosen by the backup host's provider. A failure
	// to get the provider or the client ends the pass and leaves all entries for the next one.
	protected void syncDomainsQueue() {
		log.debug("syncDomainsQueue() entering");
		SonusSSHClient ssh = null;
		try {
			Long thisProviderId = null;
			thisProviderId = EJBUtils.getThisProviderId();
			ssh = getSonusSSHClient();
			// Counts work as for DNISes: 0 becomes 1 on the first pass, and an id is dropped once
			// the count passes syncDomainsMaxAttempts.
			for (Map.Entry<Long, Long> dd: domainsQueueAttempts.entrySet()) {
				Long n = dd.getValue();
				if (n == null) {
					continue;
				}
				n ++;
				DomainLocal domainLocal = null;
				try {
					domainLocal = LocalHomes.getDomainHome(false).findById(dd.getKey());
				} catch (FinderException fe) {
					log.warn("FinderException in syncDomainsQueue(), domainId=" + dd.getKey());
				}
				if (n > syncDomainsMaxAttempts) {
					log.debug("syncDomainsQueue() Maximum number of attempts reached for domainId="+dd.getKey()+", removing it from queue");
					domainsQueueAttempts.remove(dd.getKey());
					// On giving up, the domain's DNIS flags are cleared so a later non-forced
					// syncDomain of a managed domain sends all its numbers again.
					if (domainLocal != null) {
						// clear SONUS_SBC_SYNCED flag of the domain's dnises
						resetDNISFlags(domainLocal.getPartition().getId());
					}
					continue;
				}
				// 1 when the domain's backup host belongs to the provider this code runs in, else
				// 0; also 0 when the domain could not be found.
				int Rl_Use_Tar_Routes = 0;
				if (domainLocal != null) {
					DomainHostLocal bdcDh = domainLocal.getBackupDCDomainHost();
					if (bdcDh != null && thisProviderId != null && thisProviderId.equals(bdcDh.getHost().getProvider().getId())) {
						Rl_Use_Tar_Routes = 1;
					}				
				}
				// For example, prefix null and domain 42 give "put Routing_Label  Routing_Label_Id
				// DOMAIN_LABEL_42 Rl_Use_Tar_Routes 1" for a domain backed up in this provider.
				String cmd = "put Routing_Label "
						+" Routing_Label_Id DOMAIN_LABEL"+(routingLabelPrefix != null ? routingLabelPrefix : "")+"_"+dd.getKey()
						+" Rl_Use_Tar_Routes " + Rl_Use_Tar_Routes;				
				log.debug("syncDomainsQueue() cmd = " + cmd);
				// The new count is stored before sending, so an exception thrown by exec still
				// counts this attempt.
				domainsQueueAttempts.put(dd.getKey(), n);
				String result = ssh.exec(cmd);
				// Success removes the domain; a failure leaves it with its count for the next
				// pass.
				if (result != null && result.indexOf("Result: Ok") > 0) {
					log.debug("syncDomainsQueue() attempt = " + n + ", cmd = " + cmd + ", result = "  + result);
					domainsQueueAttempts.remove(dd.getKey());
					continue;
				}
				log.warn("syncDomainsQueue() attempt = " + n + ", cmd = " + cmd + ", result = "  + result);
			}
		} catch (Exception e) {
			log.error("Exception in syncDomainsQueue()", e);
		} finally {
			if (ssh != null) {
				ssh.close();
			}
		}
		log.debug("syncDomainsQueue() exiting");
	}

	// Runs on syncDomainsExecutor with the same wait, drain and retry scheme as syncDnisMonitor,
	// calling syncDomainsQueue whenever domains are pending.
	protected void syncDomainsMonitor() {
		log.debug("syncDomainsMonitor() entering");
		while(isInitialised.get()) {
			try {
				// wait for new domainId or syncDomainsIntervalMs timeout
				Long domainId = domainsQueue.poll(syncDomainsIntervalMs, TimeUnit.MILLISECONDS);
				if (domainId != null) {
					domainsQueueAttempts.putIfAbsent(domainId, 0L);
					// check if more items added in domainsQueue
					Set<Long> domains = new HashSet<Long>();
					domainsQueue.drainTo(domains);
					for(Long d: domains) {
						domainsQueueAttempts.putIfAbsent(d, 0L);						
					}
				}
				if (!domainsQueueAttempts.isEmpty()) {
					// sync all domains from queue, including retries of failed ones
					syncDomainsQueue();
				}
			} catch (InterruptedException e) {
				log.error("InterruptedException in syncDomainsMonitor()", e);
			}
		}
		log.debug("syncDomainsMonitor() exiting");
	}

	// Queues a domain for a label refresh only when it has the SONUS_SBC flag, per-tenant labels
	// apply to it, and it has a backup DC host. In all other cases it returns without queueing.
	public void checkDomainTarRoute(DomainLocal domainLocal) {
		if (domainLocal == null) {
			return;
		}
		log.debug("putDomainTarRoute(domainId="+domainLocal.getId()+") entering");
		// bit 44 is the SONUS_SBC flag, bit 43 is the MCLTelecom flag
		if (!FlagsUtil.isSet(domainLocal.getFlags(), 44)) {
			log.debug("putDomainTarRoute(domainLocal="+domainLocal.getId()+") SONUS_SBC flag is not set for domain, return");
			return;
		}
		if (!isRoutingLabelPerTenant(domainLocal.getId(), FlagsUtil.isSet(domainLocal.getFlags(), 43))) {
			log.debug("putDomainTarRoute(domainLocal="+domainLocal.getId()+") isRoutingLabelPerTenant returned false, return");
			return;
		}
		if (domainLocal.getBackupDCDomainHost() == null) {
			log.debug("putDomainTarRoute(domainLocal="+domainLocal.getId()+") backupDCDomainHost is null, return");
			return;
		}
		// Only queues the id; syncDomainsMonitor sends the command within about
		// syncDomainsIntervalMs.
		domainsQueue.add(domainLocal.getId());
	}
}
