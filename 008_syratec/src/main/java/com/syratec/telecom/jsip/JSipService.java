/*
 * Runs a SIP stack for this host and serves as the SIP entry point for station channels, outbound
 * provider (ITSP) channels, TTS and CTI sessions, with management attributes and operations
 * exposed over JMX. The constructor reads tunables from system properties; initializeService then
 * resolves the provider and hostname, builds the stack implementation, loads proxy entities from
 * the database into a role/rank map, binds itself under three names, subscribes to telephony host
 * status and starts registrations after a delay. Station channels keyed by username, external
 * channels grouped by billing group, the registrations map and the proxy map are shared by JMX
 * callers, stack callbacks and the thread pool. Each of these is guarded by its own monitor or
 * replaced as a whole. In 'concurrent' registration mode a background thread keeps a per-provider
 * lease row in the database so that one host at a time sends REGISTERs, and destroyService tears
 * all of this down.
 */
package com.syratec.telecom.jsip;

import com.syratec.binding.BindingProvider;
import com.syratec.dccom.DCComMessageListener;
import com.syratec.dccom.DCComProvider;
import com.syratec.discovery.HostDiscoveryListener;
import com.syratec.discovery.HostDiscoveryService;
import com.syratec.inf.HostRole;
import com.syratec.inf.SqlUtil;
import com.syratec.inf.SyncSipEntitiesMessage;
import com.syratec.inf.SyncSipRegistrationsMessage;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.DBCon;
import com.syratec.inf.interfaces.EJBUtils;
import com.syratec.inf.interfaces.HostLocal;
import com.syratec.inf.interfaces.PropUtil;
import com.syratec.inf.interfaces.ServiceUtil;
import com.syratec.inf.interfaces.SipEntityRankValue;
import com.syratec.inf.interfaces.SipEntityValue;
import com.syratec.inf.interfaces.SipProviderValue;
import com.syratec.inf.maintenance.jmx.MaintenanceSwitchoverService;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanAttribute;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.jmx.dynamic.annotations.MBeanParameter;
import com.syratec.nice.cti.CtiSession;
import com.syratec.nice.cti.CtiSessionException;
import com.syratec.nice.cti.CtiSessionFactory;
import com.syratec.nice.cti.CtiSessionListener;
import com.syratec.nice.imm.ImmPackage;
import com.syratec.service.VccServiceEvents;
import com.syratec.service.VccServiceManager;
import com.syratec.service.VccServiceNotFoundException;
import com.syratec.service.VccServiceStatus;
import com.syratec.service.annotations.VccService;
import com.syratec.telecom.CallProgressToneCache;
import com.syratec.telecom.ChannelService;
import com.syratec.telecom.PstnAllocations;
import com.syratec.telecom.PstnChannel;
import com.syratec.telecom.PstnChannelAllocationResult;
import com.syratec.telecom.SipChannel;
import com.syratec.telecom.Tone;
import com.syratec.telecom.ToneType;
import com.syratec.telecom.asterisk.AsteriskSipService;
import com.syratec.telecom.interfaces.ChannelsHolder;
import com.syratec.telecom.interfaces.SipException;
import com.syratec.telecom.interfaces.TelecomException;
import com.syratec.telecom.jsip.impl.JSipCTISession;
import com.syratec.telecom.jsip.impl.JSipChannel;
import com.syratec.telecom.jsip.impl.JSipChannelExt;
import com.syratec.telecom.jsip.impl.JSipEntityImpl;
import com.syratec.telecom.jsip.impl.JSipImpl;
import com.syratec.telecom.jsip.impl.JSipNotifier;
import com.syratec.telecom.jsip.impl.JSipPinger;
import com.syratec.telecom.jsip.impl.JSipRegistrator;
import com.syratec.telecom.jsip.impl.SessionTimer;
import com.syratec.telecom.jsip.interfaces.SipServiceInterface;
import com.syratec.telecom.sdp.Sdp;
import com.syratec.telecom.sipproviders.SipProviderStorage;
import com.syratec.util.FlagsUtil;
import com.syratec.util.Pair;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.enterprise.event.Observes;
import javax.enterprise.event.Reception;
import javax.inject.Inject;
import javax.sip.ServerTransaction;
import javax.sip.address.SipURI;
import javax.sip.address.URI;
import javax.sip.header.CallIdHeader;
import javax.sip.header.FromHeader;
import javax.sip.header.ToHeader;
import javax.sip.message.Request;
import javax.sip.message.Response;

import org.apache.commons.lang.ObjectUtils;
import org.jboss.logging.Logger;

/**
 * One instance plays several roles at once: SIP channel factory, host discovery listener, PSTN
 * channel holder for ITSP groups, CTI session factory and cross-data-center message listener, so
 * callbacks from all of these arrive on the same object and share its state.
 */
@VccService(name=JSipService.SERVICE_NAME, roles={"core", "tts"}, dependsOn={
		"Binding", "EJB", "Discovery", "DCComRmq"})
@MBean(objectName=JSipService.OBJECT_NAME, description="SIP Service. Manages SIP station and SIP provider channels. Also used by TTS service.")
public class JSipService implements SipServiceInterface,
	JSipServiceInterface,
	HostDiscoveryListener,
	ChannelsHolder<PstnChannel>,
	CtiSessionFactory,
	DCComMessageListener {

	public static final String SERVICE_NAME="JSip";

	public static final String OBJECT_NAME="five9.telecom:service=Sip";

	@Inject
	private Logger log;

	@Inject
	private VccServiceManager vccServiceManager;

	@Inject
	private HostDiscoveryService discoveryService;

	@Inject
	private DCComProvider dccomProvider;

	@Inject
	private BindingProvider bindingProvider;

	// Default lease length in seconds written to the concurrent-registration table;
	// setRegRoleCheckIntervalSecs raises any value below 10 up to 10.
	private static final int REGS_CHECK_DEFAULT_INTERVAL_SECS=150;
	// Lower bound on how long the checker thread sleeps between lease checks.
	private static final int REGS_CHECK_MIN_INTERVAL_SECS=5;
	// Margin subtracted from the lease length so the holder renews before its lease expires; used
	// only when the interval is 60 s or more.
	private static final int REGS_CHECK_GUARD_INTERVAL_SECS=30;

	// Passed both to the stack's initialize and to setLoggerLevel, so log level changes reach the
	// same stack logger.
	private static final String stackName="Five9-JSIP";

	// Becomes true only at the end of a successful initializeService; until then
	// checkAcceptIncomingCall rejects calls with 503.
	private volatile boolean started=false;

	// True when ChannelServiceLoader had not started by init time, so onServiceStarted must
	// register the channel holders later; read and written under the activeTelephonyHosts monitor.
	private boolean processChannelServiceLoaderStartedEvent=false;
	// Telephony hosts that discovery reported as up; its monitor also guards the two flags next to
	// it, so host events and the loader-start replay cannot interleave.
	private final Set<String> activeTelephonyHosts=new HashSet<String>();
	// Once true, host up and down events add or remove this service as a PSTN channels holder on
	// that host's ChannelService at once; before that, only the set is updated.
	private boolean channelServiceLoaderStarted=false;

	private String hostname=null;
	// Role to rank to proxies. syncSipProxies rebuilds the whole map and publishes it with one
	// volatile write, so readers see either the old map or the new one. It stays null until the
	// first sync, which runs only on core, non-simulator hosts.
	private volatile Map<SipEntityRole,SortedMap<Integer,Collection<JSipEntity>>> entities=null;

	// At most one station channel per username; createSipChannel checks and inserts under this
	// map's monitor.
	private final Map<String,JSipChannel> channels=new HashMap<String,JSipChannel>();
	// External channels grouped by billing group name; releaseChannel drops a group's entry once
	// its list is empty.
	private final Map<String,Collection<JSipChannelExt>> channelsExt=new HashMap<String,Collection<JSipChannelExt>>();

	// Provider key used in every registration and lease query; set once in initializeService, and
	// a failure there aborts startup.
	private Long providerId=null;
	// Null before initializeService and after destroyService; the setters below check it so they
	// can run while the stack is down.
	private JSipImpl jsip=null;

	private String listeningAddr=null;
	// 5060 unless the listening-port property gives a value from 1 to 65534; simulator mode forces
	// 5070 in initializeService.
	private int listeningPort=5060;
	private volatile boolean isSimulatorMode=false;
	private volatile boolean isCoreServer=false;

	// Ping and retransmission timings below are in milliseconds and are pushed to the pinger or
	// the stack when changed.
	private int pingInterval=20000;
	private int pingRetransmitCount=3;
	private int pingT1=500;
	private int inviteRetransmitCount=3;
	private int inviteT1=500;
	private int registerRetransmitCount=3;
	private int registerT1=500;
	private boolean forceProxy=false;
	// A blank value or 'none' disables registrations, 'concurrent' uses the lease table, 'all'
	// loads every row, and any other text becomes the WHERE condition of the sip_registration
	// query.
	private String registrationMode="none";
	// The constructor keeps the property value only when it is greater than 1.
	private int maxServerTransactions=12000;

	private JSipPinger pinger=null;

	// Passed to the stack's initialize; the executor below has its own fixed core size of 10.
	private int threadPoolSize=10;
	private String logLevel="WARN";
	// Lease length in seconds for 'concurrent' mode; the checker sleeps for a shorter time derived
	// from it.
	private int regRoleCheckIntervalSecs=REGS_CHECK_DEFAULT_INTERVAL_SECS;
	private boolean useRtpForVoiceOperations=true;
	// Copied into each channel when it is created, so a change affects only channels created
	// afterwards; zero disables redirections.
	private volatile int maxRedirections=10;
	// The same collection object is handed to the stack at init and is edited in place under its
	// own monitor, never replaced.
	private final Collection<Integer> nextRedirectionResponses=new LinkedList<Integer>();
	//try another SIP proxy if one of these responses is received
	private volatile Collection<Integer> tryAnotherProxyCodes=null;

	// Numeric suffix for external channel names, starting at 1 and unique for the life of this
	// instance.
	private AtomicLong currentUniqueCount=new AtomicLong(1L);

	// Cache of ChannelService lookups keyed by telephony host name; entries are never removed.
	private final Map<String,ChannelService> chanServiceCache=new HashMap<String,ChannelService>();

	// Loaded lazily by getSipProviderStorage and cleared on destroy.
	private SipProviderStorage sipProvStorage=null;

	// Active registrators keyed by sip_registration id. Its monitor also serializes start, stop
	// and the creation or replacement of the role checker.
	private final Map<Long,JSipRegistrator> registrations=new HashMap<Long,JSipRegistrator>();

	// Built and filled from the database during initializeService; syncCptCache reloads it.
	private CallProgressToneCache cptCache=null;

	// Exists only while 'concurrent' registrations run; set by startSipRegistrationsInternal and
	// cleared and stopped by stopSipRegistrationsInternal.
	private volatile RegRoleChecker regRoleChecker=null;

	// Queued requests by Call-ID; delayRequest only appends to an entry that already exists and
	// never creates one.
	private final Map<String,Collection<Request>> delayedRequests=new HashMap<String,Collection<Request>>();

	// Names each thread "JSIP-<n>/Idle"; beforeExecute and afterExecute keep the text before '/',
	// so every name from this factory must contain one.
	private ThreadFactory threadFactory=new ThreadFactory() {
		ThreadGroup tg=new ThreadGroup("JSIP-Thread-Pool");

		public Thread newThread(final Runnable r) {
			// n is the pool size when the thread is made, so numbers can repeat after idle threads
			// die.
			return new Thread(tg, r, "JSIP-"+threadPool.getPoolSize()+"/Idle");
		}
	};

	// Core size 10 with no real maximum; with a SynchronousQueue each task that finds no idle
	// thread gets a new one, and threads above the core count die after 60 s idle.
	private ThreadPoolExecutor threadPool=new ThreadPoolExecutor(10, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS,
		new SynchronousQueue<Runnable>(), threadFactory) {
		@Override
		protected void beforeExecute(Thread t, Runnable r) {
			// Renames the worker after the task's toString while it runs, so thread dumps show the
			// current job; afterExecute restores the "/Idle" suffix.
			final String oldName=Thread.currentThread().getName();
			final String newPrefix=oldName.substring(0, oldName.indexOf("/"));
			Thread.currentThread().setName(newPrefix+"/"+r.toString());
		}

		@Override
		protected void afterExecute(Runnable r, Throwable t) {
			final String oldName=Thread.currentThread().getName();
			final String newPrefix=oldName.substring(0, oldName.indexOf("/"));
			Thread.currentThread().setName(newPrefix+"/Idle");
		}
	};

	// Reads tunables from system properties; an unparsable value is ignored and the default kept.
	public JSipService() {
		String value=System.getProperty("five9.sip.listeningPort");
		if (value!=null) {
			try {
				final int p=Integer.parseInt(value);
				// Only ports 1 to 65534 are accepted; anything else goes through the same catch as
				// bad text.
				if (p<=0 || p>=65535)
					throw new NumberFormatException();
				listeningPort=p;
			}
			catch (NumberFormatException _e) {
			}
		}

		value=System.getProperty("five9.sip.threadPoolSize");
		if (value!=null) {
			try {
				threadPoolSize=Integer.parseInt(value);
			}
			catch (NumberFormatException _e) {
			}
		}

		value=System.getProperty("five9.sip.logLevel");
		if (value!=null) {
			logLevel=value;
		}

		value=System.getProperty("five9.sip.pingInterval");
		if (value!=null) {
			try {
				pingInterval=Integer.parseInt(value);
			}
			catch (NumberFormatException _e) {
			}
		}

		value=System.getProperty("five9.sip.pingRetransmitCount");
		if (value!=null) {
			try {
				pingRetransmitCount=Integer.parseInt(value);
			}
			catch (NumberFormatException _e) {
			}
		}

		value=System.getProperty("five9.sip.pingT1");
		if (value!=null) {
			try {
				pingT1=Integer.parseInt(value);
			}
			catch (NumberFormatException _e) {
			}
		}

		value=System.getProperty("five9.sip.inviteRetransmitCount");
		if (value!=null) {
			try {
				inviteRetransmitCount=Integer.parseInt(value);
			}
			catch (NumberFormatException _e) {
			}
		}

		value=System.getProperty("five9.sip.inviteT1");
		if (value!=null) {
			try {
				inviteT1=Integer.parseInt(value);
			}
			catch (NumberFormatException _e) {
			}
		}

		value=System.getProperty("five9.sip.registerRetransmitCount");
		if (value!=null) {
			try {
				registerRetransmitCount=Integer.parseInt(value);
			}
			catch (NumberFormatException _e) {
			}
		}

		value=System.getProperty("five9.sip.registerT1");
		if (value!=null) {
			try {
				registerT1=Integer.parseInt(value);
			}
			catch (NumberFormatException _e) {
			}
		}

		// A missing property parses as false.
		forceProxy=Boolean.parseBoolean(System.getProperty("five9.sip.forceProxy"));

		value=System.getProperty("five9.sip.registrationMode");
		if (value!=null) {
			value=value.trim();
			// A blank value is stored as "none" so the later mode checks treat it as disabled.
			registrationMode=value.length()==0 ? "none" : value;
		}

		value=System.getProperty("five9.sip.maxRedirections");
		if (value!=null) {
			try {
				int v=Integer.parseInt(value);
				maxRedirections=v;
			}
			catch (NumberFormatException _e) {
			}
		}

		// An explicit list replaces the defaults; parseListOfResponses fills the list in place, so
		// if no code in the property is valid the list stays empty and redirections trigger on no
		// response code.
		value=System.getProperty("five9.sip.nextRedirectionResponses");
		if (value!=null) {
			nextRedirectionResponses.clear();
			parseListOfResponses(value, nextRedirectionResponses);
		}
		else {
			// Defaults used when the property is absent: 408, 480 and 501 to 504.
			nextRedirectionResponses.add(408);
			nextRedirectionResponses.add(480);
			nextRedirectionResponses.add(501);
			nextRedirectionResponses.add(502);
			nextRedirectionResponses.add(503);
			nextRedirectionResponses.add(504);
		}

		value=System.getProperty("five9.sip.tryAnotherProxyCodes");
		if (value!=null) {
			// Gets null when the property holds no valid code, and the getter then shows an empty
			// string.
			tryAnotherProxyCodes=parseListOfResponses(value, null);
		}
		else {
			// Default is the single code 404.
			tryAnotherProxyCodes=new ArrayList<Integer>(1);
			tryAnotherProxyCodes.add(404);
		}

		// Integer.getInteger falls back to the current value when the property is missing or not a
		// number; a value of 1 or less only logs a warning.
		int tmpVal=Integer.getInteger("five9.sip.maxServerTransactions", maxServerTransactions).intValue();
		if (tmpVal>1)
			maxServerTransactions=tmpVal;
		else	//injected logger is not available yet in the constructor
			Logger.getLogger(JSipService.class).warn("System property five9.sip.maxServerTransactions is incorrect (must be > 1)");
	}

	// Replaces the stack implementation used by every later call in this class.
	void setJSip(JSipImpl jsip) {
		this.jsip=jsip;
	}

	// Splits on commas after trimming only the whole string, then keeps codes from 400 to 699 that
	// are not already in dst. For " 404, 503,404,200" the pieces are "404", " 503", "404" and
	// "200": 404 is added once, " 503" fails to parse because of its space, and 200 is out of
	// range. Returns null whenever dst ends up empty, including a dst the caller passed in.
	private static Collection<Integer> parseListOfResponses(final String src, Collection<Integer> dst) {
		if (dst==null)
			dst=new HashSet<Integer>();

		final String[] ss=src.trim().split(",");
		if (ss!=null)
			for (final String s: ss)
				if (s!=null && s.length()>0)
					try {
						Integer code=new Integer(s);
						// Range and duplicate check together; parse errors are swallowed by the
						// catch below.
						if (code.intValue()>=400 && code.intValue()<700 && !dst.contains(code))
							dst.add(code);
					}
					catch (NumberFormatException _e) {
					}

		return dst.isEmpty() ? null : dst;
	}

	@MBeanAttribute(description="Number of active server transactions.")
	public int getServerTransactionsActive() {
		// These three delegate to the stack, which exists only between initializeService and
		// destroyService.
		return jsip.getServerTransactionsActive();
	}

	@MBeanAttribute(description="Low Water Mark for server transactions.")
	public int getServerTransactionsLowWaterMark() {
		return jsip.getServerTransactionsLowWaterMark();
	}

	@MBeanAttribute(description="High Water Mark for server transactions.")
	public int getServerTransactionsHighWaterMark() {
		return jsip.getServerTransactionsHighWaterMark();
	}

	@MBeanAttribute(description="Hostname.")
	public String getHostname() {
		return hostname;
	}

	@MBeanAttribute(description="SIP listening point.")
	public String getListeningPoint() {
		// Shows "null:<port>" before initializeService has resolved the address.
		return listeningAddr+":"+listeningPort;
	}

	@MBeanAttribute(description="Thread pool size.")
	public int getThreadPoolSize() {
		return threadPoolSize;
	}

	@MBeanAttribute(description="Is service in simulator mode?")
	public boolean getIsSimulatorMode() {
		return isSimulatorMode;
	}

	@MBeanAttribute(description="Ping interval in ms.")
	public int getPingInterval() {
		return pingInterval;
	}

	@MBeanAttribute
	public void setPingInterval(int pingInterval) {
		this.pingInterval=pingInterval;
		// Each ping setter sends the full set of interval, retransmit count and T1 to the pinger,
		// so the three always travel together.
		pinger.changeParams(null, null, pingInterval, pingRetransmitCount, pingT1);
	}

	@MBeanAttribute(description="Ping retransmit count.")
	public int getPingRetransmitCount() {
		return pingRetransmitCount;
	}

	@MBeanAttribute
	public void setPingRetransmitCount(int pingRetransmitCount) {
		this.pingRetransmitCount=pingRetransmitCount;
		pinger.changeParams(null, null, pingInterval, pingRetransmitCount, pingT1);
	}

	@MBeanAttribute(description="Ping T1 timer in ms.")
	public int getPingT1() {
		return pingT1;
	}

	@MBeanAttribute
	public void setPingT1(int pingT1) {
		this.pingT1=pingT1;
		pinger.changeParams(null, null, pingInterval, pingRetransmitCount, pingT1);
	}

	@MBeanAttribute(description="INVITEs retransmit count (only if sent via proxy).")
	public int getInviteRetransmitCount() {
		return inviteRetransmitCount;
	}

	@MBeanAttribute
	public void setInviteRetransmitCount(int inviteRetransmitCount) {
		this.inviteRetransmitCount=inviteRetransmitCount;

		// Read once into a local so the null check and the call use the same reference. While the
		// stack is down the value is only stored, and initializeService applies it later.
		final JSipImpl impl=jsip;
		if (impl!=null)
			impl.setInviteRetransmitCount(inviteRetransmitCount);
	}

	@MBeanAttribute(description="INVITEs T1 timer in ms (only if sent via proxy).")
	public int getInviteT1() {
		return inviteT1;
	}

	@MBeanAttribute
	public void setInviteT1(int inviteT1) {
		this.inviteT1=inviteT1;

		final JSipImpl impl=jsip;
		if (impl!=null)
			impl.setInviteT1(inviteT1);
	}

	@MBeanAttribute(description="REGISTERs retransmit count (only if sent via proxy).")
	public int getRegisterRetransmitCount() {
		return registerRetransmitCount;
	}

	@MBeanAttribute
	public void setRegisterRetransmitCount(int registerRetransmitCount) {
		this.registerRetransmitCount=registerRetransmitCount;

		final JSipImpl impl=jsip;
		if (impl!=null)
			impl.setRegisterRetransmitCount(registerRetransmitCount);
	}

	@MBeanAttribute(description="REGISTERs T1 timer in ms (only if sent via proxy).")
	public int getRegisterT1() {
		return registerT1;
	}

	@MBeanAttribute
	public void setRegisterT1(int registerT1) {
		this.registerT1=registerT1;

		final JSipImpl impl=jsip;
		if (impl!=null)
			impl.setRegisterT1(registerT1);
	}

	@MBeanAttribute(description="Force sending calls to direct stations via proxy.")
	public boolean getForceProxy() {
		return forceProxy;
	}

	@MBeanAttribute
	public void setForceProxy(boolean forceProxy) {
		this.forceProxy=forceProxy;

		final JSipImpl impl=jsip;
		if (impl!=null)
			impl.setForceProxy(forceProxy);
	}

	@MBeanAttribute(description="Registration mode.")
	public String getRegistrationMode() {
		return registrationMode;
	}

	// Setting the same mode again, ignoring case and surrounding spaces, does nothing; any change
	// recreates the lease table and restarts registrations, or stops them for a blank or 'none'
	// mode.
	@MBeanAttribute
	public void setRegistrationMode(String registrationMode) throws Exception {
		final String old=this.registrationMode;
		// Assigned before acting, because createConcurrentRegistrationsSchema and
		// startSipRegistrationsInternal read the field, not the argument.
		this.registrationMode=registrationMode;
		// Going from null to a value always creates the table and starts registrations;
		// startSipRegistrationsInternal itself returns early for a blank or 'none' mode.
		if (old==null) {
			if (registrationMode==null)
				return;

			createConcurrentRegistrationsSchema();
			startSipRegistrationsInternal(null);
		}
		else {
			// Going from a value to null stops registrations and the role checker without touching
			// the table.
			if (registrationMode==null) {
				stopSipRegistrationsInternal(null);
				return;
			}

			if (!old.trim().equalsIgnoreCase(registrationMode.trim())) {
				// The table is ensured before the start, since 'concurrent' mode needs it; the
				// schema method itself skips null and 'none'.
				createConcurrentRegistrationsSchema();
				final String mode=registrationMode.trim();
				if (mode.length()==0 || mode.equalsIgnoreCase("none"))
					stopSipRegistrationsInternal(null);
				else
					startSipRegistrationsInternal(null);
			}
		}
	}

	@MBeanAttribute(description="Interval (in sec) between checking registration role in 'concurrent' mode.")
	public int getRegRoleCheckIntervalSecs() {
		return regRoleCheckIntervalSecs;
	}

	@MBeanAttribute
	public void setRegRoleCheckIntervalSecs(int secs) {
		// Intervals below 10 seconds are raised to 10.
		if (secs<10)
			secs=10;

		// Locked on registrations so the update cannot race with the checker being created or
		// stopped.
		synchronized (registrations) {
			regRoleCheckIntervalSecs=secs;

			final RegRoleChecker c=regRoleChecker;
			// The checker interrupts its own sleep only when the new interval is shorter, so a
			// shorter lease takes effect at once.
			if (c!=null)
				c.setRegInterval(secs);
		}
	}

	@MBeanAttribute(description="If it's true, RTP channel will be used for voice operations (createIvrTx will do nothing).")
	public boolean getUseRtpForVoiceOperations() {
		return useRtpForVoiceOperations;
	}

	@MBeanAttribute
	public void setUseRtpForVoiceOperations(boolean useRtpForVoiceOperations) {
		// Read only when a new external channel is allocated.
		this.useRtpForVoiceOperations=useRtpForVoiceOperations;
	}

	@MBeanAttribute(description="SIP stack log level.")
	public String getStackLogLevel() {
		return logLevel;
	}

	@MBeanAttribute
	public void setStackLogLevel(String level) {
		logLevel=level;
		JSipImpl.setLoggerLevel(stackName, level);
	}

	@MBeanAttribute(description = "Max number of redirections. Zero value disables redirections.")
	public int getMaxRedirections() {
		return maxRedirections;
	}

	@MBeanAttribute
	public void setMaxRedirections(final int v) {
		maxRedirections=v;
	}

	@MBeanAttribute(description = "List of next redirection responses.")
	public String getNextRedirectionResponses() {
		StringBuilder s=null;
		// Locked because setNextRedirectionResponses clears and refills the same list. For
		// [408,480] the result is "408,480", and for an empty list it is "".
		synchronized (nextRedirectionResponses) {
			for (Integer code: nextRedirectionResponses) {
				if (s==null)
					s=new StringBuilder(128);
				else
					s.append(',');
				s.append(code);
			}
		}
		return s!=null ? s.toString() : "";
	}

	@MBeanAttribute
	public void setNextRedirectionResponses(String commaSeparatedCodes) {
		synchronized (nextRedirectionResponses) {
			// A null argument becomes an empty string, which clears the list.
			if (commaSeparatedCodes==null)
				commaSeparatedCodes="";
			nextRedirectionResponses.clear();
			parseListOfResponses(commaSeparatedCodes, nextRedirectionResponses);
		}
	}

	@MBeanAttribute(description = "List of 'try another proxy' codes.")
	public String getTryAnotherProxyCodes() {
		StringBuilder s=null;
		// Reads the volatile reference once; the setter always installs a new collection instead
		// of changing the old one, so no lock is needed.
		final Collection<Integer> codes=tryAnotherProxyCodes;
		if (codes!=null)
			for (Integer code: codes) {
				if (s==null)
					s=new StringBuilder(128);
				else
					s.append(',');
				s.append(code);
			}
		return s!=null ? s.toString() : "";
	}

	@MBeanAttribute
	public void setTryAnotherProxyCodes(String commaSeparatedCodes) {
		// The new codes reach only station channels created afterwards, since createSipChannel
		// passes the collection at construction.
		tryAnotherProxyCodes=parseListOfResponses(commaSeparatedCodes!=null ? commaSeparatedCodes : "", null);
	}

	@MBeanAttribute(description = "Max server transactions.")
	public int getMaxServerTransactions() {
		return maxServerTransactions;
	}

	@MBeanOperation(description="Hang up SIP station channel.",
		impactType=MBeanOperation.ImpactType.ACTION)
	public void hangupStation(
		@MBeanParameter(name="username", description="Channel username") String username) {
		// An unknown username is ignored silently.
		final JSipChannel sc=getSipChannel(username);
		if (sc!=null) {
			final int rv = sc.hangUp();
			log.info("hangup of " + username + " returned " + rv);
		}
	}

	@MBeanOperation(description = "Sync CPT cache with DB", impactType = MBeanOperation.ImpactType.ACTION)
	public void syncCptCache() {
		cptCache.init();
	}

	@MBeanOperation(description="Show list of active station channels.",
		impactType=MBeanOperation.ImpactType.INFO)
	public String showStationChannels() {
		final StringBuilder sb=new StringBuilder(128);
		List<JSipChannel> chans;
		// The values are copied under the lock and sorted outside it so stack threads are not held
		// up; ObjectUtils.compare puts null usernames first.
		synchronized (channels) {
			chans=new ArrayList<JSipChannel>(channels.values());
		}
		final Comparator<JSipChannel> chanSort=new Comparator<JSipChannel>() {
			@Override
			public int compare(JSipChannel o1, JSipChannel o2) {
				return ObjectUtils.compare(o1.getUsername(), o2.getUsername());
			}
		};
		Collections.sort(chans, chanSort);
		sb.append("Active SIP Channels ("+chans.size()+" total)\n\n");
		for (final JSipChannel ch: chans) {
			sb.append(ch.toString());
			sb.append('\n');
		}
		return sb.toString();
	}

	@MBeanOperation(description="Show list of active ITSP channels.",
		impactType=MBeanOperation.ImpactType.INFO)
	public String showITSPChannels() {
		final StringBuilder out=new StringBuilder(512);
		// The map stays locked while formatting, so allocation and release wait until the dump is
		// built.
		synchronized (channelsExt) {
			for (Map.Entry<String,Collection<JSipChannelExt>> entry: channelsExt.entrySet()) {
				final Collection<JSipChannelExt> list=entry.getValue();
				out.append("ITSP group \"").append(entry.getKey()).append("\" (");
				out.append(list.size()).append(" active channels):\n");
				for (final JSipChannelExt chan: list)
					out.append("    ").append(chan.toString()).append('\n');
				out.append('\n');
			}
		}
		return out.toString();
	}

	@MBeanOperation(description="Transfer call (send REFER).",
		impactType=MBeanOperation.ImpactType.ACTION)
	public String transferCall(
		@MBeanParameter(name = "channelName", description = "Name of JSipChannelExt channel") String channelName,
		@MBeanParameter(name = "toURI", description = "To URI") String toURI,
		@MBeanParameter(name = "fromURI", description = "From URI") String fromURI) throws Exception {

		JSipChannelExt chan = null;
		
		synchronized (channelsExt) {
			// Channel names are matched without regard to case across all billing groups.
			for (Map.Entry<String,Collection<JSipChannelExt>> entry: channelsExt.entrySet()) {
				final Collection<JSipChannelExt> list=entry.getValue();
				for (final JSipChannelExt c: list) {
					if (c.getChannelName().equalsIgnoreCase(channelName)) {
						chan = c;
						break;
					}
				}
			}
		}
		
		if(chan == null) {
			return "Unable to find channel by name '" + channelName + "'";
		}
		
		// The two 5000 ms arguments are passed to the channel's transferCall as they stand.
		chan.transferCall(toURI, fromURI, 5000L, 5000L);
		return "Done on channel " + chan;
	}
	
	@MBeanOperation(description = "Reload ITSP data on all proxies.",
		impactType=MBeanOperation.ImpactType.ACTION)
	public String itspReloadOnAllProxies() {
		final StringBuilder out=new StringBuilder(512);
		// Each map entry is one proxy's outcome for the reload.
		final Map<String,Object> map=SipProxyInvoker.INSTANCE.itspReload(null, true, 5000, 5000);
		for (Map.Entry<String,Object> entry: map.entrySet()) {
			out.append("SIP Proxy \"").append(entry.getKey()).append(": ");
			Object val=entry.getValue();
			// A Throwable value is shown as its simple class name and message, and a blank result
			// as "Done".
			if (val instanceof Throwable)
				out.append(val.getClass().getSimpleName()).append(" - ").append(((Throwable)val).getMessage());
			else if (val.toString().trim().length()==0)
				out.append("Done");
			else
				out.append(val);
			out.append('\n');
		}
		return out.toString();
	}

	@MBeanOperation(description="Dump ITSP data on the first SIP ITSP proxy.",
		impactType=MBeanOperation.ImpactType.INFO)
	public String itspDumpOnFirstProxy() {
		// The sorted map's first value is the lowest rank, and the dump uses that rank's first
		// entity.
		final SortedMap<Integer,Collection<JSipEntity>> map=entities.get(SipEntityRole.PROXY_ITSP);
		if (map!=null && !map.isEmpty()) {
			final Collection<JSipEntity> proxies=map.values().iterator().next();
			if (proxies==null || proxies.isEmpty()) {
				return "List of ITSP proxy is empty\n";
			}
			else {
				final JSipEntity proxy=proxies.iterator().next();
				try {
					return SipProxyInvoker.INSTANCE.itspDump(proxy.getHost(), 5000, 5000);
				}
				catch (Exception e) {
					log.warn("Exception when itsp.dump on proxy "+proxy.getHost(), e);
					return e.toString();
				}
			}
		}
		else {
			return "No ITSP proxy found\n";
		}
	}

	@MBeanOperation(description="Dump ITSP data on the proxy.",
		impactType=MBeanOperation.ImpactType.INFO)
	public String itspDumpOnProxy(
		@MBeanParameter(name="proxyHost", description="hostname of SIP proxy") String proxyHost) {
		// Failures are returned as text rather than thrown, so the JMX caller sees the error as
		// the result.
		try {
			final String res=SipProxyInvoker.INSTANCE.itspDump(proxyHost, 5000, 5000);
			return res.trim().length()==0 ? "Done" : res;
		}
		catch (Throwable e) {
			return e.toString();
		}
	}

	@MBeanOperation(description="Reload ITSP data on the proxy.",
		impactType=MBeanOperation.ImpactType.INFO)
	public String itspReloadOnProxy(
		@MBeanParameter(name="proxyHost", description="hostname of SIP proxy") String proxyHost) {
		try {
			final String res=SipProxyInvoker.INSTANCE.itspReload(proxyHost, null, 5000, 5000);
			return res.trim().length()==0 ? "Done" : res;
		}
		catch (Throwable e) {
			return e.toString();
		}
	}

	@MBeanOperation(description="Mark ITSP host on the proxy.",
		impactType=MBeanOperation.ImpactType.ACTION)
	public String itspMarkHostOnProxy(
		@MBeanParameter(name="proxyHost", description="hostname of SIP proxy") String proxyHost,
		@MBeanParameter(name="itspHost", description="hostname of ITSP host") String itspHost,
		@MBeanParameter(name="newStatus", description="new status for the ITSP host") boolean newStatus) {
		try {
			final String res=SipProxyInvoker.INSTANCE.itspMarkHost(itspHost, newStatus, proxyHost, 5000, 5000);
			return res.trim().length()==0 ? "Done" : res;
		}
		catch (Throwable e) {
			return e.toString();
		}
	}

	@MBeanOperation(description="Mark ITSP URI on the proxy.",
		impactType=MBeanOperation.ImpactType.ACTION)
	public String itspMarkURIOnProxy(
		@MBeanParameter(name="proxyHost", description="hostname of SIP proxy") String proxyHost,
		@MBeanParameter(name="itspURI", description="URI of ITSP host") String itspURI,
		@MBeanParameter(name="newStatus", description="new status for the ITSP URI") boolean newStatus) {
		try {
			final String res=SipProxyInvoker.INSTANCE.itspMarkURI(itspURI, newStatus, proxyHost, 5000, 5000);
			return res.trim().length()==0 ? "Done" : res;
		}
		catch (Throwable e) {
			return e.toString();
		}
	}

	@MBeanOperation(description="Start SIP registrations.",
		impactType=MBeanOperation.ImpactType.ACTION)
	public String startSipRegistrations() throws Exception {
		final StringBuilder out=new StringBuilder(512);
		// startSipRegistrationsInternal stops all current registrations before starting the new
		// set, which is also why restart simply calls start.
		startSipRegistrationsInternal(out);
		out.append("Done\n");
		return out.toString();
	}

	@MBeanOperation(description="Stop SIP registrations.",
		impactType=MBeanOperation.ImpactType.ACTION)
	public String stopSipRegistrations() throws Exception {
		final StringBuilder out=new StringBuilder(512);
		stopSipRegistrationsInternal(out);
		out.append("Done\n");
		return out.toString();
	}

	@MBeanOperation(description="Restart SIP registrations.",
		impactType=MBeanOperation.ImpactType.ACTION)
	public String restartSipRegistrations() throws Exception {
		return startSipRegistrations();
	}

	@MBeanOperation(description="Show SIP registrations.",
		impactType=MBeanOperation.ImpactType.INFO)
	public String showSipRegistrations() throws Exception {
		final StringBuilder out=new StringBuilder(512);
		// Locked so the mode, count and entries form one consistent snapshot.
		synchronized (registrations) {
			out.append("Registration mode is '");
			out.append(registrationMode);
			out.append("', active registrations is ");
			out.append(registrations.size());
			out.append("\n\n");
			for (Map.Entry<Long,JSipRegistrator> e: registrations.entrySet()) {
				out.append(e.getKey());
				out.append(" => ");
				out.append(e.getValue());
				out.append('\n');
			}
		}
		out.append("Done\n");
		return out.toString();
	}

	@MBeanOperation(description="Sync SIP proxies (load from DB).",
		impactType=MBeanOperation.ImpactType.ACTION)
	public void syncSipProxies() {
		// Only core hosts outside simulator mode load proxies; on other hosts the entity map stays
		// as it was.
		if (isSimulatorMode || !isCoreServer)
			return;

		// Ranks for this provider only; each rank links one entity to one role at one rank.
		final Collection<SipEntityRankValue> entityRanks=
			LocalHomes.getSipEntityRankHome(false).getValuesByProviderId(providerId);
		final Map<SipEntityRole,SortedMap<Integer,Collection<JSipEntity>>> entities=
			new TreeMap<SipEntityRole,SortedMap<Integer,Collection<JSipEntity>>>();
		// Makes an entity that appears under several roles or ranks a single shared object, so its
		// load count and active state are shared and it is pinged once.
		final Map<JSipEntityImpl,JSipEntityImpl> cache=new HashMap<JSipEntityImpl,JSipEntityImpl>();

		// Only the three proxy roles are loaded; any other role gets no entry in the map.
		for (SipEntityRole role: SipEntityRole.values()) {
			switch (role) {
				case PROXY_STATION:
				case PROXY_ITSP:
				case PROXY_REGISTRATION:
					entities.put(role, loadSipEntities(role, entityRanks, cache));
					break;
				default:
					break;
			}
		}

		// Published only after all roles are built, so readers never see a half-filled map.
		this.entities=entities;

		if (!isSimulatorMode) {
			// Clears the pinger's peers with null arguments, as destroyService does, then adds one
			// peer per distinct entity from the cache.
			pinger.removePeer(null, null);

			final int interval=getPingInterval();
			// A ping interval of zero or less leaves the proxies without ping peers.
			if (interval>0) {
				final int retr=getPingRetransmitCount();
				final int t1=getPingT1();
				for (final JSipEntityImpl p: cache.values())
					pinger.addPeer(p.getHost(), "udp", null, hostname, null, null, p.getHost(), null, interval, retr, t1, p, true);
			}
		}
	}

	@MBeanOperation(description="Show SIP proxies.",
		impactType=MBeanOperation.ImpactType.INFO)
	public String showSipProxies() {
		if (isSimulatorMode)
			return "Unsupported Operation for Simulator Mode";

		// Reads the volatile map once so the whole dump comes from one snapshot.
		final Map<SipEntityRole,SortedMap<Integer,Collection<JSipEntity>>> entities=this.entities;
		final StringBuilder out=new StringBuilder(1024);
		for (Map.Entry<SipEntityRole,SortedMap<Integer,Collection<JSipEntity>>> roleEntry: entities.entrySet()) {
			out.append(roleEntry.getKey()).append(" proxies {\n");
			for (Map.Entry<Integer,Collection<JSipEntity>> e: roleEntry.getValue().entrySet()) {
				out.append("    Rank-").append(e.getKey()).append(" {\n");
				for (final JSipEntity p: e.getValue()) {
					out.append("        ").append(p).append('\n');
				}
				out.append("    }\n");
			}
			out.append("}\n\n");
		}
		return out.toString();
	}

	// Groups the entities for one role by rank, in ascending rank order. For ranks (A,1,STATION),
	// (B,2,STATION) and (A,1,ITSP), the STATION call gives {1:[A], 2:[B]}, and the ITSP call
	// reuses the same A object through the cache.
	private static SortedMap<Integer,Collection<JSipEntity>> loadSipEntities(
		final SipEntityRole role, final Collection<SipEntityRankValue> entityRanks, final Map<JSipEntityImpl,JSipEntityImpl> cache) {
		final SortedMap<Integer,Collection<JSipEntity>> entities=new TreeMap<Integer,Collection<JSipEntity>>();
		for (final Iterator<?> it=entityRanks.iterator(); it.hasNext(); ) {
			final SipEntityRankValue rankVal=(SipEntityRankValue)it.next();
			final SipEntityValue entityVal=rankVal.getSipEntity();
			// Entities with flag bit 0 set are skipped.
			if (FlagsUtil.isNotSet(entityVal.getFlags(), 0)) {
				if (rankVal.getRole()==role) {
					Collection<JSipEntity> list=entities.get(rankVal.getRank());
					if (list==null) {
						list=new ArrayList<JSipEntity>();
						entities.put(rankVal.getRank(), list);
					}

					// The lookup key is built from the entity name; an equal key already in the
					// cache is reused.
					final JSipEntityImpl key=new JSipEntityImpl(entityVal.getName(), true);
					JSipEntityImpl val=cache.get(key);
					if (val==null) {
						val=key;
						cache.put(key, val);
					}
					list.add(val);
					val.addToRelatedEntities(list);
				}
			}
		}
		return entities;
	}

	// Holds this host's lease in sip_registrations_concurrent: one row per provider with the
	// owning hostname and a next_update deadline. Each cycle, inside a row-locked transaction, it
	// renews a lease it owns, takes over an expired lease of another host and then starts
	// registrations, or inserts its own row when none exists. It then sleeps for the lease length
	// minus a margin.
	private class RegRoleChecker extends Thread {
		private volatile int regInterval;
		private volatile boolean isRunning=true;
		private volatile Connection conn=null;

		/**
		 * The thread starts from the constructor, at a priority 2 above normal.
		 */
		public RegRoleChecker(final int regInterval) {
			super("RegRoleChecker");
			setPriority(Thread.NORM_PRIORITY+2);
			this.regInterval=regInterval;
			start();
		}

		/**
		 * A shorter interval interrupts the sleep so the new period applies at once; a longer one
		 * takes effect after the current sleep.
		 */
		public void setRegInterval(final int regInterval) {
			final int oldInterval=this.regInterval;
			this.regInterval=regInterval;
			if (regInterval<oldInterval) {
				interrupt();
			}
		}

		public void run() {
			while (isRunning) {
				boolean startRegs=false;

				// Repeats the whole transaction only after a deadlock; any other outcome leaves
				// after one pass.
				for (boolean reIterate; true; ) {
					reIterate=false;
					conn=null;
					Statement stmt=null;

					try {
						conn=DBCon.getAppConnection(true);
						conn.setAutoCommit(false);
						stmt=conn.createStatement();
						final StringBuilder q=new StringBuilder(256);
						// The second column is in seconds despite the variable name below; it is
						// zero or more when next_update is now or already past.
						q.append("SELECT hostname,TIMESTAMPDIFF(SECOND,next_update,CURRENT_TIMESTAMP()) FROM ");
						q.append("sip_registrations_concurrent WHERE provider_fk=").append(providerId);
						// FOR UPDATE locks the provider's row, so hosts checking at the same
						// moment take turns and only one can take over.
						q.append(" FOR UPDATE");
						try (final ResultSet rs=stmt.executeQuery(q.toString())) {
							if (rs.next()) {
								final String host=rs.getString(1);
								final long leftMs=rs.getLong(2);
								final String myHost=hostname;
								// When this host already owns the lease it only renews it;
								// startRegs stays false because its registrations are already
								// running.
								if (myHost.equalsIgnoreCase(host)) {
									q.setLength(0);
									q.append("UPDATE sip_registrations_concurrent");
									q.append(" SET next_update=TIMESTAMPADD(SECOND,").append(regInterval).append(",CURRENT_TIMESTAMP())");
									q.append(" WHERE provider_fk=").append(providerId);
									// isRunning is checked again so a stopNow during the query
									// does not write or commit.
									if (isRunning) {
										stmt.executeUpdate(q.toString());
										conn.commit();
									}
								}
								else {
									// With next_update at 10:00:00, a check at 10:00:05 reads 5
									// and takes over, while a check at 09:59:50 reads -10 and
									// leaves the lease with its owner.
									if (leftMs>=0) {
										log.warn("Previous SIP registrator '"+host+"' did not update the table - now we will be send REGISTERs");

										q.setLength(0);
										q.append("UPDATE sip_registrations_concurrent");
										q.append(" SET hostname='").append(myHost).append('\'');
										q.append(",next_update=TIMESTAMPADD(SECOND,").append(regInterval).append(",CURRENT_TIMESTAMP())");
										q.append(" WHERE provider_fk=").append(providerId);
										if (isRunning) {
											stmt.executeUpdate(q.toString());
											conn.commit();
											startRegs=true;
										}
									}
								}
							}
							else {
								// No row yet: this host claims the lease. Registrations are not
								// restarted because the caller that created this checker has
								// already started them; if two hosts insert at once, the primary
								// key makes one fail, and that host reads the row on its next
								// cycle.
								q.setLength(0);
								q.append("INSERT INTO sip_registrations_concurrent ");
								q.append("(provider_fk,hostname,next_update) VALUES (");
								q.append(providerId);
								q.append(",'").append(hostname).append('\'');
								q.append(",TIMESTAMPADD(SECOND,").append(regInterval).append(",CURRENT_TIMESTAMP()))");
								if (isRunning) {
									stmt.executeUpdate(q.toString());
									conn.commit();
								}
							}
						}
					}
					catch (Throwable e) {
						// Error code 1213 is treated as a deadlock and retried at once; other
						// errors are logged and this cycle ends.
						if (e instanceof SQLException && ((SQLException)e).getErrorCode()==1213/*MySQL Deadlock*/) {
							log.info("DB deadlock occured when checking registration status, restart transaction...");
							reIterate=true;
						}
						else {
							log.error("Exception when checking registration status", e);
						}

						try {
							// Rollback failures, including a null connection when getting one
							// failed, are ignored.
							conn.rollback();
						}
						catch (Exception _e) {
						}
					}
					finally {
						SqlUtil.close(stmt);
						// Autocommit is restored before the connection is closed.
						SqlUtil.setAutoCommitTrue(conn);
						SqlUtil.close(conn);

						conn=null;
					}
					
					if (!reIterate)
						break;
				}

				// Restarting registrations from this thread replaces this checker:
				// stopSipRegistrationsInternal calls stopNow on this thread, which clears
				// isRunning so this loop ends, and a new RegRoleChecker is created.
				if (startRegs && isRunning) {
					try {
						startSipRegistrationsInternal(null);
					}
					catch (Throwable e) {
						log.error("Exception when starting registrations", e);
					}
				}

				if (isRunning) {
					// With the default 150 s lease the margin is 30 and the sleep 120 s; with 10 s
					// the margin is 5 and the sleep 5 s; results below 5 s are raised to 5.
					final int guard;
					if (regInterval<60)
						guard=regInterval/2;
					else
						guard=REGS_CHECK_GUARD_INTERVAL_SECS;
					int secs=regInterval-guard;
					if (secs<REGS_CHECK_MIN_INTERVAL_SECS)
						secs=REGS_CHECK_MIN_INTERVAL_SECS;
					// An interrupt only ends the sleep early; the loop then rechecks isRunning.
					try {Thread.sleep((long)secs*1000L);} catch (InterruptedException _e1) {}
				}
			}

			log.info("RegRoleChecker thread completed");
		}

		/**
		 * Closing the connection from outside breaks a query that may be blocked on the row lock.
		 * The join waits at most 10 s for the thread to finish.
		 */
		public void stopNow() {
			isRunning=false;
			Connection c=conn;
			conn=null;
			SqlUtil.close(c);	//to force the thread to close query and connection
			interrupt();
			try {this.join(10000);} catch (InterruptedException _e) {}
		}
	}

	// Loads the enabled registrations for the current mode, stops all running ones, then starts
	// one registrator per row.
	private void startSipRegistrationsInternal(StringBuilder out) throws Exception {
		String mode=registrationMode;
		mode=mode!=null ? mode.trim() : null;
		String info="Starting registrations, mode: "+(mode==null || mode.length()==0 ? "none" : mode);
		log.info(info);
		if (out!=null)
			out.append(info).append("\n");
		// A blank or 'none' mode returns without touching running registrations; callers that
		// switch to 'none' call stopSipRegistrationsInternal themselves.
		if (mode==null || mode.length()==0 || mode.equalsIgnoreCase("none")) {
			if (out!=null)
				out.append("do nothing, mode is \"none\"\n");
			return;
		}

		synchronized (registrations) {
			String where=null;
			final boolean concurrent;
			// 'concurrent' limits rows to this provider, 'all' uses the always-true condition "1",
			// and any other mode text is used verbatim, so a mode of "provider_fk=7" loads
			// provider 7's rows.
			if (mode.equalsIgnoreCase("concurrent")) {
				concurrent=true;
				where="provider_fk="+providerId;
			}
			else {
				concurrent=false;
				if (mode.equalsIgnoreCase("all"))
					where="1";
				else
					where=mode;
			}

			final List<JSipRegistrationData> list=new LinkedList<JSipRegistrationData>();
			Connection conn=null;
			Statement stmt=null;
			ResultSet rs=null;
			// The query runs before the old registrations are stopped, so if it throws, the
			// current ones keep running.
			try {
				conn=DBCon.getAppConnection(true);
				stmt=conn.createStatement();
				rs=stmt.executeQuery(
					"SELECT id,name,flags,aor,registrar,login,password,expires,primary_contact,backup_contact,provider_fk"
					+" FROM sip_registration"
					+" WHERE ("+where+") AND (flags&1)=0");
				while (rs.next()) {
					list.add(new JSipRegistrationData(
						rs.getLong(1),
						rs.getString(2),
						rs.getLong(3),
						rs.getString(4),
						rs.getString(5),
						rs.getString(6),
						rs.getString(7),
						rs.getInt(8),
						rs.getString(9),
						rs.getString(10),
						rs.getLong(11)));
				}
			}
			finally {
				SqlUtil.close(rs);
				SqlUtil.close(stmt);
				SqlUtil.close(conn);
			}

			// Stops every registration and the role checker, so the new set starts from a clean
			// state.
			stopSipRegistrationsInternal(out);

			// regRoleChecker was just cleared by the stop above, so 'concurrent' mode always gets
			// a fresh checker here.
			if (concurrent && regRoleChecker==null)
				regRoleChecker=new RegRoleChecker(regRoleCheckIntervalSecs);

			for (final JSipRegistrationData data: list) {
				final JSipRegistrator r=new JSipRegistrator(jsip, data);
				// Keyed by row id; each registrator is started with the argument 0.
				registrations.put(data.id, r);
				if (out!=null)
					out.append("Starting registration ").append(r.toString()).append('\n');
				r.start(0);
			}
		}
	}

	// Stops each registrator with the argument 10; a failure is logged and reported to out, and
	// the loop continues.
	private void stopSipRegistrationsInternal(StringBuilder out) {
		synchronized (registrations) {
			for (final JSipRegistrator r: registrations.values()) {
				try {
					if (out!=null)
						out.append("Stopping registration ").append(r.toString()).append('\n');
					r.stop(10);
				}
				catch (Exception e) {
					String s="Exception when stopping registration "+r;
					log.warn(s, e);
					if (out!=null)
						out.append(s).append(": ").append(e.toString()).append('\n');
				}
			}
			// Cleared even when some stops failed, so the map never keeps stale registrators.
			registrations.clear();

			// The checker is stopped last and may block up to 10 s while it joins.
			final RegRoleChecker c=regRoleChecker;
			regRoleChecker=null;
			if (c!=null)
				c.stopNow();
		}
	}

	// Creates the lease table unless the mode is null or 'none'; IF NOT EXISTS makes repeat calls
	// harmless. Unlike the other mode checks, a blank mode is not skipped here.
	private void createConcurrentRegistrationsSchema() {
		if (registrationMode==null || registrationMode.equalsIgnoreCase("none"))
			return;

		Connection conn=null;
		Statement stmt=null;
		try {
			conn=DBCon.getAppConnection(true);
			stmt=conn.createStatement();
			// provider_fk is the primary key, so each provider has at most one lease row.
			stmt.executeUpdate("CREATE TABLE IF NOT EXISTS `sip_registrations_concurrent` ("
				+"`provider_fk` BIGINT(20) NOT NULL PRIMARY KEY,"
				+"`hostname` VARCHAR(250) NOT NULL,"
				+"`next_update` TIMESTAMP"
				+")");
		}
		catch (Exception e) {
			// A failure is only logged; 'concurrent' mode then fails in the checker's queries
			// instead.
			log.warn("Exception when creating sip_registrations_concurrent table", e);
		}
		finally {
			SqlUtil.close(stmt);
			SqlUtil.close(conn);
		}
	}

	// Returns null when the group has no SIP provider, or when analysis is requested and flag bit
	// 19 of that provider is not set. Otherwise it creates a channel named "JSIP-EXT-<n>" bound to
	// cs and the provider.
	private JSipChannelExt allocateJSipChannelExt(ChannelService cs, String grp, boolean needAnalyze) throws Exception {
		final SipProviderValue sipProv=getSipProvider(grp);
		if (sipProv==null) {
			log.debug("There is no SIP Provider for oubound billing group '"+grp+"'");
			return null;
		}

		log.debug("SIP Provider for outbound billing group '"+grp+"' found: "+sipProv.getName()+" [ID:"+sipProv.getId()+"]");

		if (needAnalyze && FlagsUtil.isNotSet(sipProv.getFlags(), 19)) {
			log.debug("Unable to get channel from group '"+grp+"' - group does not support analyze");
			return null;
		}

		final long id=currentUniqueCount.getAndIncrement();

		final JSipChannelExt chan=new JSipChannelExt(jsip, "JSIP-EXT-"+id, cs, getSipProviderStorage(),
			sipProv, grp, useRtpForVoiceOperations, maxRedirections);

		// cs is registered as a listener on the new channel.
		chan.addListener(cs);
		return chan;
	}

	@Override
	public void notifyHostDown(final String hostname, final long type) {
		log.info("Telephony host \""+hostname+"\" is DOWN");

		// Runs under the same monitor as onServiceStarted, so a host cannot be both replayed and
		// removed at the same time.
		synchronized (activeTelephonyHosts) {
			activeTelephonyHosts.remove(hostname);
			// Before the loader has started only the set changes; onServiceStarted later adds
			// holders for the hosts still listed.
			if (channelServiceLoaderStarted) {
				log.info("Remove channels holder for TS \""+hostname+'"');
				getChannelService(hostname).removePstnChannelsHolder(this);
			}
		}
	}

	@Override
	public void notifyHostUp(final String hostname, final long type) {
		log.info("Telephony host \""+hostname+"\" is UP");

		synchronized (activeTelephonyHosts) {
			activeTelephonyHosts.add(hostname);
			if (channelServiceLoaderStarted) {
				log.info("Add channels holder for TS \""+hostname+'"');
				getChannelService(hostname).addPstnChannelsHolder(this);
			}
		}
	}

	@Override
	public Pair<PstnChannel,Boolean> getChannel(ChannelService cs, String grp, boolean needAnalyze) {
		if (log.isTraceEnabled())
			log.trace("getChannel("+grp+", "+needAnalyze+")");

		try {
			final JSipChannelExt chan=allocateJSipChannelExt(cs, grp, needAnalyze);
			if (chan!=null) {
				// Tracked by group so showITSPChannels, transferCall and destroyService can find
				// it; releaseChannel removes it.
				synchronized (channelsExt) {
					Collection<JSipChannelExt> list=channelsExt.get(grp);
					if (list==null) {
						list=new LinkedList<JSipChannelExt>();
						channelsExt.put(grp, list);
					}
					list.add(chan);
				}
			}
			return new Pair<PstnChannel,Boolean>(chan, false);
		}
		catch (Exception e) {
			log.error("Exception when trying to get JSipChannelExt from group '"+grp+"'", e);
			return null;
		}
	}

	@Override
	public boolean releaseChannel(final PstnChannel chan) {
		// Channels of other types are not tracked here, so the call reports false for them.
		if (chan==null || !(chan instanceof JSipChannelExt))
			return false;

		synchronized (channelsExt) {
			final Collection<JSipChannelExt> list=channelsExt.get(chan.getBillingGroup());
			if (list!=null) {
				// Removed by equals; the group entry goes away once its list is empty.
				list.remove(chan);
				if (list.isEmpty()) {
					channelsExt.remove(chan.getBillingGroup());
				}
			}
		}
		return true;
	}

	@Override
	public Collection<String> getGroupList() {
		return getSipProviderStorage().getGroupList();
	}

	// Unknown groups and lookup errors both give a capacity of 0.
	@Override
	public int getGroupCapacity(String groupName) {
		try {
			final SipProviderValue sipProv=getSipProvider(groupName);
			if (sipProv==null)
				return 0;
			return sipProv.getChannels();
		}
		catch (Exception e) {
			log.error("Exception when getting SIP provider value by group '"+groupName+"'", e);
			return 0;
		}
	}

	// Reads the CTI settings from system properties on every call, so changes apply to new
	// sessions. A bad number throws NumberFormatException from these lines, outside the try, so it
	// is not wrapped in CtiSessionException.
	@Override
	public CtiSession create(final String ctiHost, final boolean niceLinkViaSipProxy, final CtiSessionListener listener,
		final EnumSet<ImmPackage> supportedPackages, final Object sessionId) throws CtiSessionException {
		String value;

		value=System.getProperty("five9.sip.cti.naTimeoutMs");
		// Defaults: 15000 ms for the timeout and 60, 3600 and 43200 seconds for the subscription
		// expiry bounds.
		final int naTimeout=value!=null ? Integer.parseInt(value) : 15000;

		value=System.getProperty("five9.sip.cti.minSubscriptionExpires");
		final int minSubscriptionExpires=value!=null ? Integer.parseInt(value) : 60; //in sec

		value=System.getProperty("five9.sip.cti.defaultSubscriptionExpires");
		final int defaultSubscriptionExpires=value!=null ? Integer.parseInt(value) : 3600; //in sec

		value=System.getProperty("five9.sip.cti.maxSubscriptionExpires");
		final int maxSubscriptionExpires=value!=null ? Integer.parseInt(value) : 43200; //in sec; 12 hours

		value=System.getProperty("five9.sip.cti.sessionTimer.support");
		// Session timer support is on when the property is absent, "true" or "yes".
		final boolean sessTimerSupport=value==null || value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes");

		value=System.getProperty("five9.sip.cti.sessionTimer.minExpires");
		// -1 means the value is not specified to the session timer.
		final int sessTimerMinExpires=value!=null ? Integer.parseInt(value) : -1;	//do not specify by default

		value=System.getProperty("five9.sip.cti.sessionTimer.expires");
		final int sessTimerExpires=value!=null ? Integer.parseInt(value) : -1;	//do not specify by default

		value=System.getProperty("five9.sip.cti.sessionTimer.refresher");
		// Values other than "local" or "remote" leave the refresher UNDEFINED.
		SessionTimer.Refresher sessTimerRefresher=SessionTimer.Refresher.UNDEFINED;
		if (value!=null) {
			if (value.equalsIgnoreCase("local"))
				sessTimerRefresher=SessionTimer.Refresher.LOCAL;
			else if (value.equalsIgnoreCase("remote"))
				sessTimerRefresher=SessionTimer.Refresher.REMOTE;
		}

		value=System.getProperty("five9.sip.cti.sessionTimer.max422Retries");
		final int sessTimerMax422Retries=value!=null ? Integer.parseInt(value) : -1;	//do not specify by default

		// Stays null when the link does not go through a SIP proxy; through a proxy it defaults to
		// the station role, and an unknown property value keeps that default.
		SipEntityRole proxyType=null;
		if (niceLinkViaSipProxy) {
			proxyType=SipEntityRole.PROXY_STATION;

			value=System.getProperty("five9.sip.cti.proxyType");
			if (value!=null) {
				if (value.equalsIgnoreCase("station"))
					proxyType=SipEntityRole.PROXY_STATION;
				else if (value.equalsIgnoreCase("itsp"))
					proxyType=SipEntityRole.PROXY_ITSP;
				else if (value.equalsIgnoreCase("registration"))
					proxyType=SipEntityRole.PROXY_REGISTRATION;
			}
		}

		try {
			final JSipImpl impl=jsip;
			// Fails with CtiSessionException when the stack is not running.
			if (impl==null)
				throw new Exception("JSip stack impl is null, service not started?");
			return new JSipCTISession(jsip, sessionId, listener, supportedPackages, ctiHost, naTimeout,
				minSubscriptionExpires, defaultSubscriptionExpires, maxSubscriptionExpires,
				new SessionTimer.Capabilities(sessTimerSupport, sessTimerMinExpires, sessTimerExpires, sessTimerRefresher, sessTimerMax422Retries), proxyType);
		}
		catch (Exception e) {
			log.error("Exception when creating JSipCTISession", e);
			throw new CtiSessionException(e);
		}
	}

	@Override
	public void onDCComMessage(String dataCenterName, String hostname, Serializable message) {
		// Work runs on the pool so the listener returns at once; other message types are ignored.
		if (message instanceof SyncSipEntitiesMessage) {
			threadPool.execute(new Runnable() {
				@Override
				public void run() {
					log.info("SyncSipEntitiesMessage received, start sync...");
					try {
						syncSipProxies();
						log.info("SyncSipEntities - Done");
					}
					catch (Throwable e) {
						log.error("Exception when sync SIP entities", e);
					}
				}
			});
		}
		else if (message instanceof SyncSipRegistrationsMessage) {
			threadPool.execute(new Runnable() {
				@Override
				public void run() {
					log.info("SyncSipRegistrationsMessage received, start sync...");
					try {
						final StringBuilder out=new StringBuilder(256);
						// A registration sync reuses startSipRegistrationsInternal, which stops
						// and reloads every registration.
						startSipRegistrationsInternal(out);
						log.info("SyncSipRegistrations - Done, result:\n"+out.toString());
					}
					catch (Throwable e) {
						log.error("Exception when sync SIP registrations", e);
					}
				}
			});
		}
	}

	// IF_EXISTS delivers the event only to an existing instance, so it cannot create this service
	// just to notify it.
	@SuppressWarnings("unused")
	private void onServiceStarted(@Observes(notifyObserver=Reception.IF_EXISTS) VccServiceEvents.OnStart event){
		if (isCoreServer && event.getServiceName().equals("ChannelServiceLoader")) {
			synchronized (activeTelephonyHosts) {
				// Acts only if the loader was not running at init; the channelServiceLoaderStarted
				// check prevents adding holders twice.
				if (processChannelServiceLoaderStartedEvent) {
					log.info("ChannelServiceLoader is started");
					if (!channelServiceLoaderStarted) {
						channelServiceLoaderStarted=true;
						for (final String hostname: activeTelephonyHosts) {
							log.info("Add channels holder for TS \""+hostname+'"');
							getChannelService(hostname).addPstnChannelsHolder(this);
						}
					}
				}
			}
		}
	}

	// The order here matters: the stack must exist before the pinger, the pinger before
	// syncSipProxies adds peers, and everything before started becomes true.
	@PostConstruct
	private void initializeService() throws Exception {
		started=false;
		pinger=null;
		sipProvStorage=null;

		try {
			// Any failure to get the provider id aborts startup.
			providerId=EJBUtils.getThisProviderId();
		}
		catch (Exception _e) {
			throw new TelecomException("Provider is not defined for this host.");
		}

		// Hostname order: a value already set, then the hostname property, then the host name from
		// PropUtil.
		if (hostname==null)
			hostname=System.getProperty("five9.sip.hostname");
		if (hostname==null)
			hostname=PropUtil.getThisHostName();

		log.debug("Hostname is "+hostname);

		// Simulator mode needs both the host's telephony role and the other SIP service reporting
		// itself in use; it limits this service to TTS and CTI.
		isSimulatorMode=EJBUtils.getThisHost(false).hasRole(HostRole.TELEPHONY_ASTERISK)
			&& AsteriskSipService.useAsteriskSipService();

		if (isSimulatorMode) {
			log.info("JSipService is run in reduced mode only for TTS and CTI services needs");
			listeningPort=5070;
		}

		try {
			isCoreServer=EJBUtils.getThisHost(false).hasRole(HostRole.CORE);
			log.info("Current host is "+(isCoreServer ? "" : "not ")+"core server");

			synchronized (activeTelephonyHosts) {
				channelServiceLoaderStarted=false;
				activeTelephonyHosts.clear();
			}
			// If ChannelServiceLoader already runs, host events add holders directly; otherwise
			// onServiceStarted does it when the loader starts.
			if (!isSimulatorMode && isCoreServer)
				synchronized (activeTelephonyHosts) {
					final VccServiceStatus status=vccServiceManager.getStatus("ChannelServiceLoader");
					if (status==VccServiceStatus.STARTED) {
						processChannelServiceLoaderStartedEvent=false;
						channelServiceLoaderStarted=true;
					}
					else {
						processChannelServiceLoaderStartedEvent=true;
					}
					log.info("Current ChannelServiceLoader state is \""+status+'"');
				}

			synchronized (delayedRequests) {
				delayedRequests.clear();
			}

			cptCache=new CallProgressToneCache(LocalHomes.getCallProgressToneHome(false),
				LocalHomes.getCountryCodeHome(false));
			cptCache.init();

			// The stack shares this class's thread pool and the same redirection response list.
			jsip=new JSipImpl(this, hostname, threadPool, nextRedirectionResponses);
			{
				InetAddress local;
				try {
					// If the hostname does not resolve, the local host address is used as the
					// listening address.
					local=InetAddress.getByName(hostname);
				}
				catch (UnknownHostException _e) {
					log.warn("Unable to resolve "+hostname+", get first local ethernet IP address...");
					local=InetAddress.getLocalHost();
				}

				listeningAddr=local.getHostAddress();
			}
			log.info("JSIP listening point is "+listeningAddr+':'+listeningPort);

			// Applied before initialize so the stack starts with the current values.
			jsip.setInviteRetransmitCount(inviteRetransmitCount);
			jsip.setInviteT1(inviteT1);
			jsip.setRegisterRetransmitCount(registerRetransmitCount);
			jsip.setRegisterT1(registerT1);
			jsip.setForceProxy(forceProxy);
			jsip.initialize(stackName, threadPoolSize, listeningAddr, listeningPort, logLevel, false, maxServerTransactions);

			pinger=new JSipPinger(jsip);

			// Proxies are loaded and shown only on core servers; on other hosts the entity map
			// stays null.
			if (isCoreServer) {
				syncSipProxies();
				log.info("SIP Proxies:\n"+showSipProxies());
			}

			// Station binding is skipped in simulator mode, while TTS and CTI are always bound.
			if (!isSimulatorMode) {
				bindingProvider.bind("SipForStation", this);
				log.debug("JSIP service for STATION is bound to SipForStation");
			}

			bindingProvider.bind("SipForTts", this);
			log.debug("JSIP service for TTS is bound to SipForTts");

			bindingProvider.bind("SipForCti", this);
			log.debug("JSIP service for CTI is bound to SipForCti");

			// Subscribes only to the telephony host named by the switchover service. If there is
			// none, it falls back to this host when the discovery default host is enabled and has
			// this name.
			if (isCoreServer) {
				Collection<String> tsNames=new ArrayList<String>();
				HostLocal tsHostLocal = MaintenanceSwitchoverService.getTSHost();
				if (tsHostLocal != null) {
					String tsHostName = tsHostLocal.getName();
					log.info("My telephony host (RTP channels provider) is \""+tsHostName+'"');
					tsNames.add(tsHostLocal.getName());
				} else {
					log.warn("MaintenanceSwitchoverService.getTSHost() returned null");
				}

				if (!tsNames.isEmpty()) {
					log.info("Number of my telephony hosts: "+tsNames.size());
					for (final String tsName: tsNames) {
						log.info("Subscribe for status of telephony host \""+tsName+'"');
						discoveryService.subscribeTSService(tsName, this);
					}
				}
				else if (discoveryService.getDefaultCsTsHostEnabled() && hostname.equals(discoveryService.getDefaultCsTsHostName())) {
					log.info("Subscribe for status of telephony host \""+hostname+"\" (simulator case)");
					discoveryService.subscribeTSService(hostname, this);
				}
				else {
					log.warn("No telephony hosts found");
				}
			}

			// The lease table is ensured before the delayed registration start below.
			createConcurrentRegistrationsSchema();

			// Registrations start 5 s later on a pool thread so init does not wait on the
			// database; an interrupt only shortens the wait.
			threadPool.execute(new Runnable() {
				@Override
				public void run() {
					try {
						try {
							Thread.sleep(5000);
						}
						catch (InterruptedException _e) {
						}
						startSipRegistrationsInternal(null);
					}
					catch (Throwable e) {
						log.warn("Exception when starting registrations", e);
					}
				}
			});

			// Cross-data-center sync messages are accepted only once everything they touch is
			// ready.
			dccomProvider.addListener(this);

			started = true;
		} catch (Exception e) {
			started = false;
			log.error("Exception on JSIP service start", e);
			if (pinger!=null) {
				pinger.removePeer(null, null);
				pinger=null;
			}
			throw e;
		}
	}

	@PreDestroy
	private void destroyService() {
		// Cleared first so incoming calls are rejected while teardown runs.
		started=false;

		synchronized (activeTelephonyHosts) {
			processChannelServiceLoaderStartedEvent=false;
		}

		// Listener removed early so sync messages do not restart registrations or proxies during
		// teardown.
		if (dccomProvider!=null)
			dccomProvider.removeListener(this);

		for (final JSipChannel chan: channels.values())
			chan.hangUp();
		synchronized (delayedRequests) {
			delayedRequests.clear();
		}

		// External channels are copied and the map cleared under the lock; the hang-ups then run
		// outside it.
		final Collection<JSipChannelExt> chansExt=new LinkedList<JSipChannelExt>();
		synchronized (channelsExt) {
			for (final Collection<JSipChannelExt> list: channelsExt.values()) {
				if (list!=null)
					chansExt.addAll(list);
			}
			channelsExt.clear();
		}
		for (final JSipChannelExt chan: chansExt)
			chan.hangUp();
		for (final JSipChannel chan: channels.values())
			chan.hangUp();

		// Registrations and the role checker stop before the stack they send through.
		stopSipRegistrationsInternal(null);

		if (pinger!=null) {
			pinger.removePeer(null, null);
			pinger=null;
		}

		bindingProvider.unbind("SipForCti");
		bindingProvider.unbind("SipForTts");
		if (!isSimulatorMode)
			bindingProvider.unbind("SipForStation");

		synchronized (activeTelephonyHosts) {
			channelServiceLoaderStarted=false;
			activeTelephonyHosts.clear();
		}

		// The stack is stopped last, after every channel, registration and ping peer that uses it.
		final JSipImpl impl=jsip;
		if (impl!=null) {
			impl.stop();
			jsip=null;
		}

		sipProvStorage=null;
	}

	// The lookup runs outside the lock, so two threads that miss together may both fetch, and the
	// later put wins.
	public ChannelService getChannelService(String telephonyHostName) {
		ChannelService cs;
		synchronized (chanServiceCache) {
			cs=chanServiceCache.get(telephonyHostName);
		}
		if (cs==null) {
			cs=ServiceUtil.getChannelService(telephonyHostName);
			synchronized (chanServiceCache) {
				chanServiceCache.put(telephonyHostName, cs);
			}
		}
		return cs;
	}

	// Synchronized on this instance. A failed lookup leaves the field null, so the next call tries
	// again.
	private synchronized SipProviderStorage getSipProviderStorage() {
		if (sipProvStorage==null)
			try {
				sipProvStorage=ServiceUtil.getSipProviderStorage();
			} catch (VccServiceNotFoundException e) {
				throw new RuntimeException("Unable to find SipProviderStorage", e);
			}
		return sipProvStorage;
	}

	private SipProviderValue getSipProvider(String grp) throws Exception {
		return getSipProviderStorage().getValue(grp);
	}

	// Returns null and logs the allocation result when the group gives no channel.
	public PstnChannel getPstnChannel(String tsName, String grpNames) throws Exception {
		PstnChannelAllocationResult r=getChannelService(tsName).getPstnChannel(grpNames);
		if (r.channel()==null) {
			log.warn("Unable to get PSTN channel from group '"+grpNames+"': "+r);
			return null;
		}
		return r.channel();
	}

	@Override
	public void releasePstnChannel(PstnChannel chan) throws Exception {
		if (!(chan instanceof JSipChannelExt))
			throw new Exception("Incorrect channel type: "+chan);
		else
			((JSipChannelExt)chan).getChannelService().releasePstnChannel(chan);
	}

	// Rejects with 503 when the service is not started or is in simulator mode.
	public boolean checkAcceptIncomingCall() throws Exception {
		if (!started)
			throw new JSipException("JSipService is not started", Response.SERVICE_UNAVAILABLE);
		else if (isSimulatorMode)
			throw new JSipException("JSipService is in simulator mode", Response.SERVICE_UNAVAILABLE);
		return true;
	}

	private void onIncomingCallFromStation(final String stationId, final String destNum, final JSipImpl impl,
		final ServerTransaction uas, final Sdp sdp) throws Exception {
		log.info("NEW SIP INCOMING CALL FROM STATION: "+stationId+", DESTINATION: "+destNum);

		throw new JSipException("Incoming calls from stations are not implemented yet", Response.NOT_IMPLEMENTED);
	}

	// Routes an INVITE by the custom info header. A dnis parameter leads to the PSTN path, where a
	// channel is taken from the group named in the data header; without dnis, a station parameter
	// leads to the station path, whose destination is the user part of the request URI or, failing
	// that, of the To URI.
	public void onIncomingCall(JSipImpl impl, ServerTransaction uas, Sdp sdp) throws Exception {
		checkAcceptIncomingCall();

		final Request req=uas.getRequest();
		final GenericHeader infoHdr=JSipUtils.getGenericHeader(req, "Five9-Info");
		if (infoHdr==null)
			throw new JSipException("Unable to get Five9-Info header", Response.NOT_FOUND);

		String dnis=infoHdr.getParameter("dnis");
		if (dnis==null || dnis.length()==0) {
			final String stationId=infoHdr.getParameter("station");
			if (stationId==null || stationId.length()==0) {
				throw new JSipException("Unable to find neither dnis nor station in Five9-Info header", Response.NOT_FOUND);
			}
			else {
				URI reqURI=req.getRequestURI();
				String destNum=reqURI.isSipURI() ? ((SipURI)reqURI).getUser() : null;
				if (destNum==null || destNum.length()==0) {
					final URI toURI=((ToHeader)req.getHeader(ToHeader.NAME)).getAddress().getURI();
					destNum=toURI.isSipURI() ? ((SipURI)toURI).getUser() : null;
				}

				if (destNum==null || destNum.length()==0)
					throw new JSipException("Unable to extract destination number from INVITE",
						Response.NOT_FOUND);

				// toPhoneNumber returns null when the text has no digits.
				final String destNum2=JSipUtils.toPhoneNumber(destNum);
				if (destNum2==null)
					throw new JSipException("Destination number ("+destNum+") does not contain digits",
						Response.NOT_FOUND);

				onIncomingCallFromStation(stationId, destNum2, impl, uas, sdp);
				return;
			}
		}

		dnis=JSipUtils.toPhoneNumber(dnis);
		if (dnis==null)
			throw new JSipException("DNIS does not contain digits", Response.NOT_FOUND);

		String ani=null;
		// ANI is optional: a missing From header causes a NullPointerException that is caught, and
		// ANI stays null.
		try {
			final URI fromURI=((FromHeader)req.getHeader(FromHeader.NAME)).getAddress().getURI();
			if (fromURI.isSipURI()) {
				ani=((SipURI)fromURI).getUser();
				if (ani!=null)
					ani=JSipUtils.toPhoneNumber(ani);
			}
		}
		catch (NullPointerException _e) {
			log.warn("Unable to extract ANI from the message: something wrong with From header");
		}

		log.info("NEW SIP INCOMING CALL, ani: "+ani+", dnis: "+dnis);

		final GenericHeader dataHdr=JSipUtils.getGenericHeader(req, "Five9-Data");
		if (dataHdr==null)
			throw new JSipException("Unable to get Five9-Data header");

		// The data header gives the telephony host (ts) and the billing group (grp) used to
		// allocate the channel.
		final String tsName=dataHdr.getParameter("ts");
		if (tsName==null || tsName.length()==0)
			throw new JSipException("Unable to find ts in Five9-Data header");

		final String grp=dataHdr.getParameter("grp");
		if (grp==null || grp.length()==0)
			throw new JSipException("Unable to find grp in Five9-Data header");

		JSipChannelExt sip=(JSipChannelExt)getPstnChannel(tsName, grp);
		if (sip==null)
			throw new JSipException("Unable to find JSipExt channel in group "+grp, Response.SERVICE_UNAVAILABLE);

		// If the channel rejects the call it is released before the error is rethrown, so it does
		// not stay allocated.
		try {
			sip.onIncomingCall(ani, dnis, uas, sdp, sip.getBillingGroup());
		}
		catch (Exception e) {
			try {
				releasePstnChannel(sip);
			}
			catch (Exception ee) {
				log.error("Exception when releasing channel "+sip, ee);
			}
			throw e;
		}
	}

	private JSipChannel getSipChannel(final String username) {
		final JSipChannel channel;
		synchronized (channels) {
			channel = channels.get(username);
		}
		return channel;
	}

	@Override
	public SipChannel createSipChannel(final String username, final String fromId) throws SipException {
		// An empty username, or one already in use, gives null instead of an exception.
		if (username==null || username.length()==0)
			return null;

		synchronized (channels) {
			if (channels.containsKey(username)) {
				log.info("Requested SIP channel already in use: "+username);
				return null;
			}

			final JSipChannel ch;
			try {
				// The channel takes the redirection limit and the try-another-proxy codes in force
				// at creation.
				ch=new JSipChannel(jsip, username, fromId, SipEntityRole.PROXY_STATION, maxRedirections, tryAnotherProxyCodes);
			}
			catch (Exception e) {
				throw new SipException("Exception when creating new JSipChannel", e);
			}

			channels.put(username, ch);

			return ch;
		}
	}

	@Override
	@MBeanOperation(description="Remove SIP channel with the given username from the channel list.")
	public boolean removeSipChannel(
		@MBeanParameter(name="username", description="Channel SIP username") String username) {
		final boolean result;
		synchronized (channels){
			// Only removes the map entry; the channel itself is not hung up.
			result=channels.remove(username)!=null;
		}
		log.debug("Removed SIP channel for "+username+", result = "+result);
		return result;
	}

	// Picks the least-loaded active proxy, not already in previousProxies, from the lowest rank
	// that has one. With rank 1 = [A active count 3, B inactive] and rank 2 = [C count 0], A is
	// chosen despite C's lower count; if A is already in previousProxies, rank 1 has no candidate
	// and C is chosen.
	public JSipEntity assignProxy(final SipEntityRole type, final Set<JSipEntity> previousProxies) {
		final SortedMap<Integer,Collection<JSipEntity>> map=entities.get(type);
		if (map==null)
			return null;

		JSipEntity assignedProxy=null;

		for (Collection<JSipEntity> list: map.values()) {
			// Each rank list is locked while scanning and raising the count, so two callers cannot
			// both see the same lowest count in that list.
			synchronized (list) {
				for (final JSipEntity proxy: list) {
					if (proxy.isActive() && !previousProxies.contains(proxy)) {
						if (assignedProxy==null || proxy.getCount()<assignedProxy.getCount()) {
							assignedProxy=proxy;
						}
					}
				}

				if (assignedProxy!=null) {
					assignedProxy.increaseCount();
					break;
				}
			}
		}

		// previousProxies is changed in place, so repeated calls with the same set move on to a
		// different proxy each time.
		if (assignedProxy!=null)
			previousProxies.add(assignedProxy);
		return assignedProxy;
	}

	public SortedMap<Integer,Collection<JSipEntity>> getProxies(final SipEntityRole type) {
		return entities.get(type);
	}

	// Returns true when the request was queued under an existing Call-ID entry, false when no
	// entry exists; a missing Call-ID header throws.
	public boolean delayRequest(final Request req) throws Exception {
		final CallIdHeader hdr=(CallIdHeader)req.getHeader(CallIdHeader.NAME);
		if (hdr==null)
			throw new JSipException("Unable to find Call-ID header");
		final String callId=hdr.getCallId();
		synchronized (delayedRequests) {
			Collection<Request> reqs=delayedRequests.get(callId);
			if (reqs!=null) {
				reqs.add(req);
				return true;
			}
			return false;
		}
	}

	@Override
	public void checkDirectStation(final String username) throws SipException {
		if (username==null || username.length()==0)
			throw new SipException("Direct station SIP address must be specified.");

		int pos=username.indexOf('@');
		if (pos==-1)
			throw new SipException("Must specify a complete SIP address, i.e. xyz@sip-host.com or 123@10.1.2.3.");

		try {
			String host=username.substring(pos+1);
			pos=host.indexOf(':');
			if (pos!=-1) {
				host=host.substring(0, pos);
				if (host.length()==0)
					throw new SipException("Must specify host part of SIP address");
			}
			InetAddress.getByName(host);
		}
		catch (UnknownHostException e) {
			throw new SipException("Could not resolve SIP station address, please check the address and try again.");
		}
	}

	@Override
	public String getDirectStationLocalEndpoint(String stationName) {
		if(stationName.toLowerCase().matches("^\\p{Graph}+@(\\p{Graph}+\\.)*ucn\\.net$")){
			int i = stationName.indexOf('@');
			return(stationName.substring(0, i)); 
		}else{
			return(stationName.replace('@', '-').replace(':', '-'));
		}
	}

	@Override
	public void sendNotify(final JSipNotificationResultListener listener, final JSipNotificationData data) throws Exception {
		// A new notifier per call; the outcome goes to the listener.
		final JSipNotifier notifier=new JSipNotifier(jsip, data);
		notifier.start(listener);
	}

	@Override
	public Pair<String, String> selectSIPCarrierGroups(String groups) {
		if (groups!=null) {
			StringBuilder sipGroupsBuilder=null;
			StringBuilder otherGroupsBuilder=null;

			final Collection<String> sipGroupsList=getGroupList();

			for (final String grp: PstnAllocations.splitGroups(groups)) {
				if (sipGroupsList.contains(grp)) {
					if (sipGroupsBuilder==null)
						sipGroupsBuilder=new StringBuilder(128);
					else
						sipGroupsBuilder.append(',');
					sipGroupsBuilder.append(grp);
				}
				else {
					if (otherGroupsBuilder==null)
						otherGroupsBuilder=new StringBuilder(128);
					else
						otherGroupsBuilder.append(',');
					otherGroupsBuilder.append(grp);
				}
			}

			return new Pair<String, String>(
				sipGroupsBuilder!=null ? sipGroupsBuilder.toString() : null,
				otherGroupsBuilder!=null ? otherGroupsBuilder.toString() : null);
		}
		else
			return new Pair<String, String>(null, null);
	}

	public List<Tone> getCallProgressToneForDnis(final String dnis, final ToneType type) {
		// Looks up the tone in the cache by DNIS and the tone type's code.
		return cptCache.getCPTToneForDnis(dnis, type.getCode());
	}
}
