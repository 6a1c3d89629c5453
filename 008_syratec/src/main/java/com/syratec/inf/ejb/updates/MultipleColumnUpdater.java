/*
 * Collects column specifications through chained addColumn calls and turns them, when run, into a
 * single ALTER TABLE statement for one table. For each column, run asks
 * enforceColumnCorrectnessClause for a clause, drops empty ones and joins the rest with commas. If
 * every clause is empty, no statement is executed. The constructor decides from the table name
 * which database is needed, so the name is fixed, and all addColumn calls have to happen before
 * run.
 */
package com.syratec.inf.ejb.updates;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 *	Adds or corrects several columns of one table with a single ALTER TABLE statement.
 */
public class MultipleColumnUpdater extends LocalDomainUpdater {
	final protected String tableName;
	final protected ArrayList<MultipleColumnUpdater.UpdaterColumnInfo> columnInfos;


	/**
	 * @param tableName name of the table - may contain #ACCOUNT_ID-like statements, in which case the updater will be applied against a domain table (where ID has been replaced with the domain id)
	 */
	public MultipleColumnUpdater(String tableName) {
		this.tableName = tableName;
		this.columnInfos = new ArrayList<MultipleColumnUpdater.UpdaterColumnInfo>();

		// if this is going to be a customer db query
		boolean isCustomer = isCustomerTableWithTemplates(this.tableName);
		// Any match in isCustomerTableWithTemplates marks a customer table. Exactly one of the two
		// database flags ends up set.
		needCustomerDb = isCustomer;
		needMainDb = !isCustomer;
	}

	/**
	 * Gives a nullable column with no default. The recorded type is the short MySQL form of the
	 * ColType.
	 */
	public MultipleColumnUpdater addColumn(String columnName, ColType columnType) {
		AllowNull isNullable = AllowNull.YES;
		String columnDefinition = buildColumnDefinition(columnName, columnType, isNullable, null);
		MultipleColumnUpdater.UpdaterColumnInfo col = new UpdaterColumnInfo(columnName, columnType.getShortMySqlType(), columnDefinition, null, isNullable);
		this.columnInfos.add(col);
		return this;
	}

	/**
	 * The caller's type string and definition are used as given. The column is recorded as
	 * nullable with no default.
	 */
	public MultipleColumnUpdater addColumn(String columnName, String columnType, String columnDefinition) {
		MultipleColumnUpdater.UpdaterColumnInfo col = new UpdaterColumnInfo(columnName, columnType, columnDefinition, null, AllowNull.YES);
		this.columnInfos.add(col);
		return this;
	}

	public MultipleColumnUpdater addColumn(String columnName, ColType columnType, Object defaultValue) {
		// Nullability follows the default, compared by reference. The NULL marker gives a nullable
		// column, and any other default gives a NOT NULL one.
		AllowNull isNullable = defaultValue == NULL ? AllowNull.YES : AllowNull.NO;
		String columnDefinition = buildColumnDefinition(columnName, columnType, isNullable, defaultValue);
		MultipleColumnUpdater.UpdaterColumnInfo col = new UpdaterColumnInfo(columnName, columnType.getShortMySqlType(), columnDefinition, defaultValue, isNullable);
		this.columnInfos.add(col);
		return this;
	}

	public MultipleColumnUpdater addColumn(String columnName, ColType columnType, AllowNull isNullable, Object defaultValue) {
		String columnDefinition = buildColumnDefinition(columnName, columnType, isNullable, defaultValue);
		MultipleColumnUpdater.UpdaterColumnInfo col = new UpdaterColumnInfo(columnName, columnType.getShortMySqlType(), columnDefinition, defaultValue, isNullable);
		this.columnInfos.add(col);
		return this;
	}
	
	public MultipleColumnUpdater addColumn(String columnName, String columnType, AllowNull isNullable, Object defaultValue, String columnDefinition) {
		MultipleColumnUpdater.UpdaterColumnInfo col = new UpdaterColumnInfo(columnName, columnType, columnDefinition, defaultValue, isNullable);
		this.columnInfos.add(col);
		return this;
	}

	public MultipleColumnUpdater addColumn(String columnName, ColType columnType, ForeignKeyConstraint constraint, Object defaultValue) {
		// This overload tests the default against a Java null, not against the NULL marker, to
		// decide nullability.
		return addColumn(columnName, columnType, defaultValue == null ? AllowNull.YES : AllowNull.NO, defaultValue, constraint);
	}

	public MultipleColumnUpdater addColumn(String columnName, ColType columnType, AllowNull isNullable, Object defaultValue, ForeignKeyConstraint constraint) {
		// The constraint's text becomes part of the column definition. A null constraint therefore
		// throws NullPointerException here.
		String columnDefinition = buildColumnDefinition(columnName, columnType, isNullable, defaultValue, constraint.toString());
		MultipleColumnUpdater.UpdaterColumnInfo col = new UpdaterColumnInfo(columnName, columnType.getShortMySqlType(), columnDefinition, defaultValue, isNullable);
		this.columnInfos.add(col);
		return this;
	}

	/**
	 * Update the schema
	 */
	@Override
	public void run() throws SQLException {
		// The expanded name is used both in the log messages and in the ALTER statement.
		String tableNameExpanded = replaceLocalObjectPattern(this.tableName);

		// diagnostics
		StringBuilder sbColumnsToLog = new StringBuilder();
		// Builds a list for logging only, for example "a,int;b,varchar;".
		for (MultipleColumnUpdater.UpdaterColumnInfo e : this.columnInfos) {
			sbColumnsToLog.append(e.columnName).append(",").append(e.columnType).append(";");
		}
		log.info("ColumnUpdater - version check passed for " + this.name + " (" + tableNameExpanded + ": [" + sbColumnsToLog.toString() + "])");

		StringBuilder sbUpdates = new StringBuilder();
		boolean firstLine = true;
		for (MultipleColumnUpdater.UpdaterColumnInfo e : this.columnInfos) {
			// An empty fragment means the column needs no change, and it is left out.
			String updFragment = enforceColumnCorrectnessClause(customerStmt, tableNameExpanded, e.columnName, e.columnType, e.isNullable, e.defaultValue, false, e.columnDefinition);
			if (!updFragment.isEmpty()) {
				// Separators go only between kept fragments. For fragments A, empty, B the clause
				// becomes "A,\nB".
				if (!firstLine) {
					sbUpdates.append(",\n");
				} else {
					firstLine = false;
				}
				sbUpdates.append(updFragment);
			}
		}
		String sqlClause = sbUpdates.toString();
		// When no column needs a change, nothing is sent to the database.
		if (!sqlClause.trim().isEmpty()) {
			String sql = "Alter Table `" + tableNameExpanded + "` " + sqlClause;
			try {
				// A failure is logged with the table and column list, then rethrown so the caller
				// sees it.
				executeUpdate(customerStmt, sql);
			} catch (SQLException e) {
				log.error("Error while enforcing the correctness of "+ tableNameExpanded+": [" + sbColumnsToLog.toString() + " column(s)", e);
				throw e;
			}
		}
	}

	/**
	 * One match is enough. For example, "#account_XXX_calls" counts as a customer table even if
	 * isCustomerDBTable rejects it.
	 */
	public boolean isCustomerTableWithTemplates(String tableName) {
		return Updater.isCustomerDBTable(tableName)
				|| tableName.contains("#partition_XXX_")
				|| tableName.contains("#account_XXX_")
				|| tableName.contains("#DOMAIN_ID")
				|| tableName.contains("#PARTITION_ID")
				|| tableName.contains("#ACCOUNT_ID");
	}

	/**
	 * Holds one queued column. columnType is the string logged and passed on for comparison, and
	 * columnDefinition is the full column clause.
	 */
	class UpdaterColumnInfo {
		protected final String columnName;
		protected String columnType;
		private final String columnDefinition;
		protected final Object defaultValue;
		protected final AllowNull isNullable;

		UpdaterColumnInfo(String columnName, String columnType, String columnDefinition, Object defaultValue, AllowNull isNullable) {
			this.columnName = columnName;
			this.columnType = columnType;
			this.columnDefinition = columnDefinition;
			this.defaultValue = defaultValue;
			this.isNullable = isNullable;
		}
	}
}
