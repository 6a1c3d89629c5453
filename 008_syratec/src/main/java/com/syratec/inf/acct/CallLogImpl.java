/*
 * Keeps the call records of one tenant account and answers questions about them. The constructor
 * reads the account's profile and extents once, inside a joinable transaction. It then builds the
 * CDR logger, unless the log is read-only, and the contact and call history helpers. The logger
 * calls back into this object for rates, ids, cost rounding and the account check. Collaborators
 * such as the stats manager, audit table, CRM manager and CTI factory arrive later through
 * setters. The lookup, worksheet, removal and summary methods run their own SQL on the customer
 * database through DBCon, each with a fresh connection closed by try-with-resources.
 */
package com.syratec.inf.acct;

import com.syratec.cc.crm.CCCrmManager;
import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.cc.spi.CCObjectsCacheManager;
import com.syratec.constants.client.UserFormatConstants;
import com.syratec.dataservices.publisher.IVccDataservicesProtobufPublisher;
import com.syratec.dataservices.publisher.IVccDataservicesPublisher;
import com.syratec.datamodel.CustomerInfo;
import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.inf.DBInfo;
import com.syratec.inf.SqlUtil;
import com.syratec.inf.acct.interfaces.AccountException;
import com.syratec.inf.acct.interfaces.AccountLocal;
import com.syratec.inf.acct.interfaces.AccountProfileLocal;
import com.syratec.inf.acct.interfaces.CallBillRate;
import com.syratec.inf.acct.interfaces.CallLog;
import com.syratec.inf.acct.interfaces.ExtentsLocal;
import com.syratec.inf.acct.interfaces.PSTNBillRateNotFoundException;
import com.syratec.inf.cdr.db.CDRDBWritingManager;
import com.syratec.inf.cdr.db.CommentsDBValue;
import com.syratec.inf.cdr.db.IVRBranchDBValue;
import com.syratec.inf.cdr.db.IVRModuleDBValue;
import com.syratec.inf.cdr.db.ParticipantDBValue;
import com.syratec.inf.cdr.db.SegmentDBValue;
import com.syratec.inf.cdr.db.SessionDBValue;
import com.syratec.inf.cdr.db.WorksheetDBValue;
import com.syratec.inf.cdr.impl.BillRateProvider;
import com.syratec.inf.cdr.impl.CDRLoggerImpl;
import com.syratec.inf.cdr.impl.CDRSessionProxy;
import com.syratec.inf.cdr.impl.CDRUtil;
import com.syratec.inf.cdr.impl.CallBillingPropsHolder;
import com.syratec.inf.cdr.interfaces.CDRException;
import com.syratec.inf.cdr.interfaces.CDRSession;
import com.syratec.inf.cdr.interfaces.CallType;
import com.syratec.inf.cdr.interfaces.SessionParams;
import com.syratec.inf.interfaces.AuditTable;
import com.syratec.inf.interfaces.CRMCursor;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.inf.interfaces.CRMSessionLookupResult;
import com.syratec.inf.interfaces.CRMSessionValue;
import com.syratec.inf.interfaces.CRMSessionsRemoveException;
import com.syratec.inf.interfaces.CallHistoryItemLookupResult;
import com.syratec.inf.interfaces.CallHistorySearchCriteria;
import com.syratec.inf.interfaces.CallLookupResult;
import com.syratec.inf.interfaces.ContactLookupCriteria;
import com.syratec.inf.interfaces.DBCon;
import com.syratec.inf.interfaces.IdGen;
import com.syratec.inf.interfaces.IdHolder;
import com.syratec.inf.interfaces.InfException;
import com.syratec.inf.interfaces.PersonalCallCounters;
import com.syratec.inf.interfaces.PropUtil;
import com.syratec.inf.interfaces.StatsManager;
import com.syratec.inf.interfaces.UserFormat;
import com.syratec.nice.cti.CtiNotifierFactory;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.ejb.CreateException;
import javax.naming.NamingException;

import org.apache.avro.specific.SpecificRecordBase;
import org.jboss.logging.Logger;

/**
 * The call log of one tenant's account. It owns the CDR logger that writes the call detail
 * records into the account's CDR tables (account_&lt;id&gt;_cdr_...), and answers the logger's
 * questions as its {@link BillRateProvider}: the bill rates (by the account profile's dial plan,
 * or the backup data center's one on the backup host), the record ids, the rounding of charges
 * and the account state. The contact (CRM) history and the call history are read from the same
 * tables.
 * <p>
 * A read-only call log (e.g. for account summaries) has no CDR logger: it cannot create sessions.
 */
public class CallLogImpl implements CallLog, BillRateProvider {

    /**
     * Shared by the static table helpers, which pass it to CDRDBWritingManager, and by the
     * warnings and errors logged here.
     */
    private static final Logger LOG = Logger.getLogger(CallLogImpl.class);

    /** Ids are reserved from the id factory in blocks of this size. */
    private static final int ID_RESERVATION = PropUtil.getSystemPropertyInt("vcc.cdr.idReservation", 100);
    /**
     * Longest time an outbound call may wait in queue for an agent under the call regulation rules
     * (e.g. the UK's 2 seconds); longer waits flag the call.
     */
    private static final int REGULATION_MAX_QUEUE_TIME_MS =
        PropUtil.getSystemPropertyInt("vcc.cdr.regulationMaxQueueTimeMs", 2000);
    /**
     * Currency decimals used when the account has no profile or its profile gives a negative
     * count.
     */
    private static final int DEFAULT_DECIMALS = 2;
    /** Legacy call type of an outbound call. */
    private static final int OUTBOUND_LEGACY_TYPE = 1;

    /**
     * Kept so that checkAccountState can call authorize on it later, each time inside its own
     * joinable transaction.
     */
    private final AccountLocal account;
    private final long accountId;
    private final long partitionId;
    /**
     * A null domain id from CustomerInfo is stored as 0, so getTenantIds never needs to deal with
     * null.
     */
    private final long domainId;
    private final CustomerInfo info;
    private final DBInfo dbInfo;
    private final boolean readOnly;

    /**
     * Either dial plan id may be null when the profile is missing; getEffectiveDialPlanId picks
     * between them on each rating call.
     */
    private final Long dialPlanId;
    private final Long backupDialPlanId;
    private final int decimals;
    /**
     * True only when the account's extents grant at least one recognizer licence, free or paid.
     */
    private final boolean speechRecognitionEnabled;
    private final PhoneUtils.NumberFormat numberFormat;

    /**
     * Null exactly when readOnly is true; logger() turns any write path on a null logger into an
     * IllegalStateException.
     */
    private final CDRLoggerImpl cdrLogger;
    private final ContactHistory contactHistory;
    private final CallHistory callHistory;
    /**
     * One id holder per CDR table name, created lazily by nextId; the concurrent map lets calls
     * from several logger threads share a holder.
     */
    private final Map<String, IdHolder> idHolders = new ConcurrentHashMap<>();

    /**
     * These collaborators are set after construction, possibly from another thread; volatile makes
     * each new value visible to the threads that read it later.
     */
    private volatile StatsManager statsManager;
    private volatile AuditTable auditTable;
    private volatile CCObjectsCacheManager objectsCacheManager;
    private volatile CCCrmManager crmManager;
    private volatile CtiNotifierFactory ctiNotifierFactory;
    private volatile boolean backupHost;

    public CallLogImpl(AccountLocal account, CustomerInfo info, boolean readOnly) throws InfException {
        this.account = account;
        this.info = info;
        this.readOnly = readOnly;
        this.partitionId = info.getPartitionId();
        // For example, a CustomerInfo with no domain gives domainId 0 here.
        this.domainId = info.getDomainId() == null ? 0L : info.getDomainId();
        this.dbInfo = info.getDBInfo();

        // The profile and extents reads happen inside one joinable transaction, which joins a
        // running transaction if there is one. tx.end in the finally block runs even when a read
        // throws before commit.
        Transaction tx = TransactionUtils.beginJoinableTransaction();
        try {
            this.accountId = account.getId();
            AccountProfileLocal profile = account.getProfile();
            this.dialPlanId = profile == null ? null : profile.getDialPlanId();
            this.backupDialPlanId = profile == null ? null : profile.getBackupDCDialPlanId();
            // For example, a profile decimals value of -1 gives 2, and a value of 3 is kept as 3.
            this.decimals = profile == null || profile.getDecimals() < 0 ? DEFAULT_DECIMALS : profile.getDecimals();
            ExtentsLocal extents = account.getExtents();
            this.speechRecognitionEnabled = extents != null
                && extents.getFreeRecognizerLicences() + extents.getPaidRecognizerLicences() > 0;
            PhoneUtils.NumberFormat nf = extents == null ? null : extents.getNumberFormat();
            // Falls back to PhoneUtils.DEFAULT_FORMAT when there are no extents or they give no
            // format, so numberFormat is never null and isEuropeanDomain can call it directly.
            this.numberFormat = nf == null ? PhoneUtils.DEFAULT_FORMAT : nf;
            tx.commit();
        } finally {
            tx.end();
        }

        // The logger is built only after the transaction above has ended, and only after
        // accountId, domainId and partitionId are assigned, because getTenantIds reads those
        // fields.
        if (readOnly) {
            this.cdrLogger = null;
        } else {
            try {
                // Any failure while building the logger, checked or unchecked, is wrapped in an
                // InfException that names the account.
                this.cdrLogger = new CDRLoggerImpl(this, dbInfo, getTenantIds(), info.getDomainName(), numberFormat);
            } catch (Exception e) {
                throw new InfException("Cannot create CDR logger for account " + accountId, e);
            }
        }
        // In a read-only log this hands ContactHistory a null logger.
        this.contactHistory = new ContactHistory(accountId, info, cdrLogger);
        this.callHistory = new CallHistory(accountId, info);
    }

    // ---------------------------------------------------------------------------------------------
    // Tables

    /**
     * Creates the account's CDR tables (if they do not exist).
     */
    public static void create(long accountId, DBInfo dbInfo) throws CreateException {
        // Both the connection and the statement are closed by try-with-resources, even when table
        // creation fails.
        try (Connection conn = DBCon.getCustomerConnection(dbInfo);
             Statement stmt = conn.createStatement()) {
            // A false result means some table could not be created. The CreateException thrown
            // here is not an SQLException, so it passes the catch below unchanged.
            if (!CDRDBWritingManager.createTables(stmt, accountId, LOG)) {
                throw new CreateException("Cannot create all CDR tables of account " + accountId);
            }
        } catch (SQLException | NamingException e) {
            // initCause returns a Throwable, hence the cast back to CreateException so it can be
            // thrown with its cause attached.
            throw (CreateException) new CreateException(
                    "Cannot create the CDR tables of account " + accountId).initCause(e);
        }
    }

    /**
     * Drops the account's CDR tables.
     */
    public static void remove(Long accountId, DBInfo dbInfo) throws SQLException, NamingException {
        try (Connection conn = DBCon.getCustomerConnection(dbInfo);
             Statement stmt = conn.createStatement()) {
            // Unlike create, remove lets SQLException and NamingException reach the caller, and it
            // reports a partial drop as an SQLException of its own.
            if (!CDRDBWritingManager.dropTables(stmt, accountId, LOG)) {
                throw new SQLException("Cannot drop all CDR tables of account " + accountId);
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    // CDR sessions

    private CDRLoggerImpl logger() {
        // Every write path goes through here, so a read-only log fails fast with a clear message
        // instead of a NullPointerException.
        if (cdrLogger == null) {
            throw new IllegalStateException("The call log of account " + accountId + " is read-only");
        }
        return cdrLogger;
    }

    @Override
    public CDRSession createSession(SessionParams params) {
        CDRSessionProxy session = new CDRSessionProxy(logger(), params);
        // The factory field is read once into a local, so a concurrent setCtiNotifierFactory
        // cannot change it between the null check and the use.
        CtiNotifierFactory factory = ctiNotifierFactory;
        if (factory != null) {
            // Without a factory the session is returned with no CTI notifier.
            session.setCtiNotifier(factory.createCtiNotifier(session));
        }
        return session;
    }

    @Override
    public CDRSession restoreSession(long sessionId) throws CDRException {
        // The session is rebuilt from the stored records of this account and is then given a CTI
        // notifier in the same way as a new one.
        CDRSessionProxy session = CDRSessionProxy.restoreSession(sessionId, accountId, logger());
        CtiNotifierFactory factory = ctiNotifierFactory;
        if (factory != null) {
            session.setCtiNotifier(factory.createCtiNotifier(session));
        }
        return session;
    }

    @Override
    public void shutdown() {
        // On a read-only log there is no logger, so shutdown does nothing.
        if (cdrLogger != null) {
            cdrLogger.shutdown();
        }
    }

    @Override
    @SuppressWarnings("rawtypes")
    public IVccDataservicesProtobufPublisher getProtobufDataServicesPublisher() {
        // The getters return null on a read-only log, while the matching setters throw through
        // logger().
        return cdrLogger == null ? null : cdrLogger.getProtobufDataServicesPublisher();
    }

    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void setProtobufDataServicesPublisher(IVccDataservicesProtobufPublisher publisher) {
        logger().setProtobufDataservicesPublisher(publisher);
    }

    @Override
    public IVccDataservicesPublisher<SpecificRecordBase> getDataServicesPublisher() {
        return cdrLogger == null ? null : cdrLogger.getDataServicesPublisher();
    }

    @Override
    public void setDataServicesPublisher(IVccDataservicesPublisher<SpecificRecordBase> publisher) {
        logger().setDataservicesPublisher(publisher);
    }

    @Override
    public void setStatsManager(StatsManager statsManager) {
        this.statsManager = statsManager;
    }

    @Override
    public void setAuditTable(AuditTable auditTable) {
        this.auditTable = auditTable;
    }

    @Override
    public void setObjectsCacheManager(CCObjectsCacheManager objectsCacheManager) {
        this.objectsCacheManager = objectsCacheManager;
    }

    @Override
    public void setIsBackupHost(boolean backupHost) {
        this.backupHost = backupHost;
    }

    @Override
    public void setCrmManager(CCCrmManager crmManager) {
        this.crmManager = crmManager;
    }

    @Override
    public void setCtiNotifierFactory(CtiNotifierFactory ctiNotifierFactory) {
        this.ctiNotifierFactory = ctiNotifierFactory;
    }

    // ---------------------------------------------------------------------------------------------
    // Bill rates

    /** The dial plan calls are rated with: the backup data center's one on the backup host. */
    Long getEffectiveDialPlanId() {
        // On the backup host with no backup dial plan configured, the main dial plan is used. Off
        // the backup host, the main one is always used.
        return backupHost && backupDialPlanId != null ? backupDialPlanId : dialPlanId;
    }

    @Override
    public CallBillRate getBillRateForNumber(String number) {
        // A bare number is rated as an outbound call with no calling number.
        return getBillRateForNumber(null, number, OUTBOUND_LEGACY_TYPE);
    }

    @Override
    public CallBillRate getBillRateForNumber(String ani, String dnis, int callType) {
        // The called number goes first and the calling number second in this call, the reverse of
        // this method's own parameters. The rate is looked up in the effective dial plan and this
        // partition.
        return IntlRateFinder.getInstance().getBillRateForNumber(dnis, ani, getEffectiveDialPlanId(), callType,
            partitionId);
    }

    private CallBillRate requireRate(CallBillRate rate, CallType callType, String number) throws AccountException {
        // A missing rate is checked before the denied flag; each case raises its own exception
        // type, so callers can tell an unknown destination from a forbidden one.
        if (rate == null) {
            throw new PSTNBillRateNotFoundException("No bill rate for " + callType + " call to " + number);
        }
        if (rate.getDenied()) {
            throw new AccountException("Calls to " + number + " are not allowed (" + rate.getName() + ")");
        }
        return rate;
    }

    @Override
    public CallBillRate getBillRateForCall(CallType callType, String remoteNumber) throws AccountException {
        return requireRate(getBillRateForNumber(null, remoteNumber, callType.getLegacyTypeId()), callType,
            remoteNumber);
    }

    /**
     * Called by the CDR logger with the calling and the called number.
     */
    @Override
    public CallBillRate getBillRateForCall(CallType callType, String ani, String dnis) throws AccountException {
        return requireRate(getBillRateForNumber(ani, dnis, callType.getLegacyTypeId()), callType, dnis);
    }

    @Override
    public CallBillRate getBillRateForActivity(CallType callType) throws AccountException {
        // Activities have no number, so both numbers are null and the error messages show null.
        return requireRate(getBillRateForNumber(null, null, callType.getLegacyTypeId()), callType, null);
    }

    /**
     * The billed time is the call time rounded by the rate (minimum and increments); the charge is
     * the billed minutes times the minute rate, rounded to the account's currency decimals.
     */
    @Override
    public CallBillingPropsHolder calculateCallCost(CallBillRate rate, long duration) {
        // The raw duration is always recorded, even when nothing is billed.
        CallBillingPropsHolder res = new CallBillingPropsHolder();
        res.setBilledDuration(duration);
        // With no rate or a non-positive duration, the holder keeps only the raw duration and sets
        // no rounded time, rate or amount.
        if (rate == null || duration <= 0) {
            return res;
        }
        // The rate rounds in seconds, and the result is converted back to milliseconds. For
        // example, 61500 ms becomes 61.5 s; if the rate rounds that to 66 s, this gives 66000 ms.
        long rounded = Math.round(rate.getRoundedCallTime(duration / 1000.0) * 1000);
        res.setRoundedBilledDuration(rounded);
        res.setMinuteRate(rate.getMinuteRate());
        // Continuing the example, 66000 ms is 1.1 minutes; at a minute rate of 0.05 that is about
        // 0.055, which rounds to 0.06 with 2 decimals.
        res.setAmount(roundBilledAmount(rounded / 60000.0 * rate.getMinuteRate()));
        return res;
    }

    @Override
    public double roundBilledAmount(double amount) {
        // BigDecimal.valueOf goes through the double's shortest decimal form, so 2.675 becomes
        // exactly 2.675 and HALF_UP gives 2.68, not the 2.67 the binary value would give.
        return BigDecimal.valueOf(amount).setScale(decimals, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * For rates that need authorization, the account must be in good standing (not frozen, within
     * its balance).
     */
    @Override
    public void checkAccountState(boolean authorize) throws AccountException {
        if (!authorize) {
            // When authorization is not needed, nothing is read from the database.
            return;
        }
        Transaction tx = TransactionUtils.beginJoinableTransaction();
        try {
            // If authorize throws, commit is skipped, but tx.end still runs in the finally block
            // before the AccountException reaches the caller.
            account.authorize();
            tx.commit();
        } finally {
            tx.end();
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Ids

    private long nextId(String tableName) {
        // computeIfAbsent is atomic per key in a ConcurrentHashMap. When several threads ask for a
        // new table at once, they all end up with the same holder and so draw from the same id
        // range.
        IdHolder holder = idHolders.computeIfAbsent(tableName, name -> {
            IdGen ids = info.getIdFactory();
            // The id factory names the holder after the table, starts at 1 and reserves
            // ID_RESERVATION ids at a time (100 unless the system property says otherwise).
            return ids.createLongIdHolder(name, name, 1L, ID_RESERVATION);
        });
        return holder.getNextId();
    }

    @Override
    public long nextSessionId() {
        // Each CDR table has its own sequence, keyed by that table's account-specific name.
        return nextId(SessionDBValue.kind.getTableName(accountId));
    }

    @Override
    public long nextParticipantId() {
        return nextId(ParticipantDBValue.kind.getTableName(accountId));
    }

    @Override
    public long nextSegmentId() {
        return nextId(SegmentDBValue.kind.getTableName(accountId));
    }

    @Override
    public long nextWorksheetId() {
        return nextId(WorksheetDBValue.kind.getTableName(accountId));
    }

    @Override
    public long nextCommentsId() {
        return nextId(CommentsDBValue.kind.getTableName(accountId));
    }

    @Override
    public long nextIVRBranchId() {
        return nextId(IVRBranchDBValue.kind.getTableName(accountId));
    }

    @Override
    public long nextIVRModuleId() {
        return nextId(IVRModuleDBValue.kind.getTableName(accountId));
    }

    /** 32 upper case hex digits. */
    @Override
    public String createSessionUUID() {
        // A random UUID has 36 characters; removing its 4 hyphens leaves 32, and the Locale.ROOT
        // upper-casing stays the same whatever the default locale.
        return UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ROOT);
    }

    // ---------------------------------------------------------------------------------------------
    // Other BillRateProvider questions

    @Override
    public CCObjectsCacheManager getObjectsCacheManager() {
        return objectsCacheManager;
    }

    @Override
    public CRMRecordValue getCrmManagerRecord(long id) {
        CCCrmManager manager = crmManager;
        // With no CRM manager set, the logger gets null instead of an exception.
        if (manager == null) {
            return null;
        }
        try {
            return manager.readCrmRecord(id);
        } catch (InfException e) {
            // A failed read is logged only as a warning and also returns null, so the caller
            // cannot tell it apart from having no CRM manager.
            LOG.warn("Cannot read CRM record " + id + ": " + e.getMessage());
            return null;
        }
    }

    @Override
    public StatsManager getStatsManager() {
        return statsManager;
    }

    @Override
    public AuditTable getAuditTable() {
        return auditTable;
    }

    @Override
    public boolean isSpeechRecognitionEnabled() {
        return speechRecognitionEnabled;
    }

    /** Domains that do not use the North American numbering (E.164 number format). */
    @Override
    public boolean isEuropeanDomain() {
        return numberFormat.isE164();
    }

    @Override
    public int getRegulationRulesMaxQueueTimeMs() {
        // 2000 ms unless the system property sets another value; it is read once when the class
        // loads.
        return REGULATION_MAX_QUEUE_TIME_MS;
    }

    /**
     * Disposition groups are not configured in this version, so no group is recorded.
     */
    @Override
    public String[] getDispositionGroups(long dispositionId, long campaignId) {
        // A new empty array is returned on each call, whatever ids are given.
        return new String[0];
    }

    @Override
    public TenantIds getTenantIds() {
        // A new TenantIds is built on each call from the three ids fixed in the constructor.
        return new TenantIds(accountId, domainId, partitionId);
    }

    // ---------------------------------------------------------------------------------------------
    // Contact history (CRMSessionTable)

    @Override
    public CRMSessionValue addEntry(Long agentId, Long customerId, Long callId, String parameters) throws InfException {
        // Adding contact history writes to the database, so a read-only log refuses it.
        if (readOnly) {
            throw new InfException("The call log of account " + accountId + " is read-only");
        }
        // The arguments are reordered to customer, call and agent for ContactHistory.
        return contactHistory.addEntry(customerId, callId, agentId, parameters);
    }

    @Override
    public CRMSessionLookupResult lookupCRMSessions(Long agentId, ContactLookupCriteria criteria) throws InfException {
        return contactHistory.lookupCRMSessions(agentId, criteria);
    }

    @Override
    public void updateEntry(Long id, String arrayOfKeyValuePairs) throws InfException {
        contactHistory.updateEntry(id, arrayOfKeyValuePairs);
    }

    /**
     * The worksheet answers of a call, by question id.
     */
    @Override
    public Map<Long, String> getSessionWorksheet(Long sessionId) throws InfException {
        // Items are joined to their worksheet, so every answer given in any worksheet of the
        // session is returned.
        String sql = "SELECT i.pd_question_fk, i.answer FROM " + CDRUtil.getSessionWorksheetItemsTableName(accountId)
            + " i JOIN " + CDRUtil.getSessionWorksheetTableName(accountId) + " w ON i.worksheet_fk = w.id"
            + " WHERE w.session_fk = ?";
        Map<Long, String> res = new HashMap<>();
        try (Connection conn = DBCon.getCustomerConnection(dbInfo);
             PreparedStatement stmt = conn.prepareStatement(sql)) {
            stmt.setLong(1, sessionId);
            try (ResultSet rs = stmt.executeQuery()) {
                while (rs.next()) {
                    // If a question appears in more than one row, the row read last replaces the
                    // earlier answer in the map.
                    res.put(rs.getLong(1), rs.getString(2));
                }
            }
        } catch (SQLException | NamingException e) {
            throw new InfException("Cannot read the worksheet of session " + sessionId, e);
        }
        return res;
    }

    /**
     * The calls of the agent with a contact in the period, newest first. The cursor of a result
     * continues after its last call.
     */
    @Override
    public CallLookupResult lookupRecentCalls(Long agentId, long timeFrom, long timeTo, CRMCursor cursor,
                                              int lookupLimit) throws InfException {
        if (lookupLimit <= 0) {
            throw new IllegalArgumentException("Wrong count: " + lookupLimit);
        }
        // Any other kind of cursor, or none, starts again from the newest call.
        CallLookupResult.CallLookupCursor from =
            cursor instanceof CallLookupResult.CallLookupCursor ? (CallLookupResult.CallLookupCursor) cursor : null;
        StringBuilder sql = new StringBuilder();
        // Each session can have several participant rows; GROUP BY gives one row per session, and
        // MAX picks a single campaign. The LEFT JOIN keeps sessions with no participant, whose
        // campaign then reads as 0.
        sql.append("SELECT s.id, s.create_time, s.crm_fk, s.disposition_fk, MAX(p.campaign_fk)")
            .append(" FROM ").append(CDRUtil.getSessionTableName(accountId)).append(" s")
            .append(" JOIN ").append(CDRUtil.getAgentTableName(accountId)).append(" a ON a.session_fk = s.id")
            .append(" LEFT JOIN ").append(CDRUtil.getPartTableName(accountId)).append(" p ON p.session_fk = s.id")
            .append(" WHERE a.user_fk = ? AND s.create_time >= ? AND s.create_time < ? AND s.crm_fk IS NOT NULL");
        if (from != null) {
            // Keyset paging that follows the sort order: rows older than the cursor, or rows at
            // the same time with a smaller id, so calls sharing a timestamp are neither skipped
            // nor repeated.
            sql.append(" AND (s.create_time < ? OR (s.create_time = ? AND s.id < ?))");
        }
        sql.append(" GROUP BY s.id, s.create_time, s.crm_fk, s.disposition_fk")
            .append(" ORDER BY s.create_time DESC, s.id DESC LIMIT ?");
        List<CallLookupResult.Call> calls = new ArrayList<>();
        boolean hasMore = false;
        long lastId = 0;
        long lastTime = 0;
        try (Connection conn = DBCon.getCustomerConnection(dbInfo);
             PreparedStatement stmt = conn.prepareStatement(sql.toString())) {
            int i = 1;
            stmt.setLong(i++, agentId);
            stmt.setLong(i++, timeFrom);
            stmt.setLong(i++, timeTo);
            // The cursor's time is bound twice, once for each of its two uses in the condition
            // above.
            if (from != null) {
                stmt.setLong(i++, from.lastTime);
                stmt.setLong(i++, from.lastTime);
                stmt.setLong(i++, from.sessionId);
            }
            // One more row than asked is fetched to find out whether there are more. With a limit
            // of 20, LIMIT 21 is bound; if a 21st row comes back, hasMore is set and that row is
            // dropped.
            stmt.setInt(i, lookupLimit + 1);
            try (ResultSet rs = stmt.executeQuery()) {
                while (rs.next()) {
                    if (calls.size() == lookupLimit) {
                        hasMore = true;
                        break;
                    }
                    // The id and time of the last call kept feed the next cursor, since the extra
                    // row is never recorded.
                    lastId = rs.getLong(1);
                    lastTime = rs.getLong(2);
                    calls.add(new CallLookupResult.Call(rs.getLong(3), lastTime, rs.getLong(4), rs.getLong(5)));
                }
            }
        } catch (SQLException | NamingException e) {
            throw new InfException("Cannot look up the recent calls of agent " + agentId, e);
        }
        // An empty page has no cursor; otherwise the next page continues after the last call
        // returned.
        CallLookupResult.CallLookupCursor next = calls.isEmpty() ? null
            : new CallLookupResult.CallLookupCursor(lastId, lastTime);
        return new CallLookupResult(calls, hasMore, next);
    }

    @Override
    public CallHistoryItemLookupResult getCallHistory(long agentId, CallHistorySearchCriteria criteria)
        throws InfException {
        return callHistory.getCallHistory(agentId, criteria);
    }

    @Override
    public CallHistoryItemLookupResult.CallHistoryItem getCallSession(long agentId, long sessionId)
        throws InfException {
        return callHistory.getCallSession(agentId, sessionId);
    }

    @Override
    public PersonalCallCounters getPersonalCallCounters(long agentId, CallHistorySearchCriteria criteria)
        throws InfException {
        return callHistory.getPersonalCallCounters(agentId, criteria);
    }

    @Override
    public void removeSessionsForCustomer(Long customerId) throws CRMSessionsRemoveException {
        removeSessionsForCustomers(new Long[] {customerId});
    }

    /**
     * The contact history of the contacts goes: their comments are deleted and their calls are no
     * longer linked to them.
     */
    @Override
    public void removeSessionsForCustomers(Long[] customerIds) throws CRMSessionsRemoveException {
        // A null or empty array, or one holding only nulls, changes nothing and opens no
        // connection.
        if (customerIds == null || customerIds.length == 0) {
            return;
        }
        List<Long> ids = new ArrayList<>();
        for (Long id : customerIds) {
            if (id != null) {
                ids.add(id);
            }
        }
        if (ids.isEmpty()) {
            return;
        }
        // One placeholder per id, so for 3 ids this is " IN (?,?,?)". Both statements use the same
        // list and bind the same values at the same positions.
        String in = " IN (" + String.join(",", Collections.nCopies(ids.size(), "?")) + ")";
        try (Connection conn = DBCon.getCustomerConnection(dbInfo);
             PreparedStatement delete = conn.prepareStatement("DELETE FROM "
                 + CDRUtil.getSessionCommentsTableName(accountId) + " WHERE crm_fk" + in);
             PreparedStatement update = conn.prepareStatement("UPDATE " + CDRUtil.getSessionTableName(accountId)
                 + " SET crm_fk = NULL WHERE crm_fk" + in)) {
            for (int i = 0; i < ids.size(); i++) {
                delete.setLong(i + 1, ids.get(i));
                update.setLong(i + 1, ids.get(i));
            }
            // The comments are deleted first, then the calls are unlinked; each runs as a separate
            // statement on the same connection.
            delete.executeUpdate();
            update.executeUpdate();
        } catch (SQLException | NamingException e) {
            LOG.error("Cannot remove CRM sessions of contacts " + ids, e);
            // The full cause goes to the log; only its message reaches the caller.
            throw new CRMSessionsRemoveException("Cannot remove CRM sessions of contacts: " + e.getMessage());
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Summary

    @Override
    public String getSummary(UserFormat userFormat, Date from, Date to) throws InfException {
        // The aggregates return one row even when no call matches, and COALESCE turns their NULLs
        // into 0. Times are compared in milliseconds over the half-open range from inclusive to
        // exclusive.
        String sql = "SELECT COUNT(*), COALESCE(SUM(bill_end_time - bill_start_time), 0), COALESCE(SUM(amount), 0),"
            + " COALESCE(AVG(minute_rate), 0), COALESCE(MAX(bill_end_time - bill_start_time), 0)"
            + " FROM " + CDRUtil.getPSTNTableName(accountId) + " WHERE create_time >= ? AND create_time < ?";
        try (Connection conn = DBCon.getCustomerConnection(dbInfo);
             PreparedStatement stmt = conn.prepareStatement(sql)) {
            // The Date bounds are bound as epoch milliseconds.
            stmt.setLong(1, from.getTime());
            stmt.setLong(2, to.getTime());
            try (ResultSet rs = stmt.executeQuery()) {
                rs.next();
                long count = rs.getLong(1);
                long totalTime = rs.getLong(2);
                double totalCharges = rs.getDouble(3);
                double avgRate = rs.getDouble(4);
                long longest = rs.getLong(5);
                return formatSummary(userFormat, count, totalTime, totalCharges, avgRate, longest);
            }
        } catch (SQLException | NamingException e) {
            throw new InfException("Cannot sum up the calls of account " + accountId, e);
        }
    }

    String formatSummary(UserFormat uf, long count, long totalTime, double totalCharges, double avgRate,
                         long longest) {
        String length = UserFormatConstants.CALL_LENGTH_STRING;
        // A count of 0 avoids division by zero. The average time uses integer division: for
        // example, 125001 ms over 2 calls gives 62500.
        double avgCharge = count == 0 ? 0 : totalCharges / count;
        long avgTime = count == 0 ? 0 : totalTime / count;
        // Seven comma-separated fields: count, total time, total charges, average charge, average
        // minute rate, average time and longest call. The charges are rounded to the account's
        // decimals, while the average rate is printed as it is.
        return count + "," + uf.fmt(totalTime, length) + "," + roundBilledAmount(totalCharges) + ","
            + roundBilledAmount(avgCharge) + "," + avgRate + "," + uf.fmt(avgTime, length) + ","
            + uf.fmt(longest, length);
    }

    @Override
    public String toString() {
        return "CallLogImpl [accountId=" + accountId + ", partitionId=" + partitionId + ", domainId=" + domainId
            + ", readOnly=" + readOnly + "]";
    }
}
