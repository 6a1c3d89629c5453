/*
 * Fronts the contact (CRM) table and the CRM session table: each public operation delegates to one
 * of them, logs expected business exceptions at debug and all other failures at error, then
 * rethrows. Field add, update and remove run under a dependency lock and keep a matching CAV,
 * event bus listeners, IVR executors and campaign notifications in step. Session-scoped contact
 * reads go through a Guava loading cache keyed by contact id. A listener queues the cached contact
 * table's invalidations, and they are applied just before each cached read. init must run before
 * any other call, because the tables, reader and cache are only created there.
 */
package com.syratec.cc.crm;

import com.syratec.cc.cav.SystemCAVGroup;
import com.syratec.cc.conf.AmpCrmFieldsCfg;
import com.syratec.cc.conf.interfaces.GlobalVccFeature;
import com.syratec.cc.conf.interfaces.events.crm.ContactFieldCreatedEvent;
import com.syratec.cc.conf.interfaces.events.crm.ContactFieldRemovedEvent;
import com.syratec.cc.conf.interfaces.events.crm.ContactFieldUpdatedEvent;
import com.syratec.cc.datatype.common.formatter.Formatter;
import com.syratec.cc.datatype.common.formatter.FormatterFactory;
import com.syratec.cc.datatype.common.formatter.SetItem;
import com.syratec.cc.datatype.common.validator.exceptions.ValidateException;
import com.syratec.cc.di.ObjectType;
import com.syratec.cc.di.Releasable;
import com.syratec.cc.interfaces.CAVFullValue;
import com.syratec.cc.interfaces.CCUtils;
import com.syratec.cc.interfaces.CRMFieldRestrictionType;
import com.syratec.cc.interfaces.CRMFieldRestrictionValue;
import com.syratec.cc.interfaces.CrmCriteriaExt;
import com.syratec.cc.interfaces.MaxCCFCountException;
import com.syratec.cc.interfaces.NameUniquenessException;
import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.cc.interfaces.RemovingObjectIsInUseException;
import com.syratec.cc.interfaces.RoledId;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.concurrent.F9ThreadFactory;
import com.syratec.inf.acct.interfaces.ExtentsLocal;
import com.syratec.inf.interfaces.CRMCursor;
import com.syratec.inf.interfaces.CRMFieldInfoLight;
import com.syratec.inf.interfaces.CRMFieldType;
import com.syratec.inf.interfaces.CRMFieldValueCompositeException;
import com.syratec.inf.interfaces.CRMFieldValueIncorrectException;
import com.syratec.inf.interfaces.CRMLookupResult;
import com.syratec.inf.interfaces.CRMMaxCustomFieldsException;
import com.syratec.inf.interfaces.CRMRecordAlreadyExistsException;
import com.syratec.inf.interfaces.CRMRecordDoesNotExistException;
import com.syratec.inf.interfaces.CRMRecordObsoleteException;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.inf.interfaces.CRMSessionLookupResult;
import com.syratec.inf.interfaces.CRMSessionTable;
import com.syratec.inf.interfaces.CRMSessionValue;
import com.syratec.inf.interfaces.CRMSessionsRemoveException;
import com.syratec.inf.interfaces.CRMTable;
import com.syratec.inf.interfaces.CallHistoryItemLookupResult;
import com.syratec.inf.interfaces.CallHistorySearchCriteria;
import com.syratec.inf.interfaces.CallLookupResult;
import com.syratec.inf.interfaces.CampaignsAreRunningException;
import com.syratec.inf.interfaces.CanNotDisableFieldValueException;
import com.syratec.inf.interfaces.ContactLookupCriteria;
import com.syratec.inf.interfaces.FieldAlreadyExistException;
import com.syratec.inf.interfaces.FieldDoesNotExistException;
import com.syratec.inf.interfaces.InfException;
import com.syratec.inf.interfaces.MappingAlreadyExistException;
import com.syratec.inf.interfaces.PartitionLocal;
import com.syratec.inf.interfaces.PersonalCallCounters;
import com.syratec.inf.interfaces.SessionCrmId;
import com.syratec.inf.interfaces.SimilarCRMRecordException2;
import com.google.common.base.Throwables;
import com.google.common.base.Verify;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.Iterables;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.ejb.ObjectNotFoundException;
import javax.ejb.RemoveException;

import org.jboss.logging.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Apart from the final fields, crmTable, crmSessionTable, contactsReader and sessionCache stay
 * null until init. So every method other than the constructor and the two getters assumes init has
 * already run.
 */
public class CCCrmManager {

    private static final String RCSID = "$Id$";
    // marker put into the invalidation queue to request invalidation of the whole session cache
    private static final Long INVALIDATE_ALL_CODE = -9223372034707292161L;

    /**
     * Source of the logger name, config manager, dependency locks, event bus, sum and object
     * managers and the campaign controller used throughout.
     */
    private final CallCenterService ccs;
    private final Logger log;
    /** the CRM Table. */
    private CachedCRMTable crmTable = null;

    /**
     * Assigned near the end of init. The customer removals and all session lookups go straight to
     * it, with no caching in this class.
     */
    private CRMSessionTable crmSessionTable = null;

    /**
     * Reads through crmTable. getMoreFreshThan uses it in place of crmTable when the caching
     * feature is off.
     */
    private ContactsCachedReader contactsReader = null;

    /**
     * Supplies the thread factory for crmTable's delayed request processor, which init requests
     * under the name "crmTable".
     */
    private final F9ThreadFactory threadFactory;


    /**
     * Built in the constructor, but its field ids are loaded only at the end of init.
     * removeCRMField reports removed field ids to it.
     */
    private final AmpCrmFieldsCfg ampCrmFieldsCfg;

    /**
     * Volatile because init assigns it, while getSessionCrmRecord and isCachingEnabled read it
     * from whichever thread calls them. Its keys compare by contact id only.
     */
    private volatile LoadingCache<SessionCrmKey, CachedItem<SessionCrmRecordValue>> sessionCache;

    /**
     * Filled by CrmTableCacheRemovalListener from crmTable's invalidations and drained in
     * getSessionCrmRecord. It is cleared when caching is switched off.
     */
    private final ConcurrentLinkedQueue<Long> invalidationNotificationQueue;

    /**
     * Last caching state seen by isCachingEnabled. It starts false, so the first call made while
     * the feature is on counts as a switch to enabled and is logged.
     */
    private final AtomicBoolean cacheFeatureStatus;

    /**
     * Constructor.
     *
     * @param ccs service
     */
    public CCCrmManager(CallCenterService ccs, F9ThreadFactory threadFactory) {
        // Checked only when assertions are enabled. Otherwise a null factory fails inside init's
        // try around startDelayedRequests, where it is logged as a start failure.
        assert null != threadFactory : "thread factory should not be null";
        this.ccs = ccs;
        this.threadFactory = threadFactory;
        // The logger category is the service logger's name with this class's simple name added as
        // a suffix.
        log = Logger.getLogger(ccs.getLogger().getName(), this.getClass().getSimpleName());
        ampCrmFieldsCfg = new AmpCrmFieldsCfg(log, ccs);
        invalidationNotificationQueue = new ConcurrentLinkedQueue<>();
        cacheFeatureStatus = new AtomicBoolean(false);
    }

    /**
     * Initialization.
     * 
     * @param partLocal Partition Local
     * @param crmSessionTable CRM Session Table
     * @throws InfException Information
     */
    public void init(PartitionLocal partLocal, CRMSessionTable crmSessionTable) throws InfException {

        // Read here only for the log line. cacheFeatureStatus is left untouched, so
        // isCachingEnabled still sees its first transition from false.
        boolean initCachingState = getCachingFeatureStatus();
        log.info("Init CRM caching state: " + (initCachingState ? "enabled" : "disabled"));

        // The table gets a method reference rather than a fixed flag, so it can consult the global
        // feature each time it needs it.
        crmTable = new CachedCRMTable(partLocal.getCRMTable(), this::getCachingFeatureStatus);
        // Attached right after creation, so invalidations from any later table use reach
        // invalidationNotificationQueue.
        crmTable.setCacheListner(new CrmTableCacheRemovalListener(invalidationNotificationQueue));
        try {
            // A start failure is logged and swallowed, and init carries on to build the reader and
            // the session cache.
            crmTable.startDelayedRequests(threadFactory.newThreadFactory("crmTable"));
        } catch (Throwable t) {
            log.error("Can not start delayed requests processor", t);
        }

        // create reader (internal worker for situations when caching is disabled)
        contactsReader = new ContactsCachedReader(crmTable, log);

        // create cache for CRM with session_id
        ExtentsLocal extents = partLocal.getAccount().getExtents();
        // The requested capacity is the sum of concurrent outbound calls and all inbound lines,
        // floored at zero. For example, 100 outbound, 20 inbound and 5 additional lines give 125,
        // and a negative sum gives 0.
        int maxCacheSize = Math.max(0,
                ccs.getConfigManager().getOutboundCallsConfig().getMaxOutboundCalls()
                        + extents.getNumInboundLines()
                        + extents.getAdditionalInboundLines());

        // The profile decides the final size, concurrency level, expiry and ticker. The logged
        // maximum comes from the profile, not directly from maxCacheSize.
        CacheProfile profile = CacheProfileFactory.getSessionCacheProfile(maxCacheSize);
        log.info("Max session cache capacity: " + profile.getMaxSize());

        // Entries expire a fixed time after they are written, however often they are read. The
        // size cap evicts entries once it is reached.
        sessionCache = CacheBuilder.newBuilder()
                .concurrencyLevel(profile.getConcurrencyLevel())
                .expireAfterWrite(profile.getInvalidateSec(), TimeUnit.SECONDS)
                .maximumSize(profile.getMaxSize())
                .ticker(profile.getTicker())
                .build(new CacheLoader<SessionCrmKey, CachedItem<SessionCrmRecordValue>>() {
                    @Override
                    public CachedItem<SessionCrmRecordValue> load(SessionCrmKey sessionsKey) throws Exception {
                        // Loads the full contact by id and stores it with the sessionId of the key
                        // that caused the load. Later keys with the same contact id but another
                        // session reuse this entry. A missing contact makes getCRMRecord throw,
                        // and Guava hands that to get as an ExecutionException.
                        return CachedItem.create(
                                new SessionCrmRecordValue(
                                        getCRMRecord(sessionsKey.getCrmId()),
                                        sessionsKey.getSessionId()
                                )
                        );
                    }
                });


        // Assigned after the cache is built. ampCrmFieldsCfg is initialised last, once both tables
        // are set.
        this.crmSessionTable = crmSessionTable;
        ampCrmFieldsCfg.initAmpCrmFieldIds();
    }

    /** Stops the contacts reader and the delayed requests processor of the CRM table. */
    public void shutdown() {
        // stop crmTable delayed processor
        try {
            // Both stops share one try, so if the reader throws, stopDelayedRequests is not
            // reached and only the logged error remains.
            contactsReader.shutdown();
            crmTable.stopDelayedRequests();
        } catch (Throwable t) {
            log.error("Can not shutdown delayed requests processor", t);
        }
    }

    /**
     * Gets the value of {@link #crmTable}.
     *
     * @return the crmTable
     */
    public CRMTable getCRMTable() {
        // Returns the caching wrapper rather than the partition's own table, so callers share its
        // cache. It is null before init.
        return crmTable;
    }

    /**
     * Gets the value of {@link #crmSessionTable}.
     *
     * @return the crmSessionTable
     */
    public CRMSessionTable getCRMSessionTable() {
        return crmSessionTable;
    }

    /**
     * Adds crmV to the table
     *
     * @param crmV
     * @param options - can be empty or can be one of overwrite control values
     * @throws FieldDoesNotExistException           flagged types exception
     * @throws CRMRecordAlreadyExistsException      flagged types exception
     * @throws CRMFieldValueIncorrectException      flagged types exception
     * @throws InfException                         flagged types exception
     * @return CRMRecordValue
     */
    public CRMRecordValue addCRMRecord(CRMRecordValue crmV, Set<CRMTable.UpdateOptions> options)
            throws FieldDoesNotExistException, CRMRecordAlreadyExistsException, CRMFieldValueIncorrectException, InfException {
        // Debug logging is guarded so the message is only built when debug is on.
        if (log.isDebugEnabled()) 
        {
            log.debug("Attempting to addCRMRecord");
        }
        // A null record is ignored and yields null without touching the table.
        if (crmV == null)
            return null;
        CRMRecordValue diffValue = null;
        String errMsg = "Can not add CRMRecord : ";
        try {
            diffValue = crmTable.addRecord(crmV, options);
            if(log.isDebugEnabled()) {
                log.debug("Succesfully added crm record " + crmV);
            }
            return diffValue;
        } catch (CRMFieldValueIncorrectException | FieldDoesNotExistException | CRMRecordAlreadyExistsException ie) {
            log.debug("Can not add CRMRecord : " + ie.getMessage());
            throw ie;
        } catch (RuntimeException | InfException re) {
            log.error("Can not add CRMRecord : ", re);
            throw re;
        }
    }

    /**
     * Updates crmV in the table (update all neccessary columns)
     * @param crmV 
     * @param options - can be empty or can be one of overwrite control values
     * @throws CRMFieldValueIncorrectException      flagged types exception
     * @throws CRMRecordObsoleteException           flagged types exception
     * @throws CRMRecordDoesNotExistException       flagged types exception
     * @throws FieldDoesNotExistException           flagged types exception
     * @throws CRMRecordAlreadyExistsException      flagged types exception
     * @throws InfException                         flagged types exception
     * @return CRMRecordValue 
     */
    public CRMRecordValue updateCRMRecord(CRMRecordValue crmV, Set<CRMTable.UpdateOptions> options)
            throws CRMFieldValueIncorrectException, CRMRecordObsoleteException, CRMRecordDoesNotExistException, FieldDoesNotExistException, CRMRecordAlreadyExistsException, InfException {
        // The null check comes before the debug log because toDebugString dereferences the record.
        if (crmV == null)
            return null;
        if (log.isDebugEnabled()) 
        {
            log.debug("Attempting to updateCRMRecord: " + crmV.toDebugString());
        }
        CRMRecordValue diffValue = null;
        String errMsg = "Can not update CRMRecord : ";
        try {
            // Delegates with the caller's options unchanged and returns whatever the table
            // returns.
            diffValue = crmTable.updateRecord(crmV, options);
            if(log.isDebugEnabled()) {
                log.debug("Successfully update crm record " + crmV);
            }
            return diffValue;
        } catch (CRMFieldValueIncorrectException | CRMRecordObsoleteException | CRMRecordDoesNotExistException | FieldDoesNotExistException | CRMRecordAlreadyExistsException e) {
            log.debug("Can not update CRMRecord : " + e.getMessage());
            throw e;
        } catch (RuntimeException | InfException e) {
            log.error("Can not update CRMRecord : ", e);
            throw e;
        }
    }

    /**
     * Adds crmV to the table without search for similar contacts
     *
     * @param crmV
     * @param options - can be empty or can be one of overwrite control values
     * @throws FieldDoesNotExistException
     * @throws SimilarCRMRecordException2
     * @throws CRMFieldValueIncorrectException
     * @throws InfException 
     */
    public CRMRecordValue addCRMRecord2(CRMRecordValue crmV, Set<CRMTable.UpdateOptions> options)
            throws FieldDoesNotExistException, SimilarCRMRecordException2,
            CRMFieldValueIncorrectException, InfException {
        if (log.isDebugEnabled()) {
            log.debug("Attempting to addContact");
        }
        if (null == crmV) {
            return null;
        }

        CRMRecordValue diffValue = null;
        String errMsg = "Can not add contact : ";
        try {
            // Same flow as addCRMRecord but delegates to addRecord2. The single InfException catch
            // below sorts the expected types into debug logging using instanceof.
            diffValue = crmTable.addRecord2(crmV, options);
            if (log.isDebugEnabled()) {
                log.debug("Succesfully added contact " + crmV);
            }
            return diffValue;
        } catch (InfException ie) {
            if (ie instanceof CRMFieldValueIncorrectException ||
                    ie instanceof FieldDoesNotExistException ||
                    ie instanceof CRMRecordAlreadyExistsException) {
                log.debug(errMsg + ie.getMessage());
            } else {
                log.error(errMsg, ie);
            }

            throw ie;
        } catch (RuntimeException re) {
            log.error(errMsg, re);
            throw re;
        }
    }

    /**
     * Updates crmV in the table (update all neccessary columns)
     * @param crmV the updating record value
     * @param options - can be empty or can be one of overwrite control values
     * @throws CRMFieldValueIncorrectException
     * @throws CRMRecordObsoleteException
     * @throws CRMRecordDoesNotExistException
     * @throws FieldDoesNotExistException
     * @throws SimilarCRMRecordException2
     * @throws InfException 
     */
    public CRMRecordValue updateCRMRecord2(CRMRecordValue crmV, Set<CRMTable.UpdateOptions> options)
            throws CRMFieldValueIncorrectException, CRMRecordObsoleteException,
            CRMRecordDoesNotExistException, FieldDoesNotExistException, SimilarCRMRecordException2,
            InfException {
        // Checked before the debug log, which calls toDebugString on the record.
        if (null == crmV) {
            return null;
        }

        if (log.isDebugEnabled()) {
            log.debug("Attempting to updateContact: " + crmV.toDebugString());
        }

        CRMRecordValue diffValue = null;
        String errMsg = "Can not update contact : ";
        try {
            diffValue = crmTable.updateRecord2(crmV, options);
            if (log.isDebugEnabled()) {
                log.debug("Successfully update contact " + crmV);
            }
            return diffValue;
        } catch (InfException ie) {
            // These listed types are logged at debug without a stack trace. Any other InfException
            // is logged at error with its trace, and all are rethrown.
            if (ie instanceof CRMFieldValueIncorrectException ||
                    ie instanceof CRMRecordObsoleteException ||
                    ie instanceof CRMRecordDoesNotExistException ||
                    ie instanceof FieldDoesNotExistException ||
                    ie instanceof CRMRecordAlreadyExistsException) {
                log.debug("Can not update contact : " + ie.getMessage());
            } else {
                log.error("Can not update contact : ", ie);
            }
            throw ie;
        } catch (RuntimeException re) {
            log.error(errMsg, re);
            throw re;
        }
    }

    /**
     * Validate crm fields by restrictions in CRM table
     * @param crmRecord the crm record to be validated
     * @param errorCollector 
     */
    public void validateCrmFields(CRMRecordValue crmRecord,
            CRMFieldValueCompositeException.ErrorCollector errorCollector) {
        // The record is dereferenced here only when debug logging is on. The table receives the
        // caller's collector unchanged.
        if (log.isDebugEnabled()) {
            log.debug("Validating crmRecord: " + crmRecord.toDebugString());
        }
        crmTable.validateCrmFields( crmRecord, errorCollector);
    }

    /**
     * @param ids list
     * @return Collection
     * @throws InfException flagged types exception
     */
    public Collection<CRMRecordValue> getCRMRecords(List<Long> ids) throws InfException {
        // Only the size goes to debug, while the full id list goes to trace, keeping debug output
        // short for long lists.
        if (log.isDebugEnabled()) {
            log.debug("Attempting to getRecords: size=" + ids.size());
        }
        if (log.isTraceEnabled()) {
            log.trace("Attempting to getRecords for " + Iterables.toString(ids));
        }
        Collection<CRMRecordValue> out;
        String errMsg = "Can not get CRM records by Ids : ";
        try {
            // Every failure is logged at error, since no exception type is treated as expected
            // here.
            out = crmTable.getRecords(ids);
        } catch (InfException | RuntimeException ie) {
            log.error(errMsg, ie);
            throw ie;
        }
        return out;
    }

    /**
     * Gets a record from the CRM table according to its id value.
     * @param crmRecordId
     * @return CRMRecordValue
     * @throws CRMRecordDoesNotExistException if the record is not found
     * @throws InfException 
     */
    @NotNull
    public CRMRecordValue getCRMRecord(Long crmRecordId) throws CRMRecordDoesNotExistException, InfException {
        if (log.isDebugEnabled()) 
        {
            log.debug("Attempting to getCRMRecord " + crmRecordId);
        }
        String errMsg = "Can not get CRM record by ID : ";
        try {
            // This method is also the loader for sessionCache, so its exceptions reach
            // getSessionCrmRecord wrapped in ExecutionException.
            return crmTable.getRecord(crmRecordId);
            
        } catch (CRMRecordDoesNotExistException e) {
            log.debug(errMsg + e.getMessage());
            throw e;
        } catch (InfException | RuntimeException e) {
            log.error(errMsg, e);
            throw e;
        }     
    }

    /**
     * @param number     the telephone number to search for.
     * @param crmCursor      the query in progress.
     * @param limit      the maximum number to return.
     * @return the LookupResult
     * @throws InfException              the flagged type exception.
     * @throws FieldDoesNotExistException the parameter that is absent in the table's structure
     */
    public CRMLookupResult lookupCustomers(String number, CRMCursor crmCursor, int limit) throws InfException, FieldDoesNotExistException {
        if (log.isDebugEnabled()) 
        {
            log.debug("Attempting to lookupCustomers by number " + number + " limit " + limit);
        }
        CRMLookupResult result;
        String errMsg = "Can not perorming customer lookup in crm table : ";
        try {
            // Delegates the phone number search. The result size is logged only when debug is on.
            result = crmTable.lookupRecordsByNumber(number, crmCursor, limit);
            if(log.isDebugEnabled()) {
                log.debug("Successfully got " + result.getRecords().size() + " customer(s) in crm lookup");
            }
            return result;
        } catch (FieldDoesNotExistException ie) {
            log.debug(errMsg + ie.getMessage());
            throw ie;
        } catch (RuntimeException | InfException re) {
            log.error(errMsg, re);
            throw re;
        }
    }

    /**
     * @param crmCriteria  the criteria of searching
     * @param crmCursor      the query in progress.
     * @param limit      the maximum number to return.
     * @param canRemoveExcessFields true if we can remove excessed fields, false otherwise
     * @return the LookupResult with optimized contacts records
     * @throws InfException              the flagged type exception.
     * @throws FieldDoesNotExistException the parameter that is absent in the table's structure
     */
    public CRMLookupResult lookupRecordsOptimized(CrmCriteriaExt crmCriteria, CRMCursor crmCursor, int limit, boolean canRemoveExcessFields) throws InfException, FieldDoesNotExistException {
        if (log.isDebugEnabled()) 
        {
            log.debug("Attempting to lookupRecordsOptimized; canRemoveExcessFields=" + canRemoveExcessFields);
        }
        CRMLookupResult result;
        String errMsg = "Can not perform customer lookup in crm table : ";
        try {
            // canRemoveExcessFields is passed through unchanged, and the table decides which
            // fields to drop.
            result = crmTable.lookupRecordsOptimized(crmCriteria, crmCursor, limit, canRemoveExcessFields);
            if(log.isDebugEnabled()) {
                log.debug("Successfully got " + result.getRecords().size() + " customer(s) in crm lookup");
            }
            return result;
        } catch (InfException ie) {
            if (ie instanceof FieldDoesNotExistException) {
                log.debug(errMsg + ie.getMessage());
            } else {
                log.error(errMsg, ie);
            }
            throw ie;
        } catch (RuntimeException re) {
            log.error(errMsg, re);
            throw re;
        }
    }

    /**
     * @param crmCriteria the criteria of searching
     * @param crmCursor      the query in progress.
     * @param limit      the maximum number to return.
     * @return the LookupResult with contacts info
     * @throws InfException              the flagged type exception.
     * @throws FieldDoesNotExistException the parameter that is absent in the table's structure
     */
    public CRMLookupResult lookupRecords(CrmCriteriaExt crmCriteria, CRMCursor crmCursor, int limit) throws InfException, FieldDoesNotExistException {
        if (log.isDebugEnabled()) 
        {
            log.debug("Attempting to lookupRecords");
        }
        CRMLookupResult result;
        String errMsg = "Can not perorming customer lookup in crm table : ";
        try {
            // Same handling as lookupRecordsOptimized, without field trimming.
            result = crmTable.lookupRecords(crmCriteria, crmCursor, limit);
            if(log.isDebugEnabled()) {
                log.debug("Successfully got " + result.getRecords().size() + " customer(s) in crm lookup");
            }
            return result;
        } catch (InfException ie) {
            if (ie instanceof FieldDoesNotExistException) {
                log.debug(errMsg + ie.getMessage());
            } else {
                log.error(errMsg, ie);
            }
            throw ie;
        } catch (RuntimeException re) {
            log.error(errMsg, re);
            throw re;
        }
    }

    /**
     * Find similar CRM records.
     */
    public Collection<CRMRecordValue> lookupSimilarRecords(Map<String,String> criteria, int limit)
    {
        // No logging or exception handling here, so runtime failures from the table propagate
        // directly.
        return crmTable.lookupSimilarRecords(criteria,  limit);
    }

    /**
     * Removes customers from the table and used sessions where it presents
     * @param number - customer's phone number
     * @throws InfException          the flagged type exception.
     * @throws CRMSessionsRemoveException wraps runtime exceptions thrown while removing the customer's sessions
     */
    public void removeCustomer(String number) throws InfException, CRMSessionsRemoveException {
        if (log.isDebugEnabled()) 
        {
            log.debug("Attempting to removeCustomer " + number);
        }
        Long crmRecordId = null;
        String errMsg = "Can not remove customer " + number + " from crmTable";
        try {
            // The contact row is removed first, and its id comes back from the table. The session
            // cleanup below uses that id.
            crmRecordId = crmTable.removeRecordByNumber(number);
        } catch (InfException ie) {
            log.error(errMsg, ie);
            throw ie;
        } catch (RuntimeException re) {
            log.error(errMsg, re);
            throw re;
        }
        if(log.isDebugEnabled()) {
            log.debug("Removed customer " + crmRecordId + " with number " + number + " from crm table");
        }
        errMsg = "Can not remove crm sessions for customer " + crmRecordId + " with number " + number;
        try {
            // Runs only after the contact is gone. A runtime failure here becomes
            // CRMSessionsRemoveException carrying only the message, and the contact stays removed.
            crmSessionTable.removeSessionsForCustomer(crmRecordId);
        } catch (InfException ie) {
            log.error(errMsg, ie);
            throw ie;
        } catch (RuntimeException re) {
            log.error(errMsg, re);
            throw new CRMSessionsRemoveException(re.getMessage());
        }
        if(log.isDebugEnabled()) {
            log.debug("Removed sessions for customer " + crmRecordId + " with number " + number + " from crm session table");
        }
    }

    /**
     * @param crmRecordId customer's inner id
     * @throws InfException           the flagged type exception.
     * @throws CRMSessionsRemoveException wraps runtime exceptions thrown while removing the customer's sessions
     */
    public void removeCustomer(Long crmRecordId) throws InfException, CRMSessionsRemoveException {
        if (log.isDebugEnabled()) 
        {
            log.debug("Attempting to removeCustomer " + crmRecordId);
        }
        String errMsg = "Can not remove customer " + crmRecordId + " from crmTable";
        try {
            // Same two-step order as the number-based variant: the contact row first, then its
            // sessions.
            crmTable.removeRecord(crmRecordId);
        } catch (InfException ie) {
            log.error(errMsg, ie);
            throw ie;
        } catch (RuntimeException re) {
            log.error(errMsg, re);
            throw re;
        }

        if(log.isDebugEnabled()) {
            log.debug("Removed customer " + crmRecordId + " from crm table");
        }

        errMsg = "Can not remove crm sessions for customer " + crmRecordId;
        try {
            crmSessionTable.removeSessionsForCustomer(crmRecordId);
        } catch (InfException ie) {
            log.error(errMsg, ie);
            throw ie;
        } catch (RuntimeException re) {
            log.error(errMsg, re);
            throw new CRMSessionsRemoveException(re.getMessage());
        }

        if(log.isDebugEnabled()) {
            log.debug("Removed sessions for customer " + crmRecordId + " from crm session table");
        }
    }

    /**
     * @param crmRecordIds customers' inner ids
     * @throws InfException           the flagged type exception.
     * @throws CRMSessionsRemoveException wraps runtime exceptions thrown while removing the customers' sessions
     */
    public void removeCustomers(Long[] crmRecordIds) throws InfException, CRMSessionsRemoveException {
        // Filled only when debug logging is on, so otherwise the error messages below show the ids
        // as null.
        String crmRecordIdsDebugStr = null;
        if (log.isDebugEnabled()) 
        {
            crmRecordIdsDebugStr = Arrays.toString(crmRecordIds);
            log.debug("Attempting to removeCustomers " + crmRecordIdsDebugStr);
        }
        // A null array returns quietly after the debug line, but an empty array still reaches both
        // tables.
        if(crmRecordIds == null) 
        {
            return;
        }

        try {
            // All contact rows go in one batch call before any sessions are touched.
            crmTable.removeRecords(crmRecordIds);
        } catch (InfException ie) {
            String errMsg = "Can not remove customers " + crmRecordIdsDebugStr + " from crmTable";
            log.error(errMsg, ie);
            throw ie;
        } catch (RuntimeException re) {
            String errMsg = "Can not remove customers " + crmRecordIdsDebugStr + " from crmTable";
            log.error(errMsg, re);
            throw re;
        }

        if(log.isDebugEnabled()) {
            log.debug("Removed customers " + crmRecordIdsDebugStr + " from crm table");
        }

        try {
            // Sessions are removed in one batch call after the contact rows. Runtime errors are
            // converted the same way as in removeCustomer.
            crmSessionTable.removeSessionsForCustomers(crmRecordIds);
        } catch (InfException ie) {
            String errMsg = "Can not remove crm sessions for customers " + crmRecordIdsDebugStr;
            log.error(errMsg, ie);
            throw ie;
        } catch (RuntimeException re) {
            String errMsg = "Can not remove crm sessions for customers " + crmRecordIdsDebugStr;
            log.error(errMsg, re);
            throw new CRMSessionsRemoveException(re.getMessage());
        }

        if(log.isDebugEnabled()) {
            log.debug("Removed sessions for customers " + crmRecordIdsDebugStr + " from crm session table");
        }
    }

    /**
     * Return list of users recently conversated with
     * @param userId the user id.
     * @param taskTimeFrom the beginning of time range
     * @param taskTimeTo the end of time range
     * @param crmCursor the query in progress; can be null for the first time
     * @param maxRows the maximum values to be returned
     * @return CallLookupResult
     * @throws InfException           the flagged type exception.
     */
    public CallLookupResult lookupRecentCalls(long userId, long taskTimeFrom, long taskTimeTo, CRMCursor crmCursor, int maxRows) throws InfException {
        if(log.isDebugEnabled()) {
            log.debug("Attempting to lookupRecentCalls: userId=" + userId
                    + ", taskTimeFrom=" + taskTimeFrom
                    + ", taskTimeTo=" + taskTimeTo
                    + ", cursor=" + crmCursor
                    + ", limit=" + maxRows);
        }
        String errMsg = "Can not perorming session lookup in crm session table";
        try {
            // A session-table lookup bounded by the task time range and maxRows. It is not cached.
            CallLookupResult recentCalls = crmSessionTable.lookupRecentCalls(userId, taskTimeFrom, taskTimeTo, crmCursor, maxRows);
            if(log.isDebugEnabled()){
                log.debug("Successfully got " + recentCalls.getCalls().size() + " value(s) in recent calls lookup");
            }
            return recentCalls;
        } catch (InfException ie) {
            log.error(errMsg, ie);
            throw ie;
        } catch (RuntimeException re) {
            log.error(errMsg, re);
            throw re;
        }
    }

    /**
     * getCallHistory
     * @param userId the user id.
     * @param criteria
     * @return CallHistoryItemLookupResult
     * @throws InfException           the flagged type exception.
     */
    public CallHistoryItemLookupResult getCallHistory(long userId, CallHistorySearchCriteria criteria) throws InfException {
        if (log.isDebugEnabled()) 
        {
            log.debug("Attempting to getCallHistory: userId=" + userId
                    + ", criteria=" + criteria
            );
        }
        try {
            // Both failure kinds share one catch and are logged at error.
            CallHistoryItemLookupResult recentCalls = crmSessionTable.getCallHistory(userId, criteria);
            if(log.isDebugEnabled()) {
                log.debug("Successfully got " + recentCalls.getCalls().size() + " value(s) in getCallHistory");
            }
            return recentCalls;
        } catch (InfException | RuntimeException exc) {
            log.error("Can not perform getCallHistory", exc);
            throw exc;
        }
    }

    /**
     * getPersonalCallCounters
     * @param userId the user id.
     * @param criteria
     * @return PersonalCallCounters
     * @throws InfException           the flagged type exception.
     */
    public PersonalCallCounters getPersonalCallCounters(long userId, CallHistorySearchCriteria criteria) throws InfException {
        if (log.isDebugEnabled()) 
        {
            log.debug("Attempting to getPersonalCallCounters: userId=" + userId
                    + ", criteria=" + criteria
            );
        }
        try {
            // Returns the table's counters as they are, with no success logging.
            return crmSessionTable.getPersonalCallCounters(userId, criteria);
        } catch (InfException | RuntimeException exc) {
            log.error("Can not perform getPersonalCallCounters", exc);
            throw exc;
        }
    }

    /**
     * getCallSession
     * @param userId the user id.
     * @param sessionId  the session id
     * @return CallHistoryItem
     * @throws InfException           the flagged type exception.
     */
    public CallHistoryItemLookupResult.CallHistoryItem getCallSession(long userId, long sessionId) throws InfException {
        if(log.isDebugEnabled()) {
            log.debug("Attempting to getCallSession: sessionId=" + sessionId);
        }
        String errMsg = "Can not perform getCallSession";
        try {
            // Delegates directly. The user id is passed along but does not appear in the debug
            // line.
            return crmSessionTable.getCallSession(userId, sessionId);
        } catch (InfException ie) {
            log.error(errMsg, ie);
            throw ie;
        } catch (RuntimeException re) {
            log.error(errMsg, re);
            throw re;
        }
    }

    /**
     * Returns CRM Sessions by the specified user (agent) that match to the specific search criteria.
     * @param userId the user id.
     * @param searchCriteria the search criteria
     * @return CRMSessionLookupResult
     * @throws InfException           the flagged type exception.
     */
    public CRMSessionLookupResult lookupCRMSessions(long userId, ContactLookupCriteria searchCriteria) throws InfException {
        if(log.isDebugEnabled()) {
            log.debug("Attempting to lookupCRMSessions: userId=" + userId
                    + ", searchCriteria=" + searchCriteria);
        }
        String errMsg = "Can not perorming session lookup in crm session table";
        try {
            // Only the number of sessions found is logged, and only at debug.
            CRMSessionLookupResult crmSessions = crmSessionTable.lookupCRMSessions(userId, searchCriteria);
            if(log.isDebugEnabled()){
                log.debug("Successfully got " + crmSessions.getSessions().size() + " value(s) in crm session lookup");
            }
            return crmSessions;
        } catch (InfException ie) {
            log.error(errMsg, ie);
            throw ie;
        } catch (RuntimeException re) {
            log.error(errMsg, re);
            throw re;
        }
    }

    /**
     * Returns worksheet data of session
     * @param sessionId 
     * @return Map
     * @throws InfException         the flagged type exception.
     */
    public Map<Long, String> getSessionWorksheet(long sessionId) throws InfException {
        if(log.isDebugEnabled()) {
            log.debug("Attempting to getSessionWorksheet: sessionId=" + sessionId);
        }
        Map<Long, String> worksheet;
        String errMsg = "Can not performing worksheet lookup in crm session table";
        try {
            // The worksheet map comes straight from the session table.
            worksheet = crmSessionTable.getSessionWorksheet(sessionId);
            if(log.isDebugEnabled()) {
                log.debug("Successfully got worksheet");
            }
            return worksheet;
        } catch (InfException ie) {
            log.error(errMsg, ie);
            throw ie;
        } catch (RuntimeException re) {
            log.error(errMsg, re);
            throw re;
        }
    }

    /**
     * @param crmRecordId CRM id
     * @param cdrSessionId CDR SessionId
     * @param userId user id
     * @param comments
     * @return the value of crm session
     * @throws InfException     the flagged type exception.
     * @throws RuntimeException runtime exception
     */
    public CRMSessionValue addCRMSession(Long crmRecordId, Long cdrSessionId, Long userId, String comments) throws InfException {
        // The description is built before the debug check because the error path below also uses
        // it.
        String debugDescription = "[crmId:" + crmRecordId + ", cdrSessionId:" + cdrSessionId + ", userId:" + userId + "]";
        
        if (log.isDebugEnabled()) 
        {
            log.debug("Attempting to addCRMSession for " + debugDescription);
        }
        CRMSessionValue crmSV;
        try {
            // The entry links a contact, a CDR session and a user, and the table's returned value
            // is passed back to the caller.
            crmSV = crmSessionTable.addEntry(crmRecordId, cdrSessionId, userId, comments);
        } catch (InfException | RuntimeException e) {
            log.error("Can not add CRMSession for " + debugDescription, e);
            throw e;
        }
        if(log.isDebugEnabled()) 
        {
            log.debug("Added CRMSession for " + debugDescription);
        }
        return crmSV;
    }

    /**
     * @param crmSessionId the record id.
     * @param comments the call custom notes.
     * @throws InfException     the flagged type exception.
     * @throws RuntimeException runtime exception
     */
    public void updateCRMSession(Long crmSessionId, String comments) throws InfException {
        if(log.isDebugEnabled()){
            log.debug("Attempting to update crm session " + crmSessionId);
        }
        try {
            // Only the comments of an existing session entry are changed.
            crmSessionTable.updateEntry(crmSessionId, comments);
        } catch (InfException | RuntimeException e) {
            log.error("Can not update crm session " + crmSessionId, e);
            throw e;
        }
        if(log.isDebugEnabled()) {
            log.debug("Updated crm session " + crmSessionId);
        }
    }


    /**
     * @return String[]
     */
    public String[] getNumberNames() 
    {
        if (log.isDebugEnabled()) 
        {
            log.debug("Attempting to getNumberNames");
        }
        try {
            // Only runtime exceptions can come from here, and they are logged and rethrown.
            return crmTable.getNumberFieldNames();
        } catch (RuntimeException e) {
            log.error("Error while getting number names", e);
            throw e;
        }
    }

    /**
     * @return List
     */
    public List<CRMFieldInfoLight> getCRMStructureExtLight() {
        if (log.isDebugEnabled()) 
        {
            log.debug("Attempting to getCRMStructureExtLight");
        }
        try {
            // getCRMFieldByName reads the same list when it looks a field up by name.
            return crmTable.getCRMStructureExtLight();
        } catch (RuntimeException e) {
            log.error("Error while executing getCRMStructureExtLight", e);
            throw e;
        }
    }

    /**
     * @param fieldInfo the field info
     * @return CRMFieldInfoLight
     * @throws FieldAlreadyExistException     flagged types exception
     * @throws CRMMaxCustomFieldsException    flagged types exception
     * @throws MappingAlreadyExistException   flagged types exception
     * @throws InfException                   flagged types exception
     */
    public CRMFieldInfoLight addCRMField(CRMFieldInfoLight fieldInfo)
            throws FieldAlreadyExistException, CRMMaxCustomFieldsException, MappingAlreadyExistException, InfException {
        if (log.isDebugEnabled()) 
        {
            log.debug("Attempting to addCRMField " + fieldInfo.getName());
        }
        String errMsg = "Can not add field to crm table : ";

        // Locks CRM fields and CAVs together for the whole column change and CAV creation. The
        // lock is released in finally, so every exit path frees it.
        Releasable lock = ccs.getDependManager().lock(
                new ObjectType[] {ObjectType.CRM_FIELD, ObjectType.CAV},
                new int[] {8, 8});
        try {
            // The column is added first, so if it throws, no CAV or event is produced.
            crmTable.addExtraColumn(fieldInfo);

            // Re-reads the stored field by name to learn its type. fieldInfo itself is returned
            // unchanged at the end.
            CRMFieldInfoLight value = getCRMFieldByName(fieldInfo.getName());
            // Only CUSTOM and MAPPED fields get a CAV, and only when none is already found for the
            // field.
            if ((value.getFieldType() == CRMFieldType.CUSTOM)
                    || (value.getFieldType() == CRMFieldType.MAPPED)) {

                CAVFullValue cav = ccs.getConfigManager().getCavManager().findCRMCAV(value);
                if (cav == null) {
                    cav = SystemCAVGroup.createCrmCAV(value, ccs.getConfigManager().getCavManager().findCRMCAVGroup());
                    log.info("Created Custom CRM field " + value + " : will create corresponding CAV " + cav);
                    ccs.getConfigManager().getCavManager().create(cav);
                }
            }

            // Listeners and IVR executors are told while the lock is still held. Campaign
            // notifications are refreshed only after it is released.
            ccs.getEventBus().post(new ContactFieldCreatedEvent(value));
            ccs.getConfigManager().getIvrExecutorMgr().onCrmFieldsChanged();

        } catch (InfException ie) {
            if (ie instanceof FieldAlreadyExistException || ie instanceof CRMMaxCustomFieldsException ||
                                                                ie instanceof MappingAlreadyExistException) {
                log.debug(errMsg + ie.getMessage());
            } else {
                log.error(errMsg, ie);
            }
            throw ie;
        } catch (MaxCCFCountException re) {
            log.error(errMsg, re);
            throw new InfException("Cannot create CAV for CRM field " + fieldInfo.getName() + ": " + re.getMessage());
        } catch (NameUniquenessException re) {
            log.error(errMsg, re);
            throw new FieldAlreadyExistException("Cannot create CAV for CRM field " + fieldInfo.getName() + ": name already exists");
        } catch (RuntimeException re) {
            log.error(errMsg, re);
            throw re;
        } finally {
            lock.release();
        }

        // Reached only on success, because any exception above skips it.
        ccs.getCampaignController().getNotificationsManager().update();

        log.info("Added field " + fieldInfo.getName() + " to crm table");
        return fieldInfo;
    }

    /**
     * Merges the given restriction into the restrictions of the CAV.
     *
     * @param cav        the CAV whose restrictions are updated
     * @param list       the current restrictions of the CAV
     * @param rst        the restriction to merge
     * @return true if the CAV restrictions were changed
     */
    private static boolean updateCavRestriction(CAVFullValue cav, ArrayList<CRMFieldRestrictionValue> list, CRMFieldRestrictionValue rst) {
        // Scratch items that serve as targets for createFromDB while comparing set restrictions.
        SetItem newSetItem = new SetItem();
        SetItem currentSetItem = new SetItem();
        for(CRMFieldRestrictionValue item: list){
            // Only restrictions of the same type as rst are considered. An identical stored value
            // means there is nothing to do.
            if (item.getRestrictionType() == rst.getRestrictionType()) {
                if (rst.getValue().equals(item.getValue())) {
                    return false;
                }
                // For SET and MULTISET the values are set items matched by id. A match with the
                // same enabled flag, order and text is left alone. Otherwise the existing
                // restriction is rewritten in place and pushed to the CAV. For example, existing
                // item id 3 enabled against new item id 3 disabled leads to an update and true.
                switch (rst.getRestrictionType()) {
                    case SET:
                    case MULTISET:
                        // compare fields
                        newSetItem = SetItem.createFromDB(rst.getValue(), newSetItem);
                        currentSetItem = SetItem.createFromDB(item.getValue(), currentSetItem);
                        if (newSetItem.getId() == currentSetItem.getId()) {
                            if (newSetItem.isEnabled() == currentSetItem.isEnabled()
                                    && newSetItem.getOrderId() == currentSetItem.getOrderId()
                                    && newSetItem.getValue().equals(currentSetItem.getValue())) {
                                return false;
                            }
                            currentSetItem.setEnabled(newSetItem.isEnabled());
                            currentSetItem.setOrderId(newSetItem.getOrderId());
                            currentSetItem.setValue(newSetItem.getValue());
                            item.setValue(currentSetItem.getDBValue());
                            cav.getFieldRestrictions().update(item);
                            return true;
                        }
                    // A SET or MULTISET item with a different id falls through to here, and the
                    // scan goes on. Other types whose values differ also keep scanning.
                    default:
                        break;
                }
            }
        }
        // No same-type entry matched, so a copy of rst is added. For example, a set item with a
        // new id is appended, and a changed non-set restriction is added next to the old one.
        CRMFieldRestrictionValue newItem = CRMFieldRestrictionValue.createCopy(rst);
        cav.getFieldRestrictions().add(newItem);
        return true;
    }
    /**
     * @param fieldInfo the field info
     * @throws FieldDoesNotExistException    flagged types exception
     * @throws FieldAlreadyExistException    flagged types exception
     * @throws MappingAlreadyExistException  flagged types exception
     * @throws InfException                  flagged types exception
     */
    public void updateCRMField(CRMFieldInfoLight fieldInfo)
            throws FieldDoesNotExistException, FieldAlreadyExistException,
            MappingAlreadyExistException, CanNotDisableFieldValueException, InfException {

        if (log.isDebugEnabled()) 
        {
            log.debug("Attempting to updateCRMField " + fieldInfo);
        }
        String errMsg = "Can not update CRM field : ";

        // Same paired lock as addCRMField, held until the finally below.
        Releasable lock = ccs.getDependManager().lock(
                new ObjectType[] {ObjectType.CRM_FIELD, ObjectType.CAV},
                new int[] {14, 14});
        try {
            boolean changed = false;
            // Snapshot of the field before the change, sent as the previous state in the update
            // event.
            CRMFieldInfoLight prevCrmField = getCRMFieldByName(fieldInfo.getName());
            // Looked up once before any change. The restriction merges below call update and add
            // on its restriction collection.
            CAVFullValue oldcav = ccs.getConfigManager().getCavManager().findCRMCAV(fieldInfo);
            if ((fieldInfo.getFieldType() == CRMFieldType.CUSTOM) ||
                                                        (fieldInfo.getFieldType() == CRMFieldType.MAPPED)) {
                Set<String> disabledSetValues = new HashSet<>();
                SetItem tmpSetItem = new SetItem();
                ArrayList<CRMFieldRestrictionValue> newRestrictions = new ArrayList<>();
                // A copy taken before merging, so entries added during the loop are not matched
                // against later new restrictions.
                ArrayList<CRMFieldRestrictionValue> oldRestrictions = new ArrayList<>();
                newRestrictions.addAll(fieldInfo.getRestrictions());
                if (oldcav != null) {
                    oldRestrictions.addAll(oldcav.getFieldRestrictions());
                    for (CRMFieldRestrictionValue v : newRestrictions) {
                        // changed accumulates across restrictions. The call is placed first so it
                        // runs for every restriction even after changed is already true.
                        changed = updateCavRestriction(oldcav, oldRestrictions, v) || changed;
                    }
                }
                // Collects the ids of disabled set items as strings. For example, item id 7 with
                // enabled false adds "7".
                for (CRMFieldRestrictionValue restriction : fieldInfo.getRestrictions()) {
                    switch (restriction.getRestrictionType()) {
                        case SET:
                        case MULTISET:
                            tmpSetItem = SetItem.createFromDB(restriction.getValue(), tmpSetItem);
                            if (!tmpSetItem.isEnabled()) {
                                disabledSetValues.add(String.valueOf(tmpSetItem.getId()));
                            }
                        default:
                            break;
                    }
                }

                // A disabled item may not be the CAV's default value. This check runs before the
                // table update, so a rejected change leaves the column untouched.
                if (!disabledSetValues.isEmpty()) {
                    CAVFullValue cav = ccs.getConfigManager().getCavManager().findCRMCAV(fieldInfo);
                    PhoneUtils.NumberFormat nf = ccs.getConfigManager().getNumberFormat();
                    if (cav != null) {
                        for (CRMFieldRestrictionValue restriction : cav.getFieldRestrictions()) {
                            if (CRMFieldRestrictionType.DEFAULT_VALUE.equals(restriction.getRestrictionType())) {
                                // Matches when the default's stored text equals a disabled item's
                                // id text, such as "7".
                                if (disabledSetValues.contains(restriction.getValue())) {
                                    // The rejected value is reported in UI format when it
                                    // converts, and as the raw stored text when conversion fails.
                                    Formatter formatter = FormatterFactory.create(fieldInfo.getDataType(), fieldInfo.getRestrictions(), nf);
                                    try {
                                        Object convertFromDB = formatter.convertFromDB(restriction.getValue());
                                        String value = formatter.formatToUI(convertFromDB);
                                        // Thrown inside the try, but it is not a
                                        // ValidateException, so it passes the catch below
                                        // unchanged.
                                        throw new CanNotDisableFieldValueException(fieldInfo.getName(), value);
                                    } catch (ValidateException e) {
                                        log.error("", e);
                                        throw new CanNotDisableFieldValueException(fieldInfo.getName(), restriction.getValue());
                                    }
                                }
                            }
                        }
                    }

                }

            }
            // The column is updated after the restriction checks and before the CAV is saved.
            crmTable.updateExtraColumn(fieldInfo);

            // The new state is read back by name, so listeners get the stored field together with
            // the snapshot taken earlier.
            ccs.getEventBus().post(
                    new ContactFieldUpdatedEvent(getCRMFieldByName(fieldInfo.getName()), prevCrmField)
            );
            // CAV save failures are logged and swallowed, and the column change already made
            // stays.
            if (changed) {
                log.info("Updating CAV due to CRM Field change: " + oldcav);
                try {
                    ccs.getConfigManager().getCavManager().update(oldcav);
                } catch (ObjectNotFoundException e) {
                    log.error("", e);
                } catch (NameUniquenessException e) {
                    log.error("", e);
                } catch (MaxCCFCountException e) {
                    log.error("", e);
                }
            }
            // IVR executors and campaign notifications are both refreshed while the lock is still
            // held, unlike in addCRMField.
            ccs.getConfigManager().getIvrExecutorMgr().onCrmFieldsChanged();
            ccs.getCampaignController().getNotificationsManager().update();
        } catch (InfException ie) {
            if (ie instanceof FieldAlreadyExistException || ie instanceof MappingAlreadyExistException
                    || ie instanceof FieldDoesNotExistException || ie instanceof CanNotDisableFieldValueException) {
                log.debug(errMsg + ie.getMessage());
            } else {
                log.error(errMsg, ie);
            }
            throw ie;
        } catch (RuntimeException re) {
            log.error(errMsg, re);
            throw re;
        } finally {
            lock.release();
        }
        log.info("Updated field: " + fieldInfo);
    }

    /**
     * @param roledId       the roled id
     * @param fieldInfo     the field info
     * @throws FieldDoesNotExistException flagged types exception
     * @throws InfException               flagged types exception
     * @throws CampaignsAreRunningException flagged types exception
     * @throws RemovingObjectIsInUseException flagged types exception
     */
    public void removeCRMField(RoledId roledId, CRMFieldInfoLight fieldInfo)
            throws RemoveException, FieldDoesNotExistException, InfException,
            CampaignsAreRunningException, RemovingObjectIsInUseException {
        if (log.isDebugEnabled()) 
        {
            log.debug("Attempting to removeCRMField " + fieldInfo.getName());
        }
        // Called before the lock is taken, so any exception from it leaves before anything is
        // locked or changed.
        ccs.getCampaignController().checkCampaignsRunning();
        String errMsg = "Can not remove field " + fieldInfo.getName() + " from crm table";
        CAVFullValue cav = null;

        Releasable lock = ccs.getDependManager().lock(
                new ObjectType[] {ObjectType.CRM_FIELD, ObjectType.CAV},
                new int[] {10, 10});
        try {
            // Usage checks run in a fixed order: CAV, sum schedules, IVR scripts, dial profiles,
            // user profiles, campaign strategies. The first hit aborts before any change.
            cav = ccs.getConfigManager().getCavManager().findCRMCAV(fieldInfo);
            if (cav != null) {
                ccs.getConfigManager().getCavManager().checkCAVIsInUse(cav);
            }

            // check if any Sums exists
            Collection<Long> idsObjectIn; 
            // The ids of the sum schedules that use the field name go into the exception along
            // with the cached schedules.
            if((idsObjectIn = ccs.getSumManager().whereCrmFieldUsed(fieldInfo.getName())).size() > 0) 
            {
                throw new RemovingObjectIsInUseException(com.syratec.cc.objects.ObjectType.SUM_SCHEDULE, idsObjectIn, ccs.getObjectsManager().getCache().getSumSchedules());
            }
                
            //check if any Ivr Scripts exists
            Collection<String> namesUsingField = ccs.getConfigManager().getScriptsCRMFieldUsedIn(fieldInfo.getName());
            if (!namesUsingField.isEmpty()) 
            {
                throw new RemovingObjectIsInUseException(com.syratec.cc.objects.ObjectType.IVRSCRIPT, CCUtils.getObjectIdsFromNames(namesUsingField, ccs.getObjectsManager().getCache().getIvrScripts()), ccs.getObjectsManager().getCache().getIvrScripts());
            }

            // Dial profiles, user profiles and campaign strategies are checked by field id, while
            // scripts and sums are checked by field name.
            namesUsingField = ccs.getConfigManager().isCRMFieldUsedInDialProfiles(fieldInfo.getId());
            if (!namesUsingField.isEmpty()) 
            {
                throw new RemovingObjectIsInUseException(com.syratec.cc.objects.ObjectType.PROFILE, CCUtils.getObjectIdsFromNames(namesUsingField, ccs.getObjectsManager().getCache().getProfiles()), ccs.getObjectsManager().getCache().getProfiles());
            }
            
            ccs.getUserProfileManager().checkCRMfieldExistsInProfiles(fieldInfo.getId());
            
            namesUsingField = ccs.getConfigManager().isCRMFieldUsedInCampaignStrategies(fieldInfo.getId());
            if (!namesUsingField.isEmpty()) 
            {
                throw new RemovingObjectIsInUseException(com.syratec.cc.objects.ObjectType.CAMPAIGN, CCUtils.getObjectIdsFromNames(namesUsingField, ccs.getObjectsManager().getCache().getCampaigns()), ccs.getObjectsManager().getCache().getCampaigns());
            }

            // The column is dropped only after every check has passed. The CAV is removed
            // afterwards with the caller's role.
            crmTable.removeExtraColumn(fieldInfo);

            log.info("Removed CRM field " + fieldInfo + " : need to remove CAV as well");

            if (cav != null) {
                ccs.getConfigManager().getCavManager().remove(cav.getId(), roledId, true);
            }
            ccs.getConfigManager().getIvrExecutorMgr().onCrmFieldsChanged();
            // ampCrmFieldsCfg is told last, after the CAV removal and the IVR refresh.
            ampCrmFieldsCfg.onCrmFieldRemoved(fieldInfo.getId());

        }catch (RemoteException re) {
            // A RemoteException from any call in the block becomes an InfException carrying its
            // message.
            log.debug("Can't check scheduled update(s)."+ re);
            throw new InfException("Can't check scheduled update(s). " + re.getMessage());
        } catch (RemovingObjectIsInUseException e) {
            log.debug("Can't check scheduled update(s)." + e);
            throw e;
        } catch (InfException ie) {
            if (ie instanceof FieldDoesNotExistException || ie instanceof CRMMaxCustomFieldsException) {
                log.debug(errMsg + ie.getMessage());
            } else {
                log.error(errMsg, ie);
            }
            throw ie;
        } catch (ObjectNotFoundException re) {
            // A CAV that cannot be found during removal is reported as a missing field.
            log.error(errMsg, re);
            throw new FieldDoesNotExistException("CAV not found for CRM field " + fieldInfo);
        } catch (RuntimeException re) {
            log.error(errMsg, re);
            throw re;
        } finally {
            lock.release();
        }

        // The event and the notification refresh follow only a successful removal, after the lock
        // is released.
        ccs.getEventBus().post(new ContactFieldRemovedEvent(fieldInfo));

        ccs.getCampaignController().getNotificationsManager().update();

        log.info("Remove field " + fieldInfo.getName() + " from crm table");
    }

    /**
     * @param name the name of crm field
     * @return CRMFieldInfoLight
     */
    private CRMFieldInfoLight getCRMFieldByName(String name) {
        // Linear scan of the current structure with an exact, case-sensitive match. It returns
        // null if no field has that name.
        for (CRMFieldInfoLight field : crmTable.getCRMStructureExtLight()) {
            if (name.equals(field.getName())) {
                return field;
            }
        }
        return null;
    }

    /**
     *
     * @return reference to AmpCrmFieldsCfg
     */
    public AmpCrmFieldsCfg getAmpCrmFieldsCfg() {
        return ampCrmFieldsCfg;
    }

   /**
     * Read session CRM record by crmId and check if it's session matched
     *      If yes then return it's value
     *      Otherwise it tries to check the cache (sessionCache) and return CRM record value
     *      If entry not exist in cache it updates it and return it's value
     * @param sessionCrmId crmId and sessionId
     * @return the value of CRM
     */
    @NotNull
    public CRMRecordValue getSessionCrmRecord(SessionCrmId sessionCrmId) throws InfException {
        if (log.isDebugEnabled()) {
            log.debug("Read session CRM record: " + sessionCrmId);
        }

        Long crmRecordId = sessionCrmId.getCrmId();
        // Guava's verifyNotNull throws VerifyException for a null id. Id 0 is rejected as a
        // missing contact before any lookup.
        Verify.verifyNotNull(crmRecordId);
        if (crmRecordId == 0) {
            throw new CRMRecordDoesNotExistException("Contact with id=0 doesn't exist");
        }

        // With caching off, every read goes to the table. This call also records state changes and
        // empties the cache when caching was just turned off.
        if (!isCachingEnabled()) {
            return getCRMRecord(crmRecordId);
        }


        try {
            // Applies the queued invalidations from crmTable before reading, so an entry for a
            // changed contact is dropped and reloaded. Keys queued during iteration may be handled
            // now or on the next call.
            Iterator<Long> toInvalidateKeysItr = invalidationNotificationQueue.iterator();
            while (toInvalidateKeysItr.hasNext()) {
                Long toInvalidateKey = toInvalidateKeysItr.next();
                if (INVALIDATE_ALL_CODE.equals(toInvalidateKey)) {
                    sessionCache.invalidateAll();
                } else {
                    // sessionId is null here because keys match on contact id alone, so this
                    // removes the entry whichever session loaded it.
                    sessionCache.invalidate(new SessionCrmKey(toInvalidateKey, null));
                }
                toInvalidateKeysItr.remove();
            }

            // On a miss this loads through getCRMRecord. A hit may carry a record that was loaded
            // for another session.
            CachedItem<SessionCrmRecordValue> value = sessionCache.get(
                    new SessionCrmKey(sessionCrmId.getCrmId(), sessionCrmId.getSessionId())
            );
            // An empty item is reported as a missing contact and logged at info.
            if (!value.isPresent()) {
                String msg = "CRM record with id " + sessionCrmId.getCrmId() + " does not exist.";
                log.info(msg);
                throw new CRMRecordDoesNotExistException(msg);
            }
            SessionCrmRecordValue sessionsCrmRecordValue = value.getValue();
            // The cached value is used only for the session that loaded it, and any other session
            // reads the table again. For example, contact 5 loaded for session A: a read for (5,
            // B) hits that entry, sees A and reads the table.
            if (sessionsCrmRecordValue.getSessionId().equals(sessionCrmId.getSessionId())) {
                return sessionsCrmRecordValue.getCrmRecordValue();
            } else {
                return getCRMRecord(crmRecordId);
            }
        } catch (ExecutionException e){
            // An InfException cause, such as a missing contact from the loader, is rethrown as it
            // is. Any other cause is rethrown wrapped by Guava in a RuntimeException, so the
            // return below is never reached.
            Throwables.propagateIfInstanceOf(e.getCause(), InfException.class);
            Throwables.propagate(e);
            return null;
        }

    }

    /**
     * Read CRM record by crmId directly from crm table without using crm_session table
     * @param crmRecordId the value of crm
     * @return the value of CRM
     */
    @NotNull
    public CRMRecordValue readCrmRecord(Long crmRecordId) throws InfException {
        if (log.isDebugEnabled()) {
            log.debug("Read CRM record for id: " + crmRecordId);
        }

        Verify.verifyNotNull(crmRecordId);
        if (crmRecordId == 0) {
            throw new CRMRecordDoesNotExistException("Contact with id=0 doesn't exist");
        }

        // Bypasses both sessionCache and the caching feature check, reading through the table's
        // readRecord.
        return crmTable.readRecord(crmRecordId);
    }

    /**
     * Returns a record no older than nanoTime by first dropping any copy stored before that
     * moment: from crmTable when caching is on, or from contactsReader when it is off. The branch
     * choice also updates cacheFeatureStatus through isCachingEnabled.
     */
    public CRMRecordValue getMoreFreshThan(Long key, long nanoTime) throws InfException {
        if (isCachingEnabled()) {
            crmTable.invalidateIfStoredBefore(key, nanoTime);
            return getCRMRecord(key);
        } else {
            contactsReader.dropKeyIfStoredBefore(key, nanoTime);
            return contactsReader.getValue(key);
        }
    }

    /**
     * Cache key holding a contact id and a session id. Only the contact id takes part in equality
     * and hashing, so there is one entry per contact, and the session id just travels to the
     * loader.
     */
    private static final class SessionCrmKey {
        private final Long crmId;
        private final String sessionId;

        public Long getCrmId() {
            return crmId;
        }

        public String getSessionId() {
            return sessionId;
        }

        public SessionCrmKey(Long crmId, String sessionId) {
            this.crmId = crmId;
            this.sessionId = sessionId;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof SessionCrmKey)) {
                return false;
            }
            SessionCrmKey other = (SessionCrmKey) o;
            Object this$crmId = this.getCrmId();
            Object other$crmId = other.getCrmId();
            // Null ids count as equal to each other, and sessionId is never compared.
            if (this$crmId == null ? other$crmId != null : !this$crmId.equals(other$crmId)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // For example, crmId 5 gives 59 * 1 + 5 = 64, and a null id gives 59 + 43 = 102.
            int PRIME = 59;
            int result = 1;
            Object $crmId = this.getCrmId();
            result = result * PRIME + ($crmId == null ? 43 : $crmId.hashCode());
            return result;
        }
    }

    /**
     * Carries crmTable's cache events into the shared queue. Offering to the unbounded
     * ConcurrentLinkedQueue passed in never blocks the caller.
     */
    private static final class CrmTableCacheRemovalListener implements CacheListener<Long> {

        private final Queue<Long> removalNotificationQueue;

        private CrmTableCacheRemovalListener(Queue<Long> removalNotificationQueue) {
            this.removalNotificationQueue = removalNotificationQueue;
        }

        @Override
        public void onInvalidate(Long key) {
            // Only the key is queued here, and the matching session entry is dropped later, when
            // getSessionCrmRecord drains the queue.
            removalNotificationQueue.offer(key);
        }

        @Override
        public void onInvalidateAll() {
            // The marker stands for a full flush, and getSessionCrmRecord turns it into
            // invalidateAll.
            removalNotificationQueue.offer(INVALIDATE_ALL_CODE);
        }
    }

    /**
     * Reads the global CRM_CACHING feature live on every call. CachedCRMTable also receives it as
     * a method reference.
     */
    private  boolean getCachingFeatureStatus() {
        return ccs.getConfigManager().hasGlobalFeature(GlobalVccFeature.CRM_CACHING);
    }

    /**
     * Called on the cached read paths, so a feature flip takes effect on the next read. It returns
     * the live value, not the stored one.
     */
    private boolean isCachingEnabled() {

        boolean enabledNow = getCachingFeatureStatus();
        // getAndSet stores the new state and returns the old one in one atomic step, so when
        // several callers race, only one sees each switch and logs it.
        boolean enabledPrev = cacheFeatureStatus.getAndSet(enabledNow);
        if (enabledPrev != enabledNow) {
            log.info("CRM caching is " + (enabledNow ? "enabled" : "disabled") + " now");
            // On switching off, pending invalidations and all cached session entries are
            // discarded. Re-enabling therefore starts from an empty cache rather than serving
            // records that changed while caching was off.
            if (!enabledNow) {
                invalidationNotificationQueue.clear();
                sessionCache.invalidateAll();
            }
        }

        return enabledNow;
    }
}
