/*
 * Routes file-transfer change notifications, recording events and credential checks from this
 * server to a remote FilesExchange service, reached through JMX interfaces and chosen per domain
 * from this provider's FTP-role hosts. refreshFTPHosts keeps a shared list of FilesExchangeHolder
 * entries in step with the database. ping probes a host on a short-lived daemon thread and caches
 * the balance pool id it reports, and pickConnection tries the domain's own FTP host in this data
 * center before rotating through the list. getFilesExchangeBalanced keeps one FilesExchangeCache
 * per domain with an expiry, grants the chosen host a renewable mandate and revokes it from a
 * replaced host. The host list, the domain map and the rotation index are static and guarded by
 * locks on the list, the map, each cache and each holder; the show methods report that state as
 * JSON-like text.
 */
package com.syratec.inf.fileTransfer.common;

import com.syratec.cc.interfaces.RecordingValue;
import com.syratec.concurrent.F9ThreadFactory;
import com.syratec.concurrent.F9ThreadFactoryFactory;
import com.syratec.concurrent.F9ThreadUtils;
import com.syratec.datamodel.CustomerInfo;
import com.syratec.inf.HostRole;
import com.syratec.inf.SqlUtil;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.fileTransfer.core.FTDataPart;
import com.syratec.inf.fileTransfer.database.DBAssistantImpl;
import com.syratec.inf.fileTransfer.interfaces.FilesExchange;
import com.syratec.inf.fileTransfer.util.FTPRecordingFilename;
import com.syratec.inf.interfaces.DBCon;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.EJBUtils;
import com.syratec.inf.interfaces.FtpLocal;
import com.syratec.inf.interfaces.HostLocal;
import com.syratec.inf.interfaces.PropUtil;
import com.syratec.jmx.MBeanUtils;
import com.syratec.upload.interfaces.TransferConstants;

import java.io.IOException;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.ejb.FinderException;
import javax.management.MBeanException;
import javax.management.remote.JMXConnector;
import javax.naming.NamingException;

import org.jboss.logging.Logger;

/**
 * All routing state is static, so every instance, including any built through the protected
 * constructor, shares the same host list and domain map; only the balance pool id is per instance.
 */
public class FTNotification {
    static final String connectTimeoutProperty =
        "com.syratec.inf.fileTransfer.common.FTNotification.connectTimeout";
    static final long connectTimeoutDefault = 3000; // milliseconds
    /**
     * Read at class load and reread by every successful refreshFTPHosts, as are the other tunables
     * here, so a changed system property takes effect at the next refresh.
     */
    protected static long connectTimeout =
        PropUtil.getSystemPropertyLong(connectTimeoutProperty, connectTimeoutDefault);
    
    static final String blacklistTimeoutProperty =
        "com.syratec.inf.fileTransfer.common.FTNotification.blacklistTimeout";
    static final long blacklistTimeoutDefault = 3000; // milliseconds
    /**
     * Added to the current time to set a holder's blacklistTs whenever its ping yields 0; with the
     * default, a ping failing at t=10000 marks the host until t=13000.
     */
    protected static long blacklistTimeout =
        PropUtil.getSystemPropertyLong(blacklistTimeoutProperty, blacklistTimeoutDefault);
    
    public static final String ftpHostsRefreshTimeoutProperty =
        "com.syratec.inf.fileTransfer.common.FTNotification.ftpHostsRefreshTimeout";
    public static final long ftpHostsRefreshTimeoutDefault = 3600000; // milliseconds = 1 hour
    /**
     * Minimum gap between database rereads of the FTP host list; refreshFTPHosts sets
     * ftpHostsRefreshTs to now plus this value.
     */
    protected static long ftpHostsRefreshTimeout =
        PropUtil.getSystemPropertyLong(ftpHostsRefreshTimeoutProperty, ftpHostsRefreshTimeoutDefault);
    
    /**
     * Shared list of known FTP hosts; callers lock the list itself for every read or change and
     * either iterate under that lock or copy the list first. In this class, holders are added and
     * removed only by refreshFTPHosts.
     */
    protected static ArrayList<FilesExchangeHolder> filesExchangeHolders = new ArrayList<FilesExchangeHolder>();
    /**
     * Time after which refreshFTPHosts rereads the database; the initial 0 makes the first lookup
     * refresh.
     */
    protected static long ftpHostsRefreshTs = 0;
    /**
     * Set while a refresh runs so other callers return at once instead of rereading the database.
     */
    protected static AtomicBoolean isRefreshFTPHostsRunning = new AtomicBoolean(false);
    
    static final String filesExchangeTTLProperty =
        "com.syratec.inf.fileTransfer.common.FTNotification.filesExchangeTTL";
    static final long filesExchangeTTLDefault = 3600000; // milliseconds = 1 hour
    /**
     * Lifetime of a domain's cached host while some known host's last ping result is 0; see
     * getFilesExchangeTTL.
     */
    protected static long filesExchangeTTL =
        PropUtil.getSystemPropertyLong(filesExchangeTTLProperty, filesExchangeTTLDefault);
    static final String filesExchangeTTLMaxProperty =
        "com.syratec.inf.fileTransfer.common.FTNotification.filesExchangeTTLMax";
    static final long filesExchangeTTLMaxDefault = 86400000; // milliseconds = 1 day
    /**
     * Longer lifetime used when every known host last answered its ping with a nonzero pool id.
     */
    protected static long filesExchangeTTLMax =
        PropUtil.getSystemPropertyLong(filesExchangeTTLMaxProperty, filesExchangeTTLMaxDefault);
    /**
     * Per-domain routing cache keyed by domain id; the map is locked only around get, put and
     * remove, and each FilesExchangeCache value is locked separately for its fields, so no remote
     * call runs under the map lock.
     */
    private static Map<Long, FilesExchangeCache> filesExchangeByDomainId = new HashMap<Long, FilesExchangeCache>();
    
    
    static final String mandateDefaultPeriodProperty =
        "com.syratec.fileTransfer.mandate.defaultPeriod";
    static final long mandateDefaultPeriodDefault = 600000; // milliseconds
    /**
     * Length of a mandate granted to a FilesExchange host; a mandate is renewed once less than
     * half of it remains, so with the default of 600000 ms a domain in use is re-granted about
     * every 300000 ms.
     */
    protected static long mandatePeriod =
        PropUtil.getSystemPropertyLong(mandateDefaultPeriodProperty, mandateDefaultPeriodDefault);
    
    static final String pingPeriodProperty =
        "com.syratec.inf.fileTransfer.common.FTNotification.pingPeriod";
    static final long pingPeriodDefault = 333; // milliseconds
    /**
     * How long a ping result stays cached in its holder; with 333 ms, a ping stored at t=1000 is
     * reused by calls up to t=1332.
     */
    protected static long pingPeriod =
        PropUtil.getSystemPropertyLong(pingPeriodProperty, pingPeriodDefault);

    static final String pingTimeoutProperty =
        "com.syratec.inf.fileTransfer.common.FTNotification.pingTimeout";
    static final long pingTimeoutDefault = 2999; // milliseconds
    /**
     * How long ping waits for its probe thread; getFilesExchangeInterface turns it into whole
     * seconds, so 2999 ms gives the JMX lookup 2 seconds.
     */
    protected static long pingTimeout =
        PropUtil.getSystemPropertyLong(pingTimeoutProperty, pingTimeoutDefault);

    static final String soTimeoutProperty =
        "com.syratec.inf.fileTransfer.common.FTNotification.soTimeout";
    static final long soTimeoutDefault = 5000; // milliseconds
    /**
     * How long grant and revoke calls wait for their worker thread, also passed on as the JMX
     * timeout in whole seconds (5000 ms becomes 5).
     */
    protected static long soTimeout =
        PropUtil.getSystemPropertyLong(soTimeoutProperty, soTimeoutDefault);
    
    /**
     * State for one FTP host: its name, an optional JMX connector and the bookkeeping of its last
     * ping. Callers lock the holder itself before reading or writing these fields; the class does
     * no locking of its own.
     */
    protected static class FilesExchangeHolder {
        private JMXConnector conn = null;
        private FilesExchange filesExchangeService = null;
        private final String name;
        private long blacklistTs = 0; // timestamp
        /**
         * Balance pool id returned by the host's last ping, or 0 when it has not been pinged yet
         * or the last ping failed.
         */
        private int pingResult = 0;
        private long pingTs = 0; // timestamp
        /**
         * Duration of the last successful ping in ms; -1 until one succeeds, and set back to -1 by
         * a failed ping.
         */
        private long pingElapsed = -1;
        private long connectTs = 0; // timestamp
        /**
         * Stays -1 until a connect duration is recorded through setConnectElapsed.
         */
        private long connectElapsed = -1;
        public FilesExchangeHolder(String name) {
            this.name = name;
        }
        /**
         * Replacing the connector closes the previous one unless it is the very same object, so
         * the old connection is not left open; an IOException from that close is ignored.
         */
        public void setConnection(JMXConnector conn) {
            if(this.conn!=null && this.conn!=conn) {
                try {
                    this.conn.close();
                } catch (IOException e) {
                    ;
                }
            }
            this.conn = conn;
        }
        public FilesExchange getInterface() {
            return filesExchangeService;
        }
        public void setInterface(FilesExchange f) {
            filesExchangeService = f;
        }
        public String getName() {
            return name;
        }
        public void setBlacklistTs(long blacklistTs) {
            this.blacklistTs = blacklistTs;
        }
        public long getBlacklistTs() {
            return blacklistTs;
        }
        public void setPingResult(int pingResult) {
            this.pingResult = pingResult;
        }
        public int getPingResult() {
            return pingResult;
        }
        public void setPingTs(long pingTs) {
            this.pingTs = pingTs;
        }
        public long getPingTs() {
            return pingTs;
        }
        public void setPingElapsed(long pingElapsed) {
            this.pingElapsed = pingElapsed;
        }
        public long getPingElapsed() {
            return pingElapsed;
        }
        public void setConnectTs(long connectTs) {
            this.connectTs = connectTs;
        }
        public long getConnectTs() {
            return connectTs;
        }
        public void setConnectElapsed(long connectElapsed) {
            this.connectElapsed = connectElapsed;
        }
        public long getConnectElapsed() {
            return connectElapsed;
        }
        public String toString() {
            return "{ name=" + name +
                ", filesExchangeService=" + filesExchangeService +
                ", blacklistTs=" + blacklistTs +
                ", connectTs=" + connectTs +
                ", connectElapsed=" + connectElapsed +
                ", pingTs=" + pingTs +
                ", pingElapsed=" + pingElapsed +
                "} ";
        }
        /**
         * Copies the field to a local before closing and nulls it afterwards, so a second close
         * does nothing; an IOException from close is ignored.
         */
        public void close() {
            JMXConnector conn = this.conn;
            if (conn != null) {
                try {
                    conn.close();
                } catch (IOException e) {
                    ;
                }
                this.conn = null;
            }
        }
    }

    /**
     * Routing entry for one domain: the chosen holder, when that choice expires and when the
     * mandate granted to that host ends. Callers synchronize on the cache object around every
     * access.
     */
    protected static class FilesExchangeCache {
        private FilesExchangeHolder holder = null;
        /**
         * Once this time passes, getFilesExchangeBalanced stops using holder and picks again; 0
         * expires the entry at once.
         */
        private long expireTs = 0; // timestamp
        
        /**
         * End of the mandate last granted for this domain; set to 0 when the holder changes so the
         * new host gets a grant on the same lookup.
         */
        long mandatePeriodEnd = 0; // timestamp
        
        public FilesExchangeCache() {
            ;
        }
        public void set(FilesExchangeHolder holder) {
            this.holder = holder;
        }
        public FilesExchangeHolder get() {
            return holder;
        }
        public void setExpireTs(long expireTs) {
            this.expireTs = expireTs;
        }
        public long getExpireTs() {
            return expireTs;
        }
        public void setMandatePeriodEnd(long mandatePeriodEnd) {
            this.mandatePeriodEnd = mandatePeriodEnd;
        }
        public long getMandatePeriodEnd() {
            return mandatePeriodEnd;
        }
        /**
         * Only the holder read is locked here; the two timestamps are read without the cache lock.
         */
        public String toString() {
            String host = "null";
            synchronized(this) {
                if (holder != null) {
                    host = holder.getName();
                }
            }            
            return "{ host=" + host +
                ", expireTs=" + expireTs +
                ", mandatePeriodEnd=" + mandatePeriodEnd + 
                "} ";
        }
    }
    
    
    /**
     * One-shot daemon worker that calls grantMandate on a host so the caller can bound its wait by
     * soTimeout; a Thread starts only once, so each call needs a new instance.
     */
    class GrantThread extends Thread {
        String host;
        long soTimeout;
        long domainId; 
        long periodEnd; 
        long hostId;
        
        /**
         * Failure from run, handed to the waiting caller under the thread's own monitor.
         */
        Exception exception;
        /**
         * Set only after the remote call returns, so a caller that stops waiting early reads
         * false.
         */
        final AtomicBoolean isCompleted = new AtomicBoolean(false);
        
        GrantThread() {
            super.setDaemon(true);
        }
        /**
         * Returns true only when the remote grant finished within soTimeout; a remote failure that
         * arrives in time is rethrown, and a slow call yields false while the thread keeps running
         * in the background.
         */
        boolean grantMandate(String host, long soTimeout, long domainId, long periodEnd, long hostId) throws Exception {
            log.debug("GrantThread.grantMandate() entering, host="+host+", soTimeout="+soTimeout+", domainId="+ domainId+", periodEnd="+periodEnd+", hostId="+hostId);
            this.host = host;
            this.soTimeout = soTimeout;
            this.domainId = domainId; 
            this.periodEnd = periodEnd; 
            this.hostId = hostId;
            try {
                // start is called while this monitor is held, so run cannot reach notify until
                // wait has released the monitor; otherwise the notify could come first and the
                // caller would always wait the full timeout.
                synchronized(this) {
                    start();
                    // By Object.wait rules, a soTimeout of 0 blocks until notified, with no bound.
                    this.wait(soTimeout);
                }
            } catch (InterruptedException e) {
                throw new Exception("grantMandate attempt timed out", e);
            }
            // Reads exception under the same monitor run writes it under, so the worker's value is
            // visible here.
            synchronized(this) {
                if(exception!= null) {
                    throw exception;
                }
            }
            log.debug("GrantThread.grantMandate() exiting, host="+host+", soTimeout="+soTimeout+", domainId="+ domainId+", periodEnd="+periodEnd+", hostId="+hostId+", isCompleted= "+ isCompleted.get());
            return isCompleted.get();
        }
        @Override
        public void run() {
            log.debug("GrantThread.run() entering, host="+host+", soTimeout="+soTimeout+", domainId="+ domainId+", periodEnd="+periodEnd+", hostId="+hostId);
            Exception e1 = null;
            FilesExchange filesExchange = null;
            try {
                // Uses the outer instance's lookup, with soTimeout cut to whole seconds.
                filesExchange = getFilesExchangeInterface(host, soTimeout);
                filesExchange.grantMandate(domainId, periodEnd, hostId);
                isCompleted.set(true);
            } catch(Exception e) {
                e1 = e;
            }

            // Publishes the outcome and wakes the caller; if the caller has already given up, the
            // notify reaches nobody and the result is dropped.
            synchronized(this) {
                exception = e1;
                this.notify();
            }
            log.debug("GrantThread.run() exiting, host="+host+", filesExchange="+filesExchange+", soTimeout="+soTimeout+", domainId="+ domainId+" , periodEnd="+periodEnd+" , hostId="+hostId+", isCompleted="+isCompleted.get()+", exception="+e1);
        }
    }
    
    /**
     * Same handshake as GrantThread, used to revoke a domain's mandate from a host.
     */
    class RevokeThread extends Thread {
        String host;
        long soTimeout;
        long domainId; 

        Exception exception;
        final AtomicBoolean isCompleted = new AtomicBoolean(false);
        
        RevokeThread() {
            super.setDaemon(true);
        }
        /**
         * Returns true only if the revoke finished within soTimeout; a remote error that arrives
         * in time is rethrown.
         */
        boolean revokeMandate(String host, long soTimeout, long domainId) throws Exception {
            log.debug("RevokeThread.revokeMandate("+ host +", "+soTimeout +") entering");
            this.host = host;
            this.soTimeout = soTimeout;
            this.domainId=domainId;
            try {
                // Starting under the monitor keeps notify from firing before wait begins, as in
                // GrantThread.
                synchronized(this) {
                    start();
                    this.wait(soTimeout);
                }
            } catch (InterruptedException e) {
                throw new Exception("revokeMandate attempt timed out", e);
            }
            synchronized(this) {
                if(exception!= null) {
                    throw exception;
                }
            }
            log.debug("RevokeThread.revokeMandate("+ host +", "+soTimeout +") exiting, isCompleted= "+ isCompleted.get());
            return isCompleted.get();
        }
        @Override
        public void run() {
            log.debug("RevokeThread.run() entering, host="+host+", soTimeout="+soTimeout+", domainId="+ domainId);
            Exception e1 = null;
            FilesExchange filesExchange = null;
            try {
                filesExchange = getFilesExchangeInterface(host, soTimeout);
                filesExchange.revokeMandate(domainId);
                isCompleted.set(true);
            } catch(Exception e) {
                e1 = e;
            }

            synchronized(this) {
                exception = e1;
                this.notify();
            }
            log.debug("RevokeThread.run() exiting, host="+host+", filesExchange="+filesExchange+", soTimeout="+soTimeout+", domainId="+ domainId+", isCompleted="+isCompleted.get()+", exception="+e1);
        }
    }
    
    public enum ChangedPart { Buffer, Settings }

    private static final Logger log = Logger.getLogger(FTNotification.class);

    //------------------- Singleton
    protected static final FTNotification singleton = new FTNotification();

    /**
     * Looked up lazily and cached; null means not yet known.
     */
    protected static Long thisDataCenterId = null;
    protected static Long thisHostId = null;
    
    private static ExecutorService defaultExecutorService;
    private static F9ThreadFactory threadFactory = F9ThreadFactoryFactory.newThreadFactory("FTNotification");

    static {
        // Pool for notification tasks submitted without an executor, built from the shared thread
        // factory with DBAssistantImpl.simultaneousDomainsStart as its bound.
        defaultExecutorService  = F9ThreadUtils.newBoundedExecutor(DBAssistantImpl.simultaneousDomainsStart, threadFactory);
    }

    /**
     * Synchronized on the class, like the lazy id getters below.
     */
    public static synchronized long getMandatePeriod() {
        return mandatePeriod;
    }
    
    /**
     * The first non-null result fixes the data center id for the life of the class; a null result
     * is looked up again on the next call.
     */
    private static synchronized Long getThisDataCenterId() {
        if (thisDataCenterId == null) {
            thisDataCenterId = EJBUtils.getCurrentDataCenterId();
        }
        return thisDataCenterId;
    }

    /**
     * A failed lookup logs a warning and leaves thisHostId null, so callers get null meanwhile and
     * the next call tries again.
     */
    protected static synchronized Long getThisHostId() {
        if (thisHostId == null) {
            try {
                thisHostId = EJBUtils.getThisHost(false).getId();
            } catch(Exception e) {
                log.warn("failed to get thisHostId");
            }
        }
        return thisHostId;
    }

    /**
     * Sends dataPart to every known host whose ping reports this server's balance pool id and
     * returns how many sends succeeded; -1 means nothing was tried because the pool id is 0 or
     * dataPart is null. Example: three hosts, two answering with the local pool id and one with
     * another, give at most 2.
     */
    protected int notifyAllUploaders(FTDataPart dataPart) {
        log.debugf("notifyAllUploaders(%s)", dataPart);
        if (filesExchangeBalancePoolId == 0 || dataPart == null) {
            return -1; 
        }
        ArrayList<FilesExchangeHolder> holders;
        // work on a local copy of filesExchangeHolders:
        synchronized(filesExchangeHolders) {
            // Copying under the lock keeps the remote calls outside it, so a slow host does not
            // hold up refreshFTPHosts or routing lookups.
            holders = new ArrayList<FilesExchangeHolder>(filesExchangeHolders);
        }
        int i=0;
        for(FilesExchangeHolder holder: holders) {
            // A ping result younger than pingPeriod is reused; a failed ping returns 0, which
            // cannot match the nonzero pool id checked above.
            if (ping(holder, pingTimeout) == filesExchangeBalancePoolId) {
                try {
                    // Uses the lookup without a timeout; one host's failure is logged and the loop
                    // goes on.
                    getFilesExchangeInterface(holder.getName()).onChange(dataPart);
                    i++;
                } catch (Exception e) {
                    log.error("Exception in notifyAllUploaders("+dataPart+") filesExchangeHost = "+holder.getName(), e);
                }
            }
        }
        return i;
    }
    
    protected FTNotification() {
    }

    public static FTNotification getSingleton() {
        return singleton;
    }

    /**
     * A positive campaignId narrows the change to that campaign; null, zero or negative ids report
     * a domain-wide RowSet change. The send runs on the calling thread.
     */
    public void notifyUploader(CustomerInfo customerInfo, Long campaignId) {
        FTDataPart changedPart = null;
        if (campaignId != null && campaignId > 0) {
            changedPart = FTDataPart.campaign(customerInfo.getDomainId(), campaignId, 
                EnumSet.of(FTDataPart.Part.RowSet));
        } else {
            changedPart = FTDataPart.domain(customerInfo.getDomainId(), EnumSet.of(FTDataPart.Part.RowSet));
        }

        notifyUploader(customerInfo, changedPart);
    }
    
    /**
     * Forwards a recording to the domain's balanced host; nothing is sent when no host can be
     * chosen.
     */
    public void notifyUploaderWithRecording(CustomerInfo customerInfo, RecordingValue recordingValue) {
        FilesExchange filesExchange = getFilesExchange(customerInfo.getDomainId(), "FTNotification.notifyUploaderWithRecording");
        if (filesExchange != null) {
            filesExchange.onRecording(customerInfo.getDomainId(), recordingValue);
        }
    }

    private static void notifyUploader(CustomerInfo customerInfo, FTDataPart dataPart) {
        notifyUploader(customerInfo, dataPart, null);
    }

    /**
     * Resolves the domain's host through getFilesExchangeBalanced, which may ping, grant or revoke
     * a mandate first, then delivers dataPart on the calling thread; with no reachable host the
     * change is dropped.
     */
    public static void notifyUploader(CustomerInfo customerInfo, FTDataPart dataPart, 
            ExecutorService executorService) {
        
        log.debug("notifyUploader("+customerInfo+", "+dataPart+", "+executorService+") going to send via RMI");
        FilesExchange filesExchangeService = getFilesExchange(customerInfo.getDomainId(), "FTNotification.notifyUploader");
        if(filesExchangeService!=null) {
            filesExchangeService.onChange(dataPart);
        }
    }

    /**
     * Falls back to the shared bounded executor when the caller passes none.
     */
    public static void execute(Runnable task, ExecutorService executorService) {
        if(executorService != null) {
            executorService.execute(task);
        } else {
            defaultExecutorService.execute(task);
        }
    }

    /**
     * Default parts for a domain settings change: credentials, flags and schedule.
     */
    public static void onDomainSettingsChanged(final Long domainId,
        ExecutorService executorService) 
    {
        EnumSet<FTDataPart.Part> part = EnumSet.of(
            FTDataPart.Part.Credentials, FTDataPart.Part.Flags, FTDataPart.Part.Schedule);
        onDomainSettingsChanged(domainId, executorService, part);
    }

    public static void onDomainSettingsChanged(final Long domainId,
        ExecutorService executorService, final EnumSet<FTDataPart.Part> part) 
    {
        // Runs on an executor because finding the domain and reaching a host involve database and
        // remote calls.
        Runnable proc = new Runnable() {
            public void run() {
                log.debug("started runnable onDomainSettingsChanged()");
                try {
                    FTDataPart dataPart = FTDataPart.domain(domainId, part);
                    // FTPRecordingFilename is updated before any host is notified.
                    FTPRecordingFilename.onSettingsUpdate(dataPart);
                    // A Pattern change goes to every host in this pool, while other changes go
                    // only to the domain's routed host.
                    if (
                        dataPart.getParts() != null &&
                        dataPart.getParts().contains(FTDataPart.Part.Pattern) 
                    ) {
                        singleton.notifyAllUploaders(dataPart);
                    } else {
                        notifyUploader(LocalHomes.getDomainHome(false).findById(domainId).
                            getCustomerInfo(), dataPart);
                    }
                } catch (Throwable e) {
                    log.warn("failed to notify about settings change. Domain#" + domainId, e);
                }
                log.debug("finished runnable onDomainSettingsChanged()");
            }
        };
        execute(proc, executorService);
    }

    /**
     * Campaign variant; the change always goes to the domain's routed host and is never broadcast.
     */
    public static void onCampaignSettingsChanged(final Long domainId, final Long campaignId,
        ExecutorService executorService, final EnumSet<FTDataPart.Part> part)
    {
        Runnable proc = new Runnable() {
            public void run() {
                log.debug("started runnable onCampaignSettingsChanged()");
                try {
                    FTDataPart dataPart = FTDataPart.campaign(domainId, campaignId, part);
                    FTPRecordingFilename.onSettingsUpdate(dataPart);
                    notifyUploader(LocalHomes.getDomainHome(false).findById(domainId).
                        getCustomerInfo(), dataPart);
                } catch (Throwable e) {
                    log.warn("failed to notify about settings change. Domain#" + domainId +
                        ", campaign#" + campaignId, e);
                }
                log.debug("finished runnable onCampaignSettingsChanged()");
            }
        };
        execute(proc, executorService);
    }

    /**
     * Drops the domain's cache entry when its FTP host in this data center differs from the cached
     * host, so the next lookup runs pickConnection, which tries that host first. A missing host, a
     * missing entry or a host that already matches leaves the cache alone, and errors are logged.
     * Because the entry is removed rather than expired, the next lookup has no previous holder to
     * revoke a mandate from.
     */
    public void onFtpHostChanged(Long domainId) {
        try {
            String primaryHost = getFtpHostByDomainId(domainId);
            if(primaryHost == null) {
                log.debugf("onFtpHostChanged(domainId=%d): primaryHost=null, do nothing ", domainId);
                return;
            }
            log.debugf("onFtpHostChanged(domainId=%d): primaryHost=%s", domainId, primaryHost);
            FilesExchangeCache cache;
            synchronized(filesExchangeByDomainId) {
                cache = filesExchangeByDomainId.get(domainId);
            }
            if(cache == null) {
                log.debugf("onFtpHostChanged(domainId=%d): cache=null, do nothing ", domainId);
                return;
            }
            FilesExchangeHolder holder;
            // Each object is read under its own lock, one at a time, so the map lock is never held
            // while a cache or holder lock is taken here.
            synchronized(cache) {
                holder = cache.get();
            }
            if(holder==null) {
                log.debugf("onFtpHostChanged(domainId=%d): holder=null, do nothing ", domainId);
                return;
            }
            String currentFtpHost;
            synchronized(holder) {
                currentFtpHost = holder.getName();
            }
            if(primaryHost.equals(currentFtpHost)) {
                log.debugf("onFtpHostChanged(domainId=%d): primaryHost=currentFtpHost=%s, do nothing ", domainId, currentFtpHost);
                return;
            }
            log.debugf("onFtpHostChanged(domainId=%d): currentFtpHost=%s, primaryHost=%s, resetting filesExchangeByDomainId", domainId, currentFtpHost, primaryHost);
            synchronized(filesExchangeByDomainId) {
                filesExchangeByDomainId.remove(domainId);
            }
        }catch(Exception e) {
            log.warn("Exception in onFtpHostChanged(domainId="+domainId+") : ", e);
        }
    }
    
    /**
     * Passes a rule update to the domain's balanced host; ignored when none is available.
     */
    public static void onFileExportRuleUpdate(Long domainId, Long ruleId, long modifiedTs) {
        FilesExchange filesExchange = getFilesExchange(domainId, "onFileExportRuleUpdate");
        if(filesExchange != null) {
            filesExchange.notifyRuleUpdated(domainId, ruleId, modifiedTs);
        }
    }
    
    /**
     * Looks up the remote interface by its MBean name with no explicit timeout.
     */
    protected FilesExchange getFilesExchangeInterface(String host) {
        return MBeanUtils.getInterface(host, "five9.inf:service=FilesExchange", FilesExchange.class);
    }
    /**
     * Integer division truncates the timeout: 2999 ms becomes 2 seconds and 5000 ms becomes 5.
     */
    protected FilesExchange getFilesExchangeInterface(String host, long timeoutMs) {
        return MBeanUtils.getInterface(host, "five9.inf:service=FilesExchange", FilesExchange.class, (int)(timeoutMs/1000));
    }
    
    /**
     * Static entry point that delegates to the singleton's balanced lookup, so it can return null.
     */
    public static FilesExchange getFilesExchange(Long domainId, String callingFunction) {
            return singleton.getFilesExchangeBalanced(domainId);
    }
    
    /**
     * Returns the interface of the host serving domainId, or null when no host answers. A live
     * cache entry is reused only while its host still pings with this server's pool id; otherwise
     * pickConnection chooses again and the entry gets a fresh expiry from getFilesExchangeTTL. It
     * then renews the mandate when needed and revokes it from an expired entry's host if the
     * domain moved.
     */
    protected FilesExchange getFilesExchangeBalanced(long domainId) {
        log.debug("getFilesExchangeBalanced("+domainId+") entering");
        // May reread the host list first, at most once per ftpHostsRefreshTimeout unless another
        // refresh is running.
        refreshFTPHosts(false);
        FilesExchangeCache cache = null;
        FilesExchangeHolder holder = null;
        FilesExchangeHolder expiredHolder = null;
        String host=null;
        synchronized(filesExchangeByDomainId) {
            cache = filesExchangeByDomainId.get(domainId);
        }
        if(cache!=null) {
            synchronized(cache) {
                // An expired entry's holder is kept only as expiredHolder, so a host is re-picked
                // after expiry even if still healthy, and the old host can later be told to drop
                // its mandate.
                if(cache.getExpireTs() > System.currentTimeMillis()) {
                    holder = cache.get();
                } else {
                    expiredHolder = cache.get();
                }
            }
            if(holder!=null) {
                // A host that fails to ping (0) or reports another pool is not used; the cache
                // still points at it until it is replaced below.
                int pingResult = ping(holder, pingTimeout);
                if(pingResult==0) {
                    holder = null;
                } else if(pingResult != filesExchangeBalancePoolId) {
                    holder = null;
                }
            }
        }
        if(holder==null) {
            log.debug("getFilesExchangeBalanced("+domainId+") no cached connection to FilesExchangeService available, going to obtain new one");
            // Picking happens outside any lock, since it may ping several hosts.
            holder = pickConnection(domainId);
            if(holder == null) {
                log.info("getFilesExchangeBalanced("+domainId+") no connection to FilesExchangeService available, return null");
                return null;
            }
            // A domain seen for the first time gets a new cache entry.
            if(cache == null) {
                cache = new FilesExchangeCache();
                synchronized(filesExchangeByDomainId) {
                    filesExchangeByDomainId.put(domainId, cache);
                }
            }
            synchronized(cache) {
                // Resetting mandatePeriodEnd when the holder changes forces a grant to the new
                // host below; re-picking the same holder keeps the existing mandate.
                if(cache.get() != holder) {
                    cache.setMandatePeriodEnd(0);
                }
                cache.set(holder);
                cache.setExpireTs(System.currentTimeMillis() + getFilesExchangeTTL());
            }
        }
        synchronized (holder) {
            host = holder.getName();
        }
        // Identifies this server to the host in the mandate grant.
        long hostId = getThisHostId();
        synchronized(cache) {
            long ts = System.currentTimeMillis();
            // Renews once less than half the period remains. With mandatePeriod 600000 and ts
            // 1000000, an end before 1300000 triggers a grant ending at 1600000; an end of 0
            // always triggers one.
            if (cache.getMandatePeriodEnd() < (ts + mandatePeriod / 2)) {
                long periodEnd = ts + mandatePeriod;
                log.debug("getFilesExchangeBalanced(" + domainId + ") mandate expired, going to grantMandate(" + domainId + ", " + periodEnd + ", " + hostId + ") to host " + host);
                // The grant runs on a GrantThread bounded by soTimeout while this cache stays
                // locked, so other lookups for the same domain wait for it.
                try {
                    GrantThread g = new GrantThread();
                    g.grantMandate(host, soTimeout, domainId, periodEnd, hostId);
                    // Recorded whenever grantMandate returns without throwing, including when it
                    // returned false because the wait ran out.
                    cache.setMandatePeriodEnd(periodEnd);
                    log.debug("getFilesExchangeBalanced(" + domainId + ") grantMandate(" + domainId + ", " + periodEnd + ", " + hostId + ") to host " + host + " done");
                } catch (Exception e) {
                    // On failure mandatePeriodEnd is not advanced, so the next lookup tries the
                    // grant again.
                    log.error("getFilesExchangeBalanced(" + domainId + ") error while grantMandate(" + domainId + ", " + periodEnd + ", " + hostId + ") to host " + host, e);
                }
            }
        }
        if (expiredHolder != null) {
            String expiredHost = null;
            synchronized (expiredHolder) {
                expiredHost = expiredHolder.getName();
            }
            // Revokes only when the domain moved to a different host; re-picking the same host
            // keeps its mandate. A failed revoke is logged and ignored.
            if (!expiredHost.equals(host)) {
                log.debug("getFilesExchangeBalanced(" + domainId + ") going to send revokeMandate to expired host " + expiredHost);
                try {
                    RevokeThread r = new RevokeThread();
                    r.revokeMandate(expiredHost, soTimeout, domainId);
                } catch (Exception e) {
                    log.error("getFilesExchangeBalanced(" + domainId + ") ignoring exception while revokeMandate(" + domainId + ") to host " + expiredHost, e);
                }
            }
        }
        log.info("getFilesExchangeBalanced(" + domainId + ") returning cached connection to host " + host);
        // A fresh interface is looked up for the chosen host on each call.
        return getFilesExchangeInterface(host);
    }

    /**
     * Returns the short TTL if at least one known host's last ping result is 0, which includes
     * hosts not pinged yet, and the long TTL otherwise, including for an empty list. With the
     * defaults, domain assignments are rechecked hourly while some host is down and daily
     * otherwise.
     */
    protected long getFilesExchangeTTL() {
        boolean f = false;
        synchronized(filesExchangeHolders) {
            for(FilesExchangeHolder h : filesExchangeHolders) {
                synchronized(h) {
                    if (h.getPingResult() == 0) {
                        f=true;
                    }
                }
                if(f) {
                    break;
                }
            }
        }
        if (f) {
            return filesExchangeTTL;
        } else {
            return filesExchangeTTLMax;
        }
    }

    /**
     * Returns the domain's FTP master host name if that host is in this data center, else the
     * backup host under the same test, else null; any lookup failure is logged and gives null.
     */
    protected String getFtpHostByDomainId(long domainId) {
        String ftpHost = null;
        try {
            DomainLocal domain = LocalHomes.getDomainHome(false).findById(domainId);
            FtpLocal ftpLocal = domain.getFtpMaster();
            // A master that is missing or in another data center falls through to the backup.
            if(ftpLocal != null && ftpLocal.getHost().getProvider().getDataCenter().getId().equals(getThisDataCenterId())) {
                ftpHost = ftpLocal.getHost().getName();
            } else {
                ftpLocal = domain.getFtpBackup();
                if(ftpLocal != null && ftpLocal.getHost().getProvider().getDataCenter().getId().equals(getThisDataCenterId())) {
                    ftpHost = ftpLocal.getHost().getName();
                } else {
                    return null;
                }
            }
        } catch (FinderException e) {
            log.error("FinderException in getFtpHostByDomainId("+domainId+"): "+ e.getMessage());
            return null;
        } catch (Exception e) {
            log.error("Exception in getFtpHostByDomainId("+domainId+"): "+ e.getMessage());
            return null;
        }
        return ftpHost;
    }

    
    /**
     * Names of all hosts of this provider having the FTP role, in the order the finder returns
     * them; refreshFTPHosts builds the holder list from this.
     */
    protected ArrayList<String> getHostsLocals() throws FinderException
    {
        Collection<HostLocal> hostsLocals = LocalHomes.getHostHome(false).
            findByProviderIdAndRoleId(EJBUtils.getThisProviderId(), HostRole.FTP.getDbPK());
        ArrayList<String> hosts = new ArrayList<String>();
        for(HostLocal hl : hostsLocals) {
            hosts.add(hl.getName());
        }
        return hosts;
    }

    /**
     * Chooses a reachable host for domainId. The domain's own FTP host in this data center, if it
     * is in the list, is tried first and accepted with any nonzero ping result; after that hosts
     * are tried round-robin and accepted only if they report this server's pool id. Returns null
     * when the list is empty or no attempt succeeds.
     */
    private FilesExchangeHolder pickConnection(long domainId)
    {
        int numAttempts=0;
        synchronized(filesExchangeHolders) {
            numAttempts = filesExchangeHolders.size();
        }
        if (numAttempts <= 0) {
            return null;
        }
        FilesExchangeHolder holder = null;
        FilesExchangeHolder primaryHolder = null;
        String primaryHost = getFtpHostByDomainId(domainId);
        if(primaryHost != null) {
            synchronized(filesExchangeHolders) {
                for(FilesExchangeHolder h : filesExchangeHolders) {
                    synchronized(h) {
                        if(primaryHost.equals(h.getName())) {
                            primaryHolder = h;
                            break;
                        }
                    }
                }
            }
            // One extra attempt for the preferred host keeps a full round over the list: three
            // known hosts plus a preferred one give four attempts, the preferred host then three
            // rotated ones.
            if(primaryHolder != null) {
                numAttempts++;
            }
        }
        int pingResult=0;
        for(int attempt=0; attempt<numAttempts; attempt++) {
            if(primaryHolder != null) {
                holder = primaryHolder;
            } else {
                synchronized(filesExchangeHolders) {
                    // The shared index advances before use, so successive calls start at different
                    // hosts; it wraps to 0 at the end of the list, which also covers a list that
                    // has shrunk.
                    currentHostIndex++;
                    if(currentHostIndex >= filesExchangeHolders.size()) {
                        currentHostIndex=0;
                    }
                    holder = filesExchangeHolders.get(currentHostIndex);
                }
            }
            pingResult = ping(holder, pingTimeout);
            if(primaryHolder != null) {
                if (pingResult != 0) {
                    return holder;
                } else {
                    // The preferred host is tried once; after a failed ping the remaining attempts
                    // go to rotation.
                    primaryHolder = null;
                }
            } else {
                // The nonzero test keeps a failed ping from matching a pool id of 0.
                if (pingResult != 0 && pingResult == filesExchangeBalancePoolId) {
                    return holder;
                }
            }
        }
        return null;
    }
    /**
     * Rotation position into filesExchangeHolders, read and written only under the list's lock.
     */
    protected static int currentHostIndex = 0;
    
    
    /**
     * One-shot daemon worker that asks a host for its balance pool id, so ping can bound the wait
     * by pingTimeout.
     */
    class PingThread extends Thread {
        long pingTimeout;
        Exception exception;
        String host;
        /**
         * Stays 0 unless the remote call returns, so a timed-out probe reads as 0.
         */
        final AtomicInteger pingResult = new AtomicInteger(0);
        
        PingThread() {
            super.setDaemon(true);
        }
        /**
         * Returns the pool id if the host answered within pingTimeout, 0 on timeout, and rethrows
         * a remote failure that arrived in time; starting under the monitor keeps notify from
         * being lost, as in GrantThread.
         */
        int ping(String host, long pingTimeout) throws Exception {
            log.debug("PingThread.ping("+ host +", "+pingTimeout +") entering");
            this.pingTimeout = pingTimeout;
            this.host = host;
            try {
                synchronized(this) {
                    start();
                    this.wait(pingTimeout);
                }
            } catch (InterruptedException e) {
                throw new Exception("Ping attempt timed out", e);
            }
            synchronized(this) {
                if(exception!= null) {
                    throw exception;
                }
            }
            log.debug("PingThread.ping("+ host +", "+pingTimeout +") exiting, pingResult= "+ pingResult.get());
            return pingResult.get();
        }
        @Override
        public void run() {
            log.debug("PingThread.run() entering, host="+host+", pingTimeout="+pingTimeout);
            Exception e1 = null;
            FilesExchange filesExchange = null;
            try {
                // The JMX lookup itself also uses pingTimeout in whole seconds.
                filesExchange = getFilesExchangeInterface(host, pingTimeout);
                pingResult.set(filesExchange.pingBalancePoolId());
            } catch(Exception e) {
                e1 = e;
            }

            synchronized(this) {
                exception = e1;
                this.notify();
            }
            log.debug("PingThread.run() exiting, host="+host+", filesExchange="+filesExchange+", pingTimeout="+pingTimeout+", pingResult="+pingResult.get()+", exception="+e1);
        }
    }
    
    
    /**
     * Returns the host's balance pool id, 0 meaning unreachable or a null holder. A result younger
     * than pingPeriod is reused; otherwise a PingThread probes the host, bounded by the static
     * pingTimeout, and the holder's ping fields are updated.
     */
    protected int ping(FilesExchangeHolder holder, long timeoutMs) {
        if(holder == null){
            return 0;
        }
        int pingResult=0;
        long pingTs=0;
        long pingElapsed=-1;
        String host=null;
        
        synchronized(holder) {
            pingTs = holder.getPingTs();
            host = holder.getName();
            pingResult = holder.getPingResult();
        }
        
        long ts = System.currentTimeMillis();
        // With pingPeriod 333, a ping stored at t=5000 is returned to calls until t=5332.
        if (pingTs + pingPeriod > ts) { // return cached value:
            return pingResult;
        } else {
            // Starting from 0 means a failure below stores pingTs 0, so the very next call probes
            // again instead of reusing the failure.
            pingTs=0;
            pingResult=0;
            try {
                PingThread p = new PingThread();
                pingResult = p.ping(host, pingTimeout);
                pingTs = System.currentTimeMillis();
                pingElapsed = pingTs - ts;
                if(log.isDebugEnabled()) {
                    log.debug(String.format("ping() to host=%s returned %d, pingElapsed=%d ms", host, pingResult, pingElapsed));
                }
            } catch(Exception e) {
                log.trace("Can't ping() "+host, e);
                log.info("Can't ping() "+host+
                    " : "+(e.getMessage() == null ? "" : e.getMessage())+
                    (e.getCause() == null ? "" : " Caused by: "+e.getCause().getMessage())
                );
            }  
            // The holder is locked only to store results, not during the probe, which can take up
            // to pingTimeout.
            synchronized(holder) {
                holder.setPingResult(pingResult);
                holder.setPingTs(pingTs);
                holder.setPingElapsed(pingElapsed);
                // A failure blacklists the host until now plus blacklistTimeout.
                if(pingResult==0) {
                    holder.setBlacklistTs(System.currentTimeMillis() + blacklistTimeout);
                }
            }

        }
        return pingResult;
    }
    
    /**
     * Rereads the FTP host list and the tunable properties when ftpHostsRefreshTs has passed or
     * force is true. Holders of hosts no longer listed are removed and their connectors closed;
     * new hosts get fresh holders, while existing holders keep their ping state.
     */
    public void refreshFTPHosts(boolean force) {
        // A refresh already marked as running makes this call return at once, even with force.
        if(isRefreshFTPHostsRunning.get()) {
            log.debug("refreshFTPHosts() is already running, return.");
            return ;
        }
        // ftpHostsRefreshTs is advanced only after the reread succeeds, so an exception leaves it
        // in the past and the next call retries.
        if(System.currentTimeMillis() > ftpHostsRefreshTs || force) {
            isRefreshFTPHostsRunning.set(true);
            log.debug("refreshFTPHosts() going to reread all hosts with ftp role from database");
            try {
                ArrayList<String> hosts = getHostsLocals();
                synchronized (filesExchangeHolders) {
                    // Removal walks a copy because removing from the list being iterated would
                    // throw ConcurrentModificationException.
                    ArrayList<FilesExchangeHolder> holdersCopy = new ArrayList<FilesExchangeHolder>(filesExchangeHolders);
                    for (FilesExchangeHolder holder : holdersCopy) {
                        if (!hosts.contains(holder.getName())) {
                            filesExchangeHolders.remove(holder);
                            holder.close();
                        }
                    }
                    // Adds hosts missing from the list; a name listed twice by the database is
                    // added once, since the inner search sees the earlier add.
                    for (String host : hosts) {
                        boolean found = false;
                        for (FilesExchangeHolder holder : filesExchangeHolders) {
                            if (host.equals(holder.getName())) {
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            filesExchangeHolders.add(new FilesExchangeHolder(host));
                        }
                    }
                        
                    log.debug("refreshFTPHosts() filesExchangeHolders : "+filesExchangeHolders);
                }
                
                // Tunables are reloaded here, so property changes apply at the next refresh
                // without a restart.
                connectTimeout =
                    PropUtil.getSystemPropertyLong(connectTimeoutProperty, connectTimeoutDefault);
                blacklistTimeout =
                    PropUtil.getSystemPropertyLong(blacklistTimeoutProperty, blacklistTimeoutDefault);
                filesExchangeTTL =
                    PropUtil.getSystemPropertyLong(filesExchangeTTLProperty, filesExchangeTTLDefault);
                filesExchangeTTLMax = PropUtil.getSystemPropertyLong(
                    filesExchangeTTLMaxProperty, filesExchangeTTLMaxDefault);
                ftpHostsRefreshTimeout =
                    PropUtil.getSystemPropertyLong(ftpHostsRefreshTimeoutProperty, ftpHostsRefreshTimeoutDefault);
                ftpHostsRefreshTs = System.currentTimeMillis() + ftpHostsRefreshTimeout;
                mandatePeriod = 
                    PropUtil.getSystemPropertyLong(mandateDefaultPeriodProperty, mandateDefaultPeriodDefault);
                pingPeriod = PropUtil.getSystemPropertyLong(pingPeriodProperty, pingPeriodDefault);
                pingTimeout = PropUtil.getSystemPropertyLong(pingTimeoutProperty, pingTimeoutDefault);
                soTimeout = PropUtil.getSystemPropertyLong(soTimeoutProperty, soTimeoutDefault);
            } catch(FinderException e) {
                log.error("FinderException in refreshFTPHosts(): ", e);
            } catch(RuntimeException e) {
                log.error("RuntimeException in refreshFTPHosts(): ", e);
            } catch(Exception e) {
                log.error("Exception in refreshFTPHosts(): ", e);
            } finally {
                // Cleared in finally so a failed refresh does not block later ones.
                isRefreshFTPHostsRunning.set(false);
            }
        }
    }
    
    /**
     * Expires every domain's cache entry without removing it, so each next lookup re-picks a host
     * and revokes the mandate from the old one if the host changes. Returns text listing the
     * domain ids, or null when the map is empty.
     */
    public String resetFilesExchangeForAllDomains() 
    {
        String r = null;
        synchronized(filesExchangeByDomainId) {
            for(long domainId : filesExchangeByDomainId.keySet()) {
                FilesExchangeCache cache = filesExchangeByDomainId.get(domainId);
                if(cache != null) {
                    synchronized(cache) {
                        cache.setExpireTs(0);
                    }
                    if(r==null) {
                        r = "Done for domain(s): "+domainId;
                    } else {
                        r += ", "+domainId;
                    }
                }
            }
        }
        return r;
    }
    
    /**
     * Same expiry for one domain; the text says whether the domain had an entry.
     */
    public String resetFilesExchangeForDomain(long domainId) 
    {
        String r = null;
        FilesExchangeCache cache = null;
        synchronized(filesExchangeByDomainId) {
            cache = filesExchangeByDomainId.get(domainId);
        }
        if(cache != null) {
            synchronized(cache) {
                cache.setExpireTs(0);
            }
            r = "Done for domain: "+domainId;
        } else {
            r = "Domain "+domainId+" not found in filesExchangeByDomainId map";
        }
        return r;
    }
    
    /**
     * Builds a JSON-style array with each cached domain's host, expiry and mandate end as
     * formatted local times, plus the domain name from the database. The map is copied first so
     * the query loop runs without the map lock; on a SQL or naming error the error message is
     * returned instead.
     */
    public String showFilesExchangeByDomain() 
    {
        HashMap<Long, FilesExchangeCache> filesExchangeByDomainIdLocal = new HashMap<Long, FilesExchangeCache>();
        synchronized(filesExchangeByDomainId) {
            filesExchangeByDomainIdLocal.putAll(filesExchangeByDomainId);
        }

        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        StringBuilder s = new StringBuilder();
        Connection conn = null;
        
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            conn = DBCon.getAppConnection(false);
            stmt = conn.prepareStatement("select name from domain where id=?");
            s.append("[");
            for(final Map.Entry<Long, FilesExchangeCache> d : filesExchangeByDomainIdLocal.entrySet()) {
                // s holds only "[" before the first entry, so a comma goes before every later one.
                if (s.length() > 1) {
                    s.append(",");
                }
                s.append("\n");
                s.append("  { \"domainId\": ").append(d.getKey());
                final FilesExchangeCache c = d.getValue();
                FilesExchangeHolder h;
                long expireTs;
                long mandatePeriodEnd;
                synchronized (c) {
                    h = c.get();
                    expireTs = c.getExpireTs();
                    mandatePeriodEnd = c.getMandatePeriodEnd();
                }
                if (h == null) {
                    s.append(", \"filesExchangeHost\": null");
                } else {
                    synchronized (h) {
                        s.append(", \"filesExchangeHost\": \"").append(h.getName()).append("\"");
                    }
                }
                // Zero timestamps are left out rather than printed as dates.
                if (expireTs > 0) {
                    s.append(", \"expireTs\": \"").append(dateFormat.format(new Date(expireTs))).append("\"");
                }
                if (mandatePeriodEnd > 0) {
                    s.append(", \"mandatePeriodEnd\": \"").append(dateFormat.format(new Date(mandatePeriodEnd))).append("\"");
                }
                stmt.setLong(1, d.getKey());
                rs = stmt.executeQuery();
                if (rs.next()) {
                    // Escapes double quotes in the name so the quoted value stays intact; other
                    // characters are written as they are.
                    s.append(", \"domainName\": \"").append(rs.getString(1).replace("\"", "\\\"")).append("\"");
                }
                // Closing each result before the next query lets the one prepared statement serve
                // every domain.
                rs.close();
                s.append(" }");
            }
            s.append("\n]");
        } catch(SQLException e) {
            return e.getMessage();
        } catch(NamingException en) {
            return en.getMessage();
        } finally {
            SqlUtil.close(rs);
            SqlUtil.close(stmt);
            SqlUtil.close(conn);
        }
        return s.toString();
    }

    /**
     * Lists every known host with its ping and connection bookkeeping and the domains routed to
     * it. Counts start at 0 for each listed host, and holders referenced only by cache entries are
     * added too, so a holder dropped by refreshFTPHosts still appears while domains point at it.
     */
    public String showFilesExchangeConfigured() {
        HashMap<FilesExchangeHolder, Long> holderDomainsCount = new HashMap<FilesExchangeHolder, Long>();
        HashMap<FilesExchangeHolder, ArrayList<Long>> holderDomainsValues = new HashMap<FilesExchangeHolder, ArrayList<Long>>();
        synchronized(filesExchangeHolders) {
            for(FilesExchangeHolder h : filesExchangeHolders) {
                holderDomainsCount.put(h, 0L);
            }
        }
        synchronized(filesExchangeByDomainId) {
            for(Map.Entry<Long, FilesExchangeCache> d : filesExchangeByDomainId.entrySet()) {
                FilesExchangeCache c = d.getValue();
                synchronized(c) {
                    // Groups domain ids by the holder object in their cache; FilesExchangeHolder
                    // does not override equals, so grouping is by identity.
                    ArrayList<Long> s = holderDomainsValues.get(c.get());
                    if(s==null) {
                        s = new ArrayList<Long>();
                        s.add(d.getKey());
                        holderDomainsValues.put(c.get(), s);
                    } else {
                        s.add(d.getKey());
                    }
                    Long n = holderDomainsCount.get(c.get());
                    if(n==null) {
                        n = 1L;
                    } else {
                        n++;
                    }
                    holderDomainsCount.put(c.get(), n);
                }
            }
        }

        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        StringBuilder s = new StringBuilder();
        Connection conn = null;
        
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            conn = DBCon.getAppConnection(false);
            stmt = conn.prepareStatement("select name from domain where id=?");
            s.append("[");
            // HashMap iteration, so hosts appear in no fixed order.
            for(FilesExchangeHolder h : holderDomainsCount.keySet()) {
                if (s.length() > 1) {
                    s.append(",");
                }
                s.append("\n  ");

                String ftpHost;
                long blacklistTs;
                long connectTs;
                long pingTs;
                long pingElapsed;
                int pingResult;
                long lastConnectElapsedMs;
                synchronized(h) {
                    ftpHost = h.getName();
                    blacklistTs = h.getBlacklistTs();
                    connectTs = h.getConnectTs();
                    pingTs = h.getPingTs();
                    pingElapsed = h.getPingElapsed();
                    pingResult = h.getPingResult();
                    lastConnectElapsedMs = h.getConnectElapsed();
                }
                s.append("{ \"ftpHost\": \"").append(ftpHost).append("\"");
                // Timestamps print as formatted dates when set and as 0 otherwise.
                if(blacklistTs>0) {
                    s.append(", \"blacklistTs\": \"").append(dateFormat.format(new Date(blacklistTs))).append("\"");
                } else {
                    s.append(", \"blacklistTs\": 0");
                }
                if(connectTs>0) {
                    s.append(", \"connectTs\":\"").append(dateFormat.format(new Date(connectTs))).append("\"");
                } else {
                    s.append(", \"connectTs\": 0");
                }
                s.append(", \"lastConnectElapsedMs\": ").append(lastConnectElapsedMs);
                if(pingTs>0) {
                    s.append(", \"pingTs\":\"").append(dateFormat.format(new Date(pingTs))).append("\"");
                } else {
                    s.append(", \"pingTs\": 0");
                }
                s.append(", \"lastPingElapsedMs\" : ").append(pingElapsed);
                s.append(", \"pingResult\" : ").append(pingResult);
                s.append(", \"domainCount\": ").append(holderDomainsCount.get(h));
                s.append(", \"domains\": [");
                StringBuilder domains = new StringBuilder();
                ArrayList<Long> dd = holderDomainsValues.get(h);
                if (dd != null) {
                    for (Long d : dd) {
                        if (domains.length() > 0) {
                            domains.append(",");
                        }
                        domains.append("\n      { \"domainId\": ").append(d);
                        stmt.setLong(1, d);
                        rs = stmt.executeQuery();
                        if (rs.next()) {
                            domains.append(", \"domainName\": \"").append(rs.getString(1).replace("\"", "\\\"")).append("\"");
                        }
                        rs.close();
                        domains.append("}");
                    }
                }
                // A non-empty domain list gets its closing indentation on its own line.
                if (domains.length() > 1) {
                    domains.append("\n    ");
                }
                s.append(domains);
                s.append("]");

                if (domains.length() > 1) {
                    s.append("\n");
                }
                s.append("  }");
            }
            // Adds a closing newline only when at least one host was written.
            if(s.length()>1) {
                s.append("\n");
            }
            s.append("]");
        } catch(SQLException e) {
            log.error("showFilesExchangeConfigured() SQLException ", e);
            return e.getMessage();
        } catch(NamingException en) {
            log.error("showFilesExchangeConfigured() NamingException ", en);
            return en.getMessage();
        } finally {
            SqlUtil.close(rs);
            SqlUtil.close(stmt);
            SqlUtil.close(conn);
        }
        log.debug("showFilesExchangeConfigured() return "+s.toString());
        return s.toString();
    }

    /**
     * Validates without a user by delegating to the deprecated three-argument form.
     */
    public String validateFTConnection(Long domainId, FTCredentials credentials)
        throws RemoteException, FTCreateConnectionException, FTException {
        return validateFTConnection(domainId, null, credentials);
    }

    /**
     * Asks the domain's balanced host to test the credentials with prefix and testFilename and
     * returns its verdict, or false when no host is available.
     */
    public boolean testFTConnection(Long domainId, Long userId, FTCredentials credentials, String prefix, String testFilename)
            throws FTCreateConnectionException, FTException, RemoteException {
        String logPrefix = "testFTConnection(domainId="+domainId+", userId="+userId+
            ", credentials="+credentials+", prefix="+prefix+", testFilename="+testFilename+")";
        log.debug(logPrefix+" entering");
        boolean result =  false;
        FilesExchange filesExchange = getFilesExchange(domainId, "validateFTConnection");
        if (filesExchange != null) {
            // Time budget passed to the host: three times TransferConstants.wholeConnectTimeout
            // plus sleepBetweenRetries and delta.
            Long validatePeriod = (3 * TransferConstants.wholeConnectTimeout.intValue()) +
                TransferConstants.sleepBetweenRetries + TransferConstants.delta;

            try {
                result = filesExchange.testCredentials(
                    domainId, userId, credentials, prefix, testFilename, validatePeriod);
            } catch (FTCreateConnectionException | FTException | RemoteException e) {
                log.info(logPrefix+" Exception ", e);
                throw e;
            } catch (Exception e) {
                log.info(logPrefix+" Exception ", e);
                throw new FTException(
                    FTException.FailCause.CONNECTION_REFUSED, "Exception in filesExchange.testCredentials() ", e);
            }
        }
        log.info(logPrefix+" return "+result);
        return result;
    }
  
    /**
     * Returns the host's validation text, or a fixed default message when no host is available.
     * MBeanException and other throwables are unwrapped so callers see
     * FTCreateConnectionException, FTException or RemoteException where possible.
     */
    @Deprecated
    public String validateFTConnection(Long domainId, Long userId, FTCredentials credentials)
        throws RemoteException, FTCreateConnectionException, FTException
    {
        String result = "Please contact Acme support to activate upload functionality";
        String errorText = "error while validating ftp connection";
        log.info("Attempting validateFTConnection domainId#" + domainId +
            ", for " + credentials);
            
        FilesExchange filesExchange = getFilesExchange(domainId, "validateFTConnection");
        if (filesExchange != null) {
            Long validatePeriod = (3 * TransferConstants.wholeConnectTimeout.intValue()) +
                TransferConstants.sleepBetweenRetries + TransferConstants.delta;

            try {
                result = filesExchange.validateCredentials(domainId, userId, credentials, validatePeriod);
            } catch (MBeanException e) {
                Throwable cause;
                log.info("MBeanException: " + errorText, e);
                if (e.getCause() == null) {
                    return result;
                } else {
                    cause = e.getCause();
                }
                if (cause instanceof FTCreateConnectionException) {
                    throw (FTCreateConnectionException) cause;
                } else if (cause instanceof FTException) {
                    throw (FTException) cause;
                } else if (cause instanceof RemoteException) {
                    throw (RemoteException) cause;
                } else {
                    log.warn("unexpected exception", e);
                    throw new FTException(
                        FTException.FailCause.LOW_LEVEL_ERROR, "unexpected error:" + cause.getMessage());
                }
            } catch (RemoteException e) {
                log.info("RemoteException: " + errorText, e);
                throw e;
            } catch (Throwable e) {
                log.info("Throwable: " + errorText, e);
                if (e instanceof FTException) {
                    throw (FTException) e;
                } else
                if (e instanceof FTCreateConnectionException) {
                    throw (FTCreateConnectionException) e;
                } else
                if (e instanceof RemoteException) {
                    throw (RemoteException) e;
                } else {
                    Throwable cause = e.getCause();
                    if (cause instanceof FTCreateConnectionException) {
                        throw (FTCreateConnectionException) cause;
                    } else
                    if (cause instanceof FTException) {
                        throw (FTException) cause;
                    } else
                    if (cause instanceof RemoteException) {
                        throw (RemoteException) cause;
                    }
                }
            }
        } else {
            log.info("failed to get FilesExchange object for domain#" + domainId);
        }
        log.info("validateFTConnection domainId#" + domainId + "; result: " + result);
        return result;
    }
    
    /**
     * The pool id is per instance while the host data is static; for the singleton it decides
     * which hosts routing and broadcasts accept.
     */
    public int getFilesExchangeBalancePoolId() {
        return filesExchangeBalancePoolId;
    }

    public void setFilesExchangeBalancePoolId(int filesExchangeBalancePoolId) {
        this.filesExchangeBalancePoolId = filesExchangeBalancePoolId;
    }

    public static final String FILES_EXCHANGE_BALANCE_POOL_ID_PROPERTY =
            "com.syratec.inf.fileTransfer.common.FTNotification.filesExchangeBalancePoolId";

    /**
     * Defaults to 1; a value of 0 makes notifyAllUploaders return -1 and makes rotation in
     * pickConnection accept no host, leaving only a domain's preferred host usable.
     */
    private int filesExchangeBalancePoolId =
        PropUtil.getSystemPropertyInt(FILES_EXCHANGE_BALANCE_POOL_ID_PROPERTY, 1);

}
