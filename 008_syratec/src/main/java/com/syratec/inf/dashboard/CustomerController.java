/*
 * Keeps the live dashboard state for one partition: its connected user sessions, a statistics
 * connector that pushes data changes, and in-memory caches of configuration entities loaded from
 * the customer database. UI messages, data changes and maintenance-mode notices are each handed to
 * a per-controller executor. There the matching UserConnection is looked up or created, and the
 * event is passed to every session while userMap is locked. dbInfo and domainId are set only by
 * updateCustomerProps, so it must run before any cache load, and startStatisticsConnector must run
 * before stats are delivered. periodicTask is then called repeatedly to reload partition
 * properties, restart the JMS link when stats stop arriving, refresh caches whose checksum changed
 * and drop inactive users.
 */
package com.syratec.inf.dashboard;

import com.syratec.cc.utils.DomainConfig;
import com.syratec.db.SqlProcUtil;
import com.syratec.inf.DBInfo;
import com.syratec.inf.SqlUtil;
import com.syratec.inf.dashboard.data.AgentEntityValue;
import com.syratec.inf.dashboard.data.AgentGroupEntityValue;
import com.syratec.inf.dashboard.data.CampaignEntityValue;
import com.syratec.inf.dashboard.data.DashboardContext;
import com.syratec.inf.dashboard.data.DispositionEntityValue;
import com.syratec.inf.dashboard.data.EntityValue;
import com.syratec.inf.dashboard.data.ReasonCodeEntityValue;
import com.syratec.inf.dashboard.data.SkillEntityValue;
import com.syratec.inf.dashboard.messaging.JMSAgent;
import com.syratec.inf.dashboard.metadata.EntityDataField;
import com.syratec.inf.dashboard.metadata.EntityDataType;
import com.syratec.inf.dashboard.metadata.EntityType;
import com.syratec.inf.dashboard.stats.EntityDataMap;
import com.syratec.inf.dashboard.stats.StatisticsConnector;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.DBCon;
import com.syratec.inf.interfaces.DomainHostLocal;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.EJBUtils;
import com.syratec.inf.interfaces.HostLocal;
import com.syratec.inf.interfaces.MaintenanceModeNotificationRecord;
import com.syratec.inf.interfaces.PartitionLocal;
import com.syratec.inf.interfaces.PropUtil;
import com.syratec.util.FlagsUtil;
import com.syratec.util.LongIntMap;
import com.syratec.util.UserRoles;
import com.syratec.util.XMLConfig;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;

import javax.ejb.FinderException;
import javax.naming.NamingException;

import org.jboss.logging.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerController implements DashboardContext {
    static final Logger log = Logger.getLogger(CustomerController.class);

    /** reference to the 'parent' DashboardService */
    private final DashboardService dashboardService;

    /**
     * Filled by updateCustomerProps and refreshed on each later reload; until the first call they
     * are null or 0, and every domain-scoped query below embeds domainId as it stands at query
     * time.
     */
    String partitionName;
    long partitionId;
    long domainId;
    long extentsFlags;
    /**
     * Wall-clock milliseconds of the last UI message, background delivery or user lookup;
     * isTimedOut measures idleness from it.
     */
    long lastAccessTime;
    /**
     * Customer database descriptor taken from the partition; getCustomerDBConnection passes it to
     * DBCon, so every cache load and settings query depends on updateCustomerProps having run.
     */
    private DBInfo dbInfo;

    /** users currently connected to this partition, keyed by their connection params */
    final HashMap<UserConnectionParams,UserConnection> userMap = new HashMap<UserConnectionParams, UserConnection>();
    /**
     * Created only by startStatisticsConnector; realTimeStatsUpdate checks it for null, while
     * restartJMS, forceSendDataForSubscription, onConfigurationDataChange and close expect it to
     * be set.
     */
    StatisticsConnector sc;

    String jmsHost;
    /**
     * Assigned from host.getId() in updateCustomerProps, so it holds the id of the host reached
     * through the partition's domain host.
     */
    Long domainHostId;
    /**
     * Provider of the partition's current host; compared with EJBUtils.getThisProviderId() to set
     * mismatchedProvider.
     */
    Long currentProviderId;
    /**
     * True when the partition's host belongs to a different provider than this server;
     * periodicTask then force-logs-out every user and ends its round early.
     */
    boolean mismatchedProvider;
    /**
     * True when the latest props reload saw a non-null JMS host different from the previous
     * non-null one; periodicTask turns it into a forced reconnect and clears it when the restart
     * starts.
     */
    boolean mismatchedJmsHost;
    /**
     * Domain default time zone, or DomainConfig's default zone when the domain settings cannot be
     * parsed.
     */
    TimeZone tz;

    // Time (in milliseconds) when last stats were delivered to customer controller
    private long lastStatsArrivalTimestamp = System.currentTimeMillis();
    /**
     * Seconds without stats before periodicTask forces a reconnect, default 240; elapsed
     * milliseconds are divided by 1000 with integer division, so 240999 ms of silence gives 240,
     * which is not greater than 240 and does not yet trigger.
     */
    private static final int NO_STATS_RECONNECT_TIMEOUT = PropUtil
            .getSystemPropertyInt("five9.dashboard.noStatsReconnect", 240);

    /**
     * Per-controller worker pool built in the constructor; close shuts it down and sets it to
     * null, after which runInBackground logs submitted tasks instead of running them.
     */
    private ExecutorService executor;
    /**
     * 5 * 60 * 1000 = 300000 ms of no access after which a controller without users may be
     * removed.
     */
    public static final long CUSTOMER_CONTROLLER_NOT_USED_TIMEOUT = 5 * 60 * 1000L;

	/**
	 * Time of the last successful updateCustomerProps; it starts at 0, so the first periodicTask
	 * always reloads the properties.
	 */
	long lastCustomerPropsUpdate;

    public DashboardService getDashboardService() {
        return dashboardService;
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    /**
     * Called on receipt of UI messages, in background deliveries and on user lookups, which keeps
     * an in-use controller from timing out.
     */
    void updateLastAccess() {
        lastAccessTime = System.currentTimeMillis();
    }

    /**
     * Strictly greater than: after exactly 300000 ms of idleness the controller is not yet timed
     * out.
     */
    public boolean isTimedOut() {
        return System.currentTimeMillis() - lastAccessTime > CUSTOMER_CONTROLLER_NOT_USED_TIMEOUT;
    }

    /**
     * Both conditions must hold: a controller with connected users is kept however idle, and an
     * empty one is kept until its idle window has passed.
     */
    public boolean canRemove() {
        return getUserCount() == 0 && isTimedOut();
    }

    /**
     * Only partitionId is known here; domain, database and JMS data stay unset until
     * updateCustomerProps, and statistics until startStatisticsConnector.
     */
    public CustomerController( DashboardService dashboardService, long partitionId ) {
        this.dashboardService = dashboardService;
        this.partitionId = partitionId;
        // RECEIVE_QUEUE_SIZE and RECEIVE_QUEUE_TIMEOUT are instance fields whose initializers run
        // before this constructor body, so the executor gets their property values rather than
        // zeros.
        executor = JMSAgent.createExecutor(RECEIVE_QUEUE_SIZE,RECEIVE_QUEUE_TIMEOUT);
        updateLastAccess();
    }

	/**
	 * Each call builds a new connector with this controller as its context, assigns it to sc and
	 * starts it.
	 */
	public void startStatisticsConnector() throws FinderException {
		sc = new StatisticsConnector(this);
		sc.start();
	}

    /**
     * Reloads the account extents flags, database info, name and domain through the partition
     * entity, then resolves the JMS host and provider via the domain host found for the partition,
     * then the domain time zone. Finder, SQL and naming failures propagate to the caller; fields
     * assigned before the failure keep their new values and later ones keep their old values.
     */
    public void updateCustomerProps() throws FinderException, SQLException, NamingException {
        log.debug("Update customer properties from DB");
        PartitionLocal partition = LocalHomes.getPartitionHome(false).findById(partitionId);
        extentsFlags = partition.getAccount().getExtents().getFlags();
        dbInfo = partition.getDBInfo();
        partitionName = partition.getName();

        DomainLocal domain = partition.getDomain();
        domainId = domain.getId();

        // The admin connection only maps the partition to its domain host id; try-with-resources
        // closes it before the time zone lookup.
        try(Connection adminCon = DBCon.getAppConnection(false)) {
            Long domainHostId = SqlProcUtil.getDomainHostIdByPartitionId(adminCon, partitionId);
            DomainHostLocal domainHost = LocalHomes.getDomainHostHome(false).findByPrimaryKey(domainHostId);

            // The previous host is kept to detect a change; on the first call it is null, so
            // mismatchedJmsHost stays false.
            String prevjmsHost = jmsHost;
            jmsHost = domainHost.getJmsHost();
            HostLocal host = domainHost.getHost();
            // A domain host without an explicit JMS host falls back to its host's name.
            if (jmsHost == null) {
                jmsHost = host.getName();
            }
            // Example: previous "a" and new "b" gives true, previous null gives false, and
            // previous "a" with new "a" gives false; the flag is recomputed on every reload.
            mismatchedJmsHost = (jmsHost != null && prevjmsHost != null && !jmsHost.equals(prevjmsHost));
            currentProviderId = host.getProvider().getId();
            this.domainHostId = host.getId();
            // Compares the ids as long values, so equal ids held in distinct Long objects still
            // count as the same provider.
            mismatchedProvider = (currentProviderId.longValue() != EJBUtils.getThisProviderId().longValue());
            if (mismatchedProvider) {
                log.warn("Partition " + partitionId + " is currently switched to another data center.");
            }
            if (mismatchedJmsHost) {
                log.warn("Partition " + partitionId + " JMS host is changed from " + prevjmsHost + " to " + jmsHost);
            }
        }

		TimeZone domainTz;
		// A settings parse failure falls back to the DomainConfig default zone instead of failing
		// the whole reload.
		try {
            domainTz = domain.getDomainConfig().getDefaultTimeZone();
        } catch (XMLConfig.XMLConfigException e1) {
            log.error("Failed to get time zone for domain=" + domainId + " from settings. Using default timezone");
            domainTz = DomainConfig.DEF_DEFAULT_TIME_ZONE_DEFAULT_TIME_ZONE;
        }
        tz = domainTz;

        // Set only after every step above succeeded, so a reload that throws is retried on the
        // next periodicTask.
        lastCustomerPropsUpdate = System.currentTimeMillis();

        log.info("Updated customer controller for partitionId=" + partitionId
                + " domainId=" + domainId
                + " db=" + dbInfo
                + " name=" + partitionName
                + " jmsHost=" + jmsHost);
    }

    /** the identifier of the partition handled by this CustomerController */
    public long getPartitionId() {
        return partitionId;
    }
    /** the identifier of the domain of the partition */
    public long getDomainId() {
        return domainId;
    }

    /** name of the partition handled by this CustomerController */
    public String getPartitionName() {
        return partitionName;
    }

    /** The extents flags of the partition */
    public long getExtentsFlags() {
        return extentsFlags;
    }

    /** dbInfo of the partition */
    public DBInfo getDBInfo() {
        return dbInfo;
    }

    public String getJmsHost(){
        return jmsHost;
    }

    public Long getDomainHostId() {
        return domainHostId;
    }

    public TimeZone getTimeZone() {
        return tz;
    }

    /**
     * Same as userCount; both read the size under the userMap lock.
     */
    public int getUserCount() {
        synchronized( userMap ) {
            return userMap.size();
        }
    }

    /**
     * Time of the last restart attempt; 0 lets the first restart through at once.
     */
    private long lastJMSRestart = 0L;
    private static final int MIN_JMS_RESTART_INTERVAL_MINUTES = 3;
    /**
     * Returns false when a restart started less than 180000 ms ago or when sc.restartJMSConnection
     * throws. Example: a restart at t=0 makes a call at t=100000 return false, since 0 + 180000 >
     * 100000.
     */
    public boolean restartJMS() {
        // do not allow restarting JMS more often than every 3 minutes (180000 ms)
        if (lastJMSRestart + 180000 > System.currentTimeMillis()) {
            log.debug("Ignore duplicate restart of JMS connection to StatsManager(partitionId="+partitionId+")");
            return false;
        }
        try {
            // Stamped before the attempt so a failing attempt still blocks retries for the window,
            // and again after success so the window counts from completion.
            lastJMSRestart = System.currentTimeMillis();
            sc.restartJMSConnection();
            lastJMSRestart = System.currentTimeMillis();
        } catch (Exception e) {
            log.error("Failed to create JMS connection to StatsManager(partitionId="+partitionId+")", e);
            return false;
        }
        return true;
    }

    /**
     * Volatile flag read and set by periodicTask without a lock; it stops a second round from
     * starting a restart while one is running.
     */
    private volatile boolean jmsRestartInProgress = false;
    /**
     * Props are reloaded once they are older than 3 * 60000 = 180000 ms.
     */
    private static final int CUSTOMER_PROPS_UPDATE_INTERVAL_MINUTES = 3;
    /**
     * Runs one maintenance round: reloads partition properties when they are stale or a reconnect
     * is due, logs everyone out and stops if the partition moved to another provider, restarts the
     * JMS link when stats are stale or the JMS host changed and users are connected, queues a
     * cache refresh limited to once per 120000 ms, and disconnects users no longer active. A
     * failed props reload is logged and the remaining steps still run.
     */
    public void periodicTask() {
		long currentTs = System.currentTimeMillis();
		// Example: last update at 1000000 ms and now 1180001 ms gives 1000000 + 180000 < 1180001,
		// so props are reloaded.
		boolean needToUpdateCustomerProps = (lastCustomerPropsUpdate + CUSTOMER_PROPS_UPDATE_INTERVAL_MINUTES * 60000L) < currentTs;
		// Stale stats or a host change recorded by an earlier reload both ask for a reconnect.
		boolean needToUpdateConnection =
				((currentTs - lastStatsArrivalTimestamp) / 1000) > NO_STATS_RECONNECT_TIMEOUT
						|| mismatchedJmsHost;
		if (needToUpdateConnection) {
			log.debug("Didn't receive stats for " + NO_STATS_RECONNECT_TIMEOUT + " seconds");
		}
		// A pending reconnect also reloads props first, so jmsHost and the provider check are
		// current before the restart decision below.
		if (needToUpdateCustomerProps || needToUpdateConnection) {
			try {
				updateCustomerProps();
				// After a switchover all users are logged out and the rest of the round, including
				// the cache refresh and the inactivity sweep, is skipped.
				if (mismatchedProvider) {
					forceLogoutOnSwitchover();
					return;
				}
				// A host change seen by this reload forces a reconnect even while stats are still
				// arriving.
				if (mismatchedJmsHost) {
                    log.info("Forcing JMS reconnect - JMS host is changed");
					needToUpdateConnection = true;
				}
			} catch (Exception e) {
                log.error("Failed to update properties for customer(partitionId=" + partitionId + ")", e);
			}
		}
		// do not allow multiple threads to restart JMS connection
        if (needToUpdateConnection && !jmsRestartInProgress && userCount() > 0) {
            // With no connected users the reconnect is skipped; nothing remembers the request, but
            // lastStatsArrivalTimestamp keeps aging, so a later round asks again.
            try {
                // Cleared before restarting so one host change triggers a single reconnect; a
                // later reload sets it again only if the host changes once more.
                mismatchedJmsHost = false;
                jmsRestartInProgress = true;
				// Resetting the arrival time before and after the restart gives the new link a
				// full timeout window, whether restartJMS succeeded, failed or was throttled.
				lastStatsArrivalTimestamp = System.currentTimeMillis();
				restartJMS();
            } finally {
                jmsRestartInProgress = false;
				lastStatsArrivalTimestamp = System.currentTimeMillis();
            }
        }
        try {
            // Queued on the executor; the 120000 ms minimum interval makes most rounds return
            // without touching the database.
            refreshEntityCaches(120000);
        } catch (Exception e) {
            log.error("Exception while trying to refresh configuration data", e);
        }
        // check all users for inactivity and disconnect inactive users
        synchronized (userMap) {
            // Iterates a copy because onUserDisconnected removes entries from userMap; Java
            // monitors are reentrant, so its nested lock on userMap does not block this thread.
            for (UserConnection user : new ArrayList<UserConnection>(userMap.values())) {
                if (!user.isActive()) {
                    log.warn("Disconnecting inactive user: "+user.getUserId());
                    onUserDisconnected(user);
                }
            }
        }
    }

	/**
	 * Read from system properties when the controller is built, with defaults 10000 and 120; the
	 * constructor passes both to JMSAgent.createExecutor.
	 */
	public final int RECEIVE_QUEUE_SIZE = PropUtil.getSystemPropertyInt("five9.dashboard.customercontroller.receivequeue.size", 10000);
	public final int RECEIVE_QUEUE_TIMEOUT = PropUtil.getSystemPropertyInt("five9.dashboard.customercontroller.receivequeue.timeout.seconds", 120);

	/**
     * Pushes the current stats snapshot to every connected user.
     */
    public void realTimeStatsUpdate(){
        // Does nothing until startStatisticsConnector has created sc.
        if( sc == null ){
            return;
        }
        EntityDataMap stats = sc.getStats();
        // Connections are copied under the userMap lock and updated outside it, so connects and
        // disconnects are not blocked; the stats object stays locked for the whole pass.
        ArrayList<UserConnection> connections  = new ArrayList<UserConnection>();
        synchronized (userMap) {
            connections.addAll(userMap.values());
        }
        // Registers this controller as EntityDataField's dashboard context before connections
        // process the stats; every delivery path below does the same.
        EntityDataField.setDashboardContext(this);
        synchronized (stats) {
            for (UserConnection conn : connections){
                conn.shiftingStatsUpdate(stats);
            }
        }
    }

    /**
     * Same as getUserCount; periodicTask uses this one to decide whether a reconnect is worth
     * doing.
     */
    public int userCount() {
        synchronized( userMap ) {
            return userMap.size();
        }
    }

    /**
     * Acts only while mismatchedProvider is set: each connection is sent a force-logout and the
     * map is cleared in the same locked block.
     */
    public void forceLogoutOnSwitchover() {
		if (mismatchedProvider) {
            log.info("Forcing logout for all users due to switchover");
			synchronized( userMap ) {
				for (UserConnection u : userMap.values()) {
					u.sendForceLogout(); // disconnect everyone
				}
				userMap.clear();
			}
		}
    }

    /** retrieve the UserConnection for the message's connection params, creating it on CONNECT */
    UserConnection getOrCreateUserConnection( ParsedDashboardMessage msg ) throws DashboardException {
        updateLastAccess();
        UserConnectionParams key = msg.getUserConnectionParams();
        // Lookup and creation happen under one lock, so two CONNECT messages with the same params
        // cannot create two connections.
        synchronized( userMap ) {
            UserConnection res = userMap.get(key);
            if( res == null ) {
                // Any non-CONNECT message for an unknown session makes the client log out and is
                // rejected with DashboardException, which onUIMessage logs.
                if( msg.getRequestType() != RequestType.CONNECT ) {
                    sendForceLogout( msg );
                    throw new DashboardException("Message received for unknown UserConnection");
                }
                // Log out other connections of the same user that carry a different security token
                try {
                    // optString returns a default instead of throwing when the CONNECT arguments
                    // lack securityToken.
                    String token = msg.getArgs().optString("securityToken");
                    for (UserConnection u : userMap.values()) {
                        // Only connections with the same user id and a different token are forced
                        // out, so several connections sharing one token stay connected.
                        if (u.getUserId() == key.userId && !u.getSecurityToken().equals(token)) {
                            u.forceLogout(); //disconnect first
                        }
                    }
                    // The new connection keeps the token, host and language taken from the CONNECT
                    // message.
                    res = new UserConnection(this, key, token, msg.getHost(), msg.getLang());
                    userMap.put(key,res);
                } catch (DashboardException e) {
                    log.error("Cannot create UserConnection object", e);
                    throw e;
                }
            }
            return res;
        }
    }

    /**
     * Answers a message for an unknown session through the parent service, using that message's
     * user, partition, session and host; a JSON build failure is only logged.
     */
    private void sendForceLogout(ParsedDashboardMessage msg) {
        log.warn("Forcing logout of user: "+msg.getUserId());
        try {
            DashboardMessage replyMsg = DashboardMessage.createForceLogout("Message received for unknown UserConnection", msg.getUserId(),
                    msg.getPartitionId(), msg.getSessionId(), msg.getHost());
            dashboardService.sendMessage(replyMsg);
        } catch (JSONException e) {
            log.error("Error while sending forceLogout message",e);
        }
    }

    /**
     * Removal is keyed by the connection's params; close runs after this method's own lock is
     * released, though periodicTask calls it while already holding userMap.
     */
    public void onUserDisconnected(UserConnection user) {
    	log.info("onUserDisconnected("+user+")");
    	synchronized( userMap ) {
    		userMap.remove(user.getUserConnectionParams());
        }
        user.close();
    }

    /**
     * Wraps the task so an exception is logged rather than escaping into the worker; once close
     * has set executor to null the task is dropped with an error log.
     */
    public void runInBackground(final Runnable task) {
        if( executor != null ) {
            executor.execute( new Runnable() {
                @Override
                public void run() {
                    try {
                        task.run();
                    } catch (Exception e) {
                        log.error("Exception while handling background task",e);
                    }
                }
            } );
        } else {
            log.error("Cannot execute task: executor is stopped");
        }
    }

    /**
     * Handles the message on the executor rather than the caller's thread: the session is looked
     * up or created, DISCONNECT removes and closes it, and every other type goes to the
     * connection's own onUIMessage. Access time is stamped both on receipt and when the task runs.
     */
    public void onUIMessage( final ParsedDashboardMessage msg ) {
        updateLastAccess();
        runInBackground(new Runnable() {
            @Override
            public void run() {
                updateLastAccess();
                try {
                    if(log.isTraceEnabled())
                        log.trace("CustomerController "+partitionId+" onUIMessage sessionId="+msg.getSessionId());
                    UserConnection user = getOrCreateUserConnection( msg );
                    switch( msg.getRequestType() ) {
                    // A DISCONNECT for an unknown session never reaches this case:
                    // getOrCreateUserConnection has already forced a logout and thrown.
                    case DISCONNECT: {
                        onUserDisconnected( user );
                        break;
                    }
                    // A CONNECT that just created its session also lands here, so the new
                    // connection sees its own CONNECT message.
                    default:
                        user.onUIMessage( msg );
                    }
                } catch( DashboardException e ) {
                    log.error("Cannot process message "+msg, e);
                }
            }
        } );

    }
    /**
     * Counts as a stats arrival, so the notice postpones a no-stats reconnect, then forwards it to
     * every connection on the executor while userMap is locked for the whole pass.
     */
    public void onMMSwitchoverMessage(final MaintenanceModeNotificationRecord notification) {
        lastStatsArrivalTimestamp = System.currentTimeMillis();
        log.info("handleStatistics: MaintenanceModeNotificationRecord received: " + notification);
        runInBackground(new Runnable() {
            @Override
            public void run() {
                synchronized( userMap ) {
                    EntityDataField.setDashboardContext(CustomerController.this);
                    for (UserConnection conn : userMap.values()) {
                        conn.onMMSwitchoverMessage(notification);
                        updateLastAccess();
                    }
                }
            }
        });

    }
    /**
     * Marks stats as arriving, then on the executor delivers the changed data to every connection
     * under the userMap lock and clears the change flags. Afterwards it tries a cache refresh,
     * which returns at once if one finished within the last 120 seconds.
     */
    public void onDataChanged( final EntityDataMap data ) {
        lastStatsArrivalTimestamp = System.currentTimeMillis();
        if(log.isTraceEnabled())
            log.trace("called CustomerController "+partitionId+" onDataChanged");
        runInBackground( new Runnable() {
            @Override
            public void run() {
                synchronized( userMap ) {
                    EntityDataField.setDashboardContext(CustomerController.this);
                    for (UserConnection conn : userMap.values()) {
                        conn.onDataChanged(data);
                        updateLastAccess();
                    }
                    // Flags are cleared only after every connection has seen them; clearing
                    // earlier would hide the changes from connections later in the loop.
                    data.clearChangeFlags();
                }
                if(log.isTraceEnabled())
                    log.trace("finished CustomerController "+partitionId+" onDataChanged");
                // Runs on this worker thread instead of queuing another task;
                // refreshEntityCachesInternal's own guard makes an overlapping call return without
                // work.
                refreshEntityCachesInternal(CONFIG_DATA_REFRESH_INTERVAL_SECONDS * 1000);
            }
        } );
    }

    /**
     * Adds the counts of dispositions whose cached flags pass FlagsUtil.isSet with the given
     * flags; ids missing from the disposition cache are skipped and a null counter gives 0.
     * Example: counts {7:3, 9:2} where only disposition 7 matches give 3.
     */
    @Override
    public int sumUpDispositionsByFlag(LongIntMap dispositionCounter, int flags) {
        int totalDispositions = 0;
        if( dispositionCounter != null ){
            Map<Long,DispositionEntityValue> disps = dispositionCache.getMap();
            LongIntMap.Iterator it = dispositionCounter.iterator();
            while(it.hasNext()) {
                LongIntMap.Entry e = it.next();
                DispositionEntityValue disposition = disps.get(e.getKey());
                if( disposition != null && FlagsUtil.isSet(disposition.getFlags(), flags) ){
                    totalDispositions += e.getValue();
                }
            }
        }
        return totalDispositions;
    }

    /**
     * Same walk as sumUpDispositionsByFlag but needs an exact system result; dispositions the
     * loader excluded are absent from the cache and are never counted.
     */
    @Override
    public int sumUpDispositionsBySysResult(LongIntMap dispositionCounter, long sysResult) {
        int totalDispositions = 0;
        if( dispositionCounter != null ){
            Map<Long,DispositionEntityValue> disps = dispositionCache.getMap();
            LongIntMap.Iterator it = dispositionCounter.iterator();
            while(it.hasNext()) {
                LongIntMap.Entry e = it.next();
                DispositionEntityValue disposition = disps.get(e.getKey());
                if( disposition != null && disposition.getSystemResult() == sysResult ){
                    totalDispositions += e.getValue();
                }
            }
        }
        return totalDispositions;
    }

    /**
     * Plain lookups in the current cache maps; an unknown or not yet loaded id gives null and,
     * unlike getUserEntity, triggers no reload.
     */
    @Override
    public AgentGroupEntityValue agentGroupById(Long id) {
        return agentGroupCache.getMap().get(id);
    }

    @Override
    public SkillEntityValue skillById(Long id) {
        return skillCache.getMap().get(id);
    }

    @Override
    public ReasonCodeEntityValue reasonCodeById(Long id) {
        return reasonCodeCache.getMap().get(id);
    }

    @Override
    public DispositionEntityValue dispositionById(Long id) {
        return dispositionCache.getMap().get(id);
    }

    /**
     * Sends one subscription's data to one connection right away, holding the stats lock as
     * realTimeStatsUpdate does; the flag true is passed through to UserConnection.onDataChanged.
     */
    public void forceSendDataForSubscription(UserConnection userConn, SubscriptionDataBase subscription){
        EntityDataMap stats = sc.getStats();
        synchronized (stats) {
            EntityDataField.setDashboardContext(this);
            userConn.onDataChanged(subscription, stats, true);
        }
    }

    /**
     * Returns the live cache map itself, so a caller holding it keeps seeing the old contents
     * after a reload swaps in a new map. userCache also uses EntityType.AGENT but is never
     * returned here; an unhandled type gives null.
     */
    public Map<Long, ? extends EntityValue> getMap(EntityType type){
        if(type == EntityType.CAMPAIGN){
            return campaignCache.getMap();
        }
        if(type == EntityType.AGENT){
            return agentCache.getMap();
        }
        if(type == EntityType.AGENT_GROUP){
            return agentGroupCache.getMap();
        }
        if(type == EntityType.DISPOSITION){
            return dispositionCache.getMap();
        }
        if(type == EntityType.SKILL){
            return skillCache.getMap();
        }
        if(type == EntityType.REASON_CODE){
            return reasonCodeCache.getMap();
        }
        return null;
    }

    /**
     * Campaigns, agents, agent groups and skills pass through each cache's applyFilter into a new
     * map on every call; dispositions and reason codes return the shared map unfiltered.
     */
    public Map<Long, ? extends EntityValue> getFilteredMap(EntityType type, Filter filter){
        if(type == EntityType.CAMPAIGN){
            return campaignCache.getFilteredMap(filter);
        }
        if(type == EntityType.AGENT){
            return agentCache.getFilteredMap(filter);
        }
        if(type == EntityType.AGENT_GROUP){
            return agentGroupCache.getFilteredMap(filter);
        }
        // dispositions and reason codes are not filtered
        if(type == EntityType.DISPOSITION){
            return dispositionCache.getMap();
        }
        if(type == EntityType.SKILL){
            return skillCache.getFilteredMap(filter);
        }
        if(type == EntityType.REASON_CODE){
            return reasonCodeCache.getMap();
        }
        return null;
    }

    /**
     * Base for one configuration type: an id-to-value map that loaders replace whole through
     * setValues, plus a CRC32 checksum query whose result isCacheChanged compares with the last
     * one to decide whether loadFromDB must run. Subclasses supply the checksum SQL, the loader
     * and, where needed, applyFilter.
     */
    public abstract class EntityCache<T extends EntityValue> {
        private final EntityType type;
        /**
         * Replaced rather than mutated on reload; the lock is the map object itself, so setValues
         * locks the old map while swapping, and later readers lock the new one.
         */
        protected HashMap<Long,T> map = new HashMap<Long, T>();
        protected EntityDataType<?> dataType;
        /**
         * Starts at 0, so the first isCacheChanged that reads a non-zero checksum reports a
         * change.
         */
        protected long entityCrc32 = 0;
        /**
         * Time of the last checksum query or successful load.
         */
        protected long cacheCheckTs = 0;

        protected abstract String getSqlForCrc32();
    	
        public EntityCache(EntityType type) {
            this.type = type;
            // Null when no configuration data type matches this entity type; the JSON value
            // methods then throw JSONException.
            dataType = EntityDataType.findConfigurationTypeForEntityType(type);
        }
        public EntityType getEntityType() {
            return type;
        }
        public abstract boolean loadFromDB();

        /**
         * Serializes each value with its own toJson and tags the list with the type id under
         * "entityType".
         */
        public JSONObject toJson() throws JSONException {
            JSONObject res = new JSONObject();
            JSONArray list = new JSONArray();
            for( EntityValue item : map.values() ) {
                list.put(item.toJson());
            }
            res.put("entityType",type.getId());
            res.put("values",list);
            return res;
        }

        /**
         * A loader builds the full map first and swaps it in here, so readers never see a
         * half-loaded cache.
         */
        protected void setValues( HashMap<Long,T> newMap ) {
            synchronized (map) {
                map = newMap;
            }
        }
        /**
         * Changes one entry in the current map; UserCache.reloadEntity uses it to refresh a single
         * user.
         */
        protected void setValue( Long key, T value ) {
            synchronized (map) {
                map.put(key,value);
            }
        }
        public Map<Long,T> getMap(){
        	return map;
        }
        
        /**
         * Resolves the filter's user first, which may force a full cache refresh; an unknown user
         * yields an empty map. Otherwise entries passing applyFilter are copied into a new map,
         * and the base applyFilter accepts every entry.
         */
        public Map<Long,T> getFilteredMap(Filter filter){
            HashMap<Long,T> newMap = new HashMap<Long,T>();
            AgentEntityValue user = getUserEntity( filter.getUserId() );
            if(user == null) {
                return newMap;
            }
            for(Map.Entry<Long,T> e: getMap().entrySet()){
                if(applyFilter(filter, e.getValue())){
                    newMap.put(e.getKey(), e.getValue());
                }
            }
            return newMap;
        }

        boolean applyFilter(Filter filter, T value) {
            return true;
        }

        public int itemCount() {
            synchronized (map) {
                return map.size();
            }
        }
        /**
         * Collects ids from the values rather than the keys, under the map lock;
         * refreshEntityCachesInternal reports this set for each changed type.
         */
        public HashSet<Long> getIds() {
            HashSet<Long> res = new HashSet<Long>(map.size());
            synchronized (map) {
                for( T item : map.values() ) {
                    res.add(item.getId());
                }
            }
            return res;
        }
        /**
         * Each value is formatted by the type's configuration EntityDataType with a null second
         * argument.
         */
        public JSONArray getValuesJson() throws JSONException {
            JSONArray res = new JSONArray();
            if( dataType == null ) {
                throw new JSONException("Cannot find data type entry for "+type);
            }
            synchronized (map) {
                for (T item : map.values()) {
                    res.put(dataType.toJSON(item, null));
                }
            }
            return res;
        }
        /**
         * Holds the lock of the map current at entry while filtering; getFilteredMap may itself
         * refresh the caches when the filter's user is unknown.
         */
        public JSONArray getFilteredValuesJson(Filter filter) throws JSONException {
            JSONArray res = new JSONArray();
            if( dataType == null ) {
                throw new JSONException("Cannot find data type entry for "+type);
            }
            synchronized (map) {
                for (T item : getFilteredMap(filter).values()) {
                    res.put(dataType.toJSON(item, null));
                }
            }

            return res;
        }

        /**
         * Runs the subclass checksum query on the customer database and returns its first column.
         * A SUM over no rows is SQL NULL, which getLong reads as 0; no row, or an SQL or naming
         * failure, also gives 0 after logging.
         */
        public long getEntityCrc32(){
            long res = 0;
            try(Connection conn = getCustomerDBConnection(); Statement stmt = conn.createStatement()){
                String sqlString = getSqlForCrc32();
                try( ResultSet rs = stmt.executeQuery(sqlString) ) {
                    if (rs.next()) {
                        res = rs.getLong(1);
                    } else {
                        log.trace("No records while checking EntityCache expiration. SQL was " + sqlString);
                    }
                }
                cacheCheckTs = System.currentTimeMillis();
            } catch( SQLException e ) {
                log.error("Error checking cached value changes: ",e);
            } catch (NamingException e) {
                log.error("Error checking cached value changes: ",e);
            }
            return res;
        }

        /**
         * Stores the fresh checksum and reports whether it differs from the stored one; a failed
         * query returning 0 after a non-zero value also counts as a change.
         */
        public boolean isCacheChanged(){
            long newCrc32 = getEntityCrc32();
            boolean res =  newCrc32 != entityCrc32;
            entityCrc32 = newCrc32;
            return res;
        }

        /**
         * Sets on each loaded user the agent groups it supervises, optionally for one user id
         * only; rows for users absent from the map are ignored. ORDER BY u.id keeps each user's
         * rows adjacent, which getAssociatedData requires.
         */
        public void loadUserAgentGroups(HashMap<Long,AgentEntityValue> map, Statement stmt, Long userId) throws SQLException {
            String agentGroupsSql = "SELECT u.id, ags.agent_group_fk "
            + " FROM user_cust u "
            + " left join agent_group_supervisors ags on ags.user_fk = u.id "
            + " WHERE ags.agent_group_fk is not null and u.domain_fk = " + domainId
            + (userId == null ? "" : (" AND u.id=" + userId))
            + " ORDER BY u.id";
            for( Map.Entry<Long,ArrayList<Long>> entry : getAssociatedData(stmt, agentGroupsSql).entrySet() ) {
                AgentEntityValue value = map.get(entry.getKey());
                if (value != null) {
                    value.setAgentGroups(entry.getValue());
                }
            }
        }
        /**
         * Skills come from the user's profile groups when the user has a profile and from direct
         * group membership otherwise; rows are ordered by user id for getAssociatedData.
         */
        public void loadUserSkills(HashMap<Long,AgentEntityValue> map, Statement stmt, Long userId) throws SQLException {
            String skillsSql = "SELECT u.id, if (u.user_profile_fk is null, ugu.user_group_fk, upug.user_group_fk) as skill "
            + " FROM user_cust u "
            + " left join user_profile_user_groups upug on upug.user_profile_fk = u.user_profile_fk "
            + " left join user_group_users ugu on ugu.user_fk = u.id "
            + " WHERE if (u.user_profile_fk is null, ugu.user_group_fk, upug.user_group_fk) is not null "
            + "and u.domain_fk = " + domainId + (userId == null ? "" : (" AND u.id=" + userId))

                    + " ORDER BY u.id";
            for( Map.Entry<Long,ArrayList<Long>> entry : getAssociatedData(stmt, skillsSql).entrySet() ) {
                AgentEntityValue value = map.get(entry.getKey());
                if (value != null) {
                    value.setSkills(entry.getValue());
                }
            }
        }

        /** Retrieves the map from (id) -> (array of associated ids)
         */
        public HashMap<Long,ArrayList<Long>> getAssociatedData(Statement stmt, String sql) throws SQLException {
            // Groups consecutive rows by the first column, so the query must be ordered by it; a
            // non-adjacent repeat of an id would replace the earlier list. Example: rows (1,10),
            // (1,11), (2,20) give {1:[10,11], 2:[20]}, and an empty result gives an empty map.
            HashMap<Long,ArrayList<Long>> associatedMap = new HashMap<Long, ArrayList<Long>>();
            ArrayList<Long> values = new ArrayList<Long>();
            long previousId=-1;
            long id;
            long valueId;
            try (ResultSet rs = stmt.executeQuery(sql)){
                while(rs.next()){
                    id = rs.getLong(1);
                    valueId = rs.getLong(2);
                    if(id != previousId){
                        if(previousId != -1) {
                            associatedMap.put(previousId, values);
                            values = new ArrayList<Long>();
                        }
                    }
                    values.add(valueId);
                    previousId = id;
                }
            }
            if(previousId != -1) {
                associatedMap.put(previousId, values);
            }
            return associatedMap;
        }
        /**
         * Index i, 64+i, 128+i and 192+i hold FlagsUtil.isSet of flags1, flags2, flags3 and flags4
         * for i; for example i = 3 fills indexes 3, 67, 131 and 195.
         */
        protected boolean[] getUserFlags(long flags1, long flags2, long flags3, long flags4) {
            boolean[] flags = new boolean[256];
            Arrays.fill(flags, false);
            // 64 is the number of bits in a long
            for(int i = 0; i < 64; i++ ) { 
                flags[i] = FlagsUtil.isSet(flags1, i );
                flags[i + 64] = FlagsUtil.isSet(flags2, i );
                flags[i + 64 + 64] = FlagsUtil.isSet(flags3, i );
                flags[i + 64 + 64 + 64] = FlagsUtil.isSet(flags4, i );
            }
            return flags;
        }
        /**
         * Every character other than '0' sets its index: "0102" sets indexes 1 and 3. Characters
         * beyond 256 are ignored and a null string gives all false.
         */
        protected boolean[] getUserProfileFlags(String strFlags) {
            boolean[] flags = new boolean[256];
            Arrays.fill(flags, false);
            if (strFlags != null) {
                for (int i = 0; i < Math.min(strFlags.length(), flags.length); i++) {
                    flags[i] = strFlags.charAt(i) != '0';
                }
            }
            return flags;
        }
    }

    /**
     * Holds only users with the Agent role, held directly or through their profile, together with
     * their supervised agent groups and skills; id 0 maps to a "[none]" placeholder.
     */
    public class AgentCache extends EntityCache<AgentEntityValue> {
        AgentEntityValue nullKeyValue = new AgentEntityValue(0L,"[none]");
        public AgentCache(){
            super(EntityType.AGENT);
        }
        /**
         * The sum changes when any concatenated user, group or flag column changes, or when the
         * number of joined role and membership rows changes.
         */
        @Override
        protected String getSqlForCrc32(){
            return "SELECT sum(crc32(concat( "
            		+ " \t    u.id, "
            		+ " \t    coalesce(u.name,''), "
            		+ " \t    coalesce(u.full_name,''), "
            		+ " \t    coalesce(u.extension,''), "
            		+ " \t    coalesce(u.email,''), "
                    + " \t    coalesce(u.first_name,''), "
                    + " \t    coalesce(u.last_name,''), "
                    + " \t    coalesce(ags.agent_group_fk,''), "
                    + " \t    coalesce(ugu.user_group_fk,''), "
                    + "       coalesce(upug.user_group_fk,''), "
                    + "       coalesce(u.flags3,''), "
                    + "       coalesce(up.flags,'') "
                    + " \t))) as cnct "
            		+ " \tFROM user_cust u "
                    + "         left join user_roles ur on ur.user_fk = u.id "
                    + "         left join user_profile_roles upr on upr.user_profile_fk = u.user_profile_fk "
                    + "         left join agent_group_supervisors ags on ags.user_fk = u.id "
                    + "         left join user_group_users ugu on ugu.user_fk = u.id "
                    + "         left join user_profile_user_groups upug on upug.user_profile_fk = u.user_profile_fk "
                    + "         left join user_profile up on up.id = u.user_profile_fk "
            		+" \twhere \t"
            		+" \tu.domain_fk = "+domainId;
        }
        /**
         * Finds the Agent role id by name in UserRoles, then loads users of the domain whose
         * direct roles (no profile) or profile roles include it. Any failure, including a missing
         * Agent role, is logged and returns false, leaving the previous map in place.
         */
        public boolean loadFromDB() {
    		HashMap<Long,AgentEntityValue> newmap = new HashMap<Long,AgentEntityValue>();
    		try {
            Long agentRoleId = null;
            // The first role named exactly "Agent" wins; the id is concatenated into both EXISTS
            // subqueries below.
            for(Map.Entry<Long, String> e: UserRoles.getInstance().entrySet()){
                if("Agent".equals(e.getValue())){
                    agentRoleId = e.getKey();
                    break;
                }
            }
            if(agentRoleId == null){
                throw new Exception("Unable to find ID for Agent role");
            }
    		try(Connection conn = getCustomerDBConnection(); Statement stmt = conn.createStatement()){
            String selectClause = "SELECT u.id,u.name,u.full_name, u.extension, u.email, u.first_name, u.last_name, "
                    + "case when user_profile_fk is null then "
                        + "    exists (select ur.role_fk from user_roles ur where ur.user_fk = u.id and ur.role_fk = " + agentRoleId + ")  "
                        + "else    "
                        + "    exists (select upr.role_fk  from user_profile_roles upr  where upr.user_profile_fk   = u.user_profile_fk "
                        + "and upr.role_fk = "+ agentRoleId + ") "
                    + "end as has_agent, "
                    + " u.flags3, "
                    + " up.flags "
                    + " FROM user_cust u "
                    + " LEFT JOIN user_profile up on u.user_profile_fk=up.id "
                    + " where u.domain_fk = "+domainId;
            try(ResultSet rs = stmt.executeQuery(selectClause)) {
                while (rs.next()) {
                    long id = rs.getLong(1);
                    String name = rs.getString(2);
                    int has_agent_role = rs.getInt(8);
                    // has_agent is the EXISTS result, 0 or 1; users without the role are skipped.
                    if( has_agent_role == 0) {
                        continue;
                    }
                    AgentEntityValue value = new AgentEntityValue(id, name);
                    value.setFullName(rs.getString(3));
                    value.setExtension(rs.getString(4));
                    value.setEmail(rs.getString(5));
                    value.setFirstName(rs.getString(6));
                    value.setLastName(rs.getString(7));
                    String profileFlags = rs.getString(10);
                    // Column 10 is the profile's flag string; a user without one gets flags3 as
                    // the third word, so its flags land in indexes 128 to 191.
                    boolean[] flags = rs.getString(10) == null ? getUserFlags(0l, 0l, rs.getLong(9), 0l)
                            : getUserProfileFlags(profileFlags);
                    value.setFlags(flags);
                    newmap.put(id, value);
                }
            }
            // Groups and skills reuse the statement after the user result set is closed and attach
            // only to users already in newmap.
            loadUserAgentGroups(newmap, stmt, null);
            loadUserSkills(newmap, stmt, null);
            }
    		}catch(Exception e){
    			log.error("Exception while trying to get list of agents for partition "+partitionId, e);
                return false;
    		}
            // The placeholder is added only on success and after loading, so it takes precedence
            // over any real row with id 0.
            newmap.put(0l, nullKeyValue);
    		setValues( newmap );
            cacheCheckTs = System.currentTimeMillis();
            return true;
        }

        /**
         * An agent passes when the filter accepts either its agent groups or its skills.
         */
        @Override
        boolean applyFilter(Filter filter, AgentEntityValue value) {
            return filter.verifyGroups(value.getAgentGroups()) || filter.verifySkills(value.getSkills());
        }
    }

    /**
     * Same mapping as AgentCache but for every user of the domain regardless of role; it backs
     * getUserEntity and updateFilter and can reload a single user.
     */
    public class UserCache extends EntityCache<AgentEntityValue> {
        AgentEntityValue nullKeyValue = new AgentEntityValue(0L,"[none]");
        public UserCache(){
            super(EntityType.AGENT);
        }
        @Override
        protected String getSqlForCrc32(){
            return "SELECT sum(crc32(concat("
                    + "        u.id, "
                    + "        coalesce(u.name,''), "
                    + "        coalesce(u.full_name,''), "
                    + "        coalesce(u.extension,''), "
                    + "        coalesce(u.email,''), "
                    + "        coalesce(u.first_name,''), "
                    + "        coalesce(u.last_name,''), "
                    + "        coalesce(ags.agent_group_fk,''), "
                    + "        coalesce(ugu.user_group_fk,''), "
                    + "        coalesce(upug.user_group_fk,''), "
                    + "        coalesce(u.flags3,''), "
                    + "        coalesce(up.flags,'')"
                    + "    ))) as cnct"
                    + "    FROM user_cust u "
                    + "         left join user_roles ur on ur.user_fk = u.id "
                    + "         left join user_profile_roles upr on upr.user_profile_fk = u.user_profile_fk "
                    + "         left join agent_group_supervisors ags on ags.user_fk = u.id "
                    + "         left join user_group_users ugu on ugu.user_fk = u.id "
                    + "         left join user_profile_user_groups upug on upug.user_profile_fk = u.user_profile_fk "
                    + "         left join user_profile up on up.id = u.user_profile_fk"
                    + "    where    u.domain_fk="+domainId;
        }
        /**
         * The map is replaced only when the full load succeeds; a null from the loader keeps the
         * old one.
         */
        public boolean loadFromDB() {
            HashMap<Long,AgentEntityValue> newmap = loadFromDBWithFilter(null);
            if(newmap == null){
                return false;
            }
            setValues(newmap);
            cacheCheckTs = System.currentTimeMillis();
            return true;
        }
        /**
         * Reloads one user and stores it under userId. It returns null, and stores nothing, unless
         * the reload map holds that user. Note that the loader always adds the id-0
         * placeholder to that map.
         */
        public AgentEntityValue reloadEntity(Long userId){
            // Passing userId narrows the user, group and skill queries, so the reloaded user also
            // gets its current groups and skills.
            HashMap<Long,AgentEntityValue> newmap = loadFromDBWithFilter(userId);
            if(newmap != null && newmap.get(userId) != null){
                AgentEntityValue v = newmap.get(userId);
                setValue(userId,v);
                return v;
            }
            return null;
        }
        /**
         * Returns null on any failure; on success the id-0 placeholder is added after the rows, so
         * it takes precedence over a real row with id 0.
         */
        private HashMap<Long,AgentEntityValue> loadFromDBWithFilter(Long userId){
            HashMap<Long,AgentEntityValue> newmap = new HashMap<Long,AgentEntityValue>();
            try{
                try(Connection conn = getCustomerDBConnection(); Statement stmt = conn.createStatement()) {
                    String selectClause = "SELECT u.id,u.name, u.full_name, u.extension, u.email, u.first_name, u.last_name," +
                            " u.flags3, up.flags" +
                            " FROM user_cust u " +
                            " LEFT JOIN user_profile up on u.user_profile_fk=up.id " +
                            " WHERE u.domain_fk = "+domainId;
                    if(userId != null){
                        selectClause += " AND u.id=" + userId;
                    }
                    try( ResultSet rs = stmt.executeQuery(selectClause) ) {
                        while (rs.next()) {
                            long id = rs.getLong(1);
                            String name = rs.getString(2);
                            AgentEntityValue value = new AgentEntityValue(id,name);
                            value.setFullName(rs.getString(3));
                            value.setExtension(rs.getString(4));
                            value.setEmail(rs.getString(5));
                            value.setFirstName(rs.getString(6));
                            value.setLastName(rs.getString(7));
                            String profileFlags = rs.getString(9);
                            // Column 9 is the profile flag string and column 8 is flags3, one
                            // column earlier than in AgentCache because there is no role column.
                            boolean[] flags = rs.getString(9) == null ?
                                    getUserFlags(0l, 0l, rs.getLong(8), 0l) : getUserProfileFlags(profileFlags);
                            value.setFlags(flags);
                            newmap.put(id, value);
                        }
                    }
                    loadUserAgentGroups(newmap, stmt, userId);
                    loadUserSkills(newmap, stmt, userId);
                }
            }catch(Exception e){
                log.error("Exception while trying to get list of users for partition "+partitionId, e);
                return null;
            }
            newmap.put(0l, nullKeyValue);
            return newmap;
        }
    }

    /**
     * Loads the domain's campaigns that carry one of three type bits, labelled inbound, outbound
     * or autodial, together with the skills tied to each campaign.
     */
    public class CampaignCache extends EntityCache<CampaignEntityValue> {
        CampaignEntityValue nullKeyValue = new CampaignEntityValue(0L,"[none]","[none]");
        public CampaignCache(){
            super(EntityType.CAMPAIGN);
        }
        @Override
        protected String getSqlForCrc32(){
            return "SELECT sum(crc32(concat( pdc.id, coalesce(pdc.name, ''), pdc.flags, coalesce(sg.user_group_fk, '')))) "
                +"FROM pd_campaign pdc "
                +"LEFT JOIN skill_group sg "
                +"ON sg.pd_campaign_fk = pdc.id "
                +"WHERE domain_fk = "+domainId;
        }
        public boolean loadFromDB() {
            Connection conn = null;
            Statement stmt = null;
            ResultSet rs = null;
            boolean result = true;
            HashMap<Long,CampaignEntityValue> newmap = new HashMap<Long,CampaignEntityValue>();
            // Here the placeholder goes in first, so a campaign row with id 0 replaces it.
            newmap.put(0l, nullKeyValue);
            try {
                conn = getCustomerDBConnection();
                stmt = conn.createStatement();
                String selectClause = "SELECT pdc.id, pdc.name, pdc.flags "
                                      + " FROM pd_campaign pdc WHERE pdc.domain_fk="+domainId;
                rs = stmt.executeQuery(selectClause);
                while(rs.next()){
                    long id = rs.getLong(1);
                    String name = rs.getString(2);
                    long type = rs.getLong(3);
                    String typeString = null;
                    // The first matching bit wins: a flags value with both the inbound and
                    // outbound bits set is labelled inbound, and a campaign with none of the three
                    // bits is left out.
                    if((type & 0x80000L) != 0){
                        typeString = "inbound";
                    }else if((type & 0x8000000L) != 0){
                        typeString = "outbound";
                    }else if((type & 0x10000000L) != 0){
                        typeString = "autodial";
                    }
                    if(typeString != null) {
                        CampaignEntityValue value = new CampaignEntityValue(id, name, typeString);
                        newmap.put(id, value);
                    }
                }
                // The result set is closed and nulled before the statement is reused, so the
                // finally block does not close it again.
                SqlUtil.close(rs);
                rs = null;
                // Adding skills to campaign
                String skillSql = "SELECT pdc.id, sg.user_group_fk "
                                + " FROM pd_campaign pdc "
                                + " left join skill_group sg on sg.pd_campaign_fk = pdc.id "
                                + " WHERE sg.user_group_fk is not null and pdc.domain_fk = "+domainId
                                + " ORDER BY pdc.id";
                // Skills attach only to campaigns kept above; rows for campaigns without a type
                // label are dropped.
                for( Map.Entry<Long,ArrayList<Long>> entry : getAssociatedData(stmt, skillSql).entrySet() ) {
                    CampaignEntityValue value = newmap.get(entry.getKey());
                    if(value != null) {
                        value.setSkills(entry.getValue());
                    }
                }
                // The map is swapped only when both queries succeed; on failure the previous map
                // stays.
                setValues(newmap);
                cacheCheckTs = System.currentTimeMillis();
            } catch (SQLException e) {
                log.error("Exception while trying to get list of campaigns for partition "+partitionId, e);
                result = false;
            } catch (NamingException e) {
                log.error("Exception while trying to get list of campaigns for partition "+partitionId, e);
                result = false;
            } finally {
                SqlUtil.close(rs);
                SqlUtil.close(stmt);
                SqlUtil.close(conn);
            }
            return result;
        }

        /**
         * A campaign passes when the filter accepts its skills.
         */
        @Override
        boolean applyFilter(Filter filter, CampaignEntityValue value) {
            return filter.verifySkills(value.getSkills());
        }
	}


    /**
     * Agent groups of the domain with the ids of their supervisors attached as agents; id 0 is a
     * "No agent group" placeholder.
     */
    public class AgentGroupCache extends EntityCache<AgentGroupEntityValue> {
        AgentGroupEntityValue nullKeyValue = new AgentGroupEntityValue(0L,"[none]","No agent group");
        public AgentGroupCache(){
            super(EntityType.AGENT_GROUP);
        }
        @Override
        protected String getSqlForCrc32(){
            // Supervisor ids are part of the checksum, so adding or removing a supervisor reloads
            // the groups.
            return "select sum(crc32(concat("
                    + " ag.id, "
                    + " coalesce(ag.name,''), "
                    + " coalesce(ag.description,''), "
                    + " coalesce(ags.user_fk,'') "
                    + " ))) as crc"
                    + " FROM agent_group ag LEFT JOIN agent_group_supervisors ags "
                    + " ON ags.agent_group_fk=ag.id WHERE domain_fk="+domainId;
        }
        public boolean loadFromDB() {
            Connection conn = null;
            Statement stmt = null;
            ResultSet rs = null;
            boolean result = true;
            HashMap<Long,AgentGroupEntityValue> newmap = new HashMap<Long,AgentGroupEntityValue>();
            try {
                conn = getCustomerDBConnection();
                stmt = conn.createStatement();
                String selectClause = "SELECT ag.id, ag.name, ag.description"
                                    + " FROM agent_group ag"
                                    + " WHERE domain_fk="+domainId
                                    + " group by ag.id, ag.name";
                rs = stmt.executeQuery(selectClause);
                while(rs.next()){
                    long id = rs.getLong(1);
                    String name = rs.getString(2);
                    String description = rs.getString(3);
                    AgentGroupEntityValue ev = new AgentGroupEntityValue(id,name,description);
                    newmap.put(id, ev);
                }
                SqlUtil.close(rs);
                rs = null;
                // Adding agents to agent groups
                String agentSql = "SELECT ag.id, ags.user_fk "
                        + " FROM agent_group ag "
                        + " join agent_group_supervisors ags on ags.agent_group_fk=ag.id and ags.agent_group_fk is not null "
                        + " WHERE ag.domain_fk = "+domainId
                        + " ORDER BY ag.id";
                for( Map.Entry<Long,ArrayList<Long>> entry : getAssociatedData(stmt, agentSql).entrySet() ) {
                    AgentGroupEntityValue value = newmap.get(entry.getKey());
                    if(value != null) {
                        value.setAgents(entry.getValue());
                    }
                }
                // Added after the associations, so the placeholder carries no agents and replaces
                // any real row with id 0.
                newmap.put(0l, nullKeyValue);
                setValues(newmap);
                cacheCheckTs = System.currentTimeMillis();
            } catch (SQLException e) {
                log.error("Exception while trying to get list of agent groups for partition "+partitionId, e);
                result = false;
            } catch (NamingException e) {
                log.error("Exception while trying to get list of agent groups for partition "+partitionId, e);
                result = false;
            } finally {
                SqlUtil.close(rs);
                SqlUtil.close(stmt);
                SqlUtil.close(conn);
            }
            return result;
        }

        /**
         * Filtered by the group's own id.
         */
        @Override
        boolean applyFilter(Filter filter, AgentGroupEntityValue value) {
            return filter.verifyGroup(value.getId());
        }
    }

    /**
     * Reason codes of this domain plus shared ones whose domain_fk is null; this cache has no
     * placeholder and no filtering.
     */
    public class ReasonCodeCache extends EntityCache<ReasonCodeEntityValue> {
        public ReasonCodeCache(){
            super(EntityType.REASON_CODE);
        }
        @Override
        protected String getSqlForCrc32(){
            return "select sum(crc32(concat("
                    + " rc.id, "
                    + " coalesce(rc.name,''), "
                    + " coalesce(rc.shortcut,'') "
                    + " ))) as crc"
                    + " FROM reason_code rc "
                    + " WHERE domain_fk is null"
                    + " or domain_fk="+domainId;
        }
        /**
         * No id-0 placeholder is added; on failure the previous map stays.
         */
        public boolean loadFromDB() {
            Connection conn = null;
            Statement stmt = null;
            ResultSet rs = null;
            boolean result = true;
            HashMap<Long,ReasonCodeEntityValue> newmap = new HashMap<Long,ReasonCodeEntityValue>();
            try {
                conn = getCustomerDBConnection();
                stmt = conn.createStatement();
                rs = stmt.executeQuery("SELECT rc.id, rc.name, rc.shortcut "
                                       + "FROM reason_code rc "
                                       + "WHERE domain_fk is null or domain_fk="+domainId);
                while(rs.next()){
                    long id = rs.getLong(1);
                    String name = rs.getString(2);
                    String shortcut = rs.getString(3);
                    ReasonCodeEntityValue ev = new ReasonCodeEntityValue(id, name, shortcut);
                    newmap.put(id, ev);
                }
                setValues(newmap);
                cacheCheckTs = System.currentTimeMillis();
            } catch (SQLException e) {
                log.error("Exception while trying to get list of reason codes for partition "+partitionId, e);
                result = false;
            } catch (NamingException e) {
                log.error("Exception while trying to get list of reason codes for partition "+partitionId, e);
                result = false;
            } finally {
                SqlUtil.close(rs);
                SqlUtil.close(stmt);
                SqlUtil.close(conn);
            }
            return result;
        }
    }

    /**
     * Skills are user groups linked to the domain through domain_user_groups, each with the users
     * holding it directly or through their profile; id 0 is a "Default skill" placeholder.
     */
    public class SkillCache extends EntityCache<SkillEntityValue> {
        SkillEntityValue nullKeyValue = new SkillEntityValue(0L,"Default skill","Default skill");
        public SkillCache(){
            super(EntityType.SKILL);
        }
        /**
         * The checksum unions direct memberships, profile memberships and groups lacking members
         * of either kind; the last two branches carry no domain condition, so such groups in other
         * domains also affect this sum.
         */
        @Override
        protected String getSqlForCrc32(){
            return " SELECT sum(crc32(concat(id, coalesce(name,''), coalesce(description,''), coalesce(gc_id,'')))) from ( "
                    + " SELECT "
                    + "   ug.id as id, ug.name as name, ug.description as description, uc.id as gc_id "
                    + " FROM user_cust uc "
                    + " JOIN user_group_users ugu on uc.id = ugu.user_fk "
                    + " JOIN user_group ug on ug.id = ugu.user_group_fk "
                    + " WHERE uc.user_profile_fk is null and uc.domain_fk="+domainId
                    + " UNION "
                    + " SELECT "
                    + "   ug.id as id, ug.name as name, ug.description as description, uc.id as gc_id "
                    + " FROM user_cust uc "
                    + " JOIN user_profile_user_groups upug on upug.user_profile_fk = uc.user_profile_fk "
                    + " JOIN user_group ug on ug.id = upug.user_group_fk "
                    + " WHERE uc.domain_fk="+domainId
                    + " UNION "
                    + " SELECT "
                    + " ug.id as id, ug.name as name, ug.description as description, null as gc_id "
                    + " FROM user_group ug "
                    + " LEFT JOIN user_group_users ugu on ug.id=ugu.user_group_fk "
                    + " WHERE ugu.user_group_fk is null "
                    + " UNION "
                    + " SELECT "
                    + " ug.id as id, ug.name as name, ug.description as description, null as gc_id "
                    + " FROM user_group ug "
                    + " LEFT JOIN user_profile_user_groups upug on ug.id=upug.user_group_fk "
                    + " WHERE upug.user_group_fk is null "
                    + " ) as a";
        }
        /**
         * Only skills linked through domain_user_groups are kept; memberships of other groups are
         * dropped because their ids are not in newmap.
         */
        public boolean loadFromDB() {
            Connection conn = null;
            Statement stmt = null;
            ResultSet rs = null;
            HashMap<Long,SkillEntityValue> newmap = new HashMap<Long,SkillEntityValue>();
            boolean result = true;
            try {
                conn = getCustomerDBConnection();
                stmt = conn.createStatement();
                // Get list of skills
                String sqlSkills = " SELECT ug.id, ug.name, ug.description "
                        + " FROM user_group ug "
                        + " JOIN domain_user_groups dug ON dug.user_group_fk=ug.id "
                        + " WHERE dug.domain_fk="+domainId
                        + " group by ug.id, ug.name, ug.description";
                rs = stmt.executeQuery(sqlSkills);
                while(rs.next()){
                    long id = rs.getLong(1);
                    String name = rs.getString(2);
                    String description = rs.getString(3);
                    SkillEntityValue sev = new SkillEntityValue(id, name, description);
                    newmap.put(id, sev);
                }
                SqlUtil.close(rs);
                rs = null;
                // Adding agents to skills
                String agentSql = " SELECT id, user_id from ( "
                        + " SELECT "
                        + " ug.id as id, uc.id as user_id "
                        + " FROM user_cust uc "
                        + " JOIN user_group_users ugu on uc.id = ugu.user_fk "
                        + " JOIN user_group ug on ug.id = ugu.user_group_fk "
                        + " WHERE uc.user_profile_fk is null and uc.domain_fk="+domainId
                        + " group by ug.id, uc.id "
                        + " UNION "
                        + " SELECT "
                        + " ug.id as id, uc.id as user_id "
                        + " FROM user_cust uc "
                        + " JOIN user_profile_user_groups upug on upug.user_profile_fk = uc.user_profile_fk "
                        + " JOIN user_group ug on ug.id = upug.user_group_fk "
                        + " WHERE uc.domain_fk="+domainId
                        + " group by ug.id, uc.id "
                        + " ) as a order by id";
                // UNION removes duplicate skill-user pairs and the outer ORDER BY id keeps each
                // skill's rows adjacent, as getAssociatedData requires.
                for( Map.Entry<Long,ArrayList<Long>> entry : getAssociatedData(stmt, agentSql).entrySet() ) {
                    SkillEntityValue value = newmap.get(entry.getKey());
                    if(value != null) {
                        value.setAgents(entry.getValue());
                    }
                }
                newmap.put(0l, nullKeyValue);
                setValues(newmap);
                cacheCheckTs = System.currentTimeMillis();
            } catch (SQLException e) {
                log.error("Exception while trying to get list of agent groups for partition "+partitionId, e);
                result = false;
            } catch (NamingException e) {
                log.error("Exception while trying to get list of agent groups for partition "+partitionId, e);
                result = false;
            } finally {
                SqlUtil.close(rs);
                SqlUtil.close(stmt);
                SqlUtil.close(conn);
            }
            return result;
        }

        /**
         * Filtered by the skill's own id.
         */
        @Override
        boolean applyFilter(Filter filter, SkillEntityValue value) {
            return filter.verifySkill(value.getId());
        }
    }

    /**
     * Dispositions of the partition plus shared ones with a null partition, without a placeholder.
     */
    public class DispositionCache extends EntityCache<DispositionEntityValue> {
        public DispositionCache(){
            super(EntityType.DISPOSITION);
        }
        @Override
        protected String getSqlForCrc32(){
            // The checksum covers only partition-owned dispositions, while the loader also takes
            // those with a null partition.
            return "SELECT  sum(crc32(concat(id, "
                    + " coalesce(name,''), coalesce(description,''), "
                    + " flags, system_result))) as crc"
                    + " FROM pd_disposition pd WHERE pd.partition_fk="+partitionId;
        }
        public boolean loadFromDB() {
            Connection conn = null;
            Statement stmt = null;
            ResultSet rs = null;
            HashMap<Long,DispositionEntityValue> newmap = new HashMap<Long,DispositionEntityValue>();
            boolean result = true;
            try {
                conn = getCustomerDBConnection();
                stmt = conn.createStatement();
                // Two system-result values are excluded; the negative literals are concatenated by
                // Java into the SQL text.
                rs = stmt.executeQuery("SELECT id, name, description, flags, system_result "
                                       + "FROM pd_disposition pd "
                                       + "WHERE (pd.partition_fk="+partitionId+" OR pd.partition_fk is NULL) "
                                       + "AND system_result != "+ (-22)
                                       + " AND system_result != "+ (-16));
                while( rs.next() ){
                    long id = rs.getLong(1);
                    String name = rs.getString(2);
                    String description = rs.getString(3);
                    long flags = rs.getLong(4);
                    long systemResult = rs.getLong(5);
                    newmap.put(id, new DispositionEntityValue(id, name, description, flags, systemResult));
                }
                setValues(newmap);
                cacheCheckTs = System.currentTimeMillis();
            } catch (SQLException e) {
                log.error("Exception while trying to get list of dispositions for partition "+partitionId, e);
                result = false;
            } catch (NamingException e) {
                log.error("Exception while trying to get list of dispositions for partition "+partitionId, e);
                result = false;
            } finally {
                SqlUtil.close(rs);
                SqlUtil.close(stmt);
                SqlUtil.close(conn);
            }
            return result;
        }
    }

    /**
     * All seven caches are created with the controller but stay empty until fillEntityCaches or a
     * refresh loads them.
     */
    final AgentCache agentCache = new AgentCache();
    final UserCache userCache = new UserCache();
    final CampaignCache campaignCache = new CampaignCache();
    final AgentGroupCache agentGroupCache = new AgentGroupCache();
    final SkillCache skillCache = new SkillCache();
    final ReasonCodeCache reasonCodeCache = new ReasonCodeCache();
    final DispositionCache dispositionCache = new DispositionCache();

    /**
     * Opens a new customer-database connection on each call; every caller here closes it when
     * done.
     */
    public Connection getCustomerDBConnection() throws SQLException, NamingException {
		return DBCon.getCustomerConnection(dbInfo);
	}

    /**
     * Loads every cache regardless of each loader's result but leaves the stored checksums
     * untouched, so the first refresh reloads each type whose checksum differs from the stored
     * value, initially 0.
     */
    public void fillEntityCaches(){
        agentCache.loadFromDB();
        userCache.loadFromDB();
        campaignCache.loadFromDB();
        agentGroupCache.loadFromDB();
        skillCache.loadFromDB();
        reasonCodeCache.loadFromDB();
        dispositionCache.loadFromDB();
        log
        .debug("Loaded " + agentCache.itemCount() + " agents, " + userCache.itemCount() + " users, " + campaignCache.itemCount()
                + " campaigns, " + agentGroupCache.itemCount() + " agent groups, " + skillCache.itemCount() + " skills, "
                + reasonCodeCache.itemCount() + " reason codes, " + dispositionCache.itemCount()
                + " dispositions");
    }

    /**
     * Guard changed under this controller's lock so only one refresh runs at a time; lastRefreshTs
     * throttles how often they start.
     */
    volatile boolean refreshInProgress = false;
    long lastRefreshTs;
    /**
     * 120 seconds, multiplied by 1000 where onDataChanged requests a refresh.
     */
    public final long CONFIG_DATA_REFRESH_INTERVAL_SECONDS = 120;

    /**
     * Queues a refresh on the executor and returns at once.
     */
    void refreshEntityCaches(final long minRefreshInterval){
        runInBackground(new Runnable(){
			@Override
			public void run() {
				refreshEntityCachesInternal(minRefreshInterval);
			}
        });
    }

    /**
     * Claims the in-progress flag under the lock, then runs the checksum queries and reloads
     * outside it so database work never holds the lock. A call while another refresh runs, or
     * within minRefreshInterval of the last finish, returns without work: with the last finish at
     * 10000 ms and an interval of 120000, calls before 130000 ms return immediately.
     */
    void refreshEntityCachesInternal(final long minRefreshInterval){
        synchronized (this){
            if(refreshInProgress){
                return;
            }
            long ts = System.currentTimeMillis();
            if(lastRefreshTs + minRefreshInterval > ts){
                return;
            }
            refreshInProgress = true;
        }
        if(log.isTraceEnabled())
            log.trace("entered refreshEntityCaches");
        try{
            StringBuilder logStr = new StringBuilder();
            logStr.append("Reloaded ");
            // agentCache and userCache both use EntityType.AGENT as their key, so when both
            // changed the map holds userCache's ids.
            HashMap<EntityType, HashSet<Long>> changedTypes = new HashMap<EntityType,HashSet<Long>>();
            // Check crc32 for all types and reload it only if it is changed
            if(agentCache.isCacheChanged()){
                agentCache.loadFromDB();
                changedTypes.put(agentCache.getEntityType(), agentCache.getIds());
                logStr.append(agentCache.itemCount() + " agents, ");
            }else{
                logStr.append(" agents not changed; ");
            }
            if(userCache.isCacheChanged()){
                userCache.loadFromDB();
                changedTypes.put(userCache.getEntityType(), userCache.getIds());
                logStr.append(userCache.itemCount() + " users, ");
            }else{
                logStr.append(" users not changed; ");
            }
            if(campaignCache.isCacheChanged()){
                campaignCache.loadFromDB();
                changedTypes.put(campaignCache.getEntityType(), campaignCache.getIds());
                logStr.append(campaignCache.itemCount() + " campaigns, ");
            }else{
                logStr.append(" campaigns not changed; ");
            }
            if(agentGroupCache.isCacheChanged()){
                agentGroupCache.loadFromDB();
                changedTypes.put(agentGroupCache.getEntityType(), agentGroupCache.getIds());
                logStr.append(agentGroupCache.itemCount() + " agent groups, ");
            }else{
                logStr.append(" agentGroups not changed; ");
            }
            if(skillCache.isCacheChanged()){
                skillCache.loadFromDB();
                changedTypes.put(skillCache.getEntityType(), skillCache.getIds());
                logStr.append(skillCache.itemCount() + " skills, ");
            }else{
                logStr.append(" skills not changed; ");
            }
            if(dispositionCache.isCacheChanged()){
                dispositionCache.loadFromDB();
                changedTypes.put(dispositionCache.getEntityType(), dispositionCache.getIds());
                logStr.append(dispositionCache.itemCount() + " dispositions.");
            }else{
                logStr.append(" dispositions not changed; ");
            }
            if(reasonCodeCache.isCacheChanged()){
                reasonCodeCache.loadFromDB();
                changedTypes.put(reasonCodeCache.getEntityType(), reasonCodeCache.getIds());
                logStr.append(reasonCodeCache.itemCount() + " reason codes, ");
            }else{
                logStr.append(" reason codes not changed; ");
            }
            // Listeners are told only when at least one type changed; a type whose reload failed
            // is still reported, with the ids of its old map.
            if(changedTypes.size() > 0){
                log.info(logStr);
                onConfigurationDataChange(changedTypes);
            }
        }catch(Exception e){
            log.error("Configuration data refresh is failed", e);
        }finally{
            synchronized (this){
                refreshInProgress = false;
                // Stamped even after a failure, so a failing refresh is retried only after the
                // interval has passed.
                lastRefreshTs = System.currentTimeMillis();
            }
        }
        if(log.isTraceEnabled())
            log.trace("finished refreshEntityCaches");
    }

    /**
     * Tells the statistics connector first, then each connection from a snapshot taken under
     * userMap, so the lock is not held while connections react.
     */
    protected void onConfigurationDataChange(HashMap<EntityType, HashSet<Long>> changedTypes){
        sc.onConfigurationDataChange(changedTypes);
        // Inform users that configuration is changed
        ArrayList<UserConnection> connections  = new ArrayList<UserConnection>();
        synchronized (userMap) {
            connections.addAll(userMap.values());
        }
        for (UserConnection conn : connections){
            conn.onConfigurationDataChange(changedTypes);
        }
    }

    /**
     * Resolves the filter's user, reloading the caches on a miss, and has the filter recompute
     * itself from that user and the skill and agent group caches; returns false for an unknown
     * user.
     */
    public boolean updateFilter(Filter filter){
        AgentEntityValue user = getUserEntity(filter.getUserId());
        if(user == null) {
            log.warn("Unknown user with userId=" + filter.getUserId());
            return false;
        }
        filter.update(user, skillCache, agentGroupCache);
        return true;
    }

    /**
     * Builds a JSON object keyed by entity type id; an unknown filter user yields an empty object.
     * Campaigns, agents, skills and agent groups are filtered, dispositions are sent in full, and
     * any other type, reason codes included, is logged and left out.
     */
    public JSONObject getConfigurationData(Set<EntityType> types, Filter filter) throws JSONException {
        JSONObject res = new JSONObject();

        if(!updateFilter(filter)) {
            return res;
        }

        for( EntityType t : types ){
            if(t.equals(EntityType.CAMPAIGN)){
                res.put(t.getId(), campaignCache.getFilteredValuesJson(filter));
            }else if(t.equals(EntityType.AGENT)){
                res.put(t.getId(), agentCache.getFilteredValuesJson(filter));
            }else if(t.equals(EntityType.SKILL)){
                res.put(t.getId(), skillCache.getFilteredValuesJson(filter));
            }else if(t.equals(EntityType.AGENT_GROUP)){
                res.put(t.getId(), agentGroupCache.getFilteredValuesJson(filter));
            }else if(t.equals(EntityType.DISPOSITION)){
                res.put(t.getId(), dispositionCache.getValuesJson());
            }else{
                log.error("Unsupported configuration type "+t);
            }
        }
        return res;
    }

    /**
     * On a miss it runs a synchronous refresh with interval 0 and looks again; if another refresh
     * is in progress that call returns at once, so the second lookup may still give null.
     */
    public AgentEntityValue getUserEntity(Long userId) {
        AgentEntityValue user = userCache.getMap().get(userId);
        if(user == null) {
            log.error("Cannot get user with id=" + userId + " from userCache. Refresh entity data...");
            refreshEntityCachesInternal(0);
            user = userCache.getMap().get(userId);
        }
        return user;
    }
    
    /**
     * No reload on a miss; users without the Agent role are absent here even when userCache holds
     * them.
     */
    public AgentEntityValue getAgentEntity(Long userId) {
        AgentEntityValue user = agentCache.getMap().get(userId);
        if(user == null) {
            log.error("Cannot get agent with id=" + userId + " from agentCache");
            return null;
        }
        return user;
    }

    /**
     * Missing ids, including campaigns with none of the three type bits, log an error and return
     * null.
     */
    public CampaignEntityValue getCampaignEntity(Long campaignId) {
        CampaignEntityValue campaign = campaignCache.getMap().get(campaignId);
        if(campaign == null) {
            log.error("Cannot get campaign with id=" + campaignId + " from campaignCache");
            return null;
        }
        return campaign;
    }

    /**
     * Only skills linked to the domain, plus the id-0 default, can be found.
     */
    public SkillEntityValue getSkillEntity(Long skillId) {
        SkillEntityValue skill = skillCache.getMap().get(skillId);
        if(skill == null) {
            log.error("Cannot get skill with id=" + skillId + " from skillCache");
            return null;
        }
        return skill;
    }

    /**
     * Stops the statistics connector, logging any failure, then closes and drops every connection
     * and shuts the executor; tasks submitted afterwards are dropped by runInBackground.
     */
    public void close() {
        log.info("Closing CustomerController for partition "+partitionId);
        try {
			sc.stop();
		} catch (Exception e) {
			log.warn("Unable to stop StatisticsConnector", e);
		}
        synchronized( userMap ) {
            for( UserConnection u : userMap.values() ) u.close();
            userMap.clear();
        }
        JMSAgent.closeExecutor(executor, "Stopping CustomerController message thread");
        executor = null;
    }
    /**
     * One settings object per user id, created on first request and kept for the controller's
     * lifetime.
     */
    private final HashMap<Long,UserSettingsStorage> userStorageMap = new HashMap<Long,UserSettingsStorage>();

    /**
     * Creation, which reads the database, happens under the map lock, so concurrent first requests
     * for one user share a single object.
     */
    public UserSettingsStorage getUserSettings(long userId) {
        synchronized (userStorageMap) {
            UserSettingsStorage res = userStorageMap.get(userId);
            if(res == null) {
                res = new UserSettingsStorage(userId);
                userStorageMap.put(userId,res);
            }
            return res;
        }
    }

    /**
     * In-memory copy of a user's dashboard_settings column as a JSON object whose top-level keys
     * each hold an object; every setter writes the whole document back.
     */
    public class UserSettingsStorage {
        private long userId;
        public UserSettingsStorage(long userId) {
            this.userId = userId;
            log.debug("Creating User settings storage object for user "+userId);
            load();
        }
        public long getUserId() { return userId; }
        /**
         * Initialized before the constructor body calls load, so a missing row or empty column
         * leaves an empty object.
         */
        private JSONObject storage = new JSONObject();
        private boolean changed;
        /**
         * Resets changed and replaces storage only when the column holds text; unparsable JSON
         * resets it to empty, while a missing row or database failure keeps the current contents.
         */
        public synchronized void load() {
            changed = false;
            Connection conn = null;
            Statement stmt = null;
            ResultSet rs = null;
            try {
                conn = getCustomerDBConnection();
                stmt = conn.createStatement();
                rs = stmt.executeQuery("SELECT dashboard_settings FROM user_cust WHERE id = "+userId);
                if( rs.next() ) {
                    String value = rs.getString(1);
                    if( value != null && value.length() > 0 ) {
                        try {
                            storage = new JSONObject(value);
                        } catch (JSONException e) {
                            log.error("Invalid user settings for user "+userId+" "+value);
                            storage = new JSONObject();
                        }
                    }
                }
            } catch( SQLException e ) {
                log.error("Exception while trying to load user settings",e);
            } catch (NamingException e) {
                log.error("Exception while trying to load user settings",e);
            } finally {
                SqlUtil.close(rs);
                SqlUtil.close(stmt);
                SqlUtil.close(conn);
            }
        }
        /**
         * Writes only when something changed; the flag is cleared only after a successful update,
         * so after a failure it stays set for the next save.
         */
        public synchronized void save() {
            if(!changed){
                return;
            }
            Connection conn = null;
            PreparedStatement stmt = null;
            try {
                conn = getCustomerDBConnection();
                stmt = conn.prepareStatement("UPDATE user_cust SET dashboard_settings = ? WHERE id = "+userId);
                stmt.setString(1, storage.toString());
                stmt.executeUpdate();
                changed=false;
            } catch( SQLException e ) {
                log.error("Exception while trying to load user settings",e);
            } catch (NamingException e) {
                log.error("Exception while trying to load user settings",e);
            } finally {
                SqlUtil.close(stmt);
                SqlUtil.close(conn);
            }
        }
        /**
         * Returns null when the key is absent or its value is not a JSON object.
         */
        public synchronized JSONObject get(String key) {
            return storage.optJSONObject(key);
        }
        /**
         * Copies each requested string key into dst, with an empty object for missing keys;
         * non-string entries are ignored. Example: keys ["a", 1] with only "b" stored put {"a":{}}
         * into dst.
         */
        public synchronized void get( JSONObject dst, JSONArray keys ) throws JSONException {
            try {
                for( int i=0; i<keys.length(); ++i ) {
                    Object obj = keys.get(i);
                    if( obj instanceof String ) {
                        String key = (String)obj;
                        JSONObject value = storage.optJSONObject(key);
                        if( value == null ) value = new JSONObject();
                        dst.put(key,value);
                    }
                }
            } catch( JSONException e ) {
                log.error("Exception while getting settings",e);
            }
        }

        /**
         * A null or empty value removes the key; either way the whole document is saved at once.
         */
        public synchronized void set(String key, JSONObject value) {
            try {
                if( value == null || value.length() == 0 ) storage.remove(key);
                else storage.put(key, value);
                changed = true;
                save();
            } catch( JSONException e ) {
                log.error("Exception while changing settings",e);
            }
        }
        /**
         * Applies each key like the single-key set and saves once at the end; getJSONObject throws
         * for a non-object value, which is logged and skips the save, so keys already applied stay
         * changed in memory until a later save.
         */
        public synchronized void set(JSONObject keyValueMap) {
            try {
                for( Object obj : keyValueMap.keySet() ) {
                    if( obj instanceof String ) {
                        String key = (String)obj;
                        JSONObject value = keyValueMap.getJSONObject(key);
                        if (value == null || value.length() == 0) {
                            storage.remove(key);
                            changed = true;
                        }
                        else {
                            storage.put(key, value);
                            changed = true;
                        }
                    }
                }
                save();
            } catch( JSONException e ) {
                log.error("Exception while changing settings",e);
            }
        }
    }
}
