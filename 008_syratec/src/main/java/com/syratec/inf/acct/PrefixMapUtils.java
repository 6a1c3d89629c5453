/*
 * Manages rate tables, each a database table of prefix and minute_rate columns, by building SQL
 * text and passing it to SqlUtil. Table operations create, list, delete, rename and check tables,
 * and row operations insert, update, delete and look up rows; lookups return PrefixMapItem pairs.
 * Queries built in this class wrap the table name with quoteIdentifier and prefix values with
 * escapeSql before formatting.
 */
package com.syratec.inf.acct;

import com.syratec.inf.SqlUtil;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Locale;

import org.jboss.logging.Logger;

public class PrefixMapUtils {

	private static final Logger log = Logger.getLogger(PrefixMapUtils.class);

	/**
	 * Listing searches for tables matching this prefix followed by %.
	 */
	public static final String PREFIX_MAP_PREFIX = "rate_";



	public static ArrayList<String> getPrefixMapNames(boolean useReadWriteConn) throws Exception {
		log.debug("getPrefixMapNames()");
		return SqlUtil.getTableNames(PREFIX_MAP_PREFIX + "%", useReadWriteConn);
	}

	public static ArrayList<PrefixMapItem> LoadPrefixMap(String mapName, boolean useReadWriteConn) throws Exception {
		log.debug("LoadPrefixMap()");

		// Final so the anonymous handler can append to it; the method returns whatever rows the
		// handler added during execute.
		final ArrayList<PrefixMapItem> result = new ArrayList<PrefixMapItem>();

		final SqlUtil.ResultSetHandler resultSetHandler = new SqlUtil.ResultSetHandler() {
			public void HandleResultSet(ResultSet rs) throws SQLException
			{
				while(rs.next()) {
					result.add(
						new PrefixMapItem(
							rs.getString("prefix"),
							rs.getDouble("minute_rate")
						)
					);
				}
			}
		};

		SqlUtil.execute("SELECT prefix, minute_rate FROM " + quoteIdentifier(mapName) , useReadWriteConn, resultSetHandler);
		return result;
	}


	// TABLE CONTROL
	public static void addPrefixMap(String mapName) throws Exception {
		log.debug("addPrefixMap()");

		// prefix is the primary key and limited to 12 characters, so each prefix appears at most
		// once in a map.
		String tableFormat = "CREATE TABLE %1$s (" +
        	"prefix char(12) NOT NULL default '', " +
     		"minute_rate double default NULL, " +
     		"PRIMARY KEY  (prefix) ) ENGINE=InnoDB";
		
		String query = String.format(tableFormat, quoteIdentifier(mapName));
		SqlUtil.execute(query);
	}

	public static void deletePrefixMap(String mapName) throws Exception {
		log.debug("deletePrefixMap()");
		SqlUtil.deleteTable(mapName);
	}

	public static void renamePrefixMap(String oldMapName, String newMapName) throws Exception {
		log.debug("renamePrefixMap()");
		SqlUtil.renameTable(oldMapName, newMapName);
	}

	public static boolean prefixMapExists(String mapName, boolean useReadWriteConn) throws Exception
	{
		log.debug("prefixMapExists()");
		return SqlUtil.tableExists(mapName, useReadWriteConn);
	}

	// CONTENT CONTROL
	public static void prefixMapAddItem(String mapName, String prefix, double rate) throws Exception {
		log.debug("prefixMapAddItem()");

		String format = "INSERT INTO %1$s (prefix, minute_rate) VALUES ('%2$s' , %3$f )";
		// A null Locale applies no localization, so %f uses a period and six decimals, e.g. a rate
		// of 0.05 is written 0.050000.
		String query = String.format((Locale)null, format,
				quoteIdentifier(mapName) ,
				escapeSql(prefix) ,
				rate) ;

		SqlUtil.execute(query);
	}

	public static void prefixMapUpdateItem(String mapName, String prefixOld, String newPrefix, double rate) throws Exception {
		log.debug("prefixMapUpdateItem()");
		// The row is found by its old prefix; the prefix and the rate are both replaced in one
		// statement.
		String format = "UPDATE %1$s SET `prefix`='%2$s', `minute_rate`=%3$f WHERE `prefix`='%4$s'";

		String query = String.format((Locale)null, format,
				quoteIdentifier(mapName) ,
				escapeSql(newPrefix) ,
				rate,
				escapeSql(prefixOld));
		SqlUtil.execute(query);
	}

	public static void prefixMapDeleteItem(String mapName, String prefix) throws Exception {
		log.debug("prefixMapDeleteItem()");
		String format = "DELETE FROM %1$s WHERE prefix='%2$s'";
		// Only %s conversions, so the default locale does not affect the text.
		String query = String.format(format,
				quoteIdentifier(mapName),
				escapeSql(prefix));
		SqlUtil.execute(query);
	}

	public static boolean mapContainsPrefix(
			String mapName,
			String prefix,
			boolean useReadWriteConn) throws Exception {

		log.debug("mapContainsPrefix()");
		return (getPrefixMapItem(mapName, prefix, useReadWriteConn) != null);
	}

	public static PrefixMapItem getPrefixMapItem(final String mapName, final String prefix, boolean useReadWriteConn) throws Exception {
		final ArrayList<PrefixMapItem> items = new ArrayList<PrefixMapItem>();

		String query = String.format("SELECT prefix, minute_rate FROM %1$s WHERE prefix='%2$s'",
				quoteIdentifier(mapName),
				escapeSql(prefix)
		);

		log.debug("getPrefixMapItem(): " + query);

		SqlUtil.execute(query,
			useReadWriteConn,
			new SqlUtil.ResultSetHandler() {

				public void HandleResultSet(ResultSet rs) throws SQLException
				{
					// Only the first row is read; tables made by addPrefixMap key on prefix, so
					// they hold at most one match.
					if (rs.next()) {
						items.add( new PrefixMapItem(rs.getString("prefix"),  rs.getDouble("minute_rate")) );
					}

				}
		});

		// null means the prefix is not in the map; mapContainsPrefix relies on this.
		return items.size() > 0 ? items.get(0) : null;
	}

	// Quotes a table name as a backtick-delimited SQL identifier
	private static String quoteIdentifier(String name) {
		if (name == null) {
			return null;
		}
		// Embedded backticks are doubled, e.g. rate_a`b becomes `rate_a``b`; null passes through.
		return "`" + name.replace("`", "``") + "`";
	}

	// Escapes a value for use inside a single-quoted SQL string literal
	private static String escapeSql(String value) {
		if (value == null) {
			return null;
		}
		// Backslashes and single quotes are doubled, e.g. a\b'c becomes a\\b''c; null passes
		// through.
		return value.replace("\\", "\\\\").replace("'", "''");
	}

	/**
	 * Serializable prefix and per-minute rate pair; the no-arg constructor leaves prefix null and
	 * the rate 0.0.
	 */
	public static final class PrefixMapItem implements Serializable {
		private String prefix;
		private double minuteRate;

		public PrefixMapItem() {
			super();
		}

		public PrefixMapItem(String prefix, double rate) {
			super();
			this.prefix = prefix;
			minuteRate = rate;
		}


		public double getMinuteRate() {
			return minuteRate;
		}
		public void setMinuteRate(double rate) {
			this.minuteRate = rate;
		}
		public String getPrefix() {
			return prefix;
		}
		public void setPrefix(String name) {
			this.prefix = name;
		}
	}


}
