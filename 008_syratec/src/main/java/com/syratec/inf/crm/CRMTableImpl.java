/*
 * Keeps one partition's CRM records in three tables (master, data and numbers) and presents them
 * as a single record store with field metadata, lookups, writes and structure changes. The field
 * lists from the data and numbers tables are cached in currentCrmFields, mappedFields and
 * crmQueryFactory, and setFields rebuilds all three whenever a column is added, changed or
 * removed. Those structure changes hold the write lock of rwlChangeDBStructure, while reads,
 * lookups and record writes hold the read lock, so a query is never built from a half-updated
 * field list. Record writes touch the master table first and then the data and numbers tables on
 * one connection, and commit only once all of them succeed. After a successful update or removal
 * the code notifies an optional listener and, once startDelayedRequests has run, queues an
 * asynchronous notification. Static helpers create, drop and migrate the per-partition tables.
 */
package com.syratec.inf.crm;

import com.syratec.cc.crm.CrmCriteriaImpl;
import com.syratec.cc.interfaces.CRMFieldId;
import com.syratec.cc.interfaces.CRMFieldRestrictionValue;
import com.syratec.cc.interfaces.CRMRestrictionRelationLocalHome;
import com.syratec.cc.interfaces.CRMRestrictionRelationUtil;
import com.syratec.cc.interfaces.CrmCriteria;
import com.syratec.cc.interfaces.CrmCriteriaCondition;
import com.syratec.cc.interfaces.CrmCriteriaExt;
import com.syratec.cc.interfaces.CrmCriteriaLegacyConverter;
import com.syratec.cc.interfaces.CrmFieldNameToId;
import com.syratec.cc.interfaces.CrmSortCondition;
import com.syratec.cc.interfaces.LegacyCrmCriteria;
import com.syratec.cc.interfaces.LegacyCrmCriteriaExt;
import com.syratec.concurrent.F9ThreadFactory;
import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.inf.DBInfo;
import com.syratec.inf.crm.query.CrmQueryFactory;
import com.syratec.inf.crm.structure.CrmFieldInfoImpl;
import com.syratec.inf.crm.structure.TableStructure;
import com.syratec.inf.dc.CRMRecordsResource;
import com.syratec.inf.dc.DCNotifier;
import com.syratec.inf.dc.QueueFullException;
import com.syratec.inf.dc.Resource;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.CRMCursor;
import com.syratec.inf.interfaces.CRMCursorImpl;
import com.syratec.inf.interfaces.CRMDataFormatter;
import com.syratec.inf.interfaces.CRMFieldInfo;
import com.syratec.inf.interfaces.CRMFieldInfoLight;
import com.syratec.inf.interfaces.CRMFieldValueCompositeException;
import com.syratec.inf.interfaces.CRMFieldValueIncorrectException;
import com.syratec.inf.interfaces.CRMLookupResult;
import com.syratec.inf.interfaces.CRMMaxCustomFieldsException;
import com.syratec.inf.interfaces.CRMRecordAlreadyExistsException;
import com.syratec.inf.interfaces.CRMRecordDoesNotExistException;
import com.syratec.inf.interfaces.CRMRecordObsoleteException;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.inf.interfaces.CRMStructureExt;
import com.syratec.inf.interfaces.CRMTable;
import com.syratec.inf.interfaces.CrmCriteriaExtImpl;
import com.syratec.inf.interfaces.CrmMappedContentType;
import com.syratec.inf.interfaces.CrmTableListener;
import com.syratec.inf.interfaces.DBCon;
import com.syratec.inf.interfaces.FieldAlreadyExistException;
import com.syratec.inf.interfaces.FieldDoesNotExistException;
import com.syratec.inf.interfaces.InfException;
import com.syratec.inf.interfaces.MappingAlreadyExistException;
import com.syratec.inf.interfaces.SQLTimeoutException;
import com.syratec.inf.interfaces.SimilarCRMRecordException2;
import com.syratec.service.VccServiceUtils;
import com.google.common.base.MoreObjects;
import com.mysql.cj.jdbc.exceptions.MySQLTimeoutException;
import com.mysql.cj.jdbc.exceptions.MySQLTransactionRollbackException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.Validate;
import org.jboss.logging.Logger;

/**
 * Each instance serves one partition, whose id is fixed in initialize. Every method that reads
 * field metadata or builds SQL from crmQueryFactory takes the structure lock first, so column
 * changes and record operations do not interleave.
 */
@SuppressWarnings("deprecation")
public class CRMTableImpl implements CRMTable {
	
	/**
	 * Class-wide logger for the static table helpers, which have no partition. Instance methods
	 * use log instead, whose category carries the partition id.
	 */
	private static final Logger commonLog = Logger.getLogger(CRMTableImpl.class);

	/**
	 * The three categories are passed to generateTableName together with the partition id to build
	 * each partition's table names. create and remove use the same categories, so names stay
	 * consistent with initialize.
	 */
	public static final String CRM_MASTER_CATEGORY = "crm";
	public static final String CRM_DATA_CATEGORY = "crm_data";
	public static final String CRM_NUMBER_CATEGORY = "crm_numbers";

	/**
	 * The value is in seconds, so 2*60 gives a two-minute query timeout. Every pageable lookup
	 * gets it through processLookupRequest, and the two-argument lookupRecords passes it on.
	 */
	private static final int DEFAULT_LOOKUP_TIMEOUT = 2*60;
	
	/**
	 * The number of retries after a deadlock. With 1, an update runs at most twice: the first
	 * deadlock retries with attempts 0, and a second deadlock is rethrown.
	 */
	private static final int RETRY_UPDATE_DB_COUNT = 1;
	/**
	 * Caps the similar-record check in updateRecord2 and addRecord2. incrementAbs raises it to 6
	 * rows in the query, and processLookupRequest keeps at most 5 of them.
	 */
	private static final int DEFAULT_LOOKUP_SIMILAR_LIMIT = 5;
	
	private static final int MIN_RETRY_UPDATE_DB_TIME = 100;
	private static final int MAX_RETRY_UPDATE_DB_TIME = 500;

	/**
	 * The bounds above are passed to RandomSleep, which is used only in the private updateRecord
	 * before retrying a deadlocked write.
	 */
	private final RandomSleep randomSleep = new RandomSleep(MIN_RETRY_UPDATE_DB_TIME, MAX_RETRY_UPDATE_DB_TIME);

	/**
	 * The three table objects are assigned once in initialize and used by every record and
	 * structure operation.
	 */
	private CRMMasterTableImpl master;
	private CRMDataTableImpl data;
	private CRMNumberTableImpl numbers;

	/**
	 * Reentrant, so a method holding the read lock can call another public method here that takes
	 * it again, as updateMappedFields and removeRecordByNumber do.
	 */
	private final ReentrantReadWriteLock rwlChangeDBStructure = new ReentrantReadWriteLock();
	
	/**
	 * setFields replaces this whole unmodifiable list, numbers fields first and then data fields,
	 * with no master fields. Because the field is volatile, getCRMStructureExt can read it without
	 * the lock.
	 */
	private volatile List<CrmFieldInfoImpl> currentCrmFields;// available number and data fields

	/**
	 * setFields rebuilds this factory from master, numbers, the anyNumber field and data fields.
	 * All lookup and select SQL comes from it.
	 */
	private volatile CrmQueryFactory crmQueryFactory;
	
	/**
	 * A static field, so it is shared by every instance. Once setDBConnector sets it,
	 * getConnection returns its connections instead of DBCon's for all partitions.
	 */
	private static DBConnector DB_CONNECTOR;
	
	private final Logger log;
	
	private long partitionId;
	private final DBInfo dbInfo;
	/**
	 * Binds this instance's dbInfo to the static getConnection. It must be assigned before
	 * initialize, which opens its first connection through it.
	 */
	private final DBConnector customerDBConnector;
	
	/**
	 * Rebuilt by setFields with at most one field per mapped content type. If two fields share a
	 * type, the later one in currentCrmFields wins, which is a data field over a numbers field.
	 */
	private Map<CrmMappedContentType, CRMFieldInfo> mappedFields = null;

	//to deliver update notifications to subscriber
	private volatile ExecutorService notificationExecutor;
	/**
	 * Set by startDelayedRequests. It stays null, along with notificationExecutor, if startup
	 * fails.
	 */
	private DCNotifier dcNotifier;
	private CRMRestrictionRelationLocalHome restrictionsHome;
	/**
	 * Supplies ids for new columns in addExtraColumn.
	 */
	private final CrmFieldIdGenerator crmFieldIdGenerator;

	/**
	 * Held in an AtomicReference so setCrmTableListener can swap it at any time. Each onRecord
	 * method reads it once and calls it on the writing thread.
	 */
	private final AtomicReference<CrmTableListener> listener;

	/**
	 * Uses a maxColumn of 255 and withoutEJB true, so initialize skips loading field restrictions.
	 */
	public static CRMTable createInstance(Long partId, DBInfo dbInfo) throws InfException {
		return createInstance(partId, dbInfo, true);
	}
	
	public static CRMTable createInstance(Long partId, DBInfo dbInfo, boolean withoutEJB) throws InfException {
		return new CRMTableImpl( partId, dbInfo, 255, withoutEJB);
	}

	/**
	 * Passes withoutEJB false, so initialize also loads the field restrictions.
	 */
	public CRMTableImpl( Long partId, DBInfo dbInfo, int maxColumn ) throws InfException {
		this(partId, dbInfo, maxColumn, false);
	}

	/**
	 * dbInfo, log, the id generator, the connector and the listener are all assigned before
	 * initialize, which depends on dbInfo through customerDBConnector and logs through log.
	 */
	private CRMTableImpl( Long partId, DBInfo dbInfo, int maxColumn, boolean withoutEJB ) throws InfException {
		this.dbInfo = dbInfo;
		this.log =  Logger.getLogger( CRMTableImpl.class, String.valueOf(partId));
		this.crmFieldIdGenerator = new CrmFieldIdGeneratorImpl(dbInfo);
		this.customerDBConnector = new CustomerDBConnector();
		this.listener = new AtomicReference<>();
		initialize( partId, maxColumn, withoutEJB );
	}

	public String getDataTableName() {
		return data.getName();
	}


	public long getPartitionId() {
		return partitionId;
	}

	public static String getCrmDataTableName(long partitionId) {
		return TableStructure.generateTableName("partition", CRM_DATA_CATEGORY, partitionId);
	}

	public static String getCrmNumbersTableName(long partitionId) {
		return TableStructure.generateTableName("partition", CRM_NUMBER_CATEGORY, partitionId);
	}

	/**
	 * The data table is given maxColumn minus 3, for example 255 gives 252. addExtraColumn later
	 * replaces this with the account limit read through getMaxCRMColumns. restrictionsHome is
	 * looked up even when withoutEJB is true, because the column methods use it later.
	 */
	private void initialize( long partId, int maxColumn, boolean withoutEJB ) throws InfException {
		partitionId = partId;

		restrictionsHome = CRMRestrictionRelationUtil.getLocalHome(partId);

		String tableName = TableStructure.generateTableName("partition", CRM_MASTER_CATEGORY, partId);
		master = new CRMMasterTableImpl(tableName);
		tableName = CRMTableImpl.getCrmDataTableName(partId);
		data = new CRMDataTableImpl(tableName, partId, maxColumn - 3);
		tableName = CRMTableImpl.getCrmNumbersTableName(partId);
		numbers = new CRMNumberTableImpl(tableName, partId);

		{
			// Column names for data and numbers are read on a single connection before setFields
			// builds the caches. The connection is closed in finally, and a failure is logged and
			// rethrown, which aborts construction.
			Connection conn = null;
			try {
				conn = customerDBConnector.getConnection();
				data.readColumnNames(conn);
				numbers.readColumnNames(conn);
			} catch (InfException e) {
				log.error("Cannot read column names.", e);
				throw e;
			}
			finally {
				closeConnection(conn);
			}
		}

		setFields();

		// Fields with no entry in the restriction map get an empty list, so each field ends up
		// with a non-null collection. A RuntimeException here is only logged, so the instance
		// stays usable with whatever restrictions were set before the failure.
		if(!withoutEJB) {
			try {
				Map<Long, Collection<CRMFieldRestrictionValue>> restrictions = restrictionsHome.getFieldRestrictions();
				for (CrmFieldInfoImpl fieldInfo : currentCrmFields) {
					Collection<CRMFieldRestrictionValue> fieldRestrictions = (restrictions.get(fieldInfo.getId())!=null)?restrictions.get(fieldInfo.getId()):new ArrayList<CRMFieldRestrictionValue>();
					fieldInfo.setRestrictions(fieldRestrictions);
				}
			}catch(RuntimeException e){
				log.error("Can not read CRMFieldRestrictions. Cause :",e);
			}
		}
	}
	
	/**
	 * Exposed so callers can keep the structure stable across several calls. Every readLock needs
	 * a matching readUnlock on the same thread, or column changes will block forever on the write
	 * lock.
	 */
	public void readLock() {
		rwlChangeDBStructure.readLock().lock();
	}

	public void readUnlock() {
		rwlChangeDBStructure.readLock().unlock();
	}

	/**
	 * Returns the unmodifiable map built by the latest setFields, read without the lock. A later
	 * column change swaps in a new map instead of changing this one.
	 */
	@Override
	public Map<CrmMappedContentType, CRMFieldInfo> getMappedFields() {
		return mappedFields;
	}

	@Override
	@Deprecated
	public List<String> getSortedExtraFieldNames() {
		return data.getExtraFieldNames();
	}

	@Override
	@Deprecated
	public String[] getNumberFieldNames() {
		// getFieldNames is called twice, and holding the read lock keeps the list the same size
		// between the two calls.
		rwlChangeDBStructure.readLock().lock();
		try {
			return numbers.getFieldNames().toArray(new String[numbers.getFieldNames().size()]);
		}
		finally {
			rwlChangeDBStructure.readLock().unlock();
		}
	}

	@Override
	public List<CRMFieldInfo> getNumberFields() {
		rwlChangeDBStructure.readLock().lock();
		try {
		// Copied into a new list under the lock, so later column changes do not affect what the
		// caller received.
		return new ArrayList<CRMFieldInfo>(numbers.getFieldsInfo());
		}
		finally {
			rwlChangeDBStructure.readLock().unlock();
		}
	}
	
	/**
	 * Looks in data first, then in numbers. Master fields are not found by name here, and a null
	 * name returns null without taking the lock.
	 */
	public CRMFieldInfo getFieldInfo( String fieldName ) {
		if (fieldName == null) {
			return null;
		}
		CRMFieldInfo fieldInfo = null;
		rwlChangeDBStructure.readLock().lock();
		try {
			fieldInfo = data.getFieldInfo(fieldName);
			if (fieldInfo == null) {
				fieldInfo = numbers.getFieldInfo(fieldName);
			}
		}
		finally {
			rwlChangeDBStructure.readLock().unlock();
		}
		return fieldInfo;
	}
	
	/**
	 * Checks data, then numbers, then master, so master fields are found by id even though
	 * getFieldInfo cannot find them by name.
	 */
	public CRMFieldInfo getFieldInfoById( Long fieldId ) {
		if (fieldId == null) {
			return null;
		}
		CRMFieldInfo fieldInfo = null;
		rwlChangeDBStructure.readLock().lock();
		try {
			fieldInfo = data.getFieldInfoById(fieldId);
			if (fieldInfo == null) {
				fieldInfo = numbers.getFieldInfoById(fieldId);
			}
			if (fieldInfo == null) {
				fieldInfo = master.getFieldInfoById(fieldId);
			}
		}
		finally {
			rwlChangeDBStructure.readLock().unlock();
		}
		return fieldInfo;
	}

	@Override
	public CRMStructureExt<CRMFieldInfo> getCRMStructureExt() {
		// Runs without the lock and relies on the volatile currentCrmFields holding a complete
		// snapshot.
		return new CRMStructureExt<CRMFieldInfo>(currentCrmFields);
	}

	@Override
	public List<CRMFieldInfoLight> getCRMStructureExtLight() {
		rwlChangeDBStructure.readLock().lock();
		try {
			List<CRMFieldInfoLight> fields = new ArrayList<>();
			for (CrmFieldInfoImpl field : currentCrmFields) {
				// Each field is turned into a light copy under the read lock, and the list is then
				// wrapped as unmodifiable.
				fields.add(field.getCopyAsRawCRMFieldInfoLight());
			}
			return Collections.unmodifiableList(fields);
		} finally {
			rwlChangeDBStructure.readLock().unlock();
		}
	}

	/**
	 * Called from initialize and from the three column methods while they hold the write lock.
	 * Each cache is built fully in local variables first and then published with a single
	 * assignment, so lock-free readers never see a partial list or map.
	 */
	private void setFields() {
		List<CrmFieldInfoImpl> fieldsInfo = new ArrayList<>();
		for (CrmFieldInfoImpl f:numbers.getFieldsInfo()) {
			fieldsInfo.add(f);
		}
		for(CrmFieldInfoImpl f : data.getFieldsInfo()) fieldsInfo.add(f);
		this.currentCrmFields = Collections.unmodifiableList(fieldsInfo);
		
		List<CrmFieldInfoImpl> allFieldsInfo = new ArrayList<>();
		allFieldsInfo.addAll(master.getFieldsInfo());
		allFieldsInfo.addAll(numbers.getFieldsInfo());
		allFieldsInfo.add(numbers.anyNumber);
		allFieldsInfo.addAll(data.getFieldsInfo());
		// "m.id" is passed as the record id column expression and the partition id as text. The
		// factory therefore reflects the field set from this call on.
		crmQueryFactory = new CrmQueryFactory(allFieldsInfo, "m.id", String.valueOf(partitionId));

		Map<CrmMappedContentType, CRMFieldInfo> mappedFields = new HashMap<>();
		for (CrmFieldInfoImpl fieldInfo : currentCrmFields) {
			if (!CrmMappedContentType.isNone(fieldInfo.getMappedContentType())) {
				mappedFields.put(fieldInfo.getMappedContentType(), fieldInfo);
			}
		}
		this.mappedFields = Collections.unmodifiableMap(mappedFields);
	} 	

	/**
	 * A new name is accepted only if the master, data and numbers tables all accept it, so it
	 * cannot clash with any existing or reserved column.
	 */
	private boolean doesValidFieldName ( String newFieldName ) {
		return master.doesValidFieldName( newFieldName ) && data.doesValidFieldName( newFieldName ) && numbers.doesValidFieldName( newFieldName );
	}

	private int getMaxCRMColumns() throws FinderException {
		// Takes the account's CRM column limit minus 3, the same offset initialize applies. It
		// throws FinderException if the partition cannot be found.
		return LocalHomes.getPartitionHome(false).findById(partitionId).getAccount().getExtents().getMaxCRMColumns()-3;
	}

	/**
	 * If the account limit cannot be read, the error is logged and the data table keeps its
	 * previous maximum. The column and cache rebuild happen in a joinable transaction, and
	 * restrictions are stored through restrictionsHome only after commit, so a restriction failure
	 * leaves the column in place and rethrows.
	 */
	@Override
	public void addExtraColumn( CRMFieldInfoLight fieldInfo ) throws FieldAlreadyExistException, CRMMaxCustomFieldsException, MappingAlreadyExistException, InfException {
		rwlChangeDBStructure.writeLock().lock();
		try {
			try {
				data.setMaxColumn( getMaxCRMColumns() );
			} catch ( Exception e ) {
				log.error( "Can't read MaxCRMColumn for partition " + partitionId, e );
			}
			
			if ( !doesValidFieldName( fieldInfo.getName() ) ) {
				throw new FieldAlreadyExistException( "Field " + fieldInfo.getName() + " already exist or reserved.");
			}

			// The id is taken before the transaction opens, so a failed add still uses up an id.
			final long id = crmFieldIdGenerator.next();

			// setFields runs inside the transaction and before commit, while the write lock keeps
			// readers out.
			try (Transaction t = TransactionUtils.beginJoinableTransaction()) {
				try (Connection conn = customerDBConnector.getConnection()) {
					data.addField(fieldInfo, id, conn);
					setFields();
					t.commit();
				}
			} catch ( Exception e ) {
				// Field and mapping conflicts are expected outcomes: they are logged at info and
				// rethrown unchanged. Any other failure is logged as an error and wrapped into an
				// InfException that keeps only the message.
				logSuppresedException( e );
				InfException ie;
				if ( e instanceof FieldDoesNotExistException 
						||  e instanceof FieldAlreadyExistException 
						||  e instanceof MappingAlreadyExistException ) {
					log.info( e.getMessage() );
					ie = ( InfException ) e;
				} else {
					log.error( "Cannot add column " + fieldInfo.getName(), e );
					ie = wrapException( e );
				}
				throw ie;
			}

			try {
				// Restrictions are keyed by the partition and fieldInfo.getId(). The collection
				// returned by the home is then pushed into the cached field info.
				Collection<CRMFieldRestrictionValue> newRestrictions = restrictionsHome.updateFieldRestrictions(
						new CRMFieldId(partitionId,fieldInfo.getId()),
						fieldInfo.getRestrictions());
				updateRestrictions(fieldInfo.getId(), newRestrictions);
			} catch (RuntimeException e){
				log.error("Can't update restrictions cause " + e);
				throw e;
			}
		}
		finally {
			rwlChangeDBStructure.writeLock().unlock();
		}
	}
	
	/**
	 * Sets restrictions only on the first cached field whose id matches, and does nothing if none
	 * does. The field objects are shared with readers, so callers hold the write lock.
	 */
	private void updateRestrictions(long id, Collection<CRMFieldRestrictionValue> restrictions){
		for (CrmFieldInfoImpl fieldInfo : currentCrmFields){
			if (fieldInfo.getId() == id){
				fieldInfo.setRestrictions(restrictions);
				break;
			}
		}
	}
	
	/**
	 * Uses the same transaction, error mapping and restriction steps as addExtraColumn, but skips
	 * the name check and the account limit refresh.
	 */
	@Override
	public void updateExtraColumn( CRMFieldInfoLight fieldInfo ) throws FieldDoesNotExistException, FieldAlreadyExistException, MappingAlreadyExistException, InfException {
		rwlChangeDBStructure.writeLock().lock();
		try{
			try (Transaction t = TransactionUtils.beginJoinableTransaction()){
				try (Connection conn = customerDBConnector.getConnection()) {
					data.updateField(fieldInfo, conn);
					setFields();
					t.commit();
				}
			} catch ( Exception e ) {
				logSuppresedException( e );
				InfException ie;
				if ( e instanceof FieldDoesNotExistException 
						||  e instanceof FieldAlreadyExistException 
						||  e instanceof MappingAlreadyExistException ) {
					log.info( e.getMessage() );
					ie = ( InfException ) e;
				} else {
					log.error( "Cannot add column " + fieldInfo.getName(), e );
					ie = wrapException( e );
				}
				throw ie;
			}

			try {
				Collection<CRMFieldRestrictionValue> newRestrictions = restrictionsHome.updateFieldRestrictions(
						new CRMFieldId(partitionId,fieldInfo.getId()),
						fieldInfo.getRestrictions());
				updateRestrictions(fieldInfo.getId(), newRestrictions);
			} catch (RuntimeException e){
				log.error("Can't update restrictions cause " + e);
				throw e;
			}
		}
		finally {
			rwlChangeDBStructure.writeLock().unlock();
		}
	}
	

	/**
	 * The column is removed and the caches are rebuilt in one transaction. The stored restrictions
	 * for the field are deleted afterwards, outside the transaction.
	 */
	@Override
	public void removeExtraColumn(CRMFieldInfoLight fieldInfo) throws FieldDoesNotExistException, InfException {
		rwlChangeDBStructure.writeLock().lock();
		try{
			try (Transaction t = TransactionUtils.beginJoinableTransaction()){
				try (Connection conn = customerDBConnector.getConnection()) {
					data.removeField(fieldInfo, conn);
					setFields();
					t.commit();
				}
			} catch ( Exception e ) {
				logSuppresedException( e );
				InfException ie;
				// Only FieldDoesNotExistException is passed through unchanged. Everything else is
				// wrapped.
				if ( e instanceof FieldDoesNotExistException ) {
					log.info( e.getMessage() );
					ie = ( InfException ) e;
				} else {
					log.error( "Cannot remove column " + fieldInfo.getName(), e );
					ie = wrapException( e );
				}
				throw ie;
			}

			try{
				restrictionsHome.removeFieldRestrictions(new CRMFieldId(partitionId, fieldInfo.getId()));
			} catch (RuntimeException e) {
				log.error("Can't update restrictions cause " + e);
				throw e;
			}
		}
		finally {
			rwlChangeDBStructure.writeLock().unlock();
		}
	}
	
	/**
	 * Rejects only a null id, logging the exception at info before throwing it. Zero or negative
	 * ids pass.
	 */
	private void checkCRMId( Long id ) throws IllegalArgumentException {
		if ( id == null ) {
			String errorMsg = "Illegal CRM id." ;
			IllegalArgumentException e = new IllegalArgumentException( errorMsg );
			log.info( errorMsg, e );
			throw e;
		}
	}	
	
	/**
	 * An empty criterion returns null without running a query. Otherwise the query asks for at
	 * most one matching id and requires empty fields to match too, and the first id found is
	 * returned. The caller owns the connection, and only the statement and result set are closed
	 * here.
	 */
	private Long doesRecordExist( Map<String, String> criterion, boolean ignoreUnknownFields, Connection conn ) throws FieldDoesNotExistException, SQLException  {
		if ( criterion.size() == 0 ) {
			return null;
		}

		int limit = 1;
		boolean needToMatchEmptyFields = true;
		String sql = crmQueryFactory.getCheckSimilarRecordsQueryBuilder().buildQuery(criterion, ignoreUnknownFields, needToMatchEmptyFields, limit );
		
		Statement stmt = null;
		ResultSet rs = null;
		Long id = null;
		try {
			stmt = conn.createStatement();
			if ( log.isTraceEnabled() ) {
				log.trace( "Process query " + sql );
			}
			rs = stmt.executeQuery( sql );
			if ( rs.next() ) {
				id = rs.getLong( 1 );
			}
		} finally {
			closeStatement( stmt );
			closeResultSet ( rs );
		}
		return id;
	}
	
	@Override
	public Collection<CRMRecordValue> getRecords(Collection<Long> ids) throws InfException{
		// A null or empty id collection returns an immutable empty list before the lock is taken
		// or a connection opened.
		if( ids == null || ids.isEmpty() ) return Collections.emptyList();
		rwlChangeDBStructure.readLock().lock();
		try{
			Collection<CRMRecordValue> values = new ArrayList<>(ids.size());
			Connection conn = customerDBConnector.getConnection();
			try {
				Statement stmt = null;
				ResultSet rs = null;
				try {
					String query = crmQueryFactory.getSelectRecordQueryBuilder().buildSelectByIds(ids);
					stmt = conn.createStatement();
					if ( log.isTraceEnabled() ) {
						log.trace("Process query " + query);
					}
					rs = stmt.executeQuery( query );
					// Each row is read in turn by master, data and numbers into one value. Ids
					// with no row are simply absent, so the result can be shorter than ids.
					while( rs.next() ){
						CRMRecordValue value = new CRMRecordValue();
						master.readRecordFromResultSet(rs,value);
						data.readRecordFromResultSet(rs,value);
						numbers.readRecordFromResultSet(rs,value);
						values.add(value);
					}
				} catch (Exception e) {
					log.info("Can not read CRM records");
					if ( log.isDebugEnabled() ) {
						log.debug("", e);
					}
					throw wrapException(e) ;
				} finally {
					closeResultSet(rs);
					closeStatement(stmt);
				}
			}
			finally {
				closeConnection(conn);
			}
			return values;
		}
		finally{
			rwlChangeDBStructure.readLock().unlock();
		}
	}
	
	/**
	 * Runs on the caller's connection and does not close it. A missing row raises
	 * CRMRecordDoesNotExistException, and SQL errors are logged and rethrown unwrapped so the
	 * caller decides how to wrap them.
	 */
	private CRMRecordValue doGetRecord(Connection conn, Long id) throws CRMRecordDoesNotExistException, SQLException{
		CRMRecordValue value = new CRMRecordValue();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String query = crmQueryFactory.getSelectRecordQueryBuilder().buildSelectById();
			if ( log.isTraceEnabled() ) {
				log.trace( "Process query " + query );
			}
			stmt = conn.prepareStatement( query );
			stmt.setLong( 1, id );
			rs = stmt.executeQuery();
			
			if ( !rs.next() ) {
				String errorMsg = "CRM record with id " + id + " does not exist.";
				log.info( errorMsg );
				throw new CRMRecordDoesNotExistException( errorMsg );
			}
			master.readRecordFromResultSet( rs, value );
			data.readRecordFromResultSet( rs, value );
			numbers.readRecordFromResultSet( rs, value );
		} catch (SQLException e) {
			log.info("Can not read CRM record");
			throw e;
		} finally {
			closeResultSet(rs);
			closeStatement(stmt);
		}
		return value;
	}
	
	@Override
	public CRMRecordValue getRecord( Long id ) throws CRMRecordDoesNotExistException, InfException {
		// A null id is rejected before the lock or a connection is taken.
		checkCRMId( id );
		rwlChangeDBStructure.readLock().lock();
		try {
			Connection conn = customerDBConnector.getConnection();
			try {
				return doGetRecord(conn, id);				
			} catch (SQLException e) {
				throw wrapException(e) ;			
			} finally {
				closeConnection(conn);
			}
		} finally {
			rwlChangeDBStructure.readLock().unlock();
		}
	}

	/**
	 * the same as lookupRecords(CrmCriteria crmCriteria, int limit, int timeoutS)<br>
	 * 	timeoutS = {@value #DEFAULT_LOOKUP_TIMEOUT}
	 */
	@Override
	public List<CRMRecordValue> lookupRecords(CrmCriteria crmCriteria, int limit) throws InfException, FieldDoesNotExistException{
		return lookupRecords(crmCriteria, limit, DEFAULT_LOOKUP_TIMEOUT);
	}

	/**
	 * Note: the query will be executed with an empty cursor
	 * @param timeoutS - timeout that defines upper bound of the query execution (in seconds).<br>
	 */
	public List<CRMRecordValue> lookupRecords(CrmCriteria crmCriteria, int limit, int timeoutS) throws InfException, FieldDoesNotExistException{
		// The limit's sign is dropped before clamping, so -1500 becomes 1500 and then 1000. The
		// query is non-pageable and DNC columns are never read.
		if (log.isTraceEnabled())
			log.trace("Lookup CRM records. Criteria: " + crmCriteria + " Limit: "+ limit );
		limit = Math.abs(limit);
		limit = checkLimit(limit);
		rwlChangeDBStructure.readLock().lock();
		try {
			String sql = crmQueryFactory.getLookupNonpageableQueryBuilder(new CrmCriteriaExtImpl(crmCriteria)).buildQuery(limit);
			return executeLookupRequest(sql, new CRMCursorImpl(), limit, false, timeoutS);
		} finally {
			rwlChangeDBStructure.readLock().unlock();
		}
	}


	@Override
	public CRMLookupResult lookupRecords(CrmCriteriaExt crmCriteria, CRMCursor crmCursor, int limit) throws InfException, FieldDoesNotExistException {
		if (log.isTraceEnabled())
			log.trace("Lookup CRM records. Criteria: " + crmCriteria + " Cursor: " + crmCursor + " Limit: "+ limit );
		// Clamps the limit, then widens it by one so the query fetches an extra row: 20 becomes
		// 21, and -20 becomes -21. The signed value goes to the query builder, and
		// processLookupRequest receives its absolute value.
		limit = checkLimit(limit);
		limit = incrementAbs(limit);
		CRMCursorImpl cursor = getCRMCursorImpl(crmCursor);
		rwlChangeDBStructure.readLock().lock();
		try {
			String sql = crmQueryFactory.getLookupPageableQueryBuilder(crmCriteria).buildQuery(cursor.isEmpty(), limit);
			// DNC columns are read only when the criteria carry a DNC option.
			final boolean readDncStatus = crmCriteria.getDncOption() != null;
			return processLookupRequest(sql, readDncStatus, crmCriteria.getSortConditions(), cursor, Math.abs(limit));
		} finally {
			rwlChangeDBStructure.readLock().unlock();
		}

	}

	@Override
	public CRMLookupResult lookupRecordsOptimized(CrmCriteriaExt crmCriteria, CRMCursor crmCursor, int limit, boolean canRemoveExcessFields) throws InfException {
		// Null condition or sort lists count as empty.
		List<CrmCriteriaCondition> criteriaConditions = MoreObjects.firstNonNull(crmCriteria.getConditions(), Collections.emptyList());
		List<CrmSortCondition> sortConditions = MoreObjects.firstNonNull(crmCriteria.getSortConditions(), Collections.emptyList());
		// The optimized builder is used only when conditions and sort conditions together exceed
		// 54. For example, 50 conditions plus 4 sorts still take the plain lookupRecords path.
		final boolean isOptimizationRequired = criteriaConditions.size() + sortConditions.size() > 54;
		if (!isOptimizationRequired)
			return lookupRecords(crmCriteria, crmCursor, limit);

		if (log.isTraceEnabled())
			log.trace("Lookup CRM records (Optimized). Criteria: " + crmCriteria
					+ " Cursor: " + crmCursor + " Limit: " + limit );

		limit = checkLimit(limit);
		limit = incrementAbs(limit);
		CRMCursorImpl cursor = getCRMCursorImpl(crmCursor);

		rwlChangeDBStructure.readLock().lock();
		try {
			CrmQueryFactory.LookupQueryBuilderInfo info = crmQueryFactory.getLookupQueryBuilderOptimized(crmCriteria, canRemoveExcessFields);
			String sql = info.getLookupPageableQueryBuilder().buildQuery(cursor.isEmpty(), limit);
			final boolean readDncStatus = crmCriteria.getDncOption() != null;
			if (log.isDebugEnabled())
				log.debug("hasExceededLookupLimit=" + info.hasExceededLookupLimit());
			// The builder's flag is copied onto the result so callers can see that the lookup
			// limit was exceeded.
			return processLookupRequest(sql, readDncStatus, crmCriteria.getSortConditions(), cursor, Math.abs(limit))
					.setHasExceededLookupLimit(info.hasExceededLookupLimit());

		} finally {
			rwlChangeDBStructure.readLock().unlock();
		}
	}

	@Override
	public CRMLookupResult lookupRecordsByNumber(String number, CRMCursor crmCursor, int limit) throws InfException, FieldDoesNotExistException {
		if (log.isTraceEnabled())
			log.trace("Lookup CRM records. Number: " + number + " Cursor: " + crmCursor + " Limit: "+ limit );
		
		// The limit is clamped but not widened here. incrementAbs is applied only inside the
		// builder call, and Math.abs(limit)+1 gives processLookupRequest the same row count: for 5
		// both give 6, and for -5 the builder gets -6 and the processor 6.
		CRMCursorImpl cursor = getCRMCursorImpl(crmCursor);
		limit = checkLimit(limit);
		rwlChangeDBStructure.readLock().lock();
		try {
			String sql = crmQueryFactory.getLookupByNumberQueryBuilder().buildPageableQuery(cursor.isEmpty(), number, incrementAbs(limit));
			return processLookupRequest(sql, false, null, cursor, Math.abs(limit)+1);
		} finally {
			rwlChangeDBStructure.readLock().unlock();
		}
	}
	
	@Override
	public Collection<CRMRecordValue> lookupSimilarRecords(Map<String, String> criteria, int limit) {
		rwlChangeDBStructure.readLock().lock();
		boolean ignoreUnknownFields = true;
		boolean checkEmptyFieldsMatching = false;
		Statement stmt = null;
		ResultSet rs = null;
		Connection conn = null;
		try {
			String sql = null;

			try {
				sql = crmQueryFactory.getCheckSimilarRecordsQueryBuilder().buildQuery(criteria, true, checkEmptyFieldsMatching, limit);
				conn = customerDBConnector.getConnection();
				stmt = conn.createStatement();
				if ( log.isTraceEnabled() ) {
					log.trace( "Process query " + sql );
				}
				List<Long> id_list = new LinkedList <Long>();
				rs = stmt.executeQuery( sql );
				while ( rs.next() ) {
					id_list.add( rs.getLong( 1 ) );
				}
				
				return getRecords(id_list);
			} catch ( FieldDoesNotExistException e ) {
				log.error("Unexpected bechaviour ignorerUnknownFields was set to true and FieldDoesNotExistException don't have to be trown.", e);
			} catch ( InfException e ) {
				e.printStackTrace();
			} catch ( SQLException e ) {
				e.printStackTrace();
			} finally {
				closeStatement( stmt );
				closeResultSet( rs );
				closeConnection(conn);
			}
			
			return null;
		} finally {
			rwlChangeDBStructure.readLock().unlock();
		}
	}

	/**
	 * A null cursor becomes a new empty one, which starts from the first page. Only CRMCursorImpl
	 * is accepted, because its field values and record id are bound as query parameters.
	 */
	private CRMCursorImpl getCRMCursorImpl(CRMCursor crmCursor) throws InfException {
		if (crmCursor != null) {
			if (crmCursor instanceof CRMCursorImpl) {
				return (CRMCursorImpl) crmCursor;
			}
			InfException e = new InfException("Unknown type of cursor.");
			log.error(e.getMessage(),e);
			throw e;
		}
		return new CRMCursorImpl();
	}
	
	/**
	 * Moves the limit one step away from zero: 5 becomes 6 and -5 becomes -6, while 0 stays 0.
	 */
	private int incrementAbs(int limit) {
		if (limit > 0) {
			limit++;
		} else if (limit < 0) {
			limit--;
		}
		return limit;
	}
	
	/**
	 * Clamps the limit to the range -1000 to 1000 and logs a warning when it changes.
	 */
	private int checkLimit(int limit) {
		if (limit > 1000) {
			log.warn("lookupCustomers LOOKUP_LIMIT set to 1000");
			limit = 1000;
		}
		
		if (limit < -1000) {
			log.warn("lookupCustomers LOOKUP_LIMIT set to 1000");
			limit = -1000;
		}
		return limit;
	}

	/**
	 * Logs the exceptions that try-with-resources attached while closing the transaction or
	 * connection, which would otherwise be hidden behind the main exception.
	 */
	private void logSuppresedException(Exception e) {
		for (Throwable suppressed:e.getSuppressed()) {
			log.error("There is suppresed exception: ", suppressed);
		}
	}
	
	/**
	 * For a non-empty cursor, its field values are bound as strings from parameter 1 onward and
	 * the record id follows them. With two sort values, for example, parameters 1 and 2 are
	 * strings and 3 is the id. An empty cursor binds nothing.
	 */
	private List<CRMRecordValue> executeLookupRequest(String sql, CRMCursorImpl crmCursor, int limit, boolean readDncStatus, int timeoutS) throws InfException {
		List<CRMRecordValue> values = new ArrayList<>(Math.abs(limit));
		Connection conn = customerDBConnector.getConnection();
		try {
			PreparedStatement stmt = null;
			ResultSet rs = null;
			try {
				if ( log.isTraceEnabled() ) {
					log.trace( "Process query " + sql );
				}

				stmt = conn.prepareStatement(sql);
				// setQueryTimeout takes seconds, so the default of 120 limits the query to two
				// minutes.
				stmt.setQueryTimeout(timeoutS);
				if (!crmCursor.isEmpty()) {
					int idx = 1;
					if (crmCursor.getFieldValues() != null) {
						for (String fieldValue : crmCursor.getFieldValues()) {
							stmt.setString(idx++, fieldValue);
						}
					}
					stmt.setLong(idx, crmCursor.getCRMRecordId());
				}
			
				rs = stmt.executeQuery();

				while (rs.next()) {
					CRMRecordValue value = new CRMRecordValue();
					master.readRecordFromResultSet(rs, value);
					data.readRecordFromResultSet(rs, value);
					numbers.readRecordFromResultSet( rs, value);
					if (readDncStatus) {
						DncStubImpl.readRecordFromResultSet(rs, value);
					}

					values.add(value);
				}
			} catch (Exception e) {
				// A MySQL timeout becomes SQLTimeoutException so callers can tell a cancelled
				// lookup from other failures. Any other error is wrapped.
				if (e instanceof MySQLTimeoutException) {
					log.warn("Can not lookup records due to timeout. SQL query is: " + sql);
					throw new SQLTimeoutException("Lookup canceled due to timeout.");
				}
				log.error("Can not lookup records", e);
				throw wrapException(e);
			} finally {
				closeStatement(stmt);
				closeResultSet(rs);
			}
		} finally {
			closeConnection(conn);
		}
		return values;
	}

	/**
	 * With incLimit 21, a result of 21 rows drops the last one and sets hasMoreRecords, returning
	 * 20. Fewer rows leave hasMoreRecords false. The next cursor holds the last returned record's
	 * id and its values for the sort fields in sort order, while an empty result gives an empty
	 * cursor.
	 */
	private CRMLookupResult processLookupRequest(String sql, boolean readDncStatus, List<CrmSortCondition> sortConditions, CRMCursorImpl crmCursor, int incLimit) throws InfException {
		incLimit = Math.abs(incLimit);
		List<CRMRecordValue> values = executeLookupRequest(sql, crmCursor, incLimit, readDncStatus, DEFAULT_LOOKUP_TIMEOUT);
		Boolean hasMoreRecords = false;
		if (values.size() == incLimit) {
			values.remove(values.size() - 1);
			hasMoreRecords = true;
		}
		CRMCursor newCrmCursor = new CRMCursorImpl();
		if (values.size() > 0) {
			CRMRecordValue lastRecord = values.get(values.size() - 1);
			List<String> fieldValues;
			if (sortConditions != null && sortConditions.size() > 0) {
				fieldValues = new ArrayList<>(sortConditions.size());
				for (CrmSortCondition condition : sortConditions) {
					long fieldId = condition.sortValue.getFieldId();
					// Sort conditions carry field ids, so each one is turned into a name through
					// getFieldInfoById to read the value from the record.
					fieldValues.add(lastRecord.getField(getFieldInfoById(fieldId).getName()));
				}
			} else {
				fieldValues = new ArrayList<>();
			}
			newCrmCursor = new CRMCursorImpl(lastRecord.getRecordID(), fieldValues);
		}

		CRMLookupResult result = new CRMLookupResult(values,newCrmCursor,hasMoreRecords);
		if (log.isDebugEnabled())
			log.debug("processLookupRequest : result " + result);
		return result;
	}
	
	@Override
	public CRMRecordValue updateMappedFields(long recordId, Map<CrmMappedContentType, Object> values) throws CRMFieldValueIncorrectException, CRMRecordObsoleteException, CRMRecordDoesNotExistException, FieldDoesNotExistException, CRMRecordAlreadyExistsException, InfException{
		rwlChangeDBStructure.readLock().lock();
		try {
			CRMRecordValue tempValue = new CRMRecordValue();
			tempValue.setRecordID(recordId);
			for(Map.Entry<CrmMappedContentType, Object> entry: values.entrySet()){
				CRMFieldInfo fi = mappedFields.get(entry.getKey());
				if (fi != null && entry.getValue() != null) {
					String fieldName = fi.getName();
					String fieldValue;
					switch(entry.getKey().getDataType()){
						case STRING:
						case PHONE:
							fieldValue = (String) entry.getValue();
							break;
						case DATE_TIME:
							fieldValue = CRMDataFormatter.format((Long)entry.getValue());
							break;
						default:
							throw new InfException("Unknown crm content type "+entry.getKey());
					}
					if(fieldName != null && fieldName.length() > 0)
						tempValue.setField(fieldName, fieldValue);
				}
			}
			if ( log.isTraceEnabled() ) {
				log.trace("Update CRM record " + tempValue.getRecordID() + " Value : " + tempValue.getAttributes() );
			}
			// If no entry produced a field, updateRecord returns at once without writing, but
			// getRecord still reads the current record.
			updateRecord(tempValue, EnumSet.of(UpdateOptions.UPDATE_RECORD_FORCIBLY, UpdateOptions.IGNORE_UNKNOWN_FIELDS));
			
			return getRecord(recordId);
		}
		finally {
			rwlChangeDBStructure.readLock().unlock();
		}
	}
	

	/**
	 * Works on a clone so that diff stays unchanged if a step fails. The steps run in order:
	 * master (forced if requested), the mapped last-modified field, data, numbers, the optional
	 * DNC read, and then commit on the caller's connection with auto-commit off.
	 */
	private CRMRecordValue updateRecord( Connection conn, final Set<UpdateOptions> options, CRMRecordValue diff, final CRMRecordValue newVal, final int attempts ) 
			throws CRMFieldValueIncorrectException, CRMRecordObsoleteException, CRMRecordDoesNotExistException, FieldDoesNotExistException, SQLException{
		

		CRMRecordValue diffValue = new CRMRecordValue();
		CRMRecordValue tempDiff = (CRMRecordValue)diff.clone();
		try {
			master.updateRecord( tempDiff, conn, options.contains(UpdateOptions.UPDATE_RECORD_FORCIBLY));
			// The modification time master left on the clone is written into the mapped
			// last-modified field of both the clone and diffValue, so the data table stores it and
			// the caller sees it.
			updateModifiedTimeInfo(tempDiff, tempDiff.getModificationTime(), diffValue);
			data.updateRecord( tempDiff, conn );
			numbers.updateRecord( tempDiff, conn );
			if(options.contains(UpdateOptions.RETRIEVE_DNC_STATUS)) 
				DncStubImpl.retrieveDncStatus(conn, diffValue, newVal, partitionId);

			conn.commit();
			
		} catch (MySQLTransactionRollbackException ex) {
			log.warn("DB deadlock happened, attempts ="+attempts, ex);
			if(attempts <=0) throw ex;
			conn.rollback();
			int newCount = attempts-1;
			try {
				randomSleep.sleep();
			} catch (InterruptedException e) {
				log.debug("Sleep interrupted. Cause is "+e.getMessage());
			}
			log.debug("Updating record...");
			return updateRecord(conn, options,  diff, newVal, newCount);
		}
		
		// Copy new values into the input diff
		diff.setModificationTime(tempDiff.getModificationTime());
		// diffValue carries only generated values, such as the mapped modification time and any
		// DNC status, plus the id and times. Those values are also copied into diff so the
		// caller's object reflects the stored record.
		copyRecordData(diffValue, diff);
		diffValue.setRecordID(diff.getRecordID());
		diffValue.setModificationTime(diff.getModificationTime());
		diffValue.setCreationTime(diff.getCreationTime());

		return diffValue;
		
	}
	
	@Override
	public CRMRecordValue updateRecord2( CRMRecordValue diff, final Set<UpdateOptions> options ) 
			throws CRMFieldValueIncorrectException, CRMRecordObsoleteException, CRMRecordDoesNotExistException, FieldDoesNotExistException, SimilarCRMRecordException2, InfException {
		if ( diff.getAttributes().size() == 0 ) {
			return diff;
		}
		checkCRMId( diff.getRecordID() );
		if ( log.isTraceEnabled() ) {
			log.trace("Update CRM record " + diff.getRecordID() + " Value : " + diff.getAttributes() );
		}
		rwlChangeDBStructure.readLock().lock();
		try {
			validateCrmFields(diff);
			Connection conn = customerDBConnector.getConnection();
			CRMRecordValue diffValue;
			try {
				// crm record Old
				CRMRecordValue newVal = doGetRecord(conn, diff.getRecordID());
				if(options.contains(UpdateOptions.CHECK_UNIQUENESS_FOR_RECORD) || options.contains(UpdateOptions.RETRIEVE_DNC_STATUS)){
					
					mergeRecords(newVal, diff);
					if(options.contains(UpdateOptions.CHECK_UNIQUENESS_FOR_RECORD)){
						// The similarity check uses lookupSimilarRecords, which opens its own
						// connection, and scans up to five similar records. Any similar record
						// with a different id raises SimilarCRMRecordException2.
						CRMLookupResult similarRecords = lookupSimilarRecords(newVal.getAttributes(),
								options.contains(UpdateOptions.IGNORE_UNKNOWN_FIELDS), DEFAULT_LOOKUP_SIMILAR_LIMIT);
						if(!CollectionUtils.isNotEmpty(similarRecords.getRecords()))
						{/*it's ok, unique*/}
						else
						{
							Iterator<? extends CRMRecordValue> iter = similarRecords.getRecords().iterator();
							while(iter.hasNext()){
								if(!iter.next().getRecordID().equals(diff.getRecordID()))
									throw new SimilarCRMRecordException2(newVal, similarRecords);
							}
							//same record with same data
							if(diff.equals(newVal))
								return diff;
							
						}
					}
				}
				// The original auto-commit mode is restored in finally, because the connection
				// goes back to the connector afterwards.
				boolean autoCommit = conn.getAutoCommit();
				try {
					conn.setAutoCommit(false);
					diffValue = updateRecord(conn, options, diff, newVal, RETRY_UPDATE_DB_COUNT);
				} finally {
					conn.setAutoCommit(autoCommit);
				}
			} catch (Exception e) {
				rollbackTransaction(conn);
				if (e instanceof InfException) {
					log.info("Can not update CRM record", e);
				} else {
					log.error("Can not update CRM record", e);
				}
				throw wrapException(e) ;			
			} finally {
				closeConnection(conn);
			}
			// Runs after the connection is closed but while the read lock is still held, so
			// listener code runs under that lock.
			onRecordChanged(diff.getRecordID());
			return diffValue;
		} finally {
			rwlChangeDBStructure.readLock().unlock();
		}
	}

	@Override
	public CRMRecordValue updateRecord( CRMRecordValue diff, final Set<UpdateOptions> options ) 
			throws CRMFieldValueIncorrectException, CRMRecordObsoleteException, CRMRecordDoesNotExistException, FieldDoesNotExistException, CRMRecordAlreadyExistsException, InfException {
		if ( diff.getAttributes().size() == 0 ) {
			return diff;
		}
		checkCRMId( diff.getRecordID() );
		if ( log.isTraceEnabled() ) {
			log.trace("Update CRM record " + diff.getRecordID() + " Value : " + diff.getAttributes() );
		}
		rwlChangeDBStructure.readLock().lock();
		try {
			validateCrmFields(diff);
			Connection conn = customerDBConnector.getConnection();
			CRMRecordValue diffValue;
			try {
				// crm record Old
				CRMRecordValue newVal = doGetRecord(conn, diff.getRecordID());
				if(options.contains(UpdateOptions.CHECK_UNIQUENESS_FOR_RECORD) || options.contains(UpdateOptions.RETRIEVE_DNC_STATUS)){
					
					mergeRecords(newVal, diff);
					if(options.contains(UpdateOptions.CHECK_UNIQUENESS_FOR_RECORD)){
						Long id;
						// For example, if record 7 is updated and the check returns 7, the update
						// continues unless the merged value equals diff. If it returns 9,
						// CRMRecordAlreadyExistsException is thrown with id 9.
						if ((id = doesRecordExist( newVal.getAttributes(), options.contains(UpdateOptions.IGNORE_UNKNOWN_FIELDS), conn)) != null) {
							// may be same record with same data
							if(id.longValue() != diff.getRecordID().longValue())
								throw new CRMRecordAlreadyExistsException( "CRM record with this fields values already exist. CRM ID is " + id, id );
							if(diff.equals(newVal))
								return diff;
						}
					}
				}
				boolean autoCommit = conn.getAutoCommit();
				try {
					conn.setAutoCommit(false);
					diffValue = updateRecord(conn, options, diff, newVal, RETRY_UPDATE_DB_COUNT);
				} finally {
					conn.setAutoCommit(autoCommit);
				}
			} catch (Exception e) {
				rollbackTransaction(conn);
				if (e instanceof InfException) {
					log.info("Can not update CRM record", e);
				} else {
					log.error("Can not update CRM record", e);
				}
				throw wrapException(e) ;			
			} finally {
				closeConnection(conn);
			}
			onRecordChanged(diff.getRecordID());
			return diffValue;
		} finally {
			rwlChangeDBStructure.readLock().unlock();
		}
	}

	/**
	 * canUpdate runs first and may raise CRMRecordObsoleteException. Then each update entry is
	 * applied to the map from value.getAttributes(): a null or empty value removes the key and
	 * anything else overwrites it. For example, old {a:1,b:2} with update {a:"",c:3} gives
	 * {b:2,c:3}.
	 */
	private void mergeRecords(CRMRecordValue value, CRMRecordValue update) throws CRMRecordObsoleteException {
		master.canUpdate( value, update );
		
		Map<String, String> newAttributes = update.getAttributes();
		Map<String, String> oldAttributes = value.getAttributes();
		for ( Map.Entry< String, String > entry : newAttributes.entrySet() ) {
			String columnName = entry.getKey();
			String columnValue = entry.getValue();
			if ( columnValue == null || columnValue.length() <= 0 ) {
				oldAttributes.remove( columnName );
				continue;
			}
			oldAttributes.put(columnName, columnValue);
		}
	}
	
	/**
	 * Does nothing when no field is mapped to CREATED_DATE_TIME. Otherwise the formatted time goes
	 * into both value, which gets stored, and generatedValue, which goes back to the caller.
	 */
	private void updateCreateTimeInfo(CRMRecordValue value, long createTime, CRMRecordValue generatedValue){
		CRMFieldInfo created = mappedFields.get(CrmMappedContentType.CREATED_DATE_TIME);
		if(created != null){
			String fieldName = created.getName();
			String newValue = CRMDataFormatter.format(createTime);
			if( log.isTraceEnabled() ) {
				log.trace("Update create time for record{"+value.getRecordID()+"}"+fieldName+" with value = "+newValue);
			}
			value.setField(fieldName, newValue);
			generatedValue.setField(fieldName, newValue);
		}
	}	
	/**
	 * The same as updateCreateTimeInfo, but for the field mapped to LAST_MODIFIED_DATE_TIME.
	 */
	private void updateModifiedTimeInfo(CRMRecordValue value, long modifiedTime, CRMRecordValue generatedValue){
		CRMFieldInfo modified = mappedFields.get(CrmMappedContentType.LAST_MODIFIED_DATE_TIME);
		if(modified != null){
			String fieldName = modified.getName();
			String newValue = CRMDataFormatter.format(modifiedTime);
			if( log.isTraceEnabled() ) {
				log.trace("Update create time for record{"+value.getRecordID()+"}"+fieldName+" with value = "+newValue);
			}
			value.setField(fieldName, newValue);
			generatedValue.setField(fieldName, newValue);
		}
	}	
	
	//copy recorddata from source to drain
	private void copyRecordData(CRMRecordValue from, CRMRecordValue to){
		// Copies every attribute, overwriting keys that are already in the target.
		@SuppressWarnings("unchecked")
		Map<String, String> attributes = from.getAttributes();
		for(Map.Entry<String, String> entry:attributes.entrySet())
			to.setAttribute(entry.getKey(), entry.getValue());
	}
	
	@Override
	public CRMRecordValue addRecord(CRMRecordValue value, Set<UpdateOptions> options)
			throws FieldDoesNotExistException, CRMRecordAlreadyExistsException, CRMFieldValueIncorrectException,
			InfException {
		if (options == null) {
			options = EnumSet.noneOf(UpdateOptions.class);
		}
		CRMRecordValue diffValue = new CRMRecordValue();
		CRMRecordValue tempValue = (CRMRecordValue)value.clone();
		
		rwlChangeDBStructure.readLock().lock();
		try {
			if ( log.isTraceEnabled() ) {
				log.trace( "Add CRM record " + tempValue.getRecordID() + " Value : " + tempValue.getAttributes() );
			}
			validateCrmFields(value);
			try ( Transaction t = TransactionUtils.beginJoinableTransaction() ) {
				try ( Connection conn = customerDBConnector.getConnection() ) {
					Long id;
					// The && short-circuits, so doesRecordExist runs only when uniqueness is
					// requested.
					if(options.contains(UpdateOptions.CHECK_UNIQUENESS_FOR_RECORD) &&
							(id = doesRecordExist( tempValue.getAttributes(), options.contains(UpdateOptions.IGNORE_UNKNOWN_FIELDS), conn)) != null) {
						throw new CRMRecordAlreadyExistsException( "CRM record with this fields values already exist. CRM ID is " + id, id );
					}
					// The master insert comes first because the modification time read from the
					// clone right after it fills both the created and last-modified mapped fields,
					// which numbers and data then store.
					master.addRecord( tempValue, conn );
					long modificationTime = tempValue.getModificationTime();
					updateCreateTimeInfo(tempValue, modificationTime, diffValue);
					updateModifiedTimeInfo(tempValue, modificationTime, diffValue);
					numbers.addRecord( tempValue, conn );
					data.addRecord( tempValue, conn );
					if(options.contains(UpdateOptions.RETRIEVE_DNC_STATUS))
						DncStubImpl.retrieveDncStatus(conn, diffValue, value, partitionId);

					t.commit();
				}
			} catch ( InfException e) {
				log.info("Can not add CRM record", e);
				throw e;
			} catch ( SQLException e ) {
				logSuppresedException( e );
				log.error( "Can not commit changes", e );
				throw wrapException( e );
			}			
		} 
		finally {
			rwlChangeDBStructure.readLock().unlock();
		}
		// Copy new values into the input value
		value.setRecordID(tempValue.getRecordID());
		value.setModificationTime(tempValue.getModificationTime());
		value.setCreationTime(tempValue.getCreationTime());
		copyRecordData(diffValue, value);
		diffValue.setRecordID(value.getRecordID());
		diffValue.setModificationTime(value.getModificationTime());
		diffValue.setCreationTime(value.getCreationTime());
		return diffValue;
	}
	
	/**
	 * Clamps the limit and widens it by one, so 5 becomes a 6-row query. The query runs from an
	 * empty cursor and returns a paged result whose hasMoreRecords shows whether more than the
	 * limit matched. Empty fields are not required to match.
	 */
	public CRMLookupResult lookupSimilarRecords(Map<String, String> criteria, boolean ignoreUnknownFields, int limit) throws InfException {
		
		if (log.isTraceEnabled())
			log.trace("lookupSimilarRecords criteria: "+criteria+", limit: "+limit);

		limit = checkLimit(limit);
		limit = incrementAbs(limit);
		CRMCursorImpl cursor = getCRMCursorImpl(null);
		rwlChangeDBStructure.readLock().lock();
		try {
			boolean checkEmptyFieldsMatching = false;
			String sql = crmQueryFactory.getCheckSimilarRecordsQueryBuilder().buildGetRecordsQuery(criteria, ignoreUnknownFields, checkEmptyFieldsMatching, limit, crmQueryFactory.getSelectRecordQueryBuilder());
			
			if (log.isTraceEnabled())
				log.trace("lookupSimilarRecords query: " + sql);
			
			return processLookupRequest(sql, false, null, cursor, Math.abs(limit));
		} 
		finally {
			rwlChangeDBStructure.readLock().unlock();
		}
		
	}

	/**
	 * Same flow as addRecord, but the uniqueness check calls lookupSimilarRecords, which runs on
	 * its own connection apart from the insert. Any similar record raises
	 * SimilarCRMRecordException2 carrying the matches.
	 */
	@Override
	public CRMRecordValue addRecord2(CRMRecordValue value, Set<UpdateOptions> options)
			throws FieldDoesNotExistException, SimilarCRMRecordException2, CRMFieldValueIncorrectException, InfException {
		if (options == null) {
			options = EnumSet.noneOf(UpdateOptions.class);
		}
		CRMRecordValue diffValue = new CRMRecordValue();
		CRMRecordValue tempValue = (CRMRecordValue)value.clone();
		
		rwlChangeDBStructure.readLock().lock();
		try {
			if ( log.isTraceEnabled() ) {
				log.trace( "Add CRM record " + tempValue.getRecordID() + " Value : " + tempValue.getAttributes() );
			}
			validateCrmFields(value);
			try ( Transaction t = TransactionUtils.beginJoinableTransaction() ) {
				try ( Connection conn = customerDBConnector.getConnection() ) {
					if(options.contains(UpdateOptions.CHECK_UNIQUENESS_FOR_RECORD)){
						CRMLookupResult similarRecords = lookupSimilarRecords(value.getAttributes(), options.contains(UpdateOptions.IGNORE_UNKNOWN_FIELDS), DEFAULT_LOOKUP_SIMILAR_LIMIT);
						if(CollectionUtils.isNotEmpty(similarRecords.getRecords()))
							throw new SimilarCRMRecordException2(value, similarRecords);
					}
					master.addRecord( tempValue, conn );
					long modificationTime = tempValue.getModificationTime();
					updateCreateTimeInfo(tempValue, modificationTime, diffValue);
					updateModifiedTimeInfo(tempValue, modificationTime, diffValue);
					numbers.addRecord( tempValue, conn );
					data.addRecord( tempValue, conn );
					if(options.contains(UpdateOptions.RETRIEVE_DNC_STATUS))
						DncStubImpl.retrieveDncStatus(conn, diffValue, value, partitionId);

					t.commit();
				}
			} catch ( InfException e) {
				log.info("Can not add CRM record", e);
				throw e;
			} catch ( SQLException e ) {
				logSuppresedException( e );
				log.error( "Can not commit changes", e );
				throw wrapException( e );
			}			
		} 
		finally {
			rwlChangeDBStructure.readLock().unlock();
		}
		// Copy new values into the input value
		value.setRecordID(tempValue.getRecordID());
		value.setModificationTime(tempValue.getModificationTime());
		value.setCreationTime(tempValue.getCreationTime());
		copyRecordData(diffValue, value);
		diffValue.setRecordID(value.getRecordID());
		diffValue.setModificationTime(value.getModificationTime());
		diffValue.setCreationTime(value.getCreationTime());
		return diffValue;
	}

	@Override
	public void validateCrmFields(CRMRecordValue crmRecord, CRMFieldValueCompositeException.ErrorCollector errorCollector) {
		Validate.notNull(crmRecord,"crmRecord");
		Validate.notNull(errorCollector,"errorCollector");
		rwlChangeDBStructure.readLock().lock();
		try {
			errorCollector.clear();
			numbers.validateCrmFields(crmRecord, errorCollector);
			data.validateCrmFields(crmRecord, errorCollector);
		} finally {
			rwlChangeDBStructure.readLock().unlock();
		}
	}

	/**
	 * Collects all field errors and then throws them together as one
	 * CRMFieldValueCompositeException, if there are any.
	 */
	private void validateCrmFields(CRMRecordValue crmRecord) throws CRMFieldValueCompositeException {
		CRMFieldValueCompositeException.ErrorCollector errorCollector = CRMFieldValueCompositeException.errorCollector();
		validateCrmFields(crmRecord, errorCollector);
		errorCollector.throwInCaseOfError();
	}

	@Override
	public void removeRecords ( Long[] ids ) throws InfException {
		for ( Long id : ids ) {
			checkCRMId( id );
		}
		rwlChangeDBStructure.readLock().lock();
		try {
			try ( Transaction t = TransactionUtils.beginJoinableTransaction() ) {
				try ( Connection conn = customerDBConnector.getConnection() ) {
					if ( master.removeRecords( ids, conn ) > 0 ) {
						data.removeRecords( ids, conn );
						numbers.removeRecords( ids, conn );
						t.commit();
						onRecordsRemoved( ids );
					}
				}
			} catch ( SQLException e ) {
				logSuppresedException( e );
				log.error( "Can not commit changes", e );
				throw wrapException( e );
			}
		}
		finally {
			rwlChangeDBStructure.readLock().unlock();
		}
	}
	
	@Override
	public void removeRecord( Long id ) throws InfException {
		checkCRMId( id );
		rwlChangeDBStructure.readLock().lock();
		try {
			try ( Transaction t = TransactionUtils.beginJoinableTransaction() ) {
				try ( Connection conn = customerDBConnector.getConnection() ) {
					if ( master.removeRecord( id, conn ) ){
						data.removeRecord( id, conn );
						numbers.removeRecord( id, conn );
						t.commit();
						onRecordRemoved( id );
					}
				}
			} catch ( SQLException e ) {
				logSuppresedException( e );
				log.error( "Can not commit changes", e );
				throw wrapException( e );
			}
		}
		finally {
			rwlChangeDBStructure.readLock().unlock();
		}
	}

	@Override
	public Long removeRecordByNumber(String number) throws InfException {
		rwlChangeDBStructure.readLock().lock();
		try {
			CRMLookupResult result = lookupRecordsByNumber(number, null, 2);
			if ( result.getRecords().size() != 1 ) {
				throw new InfException( "Can't remove record. Number " + number + " matched to multiple records.");
			}
			CRMRecordValue value = result.getRecords().iterator().next();
			Long id = value.getRecordID();
			removeRecord(id);
			return id;
		}
		finally {
			rwlChangeDBStructure.readLock().unlock();
		}
	}

    @Override
    public void startDelayedRequests( F9ThreadFactory threadFactory) throws InfException {
		assert (null != threadFactory) : "threadFactory should not be null";
		rwlChangeDBStructure.writeLock().lock();
		try {
			data.startDelayedRequests(threadFactory.newThreadFactory("delayedContactFieldsRemover"), customerDBConnector);
			dcNotifier = (DCNotifier) VccServiceUtils.getService("DataController");
			if( null != notificationExecutor)
				throw new IllegalStateException("Already initialized with thread pool "+notificationExecutor);
			notificationExecutor = new ThreadPoolExecutor(1, 1, 0 , TimeUnit.MILLISECONDS, 
					new LinkedBlockingQueue<Runnable>(1000), threadFactory.newThreadFactory("updateNotificationsProcessor"));
		} catch (Throwable th) {
			log.error("Start without notification subsystem", th);
			dcNotifier = null;
			notificationExecutor = null;
		} finally {
			rwlChangeDBStructure.writeLock().unlock();
		}
    }
    
    @Override
    public void stopDelayedRequests() throws InfException {
        data.stopDelayedRequests();
        if (notificationExecutor != null) {
            notificationExecutor.shutdown();
        }
    }

	/**
	 * Runs on the notification thread. It makes up to three attempts, and after each
	 * QueueFullException it sleeps five seconds, so three full queues cost about 15 seconds and
	 * the notification is then dropped. An interrupt or any other error ends the method at once.
	 */
	private void notifyAboutResourceChange(final Resource resource) {
		int attempts = 3;
		long PAUSE_SEC = 5;
		List<Resource> resources = new ArrayList<>();
		resources.add(resource);
		while(attempts-- > 0) {
			try {
				if(log.isTraceEnabled()) log.trace("Send notification "+resource);
				dcNotifier.notifyAsyncAboutDataModification(partitionId, resources);
				return;
			} catch (QueueFullException qfe) {
				log.warn("Oops, the notification is rejected, wait 5 seconds. Reason "+qfe);
				try {
					Thread.sleep(PAUSE_SEC*1000);
				} catch(InterruptedException ie) {
					log.warn("Processing was interrupted, skip it ");
					return;
				}
			} catch(Throwable th) {
				log.error("Can not send notification for "+resource, th);
				return;
			}
		}
	}
	
    /**
     * The listener runs first, on the caller's thread. If it throws, the catch below logs the
     * error and the asynchronous notification is skipped. Without an executor only the listener is
     * informed.
     */
    private void onRecordChanged( final long recordId ) {
		try {

			final CrmTableListener tbListener = listener.get();
			if(Objects.nonNull(tbListener)){
				tbListener.onRecordChanged(recordId);
			}

    		if(null == notificationExecutor) {
    			if( log.isDebugEnabled() ) log.debug("Ignore sending notification for record id "+recordId);
    			return;
    		}
    		
			final Resource resource = CRMRecordsResource.construct(recordId,CRMRecordsResource.CrmChangeStatus.UPDATED);
			notificationExecutor.execute( new Runnable() {
				@Override
				public void run() {
					notifyAboutResourceChange(resource);
				}
			} );
    	} catch(RejectedExecutionException e){
    		log.debug("Notification for crm record id="+recordId+" rejected");
		} catch(Throwable th) {
    		log.warn("Can not send notification for crm record id="+recordId, th);
		}
    }

    /**
     * Same flow as onRecordChanged, but the resource is marked REMOVED.
     */
    private void onRecordRemoved( final long recordId ) {
		try {

			final CrmTableListener tbListener = listener.get();
			if(Objects.nonNull(tbListener)){
				tbListener.onRecordRemoved(recordId);
			}

    		if(null == notificationExecutor) {
    			if( log.isDebugEnabled() ) log.debug("Ignore sending notification for record id "+recordId);
    			return;
    		}
    		
			final Resource resource = CRMRecordsResource.construct(recordId,CRMRecordsResource.CrmChangeStatus.REMOVED);
			notificationExecutor.execute( new Runnable() {
				@Override
				public void run() {
					notifyAboutResourceChange(resource);
				}
			} );
    	} catch(RejectedExecutionException e){
    		log.debug("Notification for crm record id="+recordId+" rejected");
		} catch(Throwable th) {
    		log.warn("Can not send notification for crm record id="+recordId, th);
		}
    }

	/**
	 * A null or empty array returns before the listener is called. Otherwise one resource covering
	 * all ids is queued, and log messages name only the first id.
	 */
	private void onRecordsRemoved( final Long[] recordIds ) {
		try {

			if(recordIds == null || recordIds.length == 0 ){
				if( log.isDebugEnabled() ) log.debug("Ignore sending notification. Resource list is empty.");
				return;
			}

			final CrmTableListener tbListener = listener.get();
			if(Objects.nonNull(tbListener)){
				tbListener.onRecordsRemoved(recordIds);
			}

			if(null == notificationExecutor) {
				if( log.isDebugEnabled() ) log.debug("Ignore sending notification for record id "+recordIds[0]);
				return;
			}

			final Resource resource = CRMRecordsResource.construct(recordIds,CRMRecordsResource.CrmChangeStatus.REMOVED);
			notificationExecutor.execute( new Runnable() {
				@Override
				public void run() {
					notifyAboutResourceChange(resource);
				}
			} );
		} catch(RejectedExecutionException e){
			log.debug("Notification for crm record id="+recordIds[0]+" rejected");
		} catch(Throwable th) {
			log.warn("Can not send notification for crm record id="+recordIds[0], th);
		}
	}
	
	public String getNumbersTableName(){
		return numbers.getName();
	}
	
	public String getTableName(){
		return CRMMasterTableImpl.generateTableName("partition", CRM_MASTER_CATEGORY, getPartitionId());
	}

	/**
	 * The statement is built by joining the name and fragment into a "Create table" command. Any
	 * error is logged with its cause and rethrown as CreateException carrying only the message.
	 */
	public  static void createTable(String tableName, String createFragment, Connection conn) throws CreateException {
		Statement stmt = null;
		try {
			stmt = conn.createStatement();
			if ( commonLog.isDebugEnabled() ) {
				commonLog.debug( "creating table " + tableName );
			}
			String sql = "Create table " + tableName + " (" + createFragment + " )";
			if ( commonLog.isTraceEnabled() ) {
				commonLog.trace( "Process query " + sql );
			}
			stmt.execute( sql );
		} catch ( Exception e ) {
			commonLog.error( "Could not create table " + tableName, e );
			throw new CreateException( e.getMessage() );
		} finally {
			closeStatement( stmt );
		}
	}

	/**
	 * Drops the table and turns any failure into RemoveException carrying only the message.
	 */
	protected static void removeTable(String tableName, Connection conn) throws RemoveException {

		Statement stmt = null;
		try {
			stmt = conn.createStatement();
			if ( commonLog.isDebugEnabled() ) {
				commonLog.debug( "Drop table " + tableName );
			}
			String sql = "Drop table " + tableName;
			if ( commonLog.isTraceEnabled() ) {
				commonLog.trace( "Process query " + sql );
			}
			stmt.execute( sql );
		} catch ( Exception e ) {
			commonLog.error( "Could not remove table " + tableName, e );
			throw new RemoveException( e.getMessage() );
		} finally {
			closeStatement( stmt );
		}
	}

	/**
	 * Creation order is master, data, the shared crm_fields_being_deleted table (created only if
	 * absent and keyed by partition and type), numbers, and then default fields for data and
	 * numbers. A failure stops the sequence, and tables already created stay in place.
	 */
	public static void create( final String  name, final Long id , DBInfo dbInfo) throws CreateException {
		Connection conn = null;
		try {
			conn = getConnection( dbInfo );
			String tableName = CRMMasterTableImpl.generateTableName( name, CRM_MASTER_CATEGORY, id );
			String createFragment = CRMMasterTableImpl.getCreateFragment();
			createTable( tableName, createFragment, conn );
			tableName = CRMDataTableImpl.generateTableName( name, CRM_DATA_CATEGORY, id );
			createFragment = CRMDataTableImpl.getCreateFragment();
			createTable( tableName, createFragment, conn );

            Statement stmt = null;
            try {
                stmt = conn.createStatement();
                if ( commonLog.isDebugEnabled() ) {
                    commonLog.debug( "creating table `crm_fields_being_deleted`..." );
                }
                stmt.execute("CREATE TABLE IF NOT EXISTS `crm_fields_being_deleted` (`partition_fk` bigint(20) NOT NULL, `type` tinyint(4) NOT NULL, PRIMARY KEY (`partition_fk`,`type`)) ENGINE=InnoDB");
            } catch ( Exception e ) {
                commonLog.error( "Could not create table `crm_fields_being_deleted`", e );
                throw new CreateException( e.getMessage() );
            } finally {
                closeStatement( stmt );
            }

			tableName = CRMNumberTableImpl.generateTableName( name, CRM_NUMBER_CATEGORY, id );
			createFragment = CRMNumberTableImpl.getCreateFragment();
			createTable( tableName, createFragment, conn );
			final CrmFieldIdGenerator crmFieldIdGenerator = new CrmFieldIdGeneratorImpl(dbInfo);

			CRMDataTableImpl.createDefaultFields(id, crmFieldIdGenerator, conn);
			CRMNumberTableImpl.createDefaultFields(id, crmFieldIdGenerator, conn);
		} catch ( Exception e ) {
			throw new CreateException( e.getMessage() );
		} finally {
			closeConnection( conn );
		}
	}


	/**
	 * Drops the master, data and numbers tables, then deletes the stored field definitions. The
	 * first failure stops the rest and becomes RemoveException.
	 */
	public static void remove( String name, Long id, DBInfo dbInfo ) throws RemoveException {
		Connection conn = null;
		try {
			conn = getConnection( dbInfo );
			String tableName = CRMMasterTableImpl.generateTableName( name, CRM_MASTER_CATEGORY, id );
			removeTable(tableName, conn);
			tableName = CRMDataTableImpl.generateTableName( name, CRM_DATA_CATEGORY, id );
			removeTable( tableName, conn );
			tableName = CRMNumberTableImpl.generateTableName( name, CRM_NUMBER_CATEGORY, id );
			removeTable( tableName, conn );
			CRMDataTableImpl.deleteAllFields(id, conn);
			CRMNumberTableImpl.deleteAllFields(id, conn);
		} catch ( Exception e ) {
			throw new RemoveException( e.getMessage() );
		} finally {
			closeConnection( conn );
		}
	}
	
	/**
	 * Changes the connection source for every instance and for the static helpers.
	 */
	public static void setDBConnector( DBConnector dbConnector){
		DB_CONNECTOR = dbConnector;
	}

	/**
	 * Uses DBCon when no connector has been set, and otherwise the shared connector. Any failure
	 * is logged at debug and returned as InfException.
	 */
	protected static Connection getConnection(DBInfo dbInfo) throws InfException {

		Connection conn;
		try {
			if ( DB_CONNECTOR == null ) {
				conn = DBCon.getCustomerConnection( dbInfo );
			} else {
				conn = DB_CONNECTOR.getConnection();
			}
		} catch ( Exception e ) {
			if ( commonLog.isDebugEnabled() ) {
				commonLog.debug( "Could not get connection", e );
			}
			throw wrapException( e );
		}
		return conn;
	}

	private class CustomerDBConnector implements DBConnector {
		@Override
		public Connection getConnection() throws InfException {
			return CRMTableImpl.getConnection(dbInfo);
		}
	}

	/**
	 * Rollback errors are ignored, so the original exception is the one that reaches the caller.
	 */
	private static void rollbackTransaction( Connection conn ) 
	{
		if ( conn != null ) {
			try {
				conn.rollback();
			} catch ( Throwable e ) {
			}
		}
	}
	
	/**
	 * The close helpers skip null, then log and swallow close errors so cleanup in finally blocks
	 * cannot replace the real exception.
	 */
	public static void closeResultSet( ResultSet rs )
	{
		if ( rs != null ) {
			try {
				rs.close();
			} catch ( Throwable t ) {
				commonLog.error( "Exception where closing ResultSet", t );
			}
		}
	}
	
	public static void closeStatement( Statement stmt )
	{
		if ( stmt != null ) {
			try {
				stmt.close();
			} catch ( Throwable t ) {
				commonLog.error( "Exception where closing statment", t );
			}
		}
	}
	public static void closeConnection( Connection conn )
	{
		if ( conn != null ) {
			try {
				conn.close();
			} catch ( Throwable t ) {
				commonLog.error( "Exception where closing connection", t );
			}
		}
	}

	/**
	 * Updates the data and numbers structure in one transaction and rolls back on SQLException.
	 * Auto-commit is set to true afterwards, whatever it was before.
	 */
	public static void updateCRMStrucrure( Long partitionId, Connection conn, Statement stmt ) throws SQLException {
		try {
			conn.setAutoCommit( false );
			CRMDataTableImpl.updateCRMStrucrure( partitionId, conn, stmt );
			CRMNumberTableImpl.updateCRMStrucrure( partitionId, conn );
			conn.commit();
		} catch ( SQLException e ) {
			conn.rollback();
			throw e;
		} finally {
			conn.setAutoCommit( true );
		}
	}

	/**
	 * Merges the data and numbers id maps. If the same old id appears in both, the numbers mapping
	 * wins.
	 */
	public static Map<Long, Long> getIdsForMigration( Long partitionId, Connection conn ) throws SQLException {
		Map<Long, Long> oldToNewId = new HashMap<Long, Long>();
		oldToNewId.putAll( CRMDataTableImpl.getIdsForMigration(partitionId, conn) );
		oldToNewId.putAll( CRMNumberTableImpl.getIdsForMigration(partitionId, conn) );
		return oldToNewId;
	}

	/**
	 * For the map {10→101, 11→102}, the statement becomes Case send_to_crm_field_id When 10 Then
	 * 101 When 11 Then 102 Else -1 End. Any email field id not in the map becomes -1. Only emails
	 * whose disposition belongs to the partition are updated.
	 */
	public static void migrateEmailsToNewCrmId( Map<Long, Long> oldToNewIds, Long partitionId, Connection conn ) throws SQLException {
		StringBuilder sql = new StringBuilder();
		sql.append("Update email Set send_to_crm_field_id = ( ");
		sql.append("Case send_to_crm_field_id ");
		for( Map.Entry<Long, Long> entry:oldToNewIds.entrySet() ){
			sql.append(" When ");sql.append(entry.getKey());sql.append(" Then ");sql.append(entry.getValue());sql.append(" ");
		}
		sql.append(" Else -1 End ) ");
		sql.append(" where disposition_fk in ");
		sql.append(" ( select d.id from pd_disposition as d where d.partition_fk = ");
		sql.append(partitionId);
		sql.append(" )");
		Statement stmt = null;
		try {
			stmt = conn.createStatement();
			if ( commonLog.isDebugEnabled() ) {
				commonLog.debug( "Process query " + sql );
			}
			stmt.execute( sql.toString() );
		} finally {
			closeStatement( stmt );
		}
	}

	/**
	 * Returns InfException instances unchanged. Other throwables become a new InfException with
	 * only the message, without the cause.
	 */
	static InfException wrapException(Throwable e) {
		if(e instanceof InfException) return (InfException)e;
		return new InfException(e.getMessage());
	}

	@Override
	public void setCrmTableListener(CrmTableListener listener) {
		this.listener.set(listener);
	}

	@Override
	@Deprecated
	public List<CRMRecordValue> lookupRecords(LegacyCrmCriteria legacyCrmCriteria, int limit, int timeoutS) throws InfException, FieldDoesNotExistException {
		final CrmCriteriaImpl crmCriteria = new CrmCriteriaImpl();

		CrmFieldNameToId getter = new CrmFieldNameToId() {
			@Override
			public long get(String fieldName) throws FieldDoesNotExistException {
				final CRMFieldInfo crmFieldInfo = getFieldInfo(fieldName);
				if (crmFieldInfo == null) {
					throw new FieldDoesNotExistException("CRM field '"+fieldName+"' does not exist.");
				}
				return crmFieldInfo.getId();
			}
		};
		crmCriteria.setFilterParams(CrmCriteriaLegacyConverter.convert(legacyCrmCriteria.getConditions(), getter),
				legacyCrmCriteria.getGroupingType(), legacyCrmCriteria.getFilterExpression());

		crmCriteria.setSortConditions(CrmCriteriaLegacyConverter.convertSort(legacyCrmCriteria.getSortConditions(), getter));

		return lookupRecords(crmCriteria, limit, timeoutS);

	}


	@Override
	@Deprecated
	public CRMLookupResult lookupRecords(LegacyCrmCriteriaExt legacyCrmCriteria, CRMCursor crmCursor, int limit) throws InfException, FieldDoesNotExistException {
		final CrmCriteriaExtImpl crmCriteria = new CrmCriteriaExtImpl();

		CrmFieldNameToId getter = new CrmFieldNameToId() {
			@Override
			public long get(String fieldName) throws FieldDoesNotExistException {
				final CRMFieldInfo crmFieldInfo = getFieldInfo(fieldName);
				if (crmFieldInfo == null) {
					throw new FieldDoesNotExistException("CRM field '"+fieldName+"' does not exist.");
				}
				return crmFieldInfo.getId();
			}
		};
		crmCriteria.setFilterParams(CrmCriteriaLegacyConverter.convert(legacyCrmCriteria.getConditions(), getter),
				legacyCrmCriteria.getGroupingType(), legacyCrmCriteria.getFilterExpression());

		crmCriteria.setSortConditions(CrmCriteriaLegacyConverter.convertSort(legacyCrmCriteria.getSortConditions(), getter));

		crmCriteria.setDncOption(legacyCrmCriteria.getDncOption());

		return lookupRecords(crmCriteria, crmCursor, limit);
	}

	@Override
	public void canUpdateRecord(CRMRecordValue oldValue, CRMRecordValue newValue) throws CRMRecordObsoleteException {
		master.canUpdate(oldValue,newValue);
	}
}
