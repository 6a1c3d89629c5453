/*
 * Holds the reporting state of one user, or of one user within one domain, loaded from the main
 * and customer databases, and runs report SQL against the tenant's reporting datasource. The three
 * static factories build a context through loadUserDetails or loadDomainDetails and then
 * loadDetails, which fills in identity, limits, flags, phone number formats and domain settings.
 * Many getters call updateOptions, which reloads these values when they are more than a minute
 * old. executeQuery takes a per-datasource semaphore and registers a StatementExecutionInfo in
 * statements, so cancelStatement can stop the query from another thread. Other methods build field
 * definitions for contact, contact number, custom call and worksheet fields, keep a time-limited
 * per-locale cache for the contact ones, and derive per-tenant table names from the partition and
 * account ids.
 */
package com.syratec.inf.report.server;

import com.syratec.auth.AuthUtils;
import com.syratec.cc.interfaces.CRMFieldRestrictionType;
import com.syratec.cc.interfaces.I18nObjectType;
import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.cc.utils.DomainConfig;
import com.syratec.datamodel.CustomerInfo;
import com.syratec.datamodel.impl.CustomerInfoImpl;
import com.syratec.i18n.LocalizationUtils;
import com.syratec.inf.DBInfo;
import com.syratec.inf.SqlUtil;
import com.syratec.inf.acct.interfaces.TenantFeature;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.CRMFieldDataType;
import com.syratec.inf.interfaces.DBCon;
import com.syratec.inf.interfaces.EJBUtils;
import com.syratec.inf.interfaces.PartitionLocal;
import com.syratec.inf.interfaces.PropUtil;
import com.syratec.inf.report.ReportDBUtil;
import com.syratec.inf.report.ReportUtil;
import com.syratec.inf.report.customization.ReportColumnRestrictionValue;
import com.syratec.inf.report.customization.ReportColumnValue;
import com.syratec.inf.report.interfaces.RepFieldDef;
import com.syratec.inf.report.interfaces.RepFieldDefImpl;
import com.syratec.inf.report.interfaces.RepFieldGroup;
import com.syratec.inf.report.interfaces.RepFieldType;
import com.syratec.inf.report.interfaces.ReportException;
import com.syratec.inf.report.interfaces.ReportExecutionCancelledException;
import com.syratec.inf.report.interfaces.ReportResultSizeLimitException;
import com.syratec.inf.report.interfaces.TotalRowFunction;
import com.syratec.inf.report.server.xml.ReportStyle;
import com.syratec.util.FlagsUtil;
import com.syratec.util.StrUtils;
import com.syratec.util.VccConfigUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.stream.Collectors;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;

import org.jboss.logging.Logger;

public class ReportContext {
	/**
	 * Per-context cache of the locale id for the locale last asked about; getLocaleId goes through
	 * it for users who are not admins.
	 */
	private LocaleIdCache localeIdCache =  new LocaleIdCache();
	
	/**
	 * Field names that mustForceUtf treats as taking their text from main-database calculations,
	 * so for these the main database charset decides as well as the customer storage flag.
	 */
	private final static Set<String> CALC_UTF8_FIELDS_SET = new HashSet<>(
			Arrays.asList("calls_ani_country", "calls_dnis_country", "calls_ani_state", "calls_dnis_state",
					"calls_ani_cc", "calls_dnis_cc", "dnis"));

	/**
	 * Field names for which mustForceUtf returns false before any other rule is checked.
	 */
	private final static Set<String> EXCEPTION_FIELDS_SET = new HashSet<>(
			Arrays.asList("agent_id"));
	
	/**
	 * Remembers one locale and its resolved id. The value -2 means nothing has been computed yet,
	 * and -1 means the default locale or a failed lookup.
	 */
	private class LocaleIdCache  {
		Locale locale;
		long localeId=-2;
		
		/**
		 * Synchronized so the locale and its id are always replaced together. The id is recomputed
		 * on the first call or when the locale differs from the cached one; otherwise the cached
		 * id is returned without a database lookup.
		 */
		synchronized long getLocaleId(Locale locale) {
			if (localeId==-2 || !sameLocale(locale,this.locale)) {
				// Reset to -1 first, so the default locale and any failed lookup both leave -1 as
				// the result.
				localeId=-1;
				this.locale=locale;
				// When the requested locale equals LocalizationUtils' default locale, no lookup is
				// made and the id stays -1.
				if (!sameLocale(LocalizationUtils.getDefaultLocale(), locale)) {
					try {
						// A null locale resolves to the domain's own default locale id rather than
						// the global default.
						if (locale == null) {
							localeId = LocalizationUtils.getDefaultLocaleId(partitionId, domainId);
						}
						else {
							localeId = LocalizationUtils.getLocaleIdByLocale(partitionId, domainId, locale);
						}
					} catch (Throwable e) {
						log.error("Cannot get locale id");
					}
				}				
			}
			return localeId;
		}
		
	};

	public static final String ATT_BRAND = "att";
	public static final String DEFAULT_BRAND = "default";

	private static final Logger log = Logger.getLogger(ReportContext.class);

	/**
	 * Lower bound for the GROUP_CONCAT length limit. loadDetails replaces configured values
	 * outside 1024..32768 with a fallback.
	 */
	public static final int GROUP_CONCAT_MAX_LENGTH_MIN = 1024;
	public static final int GROUP_CONCAT_MAX_LENGTH_DEFAULT = 16384;
	public static final int GROUP_CONCAT_MAX_LENGTH_MAX = 32768;

	public static final String SQL_GROUP_CONCAT_MAX_LENGTH = "com.syratec.inf.report.server.group_concat_max_length";

	/**
	 * Configuration key for the global GROUP_CONCAT length, read with
	 * GROUP_CONCAT_MAX_LENGTH_DEFAULT as fallback.
	 */
	public static final String SQL_GROUP_CONCAT_MAX_LENGTH_GLOBAL = "com.syratec.inf.report.server.group_concat_max_length.global";
	/**
	 * Key prefix for the per-domain override; loadDetails appends the domain id, so domain 42
	 * reads this prefix followed by "42".
	 */
	public static final String SQL_GROUP_CONCAT_MAX_LENGTH_DOMAIN = "com.syratec.inf.report.server.group_concat_max_length.domain.";

	private long userId;
	private Long partitionId; // allow null
	private boolean isReportAdmin;
	private boolean isProviderAdmin;
	private long domainId;
	private String userName;
	/**
	 * Permission bits of the user as 256 booleans, unpacked in loadDetails from four 64-bit
	 * columns. All entries are false for report and provider admins.
	 */
	boolean[] userFlags;
	private String partitionName;
	private String domainName;
	private Long domainFlags; // allow null
	private String userPasswd;
	private long accountId;
	/**
	 * Starts true and is cleared once, at first load, when the account extents flag marked as
	 * UTF-8 storage is not set.
	 */
	private boolean isUTF8Storage = true;
	private boolean isMainDbUtf8 = true;
	/**
	 * Upper limit used for GROUP_CONCAT results. Only non-admin loads change it from the default,
	 * and the result is always within the MIN..MAX range.
	 */
	private int sqlGroupConcatMaxLength = GROUP_CONCAT_MAX_LENGTH_DEFAULT;
	private boolean isAttDomain = false;

	/**
	 * Zero until the first successful load. loadDetails uses zero to decide which fields are set
	 * only once, and updateOptions reloads when this is more than OPTIONS_UPDATE_INTERVAL old.
	 */
	private long lastOptionsUpdateTime;

	private TimeZone tz;
	private Locale locale;
	private ReportLocalizer localizer;
	private Calendar calendar;
	
	// Replaces every macro key found in sql with its value
	public static String applyQueryMacros(String sql, Map<String, String> macros) {
		// Returns sql unchanged when there are no macros or sql has no "${". Keys are replaced as
		// literal text, so each key must include its own ${...} wrapper, e.g. key "${tmp}" with
		// value "t_1" turns "DROP TABLE ${tmp}" into "DROP TABLE t_1". sql must not be null.
		if (macros == null || macros.size() == 0 || sql.indexOf("${") < 0) {
			return sql; 
		}
		String modified = sql;
		// Replacement follows the map's iteration order, so a value that contains another key is
		// expanded only if that key comes later.
		for (Map.Entry<String, String> entry : macros.entrySet()) {
			if (modified.indexOf(entry.getKey()) >= 0 ) {
				modified = modified.replace(entry.getKey(), entry.getValue());
			}
		}
		return modified;
	}
	
	/**
	 * Runs one report end to end: the preparatory statements with macros applied, then the main
	 * query through the private overload, then the cleanup statements. Cleanup runs without macros
	 * and runs in a finally block, so it also runs after failure or cancellation. queryId is the
	 * key cancelStatement uses to reach this run while it executes.
	 */
	public void executeQuery(long queryId, Collection<String> preparatoryStatements,
			Map<String, String> preparatoryStatementsMacros, String query, 
			Collection<String> cleanupStatements, RepFieldDefImpl[] fields, RowDataHandler dataHandler)
			throws SQLException, ReportException {
		// Stays null until acquired, so the outer finally only releases a handle that was actually
		// obtained.
		ResourceSemaphore.SemaphoreHandle semaphore = null;
		
		try {
			// We need to control limits in DS level
			DBInfo dbInfo = getDBInfo();
			// Semaphores are keyed by datasource name. When no DBInfo or reporting datasource is
			// known, the name "MainDB" is used, so all such contexts share one limit.
			String repDsName = (dbInfo!=null && dbInfo.repDsName!=null) ? dbInfo.repDsName : "MainDB"; 
			
			// Acquired before any connection is opened, so the number of report connections per
			// datasource stays within the configured limit (default 5).
			semaphore = dataSourceSemaphores.acquire(repDsName);
			
			Connection conn = getDBConnection();
			Statement stmt = DBCon.createRepStatement(conn);
			try {
				// The constructor runs SELECT CONNECTION_ID() on stmt, so it has to come before
				// any other statement on this connection.
				StatementExecutionInfo execInfo = new StatementExecutionInfo(queryId, stmt, semaphore);
				// Registered before the preparatory statements run, so those can be cancelled too.
				statements.put(queryId, execInfo);
				try {
					if (preparatoryStatements != null) {
						log.debug("==Executing " + preparatoryStatements.size() + " preparatory statements");
						for (String s : preparatoryStatements) {							
							execInfo.execute(applyQueryMacros(s, preparatoryStatementsMacros));
						}
					}
					log.info("going to execute SQL statement " + query);
					executeQuery(execInfo, query, fields, dataHandler);
				} finally {
					// Cleanup SQL
					if (cleanupStatements != null) {
						log.debug("==Executing " + cleanupStatements.size() + " cleanup statements");
						// Cleanup cannot be cancelled. setCancelable(false) also clears a pending
						// cancelled flag, so execute does not throw and the cleanup actually runs.
						execInfo.setCancelable(false);
						for (String s : cleanupStatements) {
							// Each cleanup statement has its own try, so one failure does not skip
							// the statements after it.
							try {
								execInfo.execute(s);
							}
							catch(Exception e) {
								log.error("Exception on cleanup stage, check query", e);
							}
						}
					}
					// Marks the run inactive, so a later cancel, or a kill timer already
					// scheduled, finds active false and does not issue KILL QUERY.
					execInfo.finished();
				}
			} finally {
				// The map entry is removed and the statement and connection are closed even when
				// execution throws.
				statements.remove(queryId);
				SqlUtil.close(stmt);
				SqlUtil.close(conn);
			}
		} finally {
			if (semaphore != null) {
				// Released in the outermost finally, so a failure while opening the connection or
				// statement also gives the slot back.
				semaphore.release();
				if (log.isDebugEnabled())
					log.debug("DS Semaphore : " + semaphore.toString() + "  stats: " + semaphore.getStats().toString());
			}
		}
	}

	/**
	 * Runs the main query on the registered statement, checks the column count and streams each
	 * converted row to dataHandler. In every case it closes the result set, calls
	 * dataHandler.endWriting and marks the execution finished.
	 */
	private void executeQuery(StatementExecutionInfo execInfo, String query, RepFieldDefImpl[] fields, RowDataHandler dataHandler) throws SQLException, ReportException { 
		ResultSet rs = null;
		try {

			long startTS = System.currentTimeMillis();
			try {
				rs = execInfo.executeQuery(query);
			}
			catch (SQLException e) {
				// A SQL error raised after cancellation, such as one caused by KILL QUERY, is not
				// logged as an error, but it is still thrown.
				if (!execInfo.cancelled)
					log.error("SQL error while executing query " + e.getMessage(), e);
				throw e;
			}
			ResultSetMetaData rsmd = rs.getMetaData();
			int numberOfColumns = rsmd.getColumnCount();
			boolean hasAdditionalCountColumn = false;
			// The result may have exactly one extra trailing column, which rowToArray returns as a
			// Long count. With 5 fields, 6 columns is accepted and 7 columns throws.
			if (fields.length != numberOfColumns) {
				if (numberOfColumns != fields.length+1) {
					throw new SQLException("Unexpected number of fields in query result");
				}
				hasAdditionalCountColumn = true;
			}

			// Now iterate resultSet and send records through datahandler
			try {
				log.debug("==fetching data from result set");

				if (log.isDebugEnabled()) 
					startTS = System.currentTimeMillis();
				// Checked once before the first fetch and again for every row, so a cancel stops
				// streaming at the next row even if the server has already finished the query.
				execInfo.checkCancelled();
				
				while (rs.next()) {	
					execInfo.checkCancelled();
					if (log.isDebugEnabled()) {
						long delay = System.currentTimeMillis() - startTS;
						// Thresholds come from system properties with defaults of 5000 ms for a
						// fetch and 10000 ms for row handling. They only affect debug logging.
						if (delay > resultSetNextDelayThreshold)
							log.debug("Long row fetch time=" + delay);
						startTS = System.currentTimeMillis();
					}
					// Each row is converted and handed over one at a time, so the handler never
					// receives the full result at once.
					dataHandler.onRowData(rowToArray(rs, fields, hasAdditionalCountColumn));
					if (log.isDebugEnabled()) {
						long delay = System.currentTimeMillis() - startTS;
						if (delay > rowToArrayDelayThreshold)
							log.debug("Long onRowData time=" + delay);
						startTS = System.currentTimeMillis();
					}
				}
			}
			catch (ReportResultSizeLimitException e) {
				log.warn("Report data size limit exceeded: ", e);
				/*
				 * We have to stop report execution when result size limit exceeded and notify 
				 * middle-ware that this situation happened. So we simply rethrow this exception
				 * which is handled later
				 */
				throw e;
			}
			catch (Exception e) {
				// Processing errors caused by cancellation are not logged as errors, and they are
				// still rethrown.
				if (!execInfo.cancelled)
					log.error("Exception while processing report data", e);
				throw e;
			}

		}
		catch (ReportException e) {
			// If cancellation was requested, checkCancelled(e) turns any failure into
			// ReportExecutionCancelledException, so callers see the cancel and not the SQL error
			// the kill caused. Otherwise cancel() is requested and the original exception is
			// rethrown.
			log.debug(e.getMessage(), e);
			execInfo.checkCancelled(e);
			execInfo.cancel();
			throw e;
		}
		catch (Throwable e) {
			log.error(e.getMessage());
			execInfo.checkCancelled(e);
			execInfo.cancel();
			// Failures that are not ReportExceptions reach the caller as SQLException, with the
			// query text in the message and the original as cause.
			SQLException se = new SQLException("Exception while executing statement " + query + " : "+e.getMessage());
			se.initCause(e);
			throw se;
		} finally {
			// The result set is closed before endWriting, and endWriting is called even after
			// errors, so the handler can emit the rows it already received.
			SqlUtil.close(rs);
			try {
				dataHandler.endWriting();
			}
			catch (RuntimeException e) {
				log.error("Exception while calling dataHandler.endWriting()", e);
				/*
				 * it is important to report all previously computed data rows even if call
				 * to endWriting throws an exception.
				 * So we dump the exception to log and proceed with the already retrieved data.
				 */
			}
			execInfo.finished();
		}
	}
	
	/**
	 * Opens an application connection of its own, not the reporting customer connection, and
	 * closes it when done. Returns the first row as an Object[], or null when the query returns no
	 * rows; any further rows are dropped.
	 */
	Object[] executeQueryReturnFirstRow(String query) throws SQLException  {
		Connection conn = null;
		try {
			conn = DBCon.getAppConnection(false);
			Object[] rows = executeQueryReturnRows(query, conn);
			if(rows == null) {
				return null;
			}
			return (Object[]) rows[0];
		}

		catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			// Exceptions other than SQLException are wrapped, with the original kept as the cause.
			SQLException se = new SQLException(e.getMessage());
			se.initCause(e);
			throw se;
		} finally {
			SqlUtil.close(conn);
		}
	}
	
	/**
	 * Reads the whole result into memory. Returns an array whose elements are each an Object[] for
	 * one row, or null instead of an empty array when there are no rows. The caller owns conn and
	 * must close it.
	 */
	Object[] executeQueryReturnRows(String query, Connection conn) throws SQLException  {
		if (log.isDebugEnabled()) log.debug("executeQueryReturnRows(" + query + ")");
		Statement stmt = null;
		ResultSet rs = null;
		ArrayList<Object> result = new ArrayList<>();
		try {
			stmt = DBCon.createRepStatement(conn);
			rs = stmt.executeQuery(query);
			ResultSetMetaData rsmd = rs.getMetaData();
			int numberOfColumns = rsmd.getColumnCount();

			while (rs.next()) {
				Object[] res = new Object[numberOfColumns];
				for (int i = 1; i <= numberOfColumns; i++) {
					// BIGINT becomes a Long or null. INTEGER, TINYINT, SMALLINT and BOOLEAN become
					// an Integer, with SQL NULL read as 0. Text types become a String. DOUBLE and
					// FLOAT become a Double, with NULL read as 0.0. Any other type, for example
					// DECIMAL or DATE, fails the whole call.
					int t = rsmd.getColumnType(i);
					switch (t) {
					case Types.BIGINT: {
						// BIGINT values may be NULL
						Object o = rs.getObject(i);
						res[i - 1] = (o != null) ? Long.valueOf(rs.getLong(i)) : null; 
						break;
					}
					case Types.INTEGER:
					case Types.TINYINT:
					case Types.SMALLINT:
					case Types.BOOLEAN:
						res[i - 1] = Integer.valueOf(rs.getInt(i));
						break;
					case Types.VARCHAR:
					case Types.LONGVARCHAR:
					case Types.CHAR:
						res[i - 1] = rs.getString(i);
						break;
					case Types.DOUBLE:
					case Types.FLOAT:
						res[i - 1] = Double.valueOf(rs.getDouble(i));
						break;
					case Types.NULL:
						res[i - 1] = null;
						break;
					default:
						throw new SQLException("Unsupported result field type (" + t + ") in query " + query);
					}
				}
				result.add(res);
			}
		} catch (Exception e) {
			SQLException se = new SQLException("Exception while executing statement " + query);
			se.initCause(e);
			throw se;
		} finally {
			SqlUtil.close(rs);
			SqlUtil.close(stmt);
		}
		if(result.size()>0)
			return result.toArray();
		else
			return null;
	}
	
	/**
	 * Opens a reporting connection for this context's DBInfo; getDBInfo may reload options first.
	 * The wrapped SQLException keeps only the message, not the cause.
	 */
	private Connection getDBConnection()
		throws SQLException  {
		try {
			return DBCon.getRepCustomerConnection(getDBInfo());
		}
		catch (Exception e) {
			SQLException se = new SQLException("Reporting datasource connection error: " + e.getMessage());
			throw se;
		}
	}

	/**
	 * Tracks one running report statement so another thread can stop it. It holds the statement,
	 * the server connection id and the semaphore handle. The volatile flags are read across
	 * threads: active is true until finished, cancelled is set once a cancel is accepted, and
	 * cancelable is false during cleanup.
	 */
	class StatementExecutionInfo {		
		final long queryId;
		final Thread thread;
	
		final Statement stmt;
		final long connectionId;
		final ResourceSemaphore.SemaphoreHandle semaphore;
		
		final long startTime;
		
		volatile boolean active;
		volatile boolean cancelled;
		volatile boolean cancelable;
		
		/**
		 * Records the calling thread and the start time. It then asks the server for this
		 * connection's id, which is used later in KILL QUERY.
		 */
		public StatementExecutionInfo(long queryId, Statement stmt, ResourceSemaphore.SemaphoreHandle semaphore) {
			this.queryId = queryId;
			this.thread = Thread.currentThread();
			this.stmt = stmt;
			this.semaphore = semaphore;
			startTime = System.currentTimeMillis();
			ResultSet rs = null;
			// Stays 0 when the id lookup fails or returns no row, and cancel refuses to kill a
			// query with id 0.
			long id = 0L;
			try {
				rs = stmt.executeQuery("SELECT CONNECTION_ID()");
				if( rs.next() ) {
					id = rs.getLong(1);
				}
			}
			catch( SQLException e) {
				log.error("Exception while saving report execution SQL context");
			}
			finally {
				SqlUtil.close(rs);
			}
			this.connectionId = id;

			active = true;
			cancelable = true;
		}
		
		/**
		 * Checks for cancellation before running, so a cancelled run stops between statements; a
		 * statement already running is only stopped by the server-side kill.
		 */
		public void execute(String sql) throws SQLException, ReportExecutionCancelledException {
			checkCancelled();
			long startTime = System.currentTimeMillis();
			log.debug("Executing sql: " + sql);
			stmt.execute(sql);
			long stopTime = System.currentTimeMillis();
			if (log.isDebugEnabled()) log.debug("Query execution finished, rows affected = " + stmt.getUpdateCount() + ", time = " + (stopTime - startTime));
		}
		
		/**
		 * Same cancellation check as execute. The execution time is logged at debug level whether
		 * or not the query throws.
		 */
		public ResultSet executeQuery(String sql) throws SQLException, ReportExecutionCancelledException {
			checkCancelled();
			long startTime = System.currentTimeMillis();
			try {
				return stmt.executeQuery(sql);
			}
			finally {
				long stopTime = System.currentTimeMillis();
				if (log.isDebugEnabled()) log.debug("Query execution finished, time = " + (stopTime - startTime));				
			}
		}
		
		/**
		 * Turning cancellation off also clears a cancel that was already accepted, so cleanup
		 * reports no cancellation.
		 */
		public void setCancelable(boolean val) {
			cancelable = val;
			if (!val) {
				cancelled = false; // should not report about cancellation of the cleanup
			}
		}
		
		public void checkCancelled() throws ReportExecutionCancelledException {
			checkCancelled(null);
		}
		
		/**
		 * The exception is used only for the warning message. Whenever cancelled is set, this
		 * throws ReportExecutionCancelledException.
		 */
		private void checkCancelled(Throwable e) throws ReportExecutionCancelledException {
			if (cancelled) {
				if (e != null) {
					log.warn("Exception while running report query: " + e.getMessage() + " -- caused by report execution cancellation");
				}
				throw new ReportExecutionCancelledException("Report execution has been cancelled");
			}			
		}
		
		/**
		 * Synchronized with finished, so the state checks and the scheduling see one consistent
		 * state. The semaphore handle is cancelled before any check, so this happens even when the
		 * kill is then refused.
		 */
		public synchronized void cancel() {
			if (semaphore != null) {
				semaphore.cancel();
			}
			// A cancel is refused, with cancelled left false, when the run has finished, when it
			// is in non-cancelable cleanup, or when the connection id is unknown.
			if (!active) {
				log.warn("Cannot kill query id=" + connectionId
					+ " since it's already finished");
				return;
			}
			if (!cancelable) {
				log.warn("Cancel request ignored because query is forced to be not cancelable");
				return;
			}
			if (connectionId == 0) {
				log.warn("Cannot kill query because id=0");
				return;
			}
			
			// Set immediately, so the executing thread throws at its next checkCancelled; the
			// server-side kill only comes after the delay.
			cancelled = true;
			
			// the query is killed only after a configurable delay
			log.warn("Waiting " + delayBeforeCancellingQuery + " milliseconds before killing the query.");
			// Each accepted cancel starts its own Timer, which fires once after
			// delayBeforeCancellingQuery (default 30000 ms). The run re-checks active and
			// cancelable because the query may have finished or entered cleanup during the wait.
			new Timer().schedule(new TimerTask() {
				
				@Override
				public void run() {
					if (!active) {
						log.warn("Cannot kill query id=" + connectionId
								+ " since it's already finished");
						return;
					}
					if (!cancelable) {
						log.warn("Cancel request ignored because query is forced to be not cancelable");
						return;
					}
					Connection conn = null;
					Statement stmt = null;
					try {	
						// The kill goes over a separate reporting connection because the original
						// one is busy with the query. KILL QUERY stops the running statement on
						// that connection but leaves the connection open.
						conn = DBCon.getRepCustomerConnection(dbInfo);
						stmt = conn.createStatement();
						long stopTime = System.currentTimeMillis();
						log.warn("Trying to kill " + StatementExecutionInfo.this.toString() + "   executionTime=" + (stopTime-startTime)/1000 + " seconds");
						stmt.execute("KILL QUERY " + connectionId);
					} catch (Exception e) {
						log.error("Exception while trying to kill query id=" + connectionId, e);
					} finally {
						SqlUtil.close(stmt);
						SqlUtil.close(conn);
					}
				}
			}, delayBeforeCancellingQuery);
		}
		
		/**
		 * Idempotent; only flips active to false, and later calls do nothing.
		 */
		public synchronized void finished() {
			if (!active)
				return;
			
			active = false;
		}

		@Override
		public String toString() {
			return "StatementExecutionInfo [queryId=" + queryId + ", thread=" + thread + ", connectionId="
					+ connectionId + ", active=" + active + ", cancelled=" + cancelled + ", cancelable=" + cancelable + "]";
		}
		
	}
	
	/**
	 * Ids that are unknown or already finished are ignored, because executeQuery removes its entry
	 * when it completes.
	 */
	public void cancelStatement(long queryId) {
		StatementExecutionInfo info = statements.get(queryId);
		if (info != null) {
			info.cancel();
		}
	}
	
	/**
	 * Keyed by queryId. A second run with the same id replaces the first entry, and whichever run
	 * ends first removes it.
	 */
	final Map<Long, StatementExecutionInfo> statements =
			Collections.synchronizedMap(new HashMap<Long, StatementExecutionInfo>());
	
	/**
	 * Negative types get a second underscore, e.g. type 5 gives "crm_data_5" and type -3 gives
	 * "crm_data__3".
	 */
	private static String getCRMFieldName(int type) {
		return "crm_data_" + (type < 0 ? "_" + (-type) : "" + type);
	}
	
	/**
	 * Returns one contact field definition per crm_field_info type of the partition, translated
	 * when the locale is not en-US. The list is cached on this context for
	 * CACHE_INVALIDATE_INTERVAL (5 minutes) per locale id, and every call returns a deep copy with
	 * crmFkAlias filled in, so callers may change what they receive.
	 */
	public ArrayList<RepFieldDefImpl> getCRMFields(String crmFkAlias) throws SQLException {
		// A context with no domain (id 0) has no contact fields, so an empty list is returned
		// without a query.
		if(domainId==0) return new ArrayList<RepFieldDefImpl>(0);
		final long localeId = getLocaleId();
		if (crmFields != null && lastCrmFieldsUpdate
				+ CACHE_INVALIDATE_INTERVAL > System.currentTimeMillis()
				&& lastCrmFieldsLocaleId==localeId) {
			return deepCopy(crmFields,crmFkAlias);
		}

		final ArrayList<RepFieldDefImpl> result = new ArrayList<RepFieldDefImpl>(10);
		String query = null;		
		
		// For en-US or no locale the stored names are used. Otherwise the name is looked up
		// through text_key and translation for the current locale id, and coalesce falls back to
		// the stored name when there is no translation.
		if (locale==null || locale.toLanguageTag().equals("en-US")) {
		query = "SELECT c.type type, c.name name, c.data_type data_type, f.restriction_type restriction_type, f.value restriction_value FROM crm_field_info c"
				+ " left join (crm_restrictions r join crm_field_restriction f on f.id=r.crm_field_restriction_fk "
				+ " and f.restriction_type in ("
				+ ReportDataSourceBase.mergeValuesWithSeparator(",", false,CRMFieldRestrictionType.SET.getRestrictionTypeInternal(),CRMFieldRestrictionType.MULTISET.getRestrictionTypeInternal(),
                        CRMFieldRestrictionType.PRECISION.getRestrictionTypeInternal(),CRMFieldRestrictionType.SCALE.getRestrictionTypeInternal(),
                        CRMFieldRestrictionType.TIME_FORMAT.getRestrictionTypeInternal(),CRMFieldRestrictionType.DATE_FORMAT.getRestrictionTypeInternal(),
                        CRMFieldRestrictionType.TIME_PERIOD_FORMAT.getRestrictionTypeInternal(),CRMFieldRestrictionType.CURRENCY_TYPE.getRestrictionTypeInternal())
				+ ")) on c.id=r.type" 
				+ " WHERE c.partition_fk=" + partitionId + " ORDER BY c.sequence_order, c.type";
		} else {
			query = "SELECT c.type type, coalesce(t.value, c.name) name, c.data_type data_type, f.restriction_type restriction_type, f.value restriction_value FROM crm_field_info c"
					+ " left join (crm_restrictions r join crm_field_restriction f on f.id=r.crm_field_restriction_fk "
					+ " and f.restriction_type in ("
					+  ReportDataSourceBase.mergeValuesWithSeparator(",", false,CRMFieldRestrictionType.SET.getRestrictionTypeInternal(),CRMFieldRestrictionType.MULTISET.getRestrictionTypeInternal(),
	                        CRMFieldRestrictionType.PRECISION.getRestrictionTypeInternal(),CRMFieldRestrictionType.SCALE.getRestrictionTypeInternal(),
	                        CRMFieldRestrictionType.TIME_FORMAT.getRestrictionTypeInternal(),CRMFieldRestrictionType.DATE_FORMAT.getRestrictionTypeInternal(),
	                        CRMFieldRestrictionType.TIME_PERIOD_FORMAT.getRestrictionTypeInternal(),CRMFieldRestrictionType.CURRENCY_TYPE.getRestrictionTypeInternal())
					+ ")) on c.id=r.type " 
					+ " left join text_key k on k.object_field='NAME' and k.object_type='" + I18nObjectType.CONTACT_FIELD.toString()
					+ "' and k.domain_settings_fk="+domainId + " and k.object_id=c.id " 
					+ " left join translation t on t.text_key_fk=k.id and t.lang_fk="+localeId
					+ " WHERE c.partition_fk=" + partitionId + " ORDER BY c.sequence_order, c.type";
		}

		try {
			SqlUtil.runDBQueryOnRepCustomerConnection(getDBInfo(), query, new SqlUtil.DBQueryOp() {

				@Override
				public void execute(ResultSet rs) throws Exception {
					// The left join yields one row per restriction, or one row with NULL
					// restriction columns when there are none; those NULLs are read as type 0 and
					// value null. Rows of one field are adjacent, so a row with the same type as
					// the previous one only adds a restriction to the last field built.
					long lastType = -1;
					while (rs.next()) {
						int type = rs.getByte("type");
						byte datatype = rs.getByte("data_type");
						String fieldName = rs.getString("name");
						int restriction_type = rs.getInt("restriction_type");
						String restriction_value = rs.getString("restriction_value");
						
						if (lastType == type) {
							((RepFieldDefForCRMType)result.get(result.size()-1)).addRestriction(restriction_type, restriction_value);
						} else {
							lastType = type;
							CRMFieldDataType fieldType = CRMFieldDataType.getCRMFieldDataTypeFromId(datatype);
							String dataFormatting = "data";
							if (fieldType == CRMFieldDataType.PHONE)
								dataFormatting = localizePhoneNumber(dataFormatting);
							// The main DB field is a correlated subquery with a %1$s placeholder
							// for the contact key expression, which deepCopy fills in. Phone
							// fields are wrapped in the phone-localizing SQL from
							// localizePhoneNumber.
							String query = "(SELECT " + dataFormatting + " FROM " + getCrmDataTableName() +  " cd WHERE cd.crm_fk=%1$s AND cd.type=" +  type +  ")";
							RepFieldDefImpl field =  new RepFieldDefForCRMType(RepFieldGroup.CONTACT, getCRMFieldName(type), "CRM",
									query,
									fieldType, restriction_type, restriction_value, fieldName, 
									fieldName + " " + getLocalizer().getValue(ReportKeys.CONTACT_FIELD));						
							// Alternative form joins the data table once per field. For partition
							// 12 and type 7 it gives " LEFT JOIN partition_12_crm_data cd7 ON
							// cd7.crm_fk=%1$s AND cd7.type=7 ", and the field then reads cd7.data.
							String altTableAlias = "cd" + type;
							String altJoin = " LEFT JOIN " + getCrmDataTableName() + " " + altTableAlias + " ON " + altTableAlias + ".crm_fk=%1$s AND " + altTableAlias + ".type=" + type + " ";
							String altDBField = altTableAlias+".data";
							if (fieldType == CRMFieldDataType.PHONE)
								altDBField = localizePhoneNumber(altDBField);
							field.setAltDBFieldName(altDBField);
							field.setAltJoinSQL(altJoin);
							field.setCrmType(type);
							result.add(field);
						}
					
					}
				}
			});
		} catch (Exception e) {
			SQLException se = new SQLException("Exception while executing statement " + query);
			se.initCause(e);
			throw se;
		}
		// The cache is replaced only after a successful query; a failure throws and leaves the old
		// cache in place.
		crmFields = result;
		lastCrmFieldsUpdate = System.currentTimeMillis();
		lastCrmFieldsLocaleId=localeId;
		
		return deepCopy(crmFields,crmFkAlias);
	}

	// cloning list of fields and setting the crm_fk alias
	ArrayList<RepFieldDefImpl> deepCopy(List<RepFieldDefImpl> fields, String crmFkAlias) {
		// String.format replaces every %1$s in both SQL fragments, e.g. alias "c.id" turns
		// "cd.crm_fk=%1$s" into "cd.crm_fk=c.id". Every field built in this file sets both
		// fragments, which format requires to be non-null.
		ArrayList<RepFieldDefImpl> result = new ArrayList<RepFieldDefImpl>(fields.size());
		for (RepFieldDefImpl item : fields) {
			RepFieldDefImpl field = (RepFieldDefImpl)item.clone();
			field.setDBField(String.format(field.getDBField(), crmFkAlias));
			field.setAltJoinSQL(String.format(field.getAltJoinSQL(), crmFkAlias));
			result.add(field);
		}
		return result;
	}
	
	/**
	 * Cache of contact field definitions, with its load time and the locale id it was built for.
	 * It is shared by reference with contexts copied from this one.
	 */
	private ArrayList<RepFieldDefImpl> crmFields = null;
	private long lastCrmFieldsUpdate = 0;
	private long lastCrmFieldsLocaleId=-1;
	
	/**
	 * Same cache scheme for contact number fields, used by getCRMNumberFields.
	 */
	private ArrayList<RepFieldDefImpl> crmNumberFields = null;
	private long lastCrmNumberFieldsUpdate = 0;
	private long lastCrmNumberFieldsLocaleId=-1;
	
	/**
	 * Works like getCRMFields for crm_number_info, but there are no restrictions. Every field is
	 * typed PHONE_NUMBER and its SQL is always passed through localizePhoneNumber.
	 */
	public ArrayList<RepFieldDefImpl> getCRMNumberFields(final String crmFkAlias) throws SQLException {
		if(domainId==0) return new ArrayList<RepFieldDefImpl>(0);
		final long localeId = getLocaleId();
		if (crmNumberFields != null && lastCrmNumberFieldsUpdate
				+ CACHE_INVALIDATE_INTERVAL > System.currentTimeMillis() && lastCrmNumberFieldsLocaleId==localeId) {
			return deepCopy(crmNumberFields,crmFkAlias);
		}

		final ArrayList<RepFieldDefImpl> result = new ArrayList<RepFieldDefImpl>(3);
		String query = null;
		if (locale==null || locale.toLanguageTag().equals("en-US")) {
			query = "SELECT type, name FROM crm_number_info WHERE partition_fk=" + partitionId + " ORDER BY sequence_order, type";
		} else {
			query = "SELECT cni.type, coalesce(t.value, cni.name) name FROM crm_number_info cni" 
					+ " left join text_key k on k.object_field='NAME' and k.object_type='" + I18nObjectType.CONTACT_FIELD.toString()
					+ "' and k.domain_settings_fk=" + domainId + " and k.object_id=cni.id " 
					+ " left join translation t on t.text_key_fk=k.id and t.lang_fk="+localeId
					+ " WHERE cni.partition_fk=" + partitionId + " ORDER BY cni.sequence_order, cni.type";
		}
		
		try {
			SqlUtil.runDBQueryOnRepCustomerConnection(getDBInfo(), query,
					new SqlUtil.DBQueryOp() {
						@Override
						public void execute(ResultSet rs) throws Exception {
							while (rs.next()) {
								int type = rs.getInt(1);
								String fieldName = rs.getString(2);
								String fieldSQL = "(SELECT number FROM " + getCrmNumbersTableName() 
										+ " cn WHERE cn.crm_fk=%1$s AND cn.type=" + type + ")";
								// Named "crm_number_<type>", for example "crm_number_2".
								RepFieldDefImpl field = new RepFieldDefImpl(RepFieldGroup.CONTACT,
										"crm_number_" + type, "CRMN", localizePhoneNumber(fieldSQL),
										RepFieldType.PHONE_NUMBER, fieldName, fieldName
										+ " Contact number field");
								// Join alias "cn<type>" keeps each number type in its own join, so
								// several number fields can appear in one query.
								String altTableAlias = "cn" + type;
								String altJoin = " LEFT JOIN " + getCrmNumbersTableName() + " " + altTableAlias 
										+ " ON " + altTableAlias + ".crm_fk=%1$s AND " + altTableAlias 
										+ ".type=" + type + " ";
								String altDBField = localizePhoneNumber(altTableAlias+".number");
								field.setAltDBFieldName(altDBField);
								field.setAltJoinSQL(altJoin);
								field.setCrmType(type);
								result.add(field);
							}
						}
					});
		} catch (Exception e) {
			SQLException se = new SQLException("Exception while executing statement " + query);
			se.initCause(e);
			throw se;
		}
		crmNumberFields = result;
		lastCrmNumberFieldsUpdate = System.currentTimeMillis();
		lastCrmNumberFieldsLocaleId=localeId;
		return deepCopy(crmNumberFields,crmFkAlias);
	}

	/**
	 * Not cached: the custom call field definitions are queried on every call. sessionFK is an SQL
	 * expression inserted as-is into both the subquery and the join condition, and field names
	 * come out as "group.field".
	 */
	public List<RepFieldDefImpl> getCustomCallFields(String sessionFK) throws SQLException {
		if(domainId==0) return new ArrayList<RepFieldDefImpl>(0);
		List<RepFieldDefImpl> result = new ArrayList<RepFieldDefImpl>(10);
		String query = 	"SELECT concat(cg.name,'.',c.name) name, c.id id, c.type, f.restriction_type restriction_type, f.value restriction_value  FROM cav c"
						+ " join cav_group cg on cg.domain_fk=" + domainId + " and c.cav_group_fk=cg.id"
						+ " left join (cav_restrictions r join crm_field_restriction f on f.id=r.crm_field_restriction_fk "
						+ " and f.restriction_type in ("
						+  ReportDataSourceBase.mergeValuesWithSeparator(",", false,CRMFieldRestrictionType.SET.getRestrictionTypeInternal(),CRMFieldRestrictionType.MULTISET.getRestrictionTypeInternal(),
		                        CRMFieldRestrictionType.PRECISION.getRestrictionTypeInternal(),CRMFieldRestrictionType.SCALE.getRestrictionTypeInternal(),
		                        CRMFieldRestrictionType.TIME_FORMAT.getRestrictionTypeInternal(),CRMFieldRestrictionType.DATE_FORMAT.getRestrictionTypeInternal(),
		                        CRMFieldRestrictionType.TIME_PERIOD_FORMAT.getRestrictionTypeInternal(),CRMFieldRestrictionType.CURRENCY_TYPE.getRestrictionTypeInternal())
						+ ")) on c.id=r.cav_fk WHERE c.is_ccf=1 ORDER BY c.type, c.id";
		try {
			SqlUtil.runDBQueryOnRepCustomerConnection(getDBInfo(), query, new SqlUtil.DBQueryOp() {

				@Override
				public void execute(ResultSet rs) throws Exception {
					// Starts at Long.MIN_VALUE so the first row always starts a new field. Later
					// rows with the same cav id only add restrictions, which relies on ORDER BY
					// c.type, c.id keeping them adjacent.
					long lastId = Long.MIN_VALUE;
					while (rs.next()) {
						String fieldName = rs.getString("name");
						long ccfFK = rs.getLong("id");
						CRMFieldDataType ccfType = CRMFieldDataType.getCRMFieldDataTypeFromId(rs.getByte("type"));
						
						int restriction_type = rs.getInt("restriction_type");
						String restriction_value = rs.getString("restriction_value");
						
						if (lastId == ccfFK) {
							((RepFieldDefForCRMType) result.get(result.size() - 1)).addRestriction(restriction_type, restriction_value);
						} else {
							lastId = ccfFK;
							String dataFormatting = "value";
							if (ccfType == CRMFieldDataType.PHONE)
								dataFormatting = localizePhoneNumber(dataFormatting);						
							// One subquery per field, correlated on session and field id.
							// Phone-typed values get the localizing SQL.
							String query = "(SELECT " + dataFormatting + " FROM " + getCDRCCFTableName()
									+ " ccf WHERE ccf.session_fk=" + sessionFK + " AND ccf.ccf_fk=" + ccfFK + ")";
							RepFieldDefImpl field = new RepFieldDefForCRMType(RepFieldGroup.CUSTOM_CALL_FIELD,
									"custom_call_field_" + ccfFK, "CCF", query,
									ccfType, restriction_type, restriction_value, fieldName, fieldName);
							
							// Alias "ccf<id>", e.g. id 15 gives "ccf15" and the join reads
							// ccf15.value.
							String altTableAlias = "ccf" + ccfFK;
							String altJoin = " LEFT JOIN " + getCDRCCFTableName() + " " + altTableAlias + " ON " + altTableAlias +
										".session_fk=" + sessionFK + " AND " + altTableAlias + ".ccf_fk=" + ccfFK + " ";
							String altDBField = altTableAlias+".value";
							if (ccfType == CRMFieldDataType.PHONE)
								altDBField = localizePhoneNumber(altDBField);
							field.setAltDBFieldName(altDBField);
							field.setAltJoinSQL(altJoin);												
							result.add(field);
						}
					}
				}
			});
			return result;
		} catch (Exception e) {
			SQLException se = new SQLException("Exception while executing statement " + query);
			se.initCause(e);
			throw se;
		}
	}

	/**
	 * Builds one field per worksheet question that has a data type and is not deleted. With no
	 * campaign ids, questions of all campaigns of this domain are used through a join; otherwise
	 * only questions of the given campaigns are used.
	 */
	public List<RepFieldDefImpl> getWorksheetQuestionFields(List<Long> campaignIds,
			WorksheetData worksheetData) throws SQLException {
		if (domainId == 0)
			return new ArrayList<RepFieldDefImpl>(0);

		List<RepFieldDefImpl> result = new ArrayList<RepFieldDefImpl>(10);
		StringBuilder condition = new StringBuilder();
		if (campaignIds == null || campaignIds.isEmpty()) {
			// In the join form the trailing "and " puts the data_type and deleted filters into the
			// join's ON clause. In the list form they are added to the WHERE clause instead.
			condition.append("join pd_campaign c on c.id=p.pd_campaign_fk and c.domain_fk = ").append(domainId)
					.append(" and ");
		} else {
			condition.append("where p.pd_campaign_fk IN (")
					.append(ReportDataSourceBase.mergeValuesWithSeparator(",", false,campaignIds.toArray(new Long[0])))
					.append(") and ");
		}
		condition.append(" p.data_type IS NOT NULL and p.deleted=0");

		String query = "SELECT p.id, p.name, p.type, p.description, p.data_type, f.restriction_type restriction_type, f.value value FROM pd_question p "
				+ " left join (pd_question_restrictions r join crm_field_restriction f on f.id=r.crm_field_restriction_fk "
				+ " and f.restriction_type in (" 
						+ CRMFieldRestrictionType.SET.getRestrictionTypeInternal() 
						+ "," + CRMFieldRestrictionType.MULTISET.getRestrictionTypeInternal()
						+ "," + CRMFieldRestrictionType.PRECISION.getRestrictionTypeInternal()
						+ "," + CRMFieldRestrictionType.SCALE.getRestrictionTypeInternal()
						+ "," + CRMFieldRestrictionType.TIME_FORMAT.getRestrictionTypeInternal()
						+ "," + CRMFieldRestrictionType.DATE_FORMAT.getRestrictionTypeInternal()
						+ "," + CRMFieldRestrictionType.TIME_PERIOD_FORMAT.getRestrictionTypeInternal()
						+ "," + CRMFieldRestrictionType.CURRENCY_TYPE.getRestrictionTypeInternal()
				+"))" 
				+ " on p.id=r.pd_question_fk "
				+ condition
				+ " ORDER BY p.idx, p.id";
		try {
			SqlUtil.runDBQueryOnRepCustomerConnection(getDBInfo(), query, new SqlUtil.DBQueryOp() {
				@Override
				public void execute(ResultSet rs) throws Exception {
					// Rows are ordered by p.idx, p.id, so the restriction rows of one question are
					// adjacent and are appended to the field built last.
					long lastId = -1;
					while (rs.next()) {
						long id = rs.getLong("p.id");
						String name = rs.getString("p.name");
						CRMFieldDataType itemType = CRMFieldDataType.getCRMFieldDataTypeFromId(rs.getByte("p.data_type"));
						String desc = rs.getString("p.description");
						int restriction_type = rs.getInt("restriction_type");
						String restriction_value = rs.getString("value");

						if (lastId == id) {
							((RepFieldDefForCRMType) result.get(result.size() - 1))
								.addRestriction(restriction_type, restriction_value);
						} else {
							lastId = id;

							String dataFormatting = "answer";
							if (itemType == CRMFieldDataType.PHONE)
								dataFormatting = localizePhoneNumber(dataFormatting);
							// TEXT selects the multi-channel worksheet items table and every other
							// value selects the session one. Both the subquery and the join refer
							// to alias t, so the report query must alias its worksheet table as t.
							String itemsTable = worksheetData.equals(WorksheetData.TEXT) ? getTextWorksheetItemsName()
									: getSessionWorksheetItemsName();
							String query = "(SELECT " + dataFormatting + " FROM " + itemsTable
									+ " items WHERE items.worksheet_fk=t.id AND items.pd_question_fk=" + id + ")";
							RepFieldDefImpl field;
							field = new RepFieldDefForCRMType(RepFieldGroup.WORKSHEET, WORKSHEET_FIELD_NAME_PREFIX + id,
										"WORKSHEET", query, itemType, restriction_type, restriction_value, name, desc);
							// TIME_PERIOD answers get precision 3.
							if (itemType == CRMFieldDataType.TIME_PERIOD) {
								field.setPrecision(3);
							}
							String altTableAlias = "ws_item" + id;
							String altJoin = " LEFT JOIN " + itemsTable + " " + altTableAlias + " ON "
									+ altTableAlias + ".worksheet_fk=t.id AND " + altTableAlias + ".pd_question_fk=" + id
									+ " ";
							String altDBField = altTableAlias + ".answer";
							field.setAltDBFieldName(altDBField);
							field.setAltJoinSQL(altJoin);
							result.add(field);
						}
					}
				}
			});
			return result;
		} catch (Exception e) {
			SQLException se = new SQLException("Exception while executing statement " + query);
			se.initCause(e);
			throw se;
		}
	}

	/**
	 * Collects the first column of every row as a Long. Duplicates collapse, and SQL NULL becomes
	 * 0. On failure the cause is only logged; the thrown SQLException has no cause.
	 */
	public Set<Long> getColumnValues(String query) throws SQLException {
		final Set<Long> resultList = new HashSet<>();
		log.debug("Executing query: " + query);
		try {
			SqlUtil.runDBQueryOnRepCustomerConnection(getDBInfo(), query, new SqlUtil.DBQueryOp() {
				@Override
				public void execute(ResultSet rs) throws Exception {
					while (rs.next()) {
						resultList.add(new Long(rs.getLong(1)));
					}
				}
			});
		}

		catch (Exception e) {
			log.error("Exception while executing statement (" + query + ")", e);
			throw new SQLException("Exception while executing statement");
		}

		return resultList;
	}

	public long getUserId() {
		return userId;
	}
	public String getUserName() {
		return userName;
	}
	/**
	 * May reload options first, so a newer array can be returned than the one a caller saw before.
	 */
	public boolean[] getUserFlags() {
		updateOptions();
		return userFlags;
	}	
	
	public boolean[] getUserProfileFlags() {
		updateOptions();
		return userProfileFlags;
	}
	public long getDomainId() {
		return domainId;
	}
	/**
	 * The domain setting is in milliseconds and is converted to whole seconds by integer division,
	 * e.g. 20500 gives 20. When the setting cannot be read, including when domainConfig is null,
	 * 20 is returned.
	 */
	public int getSLTimeFrame() { // in seconds
		updateOptions();		
		try {
			return domainConfig.getSpeedOfAnswer() / 1000;
		} catch (Throwable e) {
			log.warn("Failed to get speed_of_answer from domain settings, using default: 20000");
			return 20;		
		}
	}
	/**
	 * Unlike getSLTimeFrame, these getters do not refresh options and use domainConfig as last
	 * loaded. A null config or any error gives the hard-coded default, here 600.
	 */
	public int getLongCallDuration() {
		try {
			return domainConfig.getLongCallDuration();
		} catch (Throwable e) {
			log.warn("Failed to get long calls duration domain settings, using default");
			return 600;		
		}
	}
	public int getShortCallDuration() {
		try {
			return domainConfig.getShortCallDuration();
		} catch (Throwable e) {
			log.warn("Failed to get short calls duration domain settings, using default");
			return 10;		
		}
	}
	public int getLongACWDuration() {
		try {
			return domainConfig.getLongACWTime();
		} catch (Throwable e) {
			log.warn("Failed to get long acw duration domain settings, using default");
			return 600;		
		}
	}
	public int getShortACWDuration() {
		try {
			return domainConfig.getShortACWTime();
		} catch (Throwable e) {
			log.warn("Failed to get short acw duration domain settings, using default");
			return 0;		
		}
	}
	public int getLongHoldDuration() {
		try {
			return domainConfig.getLongHoldDuration();
		} catch (Throwable e) {
			log.warn("Failed to get long hold duration domain settings, using default");
			return 300;		
		}
	}
	public int getLongParkDuration() {
		try {
			return domainConfig.getLongParkDuration();
		} catch (Throwable e) {
			log.warn("Failed to get long park duration domain settings, using default");
			return 300;		
		}
	}
	
	public boolean isReasonCodesEnabled() {
		try {
			return domainConfig.getReasonCodesEnabled();
		} catch (Throwable e) {
			log.warn("Failed to get reason codes enabled flag");
			return false;		
		}
	}
	public Long getPartitionId() {
		return partitionId;
	}
	/**
	 * Converts milliseconds to seconds, e.g. 5000 gives 5. It catches Exception rather than
	 * Throwable and returns 5 on failure.
	 */
	public int getMinimumTime() {
		updateOptions();		
		try {
			return domainConfig.getMinimumTime()/1000;
		} catch (Exception e) {
			log.warn("Failed to get minimum time from domain settings, using default: 5000");
			return 5;
		}
	}	

	public boolean getQCBOption() {
		updateOptions();
		try {
			return domainConfig.getQCBOption();
		} catch (Exception e) {
			log.warn("Failed to get QCB option from domain settings, using default: false");
			return false;
		}
	}

	/**
	 * Limits are read from the account extents on each reload and are only set for users who are
	 * not admins; admins see 0.
	 */
	public int getCustomReportsLimit() {
		updateOptions();
		return customReportsLimit;
	}

	public int getVideoAgentsNumber() {
		updateOptions();
		return videoAgentsNumber;
	}

	public int getRecentReportsLimit() {
		updateOptions();
		return recentReportsLimit;
	}

	public int getScheduledReportsLimit() {
		updateOptions();
		return scheduledReportsLimit;
	}
	
	/**
	 * Uses extents flags, which are only loaded for users who are not admins; when they are
	 * missing the feature counts as off.
	 */
	private boolean isSpeechRecognitionEnabled() {
		updateOptions();
		if (extentsFlags == null)
			return false;
		return FlagsUtil.isSet(extentsFlags, 25); // speech recognition
	}

	private boolean isAutodialEnabled() {
		updateOptions();
		if (extentsFlags == null)
			return false;
		return FlagsUtil.isSet(extentsFlags, 20); // autodial access
	}	

	public PhoneUtils.NumberFormat getNumberFormat() {
		updateOptions();
		return numberFormat;
	}
	
	/**
	 * Returns an SQL expression that rewrites a phone number column for local display, or the
	 * input unchanged when localized display is off or no local country code is set. For country
	 * "44", national prefix "0" and international prefix "00": "+445551234" becomes "05551234",
	 * "+15551234" becomes "0015551234", and values without a leading '+' are unchanged.
	 */
	private static String localizePhoneNumber(String phoneNumber, PhoneUtils.NumberFormat localizedNumberFormat) {
		String ret = phoneNumber;
		
		log.debug("localizePhoneNumber: phoneNumber " + phoneNumber + ", localizedNumberFormat " + (localizedNumberFormat != null ? localizedNumberFormat.toString() : "null")); 
		
		if (phoneNumber != null && localizedNumberFormat != null 
				&& localizedNumberFormat.isLocalizedDisplayFormat()
				&& localizedNumberFormat.localCountryCode() != null) {
			String localNationalPrefix = localizedNumberFormat.localNationalPrefix();
			if (localNationalPrefix == null)
				localNationalPrefix = "";
			String localInternationalPrefix = localizedNumberFormat.localInternationalPrefix();
			if (localInternationalPrefix == null)
				localInternationalPrefix = "";
			
			// phoneNumber is an SQL expression and appears several times in the result. Missing
			// prefixes were turned into "" above, so the CONCATs only strip the '+' and country
			// code.
			ret = 
					"IF (LEFT(" + phoneNumber + ",1) = '+',"
						+ "IF (SUBSTR(" + phoneNumber + ",2," + localizedNumberFormat.localCountryCode().length() + ") = '" +
						localizedNumberFormat.localCountryCode() + "',"
						+ "CONCAT('" + localNationalPrefix + "',RIGHT(" + phoneNumber + ", CHAR_LENGTH(" + phoneNumber + ") - "
						+ localizedNumberFormat.localCountryCode().length() + " - 1)),"
						+ "CONCAT('" + localInternationalPrefix + "',RIGHT(" + phoneNumber + ", CHAR_LENGTH(" + phoneNumber + ") - 1))),"
						+ phoneNumber + ")";						
		}
		
		return ret;
	}
	
	/**
	 * Refreshes options first so the current localized format is used. Before updateDomainConfig
	 * has run, the format is null and the expression comes back unchanged.
	 */
	public String localizePhoneNumber(String phoneNumber) {
		updateOptions();
		
		return localizePhoneNumber(phoneNumber, localizedNumberFormat);
	}

	public boolean getIVRAmountFieldsVisible(){
		return isSpeechRecognitionEnabled() || isAutodialEnabled();
	}
	
	/* This method generates additional join condition
	 * to ensure data consistensy for tenants (not providers).
	 * Tenant's part of customer tables may include 
	 * rows which belong to another tenants in same Customer database.
	 * To prevent access to these rows tenant must use extended logic for join to customer tables
	 */
	public String getAdditionalJoinCondition(String lookupTable, String lookupTableAlias, String lookupKey) {

		// Returns a condition for the given lookup table alias, or null for tables that need none.
		// For "user_cust" with alias "u", key "id" and domain 42 it gives " (u.domain_fk=42 OR
		// u.id=0) ", so rows of this domain and the row with key 0 match.
		if ("user_cust".equals(lookupTable)) {
			return " (" + lookupTableAlias + ".domain_fk=" + this.getDomainId() + " OR " + lookupTableAlias + "." + lookupKey + "=0) ";
		}
		
		if ("pd_campaign".equals(lookupTable)) {
			return " (" + lookupTableAlias + ".domain_fk=" + this.getDomainId() + " OR " + lookupTableAlias + "." + lookupKey + "=0) ";
		}

		if ("pd_disposition".equals(lookupTable)) {
			// Dispositions match by partition, and rows with no partition also match.
			return " (" + lookupTableAlias + ".partition_fk=" + this.getPartitionId() + " or " + lookupTableAlias + ".partition_fk is null) ";
		}

		if ("user_group".equals(lookupTable)) {
			// Groups match when they belong to this domain, and id 0 is always allowed through the
			// UNION ALL SELECT 0.
			return " (" + lookupTableAlias + "." + lookupKey + " IN (SELECT user_group_fk FROM domain_user_groups WHERE domain_fk=" + this.getDomainId() + " UNION ALL SELECT 0)) ";			
		}
		
		return null;
	}
	
	public boolean isUTF8Storage() {
		return isUTF8Storage;
	}

	public boolean isMainDbUtf8() {
		return isMainDbUtf8;
	}

	/**
	 * With UTF-8 storage, literals are never forced and column values always are. Without it, both
	 * are forced only when the main database is utf8 and the field is in CALC_UTF8_FIELDS_SET or
	 * the lookup table is a static main-database table. For example, "dnis" is forced and an
	 * unlisted field without a lookup table is not.
	 */
	public boolean mustForceUtf(String name, String lookupTable, boolean isLiteral) {
		if (EXCEPTION_FIELDS_SET.contains(name))
				return false;

		boolean fieldIsCalculable = CALC_UTF8_FIELDS_SET.contains(name);
		boolean lookupTableInMainDB = lookupTable != null && EJBUtils.STATIC_TABLES.contains(lookupTable);
		boolean isUtfFromMain = isMainDbUtf8 && (fieldIsCalculable || lookupTableInMainDB);

		if(isLiteral){
			return !isUTF8Storage && isUtfFromMain;
		} else {
			return  isUTF8Storage || isUtfFromMain;
		}
	}


	/**
	 * Lifetime of the contact field caches: 300000 ms, that is 5 minutes.
	 */
	private static final long CACHE_INVALIDATE_INTERVAL = 300000;

	public static final int REPORT_QUERY_TIMEOUT_SECONDS = 3600;

	/**
	 * Entity id-to-name cache for this domain and partition, taken from EntityMapCache on the
	 * first load.
	 */
	private DomainEntityCache cache = null;
	

	/**
	* Loads an id-to-name map of entities from the customer database.
	*/
	private HashMap<Long, String> readEntityList(String sql) {
		// Uses a customer connection that it closes itself. Column 1 must be a Long id and column
		// 2 a String name. Any failure returns null, including a query with no rows, since
		// executeQueryReturnRows then returns null.
		HashMap<Long, String> list = new HashMap<Long, String>();
		Connection conn = null;
		try {
			conn = DBCon.getCustomerConnection(getDBInfo());
			Object[] rows = executeQueryReturnRows(sql, conn);
			
			for (Object obj : rows) {
				Object[] row = (Object[]) obj;
				list.put((Long) row[0], (String) row[1]);
			}
		}
		catch (Exception ex) {
			log.error("Exception while loading entity list: " + ex.getMessage());
			return null;
		} finally {
			SqlUtil.close(conn);
		}
		return list;
	}	

	/**
	 * Looks the type up in the domain cache with the provider-admin flag and the current locale
	 * id. Any failure is logged and gives a new empty map.
	 */
	public Map<Long, String> getEntityIdToNameMap(RepFieldType type) {
		try {
			return cache.get(type,isProviderAdminContext(),getDBInfo(), getLocalizer(), getLocaleId()).getMap();
		} catch (Exception ex) {
			log.error("Exception while getting entity list for type " + type.name(), ex);
		}

		return new HashMap<Long, String>();
	}

	/**
	 * True only for the entity types listed here; every other type gives false.
	 */
	public boolean isEntityAbleForAdmin(RepFieldType type){
		return ReportUtil.in(type,RepFieldType.AGENT_GROUP,RepFieldType.CDR_CALL_TYPE,
				RepFieldType.PARTICIPANT_TYPE,RepFieldType.CARRIER,
				RepFieldType.CAMPAIGN_TYPE,RepFieldType.CAMPAIGN_TYPE_AUTODIAL_OUTBOUND_CRITERIA,RepFieldType.CAMPAIGN_TYPE_AUTODIAL_INBOUND_CRITERIA,
				RepFieldType.USER,RepFieldType.CALLTYPE_7X,RepFieldType.CALLTYPE,RepFieldType.MEDIATYPE,RepFieldType.IVRMEDIATYPE,
				RepFieldType.AUDIT_EVENT_TYPE_7X,RepFieldType.AUDIT_EVENT_TYPE,RepFieldType.MULTI_CHANNEL_AUDIT_EVENT_TYPE,RepFieldType.NOTICE,
				RepFieldType.DOMAIN,RepFieldType.ROLE,RepFieldType.DOMAIN_HOST,RepFieldType.IVR_MODULE_TYPE,RepFieldType.INTERACTION_TYPE,
				RepFieldType.WORK_ITEM_STATUS,RepFieldType.OUTREACH_IND,RepFieldType.MEDIA_SUBTYPE,RepFieldType.MEDIA_SOURCE,RepFieldType.MEDIA_VENDOR,
				RepFieldType.RECORDING_STATUS);
	}

	/**
	 * Computed on first success and kept for the life of the context; it is not refreshed by
	 * updateOptions.
	 */
	Map<Long, String> dispositionsIdNameMap = null;
	/**
	 * Reads dispositions with the report-admin flag (not the provider-admin flag used in
	 * getEntityIdToNameMap) and drops the first character of each name, e.g. "Xsold" becomes
	 * "sold". Empty names stay empty. On failure the field stays null, so the next call tries
	 * again.
	 */
	public Map<Long, String> getDispositionIdToNameMap() {
		if (dispositionsIdNameMap == null) {
			try {
				Map<Long, String> dispositionNames = cache.get(RepFieldType.DISPOSITION,isReportAdminContext(), getDBInfo(), getLocalizer(), getLocaleId()).getMap();
				dispositionsIdNameMap =  new HashMap<>(dispositionNames.size());

				// names are stored with a one-character prefix
				for (Long id: dispositionNames.keySet()) {
					dispositionsIdNameMap.put(id, dispositionNames.get(id).length() > 0 ? dispositionNames.get(id).substring(1) : dispositionNames.get(id) );
				}
			} catch (Exception ex) {
				log.error("Exception while getting entity list for dispositions", ex);
				return new HashMap<>();
			}
		}
		return dispositionsIdNameMap;
	}
	
	// Utility method to read record into result array
	public Object[] rowToArray(ResultSet rs, RepFieldDefImpl[] fields, boolean hasAdditionalCountCol)
			throws SQLException {
		// The array has one slot per field plus one for the optional count column. NULL columns
		// are stored as null without calling the field's converter.
		Object[] result = new Object[fields.length + (hasAdditionalCountCol ? 1 : 0)];
		for (int i = 0; i < fields.length; i++) {
			if (rs.getObject(i + 1) == null) {
				result[i] = null;
			} else {
				result[i] = fields[i].getValueFromResultSet(rs, i + 1);
			}
			// Contact-typed values are converted through their restrictions, except under COUNT or
			// DISTINCT_COUNT, where the column holds a number rather than a field value.
			if (fields[i] instanceof RepFieldDefForCRMType && result[i] != null && !fields[i].getAggregate().equals(TotalRowFunction.COUNT) && !fields[i].getAggregate().equals(TotalRowFunction.DISTINCT_COUNT)) {
				RepFieldDefForCRMType field = (RepFieldDefForCRMType)fields[i]; 
				result[i] = field.getCrmTypeValue(result[i]);
			}
		}
		if (hasAdditionalCountCol) {
			// Column index equals the array length, which is the last column; with 3 fields,
			// column 4 goes into result[3].
			result[result.length-1] = rs.getLong(result.length);
		}
		return result;
	}

	/**
	 * Rejects an empty or null name or password before any query is made. It then loads the user
	 * by escaped name and checks the password with AuthUtils against the stored value. Every
	 * failure, including a wrong password, comes back as one SQLException carrying the message.
	 */
	public static ReportContext createByUserNameAndPassword(String username, String password) 
			throws SQLException {
		if (log.isDebugEnabled()) log.debug("createByUserNameAndPassword(" + username + ", *****)");
		
		if (username == null || username.length() == 0) {
			throw new SQLException("Invalid user name specified: " + username);
		}
		if (password == null || password.length() == 0) {
			throw new SQLException("Invalid user password specified");
		}
		
		ReportContext context= new ReportContext();
		try {
			context.loadUserDetails("user_main.name='" + escapeSqlLiteral(username) + "'");

			if (!AuthUtils.verifyPassword(context.userPasswd, password)) {
				throw new SQLException("Invalid password for user " + username);
			} 
			
			return context;
		}
		catch(Exception e) {
			// close() has nothing to release, since the context opens connections only for the
			// length of each call.
			context.close();
			SQLException se = new SQLException("Exception while creating report context: " + e.getMessage());
			throw se;
		}
	}

	/**
	 * Reloads at most once per OPTIONS_UPDATE_INTERVAL (60000 ms). Domain-created contexts reload
	 * by domain name and user id, others by user id. A failed reload is logged, and the old values
	 * and timestamp are kept, so the next call tries again.
	 */
	private void updateOptions() {
		if (lastOptionsUpdateTime < System.currentTimeMillis() - OPTIONS_UPDATE_INTERVAL) {
			try {
				if (createdForDomain)
					loadDomainDetails(domainName, userId);
				else
    				loadUserDetails("user_main.id="+userId);
			}
			catch(Exception e) {
				log.error("Error while updating report options: ", e);
			}
		}
	}
	
	private static final long OPTIONS_UPDATE_INTERVAL = 60000;

	/**
	 * Column labels that the detail queries use and that loadDetails reads by name.
	 */
	private static final String USER_ID = "user_id";
	private static final String USER_PASSWORD = "user_password";
	private static final String PARTITION_ID = "partition_id";
	private static final String PARTITION_NAME = "partition_name";
	private static final String ACCOUNT_ID = "account_id";
	private static final String DS_NAME = "ds_name";
	private static final String DB_NAME="db_name";
	private static final String REP_DS_NAME = "rep_ds_name";
	private static final String DOMAIN_ID = "domain_id";
	private static final String DOMAIN_NAME = "domain_name";
	private static final String DOMAIN_FLAGS = "domain_flags";
	private static final String DOMAIN_SETTINGS = "settings";
	private static final String SCHEDULE_REPORT_LIMIT = "schedule_report_limit";
	private static final String CUSTOM_REPORT_LIMIT = "custom_report_limit";
	private static final String NUM_VIDEO_AGENTS = "video_agents_limit";
	private static final String USER_NAME = "user_name";
	private static final String IS_REPORT_ADMIN = "is_report_admin";
	private static final String IS_PROVIDER_ADMIN = "is_provider_admin";
	private static final String FLAGS = "flags";
	private static final String COUNTRY_CODE = "country_code";
	private static final String INTERNATIONAL_PREFIX = "international_prefix";
	private static final String NATIONAL_PREFIX = "national_prefix";
	private static final String ACCOUNT_OPENED = "account_opened";
	private static final String USER_PROFILE_FK = "user_profile_fk";
	private static final String USER_PROFILE_FLAGS = "user_profile_flags";

	private static final String MAINDB_CHARSET = "maindb_charset";
	
	/**
	 * Reads the user, tenant, domain and extents from the main database. The alternative
	 * datasource names are chosen only when the tenant's alternative data center matches the
	 * provider of this host and the alternative name is set. The role sub-counts become the admin
	 * flags in loadDetails.
	 */
	private void loadUserDetails(String whereExpression) 
			throws Exception {
		String query = 
				"select"
				+ " user_main.id user_id,"
				+ " user_main.password user_password,"
				+ " user_main.partition_fk partition_id,"
				+ " tenant.name partition_name,"
				+ " tenant.account_fk account_id,"
				+ " case when tenant.alternative_ds_dc_fk is not null"
				+ " 	        and tenant.alternative_ds_dc_fk = pr.data_center_fk" 
				+ " 	        and tenant.alternative_ds_name is not null" 
				+ "        then tenant.alternative_ds_name" 
				+ "        else tenant.ds_name " 
				+ " end as ds_name,"
				+ " tenant.db_name db_name,"
				+ " case when tenant.alternative_ds_dc_fk is not null"
				+ " 	        and tenant.alternative_ds_dc_fk = pr.data_center_fk" 
				+ " 	        and tenant.alternative_rep_ds_name is not null" 
				+ " 	   then tenant.alternative_rep_ds_name" 
				+ " 	   else tenant.rep_ds_name " 
				+ " end as rep_ds_name,"
				+ " domain.id domain_id,"
				+ " domain.name domain_name,"
				+ " domain.flags domain_flags,"
				+ " extents.schedule_report_limit schedule_report_limit,"
				+ " extents.custom_report_limit custom_report_limit,"
				+ " extents.num_video_agents video_agents_limit,"
				+ " user_main.name user_name,"
				+ " (select count(*) from user_roles "
					+ "left join role on role.id=user_roles.role_fk "
					+ "where user_roles.user_fk=user_main.id AND role.name='ReportAdmin') is_report_admin,"
				+ " (select count(*) from user_roles "
					+ "left join role on role.id=user_roles.role_fk "
					+ "where user_roles.user_fk=user_main.id AND role.name='ProviderAdmin') is_provider_admin,"
				+ " extents.flags flags,"
				+ " extents.country_code country_code,"
				+ " cc.international_prefix international_prefix,"
				+ " cc.national_prefix national_prefix,"
				+ " (select opened from account where account.id=tenant.account_fk) account_opened,"
				+ " charset(domain.name) maindb_charset"
				+ " from user_main "
				+ " left join tenant on (user_main.partition_fk=tenant.id)"
				+ " left join partition_domains on (partition_domains.partition_fk=tenant.id)"
				+ " left join domain on (partition_domains.domain_fk=domain.id)"
				+ " left join extents on (extents.account_fk=tenant.account_fk)"
				+ " left join country_code cc on (extents.country_code = cc.id)"
				+ " inner join host as h on h.name='" + System.getProperty("five9.domainhost") + "'"
				+ " inner join provider pr on h.provider_fk=pr.id"
				+ " where ";
		
		// whereExpression is appended after "where ", e.g. "user_main.id=7".
		loadDetails(query, whereExpression);
		
		// The profile is read only once the customer database is known. getDBInfo does not reload
		// here, because loadDetails has just set the update time.
		if (getDBInfo() != null && getDBInfo().dbName != null) {
			String profileQuery = "select user_profile.flags user_profile_flags,"
							+ "user_cust.user_profile_fk user_profile_fk"
							+ " from user_cust "
									+ " left join user_profile on (user_profile.id=user_cust.user_profile_fk)"
									+ " where ";
			// The same condition is pointed at user_cust, e.g. "user_main.id=7" becomes
			// "user_cust.id=7".
			loadProfileDetails(profileQuery, whereExpression.replace("user_main", "user_cust"));
		}
		
	}

	/**
	 * Selects the same columns as loadUserDetails, but finds the partition through the named
	 * domain. Inner joins require the domain to have a partition, tenant and extents; user_main
	 * and domain are cross-joined and narrowed by user id and domain name.
	 */
	private void loadDomainDetails(String domainName, Long userId) throws Exception{
		String query =
				"select "
				+ " user_main.id user_id,"
				+ " user_main.password user_password,"
				+ " partition_domains.partition_fk partition_id,"
				+ " tenant.name partition_name,"
				+ " tenant.account_fk account_id,"
				+ " case when tenant.alternative_ds_dc_fk is not null"
				+ " 	        and tenant.alternative_ds_dc_fk = pr.data_center_fk" 
				+ " 	        and tenant.alternative_ds_name is not null" 
				+ "        then tenant.alternative_ds_name" 
				+ "        else tenant.ds_name " 
				+ " end as ds_name,"
				+ " tenant.db_name db_name,"
				+ " case when tenant.alternative_ds_dc_fk is not null"
				+ " 	        and tenant.alternative_ds_dc_fk = pr.data_center_fk" 
				+ " 	        and tenant.alternative_rep_ds_name is not null" 
				+ " 	   then tenant.alternative_rep_ds_name" 
				+ " 	   else tenant.rep_ds_name " 
				+ " end as rep_ds_name,"
				+ " domain.id domain_id,"
				+ " domain.name domain_name,"
				+ " domain.flags domain_flags,"
				+ " extents.schedule_report_limit schedule_report_limit,"
				+ " extents.custom_report_limit custom_report_limit,"
				+ " extents.num_video_agents video_agents_limit,"
				+ " user_main.name user_name,"
				+ " (select count(*) from user_roles "
					+ "left join role on role.id=user_roles.role_fk "
					+ "where user_roles.user_fk=user_main.id AND role.name='ReportAdmin') is_report_admin,"
				+ " (select count(*) from user_roles "
					+ "left join role on role.id=user_roles.role_fk "
					+ "where user_roles.user_fk=user_main.id AND role.name='ProviderAdmin') is_provider_admin,"
				+ " extents.flags flags,"
				+ " extents.country_code country_code,"
				+ " cc.international_prefix international_prefix,"
				+ " cc.national_prefix national_prefix,"
				+ " (select opened from account where account.id=tenant.account_fk) account_opened,"
				+ " charset(domain.name) maindb_charset"
				+ " from user_main, domain "
				+ " join partition_domains on (partition_domains.domain_fk=domain.id)"
				+ " join tenant on (partition_domains.partition_fk=tenant.id)"
				+ " join extents on (extents.account_fk=tenant.account_fk)"
				+ " left join country_code cc on (extents.country_code = cc.id)"
				+ " inner join host as h on h.name='" + System.getProperty("five9.domainhost") + "'"
				+ " inner join provider pr on h.provider_fk=pr.id"
				+ " where ";
		
		loadDetails(query, "user_main.id=" + userId +" AND domain.name='" + escapeSqlLiteral(domainName) + "'");
	}

	// escapes a value for use inside a quoted SQL string literal
	private static String escapeSqlLiteral(String value) {
		// Doubles backslashes and single quotes, e.g. it's becomes it''s and a\b becomes a\\b.
		// Null is returned as null.
		if (value == null)
			return null;
		return value.replace("\\", "\\\\").replace("'", "''");
	}

	/**
	 * Reads the first row of query plus whereExpression and fails when there is none. Admin flags
	 * and domain flags are refreshed on every load. dbInfo is refreshed on the first load or when
	 * no list-datasource query is running. Identity fields are set only on the first load, and the
	 * limits and number format for users who are not admins on every load. User flags, partition
	 * features, domain settings and the GROUP_CONCAT limit follow.
	 */
	private void loadDetails(String query, final String whereExpression)
			throws Exception{
		SqlUtil.runDBQueryOnRepCustomerConnection(
				null, /* Method loadUserDetails can be called before dbInfo can be set: getDBInfo() will fail here */
				query + whereExpression,
				new SqlUtil.DBQueryOp() {
					@Override
					public void execute(ResultSet rs) throws Exception {
						if (!rs.next()) {
							throw new SQLException("User not found by condition " + whereExpression);
						}

						isReportAdmin=rs.getInt(IS_REPORT_ADMIN)>0;
						isProviderAdmin=rs.getInt(IS_PROVIDER_ADMIN)>0;
						domainFlags=rs.getLong("domain_flags");

						log.debug("ReportContext.lastOptionsUpdateTime() lastOptionsUpdateTime=" + lastOptionsUpdateTime +
								", dbInfo=" + dbInfo + ", nRunningQueries=" + nRunningQueries +
								", nRunningListDSQueries=" + nRunningListDSQueries);

						if (lastOptionsUpdateTime == 0 || nRunningListDSQueries == 0){
							// switch to the new DS only on first load or when no list datastore queries are running
							dbInfo=new DBInfo(rs.getString(DS_NAME), rs.getString(DB_NAME), rs.getString(REP_DS_NAME));
						}
						
						if(lastOptionsUpdateTime==0) {	// loaded only once per context
							userId = rs.getLong(USER_ID);
							userPasswd=rs.getString(USER_PASSWORD);
							partitionId = rs.getLong(PARTITION_ID);
							partitionName=rs.getString(PARTITION_NAME);
							// Null account or domain ids become 0, and getCRMFields and related
							// methods treat domain 0 as having no fields.
							accountId= ReportUtil.coalesce(rs.getLong(ACCOUNT_ID),0L);
							domainId = ReportUtil.coalesce(rs.getLong(DOMAIN_ID),0L);
							domainName = rs.getString(DOMAIN_NAME);
							
							userName = rs.getString(USER_NAME);
							
							if (FlagsUtil.isSet(domainFlags, 58)) { // branded report style domain
								reportStyle = ReportStyle.create(ATT_BRAND, domainId);
								isAttDomain = true;
							} else {
								reportStyle = ReportStyle.create(domainId);
							}
							String mainCharset = rs.getString(MAINDB_CHARSET);
							// Only a charset that is exactly "utf8" counts as UTF-8 for the main
							// database.
							isMainDbUtf8 = "utf8".equals(mainCharset);

							try {
								// The partition's account extents are read through the EJB home. A
								// missing partition is only logged and leaves UTF-8 storage on;
								// other exceptions propagate out of the load.
								long extFlags = LocalHomes.getPartitionHome(false).findById(partitionId).getAccount().getExtents().getFlags();
								if(FlagsUtil.isNotSet(extFlags, 50)) isUTF8Storage = false; // UTF-8 storage flag
							} catch (FinderException e) {
								log.error("Error while getting account.flags");
							}
							
							cache = EntityMapCache.get(domainId, ReportUtil.coalesce(partitionId, 0L));
						}

						// Admin loads skip this block, so admins keep zero limits,
						// PhoneUtils.DEFAULT_FORMAT and no customized columns.
						if (!isReportAdmin && !isProviderAdmin) {
							scheduledReportsLimit = rs.getInt(SCHEDULE_REPORT_LIMIT);
							customReportsLimit = rs.getInt(CUSTOM_REPORT_LIMIT);
							videoAgentsNumber = rs.getInt(NUM_VIDEO_AGENTS);
							extentsFlags = rs.getLong(FLAGS);
							boolean isE164 = FlagsUtil.isSet(extentsFlags, 61); // E.164 numbering
							String countryCode = rs.getString(COUNTRY_CODE);
							// The stored country code is used only when the E.164 flag is set and
							// the code is not empty; otherwise "1" is used, e.g. a non-E.164
							// account with code "44" still gets "1".
							if (!isE164 || StrUtils.isEmpty(countryCode)) {
								countryCode = "1"; // default country code
							}
							String nationalPrefix = rs.getString(NATIONAL_PREFIX);
							String internationalPrefix = rs.getString(INTERNATIONAL_PREFIX);
							boolean isStrictValidation = FlagsUtil.isNotSet(domainFlags, 49); // number validation disabled flag
							numberFormat = new PhoneUtils.NumberFormat(isE164, countryCode, internationalPrefix, nationalPrefix, isStrictValidation);
							accountOpenedTimeStamp = rs.getLong(ACCOUNT_OPENED); 
							
							boolean isCustomization = FlagsUtil.isSet(domainFlags, 57); // report customization enabled
							// Column customizations are loaded from the customer database only
							// when the domain flag for customization is set; otherwise the list is
							// empty.
							customizedColumns = isCustomization ? ReportDBUtil.getAllReportColumns(dbInfo)
									: new ArrayList<>();
						}
					}
				}
			);
		
		
		// Admins end up with an array that is all false. Their permission checks bypass it for
		// report admins, but not for provider admins.
		final boolean[] flags = new boolean[256];
		if (!isReportAdmin && !isProviderAdmin) {		
			String sqlQuery = "SELECT flags, flags2, flags3, flags4 FROM user_cust WHERE id=" + userId + " AND domain_fk=" + domainId;
			SqlUtil.runDBQueryOnRepCustomerConnection(
					dbInfo,
					sqlQuery,
					new SqlUtil.DBQueryOp() {
						@Override
						public void execute(ResultSet rs) throws Exception {
							if (!rs.next()) {
								throw new SQLException("Unable to find customer part of user with ID=" + userId
										+ " and domainID=" + domainId);
							}
							long flags1 = rs.getLong(1);
							long flags2 = rs.getLong(2);
							long flags3 = rs.getLong(3);
							long flags4 = rs.getLong(4);
							// Bit i of the Nth column lands at index i + 64*(N-1), e.g. bit 57 of
							// flags2 becomes index 121, the bit isUserCanViewStandardReports
							// checks.
							for (int i=0;i<64;i++) {
								flags[i+0]    =  FlagsUtil.isSet(flags1, i);
								flags[i+64]   =  FlagsUtil.isSet(flags2, i);
								flags[i+64+64]=  FlagsUtil.isSet(flags3, i);
								flags[i+64+64+64]=  FlagsUtil.isSet(flags4, i);
								
							}
						}
					}
				);
		}
		userFlags=flags;

		try {
			// Partition features are refreshed on every load. A missing partition is logged and
			// the previous values are kept.
			PartitionLocal p = LocalHomes.getPartitionHome(false).findById(partitionId);
			isExternalRouting = p.hasTenantFeature(TenantFeature.EXTERNAL_ROUTING);
			isEnhancedRecordingsExport = p.hasTenantFeature(TenantFeature.ENHANCED_RECORDINGS_EXPORT);
		} catch (FinderException e) {
			log.warn("Error while getting partition with id=" + partitionId, e);
		}

		// Runs after dbInfo and numberFormat are set, because updateDomainConfig reads both.
		updateDomainConfig();

		if (!isReportAdmin && !isProviderAdmin) {
			// Global limit, default 16384; a value outside 1024..32768 reverts to 16384. The
			// domain key defaults to the global value, and an out-of-range domain value falls back
			// to the global one. For example, global 50000 gives 16384, and domain 2048 then gives
			// 2048.
			int maxLengthGlobal = VccConfigUtils.getIntValue(
				SQL_GROUP_CONCAT_MAX_LENGTH_GLOBAL, GROUP_CONCAT_MAX_LENGTH_DEFAULT);

			if (maxLengthGlobal < GROUP_CONCAT_MAX_LENGTH_MIN || maxLengthGlobal > GROUP_CONCAT_MAX_LENGTH_MAX) {
				maxLengthGlobal = GROUP_CONCAT_MAX_LENGTH_DEFAULT;
			}

			int maxLengthDomain = VccConfigUtils.getIntValue(SQL_GROUP_CONCAT_MAX_LENGTH_DOMAIN + domainId, maxLengthGlobal);
			if (maxLengthDomain < GROUP_CONCAT_MAX_LENGTH_MIN || maxLengthDomain > GROUP_CONCAT_MAX_LENGTH_MAX) {
				sqlGroupConcatMaxLength = maxLengthGlobal;
			} else {
				sqlGroupConcatMaxLength = maxLengthDomain;
			}
		}

		// Set last, so a load that throws leaves the old time and updateOptions tries again. It
		// also ends the first-load branch above for later reloads.
		lastOptionsUpdateTime = System.currentTimeMillis();
	}

	public boolean isOFCOMDomain() {
		if (extentsFlags==null) return false;
		
		return FlagsUtil.isSet(extentsFlags, 62); // OFCOM reporting
	}
	
	/**
	 * Loads domain settings into domainConfig and builds localizedNumberFormat from the local
	 * country's prefixes. Without dbInfo, or for admins, nothing changes. A missing domain row
	 * throws out of the load.
	 */
	private void updateDomainConfig()
			throws Exception{
		
		if (dbInfo == null) {
			log.warn("No DB information for domain=" + domainId);
			return;
		}
		
		if (!isReportAdmin && !isProviderAdmin) {		
			String sqlQuery = "SELECT domain_settings."+DOMAIN_SETTINGS+" FROM domain_settings WHERE domain_settings.id="+domainId;
			SqlUtil.runDBQueryOnRepCustomerConnection(
					dbInfo,
					sqlQuery,
					new SqlUtil.DBQueryOp() {
						@Override
						public void execute(ResultSet rs) throws Exception {
							if (!rs.next()) {
								throw new SQLException(
										"Unable to find domain with ID=" + domainId);
							}
							try {
								domainConfig = new DomainConfig(rs.getString(DOMAIN_SETTINGS));
								
								String domainLocalCountryCode = domainConfig.getLocalization(numberFormat.localCountryCode());
								// An empty domain localization means no override, so the account's
								// own country code is used.
								final String localCountryCode = !"".equals(domainLocalCountryCode) ? domainLocalCountryCode : numberFormat.localCountryCode();
									
								final String countryCodeSqlQuery = "SELECT country_code.national_prefix national_prefix,"
										+ "country_code.international_prefix international_prefix FROM country_code WHERE country_code.id="
										+ localCountryCode;
								
								SqlUtil.runDBQueryOnRepCustomerConnection(
										dbInfo,
										countryCodeSqlQuery,
										new SqlUtil.DBQueryOp() {
											@Override
											public void execute(ResultSet rs) throws Exception {
										
												if (!rs.next()) {
													throw new SQLException(
															"Unable to find country code "+localCountryCode);
												}
												
												try {													
													String nationalPrefix = rs.getString(NATIONAL_PREFIX);
													// Missing prefixes become "" so localizePhoneNumber
													// can concatenate them.
													nationalPrefix = (nationalPrefix != null) ? nationalPrefix : "";
													String internationalPrefix = rs.getString(INTERNATIONAL_PREFIX);
													internationalPrefix = (internationalPrefix != null) ? internationalPrefix : "";
													localizedNumberFormat = new PhoneUtils.NumberFormat(numberFormat.isE164(),
															localCountryCode, internationalPrefix, nationalPrefix,
															domainConfig.getLocalizedNumberDisplayFormat(),
															domainConfig.getLocalizedCRMAndConnectorsFormat(), 
															EJBUtils.getThisProviderDidLoopbackNumbers(),
															numberFormat.isStrictValidation());												
												}
												
												catch(Throwable e) {
													// A failure here keeps the previous localized
													// format, but domainConfig stays set.
													log.warn("Failed to parse country code international and national prefixes!");
												}
											}
										}
									);
							}
							catch(Throwable e) {
								log.warn("Failed to parse domain settings!");	
								// When the settings cannot be parsed, or the country code lookup
								// throws, domainConfig becomes null and the getters that read it
								// fall back to their defaults.
								domainConfig = null;
							}
						}
					}
				);
		}								
	}

	/**
	 * Assigns the profile key and flags from each row. Zero rows keep the previous values. A
	 * second row throws, but only after its values have already been assigned.
	 */
	private void loadProfileDetails(String query, final String whereExpression)
			throws Exception{
		SqlUtil.runDBQueryOnRepCustomerConnection(
				getDBInfo(),
				query + whereExpression,
				new SqlUtil.DBQueryOp() {
					@Override
					public void execute(ResultSet rs) throws Exception {
						int numberOfRows = 0;
						while (rs.next()) {
							userProfileFk=rs.getLong(USER_PROFILE_FK);
							userProfileFlags = setUserProfileFlags(rs.getString(USER_PROFILE_FLAGS));
							if (numberOfRows>0) {
								throw new SQLException("User not found by condition " + whereExpression);
							}
							numberOfRows++;
						}
					}
				}
			);
	}
	
	/**
	 * Each character maps to one flag by position; any character other than '0' counts as set.
	 * Strings longer than 256 are cut off, and null gives all false, e.g. "0110" sets indexes 1
	 * and 2.
	 */
	public static boolean[] setUserProfileFlags(String strFlags) {
		final boolean[] flags = new boolean[256];
		Arrays.fill(flags, false);
		if (strFlags == null)
			return flags;
		for (int i = 0; i < Math.min(strFlags.length(), flags.length); i++) {
			flags[i] = (strFlags.charAt(i) == '0') ? false : true;
		}
		return flags;
	}

	public ReportStyle getReportStyle() {
		return reportStyle;
	}

	public boolean isAttDomain() {
		return isAttDomain;
	}

	/**
	 * The branded brand is used only when the domain flag seen at first load selected the branded
	 * report style.
	 */
	public String getBrand() {
		if (isAttDomain)
			return ATT_BRAND;
		else
			return DEFAULT_BRAND;
	}
	 
	boolean isReportAdminContext() {
		return isReportAdmin;
	}
	
	boolean isProviderAdminContext() {
		return isProviderAdmin;
	}
	
	public Long getAccountOpenedTimeStamp() {
		return accountOpenedTimeStamp;
	}
	
	public boolean isExternalRouting() {
		return isExternalRouting;
	}
	
	public boolean isEnhancedRecordingsExport() {
		return isEnhancedRecordingsExport;
	}

	/**
	 * A user id of 0 throws IllegalArgumentException directly, because the check is outside the
	 * try. Loading errors are logged and wrapped. A null locale makes setLocale pick the domain
	 * default.
	 */
	public static ReportContext createByUserIdOnly(long userId, Locale locale) 
			throws SQLException {
		if (log.isDebugEnabled()) log.debug("createByUserIdOnly(" + userId + ")");
		
		if (userId == 0) {
			throw new IllegalArgumentException("Invalid user id specified");
		}
		
		ReportContext context= new ReportContext();
		try {
			context.loadUserDetails("user_main.id="+userId);
			context.setLocale(locale);
			return context;
		}
		catch(Exception e) {
			context.close();
			log.error("Exception when creating report context", e);
			SQLException se = new SQLException("Exception while creating report context: " + e.getMessage());
			throw se;
		}
	}
	
	/**
	 * Set only after a successful domain load, so updateOptions reloads this context by domain
	 * name rather than by user id.
	 */
	boolean createdForDomain = false;
	/**
	 * Builds a context for a user within the named domain. No locale is set here; getLocalizer
	 * falls back lazily when asked.
	 */
	public static ReportContext createByDomainName(String domainName, Long userId) 
			throws SQLException {
		if (log.isDebugEnabled()) log.debug("createByDomainId(" + domainName + ")");
		
		ReportContext context= new ReportContext();
		try {
			context.loadDomainDetails(domainName, userId);
		}
		catch(Exception e) {
			context.close();
			SQLException se = new SQLException("Exception while creating report context: " + e.getMessage());
			throw se;
		}
		context.createdForDomain = true;
		return context;
	}
	
	/**
	 * Null until the first load. loadDetails replaces it only when no list-datasource query is
	 * running.
	 */
	private DBInfo dbInfo = null;

	/**
	 * Maintained by addRunningQuerie and delRunningQuerie. The list counter decides whether a
	 * reload may switch datasources.
	 */
	private int nRunningQueries = 0;
	private int nRunningListDSQueries = 0;

	/**
	 * Null when the settings could not be parsed; duration getters then return their built-in
	 * defaults.
	 */
	DomainConfig domainConfig;

	private int scheduledReportsLimit;
	private int customReportsLimit;
	private int videoAgentsNumber;
	private ReportStyle reportStyle;
	
	private static final int recentReportsLimit = PropUtil.getSystemPropertyInt(
			"five9.reports.recent.limit", 1, 1, 100, log);
	private static final int resultSetNextDelayThreshold = 
			PropUtil.getSystemPropertyInt("five9.reports.log.threshold.rsnext", 5000, log);
	private static final int rowToArrayDelayThreshold =
			PropUtil.getSystemPropertyInt("five9.reports.log.threshold.row2array", 10000, log);		
	
	/**
	 * Account extents flags, null for admins, so feature checks on them return false.
	 */
	private Long extentsFlags;
	// PhoneUtils.NumberFormat used for all phone number fields
	private PhoneUtils.NumberFormat numberFormat = PhoneUtils.DEFAULT_FORMAT;
	// number format for localized display of phone numbers in reports
	private PhoneUtils.NumberFormat localizedNumberFormat = null;
	private Long accountOpenedTimeStamp;
	
	private boolean isExternalRouting = false;
	private boolean isEnhancedRecordingsExport = false;

	private Long userProfileFk = null;
	private boolean[] userProfileFlags = null;	
	

	public static final String WORKSHEET_FIELD_NAME_PREFIX = "ws_field_";
	public static final String CUSTOM_CALL_FIELD_PREFIX = "custom_call_field_";

	// delay in milliseconds between cancellation and killing the query
	private static final long delayBeforeCancellingQuery = 
			PropUtil.getSystemPropertyLong("five9.reports.query.kill_delay ", 30000L, log);
	
	// Semaphores to control connection concurrency to reporting database
	public static final ResourceSemaphores dataSourceSemaphores = new ResourceSemaphores(
			PropUtil.getSystemPropertyInt("five9.reports.database.connection.limit", 5));

	/**
	 * The live list that save, create and remove change in place. Contexts copied from this one
	 * share it.
	 */
	private List<ReportColumnValue> customizedColumns;

	/*********
	 * Getters and setters
	 *********/

	public long getAccountId() {
		return accountId;
	}
	public String getDomainName() {
		return domainName;
	}
	public Long getDomainFlags() {
		return domainFlags;
	}
	public String getPartitionName() {
		return partitionName;
	}
	/**
	 * Refreshes options so the returned info carries the current datasource.
	 */
	public CustomerInfo getCustomerInfo(){
		updateOptions();
		return new CustomerInfoImpl(partitionId, partitionName, domainId, domainName, dbInfo);
	}
	
	public DBInfo getDBInfo() {
		updateOptions();
		return dbInfo;
	}

	/**
	 * Report admins pass every check. A user with a non-zero profile is checked against the
	 * profile flags, and anyone else against their own user flags.
	 */
	public boolean isSetUserFlag(int bit) {
		updateOptions();
		if (isReportAdminContext())// If user has ReportAdmin role PERMISSION allow to view views  
			return true;
		if (userProfileFk == null || userProfileFk == 0) {
			return FlagsUtil.isSet(getUserFlags(), bit);
		} else {
			return FlagsUtil.isSet(getUserProfileFlags(), bit);
		}
	}

	/**
	 * Index 121 is bit 57 of the second flags column, as unpacked in loadDetails.
	 */
	public boolean isUserCanViewStandardReports() {
		return isSetUserFlag(121);		
	}
	public boolean isUserCanViewCustomReports() {
		return isSetUserFlag(122);
	}
	public boolean isUserCanViewScheduledReports() {
		return isSetUserFlag(123);
	}
	public boolean isUserCanViewRecentReports() {
		return isSetUserFlag(124);
	}
	public boolean isUserCanViewRelease7Reports() {
		return isSetUserFlag(125);
	}
	public boolean isUserCanViewCannedReports() {
		return isSetUserFlag(126);
	}

	public boolean isUserCanViewSocialReports() {
		return isSetUserFlag(153);
	}

	/**
	 * False when extents flags were not loaded; otherwise true if any of bits 41, 42 or 43 is set.
	 */
	public boolean isSocialEnabled() {
		// social access, custom report social, agent just-in-time social
		return extentsFlags == null ? false : FlagsUtil.isSetAny(extentsFlags, new int[]{41, 42, 43});
	}

	/**
	 * Every call must be paired with delRunningQuerie using the same argument, or loadDetails will
	 * never switch the datasource again.
	 */
	public synchronized void addRunningQuerie(boolean isListDatasource){
		nRunningQueries++;
		if (isListDatasource){
			nRunningListDSQueries++;
		}
	}

	public synchronized void delRunningQuerie(boolean isListDatasource){
		nRunningQueries--;
		if (isListDatasource){
			nRunningListDSQueries--;
		}
	}

	public synchronized int getRunningQueries(){
		return nRunningQueries;
	}

	public synchronized int getRuningListDSQueries(){
		return nRunningListDSQueries;
	}

	/**
	 * A null locale counts as en-US, matching the check in the contact field queries.
	 */
	public boolean isEnUSLocale() {
		return locale == null || locale.toLanguageTag().equals("en-US");
	}

	public TimeZone getTimeZone() {
		return this.tz;
	}

	/**
	 * Also replaces the shared calendar with a new one in the new zone.
	 */
	public synchronized void setTimeZone(TimeZone tz) {
		this.tz = tz;
		setCalendar(Calendar.getInstance(tz));
	}
	
	private static boolean sameLocale(Locale locale1, Locale locale2) {
		// null Locale essentially means default
		if (locale1 == null && locale2 == null) {
			// Two nulls are equal; a single null is never equal to a real locale.
			return true;
		}

		if (locale1 == null || locale2 == null) {
			return false;
		}

		return locale1.equals(locale2);
	}

	/**
	 * Report and provider admins always get -1, so contact field queries use stored names for
	 * them.
	 */
	public long getLocaleId() {
		long localeId = -1;

		// using default locale for report admins
		if (isReportAdminContext() || isProviderAdminContext()) {
			return localeId;
		}
		
		return localeIdCache.getLocaleId(locale);
	}
	
	/**
	 * Contexts with no domain, and admins, get en-US; others get the domain's default locale. A
	 * missing domain setting becomes ReportException.
	 */
	private void initiateLocale() throws ReportException{
		try {
			if (domainId==0 || isReportAdminContext() || isProviderAdminContext()) {
				log.warn("domain is null. Using default locale en-US");
				locale = Locale.forLanguageTag("en-US");
			} else {
				locale = LocalizationUtils.getDefaultLocale(partitionId, domainId);
			}
		} catch (ObjectNotFoundException e) {
			log.error("Exception while trying to get default locale for domain " + domainId,e);
			throw new ReportException("Cannot get default locale", e);
		}		
	}
	
	/**
	 * Null resets to the default from initiateLocale. The same language tag changes nothing, and
	 * admins ignore any other locale. Otherwise the locale is switched, and in the reset and
	 * switch cases the localizer is rebuilt for it.
	 */
	public void setLocale(Locale newLocale) throws ReportException {

		if (newLocale == null) {
			initiateLocale();
		} else if (locale != null && locale.toLanguageTag().equals(newLocale.toLanguageTag())) {
			return;
		} // using default locale for report admins
		else if (!(isReportAdminContext() || isProviderAdminContext())) {
			locale = newLocale;
		} else
			return;

		localizer = new ReportLocalizer(domainId, locale);
	}

	/**
	 * Built lazily. With no locale, the default localizer is created and its locale is adopted by
	 * this context.
	 */
	public ReportLocalizer getLocalizer() {
		if (localizer == null) {
			if (locale == null) {
				localizer = new ReportLocalizer();
				locale = localizer.getLocale();
			} else {
				localizer = new ReportLocalizer(domainId, locale);
			}
		}
		
		return localizer;
	}

	/**
	 * Returns the live list, so additions made through it change the context. When the list was
	 * never loaded, a fresh empty list is returned that is not stored on the context.
	 */
	public List<ReportColumnValue> getCustomizedColumns() {
		updateOptions();
		return customizedColumns == null? new ArrayList<>(): customizedColumns;
	}

	// update list of column customizations bypassing caching
	public List<ReportColumnValue> getUpdatedCustomizedColumns() {
		// Reads the domain's customization flag and reloads from the database. On FinderException
		// the old list is kept.
		boolean isCustomization = FlagsUtil.isSet(getDomainFlags(), 57); // report customization enabled
		try {
			customizedColumns = isCustomization ? ReportDBUtil.getAllReportColumns(dbInfo) : new ArrayList<>();
		} catch (FinderException e) {
			log.error("Error while updating report columns: ", e);
		}
		return getCustomizedColumns();
	}
	
	/**
	 * Uses the label of the first customization matching the datasource and field name, or null
	 * when there is none.
	 */
	public RepFieldDefImpl localizeDisplayField(String dsName, RepFieldDefImpl field) {
		String label = getCustomizedColumns().stream()
				.filter(c -> c.getDsName().equals(dsName) && c.getFieldName().equals(field.getName()))
				.findFirst()
				.map(ReportColumnValue::getLabel)
				.orElse(null);
		return getLocalizer().getLocalizedFieldDef(dsName, field, label);
	}

	/**
	 * Format of the first customization matching the datasource and field name, or null.
	 */
	public String getColumnFormat(String dsName, String fieldName) {
		return getCustomizedColumns().stream()
				.filter(c -> c.getDsName().equals(dsName) && c.getFieldName().equals(fieldName))
				.findFirst()
				.map(ReportColumnValue::getColumnFormat)
				.orElse(null);
	}
	
	public String getColumnDisplayLabel(String dsName, RepFieldDefImpl field) {

		// A customization's summary text for the field's current aggregate wins; otherwise the
		// generated display text is used.
		String customizedDisplay = getCustomizedColumns().stream()
				.filter(c -> c.getDsName().equals(dsName) && c.getFieldName().equals(field.getName()))
				.findFirst()
				.map(x -> x.getSummaryDisplay(field.getAggregate()))
				.orElse(null);

		if (customizedDisplay == null) {
			return getSummaryColumnDisplay(field);
		} else {
			return customizedDisplay;
		}
	}

	public String getSummaryColumnDisplay(RepFieldDef field) {
		return getSummaryColumnDisplay(field.getAggregate(), field, getLocalizer());
	}

	/**
	 * MAX, MIN and AVG prefix the translated function name, e.g. "<avg> Talk Time". COUNT suffixes
	 * a translated word, except on the record counter. Percent functions append a bracket, e.g.
	 * "Calls (%<grp>)". SUM and anything else give the plain display.
	 */
	public static String getSummaryColumnDisplay(TotalRowFunction function, RepFieldDef field, ReportLocalizer localizer){		
		String display = field.getDisplay();		
		switch (function) {
		case MAX:
		case MIN:
		case AVG:
			return getTranslatedValue(localizer,ReportLocalizer.getKeyFromString(function.getDisplay())) + " " + display; 
		case COUNT:
			// the record counter field keeps its plain display name
			if (field.getPlainType() == RepFieldType.RECORD_COUNTER)
				return display;
			else
				return display + " " + getTranslatedValue(localizer,"count");
		case DISTINCT_COUNT:
			return display + " " + getTranslatedValue(localizer, "distinct_count");
		case PERCENT_GROUP:
			return display + " (%" + getTranslatedValue(localizer, "grp") + ")";
		case PERCENT_REPORT:
			return display + " (%" + getTranslatedValue(localizer, "col") + ")";
		case PERCENT_COUNT:
			return display + " (%" + getTranslatedValue(localizer, "rec") + ")";
		case PERCENT_COLUMNS_RELATION:
			return display + " (%" + getTranslatedValue(localizer, "row") + ")";
		case SUM:			
		default:
			return field.getDisplay();
		}
	}

	/**
	 * Reloads customizations from the database on every call, then keeps only those for dsName.
	 */
	public List<ReportColumnValue> getCustomizedColumns(String dsName){
		return getUpdatedCustomizedColumns().stream()
				.filter(c -> c.getDsName().equals(dsName))
				.collect(Collectors.toList());
    }

	/**
	 * A column with default values is deleted from the database if it has an id, and 0 is
	 * returned. A column without an id is created. A stored column that is no longer in the list
	 * is recreated with its own id and its restriction ids cleared. Otherwise the database row is
	 * updated and the list entry replaced.
	 */
	public long saveCustomizedColumn(ReportColumnValue column) throws ReportException{
		updateOptions();
		log.info("Save customized report column " + column);
    	if (column.isDefault()) {
    		if (column.getId() != null) {
    			log.info("Customized report column has default values. Removing... " + column);
    			removeCustomizedColumn(column.getId());
    		}
    		return 0;
    	}

    	if (column.getId() == null) {
    		return createCustomizedColumn(column);
    	}

    	try {
			ReportColumnValue oldValue = getCustomizedColumns().stream()
					.filter(c -> c.getDsName().equals(column.getDsName()) && c.getFieldName().equals(column.getFieldName()))
					.findFirst()
					.orElse(null);

			if(oldValue == null){
				log.warn("It seems the customized column with id=" + column.getId() + " was removed by another user.");
				// Restriction keys are cleared too, so the new rows get fresh keys and do not
				// reuse rows that were deleted.
				column.setId(null);

				for (ReportColumnRestrictionValue r: column.getRestrictions()){
					r.setPk(null);
				}
				return createCustomizedColumn(column);
			}

			dbUpdateReportColumn(column, oldValue);
			updateCustomizedColumn(column);
			return column.getId();
		} catch (CreateException | SQLException e) {
    		log.error("Error while update customized column " + column, e);
    		throw new ReportException("Cannot update the column");
		}
	}

	/**
	 * Removes the first entry with the same datasource and field, then appends the new value, so
	 * the replaced entry moves to the end of the list.
	 */
	protected void updateCustomizedColumn(ReportColumnValue newValue) {
		ListIterator<ReportColumnValue> i = getCustomizedColumns().listIterator();
		while (i.hasNext()) {
			ReportColumnValue el = i.next();
			if (el.getDsName().equals(newValue.getDsName()) && el.getFieldName().equals(newValue.getFieldName())) {
				i.remove();
				break;
			}
		}
		getCustomizedColumns().add(newValue);
	}

	/**
	 * Writes the column first and adds it to the list only after the database returned its id.
	 */
	protected long createCustomizedColumn(ReportColumnValue column) throws ReportException {
		try {
			long id = dbCreateReportColumn(column);
			column.setId(id);
			getCustomizedColumns().add(column);
			log.info("The following customized column was added " + column);
			return id;
		} catch (CreateException e) {
			log.error("Error while saving customized column " + column, e);
			throw new ReportException("Cannot save the column");
		}
	}

    /**
     * Deletes from the database first and removes the list entry only when that succeeded; only
     * the first entry with that id is removed.
     */
    public void removeCustomizedColumn(long id) throws ReportException {
    	try {
			dbRemoveReportColumn(id);

			ListIterator<ReportColumnValue> i = getCustomizedColumns().listIterator();
			while (i.hasNext()) {
				ReportColumnValue el = i.next();
				if (el.getId() == id) {
					i.remove();
					break;
				}
			}
		} catch (SQLException e) {
			log.error("Error while removing customized column with id=" + id, e);
			throw new ReportException("Cannot remove the column");
		}
	}

	/**
	 * Protected database hooks, so subclasses can replace the storage calls.
	 */
	protected void dbUpdateReportColumn(ReportColumnValue column, ReportColumnValue old) throws CreateException, SQLException {
		ReportDBUtil.updateReportColumn(getDBInfo(), column, old);
	}

	protected long dbCreateReportColumn(ReportColumnValue column) throws CreateException {
		return ReportDBUtil.createReportColumn(getDBInfo(), column);
	}

	protected void dbRemoveReportColumn(long id) throws SQLException {
		ReportDBUtil.removeReportColumnById(getDBInfo(), id);
	}

	/**
	 * Maps a short aggregate key such as "count" to its header key and translates it.
	 */
	protected static String getTranslatedValue(ReportLocalizer localizer, String key){
    	return localizer.getValue(ReportKeys.getAggregatesHeaderKey(key));		
	}

	/**
	 * Returns a new calendar in the context's zone on every call, unlike getCalendar, which
	 * returns the shared one.
	 */
	public Calendar createCalendar() {
		return Calendar.getInstance(tz);
	}

	public Calendar getCalendar() {
		return calendar;
	}
	
	/**
	 * Instances come from the static factories; they start in the JVM's default time zone.
	 */
	private ReportContext() {
		this.tz = TimeZone.getDefault();
		setCalendar(Calendar.getInstance(tz));
	};

	/**
	 * Copies under other's lock. The copy is shallow: flag arrays, caches and the customizations
	 * list are shared. The copy starts with its own empty statement map and locale id cache, zero
	 * running-query counters and no disposition map.
	 */
	public ReportContext(ReportContext other) {
		synchronized (other) {
			this.userId = other.userId;
			this.userFlags = other.userFlags;
			this.partitionId = other.partitionId;
			this.domainId = other.domainId;
			this.partitionName = other.partitionName;
			this.domainName = other.domainName;
			this.domainFlags = other.domainFlags;
			this.userName = other.userName;
			this.userPasswd = other.userPasswd;
			this.accountId = other.accountId;
			this.tz = other.tz;
			this.locale = other.locale;
			this.localizer = other.localizer;
			setCalendar(other.calendar);

			this.cache = other.cache;

			this.dbInfo = other.dbInfo;
			this.lastOptionsUpdateTime = other.lastOptionsUpdateTime;

			this.customReportsLimit = other.customReportsLimit;
			this.videoAgentsNumber = other.videoAgentsNumber;
			this.scheduledReportsLimit = other.scheduledReportsLimit;
			this.domainConfig = other.domainConfig;

			this.isReportAdmin = other.isReportAdmin;
			this.isProviderAdmin = other.isProviderAdmin;

			this.createdForDomain = other.createdForDomain;
			this.reportStyle = other.reportStyle;
			this.isAttDomain = other.isAttDomain;
			this.extentsFlags = other.extentsFlags;
			this.numberFormat = other.numberFormat;
			this.localizedNumberFormat = other.localizedNumberFormat;
			this.accountOpenedTimeStamp = other.accountOpenedTimeStamp;
			this.isExternalRouting = other.isExternalRouting;
			this.isEnhancedRecordingsExport = other.isEnhancedRecordingsExport;
			this.crmFields = other.crmFields;
			this.lastCrmFieldsUpdate = other.lastCrmFieldsUpdate;
			this.lastCrmFieldsLocaleId = other.lastCrmFieldsLocaleId;
			this.crmNumberFields = other.crmNumberFields;
			this.lastCrmNumberFieldsUpdate = other.lastCrmNumberFieldsUpdate;
			this.lastCrmNumberFieldsLocaleId = other.lastCrmNumberFieldsLocaleId;
			this.userProfileFk = other.userProfileFk;
			this.userProfileFlags = other.userProfileFlags;
			this.isUTF8Storage = other.isUTF8Storage;
			this.isMainDbUtf8 = other.isMainDbUtf8;
			this.customizedColumns = other.customizedColumns;
			this.sqlGroupConcatMaxLength = other.sqlGroupConcatMaxLength;
		}
	}
	
	/**
	 * Looks the feature up directly by partition, without a context. A missing partition gives
	 * false.
	 */
	static boolean isExternalRouting(Long partitionId) {
		try {
			return LocalHomes.getPartitionHome(false).findById(partitionId).hasTenantFeature(TenantFeature.EXTERNAL_ROUTING);
		} catch (FinderException e) {
			log.warn("Could not find partition with id=" + partitionId, e);
			return false;
		}
	}

	/**
	 * Nothing to release; every method closes the connections it opens.
	 */
	public void close() 
			throws SQLException {
		// We do not create ourself a connection
	}

	private void setCalendar(Calendar calendar) {
		this.calendar = calendar;
	}

	/**
	 * Text with user, partition and domain ids and names, for log messages.
	 */
	public String getUserDomainAndPartition() {
		return " user: " + userId + "(" + userName + ") "
			 + "partition: " + partitionId + "(" + partitionName + ") "
			 + "domain: " + domainId + "(" + domainName + ") ";
	}

	public int getSqlGroupConcatMaxLength() {
		return sqlGroupConcatMaxLength;
	}

	/**
	 * Returns CSS font-face rules for the branded style, or null for every other domain.
	 */
	public String getFontUrl() {
		if (isAttDomain()) {
			return "@font-face {\n"
					+ "    font-family: ''ATTAleckSans_Web', arial, sans-serif';\n"
					+ "    src: url('https://cdn.fonts.example/stable/wb/att/fonts/EOT/ATTAleckSans_W_Lt.eot');\n"
					+ "    src: url('https://cdn.fonts.example/stable/wb/att/fonts/WOFF/ATTAleckSans_W_Lt.woff') format('woff'),\n"
					+ "         url('https://cdn.fonts.example/stable/wb/att/fonts/TTF/ATTAleckSans_W_Lt.ttf') format('truetype');\n"
					+ "    font-weight: 100;\n"
					+ "    font-style: normal;\n"
					+ "}\n"
					+ "\n"
					+ "@font-face {\n"
					+ "    font-family: ''ATTAleckSans_Web', arial, sans-serif';\n"
					+ "    src: url('https://cdn.fonts.example/stable/wb/att/fonts/EOT/ATTAleckSans_W_Rg.eot');\n"
					+ "    src: url('https://cdn.fonts.example/stable/wb/att/fonts/WOFF/ATTAleckSans_W_Rg.woff') format('woff'),\n"
					+ "         url('https://cdn.fonts.example/stable/wb/att/fonts/TTF/ATTAleckSans_W_Rg.ttf') format('truetype');\n"
					+ "    font-weight: 300;\n"
					+ "    font-style: normal;\n"
					+ "}\n"
					+ "\n"
					+ "@font-face {\n"
					+ "    font-family: ''ATTAleckSans_Web', arial, sans-serif';\n"
					+ "    src: url('https://cdn.fonts.example/stable/wb/att/fonts/EOT/ATTAleckSans_W_Md.eot');\n"
					+ "    src: url('https://cdn.fonts.example/stable/wb/att/fonts/WOFF/ATTAleckSans_W_Md.woff') format('woff'),\n"
					+ "         url('https://cdn.fonts.example/stable/wb/att/fonts/TTF/ATTAleckSans_W_Md.ttf') format('truetype');\n"
					+ "    font-weight: 500;\n"
					+ "    font-style: normal;\n"
					+ "}";
		}
		return null;
	}

	/* table names */
	public String getAuditTableName(){
		// Partition tables are named "partition_<id>_<suffix>", e.g. partition 12 gives
		// "partition_12_audit".
		return getPartitionTableName("audit");
	}

	public String getAuditEventTableName(){
		return getPartitionTableName("audit_event");
	}

	public String getAuditSccTableName(){
		return getPartitionTableName("audit_scc");
	}

	public String getVoicemailTableName(){
		return getPartitionTableName("voicemail");
	}

	public String getAuditListTableName(){
		return getPartitionTableName("audit_list");
	}

	public String getDNCTableName(){
		return getPartitionTableName("dnc");
	}
	
	public String getRecordingsTableName(){
		return getPartitionTableName("recording");
	}
	
	public String getRecordingsFileExportTableName(){
		return getPartitionTableName("recording_file_export");
	}
	
	public String getFileExportQueueTableName(){
		return getPartitionTableName("file_export_queue");
	}

	/**
	 * Uses getPartitionId, which is set only once per context at first load.
	 */
	private String getPartitionTableName(String suffix){
		return "partition_" + getPartitionId() + "_" + suffix;
	}

	public String getSessionCommentsTableName() {
		return getAccountTableName("session_comments");
	}

	/**
	 * CDR tables are account tables with a "cdr_" prefix, e.g. account 5 gives
	 * "account_5_cdr_session".
	 */
	private String getCDRTableName(String suffix){		
		return getAccountTableName("cdr_" + suffix);
	}

	public String getSessionWorksheetTableName(){
		return getAccountTableName("session_worksheet");
	}

	public String getSessionWorksheetItemsName(){
		return getAccountTableName("session_worksheet_items");
	}

	public String getTextWorksheetTableName(){
		return getAccountTableName("multi_channel_worksheet");
	}

	public String getTextWorksheetItemsName(){
		return getAccountTableName("multi_channel_worksheet_items");
	}

	public String getMultiChannelTableName(){
		return getAccountTableName("multi_channel_data");
	}

	public String getMultiChannelActionTableName(){
		return getAccountTableName("multi_channel_action");
	}

	/**
	 * Account tables are named "account_<id>_<suffix>"; an account id that was null at load gives
	 * "account_0_...".
	 */
	private String getAccountTableName(String suffix){
		return "account_" + getAccountId() + "_" + suffix;
	}

	/**
	 * Builds the name from the field directly, not through getAccountTableName.
	 */
	@Deprecated
	public String getCallLogTableName(){
		return "account_" + accountId + "_call_log";
	}


	/**
	 * The table of custom call field values, read by getCustomCallFields.
	 */
	public String getCDRCCFTableName(){
		return getCDRTableName("ccf");
	}
	
	public String getCDRParticipantTableName(){
		return getCDRTableName("participant");
	}

	public String getCDRAgentTableName(){
		return getCDRTableName("agent");
	}

	public String getCDRPSTNTableName(){
		return getCDRTableName("pstn");
	}

	public String getCDRTextTableName(){
		return getCDRTableName("text");
	}
	
	public String getCDRACDTableName(){
		return getCDRTableName("acd");
	}
	
	public String getCDRACDSkillTableName(){
		return getCDRTableName("acd_skills");
	}
	
	public String getCDRIVRTableName(){
		return getCDRTableName("ivr");
	}
	
	public String getCDRIVRBranchTableName(){
		return getCDRTableName("ivr_branch");
	}
	
	public String getCDRIVRModuleTableName(){
		return getCDRTableName("ivr_module");
	}
	
	public String getCDRSessionTableName(){
		return getCDRTableName("session");
	}

	public String getCDRSegmentTableName(){
		return getCDRTableName("segment");
	}

	public String getCDRSegmentEventTableName(){
		return getCDRTableName("segment_event");
	}
	
	public String getCDRParticipantVMSTableName(){
		return getCDRTableName("participant_vms");
	}
	
	public String getCallSurveyTableName(){
		return getCDRTableName("call_survey");
	}

	public String getCDRPreviewTableName(){
		return getCDRTableName("preview");
	}

	public String getCDRBillingTableName(){
		return getCDRTableName("billing");
	}

	public String getCDRDispositionInfoTableName(){
		return getCDRTableName("disposition_info");
	}

	public String getCDRDialResultTableName(){
		return getCDRTableName("dial_result");
	}

	public String getCrmTableName(){
		return getPartitionTableName("crm");
	}

	public String getCrmSessionTableName(){
		return getPartitionTableName("crm_session");
	}

	public String getCrmNumbersTableName(){
		return getPartitionTableName("crm_numbers");
	}

	/**
	 * The contact data table queried by getCRMFields, with one row per contact and type.
	 */
	public String getCrmDataTableName(){
		return getPartitionTableName("crm_data");
	}

	public String getCrmCampaignListStateTableName(){
		return getPartitionTableName("crm_campaign_list_state");
	}
	
}
