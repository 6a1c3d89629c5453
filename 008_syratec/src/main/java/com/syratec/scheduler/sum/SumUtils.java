/*
 * Static helpers for the scheduler's sum module, covering three concerns: null-tolerant unboxing
 * and comparison of wrapper values, JDBC and temp-file handling for import schedules, and
 * rendering values as text, CSV, JSON and XML. The database helpers get connections through DBCon
 * and wrap any failure to obtain one in the unchecked EJBException. They report through the
 * logging methods at the bottom of the class. Those methods write to a per-thread Logger chosen by
 * setLoggerClass or setSumLogger, falling back to the shared "com.syratec.sum.Service" logger, so
 * a worker thread can route its messages without passing a logger around. A single Gson instance
 * and a per-class map of JAXB marshallers are held in static fields shared by all callers.
 */
package com.syratec.scheduler.sum;

import com.syratec.inf.DBInfo;
import com.syratec.inf.SqlUtil;
import com.syratec.inf.interfaces.DBCon;
import com.syratec.scheduler.BaseAppClasses;
import com.syratec.util.ThreadSafeSimpleDateFormat;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.ejb.EJBException;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * The private constructor keeps the class from being instantiated or extended from outside, and
 * every member is static.
 */
public abstract class SumUtils {

	public static final String LOG_GROUP = "com.syratec.sum";

	private static final Logger DEFAULT_LOG = Logger.getLogger(LOG_GROUP + ".Service");
	/**
	 * Produces names that sort by time; formLocalFileName uses it as the prefix of local temp file
	 * names.
	 */
	private static final ThreadSafeSimpleDateFormat TIMESTAMP_FORMATTER = new ThreadSafeSimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
	/**
	 * Accepts one or more tokens of digits and hyphens separated by commas with optional spaces,
	 * such as "12, 7-9,3". Letters, semicolons or a trailing comma make the match fail.
	 */
	private static final Pattern REGEXP_LIST_OF_NUMBERS = Pattern.compile("[\\d\\-]+(\\s*,\\s*[\\d\\-]+)*");
	
	@FunctionalInterface
	public interface CheckedFunction< T, R> {
		R apply(T t) throws Exception;
	}

	/**
	 * Keeps results in insertion order, keyed by the object id that each result carries.
	 */
	public static class ImportResults extends LinkedHashMap<Long, ImportResult> {
		private static final long serialVersionUID = 1L;

		/**
		 * Stores the result under its own objectId and returns the result previously stored for
		 * that id, or null. Adding two results for one id keeps only the later one.
		 */
		public ImportResult set(ImportResult result) {
			return put(result.objectId, result);
		}
	}
	
	private SumUtils() {
	}

	/**
	 * A null wrapper never equals anything, so safeEquals(null, false) returns false instead of
	 * failing on unboxing. The Double and Float overloads compare with primitive ==, so NaN never
	 * matches and 0.0 matches -0.0.
	 */
	public static boolean safeEquals(Boolean what, boolean to) {
		return what != null && what.booleanValue() == to;
	}

	public static boolean safeEquals(Long what, long to) {
		return what != null && what.longValue() == to;
	}

	public static boolean safeEquals(Integer what, int to) {
		return what != null && what.intValue() == to;
	}

	public static boolean safeEquals(Double what, double to) {
		return what != null && what.doubleValue() == to;
	}

	public static boolean safeEquals(Float what, float to) {
		return what != null && what.floatValue() == to;
	}

	public static boolean safeEquals(Short what, short to) {
		return what != null && what.shortValue() == to;
	}

	public static boolean safeEquals(Byte what, byte to) {
		return what != null && what.byteValue() == to;
	}

	public static boolean safeEquals(Character what, char to) {
		return what != null && what.charValue() == to;
	}

	/**
	 * Unboxes with an explicit fallback for null; the one-argument forms below fall back to false
	 * or zero.
	 */
	public static boolean safeBoolean(Boolean value, boolean nullValue) {
		return value == null ? nullValue : value.booleanValue();
	}

	public static boolean safeBoolean(Boolean value) {
		return safeBoolean(value, false);
	}

	public static byte safeByte(Byte value, byte nullValue) {
		return value == null ? nullValue : value.byteValue();
	}

	public static byte safeByte(Byte value) {
		return safeByte(value, (byte) 0);
	}

	public static char safeCharacter(Character value, char nullValue) {
		return value == null ? nullValue : value.charValue();
	}

	public static char safeCharacter(Character value) {
		return safeCharacter(value, (char) 0);
	}

	public static double safeDouble(Double value, double nullValue) {
		return value == null ? nullValue : value.doubleValue();
	}

	public static double safeDouble(Double value) {
		return safeDouble(value, 0.0);
	}

	public static float safeFloat(Float value, float nullValue) {
		return value == null ? nullValue : value.floatValue();
	}

	public static float safeFloat(Float value) {
		return safeFloat(value, 0.f);
	}

	public static int safeInteger(Integer value, int nullValue) {
		return value == null ? nullValue : value.intValue();
	}

	public static int safeInteger(Integer value) {
		return safeInteger(value,0);
	}

	public static long safeLong(Long value, long nullValue) {
		return value == null ? nullValue : value.longValue();
	}

	public static long safeLong(Long value) {
		return safeLong(value,0l);
	}

	public static short safeShort(Short value, short nullValue) {
		return value == null ? nullValue : value.shortValue();
	}

	public static short safeShort(Short value) {
		return safeShort(value, (short) 0);
	}

	
	/**
	 * Any failure, checked or not, is logged and rethrown as the unchecked EJBException, so
	 * callers need not declare it. The caller owns the returned connection and must close it.
	 */
	public static Connection getMainDBConnection() {
		try {
			return DBCon.getAppConnection(false);
		} catch (Exception e) {
			error("Can't obtain main DB Connection", e);
			throw new EJBException("Can't obtain main DB Connection", e);
		}
	}

	/**
	 * Same contract as getMainDBConnection. custDbInfo must be non-null, because its toLogString
	 * is called while building the error message.
	 */
	public static Connection getCustomerDBConnection(DBInfo custDbInfo) {
		try {
			return DBCon.getCustomerConnection(custDbInfo);
		} catch (Exception e) {
			error("Can't obtain customer DB Connection for %1$s", e, custDbInfo.toLogString());
			throw new EJBException("Can't obtain customer DB Connection", e);
		}
	}

	/**
	 * A negative connectionIsValidWaitTimeout turns the check off and reports every connection as
	 * valid without touching it. Otherwise a trivial SELECT 1 is run and drained. Any SQLException
	 * means invalid, and the result set and statement are closed in either case.
	 */
	public static boolean connectionIsValid(Connection connection) {
		int waitTime = SumProperties.connectionIsValidWaitTimeout.get();
		if (waitTime < 0) {
			return true;
		}
		Statement stmt = null;
		ResultSet rs = null;
		try {
			stmt = connection.createStatement();
			rs = stmt.executeQuery("SELECT 1");
			while (rs.next()) {
			}
			return true;
		} catch (SQLException e) {
			return false;
		} finally {
			SqlUtil.close(rs);
			SqlUtil.close(stmt);
		}
	}

	/**
	 * A null operationDescription silences the begin and end debug messages and shortens the error
	 * text. A failure is logged and the same SQLException is rethrown. The statement is always
	 * closed, but the connection stays open for the caller.
	 */
	public static int executeUpdateSQL(Connection conn, String sql, String operationDescription) throws SQLException {
		Statement stmt = null;
		try {
			stmt = conn.createStatement();
			if (operationDescription != null) {
				debug(operationDescription + " executeUpdate begin: " + sql);
			}
			int result = stmt.executeUpdate(sql);
			if (operationDescription != null) {
				debug(operationDescription + " executeUpdate end: " + result);
			}
			return result;
		} catch (SQLException e) {
			error("Can't execute update" + (operationDescription == null ? "" : (" for " + operationDescription)), e);
			throw e;
		} finally {
			SqlUtil.close(stmt);
		}
	}

	/**
	 * Opens a customer connection for this one update and closes it afterwards, even when the
	 * update fails.
	 */
	public static int executeUpdateSQL(DBInfo dbInfo, String sql, String operationDescription) throws SQLException {
		Connection conn = getCustomerDBConnection(dbInfo);
		try {
			return executeUpdateSQL(conn, sql, operationDescription);
		} finally {
			SqlUtil.close(conn);
		}
	}

	/**
	 * Unlike the update variant, this leaves the statement open because the returned result set
	 * depends on it; release both with closeRS. The end message is logged at trace level, not
	 * debug.
	 */
	public static ResultSet executeSelectSQL(Connection conn, String sql, String operationDescription) throws SQLException {
		Statement stmt = conn.createStatement();
		if (operationDescription != null) {
			debug(operationDescription + " executeQuery begin: " + sql);
		}
		ResultSet rs = stmt.executeQuery(sql);
		if (operationDescription != null) {
			trace(operationDescription + " executeQuery end");
		}
		return rs;
	}

	/**
	 * Closes the result set and then the statement that produced it. If the statement can't be
	 * fetched, only the result set is closed.
	 */
	public static void closeRS(ResultSet rs) {
		if (rs == null) {
			return;
		}
		Statement stmt = null;
		try {
			stmt = rs.getStatement();
		} catch (SQLException e) {
			// ignore exceptions
		}
		SqlUtil.close(rs);
		SqlUtil.close(stmt);
	}

	public static String getUploadType() {
		return "sum";
	}

	/**
	 * Drops any path before the last '/', then joins tempDir, the timestamp, the name, the
	 * partition id and the schedule id with "__", and appends "." plus the type. For "in/data.csv"
	 * with partition 3 and id 42, this gives tempDir + "<timestamp>__data.csv__3__42." + type.
	 * tempDir is prepended directly, with no separator added.
	 */
	public static String formLocalFileName(String fileName, SumAppClasses.SumSchedule schedule) {
		int lastSlashPos = fileName.lastIndexOf('/');
		if (lastSlashPos >= 0) {
			fileName = fileName.substring(lastSlashPos + 1);
		}
		String fileNameTemplate = String.format("%1$s__%2$s__%3$s__%4$s", TIMESTAMP_FORMATTER.format(new Date()), fileName, schedule.getPartitionId(),
				schedule.getId());
		return SumProperties.tempDir.get() + fileNameTemplate + "." + schedule.getType();
	}

	/**
	 * Writes the string as UTF-8 and replaces any existing file. The logged size is the character
	 * count, not the byte count. An IO failure is logged and rethrown.
	 */
	public static void saveDataToFile(String data, String fileName) throws IOException {
		debug("Save %d bytes of data to file '%s'", data.length(), fileName);
		Writer writer = null;
		try {
			writer = new OutputStreamWriter(new FileOutputStream(fileName), StandardCharsets.UTF_8);
			writer.write(data);
			writer.close();
		} catch (IOException e) {
			error("IOException saving data to '%s'", e, fileName);
			throw e;
		} finally {
			close(writer);
		}
		debug("Data has been saved to '%s'", fileName);
	}

	/**
	 * An empty array returns "" without applying the null and CR/LF replacement settings.
	 * Try-with-resources closes the PrintWriter before the buffer is read, so everything written
	 * appears in the returned text.
	 */
	public static String dataToCsv(String[][] data) throws SharedUtils.DataExportException {
		if (data.length == 0) {
			return "";
		}
		SharedUtils.dataReplaceSpecial(data, SumProperties.importFastReplaceNull.get(), SumProperties.importFastReplaceCRLF.get());
		StringWriter strWriter = new StringWriter();
		try (PrintWriter writer = new PrintWriter(strWriter)) {
			SharedUtils.dataToCsv(data, writer);
		}
		return strWriter.toString();
	}

	/**
	 * Always returns null, so a caller can write x = close(x). A failure to close is logged at
	 * debug level and swallowed.
	 */
	private static <T extends Closeable> T close(T closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (Exception e) {
				debug("Exception closing a resource: " + e.toString());
			}
		}
		return null;
	}

	/**
	 * Blank names are ignored. A failed delete, including a missing file, only logs a warning and
	 * throws nothing.
	 */
	public static void deleteTempFile(String fileName) {
		if (StringUtils.isBlank(fileName)) {
			return;
		}
		try {
			boolean success = new File(fileName).delete();
			if (success) {
				trace("Deleted temporary file '%1$s'", fileName);
			} else {
				warn("Can't delete temporary file '%1$s'", fileName);
			}
		} catch (SecurityException e) {
			warn("SecurityException deleting temporary file '%1$s': %2$s", fileName, e.getMessage());
		}
	}

	/**
	 * Nothing is deleted for a virtual schedule, or for a scheduled type whose transfer host is
	 * "sum.tmp". Otherwise the schedule's local file is removed through deleteTempFile.
	 */
	public static void deleteTempFiles(ScheduleInfo scheduleInfo) {
		if (scheduleInfo.schedule.isVirtual()) {
			return;
		}
		boolean fakeFtp = scheduleInfo.schedule.getType().isScheduled() && "sum.tmp".equals(scheduleInfo.schedule.getFtCredentials().getHost());
		if (fakeFtp) {
			return;
		}		
		deleteTempFile(scheduleInfo.localFileName);
	}

	/**
	 * Joins each element's String.valueOf text, so a null element becomes "null", which is not
	 * blank and is kept. With skipBlank, blank entries are dropped without leaving a doubled
	 * separator: ["a", " ", "b"] with ", " gives "a, b".
	 */
	public static String commaString(Collection<? extends Object> strings, String separator, boolean skipBlank) {
		if (CollectionUtils.isEmpty(strings)) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (Object obj : strings) {
			String str = String.valueOf(obj);
			if (skipBlank && StringUtils.isBlank(str)) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append(separator);
			}
			sb.append(str);
		}
		return sb.toString();
	}

	/**
	 * Blank entries become blankSubst, or are dropped when blankSubst is null: ["a", "", "b"] with
	 * "," and "-" gives "a,-,b".
	 */
	public static String commaString(Collection<? extends Object> strings, String separator, String blankSubst) {
		if (CollectionUtils.isEmpty(strings)) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (Object obj : strings) {
			String str = String.valueOf(obj);
			if (StringUtils.isBlank(str)) {
				if (blankSubst == null) {
					continue;
				}
				str = blankSubst;
			}
			if (sb.length() > 0) {
				sb.append(separator);
			}
			sb.append(str);
		}
		return sb.toString();
	}	
	public static String commaString(Collection<? extends Object> strings) {
		return commaString(strings, ", ", true);
	}

	/**
	 * Each element with non-empty text is passed through String.format(format, element). Only
	 * empty text gets emptySubst, or is skipped when emptySubst is null. With format "'%s'",
	 * elements [1, "", 2], separator "," and emptySubst "NULL", the result is "'1',NULL,'2'". A
	 * null element is formatted like any other value.
	 */
	public static String listStrings(String format, Collection<? extends Object> strings, String separator, String emptySubst) {
		if (CollectionUtils.isEmpty(strings)) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (Object str : strings) {
			if (!StringUtils.isEmpty(String.valueOf(str))) { // NB! String.valueOf() -> Integer.toString(0) => "0" and empty string should be added
				if (sb.length() > 0) {
					sb.append(separator);
				}
				sb.append(String.format(format, str));
			} else {
				if (emptySubst != null) {
					if (sb.length() > 0) {
						sb.append(separator);
					}
					sb.append(emptySubst);
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Array counterpart of the collection version with the same rules; a null array returns "".
	 */
	public static String listStrings(String format, Object[] strings, String separator, String emptySubst) {
		if ((strings == null) || (strings.length == 0)) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (Object str : strings) {
			if (!StringUtils.isEmpty(String.valueOf(str))) { // NB! String.valueOf() -> Integer.toString(0) => "0" and empty string should be added
				if (sb.length() > 0) {
					sb.append(separator);
				}
				sb.append(String.format(format, str));
			} else {
				if (emptySubst != null) {
					if (sb.length() > 0) {
						sb.append(separator);
					}
					sb.append(emptySubst);
				}
			}
		}
		return sb.toString();
	}

	/**
	 * A null argument yields the bare text null, which can be told apart from the string "null",
	 * since that comes back quoted.
	 */
	public static String quotesAround(Object string) {
		final String QUOTE_SYMBOL = "\"";
		return string == null ? "null" : (QUOTE_SYMBOL + string.toString() + QUOTE_SYMBOL);
	}

	public static Long safeObjectId(BaseAppClasses.BaseAppObject object) {
		return object == null ? null : object.getId();
	}

	public static String safeDebugName(BaseAppClasses.BaseAppObject object) {
		return object == null ? "<null>" : object.debugName();
	}

	/**
	 * Trims the input first; a null argument throws NullPointerException.
	 */
	public static boolean isListOfNumbers(String string) {
		Matcher m = REGEXP_LIST_OF_NUMBERS.matcher(string.trim());
		return m.matches();
	}

	/**
	 * The trimmed string is split by splitterRegexp and each piece is parsed with Long.parseLong,
	 * so any piece that isn't a valid long throws NumberFormatException. Blank input gives an
	 * empty, modifiable list.
	 */
	public static List<Long> getListOfNumbers(String string, String splitterRegexp) {
		String str = string.trim();
		if (str.isEmpty()) {
			return new ArrayList<>();
		}
		return Arrays.stream(str.split(splitterRegexp)).map(Long::parseLong).collect(Collectors.toList());
	}
	
	/**
	 * Splits on any run of whitespace, commas or semicolons, so " 1, 2;3 " gives [1, 2, 3].
	 */
	public static List<Long> getListOfNumbers(String string) {
		return getListOfNumbers(string, "[\\s,;]+");
	}

	//
	// Do something with every id, collecting each result or exception text
	//
	public static Map<Long, String> doBatchOperation(Collection<Long> ids, CheckedFunction<Long, ?> operation) {
  	// The map keeps the ids' iteration order. A return value is stored through String.valueOf, so
  	// a null result becomes "null", and an exception is stored as its toString instead of
  	// propagating. A repeated id runs the operation again and joins both texts with "+", giving
  	// for example "ok+ok".
  	return ids.stream()
  			.collect(Collectors.toMap(Function.identity(), 
  					                      id -> {
  					                      	try {
  					                      		return String.valueOf(operation.apply(id)); 
  					                      	} catch (Exception e) {
	  					                        return e.toString();
  					                      	} 
  					                      },
  					                      (u,v) -> u + "+" + v,
  					                      LinkedHashMap::new
  					                  ));
	}

	/**
	 * Built on first use by objectToJson and reused afterwards.
	 */
	private static Gson gson = null;
	
	/**
	 * Output is pretty-printed and keeps null fields. It leaves HTML characters unescaped and
	 * upper-cases the first letter of each field name, so a field objectId is written as
	 * "ObjectId". Null input returns null, not the text "null".
	 */
	public static String objectToJson(Object src) {
		if (src == null) {
			return null;
		}
		if (gson == null) {
			gson = new GsonBuilder()
				      .disableHtmlEscaping()
				      .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
				      .setPrettyPrinting()
				      .serializeNulls()
				      .create();
		}
		return gson.toJson(src);
	}

	/**
	 * Marshallers are cached per concrete class, so the context for a class is built only once.
	 * The map itself is synchronized; one cached Marshaller is shared by every thread that marshals
	 * that class, so marshalling with it is serialized.
	 */
	private static final Map<Class<?>, Marshaller> jaxbMarshallers = Collections.synchronizedMap(new HashMap<>());

	/**
	 * Null input returns null. A failure to build the context or to marshal surfaces as
	 * JAXBException.
	 */
	public static String objectToXml(Object src) throws JAXBException {
		if (src == null) {
			return null;
		}
		Marshaller marshaller = jaxbMarshallers.get(src.getClass());
		if (marshaller == null) {
			JAXBContext jaxbContext = JAXBContext.newInstance(src.getClass());
			marshaller = jaxbContext.createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true); // Indent output
			jaxbMarshallers.put(src.getClass(), marshaller);
		}
		StringWriter sw = new StringWriter();
		synchronized (marshaller) {
			marshaller.marshal(src, sw);
		}
		return sw.toString();
	}

	/**
	 * Each thread has its own slot. A logger set here stays until the same thread sets another one
	 * or null; while the slot is empty, getLogger uses DEFAULT_LOG.
	 */
	private static ThreadLocal<Logger> loggerStorage = new ThreadLocal<>();
	
	/**
	 * Names the logger after the class's full name, unlike setSumLogger; null clears the thread's
	 * choice.
	 */
	public static void setLoggerClass(Class<?> loggerClass) {
		loggerStorage.set(loggerClass == null ?  null : Logger.getLogger(loggerClass));
	}

	public static void setLoggerClass(String loggerClassName) {
		loggerStorage.set(loggerClassName == null ?  null : Logger.getLogger(loggerClassName));
	}

	/**
	 * Unlike setLoggerClass, this nests the logger under LOG_GROUP, so a class Foo logs to
	 * "com.syratec.sum.Foo".
	 */
	public static void setSumLogger(Class<?> loggerClass) {
		loggerStorage.set(loggerClass == null ?  null : Logger.getLogger(getLoggerString(loggerClass)));
	}

	public static void setSumLogger(String loggerClassName) {
		loggerStorage.set(loggerClassName == null ?  null : Logger.getLogger(getLoggerString(loggerClassName)));
	}

	/**
	 * A null class gives the bare LOG_GROUP. Otherwise the simple name is used, so classes in
	 * different packages with the same simple name share one logger.
	 */
	public static String getLoggerString(Class<?> loggerClass) {
		return loggerClass == null ?  LOG_GROUP : (LOG_GROUP + "." + loggerClass.getSimpleName());
	}

	public static String getLoggerString(String loggerClassName) {
		return loggerClassName == null ?  LOG_GROUP : (LOG_GROUP + "." + loggerClassName);
	}

	public static Logger getLogger() {
		Logger logger = loggerStorage.get();
		return logger == null ? DEFAULT_LOG : logger;
	}

	/**
	 * Called when logging itself fails. If reporting through the logger also fails, both
	 * exceptions are printed to standard error.
	 */
	public static void handleLogException(Exception e) {
		try {
			getLogger().error("Can't output logs", e);
		} catch (Exception ex) {
			System.err.println("Can't output logs: " + ex + "\nCause: " + e);
		}
	}

	/**
	 * With no format arguments, msg is logged verbatim, so a literal '%' needs no escaping. With
	 * arguments, String.format runs only when the level is enabled. Any exception from formatting
	 * or logging goes to handleLogException instead of reaching the caller.
	 */
	public static void log(Level level, String msg, Object... fmt) {
		try {
			Logger logger = getLogger();
			if (logger.isEnabledFor(level)) {
				logger.log(level, fmt.length == 0 ? msg : String.format(msg, fmt));
			}
		} catch (Exception e) {
			handleLogException(e);
		}
	}

	/**
	 * A Throwable second argument selects this overload, so error("text", e) logs e with its stack
	 * trace instead of treating it as a format argument.
	 */
	public static void log(Level level, String msg, Throwable t, Object... fmt) {
		try {
			Logger logger = getLogger();
			if (logger.isEnabledFor(level)) {
				logger.log(level, fmt.length == 0 ? msg : String.format(msg, fmt), t);
			}
		} catch (Exception e) {
			handleLogException(e);
		}
	}

	public static void trace(String msg, Object... fmt) {
		log(Level.TRACE, msg, fmt);
	}

	public static void trace(String msg, Throwable t, Object... fmt) {
		log(Level.TRACE, msg, t, fmt);
	}

	public static void debug(String msg, Object... fmt) {
		log(Level.DEBUG, msg, fmt);
	}

	public static void debug(String msg, Throwable t, Object... fmt) {
		log(Level.DEBUG, msg, t, fmt);
	}

	public static void info(String msg, Object... fmt) {
		log(Level.INFO, msg, fmt);
	}

	public static void info(String msg, Throwable t, Object... fmt) {
		log(Level.INFO, msg, t, fmt);
	}

	public static void warn(String msg, Object... fmt) {
		log(Level.WARN, msg, fmt);
	}

	public static void warn(String msg, Throwable t, Object... fmt) {
		log(Level.WARN, msg, t, fmt);
	}

	public static void error(String msg, Object... fmt) {
		log(Level.ERROR, msg, fmt);
	}

	public static void error(String msg, Throwable t, Object... fmt) {
		log(Level.ERROR, msg, t, fmt);
	}

	public static void fatal(String msg, Object... fmt) {
		log(Level.FATAL, msg, fmt);
	}

	public static void fatal(String msg, Throwable t, Object... fmt) {
		log(Level.FATAL, msg, t, fmt);
	}

	/**
	 * Lets callers skip building costly messages that the current thread's logger would drop.
	 */
	public static boolean isTrace() {
		return getLogger().isEnabledFor(Level.TRACE);
	}

	public static boolean isDebug() {
		return getLogger().isEnabledFor(Level.DEBUG);
	}
}
