/*
 * Runs a simulated telephony channel provider on top of an Asterisk server, which it reaches
 * through the Asterisk Manager Interface (AMI). At startup it reads a properties file and builds
 * PSTN channels, either from a count list or from gateway boards in the database. It also builds
 * media channels and one conference channel per board, registers them with the channel registrar,
 * and starts an SNMP trap listener, a registration monitor thread and an AMI reconnect thread. AMI
 * events reach onEvent and are routed by Asterisk channel id through channelsInUse; action
 * responses are matched by action id, either to asynchronous listeners with timer timeouts or to
 * the connection's transaction manager for blocking calls. SNMP traps and configured Q.850 hangup
 * causes take trunks or channels down or up by unregistering or re-registering them. Conference
 * calls draw from a counted pool of slots and complete through emgr events that carry a request
 * id.
 */
package com.syratec.telecom.asterisk;

import com.syratec.dccom.DCComProvider;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.EJBUtils;
import com.syratec.inf.interfaces.HostLocal;
import com.syratec.inf.maintenance.SwitchoverContext;
import com.syratec.inf.maintenance.SwitchoverListenerHelper;
import com.syratec.inf.maintenance.ejb.MaintenanceUtils;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanAttribute;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.service.annotations.VccService;
import com.syratec.telecom.ACBoardOperationManager;
import com.syratec.telecom.Channel;
import com.syratec.telecom.ChannelRegistrar;
import com.syratec.telecom.ConferenceChannel;
import com.syratec.telecom.ConferenceChannel.ConfereeRole;
import com.syratec.telecom.ConferenceChannelNotFoundException;
import com.syratec.telecom.PstnChannel;
import com.syratec.telecom.PstnNetCauseCache;
import com.syratec.telecom.RegisterChannel;
import com.syratec.telecom.TSManagerService;
import com.syratec.telecom.asterisk.ami.AMIAction;
import com.syratec.telecom.asterisk.ami.AMIConnection;
import com.syratec.telecom.asterisk.ami.AMIEvent;
import com.syratec.telecom.asterisk.ami.AMIListener;
import com.syratec.telecom.asterisk.ami.AMIResponse;
import com.syratec.telecom.asterisk.ami.AMITimeoutException;
import com.syratec.telecom.asterisk.ami.AMIUtils;
import com.syratec.telecom.asterisk.interfaces.AsteriskServiceInterface;
import com.syratec.telecom.interfaces.ACBoardOperationType;
import com.syratec.telecom.interfaces.BoardCfgLocal;
import com.syratec.telecom.interfaces.BoardCfgLocalHome;
import com.syratec.telecom.interfaces.BoardCfgValue;
import com.syratec.telecom.interfaces.ChannelCfgValue;
import com.syratec.telecom.interfaces.ChannelProvider;
import com.syratec.telecom.interfaces.ConferenceService;
import com.syratec.telecom.interfaces.TelecomException;
import com.syratec.tx.Tx;
import com.syratec.tx.TxMgr;
import com.syratec.util.FlagsUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.jboss.logging.Logger;
import org.opennms.protocols.snmp.SnmpHandler;
import org.opennms.protocols.snmp.SnmpInt32;
import org.opennms.protocols.snmp.SnmpObjectId;
import org.opennms.protocols.snmp.SnmpOctetString;
import org.opennms.protocols.snmp.SnmpParameters;
import org.opennms.protocols.snmp.SnmpPduPacket;
import org.opennms.protocols.snmp.SnmpPduRequest;
import org.opennms.protocols.snmp.SnmpPduTrap;
import org.opennms.protocols.snmp.SnmpPeer;
import org.opennms.protocols.snmp.SnmpSession;
import org.opennms.protocols.snmp.SnmpSyntax;
import org.opennms.protocols.snmp.SnmpTrapHandler;
import org.opennms.protocols.snmp.SnmpTrapSession;
import org.opennms.protocols.snmp.SnmpVarBind;

/**
 * AsteriskService class is MBean that controls Simulator Service behaviour.
 * This service creates simulated PSTN and media Channels according to Simulator properties. Conference
 * channels are also created or not, according to Simulator properties. In order to control these service specific
 * Channels, it sends actions to and receives answers from an AMI connection.
 * The main task of this service is about acting as Channel Provider and handle Channel request from Host application.
 **/
@VccService(name = AsteriskService.SERVICE_NAME,
            roles = {"telephony-asterisk"},
            dependsOn = {"EJB", "TSManager",
                    "DCComRmq",
                    "ChannelServiceLoader"})
@MBean(objectName = AsteriskService.OBJECT_NAME, description = "Asterisk service.")
public class AsteriskService implements AsteriskServiceInterface, AMIListener, ConferenceService, SnmpTrapHandler,
                                        ChannelProvider {
    private static final String RCSID = "$Id: //releases/8.2/mainframe/zion/source/java/com/syratec/telecom/asterisk"
                                        + "/AsteriskService.java#1 $";
    public static final String SERVICE_NAME = "Asterisk";
    // JMX object name used by the MBean annotation, built from SERVICE_NAME so the service name
    // and the object name stay in step.
    public static final String OBJECT_NAME = "five9.telecom.driver:service=" + SERVICE_NAME;

    @Inject
    private Logger log;
    
    @Inject
    private TSManagerService tsManagerService;
    
    @Inject
    private DCComProvider dccomProvider;

    // Registrar taken in startService. Every register and unregister call on channels, trunks and
    // gateways passes this instance, so those calls rely on startService having set it first.
    private ChannelRegistrar cr;

    // will contain some default / user properties to match Asterisk config
    private Properties props;

    //  will contain list of media Channels - can be sip, iax or any module of asterisk that can handle call without
    // circuit
    // this list is populated when MBean is started and used on request from Host App
    private List<AsteriskMediaChannelImpl> mediaChannels = new ArrayList<>();

    // will contain list of PSTN Channels
    // this list is populated when MBean is started and used on request from Host App
    private List<AsteriskPstnChannelImpl> pstnChannels = new ArrayList<>();

    // under cluster, the service can be instanciated on several hosts.
    // The list of managed Boards and the list of channels are specific to each host.
    ArrayList<String> boards = new ArrayList<>();

    // will contain list of Conference Channels, one per board.
    // this list is populated when MBean is started, according to configuration file
    // this list is used on request from Host App
    ArrayList<ConferenceChannel> confChannels = new ArrayList<>();
 
    // board management with admin gui interface
    ACBoardOperationManager boardsOpMgr;
    
    // will contain the channels currently in a call, keyed by Asterisk channel id
    // such list can be used by MBean to display statistics and some debugging info
    private Map<String, AsteriskChannelImpl> channelsInUse;

    // Transaction manager for conference add and remove. addToConference and removeFromConference
    // open a Tx under a fresh unique id and send it as the action's id field. onEvent completes
    // the Tx when an emgr event whose task starts with "conf" carries that id, and onStop
    // completes every pending one with null.
    private final TxMgr confTxMgr = new TxMgr("AstConfTxMgr");

    // signal if MBean is started or not
    private boolean started = false;

    // Current AMI connection. Only checkAMIConnection installs a new one, while onStop and
    // stopService clear it. It is volatile so that pool threads see the latest value without
    // locking, and readers copy it to a local before use because it can become null at any time.
    private volatile AMIConnection ami = null;

    // Reconnect thread. getAMIConnection and onStop interrupt its sleep so that a connection check
    // runs at once instead of after the full interval.
    private CheckAMIConnectionThread checkAMIThread = null;

    // Pending asynchronous actions, keyed by action id. An entry leaves the map only through
    // cancelAction or onStop's clear, both under this map's lock. Whichever of response, timeout
    // task or connection loss removes it first is the one that calls the listener, so each
    // listener hears once.
    private final Map<String, ActionData>   activeActions = new HashMap<>();
    // Runs the timeout task of each asynchronous action. startService creates a new timer,
    // cancelling any earlier one, and stopService cancels it.
    private Timer                           timer = null;

    // Trap listener session. It is replaced on restart and closed in stopService, and its
    // callbacks arrive in the snmpReceivedTrap methods.
    private volatile SnmpTrapSession        snmpTrapSession = null;

    // Gateways keyed by their configured IP string, filled together with gatewaysMap during the
    // database setup. The trap handlers use it to find which gateway sent a trap.
    private final Map<String, Gateway>      ipToGatewayMap = new HashMap<>();
    // Gateways keyed by board name. It backs every board, trunk and channel lookup by name, and
    // boardBelongToProvider.
    private final Map<String, Gateway>      gatewaysMap = new HashMap<>();

    // SNMP polling settings: port, timeout, retries and read community. startService loads them
    // through snmpInfo.setup before any Gateway is built, because each Gateway's MySnmpSession
    // reads them in its constructor.
    private final SnmpInfo                  snmpInfo = new SnmpInfo();

    // Register group given to channels built from the database, and the group searched when an
    // incoming call needs a PSTN channel. It is null when the property is unset or blank.
    private String                          chanRegGroup = null;

    // Q.850 cause codes that take channels or trunks down at hangup. It is reset to null on every
    // start and filled only when the causes property is present; while it is null, onEvent skips
    // cause handling.
    private Map<Integer, CauseInfo>         causeCodes = null;
    // Pending re-registrations, keyed by channel name or by "gateway,trunk". A repeated failure
    // with the same key replaces the earlier entry.
    private Map<String, RegEvent>           regEvents = null;
    // Thread that re-registers channels or trunks once their RegEvent becomes due. It exists only
    // when cause codes are configured.
    private RegMonitorThread                regMonitor = null;
    // Cache of mappings from network cause to dial event, created near the end of startService and
    // read by dialEventByPstnNetCause.
    private PstnNetCauseCache               netCauseCache = null;

    // Creates pool threads in one shared group. Each is named "AsteriskExecutor" plus the pool
    // size at creation time, followed by "/Idle", and the pool hooks below depend on that slash.
    private final ThreadFactory threadFactory = new ThreadFactory() {
                                                  ThreadGroup tg = new ThreadGroup("Asterisk Thread Pool");
    
                                                  @Override
                                                  public Thread newThread(Runnable r) {
                                                      // Only the part after the slash is rewritten later;
                                                      // the prefix, for example "AsteriskExecutor7", stays
                                                      // for the thread's life.
                                                      return new Thread(tg, r, "AsteriskExecutor" +
                                                                               threadPool.getPoolSize() + "/Idle");
                                                  }
                                              };

    // The pool keeps 100 core threads with no upper limit. A SynchronousQueue hands each task
    // straight to a thread, so when every thread is busy a new thread is created instead of
    // queueing the task. Threads beyond the core 100 exit after 60 seconds idle.
    private final ThreadPoolExecutor threadPool = new ThreadPoolExecutor(100, Integer.MAX_VALUE, 60, TimeUnit.SECONDS,
                                                        new SynchronousQueue<Runnable>(), threadFactory) {
                                                      
        // Renames the worker for the task's duration. For example "AsteriskExecutor3/Idle" becomes
        // "AsteriskExecutor3/" followed by the task's toString, so a thread dump shows what each
        // worker is running. This needs the slash that the factory puts in every name.
        @Override
        protected void beforeExecute(Thread t, Runnable r) {
            String oldName = Thread.currentThread().getName();
            String newPrefix = oldName.substring(0, oldName.indexOf("/"));
            Thread.currentThread().setName(newPrefix + "/" + r.toString());
        }

        // Puts the "/Idle" suffix back once the task ends, whether it finished normally or threw.
        @Override
        protected void afterExecute(Runnable r, Throwable t) {
            String oldName = Thread.currentThread().getName();
            String newPrefix = oldName.substring(0, oldName.indexOf("/"));
            Thread.currentThread().setName(newPrefix + "/Idle");
        }
                                                  
    };

    /**
     * DSX1 Line Status Codes
     */
    static final int DSX1_NO_ALARM              = (1 << 0);
    // One bit per DSX1 line condition. A status read from a gateway may carry several at once, and
    // dsx1StatusAsString renders each set bit as text.
    static final int DSX1_RCV_FAR_END_LOF       = (1 << 1);
    static final int DSX1_XMT_FAR_END_LOF       = (1 << 2);
    static final int DSX1_RCV_AIS               = (1 << 3);
    static final int DSX1_XMT_AIS               = (1 << 4);
    static final int DSX1_NEAR_LOF              = (1 << 5);
    static final int DSX1_NEAR_LOS              = (1 << 6);
    static final int DSX1_LOOPBACK              = (1 << 7);
    static final int DSX1_T16AIS                = (1 << 8);
    static final int DSX1_RCV_FAR_END_LOMF      = (1 << 9);
    static final int DSX1_XMT_FAR_END_LOMF      = (1 << 10);
    static final int DSX1_TEST_CODE             = (1 << 11);
    static final int DSX1_OTHER_FAILURE         = (1 << 12);
    static final int DSX1_UNAVAIL_SIG_STATE     = (1 << 13);
    static final int DSX1_NET_EQUIP_OOS         = (1 << 14);
    static final int DSX1_RCV_PAYLOAD_AIS       = (1 << 15);
    static final int DSX1_DS2_PERF_THRESHOLD    = (1 << 16);

    // Highest defined bit. dsx1StatusAsString uses LAST | (LAST - 1), which is 65536 | 65535 =
    // 131071, as the mask of known bits 0 to 16, and reports any bit above it as unknown.
    static final int DSX1_LAST_KNOWN_BIT        = (1 << 16);

    @MBeanAttribute(description = "Number of media channels")
    public int getNumMediaChannels() {
      // Locks the list object itself, the same monitor that startService holds while filling it
      // and showMediaChannels holds while printing it.
      synchronized (mediaChannels) {
        return mediaChannels.size();
      }
    }

    @MBeanAttribute(description = "Number of PSTN channels")
    public int getNumPstnChannels() {
      synchronized (pstnChannels) {
        return pstnChannels.size();
      }
    }

    // Reports the number of live pool threads, not the number of queued or running tasks.
    @MBeanAttribute(description = "Thread pool size")
    public int getThreadPoolSize() {
      return threadPool.getPoolSize();
    }

    // Called by the container to start the service. It loads properties and returns early, with
    // started false, unless simulator.enabled is "true". After that it builds PSTN channels, the
    // optional database gateways, media channels, simulator boards, conference channels, the trap
    // listener, the AMI checker and the net cause cache, in that order. An exception in the outer
    // block resets started and is rethrown; the database section has its own catch that only logs.
    @PostConstruct
    @SuppressWarnings("unused")
    private void startService() throws Exception {
        // Blocks a second start while the first is still marked started. A stopped or disabled
        // service may start again.
        if (started) {
            throw new Exception("Asterisk service already started.");
        }

        log.info("Starting Asterisk service...");
        started = true;
        
        // Cleared so that onEvent's cause handling stays off unless this start configures cause
        // codes again.
        causeCodes = null;

        // will load default and user properties
        loadProperties("/five9inf/simulator.properties");
        // setDefaultProperties sets this to "true", so only an explicit other value in the file
        // disables the simulator.
        String value = getProperty("simulator.enabled");
        if (value == null || !value.equalsIgnoreCase("true")) {
            log.warn("Asterisk Service: Simulator manually disabled");
            started = false;
            return;
        }

        try {
            // On a restart the old timer is cancelled so that its pending timeout tasks cannot
            // fire against the new state.
            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer("AsteriskServiceTimer");

            // getting instance of ChannelRegistrar that is used to send TS Manager Channels
            this.cr = ChannelRegistrar.getInstance();

            // New lists replace any from an earlier start, so channel names and counts begin again
            // from zero.
            this.mediaChannels = new ArrayList<>();

            this.pstnChannels = new ArrayList<>();

            // registering this MBean as a Channel Provider
            tsManagerService.registerChannelProvider(this);

            // this is to populate pstnChannels with some pstn channels
            value = getProperty("simulator.channel.pstn.number");
            // The value is a comma list whose items are either a count or group:count. For example
            // "5,sales:3" makes Ast-PSTN-0 to Ast-PSTN-4 with no billing group and Ast-PSTN-5 to
            // Ast-PSTN-7 in billing group "sales". cur keeps counting across items, so names stay
            // unique.
            if (value != null) {
                int cur = 0;
                String[] pstns = value.split(",");
                for (String pstnSpec : pstns) {
                    String pstnStr = pstnSpec.trim();

                    // lastIndexOf lets the group itself contain colons: "a:b:2" gives group "a:b"
                    // and count 2.
                    int colonPos = pstnStr.lastIndexOf(':');
                    String group = null;
                    int count = 0;
                    // With no colon, or a colon at the very end, the whole item is read as a
                    // count. A non-numeric item such as "sales:" therefore throws
                    // NumberFormatException, which the outer catch turns into a failed start.
                    // Blank items are skipped.
                    if (colonPos == -1 || colonPos >= pstnStr.length() - 1) {
                        if (pstnStr.length() == 0) {
                            continue;
                        }
                        count = Integer.parseInt(pstnStr);
                    } else {
                        // A leading colon, as in ":4", gives no group; the blank-group check below
                        // also maps " :4" to no group.
                        group = colonPos == 0 ? null : pstnStr.substring(0, colonPos).trim();
                        count = Integer.parseInt(pstnStr.substring(colonPos + 1).trim());
                    }

                    // Zero or negative counts add no channels.
                    if (count > 0) {
                        if (group != null && group.length() == 0) {
                            group = null;
                        }
                        synchronized (pstnChannels) {
                            for (int i = 0; i < count; i++) {
                                AsteriskPstnChannelImpl pstn = new AsteriskPstnChannelImpl(this, "Ast-PSTN-" + cur);
                                pstn.setBillingGroup(group);
                                // Count-built channels join the default (null) register group
                                // right away, unlike database channels, which may wait for
                                // regAtStart.
                                pstn.register(cr, null);
                                cur++;
                                pstn.setupThreadPool(threadPool);
                                pstnChannels.add(pstn);
                            }
                        }
                    }
                }
            }

            // Database mode builds PSTN channels from gateway board configuration rather than from
            // counts. Its default is "false".
            value = getProperty("simulator.channel.pstn.db.enabled");
            if (value != null && value.trim().equalsIgnoreCase("true")) {
                // Must run before any Gateway is built, because the Gateway constructor opens an
                // SNMP session that reads these settings.
                snmpInfo.setup(props);

                value = getProperty("simulator.channel.pstn.db.regAtStart");
                // Defaults to true; only an explicit "false" defers registration of database
                // channels until a start or restart call on the board, trunk or channel.
                boolean regAtStart = value == null || !value.trim().equalsIgnoreCase("false");
    
                chanRegGroup = getProperty("simulator.channel.pstn.db.regGroup");
                if (chanRegGroup != null) {
                    chanRegGroup = chanRegGroup.trim();
                    if (chanRegGroup.length() == 0) {
                        chanRegGroup = null;
                    }
                }
    
                // Any exception here is only logged. The service then goes on with whatever
                // gateways and channels were added before the failure.
                try {
                    // Emptied so that a restart does not keep gateways from an earlier
                    // configuration.
                    gatewaysMap.clear();
                    ipToGatewayMap.clear();
    
                    HostLocal hL = EJBUtils.getThisHost(false);
                    BoardCfgLocalHome bcLH = LocalHomes.getBoardCfgHome(false);
                    // A board belongs to this domain only if its name starts with the domain host
                    // property followed by a colon. If the property is unset, Java string
                    // concatenation turns the prefix into "null:".
                    String prefix = System.getProperty("five9.domainhost") + ':';
                    // Every board in the database is scanned; the filters below keep those of this
                    // domain, of the supported type, enabled, with an IP, and owned by this host.
                    Collection<?> bls = bcLH.findAll();
                    for (Iterator<?> it = bls.iterator(); it.hasNext();) {
                        BoardCfgLocal bl = (BoardCfgLocal) it.next();
                        BoardCfgValue bv = bl.getBoardCfgValue();
                        String name = bv.getName();
                        if (!name.startsWith(prefix)) {
                            continue;
                        }
    
                        // only manufacture type 3 is handled by the simulator
                        if (bv.getManuf() != 3) {
                            log.info("Gateway " + name + " has unsupported manufacture type: " +
                                                                 bv.getManuf() + ", skipping");
                            continue;
                        }
    
                        // flag bit 0 marks a disabled gateway
                        if (FlagsUtil.isSet(bv.getFlags(), 0)) {
                            log.info("Gateway " + name + " is disabled in DB, skipping");
                            continue;
                        }
    
                        String ip = bv.getIPAddr();
                        if (ip != null) {
                            ip = ip.trim();
                        }
                        if (ip == null || ip.length() == 0) {
                            log.warn("Gateway " + name + " has no IP address, skipping");
                            continue;
                        }
    
                        String gwHost = bv.getGatewayAddr();
                        if (gwHost != null) {
                            gwHost = gwHost.trim();
                            if (gwHost.length() == 0) {
                                gwHost = null;
                            }
                        }
    
                        // Boards with no host are claimed by this host, and boards of another host
                        // are skipped, so in a cluster each gateway's channels are built on a
                        // single host.
                        HostLocal bh = bl.getHost();
                        if (bh == null) {
                            log.warn("No host associated with gateway " + name + ", taking ownership");
                            bl.setHostRelation(hL);
                        } else if (!bh.equals(hL)) {
                            log.info("Gateway " + name + " belongs to another host, skipping");
                            continue;
                        } else {
                            log.info("Gateway " + name + " belongs to this host");
                        }
    
                        // Creating the Gateway also opens its SNMP session. If that fails, the
                        // gateway is kept without SNMP polling.
                        Gateway gw = new Gateway(name, ip);
                        synchronized (gatewaysMap) {
                            gatewaysMap.put(name, gw);
                        }
                        synchronized (ipToGatewayMap) {
                            ipToGatewayMap.put(ip, gw);
                        }
    
                        log.info("Configuring channels on " + bv.getName() + "...");
                        ChannelCfgValue[] cvs = bv.getChannelCfgs();
                        // Each enabled channel of the board becomes one PSTN channel named
                        // "<board>-<chanId>". The channel keeps the gateway address, IP, trunk,
                        // register group and channel id it needs to place calls.
                        for (int i = 0; i < cvs.length; i++) {
                            ChannelCfgValue cv = cvs[i];
                            // flag bit 0 marks a disabled channel
                            if (FlagsUtil.isSet(cv.getFlags(), 0)) {
                                continue;
                            }
    
                            String group = cv.getGroup();
                            if (group != null) {
                                group = group.trim();
                                if (group.length() == 0) {
                                    group = null;
                                }
                            }
    
                            int trunkId = cv.getTrunk();
                            AsteriskPstnChannelImpl pstn = new AsteriskPstnChannelImpl(this, name + '-' + cv.getChanId(), name,
                                                                                       gwHost, ip, trunkId, chanRegGroup,
                                                                                       cv.getChanId());
                            // The channel is added to pstnChannels and to its Trunk under the same
                            // lock, so readers of pstnChannels never see it without its trunk.
                            synchronized (pstnChannels) {
                                pstn.setBillingGroup(group);
                                pstn.setupThreadPool(threadPool);
                                if (regAtStart) {
                                    pstn.register(cr, chanRegGroup);
                                }
                                pstnChannels.add(pstn);
    
                                // Trunks are created lazily when the first channel with that trunk
                                // id appears, so a gateway only has trunks that have at least one
                                // enabled channel.
                                Trunk trunk = gw.getTrunk(trunkId);
                                if (trunk == null) {
                                    trunk = new Trunk(trunkId);
                                    gw.addTrunk(trunk);
                                }
                                trunk.addChannel(pstn);
                            }
                        }
                    }
    
                    // A comma list of Q.850 causes that take lines down when a call on a database
                    // channel ends with one of them. Both maps are created here even if no cause
                    // turns out valid.
                    value = getProperty("simulator.channel.pstn.db.causes");
                    if (value != null) {
                        regEvents = new HashMap<>();
                        causeCodes = new HashMap<>();
                        String[] causes = value.split(",");
                        if (causes.length > 0) {
                            // The monitor's polling period defaults to 10000 ms; a non-numeric
                            // value keeps that default.
                            int monitor_timeout = 10000;
                            value = getProperty("simulator.channel.pstn.db.monitor.interval");
                            if (value != null) {
                                value = value.trim();
                                try {
                                    monitor_timeout = Integer.parseInt(value);
                                } catch (NumberFormatException e) {
                                    log.warn("Incorrect value of simulator.channel.pstn.db.monitor.timeout");
                                }
                            }
    
                            // The monitor is built before the causes are parsed but started only
                            // after all of them are in causeCodes.
                            regMonitor = new RegMonitorThread(monitor_timeout);
    
                            // Non-numeric items and values of zero or below are skipped with a
                            // warning, and the other causes are still loaded.
                            for (String cause : causes) {
                                cause = cause.trim();
                                int val = 0;
                                try {
                                    val = Integer.parseInt(cause);
                                } catch (NumberFormatException e) {
                                    log.warn("Incorrect number format for cause '" + cause + "', skipping");
                                    continue;
                                }
                                if (val <= 0) {
                                    log.warn("Incorrect cause code " + val + ", skipping");
                                    continue;
                                }
                                
                                // Per-cause keys. downline=channel makes the cause take down only
                                // the failing channel; any other value, or none, takes down its
                                // whole trunk. uptimeout is the delay in ms before the line is
                                // brought back; 0 or unset means it is not brought back
                                // automatically.
                                String str = "simulator.channel.pstn.db.cause." + val;
                                CauseInfo ci = new CauseInfo();
                                value = getProperty(str + ".downline");
                                if (value != null) {
                                    ci.downChannel = value.trim().equalsIgnoreCase("channel");
                                }
                                value = getProperty(str + ".uptimeout");
                                if (value != null) {
                                    value = value.trim();
                                    try {
                                        ci.uptimeout = Integer.parseInt(value);
                                    } catch (NumberFormatException e) {
                                        log.warn("Incorrect number format for " + str + ".uptimeout");
                                    }
                                }
                                // Keyed by boxed Integer, matching the boxed cause that onEvent
                                // parses from the SIP reason.
                                causeCodes.put(new Integer(val), ci);
                            }
    
                            regMonitor.start();
                        }
                    }
                } catch (Exception e) {
                    log.error("Exception when configuring PSTNs from DB: " + e);
                }
            }

            // Defaults to enabled when absent. Any value other than "true", in any letter case and
            // with no surrounding spaces, turns call analysis off on every media channel.
            value = getProperty("simulator.channel.media.canDoCallAnalysis");
            boolean canDoCallAnalysis = (value == null || value.equalsIgnoreCase("true")) ? true : false;

            // reading number of media Channels to create
            int numMedia = 0;
            // simulator.channel.media.number wins when present. Otherwise rtp and ivr counts are
            // summed; with the defaults, which do not set media.number, that is 100 + 100 = 200
            // media channels.
            value = getProperty("simulator.channel.media.number");
            if (value != null) {
                numMedia = Integer.parseInt(value.trim());
            } else {
                value = getProperty("simulator.channel.rtp.number");
                if (value != null) {
                    numMedia += Integer.parseInt(value.trim());
                }
                value = getProperty("simulator.channel.ivr.number");
                if (value != null) {
                    numMedia += Integer.parseInt(value.trim());
                }
            }

            // populate media Channels and register them to Channel Registrar
            if (numMedia > 0) {
                synchronized (mediaChannels) {
                    for (int i = 0; i < numMedia; i++) {
                        // Media channels are named Ast-MEDIA-0 upward and registered in the
                        // default (null) group.
                        AsteriskMediaChannelImpl media = new AsteriskMediaChannelImpl(this, "Ast-MEDIA-" + i);
                        if (!canDoCallAnalysis) {
                            media.setCanDoCallAnalysis(false);
                        }
                        media.register(cr, null);
                        media.setupThreadPool(threadPool);
                        mediaChannels.add(media);
                    }
                }
            }

            // sized for the PSTN and media channels, at least 16
            int totalChans = pstnChannels.size() + mediaChannels.size();
            // Initial map capacity follows the channel count with a floor of 16. For example, 100
            // PSTN and 200 media channels give 300; no channels at all gives 16.
            channelsInUse = new HashMap<>(totalChans > 16 ? totalChans : 16);

            // Comma list of board primary keys. Each key becomes a simulator board with its own
            // conference channel and its own share of the channels.
            String boardsCfg = getProperty("simulator.boards");
            if (boardsCfg != null) {
                // create AC board operator management mechanism
                boolean isConnectedMode = MaintenanceUtils.isCurrentHostInMaintenanceMode();
                // On switchover the listener sets connected mode true on every host that is not
                // the maintenance host. It reads boardsOpMgr when the callback fires, after the
                // field has been set below.
                MaintenanceUtils.getMaintenanceManager().addSwitchoverListener(new SwitchoverListenerHelper() {
                    @Override
                    public void onSwitchoverStarted(SwitchoverContext ctx) {
                        boolean connectMode = !ctx.isMaintenanceHost();
                        boardsOpMgr.setConnectedMode(connectMode);
                    }
                });
                boardsOpMgr = new ACBoardOperationManager(dccomProvider, LocalHomes.getHostHome(false), this,
                                        MaintenanceUtils.getMaintenanceManager(), isConnectedMode);
                boardsOpMgr.init();

                String[] brdIds = boardsCfg.split(",");

                HostLocal hL = EJBUtils.getThisHost(false);
                BoardCfgLocalHome bcLH = LocalHomes.getBoardCfgHome(false);
                bcLH.findBoardsByHost(hL.getId());
                
                // idx is the board's position in boards. shutdownBoard and startBoard find a board
                // with indexOf and match channels whose boardId equals that position.
                int idx = 0;
                for (String brdId : brdIds) {
                    // Items are parsed without trimming, so "1, 2" throws NumberFormatException
                    // and fails the start.
                    long boardId = Long.parseLong(brdId);
                    BoardCfgLocal bl = bcLH.findByPrimaryKey(Long.parseLong(brdId));
                    BoardCfgValue bv = bl.getBoardCfgValue();
                    String name = bv.getName();
                    boards.add(name);
                    boardsOpMgr.addBoard(boardId, name, idx);
                    idx++;
                    // Each board is reported STARTED as soon as it is added, before any channel
                    // has been assigned to it.
                    boardsOpMgr.onBoardEvent(name, ACBoardOperationManager.ACBoardEvent.STARTED);
                }

                // spread the channels over the boards round-robin
                for (int i=0; i < mediaChannels.size(); i++) {
                  AsteriskMediaChannelImpl chann = mediaChannels.get(i);
                  chann.setBoardId(i%boards.size());
                }

                for (int i=0; i < pstnChannels.size(); i++) {
                  AsteriskPstnChannelImpl chann = pstnChannels.get(i);
                  chann.setBoardId(i%boards.size());
                }

                log.info("Simulator boards:" + boards); 
            }

            // initialize conference channels
            maxConfs = 0;
            // Conference counters start from zero on each start; maxConfs and availableConfs
            // become the configured count, which defaults to 50.
            availableConfs = 0;
            maxConfsUsed = 0;
            activeConfs.clear();
            value = getProperty("simulator.channel.conf.number");

            if (value != null) {
                maxConfs = Integer.parseInt(value.trim());
                availableConfs = maxConfs;
            }
            // Without boards a single conference channel is offered to the registrar for any
            // provider, and confChannels stays empty. With boards, board i gets a conference
            // channel with id 99999990 + i and board index i, stored at position i to match
            // boards.
            if (boards.isEmpty()) {
                // no boards configured, revert to old behavior of assigning using group "null" - for any provider
                ChannelRegistrar.addConferenceService(this, null, new AsteriskConferenceChannel(99999990, 0));
            } else {
                // add conferencing channels per board, i.e. one per board
                for(int i=0; i < boards.size(); i++) {
                    ConferenceChannel conf = new AsteriskConferenceChannel(99999990 + i, i);
                    ChannelRegistrar.addConferenceService(this, null, conf);
                    confChannels.add(conf);
                }
            }


            // starting SNMP Trap session, if enabled
            value = getProperty("simulator.snmp.traps.enabled");
            // The trap listener is off by default. When enabled, any previous session is closed
            // first, so a restart does not leave two listeners on the port.
            if (value != null && value.trim().equalsIgnoreCase("true")) {
                log.info("Asterisk Service: starting AC gateway SNMP traps daemon...");
                try {
                    if (snmpTrapSession != null && !snmpTrapSession.isClosed()) {
                        snmpTrapSession.close();
                    }

                    value = getProperty("simulator.snmp.traps.port");
                    // Defaults to the standard SNMP trap port 162 when the property is absent.
                    int port = (value == null) ? 162 : Integer.parseInt(value.trim());
                    log.info("Asterisk Service: SNMP trap port = " + port);

                    value = getProperty("simulator.snmp.traps.localAddr");
                    InetAddress ia = null;
                    if (value != null) {
                        value = value.trim();
                        // A blank or absent local address leaves ia null, and that null is passed
                        // to the trap session.
                        if (value.length() > 0) {
                            ia = InetAddress.getByName(value);
                            log.info("Asterisk Service: SNMP trap local address = " + ia.getHostAddress());
                        }
                    }
                    // This object receives the traps through the snmpReceivedTrap methods and
                    // session errors through snmpTrapSessionError.
                    snmpTrapSession = new SnmpTrapSession(this, port, ia);
                } catch (Exception e) {
                    // Failing to start the listener is only logged; the rest of the service still
                    // starts.
                    log.info("Asterisk Service: exception when starting SNMP trap daemon: " + e);
                }
            } else {
                log.info("Asterisk Service: AC gateway SNMP traps daemon manually disabled");
            }

            // The AMI check interval defaults to 5000 ms. Non-positive or non-numeric values keep
            // the default.
            long interval = 5000;
            value = getProperty("simulator.asterisk.manager.checkinterval");
            if (value != null) {
                try {
                    long v = Long.parseLong(value);
                    if (v > 0) {
                        interval = v;
                    }
                } catch (NumberFormatException e) {
                    log.warn("Asterisk Service: value of simulator.asterisk.manager.checkinterval is invalid");
                }
            }
            // The checker opens the first AMI connection on its first pass, so ami stays null
            // until then.
            checkAMIThread = new CheckAMIConnectionThread(interval);
            checkAMIThread.start();

            // This cache serves dialEventByPstnNetCause for named groups and is reloaded by
            // syncNetCauseMapping.
            netCauseCache = new PstnNetCauseCache(LocalHomes.getPstnNetCauseHome(false),
                                                  LocalHomes.getCarrierGroupHome(false), dccomProvider);
            netCauseCache.start();
        } catch (Exception e) {
            // Logged at debug level only, then rethrown to the container after started has been
            // cleared.
            log.debug("Asterisk Service: exception when starting - " + e.getMessage());
            this.started = false;
            throw e;
        }

        log.info("Asterisk service has been successfully started");
    }

    @PreDestroy
    protected void stopService() {
        // Runs once per start. The order is: net cause cache, registration monitor, gateway SNMP
        // sessions, trap listener, AMI checker, AMI connection, timer. The checker is stopped and
        // joined before the connection is closed so that it cannot open a new one afterwards.
        if (started) {
            started = false;
            log.info("stopping Asterisk service...");

            try {
              netCauseCache.stop();
              
                if (regMonitor != null) {
                    regMonitor.stopNow();
                }

                for (Gateway gw : gatewaysMap.values()) {
                    gw.close();
                }

                if (snmpTrapSession != null && !snmpTrapSession.isClosed()) {
                    snmpTrapSession.close();
                }

                // stopNow joins the thread, so once it returns no reconnect can replace ami.
                checkAMIThread.stopNow();
                if (ami != null) {
                    // The field is cleared before the close, so senders stop picking the
                    // connection up, and onStop, if the close triggers it, does not see it as
                    // current.
                    AMIConnection connection = ami;
                    ami = null;
                    try {
                        connection.close(true);
                    } catch (Exception e) {
                        log.warn("Exception when closing AMI connection: " + e);
                    }
                }

                timer.cancel();
            } catch (Exception e) {
                log.warn("Exception when stopping AsteriskService: " + e);
            }
            log.info("Asterisk service has been successfully stopped");

        }
    }

    // will be invoked from AMIConnection when this object is registered as a listener to AMI events
    public void onEvent(AMIConnection conn, AMIEvent e) {
        // Dispatches on the event name. "emgr" carries conference results and per-channel tasks,
        // "emgrend" ends a call, "emgrstart" is a new incoming call, and "emgranswer" and
        // "emgrringing" update an active call. Other event names are ignored.
        final String chanId = e.get("channel");

        final String name = e.getName();
        if (name.equals("emgr")) {
            String task = e.get("task");
            final String id = e.get("id");
            log.debug("EMGR event: task=" + task + ", chan=" + chanId + ", id=" + id);


            // first of all, check the conferencing events
            if (task != null) {
                // Lowercased so that the "conf" prefix test ignores letter case.
                task = task.toLowerCase();
                if (task.startsWith("conf")) {
                    if (id != null) {
                        // The id is the uid that addToConference or removeFromConference put in
                        // the action and used as its confTxMgr key, so this wakes the waiting
                        // caller.
                        confTxMgr.notifyResponse(id, e);
                    }
                    // Conference events never reach per-channel handling, even when they carry no
                    // id.
                    return;
                }
            }

            // Only calls registered through onCallInitiated can be found; events for unknown ids
            // are logged and dropped.
            AsteriskChannelImpl ch = findChannelById(chanId);
            if (ch != null) {
                log.debug("onEvent: channel found by id " + chanId);
                ch.onEvent(task, e);
            } else {
                log.warn("onEvent: can't find channel by id " + chanId);
            }
        } else if (name.equals("emgrend")) {
            final AsteriskChannelImpl ch = findChannelById(chanId);
            if (ch != null) {
                final String reason = e.get("reason");
                String sipreason = e.get("sipreason");
                // A blank SIP reason counts as absent, so the call ends with a null sipreason and
                // no cause.
                if (sipreason != null) {
                    sipreason = sipreason.trim();
                    if (sipreason.length() == 0) {
                        sipreason = null;
                    }
                }
                Integer cause = null;
                // Cause handling needs cause codes to be configured and a PSTN channel with a
                // trunk id of 0 or more, which is what the database-built channels carry.
                if (sipreason != null && causeCodes != null) {
                    if (ch instanceof AsteriskPstnChannelImpl) {
                        AsteriskPstnChannelImpl pstn = (AsteriskPstnChannelImpl) ch;
                        if (pstn.getTrunkId() >= 0) {
                            // Takes the number after "cause=" in a Q.850 reason, ignoring letter
                            // case. For example "Q.850;cause=34;text=x" gives 34.
                            Pattern p = Pattern.compile("^\\s*Q\\.850.*;\\s*cause\\s*=\\s*(\\d+)", Pattern.CASE_INSENSITIVE);
                            Matcher m = p.matcher(sipreason);
                            if (m.find()) {
                                try {
                                    // A digit string too long for int throws here, and the call
                                    // then ends with no cause.
                                    cause = new Integer(m.group(1));
                                } catch (NumberFormatException ex) {
                                    cause = null;
                                }
                                if (cause != null) {
                                    CauseInfo ci = causeCodes.get(cause);
                                    if (ci != null) {
                                        // The cause's downline setting picks between unregistering
                                        // just this channel and taking its whole trunk down. The
                                        // work runs on a pool thread, off the AMI event-delivery
                                        // thread.
                                        final Runnable task = ci.downChannel ? (Runnable) new UnregisterChannelTask(pstn)
                                                                             : (Runnable) new UnregisterTrunkTask(pstn.getGatewayName(), pstn.getTrunkId());
                                        if (threadPool != null) {
                                            threadPool.execute(task);
                                        } else {
                                            new Thread(task).start();
                                        }

                                        // A positive uptimeout queues a RegEvent for the monitor
                                        // thread. The key is the channel name, or the gateway and
                                        // trunk, for example "gw1,2". A second failure with the
                                        // same key replaces the pending entry.
                                        if (ci.uptimeout > 0) {
                                            String key = ci.downChannel ? pstn.getChannelName()
                                                                        : pstn.getGatewayName() + ',' + pstn.getTrunkId();
                                            RegEvent re = new RegEvent(key, ci.downChannel, pstn, ci.uptimeout);
                                            synchronized (regEvents) {
                                                regEvents.put(key, re);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Every emgrend whose channel is found ends the call here, with cause null unless
                // a configured cause was matched above.
                ch.onEndCall(reason, sipreason, cause);
            }
        } else if (name.equals("emgrstart")) {
            // A blank billing group means any group. A free PSTN channel is requested from the
            // registrar within chanRegGroup and that billing group.
            String billingGroup = e.get("group");
            if (billingGroup != null && billingGroup.length() == 0) {
                billingGroup = null;
            }
            PstnChannel pstn = ChannelRegistrar.getPstnChannel(chanRegGroup, billingGroup);
            // With no channel free, the call is rejected by a hangup action sent from a pool
            // thread.
            if (pstn == null) {
                log.warn("New incoming call: no PSTN channels available, call [" + chanId + ", " +
                         e.get("ani") + " -> " + e.get("dnis") + "] rejected");
                RejectCallTask task = new RejectCallTask(chanId);
                if (threadPool != null) {
                    threadPool.execute(task);
                } else {
                    Thread t = new Thread(task);
                    t.start();
                }
            } else if (!(pstn instanceof AsteriskChannelImpl)) {
                // A channel that is not an Asterisk one cannot handle the call, so it goes back to
                // the registrar and the call is rejected.
                log.warn("New incoming call: PSTN channels should be AsteriskChannelImpl: " +
                         pstn + ", call [" + chanId + ", " +
                         e.get("ani") + " -> " + e.get("dnis") + "] rejected");
                try {
                    ChannelRegistrar.releasePstnChannel(pstn);
                } catch(Exception ex) {
                    log.warn("Exception when releasing PSTN channel " + pstn + ": " + ex);
                }
                RejectCallTask task = new RejectCallTask(chanId);
                if (threadPool != null) {
                    threadPool.execute(task);
                } else {
                    Thread t = new Thread(task);
                    t.start();
                }
            } else {
                ((AsteriskChannelImpl) pstn).onIncomingCall(chanId, e);
            }
        } else if (name.equals("emgranswer")) {
            AsteriskChannelImpl ch = findChannelById(chanId);
            if (ch != null) {
                ch.onAnswerCall(e);
            }
        } else if (name.equals("emgrringing")) {
            AsteriskChannelImpl ch = findChannelById(chanId);
            if (ch != null) {
                ch.onRingingCall(e);
            }
        }
    }

    // will be invoked from AMIConnection when this object is registered as a listener to AMI response of action
    public void onResponse(AMIConnection conn, AMIResponse response) {
        // Responses with an action id go first to a pending asynchronous listener. If there is
        // none, they go to the connection's transaction manager, where a blocking sendAction is
        // waiting. Responses with no action id are dropped.
        final String actionId = response.get("actionid");
        if (actionId != null) {
            ActionData ad = cancelAction(actionId);
            if (ad != null) {
                ad.listener.onResponse(ad.uid, response);
            } else {
                final TxMgr txMgr = (TxMgr) conn.getAppData();
                txMgr.notifyResponse(actionId, response);
            }
        }
    }

    // will be invoked from AMIConnection when connection is stopped
    public void onStop(AMIConnection conn) {
        // Runs when an AMI connection stops. It wakes every waiter with null: blocking actions,
        // asynchronous listeners, per-channel transactions and conference transactions. It then
        // interrupts the checker so that a reconnect starts at once.
        if (conn != null) {
            // Only the current connection is cleared, so the stop of an old connection cannot
            // discard a newer one that the checker has already installed.
            if (conn == ami) {
                ami = null;
            }

            log.info("AMI connection [" + conn + "] lost, closing resources...");

            try {
                conn.close(false);
            } catch (Exception e) {
                log.warn("Exception when closing AMI resources: " + e);
            }

            TxMgr txMgr = (TxMgr) conn.getAppData();
            txMgr.notifyResponseAll(null);

            // Entries are gathered and the map cleared under the lock, then listeners are called
            // after the lock is released, so listener code does not run while the map is locked.
            ArrayList<ActionData> actions = null;
            synchronized (activeActions) {
                actions = new ArrayList<ActionData>(activeActions.size());
                for (ActionData ad : activeActions.values()) {
                    // Cancelled so that the timeout tasks do not fire later for actions that have
                    // already been answered with null.
                    ad.timeoutTask.cancel();
                    actions.add(ad);
                }
                activeActions.clear();
            }
            for (ActionData ad : actions) {
                ad.listener.onResponse(ad.uid, null);
            }

            synchronized (channelsInUse) {
                for (AsteriskChannelImpl chan : channelsInUse.values()) {
                    chan.notifyResponseAll(null);
                }
            }

            confTxMgr.notifyResponseAll(null);

            checkAMIThread.interrupt();
        }

    }

    // A positive timeout wakes the checker and yields once to give it a chance to reconnect. It
    // does not wait for the reconnect and does not otherwise use the timeout value, so it can
    // still return null.
    public AMIConnection getAMIConnection(long timeout) {
        if (timeout > 0) {
            checkAMIThread.interrupt();
            Thread.yield();
        }
        return ami;
    }

    // Blocking send. It tags the action with a unique "act-" id, opens a Tx under that id in the
    // connection's manager and sends. It then waits up to timeout ms for onResponse to deliver the
    // matching response, throwing AMITimeoutException if there is no connection or no response.
    public AMIResponse sendAction(AMIAction a, int timeout) throws IOException, AMITimeoutException {
        final AMIConnection conn = getAMIConnection(timeout);
        if (conn == null) {
            throw new AMITimeoutException("Can't get AMI connection during " + timeout + "ms");
        }

        String actionId = AMIUtils.getUniqueId("act-");
        a.put("actionid", actionId);

        final TxMgr txMgr = (TxMgr) conn.getAppData();
        final Tx tx = txMgr.getTxInstance(actionId);

        // The Tx is locked from before the send until the wait ends, the same pattern that every
        // other Tx user in this class follows.
        synchronized (tx) {
            try {
                conn.sendAction(a);
            } catch (IOException e) {
                // The Tx is released before rethrowing, so no waiter is left under an id whose
                // action was never sent.
                tx.release();
                throw e;
            }
            final AMIResponse rsp = (AMIResponse) tx.waitResponse(timeout);
            // A null response means either the wait timed out or onStop completed the Tx with null
            // because the connection was lost.
            if (rsp == null) {
                throw new AMITimeoutException("timeout expired when waiting AMI response " + actionId);
            }
            return rsp;
        }
    }

    // Fires once, timeout ms after an asynchronous send. If the action is still pending, it
    // removes it and calls the listener with a null response.
    private class TimeoutTimerTask extends TimerTask {
        private final String actionId;

        TimeoutTimerTask(String actionId) {
            this.actionId = actionId;
        }

        @Override
        public void run() {
            try {
                ActionData ad = cancelAction(this.actionId);
                if (ad != null) {
                    ad.listener.onResponse(ad.uid, null);
                }
            } catch (Throwable e) {
                // Throwable is caught because an exception escaping a TimerTask kills the
                // java.util.Timer thread, and later schedule calls would then fail.
                log.error("Exception when processing timeout task with action ID " + this.actionId, e);
            }
        }
    }

    // Holds what an asynchronous action needs at completion: who to tell, the caller's uid to pass
    // back, and the timeout task to cancel.
    private static class ActionData {
        public final ResponseListener   listener;
        public final String             uid;
        public final TimeoutTimerTask   timeoutTask;

        public ActionData(ResponseListener listener, String uid, TimeoutTimerTask timeoutTask) {
            this.listener = listener;
            this.uid = uid;
            this.timeoutTask = timeoutTask;
        }
    }

    // Removes the entry and cancels its timeout task under the map lock. The caller that gets a
    // non-null result is the only one that notifies the listener; every later caller gets null.
    private ActionData cancelAction(String actionId) {
        ActionData ad = null;
        synchronized (activeActions) {
            ad = activeActions.remove(actionId);
            if (ad != null) {
                ad.timeoutTask.cancel();
            }
        }
        return ad;
    }

    // Asynchronous send. It does not wake the checker, and if there is no connection it fails at
    // once with IOException. The listener later gets either the response or null, after timeout ms
    // or on connection loss.
    public void sendAction(AMIAction a, String uid, ResponseListener listener, int timeout) throws IOException {
        final AMIConnection conn = getAMIConnection(0);
        if (conn == null) {
            throw new IOException("No AMI connection found");
        }

        String actionId = AMIUtils.getUniqueId("act-");
        a.put("actionid", actionId);

        final TimeoutTimerTask timeoutTask = new TimeoutTimerTask(actionId);
        final ActionData ad = new ActionData(listener, uid, timeoutTask);

        // The entry and its timeout task are registered before the send, so a response that
        // arrives very quickly still finds its listener.
        synchronized (activeActions) {
            activeActions.put(actionId, ad);
            timer.schedule(timeoutTask, (long) timeout);
        }

        try {
            conn.sendAction(a);
        } catch (IOException e) {
            // On a send failure the entry is removed and its timeout cancelled, so the listener is
            // never called; the failure reaches the caller as the exception instead.
            cancelAction(actionId);
            throw e;
        } catch (Throwable e) {
            cancelAction(actionId);
            log.error("Unexpected exception when sending action " + actionId, e);
            throw new IOException("Unexpected exception: " + e);
        }
    }

    /*
     * returns the channel to the ChannelRegistrar according to its type
     */
    public void releaseChannel(AsteriskChannelImpl ch) {
        // Returns the channel to the registrar pool that matches its type. Null is ignored, and
        // any other type is only logged.
        if (ch != null) {
            if (ch instanceof AsteriskPstnChannelImpl) {
                try {
                    ChannelRegistrar.releasePstnChannel((PstnChannel) ch);
                } catch (TelecomException e) {
                    log.warn("can't release pstn channel " + ch.getInfo() + e.getMessage(), e);
                }
            } else if (ch instanceof AsteriskMediaChannelImpl) {
                try {
                    ChannelRegistrar.releaseMediaChannel(ch);
                } catch (TelecomException e) {
                    log.warn("can't release media channel " + ch.getInfo() + e.getMessage(), e);
                }
            } else {
                log.warn("can't release channel " + ch.getInfo());
            }
        }
    }

    /*
     * add a channel on channelsInUse map
     */
    public void onCallInitiated(AsteriskChannelImpl ch, String channelId) {
        // Maps the Asterisk channel id to the channel so that findChannelById can route AMI events
        // to it. A second call with the same id replaces the earlier mapping.
        synchronized (channelsInUse) {
            if (log.isDebugEnabled()) {
                log.debug("onCallInitiated(" + ch + ", " + channelId + "): invoked");
            }
            Object prev = channelsInUse.put(channelId, ch);
            if (prev != null) {
                log.debug("onCallInitiated(" + ch + ", " + channelId + "): previous value = " + prev);
            }
        }
    }

    /*
     * remove a channel from channelsInUse map
     */
    public void onCallDropped(AsteriskChannelImpl ch, String channelId) {
        // Removes by id only, whatever channel is currently mapped to that id.
        synchronized (channelsInUse) {
            if (log.isDebugEnabled()) {
                 log.debug("onCallDropped(" + ch + ", " + channelId + "): invoked");
            }
            channelsInUse.remove(channelId);
        }
    }

    // Shares the service's pool, which has no thread limit, with channels and other callers.
    public Executor getExecutor() {
        return threadPool;
    }

    // Exactly 1 gives "No Alarms" and 0 gives "None". Otherwise each set bit from 1 to 16 adds its
    // text and a comma. For example, 66 (bits 1 and 6) gives "Far end LOF (Yellow Alarm),Near end
    // Loss Of Signal". Bit 0 alongside other bits adds nothing.
    public static String dsx1StatusAsString(int status) {
        if (status == DSX1_NO_ALARM) {
            return "No Alarms";
        }
        if (status == 0) {
            return "None";
        }

        StringBuilder msg = new StringBuilder(64);

        if ((status & DSX1_RCV_FAR_END_LOF) == DSX1_RCV_FAR_END_LOF) {
            msg.append("Far end LOF (Yellow Alarm),");
        }
        if ((status & DSX1_XMT_FAR_END_LOF) == DSX1_XMT_FAR_END_LOF) {
            msg.append("Near end sending LOF Indication,");
        }
        if ((status & DSX1_RCV_AIS) == DSX1_RCV_AIS) {
            msg.append("Far end sending AIS,");
        }
        if ((status & DSX1_XMT_AIS) == DSX1_XMT_AIS) {
            msg.append("Near end sending AIS,");
        }
        if ((status & DSX1_NEAR_LOF) == DSX1_NEAR_LOF) {
            msg.append("Near end LOF (Read Alarm),");
        }
        if ((status & DSX1_NEAR_LOS) == DSX1_NEAR_LOS) {
            msg.append("Near end Loss Of Signal,");
        }
        if ((status & DSX1_LOOPBACK) == DSX1_LOOPBACK) {
            msg.append("Near end is looped,");
        }
        if ((status & DSX1_T16AIS) == DSX1_T16AIS) {
            msg.append("E1 TS16 AIS,");
        }
        if ((status & DSX1_RCV_FAR_END_LOMF) == DSX1_RCV_FAR_END_LOMF) {
            msg.append("Far End sending TS16 LOMF,");
        }
        if ((status & DSX1_XMT_FAR_END_LOMF) == DSX1_XMT_FAR_END_LOMF) {
            msg.append("Near End sending TS16 LOMF,");
        }
        if ((status & DSX1_TEST_CODE) == DSX1_TEST_CODE) {
            msg.append("Near End detects test code,");
        }
        if ((status & DSX1_OTHER_FAILURE) == DSX1_OTHER_FAILURE) {
            msg.append("Other (unknown) line status,");
        }
        if ((status & DSX1_UNAVAIL_SIG_STATE) == DSX1_UNAVAIL_SIG_STATE) {
            msg.append("Near end in Unavailable Signal State,");
        }
        if ((status & DSX1_NET_EQUIP_OOS) == DSX1_NET_EQUIP_OOS) {
            msg.append("Carrier Equipment Out of Service,");
        }
        if ((status & DSX1_RCV_PAYLOAD_AIS) == DSX1_RCV_PAYLOAD_AIS) {
            msg.append("DS2 Payload AIS,");
        }
        if ((status & DSX1_DS2_PERF_THRESHOLD) == DSX1_DS2_PERF_THRESHOLD) {
            msg.append("DS2 Performance Threshold Exceeded,");
        }

        // Bits above 16 are appended as one number, keeping the trailing comma before it. For
        // example, 131074 gives "Far end LOF (Yellow Alarm),Unknown status bits: 131072".
        if ((status & (~(DSX1_LAST_KNOWN_BIT | (DSX1_LAST_KNOWN_BIT - 1)))) != 0) {
            msg.append("Unknown status bits: ");
            msg.append(status & (~(DSX1_LAST_KNOWN_BIT | (DSX1_LAST_KNOWN_BIT - 1))));
        } else {
            // The text is never empty here: the status is neither 0 nor 1 and has no unknown bits,
            // so some bit from 1 to 16 is set.
            msg.deleteCharAt(msg.length() - 1);
        }

        return msg.toString();
    }

    // -1, a Trunk's initial or cleared status, and any negative value give "Unknown"; 0 gives
    // "DOWN"; any positive value gives "UP".
    public static String trunkStatusAsString(int status) {
        if (status < 0) {
            return "Unknown";
        }
        return (status == 0) ? "DOWN" : "UP";
    }

    /*
     * handler for SNMP V2 traps.
     * As for now we are interested only in D-channel Failure / Restore traps
     */
    public synchronized void snmpReceivedTrap(SnmpTrapSession session, InetAddress agent,
                                              int port, SnmpOctetString community, SnmpPduPacket pdu) {
        // Handles SNMP v2 traps. The sender's IP is looked up first, then its host name. Only
        // D-channel status traps change state here; everything else is just logged at debug level.
        Gateway gw = null;
        String host = null;
        synchronized (ipToGatewayMap) {
            host = agent.getHostAddress();
            gw = ipToGatewayMap.get(host);
            if (gw == null) {
                // getHostName may do a reverse DNS lookup, which is why it is tried only after the
                // IP lookup fails.
                host = agent.getHostName();
                gw = ipToGatewayMap.get(host);
            }
        }
        String gwInfo = (gw == null) ? agent.toString() : (gw.getName() + '(' + host + ')');

        // The community is checked only when the property is present. setDefaultProperties sets it
        // to "", so by default a trap passes only if its community renders as an empty string.
        String localCommunity = getProperty("simulator.snmp.traps.community");
        String remoteCommunity = community.toString();

        if (localCommunity != null && !localCommunity.equals(remoteCommunity)) {
            log.warn("Received SNMP V2 trap from " + gwInfo + " has an unknown community, skipping");
            return;
        }

        // that for debugging trap PDU
        StringBuilder msg = null;
        msg = new StringBuilder(1024);

        msg.append("SNMP V2 trap received from ");
        msg.append(gwInfo);
        msg.append(" on port ");
        msg.append(port);

        msg.append("\nV2 Trap PDU command......... ");
        msg.append(pdu.getCommand());
        msg.append("\nV2 Trap PDU ID.............. ");
        msg.append(pdu.getRequestId());
        msg.append("\nV2 Trap PDU Length.......... ");
        msg.append(pdu.getLength());
        if (pdu instanceof SnmpPduRequest) {
            msg.append("\nV2 Trap PDU Error Status.... ");
            msg.append(((SnmpPduRequest) pdu).getErrorStatus());
            msg.append("\nV2 Trap PDU Error Index..... ");
            msg.append(((SnmpPduRequest) pdu).getErrorIndex());
        }

        // analyzing traps.
        // we are interested in D-channel traps only with following sequence:
        // 1 - .1.3.6.1.6.3.1.1.4.1.0 snmpTrapOID.0
        //     .1.3.6.1.4.1.5003.9.10.1.21.2.0.37
        // 2 - .1.3.6.1.4.1.5003.9.10.1.21.1.3.0 acReasonText
        //     Trunk no.5 D-channel Failure
        // 3 - .1.3.6.1.4.1.5003.9.10.1.21.1.4.0 alarm status, "0" means cleared
        boolean dchanStatusChange = false;
        int dchanTrunkNum = 0;
        boolean dchanStatusCleared = false;

        // The PDU length is used as the number of variable bindings to scan.
        int varBindCount = pdu.getLength();
        for(int i = 0; i < varBindCount; i++) {
            SnmpVarBind vb = pdu.getVarBindAt(i);
            String name = vb.getName().toString();
            SnmpSyntax value = vb.getValue();
            String valueStr = value.toString();

            msg.append("\nVarbind[");
            msg.append(i);
            msg.append("] := ");
            msg.append(name);
            msg.append(" --> ");
            msg.append(valueStr);

            // The three bindings are tested independently, so their order in the PDU does not
            // matter. A trap counts as a D-channel change only if its trap OID binding matches.
            if (name.equals(".1.3.6.1.6.3.1.1.4.1.0") && valueStr.equals(".1.3.6.1.4.1.5003.9.10.1.21.2.0.37")) {
                dchanStatusChange = true;
            } else if (name.equals(".1.3.6.1.4.1.5003.9.10.1.21.1.3.0")) {
                Pattern p = Pattern.compile("Trunk no\\.(\\d+)", Pattern.CASE_INSENSITIVE);
                Matcher m = p.matcher(valueStr);
                if (m.find()) {
                    // One is added to the number in the reason text, for example "Trunk no.5
                    // D-channel Failure" gives trunk 6, to match the trunk ids that startService
                    // took from the database.
                    dchanTrunkNum = Integer.parseInt(m.group(1)) + 1;
                }
            } else if (name.equals(".1.3.6.1.4.1.5003.9.10.1.21.1.4.0")) {
                // Only the exact value "0" means the alarm has cleared; any other value counts as
                // a failure.
                dchanStatusCleared = valueStr.equals("0");
            }
        }

        log.debug(msg.toString());

        // If no reason text was seen, the trunk number stays 0 and usually matches no trunk, so
        // the change is only logged.
        if (dchanStatusChange) {
            if (gw != null) {
                Trunk trunk = gw.getTrunk(dchanTrunkNum);
                if (trunk != null) {
                    // up re-registers every channel of the trunk, and down unregisters them, so
                    // the registrar stops handing out channels on a trunk whose D-channel has
                    // failed.
                    if (dchanStatusCleared) {
                        trunk.up(gwInfo);
                    } else {
                        trunk.down(gwInfo);
                    }
                } else {
                    log.info("Gateway " + gwInfo +
                             ": D-Channel status of unknown trunk #" + dchanTrunkNum +
                             " has changed to " + (dchanStatusCleared ? "UP" : "DOWN"));
                }
            } else {
                log.info("Unknwon gateway " + gwInfo +
                         ": D-Channel status of trunk #" + dchanTrunkNum +
                         " has changed to " + (dchanStatusCleared ? "UP" : "DOWN"));
            }
        }
    }

    // Handles SNMP v1 traps, which are checked against the community and logged only; they never
    // change trunk state. Unlike the v2 handler, this method is not synchronized.
    public void snmpReceivedTrap(SnmpTrapSession session, InetAddress agent,
                                 int port, SnmpOctetString community, SnmpPduTrap pdu) {
        Gateway gw = null;
        String host = null;
        synchronized (ipToGatewayMap) {
            host = agent.getHostAddress();
            gw = ipToGatewayMap.get(host);
            if (gw == null) {
                host = agent.getHostName();
                gw = ipToGatewayMap.get(host);
            }
        }
        String gwInfo = (gw == null) ? agent.toString() : (gw.getName() + '(' + host + ')');

        String localCommunity = getProperty("simulator.snmp.traps.community");
        String remoteCommunity = community.toString();

        if (localCommunity != null && !localCommunity.equals(remoteCommunity)) {
            log.warn("Received SNMP V1 trap from " + gwInfo + " has an unknown community, skipping");
            return;
        }

        StringBuilder msg = new StringBuilder(1024);

        msg.append("SNMP V1 Trap received from ");
        msg.append(agent.toString());
        msg.append(" on port ");
        msg.append(port);

        msg.append("\nIp Address................. ");
        msg.append(pdu.getAgentAddress());
        msg.append("\nEnterprise Id.............. ");
        msg.append(pdu.getEnterprise());
        msg.append("\nGeneric ................... ");
        msg.append(pdu.getGeneric());
        msg.append("\nSpecific .................. ");
        msg.append(pdu.getSpecific());
        msg.append("\nTimeStamp ................. ");
        msg.append(pdu.getTimeStamp());
        msg.append("\nLength..................... ");
        msg.append(pdu.getLength());

        int varBindCount = pdu.getLength();
        for(int i = 0; i < varBindCount; i++) {
            SnmpVarBind vb = pdu.getVarBindAt(i);
            msg.append("\nVarbind[");
            msg.append(i);
            msg.append("] := ");
            msg.append(vb.getName().toString());
            msg.append(" --> ");
            msg.append(vb.getValue().toString());
        }

        log.debug(msg.toString());
    }

    // Trap session errors are only logged; the session is neither closed nor restarted here.
    public void snmpTrapSessionError(SnmpTrapSession session, int error, Object ref) {
        StringBuilder msg = new StringBuilder(512);

        msg.append("SNMP trap daemon: an error occured in the trap session:");
        msg.append("\nSession error code = ");
        msg.append(error);
        if (ref != null) {
            msg.append("\nSession error reference: ");
            msg.append(ref.toString());
        }
        msg.append('\n');

        log.warn(msg.toString());
    }

    ///////////////////////////////////////////////////////////////////////////
    //                          Channel Provider                             //
    //                            Part                                       //
    ///////////////////////////////////////////////////////////////////////////


    /**
     * return true if specified board name is handled by this channel provider,
     * either as a simulator board or as a gateway configured from DB.
     *
     * @param boardName
     * @return true if this channel provider handle specified board and their channels (including conference channel)
     */
    @Override
    public boolean boardBelongToProvider(String boardName) {
        // Simulator boards are checked first without a lock, then database gateways under the map
        // lock.
        if (boards.contains(boardName)) {
            return true;
        } else {
            synchronized(gatewaysMap) {
                return gatewaysMap.containsKey(boardName);
            }
        }
    }


    @Override
    public List<RegisterChannel> getChannelsByGroup(ChannelGroupType groupType, String groupName)
      throws TelecomException {
        // Only PSTN channels take part. BILLING matches the billing group and REGISTER the
        // register group; a null groupName matches nothing, and other group types give no result.
        // An empty result is returned as null rather than as an empty list.
        List<RegisterChannel> out = new LinkedList<RegisterChannel>();
        synchronized (pstnChannels) {
            if (groupType == ChannelGroupType.BILLING) {
                for (AsteriskPstnChannelImpl ch : pstnChannels) {
                    String bg = ch.getBillingGroup();
                    if (bg != null && bg.equals(groupName)) {
                        out.add(ch);
                    }
                }
            } else if (groupType == ChannelGroupType.REGISTER) {
                for (AsteriskPstnChannelImpl ch : pstnChannels) {
                    String rg = ch.getRegisterGroup();
                    if (rg != null && rg.equals(groupName)) {
                        out.add(ch);
                    }
                }
            }
        }
        return out.size() == 0 ? null : out;
    }


    @Override
    public List<RegisterChannel> getChannelsForBoard(String boardName) throws TelecomException {
        // Only database gateways have channels here; simulator board names give null, as does a
        // gateway with no channels.
        Gateway gw = getGateway(boardName);
        if (gw == null) {
            return null;
        }

        List<RegisterChannel> out = new ArrayList<RegisterChannel>();
        gw.getChannels(out);
        return out.size() == 0 ? null : out;
    }

    public List<RegisterChannel> getChannelsForTrunk(String boardName, int trunkId) throws TelecomException {
        Trunk trunk = getTrunk(boardName, trunkId);
        if (trunk == null) {
            return null;
        }

        List<RegisterChannel> out = new ArrayList<RegisterChannel>();
        trunk.getChannels(out);
        return out.size() == 0 ? null : out;
    }

    // Searches the gateway's trunks in order and returns the first channel with that id.
    public RegisterChannel getChannelById(String boardName, int channelId) throws TelecomException {
        Gateway gw = getGateway(boardName);
        return gw == null ? null : gw.getChannelById(channelId);
    }

    // Registers the channel under the given group through the service's registrar.
    public void registerChannel(RegisterChannel channel, String group, int channelType) {
        channel.register(cr, group);
    }

    public void reAssignChannel(RegisterChannel channel) throws TelecomException {
        channel.register(cr, channel.getRegisterGroup());
    }

    // Re-registers every database gateway channel under its current register group. Count-built
    // PSTN channels and media channels are not touched.
    @Override
    public void reAssignChannels() throws TelecomException {
        Collection<Gateway> gws = gatewaysMap.values();
        for (Gateway gw : gws) {
            List<RegisterChannel> out = new ArrayList<RegisterChannel>();
            gw.getChannels(out);
            for (RegisterChannel ch : out) {
                reAssignChannel(ch);
            }
        }
    }

    @Override
    public void restartBoard(String boardName) throws TelecomException {
        // Unknown names are ignored. For a gateway, every channel on every trunk is registered
        // again under its own register group.
        Gateway gw = getGateway(boardName);
        if (gw != null) {
            gw.register();
        }
    }

    @Override
    public void restartChannel(RegisterChannel channel) throws TelecomException {
        channel.register(cr, channel.getRegisterGroup());
    }

    @Override
    public void restartChannel(String boardName, int chanId) throws TelecomException {
        Gateway gw = getGateway(boardName);
        if (gw != null) {
            AsteriskPstnChannelImpl ch = gw.getChannelById(chanId);
            if (ch != null) {
                ch.register(cr, ch.getRegisterGroup());
            }
        }
    }

    // Unknown gateway or trunk ids are ignored.
    public void restartTrunk(String boardName, int trunkId) throws TelecomException {
        Trunk t = getTrunk(boardName, trunkId);
        if (t != null) {
            t.register();
        }
    }

    @Override
    public void shutdownBoard(String boardName, boolean stop) throws TelecomException {
        
        // A simulator board, found in boards, is handled on a pool thread, so this method returns
        // before its channels are down. A database gateway of the same name is shut down
        // synchronously below. A name that matches neither does nothing.
        if (!boards.isEmpty()) {
            int brdId = boards.indexOf(boardName);
            // shutdown conference service for board
            String brd = boardName;
            if (brdId >= 0) {
                // confChannels was filled in the same order as boards, so the board's position
                // picks its conference channel.
                final ConferenceChannel conf = confChannels.get(brdId); 
                threadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        // unregister all channels per board    
                        List<RegisterChannel> chans = new ArrayList<RegisterChannel>(mediaChannels);
                        chans.addAll(pstnChannels);
                        for (RegisterChannel chan : chans) {
                            if (chan.getBoardId() == brdId) {
                                chan.shutdown();
                                chan.unregister(cr);
                            }
                        }
                        
                        try {
                            // stop conference service for board, it stays in the channels registry
                            conf.shutdown();
                        } catch (Throwable e) {
                            log.error("Could not remove conf service", e);
                        }
                        // STOPPED is reported only after the channels and conference have been
                        // handled, even if the conference shutdown threw.
                        boardsOpMgr.onBoardEvent(brd, ACBoardOperationManager.ACBoardEvent.STOPPED);
                    }
                });
            }
        }
        // shutdown all related (sub) channels
        Gateway gw = null;
        synchronized (gatewaysMap) {
            gw = gatewaysMap.get(boardName);
        }
        if (gw != null) {
            // Shuts down each channel of each trunk on the gateway; unlike trunk down, this does
            // not unregister them.
            gw.shutdown();
        }
    }

    @Override
    public void gracefulShutdownBoard(String boardName) throws TelecomException {
        // not implemented
        throw new TelecomException("gracefulShutdownBoard not implemented in AsteriskService!");
    }

    @Override
    public void shutdownChannel(RegisterChannel channel) throws TelecomException {
        channel.shutdown();
    }

    public void shutdownChannel(String boardName, int chanId) throws TelecomException {
        Gateway gw = getGateway(boardName);
        if (gw != null) {
            AsteriskPstnChannelImpl ch = gw.getChannelById(chanId);
            if (ch != null) {
                ch.shutdown();
            }
        }
    }

    @Override
    public void shutdownTrunk(String boardName, int trunkId) throws TelecomException {
        Trunk t = getTrunk(boardName, trunkId);
        if (t != null) {
            t.shutdown();
        }
    }

    // Reports 0 for every board name.
    public int getNumChannelsForBoard(String boardName) throws TelecomException {
        return 0;
    }

    @Override
    public void startBoard(String boardName) throws TelecomException {
        log.debug("startBoard: " + boardName);
        // Mirrors shutdownBoard. For a simulator board, a pool thread registers the board's
        // channels, re-adds its conference channel, waits 5 seconds and reports STARTED.
        // restartBoard below then re-registers a database gateway of the same name, if there is
        // one.
        if (!boards.isEmpty()) {
            int brdId = boards.indexOf(boardName);
            // start conference service for board
            String brd = boardName;
            final ConferenceService service = this;
            if (brdId >= 0) {
                final ConferenceChannel conf = confChannels.get(brdId); 
                threadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        // register all channels that belong to the board
                        List<RegisterChannel> chans = new ArrayList<RegisterChannel>(mediaChannels);
                        chans.addAll(pstnChannels);
                        for (RegisterChannel chan : chans)  {
                            if (chan.getBoardId() == brdId) {
                                chan.register(cr, chan.getRegisterGroup());
                            }
                        }

                        // register/add conference service for board
                        try {
                            // The same conference channel object that shutdownBoard stopped is
                            // offered to the registrar again.
                            ChannelRegistrar.addConferenceService(service, null, conf);
                            // simulate loading time when board starting up
                            Thread.sleep(5000);
                        } catch (Throwable e) {
                            log.error("Error", e);
                        }
                        // STARTED is reported even when adding the conference service or the sleep
                        // threw, because the catch above only logs.
                        boardsOpMgr.onBoardEvent(brd, ACBoardOperationManager.ACBoardEvent.STARTED);
                    }
                });
            }
        }
        
        // restart all related (sub) channels
        restartBoard(boardName);
    }

    @Override
    public void startChannel(String boardName, int chanId) throws TelecomException {
        restartChannel(boardName, chanId);
    }

    @Override
    public void startChannelsByGroup(ChannelGroupType groupType, String groupName) throws TelecomException {
        // getChannelsByGroup returns null when nothing matches, so an unknown group does nothing
        // here.
        List<RegisterChannel> chs = getChannelsByGroup(groupType, groupName);
        if (chs != null) {
            for (RegisterChannel ch : chs) {
                ch.register(cr, ch.getRegisterGroup());
            }
        }
    }

    @Override
    public void startTrunk(String boardName, int trunkId) throws TelecomException {
        restartTrunk(boardName, trunkId);
    }

    @Override
    public void unregisterChannel(RegisterChannel channel) { channel.unregister(cr); }

    // Returns the channel it unregistered, or null when the gateway or channel id is unknown.
    @Override
    public RegisterChannel unregisterChannel(String boardName, int chanId) {
        Gateway gw = getGateway(boardName);
        if (gw != null) {
            AsteriskPstnChannelImpl ch = gw.getChannelById(chanId);
            if (ch != null) {
                ch.unregister(cr);
                return ch;
            }
        }
        return null;
    }

    public Gateway getGateway(String gwName) {
        synchronized(gatewaysMap) {
            return gatewaysMap.get(gwName);
        }
    }

    // Null for an unknown gateway or a trunk id that has no channels.
    public Trunk getTrunk(String gwName, int trunkId) {
        Gateway gw = getGateway(gwName);
        if (gw == null) {
            return null;
        }
        return gw.getTrunk(trunkId);
    }

    // finds a channel in use by its Asterisk channel id
    public AsteriskChannelImpl findChannelById(String id) {
        // Null or empty ids return null without taking the lock, which covers events that carry no
        // channel field.
        if (id != null && id.length() != 0) {
          synchronized (channelsInUse) {
              return channelsInUse.get(id);
          }
        }
        return null;
    }

    //-------------------------------------------
    // loading props
    //-------------------------------------------
    private void setDefaultProperties() {
        // set default props
        props = new Properties();
        // Defaults that the properties file overrides. They give 100 PSTN and 200 media channels
        // (100 ivr + 100 rtp, since media.number has no default), 50 conferences, AMI on localhost
        // port 5038, database mode and traps off, and an empty trap community.
        props.setProperty("simulator.enabled", "true");
        props.setProperty("simulator.asterisk.hostname", "localhost");
        props.setProperty("simulator.asterisk.manager.login", "manager");
        props.setProperty("simulator.asterisk.manager.password", "manager");
        props.setProperty("simulator.asterisk.manager.port", "5038");
        props.setProperty("simulator.channel.pstn.db.enabled", "false");
        props.setProperty("simulator.channel.pstn.number", "100");
        props.setProperty("simulator.channel.ivr.number", "100");
        props.setProperty("simulator.channel.rtp.number", "100");
        props.setProperty("simulator.channel.sip.number", "0");
        props.setProperty("simulator.channel.pstn.number", "100");
        props.setProperty("simulator.channel.conf.number", "50");
        props.setProperty("simulator.snmp.traps.enabled", "false");
        props.setProperty("simulator.snmp.traps.port", "162");
        props.setProperty("simulator.snmp.traps.localAddr", "");
        props.setProperty("simulator.snmp.traps.community", "");
        props.setProperty("simulator.record.minWordLength", "100");
        props.setProperty("simulator.record.betweenWordsSilence", "40");
    }

    // sets the default properties, then overrides them from the given properties file
    private void loadProperties(String resourceName) {
        // Always starts from fresh defaults, then overlays the file. A missing or unreadable file
        // leaves only the defaults, and keys absent from the file keep their default values.
        log.debug("Asterisk Service: trying to loading properties...");
        setDefaultProperties();
        try (InputStream strm = new FileInputStream(resourceName)) {
            this.props.load(strm);
            log.debug("Asterisk Service: properties has been successfully loaded");
        } catch (FileNotFoundException e) {
            log.warn("Asterisk Service: can't find properties: " + resourceName + ", using default values");
        } catch (IOException e) {
            log.warn("Asterisk Service: IO exception when loading properties: " +
                     e + ", using dafault values");
        }
    }

    // Returns null for keys with no default and no value in the file; the callers above treat null
    // as unset.
    public String getProperty(String key) {
        return this.props.getProperty(key);
    }

    public String getProperty(String key, String defaultValue) {
        return this.props.getProperty(key, defaultValue);
    }


    // Rejects an incoming call by sending a hangup with cause 31 through the channel helper. Each
    // task has its own TxMgr, named after the rejected channel.
    class RejectCallTask implements Runnable {
        private final String channelId;
        private final TxMgr txMgr;

        RejectCallTask(String channelId) {
            this.channelId = channelId;
            this.txMgr = new TxMgr("reject call " + channelId);
        }

        @Override
        public void run() {
            AsteriskChannelImpl.sendHangupAction(this.txMgr, AsteriskService.this, this.channelId, 31);
        }
    }

    // Unregisters one channel on a pool thread when a configured hangup cause has
    // downline=channel.
    class UnregisterChannelTask implements Runnable {
        RegisterChannel chan;

        UnregisterChannelTask(RegisterChannel chan) {
            this.chan = chan;
        }

        @Override
        public void run() {
            this.chan.unregister(AsteriskService.this.cr);
        }
    }

    // Takes a whole trunk down on a pool thread. This unregisters its channels and sets its status
    // to DOWN, and the gateway name is used as the gateway text in the log.
    class UnregisterTrunkTask implements Runnable {
        String gwName;
        int trunkId;

        UnregisterTrunkTask(String gwName, int trunkId) {
            this.gwName = gwName;
            this.trunkId = trunkId;
        }

        @Override
        public void run() {
            Trunk trunk = AsteriskService.this.getTrunk(this.gwName, this.trunkId);
            if (trunk != null) {
                trunk.down(this.gwName);
            }
        }
    }

    // A gateway trunk and its PSTN channels. status is -1 (unknown), 0 (D-channel down) or 1 (up).
    // The channel list has no lock of its own; startService adds channels while holding the
    // pstnChannels lock.
    class Trunk {
        private final int id;
        private final List<AsteriskPstnChannelImpl> channels = new ArrayList<AsteriskPstnChannelImpl>();
        private int status = -1;

        public Trunk(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        public int getStatus() {
            return this.status;
        }

        public void addChannel(AsteriskPstnChannelImpl ch) {
            channels.add(ch);
        }

        public void getChannels(List<RegisterChannel> out) {
            out.addAll(channels);
        }

        /**
         * Linear scan; the first channel with the id wins.
         */
        public AsteriskPstnChannelImpl getChannelById(int chanId) {
            for (AsteriskPstnChannelImpl ch : channels) {
                if (ch.getId() == chanId) {
                    return ch;
                }
            }
            return null;
        }

        public void shutdown() {
            for (AsteriskPstnChannelImpl ch : channels) {
                ch.shutdown();
            }
        }

        public void register() {
            for (AsteriskPstnChannelImpl ch : channels) {
                ch.register(cr, ch.getRegisterGroup());
            }
        }

        public void unregister() {
            for (AsteriskPstnChannelImpl ch : channels) {
                ch.unregister(cr);
            }
        }

        /**
         * Logs the transition, sets the status to UP and registers every channel again. A repeated
         * up registers them again too.
         */
        public void up(String gwInfo) {
            log.info("Gateway " + gwInfo +
                     ": D-Channel status of trunk #" + id +
                     " has changed from " + trunkStatusAsString(status) + " to UP");
            this.status = 1;
            register();
        }

        /**
         * Logs the transition, sets the status to DOWN and unregisters every channel, so the
         * registrar no longer hands them out.
         */
        public void down(String gwInfo) {
            log.info("Gateway " + gwInfo +
                     ": D-Channel status of trunk #" + id +
                     " has changed from " + trunkStatusAsString(status) + " to DOWN");
            this.status = 0;
            unregister();
        }

        /**
         * Resets only the displayed status to "Unknown"; channel registration is left as it is.
         */
        public void clearStatus() {
            this.status = -1;
        }
    }

    // A database gateway board with its trunks and an SNMP session used for status queries.
    // snmpSess is null if the session could not be created and becomes null after close.
    class Gateway {
        private final String name;
        private final String ip;
        private final List<Trunk> trunks = new ArrayList<Trunk>();
        private MySnmpSession snmpSess;

        public Gateway(String name, String ip) {
            this.name = name;
            this.ip = ip;
            try {
                this.snmpSess = new MySnmpSession(ip);
            } catch (Exception e) {
                log.warn("Exception when creating SNMP session for gateway " + name + "(" + ip + "): " + e);
                this.snmpSess = null;
            }
        }

        public String getName() {
            return name;
        }

        public String getIp() {
            return ip;
        }

        public MySnmpSession getSnmpSession() {
            return snmpSess;
        }

        public void addTrunk(Trunk t) {
            trunks.add(t);
        }

        public Trunk getTrunk(int id) {
            for (Trunk t : trunks) {
                if (t.getId() == id) {
                    return t;
                }
            }
            return null;
        }

        public Collection<Trunk> getTrunks() {
            return trunks;
        }

        public void getChannels(List<RegisterChannel> out) {
            for (Trunk t : trunks) {
                t.getChannels(out);
            }
        }

        public AsteriskPstnChannelImpl getChannelById(int id) {
            for (Trunk t : trunks) {
                AsteriskPstnChannelImpl ch = t.getChannelById(id);
                if (ch != null) {
                    return ch;
                }
            }
            return null;
        }

        public void shutdown() {
            for (Trunk t : trunks) {
                t.shutdown();
            }
        }

        public void register() {
            for (Trunk t : trunks) {
                t.register();
            }
        }

        public void unregister() {
            for (Trunk t : trunks) {
                t.unregister();
            }
        }

        /**
         * Walks one DSX1 status column with GETNEXT requests and adds one line per integer value.
         * It stops on no response, on a name past stopOid, or on endOfMibView. Without an SNMP
         * session it returns just the header and a note.
         */
        public String getDSX1Status() {
            MySnmpSession sess = snmpSess;
            StringBuilder str = new StringBuilder("Gateway ");
            str.append(name);
            str.append('(');
            str.append(ip);
            str.append(')');
            str.append(": ");

            if (sess == null) {
                str.append("no SNMP session available");
                return str.toString();
            }

            SnmpObjectId oid = new SnmpObjectId(".1.3.6.1.2.1.10.18.6.1.10");
            // stopOid is a copy of the base OID with its last component raised by one, for example
            // ...6.1.10 becomes ...6.1.11. The walk stops once a returned name compares past it.
            SnmpObjectId stopOid = new SnmpObjectId(oid);
            int[] tmp = stopOid.getIdentifiers();
            tmp[tmp.length - 1]++;
            stopOid.setIdentifiers(tmp);

            while (true) {
                SnmpVarBind vb = snmpSess.getNext(oid);
                if (vb == null) {
                    str.append("no SNMP response received");
                    break;
                }
                if (stopOid.compare(vb.getName()) < 0) {
                    break;
                } else if (vb.getValue().typeId() == -126) {
                    // SNMP endOfMibView
                    break;
                }

                // Each request continues from the last name returned, so the walk advances row by
                // row.
                oid = vb.getName();
                SnmpSyntax v = vb.getValue();
                // Values that are not integers are skipped without output.
                if (v instanceof SnmpInt32) {
                    int[] ids = oid.getIdentifiers();
                    // The line number shown is the last OID component plus one; for example, a row
                    // index of 5 prints "DSX1 line #6".
                    int idx = ids[ids.length - 1] + 1;
                    int status = ((SnmpInt32) v).getValue();

                    str.append('\n');
                    str.append("\tDSX1 line #");
                    str.append(idx);
                    str.append(": ");
                    str.append(dsx1StatusAsString(status));
                }
            }

            return str.toString();
        }

        public void close() {
            if (snmpSess != null) {
                snmpSess.stop();
                snmpSess = null;
            }
        }
    }

    // Turns the callback-based SNMP session into blocking calls. Each request gets a new id, a Tx
    // is opened under that id, and the request is sent; the handler callbacks then complete the Tx
    // with a binding, or with null on error or timeout.
    class MySnmpSession implements SnmpHandler {
        private final SnmpSession session;
        private int curId = 0;
        private final TxMgr txMgr;

        public MySnmpSession(String host) throws Exception {
            // A manager per gateway, named after its host, keeps the request ids of different
            // gateways apart.
            this.txMgr = new TxMgr(host);

            InetAddress agent = InetAddress.getByName(host);
            SnmpPeer peer = new SnmpPeer(agent);
            peer.setPort(AsteriskService.this.snmpInfo.snmpPort);
            peer.setTimeout(AsteriskService.this.snmpInfo.snmpTimeout);
            peer.setRetries(AsteriskService.this.snmpInfo.snmpRetries);
            SnmpParameters parms = peer.getParameters();
            parms.setVersion(1);
            parms.setReadCommunity(AsteriskService.this.snmpInfo.snmpReadCommunity);
            session = new SnmpSession(peer);
            session.setDefaultHandler(this);
        }

        public void stop() {
              session.close();
        }

        //If the request timed out the method will return null.
        public SnmpSyntax get(String oid) {
            SnmpVarBind[] vblist = new SnmpVarBind[] { new SnmpVarBind(oid) };
            // 160 is the GET PDU type
            SnmpPduRequest pdu = new SnmpPduRequest(160, vblist);
            int id;
            synchronized (this) {
                // Ids are taken under the session's lock, so concurrent requests on one gateway
                // never share an id and their Tx entries stay separate.
                id = ++curId;
            }
            pdu.setRequestId(id);

            Tx tx = txMgr.getTxInstance(String.valueOf(id));
            SnmpVarBind resp;
            // The wait is the peer timeout plus 10000 ms; for example, a 3000 ms SNMP timeout
            // waits up to 13000 ms. Null comes back from the wait on a timeout or an error
            // callback.
            synchronized (tx) {
                session.send(pdu);
                resp = (SnmpVarBind) tx.waitResponse(snmpInfo.snmpTimeout + 10000);
            }
            if (resp == null) {
                return null;
            }
            return resp.getValue();
        }

        public SnmpVarBind getNext(String oid) {
            return getNext(new SnmpObjectId(oid));
        }

        //If the request timed out the method will return null.
        public SnmpVarBind getNext(SnmpObjectId oid) {
            SnmpVarBind[] vblist = new SnmpVarBind[] { new SnmpVarBind(oid) };
            // 161 is the GETNEXT PDU type
            SnmpPduRequest pdu = new SnmpPduRequest(161, vblist);
            int id;
            synchronized (this) {
                id = ++curId;
            }
            pdu.setRequestId(id);

            Tx tx = txMgr.getTxInstance(String.valueOf(id));
            SnmpVarBind resp;
            synchronized (tx) {
                session.send(pdu);
                resp = (SnmpVarBind) tx.waitResponse(snmpInfo.snmpTimeout + 10000);
            }
            // May return null; getDSX1Status treats null as "no SNMP response received".
            return resp;
        }

        //SnmpHandler functions
        public void snmpInternalError(SnmpSession session, int err, SnmpSyntax pdu) {
            // Completes the waiting Tx with null so the caller returns at once instead of waiting
            // out its timeout.
            if (!(pdu instanceof SnmpPduRequest)) {
                log.warn("snmpInternalError(): Unknown PDU: " + pdu);
                return;
            }
            SnmpPduRequest req = (SnmpPduRequest) pdu;
            log.warn("SNMP request ID " + req.getRequestId() + ": internal error, code " + err);
            txMgr.notifyResponse(String.valueOf(req.getRequestId()), null);
        }

        public void snmpReceivedPdu(SnmpSession session, int command, SnmpPduPacket pdu) {
            // Only the first binding is passed on, which matches the single binding each request
            // sends.
            SnmpVarBind varBind = pdu.getVarBindAt(0);
            if (log.isTraceEnabled()) {
                log.trace("SNMP request ID " + pdu.getRequestId() + ": " + varBind.getName() + " = " + varBind.getValue());
            }
            txMgr.notifyResponse(String.valueOf(pdu.getRequestId()), varBind);
        }

        /**
         * A library timeout also completes the Tx with null, so get returns null and getNext
         * returns null.
         */
        public void snmpTimeoutError(SnmpSession session, SnmpSyntax pdu) {
            if (!(pdu instanceof SnmpPduRequest)) {
                log.warn("snmpTimeoutError(): Unknown PDU: " + pdu);
                return;
            }
            SnmpPduRequest req = (SnmpPduRequest) pdu;
            log.debug("SNMP request ID " + req.getRequestId() + ": timeout occured");
            txMgr.notifyResponse(String.valueOf(req.getRequestId()), null);
        }
    }

    // Polls regEvents every timeout ms. It removes the due entries under the map lock, then
    // processes them after releasing it: channel entries re-register the channel, and trunk
    // entries bring the trunk up. A due entry is handled once, and re-registration can be up to
    // one polling period late.
    class RegMonitorThread extends Thread {
        private volatile boolean started = true;
        private final int timeout;

        public RegMonitorThread(int timeout) {
            super("RegMonitorThread");
            this.timeout = timeout;
        }

        @Override
        public void run() {
            List<RegEvent> list = new ArrayList<RegEvent>();
            while (started) {
                list.clear();
                try {
                    synchronized (regEvents) {
                        // find RegEvents to process, remove them from list
                        long curMs = System.currentTimeMillis();
                        for (RegEvent ev : regEvents.values()) {
                            if (ev.startTime <= curMs) {
                                list.add(ev);
                            }
                        }
                        // Removal runs in a second loop because the map cannot be changed while
                        // its values are being iterated.
                        for (RegEvent ev : list) {
                            regEvents.remove(ev.key);
                        }
                    }

                    // process list
                    for (RegEvent ev : list) {
                        if (ev.isChannel) {
                            ev.pstn.register(cr, ev.pstn.getRegisterGroup());
                        } else {
                            Trunk trunk = getTrunk(ev.pstn.getGatewayName(), ev.pstn.getTrunkId());
                            if (trunk != null) {
                                trunk.up(ev.pstn.getGatewayName());
                            }
                        }
                    }
                } catch (Exception e) {
                    log.warn("Exception when RegMonitor iteration: " + e);
                }
                try {
                    Thread.sleep(timeout);
                } catch(InterruptedException e) {
                    // Clears the interrupt flag. stopNow's interrupt only cuts the sleep short,
                    // and the cleared started flag ends the loop.
                    interrupted();
                }
            }
        }

        /**
         * Returns only after the thread has finished its current pass, so no re-registration
         * happens after stopService.
         */
        public void stopNow() {
            started = false;
            interrupt();
            try {
                this.join();
            } catch (InterruptedException e) {
                interrupted();
            }
        }
    }

    // Checks the AMI connection, then sleeps for the interval. getAMIConnection and onStop
    // interrupt the sleep to force an early check, and any exception from a check is logged
    // without ending the thread.
    class CheckAMIConnectionThread extends Thread {
        private volatile boolean started = true;
        private final long interval;

        CheckAMIConnectionThread(long interval) {
            super("AMI-Checker");
            this.interval = interval;
        }

        @Override
        public void run() {
            while (started) {
                try {
                    checkAMIConnection();
                } catch(Throwable e) {
                    log.error("AMI(checker): exception - " + e);
                }
                try {
                    // The interrupt is swallowed because it only serves to wake the thread; the
                    // loop condition decides whether to stop.
                    Thread.sleep(interval);
                } catch (InterruptedException e) {}
            }
        }

        public void stopNow() {
            started = false;
            interrupt();
            try {
                this.join();
            } catch (InterruptedException e) {
                interrupted();
            }
        }
    }

    // Builds and connects a new AMI connection from the properties, with a fresh action TxMgr for
    // each connection. A non-numeric port falls back to 5038; out-of-range ports and blank host
    // names are not applied, and a null password becomes empty. A failed connect message is only
    // logged and the connection is still returned, so the next check calls isOk on it.
    private AMIConnection createAMIConnection() throws IOException {
        final String hostname = getProperty("simulator.asterisk.hostname");
        int port = 5038;
        try {
            port = Integer.parseInt(getProperty("simulator.asterisk.manager.port"));
        } catch (NumberFormatException e) {
            log.warn("Invalid port syntax in simulator.asterisk.manager.port: " + e);
        }
        final String login = getProperty("simulator.asterisk.manager.login");
        String password = getProperty("simulator.asterisk.manager.password");

        AMIConnection connection = null;
        try {
            connection = new AMIConnection(AsteriskService.this, new TxMgr("actionTxMgr"));
            if (hostname != null && hostname.length() > 0) {
                connection.setHost(hostname);
            }
            if (port > 0 && port < 65536) {
                connection.setPort(port);
            }
            if (login != null) {
                connection.setUsername(login);
            }
            if (password == null) {
                password = "";
            }
            connection.setPassword(password);

            String msg = connection.connect(true);
            if (msg != null) {
                log.warn("AMI connection failed: " + msg);
            } else {
                log.info("AMI connection successfully established");
            }

            return connection;
        } catch (IOException e) {
            // On IOException the half-built connection is closed before the exception is rethrown
            // to checkAMIConnection.
            if (connection != null) {
                try {
                    connection.close(true);
                } catch (IOException io) {
                    log.warn("createAMIConnection: exception when closing AMI connection - " + io);
                }
            }
            throw e;
        }
    }

    // Keeps the current connection while isOk reports true. Otherwise it closes the old one,
    // clears ami, and tries to create a new one; if that fails, ami stays null until the next
    // pass.
    protected void checkAMIConnection() {
        AMIConnection conn = ami;
        if (log.isTraceEnabled()) {
            log.trace("checkAMIConnection: INVOKED, ami = " + conn);
        }
        if (conn != null && conn.isOk(true)) {
            if (log.isTraceEnabled()) {
                log.trace("checkAMIConnection: AMI is ok");
            }
            return;
        }

        if (conn != null) {
            try {
                conn.close(true);
            } catch(Exception e) {
                log.warn("checkAMIConnection: exception when closing old AMI connection - " + e);
            }
        }
        // Cleared before the reconnect attempt, so senders see no connection instead of the closed
        // one while it runs.
        ami = null;

        try {
            ami = createAMIConnection();
        } catch (IOException e) {
            log.warn("checkAMIConnection: exception when creating connection - " + e);
        }
    }

    /**
     * registers the first PSTN channel num times in group "group"
     *
     * @param group
     * @param num
     * @throws Exception
     */

    @MBeanOperation 
    public void registerInGroup(String group, int num) throws Exception {
      // Registers the first PSTN channel num times in the given group. With no PSTN channels,
      // get(0) throws IndexOutOfBoundsException.
      for (int i=0; i < num; i++)
        ChannelRegistrar.registerPstnChannel(pstnChannels.get(0), group);
    }
    
    @MBeanOperation 
    public String testit(int x) throws Exception {
      // x is a position in pstnChannels. The channel is unregistered and then registered again in
      // the default group.
      PstnChannel chan = pstnChannels.get(x);
      ChannelRegistrar.unregisterPstnChannel(chan);
      ChannelRegistrar.registerPstnChannel(chan, null);
      return chan.toString();
    }
    
    @MBeanOperation 
    public String unreg(int x) throws Exception {
      // Unregisters the PSTN channel at position x and returns its description.
      PstnChannel chan = pstnChannels.get(x);
      ChannelRegistrar.unregisterPstnChannel(chan);
      return chan.toString();
    }
  
    @MBeanOperation 
    public String reg(int x) throws Exception {
      // Registers the PSTN channel at position x in the default (null) group.
      PstnChannel chan = pstnChannels.get(x);
      ChannelRegistrar.registerPstnChannel(chan, null);
      return chan.toString();
    }
    
    @MBeanOperation 
    public String regWithRegisterGroup(int x, String registerGroup) throws Exception {
      // Registers the PSTN channel at position x under the given register group.
      PstnChannel chan = pstnChannels.get(x);
      ChannelRegistrar.registerPstnChannel(chan, registerGroup);

      return chan.toString();
    }
    
    @MBeanOperation
    public synchronized String showGatewaysTrunks() {
        // Lists each gateway as "Gateway name(ip):" followed by one tab-indented "Trunk #id:
        // STATUS" line per trunk.
        StringBuilder msg = new StringBuilder(256);

        synchronized(gatewaysMap) {
            for (Gateway gw : gatewaysMap.values()) {
                msg.append("Gateway ");
                msg.append(gw.getName());
                msg.append('(');
                msg.append(gw.getIp());
                msg.append("):\n");
                for (Trunk trunk : gw.getTrunks()) {
                    msg.append("\tTrunk #");
                    msg.append(trunk.getId());
                    msg.append(": ");
                    msg.append(trunkStatusAsString(trunk.getStatus()));
                    msg.append('\n');
                }
                msg.append('\n');
            }
        }
        return msg.toString();
    }

    @MBeanOperation
    public synchronized String showGatewaysFullInfo() {
        // Builds three sections: trunk status, DSX1 line status, and board details fetched with
        // SNMP GET. The gateways are copied out of the map first, so the slow SNMP calls run
        // without holding the map lock.
        StringBuilder msg = new StringBuilder(1024);

        msg.append("----------------------- Trunk status -----------------------\n");
        msg.append(showGatewaysTrunks());
        msg.append('\n');

        msg.append("--------------------- DSX1 line status ---------------------\n");
        List<Gateway> gateways;
        synchronized(gatewaysMap) {
            gateways = new ArrayList<Gateway>(gatewaysMap.values());
        }
        for (Gateway gw : gateways) {
            msg.append(gw.getDSX1Status());
            msg.append("\n\n");
        }
        msg.append('\n');

        msg.append("---------------------- Addtional Info ----------------------\n");
        for (Gateway gw : gateways) {
            msg.append("Gateway ");
            msg.append(gw.getName());
            msg.append('(');
            msg.append(gw.getIp());
            msg.append("): ");

            MySnmpSession sess = gw.getSnmpSession();
            if (sess == null) {
                msg.append("no SNMP session available\n");
                continue;
            }

            StringBuilder msg2 = new StringBuilder();
            // Each detail is requested only after the one before it has answered. Trunks Count
            // alone may be missing without ending the chain.
            SnmpSyntax val = sess.get(".1.3.6.1.4.1.5003.9.10.10.2.1.1.0");
            if (val != null) {
                msg2.append("\n\tBoard Type: ");
                msg2.append(val.toString());

                val = sess.get(".1.3.6.1.4.1.5003.9.10.10.2.3.1.0");
                if (val != null) {
                    msg2.append("\n\tBoard Name: ");
                    msg2.append(val.toString());

                    val = sess.get(".1.3.6.1.4.1.5003.9.10.10.2.1.4.0");
                    if (val != null) {
                        msg2.append("\n\tCPU Speed: ");
                        msg2.append(val.toString());

                        val = sess.get(".1.3.6.1.4.1.5003.9.10.10.2.2.1.0");
                        if (val != null) {
                            msg2.append("\n\tSoftware Version: ");
                            msg2.append(val.toString());

                            val = sess.get(".1.3.6.1.4.1.5003.9.10.10.2.4.3.0");
                            if (val != null) {
                                msg2.append("\n\tTrunks Count: ");
                                msg2.append(val.toString());
                            }

                            val = sess.get(".1.3.6.1.4.1.5003.9.10.10.2.7.1.0");
                            if (val != null) {
                                msg2.append("\n\tUp Time: ");
                                msg2.append(val.toString());
                                msg2.append(" seconds");

                                val = sess.get(".1.3.6.1.4.1.5003.9.10.10.2.5.1.0");
                                if (val != null) {
                                    msg2.append("\n\tBoard Temperature: ");
                                    msg2.append(val.toString());
                                    msg2.append(" degrees of Celsius");

                                    // Board details are added only if every request through
                                    // temperature answered. Otherwise a single "no SNMP response
                                    // received" line replaces the partial details.
                                    msg2.append("\n\n");
                                    msg.append(msg2);
                                } else {
                                    msg.append("no SNMP response received\n");
                                }
                            }  else {
                                msg.append("no SNMP response received\n");
                            }
                        } else {
                            msg.append("no SNMP response received\n");
                        }
                    } else {
                        msg.append("no SNMP response received\n");
                    }
                } else {
                    msg.append("no SNMP response received\n");
                }
            } else {
                msg.append("no SNMP response received\n");
            }
        }

        return msg.toString();
    }

    @MBeanOperation
    public synchronized String clearTrunkStatus(String gatewayName) {
        // Resets every trunk of the named gateway to "Unknown" status; channel registrations are
        // not changed.
        if (gatewayName == null || gatewayName.length() <= 0) {
            return "No name specified";
        }

        Gateway gw = getGateway(gatewayName);
        if (gw == null) {
            return "Gateway " + gatewayName + " not found";
        }

        for (Trunk trunk : gw.getTrunks()) {
            trunk.clearStatus();
        }

        return "Done";
    }



    @MBeanOperation
    public String showPstnChannels() {
        // Prints the count and then each PSTN channel's toString, holding the list lock.
        StringBuilder msg = new StringBuilder(512);

        synchronized(pstnChannels) {
            msg.append("------ Number of PSTN channels: ");
            msg.append(pstnChannels.size());
            msg.append(" ------\n");
            for (PstnChannel pstn : pstnChannels) {
                msg.append(pstn.toString());
                msg.append('\n');
            }
        }
        return msg.toString();

    }

    @MBeanOperation
    public String showMediaChannels() {
        StringBuilder msg = new StringBuilder(512);

        synchronized(mediaChannels) {
            msg.append("------ Number of MEDIA channels: ");
            msg.append(mediaChannels.size());
            msg.append(" ------\n");
            for (AsteriskMediaChannelImpl media : mediaChannels) {
                msg.append(media.toString());
                msg.append('\n');
            }
        }
        return msg.toString();
    }

    @MBeanOperation
    public String showConferences() {
        StringBuilder msg = new StringBuilder(512);

        // Used conferences are derived as maxConfs minus availableConfs; for example 50 max and 47
        // available show 3 used.
        int availConfs;
        synchronized(confMutex) {
            availConfs = availableConfs;
        }
        msg.append("Max confs: ");
        msg.append(maxConfs);
        msg.append("\nAvailable confs: ");
        msg.append(availConfs);
        msg.append("\nUsed confs: ");
        msg.append(maxConfs - availConfs);
        msg.append("\n\n");

        synchronized (activeConfs) {
            if (!activeConfs.isEmpty()) {
                msg.append("------ Active conferences ------\n");
                for (Conference c : activeConfs.values()) {
                    msg.append("Conference ID#");
                    msg.append(c.id);
                    msg.append(", callId: ");
                    msg.append(c.callid);
                    msg.append(", createdTime: ");
                    msg.append(c.createdTime);
                    msg.append('\n');

                    for (Map.Entry<Channel, ConfereeRole> e : c.participants.entrySet()) {
                        msg.append(" - ");
                        msg.append(e.getValue());
                        msg.append(" => ");
                        msg.append(e.getKey());
                        msg.append('\n');
                    }
                }
            }
        }

        return msg.toString();
    }

    @MBeanOperation
    public String showChannelsInUse() {
        // Prints each Asterisk channel id with its channel, holding the map lock so the list is
        // consistent.
        StringBuilder msg = new StringBuilder(512);

        synchronized(channelsInUse) {
            msg.append("------ Number of Channels In Use: ");
            msg.append(channelsInUse.size());
            msg.append(" ------\n");
            for (String id : channelsInUse.keySet()) {
                msg.append(id);
                msg.append(" => ");
                msg.append(channelsInUse.get(id).toString());
                msg.append('\n');
            }
        }
        return msg.toString();

    }

    @Override
    public Collection<?> getConferenceChannels() {
        // Returns an empty collection; conference channels are tracked through activeConfs
        // instead.
        return Collections.emptyList();
    }

    @Override
    public Collection<?> getConferenceChannelsInUse() {
        return Collections.emptyList();
    }

    /* Reset maximum number used by application.
     * Returns number that was before reset.
     *
     * @return                  number of busy resources
     */
    @Override
    public int resetMaxResourceUsed() {
        // Returns the previous high-water mark and restarts it from current usage. For example,
        // with 50 max, 45 available and a mark of 8, it returns 8 and sets the mark to 5.
        int maxUsed = 0;
        synchronized(confMutex) {
            maxUsed = maxConfsUsed;
            maxConfsUsed = maxConfs - availableConfs;
        }
        return maxUsed;
    }

    //=======================================================
    // Conference service implementation
    //-------------------------------------------------------
    // Conference ID generator - acts as fake for emgr conference id control inside Asterisk
    private static Object lastConfIdMutex = new Object();
    // Static, so conference ids are unique across every instance of the service in the same class
    // loader.
    private static int lastConfId = 0;

    // number of max conference channels
    private int maxConfs;

    // number of available conference channels
    private int availableConfs;

    // max number of used conference channels
    private int maxConfsUsed;

    // mutex controlling access to conference channels (maxConfs, availableConfs, maxConfsUsed)
    private final Object confMutex = new Object();

    // hashtable contains active conferences
    private final HashMap<Integer, Conference> activeConfs = new HashMap<Integer, Conference>();

    // Local record of a created conference: its id, call id, creation time and each participant's
    // role. The participants map has no lock of its own and is used only under the activeConfs
    // lock.
    private static class Conference {
        public final int id;
        public final String callid;
        public final long createdTime;
        public final HashMap<Channel, ConfereeRole> participants;

        public Conference(int id, String callid) {
            this.id = id;
            this.callid = callid;
            this.createdTime = System.currentTimeMillis();
            this.participants = new HashMap<Channel, ConfereeRole>();
        }

        public void addParticipant(Channel chan, ConfereeRole role) {
            this.participants.put(chan, role);
        }

        public void removeParticipant(Channel chan) {
            this.participants.remove(chan);
        }

        public ConfereeRole getParticipantRole(Channel chan) {
            return this.participants.get(chan);
        }
    }

    // Increments under a static lock. When the increment overflows past Integer.MAX_VALUE, the id
    // is reset and 0 is returned; the next call returns 1.
    private static int createUniqueConferenceId() {
        synchronized (lastConfIdMutex) {
            lastConfId++;
            if (lastConfId <= 0) {
                lastConfId = 0;
            }
            return lastConfId;
        }
    }

    // Callers hold confMutex. It raises maxConfsUsed to the current usage and never lowers it;
    // only resetMaxResourceUsed lowers it.
    private void updateMaxConfUsed() {
        int cur = maxConfs - availableConfs;
        if (maxConfsUsed < cur) {
            maxConfsUsed = cur;
        }
    }

    /*
     * reserves a conference resource and creates an empty conference on the Asterisk side
     */
    private int createConference(String callid) {
        // Reserves a slot first, so concurrent callers cannot go past maxConfs. It then picks an
        // id and sends confcreate with a 10 s timeout. On any failure the slot is returned and -1
        // is given back; for example, 1 available becomes 0 and then 1 again.
        log.debug(this + ": createConference() invoked");

        synchronized(confMutex) {
            if (availableConfs <= 0) {
                log.error(this + ": createConference - no available conferences left");
                return -1;
            }
            availableConfs--;
            updateMaxConfUsed();
        }

        try {
            int conferenceId = createUniqueConferenceId();
            log.debug(this + ": createConference - new ID is " + conferenceId);

            AMIAction a = new AMIAction("emgr");
            a.put("task", "confcreate");
            a.put("id", String.valueOf(conferenceId));
            AMIResponse rsp = sendAction(a, 10000);
            // A non-success response is turned into an exception so that the catch gives the slot
            // back.
            if (!rsp.isSuccess()) {
                throw new Exception("Error response from Manager API: " + rsp.get("message"));
            }

            Conference c = new Conference(conferenceId, callid);
            synchronized (activeConfs) {
                activeConfs.put(new Integer(conferenceId), c);
            }

            return conferenceId;
        } catch (Exception e) {
            log.error(this + ": createConference threw exception", e);
            synchronized(confMutex) {
                availableConfs++;
                updateMaxConfUsed();
            }
            return -1;
        }
    }

    /*
     * creates a conference and adds the given channel as its first participant
     */
    @Override
    public int createConference(int boardId, Channel ch, ConferenceChannel.ConfereeRole role, String callid, boolean generateSignal) {
        // Creates the conference, then adds the first participant. If the add fails, the
        // conference is deleted, which also frees its slot.
        int confHandle = createConference(callid);
        if (confHandle < 0) {
            log.error(this + ": createConference() returned -1");
            return -1;
        }

        if (addToConference(confHandle, ch, role) < 0) {
            log.error(this + ": addToConference(" + confHandle +
                    ',' + ch + ',' + role + ") returned -1");
            deleteConference(confHandle);
            return -1;
        }

        return confHandle;
    }

    @Override
    public int deleteConference(int conferenceId) {
        // Frees the slot and forgets the conference in the finally block, whatever happens to the
        // send. Each call therefore adds one slot back, whether or not the id is active. It
        // returns -1 on a send failure or an error response and 0 on success.
        log.debug(this + ": deleteConference(" + conferenceId + "): invoked");
        try {
            AMIAction a = new AMIAction("emgr");
            a.put("task", "confdelete");
            a.put("id", String.valueOf(conferenceId));

            AMIResponse rsp;
            try {
                rsp = sendAction(a, 10000);
            } finally {
                // conference resources are freed whatever the Asterisk response
                synchronized(confMutex) {
                    availableConfs++;
                    updateMaxConfUsed();
                }
                synchronized (activeConfs) {
                    activeConfs.remove(new Integer(conferenceId));
                }
            }

            // rsp is never null here, because sendAction either returns a response or throws.
            if (!rsp.isSuccess()) {
                throw new Exception("Error response from Manager API: " +
                                    rsp.get("message"));
            }

            return 0;
        } catch (Exception e) {
            log.error(this + ": deleteConference threw exception - " + e);
            return -1;
        }
    }

    // no-op just for optional ConferenceService implementation
    @Override
    public void deleteConferences() {
        return;
    }

    // Adding takes two steps. The AMI response only acknowledges the action; the result then
    // arrives as an emgr "conf" event with the same id, which onEvent passes to this Tx. A missing
    // or negative "code" counts as failure, and only after success is the participant recorded.
    @Override
    public int addToConference(int conferenceId, Channel channel, ConfereeRole role) {
        log.debug(this + ": addToConference(" + conferenceId + ',' + channel + ',' + role + ") invoked");
        try {
            if (!(channel instanceof AsteriskChannelImpl)) {
                throw new Exception("unsuported channel " + channel);
            }

            String uid = String.valueOf(AMIUtils.getUniqueId());
            Tx tx = confTxMgr.getTxInstance(uid);

            synchronized (tx) {
                // A null bridge id means the channel has no live call, so the Tx is released and
                // the add fails.
                String channelId = ((AsteriskChannelImpl) channel).getChannelIdForBridge();
                if (channelId == null) {
                    tx.release();
                    throw new Exception("channel has empty channelId, may be already disconnected?");
                }

                String emgrRole;
                // The role is sent as a code: SILENT "1", COACH "3", PUPIL "4", and any other role
                // "0".
                switch (role) {
                    case SILENT_ROLE:
                        emgrRole = "1";
                        break;
                    case COACH_ROLE:
                        emgrRole = "3";
                        break;
                    case PUPIL_ROLE:
                        emgrRole = "4";
                        break;
                    default:
                        emgrRole = "0";
                        break;
                }

                AMIAction a = new AMIAction("emgr");
                a.put("task", "confadd");
                a.put("channel", channelId);
                a.put("id", uid);
                a.put("confid", String.valueOf(conferenceId));
                a.put("role", emgrRole);

                AMIResponse rsp;
                try {
                    rsp = sendAction(a, 10000);
                } catch (IOException e) {
                    tx.release();
                    throw e;
                }
                if (!rsp.isSuccess()) {
                    throw new Exception("Error response from Manager API: " +
                                        rsp.get("message"));
                }

                // Waits for the confirming event with a timeout argument of 0. onStop completes
                // the Tx with null on connection loss, which ends in the exception below.
                AMIEvent ev = (AMIEvent) tx.waitResponse(0);
                if (ev == null) {
                    throw new Exception("waitResponse returned null");
                }

                Integer code = ev.getAsInt("code");
                if (code == null || code.intValue() < 0) {
                    throw new Exception("EMGR returned " + code);
                }
            }

            // If the id is not in activeConfs, the Asterisk-side add has already succeeded but no
            // participant is recorded.
            synchronized (activeConfs) {
                Conference c = activeConfs.get(new Integer(conferenceId));
                if (c != null) {
                    c.addParticipant(channel, role);
                }
            }
        } catch (Exception e) {
            log.error(this + ": addToConference threw exception - " + e);
            return -1;
        }

        return 0;
    }

    // The local participant record is removed first, so it is gone even if the Asterisk removal
    // then fails. A channel with no bridge id counts as already removed and returns 0; other
    // failures return -1.
    @Override
    public int removeFromConference(int conferenceId, Channel channel) {
        log.debug(this + ": removeFromConference(" + conferenceId + ',' + channel + ") invoked");
        synchronized (activeConfs) {
            // The int id is boxed to Integer, which matches the keys that createConference stored.
            Conference c = activeConfs.get(conferenceId);
            if (c != null) {
                c.removeParticipant(channel);
            }
        }

        try {
            if (!(channel instanceof AsteriskChannelImpl)) {
                throw new Exception("unsupported channel type - " + channel.getClass().getName());
            }

           String uid = String.valueOf(AMIUtils.getUniqueId());
            Tx tx = confTxMgr.getTxInstance(uid);

            synchronized (tx) {
                String channelId = ((AsteriskChannelImpl)channel).getChannelIdForBridge();
                if (channelId == null) {
                    // may be already disconnected
                    tx.release();
                    return 0;
                }

                AMIAction a = new AMIAction("emgr");
                a.put("task", "confrem");
                a.put("channel", channelId);
                a.put("id", uid);
                a.put("confid", String.valueOf(conferenceId));

                AMIResponse rsp;
                try {
                    rsp = sendAction(a, 10000);
                } catch (IOException e) {
                    tx.release();
                    throw e;
                }
                if (!rsp.isSuccess()) {
                    throw new Exception("Error response from Manager API: " +
                                        rsp.get("message"));
                }

                AMIEvent ev = (AMIEvent) tx.waitResponse(0);
                if (ev == null) {
                    throw new Exception("waitResponse returned null");
                }

                Integer code = ev.getAsInt("code");
                if (code == null || code.intValue() < 0) {
                    throw new Exception("EMGR returned " + code);
                }
            }
        } catch (Exception e) {
            log.error(this + ": removeFromConference threw exception - " + e);
            return -1;
        }

        return 0;
    }

    @Override
    public ConferenceChannel.ConfereeRole getParticipantRole(int conferenceId, Channel channel) {
        // returns the role of the participant, or null if the conference or participant isn't known
        synchronized (activeConfs) {
            Conference c = activeConfs.get(conferenceId);
            if (c != null) {
                return c.getParticipantRole(channel);
            }
        }
        return null;
    }

    @Override
    public void gracefulShutdownChannel(String boardName, int chanId) throws TelecomException {
        // not implemented
        throw new TelecomException("gracefulShutdownChannel not implemented in AsteriskService!");
    }

    @Override
    public void gracefulShutdownTrunk(String boardName, int trunkId) throws TelecomException {
        // not implemented
        throw new TelecomException("gracefulShutdownTrunk not implemented in AsteriskService!");
    }

    // always reports board 0
    @Override
    public int getBoardId(int conferenceId) {
        return 0;
    }

    // No configuration or physical channel exists for Simulator
    @Override
    public long getConfChannelRegId(long conferenceId) throws ConferenceChannelNotFoundException {
        return 0;
    }

    /**
     * Maps a network cause to a dial event, using the group's mapping, or the default mapping
     * when no group is given.
     */
    public int dialEventByPstnNetCause(String groupName, int netCause) {
	  // A null group uses the static default mapping. Named groups use the cache, which exists
	  // only after startService has reached its last step.
	  if (groupName == null)
	    return PstnNetCauseCache.getDefaultDialEventForNetCause(netCause);
	  else
        return netCauseCache.dialEventFromNetCause(groupName, netCause);
	}

	  // Reloads the mappings from the database and returns the cache's text form for display.
	  @MBeanOperation(description = "Update Net Cause Mappings from DB", impactType = MBeanOperation.ImpactType.ACTION)
	  public String syncNetCauseMapping() throws Exception {
	    netCauseCache.init();
	    return netCauseCache.toString();
	  }

    // Board operations need simulator boards, because boardsOpMgr is created only when
    // simulator.boards is set. Without them the call fails.
    @Override
    public void performBoardOperation(String boardName, 
                                      ACBoardOperationType type, 
                                      int timeout, 
                                      List<String> hosts) 
        throws TelecomException {
        if (boards.isEmpty()) {
            throw new TelecomException("Could not find board operation handler for " + boardName);
        }
        boardsOpMgr.performBoardOperation(boardName, type, timeout, hosts);
    }
}
