/*
 * Base class for database update steps that inspect MySQL tables through a caller-supplied JDBC
 * Statement and change them only when the current state differs from the wanted one, so each step
 * can run again without harm. The metadata helpers read "show columns", "show create table", "show
 * index" and "show full tables" output. The schema-changing helpers then build ALTER TABLE text
 * and send it through executeUpdate. Subclasses put their work in run(). setParams fills in the
 * logger, name, release and version counter, and setContext supplies the version manager and id
 * cache. matchRelease and checkVersion decide whether the step applies, and setUpdateSuccess or
 * setUpdateError records the outcome. setContext logs through the logger that setParams stores, so
 * setParams has to be called first.
 */
package com.syratec.inf.ejb.updates;

import com.syratec.datamodel.EntityUtils;
import com.syratec.inf.SqlUtil;
import com.syratec.inf.ejb.DBObjectVersionManager;
import com.syratec.inf.ejb.LocalIdsCache;
import com.syratec.inf.ejb.Release;
import com.syratec.inf.interfaces.IdFactory;
import com.syratec.inf.interfaces.IdGen;
import com.syratec.util.FieldAppender;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jboss.logging.Logger;

public abstract class Updater {

	/**
	 * Sentinel for an explicit SQL NULL default, matched by identity in buildColumnDefinition. A
	 * Java null there means no Default clause at all, while this object produces " Default NULL".
	 */
	public static final Object NULL = new Object();

	/**
	 * Holds a snapshot of the first row that "show columns ... like" returns for one column.
	 */
	public static class ColumnProperties {
		/**
		 * Splits a type such as "varchar(255)" into the base name (group 1) and the text inside
		 * the parentheses (group 2). Only the start is anchored, so "int(10) unsigned" still
		 * matches, with group 2 being "10".
		 */
		private static Pattern dataTypePattern = Pattern.compile("^(\\w+)\\((.+)\\)");
		public final String columnType;
		/**
		 * Holds the parenthesised length when that text parses as an integer, otherwise 0. For
		 * example, "decimal(10,2)" gives 0.
		 */
		public final long maxLen;
		public final boolean isNullable;
		public final Object columnDefault;
		
		private ColumnProperties (String columnType, long maxLen, boolean isNullable, Object columnDefault) {
			this.columnType = columnType;
			this.maxLen = maxLen;
			this.isNullable = isNullable;
			this.columnDefault = columnDefault;
		}
		
		/**
		 * Wraps the result of "show columns" command
		 * @param stmt
		 * @param tableName
		 * @param columnName
		 * @return the column properties, or null if the column is not found
		 * @throws SQLException
		 */
		public static ColumnProperties get (Statement stmt, String tableName, String columnName) throws SQLException {
			ColumnProperties p = null;
			ResultSet rs = null;
			try {
				rs = stmt.executeQuery("show columns from `" + tableName + "` like '" + columnName + "'");
				if (rs.next()) {
					long maxLen = 0;
					String colType = rs.getString("Type");
					// The unsigned flag is read before the pattern strips everything after the
					// parentheses, and it is appended again further down. "int(10) unsigned"
					// therefore ends up as columnType "int unsigned" with maxLen 10.
					boolean isUnsigned = colType.toLowerCase().endsWith(" unsigned");
					Matcher matcher = dataTypePattern.matcher(colType);
					if (matcher.find()) {
						colType = matcher.group(1);
						try {
							// If the parentheses hold a list or precision, parsing fails, the
							// exception is swallowed and maxLen stays 0.
							maxLen = Integer.parseInt(matcher.group(2));
						} catch (Exception e) {
							// do nothing
						}
					}
					boolean isNullable =  "YES".equalsIgnoreCase(rs.getString("Null"));
					// Kept as the driver returns it; it is null when the column has no default.
					Object columnDefault = rs.getObject("Default");
					if (isUnsigned) {
						colType = colType + " unsigned";
					}
					p = new ColumnProperties(colType, maxLen, isNullable, columnDefault);
				}
			} finally {
				SqlUtil.close(rs);
			}
			return p;
		}
		
	}
	
	/**
	 * Describes one single-column foreign key, as parsed from the text of SHOW CREATE TABLE.
	 */
	public static class FKProperties {
		/**
		 * Matches one constraint line with exactly one local and one referenced column, each a
		 * word-character name. Constraints that span several columns do not match and are never
		 * found.
		 */
		private static Pattern constraintPattern = Pattern.compile("^\\s*CONSTRAINT `(\\w+)` FOREIGN KEY \\(`(\\w+)`\\) REFERENCES `(\\w+)` \\(`(\\w+)`\\)");
		public final String fkName;
		public final String columnName;
		public final String referencedTableName;
		public final String referencedColumnName;
		
		private FKProperties (String fkName, String columnName, String referencedTableName, String referencedColumnName) {
			this.fkName = fkName;
			this.columnName = columnName;
			this.referencedTableName = referencedTableName;
			this.referencedColumnName = referencedColumnName;
		}
		
		/**
		 * Finds foreign key constraint based on given parameters
		 * @param stmt
		 * @param tableName
		 * @param columnName if null, any column matches
		 * @param referencedTableName if null, any referenced table matches
		 * @param referencedColumnName if null, any referenced column matches
		 * @return the first matching constraint, or null if none is found
		 * @throws SQLException 
		 */
		public static FKProperties get (Statement stmt, String tableName, String columnName, String referencedTableName, String referencedColumnName) throws SQLException {
			FKProperties p = null;
			ResultSet rs = null;
			try {
				rs = stmt.executeQuery("show create table `" + tableName + "`");
				if (rs.next()) {
					// Column 2 of the SHOW CREATE TABLE result holds the full DDL text. It is
					// split into lines so that each CONSTRAINT line is tested on its own.
					String[] lines = rs.getString(2).split("\n");
					for (String line : lines) {
						Matcher matcher = constraintPattern.matcher(line);
						if (matcher.find()) {
							// A null filter acts as a wildcard. The first line that passes all
							// three filters wins and ends the loop.
							if (columnName == null || columnName.equals(matcher.group(2))) {
								if (referencedTableName == null || referencedTableName.equals(matcher.group(3))) {
									if (referencedColumnName == null || referencedColumnName.equals(matcher.group(4))) {
										p = new FKProperties(matcher.group(1), matcher.group(2), matcher.group(3), matcher.group(4));
										break;
									}
								}
							}
						}
					}
				}
				
			} finally {
				SqlUtil.close(rs);
			}
			return p;
		}
	}
	
	public ColumnProperties getColumnProperties (Statement stmt, String tableName, String columnName) throws SQLException {
		return ColumnProperties.get(stmt, tableName, columnName);
	}
	
	/**
	 * Runs "Alter Table `t` <clause>" only when the clause builder returns a non-blank clause. Any
	 * failure is logged with the table and column, then rethrown.
	 */
	public void enforceColumnCorrectness(Statement stmt, String tableName, String columnName, String columnType, 
											AllowNull allowNull, Object defaultValue, boolean noDefValueCheck, String columnDefinition) throws SQLException
	{
		String sqlClause = enforceColumnCorrectnessClause(stmt, tableName, columnName, columnType, allowNull, defaultValue, noDefValueCheck, columnDefinition);
 
		if(!sqlClause.trim().isEmpty())
		{
			String sql = "Alter Table `" + tableName + "` " + sqlClause;
			
			try {
				executeUpdate(stmt, sql);
			} catch (SQLException e) {
				log.error("Error while enforcing the correctness of " + tableName + "." + columnName + " column", e);
				throw e;
			}
		}
	}
	
	/**
	 * Returns "Add Column <definition>" when the column is missing, "Modify Column <definition>"
	 * when it differs, and an empty string when it already matches. The checks run in this order:
	 * type, nullability, varchar length, default. Each later check runs only while the column
	 * still counts as correct. columnType is compared with the base type parsed by
	 * ColumnProperties, so callers pass "varchar" or "int unsigned" without a length.
	 */
	public String enforceColumnCorrectnessClause(Statement stmt, String tableName, String columnName, String columnType, 
											 AllowNull allowNull, Object defaultValue, boolean noDefValueCheck, String columnDefinition) throws SQLException
	{
		String sqlClause = "";
		
		try {
			ColumnProperties p = ColumnProperties.get(stmt, tableName, columnName);
			if (p != null) {
				boolean isColumnOK = p.columnType.equalsIgnoreCase(columnType);
				// check nullable
				if (isColumnOK && allowNull != null) {
					// A null allowNull skips the nullability check entirely.
					isColumnOK = (p.isNullable == (allowNull == AllowNull.YES));
				}
				// check length
				if (isColumnOK && "varchar".equalsIgnoreCase(columnType)) {
					// Only varchar lengths are compared, and the length is read from the first "("
					// and ")" in columnDefinition. For "`name` varchar(64) Not Null", len is "64",
					// which is checked against the stored maxLen. With no parentheses or
					// unparsable text, the length is not compared.
					int openIdx = columnDefinition.indexOf("(");
					int closeIdx = columnDefinition.indexOf(")");
					long parsedLen = p.maxLen;
                    if (openIdx > 0 && closeIdx > 0 && closeIdx > openIdx + 1) {
                        String len = columnDefinition.substring(openIdx + 1, closeIdx);
                        try {
                            parsedLen = Long.valueOf(len);
    						isColumnOK = p.maxLen == parsedLen;
                        } catch (Exception e) {
                            log.error("Cannot parse column length " + len + " from " + columnDefinition);
                        }
                    }
				}
				// check default value
				if (isColumnOK && !noDefValueCheck) {
					// When both values are present, their string forms are compared, so an Integer
					// 0 matches a stored "0". Otherwise both must be null for the column to count
					// as correct.
					if (defaultValue != null && p.columnDefault != null) { 
						isColumnOK = defaultValue.toString().equals(p.columnDefault.toString());
					} else {
						isColumnOK = defaultValue == p.columnDefault;
					}
				}
				if (!isColumnOK)
				{
					log.info("enforceColumnCorrectness( "+tableName+"."+ columnName +" ) - modify existing column");
					sqlClause = "Modify Column " + columnDefinition;
				}
				else
				{
					log.debug("enforceColumnCorrectness( "+tableName+"."+ columnName+" ) - column is already of proper type");
				}
			} else {
				log.info("enforceColumnCorrectness( "+tableName+"."+ columnName+" ) - adding new column");
				sqlClause = "Add Column " + columnDefinition;
			}
			
			return sqlClause;
		}catch(SQLException e)
		{
			log.error("Error while enforcing the correctness of " + tableName + "." + columnName + " column", e);
			throw e;
		}
	}
	
	/**
	 * Looks the index up by name, ignoring case. A missing index is added. An existing index whose
	 * uniqueness differs from indexOption is dropped and re-added in the same ALTER statement, for
	 * example "alter table `t` drop index `i`, add unique index `i`(a, b)". Any other existing
	 * index is left as it is.
	 */
	protected void createIndex(Statement stmt, String tableName, String indexName, String indexOption, String columnsDefinition) throws SQLException {
		StringBuilder sql = new StringBuilder("alter table `").append(tableName).append("` ");
		
		if(log.isTraceEnabled()) {
			log.trace( "Attempting to create " + indexName + " index on " + tableName + " table" );
		}
		
		try {
			// checks index existance
			boolean indexExists = false;
			boolean indexIsUnique = false;
			ResultSet rs = stmt.executeQuery("Show Index From `" + tableName + "`");
			while (rs.next()) {
				if (rs.getString("key_name").equalsIgnoreCase(indexName)) {
					indexExists = true;
					// SHOW INDEX returns one row per indexed column. Uniqueness belongs to the
					// whole index, so the first row with the name is enough.
					indexIsUnique = !rs.getBoolean("non_unique");
					break;
				}
			}
			rs.close();

			if (indexExists) {
				// Only the option "unique", in any case, counts as unique. Any other option, or
				// null, is expected to be non-unique.
				boolean shouldBeUnique = indexOption != null && indexOption.equalsIgnoreCase("unique");
				if (shouldBeUnique != indexIsUnique) {
					if (log.isDebugEnabled())
						log.debug("Existing index is "+ (indexIsUnique? "" : "not ") +"unique: will be dropped and recreated");
					sql.append("drop index `").append(indexName).append("`, ");
					// Cleared so that the add below runs and the log reports the index as created.
					indexExists = false;
				}
			}
			
			if (!indexExists) {
				String sqlString = sql.append("add ").append(indexOption == null? "" : indexOption).append(" index `")
						.append(indexName).append("`").append("(").append(columnsDefinition).append(")").toString();
				executeUpdate(stmt, sqlString);
			}
			
			if (indexExists) {
				log.info(indexName + " index already exists on " + tableName+ " table");
			} else {
				log.info(indexName + " index is created on " + tableName+ " table");
			}
		} catch (SQLException e) {
			log.error("Error while creating " + indexName + " index on " + tableName + " table", e);
			throw e;
		}
	}
	
	/**
	 * Drops the index only when SHOW INDEX lists it. A missing index is logged at info level and
	 * is not an error.
	 */
	protected void removeIndex(Statement stmt, String tableName, String indexName) throws SQLException {
		if( log.isTraceEnabled() )
			log.trace( "Attempting to remove " + indexName + " index on " + tableName + " table" );
		
		// checks index existance
		ResultSet rs = null;
		boolean indexExists = false;
		try {
			String sql = "Show Index From `" + tableName + "`";
			rs = stmt.executeQuery(sql);
			while (rs.next()) {
				if (rs.getString("key_name").equalsIgnoreCase(indexName)) {
					indexExists = true;
					break;
				}
			}
			rs.close();
			
			if (indexExists) {
				sql = "alter table `" + tableName + "` drop index `" + indexName + "`";
				executeUpdate(stmt, sql);
			}
	
			if (indexExists) {
				log.info(indexName + " index on table " + tableName + " has been removed");
			} else {
				log.info(indexName + " index not found on table " + tableName);
			}
		} finally {
			SqlUtil.close(rs);
		}
	}
	
	/**
	 * Example: ("age", type, AllowNull.NO, 0) gives "`age` <mysql type> Not Null Default 0". Any
	 * allowNull other than YES, including null, gives Not Null. The default is appended verbatim,
	 * so string defaults must carry their own quotes.
	 */
	protected String buildColumnDefinition(
			String columnName,
			ColType columnType,
			AllowNull allowNull,
			Object defaultValue) 
	{
		return "`" + columnName + "` " + columnType.getMysqlType() + (allowNull == AllowNull.YES ? " Null" : " Not Null")
				   + (defaultValue == null ? "" : (defaultValue == NULL? " Default NULL" : " Default " + defaultValue));
	}

	protected String buildColumnDefinition(
			String columnName,
			ColType columnType,
			AllowNull allowNull,
			Object defaultValue,
			String additional) 
	{
		// Appends ", " and the extra text, so the result can carry further comma-separated ALTER
		// clauses after the column definition.
		return buildColumnDefinition(columnName, columnType, allowNull, defaultValue) + ", " + additional;
	}

	
	/**
	 * Drops the column only when it exists. A foreign key on the column is removed first, so the
	 * constraint does not block the drop.
	 */
	public void removeColumn(Statement stmt, String tableName, String columnName) throws SQLException {
		if( log.isTraceEnabled() )
			log.trace( "Attempting to remove column from table: " + tableName + "." + columnName );

		try {
			String sql;
			ResultSet rs = null;
			
			try {
				// Backslash-escapes quote, underscore and percent, so the LIKE pattern matches
				// only the literal name. For example, "user_id" becomes "user\_id".
				String columnMask = addMaskChar(addMaskChar(addMaskChar(columnName, '\''), '_'), '%');
				sql = "Show Columns From `" + tableName + "` Like '" + columnMask + "'";
				rs = stmt.executeQuery(sql);
				if (rs.next()) {
					// The result set is closed before removeForeignKey runs further queries on the
					// same Statement.
					SqlUtil.close(rs);
					removeForeignKey(stmt, tableName, columnName);
					sql = "alter table `" + tableName + "` drop column " + columnName;
					executeUpdate(stmt, sql);
					log.info("Removed column " + tableName + "." + columnName);
				}
			} finally {
				SqlUtil.close(rs);
			}
		} catch (SQLException e) {
			log.error("Error while removing column " + tableName + "." + columnName + " column", e);
			throw e;
		}
	}
	

	/**
	 * Compares the current default with the requested one, ignoring case. A null request drops an
	 * existing default. A different value is set as a quoted string with single quotes
	 * backslash-escaped, so "it's" is sent as 'it\'s'. A missing column changes nothing, but the
	 * closing info line is logged anyway.
	 */
	protected void updateColumnDefaultValue(Statement stmt, String tableName, String columnName, String columnDefaultValue) throws SQLException 
	{
		log.debug( "Attempting to set default value for "+tableName+"."+columnName+" column" );
		try {
			String sql;
			ResultSet rs = null;
			
			String quotedDefaultValue = addMaskChar(columnDefaultValue, '\'');

			sql = null;
			rs = stmt.executeQuery("show columns from `" + tableName + "` like '" + columnName + "'");
			if (rs.next()) {
				String fieldDefault = rs.getString("Default");
				// Closed here because the ALTER that may follow runs on the same Statement.
				rs.close();
				if (columnDefaultValue == null && fieldDefault != null) {
					sql = "Alter Table `" + tableName + "` Alter Column `" + columnName + "` DROP DEFAULT";
					executeUpdate(stmt, sql);
				} else if (columnDefaultValue != null && (fieldDefault == null || !fieldDefault.equalsIgnoreCase(columnDefaultValue))) {
					sql = "Alter Table `" + tableName + "` Alter Column `" + columnName + "` SET DEFAULT '" + quotedDefaultValue + "'";
					executeUpdate(stmt, sql);
				}
			}
			log.info("Default value for "+tableName+"."+columnName+" column is set");
		} catch (SQLException e) {
			log.error("Error while setting default value for " + tableName + "." + columnName + " column", e);
			throw e;
		}
	}
	
	/**
	 * Accepts comma-separated clauses of the form "<add|drop|modify> column <name> ...". Each
	 * clause is kept or dropped based on whether the column exists: add only when missing, modify
	 * and drop only when present. The kept clauses are sent as one ALTER. For example, "add column
	 * a int, modify column b int" with both columns present sends only "modify column b int".
	 */
	protected void alterTable(Statement stmt, String tableName, String alterCode) throws SQLException 
	{
		try {
			ResultSet rs = null;
			
			// Clauses are cut at every comma, so a single clause must not contain a comma itself.
			String[] instructions = alterCode.split(",\\s*");
			// Both maps are keyed by column name, so a later clause for the same column replaces
			// an earlier one. Because they are HashMaps, the compiled clauses follow hash order
			// rather than input order.
			Map<String, String> columnOperation = new HashMap<String, String>();
			Map<String, String> columnInstruction = new HashMap<String, String>();
			
			for (String instruction : instructions)
			{
				// Tokens are split on single spaces: lex[0] is the operation, lex[1] must be
				// COLUMN, and lex[2] is taken as the column name.
				String[] lex = instruction.split(" ");
				if (lex.length < 2) {
					log.error("Error, incorrect alter instruction, ignoring: '" + instruction + "'");
				}
				else if ("drop".equalsIgnoreCase(lex[0]) || "add".equalsIgnoreCase(lex[0]) || "modify".equalsIgnoreCase(lex[0]))
				{
					if ("COLUMN".equalsIgnoreCase(lex[1])) {
						columnOperation.put(lex[2], lex[0]);
						columnInstruction.put(lex[2], instruction);
					} else {
						// ignore instructions not followed by COLUMN for the time being
						log.error("Unsupported alter instruction, ignoring: " + lex[0] + ", " + instruction);	
					}
				} else {
					// unsupported instruction: ignore and proceed
					log.error("Unsupported alter instruction, ignoring: " + lex[0] + ", " + instruction);
				}	
			}
			
			StringBuilder alterCodeCompiled = new StringBuilder();
			String separator = "";
			for (String columnName : columnOperation.keySet()) {
				String sql = "Show Columns From `" + tableName + "` Like '" + addMaskChar(addMaskChar(addMaskChar(columnName, '\''), '_'), '%') + "'";
				if(log.isDebugEnabled()) {
					log.debug("enforceColumnCorrectness: going to execute "+sql);
				}
				rs = stmt.executeQuery(sql);
				if (rs.next()) {
					if ("modify".equalsIgnoreCase(columnOperation.get(columnName)) || "drop".equalsIgnoreCase(columnOperation.get(columnName))) {
						alterCodeCompiled.append(separator).append(columnInstruction.get(columnName));
					} else {
						log.debug("Column '" + columnName + "' already exist, operation '" + columnOperation.get(columnName) + "' is ignored");
					}
				} else {
					if ("add".equalsIgnoreCase(columnOperation.get(columnName))) {
						alterCodeCompiled.append(separator).append(columnInstruction.get(columnName));
					} else {
						log.debug("Column '" + columnName + "' doesn't exist, operation '" + columnOperation.get(columnName) + "' is ignored");
					}
				}
				// The separator is set only once a piece has been appended, so a skipped first
				// column leaves no leading comma.
				separator = alterCodeCompiled.length() > 0 ? ", " : "";
			}
			
			if (alterCodeCompiled.length() > 0) {
				String sql = "Alter Table `" + tableName + "` " + alterCodeCompiled.toString();
				executeUpdate(stmt, sql);
			} else {
				log.debug("table is up-to-date ");
			}
		} catch (SQLException e) {
			log.error("Error while altering table " + tableName, e);
			throw e;
		}
	}
	
	/**
	 * Puts a backslash before every occurrence of ch. For example, "a_b_c" with '_' gives
	 * "a\_b\_c". A null input gives null.
	 */
	protected static String addMaskChar(String str, char ch) {
		if (str == null) return null;
		
		StringBuilder sb = new StringBuilder();
		int found = 0, from = 0;
		
		while ((found = str.indexOf(ch, from)) >= 0) {
			sb.append(str.substring(from, found)).append('\\').append(ch);
			from = found + 1;
		}
		sb.append(str.substring(from));
		return sb.toString();
	}
	
	/**
	 * Looks for a foreign key that matches all four table and column names. Its constraint name is
	 * not compared, so one under another name counts as existing. If none is found, both columns
	 * must exist, or an SQLException is thrown before any ALTER runs. The constraint clause comes
	 * from the string form of ForeignKeyConstraint.
	 */
	public void createForeignKey (Statement stmt, 
			String constraintName, 
			String tableName, 
			String columnName, 
			String referencedTableName, 
			String referencedColumnName) throws SQLException 
	{
		log.debug("Trying to create foreign key for " 
				+ tableName  + "(" + columnName + ") -> " + referencedTableName + "(" + referencedColumnName + ")");
		
		FKProperties p = FKProperties.get(stmt, tableName, columnName, referencedTableName, referencedColumnName);
		if (p == null) {
			// Foreign key  does not exist, create it
			// check that tables and columns exist
			if (!columnExists(stmt, tableName, columnName)) {
				throw new SQLException("Table " + tableName + " either does not exist or does not have column " + columnName);
			}
			if (!columnExists(stmt, referencedTableName, referencedColumnName)) {
				throw new SQLException("Table " + referencedTableName + " either does not exist or does not have column " + referencedColumnName);
			}
			String sql = "alter table `" + tableName + "` " + new ForeignKeyConstraint(constraintName, columnName, referencedTableName, referencedColumnName);
			executeUpdate(stmt, sql);
		} else {
			log.debug("Constraint already exists: nothing to do");
		}
	}

	public void createForeignKey (Statement stmt, 
			String tableName, 
			String columnName, 
			String referencedTableName, 
			String referencedColumnName) throws SQLException 
	{
		// Derives the constraint name from the two tables. For example, orders referencing
		// customer gives "fk_orders_customer".
		createForeignKey(stmt, "fk_" + tableName + "_" + referencedTableName, tableName, columnName, referencedTableName, referencedColumnName);
	}

	
	/**
	 * A public, modifiable set filled once by the static block below. isSharedCustomerDBTable
	 * checks it after the entity table list.
	 */
	public static final Set<String> sharedCustomerTables = new HashSet<String>();
	static {
		sharedCustomerTables.addAll(Arrays.asList(
			"crm_fields_being_deleted",
			"crm_field_info",
			"crm_number_info",
			"report",
			"report_canned",
			"report_folder",
			"text_key",
			"translation"		));
	}
	
	public static boolean isSharedCustomerDBTable(String tableName) {
		if (EntityUtils.getListOfTables().contains(tableName))
			return true;
		if (sharedCustomerTables.contains(tableName))
			return true;
		return false;
	}
	
	/**
	 * True when any digit appears anywhere in the name, so both "report2" and "t1x" count.
	 */
	public static boolean isNumberedCustomerDBTable(String tableName) {
		if (tableName.matches(".*[0-9]+.*"))
			return true;
		return false;
	}
	
	public static boolean isCustomerDBTable(String tableName) {
		return isSharedCustomerDBTable(tableName) || isNumberedCustomerDBTable(tableName);
	}

	/**
	 * Does no existence check beforehand; the ALTER itself decides. Any SQLException is logged at
	 * info level as an already existing key and is not rethrown.
	 */
	public void createPrimaryKey(Statement stmt, String tableName, String columnsDefinition) throws SQLException {
		if( log.isTraceEnabled() )
			log.trace( "Attempting to create a primary key on " + tableName + " table" );
		
		try {
			String sql = "alter table `" + tableName + "` add primary key (" + columnsDefinition + ")";
			executeUpdate(stmt, sql);
			log.info("primary key is created on " + tableName + " table");
		} catch (SQLException e) {
			// a failure is taken as an already existing primary key
			log.info("primary key already exists on " + tableName + " table");
		}
	}

	public boolean tableExists(Statement stmt, String tblName) {
		boolean tblExists = false;
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery("show full tables like '" + tblName + "'");
			if (rs.next()) {
				// Column 2 of "show full tables" is the table type. Only "BASE TABLE" counts, so a
				// view of that name gives false.
				tblExists = "BASE TABLE".equals(rs.getString(2));
			}
		} catch (SQLException e) {
			// Query errors are logged and reported as a missing table instead of being thrown.
			log.error("Exception while checking existence of table " + tblName, e);
			return tblExists;
		} finally {
			SqlUtil.close(rs);
		}
		return tblExists;
	}

	/**
	 * Checks the table first, so a missing table gives false with an info log rather than a
	 * failing SHOW COLUMNS. Query errors also give false.
	 */
	public boolean columnExists(Statement stmt, String tblName, String colName) {
		boolean colExists = false;
		if (tableExists(stmt, tblName)) {
			try {
				ResultSet rs = stmt.executeQuery("show columns from `" + tblName + "` like '" + colName + "'");
				colExists = rs.next();
			} catch (SQLException e) {
				log.error("Exception while checking existence of " + tblName + "." + colName, e);
			}
		} else {
			log.info("Table " + tblName + " not found!");
		}
		return colExists;
	}

	/**
	 * Takes the constraint name, with the Statement as the last argument. It drops the constraint,
	 * then removes an index of the same name, which removeIndex skips quietly if none exists.
	 */
	public void removeForeignKey(String tableName, String fkName, Statement stmt) throws SQLException {
		String sql = "alter table `" + tableName + "` drop foreign key `" + fkName + "`";
		executeUpdate(stmt, sql);
		removeIndex(stmt, tableName, fkName);
	}

	/**
	 * Drops the first foreign key on the column, whatever table it references. Finding no key is
	 * not an error.
	 */
	public void removeForeignKey(Statement stmt, String tableName, String columnName) throws SQLException {
		log.info("Trying to drop foreign key on " + tableName + "." + columnName);
		FKProperties p = FKProperties.get(stmt, tableName, columnName, null, null);
		if (p == null) {
			log.debug("No foreign key found, nothing to do.");
		} else {
			removeForeignKey(tableName, p.fkName, stmt);
		}
	}

	/**
	 * Every schema change in this class passes through here and is logged at debug level first.
	 * Subclasses can override it to intercept statements.
	 */
	protected void executeUpdate(Statement stmt, String sql) throws SQLException {
		log.debug("Going to execute: " + sql);
		stmt.executeUpdate(sql);
	}

	protected Release release;
	/**
	 * Together with release, it forms the inclusive range of releases that matchRelease accepts.
	 */
	protected Release maxRelease = Release.MAX;  // update will be applied in all releases by default
	protected String name;
	protected boolean runOnDomainSync = false; // run updater on domain sync; by default - no
	protected boolean runForNewDomain = true; // run updater for new domain; by default - yes
	
	@FieldAppender.Ignore protected DBObjectVersionManager dbObjVerMan;
	@FieldAppender.Ignore protected LocalIdsCache localIdsCache;
	@FieldAppender.Ignore protected Logger log;

	@FieldAppender.Ignore protected IdGen idFactory = IdFactory.getFactoryForPartition(0);
	/**
	 * Set by setParams to true exactly when domainIdFilter is non-zero.
	 */
	@FieldAppender.Ignore protected boolean domainSyncStage = false;
	protected long domainIdFilter = 0;
	/**
	 * Records the id of the thread that constructed the updater; setContext compares the calling
	 * thread against it.
	 */
	public final long threadId = Thread.currentThread().getId();
	
	public boolean isDomainSyncStage() {
		return domainSyncStage;
	}
	
	
	public long getNextIdForTable(String tableName) {
		return idFactory.getIdFor(tableName);
	}
	
	/**
	 * Like getNextIdForTable(tableName), but also takes the
	 * current max id of the given table into account.
	 */
	public long getNextIdForTable(Statement stmt, String idObjectName, String tableName, boolean isCuistomer) {
		// Passes one past the table's current highest id together with the object name. For
		// example, a max id of 41 passes 42.
		long maxId = IdFactory.getMaxIdFromTable(stmt, tableName, "id", isCuistomer);
		return idFactory.getIdFor(idObjectName, maxId+1);
	}
	
	public String getName() {
		return name;
	}

	/**
	 * Returns the text after the last dot of the class name. A nested class "a.b.Outer$Inner"
	 * gives "Outer$Inner".
	 */
	public String getKind() {
		String className = this.getClass().getName();
		String[] parts = className.split("\\.");
		return parts.length > 0? parts[parts.length-1]: className;
	}
	
	public Release getRelease() {
		return release;
	}

	public Release getMaxRelease() {
		return maxRelease;
	}

	public Updater setMaxRelease(Release maxRelease) {
		this.maxRelease = maxRelease;
		return this;
	}
	
	public boolean matchRelease(Release release) {
		// The range is inclusive by ordinal: release <= given <= maxRelease. It needs release to
		// have been set by setParams.
		return (this.release.ordinal() <= release.ordinal() && maxRelease.ordinal() >= release.ordinal());
	}
	
	public abstract void run() throws Throwable;
	
	/**
	 * Package-private entry point that simply delegates to the subclass's run().
	 */
	void runInternal() throws Throwable
	{
		run();
	}
	
	public void setUpdateError() {
		// Reports failure to the version manager for this release range and version counter. It
		// needs setContext to have supplied dbObjVerMan.
		dbObjVerMan.setUpdateStatus(release, maxRelease, versions, true);
	}

	public void setUpdateSuccess() {
		dbObjVerMan.setUpdateStatus(release, maxRelease, versions, false);
	}
	
	/**
	 * Like the other setters here, it returns this so calls can be chained.
	 */
	public Updater setRunOnDomainSync(boolean runOnDomainSync) {
		this.runOnDomainSync = runOnDomainSync;
		return this;
	}

	
	public Updater setRunForNewDomain(boolean runForNewDomain) {
		this.runForNewDomain = runForNewDomain;
		return this;
	}

	public Updater skipForNewDomain() {
		return setRunForNewDomain(false);
	}

	/**
	 * Returns false here; subclasses can override it.
	 */
	public boolean isCompound () {
		return false;
	}
	
	public boolean checkVersion () {
		return dbObjVerMan.canRunUpdate(release, maxRelease, versions);
	}
	
	public void setParams(Logger log, String name, Release release, ReleaseVersionCounter versions, long domainIdFilter) {
		// default implementation retains updater's name and release
		this.log = log;
		this.name = name;
		this.release = release;
		this.domainIdFilter = domainIdFilter;
		// A non-zero domain filter marks the updater as running in the domain sync stage.
		this.domainSyncStage = domainIdFilter != 0;
		// Keeps its own counter built from the passed one rather than the caller's instance.
		this.versions = new ReleaseVersionCounter(versions);
	}
	
	public void setContext(DBObjectVersionManager dbObjVerMan, LocalIdsCache localIdsCache) {
		// A mismatch is only logged: the exception is thrown and caught just to get a stack trace
		// into the log. The fields are assigned either way.
		if (Thread.currentThread().getId() != threadId) {
			try {
				throw new Exception("Thread id in setContext() = " + Thread.currentThread().getId() + " doesn't match creator thread id " 
								  + threadId + "; updater " + toString());
			} catch (Exception e) {
				log.error("Concurrency problem", e);
			}
		}
		this.dbObjVerMan = dbObjVerMan;
		this.localIdsCache = localIdsCache;
	}
	
	/**
	 * Remains null until setParams runs, so getVersions, checkVersion and the status setters
	 * depend on that call.
	 */
	protected ReleaseVersionCounter versions = null;
	
	public ReleaseVersionCounter getVersions() {
		return versions;
	}
	
     
    @Override
    public String toString() {
        // Builds the text from the object's fields through FieldAppender, as also used in the
        // setContext error message.
        return FieldAppender.objectToString(this);
    }
    
    
}
