/*
 * Base for database records whose columns are described by the Field list of a ValueKind; each
 * instance holds one value per field plus a modified flag per field. Setters check the field type
 * and record real changes. Once the record is closed and a writing manager is linked, each change
 * posts the record to that manager. The saved, modified and closed flags and errorCount drive
 * forInsert, forUpdate and forRemove, and setSaved resets them after a write. Insert, upsert,
 * update, select and create-table SQL are all built from the same field list, and rows are read
 * back by column position.
 */
package com.syratec.inf.cdr.db;

import com.syratec.inf.SqlUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class DBValue
{
	/**
	 * Prefix of the upsert tail built by getUpdatePartOfInsertSQL; its surrounding spaces let it
	 * follow a VALUES list directly.
	 */
	public static final String ON_DUPLICATE_KEY_UPDATE = " ON DUPLICATE KEY UPDATE ";

	/**
	 * Once error() has been called this many times, forInsert and forUpdate return false, and
	 * forRemove no longer needs the record to be unmodified.
	 */
	public static final int MAX_WRITE_RETRIES = 10;

	/**
	 * Null until setWritingManager; setValue on a closed record throws while this is null and
	 * posts to it otherwise.
	 */
	private DBWritingManager writingManager = null;

	/**
	 * getKind() is called here, before subclass fields are assigned, so it must not depend on
	 * them. Later access goes through field.getIndex(), so fieldList[i].getIndex() must equal i.
	 */
	public DBValue() {
		final int fieldCount = getFieldCount();
		valueList = new Object[fieldCount];

		final Field[] fieldList = getFieldList();
		for (int i = 0; i < fieldCount; i++) {
			Field field = fieldList[i];
			// A per-field default wins over the type's initial value; for example Field(INT_DEF0)
			// without a default starts at 0, and Field(STRING) starts at null.
			if (field.getDefValue() != null) {
				valueList[i] = field.getDefValue();
			} else {
				valueList[i] = field.getType().getInitialValue();
			}
		}
		modifiedFlags = new boolean[fieldCount];

		saved = false;
		// A new record counts as modified with no field flagged, so a closed, never-saved record
		// is not removable until setSaved runs or it reaches MAX_WRITE_RETRIES errors.
		modified = true;
	}

	@Override
	public String toString() {
		final int fieldCount = getFieldCount();
		final Field[] fieldList = getFieldList();
		StringBuilder buf = new StringBuilder();
		buf.append(getKind());
		buf.append("  { ");
		for (int i = 0; i < fieldCount; i++) {
			if (i!=0) buf.append(", ");
			Field field = fieldList[i];
			// Output looks like KIND  { *a=1, b=null }, where a star marks a field changed since
			// the last save or read.
			if (modifiedFlags[i]) 
				buf.append("*");
			buf.append(field.getName());
			buf.append("=");
			buf.append(valueList[i]);
		}
		buf.append(" }");

		return buf.toString();
	}

	public abstract ValueKind getKind();

	/**
	 * Column types: each constant gives its SQL type for table creation and then, in order,
	 * whether it is the primary key, declared not null, rendered as null when zero, numeric,
	 * rendered as 0 when null, and its initial value.
	 */
	enum FieldType {

		LONG_PK("bigint not null primary key", true, true, false, true, false, null),
		LONG("bigint null", false, false, false, true, false, null),
		LONG_NOTNULL("bigint not null", false, true, false, true, false, null),
		LONG_0NULL("bigint null", false, false, true, true, false, null),
		LONG_DEF0("bigint not null default 0", false, false, false, true, true, 0L),
		INT("int null", false, false, false, true, false, null),
		INT_NOTNULL("int not null", false, true, false, true, false, null),
		INT_0NULL("int null", false, false, true, true, false, null),
		INT_DEF0("int not null default 0", false, false, false, true, true, 0),
		SHORT("smallint null", false, false, false, true, false, null),
		SHORT_NOTNULL("smallint not null", false, true, false, true, false, null),
		SHORT_0NULL("smallint null", false, false, true, true, false, null),
		SHORT_DEF0("smallint not null default 0", false, false, false, true, true, (short) 0),
		USHORT_DEF0("smallint unsigned not null default 0", false, false, false, true, true, (short) 0),
		STRING("varchar(255) binary ", false, false, false, false, false, null),
		STRING_NOTNULL("varchar(255) binary not null", false, true, false, false, false, null),
		STRING_DEFEMPTY("varchar(255) binary default ''", false, true, false, false, false, ""),
		STRING512("varchar(512) binary ", false, false, false, false, false, null),
		STRING512_NOTNULL("varchar(512) binary not null", false, true, false, false, false, null),
		STRING512_DEFEMPTY("varchar(512) binary default ''", false, true, false, false, false, ""),
		STRING2048_NOTNULL("varchar(2048) binary not null", false, true, false, false, false, null),
		GUID("varchar(32) binary", false, false, false, false, false, null),
		GUID_NOTNULL("varchar(32) binary not null", false, true, false, false, false, null),
		GUID_DEFEMPTY("varchar(32) binary default ''", false, true, false, false, false, ""),
		TEXT("mediumtext", false, false, false, false, false, null),
		TEXT_NOTNULL("mediumtext not null", false, true, false, false, false, null),
		TEXT_DEFEMPTY("mediumtext not null", false, true, false, false, false, ""),
		BYTE("tinyint null", false, false, false, true, false, null),
		BYTE_NOTNULL("tinyint not null", false, true, false, true, false, null),
		BYTE_DEF0("tinyint not null default 0", false, true, false, true, true, (byte) 0),
		BYTE_DEF1("tinyint not null default 1", false, true, false, true, true, (byte) 1),
		UBYTE_DEF0("tinyint unsigned not null default 0", false, true, false, true, true, (byte) 0),
		DOUBLE("double null", false, false, false, true, false, null),
		DOUBLE_NOTNULL("double not null", false, true, false, true, false, null),
		DOUBLE_DEF0("double not null default 0", false, true, false, true, true, 0.0),
		BLOB("blob null", false, false, false, false, false, null);

		public String getSQLType() {
			return sqlType;
		}

		public boolean isPK() {
			return isPK;
		}

		public boolean convert0ToNull() {
			return convert0ToNull;
		}

		public boolean notNull() {
			return notNull;
		}

		public boolean isNumber() {
			return isNumber;
		}

		public Object getInitialValue() {
			return initialValue;
		}

		/**
		 * Serializes the value with Java object serialization and writes the bytes as a hex
		 * literal, e.g. bytes 0x0A and 0xFF give x'0aff'. Capacity is two characters per byte plus
		 * the x and both quotes. If writing fails, v stays null and SQL null is returned.
		 */
		private String encodeObject(Object value) {
			String v = null;
			try {
				ByteArrayOutputStream bout = new ByteArrayOutputStream();
				ObjectOutput oo = new ObjectOutputStream(bout);
				oo.writeObject(value);
				oo.close();
				byte[] data = bout.toByteArray();
				StringBuilder buf = new StringBuilder(2 * data.length + 3);
				buf.append("x'");
				for (int i = 0; i < data.length; i++) {
					// Masking with 0xFF maps negative bytes to 0..255 so toHexString gives one or
					// two digits, and a single digit gets a leading zero.
					int b = data[i] & 0xFF;
					String h = Integer.toHexString(b);
					if (h.length() < 2) buf.append("0");
					buf.append(h);
				}
				buf.append("'");
				v = buf.toString();
			} catch (IOException e) {
			}
			if (v == null) return "null";
			return v;
		}

		/**
		 * Renders a value as an SQL literal: BLOB as serialized hex, Double through toString,
		 * other numbers through longValue, and strings quoted by SqlUtil.
		 */
		public String valueSQL(Object value) {
			if (value == null) {
				return def0 ? "0" : "null";
			}
			if (this == BLOB) {
				return encodeObject(value);
			}
			if (isNumber) {
				if (value instanceof Double) {
					return value.toString();
				}
				// Any non-Double number goes through longValue, so Integer, Short, Byte and Long
				// print as plain integers; for LONG_0NULL, 0 gives null and 42 gives 42.
				long v = ((Number) value).longValue();
				if (convert0ToNull && v == 0) {
					return "null";
				}
				return String.valueOf(v);
			} else {
				// Non-numeric types other than BLOB expect a String here, and any other object
				// fails the cast.
				return SqlUtil.quoteSQLString((String) value);
			}
		}

		FieldType(String sqlType, boolean isPK, boolean notNull, boolean convert0ToNull, boolean isNumber, boolean def0, Object initialValue) {
			this.sqlType = sqlType;
			this.isPK = isPK;
			this.notNull = notNull;
			this.convert0ToNull = convert0ToNull;
			this.isNumber = isNumber;
			this.def0 = def0;
			this.initialValue = initialValue;
		}

		private final String sqlType;
		private final boolean isPK;
		private final boolean notNull;
		private final boolean convert0ToNull;
		private final boolean isNumber;
		private final boolean def0;
		private final Object initialValue;
	}

	/**
	 * One column: name is filled in later through setName, and index is both the slot in valueList
	 * and, plus one, the JDBC column read in readFromDB.
	 */
	static final class Field
	{
		public Field(FieldType type, Object defValue) {
			this.type = type;
			this.defValue = defValue;
		}

		public Field(FieldType type) {
			this.type = type;
			this.defValue = null;
		}

		public String valueSQL(Object[] valueList) {
			Object value = valueList[index];
			// Null values render as SQL null directly, without consulting the type.
			if (value == null)
				return "null";

			return type.valueSQL(value);
		}

		public FieldType getType() {
			return type;
		}

		public String getName() {
			return name;
		}

		void setName(String name) {
			this.name = name;
		}

		public boolean isPK() {
			return type.isPK();
		}

		public int getIndex() {
			return index;
		}

		void setIndex(int index) {
			this.index = index;
		}

		public Object getDefValue() {
			return defValue;
		}

		private String name = null;
		/**
		 * Each new Field takes the next value of a counter shared by all Field instances, so the
		 * default counts fields across every kind; setIndex can set it to the field's position in
		 * its kind's list.
		 */
		private int index = indexCounter++;
		private final FieldType type;
		private final Object defValue;
		private static int indexCounter = 0;
	}

	static final class IndexDef
	{
		public IndexDef(String name, String option, Field... fields) {
			// Without a name, one is derived from the field names at construction, e.g. fields
			// caller and time give caller_time_index, so those names must already be set.
			if (name == null) {
				StringBuilder buf = new StringBuilder();
				for (Field field : fields) {
					buf.append(field.name);
					buf.append("_");
				}
				buf.append("index");
				name = buf.toString();
			}
			this.name = name;
			this.fields = fields;
			// The trailing space lets getDef yield e.g. UNIQUE KEY caller_time_index
			// (caller,time), or plain KEY ... when the option is null.
			this.option = (option!=null) ? option+" " : "";
		}

		public String getDef() {
			StringBuilder buf = new StringBuilder(100);
			for (Field field : fields) {
				if (buf.length() > 0) {
					buf.append(",");
				}
				buf.append(field.getName());
			}
			return option + "KEY " + name + " (" + buf.toString() + ")";
		}

		private final String name;
		private final String option;
		private final Field[] fields;
	}

	protected final Field[] getFieldList() {
		return getKind().getFieldList();
	}

	protected final int getFieldCount() {
		return getFieldList().length;
	}

	/**
	 * Updates only apply to a record already inserted and changed since, while inserts apply to
	 * any unsaved record; both stop once errorCount reaches MAX_WRITE_RETRIES.
	 */
	public boolean forUpdate() {
		return isModified() && isSaved() && errorCount < MAX_WRITE_RETRIES;
	}

	public boolean forInsert() {
		return !isSaved() && errorCount < MAX_WRITE_RETRIES;
	}

	/**
	 * A closed record may be dropped once nothing is pending, or once it has failed
	 * MAX_WRITE_RETRIES writes, e.g. errorCount 10.
	 */
	public boolean forRemove() {
		return closed && (!isModified() || errorCount >= MAX_WRITE_RETRIES);
	}

	public void close() {
		closed = true;
	}

	public boolean closed() {
		return closed;
	}

	public void error() {
		errorCount++;
	}

	public String getTableName(long ownerId) {
		return getKind().getTableName(ownerId);
	}

	/**
	 * Builds the values tuple in field order, e.g. (5,'abc',null); checking for length above 1
	 * skips the comma before the first value, since the opening parenthesis is already there.
	 */
	public String getInsertDataSQL() {
		final Field[] fieldList = getFieldList();
		StringBuilder buf = new StringBuilder(1000);
		buf.append("(");
		for (Field field : fieldList) {
			if (buf.length() > 1) {
				buf.append(",");
			}
			buf.append(field.valueSQL(valueList));
		}
		buf.append(")");

		return buf.toString();
	}

	public String getInsertHeadingSQL(long ownerId) {
		return "INSERT INTO " + getTableName(ownerId) + " " + getInsertFieldsSQL() + " VALUES ";
	}

	/**
	 * Produces e.g.  ON DUPLICATE KEY UPDATE a=VALUES(a),b=VALUES(b) with lower-cased names from
	 * updateFieldList, or an empty string for an empty list; setLength drops the trailing comma.
	 */
	public String getUpdatePartOfInsertSQL() {
		StringBuilder result = new StringBuilder();
		if (!updateFieldList.isEmpty()) {
			result.append(ON_DUPLICATE_KEY_UPDATE);
			updateFieldList.forEach(field -> {
				String fieldName = field.getName().toLowerCase();
				result.append(fieldName + "=VALUES(" + fieldName + "),");
			});
			result.setLength(result.length() - 1);
		}
		return result.toString();
	}

	public String getInsertFieldsSQL() {
		return getKind().getInsertFieldsSQL();
	}

	/**
	 * Joins name and SQL type of each field with a comma and newline, in field-list order.
	 */
	protected static String makeCreateTableFieldsSQL(Field[] fieldList) {
		StringBuilder buf = new StringBuilder();
		for (Field field : fieldList) {
			if (buf.length() > 0) {
				buf.append(",\n");
			}
			buf.append(field.getName());
			buf.append(" ");
			buf.append(field.getType().getSQLType());
		}

		return buf.toString();
	}

	/**
	 * A comma and newline go before the first index, so the result can follow the column list
	 * directly; indexes are separated the same way, and an empty array gives an empty string.
	 */
	protected static String makeCreateTableIndexSQL(IndexDef[] indexList) {
		StringBuilder buf = new StringBuilder();
		for (int i = 0; i < indexList.length; i++) {
			IndexDef index = indexList[i];
			if (i == 0) {
				buf.append(",\n");
			}
			buf.append(index.getDef());
			if (i < indexList.length - 1) {
				buf.append(",\n");
			}
		}

		return buf.toString();
	}

	/**
	 * Only modified non-key fields go into SET, and the key field supplies the WHERE clause, e.g.
	 * UPDATE t SET name='x' WHERE id=5. Returns null when no non-key field is flagged, so callers
	 * must skip the statement.
	 */
	public String getUpdateRowSQL(long ownerId) {
		final Field[] fieldList = getFieldList();
		StringBuilder buf = new StringBuilder(1000);
		String condition = "";
		boolean changeFound = false;
		for (Field field : fieldList) {
			if (field.isPK()) {
				condition = " WHERE " + field.getName() + "=" + field.valueSQL(valueList);
			} else if (modifiedFlags[field.getIndex()]) {
				changeFound = true;
				if (buf.length() > 0) {
					buf.append(",");
				} else {
					buf.append("UPDATE " + getTableName(ownerId) + " SET ");
				}
				buf.append(field.getName());
				buf.append("=");
				buf.append(field.valueSQL(valueList));
			}
		}
		if (!changeFound) {
			return null;
		}
		buf.append(condition);

		return buf.toString();
	}

	protected boolean isSaved() {
		return saved;
	}

	protected boolean isModified() {
		return modified;
	}

	/**
	 * Change detection uses identity and then equals(), so an Integer and a Long holding the same
	 * number count as a change. On a closed record each real change posts the record to the
	 * writing manager again.
	 */
	private void setValue(Field field, Object value) {
		if (closed && writingManager == null) {
			throw new DBValueException("Cannot set value: " + getKind() + " record is closed for modifications and no writing manager is linked to it.");
		}
		int index = field.getIndex();
		Object oldValue = valueList[index];
		if (oldValue == value) {
			return;
		}
		if (oldValue != null && oldValue.equals(value)) {
			return;
		}

		valueList[index] = value;
		modifiedFlags[index] = true;
		modified = true;

		if (closed) {
			writingManager.post(this);
		}
	}

	/**
	 * After a write: marks the record as stored and clears every change flag, so forInsert and
	 * forUpdate both return false until the next change.
	 */
	public void setSaved() {
		saved = true;
		modified = false;
		for (int i = 0; i < modifiedFlags.length; i++) {
			modifiedFlags[i] = false;
		}
	}

	protected void ensureIsBlob(Field field) {
		if (field.getType() != FieldType.BLOB) {
			throw new DBValueException("Cannot set object value to non-blob field " + field.name + " of " + getKind().getClass().getSimpleName());
		}
	}

	protected void ensureIsNumber(Field field) {
		if (!field.getType().isNumber()) {
			throw new DBValueException("Cannot set numeric value to non-numeric field " + field.name + " of " + getKind().getClass().getSimpleName());
		}
	}

	protected void ensureIsNotNumber(Field field) {
		if (field.getType().isNumber()) {
			throw new DBValueException("Cannot set string value to numeric field " + field.name + " of " + getKind().getClass().getSimpleName());
		}
	}

	protected Object get(Field field) {
		return valueList[field.getIndex()];
	}

	protected void setBlob(Field field, Object value) {
		ensureIsBlob(field);
		if (value == null) {
			setValue(field, null);
			return;
		}
		setValue(field, value);
	}

	protected Object getBlob(Field field) {
		ensureIsBlob(field);
		return get(field);
	}

	/**
	 * Primitive setters store null for zero on types that turn zero into null; boxed setters keep
	 * the value as given, though valueSQL still renders a stored zero as null for those types.
	 */
	protected void set(Field field, long value) {
		ensureIsNumber(field);
		if (value == 0 && field.getType().convert0ToNull()) {
			setValue(field, null);
		} else {
			setValue(field, value);
		}
	}

	protected void set(Field field, Long value) {
		ensureIsNumber(field);
		setValue(field, value);
	}

	protected void set(Field field, String value) {
		ensureIsNotNumber(field);
		setValue(field, value);
	}

	protected void set(Field field, byte value) {
		ensureIsNumber(field);
		if (value == 0 && field.getType().convert0ToNull()) {
			setValue(field, null);
		} else {
			setValue(field, value);
		}
	}

	protected void set(Field field, Byte value) {
		ensureIsNumber(field);
		setValue(field, value);
	}

	protected void set(Field field, short value) {
		ensureIsNumber(field);
		if (value == 0 && field.getType().convert0ToNull()) {
			setValue(field, null);
		} else {
			setValue(field, value);
		}
	}

	protected void set(Field field, Short value) {
		ensureIsNumber(field);
		setValue(field, value);
	}

	protected void set(Field field, int value) {
		ensureIsNumber(field);
		if (value == 0 && field.getType().convert0ToNull()) {
			setValue(field, null);
		} else {
			setValue(field, value);
		}
	}

	protected void set(Field field, Integer value) {
		ensureIsNumber(field);
		setValue(field, value);
	}

	protected void set(Field field, double value) {
		ensureIsNumber(field);
		setValue(field, value);
	}

	protected void set(Field field, Double value) {
		ensureIsNumber(field);
		setValue(field, value);
	}

	/**
	 * Booleans are stored as Integer 1 or 0, so the target must be a numeric field.
	 */
	protected void set(Field field, boolean value) {
		ensureIsNumber(field);
		setValue(field, value ? 1 : 0);
	}

	/**
	 * Mixes the lower 32 bits (high) and upper 32 bits (low) in int arithmetic that may wrap; n=1
	 * gives 113, and 1L<<32 gives 75.
	 */
	protected static int calcHash(long n) {
		int high = (int) n;
		int low = (int) (n >> 32);
		return low * 75 + high * 113;
	}

	/**
	 * Copies columns by position, with field index i read from JDBC column i+1, so the select must
	 * list fields in field-list order. Change flags are cleared, but saved and modified are left
	 * unchanged.
	 */
	protected void readFromDB(ResultSet rs) throws SQLException {
		final Field[] fieldList = getFieldList();
		for (Field field : fieldList) {
			Object obj = rs.getObject(field.getIndex() + 1);
			valueList[field.getIndex()] = obj;
			modifiedFlags[field.getIndex()] = false;
		}
	}

	/**
	 * Selects the kind's fields from its table for the given owner, limited to the ids by
	 * SqlUtil's IN clause on the primary key.
	 */
	public static String getSelectSQL(ValueKind kind, Long ownerId, final List<Long> ids) {
		StringBuilder buf = new StringBuilder();
		buf.append("SELECT " + kind.getSelectFieldsSQL() + " t FROM " + kind.getTableName(ownerId) + " WHERE ");
		buf.append(" ");
		buf.append(kind.getPrimaryKeyFieldName());
		buf.append(" ");
		buf.append(SqlUtil.getInStatement(ids));
		return buf.toString();
	}

	/**
	 * Runs the select on the caller's connection, which stays open, and builds one value per
	 * returned row through kind.createValue(). Row order is whatever the database returns, and an
	 * id with no row adds nothing. SQL errors become DBValueException, and the statement and
	 * result set are closed in every case.
	 */
	public static <T extends DBValue> List<T> readFromDB(Connection conn, Long ownerId, ValueKind kind, List<Long> ids) throws DBValueException {
		List<T> res = new ArrayList<>(ids.size());
		Statement stmt = null;
		ResultSet rs = null;

		try {
			stmt = conn.createStatement();

			String sql = getSelectSQL(kind, ownerId, ids);
			rs = stmt.executeQuery(sql);
			while (rs.next()) {
				// Unchecked cast: T must match what kind.createValue() builds, or a
				// ClassCastException appears where the list is used.
				T item = (T) kind.createValue();
				item.readFromDB(rs);
				res.add(item);
			}

		} catch (SQLException ex) {
			throw new DBValueException("Exception while reading DB value " + kind, ex);
		} finally {
			SqlUtil.close(rs);
			SqlUtil.close(stmt);
		}

		return res;
	}

	protected boolean saved;
	protected boolean modified;
	protected boolean closed = false;

	protected Object[] valueList;

	/**
	 * Fields rewritten on a duplicate key in the upsert tail; the default is an immutable empty
	 * list, so subclasses must replace it rather than add to it.
	 */
	protected List<Field> updateFieldList = Collections.<Field> emptyList();

	protected boolean[] modifiedFlags;

	/**
	 * Raised by error() and compared against MAX_WRITE_RETRIES.
	 */
	protected int errorCount = 0;

	public void setWritingManager(DBWritingManager writingManager) {
		this.writingManager = writingManager;
	}
}
