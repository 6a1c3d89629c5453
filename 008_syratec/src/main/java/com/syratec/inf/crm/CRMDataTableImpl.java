/*
 * Stores one row per CRM record and per field in a narrow table, holding the value in column
 * "data" and tagging it with a byte "type". The type is resolved to a field name through the
 * crm_field_info rows of one partition. Seven default fields (types 1–7) form the static group,
 * and every other type, including email (8), belongs to the extra group. Static helpers create and
 * delete a partition's name rows, rewrite the flags and data types of stored fields, and rebuild
 * legacy IDs for migration. addField reads the executor built by startDelayedRequests, so that
 * method must run first.
 */
package com.syratec.inf.crm;

import com.syratec.concurrent.F9ThreadFactory;
import com.syratec.inf.SqlUtil;
import com.syratec.inf.crm.structure.ColumnMetaData;
import com.syratec.inf.crm.structure.CrmFieldInfoImpl;
import com.syratec.inf.crm.structure.FieldGroup;
import com.syratec.inf.crm.structure.NamesNarrowTableStructure;
import com.syratec.inf.crm.structure.StaticFieldInfo;
import com.syratec.inf.crm.structure.StaticFieldInfoImpl;
import com.syratec.inf.interfaces.CRMFieldDataType;
import com.syratec.inf.interfaces.CRMFieldInfoLight;
import com.syratec.inf.interfaces.CRMFieldValueCompositeException;
import com.syratec.inf.interfaces.CRMFieldValueTooLongException;
import com.syratec.inf.interfaces.CRMFieldViewType;
import com.syratec.inf.interfaces.CRMMaxCustomFieldsException;
import com.syratec.inf.interfaces.CrmMappedContentType;
import com.syratec.inf.interfaces.FieldAlreadyExistException;
import com.syratec.inf.interfaces.InfException;
import com.syratec.inf.interfaces.MappingAlreadyExistException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jboss.logging.Logger;

/**
 * CRM data table storing a list of named fields per partition.
 * The list of fields per table can be increased on request.
 */
public class CRMDataTableImpl extends CRMNamedNarrowTable {
	
	private static final Logger log = Logger.getLogger(CRMDataTableImpl.class);

	/**
	 * Name of value field inside table
	 */
	private static final String DATA = "data";
	
	/**
	 * Used both as the VARCHAR size in getCreateFragment and as the limit in checkFieldForErrors,
	 * so both stay in step when it changes.
	 */
	private static final int MAX_DATA_LENGTH = 255;
	
	/**
	 * Holds the seven built-in fields, from first name through zip, that every partition must have
	 * and that isStaticField matches against.
	 */
	private static final List<StaticFieldInfo> DEFAULT_FIELDS;
	/**
	 * Holds only EMAIL. It is created together with the defaults but is not required by
	 * checkColumnNames.
	 */
	private static final List<StaticFieldInfo> OPTIONAL_DEFAULT_FIELDS;
	/**
	 * Holds the defaults followed by email, eight entries in all. Its size is the maxColumn used
	 * when name rows are created or deleted.
	 */
	private static final List<StaticFieldInfo> DEFAULT_AND_OPTIONAL_FIELDS;
	
	/**
	 * Arguments are name, type byte, sequence order, mapped content type, view type and data type,
	 * the same order that getCustomFieldsForUpdate uses.
	 */
	public static final StaticFieldInfo FIRST_NAME = new StaticFieldInfoImpl(
			"first_name", 1, 1, CrmMappedContentType.NONE, CRMFieldViewType.SHORT, 
			CRMFieldDataType.STRING);

	public static final StaticFieldInfo LAST_NAME = new StaticFieldInfoImpl(
			"last_name", 2, 2, CrmMappedContentType.NONE, CRMFieldViewType.SHORT, 
			CRMFieldDataType.STRING);

	private static final StaticFieldInfo COMPANY = new StaticFieldInfoImpl(
			"company", 3, 3, CrmMappedContentType.NONE, 
			CRMFieldViewType.LONG, CRMFieldDataType.STRING);
	
	private static final StaticFieldInfo STREET = new StaticFieldInfoImpl(
			"street", 4, 4, CrmMappedContentType.NONE, 
			CRMFieldViewType.LONG, CRMFieldDataType.STRING);
	
	private static final StaticFieldInfo CITY = new StaticFieldInfoImpl(
			"city", 5, 5, CrmMappedContentType.NONE, 
			CRMFieldViewType.SHORT, CRMFieldDataType.STRING);
	
	private static final StaticFieldInfo STATE = new StaticFieldInfoImpl(
			"state", 6, 6, CrmMappedContentType.NONE, 
			CRMFieldViewType.SHORT, CRMFieldDataType.STRING);
	
	private static final StaticFieldInfo ZIP = new StaticFieldInfoImpl(
			"zip", 7, 7, CrmMappedContentType.NONE, 
			CRMFieldViewType.SHORT, CRMFieldDataType.STRING);

	/**
	 * Type 8 is above the static range checked by isStaticFieldType, so email values fall into the
	 * extra data group.
	 */
	private static final StaticFieldInfo EMAIL = new StaticFieldInfoImpl(
			"email", 8, 8, CrmMappedContentType.NONE, 
			CRMFieldViewType.SHORT, CRMFieldDataType.EMAIL);
	
	static {
		List<StaticFieldInfo> defaultFields = new ArrayList<StaticFieldInfo>(9);
		defaultFields.add(FIRST_NAME);
		defaultFields.add(LAST_NAME);
		defaultFields.add(COMPANY);
		defaultFields.add(STREET);
		defaultFields.add(CITY);
		defaultFields.add(STATE);
		defaultFields.add(ZIP);
		DEFAULT_FIELDS = Collections.unmodifiableList(defaultFields);
		
		List<StaticFieldInfo> optionalDefaultFields = new ArrayList<StaticFieldInfo>(1);
		optionalDefaultFields.add(EMAIL);
		OPTIONAL_DEFAULT_FIELDS = Collections.unmodifiableList(optionalDefaultFields);

		List<StaticFieldInfo> defaultAndOptionalFields = new ArrayList<StaticFieldInfo>(
				DEFAULT_FIELDS.size() + OPTIONAL_DEFAULT_FIELDS.size());
		defaultAndOptionalFields.addAll(DEFAULT_FIELDS);
		defaultAndOptionalFields.addAll(OPTIONAL_DEFAULT_FIELDS);
		DEFAULT_AND_OPTIONAL_FIELDS = Collections.unmodifiableList(defaultAndOptionalFields);
	}
	
	/**
	 * Describes the crm_field_info rows of one partition under the alias "finfo". Static callers
	 * pass 8 when creating or deleting rows and 7 when updating or migrating.
	 */
	protected static NamesNarrowTableStructure getNames(Long keyValue, int maxColumn) {
		return new NamesNarrowTableStructure(
				"crm_field_info", "finfo", keyValue, maxColumn);
	}

	/**
	 * Partition which the table belongs to.
	 */
	private final Long partitionId;
	
    /**
     * Alias "d", foreign key crm_fk and value column data, with the type column set to "type",
     * match the columns declared by getCreateFragment.
     */
    public CRMDataTableImpl(
    		String tableName, 
    		Long partitionId, 
    		int maxColumn) {
        super(tableName, "d", "crm_fk", "id", new ColumnMetaData(DATA, "d"));
        setTypeFieldName("type");
        setNames(getNames(partitionId, maxColumn));
        this.partitionId = partitionId;
    }
    
	public void startDelayedRequests(
			F9ThreadFactory threadFactory, 
			DBConnector connectorToCustomerDB) throws InfException {
		// Binds a new executor to this table's name and partition, then starts it.
		delayedRemoveFieldsExecutor = new DelayedRemoveFieldsExecutor (
				getName(), 
				partitionId, 
				connectorToCustomerDB, 
				threadFactory);
		delayedRemoveFieldsExecutor.startDelayedRequests();
	}	

	public void stopDelayedRequests() throws InfException {
		// The null check lets stop run even when start never did.
		if (delayedRemoveFieldsExecutor != null) {
			delayedRemoveFieldsExecutor.shutdown();
		}
	}

	/**
	 * Matches exact, case-sensitive names against the seven defaults only, so "email" counts as a
	 * custom field here.
	 */
	private static boolean isStaticField(String fieldName) {
		boolean result = false;
		for (StaticFieldInfo staticFieldInfo : DEFAULT_FIELDS) {
			if (staticFieldInfo.getName().equals(fieldName)) {
				result = true;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Check if index from CRM field info is correspond to
	 * fixed table fields
	 * @param type
	 * @return
	*/
	protected boolean isStaticFieldType(int type) {
		// Accepts every type from -128 up to 7. For example, 7 (zip) is static, 8 (email) is extra
		// and -5 is static.
		return type >= Byte.MIN_VALUE && type <= (byte) DEFAULT_FIELDS.size();
	}
	
	@Override
	protected FieldGroup getFieldGroup(byte index) {
		return isStaticFieldType(index) ? FieldGroup.STATIC_DATA_FIELDS
				: FieldGroup.EXTRA_DATA_FIELDS;
	}
	
	/**
	 * Check that all static fields names are available.
	 * @throws InfException - if some field does not exist
	 */
	@Override
	protected void checkColumnNames() throws InfException {
		// Only the seven defaults are required. A partition without an email row passes this
		// check.
		for (StaticFieldInfo staticFieldInfo : DEFAULT_FIELDS) {
			if (getNames().getFieldInfo(staticFieldInfo.getName()) == null) {
				throw new InfException("Static field " + staticFieldInfo
						.getName() + " does not exist");
			}
		}
	}
	
	@Override
	protected void checkFieldForErrors(
			Long id, 
			String fieldName,
			String fieldValue, 
			CRMFieldValueCompositeException.ErrorCollector errors) {
		// Records the error in the collector instead of throwing, so all fields are still checked.
		// A value of 255 chars passes and one of 256 is flagged. fieldValue must not be null.
		if (fieldValue.length() > MAX_DATA_LENGTH) {
			errors.addError(new CRMFieldValueTooLongException(
					id, fieldName, MAX_DATA_LENGTH));
		}
	}
	
	/**
	 * Returns email and user-defined names in the order given by getFieldsInfo. Only the seven
	 * defaults are left out.
	 */
	public List<String> getExtraFieldNames() {
		List<String> fieldNames = new ArrayList<String>();
		for (CrmFieldInfoImpl crmFieldInfoImpl : getNames().getFieldsInfo()) {
			String fieldName = crmFieldInfoImpl.getName();
			if (!isStaticField(fieldName)) {
				fieldNames.add(fieldName);
			}
		}
		return fieldNames;
	}
	
	@Override
	public void addField(
			CRMFieldInfoLight fieldInfo, 
			long id, 
			Connection conn) throws 
				FieldAlreadyExistException, 
				CRMMaxCustomFieldsException, 
				MappingAlreadyExistException, 
				InfException {
		// Throws NullPointerException if startDelayedRequests has not run, because the executor
		// field is dereferenced here.
		super.addField(
				fieldInfo, 
				id, 
				delayedRemoveFieldsExecutor.getFields(), 
				conn);
	}
	
	/**
	 * Get string which should be added inside create table request
	 * @return SQL string
	 */
	public static String getCreateFragment() {
		// The primary key (crm_fk, type) allows one value per record per field. The unique key
		// also forbids duplicate (type, data) pairs for one record.
		return "crm_fk Bigint(20) Not null," +
				"type Tinyint Not null," +
				"data Varchar(" + (MAX_DATA_LENGTH) + ") Not null," +
				"Primary key (crm_fk,type)," +
				"Unique key type_data_crm (type, data, crm_fk)," +
				"Key type_index (type)";
	}
	
	/**
	 * Create entries for all of default fields.
	 * The method should be run just after table creation. 
	 * @param id
	 * @param crmFieldIdGenerator
	 * @param conn
	 * @throws InfException error occurs
	 */
	public static void createDefaultFields(
			Long id, 
			CrmFieldIdGenerator crmFieldIdGenerator, 
			Connection conn) throws InfException {
		if (log.isDebugEnabled()) {
			log.debug("Create default names for crm data fields; " +
					"partition ID =" + id);
		}
		Statement stmt = null;
		try {
			stmt = conn.createStatement();
			// The primary key (partition_fk, type) gives at most one name per type byte in each
			// partition. The unique (partition_fk, name) key rejects a duplicate name, and the
			// BINARY name column makes that comparison case-sensitive.
			stmt.executeUpdate(
					"CREATE TABLE IF NOT EXISTS `crm_field_info` (" +
					"`partition_fk` bigint(20) NOT NULL," +
					"`type` tinyint(4) NOT NULL," +
					"`name` varchar(255) BINARY NOT NULL," +
					"`flags` bigint(20) NOT NULL default '0'," + 
					" `sequence_order` tinyint(4) NOT NULL default '0'," +
					"`data_type` tinyint(4) NOT NULL default '1'," +
					" PRIMARY KEY  (`partition_fk`,`type`)," +
					"`id` bigint(20) default NULL," +
					" UNIQUE KEY `partition_name_index` (`partition_fk`,`name`)," +
					" UNIQUE KEY `id_index` (`id`)" + ")" +
					" ENGINE=InnoDB ");
		} catch (SQLException e) {
			throw new InfException("Unable to create crm_field_info table", e);
		} finally {
			SqlUtil.close(stmt);
		}
		
		// Runs after the table exists, so the default rows for all eight fields can be inserted.
		NamesNarrowTableStructure names = getNames(
				id, DEFAULT_AND_OPTIONAL_FIELDS.size());
		createDefaultFields(
				names, DEFAULT_AND_OPTIONAL_FIELDS, 
				crmFieldIdGenerator, conn);
	}
	
	/**
	 * Remove all of fields stored in table
	 * @param id
	 * @param conn
	 */
	public static void deleteAllFields(Long id, Connection conn) {
		if (log.isDebugEnabled()) {
			log.debug("Delete all names for crm number fields; " +
					"partition ID =" + id);
		}
		// Uses the same eight-column structure as creation, so email rows are covered too.
		NamesNarrowTableStructure names = getNames(
				id, DEFAULT_AND_OPTIONAL_FIELDS.size());
		
		deleteAllFields(names, conn);
	}
	
	/**
	 * Binds flags, data type and type in that order, which must match the placeholders of
	 * getPreparedInitialUpdateQuery. Each call adds one batch entry.
	 */
	private static void updateField(
			PreparedStatement stmt, 
			StaticFieldInfo staticFieldInfo) throws SQLException {
		stmt.setLong(1, staticFieldInfo.getFlags());
		stmt.setByte(2, staticFieldInfo.getDataTypeId());
		stmt.setByte(3, staticFieldInfo.getIndex());
		stmt.addBatch();
	}
	
	/**
	 * Load custom user fields for persisting at new position.
	 * @param names
	 * @param stmt
	 * @return
	 * @throws SQLException
	 */
	private static List<StaticFieldInfo> getCustomFieldsForUpdate(
			NamesNarrowTableStructure names, 
			Statement stmt) throws SQLException {
		// Collects stored fields whose flags and data type get rewritten by updateFieldsInfo. A
		// row is kept unless it is a default or its mapped content type reports STRING.
		List<StaticFieldInfo> customColumns = new ArrayList<StaticFieldInfo>();

		ResultSet rsExistingFields = null;
		String query = names.getSelectQuery();
		try {
			if (log.isTraceEnabled()) {
				log.trace("Process query " + query);
			}
			rsExistingFields = stmt.executeQuery(query);
			while (rsExistingFields.next()) {
				String fieldName = rsExistingFields
						.getString(names.getDataColumnName());
				// Skips the seven defaults. COMPANY and STREET are rewritten from their constants
				// instead.
				if (isStaticField(fieldName)) {
					continue;
				}
				long flags = rsExistingFields.getLong(names.getFlagsColumnName());
				CrmMappedContentType mappedContentType = CrmMappedContentType
						.getMappedContentType(flags);
				// Skips rows whose mapped content type's data type is STRING, so only non-string
				// mapped fields are rebuilt.
				if (CRMFieldDataType.STRING.equals(mappedContentType.getDataType())) {
					continue;
				}
				CRMFieldViewType viewType = CRMFieldViewType.getCRMFieldViewType(flags);
				Integer type = rsExistingFields.getInt(names.getTypeFieldName());
				Integer sequenceOrder = rsExistingFields.getInt(names
						.getSequenceOrderColumnName());
				byte dataTypeId = rsExistingFields.getByte(names
						.getDataTypeColumnName());
				CRMFieldDataType dataType = CRMFieldDataType
						.getCRMFieldDataTypeFromId(dataTypeId);
				StaticFieldInfo staticFieldInfo = new StaticFieldInfoImpl(
						fieldName, 
						type, 
						sequenceOrder, 
						mappedContentType, 
						viewType, 
						dataType);
				customColumns.add(staticFieldInfo);
			}
		} catch(SQLException se) {
			log.error("Cannot read column names", se);
			// Logs the failure and rethrows it unchanged so the caller decides what to do.
			throw se;
		} finally {
			// Closes only the result set, because the statement belongs to the caller.
			CRMTableImpl.closeResultSet(rsExistingFields);
		}
		
		return customColumns;
	}
	
	private static void updateFieldsInfo(
			NamesNarrowTableStructure names, 
			List<StaticFieldInfo> customColumns, 
			Connection conn) throws SQLException {
		PreparedStatement preparedStmt = null;
		// Holds the field most recently added to the batch, which the error log prints.
		StaticFieldInfo staticFieldInfo = null;
		try {
			String query = names.getPreparedInitialUpdateQuery();
			preparedStmt = conn.prepareStatement(query);
			
			// COMPANY and STREET are always reset to their constant flags and data type. The other
			// defaults are left as stored.
			staticFieldInfo = COMPANY;
			updateField(preparedStmt, staticFieldInfo);
			staticFieldInfo = STREET;
			updateField(preparedStmt, staticFieldInfo);
			for (StaticFieldInfo item : customColumns) {
				staticFieldInfo = item;
				updateField(preparedStmt, item);
			}
			
			if (log.isTraceEnabled()) {
				log.trace("Process query " + query);
			}
			// Sends all entries in one batch: two defaults plus each collected custom field.
			preparedStmt.executeBatch();
		} catch (SQLException e) {
			log.error("Cannot update static CRM field " + staticFieldInfo);
			throw e;
		} finally {
			CRMTableImpl.closeStatement(preparedStmt);
		}
	}

	/**
	 * Reads through the caller's statement first, then updates through a new prepared statement on
	 * conn. The read must finish before the update is built.
	 */
	public static void updateCRMStrucrure(
			Long partitionId, 
			Connection conn, 
			Statement stmt) throws SQLException {
		NamesNarrowTableStructure names = getNames(
				partitionId, DEFAULT_FIELDS.size());
		List<StaticFieldInfo> customColumns = getCustomFieldsForUpdate(
				names, stmt);
		updateFieldsInfo(names, customColumns, conn);
	}

	/**
	 * Uses the seven-field structure and derives each legacy ID from a row's type and sequence
	 * order.
	 */
	public static Map<Long, Long> getIdsForMigration(
			Long partitionId,
			Connection conn) throws SQLException {
		NamesNarrowTableStructure names = getNames(
				partitionId, DEFAULT_FIELDS.size());
		return CRMNamedNarrowTable.getIdsForMigration(names, 

			new CRMNamedNarrowTable.OldStyleIdGenerator() {
				/**
				 * Get potential new ID for field in previous CRM structure
				 * @param index type of field
				 * @param sequenceOrder order which have this field inside user list
				 * @return reconstructed identifier 
				 */
				@Override
				public long getId(byte index, byte sequenceOrder) {
					// Stores sequence order plus one in the upper bits and the type in the low
					// byte. For example, index 3 with order 0 gives (1 << 8) | 3 = 259.
					long hash = (sequenceOrder + 1);
					// The 0xFF mask stops a negative type from spreading its sign, so index -1
					// becomes 255 instead of clearing the upper bits.
					hash = (hash << 8) | (index & 0xFF);
					return hash;
				}
			},
			conn);
	}
}
