/*
 * Describes one table type for a DBValue subclass: per-account table names, the column list, SQL
 * fragments and a flush interval. Each constructor finds the creating class from the call stack,
 * gathers its static DBValue.Field constants by reflection, then names and renumbers them and
 * caches the insert and select column strings. getCreateTableSQL later reads the same class's
 * static indexDefs array to add indexes, and createValue instantiates the class through its
 * no-argument constructor.
 */
package com.syratec.inf.cdr.db;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ValueKind {

	/**
	 * These are public and not final; the two-argument constructor copies one of them when it
	 * runs, so later changes leave existing kinds unaffected.
	 */
	public static long FLUSH_INTERVAL_MS_NORMAL_PRIORITY = 15000L;
	public static long FLUSH_INTERVAL_MS_HIGH_PRIORITY = 5000L;
	// ValueKind(s) should be instantiated as a static final field of the implementing class.
	private final long flushIntervalMs;
	private final String tableNameSuffix;
	private final Class<DBValue> valueClass;
	private final DBValue.Field[] fieldList;
	private final String insertFieldList;
	private final String selectFieldList;
    private final boolean highPriority;

	@Override
	public String toString() {
		return getTableNameSuffix();
	}

	public String getTableNameSuffix() {
		return tableNameSuffix;
	}

	/**
	 * For account 42 and suffix _cdr_session this gives account_42_cdr_session.
	 */
	public String getTableName(long accountId) {
		return "account_" + accountId + getTableNameSuffix();
	}

	/**
	 * Returns SQL query used to create a suitable DB table to store values of the class DBValue. Note that
	 * only a static field "indexDefs" of the subject DBValue class needs to be defined for the SQL
	 * to be automatically generated.
	 * 
	 * @return Table creation SQL.
	 */
	public String getCreateTableSQL(long accountId) {
		if (valueClass == null) {
			return null;
		}

		try {
			// A value class without a static indexDefs field throws NoSuchFieldException here,
			// which is rethrown as DBValueException; get(null) works only because the field is
			// static.
			Field indexDefsField = valueClass.getDeclaredField("indexDefs");
			DBValue.IndexDef[] indexDefs = (DBValue.IndexDef[]) indexDefsField.get(null);
			return "CREATE TABLE IF NOT EXISTS " + getTableName(accountId) + " (" + DBValue.makeCreateTableFieldsSQL(fieldList)
					+ DBValue.makeCreateTableIndexSQL(indexDefs) + ")";
		}
		catch (Exception e) {
			throw new DBValueException(e.getClass().getSimpleName() + " in getCreateTableSQL: " + e.getMessage(),
					e);
		}
	}

	public String getDropTableSQL(long accountId) {
		if (valueClass == null) {
			return null;
		}

		return "DROP TABLE IF EXISTS " + getTableName(accountId);
	}

	public long getFlushIntervalMs() {
		return flushIntervalMs;
	}

    public boolean isHighPriority(){
        return highPriority;
    }

	private static class CallerClassGetter extends SecurityManager {
		// Index 2 is the class that invoked the ValueKind constructor.
		public Class getCallerClass() {
			return getClassContext()[2];
		}
	}

	public DBValue.Field[] getFieldList() {
		return fieldList;
	}

	public String getInsertFieldsSQL() {
		return insertFieldList;
	}

	public String getSelectFieldsSQL() {
		return selectFieldList;
	}

	/**
	 * Creates a new ValueKind.
	 * 
	 * @param tableNameSuffix
	 *            The DB table name suffix.
	 * @param flushIntervalMs
	 *            The flush cycle delay.
	 */
	public ValueKind(String tableNameSuffix, boolean highPriority, long flushIntervalMs) {
		this.tableNameSuffix = tableNameSuffix;
		this.highPriority = highPriority;
        this.flushIntervalMs = flushIntervalMs;
		valueClass = new CallerClassGetter().getCallerClass();
		fieldList = makeFieldList(valueClass);
		insertFieldList = makeInsertFields(fieldList);
		selectFieldList = makeFieldNameList(fieldList);
	}

    public ValueKind(String tableNameSuffix, boolean highPriority) {
        this.tableNameSuffix = tableNameSuffix;
        this.highPriority = highPriority;
        this.flushIntervalMs = highPriority ? FLUSH_INTERVAL_MS_HIGH_PRIORITY : FLUSH_INTERVAL_MS_NORMAL_PRIORITY;
        valueClass = new CallerClassGetter().getCallerClass();
        fieldList = makeFieldList(valueClass);
        insertFieldList = makeInsertFields(fieldList);
        selectFieldList = makeFieldNameList(fieldList);
    }

	public Class<DBValue> getValueClass() {
		return valueClass;
	}

	public DBValue createValue() throws DBValueException {
		try {
			return valueClass.newInstance();
		}
		catch (Exception e) {
			throw new DBValueException("Cannot create value object of class " + valueClass, e);
		}
	}

	/**
	 * For PreviewDataDBValue this gives participant_fk; a kind with no LONG_PK field falls back to
	 * id.
	 */
	public String getPrimaryKeyFieldName() {
		for (DBValue.Field field : fieldList)
			if (field.getType() == DBValue.FieldType.LONG_PK)
				return field.getName();
		return "id";
	}

	protected static DBValue.Field[] makeFieldList(Class<DBValue> cl) {
		ArrayList<DBValue.Field> list = new ArrayList<DBValue.Field>();
		Field[] allFields = cl.getDeclaredFields();
		for (Field field : allFields) {
			try {
				Class<?> ft = field.getType();
				// Only fields declared exactly as DBValue.Field count, so kind and indexDefs are
				// skipped, and getDeclaredFields leaves out superclass fields.
				if (ft == DBValue.Field.class) {
					DBValue.Field value = ((DBValue.Field) field.get(null));
					// The column name is the lowercased constant name, so SESSION_FK becomes
					// session_fk; this changes the shared static Field object itself.
					value.setName(field.getName().toLowerCase());
					list.add(value);
				}
			}
			catch (DBValueException e) {
				System.out.println(e.getMessage());
				throw e;
			}
			catch (Exception e) {
				throw new DBValueException("Cannot retrieve Field list from class " + cl.getSimpleName(), e);
			}

		}

		// Sorting by each field's existing index and then renumbering from 0 gives each field an
		// index equal to its position in the returned array.
		Collections.sort(list, new Comparator<DBValue.Field>() {
			@Override
			public int compare(DBValue.Field f1, DBValue.Field f2) {
				if (f1.getIndex() < f2.getIndex())
					return -1;
				if (f1.getIndex() > f2.getIndex())
					return 1;
				return 0;
			}
		});
		DBValue.Field[] res = list.toArray(new DBValue.Field[0]);
		for (int i = 0; i < res.length; i++)
			res[i].setIndex(i);
		return res;
	}

	protected static String makeInsertFields(DBValue.Field[] fields) {
		StringBuilder buf = new StringBuilder(1000);
		buf.append("(");
		buf.append(makeFieldNameList(fields));
		buf.append(")");
		return buf.toString();
	}

	/**
	 * For fields id and start_time this gives id,start_time, which makeInsertFields wraps as
	 * (id,start_time); an empty array yields an empty string.
	 */
	protected static String makeFieldNameList(DBValue.Field[] fields) {
		StringBuilder buf = new StringBuilder(1000);
		for (DBValue.Field field : fields) {
			if (buf.length() > 0)
				buf.append(",");
			buf.append(field.getName());
		}
		return buf.toString();
	}
}
