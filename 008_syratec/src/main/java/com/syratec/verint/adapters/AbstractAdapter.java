/*
 * Runs a per-domain spool adapter. It periodically loads the domain's spool configuration from the
 * database, builds a file interface onto a NAS, SMB or local directory, and checks with a ping
 * file that the directory tree can be written. init schedules runPing at a fixed rate, and each
 * run calls refreshConfig, then ping, then prunes finished tasks; destroy cancels the ping task
 * and every tracked file-wait task. putFile writes data to a .tmp file, renames it into the spool,
 * and schedules a periodic check that waits for the file to leave the spool and appear in the
 * archive or error subfolder, with a separate timeout task. The file interface, spool, status and
 * ping result are shared between scheduler threads and putFile callers, while the static config
 * cache is shared by all instances, keyed by domain id.
 */
package com.syratec.verint.adapters;

import com.syratec.inf.interfaces.PropUtil;
import com.syratec.storage.impl.NASValue;
import com.syratec.verint.VerintFileInterface;
import com.syratec.verint.VerintLocalFileImpl;
import com.syratec.verint.VerintPackageUtil;
import com.syratec.verint.VerintSmbFile;
import com.syratec.verint.VerintSpoolTableImpl;
import com.syratec.verint.VerintSyncException;
import com.syratec.verint.VerintSyncService;
import com.syratec.verint.nas.NasFile;

import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.naming.NamingException;

import org.apache.log4j.Logger;

/**
 * Subclasses supply the adapter name, property prefix and logger, and may override the timing
 * defaults, folder names, subfolder list and file extension.
 */
public abstract class AbstractAdapter {

    /**
     * Shared fallback namespace for system properties: getSysPropLong looks here when the
     * adapter's own prefix has no value, and DELAY_STEP and CONFIG_TIMEOUT are read only from
     * here.
     */
    private static final String PREFIX = "com.syratec.verint.AbstractAdapter.";

    private static final String TXT = ".txt";

    protected static final String INTERNAL_SERVER_ERROR = "Internal server error";
    protected static final String SERVICE_UNAVAILABLE = "Service Unavailable";
    protected static final String BAD_GATEWAY = "Bad Gateway";

    public static final String ARCHIVE = "Archive";
    public static final String DIAGNOSTIC = "Diagnostic";
    public static final String ERROR = "Error";
    public static final String INTERMEDIATE = "Intermediate";
    /**
     * Default subfolders that checkAndCreateSubFolders creates under the spool; Arrays.asList
     * gives a fixed-size list.
     */
    protected static final List<String> SUB_FOLDERS = Arrays.asList(ARCHIVE, ERROR, DIAGNOSTIC, INTERMEDIATE);

    public static final String DOMAIN_PROPERTY = "com.syratec.verint.smbdomain";
    /**
     * The three SMB settings are read from the service properties on each refreshConfig, and any
     * change to them rebuilds the file interface.
     */
    private String smbdomain = null;
    public static final String USER_PROPERTY = "com.syratec.verint.smbuser";
    private String smbuser = null;
    public static final String PASS_PROPERTY = "com.syratec.verint.smbpassword";
    private String smbpassword = null;

    /**
     * Evaluated while the superclass is being constructed, so a subclass's getPropertiesPrefix
     * runs before the subclass's own fields are initialised and must not depend on them; the same
     * holds for the getDefault* overrides used below.
     */
    public final String pingContainsProperty = getPropertiesPrefix() + "pingContains";
    private static final String PING_CONTAINS_DEFAULT = "File for ping. File for ping. File for ping\n";
    /**
     * Replaced on each refresh by updatePingRelatedProperties from the pingContains property,
     * falling back to this default.
     */
    private String pingContains = getPingContainsDefault();

    public final String pingModeProperty = getPropertiesPrefix() + "pingMode";
    /**
     * Mode 0 marks the adapter available without writing anything, mode 1 writes a .tmp ping file
     * and deletes it at once, and mode 2 writes a file with the adapter extension and waits for it
     * to reach archive or error.
     */
    public static final int PING_MODE_DISABLED = 0;
    public static final int PING_MODE_TMP = 1;
    public static final int PING_MODE_WAIT = 2;
    public static final int PING_MODE_DEFAULT = PING_MODE_TMP;
    private int pingMode = PING_MODE_DEFAULT;

    protected String spool = null;

    /**
     * Defaults in milliseconds: ping every 12 minutes, give up on a ping file after 10 minutes and
     * on a data file after 20 minutes, and poll for a waited file every 4 minutes.
     */
    private static final long PING_INTERVAL = TimeUnit.MINUTES.toMillis(12);
    private static final long WAIT_PING_TIMEOUT = TimeUnit.MINUTES.toMillis(10);
    private static final long WAIT_TIMEOUT = TimeUnit.MINUTES.toMillis(20);
    private static final long WAIT_INTERVAL = TimeUnit.MINUTES.toMillis(4);

    /**
     * Each value is taken from the adapter-prefixed property, else from the PREFIX property, else
     * from the overridable default.
     */
    private final long pingInterval = getSysPropLong("pingInterval", getDefaultPingIntervalMs());
    private final long waitPingTimeout = getSysPropLong("waitPingTimeout", getDefaultPingTimeOutMs());
    private final long waitTimeout = getSysPropLong("waitTimeout", getDefaultWaitTimeOutMs());
    private final long waitInterval = getSysPropLong("waitInterval", getDefaultWaitIntervalMs());

    /**
     * Selects the domain's row through domain.domain_host_fk and takes env.pdc_wfm_nas_fk as the
     * NAS; the left join leaves the env columns NULL when the domain has no environment.
     */
    private static final String DOMAIN_CONFIG_SQL_PDC =
            " select trim(domain.wfm_verint_code) as wfm_verint_code,    "
                    + "trim(provider.verint_wfm_path) as wfm_path,     "
                    + "t.ds_name, t.db_name,     "
                    + "env.pdc_wfm_nas_fk as wfm_nas,     "
                    + "env.enabled as env_enabled   "
                    + "from tenant t    "
                    + "inner join partition_domains on partition_domains.partition_fk=t.id    "
                    + "inner join domain on partition_domains.domain_fk=domain.id    "
                    + "inner join domain_host on domain_host.id=domain.domain_host_fk     "
                    + "inner join host on host.id=domain_host.host_fk     "
                    + "inner join provider on host.provider_fk=provider.id     "
                    + "left join verint_env env on domain.verint_env_fk=env.id  where domain.id=?";
    /**
     * Same as the query above, except that it joins through domain.bkp_domain_host_fk and takes
     * env.bdc_wfm_nas_fk.
     */
    private static final String DOMAIN_CONFIG_SQL_BDC =
            " select trim(domain.wfm_verint_code) as wfm_verint_code,    "
                    + "trim(provider.verint_wfm_path) as wfm_path,     "
                    + "t.ds_name, t.db_name,     "
                    + "env.bdc_wfm_nas_fk as wfm_nas,     "
                    + "env.enabled as env_enabled   "
                    + "from tenant t    "
                    + "inner join partition_domains on partition_domains.partition_fk=t.id    "
                    + "inner join domain on partition_domains.domain_fk=domain.id    "
                    + "inner join domain_host on domain_host.id=domain.bkp_domain_host_fk     "
                    + "inner join host on host.id=domain_host.host_fk     "
                    + "inner join provider on host.provider_fk=provider.id     "
                    + "left join verint_env env on domain.verint_env_fk=env.id  where domain.id=?";
    /**
     * Snapshot of one domain's query row; timestamp records when it was read, so updateDBData can
     * expire it after CONFIG_TIMEOUT.
     */
    private static class Config {
        long timestamp;
        boolean envEnabled;
        long nasId;
        String verintWfmPath;
        String wfmVerintCode;
        String dbName;
        String dsName;

        @Override
        public String toString() {
            return String.format("Config[%d, %b, %d, %s, %s, %s, %s]",
                    timestamp, envEnabled, nasId, verintWfmPath, wfmVerintCode, dbName, dsName);
        }
    }

    static final String STATUS_PREFIX = "new/arc/err ";
    static final String STATUS_FORMAT = "new/arc/err %s/%s/%s";
    /**
     * Placeholder status "new/arc/err -/-/-" shown until a directory listing has succeeded, and
     * restored after any failure or spool change.
     */
    static final String EMPTY_STATUS = String.format(STATUS_FORMAT, "-", "-", "-");

    /**
     * Stagger step for the first ping, multiplied by the adapter type's ordinal in
     * getStartDelayMs; defaults to 1 second.
     */
    protected static final long DELAY_STEP =
            PropUtil.getSystemPropertyLong(PREFIX + "delayStepMs", TimeUnit.SECONDS.toMillis(1));

    /**
     * How long a cached Config is reused before the database is queried again; defaults to 5
     * minutes.
     */
    private static final long CONFIG_TIMEOUT =
            PropUtil.getSystemPropertyLong(PREFIX + "configTimeoutMs", TimeUnit.MINUTES.toMillis(5));

    /**
     * After a successful checkDirTree the file system is not checked again for this long; defaults
     * to 2 hours.
     */
    private final long timeoutDirsCheckMs = getSysPropLong("timeoutDirsCheckMs", TimeUnit.HOURS.toMillis(2));
    protected final long domainId;
    protected String dsName = null;
    protected String dbName = null;
    protected String wfmVerintCode = null;
    protected VerintFileInterface verintFileInterface;
    protected final ScheduledExecutorService executorService;
    /**
     * One-shot timeout tasks; both maps are used as concurrent sets, with each future stored as
     * its own value.
     */
    private final ConcurrentHashMap<Future<?>, Future<?>> futures = new ConcurrentHashMap<>();
    /**
     * Fixed-rate file-check tasks, which never complete normally and are removed only after they
     * are cancelled.
     */
    private final ConcurrentHashMap<Future<?>, Future<?>> periodicFutures = new ConcurrentHashMap<>();
    private Future<?> pingFuture;
    /**
     * Volatile fields are written by scheduler threads and read by the getters and putFile from
     * other threads.
     */
    protected volatile String pingResult = null;
    protected volatile long lastPingTs = 0;
    protected volatile String status = getEmptyStatus();
    protected final VerintSyncService verintSyncService;
    /**
     * Set by ping and required by commonCheck, so putFile fails with 502 until a ping has
     * succeeded.
     */
    protected volatile boolean isAvailable = false;
    protected volatile boolean isActive = false;
    protected long nasId;
    protected boolean envEnabled;
    private NASValue nasValue;
    private String verintWfmPath = null;
    /**
     * Zero forces the next checkDirTree to touch the file system; refreshConfig resets it when the
     * file interface is rebuilt.
     */
    private long lastGoodDirCheck;
    /**
     * Static, so adapters of different types for the same domain share one database read per
     * CONFIG_TIMEOUT window.
     */
    protected static final ConcurrentHashMap<Long, Config> configCache = new ConcurrentHashMap<>();
    /**
     * Host name embedded in ping file names and written into spool table rows.
     */
    private static final String HOSTNAME = VerintPackageUtil.getHost();

    public abstract String getAdapterName();

    public abstract String getPropertiesPrefix();

    public abstract Logger getLog();

    /**
     * -1 means "not set" under the adapter prefix; for example "waitTimeout" is read from
     * prefix+"waitTimeout", then PREFIX+"waitTimeout", then the default. An explicit -1 under the
     * adapter prefix therefore also falls through.
     */
    private long getSysPropLong(String name, long defaultValue) {
        long res = PropUtil.getSystemPropertyLong(getPropertiesPrefix() + name, -1L);
        return res == -1 ? PropUtil.getSystemPropertyLong(PREFIX + name, defaultValue) : res;
    }

    protected long getDefaultPingIntervalMs() {
        return PING_INTERVAL;
    }

    protected long getDefaultPingTimeOutMs() {
        return WAIT_PING_TIMEOUT;
    }

    protected long getDefaultWaitTimeOutMs() {
        return WAIT_TIMEOUT;
    }

    protected long getDefaultWaitIntervalMs() {
        return WAIT_INTERVAL;
    }

    protected String getPingContainsDefault() {
        return PING_CONTAINS_DEFAULT;
    }

    /**
     * Only stores its arguments; nothing is read or scheduled until init. With a null executor,
     * init schedules nothing and commonCheck rejects putFile with 503.
     */
    public AbstractAdapter(VerintSyncService verintSyncService, ScheduledExecutorService executor, long domainId) {
        this.verintSyncService = verintSyncService;
        this.executorService = executor;
        this.domainId = domainId;
    }

    boolean isActive() {
        return this.isActive;
    }

    boolean isAvailable() {
        return this.isAvailable;
    }

    String getSpool() {
        return spool;
    }

    public String getPingResult() {
        return pingResult;
    }

    public Long getLastPingTs() {
        return lastPingTs;
    }

    public String getStatus() {
        return status;
    }

    public void init() {
        getLog().info("init(" + this.domainId + ")  entering");
        // A repeated init while active does nothing, so the ping task is scheduled at most once
        // per activation.
        if (this.isActive) {
            return;
        }
        this.isActive = true;
        if (this.executorService != null) {
            pingResult = "initializing";
            status = getEmptyStatus();
            // Configuration is loaded only by this task, so the file interface stays null and
            // putFile fails until the first run has finished.
            pingFuture = this.executorService.scheduleAtFixedRate(this::runPing, getStartDelayMs(),
                    pingInterval, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Gives each adapter type a distinct first delay; with the default 1000 ms step, ordinal 2
     * starts after 2000 ms, and an unknown name starts at once.
     */
    private long getStartDelayMs() {
        final AdapterType type = AdapterType.getTypeByName(this.getAdapterName());
        return AbstractAdapter.DELAY_STEP * (type == null ? 0 : type.ordinal());
    }

    public void destroy() {
        getLog().info("destroy() entering");
        // Clearing isActive first makes any runPing that starts later return at once, and allows
        // init to be called again.
        this.isActive = false;
        if (pingFuture != null) {
            pingFuture.cancel(true);
        }
        // Tasks are cancelled with interruption, so a file check or timeout that is running at
        // that moment is interrupted.
        futures.forEach((k, v) -> v.cancel(true));
        futures.clear();
        periodicFutures.forEach((k, v) -> v.cancel(true));
        periodicFutures.clear();
    }

    /**
     * Checks run in order: a file interface must exist, domains with a positive id need a wfm
     * code, and the directory tree must pass before a ping file is written.
     */
    private void ping() {
        final long ts = System.currentTimeMillis();

        if (verintFileInterface == null) {
            setFaultPingStatus("root is null");
            return;
        } else if (domainId > 0 && (wfmVerintCode == null || wfmVerintCode.isEmpty())) {
            setFaultPingStatus("wfm_verint_code is null");
            return;
        }
        if (!checkDirTree()) {
            return;
        }
        pingWithFile(ts);
    }

    private void pingWithFile(final long ts) {
        if (pingMode == PING_MODE_DISABLED) {
            this.isAvailable = true;
            return;
        }

        // For example domain 42 at ts 1000 in TMP mode gives "42_ping_<host>_1000.tmp", while WAIT
        // mode uses getFileExtention instead of ".tmp".
        final String pingFileName = String.format("%d_ping_%s_%d%s", domainId, HOSTNAME, ts,
                pingMode == PING_MODE_WAIT ? getFileExtention() : ".tmp");
        try {
            VerintFileInterface pingFile;
            pingFile = verintFileInterface.get(pingFileName);
            try (final OutputStream outputStream = pingFile.getOutputStream()) {
                outputStream.write(pingContains.getBytes(StandardCharsets.UTF_8));
            }
            // In TMP mode success is immediate. In WAIT mode pingResult is set later by
            // onCompleted or onError, while isAvailable already becomes true once the write
            // succeeds.
            if (pingMode == PING_MODE_TMP) {
                deleteFile(pingFileName, pingFile);
                this.pingResult = "OK";
            } else {
                sheduleWaitFile(pingFileName, pingContains.length(), ts, true);
            }
            getLog().debug("ping(" + this.domainId + ") write to fs check was successful");
            // The status is filled from a listing only while it is still the placeholder; after
            // that, fileCheck keeps it current.
            if (getEmptyStatus().equals(this.status)) {
                this.status = getDirStatus();
            }
            this.isAvailable = true;
        } catch (IOException e) {
            String msg = "Can't ping " + pingFileName + " reason: " + e.getMessage();
            getLog().warn(msg, e);
            setFaultPingStatus(msg);
        }
    }

    /**
     * A failed delete is only logged, and the ping still counts as OK.
     */
    private void deleteFile(String pingFileName, VerintFileInterface pingFile) {
        try {
            pingFile.delete();
        } catch (IOException e) {
            getLog().warn(String.format("Cannot delete %s", pingFileName), e);
        }
    }

    /**
     * Used both for WAIT-mode ping file names and for counting pending files in getFoldersStatus.
     */
    protected String getFileExtention() {
        return TXT;
    }

    /**
     * Marks the adapter unavailable, so putFile throws 502 until a later ping succeeds.
     */
    private void setFaultPingStatus(String msg) {
        this.isAvailable = false;
        getLog().warn("Exception in ping(" + this.domainId + ") " + msg);
        this.pingResult = msg;
    }

    /**
     * Throttled by timeoutDirsCheckMs. It creates the spool root if missing, creates the
     * subfolders and lists the root. lastGoodDirCheck moves only on success, so a failure is
     * retried on every ping.
     */
    private boolean checkDirTree() {
        if ((System.currentTimeMillis() - lastGoodDirCheck) < timeoutDirsCheckMs) {
            return true;
        }
        String[] folderContent = null;
        try {
            if (!verintFileInterface.exists()) {
                getLog().info("checkDirTree (" + this.domainId + ") try to create  " + spool);
                if (!verintFileInterface.mkdirs()) {
                    this.status = getEmptyStatus();
                    setFaultPingStatus(spool + " does not exist");
                    return false;
                }
            }
            // The result is ignored: problems with a subfolder are only logged and do not fail the
            // tree check.
            checkAndCreateSubFolders();
            folderContent = verintFileInterface.list();
        } catch (IOException io) {
            this.status = getEmptyStatus();
            setFaultPingStatus(io.getMessage());
            getLog().warn("checkDirTree(): dId=" + this.domainId, io);
            return false;
        }

        if (folderContent == null) {
            this.status = getEmptyStatus();
            setFaultPingStatus("root.list() return null");
            return false;
        } else {
            getLog().info("checkDirTree (" + this.domainId + ") list returned " + folderContent.length + " lines");
        }

        lastGoodDirCheck = System.currentTimeMillis();
        return true;
    }

    protected String getEmptyStatus() {
        return EMPTY_STATUS;
    }

    /**
     * Returns true in every case; a failure on one folder is logged and the loop goes on to the
     * next.
     */
    protected boolean checkAndCreateSubFolders() {
        for (final String sfolder : getSubfolders()) {
            try {
                final VerintFileInterface subFolderInterface = getSubFolderInterface(sfolder);

                if (subFolderInterface.exists()) {
                    getLog().debug(String.format("checkAndCreateSubFolders(%d) found %s ", domainId, sfolder));
                    continue;
                }

                if (subFolderInterface.mkdirs()) {
                    getLog().debug(String.format("checkAndCreateSubFolders(%d) the %s subfolder is created",
                            domainId, sfolder));
                } else {
                    getLog().warn(String.format("checkAndCreateSubFolders(%d) mkdirs returned false for the %s subfolder",
                            domainId, sfolder));
                }

            } catch (IOException e) {
                getLog().warn("", e);
            }
        }
        return true;
    }

    protected List<String> getSubfolders() {
        return SUB_FOLDERS;
    }

    /**
     * A NAS is looked up only when the environment is enabled and nasId is non-zero; otherwise the
     * spool comes from the provider path.
     */
    private void refreshConfig() {
        getLog().debug("refreshConfig(" + this.domainId + ") entering");

        updateDBData();

        final NASValue newNasValue = envEnabled && nasId != 0
            ? verintSyncService.getNasTracker().getNASValue(nasId)
            : null;

        final Properties prop = verintSyncService.getProperties();
        final String newSpool = getSpool(newNasValue, prop);

        // Ping settings are applied on every run, because this comes before the early return for
        // unchanged settings.
        updatePingRelatedProperties(prop);
        final String newSmbdomain = prop.getProperty(DOMAIN_PROPERTY);
        final String newSmbuser = prop.getProperty(USER_PROPERTY);
        final String newSmbpassword = prop.getProperty(PASS_PROPERTY);

        // Objects.equals treats two nulls as equal, so an adapter that stays unconfigured does not
        // rebuild its interface on each run.
        if (Objects.equals(spool, newSpool) &&
                Objects.equals(smbdomain, newSmbdomain) &&
                Objects.equals(smbuser, newSmbuser) &&
                Objects.equals(smbpassword, newSmbpassword) &&
                Objects.equals(nasValue, newNasValue)) {
            return;
        }

        // Built before any field is assigned. It may be null for an empty spool or a malformed SMB
        // URL, and ping then reports "root is null".
        final VerintFileInterface newVerintFileInterface = createFileInterface(
                newSpool, newSmbdomain, newSmbuser, newSmbpassword, newNasValue);

        this.spool = newSpool;
        this.smbdomain = newSmbdomain;
        this.smbuser = newSmbuser;
        this.smbpassword = newSmbpassword;
        this.nasValue = newNasValue;
        this.verintFileInterface = newVerintFileInterface;

        status = getEmptyStatus();
        // Resetting these makes the next ping re-run checkDirTree and recompute the status against
        // the new spool.
        lastGoodDirCheck = 0;
    }

    public VerintFileInterface createFileInterface(String spoolPath, String smbDomain,
            String smbUser, String smbPassword, NASValue newNasValue) {
        getLog().debug(" spool = " + spoolPath);
        if (spoolPath == null || spoolPath.isEmpty()) {
            return null;
        } else if (newNasValue != null) {
            final Long id = newNasValue.getId();
            getLog().info("new NAS interface for nasId=" + id);
            return new NasFile(id, spoolPath, verintSyncService.getNasTracker());
        } else if (spoolPath.startsWith("smb://")) {
            try {
                getLog().info("smb connected " + spoolPath);
                return VerintSmbFile.create(spoolPath, smbDomain, smbUser, smbPassword);
            } catch (MalformedURLException e) {
                getLog().error("MalformedURLException in init", e);
            }
        } else {
            getLog().info("new LocalFile interface");
            return new VerintLocalFileImpl(spoolPath);
        }
        return null;
    }

    /**
     * The NAS root is preferred over the provider path. For example root "/mnt/wfm", domain 7,
     * code "ABC" and adapter "Foo" give "/mnt/wfm/D7_ABC/Foo/". Without a wfm code the result is
     * null.
     */
    protected String getSpool(NASValue newNasValue, final Properties prop) {
        String spoolPath = null;
        if (wfmVerintCode != null && !wfmVerintCode.isEmpty()) {
            if (newNasValue != null) {
                spoolPath = newNasValue.getRootPath();
            } else if (verintWfmPath != null && !verintWfmPath.isEmpty()) {
                spoolPath = verintWfmPath;
            }

            if (spoolPath != null) {
                spoolPath += spoolPath.endsWith("/") ? "" : "/";
                spoolPath += String.format("D%d_%s/%s/", domainId, wfmVerintCode, getAdapterName());
            }
        }
        return spoolPath;
    }

    /**
     * When the read fails, nothing is cached and the previous field values are kept, so the next
     * run tries the database again.
     */
    protected void updateDBData() {
        Config cached = configCache.get(this.domainId);

        if (cached == null || ((System.currentTimeMillis() - cached.timestamp) > CONFIG_TIMEOUT)) {
            cached = readConfigFromDB();

            if (cached == null) {
                getLog().error("Config is null dId=" + this.domainId);
                return;
            }

            configCache.put(this.domainId, cached);
        }

        this.dsName = cached.dsName;
        this.dbName = cached.dbName;
        this.wfmVerintCode = cached.wfmVerintCode;
        this.verintWfmPath = cached.verintWfmPath;
        this.nasId = cached.nasId;
        this.envEnabled = cached.envEnabled;
    }

    /**
     * Only the first row is used; it returns null when there is no row or on a SQL or naming
     * error.
     */
    protected Config readConfigFromDB() {
        try (final Connection conn = verintSyncService.getAppConnection(false)) {

            final String sql = getConfigSql(conn);
            try (final PreparedStatement statement = conn.prepareStatement(sql)) {
                statement.setLong(1, domainId);
                try (final ResultSet resultSet = statement.executeQuery()) {
                    if (resultSet.next()) {
                        final Config c = new Config();
                        c.dsName = resultSet.getString("ds_name");
                        c.dbName = resultSet.getString("db_name");
                        c.wfmVerintCode = resultSet.getString("wfm_verint_code");
                        c.verintWfmPath = resultSet.getString("wfm_path");
                        // Per JDBC, SQL NULL reads as 0 and false here, so a domain without an
                        // environment gets nasId 0 and no NAS.
                        c.nasId = resultSet.getLong("wfm_nas");
                        c.envEnabled = resultSet.getBoolean("env_enabled");
                        c.timestamp = System.currentTimeMillis();
                        return c;
                    }
                }
            }
        } catch (SQLException | NamingException e) {
            getLog().error("Exception in updateDBData(" + domainId + ")", e);
        }

        return null;
    }

    private String getConfigSql(final Connection conn) throws SQLException {
        // A null answer is treated the same as true, so the PDC query is chosen.
        final Boolean isPdc = verintSyncService.isPDC(domainId, conn);
        return isPdc == null || isPdc
            ? DOMAIN_CONFIG_SQL_PDC
            : DOMAIN_CONFIG_SQL_BDC;
    }

    /**
     * If the pingContains property is removed, the text reverts to the default. A missing mode
     * property gives TMP, while an unparsable one leaves the current mode unchanged.
     */
    private void updatePingRelatedProperties(final Properties prop) {
        final String pingContains1 = prop.getProperty(pingContainsProperty, getPingContainsDefault());
        if (pingContains1 != null && !Objects.equals(pingContains1, pingContains)) {
            pingContains = pingContains1;
        }
        int newPingMode = pingMode;
        try {
            final String pingModeStr = prop.getProperty(pingModeProperty);
            newPingMode = pingModeStr == null ? PING_MODE_DEFAULT : Integer.valueOf(pingModeStr);
        } catch (Exception e) {
            getLog().error(" updatePingRelatedProperties(" + domainId + ") Exception in pingMode", e);
        }
        if (newPingMode != pingMode) {
            pingMode = newPingMode;
            getLog().debug("updatePingRelatedProperties(" + domainId + ") ping mode is " + pingMode);
        }
    }

    /**
     * The config is refreshed before the ping so that the ping uses the current file interface;
     * lastPingTs records the attempt whether or not it succeeded.
     */
    private void runPing() {
        getLog().debug("runPing(" + this.domainId + ") entering");
        if (!this.isActive) {
            getLog().warn("runPing(" + this.domainId + ") on not active for the " + getAdapterName() + " adapter");
            return;
        }
        refreshConfig();
        ping();
        this.lastPingTs = System.currentTimeMillis();
        cleanUpPeriodicTasks();
        getLog().debug("runPing (" + this.domainId + ") scheduler executor state: " + executorService.toString());
    }

    /**
     * One-shot tasks are removed when done or cancelled, periodic tasks only when cancelled.
     * Removing entries while iterating is allowed on ConcurrentHashMap.
     */
    private void cleanUpPeriodicTasks() {
        final int futuresBefore = futures.size();
        futures.forEach((k, v) -> {
            if (k.isDone() || k.isCancelled()) {
                futures.remove(k);
            }
        });
        final int periodicBefore = periodicFutures.size();
        periodicFutures.forEach((k, v) -> {
            if (k.isCancelled()) {
                periodicFutures.remove(k);
            }
        });
        getLog().debug("cleanUpPeriodicTasks(" + this.domainId + ") count of background tasks before/after cleanup is "
                + futuresBefore + "/" + futures.size() + " periodic tasks is " + periodicBefore + "/"
                + periodicFutures.size());
    }

    /**
     * Any listing error falls back to the placeholder status instead of propagating.
     */
    private String getDirStatus() {
        try {
            final VerintFileInterface archiveDir = getSubFolderInterface(getArhiveFolder());
            final VerintFileInterface errorDir = getSubFolderInterface(getErrorFolder());

            return getFoldersStatus(verintFileInterface.list(), errorDir.list(), archiveDir.list());

        } catch (IOException e) {
            getLog().error("IOException while getDirStatus", e);
            return getEmptyStatus();
        }
    }

    protected String getErrorFolder() {
        return ERROR;
    }

    protected String getArhiveFolder() {
        return ARCHIVE;
    }

    /**
     * Resolved against the current file interface, so the subfolder follows any rebuild made by
     * refreshConfig.
     */
    private VerintFileInterface getSubFolderInterface(String sbfolder) throws MalformedURLException, UnknownHostException {
        return verintFileInterface.get(sbfolder + "/");
    }

    protected void sheduleWaitFile(String fileName, long length, long ts, boolean isPing) {
        // The base name stops at the first dot: "42_ping_h_1000.txt" gives "42_ping_h_1000", and
        // "a.b.txt" gives "a".
        String fileNameWithoutExtension = fileName.indexOf('.') >= 0 ? fileName.substring(0, fileName.indexOf('.'))
                : fileName;
        // Each task must be able to cancel the other, but their futures exist only after
        // scheduling; these holders are completed at the end, and cancelFutureTask blocks on get()
        // until then.
        final CompletableFuture<Future<?>> timeoutFuture = new CompletableFuture<>();
        final CompletableFuture<Future<?>> fileWaitFuture = new CompletableFuture<>();

        // The timeout is waitPingTimeout for pings and waitTimeout for data files; when it fires
        // it stops the file check and reports "Timeout".
        final Future<?> timeoutTask = executorService.schedule(() -> {
            cancelFutureTask(fileWaitFuture);
            this.onError(fileName, length, ts, "Timeout", isPing);
        }, isPing ? waitPingTimeout : waitTimeout, TimeUnit.MILLISECONDS);
        // The first check runs after 10 ms and then every waitInterval.
        final Future<?> fileWaitTask = executorService.scheduleAtFixedRate(() -> fileCheck(fileName, fileNameWithoutExtension,
                length, ts, timeoutFuture, fileWaitFuture, isPing),
                10, waitInterval, TimeUnit.MILLISECONDS);
        futures.put(timeoutTask, timeoutTask);
        periodicFutures.put(fileWaitTask, fileWaitTask);

        fileWaitFuture.complete(fileWaitTask);
        timeoutFuture.complete(timeoutTask);
    }

    /**
     * Each poll refreshes status, then waits while the file is still in the spool. Once it is
     * gone, the archive is searched before the error folder; if the file is in neither, polling
     * continues until the timeout.
     */
    private void fileCheck(String fileName,
            String fileNameWithoutExtension,
            long length,
            long ts,
            final CompletableFuture<Future<?>> timeoutFuture,
            final CompletableFuture<Future<?>> fileWaitFuture,
            boolean isPing) {
        try {
            final VerintFileInterface file = verintFileInterface.get(fileName);
            final VerintFileInterface archiveDir = getSubFolderInterface(getArhiveFolder());
            final VerintFileInterface errorDir = getSubFolderInterface(getErrorFolder());
            final String[] errorList = errorDir.list();
            final String[] archiveList = archiveDir.list();

            status = getFoldersStatus(verintFileInterface.list(), errorList, archiveList);

            if (file.exists()) {
                getLog().debug(fileName + " still exists, waiting");
                return;
            } else {
                getLog().debug(fileName + " disappear");
            }

            String filePath;
            // A match in archive stops both tasks and completes; a match in error stops both and
            // passes the found path to onError as the result.
            if ((filePath = findFileInFolderList(fileNameWithoutExtension, getArhiveFolder(), archiveList)) != null) {
                cancelFutureTask(timeoutFuture);
                cancelFutureTask(fileWaitFuture);
                this.onCompleted(fileName, filePath, isPing);
                return;
            } else {
                getLog().debug(fileName + " is not in archive");
            }

            if ((filePath = findFileInFolderList(fileNameWithoutExtension, getErrorFolder(), errorList)) != null) {
                cancelFutureTask(timeoutFuture);
                cancelFutureTask(fileWaitFuture);
                this.onError(fileName, length, ts, filePath, isPing);
                return;
            } else {
                getLog().debug(fileName + " is not in error, waiting");
            }

        } catch (IOException e) {
            // A listing or lookup failure stops both tasks and reports the exception message as
            // the result.
            cancelFutureTask(timeoutFuture);
            cancelFutureTask(fileWaitFuture);

            final String msg = "IOException in fileCheck( " + fileName + " )";
            getLog().error(msg, e);
            this.onError(fileName, length, ts, msg, isPing);
        }
    }

    /**
     * cancel(false) does not interrupt, which matters because fileCheck cancels its own periodic
     * task while running inside it.
     */
    private void cancelFutureTask(CompletableFuture<Future<?>> timeoutFutere) {
        try {
            final Future<?> f = timeoutFutere.get();
            if (f != null) {
                f.cancel(false);
            }
        } catch (InterruptedException | ExecutionException e) {
            getLog().warn("Exception while cancelFutureTask for domain " + this.domainId, e);
        }
    }

    /**
     * Matches by prefix and returns the first hit as "folder/file"; a null list gives null.
     */
    private static String findFileInFolderList(String fileNameWithoutExtension, String folder, String[] list) {
        if (list != null) {
            for (String file : list) {
                if (file.startsWith(fileNameWithoutExtension)) {
                    return folder + "/" + file;
                }
            }
        }
        return null;
    }

    /**
     * For example pending ["a.txt","b.tmp","c.txt"], five archive entries and a null error list
     * give "new/arc/err 2/5/?". Note that archive is printed before error, unlike the parameter
     * order.
     */
    private String getFoldersStatus(final String[] pendingList, final String[] errorList, final String[] archiveList) {
        int n = 0;
        String pCount = "?";
        if (pendingList != null) {
            for (int i = 0; i < pendingList.length; i++) {
                if (pendingList[i].endsWith(getFileExtention())) {
                    n++;
                }
            }
            pCount = String.valueOf(n);
        }
        return String.format(STATUS_FORMAT,
                pCount,
                archiveList == null ? "?" : String.valueOf(archiveList.length),
                errorList == null ? "?" : String.valueOf(errorList.length));
    }

    /**
     * For pings, the archived copy is deleted through the spool interface and the result becomes
     * OK; data files are only logged.
     */
    private void onCompleted(String fileName, String filePath, boolean isPing) {
        if (isPing) {
            try {
                verintFileInterface.get(filePath).delete();
            } catch (Exception e) {
                getLog().warn("Exception in delete(" + filePath + ")", e);
            }
            pingResult = "OK";
        }
        getLog().debug("onCompleted(" + fileName + ", " + filePath + ") for domainId = " + this.domainId + " isPing=" + isPing);
    }

    /**
     * result is "Timeout", a found error-folder path, an exception message or the tmp file name. A
     * ping whose result starts with the error folder name becomes "Ping failed", and data-file
     * failures are recorded in the customer database through dsName and dbName.
     */
    protected void onError(String fileName, long length, long ts, String result, boolean isPing) {
        // This assumes refreshConfig has already set a spool, which ends with a slash.
        final String fullPath = this.spool + fileName;
        if (isPing) {
            getLog().warn("Exception in ping(" + fullPath + ", " + result + ") for domainId=" + this.domainId);
            pingResult = result.startsWith(getErrorFolder()) ? "Ping failed" : result;
        } else {
            getLog().debug("onError(" + fullPath + ", " + result + ") for domainId=" + this.domainId);
            try (final Connection conn = verintSyncService.getCustomerConnection(dsName, dbName)) {
                VerintSpoolTableImpl.insert(conn, HOSTNAME, fullPath, length, ts, result, System.currentTimeMillis());
            } catch (Exception e) {
                getLog().error("onError()", e);
            }
        }
    }

    /**
     * Returns the full spool path, for example spool "/mnt/wfm/D7_ABC/Foo/" plus "x.txt".
     * Rejections from commonCheck and null data are thrown before any write and are not recorded
     * through onError.
     */
    public String putFile(String fileName, String data) throws VerintSyncException {
        getLog().debug("putFile(fileName=" + fileName + ", data.length=" + (data == null ? -1 : data.length())
                + ") domainId=" + this.domainId + " entering");
        // Captured once so that the whole write and the returned path use one interface and spool,
        // even if refreshConfig replaces them meanwhile.
        final VerintFileInterface currentFile = this.verintFileInterface;
        final String spoolAtStart = this.spool;

        commonCheck();

        if (data == null) {
            throw new VerintSyncException(BAD_GATEWAY, null, 502);
        }

        // Writing under a .tmp name and then renaming means the final name appears only after the
        // whole content is written.
        final String tmpFileName = fileName + ".tmp";
        long length = 0;
        final long ts = System.currentTimeMillis();
        try {
            final VerintFileInterface tmpVerintFile = currentFile.get(tmpFileName);
            try (final OutputStream outputStream = tmpVerintFile.getOutputStream()) {
                outputStream.write(data.getBytes(StandardCharsets.UTF_8));
            }

            final VerintFileInterface verintFile = currentFile.get(fileName);
            // Read from the file after writing, so it is the stored byte length, not the character
            // count.
            length = tmpVerintFile.length();
            if (!tmpVerintFile.renameTo(verintFile)) {
                throw new VerintSyncException("Error while file rename");
            }
            getLog().debug("putFile(fileName=" + fileName + ", ...) write completed");
            sheduleWaitFile(fileName, length, ts, false);
            return spoolAtStart + fileName;
        } catch (Exception e) {
            // Any failure, including a failed rename, is recorded with the tmp name as the result
            // and rethrown as 500.
            this.onError(fileName, length, ts, tmpFileName, false);
            getLog().error("Exception in putFile(" + fileName + ", " + data.length() + ") domainId=" + this.domainId, e);
            throw new VerintSyncException(INTERNAL_SERVER_ERROR, e, 500);
        }
    }

    public String getDsName() {
        return dsName;
    }

    public String getDbName() {
        return dbName;
    }

    /**
     * Returns 502 when there is no interface, the adapter is inactive or the last ping failed, and
     * 503 when there is no executor or no wfm code.
     */
    protected void commonCheck() throws VerintSyncException {
        if (this.verintFileInterface == null
                || !this.isActive
                || !this.isAvailable) {
            throw new VerintSyncException(BAD_GATEWAY, null, 502);
        } else if (executorService == null
                || wfmVerintCode == null
                || wfmVerintCode.isEmpty()) {
            throw new VerintSyncException(SERVICE_UNAVAILABLE, null, 503);
        }
    }
}
