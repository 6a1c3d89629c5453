/*
 * Keeps CRM record data in a narrow table with one row per record key and field type, plus a names
 * catalogue of field definitions reached through getNames(), and runs its SQL on a JDBC connection
 * the caller supplies. readColumnNames loads field definitions from the database into the
 * catalogue. Adding, updating and removing fields change the catalogue first and the database
 * second, and they restore or revert the catalogue when the SQL fails. Record writes turn each
 * non-blank field value into one row, and record reads copy aliased result columns back by field
 * name. Subclasses supply column checks, value validation and the field group for each type index.
 */
package com.syratec.inf.crm;

import com.syratec.inf.SqlUtil;
import com.syratec.inf.crm.structure.ColumnMetaData;
import com.syratec.inf.crm.structure.CrmFieldInfoImpl;
import com.syratec.inf.crm.structure.FieldGroup;
import com.syratec.inf.crm.structure.NamedNarrowTableStructure;
import com.syratec.inf.crm.structure.NamesNarrowTableStructure;
import com.syratec.inf.crm.structure.PackSequenceOrderException;
import com.syratec.inf.crm.structure.StaticFieldInfo;
import com.syratec.inf.interfaces.CRMFieldInfoLight;
import com.syratec.inf.interfaces.CRMFieldValueCompositeException;
import com.syratec.inf.interfaces.CRMMaxCustomFieldsException;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.inf.interfaces.FieldAlreadyExistException;
import com.syratec.inf.interfaces.FieldDoesNotExistException;
import com.syratec.inf.interfaces.InfException;
import com.syratec.inf.interfaces.MappingAlreadyExistException;
import com.syratec.util.FlagsUtil;
import com.syratec.util.StrUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.Validate;
import org.jboss.logging.Logger;

public abstract class CRMNamedNarrowTable extends NamedNarrowTableStructure
		implements CRMRecordAccessor, CRMStructureAccessor {
	private final static Logger log = Logger.getLogger(
			CRMNamedNarrowTable.class);

	/**
	 * Stays null unless a subclass or caller sets it; removeField refuses to run while it is null,
	 * and once the name row is deleted it receives the field's type index for the rest of the
	 * removal.
	 */
	protected DelayedRemoveFieldsExecutor delayedRemoveFieldsExecutor = null;

	protected CRMNamedNarrowTable(String name, String alias,
			String keyColumn, String keyColumnAliasSuffix,
			ColumnMetaData dataColumnMetaData) {
		super(name, alias, keyColumn,
				keyColumnAliasSuffix, dataColumnMetaData);
	}

	/**
	 * read ColumnNames from DB and add them to Names
	 */
	public void readColumnNames(Connection conn) throws InfException {
		// Each row becomes a CrmFieldInfoImpl that is added with addExistingField. A SQLException
		// on one row is logged and that row is skipped, so the remaining rows still load.
		String sql = getNames().getSelectQuery();
		Statement stmt = null;
		ResultSet rs = null;

		try {
			stmt = conn.createStatement();
			if (log.isTraceEnabled())
				log.trace("Process query " + sql);
			rs = stmt.executeQuery(sql);

			while (rs.next()) {
				try {
					long fieldId = rs.getLong(
							getNames().getIdColumnName());
					String fieldName = rs.getString(
							getNames().getDataColumnName());
					// getByte returns 0 for SQL NULL, so a missing type or sequence order comes
					// through as 0, not null.
					Byte index = rs.getByte(getNames().getTypeFieldName());
					Byte sequenceOrder = rs.getByte(
							getNames().getSequenceOrderColumnName());
					long flags = rs.getLong(getNames().getFlagsColumnName());
					byte dataTypeId
							= rs.getByte(getNames().getDataTypeColumnName());

					CrmFieldInfoImpl crmFieldInfoImpl = new CrmFieldInfoImpl(
							fieldId, index, sequenceOrder, flags, dataTypeId,
							fieldName, getName(),
							getDataColumnMetaData().getName(),
							getAlias(), getFieldGroup(index));

					getNames().addExistingField(crmFieldInfoImpl);

				} catch (SQLException se) {
					log.error("Cannot read column name", se);
				}
			}

			// Runs only after every row has been added. Any exception from it or from the query is
			// logged and wrapped as an InfException.
			checkColumnNames();

		} catch (Exception e) {
			log.error("Cannot read column names", e);
			throw CRMTableImpl.wrapException(e);

		} finally {
			CRMTableImpl.closeStatement(stmt);
			CRMTableImpl.closeResultSet(rs);

			// Runs even when loading failed, so the count logged here can be partial. Going over
			// getMaxColumn only logs a warning and rejects nothing.
			int totalFields = getNames().getFieldsInfo().size();
			if (log.isDebugEnabled()) {
				StringBuilder buf = new StringBuilder();
				buf.append("Columns : \n");
				for (CrmFieldInfoImpl fieldInfo
						: getNames().getFieldsInfo()) {
					buf.append(fieldInfo.getName());
					buf.append(',');
				}
				buf.append("\nTotal - ");
				buf.append(totalFields);
				log.debug(buf.toString());
			}

			if (totalFields > getMaxColumn()) {
				log.warn("Total CRM columns is " + totalFields
						+ ", but currently max CRM columns is "
						+ getMaxColumn());
			}
		}

	}

	/**
	 * Called at the end of readColumnNames, once all stored fields are in the catalogue.
	 */
	protected abstract void checkColumnNames() throws InfException;

	/**
	 * Reports problems through the collector rather than by throwing. validateCrmFields calls it
	 * only for non-blank values.
	 */
	protected abstract void checkFieldForErrors(Long fieldId, String fieldName,
			String fieldValue,
			CRMFieldValueCompositeException.ErrorCollector errorCollector);

	/**
	 * Gives the group for a type index read from the names table; newly added fields are always
	 * given EXTRA_DATA_FIELDS instead.
	 */
	protected abstract FieldGroup getFieldGroup(
			byte index);

	@Override
	public List<String> getFieldNames() {
		// Builds a new list in catalogue order on each call.
		List<String> fieldNames = new ArrayList<String>();
		for (CrmFieldInfoImpl crmFieldInfoImpl
				: getNames().getFieldsInfo()
				) {
			fieldNames.add(crmFieldInfoImpl.getName());
		}
		return fieldNames;
	}

	@Override
	public CrmFieldInfoImpl getFieldInfo(String fieldName) {
		return getNames().getFieldInfo(fieldName);
	}

	public CrmFieldInfoImpl getFieldInfoById(Long fieldId) {
		return getNames().getFieldInfoById(fieldId);
	}

	@Override
	public List<CrmFieldInfoImpl> getFieldsInfo() {
		return getNames().getFieldsInfo();
	}

	private static void createField(StaticFieldInfo crmFieldInfo,
			long id, NamesNarrowTableStructure names, Connection conn)
			throws InfException {
		// The argument order here (id, type index, quoted name, sequence order, flags, data type
		// id) must match the placeholders in the catalogue's insert template.
		String sql = String.format(names.getInsertQuery(),
				id,
				crmFieldInfo.getIndex(),
				SqlUtil.quoteSQLString(crmFieldInfo.getName()),
				crmFieldInfo.getSequenceOrder(),
				crmFieldInfo.getFlags(),
				crmFieldInfo.getDataTypeId()
		);

		Statement stmt = null;
		ResultSet rs = null;
		try {
			stmt = conn.createStatement();
			if (log.isTraceEnabled())
				log.trace("Process query " + sql);
			stmt.execute(sql);
		} catch (Throwable e) {
			log.error(e.getMessage(), e);
			throw CRMTableImpl.wrapException(e);
		} finally {
			CRMTableImpl.closeResultSet(rs);
			CRMTableImpl.closeStatement(stmt);
		}
	}

	protected void addField(CRMFieldInfoLight fieldInfo,
			long id, Collection<Integer> lockedTypes, Connection conn)
			throws FieldAlreadyExistException, CRMMaxCustomFieldsException,
			MappingAlreadyExistException, InfException {
		CrmFieldInfoImpl crmFieldInfo = new CrmFieldInfoImpl(fieldInfo,
				FieldGroup.EXTRA_DATA_FIELDS, getName(),
				getDataColumnMetaData().getName(), getAlias());
		// If the catalogue has no free sequence order, the orders are packed in both the database
		// and the catalogue, and the add is retried once. A second PackSequenceOrderException
		// propagates to the caller.
		try {
			getNames().addField(crmFieldInfo, lockedTypes);
		} catch (PackSequenceOrderException e) {
			packSequenceOrderForFields(conn);
			getNames().addField(crmFieldInfo, lockedTypes);
		}

		try {
			// The catalogue entry already exists at this point; only after the insert succeeds is
			// the id copied back to the caller's fieldInfo.
			createField(crmFieldInfo, id, getNames(), conn);
			crmFieldInfo.setId(id);
			crmFieldInfo.setId(id);
			fieldInfo.setId(crmFieldInfo.getId());
		} catch (Throwable e) {
			log.error(e.getMessage(), e);
			try {
				// Takes back the catalogue entry added above, using the caller's id and name. A
				// failure here is only logged, so the original error is the one rethrown.
				getNames().removeField(fieldInfo.getId(), fieldInfo.getName());
			} catch (Exception ex) {
				log.error(ex.getMessage(), ex);
			}
			throw CRMTableImpl.wrapException(e);
		}
	}

	private void packSequenceOrderForFields(Connection conn)
			throws FieldDoesNotExistException, InfException {
		String sql = getNames().getPreparedUpdateSequenceOrderQuery();
		PreparedStatement stmt = null;

		try {
			// pack() returns the fields whose sequence order changed. Each one gets an update
			// keyed by its type, and the catalogue is committed only after all updates succeed, or
			// reverted on any failure.
			List<CrmFieldInfoImpl> newFieldsInfo = getNames().pack();
			stmt = conn.prepareStatement(sql);

			for (CrmFieldInfoImpl fieldInfo : newFieldsInfo) {
				if (log.isTraceEnabled())
					log.trace("Process query " + sql);
				stmt.setByte(1, fieldInfo.getSequenceOrder());
				stmt.setByte(2, (byte) fieldInfo.getType());
				stmt.execute();
			}

			getNames().commitChanges();

		} catch (Exception e) {
			log.error("Cannot change SequenceOrder", e);

			getNames().revertChanges();

			throw CRMTableImpl.wrapException(e);
		} finally {
			CRMTableImpl.closeStatement(stmt);
		}
	}

	@Override
	public void updateField(CRMFieldInfoLight fieldInfo, Connection conn)
			throws FieldDoesNotExistException, FieldAlreadyExistException,
			MappingAlreadyExistException, InfException {
		PreparedStatement stmt = null;

		try {
			// Only the flags column is written; prepareForUpdateFieldInfo stages the catalogue
			// change, which is committed after the statement runs.
			String sql = getNames().getPreparedUpdateForFlagsQuery();

			CrmFieldInfoImpl updatedField
					= getNames().prepareForUpdateFieldInfo(fieldInfo);

			stmt = conn.prepareStatement(sql);
			if (log.isTraceEnabled())
				log.trace("Process query " + sql);

			long flags = updatedField.getFlags();

			stmt.setLong(1, flags);
			// The type index is looked up in the catalogue by the field's name, not taken from the
			// caller's object.
			stmt.setByte(2, (byte) getNames().getFieldInfo(
					fieldInfo.getName()).getType());
			stmt.execute();

			getNames().commitChanges();

		} catch (FieldDoesNotExistException fne) {
			throw fne;
		} catch (FieldAlreadyExistException fe) {
			throw fe;
		} catch (MappingAlreadyExistException me) {
			throw me;
		} catch (Exception e) {
			log.error("Cannot updateField", e);

			getNames().revertChanges();

			throw CRMTableImpl.wrapException(e);
		} finally {
			CRMTableImpl.closeStatement(stmt);
		}
	}

	@Override
	public void removeField(CRMFieldInfoLight fieldInfo,
			Connection conn) throws FieldDoesNotExistException, InfException {
		String fieldName = fieldInfo.getName();

		if (delayedRemoveFieldsExecutor == null) {
			InfException e = new InfException("Cannot remove field "
					+ fieldName);
			log.error(e.getMessage(), e);
			throw e;
		}

		// Checks run in this order: an executor is set, the field exists by id, and the field is
		// not permanent. The field is then taken out of the catalogue before any SQL runs.
		CrmFieldInfoImpl cachedValue
				= getNames().getFieldInfoById(fieldInfo.getId());
		if (cachedValue == null) {
			throw new FieldDoesNotExistException(
					"Field " + fieldName + " does not exist.");
		}
		if (cachedValue.isPermanent()) {
			throw new InfException("Can't remove static field "
					+ fieldInfo.getName());
		}

		CrmFieldInfoImpl crmFieldInfoImpl
				= getNames().removeField(fieldInfo.getId(), fieldName);
		int index = crmFieldInfoImpl.getType();

		// Get SQL for remove field
		Statement stmt = null;
		ResultSet rs = null;
		try {
			String sqlRemoveName = getNames().getDeleteQuery(index);
			String sqlCheckUsageName
					= getNames().getDoesFieldlIsUsedQuery(index);


			stmt = conn.createStatement();
			if (log.isTraceEnabled())
				log.trace("Process query " + sqlCheckUsageName);
			rs = stmt.executeQuery(sqlCheckUsageName);

			// The usage query must return a row. No row means the field is missing, and bit 1 set
			// in the first column's flags blocks removal.
			if (rs.next()) {
				long flags = rs.getLong(1);

				// flag bit 1 marks a field in use by the upload service
				if (FlagsUtil.isSet(flags, 1)) {
					throw new InfException(
							"Field " + fieldName
									+ " currently used by Upload service. "
									+ "Please try later...");
				}
			} else {
				throw new FieldDoesNotExistException(
						"Field " + fieldName + " does not exist");
			}


			if (log.isTraceEnabled())
				log.trace("Process query " + sqlRemoveName);
			stmt.execute(sqlRemoveName);

		} catch (Throwable e) {
			// Any failure during the usage check or the delete puts the field back in the
			// catalogue before the error is wrapped.
			getNames().addExistingField(crmFieldInfoImpl);
			throw CRMTableImpl.wrapException(e);
		} finally {
			CRMTableImpl.closeResultSet(rs);
			CRMTableImpl.closeStatement(stmt);
		}

		try {
			// By now the name row is deleted and the catalogue entry is gone. A failure here is
			// wrapped but does not restore either.
			delayedRemoveFieldsExecutor.removeField(index, conn);
		} catch (Exception e) {
			log.error("Error when add task to delayed executor", e);
			throw CRMTableImpl.wrapException(e);
		}
	}

	@Override
	public boolean doesValidFieldName(String newFieldName) {
		// True only when the name clashes with neither an existing column (doesColumnExist) nor a
		// field in the catalogue.
		return !doesColumnExist(newFieldName)
				&& getNames().getFieldInfo(newFieldName) == null;
	}

	@Override
	public void addRecord(CRMRecordValue value, Connection conn)
			throws SQLException {
		processSQL(value, conn, false);
	}

	@Override
	public void updateRecord(CRMRecordValue value, Connection conn)
			throws SQLException {
		processSQL(value, conn, true);
	}

	private void processSQL(CRMRecordValue value,
			Connection conn, boolean isUpdate) throws SQLException {
		// Builds one multi-row insert over every catalogue field. For record 42 with type 3 = "a"
		// and type 5 = "  ", the values part is (42,3, quoted a). In update mode type 5 is also
		// collected for deletion.
		Long masterKeyValue = value.getRecordID();
		StringBuilder sql = new StringBuilder(1024);

		sql.append("Insert into " + getName() + " ( " + getKeyColumn()
				+ " , " + getTypeFieldName()
				+ " , " + getDataColumnMetaData().getName());

		sql.append(" ) values ");
		int count = 0;
		int removeCount = 0;
		boolean isFirstItem = true;
		List<CrmFieldInfoImpl> fieldsInfo = getNames().getFieldsInfo();
		Collection<Integer> removedFieldTypes = new ArrayList<Integer>();

		for (CrmFieldInfoImpl fieldInfo : fieldsInfo) {
			String fieldName = fieldInfo.getName();
			String fieldValue = value.getField(fieldName);
			Integer index = fieldInfo.getType();

			// A null value means the field was not given and is skipped. An empty or
			// whitespace-only value is counted for removal, which only update mode acts on.
			if (fieldValue == null || fieldValue.isEmpty()
					|| fieldValue.trim().isEmpty()) {
				if (fieldValue != null) {
					removedFieldTypes.add(index);
					removeCount++;
				}
				continue;
			}

			if (isFirstItem) {
				isFirstItem = false;
			} else {
				sql.append(",");
			}
			sql.append(String.format("(%1$d,%2$d, %3$s)", masterKeyValue,
					index, SqlUtil.quoteSQLString(fieldValue)));
			count++;
		}

		// Nothing runs when there is nothing to insert and either this is an add or no values are
		// to be removed.
		if (count == 0 && (!isUpdate || removeCount == 0)) {
			return;
		}

		if (count > 0) {
			if (isUpdate) {
				// In update mode, rows whose key and type already exist get their data column
				// overwritten with the new value instead of failing.
				sql.append(" on duplicate key update ");
				sql.append(getDataColumnMetaData().getName());
				sql.append(" = values(");
				sql.append(getDataColumnMetaData().getName());
				sql.append(")");
			}

			Statement stmt = null;
			try {
				stmt = conn.createStatement();
				if (log.isTraceEnabled())
					log.trace("Process query " + sql);
				stmt.execute(sql.toString());
			} finally {
				CRMTableImpl.closeStatement(stmt);
			}
		}

		// Runs after the insert, so a record can both gain new values and lose cleared ones in one
		// call.
		if (isUpdate && removeCount > 0) {
			removeFieldValues(masterKeyValue, removedFieldTypes, conn);
		}
	}

	private void removeFieldValues(Long id, Collection<Integer> fieldTypes,
			Connection conn) throws SQLException {
		// A null id or an empty type list returns without issuing any SQL.
		if (id == null || fieldTypes == null || fieldTypes.size() == 0) {
			return;
		}

		StringBuilder sql = new StringBuilder(1024);
		sql.append("Delete from ").append(getName());
		sql.append(" Where ").append(getKeyColumn()).append(" = ").append(id);
		sql.append(" And ( ");

		boolean isFirstItem = true;
		// For id 42 and types [5, 7] this produces "... = 42 And ( <type column> = 5 Or <type
		// column> = 7 )".
		for (Integer fieldType : fieldTypes) {
			if (isFirstItem) {
				isFirstItem = false;
			} else {
				sql.append(" Or ");
			}
			sql.append(getTypeFieldName());
			sql.append(" = ");
			sql.append(fieldType);
		}
		sql.append(" )");

		Statement stmt = null;
		try {
			stmt = conn.createStatement();
			if (log.isTraceEnabled())
				log.trace("Process query " + sql);
			stmt.execute(sql.toString());
		} finally {
			CRMTableImpl.closeStatement(stmt);
		}

	}

	@Override
	public boolean removeRecord(Long id, Connection conn) throws SQLException {
		String sql = "Delete From " + getName() + " Where " + getKeyColumn()
				+ " = " + id;
		Statement stmt = null;
		try {
			stmt = conn.createStatement();
			if (log.isTraceEnabled())
				log.trace("Process query " + sql);
			// Deletes every field row of the record; true means at least one row existed.
			return (stmt.executeUpdate(sql) > 0);
		} finally {
			CRMTableImpl.closeStatement(stmt);
		}
	}

	@Override
	public int removeRecords(Long[] ids, Connection conn) throws SQLException {
		StringBuilder sql = new StringBuilder();
		sql.append("Delete From ");
		sql.append(getName());
		sql.append(" Where ");
		sql.append(getKeyColumn());
		sql.append(" in (");

		boolean firstItem = true;
		for (Long id : ids) {
			if (firstItem) {
				firstItem = false;
			} else {
				sql.append(", ");
			}
			sql.append(id);
		}
		sql.append(" )");

		Statement stmt = null;
		int rowDeleted = 0;
		try {
			stmt = conn.createStatement();
			if (log.isTraceEnabled())
				log.trace("Process query " + sql);
			// The count is of deleted field rows, not records, so one record with three values
			// counts 3.
			rowDeleted = stmt.executeUpdate(sql.toString());
		} finally {
			CRMTableImpl.closeStatement(stmt);
		}
		return rowDeleted;
	}

	@Override
	public void readRecordFromResultSet(ResultSet rs,
			CRMRecordValue value) {
		List<CrmFieldInfoImpl> fieldsInfo = getNames().getFieldsInfo();
		for (CrmFieldInfoImpl fieldInfo : fieldsInfo) {
			try {
				// Reads each field by its alias. Null values are not set on the record, and a
				// SQLException for one field is logged and skipped.
				String fieldValue = rs.getString(fieldInfo.getFieldAlias());
				if (fieldValue != null) {
					value.setField(fieldInfo.getName(), fieldValue);
				}
			} catch (SQLException se) {
				log.warn("Cannot read field " + fieldInfo.getName(), se);
			}
		}
	}

	protected static void createDefaultFields(NamesNarrowTableStructure names,
			Collection<StaticFieldInfo> fieldsInfo,
			CrmFieldIdGenerator crmFieldIdGenerator, Connection conn) {
		String fieldName = null;
		try {
			// Takes one id from the generator per field. The first failure stops the loop and is
			// only logged with the field name, so later fields are not created.
			for (StaticFieldInfo item : fieldsInfo) {
				fieldName = item.getName();
				long id = crmFieldIdGenerator.next();
				createField(item, id, names, conn);
			}

		} catch (Throwable t) {
			log.error("Cannot create static field " + fieldName, t);
		}
	}

	public static void deleteAllFields(NamesNarrowTableStructure names,
			Connection conn) {
		String sql = names.getDeleteAllQuery();
		Statement stmt = null;
		try {
			stmt = conn.createStatement();
			if (log.isTraceEnabled())
				log.trace("Process query " + sql);
			// Errors are logged and never thrown to the caller.
			stmt.execute(sql);
		} catch (Throwable t) {
			log.error("Cannot delete fields for " + names, t);
		} finally {
			CRMTableImpl.closeStatement(stmt);
		}
	}

	public void validateCrmFields(CRMRecordValue crmRecord,
			CRMFieldValueCompositeException.ErrorCollector errorCollector) {
		// Both arguments are required. Blank values are skipped, so only filled fields reach the
		// subclass check.
		Validate.notNull(crmRecord, "crmRecord");
		Validate.notNull(errorCollector, "errorCollector");

		List<CrmFieldInfoImpl> fieldsInfo = getNames().getFieldsInfo();
		for (CrmFieldInfoImpl fieldInfo : fieldsInfo) {
			String fieldName = fieldInfo.getName();
			String fieldValue = crmRecord.getField(fieldName);
			if (StrUtils.isBlank(fieldValue)) {
				continue;
			}
			checkFieldForErrors(
					fieldInfo.getId(), fieldName, fieldValue, errorCollector);
		}
	}

	/**
	 * Maps old-style field ids to new field ids for migration.
	 */
	public static Map<Long, Long> getIdsForMigration(
			NamesNarrowTableStructure names,
			OldStyleIdGenerator oldStyleIdGenerator, Connection conn) throws SQLException {
		// Map contains <oldStyleId, newFieldId>
		Map<Long, Long> oldToNewId = new HashMap<Long, Long>();

		// Each names row maps the generator's id, built from type index and sequence order, to the
		// stored field id. If two rows give the same old id, the later row overwrites the earlier
		// one.
		String sql = names.getSelectQuery();
		ResultSet rs = null;
		Statement stmt = conn.createStatement();
		try {
			rs = stmt.executeQuery(sql);

			while (rs.next()) {
				byte index = rs.getByte(names.getTypeFieldName());
				byte sequenceOrder = rs.getByte(
						names.getSequenceOrderColumnName());
				long oldStyleFieldId = oldStyleIdGenerator.getId(index,
						sequenceOrder);
				long newStyleFieldId = rs.getLong(
						names.getIdColumnName());

				oldToNewId.put(oldStyleFieldId, newStyleFieldId);

			}
		} finally {
			CRMTableImpl.closeResultSet(rs);
			CRMTableImpl.closeStatement(stmt);
		}

		return oldToNewId;
	}

	/**
	 * Implementations turn a field's type index and sequence order into the old-style id that
	 * getIdsForMigration uses as its map key.
	 */
	public static interface OldStyleIdGenerator {
		long getId(byte index, byte sequenceOrder);
	}
}
